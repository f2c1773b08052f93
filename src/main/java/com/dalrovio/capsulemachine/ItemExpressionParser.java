/*
 * Turns an item expression, in the game's command item-argument syntax, into a template stack with
 * a count of one. Every failure is reported as an `IllegalArgumentException` that names the field,
 * so the caller can report which setting is bad.
 */
package com.dalrovio.capsulemachine;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.world.item.ItemStack;

public final class ItemExpressionParser {
	private ItemExpressionParser() {}

	/**
	 * A null expression is treated as blank. Whitespace after the item is allowed, but any other
	 * leftover text fails; for example, "minecraft:apple extra" is rejected for its trailing
	 * content.
	 */
	public static ItemStack parseTemplate(String expression, String fieldName, CommandBuildContext context) {
		String text = expression == null ? "" : expression.trim();
		if (text.isBlank()) throw new IllegalArgumentException(fieldName + " cannot be blank");
		var reader = new StringReader(text);
		try {
			ItemInput input = ItemArgument.item(context).parse(reader);
			skipWhitespace(reader);
			if (reader.canRead()) throw new IllegalArgumentException(fieldName + " has trailing content: " + reader.getRemaining());
			return input.createItemStack(1, false);
		} catch (CommandSyntaxException exception) {
			throw new IllegalArgumentException(fieldName + " has an invalid item expression: " + readable(exception));
		}
	}

	private static void skipWhitespace(StringReader reader) {
		while (reader.canRead() && Character.isWhitespace(reader.peek())) reader.skip();
	}

	/**
	 * Uses the raw message first, then the full message, then a fixed fallback text when both are
	 * empty.
	 */
	private static String readable(CommandSyntaxException exception) {
		Message message = exception.getRawMessage();
		String text = message == null ? exception.getMessage() : message.getString();
		return text == null || text.isBlank() ? "unknown parse error" : text;
	}
}
