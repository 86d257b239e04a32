/*
 * Builds an editing screen that shows a face picture and a suit picture, read from temporary PNG
 * files, over a changeable background, lets the user place accessory stickers and saves the
 * composed screen as a PNG. onCreate loads and scales both pictures, fills the skin-tone row and
 * wires the toolbar, whose handlers hide other panels before toggling their own. Item grids for
 * four sticker categories are rebuilt into one shared scroll view, and the grid built last sets
 * the drawable prefix the item listeners use. Saving captures the root layout, stores the image
 * and then opens the sharing screen with its Uri.
 */
package com.dalladex.manformalphotosuit;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.manformalphotosuit.Ads.AdmobConsent;
import com.dalladex.manformalphotosuit.Ads.AdmobNativeAdClass;
import com.dalladex.manformalphotosuit.Ads.PopulateUnifiedNativeAdView;
import com.dalladex.manformalphotosuit.openadclasses.ConstantValues;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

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
 * Most state lives in fields shared between the listeners set up in onCreate and the public
 * handler methods, which take the tapped View and switch on its id. Those handlers rely on views
 * and lists that onCreate fills, so onCreate has to complete before any of them runs.
 */
public class Edit_FaceAndBackground extends AppCompatActivity
{
    /**
     * Half the screen width and a quarter of its height in pixels, set once in onCreate. The
     * sticker grids compute these same sizes directly from screenWidth and screenHeight.
     */
    int    halfWidth,quarterHeight;

    /**
     * Gradient and background-image buttons that last received the bgselect highlight.
     * OnClickGradient, OnClickBgImg and onActivityResult clear both before setting one, so after
     * any of them at most one of the two shows the highlight.
     */
    ImageButton selectedGradientButton,selectedBgButton;

    /**
     * Filled by CreateSkinButtons and the four grid builders. itemButtons is replaced on every
     * grid build, so it only holds the category built last, while each overlay array keeps the
     * most recent grid of its own category.
     */
    ImageButton[] skinButtons,itemButtons,hairOverlayButtons,capOverlayButtons,glassOverlayButtons,mustacheOverlayButtons;

    /**
     * Tag of the item tapped last in each category, written by the matching click listener.
     */
    int hairIndex, capIndex,glassIndex,mustacheIndex;
    /**
     * buttonSize is the side of each skin-tone button, one eighth of the screen width, e.g. 135 px
     * on a 1080 px wide screen. selectedColorIndex is the 1-based id of the skin button tapped
     * last.
     */
    int buttonSize, selectedColorIndexDefault =1, selectedColorIndex =1;

    /**
     * Item count of the current sticker category: 41 for hair, 30 for caps, 42 for glasses and 30
     * for mustache, set before each grid build.
     */
    int buttonCount=26;
    float density;
    /**
     * categoryName is passed as the icon drawable prefix and categoryPrefix as the sticker
     * drawable prefix, so item 0 of caps shows the icon cap0 and places the sticker cap_0.
     */
    String categoryName = "cap",categoryPrefix= "cap_";

     /**
      * Hex text read from the erase_image extra in onActivityResult, without a leading #.
      */
     String pickedColor;

    private RewardedInterstitialAd mRewardedAd, mRewardedAd2;

    ImageButton skinToneButton, colorStylesButton, saveButton,stickerButton;

    //adview
    AdView adView;
    /**
     * Display size in pixels from DisplayMetrics, read once in onCreate; grid cells, picture boxes
     * and ad sizes are all derived from it.
     */
    int screenWidth, screenHeight;

    TextView skinToneText, bgColorText, saveText,stickerText;

    /**
     * rootLayout is what getScreenShot captures, including its background and every sticker added
     * to it. colorLayout is the colour menu from which gradientLayout and bgScrollLayout are
     * opened and to which their back buttons return.
     */
    RelativeLayout rootLayout,gradientLayout, exitLayout, bgScrollLayout, colorLayout, stickersLayout;

    Button yesButton, noButton, colorsButton, gradientsButton, bgButton;

    ImageButton backGradientButton, backBgButton;

    ScrollView stickerScrollView;

    /**
     * Shown when saving starts and dismissed by the delayed save runnable.
     */
    ProgressDialog progressDialog;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    final Context context = this;

    ArrayList  itemList= new ArrayList();
    /**
     * Skin-tone hex strings without the leading #, filled by ColorCodeStoreAtArrayList; entry n -
     * 1 belongs to skin button n.
     */
    ArrayList   colorCodes = new ArrayList();
    /**
     * Drawable ids of the icons in the grid being built; cleared and refilled by each grid builder
     * so list position equals the item tag.
     */
    ArrayList<Integer> drawableIds =  new ArrayList<>();
    /**
     * Stickers currently on the canvas, in add order. Its size gates new stickers, the delete
     * callback removes from it and onTop reorders it.
     */
    private ArrayList<View> mViews;

    /**
     * iconPrefix and stickerPrefix hold the prefixes of the grid built last; the click listeners
     * read stickerPrefix, so a tap maps to the category whose grid was built most recently.
     * colorCode is scratch space for ColorCodeStoreAtArrayList.
     */
    String colorCode, iconPrefix, stickerPrefix;

    /**
     * Scaled copies of the decoded pictures, shown in the two image views and recycled in
     * onDestroy.
     */
    Bitmap suitBitmap, zoomBitmap;
    Uri savedImageUri;
    ImageView zoomView,suitView;

    Handler handler = new Handler();

    boolean isBusy=false;
    /**
     * Category of the last tapped item, one of hair, caps, glass or mustache; it holds the text
     * null until the first tap.
     */
    String lastCategory ="null";

    Boolean isReady = false, isApplied=false,isSelected=false,isSet=false;

    HorizontalScrollView  skinScrollView;

    /**
     * Sticker tab rebuilt when the sticker button is pressed. ShowStickers sets it to hairC,
     * capsC, glassC or mustacheC, and the sticker button's switch matches those exact strings.
     */
    String currentTab = "hairC";

    ImageButton  mustacheButton, capButton,  hairButton, glassButton;

    TextView  capsText, hairText,glassesText,mustacheText;

    /**
     * Request code that onActivityResult compares before applying the returned colour text.
     */
    public  static final int COLOR_CODE = 30;

