// Stand-in for Minecraft 1.21.1.
// Each SavedData is kept in <world>/data/<name>.dat, read on first use and written by save() when dirty.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, ignored -> {
            try {
                CompoundTag tag = NbtIo.read(dataFolder.resolve(name + ".dat"));
                // A file that fails to read throws UncheckedIOException here, while the game logs
                // the error and creates fresh data; the factory's data-fix type is also ignored.
                return tag == null ? factory.constructor().get() : factory.deserializer().apply(tag.getCompound("data"), registries);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
    }

    public void save() throws IOException {
        for (var entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            CompoundTag tag = new CompoundTag();
            // Writes only the data tag, without the DataVersion entry the game adds to each file.
            tag.put("data", entry.getValue().save(new CompoundTag(), registries));
            NbtIo.write(tag, dataFolder.resolve(entry.getKey() + ".dat"));
            entry.getValue().setDirty(false);
        }
    }
}
