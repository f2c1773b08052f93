package com.dalrovio.capsulemachine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.time.LocalDate;
import java.util.UUID;

import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

class DispenseAndCapsuleTest extends HostSupport {
    static final String PAID = "Cost = 66x minecraft:emerald\nCostFailure = Too poor.\nDispense_Action1 = say dispensed";

    @Test
    void paymentSpansStacksAndFreesItsSlotsForTheCapsule() throws IOException {
        machine("paid", PAID);
        // 65 emeralds is one short of 66 and sits in two stacks, 64 and 1; the failure leaves both
        // untouched.
        String poor = run("give minecraft:emerald 65", "use 1 64 1", "inv");
        assertTrue(poor.contains("[action bar] Too poor.") && poor.contains("emerald x64") && poor.contains("emerald x1"), poor);
        // Now there are 66 emeralds in slots 0 and 1 and 34 stacks of stone in slots 2 to 35, so
        // the inventory is full; paying clears both emerald slots and the capsule lands in slot 0.
        String paid = run("give minecraft:emerald 1", "give minecraft:stone " + 64 * 34, "use 1 64 1", "inv");
        assertTrue(paid.contains("[Dev] dispensed") && paid.contains("slot 0: capsulemachine:capsule x1") && !paid.contains("emerald"), paid);
    }

    @Test
    void nothingIsPaidWhenTheCapsuleHasNoRoom() throws IOException {
        machine("cheap", "Cost = 2x minecraft:emerald");
        // Three emeralds fill one slot and 35 stone stacks fill the rest; paying 2 leaves one
        // emerald in that slot, so the capsule has nowhere to go and the emeralds stay at 3.
        String full = run("give minecraft:emerald 3", "give minecraft:stone " + 64 * 35, "use 1 64 1", "inv");
        assertTrue(full.contains("Not enough inventory space for the capsule.") && full.contains("emerald x3"), full);
    }

    @Test
    void restrictionsAndTimeRulesAreCheckedBeforeAnythingChanges() throws IOException {
        // The range from 23000 to 1000 has its start above its end, so it wraps past the end of
        // the day.
        machine("daily", "Condition_Failure = Not now.\nDispense_Conditions {\n Once_Per_Game_Day = True\n Game_Time = True\n Game_Time_Range = {23000,1000}\n}");
        // 12000 lies outside the range; 23500 is inside and the day is unused; 23900 is the same
        // day and already used; 24500 is 500 ticks into the next day, so it passes again.
        assertTrue(run("time 12000", "use 1 64 1").contains("Not now."));
        assertFalse(run("time 23500", "use 1 64 1").contains("Not now."));
        assertTrue(run("time 23900", "use 1 64 1").contains("Not now."));
        assertFalse(run("time 24500", "use 1 64 1").contains("Not now."));
        // A range whose start exceeds its end covers the values past the start and before the end:
        // 30 is inside, 720 is not.
        assertTrue(new MachineDefinition.TimeRange(1320, 360).containsWrapped(30) && !new MachineDefinition.TimeRange(1320, 360).containsWrapped(720));
        // Two successful uses stack as one capsule stack of two, so splitting on that text gives
        // two parts.
        assertEquals(2, run("inv").split("capsule x2").length);
    }

    @Test
    void freeSlotsAndScoreboardRulesMustHold() throws IOException {
        machine("scored", "Dispense_Conditions {\n Available_Inventory = 36\n Scoreboard_Name = points\n Scoreboard_Value = >5\n}");
        // With no score set and an empty inventory the rule still fails, which shows the
        // scoreboard rule is checked.
        assertTrue(run("use 1 64 1").contains("You cannot receive a capsule right now."));
        assertTrue(run("score points 5", "use 1 64 1").contains("You cannot receive a capsule right now."));
        assertTrue(run("score points 6", "use 1 64 1", "inv").contains("capsulemachine:capsule x1"));
        // After one capsule only 35 slots are free, so the rule needing 36 free slots now fails.
        assertTrue(run("use 1 64 1").contains("You cannot receive a capsule right now."));
    }

