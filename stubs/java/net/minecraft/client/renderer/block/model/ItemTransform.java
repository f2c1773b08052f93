// Stand-in for the Minecraft 1.21.1 client: nothing is drawn.
package net.minecraft.client.renderer.block.model;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Vector3f;

public class ItemTransform {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));

    /** Nothing is drawn, so the parsed values are not kept. */
    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
    }

    /**
     * Leaves the pose unchanged here, where Minecraft translates, rotates and scales it, mirroring
     * for the left hand.
     */
    public void apply(boolean leftHand, PoseStack pose) {
    }

    public static class Deserializer implements JsonDeserializer<ItemTransform> {
        @Override
        public ItemTransform deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            return new ItemTransform(vector(object, "rotation", 0), vector(object, "translation", 0), vector(object, "scale", 1));
        }

        private static Vector3f vector(JsonObject object, String key, float fallback) {
            if (!object.has(key)) return new Vector3f(fallback);
            var array = object.getAsJsonArray(key);
            if (array.size() != 3) throw new IllegalArgumentException("Expected 3 " + key + " values, found: " + array.size());
            return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
        }
    }
}
