/*
 * Simulates inventory changes on a copied inventory to decide whether a purchase or a reward would
 * fit. The real inventory is only read, never changed. `purchaseFits` removes the payment and then
 * adds the capsule, `rewardsFit` removes one item from the hand slot and then adds each item
 * reward, and both rely on `insert` to mirror stacking.
 */
package com.dalrovio.capsulemachine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

final class InventoryPreflight {
	private InventoryPreflight() {}

	/**
	 * Payment stacks are matched to slots by object identity, because `collectPayment` returns the
	 * live stacks. The copy at the same index is then shrunk. The capsule is copied because
	 * `insert` shrinks the stack it is given.
	 */
	static boolean purchaseFits(ServerPlayer player, List<ItemStack> payment, int count, ItemStack capsule) {
		var original = player.getInventory();
		var inventory = copy(original);
		int remaining = count;
		for (int i = 0; i < original.items.size() && remaining > 0; i++) {
			ItemStack current = original.items.get(i);
			boolean consumed = false;
			for (ItemStack candidate : payment) if (candidate == current) consumed = true;
			if (consumed) {
				ItemStack copyStack = inventory.items.get(i);
				int amount = Math.min(remaining, copyStack.getCount());
				copyStack.shrink(amount);
				remaining -= amount;
			}
		}
		return remaining == 0 && insert(inventory, capsule.copy());
	}

	/**
	 * Frees one item from the slot of the hand that was used. Command rewards are skipped because
	 * they take no inventory space. Each item reward is split into max-size stacks and must fit in
	 * full.
	 */
	static boolean rewardsFit(ServerPlayer player, InteractionHand hand, MachineDefinition.LootEntry entry) {
		var inventory = copy(player.getInventory());
		int rolledSlot = hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND;
		inventory.getItem(rolledSlot).shrink(1);
		for (var reward : entry.rewards()) {
			if (reward.type().equalsIgnoreCase("command")) continue;
			for (ItemStack part : split(reward.template(), reward.count())) if (!insert(inventory, part)) return false;
		}
		return true;
	}

	/**
	 * For example, a count of 100 with a max stack of 64 gives stacks of 64 and 36. A count of
	 * zero or less gives an empty list.
	 */
	static List<ItemStack> split(ItemStack template, int count) {
		List<ItemStack> result = new ArrayList<>();
		int max = template.getMaxStackSize();
		while (count > 0) {
			int amount = Math.min(count, max);
			result.add(template.copyWithCount(amount));
			count -= amount;
		}
		return result;
	}

	/**
	 * Each stack is copied so the simulated shrinking and growing never reach the player's real
	 * stacks.
	 */
	private static Inventory copy(Inventory source) {
		var copy = new Inventory(source.player);
		copy.selected = source.selected;
		for (int i = 0; i < source.getContainerSize(); i++) copy.setItem(i, source.getItem(i).copy());
		return copy;
	}

	/**
	 * First tops up existing stacks that have room, except when the item is damaged, and then
	 * fills free slots. It returns false as soon as no free slot is left, which can leave the copy
	 * partly filled; callers discard the copy anyway.
	 */
	private static boolean insert(Inventory inventory, ItemStack stack) {
		if (stack.isEmpty()) return true;
		if (!stack.isDamaged()) {
			int slot;
			while (!stack.isEmpty() && (slot = inventory.getSlotWithRemainingSpace(stack)) >= 0) {
				ItemStack existing = inventory.getItem(slot);
				int amount = Math.min(stack.getCount(), inventory.getMaxStackSize(existing) - existing.getCount());
				existing.grow(amount);
				stack.shrink(amount);
			}
		}
		while (!stack.isEmpty()) {
			int slot = inventory.getFreeSlot();
			if (slot < 0) return false;
			int amount = Math.min(stack.getCount(), inventory.getMaxStackSize(stack));
			inventory.setItem(slot, stack.copyWithCount(amount));
			stack.shrink(amount);
		}
		return true;
	}
}
