// Stand-in for Minecraft 1.21.1.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public record TextColor(int value, String name) {
    public static TextColor fromRgb(int value) { return new TextColor(value & 0xFFFFFF, null); }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    public String serialize() { return name != null ? name : String.format(Locale.ROOT, "#%06X", value); }
}
