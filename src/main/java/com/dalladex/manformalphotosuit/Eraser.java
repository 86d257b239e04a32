package com.dalladex.manformalphotosuit;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Started by Imageselection11 for a result with "image_Uri_zoom" (a folder holding the photo layer
 * temp_img.png) and "image_Uri_suit" (a folder holding the suit layer temp_img2.png). A finger drag
 * over the photo erases it to transparent along its path; the suit is shown over it as a guide.
 * Done writes the erased photo as temp_img.png into a private folder and returns result code 2
 * with that folder in "erase_image". Back returns no result.
 */
public class Eraser extends Activity implements View.OnTouchListener {
    /**
     * Brush width in pixels of the photo bitmap.
     */
    private static final float BRUSH_WIDTH = 40f;

    Bitmap photoBitmap;
    Canvas eraseCanvas;
    Paint erasePaint;
    ImageView photoView;
    float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);

        Bitmap photo = BitmapFactory.decodeFile(new File(getIntent().getStringExtra("image_Uri_zoom"), "temp_img.png").getPath());
        if (photo == null) {
            finish();
            return;
        }
        // The decoded bitmap is immutable; erasing draws into a mutable copy.
        photoBitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
        eraseCanvas = new Canvas(photoBitmap);

        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        erasePaint.setColor(Color.TRANSPARENT);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeWidth(BRUSH_WIDTH);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);

        photoView = findViewById(R.id.imageView);
        photoView.setImageBitmap(photoBitmap);
        photoView.setOnTouchListener(this);

        Bitmap suit = BitmapFactory.decodeFile(new File(getIntent().getStringExtra("image_Uri_suit"), "temp_img2.png").getPath());
        if (suit != null) {
            ImageView suitView = findViewById(R.id.suit_erser);
            suitView.setImageBitmap(suit);
        }

        findViewById(R.id.done_eraser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("erase_image", saveToInternalStorage(photoBitmap));
                setResult(2, intent);
                finish();
            }
        });
    }

    /**
     * Maps the touch from view to bitmap coordinates through the inverse of the image matrix, so
     * the erased path lies under the finger whatever the photo's on-screen scale.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Matrix inverse = new Matrix();
        photoView.getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                eraseCanvas.drawPoint(point[0], point[1], erasePaint);
                break;
            case MotionEvent.ACTION_MOVE:
                eraseCanvas.drawLine(lastX, lastY, point[0], point[1], erasePaint);
                break;
            default:
                return true;
        }
        lastX = point[0];
        lastY = point[1];
        photoView.invalidate();
        return true;
    }

    /**
     * Writes temp_img.png into the private folder "Eraser" and returns the folder's path, the form
     * Imageselection11 reads back.
     */
    private String saveToInternalStorage(Bitmap bitmap) {
        File directory = new ContextWrapper(getApplicationContext()).getDir("Eraser", Context.MODE_PRIVATE);
        try (FileOutputStream fos = new FileOutputStream(new File(directory, "temp_img.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        if (photoBitmap != null) {
            photoBitmap.recycle();
        }
        super.onDestroy();
    }
}
