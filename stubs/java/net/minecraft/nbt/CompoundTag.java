// Stand-in for Minecraft 1.21.1.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.put(key, tag.copy()));
        return copy;
    }

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public Tag get(String key) { return tags.get(key); }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }
    public void putBoolean(String key, boolean value) { put(key, ByteTag.valueOf(value)); }
    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }
    public String getString(String key) { return tags.get(key) instanceof StringTag tag ? tag.value() : ""; }
    public boolean getBoolean(String key) { return tags.get(key) instanceof ByteTag tag && tag.value() != 0; }
    public int getInt(String key) { return tags.get(key) instanceof IntTag tag ? tag.value() : 0; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag(); }

    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == type) ? list : new ListTag();
    }

    @Override public boolean equals(Object other) { return other instanceof CompoundTag that && tags.equals(that.tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        // Keys are printed unquoted here, while Minecraft quotes keys that have characters outside
        // its plain set.
        return tags.entrySet().stream().map(entry -> entry.getKey() + ":" + entry.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}
