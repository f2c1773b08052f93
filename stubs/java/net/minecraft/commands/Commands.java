// Stand-in for Minecraft 1.21.1.
// Of the vanilla commands only "say" is here, so that a command run as a player shows who ran it.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(literal("say").requires(source -> source.hasPermission(2))
                .then(argument("message", StringArgumentType.greedyString()).executes(context -> {
                    Component message = Component.literal("[" + context.getSource().getTextName() + "] " + StringArgumentType.getString(context, "message"));
                    context.getSource().getServer().getPlayerList().getPlayers().forEach(player -> player.sendSystemMessage(message));
                    return 1;
                })));
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * The registries are ignored here and the context holds no lookups, while Minecraft builds the
     * context from them.
     */
    public static CommandBuildContext createValidationContext(HolderLookup.Provider registries) {
        return new CommandBuildContext() {
        };
    }

    /** Runs a command with or without its leading slash; a failure is told to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        } catch (RuntimeException exception) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + exception));
        }
    }
}
