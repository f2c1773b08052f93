/*
 * Runs the mod end to end: its registry entries exist, a given machine can be placed and used and
 * its capsule opened, placed machines, world overrides and once-only records survive a server
 * restart in the same game directory, and a dedicated server run in a separate JVM sends texture
 * payloads without loading any client class.
 */
package com.dalrovio.capsulemachine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

import standin.StandInHost;

class HostTest extends HostSupport {
    @Test
    void loadsTheModAndRunsACommandAMachineAndACapsule() {
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet().contains(ResourceLocation.parse("capsulemachine:machine")));
        assertTrue(BuiltInRegistries.ITEM.get(ResourceLocation.parse("capsulemachine:capsule")) instanceof CapsuleItem);
        assertTrue(run("/capsulemachine list").contains("example - enabled"));
        // The player faces east at 3 64 0, so the placed machine faces west, as asserted below.
        String used = run("/capsulemachine give example", "place 3 64 0", "give minecraft:emerald", "use 3 64 0");
        assertTrue(used.contains("[Dev] A capsule was dispensed."), used);
        assertEquals(Direction.WEST, host.server.overworld().getBlockState(new BlockPos(3, 64, 0)).getValue(MachineBlock.FACING));
        assertTrue(run("inv").contains("slot 0: capsulemachine:capsule x1, name Example Capsule"));
        // Using the capsule reports CONSUME and the next inventory listing shows no capsule left.
        assertTrue(run("useitem").contains("useitem: CONSUME"));
        assertFalse(run("inv").contains("capsulemachine:capsule"));
    }

    @Test
    void placedMachinesOverridesAndRestrictionsSurviveARestart() throws IOException {
        machine("once", "Dispense_Conditions {\n Once_Ever = True\n}\nCondition_Failure = Only once.");
        run("use 1 64 1", "/capsulemachine disable example");
        // The restart skips freshWorld, so the block, the override and the once-only record must
        // come back from saved world data.
        host.stop();
        host = StandInHost.start();
        assertTrue(run("block 1 64 1").contains("Machine:\"once\""));
        assertTrue(run("/capsulemachine list").contains("example - disabled (world override)"));
        assertTrue(run("use 1 64 1").contains("Only once."));
    }

    @Test
    void theDedicatedServerLoadsNoClientClassAndOnlySendsPayloads() throws Exception {
        // The child JVM reuses this process's java executable and classpath, runs the host's main
        // class as a dedicated server in a new temporary directory, and logs every class load so
        // client packages would show in its output.
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"), "-Dstandin.dist=dedicated_server",
                "-Dstandin.gameDir=" + Files.createTempDirectory("dedicated"), "-Xlog:class+load=info", "-cp", System.getProperty("java.class.path"),
                StandInHost.class.getName()));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Commands arrive on standard input: compose queues a texture send, 60 ticks let it go
        // out, and stop ends the process with exit code 0.
        process.getOutputStream().write("/capsulemachine compose example\ntick 60\nstop\n".getBytes());
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        assertTrue(output.contains("[network] capsulemachine:texture_sync to Dev"), output);
        assertFalse(output.contains("net.minecraft.client") || output.contains("capsulemachine.client"), output);
    }
}
