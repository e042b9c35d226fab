/*
 * Robolectric tests of the Admanager held by the application. One covers the plain exit dialog
 * shown when no app list has been fetched; the other covers getRandomId's choice of distinct
 * indices.
 */
package com.norvefen.bit.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.draverel.airbaloon.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmanagerTest {

    @Test
    public void plainDialogWhenNothingFetched() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        Admanager admanager = RelatedAppsTest.admanager();
        admanager.onBackPressedAds(launcher);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's buttons answer through the main looper.

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click takes effect only after idling; by then the rate button has opened this app's
        // store page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.draverel.airbaloon", RelatedAppsTest.opened(launcher));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://search?q=pub:" + Admanager.PUBLISHER_NAME, RelatedAppsTest.opened(launcher));
        // Neither rate nor more apps finishes the activity; only the negative button does.
        assertFalse(launcher.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void randomIdsAreDistinctAndStopAtListSize() {
        Admanager admanager = RelatedAppsTest.admanager();
        // Asking for six ids from a size of four returns all four indices 0 to 3, each once, so
        // the count is capped by the size.
        List<Integer> all = admanager.getRandomId(6, 4);
        assertEquals(new HashSet<Integer>(List.of(0, 1, 2, 3)), new HashSet<Integer>(all));
        assertEquals(4, all.size());
        // Three ids from fifty are three distinct indices; which ones is random, so only
        // distinctness is checked.
        List<Integer> some = admanager.getRandomId(3, 50);
        assertEquals(3, new HashSet<Integer>(some).size());
        // A size of zero gives an empty list.
        assertTrue(admanager.getRandomId(6, 0).isEmpty());
    }
}
