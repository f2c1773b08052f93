// Stand-in for Minecraft 1.21.1.
// The stand-in keeps tags with Java serialization rather than the game's binary format.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class NbtIo {
    public static void write(CompoundTag tag, Path path) throws IOException {
        // Creates missing parent folders, which the game's NbtIo.write does not do.
        Files.createDirectories(path.getParent());
        try (var output = new ObjectOutputStream(Files.newOutputStream(path))) {
            output.writeObject(tag);
        }
    }

    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) return null;
        try (var input = new ObjectInputStream(Files.newInputStream(path))) {
            return (CompoundTag) input.readObject();
        } catch (ClassNotFoundException exception) {
            throw new IOException(exception);
        }
    }
}
