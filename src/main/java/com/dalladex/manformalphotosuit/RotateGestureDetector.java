package com.dalladex.manformalphotosuit;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports how much the line between the first two fingers turns between successive move
 * events. The delta is previous angle minus current angle, so with y pointing down a clockwise
 * turn of the fingers gives a negative delta; callers subtract it from the angle they pass to
 * Matrix.postRotate, which turns clockwise for positive degrees.
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);
    }

    /**
     * Default listener: ignores every step.
     */
    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final OnRotateGestureListener mListener;

    private float mPrevAngle;
    private float mRotationDegreesDelta;
    private boolean mTracking;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    mPrevAngle = angle(event, -1);
                    if (!mTracking) {
                        mTracking = true;
                        mRotationDegreesDelta = 0;
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() - 1 >= 2) {
                    // The lifted finger is still in this event, so it is left out.
                    mPrevAngle = angle(event, event.getActionIndex());
                } else {
                    mTracking = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mTracking || event.getPointerCount() < 2) {
                    break;
                }
                float angle = angle(event, -1);
                float delta = mPrevAngle - angle;
                while (delta > 180f) {
                    delta -= 360f;
                }
                while (delta <= -180f) {
                    delta += 360f;
                }
                mPrevAngle = angle;
                mRotationDegreesDelta = delta;
                mListener.onRotate(this);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Change of the finger line's angle since the previous move event, in degrees within
     * (-180, 180]: previous angle minus current angle.
     */
    public float getRotationDegreesDelta() {
        return mRotationDegreesDelta;
    }

    /**
     * Angle in degrees of the line from the first to the second pointer, leaving out skipIndex
     * (-1 keeps them all). The event must hold two pointers besides skipIndex.
     */
    private static float angle(MotionEvent event, int skipIndex) {
        int first = skipIndex == 0 ? 1 : 0;
        int second = first + 1;
        if (second == skipIndex) {
            second++;
        }
        double dx = event.getX(second) - event.getX(first);
        double dy = event.getY(second) - event.getY(first);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
