// Stand-in for the Minecraft 1.21.1 client: nothing is drawn.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
