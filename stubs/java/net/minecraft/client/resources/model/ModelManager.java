// Stand-in for the Minecraft 1.21.1 client: nothing is drawn.
// Loading reads each mod block's blockstate file, each mod item's model and each additional model from
// the classpath and checks that every texture they name exists (vanilla ones are taken as present); a missing
// file throws. No quads are baked.
package net.minecraft.client.resources.model;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>();
    private BlockModelShaper blockModelShaper = new BlockModelShaper(Map.of());

    /** A loaded model: its file, the y rotation of its block state variant, and the textures it names. */
    public record LoadedModel(ResourceLocation model, int yRotation, List<ResourceLocation> textures) implements BakedModel {
        @Override
        public List<net.minecraft.client.renderer.block.model.BakedQuad> getQuads(BlockState state, net.minecraft.core.Direction side, net.minecraft.util.RandomSource random) {
            return List.of();
        }
    }

    public BlockModelShaper getBlockModelShaper() { return blockModelShaper; }

    public BakedModel getModel(ModelResourceLocation location) {
        BakedModel model = models.get(location);
        if (model == null) throw new IllegalStateException("Model " + location + " was never registered");
        return model;
    }

    public Map<ModelResourceLocation, BakedModel> getModels() { return models; }

    public void loadModels(Set<ModelResourceLocation> additional) {
        Map<BlockState, BakedModel> blockModels = new LinkedHashMap<>();
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            if (id.getNamespace().equals("minecraft")) continue;
            Block block = BuiltInRegistries.BLOCK.get(id);
            JsonObject variants = read(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blockstates/" + id.getPath() + ".json")).getAsJsonObject("variants");
            for (var variant : variants.entrySet()) {
                JsonObject value = variant.getValue().getAsJsonObject();
                BlockState state = block.defaultBlockState();
                for (String pair : variant.getKey().split(",")) {
                    if (!pair.isEmpty()) state = with(state, pair.split("=")[0], pair.split("=")[1]);
                }
                blockModels.put(state, load(ResourceLocation.parse(value.get("model").getAsString()), value.has("y") ? value.get("y").getAsInt() : 0));
            }
        }
        blockModelShaper = new BlockModelShaper(blockModels);
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            if (!id.getNamespace().equals("minecraft")) {
                ResourceLocation model = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath());
                models.put(new ModelResourceLocation(id, "inventory"), load(model, 0));
            }
        }
        for (ModelResourceLocation location : additional) models.put(location, load(location.id(), 0));
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow());
    }

    private static BlockState with(BlockState state, String name, String value) {
        Property<?> property = state.getValues().keySet().stream().filter(p -> p.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalStateException("Unknown property " + name + " of " + state));
        return with(state, property, value);
    }

    private static LoadedModel load(ResourceLocation model, int yRotation) {
        JsonObject json = read(ResourceLocation.fromNamespaceAndPath(model.getNamespace(), "models/" + model.getPath() + ".json"));
        List<ResourceLocation> textures = new ArrayList<>();
        if (json.has("textures")) {
            for (var texture : json.getAsJsonObject("textures").entrySet()) {
                String name = texture.getValue().getAsString();
                if (name.startsWith("#")) continue;
                ResourceLocation sprite = ResourceLocation.parse(name);
                ResourceLocation file = ResourceLocation.fromNamespaceAndPath(sprite.getNamespace(), "textures/" + sprite.getPath() + ".png");
                if (!sprite.getNamespace().equals("minecraft") && !Minecraft.getInstance().getResourceManager().exists(file)) throw new IllegalStateException("Missing texture " + file + " in model " + model);
                textures.add(sprite);
            }
        }
        return new LoadedModel(model, yRotation, textures);
    }

    private static JsonObject read(ResourceLocation file) {
        try (var reader = Minecraft.getInstance().getResourceManager().openAsReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException("Missing model file " + file, exception);
        }
    }
}
