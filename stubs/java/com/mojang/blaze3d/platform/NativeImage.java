// Stand-in for the Minecraft 1.21.1 client: nothing is drawn.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private NativeImage() {
    }

    /** Decodes a PNG; bytes that are no image throw. */
    public static NativeImage read(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) throw new IOException("Could not load image: not a PNG");
        return new NativeImage();
    }

    @Override
    public void close() {
    }
}
