// Stand-in for Minecraft 1.21.1.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    T get(ResourceLocation name);

    ResourceLocation getKey(T value);

    Set<ResourceLocation> keySet();

    static <T> T register(Registry<? super T> registry, ResourceLocation name, T value) {
        ((MappedRegistry<? super T>) registry).register(name, value);
        return value;
    }
}
