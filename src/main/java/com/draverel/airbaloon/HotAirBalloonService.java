/*
 * Runs an animated live wallpaper: a panning background with clouds and hot-air balloons drifting
 * over it. The service hands out one engine, and that engine drives a redraw loop through a
 * Handler while it is visible. Each frame advances every object by the real time since the last
 * frame, spawns new objects on per-kind timers, then draws and drops those whose checkBorder()
 * reports true. Shared preferences are re-read on every visibility change, setting the background,
 * speeds, sizes and spawn intervals. Screen size is pushed into static fields of Clouds and
 * HotAirBalloon, so the engine must be constructed before either kind of object is created.
 */
package com.draverel.airbaloon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HotAirBalloonService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new HotAirBalloonEngine();
	}

	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	/**
	 * Holds all animation state; every drawing and spawning call in this class runs from
	 * drawEverything on the Handler's thread, and each object list is locked around its own
	 * iteration.
	 */
	public class HotAirBalloonEngine extends Engine {

		String imageBg;
		/**
		 * A Handler created with no arguments posts to the looper of the thread that constructed
		 * the engine, so every frame runs on that thread.
		 */
		private final Handler mHandler = new Handler();
		private final Runnable drawHM = new Runnable() {
			public void run() {
				drawEverything();
			}
		};
		/**
		 * Spawners cycle through these arrays by index, so the wrap checks in the add methods (> 2
		 * for clouds, > 4 for balloons) must match these lengths.
		 */
		Integer[] balloon = { R.drawable.hb1, R.drawable.hb2,
				R.drawable.hb3, R.drawable.hb4, R.drawable.hb5 };
		Integer[] clouds = { R.drawable.cloud1, R.drawable.cloud2,
				R.drawable.cloud3 };
		Integer[] background = {R.drawable.bg1,R.drawable.bg2,
				R.drawable.bg3,R.drawable.bg4,
				R.drawable.bg5};
		private int backgroundImage = 0;		
		private SharedPreferences spref;
		private SharedPreferences.Editor edit;
		private WindowManager window;
		private Bitmap backgroundBitmap = null;
		/**
		 * Horizontal draw position of the background, taken directly from the launcher's pixel
		 * offset.
		 */
		private int offsetX = 0;
		private Bitmap[] cloudsbitmaps;
		/**
		 * mStartTime marks the previous frame; mElapsed is the gap in milliseconds that objects
		 * are advanced by.
		 */
		long mStartTime;
		long mElapsed;
		boolean mVisible;
		private int screenHeight;
		private int screenWidth;
		private List<Clouds> cloudList;
		private Clouds cloud;
		/**
		 * Each startTimeN is the moment of the last spawn for one kind of object; it is compared
		 * against the matching interval field.
		 */
		private long startTime1 = System.currentTimeMillis();
		private long startTime2 = System.currentTimeMillis();
		/**
		 * Milliseconds between cloud spawns; onVisibilityChanged overwrites it from preferences.
		 */
		private long elapsedTime = 3000;
		private int currentCloud = 0;
		private float size = 0.45f;
		private float xSpeed = 0;
		
		private Bitmap[] balloonbitmaps;
		private ArrayList<HotAirBalloon> smallballoonList;
		private ArrayList<HotAirBalloon> medium1balloonList;
		private ArrayList<HotAirBalloon> medium2balloonList;
		private ArrayList<HotAirBalloon> largeballoonList;
		private HotAirBalloon smallhotBalloon;
		private HotAirBalloon medium1hotBalloon;
		private HotAirBalloon medium2hotBalloon;
		private HotAirBalloon largehotBalloon;
		private float BalloonMaxSize = 0.85f;
		private float BalloonMinSize = 0.25f;
		private float balloonxSpeed = 0;
		private float balloonySpeed = 0;
		private long startTime5 = System.currentTimeMillis();
		private long startTime4 = System.currentTimeMillis();
		private long startTime3 = System.currentTimeMillis();
		/**
		 * Spawn intervals for the small, medium1, medium2 and large balloon lists in that order;
		 * they are rebuilt from preferences in onVisibilityChanged.
		 */
		private long elapsedTime1 = 2000;
		private long elapsedTime2 = 4000;
		private long elapsedTime3 = 5000;
		private long elapsedTime4 = 6000;
		private int currentBalloon4 = 0;
		private int currentBalloon3 = 0;
		private int currentBalloon2 = 0;
		private int currentBalloon1 = 0;
		int currentBG = 1;
		
		/**
		 * Bitmaps are decoded once here and reused by every spawned object, so the per-frame code
		 * allocates only the object wrappers.
		 */
		public HotAirBalloonEngine() {
			super();

			window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			screenHeight = window.getDefaultDisplay().getHeight();
			screenWidth = window.getDefaultDisplay().getWidth();
			// These static fields are shared by every Clouds and HotAirBalloon instance, so they
			// hold the size of the latest engine built.
			HotAirBalloon.screenWidth = screenWidth;
			Clouds.screenWidth = screenWidth;
			Clouds.screenHeight = screenHeight;
			HotAirBalloon.screenHeight = screenHeight;

			spref = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			edit = spref.edit();
			// getBackground reads "bg" itself; this value is only copied into currentBG.
			currentBG = spref.getInt("bg", 1);
			getBackground();

			// Loop bounds 3 and 5 must stay equal to the lengths of clouds and balloon, or
			// decodeResource gets an out-of-range index.
			cloudsbitmaps = new Bitmap[3];
			for (int i = 0; i < 3; i++) {
				cloudsbitmaps[i] = Bitmap.createBitmap(BitmapFactory
						.decodeResource(getResources(), clouds[i]));
			}

			balloonbitmaps = new Bitmap[5];
			for (int i = 0; i < 5; i++) {
				balloonbitmaps[i] = Bitmap.createBitmap(BitmapFactory
						.decodeResource(getResources(), balloon[i]));
			}

			cloudList = new ArrayList<Clouds>();
			smallballoonList = new ArrayList<HotAirBalloon>();
			medium1balloonList = new ArrayList<HotAirBalloon>();
			medium2balloonList = new ArrayList<HotAirBalloon>();
			largeballoonList = new ArrayList<HotAirBalloon>();
		}

		/**
		 * One frame: measure time, move, spawn, draw, then reschedule; the canvas is always
		 * unlocked in finally, even if drawing throws.
		 */
		private void drawEverything() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					// Elapsed time is measured between actual frames, so motion speed doesn't
					// depend on how often frames really arrive.
					mElapsed = System.currentTimeMillis() - mStartTime;
					mStartTime = System.currentTimeMillis();
					animate(mElapsed);
					// Spawning happens after animate, so a new object is drawn at its starting
					// position before it first moves.
					addClouds();
					addsmallHotBalloon();
					addmedium1HotBalloon();
					addmedium2HotBalloon();
					addlargeHotBalloon();
					doDraw(c);
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			// Removing any pending callback before posting keeps a single frame queued, even when
			// onVisibilityChanged calls drawEverything directly.
			mHandler.removeCallbacks(drawHM);
			if (mVisible) {
				// 1000 / 60 is integer division, giving a 16 ms delay, slightly over 60 frames per
				// second.
				mHandler.postDelayed(drawHM, 1000 / 60);
			}
		}

		/**
		 * "bg" must be 1..5 because it indexes background[bg-1]. The image is scaled to twice the
		 * screen width so the home-screen offset can pan across it.
		 */
		private void getBackground() {
			int bg = spref.getInt("bg", 1);
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inDither = false;
			bmOptions.inPurgeable = true;
			bmOptions.inInputShareable = true;
			bmOptions.inJustDecodeBounds = false;
			backgroundBitmap = Bitmap.createScaledBitmap(BitmapFactory
					.decodeResource(getResources(), background[bg - 1],
							bmOptions),screenWidth*2, screenHeight, true);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {

			// drawEverything runs before the preferences below are read, so the first frame after
			// becoming visible still uses the earlier settings.
			mVisible = visible;
			if (mVisible) {
				// Time spent hidden is not animated, so objects carry on from where they were.
				mStartTime = System.currentTimeMillis();
				drawEverything();

			} else {
				mHandler.removeCallbacks(drawHM);
			}

			// ---------------------------------Prefs BG------------
			String backVal = spref.getString("backval", "type2");

			// Unmatched stored strings leave the matching field unchanged, because each if-chain
			// below has no final else.
			String cloudSpeedVal = spref.getString("cloudspeedval", "medium");

			String cloudSizeVal = spref.getString("cloudsizeval", "medium");

			String balloonDensity = spref
					.getString("balloondensity", "medium");

			String balloonMaxSizeVal = spref.getString("balloonMaxsizeval", "5");

			String balloonMinSizeVal = spref.getString("balloonMinsizeval", "2");

			String balloonSpeedVal = spref
					.getString("balloonspeedval", "medium");

			// Read before the new value is committed, so currentBG holds the previous background
			// number.
			currentBG = spref.getInt("bg", 1);

			// Maps "typeN" to bg = N; getBackground then uses background[N - 1], so N stays within
			// 1..5.
			if (backVal.equals("type1")) {
				edit.putInt("bg", 1);

			} else if (backVal.equals("type2")) {
				edit.putInt("bg", 2);
			} else if (backVal.equals("type3")) {
				edit.putInt("bg", 3);
			} else if (backVal.equals("type4")) {
				edit.putInt("bg", 4);
			} else if (backVal.equals("type5")) {
				edit.putInt("bg", 5);
			}
			edit.commit();

			System.gc();

			// Re-decodes the background on every visibility change, since the choice may have
			// changed while the wallpaper was hidden.
			getBackground();

			// ------------CloudSpeed------------------
			if (cloudSpeedVal.equals("high")) {
				// Speed picks a base cloud interval and the size block adds to it; for example
				// medium speed with medium size gives 2500 + 500 = 3000 ms.
				xSpeed = 0.95f;
				elapsedTime = 1410;
			} else if (cloudSpeedVal.equals("medium")) {
				xSpeed = 0.65f;
				elapsedTime = 2500;
			} else if (cloudSpeedVal.equals("low")) {
				xSpeed = 0.3f;
				elapsedTime = 3500;
			}
			// -------------CloudSize---------------------
			if (cloudSizeVal.equals("large")) {
				size = 0.4f;
				elapsedTime += 1000;
			} else if (cloudSizeVal.equals("medium")) {
				size = 0.3f;
				elapsedTime += 500;
			} else if (cloudSizeVal.equals("small")) {
				size = 0.2f;
			}
			
			
			//---------- Balloon Max Size -----------------------
			if (balloonMaxSizeVal.equals("6")) {
				// These size branches also shift balloon intervals, but any matching density
				// branch below assigns all four intervals outright and discards those shifts.
				BalloonMaxSize = 1.15f;
				elapsedTime4 += 500;
			} else if (balloonMaxSizeVal.equals("5")) {
				BalloonMaxSize = 1f;
			} else if (balloonMaxSizeVal.equals("4")) {
				BalloonMaxSize = 0.85f;
				elapsedTime4 -= 600;
			}

			// ---------------Balloon Min Size---------------------
			if (balloonMinSizeVal.equals("3")) {
				// The min-size setting feeds all three smaller balloon lists, which derive their
				// sizes from BalloonMinSize and BalloonMaxSize.
				BalloonMinSize = 0.55f;
				elapsedTime3 += 1200;
				elapsedTime1 += 1500;
				elapsedTime2 += 1300;
			} else if (balloonMinSizeVal.equals("2")) {
				BalloonMinSize = 0.4f;
				elapsedTime3 += 500;
			} else if (balloonMinSizeVal.equals("1")) {
				BalloonMinSize = 0.25f;
				elapsedTime1 -= 500;
			}
			

			//---------------Balloon Density-------------------
			if (balloonDensity.equals("low")) {
				// Absolute assignments: whenever density matches one of its three values, the
				// intervals no longer depend on earlier visibility changes.
				elapsedTime4 = 8800;
				elapsedTime3 = 5200;
				elapsedTime2 = 4200;
				elapsedTime1 = 2200;
			} else if (balloonDensity.equals("medium")) {
				elapsedTime4 = 6000;
				elapsedTime3 = 3500;
				elapsedTime2 = 2500;
				elapsedTime1 = 1000;
			} else if (balloonDensity.equals("high")) {
				elapsedTime4 = 5000;
				elapsedTime3 = 2100;
				elapsedTime2 = 1100;
				elapsedTime1 = 500;
			}
			
			//------------------------------ Balloon Speed ----------------
			if(balloonSpeedVal.equals("high")){
				// Speed bonuses are added to each balloon kind's base speed, and the intervals
				// shrink; for example medium density with medium speed gives elapsedTime4 = 6000 -
				// 300 = 5700 and elapsedTime1 = 1000 - 100 = 900.
				balloonxSpeed = 0.45f;
				balloonySpeed = 0.5f;
				elapsedTime4 -= 750;
				elapsedTime3 -= 630;
				elapsedTime2 -= 340;
				elapsedTime1 -= 240;
				
				
			}else if(balloonSpeedVal.equals("medium")){
				balloonxSpeed = 0.25f;
				balloonySpeed = 0.25f;
				elapsedTime4 -= 300;
				elapsedTime3 -= 200;
				elapsedTime2 -= 200;
				elapsedTime1 -= 100;
				
				
			}else if(balloonSpeedVal.equals("low")){
				balloonxSpeed = 0f;
				balloonySpeed = 0f;
				elapsedTime3 += 100;
				elapsedTime2 += 300;
				elapsedTime1 += 200;
				
				
			}
			

		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {

			super.onSurfaceChanged(holder, format, width, height);
		}


		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {

		}

		@Override
		public void onDestroy() {
			
			mHandler.removeCallbacks(drawHM);
			super.onDestroy();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			mVisible = false;
			mHandler.removeCallbacks(drawHM);

		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// The raw pixel offset becomes the background's x position; on a bitmap twice the
			// screen width, a negative offset brings its right part into view.
			offsetX = xPixelOffset;
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}

		/**
		 * Draw order sets stacking: background, then clouds, then small to large balloons, so
		 * larger balloons are painted over smaller ones and clouds.
		 */
		public void doDraw(Canvas canvas) {
			canvas.drawBitmap(backgroundBitmap, offsetX, 0, null);
			synchronized (cloudList) {
				Iterator<Clouds> cloudListIterator = cloudList.iterator();
				while (cloudListIterator.hasNext()) {
					cloud = cloudListIterator.next();
					cloud.doDraw(canvas);
					// An object is removed only after it has been drawn, so it appears in the
					// frame where checkBorder() first returns true.
					if (cloud.checkBorder()) {
						cloudListIterator.remove();
					}

				}

			}
			
			synchronized (smallballoonList) {
				Iterator<HotAirBalloon> balloonListIterator = smallballoonList.iterator();
				while (balloonListIterator.hasNext()) {
					smallhotBalloon = balloonListIterator.next();
					smallhotBalloon.doDraw(canvas);
					if (smallhotBalloon.checkBorder()) {
						balloonListIterator.remove();
					}

				}

			}
			
			synchronized (medium1balloonList) {
				Iterator<HotAirBalloon> balloonListIterator = medium1balloonList.iterator();
				while (balloonListIterator.hasNext()) {
					medium1hotBalloon = balloonListIterator.next();
					medium1hotBalloon.doDraw(canvas);
					if (medium1hotBalloon.checkBorder()) {
						balloonListIterator.remove();
					}

				}

			}
			
			synchronized (medium2balloonList) {
				Iterator<HotAirBalloon> balloonListIterator = medium2balloonList.iterator();
				while (balloonListIterator.hasNext()) {
					medium2hotBalloon = balloonListIterator.next();
					medium2hotBalloon.doDraw(canvas);
					if (medium2hotBalloon.checkBorder()) {
						balloonListIterator.remove();
					}

				}

			}
			
			synchronized (largeballoonList) {
				Iterator<HotAirBalloon> balloonListIterator = largeballoonList.iterator();
				while (balloonListIterator.hasNext()) {
					largehotBalloon = balloonListIterator.next();
					largehotBalloon.doDraw(canvas);
					if (largehotBalloon.checkBorder()) {
						balloonListIterator.remove();
					}

				}

			}
		}

		/**
		 * Advances every cloud and balloon by the same elapsed milliseconds, with each list locked
		 * while it is iterated.
		 */
		public void animate(long elapsedTime) {
			synchronized (cloudList) {
				for (Clouds cloud1 : cloudList) {
					cloud1.animate(elapsedTime);

				}

			}
			
			synchronized (smallballoonList) {
				for (HotAirBalloon balloon1 : smallballoonList) {
					balloon1.animate(elapsedTime);

				}

			}
			
			synchronized (medium1balloonList) {
				for (HotAirBalloon balloon2 : medium1balloonList) {
					balloon2.animate(elapsedTime);

				}

			}
			
			synchronized (medium2balloonList) {
				for (HotAirBalloon balloon3 : medium2balloonList) {
					balloon3.animate(elapsedTime);

				}

			}
			
			synchronized (largeballoonList) {
				for (HotAirBalloon balloon4 : largeballoonList) {
					balloon4.animate(elapsedTime);

				}

			}

		}

		/**
		 * Adds one cloud once more than elapsedTime ms have passed since the last one, cycling
		 * bitmaps 0, 1, 2, 0 and so on.
		 */
		public void addClouds() {
			synchronized (cloudList) {
				// The timer restarts only when a cloud is added, so at most one cloud spawns per
				// frame.
				if ((System.currentTimeMillis() - startTime1) > elapsedTime) {
					cloudList.add(new Clouds(cloudsbitmaps[currentCloud], size,
							xSpeed));
					currentCloud++;
					if (currentCloud > 2)
						currentCloud = 0;
					startTime1 = System.currentTimeMillis();
				}
			}

		}
		
		/**
		 * Both branches test the same time condition and add the same balloon, so a small balloon
		 * spawns every elapsedTime1 ms, whether or not the list is empty.
		 */
		public void addsmallHotBalloon() {
			synchronized (smallballoonList) {
				if ((System.currentTimeMillis() - startTime2) > elapsedTime1
						&& smallballoonList.size() == 0) {
					smallballoonList.add(new HotAirBalloon(balloonbitmaps[currentBalloon1],
							BalloonMinSize, (0.25f+balloonxSpeed), (0.2f+balloonySpeed), (screenHeight * 4 / 12)));
					currentBalloon1++;
					if (currentBalloon1 > 4)
						currentBalloon1 = 0;
					startTime2 = System.currentTimeMillis();
				}else if((System.currentTimeMillis() - startTime2) > elapsedTime1){
					smallballoonList.add(new HotAirBalloon(balloonbitmaps[currentBalloon1],
							BalloonMinSize, (0.25f+balloonxSpeed), (0.2f+balloonySpeed), (screenHeight * 4 / 12)));
					currentBalloon1++;
					if (currentBalloon1 > 4)
						currentBalloon1 = 0;
					startTime2 = System.currentTimeMillis();
				}
			}

		}
		
		/**
		 * With an empty list the threshold is a fixed 2000 ms; otherwise it is elapsedTime2, so an
		 * empty layer refills after 2 s even when the interval is longer.
		 */
		public void addmedium1HotBalloon() {
			synchronized (medium1balloonList) {
				if ((System.currentTimeMillis() - startTime3) > 2000
						&& medium1balloonList.size() == 0) {
					// Size is a quarter of the way from min to max; with min 0.4 and max 1 that
					// gives 0.4 + 0.6 / 4 = 0.55.
					medium1balloonList.add(new HotAirBalloon(balloonbitmaps[currentBalloon2],
							(BalloonMaxSize - BalloonMinSize) / 4f+BalloonMinSize,
							(0.35f+balloonxSpeed), (0.32f+balloonySpeed), (screenHeight * 6 / 12)));
					currentBalloon2++;
					if (currentBalloon2 > 4)
						currentBalloon2 = 0;
					startTime3 = System.currentTimeMillis();
				}else if((System.currentTimeMillis() - startTime3) > elapsedTime2){
					medium1balloonList.add(new HotAirBalloon(balloonbitmaps[currentBalloon2],
							(BalloonMaxSize - BalloonMinSize) / 4f+BalloonMinSize,
							(0.35f+balloonxSpeed), (0.32f+balloonySpeed), (screenHeight * 6 / 12)));
					currentBalloon2++;
					if (currentBalloon2 > 4)
						currentBalloon2 = 0;
					startTime3 = System.currentTimeMillis();
				}
			}

		}

		/**
		 * Same spawn pattern as medium1, with elapsedTime3 as the interval once the list has
		 * balloons.
		 */
		public void addmedium2HotBalloon() {
			synchronized (medium2balloonList) {
				if ((System.currentTimeMillis() - startTime4) > 2000
						&& medium2balloonList.size() == 0) {
					// Size is halfway between min and max; with min 0.4 and max 1 that gives 0.7.
					medium2balloonList.add(new HotAirBalloon(balloonbitmaps[currentBalloon3],
							(BalloonMaxSize - BalloonMinSize) / 2f+BalloonMinSize,
							(0.45f+balloonxSpeed), (0.45f+balloonySpeed), (screenHeight * 8 / 12)));
					currentBalloon3++;
					if (currentBalloon3 > 4)
						currentBalloon3 = 0;
					startTime4 = System.currentTimeMillis();
				}else if((System.currentTimeMillis() - startTime4) > elapsedTime3){
					medium2balloonList.add(new HotAirBalloon(balloonbitmaps[currentBalloon3],
							(BalloonMaxSize - BalloonMinSize) / 2f+BalloonMinSize,
							(0.45f+balloonxSpeed), (0.45f+balloonySpeed), (screenHeight * 8 / 12)));
					currentBalloon3++;
					if (currentBalloon3 > 4)
						currentBalloon3 = 0;
					startTime4 = System.currentTimeMillis();
				}
			}

		}

		/**
		 * Spawns balloons at the full maximum size, with the fixed 2000 ms rule for an empty list
		 * and elapsedTime4 otherwise.
		 */
		public void addlargeHotBalloon() {
			synchronized (largeballoonList) {
				if ((System.currentTimeMillis() - startTime5) > 2000
						&& largeballoonList.size() == 0) {
					largeballoonList.add(new HotAirBalloon(balloonbitmaps[currentBalloon4], BalloonMaxSize,
							0.75f+balloonxSpeed, 0.65f+balloonySpeed, (screenHeight * 10 / 12)));
					currentBalloon4++;
					if (currentBalloon4 > 4)
						currentBalloon4 = 0;
					startTime5 = System.currentTimeMillis();
				}else if((System.currentTimeMillis() - startTime5) > elapsedTime4){
					largeballoonList.add(new HotAirBalloon(balloonbitmaps[currentBalloon4], BalloonMaxSize,
							0.75f+balloonxSpeed, 0.65f+balloonySpeed, (screenHeight * 10 / 12)));
					currentBalloon4++;
					if (currentBalloon4 > 4)
						currentBalloon4 = 0;
					startTime5 = System.currentTimeMillis();
				}
			}

		}
	}

}
