/*
 * PointF plus a helper that finds the signed angle between two vectors.
 */
package unnamed;

import android.graphics.PointF;

/**
 * A 2D vector; set(Vector2D) is PointF's set(PointF).
 */
public class Vector2D extends PointF {

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /**
     * The signed angle in degrees, in (-180, 180], that turns vector1 onto vector2. Positive is
     * clockwise on screen, where y points down, as View.setRotation turns.
     */
    public static float getAngle(Vector2D vector1, Vector2D vector2) {
        // atan2 of the cross and dot products gives the signed angle without normalizing. Example:
        // (1,0) to (0,1) gives cross 1 and dot 0, which is 90 degrees.
        double cross = vector1.x * vector2.y - vector1.y * vector2.x;
        double dot = vector1.x * vector2.x + vector1.y * vector2.y;
        return (float) Math.toDegrees(Math.atan2(cross, dot));
    }
}
