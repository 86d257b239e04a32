/*
 * Lets the user place a photo under a suit overlay, move, scale and rotate the photo with touch
 * gestures, pick another overlay from a generated grid, mirror the photo, and pass the composed
 * layers on to an eraser screen or an edit screen. onCreate loads temp_img.png from the directory
 * named in the intent, fits it to the screen and wires the buttons. The gesture listeners update
 * shared fields (scale, rotation, focus point, alpha) that onTouch turns into the bottom image's
 * matrix on every event. The erase and share buttons capture the zoom and suit layouts as bitmaps,
 * write them as two PNGs into one private directory and pass that directory's path on.
 * onActivityResult reloads the erased photo when the eraser returns result code 2, and ads are
 * requested only when a stored consent flag is true and a network is connected.
 */
package com.dalladex.manformalphotosuit;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalladex.manformalphotosuit.Ads.AdmobConsent;
import com.dalladex.manformalphotosuit.Ads.AdmobFullScreenAd;
import com.dalladex.manformalphotosuit.Ads.AdmobNativeAdClass;
import com.dalladex.manformalphotosuit.Ads.PopulateUnifiedNativeAdView;
import com.dalladex.manformalphotosuit.openadclasses.ConstantValues;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Registered as touch listener only on the bottom image view, so its gestures drive mMatrix;
 * touches the activity itself receives go to onTouchEvent and the separate touchScaleDetector
 * instead.
 */
public class Imageselection11 extends Activity implements View.OnTouchListener {
    /**
     * Request code checked first in onActivityResult; it must differ from Request_Code (200) or
     * the eraser result would be taken for a picker result, since the branches are tested in that
     * order.
     */
    public static int IMAGE_PICKER=1;
    /**
     * Photo as currently shown in the bottom image; the flip button replaces it with a mirrored
     * copy and an eraser result replaces it with the reloaded file.
     */
    Bitmap zoomBitmap;
    /**
     * Written from two places: a suit click stores the chosen drawable's bitmap here, while erase
     * and share overwrite it with a fresh capture of the suit layout before saving.
     */
    Bitmap suitBitmap;
    ProgressDialog progressDialog;
    TextView flipText;
    TextView suitText;
    AdView bannerAd;
    AdView bannerAd2;
    Uri savedImageUri;
    ScaleGestureDetector touchScaleDetector;
    /**
     * Reset with setScale on every TouchScaleListener callback rather than concatenated, so it
     * never carries scale from one callback to the next.
     */
    Matrix scaleMatrix;
    int screenWidth, screenHeight;
    float density;
    RelativeLayout rootRelative;
    String imageBaseName;
    ImageButton selectSuitButton;
    ImageButton shareImageButton;
    ImageButton eraseButton;
    ImageButton flipButton;
    ScrollView suitScrollView;
    ImageButton[] suitButtons;
    ImageButton[] suitInfoButtons;
    RelativeLayout suitsLayout;
    RelativeLayout exitLayout;
    Drawable selectedDrawable;
    String imageResourcePrefix;
    TextView editText;
    TextView saveText;
    /**
     * Raw list of Integer drawable ids indexed by suit number, cast back to Integer when read;
     * getIdentifier yields 0 for a name with no matching drawable, and that 0 is stored as is.
     */
    ArrayList resourceIds = new ArrayList();
    Bitmap sourceBitmap;
    ImageView bottomImage;
    /**
     * Only chooses which icon the flip button shows; the bitmap is mirrored on every click
     * whatever this holds.
     */
    Boolean isFlipped = true;
    Button yesButton,noButton;
    ImageView topImage;
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private ShoveGestureDetector mShoveDetector;
    /**
     * Rebuilt from scratch in onTouch out of the scale, rotation and focus fields below, so those
     * fields are the real state and this matrix is derived.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Starting scale for the photo; ScaleListener multiplies it by each pinch step and keeps it
     * between 0.1 and 10.
     */
    private float mScaleFactor = .8f;
    private float mRotationDegrees = 0.f;
    /**
     * Screen point where the centre of the scaled photo is placed; MoveListener shifts it by each
     * drag delta.
     */
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    /**
     * View alpha in the 0 to 255 range, applied to the bottom image on every touch.
     */
    private int mAlpha = 255;
    /**
     * Pixel size of the bitmap the matrix is built for; onTouch halves the scaled size to find the
     * centre, so these must be updated whenever the photo bitmap changes size.
     */
    private int mImageWidth;
    private int mImageHeight;

    boolean ready=false;
    Uri imageUri=null;
    String category;
    /**
     * Request code for the Eraser activity; onActivityResult only reloads the photo when this code
     * comes back with result code 2.
     */
    public int Request_Code=200;

