/*
 * Lets the user take a photo with the camera or pick one from the gallery, then shows it in a crop
 * panel with free, square and rotate controls. Either path scales the image to fit the screen
 * minus a 50 dp strip, stores it in sourceBitmap and shows the crop panel. Done crops it, saves it
 * as a PNG in a private app directory and opens Imageselection11 with that directory path and the
 * category this screen was launched with. The camera path relies on selectedImageUri being set
 * before capture and kept across instance state. Native, banner and interstitial ads are requested
 * only when a stored consent flag is true and a network is connected.
 */
package com.dalladex.manformalphotosuit;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.dalladex.manformalphotosuit.Ads.AdmobConsent;
import com.dalladex.manformalphotosuit.Ads.AdmobFullScreenAd;
import com.dalladex.manformalphotosuit.Ads.AdmobFullScreenAd2;
import com.dalladex.manformalphotosuit.Ads.PopulateUnifiedNativeAdView;
import com.dalladex.manformalphotosuit.openadclasses.ConstantValues;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ChooseActivity extends AppCompatActivity {

     /**
      * Request code shared by Camera() and openCamera(); onActivityResult matches it to pick the
      * camera branch.
      */
     private static final int CAMERA_REQUEST = 1888;
     /**
      * Request code for the gallery pick; onActivityResult loads its result through Glide.
      */
     private static final int IMAGE_GALLERY_REQUEST = 20;
    private static final String FOLDER_NAME = "photoedit/imageview/";

    ImageButton cameraButton,galleryButton ;

    CropImageView cropImageView;
    RelativeLayout cropLayout;

    Button freeSizeButton,squareButton,rotateButton,  doneButton;

    /**
     * FileProvider URI that openCamera creates and hands to the camera as EXTRA_OUTPUT. The camera
     * branch of onActivityResult reads the photo back from it. It is saved and restored under
     * "picUri", so it survives the activity being recreated while the camera app is open. When it
     * is null, the camera branch only shows "No camera uri".
     */
    private Uri selectedImageUri = null;
    /**
     * One dialog field shared by the gallery load and the Done handler; each show replaces the
     * previous reference.
     */
    ProgressDialog loadingDialog;
    /**
     * sourceBitmap holds the scaled image currently shown in cropImageView and is recycled in
     * onDestroy.
     */
    Bitmap sourceBitmap, savedBitmap;
    CardView cardView;
    /**
     * Read once when the activity is constructed; the camera click handler uses it to choose
     * between Camera() and openCamera().
     */
    int sdkVersion = Build.VERSION.SDK_INT;
    String category;

    /**
     * rotationAngle starts at 0 and is only ever reset to 0, so each rotate tap passes 0 + 90 = 90
     * to rotateImage. The screen fields are filled in onCreate; onActivityResult uses its own
     * locals of the same names.
     */
    int rotationAngle = 0, screenWidth, screenHeight;
    float screenDensity;

    /**
     * Captured at construction and passed to Glide.with in the gallery branch.
     */
    Context context= this;

    AdView bannerAdView;

    AdLoader adLoader;
    NativeAd nativeAd;
    Snackbar snackbar;

    /**
     * Absolute path of the most recent file made by createImageFile.
     */
    String imagePath;
    /**
     * Creates an empty .jpg in the app's external Pictures directory with a prefix built from the
     * current time in yyyyMMdd_HHmmss form. createTempFile adds a unique part between prefix and
     * suffix, so two calls within the same second still get different files. IOException reaches
     * openCamera, which then skips the capture.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDirectory      /* directory */
        );

        imagePath = image.getAbsolutePath();
        return image;
    }


    /**
     * Deletes the app's cache directory recursively. deleteDir also removes the cache directory
     * itself when every child is deleted, and any exception is swallowed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete that returns false on the first child that cannot be removed, leaving the
     * rest of that directory in place. It returns false for null, and for a path that is neither a
     * directory nor a file.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Writes the bitmap as temp_img.png into the private directory from getDir and returns the
     * directory's path, not the file's. getDir creates the directory if it is missing, with
     * Android's "app_" prefix added to the name. Every file already in the directory is deleted
     * first, so after a save it holds only this image. The caller must append temp_img.png to the
     * returned path. The path is returned even if compress threw, because the exception is only
     * printed.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        File directory = cw.getDir("Man Formal Photo Suit", Context.MODE_PRIVATE);
        System.out.println("#### dir "+directory);
        // Remove previously saved images
        if (directory.isDirectory()) {
            String[] children = directory.list();
            System.out.println("#### children "+children);
            for (int i = 0; i < children.length; i++) {
                new File(directory, children[i]).delete();
            }
        }
        // Image file inside the directory
        File mypath=new File(directory,"temp_img.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitmapImage object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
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
     * Requests one native ad for the unit id in resources. When the loader reports it is no longer
     * loading, the previous ad is destroyed and the new one is kept in nativeAd. A NativeAdView is
     * inflated from ad_app_install and passed with the ad to PopulateUnifiedNativeAdView, and that
     * view replaces whatever fl_adplaceholder held. A load failure is only printed. It is called
     * from the MobileAds initialization callback in onCreate.
     */
    public void AdmobNativeAdLoad () {
        adLoader = new AdLoader.Builder(this, getResources().getString(R.string.native_main_id))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {

                        if (adLoader.isLoading()) {
                            // The AdLoader is still loading ads.
                            // Expect more adLoaded or onAdFailedToLoad callbacks.
                        } else {
                            // The AdLoader has finished loading ads.
                            if (nativeAd != null) {
                                // Releases the old ad before the field is overwritten, so only one
                                // native ad is held at a time.
                                nativeAd.destroy();
                            }
                            // Show the ad.
                            nativeAd = unifiedNativeAd;

                            FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                            // Inflated without a parent; it is attached below only if the
                            // placeholder exists in the layout.
                            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);
                            if (nativeAd != null) {
                                if (frameLayout != null) {
                                    new PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                                    frameLayout.removeAllViews();
                                    frameLayout.addView(adView);
                                }
                            }

                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        System.out.println("@@@@@@@@@@@@@@@@@ failed admob main "+loadAdError.getMessage());
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Starts capture without EXTRA_OUTPUT, so no file URI is set here. The result branch still
     * reads selectedImageUri, not the returned intent.
     */
    public void Camera() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
    }

    /**
     * Asks the VM to run pending finalizers and collect garbage; both calls are requests the
     * runtime may defer.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

     /**
      * Returns true only when the top activity of the most recent running task belongs to another
      * package. It returns false when the task list is empty or any exception is thrown. Done uses
      * it to avoid opening the next screen after the user has left the app.
      */
     public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (!am.getRunningTasks(1).isEmpty()) {
                ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * True as soon as any reported network is in the CONNECTED state. It returns false when the
     * service is missing, the array is null or no network is connected.
     */
    public Boolean isConnectingToInternet() {

        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {

            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }

    /**
     * Handles four cases: camera OK, camera cancelled, gallery OK and gallery cancelled. Any other
     * request or result code is ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

                // A capture that used EXTRA_OUTPUT writes to that URI, so the photo is read from
                // the field set by openCamera (or restored in onRestoreInstanceState).
                Uri uri = selectedImageUri;
            System.out.println("#### selectedImageUri "+selectedImageUri);
                if (uri != null) {
                    try {
                        InputStream is = null;
                        try {
                            is = getContentResolver().openInputStream(uri);
                        } catch (FileNotFoundException e) {
                            // A missing file is only logged; decoding then runs with is still
                            // null.
                            e.printStackTrace();
                        }

                        sourceBitmap = BitmapFactory.decodeStream(is);
                        if (is != null) is.close();
                        
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

                        int screenWidth = displayMetrics.widthPixels;
                        int screenHeight = displayMetrics.heightPixels;
                        float screenDensity = getResources().getDisplayMetrics().density;

                        // Leaves a 50 dp strip below the image. For example, a 1080x2340 screen at
                        // density 2.75 gives 2340 − (int)137.5 = 2203. The gallery branch
                        // truncates after subtracting and gets 2202.
                        int height = screenHeight - (int) (screenDensity * 50);
                        sourceBitmap = resizeImageToNewSize(sourceBitmap,screenWidth, height);

                        // Rejects a missing bitmap or one with a side of 10 px or less, and hides
                        // the crop panel in that case.
                        if ((sourceBitmap != null) && (sourceBitmap.getHeight() > 10) && (sourceBitmap.getWidth() > 10)) {
                            cropLayout.setVisibility(View.VISIBLE);
                            // Sizing the crop view to the bitmap makes the view match the scaled
                            // image exactly.
                            cropImageView.getLayoutParams().width = sourceBitmap.getWidth();
                            cropImageView.getLayoutParams().height = sourceBitmap.getHeight();

                            System.out.println("###################"+sourceBitmap.getWidth()+ " ### "+sourceBitmap.getHeight());

                            cropImageView.setImageBitmap(sourceBitmap);
                            // A 5:5 ratio is 1:1, which applies only when the Square button turns
                            // the fixed ratio on. Loading starts in free mode, and the button
                            // colours show that.
                            cropImageView.setAspectRatio(5, 5);
                            cropImageView.setFixedAspectRatio(false);
                            squareButton.setTextColor(getResources().getColor(R.color.white));
                            freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
                        } else {

                            cropLayout.setVisibility(View.INVISIBLE);
                            Toast.makeText(this, "Incompatible image Bitmap", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                        cropLayout.setVisibility(View.INVISIBLE);
                        Toast.makeText(this, "Incompatible image try and catch", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(this, "No camera uri", Toast.LENGTH_SHORT).show();

        } else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_CANCELED) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 1500);
        } else if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK) {

            // The dialog is shown before Glide's asynchronous load and dismissed in each of the
            // three target callbacks below.
            loadingDialog = ProgressDialog.show(this, "Please wait", "Loading");
            // Assumes a RESULT_OK pick always carries a data URI.
            Uri pickedImage = data.getData();

            System.out.println("%%%%%%%%%%%%sdddfsdfsfds 1: " + pickedImage.toString());

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            float screenDensity = displayMetrics.density;
            int height = (int) ((screenHeight) - (screenDensity * 50));

            // Glide decodes the picked image scaled with fitCenter into the screenWidth × height
            // box, keeping its aspect ratio, and delivers it to the target below.
            Glide.with(context).asBitmap().load(pickedImage)
                    .apply(
                    new RequestOptions().override(screenWidth,height).fitCenter()).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap myBitmap, @Nullable Transition<? super Bitmap> transition) {

                            System.out.println("###@@##@@@#######@@@#  ffr233" + pickedImage.getPath());
                            cropLayout.setVisibility(View.VISIBLE);

                            // Keeps a mutable copy so the displayed image stays valid after Glide
                            // clears its own bitmap in onLoadCleared.
                            sourceBitmap = myBitmap.copy(myBitmap.getConfig(), true);

                            cropImageView.getLayoutParams().width = sourceBitmap.getWidth();
                            cropImageView.getLayoutParams().height = sourceBitmap.getHeight();

                            System.out.println("###################" + sourceBitmap.getWidth() + " ### " + sourceBitmap.getHeight());


                            cropImageView.setImageBitmap(sourceBitmap);
                            cropImageView.setAspectRatio(5, 5);
                            cropImageView.setFixedAspectRatio(false);
                            squareButton.setTextColor(getResources().getColor(R.color.white));
                            freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));

                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Dismisses the dialog and leaves the crop panel in its current state.
                            loadingDialog.dismiss();
                            Toast.makeText(ChooseActivity.this, "Incompatible image Bitmap", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                            freeMemory();
                            deleteCache(ChooseActivity.this);
                            Runtime.getRuntime().runFinalization();
                            Runtime.getRuntime().gc();
                            loadingDialog.dismiss();
                        }
                    });

        }else if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_CANCELED) {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1500);
    }

    }


    /**
     * The first back press hides an open crop panel; only a back press with the panel hidden
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {

        if (snackbar != null)
            snackbar.dismiss();

        if (cropLayout.getVisibility() == View.VISIBLE)
            cropLayout.setVisibility(View.INVISIBLE);
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_choose);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Ads start only if the consent preferences exist, consent is true and a network is
        // connected. If the preferences object is still null, an AdmobConsent is constructed
        // instead and no ads load on this launch.
        if (AdmobConsent.sharedPreferences_consent != null) {
            if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false) && isConnectingToInternet()) {
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                        ConstantValues.mInterstitialAd_showing = true;
                        AdmobNativeAdLoad();

                        // At most one interstitial class is constructed per initialization: the
                        // first if its static ad is null, otherwise the second if its own static
                        // ad is null.
                        if (AdmobFullScreenAd.interstitialAd_admob == null)
                            new AdmobFullScreenAd(ChooseActivity.this);
                        else if (AdmobFullScreenAd2.interstitialAd_admob_share == null)
                            new AdmobFullScreenAd2(ChooseActivity.this);


                        bannerAdView = findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        bannerAdView.loadAd(adRequest);
                    }
                });
            }

        } else new AdmobConsent(this);

        ShimmerLayout shimmerLayout = findViewById(R.id.shimmer_text);
        shimmerLayout.startShimmerAnimation();


        // Replaces the process's current VM policy with an empty one, so no VM-level StrictMode
        // checks stay active afterwards.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The launching intent must carry extras; a missing bundle throws here. The category is
        // forwarded to Imageselection11 as "Category_Choose".
        category = getIntent().getExtras().getString("Category");

        cameraButton = findViewById(R.id.camera);
        galleryButton = findViewById(R.id.gallery);

        cropImageView = findViewById(R.id.CropImageView);
        cropLayout = findViewById(R.id.Crop_Activity);
        freeSizeButton =   findViewById(R.id.free_size);
        squareButton= findViewById(R.id.square);
        rotateButton = findViewById(R.id.rotate);
        doneButton =    findViewById(R.id.done);
        // Kept hidden until an image has loaded into the crop view.
        cropLayout.setVisibility(View.INVISIBLE);
        cardView = findViewById(R.id.card_view);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenDensity = getResources().getDisplayMetrics().density;

        // Both pickers set the shared ad flag before leaving for another app, as onRestart does on
        // return.
        galleryButton.setOnClickListener(view -> {
            ConstantValues.mInterstitialAd_showing = true;
            openGallery(view);
        });

        cameraButton.setOnClickListener(view -> {
            ConstantValues.mInterstitialAd_showing = true;

            // On API 19 and below, the camera starts without EXTRA_OUTPUT. The result branch then
            // finds a URI only if selectedImageUri was set earlier.
            if (sdkVersion <= Build.VERSION_CODES.KITKAT)
                Camera();
            else
                openCamera(view);

        });

        // Free size is the starting mode, matching the fixed-ratio-off state set after each load.
        freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
        findViewById(R.id.free_size).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                cropImageView.setFixedAspectRatio(false);

                squareButton.setTextColor(getResources().getColor(R.color.white));
                freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
            }

        });

        findViewById(R.id.square).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Locks the crop frame to the 5:5 ratio set when the image loaded.
                cropImageView.setFixedAspectRatio(true);

                squareButton.setTextColor(getResources().getColor(R.color.selected_color));
                freeSizeButton.setTextColor(getResources().getColor(R.color.white));
            }
        });

        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Highlights the button for 200 ms as tap feedback; the rotation itself is
                // immediate.
                rotateButton.setTextColor(getResources().getColor(R.color.selected_color));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        rotateButton.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 200);

                int newAngle = rotationAngle + 90;

                if(rotationAngle == 360)
                    rotationAngle = 0;
                cropImageView.rotateImage(newAngle);

                System.out.println("###################"+sourceBitmap.getWidth()+ " ### &&&&&&&&& "+sourceBitmap.getHeight());
            }
        });

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                // Blocks a second tap while the first is processing. onResume enables it again, so
                // after a tap it stays disabled until the activity resumes.
                doneButton.setEnabled(false);

                loadingDialog = ProgressDialog.show(ChooseActivity.this, "Please Wait", "Image is processing");
                doneButton.setTextColor(getResources().getColor(R.color.selected_color));

                // Cropping and saving run on the main thread 500 ms later, after the progress
                // dialog has had a chance to appear.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        Bitmap croppedImage = cropImageView.getCroppedImage();

                        // Holds the directory path returned by saveToInternalStorage; it is passed
                        // as "image_Uri", and the receiver must add temp_img.png itself.
                        String uri = saveToInternalStorage(croppedImage);

                        System.out.println("@@@@@@ uri "+uri);

                       // If another app is now on top, the image is still saved but the next
                       // screen is not opened.
                       if (!isApplicationSentToBackground(getApplicationContext())) {
                            Intent intent = new Intent(ChooseActivity.this, Imageselection11.class);
                            intent.putExtra("image_Uri", uri);
                            intent.putExtra("Category_Choose" , category);
                            // Brings an existing Imageselection11 instance in the task to the
                            // front instead of stacking a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }


                        loadingDialog.dismiss();

                        // The crop panel stays open so the user can crop the same image again on
                        // return.
                        cropLayout.setVisibility(View.VISIBLE);
                        doneButton.setTextColor(getResources().getColor(R.color.white));


                    }
                }, 500);
            }
        });

    }

    /**
     * Recycles the bitmaps and deletes the cache directory. sourceBitmap is recycled but not set
     * to null.
     */
    @Override
    protected void onDestroy() {

        if(snackbar!=null) snackbar.dismiss();

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        if (savedBitmap != null) {
            savedBitmap.recycle();
            savedBitmap = null;
        }
        super.onDestroy();
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        deleteCache(this);
        freeMemory();
    }

    /**
     * A cancelled Timer cannot be rescheduled, which is why onResume builds a new one each time.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(snackbar!=null) snackbar.dismiss();
        if (timer != null) timer.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Sets the same static ad flag used before leaving for the camera or gallery. It rebuilds
        // consent only when a network is present and the preferences are still missing.
        ConstantValues.mInterstitialAd_showing = true;
        if (isConnectingToInternet() && AdmobConsent.sharedPreferences_consent == null) new AdmobConsent(this);
    }

    /**
     * Restores the camera URI so a result arriving after the activity is recreated can still find
     * the photo file.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedImageUri = savedInstanceState.getParcelable("picUri");
    }

    /**
     * Created at construction, so it posts to the looper of the thread that builds the activity.
     */
    Handler handler  = new Handler();
    Timer timer;

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables Done after the tap in its handler disabled it, for example after returning
        // from Imageselection11.
        doneButton.setEnabled(true);

        // On API 27 and above, a Timer thread requests portrait every 200 ms while the screen is
        // resumed; onPause cancels it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Requests portrait at once and then every 200 ms from the timer's thread, until
            // onPause cancels it.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }, 0, 200);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onRestoreInstanceState under the same "picUri" key.
        outState.putParcelable("picUri", selectedImageUri);

    }

    /**
     * Launches capture only if some app handles ACTION_IMAGE_CAPTURE and the target file could be
     * created; otherwise the tap does nothing. The URI authority must match a FileProvider
     * declared for this app, or getUriForFile throws.
     */
    public void openCamera(View view){

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                System.out.println("#### photoFile "+photoFile);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                 selectedImageUri = FileProvider.getUriForFile(this,
                        "com.dalladex.manformalphotosuit.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }

        }
    }

    /**
     * Opens the system picker over external images; the result arrives under
     * IMAGE_GALLERY_REQUEST.
     */
    public void openGallery(View view) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), IMAGE_GALLERY_REQUEST);
    }

    /**
     * Scales the source to fit inside maxWidth × maxHeight, keeping its aspect ratio. It uses the
     * smaller of the two scale rates and can enlarge small images as well as shrink large ones.
     * For example, 4000x3000 into 1080x2203 gives rates 0.27 and about 0.734, so the result is
     * 1080x810. A 500x400 image into the same box gives rate 2.16 and 1080x864.
     */
    public Bitmap resizeImageToNewSize(Bitmap source, int maxWidth, int maxHeight) {
        int sw = source.getWidth(); // source image width
        int sh = source.getHeight(); // source image height
        int dw = maxWidth; // destination image width
        int dh = maxHeight; // destination image height

        float rate = 0.0f; // rate of resize

        // We do NOT want to resize the size when it already matches the size needed.
        if (sh != maxHeight || sw != maxWidth) {
            // We calculate the resize rate
            float vRate = (float) dw / (float) sw; // width resize rate
            float hRate = (float) dh / (float) sh; // height resize rate

            // We select the smaller resize rate
            rate = (vRate < hRate) ? vRate : hRate;

            // The (int) casts truncate, so a side can end up one pixel short of the box.
            dw = (int) (sw * rate);
            dh = (int) (sh * rate);
        }
        // We create a new bitmap image, with the new size (selected before)
        return Bitmap.createScaledBitmap(source, dw, dh, true);
    }
}
