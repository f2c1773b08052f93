// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.scores;

public class Score implements ReadOnlyScoreInfo, ScoreAccess {
    private int value;

    @Override public int value() { return value; }
    @Override public int get() { return value; }
    /**
     * Unlike the game, no scoreboard update follows.
     */
    @Override public void set(int value) { this.value = value; }
}
