/*
 * Turns boxes and point markers into line segments for the world overlay, and writes each
 * segment's two vertices to the given consumer under the given matrix. box and cross only choose
 * the endpoints. line works out the unit direction they share and writes position, colour,
 * direction and LINE_WIDTH for both ends, in that call order.
 */
package com.soldeza.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * Emits line vertices for the world overlay: each line is two vertices with the line's direction
 * as their normal. Coordinates are already relative to the camera.
 */
@Environment(EnvType.CLIENT)
public final class RenderHelper {
    /**
     * Sent with every vertex that line writes.
     */
    private static final float LINE_WIDTH = 2.0F;

    private RenderHelper() {
    }

    /**
     * The 12 edges of the box.
     */
    public static void box(class_4588 consumer, Matrix4f matrix, class_238 box, float r, float g, float b, float alpha) {
        float x1 = (float) box.field_1323;
        float y1 = (float) box.field_1322;
        float z1 = (float) box.field_1321;
        float x2 = (float) box.field_1320;
        float y2 = (float) box.field_1325;
        float z2 = (float) box.field_1324;
        // Runs once at each height and traces the four horizontal edges as a closed loop. The four
        // vertical edges follow, for 12 lines or 24 vertices in all, which is the group size
        // Game.oreBlocks reads.
        for (float y : new float[] {y1, y2}) {
            line(consumer, matrix, x1, y, z1, x2, y, z1, r, g, b, alpha);
            line(consumer, matrix, x2, y, z1, x2, y, z2, r, g, b, alpha);
            line(consumer, matrix, x2, y, z2, x1, y, z2, r, g, b, alpha);
            line(consumer, matrix, x1, y, z2, x1, y, z1, r, g, b, alpha);
        }
        line(consumer, matrix, x1, y1, z1, x1, y2, z1, r, g, b, alpha);
        line(consumer, matrix, x2, y1, z1, x2, y2, z1, r, g, b, alpha);
        line(consumer, matrix, x2, y1, z2, x2, y2, z2, r, g, b, alpha);
        line(consumer, matrix, x1, y1, z2, x1, y2, z2, r, g, b, alpha);
    }

    /**
     * Three lines through the point, one along each axis, reaching scale on both sides.
     */
    public static void cross(class_4588 consumer, Matrix4f matrix, class_243 point, float scale, float r, float g, float b, float alpha) {
        float x = (float) point.field_1352;
        float y = (float) point.field_1351;
        float z = (float) point.field_1350;
        // Each line is 2 × scale long: scale 0.25 gives a line of 0.5. A cross is therefore six
        // vertices.
        line(consumer, matrix, x - scale, y, z, x + scale, y, z, r, g, b, alpha);
        line(consumer, matrix, x, y - scale, z, x, y + scale, z, r, g, b, alpha);
        line(consumer, matrix, x, y, z - scale, x, y, z + scale, r, g, b, alpha);
    }

    private static void line(class_4588 consumer, Matrix4f matrix, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float alpha) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        // Example: (0, 0, 0) to (0, 3, 4) has length 5 and direction (0, 0.6, 0.8). With both ends
        // equal the length is zero and the divisions give NaN.
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        dx /= length;
        dy /= length;
        dz /= length;
        // Both vertices share one direction, which points from the first end to the second.
        consumer.method_22918(matrix, x1, y1, z1).method_22915(r, g, b, alpha).method_22914(dx, dy, dz).method_75298(LINE_WIDTH);
        consumer.method_22918(matrix, x2, y2, z2).method_22915(r, g, b, alpha).method_22914(dx, dy, dz).method_75298(LINE_WIDTH);
    }
}
