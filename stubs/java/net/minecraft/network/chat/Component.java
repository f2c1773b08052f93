// Stand-in for Minecraft 1.21.1.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    Style getStyle();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, false, Style.EMPTY);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key, true, Style.EMPTY);
    }
}
