// Stand-in for the Minecraft 1.21.1 client: nothing is drawn.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final ModelManager modelManager = new ModelManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final TextureManager textureManager = new TextureManager();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;

    public static Minecraft getInstance() { return INSTANCE; }

    public ModelManager getModelManager() { return modelManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public ClientPacketListener getConnection() { return connection; }
    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    /** Queued work runs on the client's next pass through runAllTasks. */
    public CompletableFuture<Void> submit(Runnable task) {
        // Every task is queued, even from the client thread, where Minecraft runs it at once; a
        // throwing task here leaves its future incomplete and stops runAllTasks with later tasks
        // still queued.
        CompletableFuture<Void> future = new CompletableFuture<>();
        tasks.add(() -> {
            task.run();
            future.complete(null);
        });
        return future;
    }

    public void runAllTasks() {
        while (!tasks.isEmpty()) tasks.remove().run();
    }
}
