/*
 * Receives PNG textures synced from the server for each machine id, decodes them, writes them to a
 * disk cache under the config directory, and registers them as dynamic textures whose locations go
 * into three per-kind maps. Renderers look up a location by machine id and get a bundled fallback
 * when none is registered. handle captures the session generation and connection on receipt and
 * rechecks them in the queued task, so a disconnect, which bumps the generation and releases and
 * clears all registered textures, causes earlier payloads to be dropped.
 */
package com.dalrovio.capsulemachine.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.dalrovio.capsulemachine.CapsuleMachine;
import com.dalrovio.capsulemachine.TextureSyncPayload;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TextureSyncClient {

    private static final Map<String, ResourceLocation> MACHINE_BODY = new ConcurrentHashMap<>();
    private static final Map<String, ResourceLocation> CAPSULE_BODY = new ConcurrentHashMap<>();
    private static final Map<String, ResourceLocation> POSTER = new ConcurrentHashMap<>();
    /**
     * Incremented on every disconnect; a task whose captured value differs belongs to an earlier
     * session.
     */
    private static volatile long sessionGeneration;
    /**
     * Rejects late work from the last closed connection even before a new session replaces it;
     * reset to null once a payload from a live connection is accepted.
     */
    private static volatile Connection closedConnection;
    /**
     * Makes the cache-disabled warning log at most once per game run, since disconnect never
     * resets it.
     */
    private static boolean cacheUnavailableLogged;

    private static final ResourceLocation FALLBACK_MACHINE_BODY =
        ResourceLocation.fromNamespaceAndPath(CapsuleMachine.MODID, "textures/block/machine_body.png");
    private static final ResourceLocation FALLBACK_CAPSULE_BODY =
        ResourceLocation.fromNamespaceAndPath(CapsuleMachine.MODID, "textures/block/capsule_body.png");
    private static final ResourceLocation FALLBACK_POSTER =
        ResourceLocation.fromNamespaceAndPath(CapsuleMachine.MODID, "textures/block/poster.png");

    private TextureSyncClient() {}

    public static void handle(TextureSyncPayload payload, IPayloadContext context) {
        // Read before enqueueing, so the task compares against the generation at the moment the
        // payload arrived.
        long generation = sessionGeneration;
        var connection = context.connection();
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            // Drop payloads that arrived for a session that has since been disconnected or replaced
            if (generation != sessionGeneration || connection == closedConnection
                    || minecraft.getConnection() == null
                    || minecraft.getConnection().getConnection() != connection
                    || !connection.isConnected()) {
                return;
            }
            closedConnection = null;
            Path directory = FMLPaths.CONFIGDIR.get().resolve("capsulemachine-cache");
            try {
                // Runs the three kinds in order; an IOException stops the rest, so a payload can
                // leave the machine body registered while the poster stays on its fallback. Only
                // IOException is caught here.
                storeAndRegister(directory, payload.machineBody(), payload.id(), "machine_body");
                storeAndRegister(directory, payload.capsuleBody(), payload.id(), "capsule_body");
                storeAndRegister(directory, payload.poster(), payload.id(), "poster");
            } catch (IOException exception) {
                CapsuleMachine.LOG.warn("Could not cache textures for {}", payload.id(), exception);
            }
        });
    }

    static void disconnect(Connection connection) {
        // Incrementing first invalidates every task handle has already queued.
        sessionGeneration++;
        closedConnection = connection;
        TextureManager manager = Minecraft.getInstance().getTextureManager();
        for (Map<String, ResourceLocation> textures : List.of(MACHINE_BODY, CAPSULE_BODY, POSTER)) {
            // Releasing before clearing frees each dynamic texture, and afterwards every lookup
            // returns the bundled fallback.
            textures.values().forEach(manager::release);
            textures.clear();
        }
    }

    /**
     * Decodes, writes to disk, then registers; each stage logs the name and id and rethrows. The
     * image is closed here only when the disk write fails; after registration the DynamicTexture
     * holds it.
     */
    private static void storeAndRegister(Path directory, byte[] png, String id, String name) throws IOException {
        NativeImage image;
        try {
            image = NativeImage.read(new ByteArrayInputStream(png));
        } catch (IOException | RuntimeException failure) {
            CapsuleMachine.LOG.warn("Could not decode texture {} for {}", name, id, failure);
            throw failure;
        }
        try {
            // A false result means the disk cache is unusable on this filesystem, yet the texture
            // is still registered below.
            if (!TextureCacheFiles.write(directory, id, name + ".png", png) && !cacheUnavailableLogged) {
                CapsuleMachine.LOG.warn(
                    "Texture disk cache disabled: this filesystem cannot anchor safe writes; textures remain available in memory"
                );
                cacheUnavailableLogged = true;
            }
        } catch (IOException | RuntimeException failure) {
            image.close();
            CapsuleMachine.LOG.warn("Could not write texture {} for {}", name, id, failure);
            throw failure;
        }
        try {
            // For example, id "m1" and name "poster" give the path "dynamic/m1/poster" in the
            // mod's namespace.
            ResourceLocation location = resource(id, name);
            Minecraft.getInstance().getTextureManager().register(location, new DynamicTexture(image));
            // The map is updated only after registration succeeds, so the has* checks never report
            // a texture that failed to register.
            cache(name).put(id, location);
        } catch (RuntimeException failure) {
            CapsuleMachine.LOG.warn("Could not register texture {} for {}", name, id, failure);
            throw failure;
        }
    }

    /**
     * Returns the registered location, or the bundled fallback; hasMachineBody tells callers which
     * case applies.
     */
    public static ResourceLocation machineBody(String machineId) {
        return MACHINE_BODY.getOrDefault(machineId, FALLBACK_MACHINE_BODY);
    }

    public static boolean hasMachineBody(String machineId) {
        return MACHINE_BODY.containsKey(machineId);
    }

    public static ResourceLocation capsuleBody(String machineId) {
        return CAPSULE_BODY.getOrDefault(machineId, FALLBACK_CAPSULE_BODY);
    }

    public static boolean hasCapsuleBody(String machineId) {
        return CAPSULE_BODY.containsKey(machineId);
    }

    public static ResourceLocation poster(String machineId) {
        return POSTER.getOrDefault(machineId, FALLBACK_POSTER);
    }

    public static boolean hasPoster(String machineId) {
        return POSTER.containsKey(machineId);
    }

    public static ResourceLocation resource(String machineId, String name) {
        return ResourceLocation.fromNamespaceAndPath(CapsuleMachine.MODID, "dynamic/" + machineId + "/" + name);
    }

    /**
     * Accepts only the three names handle passes; any other name throws.
     */
    private static Map<String, ResourceLocation> cache(String name) {
        return switch (name) {
            case "machine_body" -> MACHINE_BODY;
            case "capsule_body" -> CAPSULE_BODY;
            case "poster" -> POSTER;
            default -> throw new IllegalArgumentException("Unknown texture cache: " + name);
        };
    }
}
