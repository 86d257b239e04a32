/*
 * Runs under Robolectric: checks that the package's launch intent resolves to MainActivity, drives
 * that activity to resumed, then clicks each category button in turn and checks the intent each
 * click starts.
 */
package com.dalladex.manformalphotosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The launcher shows the three suit categories; each opens ChooseActivity with its "Category". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // shares the sandbox of the other screens' tests
public class MainActivityTest {

    @Test
    public void launcherOpensChooseActivityWithEachCategory() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest names another launcher, so the clicks below test the
        // activity the app really opens with.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached and shown before they are clicked.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        int[] buttons = {R.id.formal_suit, R.id.caual_suit, R.id.traditional_suit};
        String[] categories = {"FormalSuits", "CasualSuits", "TraditionalSuits"};
        for (int i = 0; i < buttons.length; i++) {
            View button = activity.findViewById(buttons[i]);
            assertTrue(button.isShown());
            button.performClick();
            // getNextStartedActivity removes what it returns, so each pass sees only the intent
            // its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChooseActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(categories[i], started.getStringExtra("Category"));
        }
    }
}
