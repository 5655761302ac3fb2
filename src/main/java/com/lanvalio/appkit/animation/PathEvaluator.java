package com.lanvalio.appkit.animation;

import android.animation.TypeEvaluator;

/**
 * Evaluate a position of an animated value between a startPoint {@link PathPoint} and an endPoint
 * {@link PathPoint}, conforming to the path defined with an array of {@link PathPoint}
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {
    @Override
    public PathPoint evaluate(float fraction, PathPoint startPoint, PathPoint endPoint) {
        float x, y;
        // The end point's operation selects the segment shape, and the control points are read
        // from the end point. The start point only supplies its position.
        if (endPoint.mOperation == 2) {
            // cubic Bezier curve
            float oneMinusT = 1.0f - fraction;
            // At fraction 0 this gives the start point, and at fraction 1 it gives the end point.
            x = oneMinusT * oneMinusT * oneMinusT * (startPoint.mX) +
                3 * oneMinusT * oneMinusT * fraction * (endPoint.mControl0X) +
                3 * oneMinusT * fraction * fraction * (endPoint.mControl1X) +
                fraction * fraction * fraction * (endPoint.mX);
            y = oneMinusT * oneMinusT * oneMinusT * (startPoint.mY) +
                3 * oneMinusT * oneMinusT * fraction * (endPoint.mControl0Y) +
                3 * oneMinusT * fraction * fraction * (endPoint.mControl1Y) +
                fraction * fraction * fraction * (endPoint.mY);
        } else if (endPoint.mOperation == 1) {
            // straight line
            x = startPoint.mX + fraction * (endPoint.mX - startPoint.mX);
            // Example: from (0, 0) to (10, 20) at fraction 0.25 this gives (2.5, 5).
            y = startPoint.mY + fraction * (endPoint.mY - startPoint.mY);
        } else {
            // Any other operation jumps to the end point whatever the fraction is.
            x = endPoint.mX;
            y = endPoint.mY;
        }
        return PathPoint.moveTo(x, y);
    }
}
