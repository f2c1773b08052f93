// Stand-in for NeoForge 21.1.
// The game directory comes from the system property standin.gameDir (run/ unless set).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    public Path get() {
        Path game = Path.of(System.getProperty("standin.gameDir", "run")).toAbsolutePath();
        return this == GAMEDIR ? game : game.resolve("config");
    }
}
