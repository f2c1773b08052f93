// Stand-in for Minecraft 1.21.1.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private Style style;

    MutableComponent(String text, boolean translatable, Style style) {
        this.text = text;
        this.translatable = translatable;
        this.style = style;
    }

    @Override
    public String getString() { return translatable ? Language.getInstance().getOrDefault(text) : text; }

    @Override
    public Style getStyle() { return style; }

    @Override
    public MutableComponent copy() { return new MutableComponent(text, translatable, style); }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.withColor(format));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent that && text.equals(that.text) && translatable == that.translatable && style.equals(that.style);
    }

    @Override
    public int hashCode() { return Objects.hash(text, translatable, style); }

    /**
     * Prints the resolved text and style here, while Minecraft prints its own form that names
     * literal or translation contents.
     */
    @Override
    public String toString() { return style.isEmpty() ? getString() : getString() + " " + style; }
}
