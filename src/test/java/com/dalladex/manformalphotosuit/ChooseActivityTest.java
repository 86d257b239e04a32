/*
 * Checks the photo intake screens: pick from the gallery or shoot with the camera, see the photo
 * in the crop panel, optionally square it, and press done to hand the category and the folder of
 * the cropped PNG to Imageselection11. setUp clears FileProvider's static cache and Glide, then
 * registers a camera app so the camera button goes on to start a capture. answerPick and shoot
 * answer the started-for-result intent with a file of chosen bytes. Glide decodes off the main
 * thread, so pickFromGallery and other checks poll through waitFor, which idles the main looper
 * and sleeps between tries.
 */
package com.dalladex.manformalphotosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** ChooseActivity and ChooseOption: pick or shoot a photo, crop it, hand it and the category on to Imageselection11. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseActivityTest {

    /**
     * Every generated picture is filled with this colour, so a matching pixel proves the shown or
     * cropped bitmap came from that picture.
     */
    private static final int PHOTO = 0xFF3366CC;

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Reuses Imageselection11Test's noConsentDialog setup for these screens.
        new Imageselection11Test().noConsentDialog();
        // FileProvider caches its roots statically, but each test gets new app folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Glide.tearDown(); // Glide is a singleton: drop one bound to an earlier test's application
        // a camera app for MediaStore.ACTION_IMAGE_CAPTURE, so the camera button goes on to openCamera
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // The match is on the action alone, so any ACTION_IMAGE_CAPTURE intent resolves to this
        // activity.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void galleryPictureCroppedSquareGoesToImageselection11() throws Exception {
        // Starting from MainActivity means ChooseActivity gets exactly the intent the formal_suit
        // button sends.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.formal_suit).performClick();
        ChooseActivity activity = Robolectric.buildActivity(ChooseActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View panel = activity.findViewById(R.id.Crop_Activity);
        // The crop panel stays hidden until a picture arrives.
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // A 300 by 200 landscape picture must keep its 1.5 ratio (within 0.02) and fit within the
        // screen width.
        Bitmap shown = pickFromGallery(activity, 300, 200);
        assertEquals(PHOTO, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(1.5, (double) shown.getWidth() / shown.getHeight(), 0.02);
        assertTrue(shown.getWidth() <= activity.getResources().getDisplayMetrics().widthPixels);
        // the panel lies over the Camera/Gallery card: a tap where the camera button is starts nothing
        shadowOf(activity).clearNextStartedActivities();
        // The camera button's top-left in window coordinates; adding 10 px puts the tap inside it.
        int[] camera = new int[2];
        activity.findViewById(R.id.camera).getLocationInWindow(camera);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP are dispatched through the decor view, so the topmost view receives them; no
        // started activity proves the panel absorbs the tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(now, now, action, camera[0] + 10, camera[1] + 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Square then done: the saved crop is a square whose side equals the shown height, e.g.
        // 200 by 200 for a shown 300 by 200, and is solid PHOTO.
        activity.findViewById(R.id.square).performClick();
        Intent next = done(activity);
        assertEquals(Imageselection11.class.getName(), next.getComponent().getClassName());
        assertEquals("FormalSuits", next.getStringExtra("Category_Choose"));
        // image_Uri holds a folder; the crop is saved in it as temp_img.png.
        Bitmap cropped = BitmapFactory.decodeFile(new File(next.getStringExtra("image_Uri"), "temp_img.png").getPath());
        assertEquals(shown.getHeight(), cropped.getWidth());
        assertEquals(shown.getHeight(), cropped.getHeight());
        assertEquals(PHOTO, cropped.getPixel(0, 0));
    }

    @Test
    public void cameraPhotoShowsInCropPanelAndBackHidesItThenFinishes() throws Exception {
        ChooseActivity activity = chooseActivity();
        // A portrait 200 by 300 shot must show at a 2/3 ratio.
        shoot(activity, picture(200, 300));
        View panel = activity.findViewById(R.id.Crop_Activity);
        assertEquals(View.VISIBLE, panel.getVisibility());
        Bitmap shown = shownBitmap(activity);
        assertEquals(PHOTO, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(2.0 / 3, (double) shown.getWidth() / shown.getHeight(), 0.02);

        // The first back press only hides the panel; the second finishes the screen.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraErrorsShowTheirToasts() throws Exception {
        ChooseActivity activity = chooseActivity();
        View panel = activity.findViewById(R.id.Crop_Activity);
        shoot(activity, picture(1, 200)); // fitted to the screen it stays a few px wide
        assertEquals("Incompatible image Bitmap", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // Bytes that are not an image give the catch-branch toast and leave the panel hidden.
        shoot(activity, "not a picture".getBytes("UTF-8"));
        assertEquals("Incompatible image try and catch", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // On API 19 and below the camera starts without EXTRA_OUTPUT, so no uri is ever set.
        ChooseActivity old = chooseActivity();
        old.sdkVersion = 19;
        old.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(old).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The result carries no data, and the old path has no output uri, so the screen reports
        // the missing uri.
        shadowOf(old).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals("No camera uri", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooseOptionHandsItsCategoryOnToImageselection11() throws Exception {
        Intent intent = new Intent(context, ChooseOption.class).putExtra("cat_name", "CasualSuits");
        ChooseOption activity = Robolectric.buildActivity(ChooseOption.class, intent).setup().get();
        pickFromGallery(activity, 300, 200);

        Intent next = done(activity);
        assertEquals(Imageselection11.class.getName(), next.getComponent().getClassName());
        assertEquals("CasualSuits", next.getStringExtra("Category_Choose"));
        assertTrue(new File(next.getStringExtra("image_Uri"), "temp_img.png").isFile());
    }

    private ChooseActivity chooseActivity() {
        Intent intent = new Intent(context, ChooseActivity.class).putExtra("Category", "CasualSuits");
        return Robolectric.buildActivity(ChooseActivity.class, intent).setup().get();
    }

    @Test
    public void undecodableGalleryPickClosesTheLoadingDialog() throws Exception {
        // Both screens use the same gallery flow, but their toasts differ: only ChooseActivity's
        // ends in "Bitmap".
        Activity[] screens = {chooseActivity(), Robolectric.buildActivity(ChooseOption.class,
                new Intent(context, ChooseOption.class).putExtra("cat_name", "FormalSuits")).setup().get()};
        String[] toasts = {"Incompatible image Bitmap", "Incompatible image"};
        for (int i = 0; i < screens.length; i++) {
            answerPick(screens[i], "not a picture".getBytes("UTF-8"));
            // A loading dialog is showing while the picture is decoded; it must close even when
            // decoding fails.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            waitFor(() -> !loading.isShowing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, screens[i].findViewById(R.id.Crop_Activity).getVisibility());
        }
    }

    @Test
    public void pausedScreenLeavesNoOrientationTimerRunning() throws Exception {
        // Snapshot of existing threads, so only Timer threads started by this screen are counted.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<ChooseActivity> screen = Robolectric.buildActivity(ChooseActivity.class,
                new Intent(context, ChooseActivity.class).putExtra("Category", "FormalSuits")).setup();
        // Two pause and resume cycles still leave exactly one new Timer thread, so pausing must
        // stop the previous one.
        screen.pause().resume().pause().resume();
        waitFor(() -> newTimerThreads(before) == 1);
        screen.pause().stop().destroy();
        // After destroy no new Timer thread may remain.
        waitFor(() -> newTimerThreads(before) == 0);
    }

    private static long newTimerThreads(Set<Thread> before) {
        // java.util.Timer names its threads "Timer-" followed by a number.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count();
    }

    /** Clicks gallery, answers the ACTION_PICK with a PNG file and waits for Glide to fill the crop panel. */
    private Bitmap pickFromGallery(Activity activity, int width, int height) throws Exception {
        answerPick(activity, picture(width, height));
        View panel = activity.findViewById(R.id.Crop_Activity);
        // Waits for the panel to be visible and the CropImageView to hold a bitmap, since Glide
        // loads asynchronously.
        waitFor(() -> panel.getVisibility() == View.VISIBLE && shownBitmap(activity) != null);
        return shownBitmap(activity);
    }

    /** Clicks gallery and answers the ACTION_PICK with a file of these bytes. */
    private void answerPick(Activity activity, byte[] content) throws Exception {
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick must use request code 20, which is the code the answer is delivered under.
        assertEquals(20, pick.requestCode);
        File file = new File(activity.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // The result carries a file Uri of the written bytes as its data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Clicks camera, writes the photo where EXTRA_OUTPUT points, and answers RESULT_OK. */
    private void shoot(Activity activity, byte[] photo) throws Exception {
        activity.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // EXTRA_OUTPUT must be a content Uri of the app's FileProvider authority.
        assertEquals("com.dalladex.manformalphotosuit.fileprovider", output.getAuthority());
        // the FileProvider path /my_images/NAME is NAME in getExternalFilesDir(Pictures)
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // The file must already exist: the screen creates it before starting the capture, and the
        // photo bytes overwrite it.
        assertTrue(file.isFile());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Runs the result handling the screen posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses done (after square or not) and returns the activity it starts 500 ms later. */
    private Intent done(Activity activity) {
        // Cleared so only activities started by done are seen.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing starts immediately; the next activity starts only once the clock advances 500
        // ms.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static byte[] picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private static Bitmap shownBitmap(Activity activity) {
        CropImageView view = activity.findViewById(R.id.CropImageView);
        // The drawable is cast to BitmapDrawable; null means no picture is shown yet.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 tries 50 ms apart, about 5 seconds, before failing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
