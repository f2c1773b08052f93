// Stand-in for NeoForge 21.1.
// Also plays the connection: a payload is encoded with its registered codec; on the client dist the
// bytes are decoded and handed to the registered handler; on the dedicated server only their size is told.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    /**
     * Kept but never used; NeoForge uses the version when it negotiates channels with the other
     * side.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new Registration<>(codec, handler));
        return this;
    }

    public static int deliver(Connection connection, CustomPacketPayload payload) {
        Registration<?> registration = TO_CLIENT.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        return registration.deliver(connection, payload);
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        int deliver(Connection connection, CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(new byte[0], null);
            codec.encode(buffer, (T) payload);
            byte[] bytes = buffer.array();
            if (FMLEnvironment.dist.isDedicatedServer()) return bytes.length;
            // The handler runs at once on the calling thread, whereas NeoForge by default runs
            // payload handlers on the main thread.
            handler.handle(codec.decode(new RegistryFriendlyByteBuf(bytes, null)), new IPayloadContext() {
                @Override public Connection connection() { return connection; }
                @Override public CompletableFuture<Void> enqueueWork(Runnable task) { return Minecraft.getInstance().submit(task); }
            });
            return bytes.length;
        }
    }
}
