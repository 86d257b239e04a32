/*
 * The constructor first points the shared preferences field at the private "consent" file and then
 * checks for a stored answer. If none exists, it builds a dialog that back and outside touches
 * cannot dismiss, so it closes only through Yes or No. Each button writes its boolean with
 * apply().
 */
package com.dalladex.manformalphotosuit.Ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Opens the consent preferences and, when the user has never answered, asks once whether ads
 * may be shown. The answer is stored as the boolean "consent".
 */
public class AdmobConsent {

    /**
     * Static, so every construction replaces it. It is null until the first AdmobConsent is
     * created.
     */
    public static SharedPreferences sharedPreferences_consent;

    public AdmobConsent(Activity activity) {
        sharedPreferences_consent = activity.getSharedPreferences("consent", Context.MODE_PRIVATE);

        // Only the key's presence is checked, so a stored false also skips the dialog.
        if (!sharedPreferences_consent.contains("consent")) {
            // show() returns at once, so the constructor finishes before the user answers.
            new AlertDialog.Builder(activity)
                    .setTitle("Personalised ads")
                    .setMessage("Do you want to see personalised ads in this app?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // apply() writes to disk in the background, but the new value can be
                            // read from these preferences right away.
                            sharedPreferences_consent.edit().putBoolean("consent", true).apply();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sharedPreferences_consent.edit().putBoolean("consent", false).apply();
                        }
                    })
                    .show();
        }
    }
}
