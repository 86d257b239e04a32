/*
 * One URI string from the intent both fills the image view and becomes the share stream, so the
 * picture sent is the one on screen.
 */
package com.dalladex.manformalphotosuit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the picture that Edit_FaceAndBackground saved ("imageToShare-uri") and offers it to other
 * apps through an ACTION_SEND chooser.
 */
public class ShareImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);

        // This extra must be present, because every later step depends on the parsed URI.
        final Uri imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        ImageView imageView = findViewById(R.id.image_saved);
        imageView.setImageURI(imageUri);

        findViewById(R.id.shareimagebutton).setOnClickListener(view -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type is always image/png.
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Gives the chosen app temporary read access to the URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A chooser is shown on each tap, so the user picks the target app every time.
            startActivity(Intent.createChooser(shareIntent, "Share image"));
        });
    }
}