    @Test
    void openingGivesItemsInStacksAndRunsEachCommandAsThePlayer() throws IOException {
        machine("loot", "");
        String opened = run("use 1 64 1", "useitem", "inv");
        // Splitting with limit -1 on the message gives one more part than it occurs, so 3 parts
        // means the command ran twice.
        assertEquals(3, opened.split("\\[Dev] opened", -1).length, opened);
        assertTrue(opened.contains("slot 0: minecraft:diamond x64") && opened.contains("slot 1: minecraft:diamond x64")
                && opened.contains("slot 2: minecraft:diamond x22"), opened);
    }

    @Test
    void aCapsuleWhoseRewardsDoNotFitIsKept() throws IOException {
        machine("loot", "");
        // The capsule is in slot 0 and the stone fills slots 1 to 34, leaving one free slot for
        // three diamond stacks.
        String kept = run("use 1 64 1", "give minecraft:stone " + 64 * 34, "useitem", "inv");
        assertTrue(kept.contains("Not enough inventory space to open this capsule.") && kept.contains("capsulemachine:capsule x1"), kept);
        // The capsule's own slot frees as it opens: with one more free slot the three stacks fit.
        host.player.getInventory().setItem(34, net.minecraft.world.item.ItemStack.EMPTY);
        // Clearing slot 34 leaves slots 34 and 35 free besides the capsule's slot 0, so the last
        // stack of 22 lands in slot 35.
        assertTrue(run("useitem", "inv").contains("slot 35: minecraft:diamond x22"));
    }

    @Test
    void theRollPicksEntriesByWeight() throws IOException {
        // Entry2 is written first with weight 1 and Entry1 second with weight 3, for a total of 4.
        java.nio.file.Files.writeString(config("weights.txt"), "Machine_Name = W\nCapsule_Loot_Table {\n Entry2 {\n  Weight = 1\n  Type1 = command\n  Value1 = say b\n }\n"
                + " Entry1 {\n  Weight = 3\n  Type1 = command\n  Value1 = say a\n }\n}");
        run("/capsulemachine reload");
        MachineDefinition definition = ScriptLoader.get("weights");
        // Picks 0 to 2 yield Entry1's command and pick 3 yields Entry2's, so entries are taken in
        // Entry1, Entry2 order whatever their order in the file, each spanning as many values as
        // its weight.
        for (int pick = 0; pick < 4; pick++) {
            int fixed = pick;
            // The random source returns a fixed value and checks that the roll asks for a bound
            // equal to the total weight.
            var entry = definition.roll(new RandomSource() {
                @Override public int nextInt(int bound) { assertEquals(4, bound); return fixed; }
                @Override public void setSeed(long seed) { }
            });
            assertEquals(pick < 3 ? "say a" : "say b", entry.rewards().get(0).value());
        }
    }

    @Test
    void restrictionRecordsArePrunedAfterSevenDays() {
        Restrictions records = Restrictions.get(host.server);
        UUID player = UUID.randomUUID();
        LocalDate today = LocalDate.of(2026, 3, 10);
        for (String period : new String[]{"real:2026-03-04", "real:2026-03-03", "game:4", "game:3", "ever", "real:2026-13-01"}) records.mark("m", player, period);
        // With the current game day 10, game day 4 (six back) is kept and game day 3 (seven back)
        // is pruned. Real dates follow the same rule against today: six days back is kept, seven
        // is dropped. A "ever" record and a real date with month 13, which cannot parse, are both
        // kept.
        records.prune(today, 10);
        assertTrue(records.used("m", player, "real:2026-03-04") && records.used("m", player, "game:4") && records.used("m", player, "ever")
                && records.used("m", player, "real:2026-13-01"));
        assertFalse(records.used("m", player, "real:2026-03-03") || records.used("m", player, "game:3"));
    }
}
