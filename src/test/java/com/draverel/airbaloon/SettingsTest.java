/*
 * Robolectric tests for the Settings activity and its MyFragment, found as the fragment in
 * android.R.id.content. One test checks the banner, that a ListPreference choice is stored under a
 * key with a val suffix and reaches a newly built wallpaper engine, and that the share and rate
 * entries start the right intents. The other checks that back shows a loaded interstitial and
 * finishes the activity.
 */
package com.draverel.airbaloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    static Settings.MyFragment open(Settings settings) {
        return (Settings.MyFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static void click(Settings.MyFragment fragment, String key) {
        Preference pref = fragment.findPreference(key);
        // Calls the click listener directly rather than through a list view, so the key must exist
        // and a listener must be set, or this throws a NullPointerException.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    @Test
    public void choiceReachesEngineAndEntriesGiveIntents() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        Settings.MyFragment fragment = open(settings);
        ViewGroup banner = fragment.getView().findViewById(R.id.adBannerView);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertNotNull(fragment.findPreference("balloonspeed"));

        ((ListPreference) fragment.findPreference("back")).setValue("type5");
        ((ListPreference) fragment.findPreference("balloonMaxsize")).setValue("4");
        // The value chosen for balloonMaxsize is expected under the separate key
        // balloonMaxsizeval.
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString("balloonMaxsizeval", null));
        HotAirBalloonService.HotAirBalloonEngine engine = HotAirBalloonEngineTest.engine();
        engine.onVisibilityChanged(true);
        // Zero differing pixels means the engine, built after the choice, filled the whole canvas
        // with the sky colour expected for type5.
        assertEquals(0, HotAirBalloonEngineTest.drawn(engine, Color.rgb(60, 170, 170)));

        click(fragment, "share");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
        click(fragment, "ratethisapp");
        assertEquals("market://details?id=com.draverel.airbaloon",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void backShowsLoadedInterstitial() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        // Idling lets the interstitial finish loading before back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        settings.onBackPressed();
        assertEquals(1, LauncherTest.logged("The ad was shown."));
        assertTrue(settings.isFinishing());
    }
}
