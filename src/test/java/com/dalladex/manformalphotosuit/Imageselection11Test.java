package com.dalladex.manformalphotosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalladex.manformalphotosuit.Ads.AdmobConsent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Fitting the photo under a suit: Imageselection11, opened as ChooseActivity does, and the older Imageselection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Imageselection11Test {

    @Before
    public void noConsentDialog() {
        // The static preferences field on AdmobConsent is replaced with the app's "consent" file
        // holding false; commit writes it synchronously, before any screen is built.
        AdmobConsent.sharedPreferences_consent = app().getSharedPreferences("consent", Context.MODE_PRIVATE);
        AdmobConsent.sharedPreferences_consent.edit().putBoolean("consent", false).commit();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A 200x300 picture, red left half and blue right half, so a mirror shows. */
    static Bitmap redBluePicture() {
        Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // A mirror image swaps the colours read at x 10 and at width minus 10, which the flip
        // tests check.
        for (int x = 100; x < 200; x++) for (int y = 0; y < 300; y++) b.setPixel(x, y, Color.BLUE);
        return b;
    }

    static File photoFolder() throws Exception {
        // getDir returns the same private folder on every call, so each test overwrites the one
        // temp_img.png.
        File dir = app().getDir("photo_in", Context.MODE_PRIVATE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "temp_img.png"))) {
            redBluePicture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return dir;
    }

    /** Opens Imageselection11 with the intent ChooseActivity's crop done builds. */
    static Imageselection11 open(String category, File folder) {
        Intent intent = new Intent(app(), Imageselection11.class).putExtra("image_Uri", folder.getAbsolutePath())
                .putExtra("Category_Choose", category).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Imageselection11 activity = Robolectric.buildActivity(Imageselection11.class, intent).setup().get();
        // idle runs the work posted during setup before the caller looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Bitmap read(String folder, String name) throws Exception {
        // decodeStream returns null for bytes it cannot decode, which the assertNotNull callers
        // check; a missing file throws instead.
        try (FileInputStream in = new FileInputStream(new File(folder, name))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Clicks, then runs queued main-looper work, so anything the listener posts is in place
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The suit thumbnails in the grid: ImageButtons with a picture (the info buttons have none). */
    static List<ImageButton> thumbnails(View view, List<ImageButton> out) {
        // Recurses depth first and appends to out in child order, so indexes match the grid's
        // order.
        if (view instanceof ImageButton && ((ImageButton) view).getDrawable() != null) out.add((ImageButton) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) thumbnails(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void showsPhotoAndPutsTheTappedSuitOfEachCategoryOnTop() throws Exception {
        File folder = photoFolder();
        String[] categories = {"FormalSuits", "TraditionalSuits", "CasualSuits"};
        // Thumbnail counts per category; the last index, count minus 1, must have a full-size
        // drawable named by the prefix plus that number, e.g. img_25 for the 26 formal suits.
        int[] counts = {26, 24, 24};
        String[] suits = {"img_", "traditional_", "casual_"};
        for (int c = 0; c < 3; c++) {
            Imageselection11 activity = open(categories[c], folder);
            Bitmap photo = shown(activity, R.id.bottom);
            // Red at x 10 and blue near the right edge show the photo unmirrored.
            assertEquals(Color.RED, photo.getPixel(10, photo.getHeight() / 2));
            assertEquals(Color.BLUE, photo.getPixel(photo.getWidth() - 10, photo.getHeight() / 2));

            click(activity, R.id.selectsuitbutton);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_suits).getVisibility());
            List<ImageButton> thumbs = thumbnails(activity.findViewById(R.id.suit_scrollview), new ArrayList<ImageButton>());
            assertEquals(categories[c], counts[c], thumbs.size());

            // The last thumbnail: its full-size suit must exist under the same number.
            thumbs.get(counts[c] - 1).performClick();
            // getIdentifier returns 0 when no such drawable exists, and getDrawable(0) then
            // throws, so a missing full-size suit fails here.
            int last = activity.getResources().getIdentifier(suits[c] + (counts[c] - 1), "drawable", activity.getPackageName());
            Bitmap expected = ((BitmapDrawable) activity.getResources().getDrawable(last)).getBitmap();
            assertTrue(categories[c], shown(activity, R.id.top).sameAs(expected));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.rel_suits).getVisibility());
        }
    }

    @Test
    public void missingPhotoFinishes() {
        // A private folder that never receives a temp_img.png.
        File empty = app().getDir("no_photo", Context.MODE_PRIVATE);
        assertTrue(open("FormalSuits", empty).isFinishing());
    }

    private static MotionEvent touch(long time, int action, float... xy) {
        // Builds one pointer per (x, y) pair, with ids from 0 upward, at the given event time;
        // down time is 0, x and y precision are 1, and the other fields are 0.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Where the image matrix puts the photo's centre, and the photo's turn in degrees. */
    private static float[] centreAndTurn(Activity activity) {
        Matrix m = ((ImageView) activity.findViewById(R.id.bottom)).getImageMatrix();
        Bitmap photo = shown(activity, R.id.bottom);
        float[] p = {photo.getWidth() / 2f, photo.getHeight() / 2f};
        m.mapPoints(p);
        float[] v = new float[9];
        m.getValues(v);
        // The atan2 of the skew-Y and scale-X entries is the rotation angle, positive clockwise on
        // screen; e.g. a scaled rotation of 30 degrees has entries in the ratio 0.5 to 0.866,
        // giving 30.
        return new float[]{p[0], p[1], (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]))};
    }

    @Test
    public void dragMovesAndTwistTurnsThePhotoTheFingersWay() throws Exception {
        Imageselection11 activity = open("FormalSuits", photoFolder());
        View photo = activity.findViewById(R.id.bottom);
        float[] start = centreAndTurn(activity);

        // A one-finger drag from (100, 200) to (130, 240) is (+30, +40), and the photo's centre
        // should move by the same amount.
        photo.dispatchTouchEvent(touch(1000, MotionEvent.ACTION_DOWN, 100, 200));
        photo.dispatchTouchEvent(touch(1050, MotionEvent.ACTION_MOVE, 115, 220));
        photo.dispatchTouchEvent(touch(1100, MotionEvent.ACTION_MOVE, 130, 240));
        photo.dispatchTouchEvent(touch(1150, MotionEvent.ACTION_UP, 130, 240));
        float[] moved = centreAndTurn(activity);
        assertEquals(start[0] + 30, moved[0], 0.5);
        assertEquals(start[1] + 40, moved[1], 0.5);

        // Two fingers turned 30 degrees clockwise about their middle turn the photo +30 (clockwise);
        // neither the second finger landing nor the twist moves it.
        float dx = (float) (80 * Math.cos(Math.PI / 6)), dy = 40;
        // The fingers start level and 160 apart, at (260, 300) and (100, 300); dx is 80 cos 30,
        // about 69.3, so after the move each finger sits 40 above or below and 69.3 beside the
        // middle (180, 300), still 80 from it and on a line tilted 30 degrees.
        photo.dispatchTouchEvent(touch(5000, MotionEvent.ACTION_DOWN, 260, 300));
        // Pointer index 1 goes down; its index is shifted into the action's index bits, and both
        // pointers are listed.
        photo.dispatchTouchEvent(touch(5010, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 260, 300, 100, 300));
        photo.dispatchTouchEvent(touch(5060, MotionEvent.ACTION_MOVE, 180 + dx, 300 + dy, 180 - dx, 300 - dy));
        float[] turned = centreAndTurn(activity);
        // The turn must be within 1 degree of +30, and the centre within half a pixel of where the
        // drag left it.
        assertEquals(30, turned[2], 1);
        assertEquals(moved[0], turned[0], 0.5);
        assertEquals(moved[1], turned[1], 0.5);
    }

    @Test
    public void flipMirrorsThePhoto() throws Exception {
        Imageselection11 activity = open("CasualSuits", photoFolder());
        click(activity, R.id.flip);
        Bitmap photo = shown(activity, R.id.bottom);
        assertEquals(Color.BLUE, photo.getPixel(10, photo.getHeight() / 2));
        assertEquals(Color.RED, photo.getPixel(photo.getWidth() - 10, photo.getHeight() / 2));
    }

    @Test
    public void flipAfterComingBackFromEraserAndEditorMirrorsThePhoto() throws Exception {
        Imageselection11 activity = open("CasualSuits", photoFolder());
        Bitmap photo = shown(activity, R.id.bottom);
        // The Eraser request is answered with RESULT_CANCELED and no data, and then share starts
        // the editor, before flip is pressed.
        click(activity, R.id.button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.IntentForResult erase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Eraser.class.getName(), erase.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(erase.intent, Activity.RESULT_CANCELED, null);
        click(activity, R.id.shareimagebutton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        click(activity, R.id.flip);
        Bitmap flipped = shown(activity, R.id.bottom);
        // After both returns, flip must keep the photo's size and still mirror it.
        assertEquals(photo.getWidth(), flipped.getWidth());
        assertEquals(photo.getHeight(), flipped.getHeight());
        assertEquals(Color.BLUE, flipped.getPixel(10, flipped.getHeight() / 2));
        assertEquals(Color.RED, flipped.getPixel(flipped.getWidth() - 10, flipped.getHeight() / 2));
    }

    @Test
    public void shareStartsTheEditorWithPhotoAndSuitLayers() throws Exception {
        Imageselection11 activity = open("TraditionalSuits", photoFolder());
        click(activity, R.id.shareimagebutton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Edit_FaceAndBackground.class.getName(), started.getComponent().getClassName());
        // Both layers must be readable from the folders the editor intent names.
        assertNotNull(read(started.getStringExtra("image_Uri_zoom"), "temp_img.png"));
        assertNotNull(read(started.getStringExtra("image_Uri_suit"), "temp_img2.png"));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        backShowsExitPanelNoStaysYesFinishes(open("FormalSuits", photoFolder()));
    }

    /** The exit panel that Imageselection11 and Edit_FaceAndBackground share. */
    static void backShowsExitPanelNoStaysYesFinishes(Activity activity) {
        View panel = activity.findViewById(R.id.exit_layout);
        // Back shows the panel, No hides it without finishing, and a second back followed by Yes
        // finishes the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(activity, R.id.no);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(activity, R.id.yes);
        assertTrue(activity.isFinishing());
    }

    /** The older screen (Imageselection) takes "cat_name" and a file:// uri, and shows its own, shorter grid. */
    @Test
    public void olderImageselectionShowsItsCategorysGrid() throws Exception {
        Uri photo = Uri.fromFile(new File(photoFolder(), "temp_img.png"));
        String[] categories = {"FormalSuits", "CasualSuits", "TraditionalSuits"};
        // The older grid holds fewer suits than Imageselection11's 26, 24 and 24; note the
        // category order differs here.
        int[] counts = {17, 15, 15};
        for (int c = 0; c < 3; c++) {
            Intent intent = new Intent(app(), Imageselection.class)
                    .putExtra("cat_name", categories[c]).putExtra("image_Uri", photo.toString());
            Imageselection activity = Robolectric.buildActivity(Imageselection.class, intent).setup().get();
            click(activity, R.id.selectsuitbutton);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_suits).getVisibility());
            assertEquals(categories[c], counts[c], thumbnails(activity.findViewById(R.id.suit_scrollview), new ArrayList<ImageButton>()).size());
        }
    }

    /** Imageselection: a suit picked again after the screen was closed and opened anew still shows. */
    @Test
    public void olderImageselectionShowsTheSameSuitOnceReopened() throws Exception {
        Intent intent = new Intent(app(), Imageselection.class).putExtra("cat_name", "FormalSuits")
                .putExtra("image_Uri", Uri.fromFile(new File(photoFolder(), "temp_img.png")).toString());
        // Two rounds on the same intent: the second screen must still show img_3 and not a
        // recycled bitmap left from the first.
        for (int i = 0; i < 2; i++) {
            ActivityController<Imageselection> screen = Robolectric.buildActivity(Imageselection.class, intent).setup();
            click(screen.get(), R.id.selectsuitbutton);
            thumbnails(screen.get().findViewById(R.id.suit_scrollview), new ArrayList<ImageButton>()).get(3).performClick();
            Bitmap suit = shown(screen.get(), R.id.top);
            assertFalse(suit.isRecycled());
            assertTrue(suit.sameAs(BitmapFactory.decodeResource(app().getResources(), R.drawable.img_3)));
            // The first screen is torn down completely before the second round starts.
            screen.pause().stop().destroy();
        }
    }

    /** Imageselection: a photo that can't be read closes the screen; a capture that can't be written starts nothing. */
    @Test
    public void olderImageselectionFailsWithoutPassingOnBrokenPictures() throws Exception {
        Intent missing = new Intent(app(), Imageselection.class).putExtra("cat_name", "FormalSuits")
                .putExtra("image_Uri", Uri.fromFile(new File(app().getCacheDir(), "gone.png")).toString());
        assertTrue(Robolectric.buildActivity(Imageselection.class, missing).setup().get().isFinishing());

        assertTrue(new File(Environment.getExternalStorageDirectory(), "Temp").createNewFile());   // no folder can go there
        Intent intent = new Intent(app(), Imageselection.class).putExtra("cat_name", "FormalSuits")
                .putExtra("image_Uri", Uri.fromFile(new File(photoFolder(), "temp_img.png")).toString());
        Imageselection activity = Robolectric.buildActivity(Imageselection.class, intent).setup().get();
        // The capture button's save must fail: no activity starts, the toast reads "Image not
        // saved", and the dialog is dismissed.
        click(activity, R.id.button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
