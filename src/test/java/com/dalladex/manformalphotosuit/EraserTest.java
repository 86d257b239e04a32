/*
 * Runs the erase round trip: Imageselection11, opened on the red and blue test photo, sends an
 * Eraser request; an Eraser built from that request takes a drag across the photo; its result is
 * then fed back to Imageselection11. The test checks that the cleared strip reaches the fitting
 * screen's photo. A second case checks that Eraser closes when its folder has no photo. Touches
 * are given in bitmap coordinates and mapped through the view's image matrix, so the checked
 * pixels line up whatever scale the view uses.
 */
package com.dalladex.manformalphotosuit;

import static com.dalladex.manformalphotosuit.Imageselection11Test.app;
import static com.dalladex.manformalphotosuit.Imageselection11Test.open;
import static com.dalladex.manformalphotosuit.Imageselection11Test.photoFolder;
import static com.dalladex.manformalphotosuit.Imageselection11Test.read;
import static com.dalladex.manformalphotosuit.Imageselection11Test.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Erasing around the face (Eraser), started by Imageselection11's erase and answered back to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EraserTest {

    @Before
    public void noConsentDialog() {
        // Stores consent false through Imageselection11Test's shared setup before each screen is
        // built.
        new Imageselection11Test().noConsentDialog();
    }

    /** A touch on the photo view where it shows bitmap point (x, y). */
    private static void touch(ImageView view, int action, float x, float y) {
        float[] p = {x, y};
        // mapPoints turns bitmap coordinates into view coordinates in place; e.g. a matrix that
        // scales by 1.5 sends (60, 150) to (90, 225).
        view.getImageMatrix().mapPoints(p);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
    }

    @Test
    public void dragErasesAlongThePathAndDoneHandsThePictureBack() throws Exception {
        Imageselection11 fitting = open("FormalSuits", photoFolder());
        fitting.findViewById(R.id.button).performClick();
        // 500 ms lets delayed work after the erase click run, including starting Eraser.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.IntentForResult request = shadowOf(fitting).getNextStartedActivityForResult();
        assertEquals(Eraser.class.getName(), request.intent.getComponent().getClassName());
        // Imageselection11 must match request code 200 when the result comes back.
        assertEquals(200, request.requestCode);
        assertNotNull(read(request.intent.getStringExtra("image_Uri_suit"), "temp_img2.png"));

        Eraser eraser = Robolectric.buildActivity(Eraser.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView photoView = eraser.findViewById(R.id.imageView);
        // The captured photo layer: the photo centred at x 180, red left of it, blue right.
        Bitmap photo = shown(eraser, R.id.imageView);
        assertEquals(Color.RED, photo.getPixel(100, 150));
        assertEquals(Color.BLUE, photo.getPixel(260, 150));

        // A left-to-right stroke at y 150, from x 60 to 300, crosses the red side, the photo's
        // centre and the blue side.
        touch(photoView, MotionEvent.ACTION_DOWN, 60, 150);
        touch(photoView, MotionEvent.ACTION_MOVE, 180, 150);
        touch(photoView, MotionEvent.ACTION_MOVE, 300, 150);
        touch(photoView, MotionEvent.ACTION_UP, 300, 150);
        eraser.findViewById(R.id.done_eraser).performClick();

        assertTrue(eraser.isFinishing());
        // The caller is given result code 2 rather than RESULT_OK.
        assertEquals(2, shadowOf(eraser).getResultCode());
        Intent result = shadowOf(eraser).getResultIntent();
        Bitmap erased = read(result.getStringExtra("erase_image"), "temp_img.png");
        // Every 30 px along the stroke must be transparent, while the same columns at y 250 stay
        // opaque, so only the stroke's band was cleared.
        for (int x = 60; x <= 300; x += 30) {
            assertEquals("erased at " + x, 0, Color.alpha(erased.getPixel(x, 150)));
            assertEquals("kept at " + x, 255, Color.alpha(erased.getPixel(x, 250)));
        }

        // The result is delivered to the fitting screen as the system would deliver it on return.
        shadowOf(fitting).receiveResult(request.intent, 2, result);
        Bitmap back = shown(fitting, R.id.bottom);
        // The fitting screen may hold the picture at another size, so s scales bitmap points; e.g.
        // a 540-wide picture against a 360-wide erased one gives 1.5, and (180, 150) is read at
        // (270, 225).
        float s = back.getWidth() / (float) erased.getWidth();
        assertEquals(0, Color.alpha(back.getPixel(Math.round(180 * s), Math.round(150 * s))));
        assertEquals(255, Color.alpha(back.getPixel(Math.round(180 * s), Math.round(250 * s))));
    }

    @Test
    public void noPhotoFinishes() {
        // An app-private folder in which nothing writes temp_img.png.
        String empty = app().getDir("no_photo", Context.MODE_PRIVATE).getAbsolutePath();
        Intent intent = new Intent(app(), Eraser.class).putExtra("image_Uri_zoom", empty).putExtra("image_Uri_suit", empty);
        assertTrue(Robolectric.buildActivity(Eraser.class, intent).setup().get().isFinishing());
    }
}
