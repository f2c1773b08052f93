// Stand-in for Minecraft 1.21.1.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final String name;
    private int permissionLevel;

    /** An offline player's UUID comes from the name, so records keyed by it survive a restart. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level);
        this.server = server;
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void setPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }

    @Override public MinecraftServer getServer() { return server; }
    @Override public String getScoreboardName() { return name; }
    /**
     * Compares a stored level, where Minecraft asks the server for the profile's op level.
     */
    @Override public boolean hasPermissions(int level) { return permissionLevel >= level; }

    @Override
    public void sendSystemMessage(Component message) {
        // Prints to the console, where Minecraft sends the message to the player's client.
        server.console.println(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        server.console.println((actionBar ? "[action bar] " : "") + message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel, name, server, this);
    }
}
