/*
 * Places a photo picked earlier under a suit overlay, lets the user pan, zoom, rotate and fade the
 * photo by touch, then captures the composed views to PNG files and opens the next screen with
 * their file URIs. onCreate decodes the photo URI from the intent, fits the bitmap to the screen,
 * builds the first image matrix and creates the gesture detectors. onTouch passes each event to
 * four detectors whose listeners update shared fields for scale, rotation, focus point and alpha,
 * then rebuilds the matrix from those fields. The suit button fills a scroll view with thumbnails
 * for the current category, and tapping one replaces the overlay. The save and share buttons set
 * shareMode and call saveImage, which after a delay captures views, writes them through saveBitmap
 * and saveBitmap2, and reads the URI fields those methods set to choose what happens next.
 */
package com.dalladex.manformalphotosuit;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalladex.manformalphotosuit.Ads.AdmobNativeAdClass;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Imageselection extends Activity implements View.OnTouchListener {

    public static int IMAGE_PICKER =1;
    ScrollView thumbScroll;
    ImageView bottomImage,topImage;
    ImageButton suitButton;
    ProgressDialog progressDialog;
    String categoryName;
    RelativeLayout gridLayout, exitLayout;
    /**
     * Bitmaps are kept in fields so onDestroy can recycle whichever ones were created.
     * suitScreenShot is written by both capture methods, so it holds only the most recent capture.
     */
    Bitmap sourceBitmap, screenShot, selectedBitmap, zoomScreenShot,
            rootScreenShot, suitScreenShot;

    /**
     * File URIs of the last PNGs written. saveBitmap2 sets zoomImageUri and saveBitmap sets
     * suitImageUri, and saveImage reads both to decide whether a save worked.
     */
    Uri zoomImageUri, suitImageUri;
    Uri imageUri = null;
    ImageButton saveButton, shareButton;
    Drawable selectedDrawable;
    TextView suitText, eraserText, saveText;
    String thumbBaseName, thumbFilePrefix;

    int screenWidth, screenHeight;

    Button noButton, yesButton;

    /**
     * Set by the save or share button before saveImage runs. It chooses which views are captured,
     * the folder saveBitmap writes to, and which activity is started.
     */
    boolean shareMode;

    InterstitialAd admobInterstitial;

    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private ShoveGestureDetector mShoveDetector;
    /**
     * Static copy of screenWidth, set near the end of onCreate, so it can be read without an
     * instance of this activity.
     */
    static int savedScreenWidth;


    Matrix zoomMatrix;
    ScaleGestureDetector zoomDetector;


    /**
     * Size of the photo after it has been fitted to the screen. It is used to centre the image and
     * as the upper bounds for the focus point in MoveListener.
     */
    private int mImageWidth;
    private int mImageHeight;
    private Matrix mMatrix = new Matrix();
    /**
     * Starting scale for the photo. ScaleListener keeps it between 0.1 and 10 using its own
     * literal bounds.
     */
    private float mScaleFactor = 0.8f, minScaleFactor = 0.1f ;
    private float mRotationDegrees = 0.f;
    /**
     * Screen point where the centre of the scaled photo is placed. It starts at the display centre
     * and is moved by MoveListener.
     */
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    /**
     * Opacity of the photo view, from 0 to 255, changed by ShoveListener and applied in onTouch.
     */
    private int mAlpha = 255;
    boolean adShown = false ;



    /**
     * Reads the MediaStore orientation column for the given URI. It returns -1 unless the query
     * yields exactly one row, and otherwise returns that row's value.
     */
    private int getOrientation(Imageselection context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor.getCount() != 1) {
            return -1;
        }
        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window is made full screen here, before the layout is inflated, and the flag is
        // added again once the content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, //
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imageselection11);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Shows an interstitial if one has already been loaded, and starts loading any ad that is
        // not yet stored in MyApplicationClass.
        showFullscreenAd();

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        categoryName = getIntent().getStringExtra("cat_name");

        imageUri = Uri.parse(getIntent().getStringExtra("image_Uri"));
        InputStream inputStream = null;
        // If the stream cannot be opened, inputStream stays null. Decoding then produces no
        // bitmap, and the null check below ends the activity.
        try {
            inputStream = getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        sourceBitmap = BitmapFactory.decodeStream(inputStream);
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (sourceBitmap == null) {
            finish();
            return;
        }
        // Scales the photo to fit inside the screen while keeping its aspect ratio. For example, a
        // 3000x4000 photo on a 1080x1920 screen becomes 1080x1440.
        sourceBitmap = resizeImageToNewSize(sourceBitmap, screenWidth,
                screenHeight);

        mImageWidth = sourceBitmap.getWidth();
        mImageHeight = sourceBitmap.getHeight();

        gridLayout = findViewById(R.id.rel_suits);


        thumbScroll = findViewById(R.id.suit_scrollview);
        saveButton = findViewById(R.id.button);
        bottomImage = findViewById(R.id.bottom);
        topImage = findViewById(R.id.top);
        suitButton = findViewById(R.id.selectsuitbutton);
        shareButton = findViewById(R.id.shareimagebutton);

        suitText = findViewById(R.id.suit_text);
        eraserText = findViewById(R.id.edit_text);
        saveText = findViewById(R.id.save_text);

        // Sets the first suit of the category as the default overlay. A category name not listed
        // here leaves the overlay image unchanged.
        switch (categoryName) {
            case "FormalSuits":
                topImage.setImageResource(R.drawable.img_0);
                break;
            case "CasualSuits":
                topImage.setImageResource(R.drawable.casual_0);
                break;
            case "TraditionalSuits":
                topImage.setImageResource(R.drawable.traditional_0);
                break;
        }

        bottomImage.setImageBitmap(sourceBitmap);


        Display display = getWindowManager().getDefaultDisplay();
        // Starts the focus point at the centre of the display, so the photo first appears centred.
        mFocusX = display.getWidth() / 2f;
        mFocusY = display.getHeight() / 2f;


        ImageView view = findViewById(R.id.bottom);
        view.setOnTouchListener(this);

        float halfWidth = mImageWidth / 2f;
        float halfHeight = mImageHeight / 2f;


        // Shifts the photo so that its scaled centre lands on the focus point. For a 1080x1440
        // image at scale 0.8, the half sizes are 432 and 576, so with a focus of (540, 960) the
        // translation is (108, 384).
        float focusX = mFocusX - halfWidth * mScaleFactor;
        float focusY = mFocusY - halfHeight * mScaleFactor;
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postTranslate(focusX, focusY);
        view.setImageMatrix(mMatrix);


        // These four detectors see only touches on the bottom photo view, through onTouch. Each of
        // their listeners changes one of the shared gesture fields.
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
        mShoveDetector = new ShoveGestureDetector(getApplicationContext(), new ShoveListener());


        zoomMatrix = new Matrix();
        // Handles touches that reach the activity itself rather than the photo view. Its listener
        // is TouchScaleListener.
        zoomDetector = new ScaleGestureDetector(Imageselection.this, new TouchScaleListener());


        savedScreenWidth = screenWidth;


        // Resets all the tints first, then highlights only the suit button. It shows the grid and
        // builds thumbnails for the current category. For an unknown category, the grid is shown
        // but stays empty.
        suitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeButColor();
                // Old thumbnails are removed before ArrayButtonsSuits adds a new layout to
                // the scroll view.
                thumbScroll.removeAllViews();

                suitButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                suitText.setTextColor(getResources().getColor(R.color.selected_color));

                gridLayout.setVisibility(View.VISIBLE);

                switch (categoryName) {
                    case "FormalSuits":
                        // The first prefix names the thumbnail drawables (img0 to img16). The
                        // second names the full-size drawables loaded on tap (img_0 to img_16),
                        // using the same index.
                        ArrayButtonsSuits(17, "img", "img_");
                        break;
                    case "CasualSuits":
                        ArrayButtonsSuits(15, "casual", "casual_");
                        break;
                    case "TraditionalSuits":
                        ArrayButtonsSuits(15, "traditional", "traditional_");
                        break;
                    default:
                        return;
                }


            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                changeButColor();

                // Must be set before saveImage, because the delayed runnable reads shareMode when
                // it runs, not when it is posted.
                shareMode = false;
                // The dialog stays open until the delayed runnable in saveImage dismisses it.
                progressDialog = ProgressDialog.show(Imageselection.this, "Please Wait", "Image is processing");
                saveButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                eraserText.setTextColor(getResources().getColor(R.color.selected_color));

                saveImage(view);

            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                changeButColor();

                shareMode = true;
                progressDialog = ProgressDialog.show(Imageselection.this, "Please Wait", "Image is processing");

                shareButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                saveText.setTextColor(getResources().getColor(R.color.selected_color));
                saveImage(view);


            }
        });


        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);

        exitLayout = findViewById(R.id.exit_layout);
        exitLayout.setVisibility(View.INVISIBLE);

        // Both buttons hide the exit layout and create an AdmobNativeAdClass. Only the yes button
        // then finishes the activity.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
                new AdmobNativeAdClass(Imageselection.this);
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
                new AdmobNativeAdClass(Imageselection.this);
                Imageselection.this.finish();


            }
        });
    }

    /**
     * The first back press closes an open thumbnail grid. Otherwise, back shows the exit
     * confirmation instead of finishing, so only the yes button leaves this screen.
     */
    @Override
    public void onBackPressed() {
        if (gridLayout.getVisibility() == View.VISIBLE)
            gridLayout.setVisibility(View.INVISIBLE);
        else
            exitLayout.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onDestroy() {
        // Each bitmap is checked for null because any of them may never have been created, for
        // example if no save or suit pick happened.
        if (sourceBitmap != null)
            sourceBitmap.recycle();
        if (screenShot != null)
            screenShot.recycle();
        if (selectedBitmap != null)
            selectedBitmap.recycle();
        if (zoomScreenShot != null)
            zoomScreenShot.recycle();
        if (rootScreenShot != null)
            rootScreenShot.recycle();
        if (suitScreenShot != null)
            suitScreenShot.recycle();

        super.onDestroy();
    }


    /**
     * One button per thumbnail of the current category, rebuilt on each call to ArrayButtonsSuits.
     */
    ImageButton[] thumbButtons;
    /**
     * Resource ids of the thumbnail drawables. Position i matches the tag and id given to button
     * i.
     */
    ArrayList<Integer> thumbIds = new ArrayList<Integer>();


    View.OnClickListener thumbClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The tag holds the thumbnail's index, so "img_" plus tag 4 gives the drawable img_4.
            // Tag and id are both set to that same index in ArrayButtonsSuits.
            int resID = getApplicationContext().getResources().getIdentifier(
                    thumbFilePrefix + v.getTag(), "drawable",
                    getApplicationContext().getPackageName());
            selectedDrawable = getResources().getDrawable(resID);
            // Copies the drawable's bitmap into a new immutable ARGB_8888 bitmap. onDestroy then
            // recycles the copy, not the bitmap owned by the resource.
            selectedBitmap = ((BitmapDrawable) selectedDrawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            topImage.setImageBitmap(selectedBitmap);
            // Picking a suit clears the thumbnails, hides the grid and resets the suit button
            // tint, returning to the editing view.
            thumbScroll.removeAllViews();
            gridLayout.setVisibility(View.INVISIBLE);
            suitButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
            suitText.setTextColor(getResources().getColor(R.color.default_color));
        }
    };

    /**
     * Builds a vertical column of rows with two thumbnails each. Every thumbnail is half the
     * screen wide and a third of the screen tall. The id list is filled first, because the button
     * loop reads it by index.
     */
    public void ArrayButtonsSuits(int limit, String imgPrefix,
                                  String imgPrefix2) {

        thumbBaseName = imgPrefix;
        thumbFilePrefix = imgPrefix2;

        int i = 0;

        // Clears ids from a previous category so that index i refers to this category's drawable.
        if (thumbIds.size() != 0) {
            thumbIds.clear();
        }


        for (i = 0; i < limit; i++) {
            int resID = getApplicationContext().getResources().getIdentifier(
                    thumbBaseName + i, "drawable",
                    getApplicationContext().getPackageName());
            thumbIds.add(resID);
        }

        LinearLayout mainLayout = new LinearLayout(
                getApplicationContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        thumbButtons = new ImageButton[limit];

        // each row holds two thumbnails
        for (i = 0; i < limit; i++) {

            LinearLayout rowLayout = new LinearLayout(
                    getApplicationContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams lps2 = new LinearLayout.LayoutParams(
                    screenWidth / 2, screenHeight / 3);

            System.out.println("$$$$$$$$ i value " + i);

            if (i <= limit) {
                thumbButtons[i] = new ImageButton(getApplicationContext());
                thumbButtons[i].setLayoutParams(lps2);
                thumbButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                thumbButtons[i].setBackgroundColor(Color.TRANSPARENT);
                // The tag is what thumbClickListener reads to find the full-size drawable.
                thumbButtons[i].setTag(i);
                thumbButtons[i].setId(i);
                thumbButtons[i].setImageResource(thumbIds.get(i));
                thumbButtons[i].setOnClickListener(thumbClickListener);
                rowLayout.addView(thumbButtons[i]);

            }
            i = i + 1;
            System.out.println("$$$$$$$$ i value " + i);

            // Only fills the second slot when that index exists, which leaves the last row with a
            // single button when limit is odd.
            if (i < limit) {
                thumbButtons[i] = new ImageButton(getApplicationContext());
                thumbButtons[i].setLayoutParams(lps2);
                thumbButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                thumbButtons[i].setBackgroundColor(Color.TRANSPARENT);
                thumbButtons[i].setTag(i);
                thumbButtons[i].setId(i);
                thumbButtons[i].setImageResource(thumbIds.get(i));
                thumbButtons[i].setOnClickListener(thumbClickListener);
                rowLayout.addView(thumbButtons[i]);
            }

            mainLayout.addView(rowLayout);

        }
        // Adds the new column and scrolls to the top, so the first suits are visible after
        // switching categories.
        thumbScroll.addView(mainLayout);
        thumbScroll.fullScroll(ScrollView.FOCUS_UP);
        thumbScroll.smoothScrollTo(0, 0);
    }

    /**
     * Puts all three buttons and their labels back to the default colour. Each click handler calls
     * this before highlighting its own button.
     */
    public void changeButColor() {
        suitButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
        suitText.setTextColor(getResources().getColor(R.color.default_color));

        saveButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
        eraserText.setTextColor(getResources().getColor(R.color.default_color));


        shareButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
        saveText.setTextColor(getResources().getColor(R.color.default_color));

    }

    /**
     * The drawing cache copy is kept in rootScreenShot only to give the size of a fresh bitmap.
     * The view is then drawn into that bitmap, which is returned.
     */
    public Bitmap getScreenShot() {
        View rootView = findViewById(R.id.rootRelative);
        rootView.setDrawingCacheEnabled(true);
        rootScreenShot = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);

        Bitmap bitmap = Bitmap.createBitmap(rootScreenShot.getWidth(), rootScreenShot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        rootView.draw(c);
        return bitmap;
    }

    /**
     * Captures the suit layout with its background made transparent, so the PNG keeps alpha where
     * no suit is drawn. Any exception, such as a view measured at zero size, is logged and null is
     * returned.
     */
    public Bitmap getScreenShotSuit() {

        suitScreenShot = null;
        try {

            RelativeLayout v1 = findViewById(R.id.suit_layout);

            v1.setBackgroundColor(Color.TRANSPARENT);

            // create a bitmap from the view
            suitScreenShot = Bitmap.createBitmap(v1.getMeasuredWidth(),
                    v1.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            // for the upcoming canvas
            Canvas c = new Canvas(suitScreenShot);

            // send the preset canvas to the view for drawing
            v1.draw(c);

        } catch (Exception e) {
            // if for some reason this doesn't work return the error into the
            // log debug for later lookup
            Log.d("ScreenShotActivity",
                    "Failed to capture screenshot because:" + e.getMessage());
        }

        return suitScreenShot;
    }

    /**
     * Same capture for the zoom layout. It also writes into suitScreenShot, which the suit capture
     * in saveImage then replaces, while the caller keeps this result in zoomScreenShot.
     */
    public Bitmap getScreenShotZoom() {

        suitScreenShot = null;
        try {

            RelativeLayout v1 = findViewById(R.id.zoom_layout);

            v1.setBackgroundColor(Color.TRANSPARENT);

            // create a bitmap from the view
            suitScreenShot = Bitmap.createBitmap(v1.getMeasuredWidth(),
                    v1.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            // for the upcoming canvas
            Canvas c = new Canvas(suitScreenShot);

            // send the preset canvas to the view for drawing
            v1.draw(c);

        } catch (Exception e) {
            // if for some reason this doesn't work return the error into the
            // log debug for later lookup
            Log.d("ScreenShotActivity",
                    "Failed to capture screenshot because:" + e.getMessage());
        }

        return suitScreenShot;
    }

    /**
     * Returns true only when the top activity of the most recent task belongs to another package.
     * An empty task list or any exception gives false, which is treated as being in the
     * foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {

            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am
                    .getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Feeds the event to all four detectors first, so their listeners update the shared fields
     * before the matrix is rebuilt.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);
        mShoveDetector.onTouchEvent(event);

        // These half sizes are of the scaled image, so rotation turns it about its own centre. At
        // scale 1.0, a 1080x1440 image gives half sizes of 540 and 720, and a focus of (540, 960)
        // gives a translation of (0, 240).
        float halfWidth = mImageWidth * mScaleFactor / 2f;
        float halfHeight = mImageHeight * mScaleFactor / 2f;


        float focusX = mFocusX - halfWidth;
        float focusY = mFocusY - halfHeight;

        // The matrix is rebuilt from the fields on every event, not changed step by step, so the
        // order scale, then rotate, then translate always applies.
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, halfWidth, halfHeight);
        mMatrix.postTranslate(focusX, focusY);

        ImageView view1 = (ImageView) view;
        view1.setImageMatrix(mMatrix);
        view1.setAlpha(mAlpha);

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Receives touches that no view consumed and passes them only to zoomDetector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        zoomDetector.onTouchEvent(event);

        return true;
    }


    /**
     * Picks the smaller of the two ratios so the result fits both bounds. It scales small images
     * up as well: 500x500 into 1080x1920 gives ratios of 2.16 and 3.84, and so becomes 1080x1080.
     * When the size already matches, the same dimensions are passed through.
     */
    public Bitmap resizeImageToNewSize(Bitmap image, int newWidth, int newHeight) {

        int width = image.getWidth();
        int height = image.getHeight();
        float oldScale = 0;
        if (height != newHeight || width != newWidth) {

            float scaleh = newWidth / (float) width;
            float scalev = newHeight / (float) height;

            if (scaleh < scalev) {
                oldScale = scaleh;
            } else {
                oldScale = scalev;
            }
            newWidth = (int) (width * oldScale);
            newHeight = (int) (height * oldScale);

        }
        return Bitmap.createScaledBitmap(image, newWidth, newHeight, true);

    }

    /**
     * The file name is always temp_100.png, so each save replaces the last. Share mode writes
     * under photoedit/Temp and edit mode under Temp. suitImageUri is set only here, a null or
     * recycled bitmap leaves it as it was, and a failed write clears it.
     */
    public void saveBitmap(Bitmap bitmap) {

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        File folder = null;
        File file = null;

        if (shareMode) {
            folder = new File(Environment.getExternalStorageDirectory()
                    + "/photoedit/Temp");
            file = new File(folder, String.format("%s_%d.png", "temp", 100));

        } else {
            folder = new File(Environment.getExternalStorageDirectory() + "/Temp");
            file = new File(folder, String.format("%s_%d.png", "temp", 100));
        }

        // mkdirs also creates the photoedit parent folder when it is missing.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        if (file.exists()) {
            if (file.delete()) {// delete original file
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            suitImageUri = null;
            return;
        }
        // Registers the PNG in MediaStore by its file path. The URI kept in suitImageUri is the
        // plain file URI, not the one the insert returns.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.ImageColumns.TITLE, "temp");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

        suitImageUri = Uri.fromFile(file.getAbsoluteFile());

        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }

    /**
     * Always writes temp_101.png under Temp, so the zoom capture never replaces the suit capture
     * (temp_100). On a null or recycled bitmap it returns the previous zoomImageUri, which is null
     * if nothing has been saved yet. A failed write clears zoomImageUri and returns null.
     */
    public Uri saveBitmap2(Bitmap bitmap) {

        if (bitmap == null || bitmap.isRecycled()) {
            return zoomImageUri;
        }

        File folder = new File(Environment.getExternalStorageDirectory()
                + "/Temp");

        // Creates Temp if needed, since saveBitmap may not have run before this.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File file = new File(folder, String.format("%s_%d.png", "temp", 101));

        if (file.exists()) {
            if (file.delete()) {// delete original file
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            zoomImageUri = null;
            return null;
        }
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.ImageColumns.TITLE, "temp");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

        // Set only after the PNG has been written and closed without an exception.
        zoomImageUri = Uri.fromFile(file.getAbsoluteFile());

        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        return zoomImageUri;
    }

    /**
     * The capture runs 500 ms later through a Handler on the calling thread, after the progress
     * dialog has been shown and the button tint applied. Every path of the runnable dismisses the
     * dialog and resets the tint of the button that started it.
     */
    public void saveImage(View view) {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {


                if (shareMode) {

                    // Share mode captures the whole root layout, so the photo and the overlay end
                    // up in one image.
                    screenShot = getScreenShot();
                    saveBitmap(screenShot);

                    if (suitImageUri == null) {
                        Toast.makeText(Imageselection.this, "Image not saved", Toast.LENGTH_SHORT).show();
                    } else if (!isApplicationSentToBackground(Imageselection.this)) {

                        Intent intent = new Intent(Imageselection.this, Edit_FaceAndBackground.class);
                        intent.putExtra("image_Uri", suitImageUri.toString());
                        startActivity(intent);
                    } else {

                        final File file = new File(suitImageUri.getPath());

                        // Deletes the file off the main thread, then asks the media scanner to
                        // scan the path so the MediaStore entry added by saveBitmap is updated.
                        AsyncTask<Void, Void, Void> remover = new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... voids) {
                                String filePath = suitImageUri.getPath();

                                file.delete();
                                if (file.exists()) {
                                    file.delete();
                                }

                                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filePath}, null, null);

                                return null;
                            }
                        };
                        remover.execute();
                    }

                    progressDialog.dismiss();
                    shareButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                    saveText.setTextColor(getResources().getColor(R.color.default_color));

                } else {

                    if (shareMode)
                        return;
                    // The zoom capture must come before the suit capture, because both write
                    // suitScreenShot and the suit image is the one that must be left in that
                    // field.
                    zoomScreenShot = getScreenShotZoom();
                    Bitmap bitmapSuit = getScreenShotSuit();

                    // Both files go under Temp: the zoom capture as temp_101 and the suit capture
                    // as temp_100, because shareMode is false here.
                    saveBitmap2(zoomScreenShot);
                    saveBitmap(bitmapSuit);

                    // Eraser needs both images. If either URI is null, only a message is shown,
                    // and if the app is in the background, nothing is started and the files stay.
                    if (zoomImageUri == null || suitImageUri == null) {
                        Toast.makeText(Imageselection.this, "Image not saved", Toast.LENGTH_SHORT).show();
                    } else if (!isApplicationSentToBackground(Imageselection.this)) {
                        Intent intent = new Intent(Imageselection.this, Eraser.class);
                        intent.putExtra("zoom", zoomImageUri.toString());
                        intent.putExtra("suit", suitImageUri.toString());
                        startActivity(intent);
                    }

                    progressDialog.dismiss();
                    saveButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                    eraserText.setTextColor(getResources().getColor(R.color.default_color));


                }

            }
        }, 500);
    }

    /**
     * Multiplies the stored scale by each step's factor, then clamps it. For example, 0.8 times
     * 1.5 gives 1.2, and 8 times 2 is held at 10.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }

    /**
     * The delta is subtracted from the stored angle, and onTouch applies the angle about the image
     * centre.
     */
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    /**
     * Adds the finger movement to the focus point, then clamps X to the range 0 to mImageWidth and
     * Y to the range 0 to mImageHeight plus 150. For a 1080x1440 image, Y can go up to 1590.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {

        @Override
        public boolean onMove(MoveGestureDetector detector) {

            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;

            if (mFocusX <= 0) {
                mFocusX = 0;
            } else if (mFocusX > mImageWidth) {
                mFocusX = mImageWidth;
            }
            if (mFocusY <= 0) {
                mFocusY = 0;
            } else if (mFocusY > mImageHeight + 150) {
                mFocusY = mImageHeight + 150;

            }

            return true;
        }
    }

    /**
     * Adds the shove distance in pixels to the alpha and keeps it between 0 and 255. For example,
     * 250 plus 10 gives 255.
     */
    private class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            mAlpha += detector.getShovePixelsDelta();
            if (mAlpha > 255) {
                mAlpha = 255;
            } else if (mAlpha < 0) {
                mAlpha = 0;
            }
            return true;
        }
    }


    /**
     * The local mScaleFactor hides the field, so this listener never changes the photo's gesture
     * scale. It sets zoomMatrix to the clamped factor of the current event alone, not a running
     * product, so a factor of 1.02 becomes 0.5. The next onTouch on the photo replaces this matrix
     * with mMatrix.
     */
    public class TouchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float mScaleFactor = detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f,
                    Math.min(mScaleFactor, 0.5f));

            zoomMatrix.setScale(mScaleFactor, mScaleFactor);
            bottomImage.setImageMatrix(zoomMatrix);

            return true;
        }
    }


    /**
     * Creates and loads an AdMob interstitial. After it is closed, it loads again so a new ad is
     * ready. Once loaded, it is stored in MyApplicationClass for later screens.
     */
    public void loadAdmobFullScreenAd() {


        admobInterstitial = new InterstitialAd(this);

        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");
        admobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");


        AdRequest adRequestAdmob = new AdRequest.Builder().addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID").build();

        admobInterstitial.loadAd(adRequestAdmob);

        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequestAdmob = new AdRequest.Builder().addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID_2").build();
                admobInterstitial.loadAd(adRequestAdmob);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println("Ad loaded admob !!!!!!!!!!!!!!");
                MyApplicationClass.interstitialAd_admob = admobInterstitial;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        // Stored right away, before loading finishes, so showFullscreenAd sees a non-null ad and
        // does not create another one.
        MyApplicationClass.interstitialAd_admob = admobInterstitial;

    }

    /**
     * Creates and loads a Facebook interstitial that loads again after each dismissal. It is
     * shared through MyApplicationClass in the same way as the AdMob one.
     */
    public void loadFacebookFullScreenAd() {


        final com.facebook.ads.InterstitialAd facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");

        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");
        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@");

        facebookInterstitial.loadAd();

        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                System.out.println("Dismissed  ^^^^^^^^^^^^^^^");
                facebookInterstitial.loadAd();

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                System.out.println("ad loaded^^^^^^^^^^^^^^^");
                MyApplicationClass.interstitialAd_facebook = facebookInterstitial;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Also stored before loading completes, so the next showFullscreenAd call checks
        // isAdLoaded instead of loading a second ad.
        MyApplicationClass.interstitialAd_facebook = facebookInterstitial;

    }


    /**
     * The local references are read before any load starts, so an ad created during this call is
     * never shown by it. The Facebook ad takes priority over the AdMob ad, and an ad is shown only
     * while this app is in the foreground.
     */
    public void showFullscreenAd() {

        System.out.println("isadshowvalue" + adShown);

        com.facebook.ads.InterstitialAd interstitialAd_facebook = MyApplicationClass.interstitialAd_facebook;

        if (interstitialAd_facebook == null) {
            loadFacebookFullScreenAd();
        }

        InterstitialAd interstitialAd_admob = MyApplicationClass.interstitialAd_admob;


        if (interstitialAd_admob == null) {
            loadAdmobFullScreenAd();
        }

        if (interstitialAd_facebook != null && interstitialAd_facebook.isAdLoaded()) {
            // adShown is set to true whenever a loaded ad exists, even if the app is in the
            // background and the ad is not shown.
            adShown = true;
            if (!isApplicationSentToBackground(Imageselection.this))
                interstitialAd_facebook.show();

        } else if (interstitialAd_admob != null && interstitialAd_admob.isLoaded()) {
            adShown = true;
            if (!isApplicationSentToBackground(Imageselection.this))
                interstitialAd_admob.show();
        } else {
            adShown = false;
            System.out.println("######################################");
        }
    }


}
