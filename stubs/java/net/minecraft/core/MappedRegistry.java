// Stand-in for Minecraft 1.21.1.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, T> byName = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    /** A name registered again is replaced, as a fresh load of the same mods would do. */
    public void register(ResourceLocation name, T value) {
        byValue.remove(byName.put(name, value));
        byValue.put(value, name);
    }

    @Override public T get(ResourceLocation name) { return byName.get(name); }
    @Override public ResourceLocation getKey(T value) { return byValue.get(value); }
    @Override public Set<ResourceLocation> keySet() { return byName.keySet(); }
}
