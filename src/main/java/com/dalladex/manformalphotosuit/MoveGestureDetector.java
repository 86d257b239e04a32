package com.dalladex.manformalphotosuit;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how far the focus point (the average of all pointers on screen) travels between
 * successive move events, for one finger or more. The previous focus is taken again whenever a
 * finger goes down or up, so adding or lifting a finger never makes the focus jump.
 */
public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);
    }

    /**
     * Default listener: ignores every step.
     */
    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final OnMoveGestureListener mListener;

    private final PointF mPrevFocus = new PointF();
    private final PointF mFocusDelta = new PointF();
    private boolean mTracking;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setFocus(event, -1, mPrevFocus);
                mFocusDelta.set(0, 0);
                mTracking = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                setFocus(event, -1, mPrevFocus);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The lifted finger is still in this event, so it is left out of the new focus.
                setFocus(event, event.getActionIndex(), mPrevFocus);
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    // The down event was missed: start here without a step.
                    setFocus(event, -1, mPrevFocus);
                    mTracking = true;
                    break;
                }
                float prevX = mPrevFocus.x;
                float prevY = mPrevFocus.y;
                setFocus(event, -1, mPrevFocus);
                mFocusDelta.set(mPrevFocus.x - prevX, mPrevFocus.y - prevY);
                mListener.onMove(this);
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
     * How far the focus moved since the previous move event, in pixels.
     */
    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    /**
     * Stores in out the average position of the event's pointers, leaving out skipIndex (-1
     * keeps them all).
     */
    private static void setFocus(MotionEvent event, int skipIndex, PointF out) {
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        if (count > 0) {
            out.set(sumX / count, sumY / count);
        }
    }
}
