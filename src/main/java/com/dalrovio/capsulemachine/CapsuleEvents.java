/*
 * Connects the mod to NeoForge server events through the annotation on the class. It registers
 * commands, reloads machine scripts and then posters when the server starts, sends textures to
 * players as they join and on every server tick, and protects configured machine blocks from being
 * broken.
 */
package com.dalrovio.capsulemachine;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = CapsuleMachine.MODID)
public final class CapsuleEvents {
	public static void register() {}

	@SubscribeEvent
	public static void commands(RegisterCommandsEvent event) {
		CapsuleCommands.register(event.getDispatcher());
	}

	@SubscribeEvent
	public static void started(ServerStartedEvent event) {
		// Scripts must load first, because `PosterService.reload` renders from
		// `ScriptLoader.all()`.
		ScriptLoader.reload(event.getServer());
		PosterService.reload();
	}

	@SubscribeEvent
	public static void joined(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) TextureSync.sendCurrent(player);
	}

	@SubscribeEvent
	public static void tick(ServerTickEvent.Post event) {
		TextureSync.tick(event.getServer());
	}

	/**
	 * Cancels the break when the block entity is a machine with a non-empty id, unless the player
	 * is both crouching and has permission level 2. Either one alone is not enough.
	 */
	@SubscribeEvent
	public static void breaking(BlockEvent.BreakEvent event) {
		if (event.getLevel().getBlockEntity(event.getPos()) instanceof MachineBlockEntity machine && !machine.machineId().isEmpty()
				&& (!event.getPlayer().isCrouching() || !event.getPlayer().hasPermissions(Commands.LEVEL_GAMEMASTERS))) {
			event.setCanceled(true);
			event.getPlayer().displayClientMessage(Component.literal("Crouch and have permission level 2 to break this machine."), true);
		}
	}
}
