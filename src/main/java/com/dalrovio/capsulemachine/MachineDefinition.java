/*
 * Holds one machine's configuration as immutable records: its appearance, cost, conditions and
 * weighted loot table. It also provides the small tests that `Acquisition` uses on them, the
 * weighted roll of a loot entry, and a snapshot of the visual fields.
 */
package com.dalrovio.capsulemachine;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public record MachineDefinition(
		String id,
		String machineName,
		String machineBodyColor,
		boolean machineEnabled,
		TextLine capsuleName,
		TextLine capsuleLore,
		String capsuleItemColor1,
		String capsuleItemColor2,
		boolean usePoster,
		Cost cost,
		String costFailure,
		String conditionFailure,
		List<String> dispenseActions,
		Conditions conditions,
		List<LootEntry> lootEntries
) {
	public record TextLine(String text, String color, boolean bold, boolean italic, boolean strikethrough, boolean obfuscated) {}
	public record Cost(String expression, ItemStack template, int count) {
		/**
		 * Replaces a null template with an empty stack and copies any other, so later changes to
		 * the stack passed in do not alter the cost.
		 */
		public Cost { template = template == null ? ItemStack.EMPTY : template.copy(); }
	}
	public record Conditions(boolean oncePerRealDay, boolean oncePerGameDay, boolean onceEver,
			boolean gameTime, IntRange gameTimeRange, boolean realTime, TimeRange realTimeRange,
			int availableInventory, String scoreboardName, ScoreComparator scoreboardValue) {}
	public record IntRange(int startInclusive, int endInclusive) {
		/**
		 * Start, end and value are all normalised into the day, so negative ticks wrap around.
		 * When start is greater than end, the range crosses midnight. For example, with 24000
		 * ticks a day, the range 23000 to 1000 contains 500 but not 12000, and a value of -1000 is
		 * treated as 23000.
		 */
		public boolean containsWrapped(int value, int ticksPerDay) {
			int start = Math.floorMod(startInclusive, ticksPerDay), end = Math.floorMod(endInclusive, ticksPerDay);
			int current = Math.floorMod(value, ticksPerDay);
			return start <= end ? current >= start && current <= end : current >= start || current <= end;
		}
	}
	public record TimeRange(int startMinute, int endMinute) {
		/**
		 * Only the minute is normalised; the bounds are taken as given. A range of 1320 to 360
		 * covers 22:00 through 06:00.
		 */
		public boolean containsWrapped(int minute) {
			int m = Math.floorMod(minute, 24 * 60);
			return startMinute <= endMinute ? m >= startMinute && m <= endMinute : m >= startMinute || m <= endMinute;
		}
	}
	public record ScoreComparator(ScoreComparatorMode mode, int value) {
		/**
		 * Both comparisons are strict, so a score equal to the value fails `GREATER_THAN` and
		 * `LESS_THAN`.
		 */
		public boolean matches(int actual) {
			return switch (mode) {
				case GREATER_THAN -> actual > value;
				case LESS_THAN -> actual < value;
				case EXACT -> actual == value;
			};
		}
	}
	public record LootEntry(int weight, List<Reward> rewards) {}
	public record Reward(String type, String value, int count, ItemStack template) {
		public Reward { template = template == null ? ItemStack.EMPTY : template.copy(); }
	}
	public enum ScoreComparatorMode {
		EXACT, GREATER_THAN, LESS_THAN
	}
	/**
	 * Picks a number below the total weight and subtracts weights in order until it goes negative.
	 * With weights 3 and 1, picks 0 to 2 select the first entry and a pick of 3 selects the
	 * second. If no entry takes the pick below zero, for example when all weights are zero, the
	 * last entry is used.
	 */
	public LootEntry roll(RandomSource random) {
		int total = lootEntries.stream().mapToInt(LootEntry::weight).sum();
		int pick = random.nextInt(Math.max(total, 1));
		for (LootEntry entry : lootEntries) {
			pick -= entry.weight();
			if (pick < 0) return entry;
		}
		return lootEntries.getLast();
	}
	/**
	 * The snapshot carries only the identity and visual fields; cost, conditions and loot stay out
	 * of it.
	 */
	public MachineSnapshot snapshot() {
		return new MachineSnapshot(id, machineName, machineBodyColor, capsuleItemColor1, capsuleItemColor2, usePoster);
	}
}
