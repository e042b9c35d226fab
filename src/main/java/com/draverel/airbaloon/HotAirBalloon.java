/*
 * Models one balloon that drifts sideways while rising from a given starting height. The
 * constructor scales the bitmap and picks an entry side and a speed-factor index. animate moves
 * the balloon by the elapsed milliseconds, and checkBorder reports when it has left the screen on
 * any side. The static screen size must be set before construction, because init reads it.
 */
package com.draverel.airbaloon;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public class HotAirBalloon {

	private Bitmap scaledBitmap = null;
	private int bitmapWidth;
	private int bitmapHeight;
	static int screenWidth;
	static int screenHeight;
	private float x;
	private float y;
	Random random = new Random();
	private int counter;
	private float xSpeed;
	private float ySpeed;
	private float factor;
	private int RandomNo;
	private int directionX;

	public HotAirBalloon(Bitmap bitmap, float factor, float xSpeed,
			float ySpeed, float initialy) {

		if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
			scaledBitmap = null;
			System.gc();
		}
		scaledBitmap = Bitmap.createScaledBitmap(bitmap,
				(int) (bitmap.getWidth() * factor),
				(int) (bitmap.getHeight() * factor), true);

		bitmapWidth = scaledBitmap.getWidth();
		bitmapHeight = scaledBitmap.getHeight();
		counter = random.nextInt(3);
		this.xSpeed = xSpeed;
		this.ySpeed = ySpeed;
		this.y = initialy;
		RandomNo = random.nextInt(11);
		init();
	}

	private void init() {
		// Adds up to one bitmap height of random offset below the requested starting height.
		this.y = y + random.nextInt(bitmapHeight);
		switch (counter) {
		case 0:
		case 3:
			this.x = 0 - bitmapWidth;
			directionX = 1;
			break;

		case 1:
		case 2:
			this.x = screenWidth + bitmapWidth;
			directionX = -1;
			break;
		default:
			break;
		}

	}

	public void doDraw(Canvas canvas) {
		canvas.drawBitmap(scaledBitmap, x, y, null);
	}

	public void animate(long elapsedtime) {
		checkRandomNo();
		// Only the horizontal speed is scaled by factor; e.g. xSpeed 0.5, factor 0.75 and 20 ms
		// give 0.5 * 0.75 * 2 = 0.75 px sideways.
		x = x + (xSpeed * factor * (elapsedtime / 10.0f)) * directionX;
		y = y - (ySpeed * (elapsedtime / 10.0f));

	}

	private void checkRandomNo() {
		// Maps the index drawn in the constructor (0 to 10) to a sideways speed multiplier; e.g. 5
		// gives 0.75.
		switch (RandomNo) {
		case 0:
		case 4:
		case 8:
			factor = 1.1f;
			break;
		case 1:
		case 5:
		case 9:
			factor = 0.75f;
			break;
		case 2:
		case 6:
		case 10:
			factor = 0.55f;
			break;
		case 3:
		case 7:
		case 11:
			factor = 0.25f;
			break;
		default:
			factor = 0.34f;
		}
	}

	public boolean checkBorder() {
		boolean removeLayer = false;
		// Start positions lie exactly on the left or right bound rather than past it, so a fresh
		// balloon survives its first check; rising balloons leave once y drops below minus their
		// height.
		if ((HotAirBalloon.this.y < (-bitmapHeight) || (HotAirBalloon.this.x < (-bitmapWidth)))
				|| ((HotAirBalloon.this.y > (screenHeight + bitmapHeight)) || (HotAirBalloon.this.x > (screenWidth + bitmapWidth)))) {
			removeLayer = true;
			HotAirBalloon.this.scaledBitmap = null;
		}
		return removeLayer;

	}

}
