/*
 * Registers the /capsulemachine command tree and carries out its subcommands: reload and compose
 * re-read scripts through ScriptLoader, have PosterService build their textures and queue a
 * TextureSync send; list and enable/disable read or write the world's EnabledMachineData
 * overrides; give hands out a machine item. Each subcommand returns a count or 1/0 as its command
 * result, and failures go to the source as failure messages. runAsPlayer is the entry point that
 * capsule command rewards use to run script text as the opening player.
 */
package com.dalrovio.capsulemachine;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CapsuleCommands {
    private CapsuleCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check on the root hides every subcommand from sources below level 2, so a
        // level-1 player gets the dispatcher's unknown-command reply rather than a failure message
        // from these methods.
        dispatcher.register(Commands.literal("capsulemachine")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("reload").executes(context -> reload(context.getSource())))
                .then(withId("compose", context -> compose(context.getSource(), id(context))))
                .then(Commands.literal("list").executes(context -> list(context.getSource())))
                .then(withId("enable", context -> setEnabled(context.getSource(), id(context), true)))
                .then(withId("disable", context -> setEnabled(context.getSource(), id(context), false)))
                .then(withId("give", context -> give(context.getSource(), id(context)))));
    }

    /**
     * Runs a command from a machine script as the player, so @s is the player. The level is raised
     * to 2, as a command block's is, because the scripts come from the server itself.
     */
    public static void runAsPlayer(ServerPlayer player, String command) {
        // The prefixed form lets a script value be written with or without a leading slash.
        player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack().withMaximumPermission(Commands.LEVEL_GAMEMASTERS), command);
    }

    private static LiteralArgumentBuilder<CommandSourceStack> withId(String name, Command<CommandSourceStack> command) {
        // StringArgumentType.word() takes one unquoted word, so an id containing a space or a
        // slash cannot be typed here.
        return Commands.literal(name).then(Commands.argument("id", StringArgumentType.word()).executes(command));
    }

    private static String id(CommandContext<CommandSourceStack> context) {
        return StringArgumentType.getString(context, "id");
    }

    /**
     * Scripts are reloaded before the posters and before textures are queued, so the queue sees
     * the new set of definitions. The returned count covers only the definitions that loaded; a
     * script with an error is reported below but not counted.
     */
    private static int reload(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        ScriptLoader.reload(server);
        PosterService.reload();
        Collection<MachineDefinition> loaded = ScriptLoader.all();
        // Every loaded machine is queued again, even one whose script did not change.
        loaded.forEach(definition -> TextureSync.queue(server, definition.id()));
        source.sendSuccess(() -> Component.literal("Reloaded " + loaded.size() + " capsule machine script(s)."), true);
        // Errors go out after the success line, one failure message per broken script.
        ScriptLoader.errors().forEach(error -> source.sendFailure(Component.literal(error)));
        return loaded.size();
    }

    /**
     * A failed edit is reported while the old definition stays live.
     */
    private static int compose(CommandSourceStack source, String id) {
        ScriptLoader.LoadResult result = ScriptLoader.compose(id, source.getServer());
        if (result.error() != null) {
            source.sendFailure(Component.literal(result.id() + ": " + result.error()));
            return 0;
        }
        // Textures are composed only after the script parsed, so a bad edit never replaces the
        // rendered images.
        try {
            PosterService.compose(result.definition());
        } catch (IOException exception) {
            source.sendFailure(Component.literal("Could not compose textures for " + result.id() + ": " + exception.getMessage()));
            return 0;
        }
        // The send is queued after the images are written, so it carries the new textures; an
        // IOException above returns 0 and queues nothing.
        TextureSync.queue(source.getServer(), result.id());
        source.sendSuccess(() -> Component.literal("Composed " + result.id() + "."), true);
        return 1;
    }

    /**
     * Ids come from allIds, which includes scripts that failed, so a broken script is still listed
     * with its error. Example: a script with Machine_Enabled = False after "enable off" shows "off
     * - enabled (world override)".
     */
    private static int list(CommandSourceStack source) {
        EnabledMachineData data = EnabledMachineData.get(source.getServer());
        List<String> ids = ScriptLoader.allIds();
        for (String id : ids) {
            String error = ScriptLoader.error(id);
            MachineDefinition definition = ScriptLoader.get(id);
            // The error branch is tested first, so isEnabled is only asked about ids whose
            // definition loaded.
            String state = error != null ? "error: " + error
                    : (EnabledMachineData.isEnabled(source.getServer(), definition) ? "enabled" : "disabled")
                    + (data.override(id) != null ? " (world override)" : "");
            source.sendSuccess(() -> Component.literal(id + " - " + state), false);
        }
        return ids.size();
    }

    /**
     * The message uses the value setEnabled returns and the definition's own id, not the typed
     * text.
     */
    private static int setEnabled(CommandSourceStack source, String id, boolean enabled) {
        MachineDefinition definition = loaded(source, id);
        if (definition == null) {
            return 0;
        }
        boolean value = EnabledMachineData.get(source.getServer()).setEnabled(definition.id(), enabled);
        source.sendSuccess(() -> Component.literal(definition.id() + (value ? " enabled." : " disabled.")), true);
        return 1;
    }

    /**
     * A non-player source fails in getPlayerOrException before the id is looked up, so the console
     * cannot use give.
     */
    private static int give(CommandSourceStack source, String id) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MachineDefinition definition = loaded(source, id);
        if (definition == null) {
            return 0;
        }
        Acquisition.giveOrDrop(player, CapsuleMachineItems.machine(definition));
        source.sendSuccess(() -> Component.literal("Gave a " + definition.id() + " machine."), true);
        return 1;
    }

    /**
     * An id that no script loaded gets a failure message and null.
     */
    private static MachineDefinition loaded(CommandSourceStack source, String id) {
        MachineDefinition definition = ScriptLoader.get(id);
        if (definition == null) {
            source.sendFailure(Component.literal("No capsule machine script is loaded for " + id + "."));
        }
        return definition;
    }
}
