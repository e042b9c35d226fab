/*
 * Robolectric tests for the wallpaper engine, drawn with native graphics so that pixels can be
 * read. engine() builds a service and its engine. drawn() renders one frame into an off-screen
 * bitmap sized by Clouds.screenWidth and screenHeight and counts the pixels that differ from a sky
 * colour, so zero means only sky is visible. One test sets preferences, scrolls, steps the
 * animation and checks that objects enter and then leave. The other checks that frame callbacks
 * stay scheduled on the main looper only while the engine is visible and alive.
 */
package com.draverel.airbaloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HotAirBalloonEngineTest {

    /**
     * The exact colour expected for the type4 background, compared pixel for pixel.
     */
    static final int NIGHT = Color.rgb(20, 30, 80); // bg4

    static HotAirBalloonService.HotAirBalloonEngine engine() {
        return (HotAirBalloonService.HotAirBalloonEngine)
                Robolectric.setupService(HotAirBalloonService.class).onCreateEngine();
    }

    /** Draws the engine on a canvas of its own and counts the pixels that are not the sky. */
    static int drawn(HotAirBalloonService.HotAirBalloonEngine engine, int sky) {
        Bitmap frame = Bitmap.createBitmap(Clouds.screenWidth, Clouds.screenHeight, Bitmap.Config.ARGB_8888);
        engine.doDraw(new Canvas(frame));
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        int others = 0;
        for (int pixel : pixels) {
            if (pixel != sky) {
                others++;
            }
        }
        return others;
    }

    @Test
    public void drawsChosenSkyPannedThenSpawnsMovesAndDropsObjects() throws Exception {
        // commit writes the preferences synchronously, so they are in place before the engine is
        // built on the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("backval", "type4").putString("cloudspeedval", "high")
                .putString("cloudsizeval", "small").putString("balloondensity", "high")
                .putString("balloonspeedval", "high").commit();
        HotAirBalloonService.HotAirBalloonEngine engine = engine();
        engine.onVisibilityChanged(true);
        // Scrolled one screen to the right, the double-width sky still fills the canvas.
        engine.onOffsetsChanged(1f, 0f, 1f, 0f, -Clouds.screenWidth, 0);
        assertEquals(0, drawn(engine, NIGHT));

        // The frame steps of drawEverything; every kind spawns within 2 s at these settings,
        // just outside the screen.
        Thread.sleep(2100);
        engine.animate(16);
        engine.addClouds();
        engine.addsmallHotBalloon();
        engine.addmedium1HotBalloon();
        engine.addmedium2HotBalloon();
        engine.addlargeHotBalloon();
        assertEquals(0, drawn(engine, NIGHT));

        engine.animate(1000);
        // A 1000 ms step carries the spawned objects onto the canvas, so some pixels now differ
        // from the sky.
        assertTrue(drawn(engine, NIGHT) > 0);

        // Far past the border they are dropped: drawing again would otherwise use a released bitmap.
        engine.animate(100000);
        // This first count is discarded. Only the second draw is asserted, so any object still
        // kept after the first draw would show up there.
        drawn(engine, NIGHT);
        assertEquals(0, drawn(engine, NIGHT));
    }

    @Test
    public void framesRunOnlyWhileVisible() {
        HotAirBalloonService.HotAirBalloonEngine engine = engine();
        // Idling first runs whatever setup posted, so the later checks see only tasks scheduled
        // after the visibility changes.
        shadowOf(Looper.getMainLooper()).idle();
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        // A pending task time above zero means a frame is queued.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);

        engine.onVisibilityChanged(false);
        // Duration.ZERO from getNextScheduledTaskTime means nothing is pending, so hiding removed
        // the queued frame.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        engine.onVisibilityChanged(true);
        // Each ending is tried after becoming visible again, so surface destruction and onDestroy
        // must each remove the queued frame on their own.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        engine.onVisibilityChanged(true);
        engine.onDestroy();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
