// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.scores;

public class Objective {
    public Objective(String name) {
    }
}
