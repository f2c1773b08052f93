/*
 * Tracks which players have already used each capsule machine in a given period, stored as server
 * saved data on the overworld. Entries are keyed "machine:period" and hold player UUID strings.
 * `mark` adds a player and flags the data dirty so `save` writes it, and `load` rebuilds one
 * string set per key. `prune` drops keys that `RestrictionRetention` reports as expired.
 */
package com.dalrovio.capsulemachine;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class Restrictions extends SavedData {
    private static final SavedData.Factory<Restrictions> FACTORY =
            new SavedData.Factory<>(Restrictions::new, Restrictions::load, null);
    private final Map<String, Set<String>> records = new HashMap<>();

    public static Restrictions get(ServerPlayer player) { return get(player.server); }

    public static Restrictions get(MinecraftServer server) {
        // One instance per server: it is loaded or created on first access, then reused.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "capsulemachine_restrictions");
    }

    public boolean used(String machine, UUID player, String period) {
        // A missing key gives an empty set, so a new machine or period reads as unused and adds no
        // entry.
        return records.getOrDefault(machine + ":" + period, Set.of()).contains(player.toString());
    }

    public void mark(String machine, UUID player, String period) {
        records.computeIfAbsent(machine + ":" + period, ignored -> new HashSet<>()).add(player.toString());
        setDirty();
    }

    public void prune(MinecraftServer server) {
        long oldestGameDay = Long.MAX_VALUE;
        for (ServerLevel level : server.getAllLevels()) {
            // Converts ticks to whole days, for example 48000 ticks at 24000 per day is day 2, and
            // keeps the lowest day across all levels.
            oldestGameDay = Math.min(oldestGameDay, level.getDayTime() / Level.TICKS_PER_DAY);
        }
        // With no levels the sentinel is unchanged, so nothing is pruned.
        if (oldestGameDay == Long.MAX_VALUE) return;
        prune(LocalDate.now(), oldestGameDay);
    }

    void prune(LocalDate today, long oldestGameDay) {
        // Marks the data dirty only when at least one key was removed.
        if (records.keySet().removeIf(key -> RestrictionRetention.expired(key, today, oldestGameDay))) setDirty();
    }

    private static Restrictions load(CompoundTag tag, HolderLookup.Provider registries) {
        Restrictions data = new Restrictions();
        for (String key : tag.getAllKeys()) {
            Set<String> ids = new HashSet<>();
            for (Tag value : tag.getList(key, Tag.TAG_STRING)) ids.add(value.getAsString());
            data.records.put(key, ids);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        records.forEach((key, ids) -> {
            ListTag list = new ListTag();
            ids.forEach(id -> list.add(StringTag.valueOf(id)));
            tag.put(key, list);
        });
        return tag;
    }

    /**
     * Gives the system-clock date as an ISO yyyy-MM-dd string.
     */
    public static String realDay() { return LocalDate.now().toString(); }
}
