/*
 * Checks script loading and the admin commands: a broken script is reported and listed while the
 * others load; each parse error names its key and cause; compose rebuilds one machine's textures
 * and keeps the old definition on a bad edit; enable and disable override a script's flag; give
 * carries id and look; placement prefers the live script; and breaking needs crouching and level
 * 2.
 */
package com.dalrovio.capsulemachine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ScriptsAndCommandsTest extends HostSupport {
    @Test
    void reloadRecordsABadScriptLoadsTheRestAndQueuesTextures() throws IOException {
        Files.writeString(config("bad.txt"), "Machine_Name = Bad\n");
        String output = run("/capsulemachine reload");
        // The bad script is reported but left out of the reloaded count.
        assertTrue(output.contains("Reloaded 2 capsule machine script(s).") && output.contains("Capsule_Loot_Table is required"), output);
        assertTrue(run("/capsulemachine list").contains("bad - error: Capsule_Loot_Table is required"));
        // One queued send leaves every 60 ticks.
        assertFalse(run("tick 59").contains("[network]"));
        // Splitting with limit -1 and subtracting one counts occurrences of the marker: none after
        // 59 ticks, one at tick 60 and one more 60 ticks later.
        assertEquals(1, run("tick 1").split("\\[network]", -1).length - 1);
        assertEquals(1, run("tick 60").split("\\[network]", -1).length - 1);
    }

    @Test
    void parseErrorsNameTheKeyAndTheirCause() throws IOException {
        // Each key is written into a script that is otherwise valid, so the exact message must
        // come from that key alone.
        Map<String, String> cases = Map.of(
                "Machine_Body_Color = red", "Machine_Body_Color must be a #RRGGBB color",
                "Machine_Enabled = yes", "Machine_Enabled must be True or False",
                "Cost = 3 minecraft:diamond", "Cost must use <count>x<item> syntax",
                "Cost = 2x minecraft:nothing", "Cost has an invalid item expression: Unknown item 'minecraft:nothing'",
                "Cost = 2x diamond extra", "Cost has trailing content: extra",
                "Dispense_Conditions {\n Scoreboard_Name = points\n}", "Scoreboard_Value is required when Scoreboard_Name is set",
                "Dispense_Conditions {\n Real_Time_Range = {2400,0100}\n}", "Real_Time_Range start must be a valid local time",
                "Dispense_Conditions {\n Game_Time_Range = 100\n}", "Game_Time_Range must contain two comma-separated tick values",
                "Dispense_Conditions {\n Once_Ever = True\n", "Unclosed block");
        for (var entry : cases.entrySet()) {
            Files.writeString(config("broken.txt"), "Machine_Name = Broken\n" + entry.getKey() + "\n" + LOOT);
            // compose is called directly, so the LoadResult's error is compared without the
            // command's id prefix.
            assertEquals(entry.getValue(), ScriptLoader.compose("broken", host.server).error(), entry.getKey());
        }
        // A reward with a Type but no Value fails with the entry name and reward number.
        Files.writeString(config("broken.txt"), "Machine_Name = Broken\nCapsule_Loot_Table {\n Entry1 {\n  Weight = 1\n  Type1 = item\n }\n}");
        assertEquals("Entry1 reward 1 must define both Type and Value", ScriptLoader.compose("broken", host.server).error());
    }

    @Test
    void composeRecomposesOneMachineAndABadEditKeepsTheOldDefinition() throws IOException {
        // Changing the body colour to #ff0000 and composing makes a pixel of the rendered body
        // opaque red, 0xFFFF0000.
        Files.writeString(config("example.txt"), Files.readString(config("example.txt")).replace("Machine_Body_Color = #ffffff", "Machine_Body_Color = #ff0000"));
        assertTrue(run("/capsulemachine compose example", "tick 60").contains("[network] capsulemachine:texture_sync to Dev"));
        assertEquals(0xFFFF0000, ImageIO.read(config("rendered/example/machine_body.png").toFile()).getRGB(5, 5));
        // After the broken edit, compose fails but the loaded definition keeps the earlier machine
        // name.
        Files.writeString(config("example.txt"), "Machine_Name = Broken\n");
        assertTrue(run("/capsulemachine compose example").contains("example: Capsule_Loot_Table is required"));
        assertEquals("Example Machine", ScriptLoader.get("example").machineName());
        assertTrue(run("/capsulemachine compose missing").contains("missing: script file not found: missing.txt"));
    }

    @Test
    void enableAndDisableOverrideTheScriptsFlag() throws IOException {
        // The script sets Machine_Enabled = False; enable and disable then write a world override
        // that takes precedence in both directions.
        machine("off", "Machine_Enabled = False");
        assertTrue(run("use 1 64 1").contains("[action bar] This machine is disabled."));
        assertTrue(run("/capsulemachine enable off").contains("off enabled."));
        assertTrue(run("/capsulemachine list").contains("off - enabled (world override)"));
        assertTrue(run("use 1 64 1", "inv").contains("capsulemachine:capsule x1"));
        assertTrue(run("/capsulemachine disable off", "use 1 64 1").contains("This machine is disabled."));
    }

    @Test
    void giveCarriesTheIdAndLookAndUnknownIdsOrLowLevelsFail() {
        String given = run("/capsulemachine give playerheads", "inv");
        // The given item carries the id, the body colour and a poster flag in its custom data,
        // besides its name.
        assertTrue(given.contains("name Player Heads") && given.contains("machine:\"playerheads\"") && given.contains("bodyColor:\"#3c8527\"") && given.contains("poster:1b"), given);
        assertTrue(run("/capsulemachine enable nope").contains("No capsule machine script is loaded for nope."));
        // At level 1 the whole command tree is hidden, so the dispatcher replies that the command
        // is unknown.
        assertTrue(run("op 1", "/capsulemachine list").contains("Unknown or incomplete command"));
    }

    @Test
    void placementTakesTheLiveDefinitionElseTheLookTheItemCarries() throws IOException {
        run("/capsulemachine give example");
        // The item was given before the rename, yet the placed block shows the new name because
        // placement uses the live definition.
        Files.writeString(config("example.txt"), Files.readString(config("example.txt")).replace("Example Machine", "Renamed"));
        assertTrue(run("/capsulemachine reload", "place 0 64 2", "block 0 64 2").contains("facing=north] {Machine:\"example\",RenderedName:\"Renamed\""));
        run("/capsulemachine give playerheads");
        // With the script deleted and reloaded, placement falls back to the name the item carried
        // and using the machine reports no loaded script.
        Files.delete(config("playerheads.txt"));
        assertTrue(run("/capsulemachine reload", "place 0 64 -2", "block 0 64 -2").contains("facing=south] {Machine:\"playerheads\",RenderedName:\"Player Heads\""));
        assertTrue(run("use 0 64 -2").contains("No capsule machine script is loaded for this machine."));
    }

    @Test
    void aMachineBreaksOnlyForACrouchingLevelTwoPlayerAndDropsItsItem() {
        run("/capsulemachine give example", "place 2 64 2");
        // Breaking without crouching is cancelled; crouching at level 1 gets the rule message;
        // crouching at level 2 breaks it and drops the machine item with its name and id.
        assertTrue(run("break 2 64 2").contains("break: cancelled"));
        assertTrue(run("crouch on", "op 1", "break 2 64 2").contains("Crouch and have permission level 2 to break this machine."));
        String broken = run("op 2", "break 2 64 2");
        assertTrue(broken.contains("Dropped on the ground: capsulemachine:machine x1, name Example Machine, minecraft:custom_data {machine:\"example\""), broken);
    }
}
