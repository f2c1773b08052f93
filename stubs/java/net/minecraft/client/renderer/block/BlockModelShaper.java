// Stand-in for the Minecraft 1.21.1 client: nothing is drawn.
package net.minecraft.client.renderer.block;

import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private final Map<BlockState, BakedModel> models;

    public BlockModelShaper(Map<BlockState, BakedModel> models) {
        this.models = models;
    }

    public BakedModel getBlockModel(BlockState state) {
        BakedModel model = models.get(state);
        // A state with no model throws here, where Minecraft falls back to the missing model.
        if (model == null) throw new IllegalStateException("No block model for " + state);
        return model;
    }
}
