/*
 * Keeps per-machine enabled and disabled overrides as world saved data on the overworld, layered
 * over each definition's own default. An id with no stored override falls back to
 * definition.machineEnabled().
 */
package com.dalrovio.capsulemachine;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class EnabledMachineData extends SavedData {
    /**
     * No data-fixer type is supplied, so stored data is loaded as it is.
     */
    private static final Factory<EnabledMachineData> FACTORY =
            new Factory<>(EnabledMachineData::new, EnabledMachineData::load, null);

    private final Map<String, Boolean> overrides = new HashMap<>();

    public static EnabledMachineData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "capsulemachine_enabled_overrides");
    }

    public static boolean isEnabled(MinecraftServer server, MachineDefinition definition) {
        Boolean override = get(server).overrides.get(definition.id());
        return override != null ? override : definition.machineEnabled();
    }

    /**
     * Marks the data dirty so the change is written at the next save, then returns the value it
     * just stored.
     */
    public boolean setEnabled(String machineId, boolean enabled) {
        overrides.put(machineId, enabled);
        setDirty();
        return enabled;
    }

    public Boolean override(String machineId) {
        return overrides.get(machineId);
    }

    private static EnabledMachineData load(CompoundTag tag, HolderLookup.Provider registries) {
        EnabledMachineData data = new EnabledMachineData();
        // Every key in the tag is taken as a machine id mapped to its boolean flag.
        for (String key : tag.getAllKeys()) {
            data.overrides.put(key, tag.getBoolean(key));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Writes one boolean per overridden id at the top level of the tag, which is the shape
        // load() reads back.
        overrides.forEach(tag::putBoolean);
        return tag;
    }
}