    /**
     * Back first closes an open sticker panel and resets the sticker tool's tint. Only with that
     * panel hidden does it show the exit prompt instead of leaving; the prompt's yes button is
     * what finishes the activity.
     */
    @Override
    public void onBackPressed()
    {

        if (stickersLayout.getVisibility()== View.VISIBLE)
        {
            stickersLayout.setVisibility(View.INVISIBLE );
            stickerButton.setColorFilter(getResources().getColor(R.color.unselected));
            stickerText.setTextColor(getResources().getColor(R.color.unselected));

        }else {
            exitLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, which is why the window
        // setup comes ahead of the layout here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edit__face_and_background);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);




        //--------------------Show Ads Only when consent is given ---------------------------
        if (AdmobConsent.sharedPreferences_consent!=null)
        {
            // Ads load only when the stored consent flag is true and some network reports
            // CONNECTED. With consent prefs present but the flag false, or with no connection, no
            // ad request is made at all.
            if (AdmobConsent.sharedPreferences_consent.getBoolean("consent",false))
            {
                if (isConnectingToInternet())
                {
                    ConstantValues.mInterstitialAd_showing=false;

                    //---------------------------Banner Ads-------------------------------
                    adView = findViewById(R.id.adView);
                    // A default AdRequest with no extra targeting loads the banner into the
                    // layout's adView.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);

                    showNativeAd_exit();

                }
            }

        }else
        {
            // No consent prefs are loaded yet, so an AdmobConsent is constructed with this
            // activity and no ad is requested on this pass.
            new AdmobConsent(this);

        }
//***********************************************
        prefs = getSharedPreferences("ManPhotoSuiteMontage", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.apply();
        prefsEditor.commit();

        skinToneText = findViewById(R.id.skin_tone_text);
        bgColorText= findViewById(R.id.bg_color_text);
        saveText = findViewById(R.id.save_text);

        stickerButton= findViewById(R.id.sticker);
        stickerText= findViewById(R.id.sticker_text);

        stickerScrollView = findViewById( R.id.sticker_scrollview );
        stickersLayout= findViewById( R.id.rel_stickers );
        capsText =  findViewById( R.id.text_caps );
        hairText = findViewById( R.id.text_hairStyles );
        glassesText =  findViewById( R.id.text_glasses );
        mustacheText =  findViewById( R.id.text_mustache );

        bgButton = findViewById(R.id.bg);

        selectedGradientButton = findViewById(R.id.gradient1);

        // bgimg0 starts highlighted while gradient1 is stored unhighlighted. OnClickBgImg clears
        // selectedGradientButton without a null check, and this assignment keeps that field from
        // being null.
        selectedBgButton = findViewById(R.id.bgimg0);
        selectedBgButton.setBackgroundResource(R.drawable.bgselect);

        // Created before any sticker can be added, since every sticker path and callback reads
        // this list.
        mViews = new ArrayList<>();

        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);


        final DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Pixels per dp, used below to turn the 120 dp picture allowance and the 40 dp overlay
        // buttons into pixels.
        density = getResources().getDisplayMetrics().density;
        //----------------------------- adview size

        MyApplicationClass.adViewWidth=screenWidth;
        // Ad size published to the shared application class: full width and the height less 200
        // px, e.g. 1080 x 2140 on a 1080 x 2340 screen.
        MyApplicationClass.adViewHeight=screenHeight-200;

//******************************************************

        exitLayout = findViewById(R.id.exit_layout);
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);

        // The exit prompt stays hidden until onBackPressed shows it.
        exitLayout.setVisibility(View.INVISIBLE);

        skinToneButton =  findViewById(R.id.skin_tone);

        // Confirming leaves the editor; cancelling only hides the prompt and keeps the current
        // work on screen.
        yesButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        noButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });

        skinScrollView =  findViewById(R.id.scrollView_layout_skin);
        // The skin row starts hidden; only the skin-tone button toggles it.
        skinScrollView.setVisibility(View.INVISIBLE);


        halfWidth = screenWidth / 2;

        density = getResources().getDisplayMetrics().density;

        quarterHeight = screenHeight / 4;

        // Eight skin buttons fit across the width, e.g. 1080 / 8 = 135 px each, and the remaining
        // 33 of the 41 tones are reached by scrolling the row.
        buttonSize = screenWidth / 8;

        System.out.println("%%%%%%%%%%%%%% newWidth "+buttonSize+" newheight "+quarterHeight);


        try {
            colorCodes.clear();
            // Must run before CreateSkinButtons, which builds one button per entry. Clearing first
            // keeps a second call from doubling the list. An exception here leaves fewer entries
            // and so fewer buttons.
            ColorCodeStoreAtArrayList(); }
        catch (Exception e)	{
        }

        // Adds its row to skinScrollView, so it has to follow the lookup of that view above.
        CreateSkinButtons();

        colorStylesButton = findViewById(R.id.color_styles);
        saveButton = findViewById(R.id.save);
        colorsButton = findViewById(R.id.colors);
        gradientsButton = findViewById(R.id.gradients);
        backGradientButton = findViewById(R.id.back_gradient);
        backBgButton = findViewById(R.id.back_bg);
        rootLayout = findViewById(R.id.rootRelative);
        gradientLayout = findViewById(R.id.gradient_scroll);
        bgScrollLayout = findViewById(R.id.bg_scroll_layout);
        colorLayout = findViewById(R.id.color_layout);

        zoomView =  findViewById(R.id.imageview_zoom);
        suitView =  findViewById(R.id.imageview_suit);

        // Only the toolbar is visible at start; each bottom panel opens from its own tool.
        colorLayout.setVisibility(View.INVISIBLE);
        gradientLayout.setVisibility(View.INVISIBLE);

        // Each extra names a directory, and the pictures are read from fixed file names inside it.
        // A missing extra gives a null parent, and File then treats the bare file name as the
        // whole path.
        String zoomUri=getIntent().getStringExtra("image_Uri_zoom");
        String suitUri=getIntent().getStringExtra("image_Uri_suit");

        try {
            File f= new File(zoomUri, "temp_img.png");

            // An IOException, including a missing file, is only printed and leaves zoomBitmap null
            // for the check below; decodeStream also returns null for data it cannot decode.
            FileInputStream in = new FileInputStream(f);
            zoomBitmap = BitmapFactory.decodeStream(in) ;
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Without the face picture the screen closes right away, and the early return means no
        // toolbar listener below is ever attached.
        if ( zoomBitmap==null)
        {
            finish();
            return;
        }

        // Fits the picture inside the full width and the screen height less 120 dp, keeping its
        // aspect ratio; e.g. a 1080 x 2340 screen at density 2.75 gives a 1080 x 2010 box.
        zoomBitmap=resizeImageToNewSize(zoomBitmap, screenWidth,(int) (screenHeight-120* density));
        zoomView.setImageBitmap(zoomBitmap);



        try {
            File f= new File(suitUri, "temp_img2.png");

            FileInputStream in = new FileInputStream(f);
            suitBitmap = BitmapFactory.decodeStream(in) ;
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if ( suitBitmap==null)
        {
            finish();
            return;
        }

        // Scaled into the same box as the face picture, so both views come out the same size
        // whenever their sources share an aspect ratio.
        suitBitmap=resizeImageToNewSize(suitBitmap, screenWidth,(int) (screenHeight-120* density));
        suitView.setImageBitmap(suitBitmap);

        // A touch that reaches the root layout ends sticker editing and untints the sticker tool.
        // Returning true claims the gesture, so its later events also come to this listener.
        rootLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit( false );
                }

                stickerButton.setColorFilter(getResources().getColor(R.color.unselected));
                stickerText.setTextColor(getResources().getColor(R.color.unselected));
                return true;
            }

        });

        // Hides the other panels, then rebuilds the grid for the remembered tab on every press,
        // including the press that closes the panel, and finally toggles the panel.
        stickerButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                skinToneButton.setColorFilter(getResources().getColor(R.color.unselected));
                skinToneText.setTextColor(getResources().getColor(R.color.unselected));
                colorStylesButton.setColorFilter(getResources().getColor(R.color.unselected));
                bgColorText.setTextColor(getResources().getColor(R.color.unselected));
                colorLayout.setVisibility(View.INVISIBLE);
                skinScrollView.setVisibility(View.INVISIBLE);
                gradientLayout.setVisibility(View.INVISIBLE);
                bgScrollLayout.setVisibility(View.INVISIBLE);

                changeTextColor();

                stickerScrollView = findViewById( R.id.sticker_scrollview );

                // Only the four tab strings set by ShowStickers match; any other value skips the
                // clearing, so the previous grid stays in the scroll view.
                switch (currentTab)
                {
                    case "hairC":
                        buttonCount=41;
                        categoryName = "hair";
                        categoryPrefix= "hair_";
                        // ScrollView accepts a single direct child and throws
                        // IllegalStateException on a second one. The old grid must therefore be
                        // removed before an ArrayButtons method adds its new container.
                        stickerScrollView.removeAllViews();
                        hairText.setTextColor(getResources().getColor(R.color.selected_color));
                        ArrayButtonsHair(buttonCount,categoryName,categoryPrefix);
                        break;
                    case "capsC":
                        buttonCount=30;
                        categoryName = "cap";
                        categoryPrefix= "cap_";
                        stickerScrollView.removeAllViews();
                        capsText.setTextColor(getResources().getColor(R.color.selected_color));
                        ArrayButtonsCaps(buttonCount,categoryName,categoryPrefix);
                        break;
                    case "glassC":
                        buttonCount=42;
                        categoryName = "glasses";
                        categoryPrefix= "glasses_";
                        stickerScrollView.removeAllViews();
                        glassesText.setTextColor(getResources().getColor(R.color.selected_color));
                        ArrayButtonsGlasses(buttonCount,categoryName,categoryPrefix);
                        break;

                    case "mustacheC":
                        buttonCount=30;
                        categoryName = "mustache";
                        categoryPrefix= "mustache_";
                        stickerScrollView.removeAllViews();
                        mustacheText.setTextColor(getResources().getColor(R.color.selected_color));
                        ArrayButtonsMustache(buttonCount,categoryName,categoryPrefix);
                        break;

                    default: break;
                }

                // Opening the panel tints the sticker tool as selected; closing it returns the
                // tool to the unselected colour.
                if (stickersLayout.getVisibility()==View.INVISIBLE )
                {
                    buttonCount=41;
                    categoryName = "hair";
                    categoryPrefix= "hair_";

                    stickerButton.setColorFilter(getResources().getColor(R.color.selected_color));
                    stickerText.setTextColor(getResources().getColor(R.color.selected_color));

                    stickersLayout.setVisibility(View.VISIBLE );  }
                else   {
                    stickersLayout.setVisibility(View.INVISIBLE );

                    stickerButton.setColorFilter(getResources().getColor(R.color.unselected));
                    stickerText.setTextColor(getResources().getColor(R.color.unselected));}

            }
        });


        // Ends sticker editing and closes the colour, gradient, background and sticker panels,
        // then toggles the skin row together with the skin tool's tint.
        skinToneButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mCurrentView!=null)
                    mCurrentView.setInEdit( false );

                stickersLayout.setVisibility(View.INVISIBLE );
                // A white filter with MULTIPLY leaves the icon unchanged, so it serves as the
                // unselected look. The black filter below turns the icon black to mark it selected.
                colorStylesButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY );
                bgColorText.setTextColor(Color.WHITE );

                colorLayout.setVisibility(View.INVISIBLE);
                gradientLayout.setVisibility(View.INVISIBLE);
                bgScrollLayout.setVisibility(View.INVISIBLE);

                stickerButton.setColorFilter(getResources().getColor(R.color.unselected));
                stickerText.setTextColor(getResources().getColor(R.color.unselected));


                if (skinScrollView.getVisibility()==View.INVISIBLE )
                {
                    skinScrollView.setVisibility(View.VISIBLE );
                    skinToneButton.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY );
                    skinToneText.setTextColor(Color.BLACK);
                }
                else
                {  skinScrollView.setVisibility(View.INVISIBLE );
                    skinToneButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY );
                    skinToneText.setTextColor(Color.WHITE);
                }

            }

        });

        // Ends sticker editing and closes every panel before the capture, then marks the save tool
        // as selected while the save is pending.
        saveButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mCurrentView!=null)
                    mCurrentView.setInEdit( false );

                stickersLayout.setVisibility(View.INVISIBLE );
                skinToneButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY );
                colorStylesButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY );

                stickerButton.setColorFilter(getResources().getColor(R.color.unselected));
                stickerText.setTextColor(getResources().getColor(R.color.unselected));

                colorLayout.setVisibility(View.INVISIBLE);
                skinScrollView.setVisibility(View.INVISIBLE);
                gradientLayout.setVisibility(View.INVISIBLE);
                bgScrollLayout.setVisibility(View.INVISIBLE);

                saveButton.setColorFilter(getResources().getColor(R.color.selected_color));

                bgColorText.setTextColor(Color.WHITE );
                skinToneText.setTextColor(Color.WHITE );
                saveText.setTextColor(getResources().getColor(R.color.selected_color) );

                // Disabling the button keeps a repeated tap from posting a second save while this
                // one is still waiting to run.
                saveButton.setClickable(false);
                progressDialog = ProgressDialog.show( Edit_FaceAndBackground.this, "Please Wait", "Image is saving");

                // The capture runs 500 ms later on the main thread, after this click handler has
                // returned and the progress dialog has been shown.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        // getScreenShot draws the root layout into a new bitmap and saveBitmap
                        // stores it, setting savedImageUri as a side effect that the checks below
                        // read.
                        saveBitmap(getScreenShot());

                        // ShareImage opens only once the picture is written and while this app is
                        // on top. The saved Uri is passed as a string in the "imageToShare-uri"
                        // extra.
                        if (savedImageUri == null)
                        {
                            Toast.makeText(Edit_FaceAndBackground.this, "Image not saved", Toast.LENGTH_SHORT).show();
                        }
                        else if (!isApplicationSentToBackground( Edit_FaceAndBackground.this))
                        {
                            Intent intent =new Intent(Edit_FaceAndBackground.this, ShareImage.class);
                            intent.putExtra("imageToShare-uri",savedImageUri.toString());
                            startActivity(intent);


                            progressDialog.dismiss();
                            saveButton.setColorFilter(getResources().getColor(R.color.unselected));
                            saveText.setTextColor(getResources().getColor(R.color.unselected));
                            saveButton.setClickable(true);
                        }

                        // These lines run on every path, including after ShareImage has started,
                        // so the dialog is dismissed and the save tool ends white and clickable.
                        progressDialog.dismiss();
                        saveButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY );
                        saveText.setTextColor(Color.WHITE );
                        saveButton.setClickable(true);
                    }
                }, 500);

            }
        });

        // Toggles the colour menu, from which the picker, the gradients and the background images
        // are reached; the skin, gradient, background and sticker panels are closed first.
        colorStylesButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                stickersLayout.setVisibility(View.INVISIBLE );
                skinToneButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY );
                gradientLayout.setVisibility(View.INVISIBLE);
                skinScrollView.setVisibility(View.INVISIBLE);
                bgScrollLayout.setVisibility(View.INVISIBLE);

                skinToneText.setTextColor(Color.WHITE );

                stickerButton.setColorFilter(getResources().getColor(R.color.unselected));
                stickerText.setTextColor(getResources().getColor(R.color.unselected));

                if (colorLayout.getVisibility()==View.INVISIBLE)
                {
                    colorStylesButton.setColorFilter(getResources().getColor(R.color.selected_color));
                    colorLayout.setVisibility(View.VISIBLE);
                    bgColorText.setTextColor(getResources().getColor(R.color.selected_color) );
                }
                else
                {
                    colorLayout.setVisibility(View.INVISIBLE);
                    colorStylesButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY );
                    bgColorText.setTextColor(Color.WHITE );
                }
            }
        });

        // Opens the colour wheel only while this app is in front. Picking on the wheel alone
        // changes nothing; only the OK button applies the colour.
        colorsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isApplicationSentToBackground(Edit_FaceAndBackground.this))
                {
                    ColorPickerDialogBuilder
                            .with(Edit_FaceAndBackground.this)
                            .setTitle("Choose color")
                            .initialColor(Color.WHITE)
                            .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                            .density(12)

                            .setOnColorSelectedListener(new OnColorSelectedListener()
                            {
                                @Override
                                public void onColorSelected(int selectedColor)
                                {
                                }
                            })
                            .setPositiveButton("ok", new ColorPickerClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors)
                                {
                                    // The picked ARGB colour replaces any gradient or image
                                    // background on the root layout.
                                    rootLayout.setBackgroundColor(selectedColor);
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })

                            .build().show();

                }
            }
        });

        // Opens or closes the gradient list and always hides the colour menu it was opened from;
        // backGradientButton switches back.
        gradientsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorLayout.setVisibility(View.INVISIBLE);

                if (gradientLayout.getVisibility()==View.INVISIBLE)
                {  	gradientLayout.setVisibility(View.VISIBLE);}
                else
                {  	gradientLayout.setVisibility(View.INVISIBLE);}
            }
        });

        backGradientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gradientLayout.setVisibility(  View.INVISIBLE);
                colorLayout.setVisibility(  View.VISIBLE);
            }
        });

        // Returns from the background-image list to the colour menu.
        backBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorLayout.setVisibility(  View.VISIBLE);
                bgScrollLayout.setVisibility(  View.INVISIBLE);
            }
        });

        // Toggles the background-image list after hiding the colour menu and the gradient list.
        bgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorLayout.setVisibility(View.INVISIBLE);
                gradientLayout.setVisibility(View.INVISIBLE);

                if (bgScrollLayout.getVisibility()==View.INVISIBLE)
                {  	bgScrollLayout.setVisibility(View.VISIBLE);}
                else
                {  	bgScrollLayout.setVisibility(View.INVISIBLE);}
            }
        });
    }
    /**
     * The one sticker in edit mode, or null before any sticker has been added; setCurrentEdit and
     * onEdit switch the previous one off before replacing it.
     */
    private StickerView11 mCurrentView;

    /**
     * Decodes the given drawable into a new sticker view, adds it as the last child of the root
     * layout, records it in mViews and moves edit mode to it.
     */
    private void addStickerView(View view,int drawable) {
        final StickerView11 stickerView = new StickerView11(getApplicationContext());

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable);
        stickerView.setBitmap(bitmap);

        // These callbacks keep mViews and mCurrentView in step with what the sticker views report.
        stickerView.setOperationListener(new StickerView11.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                rootLayout.removeView(stickerView);
                // Records in a static flag that a sticker has been deleted.
                stickerRemoved = true;
            }

            @Override
            public void onEdit(StickerView11 stickerView) {
                // Moves edit mode to the sticker that reported the edit and raises it above the
                // other children of the root layout.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.bringToFront();
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onRotate(StickerView11 stickerView) {
            }

            @Override
            public void onNext(StickerView11 stickerView) {
            }

            @Override
            public void onTop(StickerView11 stickerView) {
                // Moves the sticker to the end of mViews, the place newly added stickers take; one
                // already last is left alone. With [A, B, C], onTop on A gives [B, C, A].
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                View stickerTemp = mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });

        // FILL_PARENT in both directions gives each sticker view the whole root layout to draw and
        // take touches in.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT );
        rootLayout.addView(stickerView, lp);
        rootLayout.setGravity(RelativeLayout.CENTER_IN_PARENT);

        // Listed after it is attached, so the list order matches the order stickers were added to
        // the layout.
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Keeps edit mode on a single sticker: the previous one, if any, is switched off before the
     * new one is switched on.
     */
    private void setCurrentEdit(StickerView11 stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    //-----------------------------------------------Smart Admob Native add ---------------------
    private void showNativeAd_exit()
    {
        AdmobNativeAdLoad2();
    }


    //----------------------------------------------- Smart Admob Native add ---------------------
    public void AdmobNativeAdLoad2() {

        System.out.println("!!!!!!!!!!! ------------------------ " );

        // A native ad already held in the application class is inflated into the ad_app_install
        // layout and swapped into the placeholder; otherwise an AdmobNativeAdClass is constructed
        // with this activity. Exceptions while inflating or populating are dropped, leaving the
        // placeholder as it was at that point.
        if (MyApplicationClass.nativeAppInstallAd2!=null)
        {
            try
            {
                FrameLayout frameLayout =  this.findViewById(R.id.fl_adplaceholder2);
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);

                if (frameLayout!=null && adView!=null)
                {
                    new PopulateUnifiedNativeAdView(MyApplicationClass.nativeAppInstallAd2, adView   );

                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);}
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            new AdmobNativeAdClass(Edit_FaceAndBackground.this );
        }

    }


