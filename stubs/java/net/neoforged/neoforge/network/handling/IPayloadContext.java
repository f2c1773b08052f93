// Stand-in for NeoForge 21.1.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.Connection;

public interface IPayloadContext {
    Connection connection();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
