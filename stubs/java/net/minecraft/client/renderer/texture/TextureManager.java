// Stand-in for the Minecraft 1.21.1 client: nothing is drawn.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new TreeMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        // Stored without loading, where Minecraft loads it first and falls back to the missing
        // texture on failure.
        AbstractTexture old = textures.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(ResourceLocation location) {
        AbstractTexture texture = textures.remove(location);
        if (texture != null) texture.close();
    }

    public Map<ResourceLocation, AbstractTexture> getTextures() { return textures; }
}
