/*
 * Handles a player's request for a capsule from a machine. `dispense` runs every check first: the
 * machine must be enabled, the conditions in `passes` must hold, `collectPayment` must find enough
 * payment, and `InventoryPreflight` must confirm the inventory can hold the capsule. Only after
 * all of these pass does it take the payment, hand over the capsule, record the once-only marks in
 * `Restrictions` and run the machine's dispense commands. Each refusal returns false with an
 * action-bar message and leaves the inventory unchanged.
 */
package com.dalrovio.capsulemachine;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ReadOnlyScoreInfo;

public final class Acquisition {
	private Acquisition() {}

	/**
	 * Returns true only after the capsule has been given. Every early return happens before any
	 * stack is shrunk, so a refused purchase costs nothing.
	 */
	public static boolean dispense(ServerPlayer player, MachineDefinition machine) {
		if (!EnabledMachineData.isEnabled(player.getServer(), machine)) {
			player.displayClientMessage(Component.translatable("message.capsulemachine.disabled"), true);
			return false;
		}
		if (!passes(player, machine)) return false;
		List<ItemStack> payment = collectPayment(player, machine.cost());
		if (payment == null) {
			player.displayClientMessage(Component.literal(machine.costFailure().isBlank() ? "You cannot afford this capsule." : machine.costFailure()), true);
			return false;
		}
		var capsule = CapsuleItem.create(machine);
		// An empty payment list means the machine is free. In that case the preflight simulates
		// removing nothing; otherwise it removes the full cost count.
		int removed = payment.isEmpty() ? 0 : machine.cost().count();
		if (!InventoryPreflight.purchaseFits(player, payment, removed, capsule)) {
			player.displayClientMessage(Component.literal("Not enough inventory space for the capsule."), true);
			return false;
		}
		// Shrinks the same live stacks that `collectPayment` returned. Nothing may touch the
		// inventory between collection and this call, or the preflight result no longer matches.
		takePayment(payment, machine.cost().count());
		giveOrDrop(player, capsule);
		var data = Restrictions.get(player);
		// Old marks are pruned before new ones are added, so the marks written below are never the
		// ones pruned.
		data.prune(player.getServer());
		if (machine.conditions().onceEver()) data.mark(machine.id(), player.getUUID(), "ever");
		if (machine.conditions().oncePerRealDay()) data.mark(machine.id(), player.getUUID(), "real:" + Restrictions.realDay());
		// The game-day key is day time divided by ticks per day. For example, with 24000 ticks a
		// day, a day time of 50000 gives "game:2".
		if (machine.conditions().oncePerGameDay()) data.mark(machine.id(), player.getUUID(), "game:" + (player.level().getDayTime() / Level.TICKS_PER_DAY));
		// Commands run last, after the capsule is delivered and the restrictions are recorded.
		for (String command : machine.dispenseActions()) CapsuleCommands.runAsPlayer(player, command);
		return true;
	}

	/**
	 * The checks short-circuit, so the first failing one decides. Any failure shows a single
	 * message: the machine's custom text, or a default when that text is blank. Real time is
	 * compared as minutes of the day; for example, 13:45 becomes 825.
	 */
	private static boolean passes(ServerPlayer player, MachineDefinition machine) {
		var data = Restrictions.get(player);
		boolean failed = machine.conditions().onceEver() && data.used(machine.id(), player.getUUID(), "ever")
				|| machine.conditions().oncePerRealDay() && data.used(machine.id(), player.getUUID(), "real:" + Restrictions.realDay())
				|| machine.conditions().oncePerGameDay() && data.used(machine.id(), player.getUUID(), "game:" + player.level().getDayTime() / Level.TICKS_PER_DAY)
				|| machine.conditions().gameTime() && !machine.conditions().gameTimeRange().containsWrapped((int)(player.level().getDayTime() % Level.TICKS_PER_DAY), Level.TICKS_PER_DAY)
				|| machine.conditions().realTime() && !machine.conditions().realTimeRange().containsWrapped(LocalTime.now().getHour() * 60 + LocalTime.now().getMinute())
				|| emptySlots(player) < machine.conditions().availableInventory()
				|| !matchesScoreboard(player, machine);
		if (failed) player.displayClientMessage(Component.literal(machine.conditionFailure().isBlank() ? "You cannot receive a capsule right now." : machine.conditionFailure()), true);
		return !failed;
	}

	/**
	 * A blank objective name means there is no scoreboard requirement. A missing objective, a
	 * missing comparator or a player with no score all fail the check.
	 */
	private static boolean matchesScoreboard(ServerPlayer player, MachineDefinition machine) {
		if (machine.conditions().scoreboardName().isBlank()) return true;
		Objective objective = player.getScoreboard().getObjective(machine.conditions().scoreboardName());
		if (objective == null || machine.conditions().scoreboardValue() == null) return false;
		ReadOnlyScoreInfo result = player.getScoreboard().getPlayerScoreInfo(player, objective);
		return result != null && machine.conditions().scoreboardValue().matches(result.value());
	}

	/**
	 * Counts empty slots in the main item list only.
	 */
	private static int emptySlots(ServerPlayer player) {
		int empty = 0;
		for (var stack : player.getInventory().items) if (stack.isEmpty()) empty++;
		return empty;
	}

	/**
	 * Returns three kinds of result. An empty list means no payment is needed, null means the
	 * player cannot afford it, and otherwise it returns the matching live stacks in inventory
	 * order, stopping once they cover the cost. For example, with a cost of 10 and matching stacks
	 * of 6 and 8, it returns both and leaves `needed` at -4.
	 */
	private static List<ItemStack> collectPayment(ServerPlayer player, MachineDefinition.Cost cost) {
		if (cost == null || cost.count() <= 0 || cost.template().isEmpty()) return List.of();
		ItemStack match = cost.template();
		int needed = cost.count();
		List<ItemStack> stacks = new ArrayList<>();
		for (var stack : player.getInventory().items) {
			if (ItemStack.isSameItemSameComponents(stack, match)) {
				stacks.add(stack);
				needed -= stack.getCount();
				if (needed <= 0) return stacks;
			}
		}
		return null;
	}

	/**
	 * Shrinks the stacks in order, taking only part of the last one. With stacks of 6 and 8 and a
	 * count of 10, the first drops by 6 and the second by 4.
	 */
	private static void takePayment(List<ItemStack> stacks, int count) {
		int remaining = count;
		for (var stack : stacks) {
			int used = Math.min(remaining, stack.getCount());
			stack.shrink(used);
			remaining -= used;
			if (remaining <= 0) return;
		}
	}

	/**
	 * `Inventory.add` shrinks the stack by however much it stored, so any remainder left in the
	 * stack is dropped at the player.
	 */
	static void giveOrDrop(ServerPlayer player, ItemStack stack) {
		player.getInventory().add(stack);
		if (!stack.isEmpty()) player.drop(stack, false);
	}
}
