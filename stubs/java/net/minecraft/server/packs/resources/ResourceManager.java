// Stand-in for the Minecraft 1.21.1 client: nothing is drawn.
// Resources are read from the classpath, as assets/<namespace>/<path>.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    public BufferedReader openAsReader(ResourceLocation location) throws FileNotFoundException {
        // No resource packs override these files, unlike Minecraft, where the top pack's copy
        // wins.
        var input = ResourceManager.class.getResourceAsStream("/assets/" + location.getNamespace() + "/" + location.getPath());
        if (input == null) throw new FileNotFoundException(location.toString());
        return new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
    }

    public boolean exists(ResourceLocation location) {
        return ResourceManager.class.getResource("/assets/" + location.getNamespace() + "/" + location.getPath()) != null;
    }
}
