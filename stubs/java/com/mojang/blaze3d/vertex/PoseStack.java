// Stand-in for the Minecraft 1.21.1 client: nothing is drawn.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose = new Pose(new Matrix4f(), new Matrix3f());

    public void pushPose() {
    }

    public void popPose() {
    }

    public Pose last() { return pose; }

    /**
     * Does nothing here, where Minecraft moves the top pose's matrix.
     */
    public void translate(float x, float y, float z) {
    }

    public record Pose(Matrix4f pose, Matrix3f normal) {
    }
}
