// Stand-in for the colour picker library's ColorPickerView: one row of hue swatches; a tap selects a colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    /**
     * Nothing in this view reads the wheel type, whereas the library draws its wheel differently
     * for FLOWER and CIRCLE.
     */
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private int[] colors = new int[0];
    private int selectedIndex = -1;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
        paint.setStrokeWidth(4);
    }

    // Lays out `density` swatches of full saturation and value, evenly spaced around the hue wheel.
    public void setDensity(int density) {
        // In the library density sets how many rings of colours the wheel has; here it is the
        // number of swatches in a single row, at least one.
        colors = new int[Math.max(1, density)];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / colors.length, 1f, 1f});
        }
        selectedIndex = -1;
        requestLayout();
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        selectedIndex = -1;
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    // Selects the swatch at index, marks it and reports its colour to the listener.
    public void selectSwatch(int index) {
        if (index < 0 || index >= colors.length) {
            return;
        }
        selectedIndex = index;
        selectedColor = colors[index];
        invalidate();
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && colors.length > 0 && getWidth() > 0) {
            selectSwatch((int) (event.getX() * colors.length / getWidth()));
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(width / Math.max(1, colors.length), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float swatchWidth = (float) getWidth() / Math.max(1, colors.length);
        for (int i = 0; i < colors.length; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawRect(i * swatchWidth, 0, (i + 1) * swatchWidth, getHeight(), paint);
        }
        if (selectedIndex >= 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            float radius = Math.min(swatchWidth, getHeight()) / 4;
            canvas.drawCircle((selectedIndex + 0.5f) * swatchWidth, getHeight() / 2f, radius, paint);
        }
    }
}
