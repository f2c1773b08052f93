// Stand-in for Minecraft 1.21.1.
// Reads an item id alone ("namespace:id", namespace minecraft when left out); components in [...] are not read.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemArgument implements ArgumentType<ItemInput> {
    /**
     * The context is ignored here, while Minecraft uses its registries to look up items and
     * components.
     */
    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument();
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && ResourceLocation.isAllowedInResourceLocation(reader.peek())) reader.skip();
        String id = reader.getString().substring(start, reader.getCursor());
        Item item;
        try {
            item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        } catch (IllegalArgumentException exception) {
            item = null;
        }
        if (item == null) {
            reader.setCursor(start);
            throw new SimpleCommandExceptionType(new LiteralMessage("Unknown item '" + id + "'")).create();
        }
        return new ItemInput(item);
    }
}
