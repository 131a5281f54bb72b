/*
 * Holds one button's icon, optional label and its colour, icon alpha, and a stat value that
 * CircleFlowerBtn reads for drawing and touch handling.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class CircleFlowerBtnItem {

	/**
	 * Fields a constructor omits stay 0: stat 0 equals STAT_ENABLE, despColor 0 keeps the label's
	 * current colour, and drawableAlpha 0 makes the icon fully transparent.
	 */
	public CircleFlowerBtnItem(Context context, int resId) {
		drawable = context.getResources().getDrawable(resId);
	}

	public CircleFlowerBtnItem(Context context, int resId, int alpha) {
		drawable = context.getResources().getDrawable(resId);
		drawableAlpha = alpha;
	}

	public CircleFlowerBtnItem(Context context, String desp, int resId) {
		this.desp = desp;
		drawable = context.getResources().getDrawable(resId);
	}

	public CircleFlowerBtnItem(Context context, String desp, int despColor,
			int resId, int alpha) {
		this.desp = desp;
		this.despColor = despColor;
		drawable = context.getResources().getDrawable(resId);
		drawableAlpha = alpha;
	}

	/** 资源 */
	public Drawable drawable;
	/** 图片透明度 */
	public int drawableAlpha;
	/** 描述 */
	public String desp;
	/** 描述文字颜色 */
	public int despColor;
	/** 状态项 */
	public int stat;
}
