/*
 * Robolectric tests of the main screen. Before each test a fresh billing service is bound with
 * Start.bindStore. Start.startMain then builds MainActivity and waits for that service's purchase
 * answer. The tests drive views found by tag or id and check the activities started, ad
 * visibility, the "saves" counter in shared preferences, the full-screen ad dialog and the rate
 * banner. Settings.NO_ADS is static and outlives each test, so it is set back after every test.
 */
package org.ralnebex.babypiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StoreBillingService store;

    /**
     * Runs before every test so purchases added in one test never reach the next; it must run
     * before startMain so that the bind for Start.BILLING hands out this store.
     */
    @Before
    public void bindStore() {
        store = Start.bindStore();
    }

    @After
    public void resetAds() {
        // NO_ADS is static and keeps its value across tests in the same JVM, so it is put back to
        // true after every test.
        Settings.NO_ADS = true;
    }

    private static SharedPreferences prefs() {
        // Mode 0 is private mode; the file name is the one SettingsActivity uses, so values
        // written here are what the activities read.
        return RuntimeEnvironment.getApplication().getSharedPreferences(SettingsActivity.PREFS_NAME, 0);
    }

    private static void click(MainActivity main, String tag) {
        // The lookup searches the whole window's view tree by tag, so it fails with a
        // NullPointerException if no view carries the tag.
        main.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    private static void returnFrom(ActivityController<MainActivity> main, String tag) {
        click(main.get(), tag);
        // Pausing and resuming stands for leaving to the started activity and coming back; the
        // idle then runs whatever the resume posted, such as the full-screen ad's load callback.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup rateView(MainActivity main) {
        ViewGroup content = main.findViewById(android.R.id.content);
        // Relies on the banner container being the first child of the first child of the content
        // view, so a layout change here breaks every banner test.
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void buttonsOpenPianoAndSettings() throws Exception {
        MainActivity main = Start.startMain().get();
        click(main, "piano");
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // settings start.
        assertEquals(PianoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, "settings");
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyPurchaseListShowsAndLoadsAds() throws Exception {
        MainActivity main = Start.startMain().get();
        // An empty purchase list from the store clears NO_ADS, which shows both the ad banner and
        // the no-ads offer.
        assertFalse(Settings.NO_ADS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.noAdsTextview).getVisibility());
        TextView ad = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ad.getText().toString());
    }

    @Test
    public void purchaseOrNoBillingKeepsAdsHidden() throws Exception {
        // A purchase whose productId is no_ads makes the store's answer report it; startMain waits
        // until MainActivity has handled that answer.
        store.addPurchase("{\"productId\":\"no_ads\"}");
        MainActivity bought = Start.startMain().get();
        assertTrue(Settings.NO_ADS);
        assertEquals(View.GONE, bought.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, bought.findViewById(R.id.noAdsTextview).getVisibility());

        // Makes bindService fail for the billing action. NO_ADS is still true from the first
        // start, so this checks that a start without billing does not clear it.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Start.BILLING.getAction());
        MainActivity unbound = Start.startMain().get();
        assertTrue(Settings.NO_ADS);
        assertEquals(View.GONE, unbound.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void noAdsButtonStartsPurchaseOnlyWithBilling() throws Exception {
        MainActivity main = Start.startMain().get();
        click(main, "noads");
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        // 1001 is the request code the no-ads click uses for the purchase flow.
        assertEquals(1001, request.requestCode);
        // Firing the request sends the PendingIntent built by the store's getBuyIntent, whose
        // intent carries the product as the "sku" extra.
        request.send();
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("no_ads", buy.getStringExtra("sku"));

        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Start.BILLING.getAction());
        MainActivity unbound = Start.startMain().get();
        click(unbound, "noads");
        // With billing unbound, the click starts no purchase request at all.
        assertNull(shadowOf(unbound).getLastIntentSenderRequest());
    }

    @Test
    public void fourthReturnFromPianoShowsInterstitial() throws Exception {
        // Starting from 2 traces the count: a return from settings leaves it at 2, the first piano
        // return makes 3 with no dialog, and the second makes 4 and shows the ad.
        prefs().edit().putInt("saves", 2).commit();
        ActivityController<MainActivity> main = Start.startMain();
        returnFrom(main, "settings");
        assertEquals(2, prefs().getInt("saves", 0));
        returnFrom(main, "piano");
        assertEquals(3, prefs().getInt("saves", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        returnFrom(main, "piano");
        assertEquals(4, prefs().getInt("saves", 0));
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        // The Close button has no listener of its own, but a button click still dismisses the
        // dialog; the idle lets the dismissal run.
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isShowing());
    }

    @Test
    public void rateBannerClosesForGood() throws Exception {
        // A count of 4 is enough for the rate banner to be built on start.
        prefs().edit().putInt("saves", 4).commit();
        MainActivity main = Start.startMain().get();
        ViewGroup banner = rateView(main);
        assertEquals("Like Baby Piano? Rate us.", ((TextView) banner.getChildAt(0)).getText().toString());
        // The second child is the close control. It hides the banner without opening any store
        // page.
        banner.getChildAt(1).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        // A later start builds an empty container, so the close is remembered across starts.
        assertEquals(0, rateView(Start.startMain().get()).getChildCount());
    }

    @Test
    public void rateBannerTapOpensStorePage() throws Exception {
        prefs().edit().putInt("saves", 4).commit();
        MainActivity main = Start.startMain().get();
        // Tapping the banner itself both hides it and opens rate_url with ACTION_VIEW.
        rateView(main).performClick();
        assertEquals(View.GONE, rateView(main).getVisibility());
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(main.getString(R.string.rate_url), rate.getDataString());
        // After the tap, a new start also builds no banner.
        assertEquals(0, rateView(Start.startMain().get()).getChildCount());
    }

    @Test
    public void rateBannerHiddenUntilFourthSave() throws Exception {
        // With only 3 saves the container has no children and takes no height.
        prefs().edit().putInt("saves", 3).commit();
        ViewGroup banner = rateView(Start.startMain().get());
        assertEquals(0, banner.getChildCount());
        assertEquals(0, banner.getHeight());
    }
}
