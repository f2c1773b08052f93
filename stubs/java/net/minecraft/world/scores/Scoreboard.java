// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<String, Map<Objective, Score>> scores = new HashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }

    /** The game's own signature also takes criteria, display name and format; the stand-in needs only the name. */
    public Objective addObjective(String name) { return objectives.computeIfAbsent(name, Objective::new); }

    public ReadOnlyScoreInfo getPlayerScoreInfo(ScoreHolder holder, Objective objective) {
        return scores.getOrDefault(holder.getScoreboardName(), Map.of()).get(objective);
    }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        return scores.computeIfAbsent(holder.getScoreboardName(), ignored -> new HashMap<>()).computeIfAbsent(objective, ignored -> new Score());
    }
}
