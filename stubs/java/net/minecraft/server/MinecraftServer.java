// Stand-in for Minecraft 1.21.1.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.scores.Scoreboard;

/** One overworld kept under a world folder; what players and the console are told goes to one stream. */
public class MinecraftServer implements CommandSource {
    public final PrintStream console;
    private final RegistryAccess registryAccess = new RegistryAccess() {
    };
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerLevel overworld;
    private final boolean dedicated;

    public MinecraftServer(Path worldDirectory, PrintStream console, boolean dedicated) {
        this.console = console;
        this.dedicated = dedicated;
        this.overworld = new ServerLevel(this, worldDirectory);
    }

    public ServerLevel overworld() { return overworld; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public boolean isDedicatedServer() { return dedicated; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4, "Server", this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        console.println(message.getString());
    }
}