    final Context activityContext = this;
    /**
     * Field handler whose pending callbacks onDestroy removes; the click listeners post on their
     * own local handlers, which that call does not touch.
     */
    Handler handler = new Handler();
    RelativeLayout lottieAdLayout;
    String suitWord="suit";
    String suitPrefix="suits_";

    String blazerCategory="blazerC";
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //to remove top bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imageselection11);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
        lottieAdLayout = findViewById(R.id.rel_lottie_ad);
        // With no stored consent preferences a new AdmobConsent is created and no ads are
        // requested; with preferences present, ads load only when "consent" is true and a network
        // is connected, otherwise nothing ad-related happens.
        if (AdmobConsent.sharedPreferences_consent != null) {
            if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                if (isConnectingToInternet()) {

                    // Shared static flag in ConstantValues, cleared here and set to true only
                    // while the interstitial is on screen.
                    ConstantValues.mInterstitialAd_showing = false;


                    bannerAd = this.findViewById(R.id.bannerAd);
                    AdRequest adRequestBanner = new AdRequest.Builder().build();
                    bannerAd.loadAd(adRequestBanner);

                    bannerAd2 = this.findViewById(R.id.bannerAd2);
                    AdRequest adRequestBanner2 = new AdRequest.Builder().build();
                    bannerAd2.loadAd(adRequestBanner2);


                    showNativeAd_exit();


                    // When an interstitial is already held, the lottie layout is shown for 2500
                    // ms, then hidden as the interstitial is shown; otherwise a new
                    // AdmobFullScreenAd is constructed instead.
                    if (AdmobFullScreenAd.interstitialAd_admob != null) {


                        lottieAdLayout.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ConstantValues.mInterstitialAd_showing = true;
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                AdmobFullScreenAd.interstitialAd_admob.show(Imageselection11.this);
                            }
                        }, 2500);