//*********************** Sticker Array Fill ********

    public void ArrayButtonsHair(int w, String prefix, String prefix2)
    {
        // Builds the grid in three steps: resolve w icon ids, lay them out two per row in a
        // vertical container, then add that container to the sticker scroll view. Each cell holds
        // an icon button and a 40 dp transparent button in its top right corner; both carry the
        // item index as tag and id and share hairClickListener.
        iconPrefix =prefix;
        stickerPrefix = prefix2;

        int id;

        if (drawableIds.size()!=0)
        {  drawableIds.clear(); }

        for ( int a=0; a<w;a++)
        {
            // Icon names join the prefix and the index, e.g. hair7 for index 7; getIdentifier
            // looks the name up among this app's drawables.
            String name =   iconPrefix+a;

            String pkgName = getApplicationContext().getPackageName();

            id = getApplicationContext().getResources().getIdentifier( name, "drawable", pkgName  );

            // Added whatever the lookup returns, so list position stays equal to the item index
            // used as tag.
            drawableIds.add(id);
        }

        LinearLayout mainContainer = new LinearLayout(getApplicationContext());
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainContainer .requestLayout();

        LinearLayout.LayoutParams param;

        // Rows span the full width and a quarter of the screen height, and each cell is half the
        // width, e.g. 540 x 585 px cells on a 1080 x 2340 screen.
        LinearLayout.LayoutParams param_layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / 4);

        param_layoutParam.setMargins(3	,	3	,	3	,	3	);

        RelativeLayout.LayoutParams layoutParam;
        param = new LinearLayout.LayoutParams(screenWidth/2, screenHeight / 4);

        param_layoutParam.setMargins(3	,	3	,	3	,	3	);

        // Fresh arrays sized to the item count; itemButtons is shared by all four grid builders
        // and is replaced here.
        itemButtons = new ImageButton[w];

        hairOverlayButtons = new ImageButton[w];

        // each row holds two items; i is advanced once more inside the body
        for ( int i=0; i<w;i++)
        {
            LinearLayout rowLayout = new LinearLayout(getApplicationContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(param_layoutParam);


            // The icon button asks for a third of the screen height inside a cell a quarter high,
            // e.g. 780 px inside a 585 px cell on a 2340 px screen.
            LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 3);

            RelativeLayout relLayout = new RelativeLayout(getApplicationContext());

            relLayout.setLayoutParams(param);
            relLayout.setPadding(3, 0, 3, 0);

            System.out.println("$$$$$$$$ i value " + i);

            if (i <= w)
            {
                {
                    // Left cell of the row, holding the even index.
                    itemButtons[i] = new ImageButton(getApplicationContext());
                    itemButtons[i].setLayoutParams(param0);
                    itemButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    itemButtons[i].setBackgroundColor(Color.parseColor("#EEEEEE"));
                    itemButtons[i].setTag(i);
                    itemButtons[i].setId(i);
                    itemButtons[i].setImageResource(drawableIds.get(i));
                    itemButtons[i].setOnClickListener(hairClickListener);

                    layoutParam = new RelativeLayout.LayoutParams((int) (40 * density), (int) (40 * density));
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    hairOverlayButtons[i] = new ImageButton(this);
                    hairOverlayButtons[i].setLayoutParams(layoutParam);
                    hairOverlayButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    hairOverlayButtons[i].setBackgroundColor(Color.TRANSPARENT);
                    hairOverlayButtons[i].setTag(i);
                    hairOverlayButtons[i].setId(i);
                    hairOverlayButtons[i].setOnClickListener(hairClickListener);

                    relLayout.addView(itemButtons[i]);
                    relLayout.addView(hairOverlayButtons[i]);

                    rowLayout.addView(relLayout);

                }
            }
            System.out.println("%%%%%%%%%%%%%%%%%%% i " + i);
            // Steps to the odd index for the right cell. With w = 41 the pass starting at 40 fills
            // only the left cell, so the last of the 21 rows holds a single item.
            i++;
            System.out.println("%%%%%%%%%%%%%%%%%%% i=i+1 " + i);

            RelativeLayout relLayout2 = new RelativeLayout(getApplicationContext());

            relLayout2.setLayoutParams(param);
            relLayout2.setPadding(3, 0, 3, 0);

            // With an odd count the last pass finds no item left; the empty right cell is then
            // never added to the row.
            if (i < w)
            {
                {


                    itemButtons[i] = new ImageButton(getApplicationContext());
                    itemButtons[i].setLayoutParams(param0);
                    itemButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    itemButtons[i].setBackgroundColor(Color.parseColor("#EEEEEE"));
                    itemButtons[i].setTag(i);
                    itemButtons[i].setId(i);
                    itemButtons[i].setImageResource(drawableIds.get(i));
                    itemButtons[i].setOnClickListener(hairClickListener);

                    layoutParam = new RelativeLayout.LayoutParams((int) (40 * density), (int) (40 * density));
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    hairOverlayButtons[i] = new ImageButton(this);
                    hairOverlayButtons[i].setLayoutParams(layoutParam);
                    hairOverlayButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    hairOverlayButtons[i].setBackgroundColor(Color.TRANSPARENT);
                    hairOverlayButtons[i].setTag(i);
                    hairOverlayButtons[i].setId(i);
                    hairOverlayButtons[i].setOnClickListener(hairClickListener);


                    relLayout2.addView(itemButtons[i]);
                    relLayout2.addView(hairOverlayButtons[i]);
                    rowLayout.addView(relLayout2);

                }
            }

            mainContainer.addView(rowLayout);
        }

        // Every caller empties the scroll view before this add. The scroll is then reset to the
        // top so a new grid never opens part way down.
        stickerScrollView.addView(mainContainer);
        stickerScrollView.fullScroll(ScrollView.FOCUS_UP);
        stickerScrollView.smoothScrollTo(0, 0);


    }

    /**
     * Handles taps on both the icon and the overlay button of a hair cell, which carry the same
     * tag. The panel closes and the sticker tool is untinted whether or not a sticker was added.
     */
    View.OnClickListener hairClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            hairButton = (ImageButton)view;

            hairIndex = (int) hairButton.getTag();

            lastCategory ="hair";

            Context context = getApplicationContext();
            String pkgName = context.getPackageName();
            // Sticker names join stickerPrefix and the tag, e.g. hair_7 for tag 7, so the sticker
            // drawable pairs with the icon hair7.
            int stickerNum = getApplicationContext().getResources().getIdentifier( stickerPrefix+ hairButton.getTag(), "drawable", pkgName  );

            // The check is > 6, so a seventh sticker is still accepted and only the eighth tap
            // shows the toast.
            if (mViews.size() > 6)
            {
                Toast.makeText(Edit_FaceAndBackground.this, "Please remove some stickers to add more stickers", Toast.LENGTH_SHORT).show();
            }
            else
            {
                addStickerView(view, stickerNum);
            }
            stickersLayout.setVisibility( View.INVISIBLE );

            stickerButton.setColorFilter(getResources().getColor(R.color.unselected));
            stickerText.setTextColor(getResources().getColor(R.color.unselected));

        }

    };

    public void ArrayButtonsCaps(int w, String prefix, String prefix2)
    {
        // Same grid as ArrayButtonsHair for caps. The 30 items give 15 full rows, and
        // taps go to capClickListener.
        iconPrefix =prefix;
        stickerPrefix = prefix2;

        int id;

        if (drawableIds.size()!=0)
        {  drawableIds.clear(); }

        for ( int a=0; a<w;a++)
        {
            String name =   iconPrefix+a;

            String pkgName = getApplicationContext().getPackageName();

            // With the cap prefix this resolves icons cap0 to cap29.
            id = getApplicationContext().getResources().getIdentifier( name, "drawable", pkgName  );

            drawableIds.add(id);
        }

        LinearLayout mainContainer = new LinearLayout(getApplicationContext());
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainContainer .requestLayout();

        LinearLayout.LayoutParams param;

        LinearLayout.LayoutParams param_layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / 4);

        param_layoutParam.setMargins(3	,	3	,	3	,	3	);

        RelativeLayout.LayoutParams layoutParam;
        param = new LinearLayout.LayoutParams(screenWidth/2, screenHeight / 4);

        param_layoutParam.setMargins(3	,	3	,	3	,	3	);

        // Replaces the array that the previous grid build left in itemButtons.
        itemButtons = new ImageButton[w];

        capOverlayButtons = new ImageButton[w];

        // each row holds two items; i is advanced once more inside the body
        for ( int i=0; i<w;i++)
        {
            LinearLayout rowLayout = new LinearLayout(getApplicationContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(param_layoutParam);


            LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 3);

            RelativeLayout relLayout = new RelativeLayout(getApplicationContext());

            relLayout.setLayoutParams(param);
            relLayout.setPadding(3, 0, 3, 0);

            System.out.println("$$$$$$$$ i value " + i);

            if (i <= w)
            {
                {
                    itemButtons[i] = new ImageButton(getApplicationContext());
                    itemButtons[i].setLayoutParams(param0);
                    itemButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    itemButtons[i].setBackgroundColor(Color.parseColor("#EEEEEE"));
                    itemButtons[i].setTag(i);
                    itemButtons[i].setId(i);
                    itemButtons[i].setImageResource(drawableIds.get(i));
                    itemButtons[i].setOnClickListener(capClickListener);

                    layoutParam = new RelativeLayout.LayoutParams((int) (40 * density), (int) (40 * density));
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    capOverlayButtons[i] = new ImageButton(this);
                    capOverlayButtons[i].setLayoutParams(layoutParam);
                    capOverlayButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    capOverlayButtons[i].setBackgroundColor(Color.TRANSPARENT);
                    capOverlayButtons[i].setTag(i);
                    capOverlayButtons[i].setId(i);
                    capOverlayButtons[i].setOnClickListener(capClickListener);

                    relLayout.addView(itemButtons[i]);
                    relLayout.addView(capOverlayButtons[i]);

                    rowLayout.addView(relLayout);

                }
            }
            System.out.println("%%%%%%%%%%%%%%%%%%% i " + i);
            i++;
            System.out.println("%%%%%%%%%%%%%%%%%%% i=i+1 " + i);

            RelativeLayout relLayout2 = new RelativeLayout(getApplicationContext());

            relLayout2.setLayoutParams(param);
            relLayout2.setPadding(3, 0, 3, 0);

            if (i < w)
            {
                {


                    itemButtons[i] = new ImageButton(getApplicationContext());
                    itemButtons[i].setLayoutParams(param0);
                    itemButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    itemButtons[i].setBackgroundColor(Color.parseColor("#EEEEEE"));
                    itemButtons[i].setTag(i);
                    itemButtons[i].setId(i);
                    itemButtons[i].setImageResource(drawableIds.get(i));
                    itemButtons[i].setOnClickListener(capClickListener);

                    layoutParam = new RelativeLayout.LayoutParams((int) (40 * density), (int) (40 * density));
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    capOverlayButtons[i] = new ImageButton(this);
                    capOverlayButtons[i].setLayoutParams(layoutParam);
                    capOverlayButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    capOverlayButtons[i].setBackgroundColor(Color.TRANSPARENT);
                    capOverlayButtons[i].setTag(i);
                    capOverlayButtons[i].setId(i);
                    capOverlayButtons[i].setOnClickListener(capClickListener);


                    relLayout2.addView(itemButtons[i]);
                    relLayout2.addView(capOverlayButtons[i]);

                    rowLayout.addView(relLayout2);

                }
            }

            mainContainer.addView(rowLayout);
        }

        stickerScrollView.addView(mainContainer);
        stickerScrollView.fullScroll(ScrollView.FOCUS_UP);
        stickerScrollView.smoothScrollTo(0, 0);


    }

    /**
     * Same flow as hairClickListener: tag 4 with stickerPrefix cap_ places the drawable cap_4,
     * under the same limit of seven stickers.
     */
    View.OnClickListener capClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            capButton = (ImageButton)view;

            capIndex = (int) capButton.getTag();

            lastCategory ="caps";

            Context context = getApplicationContext();
            String pkgName = context.getPackageName();
            int stickerNum = getApplicationContext().getResources().getIdentifier( stickerPrefix+ capButton.getTag(), "drawable", pkgName  );

            if (mViews.size() > 6)
            {
                Toast.makeText(Edit_FaceAndBackground.this, "Please remove some stickers to add more stickers", Toast.LENGTH_SHORT).show();
            }
            else
            {
                addStickerView(view, stickerNum);
            }

            stickersLayout.setVisibility( View.INVISIBLE );

            stickerButton.setColorFilter(getResources().getColor(R.color.unselected));
            stickerText.setTextColor(getResources().getColor(R.color.unselected));

        }


    };

    /**
     * Builds the glasses grid the same way as ArrayButtonsHair; its 42 items fill 21 complete rows
     * and taps go to glassClickListener.
     */
    public void ArrayButtonsGlasses(int w, String prefix, String prefix2)
    {
        iconPrefix =prefix;
        stickerPrefix = prefix2;

        int id;

        if (drawableIds.size()!=0)
        {  drawableIds.clear(); }

        for ( int a=0; a<w;a++)
        {
            String name =   iconPrefix+a;

            String pkgName = getApplicationContext().getPackageName();

            id = getApplicationContext().getResources().getIdentifier( name, "drawable", pkgName  );

            drawableIds.add(id);
        }

        LinearLayout mainContainer = new LinearLayout(getApplicationContext());
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainContainer .requestLayout();

        LinearLayout.LayoutParams param;

        LinearLayout.LayoutParams param_layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / 4);

        param_layoutParam.setMargins(3	,	3	,	3	,	3	);

        RelativeLayout.LayoutParams layoutParam;
        param = new LinearLayout.LayoutParams(screenWidth/2, screenHeight / 4);

        param_layoutParam.setMargins(3	,	3	,	3	,	3	);

        itemButtons = new ImageButton[w];

        glassOverlayButtons = new ImageButton[w];

        // each row holds two items; i is advanced once more inside the body
        for ( int i=0; i<w;i++)
        {
            LinearLayout rowLayout = new LinearLayout(getApplicationContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(param_layoutParam);


            LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 3);

            RelativeLayout relLayout = new RelativeLayout(getApplicationContext());

            relLayout.setLayoutParams(param);
            relLayout.setPadding(3, 0, 3, 0);

            System.out.println("$$$$$$$$ i value " + i);

            if (i <= w)
            {
                {
                    itemButtons[i] = new ImageButton(getApplicationContext());
                    itemButtons[i].setLayoutParams(param0);
                    itemButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    itemButtons[i].setBackgroundColor(Color.parseColor("#EEEEEE"));
                    itemButtons[i].setTag(i);
                    itemButtons[i].setId(i);
                    itemButtons[i].setImageResource(drawableIds.get(i));
                    itemButtons[i].setOnClickListener(glassClickListener);

                    layoutParam = new RelativeLayout.LayoutParams((int) (40 * density), (int) (40 * density));
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    glassOverlayButtons[i] = new ImageButton(this);
                    glassOverlayButtons[i].setLayoutParams(layoutParam);
                    glassOverlayButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    glassOverlayButtons[i].setBackgroundColor(Color.TRANSPARENT);
                    glassOverlayButtons[i].setTag(i);
                    glassOverlayButtons[i].setId(i);
                    glassOverlayButtons[i].setOnClickListener(glassClickListener);

                    relLayout.addView(itemButtons[i]);
                    relLayout.addView(glassOverlayButtons[i]);

                    rowLayout.addView(relLayout);

                }
            }
            System.out.println("%%%%%%%%%%%%%%%%%%% i " + i);
            i++;
            System.out.println("%%%%%%%%%%%%%%%%%%% i=i+1 " + i);

            RelativeLayout relLayout2 = new RelativeLayout(getApplicationContext());

            relLayout2.setLayoutParams(param);
            relLayout2.setPadding(3, 0, 3, 0);

            if (i < w)
            {
                {


                    itemButtons[i] = new ImageButton(getApplicationContext());
                    itemButtons[i].setLayoutParams(param0);
                    itemButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    itemButtons[i].setBackgroundColor(Color.parseColor("#EEEEEE"));
                    itemButtons[i].setTag(i);
                    itemButtons[i].setId(i);
                    itemButtons[i].setImageResource(drawableIds.get(i));
                    itemButtons[i].setOnClickListener(glassClickListener);

                    layoutParam = new RelativeLayout.LayoutParams((int) (40 * density), (int) (40 * density));
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    glassOverlayButtons[i] = new ImageButton(this);
                    glassOverlayButtons[i].setLayoutParams(layoutParam);
                    glassOverlayButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    glassOverlayButtons[i].setBackgroundColor(Color.TRANSPARENT);
                    glassOverlayButtons[i].setTag(i);
                    glassOverlayButtons[i].setId(i);
                    glassOverlayButtons[i].setOnClickListener(glassClickListener);


                    relLayout2.addView(itemButtons[i]);
                    relLayout2.addView(glassOverlayButtons[i]);
                    rowLayout.addView(relLayout2);

                }
            }

            mainContainer.addView(rowLayout);
        }

        stickerScrollView.addView(mainContainer);
        stickerScrollView.fullScroll(ScrollView.FOCUS_UP);
        stickerScrollView.smoothScrollTo(0, 0);


    }

    /**
     * Places the glasses sticker for the tapped tag, e.g. glasses_12 for tag 12, under the same
     * limit of seven stickers, and then closes the panel.
     */
    View.OnClickListener glassClickListener =new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            glassButton = (ImageButton)view;

            glassIndex = (int) glassButton.getTag();

            lastCategory ="glass";

            Context context = getApplicationContext();
            String pkgName = context.getPackageName();
            int stickerNum = getApplicationContext().getResources().getIdentifier( stickerPrefix+ glassButton.getTag(), "drawable", pkgName  );


            if (mViews.size() > 6)
            {
                Toast.makeText(Edit_FaceAndBackground.this, "Please remove some stickers to add more stickers", Toast.LENGTH_SHORT).show();
            }
            else
            {
                addStickerView(view, stickerNum);
            }

            stickersLayout.setVisibility( View.INVISIBLE );

            stickerButton.setColorFilter(getResources().getColor(R.color.unselected));
            stickerText.setTextColor(getResources().getColor(R.color.unselected));

        }

    };

    /**
     * Builds the mustache grid the same way as ArrayButtonsHair; its 30 items fill 15 complete
     * rows and taps go to mustacheClickListener.
     */
    public void ArrayButtonsMustache(int w, String prefix, String prefix2)
    {
        iconPrefix =prefix;
        stickerPrefix = prefix2;

        int id;

        if (drawableIds.size()!=0)
        {  drawableIds.clear(); }

        for ( int a=0; a<w;a++)
        {
            String name =   iconPrefix+a;

            String pkgName = getApplicationContext().getPackageName();

            id = getApplicationContext().getResources().getIdentifier( name, "drawable", pkgName  );

            drawableIds.add(id);
        }

        LinearLayout mainContainer = new LinearLayout(getApplicationContext());
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainContainer .requestLayout();

        LinearLayout.LayoutParams param;

        LinearLayout.LayoutParams param_layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / 4);

        param_layoutParam.setMargins(3	,	3	,	3	,	3	);

        RelativeLayout.LayoutParams layoutParam;
        param = new LinearLayout.LayoutParams(screenWidth/2, screenHeight / 4);

        param_layoutParam.setMargins(3	,	3	,	3	,	3	);

        itemButtons = new ImageButton[w];

        mustacheOverlayButtons = new ImageButton[w];

        // each row holds two items; i is advanced once more inside the body
        for ( int i=0; i<w;i++)
        {
            LinearLayout rowLayout = new LinearLayout(getApplicationContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(param_layoutParam);


            LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 3);

            RelativeLayout relLayout = new RelativeLayout(getApplicationContext());

            relLayout.setLayoutParams(param);
            relLayout.setPadding(3, 0, 3, 0);

            System.out.println("$$$$$$$$ i value " + i);

            if (i <= w)
            {
                {
                    itemButtons[i] = new ImageButton(getApplicationContext());
                    itemButtons[i].setLayoutParams(param0);
                    itemButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    itemButtons[i].setBackgroundColor(Color.parseColor("#EEEEEE"));
                    itemButtons[i].setTag(i);
                    itemButtons[i].setId(i);
                    itemButtons[i].setImageResource(drawableIds.get(i));
                    itemButtons[i].setOnClickListener(mustacheClickListener);

                    layoutParam = new RelativeLayout.LayoutParams((int) (40 * density), (int) (40 * density));
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    mustacheOverlayButtons[i] = new ImageButton(this);
                    mustacheOverlayButtons[i].setLayoutParams(layoutParam);
                    mustacheOverlayButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mustacheOverlayButtons[i].setBackgroundColor(Color.TRANSPARENT);
                    mustacheOverlayButtons[i].setTag(i);
                    mustacheOverlayButtons[i].setId(i);
                    mustacheOverlayButtons[i].setOnClickListener(mustacheClickListener);

                    relLayout.addView(itemButtons[i]);
                    relLayout.addView(mustacheOverlayButtons[i]);

                    rowLayout.addView(relLayout);

                }
            }
            System.out.println("%%%%%%%%%%%%%%%%%%% i " + i);
            i++;
            System.out.println("%%%%%%%%%%%%%%%%%%% i=i+1 " + i);

            RelativeLayout relLayout2 = new RelativeLayout(getApplicationContext());

            relLayout2.setLayoutParams(param);
            relLayout2.setPadding(3, 0, 3, 0);

            if (i < w)
            {
                {


                    itemButtons[i] = new ImageButton(getApplicationContext());
                    itemButtons[i].setLayoutParams(param0);
                    itemButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    itemButtons[i].setBackgroundColor(Color.parseColor("#EEEEEE"));
                    itemButtons[i].setTag(i);
                    itemButtons[i].setId(i);
                    itemButtons[i].setImageResource(drawableIds.get(i));
                    itemButtons[i].setOnClickListener(mustacheClickListener);

                    layoutParam = new RelativeLayout.LayoutParams((int) (40 * density), (int) (40 * density));
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    mustacheOverlayButtons[i] = new ImageButton(this);
                    mustacheOverlayButtons[i].setLayoutParams(layoutParam);
                    mustacheOverlayButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mustacheOverlayButtons[i].setBackgroundColor(Color.TRANSPARENT);
                    mustacheOverlayButtons[i].setTag(i);
                    mustacheOverlayButtons[i].setId(i);
                    mustacheOverlayButtons[i].setOnClickListener(mustacheClickListener);


                    relLayout2.addView(itemButtons[i]);
                    relLayout2.addView(mustacheOverlayButtons[i]);

                    rowLayout.addView(relLayout2);

                }
            }

            mainContainer.addView(rowLayout);
        }

        stickerScrollView.addView(mainContainer);
        stickerScrollView.fullScroll(ScrollView.FOCUS_UP);
        stickerScrollView.smoothScrollTo(0, 0);


    }

    /**
     * Unlike the other three item listeners this one first resets all four tab labels, so after a
     * mustache tap no tab label shows as selected.
     */
    View.OnClickListener mustacheClickListener =new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            changeTextColor();

            mustacheButton = (ImageButton)view;

            mustacheIndex = (int) mustacheButton.getTag();

            lastCategory ="mustache";

            Context context = getApplicationContext();
            String pkgName = context.getPackageName();
            int stickerNum = getApplicationContext().getResources().getIdentifier( stickerPrefix+ mustacheButton.getTag(), "drawable", pkgName  );

            if (mViews.size() > 6)
            {
                Toast.makeText(Edit_FaceAndBackground.this, "Please remove some stickers to add more stickers", Toast.LENGTH_SHORT).show();
            }
            else
            {
                addStickerView(view, stickerNum);
            }

            stickersLayout.setVisibility( View.INVISIBLE );

            stickerButton.setColorFilter(getResources().getColor(R.color.unselected));
            stickerText.setTextColor(getResources().getColor(R.color.unselected));

        }

    };

    /**
     * Resets the four sticker tab labels to the unselected colour; callers then colour the active
     * label.
     */
    public void changeTextColor()
    {
        capsText.setTextColor(getResources().getColor (R.color.unselected));
        hairText .setTextColor(getResources().getColor (R.color.unselected));
        glassesText .setTextColor(getResources().getColor (R.color.unselected));
        mustacheText .setTextColor(getResources().getColor (R.color.unselected));

    }


