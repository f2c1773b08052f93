// Stand-in for Minecraft 1.21.1.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

/**
 * Underline, click, hover, insertion and font are left out here, while Minecraft's Style has them.
 */
public record Style(TextColor color, Boolean bold, Boolean italic, Boolean strikethrough, Boolean obfuscated) {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    public TextColor getColor() { return color; }
    public boolean isEmpty() { return this.equals(EMPTY); }

    public Style withColor(TextColor color) { return new Style(color, bold, italic, strikethrough, obfuscated); }
    public Style withColor(ChatFormatting format) { return withColor(format == null ? null : TextColor.fromLegacyFormat(format)); }
    public Style withBold(Boolean bold) { return new Style(color, bold, italic, strikethrough, obfuscated); }
    public Style withItalic(Boolean italic) { return new Style(color, bold, italic, strikethrough, obfuscated); }
    public Style withStrikethrough(Boolean strikethrough) { return new Style(color, bold, italic, strikethrough, obfuscated); }
    public Style withObfuscated(Boolean obfuscated) { return new Style(color, bold, italic, strikethrough, obfuscated); }

    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        if (color != null) parts.add(color.serialize());
        if (bold != null) parts.add("bold=" + bold);
        if (italic != null) parts.add("italic=" + italic);
        if (strikethrough != null) parts.add("strikethrough=" + strikethrough);
        if (obfuscated != null) parts.add("obfuscated=" + obfuscated);
        return "{" + String.join(", ", parts) + "}";
    }
}
