/*
 * Planar line helpers on float coordinates. lineIntersection uses the determinant formula for two
 * infinite lines. intersectLineSegments uses the sign of the private cross product to tell which
 * side of each segment the other's endpoints lie on.
 */
package com.norletia.camera.utils;

public class Line2DUtils {

    /**
     * 直线 (x1,y1)-(x2,y2) 与直线 (x3,y3)-(x4,y4) 的交点，平行时为 NaN
     */
    public static float[] lineIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float denominator = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        // Only an exact zero counts as parallel; nearly parallel lines give very large coordinates
        // instead of NaN.
        if (denominator == 0) {
            return new float[]{Float.NaN, Float.NaN};
        }
        float a = x1 * y2 - y1 * x2;
        float b = x3 * y4 - y3 * x4;
        // Example: (0,0)-(2,2) against (0,2)-(2,0) gives denominator -8, a = 0 and b = -4, so the
        // result is (8/8, 8/8) = (1,1).
        return new float[]{(a * (x3 - x4) - (x1 - x2) * b) / denominator, (a * (y3 - y4) - (y1 - y2) * b) / denominator};
    }

    /**
     * 线段 (x1,y1)-(x2,y2) 与线段 (x3,y3)-(x4,y4) 是否相交
     */
    public static boolean intersectLineSegments(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float d1 = cross(x3, y3, x4, y4, x1, y1);
        float d2 = cross(x3, y3, x4, y4, x2, y2);
        float d3 = cross(x1, y1, x2, y2, x3, y3);
        float d4 = cross(x1, y1, x2, y2, x4, y4);
        // The strict < 0 means that touching at an endpoint, or overlapping on one line, gives
        // false, because a zero cross product makes the product zero.
        return d1 * d2 < 0 && d3 * d4 < 0;
    }

    public static double distanceBetweenPoints(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    private static float cross(float ax, float ay, float bx, float by, float px, float py) {
        // Positive or negative depending on which side of a→b the point p lies; zero when p is
        // collinear with a and b.
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }
}
