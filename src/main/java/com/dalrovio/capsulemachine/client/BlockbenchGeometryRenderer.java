/*
 * Draws the capsule machine block, its item form and the capsule item from baked models, replacing
 * each quad's atlas texture with a standalone texture so per-machine synced PNGs need no atlas.
 * The public render methods pick a baked model and a resolver. renderBakedModel gathers unculled
 * and per-face quads, and renderQuadList asks the resolver for a texture and render type per quad,
 * dropping quads it cannot map. emitQuad then remaps UVs to the sprite's own range and recovers
 * normals. Item display transforms come from the model JSON files and are cached per location.
 */
package com.dalrovio.capsulemachine.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dalrovio.capsulemachine.CapsuleMachine;
import com.dalrovio.capsulemachine.MachineBlock;
import com.dalrovio.capsulemachine.ModContent;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector3f;

@OnlyIn(Dist.CLIENT)
public final class BlockbenchGeometryRenderer {

    /**
     * Raw JSON path read only for its "display" object; the baked model is looked up separately
     * under CAPSULE_BAKED_MODEL.
     */
    private static final ResourceLocation CAPSULE_MODEL = ResourceLocation.fromNamespaceAndPath(
            CapsuleMachine.MODID, "models/generated/capsule_item.json");
    private static final ModelResourceLocation CAPSULE_BAKED_MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(CapsuleMachine.MODID, "generated/capsule_item"));
    private static final ResourceLocation MACHINE_MODEL = ResourceLocation.fromNamespaceAndPath(
            CapsuleMachine.MODID, "models/generated/capsule_machine.json");
    private static final ModelResourceLocation MACHINE_BAKED_MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(CapsuleMachine.MODID, "generated/capsule_machine"));
    private static final ResourceLocation HANDLE_GUIDE = ResourceLocation.fromNamespaceAndPath(
            CapsuleMachine.MODID, "textures/block/handle_guide.png");
    private static final ResourceLocation MACHINE_LOGO = ResourceLocation.fromNamespaceAndPath(
            CapsuleMachine.MODID, "textures/block/machine_logo.png");
    private static final ResourceLocation GLASS = ResourceLocation.fromNamespaceAndPath(
            CapsuleMachine.MODID, "textures/block/glass_texture.png");
    private static final ResourceLocation BLACK = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "textures/block/black_concrete.png");

    /**
     * Parsed display transforms per model file, filled on first use and never cleared in this
     * class.
     */
    private static final Map<ResourceLocation, DisplayTransforms> DISPLAY_CACHE = new ConcurrentHashMap<>();

    /**
     * Maps the machine model's sprite names to textures: body, capsule and poster come from
     * TextureSyncClient for this machine ID, the rest are fixed bundled files, and poster and
     * glass render translucent. Any other sprite yields null, so its quads are skipped.
     */
    private static final class MachineTextureResolver extends AbstractTextureResolver {
        private final String machineId;

        private MachineTextureResolver(String machineId) {
            this.machineId = machineId;
        }

        @Override
        protected TextureLayer layer(ResourceLocation spriteId) {
            return switch (spriteId.toString()) {
                case "capsulemachine:block/machine_body" ->
                        new TextureLayer(TextureSyncClient.machineBody(machineId), false);
                case "capsulemachine:block/capsule_body" ->
                        new TextureLayer(TextureSyncClient.capsuleBody(machineId), false);
                case "capsulemachine:block/poster" -> new TextureLayer(TextureSyncClient.poster(machineId), true);
                case "capsulemachine:block/handle_guide" -> new TextureLayer(HANDLE_GUIDE, false);
                case "capsulemachine:block/machine_logo" -> new TextureLayer(MACHINE_LOGO, false);
                case "capsulemachine:block/glass_texture" -> new TextureLayer(GLASS, true);
                default -> null;
            };
        }
    }

    /**
     * Only the capsule body follows the machine ID here; three spellings of a black sprite all map
     * to vanilla black concrete, and everything else is skipped.
     */
    private static final class CapsuleTextureResolver extends AbstractTextureResolver {
        private final String machineId;

        private CapsuleTextureResolver(String machineId) {
            this.machineId = machineId;
        }

        @Override
        protected TextureLayer layer(ResourceLocation spriteId) {
            return switch (spriteId.toString()) {
                case "capsulemachine:block/capsule_body" ->
                        new TextureLayer(TextureSyncClient.capsuleBody(machineId), false);
                case "block/black", "minecraft:block/black", "minecraft:block/black_concrete" ->
                        new TextureLayer(BLACK, false);
                default -> null;
            };
        }
    }

    private BlockbenchGeometryRenderer() {
    }

    public static void renderMachine(
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay,
            String machineId,
            Direction facing
    ) {
        // Asking the block model shaper for this exact state selects the baked model for the given
        // facing; other properties keep their defaults.
        BlockState state = ModContent.MACHINE.get().defaultBlockState().setValue(MachineBlock.FACING, facing);
        BakedModel bakedModel = Minecraft.getInstance().getModelManager().getBlockModelShaper().getBlockModel(state);
        renderBakedModel(bakedModel, state, poseStack, buffers, packedLight, packedOverlay, new MachineTextureResolver(machineId));
    }

    public static void renderCapsule(
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay,
            String machineId
    ) {
        // No block state is passed, as the standalone capsule model belongs to no block.
        renderBakedModel(capsuleBakedModel(), null, poseStack, buffers, packedLight, packedOverlay, new CapsuleTextureResolver(machineId));
    }

    public static void renderMachineItem(
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay,
            String machineId
    ) {
        renderBakedModel(machineBakedModel(), null, poseStack, buffers, packedLight, packedOverlay, new MachineTextureResolver(machineId));
    }

    /**
     * Applies the item display transform declared in the model file for the given
     * context, falling back to the context's fallback and then to no transform.
     */
    public static void applyDisplayTransform(ItemDisplayContext context, PoseStack poseStack, ResourceLocation modelLocation) {
        DisplayTransforms transforms = displayTransforms(modelLocation);
        // Keys are serialized context names such as "firstperson_righthand", the same keys used in
        // the model's display object.
        ItemTransform transform = transforms.transforms.get(context.getSerializedName());
        if (transform == null && context.fallback() != null) {
            transform = transforms.transforms.get(context.fallback().getSerializedName());
        }
        if (transform == null) {
            transform = ItemTransform.NO_TRANSFORM;
        }
        // The flag is true only for left-hand contexts, so the transform is mirrored when the item
        // is held in the left hand.
        transform.apply(
                context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                        || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                poseStack
        );
    }

    public static ResourceLocation capsuleModelLocation() {
        return CAPSULE_MODEL;
    }

    public static ResourceLocation machineModelLocation() {
        return MACHINE_MODEL;
    }

    private static BakedModel capsuleBakedModel() {
        return Minecraft.getInstance().getModelManager().getModel(CAPSULE_BAKED_MODEL);
    }

    private static BakedModel machineBakedModel() {
        return Minecraft.getInstance().getModelManager().getModel(MACHINE_BAKED_MODEL);
    }

    private static void renderBakedModel(
            BakedModel model,
            BlockState state,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay,
            TextureResolver textureResolver
    ) {
        // A fixed seed, reset before each face, makes any random choice of quads identical from
        // frame to frame.
        RandomSource random = RandomSource.create(42L);
        // A null side returns quads with no cull face; the loop then adds each of the six faces,
        // so every quad is drawn and none is culled.
        renderQuadList(model.getQuads(state, null, random), poseStack, buffers, packedLight, packedOverlay, textureResolver);
        for (Direction direction : Direction.values()) {
            random.setSeed(42L);
            renderQuadList(model.getQuads(state, direction, random), poseStack, buffers, packedLight,
                    packedOverlay, textureResolver);
        }
    }

    private static void renderQuadList(
            List<BakedQuad> quads,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay,
            TextureResolver textureResolver
    ) {
        for (BakedQuad quad : quads) {
            TextureLayer layer = textureResolver.resolve(quad.getSprite());
            if (layer == null) {
                continue;
            }
            // The render type binds the standalone texture rather than the atlas, which is why
            // emitQuad remaps the UVs.
            VertexConsumer consumer = buffers.getBuffer(layer.translucent
                    ? RenderType.entityTranslucent(layer.texture)
                    : RenderType.entitySolid(layer.texture));
            emitQuad(poseStack.last(), consumer, packedLight, packedOverlay, quad);
        }
    }

    /**
     * Emits a baked quad with its atlas UVs remapped to the sprite's own 0..1 range,
     * so it can be drawn with a standalone texture.
     */
    private static void emitQuad(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            int packedLight,
            int packedOverlay,
            BakedQuad quad
    ) {
        TextureAtlasSprite sprite = quad.getSprite();
        float minU = sprite.getU0();
        float maxU = sprite.getU1();
        float minV = sprite.getV0();
        float maxV = sprite.getV1();
        // A baked quad packs exactly four vertices as ints; stride is the ints per vertex, 8 in
        // the usual block format.
        int[] vertices = quad.getVertices();
        int stride = vertices.length / 4;
        Vector3f normal = bakedNormal(quad, vertices, stride);
        for (int i = 0; i < 4; i++) {
            int base = i * stride;
            // Position sits at ints 0 to 2 of each vertex and the atlas UV at 4 and 5, all stored
            // as float bits.
            float x = Float.intBitsToFloat(vertices[base]);
            float y = Float.intBitsToFloat(vertices[base + 1]);
            float z = Float.intBitsToFloat(vertices[base + 2]);
            float u = localUv(Float.intBitsToFloat(vertices[base + 4]), minU, maxU);
            float v = localUv(Float.intBitsToFloat(vertices[base + 5]), minV, maxV);
            Vector3f vertexNormal = vertexNormal(vertices, stride, i, quad.getDirection(), normal);
            // Vertex color is fixed at opaque white, so the texture shows its own colors; light
            // and overlay pass through unchanged.
            consumer.addVertex(pose, x, y, z)
                    .setColor(0xFF, 0xFF, 0xFF, 0xFF)
                    .setUv(u, v)
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(pose, vertexNormal.x(), vertexNormal.y(), vertexNormal.z());
        }
    }

    /** Converts an atlas UV into a 0..1 coordinate within the sprite. */
    private static float localUv(float absoluteUv, float minUv, float maxUv) {
        // Example: a sprite spanning U 0.25 to 0.5 maps an atlas U of 0.3125 to (0.3125 - 0.25) /
        // 0.25 = 0.25. A zero span would divide by zero, so it yields 0.
        float span = maxUv - minUv;
        return span == 0.0F ? 0.0F : (absoluteUv - minUv) / span;
    }

    private static Vector3f bakedNormal(BakedQuad quad, int[] vertices, int stride) {
        // The cross product of the edges from vertex 1 to vertices 2 and 0 gives the face normal.
        // A degenerate quad falls back to its direction's axis, so UP gives (0, 1, 0).
        Vector3f edgeA = position(vertices, stride, 2).sub(position(vertices, stride, 1));
        Vector3f edgeB = position(vertices, stride, 0).sub(position(vertices, stride, 1));
        Vector3f normal = edgeA.cross(edgeB);
        if (normal.lengthSquared() == 0.0F) {
            Direction direction = quad.getDirection();
            return new Vector3f(direction.getStepX(), direction.getStepY(), direction.getStepZ());
        }
        return normal.normalize();
    }

    private static Vector3f vertexNormal(int[] vertices, int stride, int vertexIndex,
            Direction direction, Vector3f fallback) {
        // A zero normal word means the quad carries no baked normal, so the face normal computed
        // once in emitQuad is used for every such vertex.
        int packed = vertices[vertexIndex * stride + normalIndex(stride)];
        if (packed == 0) {
            return new Vector3f(fallback);
        }
        // X sits in the lowest byte and Y and Z in the next two; a low byte of 0x81 is -127 as a
        // signed byte, giving -1.0, and 0x7F gives 1.0.
        float x = unpackNormalComponent(packed);
        float y = unpackNormalComponent(packed >> 8);
        float z = unpackNormalComponent(packed >> 16);
        Vector3f normal = new Vector3f(x, y, z);
        // Normalizing removes the rounding from the 127 scale; an all-zero result falls back to
        // the face direction.
        return normal.lengthSquared() == 0.0F
                ? new Vector3f(direction.getStepX(), direction.getStepY(), direction.getStepZ())
                : normal.normalize();
    }

    /** Minecraft packs baked item normals into signed bytes. */
    private static float unpackNormalComponent(int packed) {
        return (byte) (packed & 0xFF) / 127.0F;
    }

    private static int normalIndex(int stride) {
        // The normal is the last int of each vertex, index 7 at the usual stride of 8.
        return stride - 1;
    }

    private interface TextureResolver {
        TextureLayer resolve(TextureAtlasSprite sprite);
    }

    private abstract static class AbstractTextureResolver implements TextureResolver {
        @Override
        public final TextureLayer resolve(TextureAtlasSprite sprite) {
            // Subclasses match on the full sprite name, such as "capsulemachine:block/poster".
            ResourceLocation spriteId = sprite.contents().name();
            // Quads whose sprite is the missing-texture sprite are dropped rather than drawn.
            return isMissing(spriteId) ? null : layer(spriteId);
        }

        private static boolean isMissing(ResourceLocation spriteId) {
            return MissingTextureAtlasSprite.getLocation().equals(spriteId);
        }

        protected abstract TextureLayer layer(ResourceLocation spriteId);
    }

    private static Vector3f position(int[] vertices, int stride, int vertexIndex) {
        int base = vertexIndex * stride;
        return new Vector3f(
                Float.intBitsToFloat(vertices[base]),
                Float.intBitsToFloat(vertices[base + 1]),
                Float.intBitsToFloat(vertices[base + 2])
        );
    }

    /**
     * Texture to bind, and whether the quad needs the translucent entity render type instead of
     * the solid one.
     */
    private record TextureLayer(ResourceLocation texture, boolean translucent) {
    }

    private static DisplayTransforms displayTransforms(ResourceLocation location) {
        // computeIfAbsent parses each file once; if loading throws, nothing is stored and the next
        // call tries again.
        return DISPLAY_CACHE.computeIfAbsent(location, BlockbenchGeometryRenderer::loadDisplayTransforms);
    }

    private static DisplayTransforms loadDisplayTransforms(ResourceLocation location) {
        try (Reader reader = Minecraft.getInstance().getResourceManager().openAsReader(location)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, ItemTransform> transforms = new ConcurrentHashMap<>();
            // A model without a "display" object yields an empty map, so every context ends at
            // NO_TRANSFORM.
            JsonObject display = GsonHelper.getAsJsonObject(root, "display", new JsonObject());
            ItemTransform.Deserializer deserializer = new ItemTransform.Deserializer();
            for (Map.Entry<String, JsonElement> entry : display.entrySet()) {
                ItemTransform transform = deserializer.deserialize(
                        entry.getValue(), ItemTransform.class, null
                );
                transforms.put(entry.getKey(), transform);
            }
            return new DisplayTransforms(transforms);
        } catch (IOException exception) {
            // Read failures surface as an unchecked exception from the render call rather than as
            // a default transform.
            throw new IllegalStateException("Failed to load bundled model " + location, exception);
        }
    }

    private record DisplayTransforms(Map<String, ItemTransform> transforms) {
    }
}
