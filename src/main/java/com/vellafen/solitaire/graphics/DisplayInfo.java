/*
 * Maps positions and sizes from a fixed 480 by 800 layout box onto the real screen, scaling both
 * axes by one factor and centering the box. setSize stores the screen size and recomputes scale
 * and margins, which getX, getY, getWidth and getHeight then apply, so until it runs every mapped
 * value is 0.
 */
package com.vellafen.solitaire.graphics;

import android.util.Log;

public class DisplayInfo {
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	
	private static final DisplayInfo instance = new DisplayInfo();
	
	private int displayX;
	private int displayY;
	private float scale;
	private float topMargin;
	private float leftMargin;
	
	
   	private DisplayInfo() {
   		
   	}
   	
	
	public static DisplayInfo getInstance(){
		return instance;
	}
	
	public float getXRatio() {
		return (float)displayX / (float)WIDTH;
	}

	public float getYRatio() {
		return (float)displayY / (float)HEIGHT;
	}
	
	public void calculateBoxAndOffset() {
		
		// Comparing cross products avoids division: for a 720 by 1280 screen, 576000 is not
		// greater than 614400, so the width ratio 1.5 is used.
		if((displayX * HEIGHT) > (displayY * WIDTH)){
			// Align with Height
			scale = getYRatio();
		}
		else {
			// Align with Width
			scale = getXRatio();
		}
		
		// Leftover space is split evenly: with scale 1.5 on 720 by 1280, the top margin is (1280 -
		// 1200) / 2 = 40 and the left margin is 0.
		topMargin  = (float) (displayY - (HEIGHT * scale)) / 2;
		leftMargin = (float) (displayX - (WIDTH  * scale)) / 2;
		
		Log.d("DisplayInfo", "scale: " + scale);
		Log.d("DisplayInfo", "topMargin: "  + topMargin);
		Log.d("DisplayInfo", "leftMargin: " + leftMargin);
	}
	
	public double setSize(int width, int height) {
		
		displayX = width;
		displayY = height;
		
		// Calculate scale and margins for the new screen size.
		calculateBoxAndOffset();
		double d = getRatio();
		Log.d("DisplayInfo", "Ratio is " + d);
		return d;
	}
	
	/**
	 * Screens taller than 800 pixels report 1.0.
	 */
	double getRatio() {
		double val = (double)displayY / (double)HEIGHT;
		if(val > 1.0f) val = 1.0f;
		return val;
	}

	/**
	 * Screen pixels per pixel of the 480:800 box: the smaller of the two ratios.
	 */
	public float getScale() {
		return scale;
	}

	public int getX(int x) { 
		return (int) (x*scale + leftMargin);
	}

	public int getY(int y) {
		return (int) (y*scale + topMargin);
	}
	
	public int getWidth(int w) { 
		return (int) (w*scale);
	}

	public int getHeight(int h){ 
		return (int) (h*scale);
	}
	
}
