/*
 * Exercises texture handling from server to client: each machine's images are composed at
 * start-up, a poster image is accepted only at exactly 256 by 156, the client caches and registers
 * textures, drops them on logout and registers them again on join, payloads from a closed
 * connection are ignored, the payload codec round-trips and enforces its id and size bounds, and
 * each client registration resolves the mod's renderers, block models and bundled textures.
 */
package com.dalrovio.capsulemachine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import com.dalrovio.capsulemachine.client.CapsuleItemRenderer;
import com.dalrovio.capsulemachine.client.MachineBlockEntityRenderer;
import com.dalrovio.capsulemachine.client.MachineItemRenderer;
import com.dalrovio.capsulemachine.client.TextureSyncClient;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import org.junit.jupiter.api.Test;

class TexturesAndClientTest extends HostSupport {
    @Test
    void startComposesEachMachineAndUsesAPosterOnlyAt256By156() throws IOException {
        // These files exist before any compose command runs, so start-up composes every machine.
        for (String name : new String[]{"machine_body.png", "capsule_body.png", "poster.png"}) {
            assertTrue(Files.isRegularFile(config("rendered/playerheads/" + name)), name);
        }
        // The source pixel at (0, 0) shows up at (0, 50) of the rendered poster; an image one row
        // taller is not used and that pixel stays fully transparent, 0.
        BufferedImage poster = new BufferedImage(256, 156, BufferedImage.TYPE_INT_ARGB);
        poster.setRGB(0, 0, 0xFF00FF00);
        ImageIO.write(poster, "PNG", config("playerheads.png").toFile());
        run("/capsulemachine compose playerheads");
        assertEquals(0xFF00FF00, ImageIO.read(config("rendered/playerheads/poster.png").toFile()).getRGB(0, 50));
        ImageIO.write(new BufferedImage(256, 157, BufferedImage.TYPE_INT_ARGB), "PNG", config("playerheads.png").toFile());
        run("/capsulemachine compose playerheads");
        assertEquals(0, ImageIO.read(config("rendered/playerheads/poster.png").toFile()).getRGB(0, 50));
        // The capsule body is filled with the script's body colour #3c8527 at full alpha.
        assertEquals(0xFF3C8527, ImageIO.read(config("rendered/playerheads/capsule_body.png").toFile()).getRGB(0, 0));
    }

    @Test
    void theClientCachesAndRegistersTexturesAndReleasesThemOnLogout() {
        // Textures are cached on disk in a folder beside the config folder, one file per id and
        // part; leaving clears every registration, so the poster lookup falls back to the bundled
        // texture until a join registers them again.
        assertTrue(run("textures").contains("capsulemachine:dynamic/example/poster"));
        assertTrue(Files.isRegularFile(config("../capsulemachine-cache/example__machine_body.png")));
        assertTrue(TextureSyncClient.hasCapsuleBody("playerheads"));
        assertEquals("", run("leave", "textures"));
        assertEquals(ResourceLocation.parse("capsulemachine:textures/block/poster.png"), TextureSyncClient.poster("example"));
        assertTrue(run("join", "textures").contains("capsulemachine:dynamic/playerheads/machine_body"));
    }

    @Test
    void aPayloadFromAClosedConnectionIsDropped() throws IOException {
        // The connection is captured before leave and join, so it is closed by the time the first
        // payload arrives with it.
        Connection old = Minecraft.getInstance().getConnection().getConnection();
        run("leave", "join");
        byte[] png = Files.readAllBytes(config("rendered/example/poster.png"));
        send(new TextureSyncPayload("stale", png, png, png), old);
        assertFalse(run("textures").contains("stale"));
        send(new TextureSyncPayload("fresh", png, png, png), Minecraft.getInstance().getConnection().getConnection());
        assertTrue(run("textures").contains("capsulemachine:dynamic/fresh/poster"));
    }