//**************************** Gradients STarts **********************

    public void OnClickGradient(View v)
    {

        // Clears the highlight from the previous gradient and from the background-image button, so
        // after a choice only the chosen gradient shows bgselect. The tapped view's id selects one
        // of twenty gradient drawables for the root layout.
        if (selectedGradientButton!=null)
            selectedGradientButton.setBackgroundResource( 0 );

        selectedBgButton.setBackgroundResource( 0 );

        switch (v.getId())
        {
            case R.id.gradient1:
                selectedGradientButton = findViewById(R.id.gradient1);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient1 ) );
                break;

            case R.id.gradient2:
                selectedGradientButton = findViewById(R.id.gradient2);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient2 ) );
                break;

            case R.id.gradient3:
                selectedGradientButton = findViewById(R.id.gradient3);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient3 ) );
                break;

            case R.id.gradient4:
                selectedGradientButton = findViewById(R.id.gradient4);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient4 ) );
                break;

            case R.id.gradient5:

                selectedGradientButton = findViewById(R.id.gradient5);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient5 ) );
                break;

            case R.id.gradient6:
                selectedGradientButton = findViewById(R.id.gradient6);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient6 ) );
                break;

            case R.id.gradient7:
                selectedGradientButton = findViewById(R.id.gradient7);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient7 ) );
                break;

            case R.id.gradient8:
                selectedGradientButton = findViewById(R.id.gradient8);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient8 ) );
                break;

            case R.id.gradient9:
                selectedGradientButton = findViewById(R.id.gradient9);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient9 ) );
                break;

            case R.id.gradient10:
                selectedGradientButton = findViewById(R.id.gradient10);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient10 ) );
                break;

            case R.id.gradient11:
                selectedGradientButton = findViewById(R.id.gradient11);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient11 ) );
                break;

            case R.id.gradient12:
                selectedGradientButton = findViewById(R.id.gradient12);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient12 ) );
                break;

            case R.id.gradient13:
                selectedGradientButton = findViewById(R.id.gradient13);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient13 ) );
                break;

            case R.id.gradient14:
                selectedGradientButton = findViewById(R.id.gradient14);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient14 ) );
                break;

            case R.id.gradient15:
                selectedGradientButton = findViewById(R.id.gradient15);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient15 ) );
                break;

            case R.id.gradient16:
                selectedGradientButton = findViewById(R.id.gradient16);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient16 ) );
                break;

            case R.id.gradient17:
                selectedGradientButton = findViewById(R.id.gradient17);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient17 ) );
                break;

            case R.id.gradient18:
                selectedGradientButton = findViewById(R.id.gradient18);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient18 ) );
                break;

            case R.id.gradient19:
                selectedGradientButton = findViewById(R.id.gradient19);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient19 ) );
                break;

            case R.id.gradient20:
                selectedGradientButton = findViewById(R.id.gradient20);
                rootLayout.setBackgroundDrawable(  getResources().getDrawable( R.drawable.gradient20 ) );
                break;

            default:
                // An id outside the twenty cases returns here, leaving both highlights cleared and
                // the background unchanged.
                return;
        }

        // Applied once after the switch, so each case only has to record which button was chosen.
        selectedGradientButton.setBackgroundResource( R.drawable.bgselect );
    }


    //************* Set Backgrounds *********
    public void OnClickBgImg(View v)
    {

        // Mirrors OnClickGradient for the 35 image buttons bgimg0 to bgimg34, clearing the
        // gradient highlight so only the chosen image button stays highlighted.
        if (selectedBgButton!=null)
            selectedBgButton.setBackgroundResource( 0 );

        selectedGradientButton.setBackgroundResource( 0 );

        switch ( v.getId() )
        {
            case R.id.bgimg0:
                selectedBgButton = findViewById(R.id.bgimg0);
                // Resource 0 removes the background drawable, leaving the layout with no
                // background.
                rootLayout.setBackgroundResource(0);
                break;

            case R.id.bgimg1:
                selectedBgButton = findViewById(R.id.bgimg1);
                rootLayout.setBackgroundResource( R.drawable.bg_1 );
                break;

            case R.id.bgimg2:
                selectedBgButton = findViewById(R.id.bgimg2);
                rootLayout.setBackgroundResource( R.drawable.bg_2 );
                break;

            case R.id.bgimg3:
                selectedBgButton = findViewById(R.id.bgimg3);
                rootLayout.setBackgroundResource( R.drawable.bg_3 );

                break;

            case R.id.bgimg4:
                selectedBgButton = findViewById(R.id.bgimg4);
                rootLayout.setBackgroundResource( R.drawable.bg_4 );
                break;

            case R.id.bgimg5:
                selectedBgButton = findViewById(R.id.bgimg5);
                rootLayout.setBackgroundResource( R.drawable.bg_5 );
                break;

            case R.id.bgimg6:
                selectedBgButton = findViewById(R.id.bgimg6);
                rootLayout.setBackgroundResource( R.drawable.bg_6 );
                break;

            case R.id.bgimg7:
                selectedBgButton = findViewById(R.id.bgimg7);
                rootLayout.setBackgroundResource( R.drawable.bg_7 );
                break;

            case R.id.bgimg8:
                selectedBgButton = findViewById(R.id.bgimg8);
                rootLayout.setBackgroundResource( R.drawable.bg_8 );
                break;

            case R.id.bgimg9:
                selectedBgButton = findViewById(R.id.bgimg9);
                rootLayout.setBackgroundResource( R.drawable.bg_9 );
                break;

            case R.id.bgimg10:
                selectedBgButton = findViewById(R.id.bgimg10);
                rootLayout.setBackgroundResource( R.drawable.bg_10 );
                break;

            case R.id.bgimg11:
                selectedBgButton = findViewById(R.id.bgimg11);
                rootLayout.setBackgroundResource( R.drawable.bg_11 );
                break;

            case R.id.bgimg12:
                selectedBgButton = findViewById(R.id.bgimg12);
                rootLayout.setBackgroundResource( R.drawable.bg_12 );
                break;

            case R.id.bgimg13:
                selectedBgButton = findViewById(R.id.bgimg13);
                rootLayout.setBackgroundResource( R.drawable.bg_13 );
                break;

            case R.id.bgimg14:
                selectedBgButton = findViewById(R.id.bgimg14);
                rootLayout.setBackgroundResource( R.drawable.bg_14 );
                break;

            case R.id.bgimg15:
                selectedBgButton = findViewById(R.id.bgimg15);
                rootLayout.setBackgroundResource( R.drawable.bg_15 );
                break;

            case R.id.bgimg16:
                selectedBgButton = findViewById(R.id.bgimg16);
                rootLayout.setBackgroundResource( R.drawable.bg_16 );
                break;

            case R.id.bgimg17:
                selectedBgButton = findViewById(R.id.bgimg17);
                rootLayout.setBackgroundResource( R.drawable.bg_17 );
                break;

            case R.id.bgimg18:
                selectedBgButton = findViewById(R.id.bgimg18);
                rootLayout.setBackgroundResource( R.drawable.bg_18 );
                break;

            case R.id.bgimg19:
                selectedBgButton = findViewById(R.id.bgimg19);
                rootLayout.setBackgroundResource( R.drawable.bg_19 );
                break;

            case R.id.bgimg20:
                selectedBgButton = findViewById(R.id.bgimg20);
                rootLayout.setBackgroundResource( R.drawable.bg_20 );
                break;

            case R.id.bgimg21:
                selectedBgButton = findViewById(R.id.bgimg21);
                rootLayout.setBackgroundResource( R.drawable.bg_21 );
                break;

            case R.id.bgimg22:
                selectedBgButton = findViewById(R.id.bgimg22);
                rootLayout.setBackgroundResource( R.drawable.bg_22 );
                break;

            case R.id.bgimg23:
                selectedBgButton = findViewById(R.id.bgimg23);
                rootLayout.setBackgroundResource( R.drawable.bg_23 );
                break;

            case R.id.bgimg24:
                selectedBgButton = findViewById(R.id.bgimg24);
                rootLayout.setBackgroundResource( R.drawable.bg_24 );
                break;

            case R.id.bgimg25:
                selectedBgButton = findViewById(R.id.bgimg25);
                rootLayout.setBackgroundResource( R.drawable.bg_25 );
                break;

            case R.id.bgimg26:
                selectedBgButton = findViewById(R.id.bgimg26);
                rootLayout.setBackgroundResource( R.drawable.bg_26 );
                break;

            case R.id.bgimg27:
                selectedBgButton = findViewById(R.id.bgimg27);
                rootLayout.setBackgroundResource( R.drawable.bg_27 );
                break;

            case R.id.bgimg28:
                selectedBgButton = findViewById(R.id.bgimg28);
                rootLayout.setBackgroundResource( R.drawable.bg_28 );
                break;

            case R.id.bgimg29:
                selectedBgButton = findViewById(R.id.bgimg29);
                rootLayout.setBackgroundResource( R.drawable.bg_29 );
                break;

            case R.id.bgimg30:
                selectedBgButton = findViewById(R.id.bgimg30);
                rootLayout.setBackgroundResource( R.drawable.bg_30 );
                break;

            case R.id.bgimg31:
                selectedBgButton = findViewById(R.id.bgimg31);
                rootLayout.setBackgroundResource( R.drawable.bg_31 );
                break;

            case R.id.bgimg32:
                selectedBgButton = findViewById(R.id.bgimg32);
                rootLayout.setBackgroundResource( R.drawable.bg_32 );
                break;

            case R.id.bgimg33:
                selectedBgButton = findViewById(R.id.bgimg33);
                rootLayout.setBackgroundResource( R.drawable.bg_33 );
                break;

            case R.id.bgimg34:
                selectedBgButton = findViewById(R.id.bgimg34);
                rootLayout.setBackgroundResource( R.drawable.bg_34 );
                break;

            default:
                // Unknown ids return with both highlights cleared and the background unchanged.
                return;
        }

        selectedBgButton.setBackgroundResource(R.drawable.bgselect);
    }

    // skin color
    public void CreateSkinButtons()
    {
        // Builds one horizontal row with a round button per colour code, each inside its own white
        // cell, and tints each button with its code.
        LinearLayout rowLayout = new LinearLayout( this );
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        // One slot longer than the list, so button i can sit at index i for i from 1 to the list
        // size; slot 0 stays null. With 41 codes, buttons 1 to 41 use codes 0 to 40.
        skinButtons = new ImageButton[colorCodes.size()+1];

        LinearLayout cellLayout;

        for (int i = 1; i < colorCodes.size()+1; i++)
        {
            cellLayout = new LinearLayout(this);
            cellLayout.setOrientation(LinearLayout.HORIZONTAL);
            cellLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            cellLayout.setTag(i);

            skinButtons[i] = new ImageButton(getApplicationContext());
            skinButtons[i].setLayoutParams(new LinearLayout.LayoutParams( buttonSize, buttonSize ));
            skinButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            skinButtons[i].setBackgroundColor(Color.parseColor("#00ffffff"));

            skinButtons[i].setBackgroundColor(Color.TRANSPARENT);
            skinButtons[i].setImageResource(R.drawable.circle);

            skinButtons[i].setTag(i);
            // The id doubles as the 1-based key colorClickListener uses to look up the colour, so
            // it has to stay equal to i.
            skinButtons[i].setId(i);
            
            // MULTIPLY tints the circle drawable with the code, so each button previews the tone
            // it applies.
            skinButtons[i].setColorFilter(Color.parseColor("#"+colorCodes.get(i-1)), android.graphics.PorterDuff.Mode.MULTIPLY);

            skinButtons[i].setOnClickListener(colorClickListener);
            cellLayout.addView(skinButtons[i]);
            rowLayout.addView(cellLayout);


        }
        // The skin row is added only once. Calling CreateSkinButtons again without removing it
        // first would throw, because HorizontalScrollView hosts only one direct child.
        skinScrollView.addView(rowLayout);

    }

    /**
     * Reads the tapped button's id and tints the face picture with entry id - 1, e.g. button 1
     * uses the first code. setColorFilter replaces any earlier filter, so successive taps do not
     * stack.
     */
    View.OnClickListener colorClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            BlinkAnimation(v);


            int id = v.getId();

            zoomView.setColorFilter(Color.parseColor( "#"+colorCodes.get(id-1) ), colorFilterMode);

            selectedColorIndex= id;
        }
    };
    /**
     * MULTIPLY scales each colour channel of the picture by the tone, so white areas take the tone
     * fully and dark areas stay dark.
     */
    PorterDuff.Mode colorFilterMode = PorterDuff.Mode.MULTIPLY;

    /**
     * Animates the tapped view's background from white to cyan and back to white over 500 ms.
     * ArgbEvaluator blends each colour channel separately, whereas plain integer interpolation of
     * packed colours would pass through unrelated hues.
     */
    @SuppressLint("WrongConstant")
    public void BlinkAnimation(View v)
    {
        final int start = Color.WHITE;

        final int end = Color.CYAN;

        int animationDuration = 500; // 500ms = 0.5s
        ObjectAnimator colorFade = ObjectAnimator.ofInt(v, "backgroundColor", start, end, start);
        colorFade.setDuration(animationDuration);
        colorFade.setEvaluator(new ArgbEvaluator());
        colorFade.setRepeatMode(ObjectAnimator.REVERSE);
        colorFade.start();
    }

    /**
     * Appends 41 hex codes in case order; every index from 0 to 40 has a case, so colorCode is
     * always assigned before each add. Codes are stored without the # that callers prepend for
     * Color.parseColor.
     */
    public void ColorCodeStoreAtArrayList()
    {
        for ( int x=0; x<41;x++)
        {
            switch ( x )
            {
                case 0:
                    colorCode= "FFDBAC";
                    break;
                case 1:
                    colorCode= "DBB399";
                    break;
                case 2:
                    colorCode= "F1C27D";
                    break;
                case 3:
                    colorCode= "E0AC69";
                    break;
                case 4:
                    colorCode= "E1AC88";
                    break;
                case 5:
                    colorCode= "FFDFC4";
                    break;
                case 6:
                    colorCode= "E5B08D";
                    break;
                case 7:
                    colorCode= "F0D5BE";
                    break;
                case 8:
                    colorCode= "FFC299";
                    break;
                case 9:
                    colorCode= "EECEB3";
                    break;
                case 10:
                    colorCode= "E1B899";
                    break;
                case 11:
                    colorCode= "FFD3B5";
                    break;
                case 12:
                    colorCode= "C1A692";
                    break;
                case 13:
                    colorCode= "DBCCC1";
                    break;
                case 14:
                    colorCode= "E5C298";
                    break;
                case 15:
                    colorCode= "FFDCB2";
                    break;
                case 16:
                    colorCode= "D7BFAE";
                    break;
                case 17:
                    colorCode= "EFD2BD";
                    break;
                case 18:
                    colorCode= "F4E1D4";
                    break;
                case 19:
                    colorCode= "E5B887";
                    break;
                case 20:
                    colorCode= "E7CEC9";
                    break;
                case 21:
                    colorCode= "F6E4DD";
                    break;
                case 22:
                    colorCode= "E7955A";
                    break;
                case 23:
                    colorCode= "F0DDD0";
                    break;
                case 24:
                    colorCode= "F0D0CA";
                    break;
                case 25:
                    colorCode= "E1BFBF";
                    break;
                case 26:
                    colorCode= "FCDDF2";
                    break;
                case 27:
                    colorCode= "FFE0BD";
                    break;
                case 28:
                    colorCode= "EAC086";
                    break;
                case 29:
                    colorCode= "E0AB8B";
                    break;
                case 30:
                    colorCode= "FFE39F";
                    break;
                case 31:
                    colorCode= "A3866A";
                    break;
                case 32:
                    colorCode="efe0ce";
                    break;
                case 33:
                    colorCode= "FFE6DE";
                    break;
                case 34:
                    colorCode= "F0C8C9";
                    break;
                case 35:
                    colorCode= "FEB6B7";
                    break;
                case 36:
                    colorCode= "FCCABF";
                    break;
                case 37:
                    colorCode= "FAFAFA";
                    break;
                case 38:
                    colorCode= "F5F5F5";
                    break;
                case 39:
                    colorCode= "BDBDBD";
                    break;
                case 40:
                    colorCode= "E0E0E0";
                    break;
            }

            colorCodes.add(colorCode);
        }
    }

    //---------------------------------
    public void ShowStickers(View view)
    {
        // Handles a tab label tap: resets the labels, empties the scroll view, rebuilds the grid
        // for the tapped tab and remembers it in currentTab, so reopening the panel shows that
        // tab. An id that matches no case leaves the scroll view empty.
        changeTextColor();

        stickerScrollView = findViewById( R.id.sticker_scrollview );

        stickerScrollView.removeAllViews();

        switch (view.getId())
        {
            case R.id.text_hairStyles:
                currentTab = "hairC";
                buttonCount = 41;
                categoryName = "hair";
                categoryPrefix = "hair_";
                hairText.setTextColor(getResources().getColor(R.color.selected_color));
                ArrayButtonsHair(buttonCount, categoryName, categoryPrefix);
                break;

            case R.id.text_caps:
                currentTab = "capsC";
                buttonCount = 30;
                categoryName = "cap";
                categoryPrefix = "cap_";
                capsText.setTextColor(getResources().getColor(R.color.selected_color));
                ArrayButtonsCaps(buttonCount, categoryName, categoryPrefix);
                break;

            case R.id.text_glasses:
                currentTab = "glassC";
                buttonCount = 42;
                categoryName = "glasses";
                categoryPrefix = "glasses_";
                glassesText.setTextColor(getResources().getColor(R.color.selected_color));
                ArrayButtonsGlasses(buttonCount, categoryName, categoryPrefix);
                break;


            case R.id.text_mustache:
                currentTab = "mustacheC";
                buttonCount = 30;
                categoryName = "mustache";
                categoryPrefix = "mustache_";
                mustacheText.setTextColor(getResources().getColor(R.color.selected_color));
                ArrayButtonsMustache(buttonCount, categoryName, categoryPrefix);
                break;
        }
    }



    /**
     * Returns a fresh ARGB_8888 bitmap the size of the root layout, into which the layout draws
     * itself with its background and stickers.
     */
    public Bitmap getScreenShot()
    {

        View view =   findViewById(R.id.rootRelative);
        view.setDrawingCacheEnabled(true);
        // The cache copy is only used for its width and height; the pixels come from the draw call
        // below.
        Bitmap bitmap1 = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Bitmap bitmap = Bitmap.createBitmap(bitmap1.getWidth(),
                bitmap1.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }
    /**
     * Reports true only when the top activity of the most recent task belongs to another package.
     * An empty task list or any exception gives false, so callers then behave as if this app is in
     * front.
     */
    public boolean isApplicationSentToBackground( Context context)
    {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService( ACTIVITY_SERVICE);
            // Asks for the single most recent task; its topActivity shows which package is in
            // front.
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            if (!tasks.isEmpty())
            {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName()))
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
        }

        return false;
    }
    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED, and false
     * otherwise, including when the service or the array is null.
     */
    public Boolean isConnectingToInternet()
    {
        ConnectivityManager connectivity = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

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

    //-------------------------------------------
    public void deleteCache( Context context)
    {
        // Deletes the app's cache directory and everything in it; any exception is ignored.
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        }
        catch (Exception e) {
        }
    }
    /**
     * Deletes depth first, children before their directory, since File.delete fails on a directory
     * that is not empty. The first child that cannot be deleted stops the walk and returns false,
     * leaving the rest in place. A null path or one that does not exist returns false.
     */
    public boolean deleteDir(File dir)
    {
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false; }
            }
            return dir.delete();

        }
        else if (dir != null && dir.isFile())
        {
            return dir.delete();   }
        else
        { return false;  }
    }

    /**
     * Frees both picture bitmaps, empties the edit layout and clears the cache directory before
     * calling super. Each field is set to null right after recycle, since a recycled bitmap must
     * not be drawn again.
     */
    @Override
    protected void onDestroy()
    {
        Runtime.getRuntime().gc();

        if(suitBitmap != null)
        {
            suitBitmap.recycle();
            suitBitmap=null;
        }

        if(zoomBitmap != null)
        {
            zoomBitmap.recycle();
            zoomBitmap=null;
        }

        RelativeLayout frameLayout =  findViewById( R.id.edit_face_background );
        frameLayout.removeAllViews();

        deleteCache(this);

        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Scales to fit inside newWidth by newHeight while keeping the aspect ratio, growing or
     * shrinking as needed. For 500 x 1000 into 1080 x 2000, scale = min(2.16, 2.0) = 2.0 and the
     * output is 1000 x 2000.
     */
    public Bitmap resizeImageToNewSize(Bitmap bpAfter, int newWidth, int newHeight)
    {
        int outWidth;
        int outHeight;

        int inWidth = bpAfter.getWidth();
        int inHeight = bpAfter.getHeight();

        // The casts truncate, so a scale that is not exact in float can leave the result one pixel
        // short of the box.
        if (newHeight != inHeight || newWidth != inWidth)
        {
            float scale = Math.min( (float) newWidth / (float) inWidth, (float) newHeight / (float) inHeight );

            outWidth = (int) (scale *  inWidth);

            outHeight = (int) (scale *  inHeight);
        }
        else
        {
            outWidth = newWidth;

            outHeight = newHeight;
        }
        return Bitmap.createScaledBitmap(bpAfter, outWidth, outHeight, true);
    }

    /**
     * Only request code 30 with RESULT_OK changes the background. Text shorter than five
     * characters gives the white2 colour, longer text is parsed as hex, e.g. FF0000 gives pure
     * red. A null intent, a missing extra or text that parseColor rejects also falls back to
     * white2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == COLOR_CODE && resultCode == RESULT_OK)
        {
            // Both highlights are cleared because the background is about to become a plain
            // colour.
            selectedBgButton.setBackgroundResource( 0 );

            selectedGradientButton.setBackgroundResource( 0 );

            System.out.println( "@@@@@@@@@@@@ colooooo "+pickedColor   );

            try {
                pickedColor = data.getStringExtra("erase_image");

                if (pickedColor.length()< 5)
                    rootLayout.setBackgroundColor(getResources() .getColor(R.color.white2));
                else
                    rootLayout.setBackgroundColor(Color.parseColor("#"+ pickedColor));}
            catch (Exception e)
            {  rootLayout.setBackgroundColor(getResources().getColor(R.color.white2)); }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //------------------------  Save Image and Uri ----------------------------
    public Uri saveBitmap(Bitmap bitmap)
    {
        // Save to gallery


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // On API 29 and later a MediaStore row is inserted under Pictures in the app's own
            // folder, and the PNG is streamed into the content Uri that insert returns.
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            // The name ends in a random number below 1000, so the same name can come up again on a
            // later save.
            String name = "ManFormalPhotoSuit"+new Random().nextInt( 1000 )+ ".png";

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "ManFormalPhotoSuit" );


            savedImageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            try {
                OutputStream fos = resolver.openOutputStream( Objects.requireNonNull(savedImageUri) );

                // Quality 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos  );

                Objects.requireNonNull(fos);
                fos.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                // On a write failure the partly written row is deleted and the Uri cleared, so the
                // save handler reports the image as not saved.
                resolver.delete(savedImageUri, null, null);
                savedImageUri = null;
            }

            System.out.println("#### savedImageUri >Q "+savedImageUri);
        }

        else {
            // Before API 29 the file goes to a folder at the root of external storage, created on
            // first use; FileOutputStream overwrites an earlier file that has the same random
            // name.
            String path = Environment.getExternalStorageDirectory() + "/"+"ManFormalPhotoSuit";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            @SuppressLint("DefaultLocale") String fileName = String.format("%s_%d.png", "ManFormalPhotoSuit", new Random().nextInt(1000));
            File outFile = new File(dir, fileName);

            FileOutputStream outputStream = null;

            try {
                outputStream = new FileOutputStream(outFile);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                savedImageUri = null;
                // Returns before any MediaStore row is inserted, so a failed write adds nothing to
                // the media index.
                return null;
            }


            ContentValues values = new ContentValues(3);

            values.put(MediaStore.Images.ImageColumns.TITLE, "ManFormalPhotoSuit");
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");

            // The DATA column points the media index at the file just written, while savedImageUri
            // is a file Uri rather than the content Uri that insert returns.
            values.put(MediaStore.Images.ImageColumns.DATA, outFile.getAbsolutePath());
            savedImageUri = Uri.fromFile(outFile.getAbsoluteFile());

            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values); /* register the saved image in the media store */

            System.out.println("#### savedImageUri <Q "+savedImageUri);
        }



        // Also kept in the savedImageUri field, which the save handler reads; null when the picture
        // could not be written.
        return savedImageUri;
    }

    /**
     * Static, so every instance of this activity shares one value; only the sticker delete
     * callback sets it.
     */
    static boolean stickerRemoved;


}
