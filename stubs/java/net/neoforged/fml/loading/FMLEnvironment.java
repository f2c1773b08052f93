// Stand-in for NeoForge 21.1.
// The dist comes from the system property standin.dist (client unless it is dedicated_server).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = "dedicated_server".equalsIgnoreCase(System.getProperty("standin.dist")) ? Dist.DEDICATED_SERVER : Dist.CLIENT;
}
