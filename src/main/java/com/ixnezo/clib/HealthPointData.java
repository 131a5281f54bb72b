/*
 * Holds one chart's data and drawing setup: a type code, chart name and axis labels taken from the
 * constructor, two point series, value bounds, and two Paints built with fixed colours. Both
 * series lists start null and nothing here fills them; min, max and grap stay 0 until assigned.
 */
package com.ixnezo.clib;

import android.graphics.Paint;

import com.ixnezo.utils.Coordinates;

import java.util.ArrayList;

public class HealthPointData {
	public float grap;
	public Paint[] paints;
	public int min;
	public int max;
	public ArrayList<Coordinates.pointData> points = null;
	public ArrayList<Coordinates.pointData> points_another = null;
	public int hdt;
	public int fm_id;
	public String char_name;
	public String[] XYname;
	public HealthPointData(int t,String name,String[] xYname){
		hdt =t;
		char_name = name;
		XYname =xYname;
		Paint mPaint_DarkBlueColor = new Paint();
		Paint mPaint_GreenColor = new Paint();
		mPaint_DarkBlueColor.setColor(0xff1c86ee);
		mPaint_GreenColor.setColor(0xff32cd32);
		paints  = new Paint[2];
		paints[0] = mPaint_DarkBlueColor;
		paints[1] = mPaint_GreenColor;
	}
}
