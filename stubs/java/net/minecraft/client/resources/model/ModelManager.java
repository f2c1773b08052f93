// Stand-in for the Minecraft 1.21.1 client: nothing is drawn.
// Loading reads each mod block's blockstate file, each mod item's model and each additional model from
// the classpath and checks that the textures they name exist (vanilla ones are taken as present); a
// missing file throws. No quads are baked.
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
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>();
    private BlockModelShaper blockModelShaper = new BlockModelShaper(Map.of());

    /** A model file with the y rotation of its block state variant and the textures it names. */
    public record LoadedModel(ResourceLocation model, int yRotation, List<ResourceLocation> textures) implements BakedModel {
        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) { return List.of(); }
    }

    public BlockModelShaper getBlockModelShaper() { return blockModelShaper; }

    /**
     * An unknown location throws here, while Minecraft's ModelManager gives back its missing
     * model.
     */
    public BakedModel getModel(ModelResourceLocation location) {
        BakedModel model = models.get(location);
        if (model == null) throw new IllegalStateException("Model " + location + " was never registered");
        return model;
    }

    public void loadModels(Set<ModelResourceLocation> additional) {
        Map<BlockState, BakedModel> blockModels = new LinkedHashMap<>();
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            if (id.getNamespace().equals("minecraft")) continue;
            var variants = read(id.getNamespace(), "blockstates/" + id.getPath()).getAsJsonObject("variants");
            for (var variant : variants.entrySet()) {
                BlockState state = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
                for (String pair : variant.getKey().split(",")) {
                    for (Property<?> property : state.getValues().keySet()) {
                        if (pair.startsWith(property.getName() + "=")) state = with(state, property, pair.substring(pair.indexOf('=') + 1));
                    }
                }
                JsonObject value = variant.getValue().getAsJsonObject();
                blockModels.put(state, load(ResourceLocation.parse(value.get("model").getAsString()), value.has("y") ? value.get("y").getAsInt() : 0));
            }
        }
        blockModelShaper = new BlockModelShaper(blockModels);
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            if (!id.getNamespace().equals("minecraft")) {
                models.put(new ModelResourceLocation(id, "inventory"), load(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath()), 0));
            }
        }
        for (ModelResourceLocation location : additional) models.put(location, load(location.id(), 0));
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow());
    }

    private static LoadedModel load(ResourceLocation model, int yRotation) {
        JsonObject json = read(model.getNamespace(), "models/" + model.getPath());
        List<ResourceLocation> textures = new ArrayList<>();
        // Only the model's own textures are read here; Minecraft also follows parent models and
        // resolves "#" references through them.
        for (var texture : json.has("textures") ? json.getAsJsonObject("textures").entrySet() : Set.<Map.Entry<String, com.google.gson.JsonElement>>of()) {
            if (texture.getValue().getAsString().startsWith("#")) continue;
            ResourceLocation sprite = ResourceLocation.parse(texture.getValue().getAsString());
            // A missing texture throws here, while Minecraft logs it and draws its missing-texture
            // sprite.
            if (!sprite.getNamespace().equals("minecraft") && !Minecraft.getInstance().getResourceManager().exists(
                    ResourceLocation.fromNamespaceAndPath(sprite.getNamespace(), "textures/" + sprite.getPath() + ".png"))) {
                throw new IllegalStateException("Missing texture " + sprite + " in model " + model);
            }
            textures.add(sprite);
        }
        return new LoadedModel(model, yRotation, textures);
    }

    private static JsonObject read(String namespace, String path) {
        try (var reader = Minecraft.getInstance().getResourceManager().openAsReader(ResourceLocation.fromNamespaceAndPath(namespace, path + ".json"))) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException("Missing model file " + namespace + ":" + path + ".json", exception);
        }
    }
}