                        // Registered immediately, well before the delayed show call, so the
                        // callback is in place when the ad opens; dismissal and failure both clear
                        // the flag, hide the lottie layout and construct a new AdmobFullScreenAd.
                        AdmobFullScreenAd.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                ConstantValues.mInterstitialAd_showing = false;
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                new AdmobFullScreenAd(Imageselection11.this);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                ConstantValues.mInterstitialAd_showing = false;
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                new AdmobFullScreenAd(Imageselection11.this);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                ConstantValues.mInterstitialAd_showing = true;
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }
                        });
                    } else {
                        // inter ad NULL

                        new AdmobFullScreenAd(this);

                    }
                }
            }
        } else {

            new AdmobConsent(this);

        }

        // View lookups must run before any listener below touches these fields; they depend on
        // setContentView having already inflated R.layout.imageselection11.
        editText=findViewById(R.id.edit_text);
       saveText=findViewById(R.id.save_text);

         suitText=findViewById(R.id.suit_text);
        suitScrollView =findViewById(R.id.suit_scrollview);
        suitsLayout= findViewById(R.id.rel_suits);

        exitLayout = findViewById(R.id.exit_layout);
        yesButton    = findViewById(R.id.yes);
        noButton     = findViewById(R.id.no);

        exitLayout.setVisibility(View.INVISIBLE);
        flipButton=findViewById(R.id.flip);
        flipText=findViewById(R.id.flip_text);
        rootRelative=findViewById(R.id.rootRelative);
        eraseButton=findViewById(R.id.button);
        bottomImage=findViewById(R.id.bottom);
        topImage=findViewById(R.id.top);
        selectSuitButton=findViewById(R.id.selectsuitbutton);
        shareImageButton=findViewById(R.id.shareimagebutton);

        // Yes on the exit panel finishes the activity; no just hides the panel again, leaving the
        // edit state as it was.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Screen size in pixels drives the photo fit, the suit grid cell sizes and the right-hand
        // limit of MoveListener; density converts the 40 dp info buttons to pixels.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth=displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = getResources().getDisplayMetrics().density;

        Intent intent=getIntent();
        // Category picks both the default overlay here and the suit set the grid builds; the
        // intent's image_Uri extra is a directory path, not a Uri, and temp_img.png is read from
        // inside it.
        category=intent.getStringExtra("Category_Choose");
        String path=intent.getStringExtra("image_Uri");
        try {
            File f=new File(path, "temp_img.png");
            FileInputStream in = new FileInputStream(f);
            sourceBitmap = BitmapFactory.decodeStream(in);
            in.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the file is missing or cannot be decoded the bitmap stays null and the activity
        // closes before any view or gesture setup that needs its size.
        if(sourceBitmap==null) {
            finish();
            return;
        }


        // Scaled to fit inside the screen with its aspect ratio kept; for example a 1000x2000
        // photo on a 1080x1920 screen becomes 960x1920.
        sourceBitmap=resizeImageToNewSize(sourceBitmap,screenWidth,screenHeight);
        // zoomBitmap starts as the same object as sourceBitmap; flips and the eraser's result
        // replace it later.
        zoomBitmap=sourceBitmap;

        mImageWidth = sourceBitmap.getWidth();
        mImageHeight = sourceBitmap.getHeight();

        Display display = getWindowManager().getDefaultDisplay();
        // Initial focus point is the horizontal centre and a point 1/3.5 of the way down; on a
        // 1080x1920 display that is (540, about 548.6).
        mFocusX = (float) display.getWidth() / 2;
        mFocusY = (float) display.getHeight() / 3.5f;

        ImageView imageView = findViewById(R.id.bottom);
        imageView.setOnTouchListener(this);

        // Places the centre of the scaled photo at the focus point; for example a 960x1920 photo
        // at scale 0.8 has centre (384, 768), so it is translated by (540-384, 548.6-768) = (156,
        // -219.4).
        float focusX = mImageWidth * mScaleFactor / 2;
        float focusY = mImageHeight * mScaleFactor / 2;

        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postTranslate(mFocusX - focusX, mFocusY - focusY);
        imageView.setImageMatrix(mMatrix);

        // Setup Scale Detector
        mScaleDetector = new ScaleGestureDetector(this.getApplicationContext(), new ScaleListener());

        // Setup Rotation Detector
        mRotateDetector = new RotateGestureDetector(this.getApplicationContext(), new RotateListener());

        // Setup Move Detector
        mMoveDetector = new MoveGestureDetector(this.getApplicationContext(), new MoveListener());

        // Setup Shove Detector
        mShoveDetector = new ShoveGestureDetector(this.getApplicationContext(), new ShoveListener());



        scaleMatrix=new Matrix();
        touchScaleDetector=new ScaleGestureDetector(this, new TouchScaleListener());

        // Sets the default overlay per category; any other category string leaves the overlay from
        // the layout, and a null category makes the string switch throw NullPointerException.
        switch (category) {
            case "FormalSuits":
                topImage.setImageResource(R.drawable.img_0);
                break;
            case "TraditionalSuits":
                topImage.setImageResource(R.drawable.traditional_0);
                break;
            case "CasualSuits":
                topImage.setImageResource(R.drawable.casual_0);
                break;

        }
        // The bottom image gets the resized bitmap here, while the matrix set above already
        // positions it.
        bottomImage.setImageBitmap(sourceBitmap);

        selectSuitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid is cleared and rebuilt on every tap, including the tap that hides the
                // panel, so resourceIds and the button arrays always match the current category.
                suitScrollView =findViewById(R.id.suit_scrollview);
                suitScrollView.removeAllViews();

                switch (category) {
                    case "FormalSuits":
                        // Formal suits have 26 entries and the other two categories 24; the first
                        // name builds thumbnail ids ("img0", "img1", ...) and the second is the
                        // prefix a click uses to load the full overlay ("img_0", ...).
                        ArrayButtonsSuits(26,"img","img_");
                        break;
                    case "TraditionalSuits":
                        ArrayButtonsSuits(24,"traditional","traditional_");
                        break;
                    case "CasualSuits":
                        ArrayButtonsSuits(24,"casual","casual_");
                        break;

                }

                // Toggles the suit panel and tints the suit button and label to show whether it is
                // open.
                if(suitsLayout.getVisibility() == View.INVISIBLE) {
                    suitText.setTextColor(getResources().getColor(R.color.selected_color));
                    selectSuitButton.setColorFilter(getResources().getColor(R.color.selected_color));
                    suitsLayout.setVisibility(View.VISIBLE);
                }
                else {

                    suitsLayout.setVisibility(View.INVISIBLE);
                    selectSuitButton.setColorFilter(getResources().getColor(R.color.white));
                    suitText.setTextColor(getResources().getColor(R.color.white));

                }

            }
        });

        // Hides the suit panel, shows a progress dialog and disables the button, then 500 ms later
        // on the main thread saves both layers and opens the Eraser for a result.
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                suitText.setTextColor(getResources().getColor(R.color.white));
                selectSuitButton.setColorFilter(getResources().getColor(R.color.white));
                suitsLayout.setVisibility(View.INVISIBLE);

                eraseButton.setColorFilter(getResources().getColor(R.color.selected_color));
                editText.setTextColor(getResources().getColor(R.color.selected_color));
                progressDialog=ProgressDialog.show(Imageselection11.this,"Please Wait", "Image is processing");
                Handler handler=new Handler();
                // Blocks a second tap from queueing another capture until the delayed runnable
                // re-enables the button.
                eraseButton.setClickable(false);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Both captures land in the same private directory as temp_img.png and
                        // temp_img2.png, and each save returns that directory's path, so the
                        // receiving screen appends the file names itself.
                        String path = saveToInternalStorage(getScreenShotZoomLayout());

                        suitBitmap=getScreenShotSuitLayout();
                        String suitPath = saveToInternalStorage2(suitBitmap);

                        // When another app's activity is on top the Eraser is not started, but the
                        // dialog is still dismissed and the button restored below.
                        if (isApplicationSentToBackground(Imageselection11.this)) {
                        }else {
                            Intent intent
                                    = new Intent(Imageselection11.this, Eraser.class);
                            intent.putExtra("image_Uri_zoom", path);
                            intent.putExtra("image_Uri_suit", suitPath);
                            // Started for a result with Request_Code so onActivityResult can
                            // reload the erased photo.
                            startActivityForResult(intent,Request_Code);
                            progressDialog.dismiss();
                            eraseButton.setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
                            editText.setTextColor(Color.WHITE);
                            eraseButton.setClickable(true);
                        }

                        progressDialog.dismiss();
                        eraseButton.setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
                        editText.setTextColor(Color.WHITE);
                        eraseButton.setClickable(true);

                    }
                }, 500);

            }
        });
        // Same capture and save sequence as the erase button, but the edit screen is started
        // without expecting a result, and the button is not disabled meanwhile.
        shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog=ProgressDialog.show(Imageselection11.this,"Please Wait", "Image is processing");

                suitText.setTextColor(getResources().getColor(R.color.white));
                selectSuitButton.setColorFilter(getResources().getColor(R.color.white));
                shareImageButton.setColorFilter(getResources().getColor(R.color.selected_color));
                saveText.setTextColor(getResources().getColor(R.color.selected_color));
                suitsLayout.setVisibility(View.INVISIBLE);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        String path = saveToInternalStorage(getScreenShotZoomLayout());

                        suitBitmap=getScreenShotSuitLayout();
                        String suitPath = saveToInternalStorage2(suitBitmap);

                        if (isApplicationSentToBackground(Imageselection11.this)) {
                        }else {
                            Intent intent
                                    = new Intent(Imageselection11.this, Edit_FaceAndBackground.class);
                            intent.putExtra("image_Uri_zoom", path);
                            intent.putExtra("image_Uri_suit", suitPath);
                            startActivity(intent);
                        }

                        progressDialog.dismiss();
                        progressDialog.dismiss();
                        shareImageButton.setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
                        saveText.setTextColor(Color.WHITE);


                    }
                }, 500);
            }
        });

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                flipButton.setColorFilter(getResources().getColor(R.color.selected_color),
                        PorterDuff.Mode.MULTIPLY);
                flipText.setTextColor(getResources().getColor(R.color.selected_color));
                suitText.setTextColor(getResources().getColor(R.color.white));
                selectSuitButton.setColorFilter(getResources().getColor(R.color.white));
                suitsLayout.setVisibility(View.INVISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        flipButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                        flipText.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 300);
                // Swaps the flip icon between flip_2 and flip on each click; the mirror below runs
                // on every click regardless.
                if (isFlipped) {
                    isFlipped = false;
                    flipButton.setImageResource(R.drawable.flip_2);
                } else {
                    isFlipped = true;
                    flipButton.setImageResource(R.drawable.flip);
                }

                // Type 2 mirrors left to right into a new bitmap of the same size, so mImageWidth
                // and mImageHeight stay valid and the matrix needs no change.
                zoomBitmap = flip(zoomBitmap, 2);

                // sourceBitmap is made to point at the flipped copy too, which is the bitmap
                // onDestroy later recycles.
                sourceBitmap = zoomBitmap;
                bottomImage.setImageBitmap(sourceBitmap);

            }
        });



    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit panel whose yes button calls finish.
        exitLayout.setVisibility(View.VISIBLE);
    }

    private void showNativeAd_exit() {
        this.AdmobNativeAdLoad2();
    }



    /**
     * When the application class already holds a native ad, a fresh ad_app_install view is
     * populated with it and replaces the placeholder's children; otherwise a new
     * AdmobNativeAdClass is constructed with this activity. Any exception during inflation or
     * population is swallowed, leaving the placeholder as it was.
     */
    public void AdmobNativeAdLoad2() {
        System.out.println("!!!!!!!!!!! ------------------------ ");
        if (MyApplicationClass.nativeAppInstallAd2 != null) {

            try {
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder2);

                // Inflate a layout and add it to the parent ViewGroup.
                NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install, null);

                if (frameLayout != null && adView != null) {
                    new PopulateUnifiedNativeAdView(MyApplicationClass.nativeAppInstallAd2, adView);

                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }

            } catch (Exception ex) {

            }
        } else {

            new AdmobNativeAdClass(this);
        }

    }



    @Override
    protected void onDestroy() {

        // Drops only the pending delayed interstitial runnable posted on the field handler before
        // recycling bitmaps, so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        Runtime.getRuntime().gc();

        // After a flip, sourceBitmap and zoomBitmap are the same object, so this recycle also
        // invalidates zoomBitmap.
        if(sourceBitmap!=null)
            sourceBitmap.recycle();

        RelativeLayout relativeLayout=findViewById(R.id.imageselection);

        relativeLayout.removeAllViews();
        // Deletes the whole cache directory, including the directory itself, by way of deleteDir;
        // any exception is ignored.
        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

        super.onDestroy();
    }
    public void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }
    /**
     * Deletes depth first: children are removed recursively and the directory only after all of
     * them succeed, and the first failure stops the walk and returns false. A plain file is
     * deleted directly; null or a path that is neither file nor directory returns false.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Each capture method copies the view's drawing cache only to learn its size, then allocates
     * an ARGB_8888 bitmap of that size and draws the view into it with draw, returning that second
     * bitmap.
     */
    public Bitmap getScreenShot()
    {
        View view = findViewById(R.id.rootRelative);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Bitmap bitmap2=Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap2);
        view.draw(canvas);
        return bitmap2;
    }
    /**
     * Captures the suit overlay layout the same way; erase and share save the result as
     * temp_img2.png.
     */
    public Bitmap getScreenShotSuitLayout()
    {
        View view = findViewById(R.id.suit_layout);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Bitmap bitmap2=Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap2);
        view.draw(canvas);
        return bitmap2;
    }
    /**
     * Captures the layout holding the transformed photo, so the saved image reflects the current
     * matrix, flip and alpha rather than the raw bitmap.
     */
    public Bitmap getScreenShotZoomLayout()
    {
        View view = findViewById(R.id.zoom_layout);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Bitmap bitmap2=Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap2);
        view.draw(canvas);
        return bitmap2;
    }

    /**
     * Writes the bitmap as a full quality PNG named temp_img.png into the private
     * ManPhotoSuitMontage directory, which getDir creates if needed; each call overwrites the
     * previous file. The directory path is returned rather than the file path, even when the write
     * failed and only a stack trace was printed.
     */
    private String saveToInternalStorage(Bitmap zoomBitmap){

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("ManPhotoSuitMontage", Context.MODE_PRIVATE);
        File imgpath=new File(directory,"temp_img.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgpath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            zoomBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }


    /**
     * Same as saveToInternalStorage but writes temp_img2.png, so the two layers can share one
     * directory path without overwriting each other.
     */
    private String saveToInternalStorage2(Bitmap suitBitmap){

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("ManPhotoSuitMontage", Context.MODE_PRIVATE);
        File imgpath=new File(directory,"temp_img2.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgpath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            suitBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Builds a two-column grid of suit thumbnails inside suitScrollView and stores the base name
     * and prefix in fields, so later suit clicks know which drawable names to load.
     */
    public void ArrayButtonsSuits(int suitCount,String imageStringName,String suitStringPrefix){

            imageBaseName=imageStringName;
            imageResourcePrefix=suitStringPrefix;

            // Clearing first keeps index d equal to suit number d; without it a second build would
            // append after the previous category's ids.
            if(resourceIds.size()!=0) {
                resourceIds.clear();
            }

            //Adding Image Resource Ids in a Dynamic Array List
            for(int d=0;d<suitCount;d++) {
                int identifier = getApplicationContext().getResources().getIdentifier(imageBaseName + d, "drawable",getApplicationContext().getPackageName());
                resourceIds.add(identifier);
            }


            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            linearLayout.requestLayout();
            // Each row spans the width and is a quarter of the screen height tall; each cell is
            // half the screen width by a quarter of the screen height, and each thumbnail button
            // is half the width by a third of the height.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight/4);
            linearLayoutParams.setMargins(3,3,3,3);

            LinearLayout.LayoutParams tableParams=new LinearLayout.LayoutParams(screenWidth/2, screenHeight/4);
            linearLayoutParams.setMargins(3,3,3,3);



            // Arrays are sized to the suit count; slots are filled two per loop pass, with index i
            // going to the left cell and i+1 to the right one.
            suitButtons=new ImageButton[suitCount];
            suitInfoButtons=new ImageButton[suitCount];

            // Steps by two, one row per pass: 26 suits give 13 rows, 24 give 12, and an odd count
            // would leave the last row with only a left cell because of the j check below.
            for (int i=0;i<suitCount;i=i+2) {

                LinearLayout tableRow=new LinearLayout(getApplicationContext());
                tableRow.setOrientation(LinearLayout.HORIZONTAL);
                tableRow.setLayoutParams(linearLayoutParams);

                LinearLayout.LayoutParams imageBtnParams=new LinearLayout.LayoutParams(screenWidth/2,screenHeight/3);
                RelativeLayout relativeLayout1=new RelativeLayout(getApplicationContext());
                relativeLayout1.setLayoutParams(tableParams);
                relativeLayout1.setPadding(3,0,3,0);

                System.out.println("$$$$$$$$ i value "+i);
                if(i<=suitCount) {
                    suitButtons[i] = new ImageButton(getApplicationContext());
                    suitButtons[i].setLayoutParams(imageBtnParams);
                    suitButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    suitButtons[i].setBackgroundColor(Color.parseColor("#EEEEEE"));
                    // The tag carries the suit index; suitClickListener appends it to
                    // imageResourcePrefix to pick the full overlay drawable.
                    suitButtons[i].setTag(i);
                    suitButtons[i].setId(i);
                    suitButtons[i].setImageResource((Integer) resourceIds.get(i));

                    suitButtons[i].setOnClickListener(suitClickListener);

                    // A 40 dp transparent button pinned to the cell's right edge; it gets the same
                    // tag and click listener as the thumbnail, so tapping it selects the same
                    // suit.
                    RelativeLayout.LayoutParams infoBtnParams=new RelativeLayout.LayoutParams((int)(40*density),(int) (40*density));
                    infoBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    suitInfoButtons[i]=new ImageButton(this);
                    suitInfoButtons[i].setLayoutParams(infoBtnParams);
                    suitInfoButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    suitInfoButtons[i].setBackgroundColor(Color.TRANSPARENT);
                    suitInfoButtons[i].setTag(i);
                    suitInfoButtons[i].setId(i);

                    suitInfoButtons[i].setOnClickListener(suitClickListener);

                    relativeLayout1.addView(suitButtons[i]);
                    relativeLayout1.addView(suitInfoButtons[i]);
                    tableRow.addView(relativeLayout1);
                }

                System.out.println("%%%%%%%%%%%%%%%%%%% i "+i);
                int j=i+1;
                System.out.println("%%%%%%%%%%%%%%%%%%% i=i+1 "+j);
                RelativeLayout relativeLayout2=new RelativeLayout(getApplicationContext());
                relativeLayout2.setLayoutParams(tableParams);
                relativeLayout2.setPadding(3,0,3,0);

                // Guards the right-hand cell so the last index never goes past suitCount - 1.
                if(j < suitCount) {
                    suitButtons[j] = new ImageButton(getApplicationContext());
                    suitButtons[j].setLayoutParams(imageBtnParams);
                    suitButtons[j].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    suitButtons[j].setBackgroundColor(Color.parseColor("#EEEEEE"));
                    suitButtons[j].setTag(j);
                    suitButtons[j].setId(j);
                    suitButtons[j].setImageResource((Integer) resourceIds.get(j));
                    suitButtons[j].setOnClickListener(suitClickListener);

                    RelativeLayout.LayoutParams infoBtnParams=new RelativeLayout.LayoutParams((int)(40*density),(int) (40*density));
                    infoBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    suitInfoButtons[j]=new ImageButton(this);
                    suitInfoButtons[j].setLayoutParams(infoBtnParams);
                    suitInfoButtons[j].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    suitInfoButtons[j].setBackgroundColor(Color.TRANSPARENT);
                    suitInfoButtons[j].setTag(j);
                    suitInfoButtons[j].setId(j);

                    suitInfoButtons[j].setOnClickListener(suitClickListener);

                    relativeLayout2.addView(suitButtons[j]);
                    relativeLayout2.addView(suitInfoButtons[j]);
                    tableRow.addView(relativeLayout2);
                }
                linearLayout.addView(tableRow);
            }

            // After attaching the grid, the scroll view is sent back to the top so each rebuild
            // starts at the first row.
            suitScrollView.addView(linearLayout);
            suitScrollView.fullScroll(View.FOCUS_UP);
            suitScrollView.smoothScrollTo(0,0);


    }


    public void   buttonsCreation(){

        LinearLayout mlinearLayout = new LinearLayout(getApplicationContext());
        mlinearLayout.setOrientation(LinearLayout.VERTICAL);
        mlinearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        mlinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * Builds the mirrored copy with a scale matrix: type 1 negates y (vertical flip), type 2
     * negates x (horizontal flip), and any other type returns null without touching the source.
     * The filter flag makes createBitmap smooth the transformed pixels.
     */
    public Bitmap flip(Bitmap src, int type) {
        Matrix matrix = new Matrix();
        if(type == 1){//vertical
            matrix.preScale(1.0f, -1.0f);
        }
        else if(type == 2){//horizontal
            matrix.preScale(-1.0f, 1.0f);
        }
        else{
            return null;
        }

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }



    /**
     * Shared by every thumbnail and info button: the view's tag picks drawable imageResourcePrefix
     * + index, and its bitmap becomes the overlay. The cast needs a bitmap-backed drawable; any
     * other drawable type throws ClassCastException. The grid is then emptied, the panel hidden
     * and the suit button tinted with default_color.
     */
    View.OnClickListener suitClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Context context = Imageselection11.this.getApplicationContext();
            int identifier = context.getResources().getIdentifier(imageResourcePrefix + v.getTag(), "drawable",context.getPackageName());
            selectedDrawable = getResources().getDrawable(identifier);
            suitBitmap = ((BitmapDrawable)selectedDrawable).getBitmap();

            topImage.setImageBitmap(suitBitmap);
            suitScrollView.removeAllViews();
            suitsLayout.setVisibility(View.INVISIBLE);
            selectSuitButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
            suitText.setTextColor(getResources().getColor(R.color.default_color));
        }
    };

    /**
     * Touches the activity receives directly, outside the bottom image's listener, go only to
     * touchScaleDetector and are always reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchScaleDetector.onTouchEvent(ev);
        return true;
    }

    /**
     * Applies a one-shot scale to the bottom image using scaleMatrix, independent of mMatrix and
     * mScaleFactor.
     */
    public class TouchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = 1.0f;
            // Each callback clamps the detector's step to between 0.1 and 0.5 and uses it alone;
            // for example a step of 1.2 gives 0.5 and a step of 0.05 gives 0.1.
            mScaleFactor *= Math.max(0.1f, Math.min(detector.getScaleFactor(), 0.5f));
            scaleMatrix.setScale(mScaleFactor, mScaleFactor);
            bottomImage.setImageMatrix(scaleMatrix);
            return true;
        }
    }

    /**
     * Every event goes to all four detectors first, so their listeners update the shared fields,
     * and then the matrix is rebuilt from those fields; the order matters because the matrix reads
     * the values just changed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);
        mShoveDetector.onTouchEvent(event);

        float focusX = mImageWidth * mScaleFactor / 2;
        float focusY = mImageHeight * mScaleFactor / 2;

        // Scale, then rotate about the scaled centre, then translate that centre to the focus
        // point; for example a 960x1920 photo at scale 0.5 has centre (240, 480), which is rotated
        // in place and then moved onto (mFocusX, mFocusY).
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, focusX, focusY);
        mMatrix.postTranslate(mFocusX - focusX, mFocusY - focusY);

        ImageView view1 = (ImageView) view;
        view1.setImageMatrix(mMatrix);
        // Applies the integer alpha from the shove gesture to the whole image view on each touch.
        view1.setAlpha(mAlpha);

        return true;
    }

    // Move Listener
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Adds the drag delta to the focus point, then clamps x to between 100 and screenWidth
            // + 100 and y to at least 100; y has no upper limit. For example on a 1080 wide screen
            // a focus x of 1250 becomes 1180.
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            if (mFocusX <= 100) {
                mFocusX = 100;
            }
            if (mFocusY <= 100) {
                mFocusY = 100;
            }
            if (mFocusX >= screenWidth + 100) {
                mFocusX = screenWidth + 100;
            }

            return true;
        }
    }

    // Rotate Listener
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Subtracts the detector's delta, so the rotation sign is reversed relative to the
            // detector's reported direction.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    // Scale Listener
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale accumulates across pinch steps and is kept between 0.1 and 10; for example 0.8
            // times a step of 1.5 gives 1.2, and 9 times 1.5 is held at 10.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(.1f, Math.min(mScaleFactor, 10.f));
            return true;
        }
    }

    // Shove Listener
    private class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            mAlpha += detector.getShovePixelsDelta();

            if (mAlpha > 255) {
                mAlpha = 255;
            } else if (mAlpha < 0) {
                mAlpha = 0;
            }

            mAlpha = 255;

            return true;

        }
    }

    /**
     * Reads the single most recent running task and returns true only when its top activity
     * belongs to another package; an empty list, or any exception from the lookup, returns false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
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
     * Scales by the smaller of the two width and height ratios so the result fits both limits with
     * its aspect ratio kept. Example: a 2000x1000 photo into 1080x1920 gives ratios 0.54 and 1.92,
     * so 0.54 is used and the result is 1080x540. Any exception, for example from a null input,
     * returns the input unchanged.
     */
    public Bitmap resizeImageToNewSize(Bitmap outputBitmap, int outputWidth, int outputHeight) {
        try {
            int sourceWidth = outputBitmap.getWidth();
            int sourceHeight = outputBitmap.getHeight();

            float heightScaleFactor = 1.0f;
            float widthScaleFactor = 1.0f;


            heightScaleFactor = (float) outputHeight / (float) sourceHeight;
            widthScaleFactor = (float) outputWidth / (float) sourceWidth;

            float scaleFactor = (widthScaleFactor < heightScaleFactor) ? widthScaleFactor : heightScaleFactor;

            float updatedOutputHeight = sourceHeight * scaleFactor;
            float updatedOutputWidth = sourceWidth * scaleFactor;

            // The float sizes are truncated to int, so a result can be one pixel short of the
            // exact limit.
            return Bitmap.createScaledBitmap(outputBitmap, (int) updatedOutputWidth, (int) (updatedOutputHeight), true);
        } catch (Exception ex) {
            return  outputBitmap;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns a 0-based index in pickimage, and drawable img_(index+1) is loaded;
        // it is fitted to the screen width and the screen height less 120 dp, for example 1920 -
        // 360 = 1560 pixels at density 3.
        if (requestCode == IMAGE_PICKER) {
            if (resultCode == RESULT_OK) {

                Bundle bundle = data.getExtras();
                int i=bundle.getInt("pickimage");

                int identifier=activityContext.getResources().getIdentifier("img_"+(i+1),"drawable", activityContext.getPackageName());
                Bitmap decodeBitmap= BitmapFactory.decodeResource(getResources(),identifier);
                decodeBitmap = resizeImageToNewSize(decodeBitmap,screenWidth,(int)(screenHeight-(120* getResources().getDisplayMetrics().density)));
                topImage.setImageBitmap(decodeBitmap);


            }
        }
        else if (requestCode == Request_Code) {

            // Only result code 2 reloads the photo; the eraser passes back a directory path, and
            // temp_img.png is read from inside it, with any exception during the reload ignored.
            if (resultCode == 2) try {
                String eraseBitmapPath = data.getStringExtra("erase_image");
                try {
                    File f=new File(eraseBitmapPath, "temp_img.png");
                    FileInputStream in = new FileInputStream(f);
                    zoomBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The erased photo is fitted into a square of screen width on each side; for
                // example 960x1920 on a 1080 wide screen becomes 540x1080. The size fields are
                // refreshed so the next onTouch centres it correctly.
                zoomBitmap = resizeImageToNewSize(zoomBitmap,screenWidth,screenWidth);
                mImageWidth = zoomBitmap.getWidth();
                mImageHeight = zoomBitmap.getHeight();
                bottomImage.setImageBitmap(zoomBitmap);
            }
            catch (Exception ignored){
            }
        }



    }

    /**
     * On Android Q and later the image is inserted through MediaStore under
     * Pictures/ManPhotoSuitMontage; earlier versions write into ManPhotoSuitMontage at the root of
     * external storage and register the file by its DATA path. The name suffix ranges from 0 to
     * 999. A null insert result makes requireNonNull throw NullPointerException, which is not
     * caught here. Before Q a failed write returns null. The returned Uri is also kept in
     * savedImageUri.
     */
    public Uri saveBitmap(Bitmap mBitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            // The display name ends in a random number from 0 to 999, so two saves can pick the
            // same name.
            String displayName = "ManPhotoSuitMontage" + new Random().nextInt(1000) + ".png";
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator+"ManPhotoSuitMontage");
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , contentValues);
            savedImageUri = uri;
            try {
                OutputStream fos = contentResolver.openOutputStream(Objects.requireNonNull(uri));
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            System.out.println("#### savedImageUri >Q "+savedImageUri);
        } else {
            // This branch writes the file directly with a FileOutputStream, so a repeated random
            // name overwrites the earlier file of that name.
            String fullPath = Environment.getExternalStorageDirectory() + "/ManPhotoSuitMontage";
            File dir = new File(fullPath);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            // File names here carry an underscore before the number (ManPhotoSuitMontage_42.png),
            // unlike the name used on Q and later.
            String imageFileName = String.format("%s_%d.png","ManPhotoSuitMontage",new Random().nextInt(1000));
            File file = new File(dir, imageFileName);
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
                savedImageUri = null;
                return null;
            }

            // The file is registered in the media store by its absolute DATA path; the Uri
            // returned is a file Uri built from that path, not the Uri the insert produces.
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE,"ManPhotoSuitMontage");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            savedImageUri = Uri.fromFile(file.getAbsoluteFile());
            this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            System.out.println("#### savedImageUri <Q "+savedImageUri);
        }
        return savedImageUri;
    }
    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is in the CONNECTED state;
     * a missing connectivity service or a null list gives false.
     */
    public Boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }
}
