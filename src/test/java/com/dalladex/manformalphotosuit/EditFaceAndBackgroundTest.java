/*
 * Drives the face and background editor (Edit_FaceAndBackground) and the share screen (ShareImage)
 * under Robolectric, with native graphics on a 360x640dp screen. Each editor is built from a fresh
 * temporary folder holding a white 300x400 photo (temp_img.png) and a suit layer (temp_img2.png)
 * whose lower half is painted SUIT. open() runs the whole lifecycle and then advances the main
 * looper, so delayed work has run before anything is asserted. Input is given as view clicks and
 * single-pointer MotionEvents dispatched to the root layout. Results are read back by drawing
 * views into bitmaps and comparing pixels channel by channel. The Media provider is registered
 * under MediaStore's authority, so a save lands in one file the test can decode.
 */
package com.dalladex.manformalphotosuit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.flask.colorpicker.ColorPickerView;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.*;

/** The face and background editor (Edit_FaceAndBackground) and the share screen (ShareImage). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EditFaceAndBackgroundTest {

    /**
     * An opaque colour painted over the suit layer's lower half; the save test expects it just
     * below the saved picture's centre.
     */
    private static final int SUIT = 0xFF0000FF;
    private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;

    /**
     * A new folder is made for each test, so every editor intent and every saved file has its own
     * path.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The host's MediaStore: every picture is kept in one file. */
    public static class Media extends ContentProvider {
        /**
         * The target of every openFile call, whatever the uri, so the editor's output stream
         * writes here; it must be set before the provider is registered.
         */
        static File file;
        /**
         * The last values passed to insert, read to check the MIME type the editor recorded.
         */
        static ContentValues values;
        /**
         * The last uri passed to delete; the field is static, so a test that checks it resets it
         * first.
         */
        static Uri deleted;
        @Override public boolean onCreate() { return true; }
        /**
         * Always answers with id 7 appended, which is the uri the tests expect in the share intent
         * and in the delete after a failed write.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { values = v; return ContentUris.withAppendedId(uri, 7); }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The caller's mode string is parsed, so a write request opens the file for writing;
            // if the parent folder is missing, open throws FileNotFoundException, which the
            // failing-save test relies on.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { deleted = u; return 1; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Reuses Imageselection11Test's setup, which stores consent false in the preferences
        // AdmobConsent holds, before each editor is built.
        new Imageselection11Test().noConsentDialog();
    }

    /** The folder Imageselection11 hands over: a white photo and a suit over its lower half. */
    private Intent editorIntent(boolean photo, boolean suit) throws IOException {
        File dir = tmp.newFolder();
        // One bitmap serves both layers: first it is filled white for the photo, then cleared to
        // transparent and painted with SUIT from y 200 to 400 for the suit.
        Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // Skipping a write leaves the folder without that layer's file, which is how the
        // missing-layer cases are built.
        if (photo) write(b, new File(dir, "temp_img.png"));
        b.eraseColor(Color.TRANSPARENT);
        Paint p = new Paint();
        p.setColor(SUIT);
        new Canvas(b).drawRect(0, 200, 300, 400, p);
        if (suit) write(b, new File(dir, "temp_img2.png"));
        // Both extras carry the same folder path, so the editor has to find temp_img.png and
        // temp_img2.png inside one folder.
        return new Intent(app(), Edit_FaceAndBackground.class)
                .putExtra("image_Uri_zoom", dir.getPath()).putExtra("image_Uri_suit", dir.getPath());
    }

    private Edit_FaceAndBackground open() throws IOException {
        // setup() runs create, start and resume; settle then lets queued and delayed main-looper
        // work run.
        Edit_FaceAndBackground a = Robolectric.buildActivity(Edit_FaceAndBackground.class, editorIntent(true, true)).setup().get();
        settle();
        return a;
    }

    @Test
    public void opensWithBothLayersAndFinishesWhenOneIsMissing() throws IOException {
        Edit_FaceAndBackground a = open();
        for (int id : new int[]{R.id.imageview_zoom, R.id.imageview_suit})
            assertTrue(((ImageView) a.findViewById(id)).getDrawable() instanceof BitmapDrawable);
        // photo false writes only the suit file and photo true only the photo file, so each pass
        // lacks exactly one layer, and create alone must already have called finish.
        for (boolean photo : new boolean[]{false, true}) {
            ActivityController<Edit_FaceAndBackground> c =
                    Robolectric.buildActivity(Edit_FaceAndBackground.class, editorIntent(photo, !photo)).create();
            assertTrue(c.get().isFinishing());
            // The half-started controller is destroyed before the next pass builds another one.
            c.destroy();
        }
    }

    @Test
    public void skinToneTintsTheFace() throws IOException {
        Edit_FaceAndBackground a = open();
        View row = a.findViewById(R.id.scrollView_layout_skin), face = a.findViewById(R.id.imageview_zoom);
        // Opening skin tone must make the row of tint buttons visible.
        click(a, R.id.skin_tone);
        assertEquals(View.VISIBLE, row.getVisibility());
        // The row's children are looked up by the numeric ids 23 and 41; the expected colours are
        // the rendered centre pixel of the white face after each tint.
        row.findViewById(23).performClick();
        assertColor(0xFFE7955A, centre(render(face)));
        row.findViewById(41).performClick();   // replaces the first tint, does not stack on it
        // A fresh render is sampled each time, so a tint stacked on the first one would show a
        // different centre colour.
        assertColor(0xFFE0E0E0, centre(render(face)));
    }

    @Test
    public void gradientAndPictureBecomeTheBackground() throws IOException {
        Edit_FaceAndBackground a = open();
        View root = a.findViewById(R.id.rootRelative);
        View none = a.findViewById(R.id.bgimg0), g7 = a.findViewById(R.id.gradient7), b12 = a.findViewById(R.id.bgimg12);
        // shows compares decoded pixels, so a tile counts as marked only when its background is
        // exactly the bgselect bitmap; at first only the no-background tile is marked.
        assertTrue(shows(none.getBackground(), R.drawable.bgselect));

        click(a, R.id.color_styles);
        // Gradient tiles are reached through color styles and then gradients, and picture tiles
        // through back_gradient and then bg.
        click(a, R.id.gradients);
        g7.performClick();
        assertTrue(shows(root.getBackground(), R.drawable.gradient7));
        assertTrue(shows(g7.getBackground(), R.drawable.bgselect));
        // Choosing a tile moves the marker, so the tile chosen before it loses it.
        assertFalse(shows(none.getBackground(), R.drawable.bgselect));

        click(a, R.id.back_gradient);
        click(a, R.id.bg);
        b12.performClick();
        assertTrue(shows(root.getBackground(), R.drawable.bg_12));
        assertTrue(shows(b12.getBackground(), R.drawable.bgselect));
        assertFalse(shows(g7.getBackground(), R.drawable.bgselect));

        // The no-background tile leaves the root with no background drawable at all.
        none.performClick();
        assertNull(root.getBackground());
        assertTrue(shows(none.getBackground(), R.drawable.bgselect));
        assertFalse(shows(b12.getBackground(), R.drawable.bgselect));
    }

    @Test
    public void colourPickerOkSetsTheBackground() throws IOException {
        Edit_FaceAndBackground a = open();
        click(a, R.id.color_styles);
        click(a, R.id.colors);
        // The colours button must open an AlertDialog, and its ColorPickerView is found by walking
        // the dialog's decor view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class).get(0);
        // Swatch 4 is picked and its colour read back, so the assertion does not depend on the
        // picker's palette values.
        picker.selectSwatch(4);
        int chosen = picker.getSelectedColor();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper runs after OK so any work the button posts has happened before the root's
        // ColorDrawable is read.
        settle();
        assertEquals(chosen, ((ColorDrawable) a.findViewById(R.id.rootRelative).getBackground()).getColor());
    }

    @Test
    public void stickerTabsFillTheGridAndAtMostSevenStickersGoOn() throws IOException {
        Edit_FaceAndBackground a = open();
        ViewGroup root = a.findViewById(R.id.rootRelative), grid = a.findViewById(R.id.sticker_scrollview);
        View panel = a.findViewById(R.id.rel_stickers);
        click(a, R.id.sticker);
        assertEquals(View.VISIBLE, panel.getVisibility());
        int[] tabs = {R.id.text_hairStyles, R.id.text_caps, R.id.text_glasses, R.id.text_mustache};
        // Each tab replaces the grid's contents; counted are only the ImageButtons that have a
        // drawable, as thumbnails filters them.
        int[] counts = {41, 30, 42, 30};
        for (int i = 0; i < tabs.length; i++) {
            click(a, tabs[i]);
            assertEquals(counts[i], thumbnails(grid).size());
        }

        // Index 5 of the last tab opened, mustache, should add one sticker drawn from mustache_5
        // and hide the panel.
        thumbnails(grid).get(5).performClick();
        settle();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        List<StickerView11> on = find(root, StickerView11.class);
        assertEquals(1, on.size());
        Bitmap art = BitmapFactory.decodeResource(a.getResources(), R.drawable.mustache_5);
        // The centre pixel of the sticker's own rendering must match the centre of the raw
        // drawable, so the art is drawn centred in the view.
        assertColor(centre(art), centre(render(on.get(0))));

        // One sticker is already on, so of these seven taps six fit under the cap of seven and the
        // last is refused with a toast.
        for (int i = 0; i < 7; i++) tapThumbnail(a, i);
        assertEquals(7, find(root, StickerView11.class).size());
        assertEquals("Please remove some stickers to add more stickers", ShadowToast.getTextOfLatestToast());

        // root's last child is the newest sticker, drawn on top; at(top, 0, 0) is the top-left
        // corner of its centred square.
        View top = root.getChildAt(root.getChildCount() - 1);
        PointF delete = at(top, 0, 0);
        // The touches go through root's dispatch, so they reach whichever sticker lies on top.
        touch(root, DOWN, delete.x, delete.y);
        touch(root, UP, delete.x, delete.y);
        assertEquals(6, find(root, StickerView11.class).size());
        assertFalse(find(root, StickerView11.class).contains(top));
        // With one sticker removed, a tap adds again, back up to seven.
        tapThumbnail(a, 0);
        assertEquals(7, find(root, StickerView11.class).size());
    }

    @Test
    public void stickerPassesOuterTouchesTakesEditAndScalesByItsCorner() throws IOException {
        Edit_FaceAndBackground a = open();
        ViewGroup root = a.findViewById(R.id.rootRelative);
        tapThumbnail(a, 0);
        tapThumbnail(a, 1);
        List<StickerView11> on = find(root, StickerView11.class);
        StickerView11 first = on.get(0), second = on.get(1);
        // The width in pixels of the first sticker's opaque art before any resize, the baseline
        // for the doubling check.
        int before = opaqueWidth(render(first));

        // (3, 3) lies outside the centred square, so neither sticker may claim the touch.
        assertFalse(touch(first, DOWN, 3, 3));
        assertFalse(touch(second, DOWN, 3, 3));

        PointF c = at(second, 0.5f, 0.5f);   // both sit at the centre; the second is on top and edited
        touch(root, DOWN, c.x, c.y);
        // Dragging 150 px right moves the second sticker off the centre, so the next tap there
        // finds only the first.
        touch(root, MOVE, c.x + 150, c.y);
        touch(root, UP, c.x + 150, c.y);
        touch(root, DOWN, c.x, c.y);   // now only the first one's body is there
        touch(root, UP, c.x, c.y);
        // Tapping a sticker moves it to the end of root's children, on top.
        assertSame(first, root.getChildAt(root.getChildCount() - 1));

        PointF corner = at(first, 1, 1);   // its resize handle answers only while it is edited
        // The drag goes to the corner's mirror image through the centre, which doubles the
        // corner's distance from the centre; e.g. centre (180, 300) and corner (240, 360) give
        // (300, 420).
        float x = 2 * corner.x - c.x, y = 2 * corner.y - c.y;
        touch(root, DOWN, corner.x, corner.y);
        touch(root, MOVE, x, y);
        touch(root, UP, x, y);
        assertTrue(touch(root, DOWN, 3, 3));   // reaches the layout, which ends editing
        // Doubling the corner's distance should double the drawn width, within 3 px for edge
        // smoothing.
        assertEquals(2.0 * before, opaqueWidth(render(first)), 3);
    }

    @Test
    public void saveWritesThePictureAndShareImageSharesIt() throws IOException {
        // Set before the provider is registered, so every openFile writes to this file.
        Media.file = tmp.newFile("saved.png");
        // Registers Media under MediaStore's authority, so the editor's insert and openFile calls
        // reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Edit_FaceAndBackground a = open();
        View root = a.findViewById(R.id.rootRelative);
        click(a, R.id.save);
        // Nothing may start within 400 ms of save, but ShareImage must have started by 600 ms,
        // which pins the delay between those bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent shown = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), shown.getComponent().getClassName());
        Uri uri = Uri.parse(shown.getStringExtra("imageToShare-uri"));
        // The shared uri is exactly the one Media.insert returned: id 7 appended to the external
        // images uri.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7), uri);
        assertEquals("image/png", Media.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        byte[] png = Files.readAllBytes(Media.file.toPath());
        // The first four bytes of the PNG signature show the stream was written as PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The saved picture has the root layout's laid-out size.
        assertEquals(root.getWidth(), saved.getWidth());
        assertEquals(root.getHeight(), saved.getHeight());
        // Pixels 10 px above and below the centre: the white photo above, SUIT below, as in the
        // two layers' halves.
        assertColor(Color.WHITE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2 - 10));
        assertColor(SUIT, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2 + 10));
        // openHere scans this process's open descriptors, so this fails if the editor still holds
        // the file open.
        assertFalse("the picture's stream is left open", openHere(Media.file));

        // The started intent is fed directly into ShareImage, as the system would deliver it.
        ShareImage share = Robolectric.buildActivity(ShareImage.class, shown).setup().get();
        Drawable picture = ((ImageView) share.findViewById(R.id.image_saved)).getDrawable();
        // The image view's drawable has the same width as the decoded saved file.
        assertEquals(saved.getWidth(), picture.getIntrinsicWidth());
        click(share, R.id.shareimagebutton);
        // Share must wrap an ACTION_SEND of the same png uri in a chooser intent.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveThatCannotWriteTheMediaFileSharesNothing() throws IOException {
        // The parent folder does not exist, so Media.openFile throws and the write fails after
        // insert has already succeeded.
        Media.file = new File(tmp.getRoot(), "no such folder/saved.png");
        // The field is static, so it is cleared in case an earlier test set it.
        Media.deleted = null;
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Edit_FaceAndBackground a = open();
        click(a, R.id.save);
        // 600 ms covers the window in which a successful save would have started ShareImage.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        // The inserted row, id 7, must be deleted again after the failed write.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7), Media.deleted);
        // The latest dialog must be dismissed and the save button clickable again, so that a
        // second save is possible.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(a.findViewById(R.id.save).isClickable());
    }

    /** Whether this process still holds a descriptor open on the file. */
    private static boolean openHere(File file) throws IOException {
        // On Linux each entry in /proc/self/fd is a symbolic link to the file that descriptor has
        // open, so this check needs that filesystem.
        try (DirectoryStream<java.nio.file.Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (java.nio.file.Path fd : fds) {
                try {
                    // Compared against the real path, because the link targets in /proc are
                    // resolved paths and tmp may sit behind a symbolic link.
                    if (Files.readSymbolicLink(fd).equals(file.toPath().toRealPath())) return true;
                } catch (IOException gone) {
                    // the listing's own descriptor, closed by now
                }
            }
        }
        return false;
    }

    @Test
    public void backClosesStickersThenAsksBeforeLeaving() throws IOException {
        Edit_FaceAndBackground a = open();
        click(a, R.id.sticker);
        // With stickers open, back only closes the sticker panel; the exit panel stays hidden
        // until the helper's own back presses.
        a.onBackPressed();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.rel_stickers).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.exit_layout).getVisibility());
        Imageselection11Test.backShowsExitPanelNoStaysYesFinishes(a);
    }

    private static Context app() { return RuntimeEnvironment.getApplication(); }

    private static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    /**
     * Advances the main looper by 100 ms, running posted work and delayed work that falls due by
     * then.
     */
    private static void settle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    private static void tapThumbnail(Edit_FaceAndBackground a, int index) {
        // Opens the sticker panel only when it is hidden, because picking a thumbnail hides it
        // again.
        if (a.findViewById(R.id.rel_stickers).getVisibility() != View.VISIBLE) click(a, R.id.sticker);
        thumbnails(a.findViewById(R.id.sticker_scrollview)).get(index).performClick();
        settle();
    }

    /**
     * Only ImageButtons with a drawable count, so empty buttons in the grid are skipped.
     */
    private static List<ImageButton> thumbnails(View grid) {
        List<ImageButton> out = new ArrayList<>();
        for (ImageButton b : find(grid, ImageButton.class)) if (b.getDrawable() != null) out.add(b);
        return out;
    }

    /**
     * Depth first, parent before children and in child order, so callers can use list index 0 as
     * the lower sticker.
     */
    private static <T> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /** A point of a square sticker where StickerView11 puts it: centred, a third of the shorter side. */
    private static PointF at(View v, float fx, float fy) {
        // e.g. a 360x600 view gives a side of 120, and (fx, fy) = (0.5, 0.5) lands at (180, 300).
        float side = Math.min(v.getWidth(), v.getHeight()) / 3f;
        return new PointF((v.getWidth() - side) / 2 + fx * side, (v.getHeight() - side) / 2 + fy * side);
    }

    private static boolean touch(View v, int action, float x, float y) {
        // Down time and event time are both 0 and there is no meta state; one pointer is enough
        // for these taps and drags.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        // The return value says whether the view or a child consumed the event, which the
        // pass-through assertions read.
        boolean handled = v.dispatchTouchEvent(e);
        e.recycle();
        return handled;
    }

    private static Bitmap render(View v) {
        // Uses the view's current laid-out size; draw paints the view and its children into the
        // bitmap.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static int centre(Bitmap b) { return b.getPixel(b.getWidth() / 2, b.getHeight() / 2); }

    /**
     * Spans the leftmost to the rightmost column that has alpha above 128 in any row; a bitmap
     * with no such pixel yields 1 minus its width.
     */
    private static int opaqueWidth(Bitmap b) {
        int min = b.getWidth(), max = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (Color.alpha(b.getPixel(x, y)) > 128) { min = Math.min(min, x); max = Math.max(max, x); }
        return max - min + 1;
    }

    /**
     * Compares pixels with sameAs, so a view counts as showing a resource only when its bitmap
     * matches a fresh decode; a drawable that is not a BitmapDrawable never matches.
     */
    private static boolean shows(Drawable d, int res) {
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(
                BitmapFactory.decodeResource(app().getResources(), res));
    }

    private static void write(Bitmap b, File f) throws IOException {
        // PNG is lossless and ignores the quality argument, so the pixels read back unchanged.
        try (OutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    /**
     * Checks each 8-bit channel (shifts 0 to 24: blue, green, red, alpha) to within 2 of the
     * expected value, to allow for rounding in tinting and scaling; the failure message shows the
     * actual colour in hex.
     */
    private static void assertColor(int expected, int actual) {
        for (int s = 0; s < 32; s += 8)
            assertEquals(Integer.toHexString(actual), (expected >>> s) & 0xFF, (actual >>> s) & 0xFF, 2);
    }
}
