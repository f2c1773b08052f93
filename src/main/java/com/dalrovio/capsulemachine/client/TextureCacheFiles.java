package com.dalrovio.capsulemachine.client;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SecureDirectoryStream;
import java.nio.file.StandardOpenOption;
import java.util.Set;

final class TextureCacheFiles {

    private TextureCacheFiles() {
    }

    static boolean write(Path cache, String id, String name, byte[] bytes) throws IOException {
        if (id == null || !id.matches("[a-z0-9_.-]{1,64}") || id.equals(".") || id.equals("..")) {
            throw new IOException("Invalid machine texture ID");
        }
        if (!name.equals("machine_body.png") && !name.equals("capsule_body.png") && !name.equals("poster.png")) {
            throw new IOException("Invalid texture filename");
        }

        Path absoluteCache = cache.toAbsolutePath();
        Path parent = absoluteCache.getParent();
        if (parent == null) {
            throw new IOException("Texture cache has no parent directory");
        }
        // Created before the parent is listed so the cache can then be opened by name beneath it.
        Files.createDirectories(absoluteCache);
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(parent)) {
            if (!(stream instanceof SecureDirectoryStream<Path> secure)) {
                return false;
            }
            // The ID rule excludes "/", so the combined name stays a single path element inside
            // the cache.
            Path filename = cache.getFileSystem().getPath(id + "__" + name);
            try (SecureDirectoryStream<Path> directory = secure.newDirectoryStream(
                    absoluteCache.getFileName(), LinkOption.NOFOLLOW_LINKS
            )) {
                try {
                    // Deleting first lets CREATE_NEW succeed when an older copy exists; CREATE_NEW
                    // with NOFOLLOW_LINKS then fails instead of writing through anything that
                    // reappears at the name.
                    directory.deleteFile(filename);
                } catch (NoSuchFileException ignored) {
                }
                try (OutputStream output = Channels.newOutputStream(directory.newByteChannel(
                        filename,
                        Set.of(StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS)
                ))) {
                    output.write(bytes);
                }
            }
        }
        return true;
    }
}
