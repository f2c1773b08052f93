// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.scores;

public interface ScoreAccess {
    int get();

    void set(int value);
}
