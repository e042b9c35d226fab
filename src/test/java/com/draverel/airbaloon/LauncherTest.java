/*
 * Robolectric tests of the Launcher activity. One clicks each button and checks the intent it
 * starts. The other follows the banner and interstitial ads through their log messages under the
 * tag Bravo. InterstitialAd delivers its load result through the main looper and, when shown,
 * reports shown and then dismissed at once, so the log counts show how many loads and shows took
 * place.
 */
package com.draverel.airbaloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.norvefen.bit.admanager.AdApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Counts log entries under the tag Bravo whose message equals the given text exactly; the
     * counts build up through the test.
     */
    static int logged(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Bravo")) {
            if (item.msg.equals(message)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void buttonsOpenPreviewStoreShareAndSettings() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);

        launcher.findViewById(R.id.setwallpaper).performClick();
        Intent preview = shadowOf(launcher).getNextStartedActivity();
        // The wallpaper button must start the system live-wallpaper preview aimed at
        // HotAirBalloonService.
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", preview.getAction());
        assertEquals(new ComponentName(launcher, HotAirBalloonService.class),
                preview.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));

        launcher.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=com.draverel.airbaloon",
                shadowOf(launcher).getNextStartedActivity().getDataString());

        launcher.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and its text must begin with
        // the app name, as Utils.share builds it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(launcher.getString(R.string.app_name)));

        launcher.findViewById(R.id.settings).performClick();
        assertEquals(Settings.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerAndInterstitialShownOnceThenReloaded() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        ViewGroup banner = launcher.findViewById(R.id.adBannerView);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Idling delivers the posted load result, which logs the first onAdLoaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logged("onAdLoaded"));
        launcher.findViewById(R.id.settings).performClick();
        // Two navigating clicks yield only one shown and one dismissed message, so a loaded
        // interstitial is shown at most once until another is loaded.
        launcher.findViewById(R.id.setwallpaper).performClick();
        assertEquals(1, logged("The ad was shown."));
        assertEquals(1, logged("The ad was dismissed."));

        // Pausing and resuming the activity requests a new interstitial, seen after idling as a
        // second onAdLoaded.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logged("onAdLoaded"));

        // A failed load shows the error and holds no ad, so nothing is shown.
        ((AdApplication) launcher.getApplication()).getAdmanager().loadInterstitial(launcher, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onAdFailedToLoad() with error: domain:"));
        launcher.findViewById(R.id.settings).performClick();
        assertEquals(1, logged("The ad was shown."));
    }
}
