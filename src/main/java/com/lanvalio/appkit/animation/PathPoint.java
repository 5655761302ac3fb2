package com.lanvalio.appkit.animation;

/**
 * A point of an animation path, with the operation that reaches it: 0 moves there, 1 draws a straight
 * line to it, 2 draws a cubic Bezier curve to it through its two control points.
 */
public class PathPoint {
    final float mX;
    final float mY;
    final float mControl0X;
    final float mControl0Y;
    final float mControl1X;
    final float mControl1Y;
    final int mOperation;

    /**
     * Private: points are built through the static factories. The fields stay package-private for
     * readers in this package.
     */
    private PathPoint(final int operation, final float x, final float y,
                      final float c0X, final float c0Y, final float c1X, final float c1Y) {
        mOperation = operation;
        mX = x;
        mY = y;
        mControl0X = c0X;
        mControl0Y = c0Y;
        mControl1X = c1X;
        mControl1Y = c1Y;
    }

    /**
     * A move uses no control points, so they are zero.
     */
    public static PathPoint moveTo(final float x, final float y) {
        return new PathPoint(0, x, y, 0f, 0f, 0f, 0f);
    }
}
