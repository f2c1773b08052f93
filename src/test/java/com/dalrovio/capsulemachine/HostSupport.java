package com.dalrovio.capsulemachine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeEach;

import standin.StandInHost;

/**
 * Each test starts the stand-in host's server over an empty game directory and drives it as the
 * console does.
 */
abstract class HostSupport {
    static final String LOOT = "Capsule_Loot_Table {\n Entry1 {\n  Weight = 1\n  Type1 = item\n  Value1 = minecraft:diamond\n  Count1 = 150\n"
            + "  Type2 = command\n  Value2 = say opened\n  Count2 = 2\n }\n}\n";
    StandInHost host;

    @BeforeEach
    void freshWorld() throws IOException {
        Path game = FMLPaths.GAMEDIR.get();
        if (Files.exists(game)) {
            try (Stream<Path> files = Files.walk(game)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        host = StandInHost.start();
        host.run("tick 600");
    }

    String run(String... lines) {
        StringBuilder output = new StringBuilder();
        for (String line : lines) output.append(host.run(line));
        return output.toString();
    }

    static Path config(String name) {
        return ScriptLoader.directory().resolve(name);
    }

    /** Writes a script, reloads and places its machine at 1 64 1 from the held item. */
    String machine(String id, String keys) throws IOException {
        Files.writeString(config(id + ".txt"), "Machine_Name = " + id + "\n" + keys + "\n" + LOOT);
        return run("/capsulemachine reload", "/capsulemachine give " + id, "place 1 64 1");
    }
}
