// Stand-in for Minecraft 1.21.1.
package net.minecraft.util;

import com.google.gson.JsonObject;

public class GsonHelper {
    public static JsonObject getAsJsonObject(JsonObject object, String member, JsonObject fallback) {
        return object.has(member) ? object.getAsJsonObject(member) : fallback;
    }
}
