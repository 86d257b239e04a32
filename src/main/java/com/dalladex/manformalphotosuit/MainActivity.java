/*
 * All three buttons go through one helper, so they differ only in the category string they pass
 * on.
 */
package com.dalladex.manformalphotosuit;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start screen: each suit category opens ChooseActivity with its "Category" extra, the value
 * that Imageselection11 switches on.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.formal_suit).setOnClickListener(view -> chooseCategory("FormalSuits"));
        findViewById(R.id.caual_suit).setOnClickListener(view -> chooseCategory("CasualSuits"));
        findViewById(R.id.traditional_suit).setOnClickListener(view -> chooseCategory("TraditionalSuits"));
    }

    /**
     * Starts ChooseActivity without finishing this one, so going back returns to the start screen.
     */
    private void chooseCategory(String category) {
        Intent intent = new Intent(this, ChooseActivity.class);
        intent.putExtra("Category", category);
        startActivity(intent);
    }
}
