// Stand-in for Minecraft 1.21.1.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, Path worldDirectory) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(worldDirectory.resolve("data"), server.registryAccess());
    }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override public MinecraftServer getServer() { return server; }
    @Override public Scoreboard getScoreboard() { return server.getScoreboard(); }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
}
