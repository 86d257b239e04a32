package com.dalladex.manformalphotosuit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker drawn through a matrix inside a view that covers the whole picture area. While in
 * edit it shows a frame, a delete handle on the sticker's top-left corner and a resize/turn
 * handle on its bottom-right corner. Touches that miss the sticker and its handles are not
 * consumed, so they reach the views below.
 */
public class StickerView11 extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView11 stickerView);

        void onRotate(StickerView11 stickerView);

        void onNext(StickerView11 stickerView);

        void onTop(StickerView11 stickerView);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    /** Handle size in dp. */
    private static final float HANDLE_SIZE_DP = 30f;

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private boolean mPositioned;
    private boolean mInEdit;
    private OperationListener mListener;

    private final float mHandleSize;
    private final Bitmap mDeleteBitmap;
    private final Bitmap mZoomBitmap;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Gesture state: the matrix and touch point at the down event, and the sticker centre used
    // by the resize/turn handle.
    private int mMode = MODE_NONE;
    private final Matrix mStartMatrix = new Matrix();
    private float mDownX;
    private float mDownY;
    private float mCenterX;
    private float mCenterY;
    private float mStartDistance;
    private float mStartAngle;

    private final float[] mPoints = new float[8];
    private final Path mFramePath = new Path();
    private final RectF mHandleRect = new RectF();

    public StickerView11(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mHandleSize = HANDLE_SIZE_DP * density;

        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(Math.max(1f, 1.5f * density));
        mFramePaint.setColor(Color.WHITE);

        mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cancel_sticker);
        mZoomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_sticker);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mPositioned = false;
        placeBitmap();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeBitmap();
    }

    /**
     * Centres the sticker in the view, scaled so its longer side is a third of the view's
     * shorter side. Done once, as soon as both the bitmap and the view size are known.
     */
    private void placeBitmap() {
        int w = getWidth();
        int h = getHeight();
        if (mPositioned || mBitmap == null || w <= 0 || h <= 0) {
            return;
        }
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        if (bw <= 0 || bh <= 0) {
            return;
        }
        float scale = Math.min(w, h) / 3f / Math.max(bw, bh);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((w - bw * scale) / 2f, (h - bh * scale) / 2f);
        mPositioned = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        placeBitmap();
        if (mBitmap == null || !mPositioned) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);

        if (!mInEdit) {
            return;
        }
        mapCorners();
        mFramePath.reset();
        mFramePath.moveTo(mPoints[0], mPoints[1]);
        mFramePath.lineTo(mPoints[2], mPoints[3]);
        mFramePath.lineTo(mPoints[4], mPoints[5]);
        mFramePath.lineTo(mPoints[6], mPoints[7]);
        mFramePath.close();
        canvas.drawPath(mFramePath, mFramePaint);

        drawHandle(canvas, mDeleteBitmap, mPoints[0], mPoints[1]);
        drawHandle(canvas, mZoomBitmap, mPoints[4], mPoints[5]);
    }

    private void drawHandle(Canvas canvas, Bitmap bitmap, float x, float y) {
        float half = mHandleSize / 2f;
        mHandleRect.set(x - half, y - half, x + half, y + half);
        canvas.drawBitmap(bitmap, null, mHandleRect, mBitmapPaint);
    }

    /**
     * Fills mPoints with the sticker's corners on screen: top-left, top-right, bottom-right,
     * bottom-left.
     */
    private void mapCorners() {
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        mPoints[0] = 0;
        mPoints[1] = 0;
        mPoints[2] = bw;
        mPoints[3] = 0;
        mPoints[4] = bw;
        mPoints[5] = bh;
        mPoints[6] = 0;
        mPoints[7] = bh;
        mMatrix.mapPoints(mPoints);
    }

    private boolean onHandle(float x, float y, float handleX, float handleY) {
        float half = mHandleSize / 2f;
        float dx = x - handleX;
        float dy = y - handleY;
        return dx * dx + dy * dy <= half * half;
    }

    private boolean insideSticker(float x, float y) {
        Matrix inverse = new Matrix();
        if (!mMatrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= mBitmap.getWidth()
                && point[1] >= 0 && point[1] <= mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        placeBitmap();
        if (mBitmap == null || !mPositioned) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = MODE_NONE;
                mapCorners();
                if (mInEdit && onHandle(x, y, mPoints[0], mPoints[1])) {
                    if (mListener != null) {
                        mListener.onDeleteClick();
                    }
                    return true;
                }
                if (mInEdit && onHandle(x, y, mPoints[4], mPoints[5])) {
                    float[] center = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f};
                    mMatrix.mapPoints(center);
                    mCenterX = center[0];
                    mCenterY = center[1];
                    mStartDistance = distance(x, y, mCenterX, mCenterY);
                    mStartAngle = angle(x, y, mCenterX, mCenterY);
                    mStartMatrix.set(mMatrix);
                    mMode = MODE_ZOOM;
                    return true;
                }
                if (insideSticker(x, y)) {
                    if (!mInEdit && mListener != null) {
                        mListener.onEdit(this);
                    }
                    if (mListener != null) {
                        mListener.onTop(this);
                    }
                    mDownX = x;
                    mDownY = y;
                    mStartMatrix.set(mMatrix);
                    mMode = MODE_DRAG;
                    return true;
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_DRAG) {
                    mMatrix.set(mStartMatrix);
                    mMatrix.postTranslate(x - mDownX, y - mDownY);
                    invalidate();
                } else if (mMode == MODE_ZOOM) {
                    zoomTo(x, y);
                    invalidate();
                }
                return mMode != MODE_NONE;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean active = mMode != MODE_NONE;
                mMode = MODE_NONE;
                return active;

            default:
                return mMode != MODE_NONE;
        }
    }

    /**
     * Turns and scales the sticker about its centre so the handle follows the finger: the turn
     * is the change of the finger's angle about the centre, the scale the ratio of its distances
     * from the centre. The longer side never shrinks below one handle size.
     */
    private void zoomTo(float x, float y) {
        mMatrix.set(mStartMatrix);
        // Matrix.postRotate turns clockwise for positive degrees with y pointing down, the same
        // way atan2 grows here, so the angle change is used as it is.
        mMatrix.postRotate(angle(x, y, mCenterX, mCenterY) - mStartAngle, mCenterX, mCenterY);

        float scale = 1f;
        if (mStartDistance >= 1f) {
            scale = distance(x, y, mCenterX, mCenterY) / mStartDistance;
        }
        float startSide = Math.max(mBitmap.getWidth(), mBitmap.getHeight()) * matrixScale(mStartMatrix);
        if (startSide > 0 && startSide * scale < mHandleSize) {
            scale = mHandleSize / startSide;
        }
        mMatrix.postScale(scale, scale, mCenterX, mCenterY);
    }

    /**
     * The uniform scale held by a matrix made only of scales, turns and moves.
     */
    private static float matrixScale(Matrix matrix) {
        float[] vector = {1f, 0f};
        matrix.mapVectors(vector);
        return (float) Math.hypot(vector[0], vector[1]);
    }

    private static float distance(float x, float y, float cx, float cy) {
        return (float) Math.hypot(x - cx, y - cy);
    }

    private static float angle(float x, float y, float cx, float cy) {
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }
}