    private static void send(TextureSyncPayload payload, Connection connection) {
        // The context hands work to the client thread through submit, as the handler expects
        // queued work to run there.
        TextureSyncClient.handle(payload, new IPayloadContext() {
            @Override public Connection connection() { return connection; }
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) { return Minecraft.getInstance().submit(task); }
        });
    }

    @Test
    void thePayloadCodecRoundTripsAndEnforcesItsBounds() {
        byte[] texture = {1, 2, 3};
        var buffer = new RegistryFriendlyByteBuf(new byte[0], null);
        // An empty byte array is accepted as one of the textures and still round-trips.
        TextureSyncPayload.STREAM_CODEC.encode(buffer, new TextureSyncPayload("example", texture, new byte[0], texture));
        TextureSyncPayload decoded = TextureSyncPayload.STREAM_CODEC.decode(new RegistryFriendlyByteBuf(buffer.array(), null));
        assertEquals("example", decoded.id());
        assertArrayEquals(texture, decoded.poster());
        // Ids ".." and "a/b" are rejected, as is a texture one byte over 1 << 20, that is 1048577
        // bytes.
        assertThrows(IllegalArgumentException.class, () -> new TextureSyncPayload("..", texture, texture, texture));
        assertThrows(IllegalArgumentException.class, () -> new TextureSyncPayload("a/b", texture, texture, texture));
        assertThrows(IllegalArgumentException.class, () -> new TextureSyncPayload("big", new byte[(1 << 20) + 1], texture, texture));
        var oversized = new RegistryFriendlyByteBuf(new byte[0], null);
        oversized.writeUtf("big", 64);
        // Only the length prefix of 1048577 is written, so decode must reject it from the declared
        // length before reading any bytes.
        oversized.writeVarInt((1 << 20) + 1);
        assertThrows(RuntimeException.class, () -> TextureSyncPayload.STREAM_CODEC.decode(new RegistryFriendlyByteBuf(oversized.array(), null)));
    }

    @Test
    void eachClientRegistrationNamesTheModsRendererAndFindsItsModelsAndTextures() {
        run("/capsulemachine give example", "place 0 64 3");
        var renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
        var machineRenderer = assertInstanceOf(MachineBlockEntityRenderer.class, renderers.get(ModContent.MACHINE_ENTITY.get()));
        // The placed machine's block entity is rendered with a buffer source that returns null for
        // every render type.
        machineRenderer.render((MachineBlockEntity) host.server.overworld().getBlockEntity(new BlockPos(0, 64, 3)), 0, new PoseStack(), type -> null, 0, 0);
        var capsule = assertInstanceOf(CapsuleItemRenderer.class, IClientItemExtensions.of(ModContent.CAPSULE.get()).getCustomRenderer());
        var machine = assertInstanceOf(MachineItemRenderer.class, IClientItemExtensions.of(ModContent.MACHINE_ITEM.get()).getCustomRenderer());
        // Both item renderers are driven through every display context with stacks built from the
        // live example definition.
        for (ItemDisplayContext context : ItemDisplayContext.values()) {
            capsule.renderByItem(CapsuleItem.create(ScriptLoader.get("example")), context, new PoseStack(), type -> null, 0, 0);
            machine.renderByItem(CapsuleMachineItems.machine(ScriptLoader.get("example")), context, new PoseStack(), type -> null, 0, 0);
        }
        // North, east, south and west map to y rotations of 0, 90, 180 and 270, and each model
        // references the poster texture.
        Direction[] facings = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        for (int i = 0; i < 4; i++) {
            var model = (ModelManager.LoadedModel) Minecraft.getInstance().getModelManager().getBlockModelShaper()
                    .getBlockModel(ModContent.MACHINE.get().defaultBlockState().setValue(MachineBlock.FACING, facings[i]));
            assertEquals(90 * i, model.yRotation());
            assertTrue(model.textures().contains(ResourceLocation.parse("capsulemachine:block/poster")), model.toString());
        }
        // These bundled textures are the ones the renderers and models use when no synced texture
        // is registered.
        for (String name : new String[]{"machine_body", "capsule_body", "poster", "handle_guide", "machine_logo", "glass_texture"}) {
            assertTrue(Minecraft.getInstance().getResourceManager().exists(ResourceLocation.parse("capsulemachine:textures/block/" + name + ".png")), name);
        }
    }
}
