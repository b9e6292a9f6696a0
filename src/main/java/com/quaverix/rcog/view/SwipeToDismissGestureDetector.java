/*
 * Recognises a fling that travels more than 120 pixels along one axis at more than 200 pixels per
 * second on that axis, in any of four directions, and consumes it. Other flings go to the default
 * handler.
 */
package com.quaverix.rcog.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeToDismissGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Horizontal checks run first, so a diagonal fling that qualifies on both axes counts as
        // horizontal. For example, e1.x 300, e2.x 150 and velocityX -400 match right to left. All
        // four branches return true without reporting the direction.
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Right to left
            return true;

        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Left to right
            return true;

        }  else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            // Bottom to top
            return true;

        } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            // Top to bottom
            return true;

        }
        // The SimpleOnGestureListener default returns false, so short or slow flings are not
        // consumed.
        return super.onFling(e1, e2, velocityX, velocityY);

    }
}
