// Stand-in for Minecraft 1.21.1.
package net.minecraft.network;

import net.minecraft.network.chat.Component;

public class Connection {
    private boolean connected = true;

    public boolean isConnected() { return connected; }

    /**
     * The reason is dropped and only a flag is cleared.
     */
    public void disconnect(Component reason) { connected = false; }
}
