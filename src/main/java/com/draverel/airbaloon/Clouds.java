/*
 * Moves one scaled cloud image sideways across the screen. The constructor scales the source
 * bitmap and picks an entry side and height, animate advances x by elapsed time, doDraw paints it,
 * and checkBorder tells the caller when the cloud has left and frees its bitmap. The static screen
 * size must be set before any cloud is built, since init reads it.
 */
package com.draverel.airbaloon;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public class Clouds {
	private Bitmap scaledBitmap;
	private int bitmapWidth;
	private int bitmapHeight;
	static int screenWidth;
	static int screenHeight;
	private float x;
	private float y;
	private float directionX; 
	Random random = new Random();
	float xSpeed;
	int counter;
	
	public Clouds(Bitmap bitmap,float factor,float xSpeed) {
		
		if(scaledBitmap != null)
		{
			scaledBitmap.recycle();
			scaledBitmap = null;
		}
		
		scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * factor),(int)(bitmap.getHeight() * factor), true);
		bitmapWidth = scaledBitmap.getWidth();
		bitmapHeight = scaledBitmap.getHeight();
		this.xSpeed = xSpeed;
		// Values 0 and 1 enter from the left and 2 from the right, so about two thirds of clouds
		// drift rightward.
		counter = random.nextInt(3);
		init();
	}
	
	private void init() {
		
		switch (counter) 
		{
			case 0:
			case 1:
				this.x = 0 - bitmapWidth;
				directionX = 1;
				break;
				
			case 2:
				this.x = screenWidth + bitmapWidth;
				directionX= -1;
				break;
	
			default:
				break;
		}
		
		// Heights fall in [screenHeight/6, screenHeight/6 + 2*bitmapHeight); e.g. height 1200 and
		// bitmap height 30 give 200 to 259.
		this.y = random.nextInt(2 * bitmapHeight) + (screenHeight / 6);
		
	}
	
	public void doDraw(Canvas canvas)
	{
		canvas.drawBitmap(scaledBitmap, x, y, null);
	}
	
	public void animate(long elapsedtime)
	{
		x = x + ((xSpeed * (elapsedtime / 10.0f) * directionX));
	}
	
	public boolean checkBorder()
	{
		boolean removeLayer = false;
		
		// A cloud's start position sits exactly on a bound, not beyond it, so a new cloud is not
		// removed before it appears.
		if ((Clouds.this.x < -bitmapWidth) || (Clouds.this.x > screenWidth + bitmapWidth)) 
		{
			removeLayer = true;
			Clouds.this.scaledBitmap.recycle();
			Clouds.this.scaledBitmap = null;
		}
		return removeLayer;
	}
}
