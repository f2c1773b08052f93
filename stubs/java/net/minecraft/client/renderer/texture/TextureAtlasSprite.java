// Stand-in for the Minecraft 1.21.1 client: nothing is drawn.
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(SpriteContents contents, float getU0, float getU1, float getV0, float getV1) {
}
