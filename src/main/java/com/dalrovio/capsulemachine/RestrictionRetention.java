/*
 * Decides whether a stored restriction key belongs to a period old enough to prune. Keys ending in
 * ":real:" plus an ISO date, or ":game:" plus a day number, are judged by their age. Any other
 * key, including one with a bad prefix or suffix, counts as not expired.
 */
package com.dalrovio.capsulemachine;

import java.time.DateTimeException;
import java.time.LocalDate;

final class RestrictionRetention {
	private RestrictionRetention() {}

	/**
	 * Both kinds of key keep the current day and the six before it. For example, when the current
	 * game day is 100, day 93 has expired and day 94 has not.
	 */
	static boolean expired(String key, LocalDate today, long todayGameDay) {
		// Requiring an index above zero means the prefix before the marker is non-empty. A
		// real-day key is checked before a game-day key.
		int real = key.lastIndexOf(":real:");
		int game = key.lastIndexOf(":game:");
		try {
			if (real > 0 && key.substring(0, real).matches("[a-z0-9_.-]{1,64}")) {
				LocalDate day = LocalDate.parse(key.substring(real + ":real:".length()));
				return day.isBefore(today.minusDays(6));
			}
			if (game > 0 && key.substring(0, game).matches("[a-z0-9_.-]{1,64}")) {
				long day = Long.parseLong(key.substring(game + ":game:".length()));
				// Skip the comparison where subtracting the retention window would overflow
				return todayGameDay >= Long.MIN_VALUE + 6 && day < todayGameDay - 6;
			}
		} catch (DateTimeException | NumberFormatException malformed) {
			// A suffix that cannot be parsed is kept rather than pruned.
			return false;
		}
		return false;
	}
}
