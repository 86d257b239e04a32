/*
 * Checks the ad consent question and how each screen behaves with and without consent when no ad
 * ever fills. setUp clears the stored answer and every static ad slot, because these statics
 * outlive a single test in the same JVM. It also leaves only Wi-Fi connected and writes two
 * solid-colour PNGs that the screens load as the user's photo. Each test opens screens with
 * open(), which builds the activity, runs it to resumed and drains the main looper. It then reads
 * the latest AlertDialog, the log tags of the ad classes (proof that a load was attempted), the
 * static ad fields and view visibility.
 */
package com.dalladex.manformalphotosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalladex.manformalphotosuit.Ads.AdmobConsent;
import com.dalladex.manformalphotosuit.Ads.AdmobFullScreenAd;
import com.dalladex.manformalphotosuit.Ads.AdmobFullScreenAd2;
import com.dalladex.manformalphotosuit.Ads.PopulateUnifiedNativeAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Ad consent and the screens' ad paths over the never-filling ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdsTest {

    /**
     * Application context, fetched again in each setUp so every test uses that test's own
     * application.
     */
    private Context app;
    /**
     * Private app folder holding temp_img.png and temp_img2.png; its absolute path is what the
     * edit screens receive as their image extras.
     */
    private File dir;

    /** A loaded native ad as the SDK would hand it over: headline, body, call to action, no icon. */
    static class TestAd extends NativeAd {
        /**
         * Returned as-is by getBody; a null body lets a test check how a missing asset is hidden.
         */
        final String body;
        TestAd(String body) { this.body = body; }
        @Override public String getHeadline() { return "Headline"; }
        @Override public String getBody() { return body; }
        @Override public String getCallToAction() { return "Install"; }
        /**
         * No icon, so the populate test can expect ad_app_icon to be GONE.
         */
        @Override public Image getIcon() { return null; }
        @Override public void destroy() { }
    }

    /** An interstitial the SDK would have loaded: records its callback and where it was shown. */
    static class TestInterstitial extends InterstitialAd {
        /**
         * Captures the callback the code under test registers, so a test can fire
         * onAdDismissedFullScreenContent itself.
         */
        FullScreenContentCallback callback;
        /**
         * show only records the activity and displays nothing; it stays null until show is called.
         */
        Activity shownOn;
        @Override public void setFullScreenContentCallback(FullScreenContentCallback c) { callback = c; }
        @Override public void show(Activity a) { shownOn = a; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both the static copy and the stored preference are cleared, so the first screen opened
        // in a test has no answer and must ask.
        AdmobConsent.sharedPreferences_consent = null;
        app.getSharedPreferences("consent", Context.MODE_PRIVATE).edit().clear().commit();
        MyApplicationClass.nativeAppInstallAd2 = null;
        MyApplicationClass.interstitialAd_admob = null;
        MyApplicationClass.interstitialAd_facebook = null;
        AdmobFullScreenAd.interstitialAd_admob = null;
        AdmobFullScreenAd2.interstitialAd_admob_share = null;
        // Online is the default because the consent question only appears with a connection (see
        // chooseRestartAsksOnlyWhenOnlineAndConsentMissing).
        setOnline(true);
        dir = app.getDir("ads_test", Context.MODE_PRIVATE);
        writePng(new File(dir, "temp_img.png"), 0xFF3366CC);
        writePng(new File(dir, "temp_img2.png"), 0xFF223344);
    }

    @Test
    public void consentIsAskedOnceAndYesIsRememberedAcrossScreens() {
        open(ChooseActivity.class, new Intent().putExtra("Category", "FormalSuits"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no consent stored: the screen asks", dialog);
        assertTrue(dialog.isShowing());
        assertTrue("no ads before an answer", ShadowLog.getLogsForTag("AdmobFullScreenAd").isEmpty());

        // The positive button must store true under key "consent" in the "consent" preferences and
        // fill the static.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(app.getSharedPreferences("consent", Context.MODE_PRIVATE).getBoolean("consent", false));
        assertNotNull(AdmobConsent.sharedPreferences_consent);

        // The next screen asks no more and, with the yes, takes the ads path (its loads answer no fill).
        Activity next = open(ChooseOption.class, new Intent().putExtra("cat_name", "FormalSuits"));
        // assertSame on the latest dialog proves no new dialog was created by this screen.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // A log under AdmobFullScreenAd shows a full-screen load was attempted once consent was
        // yes.
        assertFalse(ShadowLog.getLogsForTag("AdmobFullScreenAd").isEmpty());
        assertFalse(next.isFinishing());

        // A new process forgets the static but not the stored answer: still no question.
        AdmobConsent.sharedPreferences_consent = null;
        open(Edit_FaceAndBackground.class, editIntent());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // Opening a screen reloads the static from the stored answer without asking.
        assertNotNull(AdmobConsent.sharedPreferences_consent);
    }

    @Test
    public void noIsStoredAndScreensThenSkipAds() {
        open(Imageselection11.class, imageselection11Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // contains proves the no was written rather than simply absent, and the default of true in
        // getBoolean proves the stored value is false.
        assertTrue(app.getSharedPreferences("consent", Context.MODE_PRIVATE).contains("consent"));
        assertFalse(app.getSharedPreferences("consent", Context.MODE_PRIVATE).getBoolean("consent", true));

        Activity edit = open(Edit_FaceAndBackground.class, editIntent());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // No AdmobNativeAdClass log means a stored no stops the native ad request.
        assertTrue("no ad is requested", ShadowLog.getLogsForTag("AdmobNativeAdClass").isEmpty());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void pickScreensRunOnThroughNoFill() {
        giveConsent();
        // Both screens are opened while the array is built, before the loop runs, so the checks in
        // the loop see state after both have opened.
        for (Activity a : new Activity[]{
                open(ChooseActivity.class, new Intent().putExtra("Category", "CasualSuits")),
                open(ChooseOption.class, new Intent().putExtra("cat_name", "CasualSuits"))}) {
            assertRanThroughNoFill(a);
            a.findViewById(R.id.gallery).performClick();
            // The gallery button must start ACTION_PICK for a result; the class name is the
            // assertion message, naming the failing screen.
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(a.getClass().getSimpleName(), Intent.ACTION_PICK, pick.getAction());
        }
        assertFalse(ShadowLog.getLogsForTag("AdmobFullScreenAd").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("AdmobNativeAdClass").isEmpty());
    }

    @Test
    public void editScreensRunOnThroughNoFill() {
        giveConsent();
        Activity fit = open(Imageselection11.class, imageselection11Intent());
        assertRanThroughNoFill(fit);
        // Opening the suit panel with no held interstitial leaves the ad overlay rel_lottie_ad
        // hidden.
        fit.findViewById(R.id.selectsuitbutton).performClick();
        assertEquals(View.VISIBLE, fit.findViewById(R.id.rel_suits).getVisibility());
        assertEquals(View.INVISIBLE, fit.findViewById(R.id.rel_lottie_ad).getVisibility());

        // Imageselection takes a file Uri string for one PNG, whereas Imageselection11 takes the
        // folder path.
        Intent old = new Intent().putExtra("cat_name", "FormalSuits")
                .putExtra("image_Uri", Uri.fromFile(new File(dir, "temp_img.png")).toString());
        Activity oldFit = open(Imageselection.class, old);
        assertRanThroughNoFill(oldFit);
        oldFit.findViewById(R.id.selectsuitbutton).performClick();
        assertEquals(View.VISIBLE, oldFit.findViewById(R.id.rel_suits).getVisibility());

        Activity edit = open(Edit_FaceAndBackground.class, editIntent());
        assertRanThroughNoFill(edit);
        edit.findViewById(R.id.sticker).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rel_stickers).getVisibility());
        assertFalse(ShadowLog.getLogsForTag("AdmobNativeAdClass").isEmpty());
    }

    @Test
    public void populateBindsTheAdIntoAdAppInstall() {
        LayoutInflater inflater = LayoutInflater.from(app);
        // Inflated with no parent, so the view is measured and bound on its own.
        NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.ad_app_install, null);
        // Binding happens inside the constructor; no other call is needed.
        new PopulateUnifiedNativeAdView(new TestAd("Body"), adView);
        assertEquals("Headline", text(adView, R.id.ad_headline));
        assertEquals("Body", text(adView, R.id.ad_body));
        assertEquals("Install", text(adView, R.id.ad_call_to_action));
        assertEquals(View.VISIBLE, adView.findViewById(R.id.ad_body).getVisibility());
        assertEquals(View.GONE, adView.findViewById(R.id.ad_app_icon).getVisibility());

        // A missing asset hides its view.
        NativeAdView noBody = (NativeAdView) inflater.inflate(R.layout.ad_app_install, null);
        new PopulateUnifiedNativeAdView(new TestAd(null), noBody);
        // A null body leaves ad_body INVISIBLE, while the null icon above gives GONE: the two
        // missing assets are hidden differently.
        assertEquals(View.INVISIBLE, noBody.findViewById(R.id.ad_body).getVisibility());
    }

    @Test
    public void exitPanelsShowTheAppWideNativeAd() {
        giveConsent();
        NativeAd ad = new TestAd("Body");
        // The ad is placed in the app-wide static before the screens open, so they use it instead
        // of loading.
        MyApplicationClass.nativeAppInstallAd2 = ad;
        Activity[] screens = {open(Imageselection11.class, imageselection11Intent()),
                open(Edit_FaceAndBackground.class, editIntent())};
        for (Activity a : screens) {
            FrameLayout holder = a.findViewById(R.id.fl_adplaceholder2);
            // Exactly one child: the holder must contain only the bound NativeAdView.
            assertEquals(1, holder.getChildCount());
            assertTrue(holder.getChildAt(0) instanceof NativeAdView);
            assertEquals("Headline", text(holder.getChildAt(0), R.id.ad_headline));
            // Back shows the exit panel holding this ad instead of finishing the screen.
            a.onBackPressed();
            assertEquals(View.VISIBLE, a.findViewById(R.id.exit_layout).getVisibility());
        }
        // The held ad is neither replaced nor cleared by showing it on two screens.
        assertSame(ad, MyApplicationClass.nativeAppInstallAd2);
        assertTrue("held ad is used, none loaded", ShadowLog.getLogsForTag("AdmobNativeAdClass").isEmpty());
    }

    @Test
    public void heldInterstitialIsShownAfterTheOverlayAndReloadedWhenDismissed() {
        giveConsent();
        TestInterstitial ad = new TestInterstitial();
        // Holding an interstitial before ChooseActivity opens means that screen loads only the
        // share interstitial, as the next two asserts check.
        AdmobFullScreenAd.interstitialAd_admob = ad;
        open(ChooseActivity.class, new Intent().putExtra("Category", "FormalSuits"));
        assertFalse("the share interstitial loads next", ShadowLog.getLogsForTag("AdmobFullScreenAd2").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AdmobFullScreenAd").isEmpty());

        Activity fit = open(Imageselection11.class, imageselection11Intent());
        View overlay = fit.findViewById(R.id.rel_lottie_ad);
        // On open the overlay is visible and the ad is not yet shown; showing waits for the
        // main-looper clock.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNull(ad.shownOn);
        // Advancing the clock 2500 ms is enough for the ad to be shown on this screen and the
        // overlay hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertSame(fit, ad.shownOn);
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        // Dismissal is fired by hand because show displays nothing.
        ad.callback.onAdDismissedFullScreenContent();
        idle();
        // After dismissal the slot is cleared and a new load starts, which returns no fill, so the
        // slot stays null.
        assertNull("dismissed: a new load starts and answers no fill", AdmobFullScreenAd.interstitialAd_admob);
        assertFalse(fit.isFinishing());
    }

    @Test
    public void chooseRestartAsksOnlyWhenOnlineAndConsentMissing() {
        // A non-null static is enough to skip the question even though the preferences are empty
        // after setUp.
        AdmobConsent.sharedPreferences_consent = app.getSharedPreferences("consent", Context.MODE_PRIVATE);
        ActivityController<ChooseActivity> c = Robolectric.buildActivity(ChooseActivity.class,
                new Intent(app, ChooseActivity.class).putExtra("Category", "FormalSuits")).setup();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AdmobConsent.sharedPreferences_consent = null;
        setOnline(false);
        // A full stop and restart runs the consent check again, now with the static null and no
        // network.
        c.pause().stop().restart().start().resume();
        idle();
        assertNull("offline: no question", ShadowAlertDialog.getLatestAlertDialog());

        setOnline(true);
        c.pause().stop().restart().start().resume();
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Drains the looper and checks the screen survived: not finishing, no question asked, and all
     * three ad slots still null because no load filled.
     */
    private void assertRanThroughNoFill(Activity a) {
        idle();
        String name = a.getClass().getSimpleName();
        assertFalse(name + " finishing", a.isFinishing());
        assertNull(name + " asked again", ShadowAlertDialog.getLatestAlertDialog());
        assertNull(MyApplicationClass.nativeAppInstallAd2);
        assertNull(AdmobFullScreenAd.interstitialAd_admob);
        assertNull(AdmobFullScreenAd2.interstitialAd_admob_share);
    }

    private void giveConsent() {
        // commit writes synchronously, so the answer is stored before the next screen reads it.
        app.getSharedPreferences("consent", Context.MODE_PRIVATE).edit().putBoolean("consent", true).commit();
        AdmobConsent.sharedPreferences_consent = app.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    private <T extends Activity> T open(Class<T> cls, Intent extras) {
        // Extras are copied onto an explicit intent; setup runs the activity to resumed, and idle
        // runs the work it posted.
        T a = Robolectric.buildActivity(cls, new Intent(app, cls).putExtras(extras)).setup().get();
        idle();
        return a;
    }

    private Intent imageselection11Intent() {
        // image_Uri is the folder holding both PNGs, not a single file.
        return new Intent().putExtra("image_Uri", dir.getAbsolutePath()).putExtra("Category_Choose", "FormalSuits");
    }

    private Intent editIntent() {
        return new Intent().putExtra("image_Uri_zoom", dir.getAbsolutePath())
                .putExtra("image_Uri_suit", dir.getAbsolutePath());
    }

    /** Robolectric starts with a connected mobile network; every type is set here instead. */
    private void setOnline(boolean online) {
        // Robolectric's default mobile connection would otherwise count as online.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(true);
        // Every known network type is marked disconnected first, so online means exactly one
        // connected type: Wi-Fi.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), network(info.getType(), false));
        }
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, online));
    }

    private static NetworkInfo network(int type, boolean connected) {
        // Arguments are detailed state, type, subtype 0, available true, then coarse state, both
        // states matching connected.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only tasks already due; delayed tasks need idleFor to advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writePng(File f, int color) throws Exception {
        // A 200 by 300 bitmap filled with one colour, saved as lossless PNG.
        Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
