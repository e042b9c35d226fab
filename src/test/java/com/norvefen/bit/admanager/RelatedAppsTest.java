/*
 * Robolectric tests for the related-apps features, run against an HTTP server on the loopback
 * address that serves the data file named in AppListServer at /apps.json. All tests use the
 * Admanager held by the application, and awaitFetch polls until its fetched output appears. The
 * tests check that the list reaches listeners, fills preference categories and the exit dialog's
 * grid, and that LoadData opens an installed app or else its store page.
 */
package com.norvefen.bit.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.GridView;

import com.draverel.airbaloon.Launcher;
import com.draverel.airbaloon.Settings;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppListServer;
import bit.two.lib.R;

@RunWith(RobolectricTestRunner.class)
public class RelatedAppsTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test and stopped after all of them, so every test in the class
        // shares one server and one data file.
        server = AppListServer.start(AppListServer.PORT, Paths.get(AppListServer.FILE));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static Admanager admanager() {
        return ((AdApplication) RuntimeEnvironment.getApplication()).getAdmanager();
    }

    static void awaitFetch(Admanager admanager) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round so
        // the fetch result can be delivered. On timeout it returns quietly and leaves the
        // assertions to fail.
        for (int i = 0; i < 250 && admanager.getOutput() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String opened(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one
        // started.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void fetchedListReachesListeners() throws Exception {
        Admanager admanager = admanager();
        final List<List<AdData>> first = new ArrayList<List<AdData>>();
        admanager.setRequestCode(Admanager.AdmanagerRequest.RequestActivity);
        // After the request code for an activity is set, the listener must receive exactly one
        // list once the fetch ends.
        admanager.setListener(first::add);
        awaitFetch(admanager);
        assertEquals(1, first.size());
        // The served data is expected to hold seven apps, the first being this app's own package.
        assertEquals(7, first.get(0).size());
        assertEquals("com.draverel.airbaloon", first.get(0).get(0).getPackageName());

        final List<List<AdData>> second = new ArrayList<List<AdData>>();
        // Replacing the listener after the fetch delivers the kept list at once, and onResume
        // delivers it again, hence sizes one and then two.
        admanager.updateListner(second::add);
        assertEquals(1, second.size());
        admanager.onResume();
        assertEquals(2, second.size());
    }

    @Test
    public void preferencesAndDialogShowRandomFetchedApps() throws Exception {
        Admanager admanager = admanager();
        awaitFetch(admanager);
        Settings settings = Robolectric.setupActivity(Settings.class);
        Settings.MyFragment fragment = (Settings.MyFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        PreferenceScreen apps = fragment.getPreferenceManager().createPreferenceScreen(settings);
        apps.setKey("apps");
        fragment.getPreferenceScreen().addPreference(apps);
        // setPreferenceData is given the key of a screen and fills it with a category. Under a
        // fragment the category is titled You may like..., under the activity itself Top Apps, and
        // each holds six apps.
        admanager.setPreferenceData(fragment, "apps");
        PreferenceCategory mayLike = (PreferenceCategory) apps.getPreference(0);
        assertEquals("You may like...", mayLike.getTitle());
        assertEquals(6, mayLike.getPreferenceCount());

        PreferenceScreen top = settings.getPreferenceManager().createPreferenceScreen(settings);
        top.setKey("top");
        settings.setPreferenceScreen(top);
        admanager.setPreferenceData(settings, "top");
        PreferenceCategory topApps = (PreferenceCategory) top.getPreference(0);
        assertEquals("Top Apps", topApps.getTitle());
        assertEquals(6, topApps.getPreferenceCount());

        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        // The 3 limits the dialog's grid to three apps, which is read back through its adapter.
        admanager.onBackPressedAds(launcher, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        // getView is called directly to get a cell with its click listener; the app is chosen at
        // random, so only the com.draverel. prefix is known.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertTrue(opened(launcher).startsWith("market://details?id=com.draverel."));
        dialog.findViewById(R.id.d_rate).performClick();
        assertEquals("market://details?id=com.draverel.airbaloon", opened(launcher));
        dialog.findViewById(R.id.d_exit).performClick();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void loadDataOpensInstalledAppElseStorePage() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        PreferenceCategory cat = new PreferenceCategory(settings);
        PreferenceScreen root = settings.getPreferenceManager().createPreferenceScreen(settings);
        root.addPreference(cat);
        List<AdData> apps = Arrays.asList(new AdData("This app", "com.draverel.airbaloon"),
                new AdData("Another app", "com.draverel.snowfall"));
        for (int i = 0; i < 2; i++) {
            // The installed list comes from the test's package manager, where this app's package
            // is present and the other is not, so the two preferences take different click paths.
            new LoadData(settings, cat, apps, settings.getPackageManager().getInstalledApplications(0), i);
        }

        Preference installed = cat.getPreference(0);
        assertEquals("This app", installed.getTitle());
        installed.getOnPreferenceClickListener().onPreferenceClick(installed);
        Intent launch = shadowOf(settings).getNextStartedActivity();
        // The installed app's click starts its launch intent, whose component is the Launcher
        // activity.
        assertEquals(Launcher.class.getName(), launch.getComponent().getClassName());

        Preference missing = cat.getPreference(1);
        missing.getOnPreferenceClickListener().onPreferenceClick(missing);
        // The app that is not installed falls back to its store page.
        assertEquals("market://details?id=com.draverel.snowfall", opened(settings));
    }
}
