/*
 * Drives the wallpaper's frame loop. Each pass waits while paused, locks the surface canvas,
 * advances the engine by the milliseconds since the previous frame, lets it spawn clouds and
 * balloons, then draws and posts the frame. Pause, resume and stop use wait and notify on this
 * thread object, and setRunning(true) must precede start().
 */
package com.draverel.airbaloon;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class ViewThread extends Thread {
    private long mStartTime = System.currentTimeMillis();
    private long mElapsed;
    private boolean wait;
    private Boolean mRun;
    private HotAirBalloonService.HotAirBalloonEngine engine;
    private SurfaceHolder holder;
    public ViewThread(HotAirBalloonService.HotAirBalloonEngine hotAirBalloonEngine) {
        this.engine = hotAirBalloonEngine;
        holder = hotAirBalloonEngine.getSurfaceHolder();
    }

    public void pauseThread() {
        wait = true;
    }

    public void resumeThread() {
        wait=false;
        // Resetting the start time keeps paused time out of the first elapsed value; after a 5000
        // ms pause it would otherwise be about 5000.
        mStartTime = System.currentTimeMillis();
        synchronized (this) {
            notify();
        }
    }

    public void stopThread() {
        mRun = false;
        wait = false;
        synchronized (this) {
            notify();
        }
    }

    public void setRunning(Boolean b) {
        mRun = b;
    }

    @Override
    public void run() {
        while (mRun) {
            synchronized (this) {
                if (wait) {
                    try {
                        wait();
                    } catch (Exception e) {
                    }
                }
            }
            // lockCanvas returns null while the surface is unavailable; that frame is skipped and
            // the loop retries.
            Canvas c = holder.lockCanvas();
            if(c!=null) {
                mElapsed = System.currentTimeMillis() - mStartTime;
                mStartTime = System.currentTimeMillis();
                engine.animate(mElapsed);
                engine.addClouds();
                engine.addsmallHotBalloon();
                engine.addmedium1HotBalloon();
                engine.addmedium2HotBalloon();
                engine.addlargeHotBalloon();
                engine.doDraw(c);
                holder.unlockCanvasAndPost(c);
            }
        }
    }
}
