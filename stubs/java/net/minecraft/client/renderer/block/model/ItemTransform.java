// Stand-in for the Minecraft 1.21.1 client: nothing is drawn.
package net.minecraft.client.renderer.block.model;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemTransform {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));
    public final Vector3f rotation;
    public final Vector3f translation;
    public final Vector3f scale;

    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.rotation = rotation;
        this.translation = translation;
        this.scale = scale;
    }

    /** The left hand mirrors the x axis. */
    public void apply(boolean leftHand, PoseStack pose) {
        if (this == NO_TRANSFORM) return;
        float mirror = leftHand ? -1 : 1;
        pose.translate(mirror * translation.x(), translation.y(), translation.z());
        pose.mulPose(new Quaternionf().rotationXYZ((float) Math.toRadians(rotation.x()),
                (float) Math.toRadians(mirror * rotation.y()), (float) Math.toRadians(mirror * rotation.z())));
        pose.scale(scale.x(), scale.y(), scale.z());
    }

    public static class Deserializer implements JsonDeserializer<ItemTransform> {
        @Override
        public ItemTransform deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            Vector3f translation = vector(object, "translation", 0).mul(0.0625F);
            translation.set(Math.clamp(translation.x(), -5, 5), Math.clamp(translation.y(), -5, 5), Math.clamp(translation.z(), -5, 5));
            return new ItemTransform(vector(object, "rotation", 0), translation, vector(object, "scale", 1));
        }

        private static Vector3f vector(JsonObject object, String key, float fallback) {
            if (!object.has(key)) return new Vector3f(fallback);
            var array = object.getAsJsonArray(key);
            if (array.size() != 3) throw new IllegalArgumentException("Expected 3 " + key + " values, found: " + array.size());
            return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
        }
    }
}
