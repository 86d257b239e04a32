package com.dalladex.manformalphotosuit;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports how far two fingers move up or down together between successive move events: the
 * change of the average y of the first two fingers. Steps are only reported while the fingers
 * are roughly level, that is while the line between them is less than 45 degrees from
 * horizontal.
 */
public class ShoveGestureDetector {

    public interface OnShoveGestureListener {
        boolean onShove(ShoveGestureDetector detector);
    }

    /**
     * Default listener: ignores every step.
     */
    public static class SimpleOnShoveGestureListener implements OnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            return false;
        }
    }

    private final OnShoveGestureListener mListener;

    private float mPrevY;
    private float mShovePixelsDelta;
    private boolean mTracking;

    public ShoveGestureDetector(Context context, OnShoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    mPrevY = averageY(event, -1);
                    if (!mTracking) {
                        mTracking = true;
                        mShovePixelsDelta = 0;
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() - 1 >= 2) {
                    // The lifted finger is still in this event, so it is left out.
                    mPrevY = averageY(event, event.getActionIndex());
                } else {
                    mTracking = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mTracking || event.getPointerCount() < 2) {
                    break;
                }
                float y = averageY(event, -1);
                float delta = y - mPrevY;
                mPrevY = y;
                float dx = Math.abs(event.getX(1) - event.getX(0));
                float dy = Math.abs(event.getY(1) - event.getY(0));
                if (dy < dx) {
                    mShovePixelsDelta = delta;
                    mListener.onShove(this);
                }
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
     * Change of the two fingers' average y since the previous move event, in pixels (positive
     * when they move down).
     */
    public float getShovePixelsDelta() {
        return mShovePixelsDelta;
    }

    /**
     * Average y of the first two pointers, leaving out skipIndex (-1 keeps them all). The event
     * must hold two pointers besides skipIndex.
     */
    private static float averageY(MotionEvent event, int skipIndex) {
        int first = skipIndex == 0 ? 1 : 0;
        int second = first + 1;
        if (second == skipIndex) {
            second++;
        }
        return (event.getY(first) + event.getY(second)) / 2f;
    }
}
