/*
 * Lets the user pick a photo from the camera or the gallery, scales it to fit the screen minus a
 * 50 dp strip, and shows it in a crop view with free-size, square and rotate controls. The done
 * button crops the image, saves it as a PNG in a private app directory, and starts
 * Imageselection11 with that directory path and the category received in the launching intent.
 * Both camera paths share REQUEST_IMAGE_CAPTURE. selectedImageUri carries the capture target from
 * launch to onActivityResult, and it is saved and restored in the instance state so it survives
 * recreation while the camera app is in front. The visibility of cropLayout serves as the mode: it
 * is shown once an image loads, and hidden after done or on back. Banner and native ads load only
 * when a stored consent flag is true and a network is connected.
 */
package com.dalladex.manformalphotosuit;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dalladex.manformalphotosuit.Ads.AdmobConsent;
import com.dalladex.manformalphotosuit.Ads.AdmobFullScreenAd;
import com.dalladex.manformalphotosuit.Ads.AdmobFullScreenAd2;
import com.dalladex.manformalphotosuit.Ads.AdmobNativeAdClass;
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
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChooseOption extends AppCompatActivity {


    Button freeSizeButton, squareButton, rotateButton, doneButton;
    ImageButton cameraButton;
    ImageButton galleryButton;
    /**
     * Captured once per instance. The camera button and onActivityResult both split on API 19
     * (KITKAT) with this value, so the launch and the result handling always take matching paths.
     */
    int sdkVersion = android.os.Build.VERSION.SDK_INT;
    boolean flag = false;
    int rotation = 0;
    Animation heartAnimation;
    String manufacturer;
    /**
     * Holds the activity itself and is used as the Glide context when a gallery image is loaded.
     */
    Context context = ChooseOption.this;
    //Advertise
    NativeAd nativeAd;
    AdLoader adLoader;
    //Advertise here
    AdView bannerAd;
    /**
     * Request code matched by the gallery branch of onActivityResult.
     */
    private static final int IMAGE_GALLERY_REQUEST = 20;
    String photoPath;
    private static final String FOLDER_NAME = "photoedit/Image/";
    /**
     * Set just before a newer-API camera launch to the FileProvider URI the camera app writes
     * into. It is read back when the result arrives, and it is persisted through
     * onSaveInstanceState under "picUri".
     */
    private Uri selectedImageUri = null;
    /**
     * Shared by Camera() and dispatchTakePictureIntent(). onActivityResult tells the two apart
     * only through sdkVersion.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    boolean pendingCrop = false;
    /**
     * Read from the "cat_name" extra and passed on unchanged as "Category_Choose" to the next
     * screen.
     */
    String categoryName;
    RelativeLayout cropLayout;
    CropImageView cropImageView;
    /**
     * Used only by openCamera(). The branches of onActivityResult compare against
     * REQUEST_IMAGE_CAPTURE and IMAGE_GALLERY_REQUEST.
     */
    private static final int CAMERA_REQUEST = 1888;
    Snackbar snackbar;

    ProgressDialog progressDialog;
    /**
     * The scaled image last shown in the crop view. It is replaced on each image load and recycled
     * in onDestroy.
     */
    Bitmap currentBitmap;


    /**
     * Any exception from the recursive delete is swallowed, so callers such as onDestroy and
     * onLoadCleared continue regardless.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first. It returns false at the first child that can't be removed, which leaves
     * the later siblings and this directory in place. A null path, or one that is neither a file
     * nor a directory, also returns false.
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
            // A directory is deleted only after all its children, because File.delete fails on a
            // directory that is not empty.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features can't be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.chooseoption);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Ads load only when the consent preferences exist, hold "consent" as true, and a network
        // is connected. When the preferences object is missing, only AdmobConsent is constructed,
        // and no ads load on this pass.
        if (AdmobConsent.sharedPreferences_consent != null) {
            if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                if (isConnectingToInternet()) {


                    ConstantValues.mInterstitialAd_showing = true;

                    // Helpers are created only when their static slot is still empty. The second
                    // interstitial helper is made only once the first already exists, so each pass
                    // creates at most one interstitial helper.
                    if (MyApplicationClass.nativeAppInstallAd2 == null) {
                        new AdmobNativeAdClass(ChooseOption.this);
                    }

                    if (AdmobFullScreenAd.interstitialAd_admob == null) {
                        new AdmobFullScreenAd(ChooseOption.this);
                    } else {
                        if (AdmobFullScreenAd2.interstitialAd_admob_share == null) {
                            new AdmobFullScreenAd2(ChooseOption.this);
                        }
                    }

                    bannerAd = findViewById(R.id.bannerAd);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    bannerAd.loadAd(adRequest);

                    AdmobNativeAdLoad();
                }
            }

        } else {
            new AdmobConsent(ChooseOption.this);
        }


        freeSizeButton = findViewById(R.id.free_size);
        squareButton = findViewById(R.id.square);
        rotateButton = findViewById(R.id.rotate);
        doneButton = findViewById(R.id.done);


        cameraButton = findViewById(R.id.camera);
        galleryButton = findViewById(R.id.gallery);
        //animation on heartframe
        heartAnimation = AnimationUtils.loadAnimation(this, R.anim.heartpulseanimation);
        cameraButton.startAnimation(heartAnimation);
        galleryButton.startAnimation(heartAnimation);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        manufacturer = Build.MANUFACTURER;

        System.out.println("manufacturer" + manufacturer);

        // This may be null if the extra is absent. It is forwarded as it is.
        categoryName = getIntent().getStringExtra("cat_name");


        //camera button
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ConstantValues.mInterstitialAd_showing = true;

                // On API 19 and below, the capture intent carries no output file, and the result
                // is read from data.getData(). Newer versions go through
                // dispatchTakePictureIntent, which supplies a FileProvider target.
                if (sdkVersion <= Build.VERSION_CODES.KITKAT) {

                    Camera();

                } else {
                    dispatchTakePictureIntent();
                }
            }
        });
        //gallery button here
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery(view);
            }
        });

        //Crop Activity
        cropLayout = findViewById(R.id.Crop_Activity);
        // The crop layout starts hidden and is made visible only after an image has been decoded
        // and scaled.
        cropLayout.setVisibility(View.INVISIBLE);
        cropImageView = findViewById(R.id.CropImageView);


        // Free size is highlighted by default, which matches setFixedAspectRatio(false) applied on
        // every image load.
        freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
        //set free size image here
        findViewById(R.id.free_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cropImageView.setFixedAspectRatio(false);

                squareButton.setTextColor(getResources().getColor(R.color.default_color));
                freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));

            }
        });
        //set square size image here
        findViewById(R.id.square).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Locks the crop window to the 5:5 ratio set at load time, which is a 1:1 square.
                cropImageView.setFixedAspectRatio(true);
                squareButton.setTextColor(getResources().getColor(R.color.selected_color));
                freeSizeButton.setTextColor(getResources().getColor(R.color.default_color));
            }
        });
        //rotate if image here
        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rotateButton.setTextColor(getResources().getColor(R.color.selected_color));
                // The handler posts to the main thread, so the highlight is reverted there 300 ms
                // later, as brief tap feedback.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Reset the button colour after 300ms

                        rotateButton.setTextColor(getResources().getColor(R.color.default_color));
                    }
                }, 300);

                // With rotation at 0, degrees is 90, so each tap turns the image a further quarter
                // turn in the crop view.
                int degrees = rotation + 90;
                if (rotation == 360) {
                    rotation = 0;

                }
                cropImageView.rotateImage(degrees);
                System.out.println("###################" + currentBitmap.getWidth() + " ### &&&&&&&&& " + currentBitmap.getHeight());
            }
        });
        //Done doneButton happening here

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The dialog is shown first, and the crop work is posted 500 ms later on the main
                // thread, which gives the dialog time to appear before the blocking crop and save.
                progressDialog = ProgressDialog.show(ChooseOption.this, "Please Wait", "image is processing");


                doneButton.setTextColor(getResources().getColor(R.color.selected_color));
                squareButton.setTextColor(getResources().getColor(R.color.default_color));
                freeSizeButton.setTextColor(getResources().getColor(R.color.default_color));

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap croppedBitmap = cropImageView.getCroppedImage();



                // This receives the directory path, not the file path, so the next screen must
                // append temp_img.png itself.
                String path = saveToInternalStorage(croppedBitmap);

                        // The next screen is started only while this app's task is in front. The
                        // reset steps after this block run in both cases.
                        if (!isApplicationSentToBackground(ChooseOption.this)) {
                            Intent intent = new Intent(ChooseOption.this, Imageselection11.class);
                            intent.putExtra("image_Uri", path);
                            intent.putExtra("Category_Choose", categoryName);
                            startActivity(intent);
                            doneButton.setTextColor(getResources().getColor(R.color.default_color));
                            freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
                            cropLayout.setVisibility(View.INVISIBLE);
                            progressDialog.dismiss();
                        }
                        doneButton.setTextColor(getResources().getColor(R.color.default_color));
                        freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
                        cropLayout.setVisibility(View.INVISIBLE);
                        progressDialog.dismiss();

                    }
                }, 500);

            }
        });
    }



    /**
     * createTempFile inserts random digits between the prefix and ".jpg", so two captures in the
     * same second still get distinct names, such as JPEG_<timestamp>_<digits>.jpg in the app's
     * external Pictures directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Nothing launches, and the user gets no message, when no camera app resolves the intent or
     * the file can't be created. selectedImageUri is set before launch so that onActivityResult
     * can open the written image.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                System.out.println("#### photoFile " + photoFile);
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider.getUriForFile throws IllegalArgumentException unless a provider
                // with this exact authority covers the file's directory.
                selectedImageUri = FileProvider.getUriForFile(this,
                        "com.dalladex.manformalphotosuit.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }


    /**
     * Issues one native ad request. When the ad arrives, the previously shown ad is destroyed, a
     * fresh ad_app_install view is inflated and filled by PopulateUnifiedNativeAdView, and it
     * replaces whatever the placeholder held.
     */
    public void AdmobNativeAdLoad() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_main_id));
        adLoader = builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        // A native ad loaded successfully, check if the ad loader has finished loading
                        // and if so, show the ad in the placeholder.
                        if (!adLoader.isLoading()) {
                            if (nativeAd != null) {
                                // The old ad is destroyed before it is replaced, to release its
                                // resources.
                                nativeAd.destroy();
                            }
                            nativeAd = unifiedNativeAd;
                            FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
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
                }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failure is only logged, and the placeholder keeps its current content.
                System.out.println("@@@@@@@@@@@@@@@@@ failed admob main " + loadAdError.getMessage());
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .build()).build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * This uses REQUEST_IMAGE_CAPTURE, as dispatchTakePictureIntent does, and passes no
     * EXTRA_OUTPUT, so onActivityResult reads the picture from data.getData().
     */
    public void Camera() {

        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    /**
     * These calls only ask the runtime to finalize and collect. They give no guarantee that memory
     * is freed.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    // Saves the bitmap into the app's private directory and returns the directory path
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Man Formal Photo Suit", Context.MODE_PRIVATE);
        System.out.println("#### dir " + directory);
        if (directory.isDirectory()) {
            String[] children = directory.list();
            System.out.println("#### children " + children);
            for (int i = 0; i < children.length; i++) {
                new File(directory, children[i]).delete();
            }
        }
        directory = cw.getDir("Man Formal Photo Suit", Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp_img.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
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
     * Returns true only when the top activity of the first running task belongs to another
     * package. An empty task list or any exception gives false.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_IMAGE_CAPTURE is shared by both camera launches. The sdkVersion split here
        // matches the one in the camera button: API 19 and below read data.getData(), and newer
        // versions read the FileProvider URI stored before launch.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            if (sdkVersion <= Build.VERSION_CODES.KITKAT) {
                // This path depends on the camera app returning the image URI in the result
                // intent, because no EXTRA_OUTPUT was given. A null URI ends handling silently.
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                try {
                    InputStream inputStream = null;
                    try {
                        inputStream = getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // If opening the stream failed, inputStream is null and decodeStream returns
                    // null, which the null check below then rejects.
                    currentBitmap = BitmapFactory.decodeStream(inputStream);
                    if (inputStream != null) inputStream.close();
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int wi = displayMetrics.widthPixels;
                    int hi = displayMetrics.heightPixels;
                    // The pixel height of a 50 dp strip. For example, at density 3.0 it is 150 px,
                    // so a 1080 x 2340 screen gives a fitting box of 1080 x 2190.
                    int pixels = (int) ((50) * getResources().getDisplayMetrics().density);

                    try {
                        currentBitmap = resizeImageToNewSize(currentBitmap, wi, hi - pixels);
                    } catch (Exception e) {
                        Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                    }

                    if (currentBitmap == null) {

                        return;
                    } else {
                        // An image 10 px or smaller in either dimension is rejected without a
                        // message, and the crop layout stays hidden.
                        if (currentBitmap.getWidth() <= 10 || currentBitmap.getHeight() <= 10) {
                            return;
                        }
                    }
                    cropLayout.setVisibility(View.VISIBLE);
                    // The crop view is sized to the exact bitmap dimensions, so the view and the
                    // image match one to one.
                    cropImageView.getLayoutParams().width = currentBitmap.getWidth();
                    cropImageView.getLayoutParams().height = currentBitmap.getHeight();
                    System.out.println("###################" + currentBitmap.getWidth() + " ### " + currentBitmap.getHeight());
                    cropImageView.setImageBitmap(currentBitmap);
                    // Sets the square ratio used when the square button turns fixed ratio on. The
                    // load itself always restores free size and its highlight.
                    cropImageView.setAspectRatio(5, 5);
                    cropImageView.setFixedAspectRatio(false);
                    squareButton.setTextColor(getResources().getColor(R.color.default_color));
                    freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
                } catch (Exception e) {
                    Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                }
            } else {
                System.out.println("@@@@@@@@@@@@@@@@@ " + selectedImageUri);
                // If no capture target was recorded or restored, there is nothing to read, and the
                // result is ignored.
                if (selectedImageUri == null) {
                    return;
                }
                try {
                    InputStream inputStream = null;
                    try {
                        inputStream = getContentResolver().openInputStream(selectedImageUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    currentBitmap = BitmapFactory.decodeStream(inputStream);
                    if (inputStream != null) inputStream.close();
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int wi = displayMetrics.widthPixels;
                    int hi = displayMetrics.heightPixels;
                    int pixels = (int) ((50) * getResources().getDisplayMetrics().density);

                    try {
                        currentBitmap = resizeImageToNewSize(currentBitmap, wi, hi - pixels);
                    } catch (Exception e) {
                        Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                    }

                    if (currentBitmap == null) {

                        return;
                    } else {
                        if (currentBitmap.getWidth() <= 10 || currentBitmap.getHeight() <= 10) {
                            return;
                        }
                    }
                    cropLayout.setVisibility(View.VISIBLE);
                    cropImageView.getLayoutParams().width = currentBitmap.getWidth();
                    cropImageView.getLayoutParams().height = currentBitmap.getHeight();
                    System.out.println("###################" + currentBitmap.getWidth() + " ### " + currentBitmap.getHeight());
                    cropImageView.setImageBitmap(currentBitmap);
                    cropImageView.setAspectRatio(5, 5);
                    cropImageView.setFixedAspectRatio(false);
                    squareButton.setTextColor(getResources().getColor(R.color.default_color));
                    freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
                } catch (Exception e) {
                    Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK) {

            // Each of the three Glide callbacks below dismisses this dialog, so it closes whatever
            // the load outcome.
            progressDialog = ProgressDialog.show(this, "Please wait",
                    "Loading");
            Uri imageUri = data.getData();
            System.out.println("%%%%%%%%%%%%sdddfsdfsfds 1: " + imageUri.toString());
            DisplayMetrics dm = getResources().getDisplayMetrics();

            int widthT = dm.widthPixels;
            int heightT = dm.heightPixels;
            float density = dm.density;
            float toolbarsize = 50;


            // Glide decodes off the main thread, and with fitCenter it scales the image to fit
            // inside the same bounds as the camera paths: the screen width by the height minus 50
            // dp.
            Glide.with(context).asBitmap().load(imageUri).apply(new RequestOptions().override(widthT, (int) (heightT - (density * toolbarsize))).fitCenter()).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                    System.out.println("###@@##@@@#######@@@#  ffr233" + imageUri.getPath());
                    cropLayout.setVisibility(View.VISIBLE);
                    // A mutable copy is kept because Glide may reuse the delivered resource once
                    // the target is cleared.
                    currentBitmap = resource.copy(resource.getConfig(), true);
                    cropImageView.getLayoutParams().width = currentBitmap.getWidth();
                    cropImageView.getLayoutParams().height = currentBitmap.getHeight();
                    System.out.println("###################" + currentBitmap.getWidth() + " ### " + currentBitmap.getHeight());

                    cropImageView.setImageBitmap(currentBitmap);
                    cropImageView.setAspectRatio(5, 5);
                    cropImageView.setFixedAspectRatio(false);
                    squareButton.setTextColor(getResources().getColor(R.color.default_color));
                    freeSizeButton.setTextColor(getResources().getColor(R.color.selected_color));
                    progressDialog.dismiss();

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    progressDialog.dismiss();
                    Toast.makeText(ChooseOption.this, "Incompatible image", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // Runs when Glide releases the resource, for example when the request is
                    // cleared. Memory and the cache directory are cleaned up at that point.
                    freeMemory();
                    deleteCache(ChooseOption.this);
                    Runtime.getRuntime().runFinalization();
                    Runtime.getRuntime().gc();
                    progressDialog.dismiss();
                }
            });

        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the capture URI, so that a result arriving after recreation can still be read.
        super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        selectedImageUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save the URI of the picture being taken
        savedInstanceState.putParcelable("picUri", selectedImageUri);
    }


    public void openCamera(View view) {
        // Create an Empty picture file and get Generate Image URI

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME + File.separator
                    + timeStamp + ".jpeg");
        } else {
            file = new File(getCacheDir(), FOLDER_NAME + File.separator
                    + timeStamp + ".jpeg");
        }

        // This assignment replaces the file chosen above. The capture goes to the external storage
        // root under a name from System.currentTimeMillis().
        file = new File(Environment.getExternalStorageDirectory(),
                (System.currentTimeMillis()) + ".jpeg");

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        selectedImageUri = Uri.parse("file://" + Uri.fromFile(file));
        // The result arrives under CAMERA_REQUEST (1888), not REQUEST_IMAGE_CAPTURE.
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    public void onBackPressed() {

        // The first back press closes an open crop layout, and only a second one leaves the
        // activity.
        if (cropLayout.getVisibility() == View.VISIBLE) {
            cropLayout.setVisibility(View.INVISIBLE);
        } else {

            super.onBackPressed();
        }
    }

    public void openGallery(View view) {

        // Asks for one image from the external media store. The returned URI is loaded through
        // Glide in onActivityResult.
        Intent GalIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        );
        startActivityForResult(GalIntent, IMAGE_GALLERY_REQUEST);

    }

    /**
     * Uses the smaller of the two scale factors, so the image fits inside wi x hi with its aspect
     * ratio kept. Small images are scaled up as well as large ones down, and sizes are truncated
     * to int.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int wi, int hi) {
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        // Scale the image to fit inside the given size, keeping its aspect ratio
        float widthScale = (float) wi / imageWidth;
        float heightScale = (float) hi / imageHeight;
        // For a 4000 x 3000 image in 1080 x 2190, the factors are 0.27 and 0.73, so 0.27 is used
        // and the result is 1080 x 810. A 500 x 500 image scales by 2.16 to 1080 x 1080.
        float scaleFactor = (widthScale < heightScale) ? widthScale : heightScale;
        return Bitmap.createScaledBitmap(bitmap, (int) (imageWidth * scaleFactor),
                (int) (imageHeight * scaleFactor), true);
    }

    @Override
    protected void onDestroy() {
        //snackbar start
        if (snackbar != null) {
            snackbar.dismiss();
        }
        //snackbar end
        if (currentBitmap != null) {
            // The bitmap is recycled and the field cleared before the cache directory is removed,
            // during teardown.
            currentBitmap.recycle();
            currentBitmap = null;
        }
        deleteCache(ChooseOption.this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * This returns null for a null or recycled bitmap, or when the file can't be written.
     * Otherwise it always writes to the fixed file temp_100.png, replacing any earlier one.
     */
    public Uri saveBitmap(Bitmap bm) {

        Uri uri = null;

        if (bm != null && !bm.isRecycled()) {

            int quality = 100;

            // The file always ends up at <external storage>/photoedit/Temp/temp_100.png, because
            // the format string joins "temp" and the quality of 100.
            String path = Environment.getExternalStorageDirectory() + "/photoedit/Temp";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String title = "temp";
            File file = new File(dir, String.format("%s_%d.png", title, quality));

            if (file.exists()) {
                if (file.delete()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                FileOutputStream fos = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.PNG, quality, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.ImageColumns.TITLE, "temp");
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
            uri = Uri.fromFile(file.getAbsoluteFile());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return uri;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When connected and the consent preferences are still missing, the consent helper is
        // created again. When the preferences exist, nothing further happens here.
        ConstantValues.mInterstitialAd_showing = true;
        if (isConnectingToInternet()) {
            if (AdmobConsent.sharedPreferences_consent != null) {

            } else {
                new AdmobConsent(ChooseOption.this);
            }

        }
    }

    /**
     * True as soon as any network reports CONNECTED. A missing service or a null network array
     * gives false.
     */
    public Boolean isConnectingToInternet() {

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();

            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }

        return false;
    }

    /**
     * Runs a single-packet ping and blocks the calling thread until the process exits. Only exit
     * code 0 counts as online, and any exception gives false.
     */
    public Boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("ping -c 1 www.google.com");
            int exitValue = ipProcess.waitFor();
            if (exitValue == 0) {
                System.out.println("Internet access");
                return true;
            } else
                System.out.println("No Internet access");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
