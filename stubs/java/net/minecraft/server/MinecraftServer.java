// Stand-in for Minecraft 1.21.1.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.scores.Scoreboard;

/** One overworld kept under a world folder; what players and the console are told goes to one stream. */
public class MinecraftServer {
    public final PrintStream console;
    private final RegistryAccess registryAccess = new RegistryAccess() {
    };
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerLevel overworld;

    public MinecraftServer(Path worldDirectory, PrintStream console) {
        this.console = console;
        this.overworld = new ServerLevel(this, worldDirectory);
    }

    public ServerLevel overworld() { return overworld; }
    /**
     * Yields only the overworld, where Minecraft's server also yields the nether, the end and any
     * other loaded level.
     */
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public Scoreboard getScoreboard() { return scoreboard; }
}
