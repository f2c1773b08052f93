// Stand-in for the Minecraft 1.21.1 client: nothing is drawn.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class MissingTextureAtlasSprite {
    public static ResourceLocation getLocation() { return ResourceLocation.withDefaultNamespace("missingno"); }
}
