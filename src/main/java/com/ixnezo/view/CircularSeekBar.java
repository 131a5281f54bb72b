/*
 * Draws a 240-degree progress ring with a numbered marker on it and minus and plus button bitmaps
 * below it, and hosts one child view in the middle. onMeasure derives the centre, radii and child
 * area; dispatchDraw paints the ring, progress wedge, marker and buttons from the stored value;
 * onTouchEvent maps drags on the ring and releases on the buttons back onto that value. The value
 * is kept as an offset above the minimum, and every reading or report adds the minimum back. Touch
 * handling uses the step angle and button centres computed by the last draw, so a draw must happen
 * first.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

/**
 * Circular seek bar with minus and plus buttons at the ends of the ring.
 */
public class CircularSeekBar extends ViewGroup {
	/**
	 * Grey used for the ring background and, while the bar is disabled, for the progress wedge,
	 * marker outline and text.
	 */
	private int CIRCLE_MAIN_CLOLR_OFF = 0xff888888;

	// Paint objects for drawing.
	private Paint circleColor, innerColor, circleRing;

	// Color of Small circle
	private int smallCircleColor;

	// All variables
	private float cx, cy;
	/**
	 * Measured size, refreshed on each onMeasure; stays 0 until the first measure pass.
	 */
	private int width, height;

	// Offset angle for rendering arc
	private int startAngle = 150;
	// the offset of start point in degree.

	private int intervalAngle;

	// Width of the ring
	private int barWidth = 15;

	// Rect object to set bounds of circle
	private RectF rect = new RectF();

	// Variables in order to draw circles in correct positions.
	private float outerRadius, innerRadius, left, right;
	/**
	 * These starting values are replaced by the ring bounds in onMeasure.
	 */
	private float top = 30, bottom = 20;

	// Touch tolerance around the ring
	private float adjustmentFactor = 100;

	// The listener for the current seekbar
	private OnSeekChangeListener mListener = new DefaultSeekChangeListener(this);

	// Position variables of small circle on circular ring.
	float startX, startEndY, endX;

	private Context mContext;

	// Enable or disable left and right circles
	private boolean leftEnable = true;
	private boolean rightEnable = true;

	/**
	 * Master switch: when false, touches are ignored, and the wedge and marker draw in grey with
	 * the disabled bitmaps.
	 */
	private boolean allEnable = true;

	// Specify whether leftCircle and rightCircle is Pressed or not
	private boolean leftPressed = false;
	private boolean rightPressed = false;

	/**
	 * Current value stored as an offset above cir_process_min, so the default 20 with minimum 30
	 * shows 50.
	 */
	private float cir_process = 20;
	private float processItem;
	private float cir_process_min = 30;
	private float cir_process_max = 60;
	/**
	 * Degrees per unit step, 240 / (max - min), recomputed in dispatchDraw: 8 with the defaults 30
	 * and 60. The moved method relies on the value from the last draw.
	 */
	private float cir_process_item_angle;
	/**
	 * Sweep of the progress wedge in degrees, cir_process times the step angle.
	 */
	private float cir_angle;

	// Radius of the slide circle
	private float smallCircleR = 40;

	// Centers of the minus and plus buttons
	private float startLeftX;
	/**
	 * Set on every draw by drawSamllCircls and read by moved for the button hit tests.
	 */
	private float endRightX;
	private float startLeftY;
	private float endRightY;

	// offset for small circle
	private float smallcircle_offangle = 60;

	/**
	 * Square handed to the first child in onLayout; it is computed in onMeasure.
	 */
	private Rect centerChildViewArea;

	/**
	 * Recreated on every draw, so the style and text size that drawSlideCircle changes are reset
	 * each frame.
	 */
	private Paint pSmallCircleOut;
	private Paint pSmallCircleInt;

	/**
	 * Enabled and disabled bitmaps are decoded once in initDrawable; allEnable picks which pair is
	 * drawn.
	 */
	private Bitmap bitmap_minus;
	private Bitmap bitmap_plus;
	private Bitmap bitmap_minus_disable;
	private Bitmap bitmap_plus_disable;

	/**
	 * Called with the shown value when a touch lifts on the ring band.
	 */
	private FinishProgressListener changeFinishListener = null;

	/**
	 * Minus and plus clicks only change the value while their listener is set.
	 */
	private ClickMinusListener clickMinusListener = null;

	private ClickPlusListener clickPlusListener = null;

	/**
	 * Receives the shown value, truncated to int, whenever a touch changes it.
	 */
	public interface OnSeekChangeListener {
		void onProgressChange(CircularSeekBar view, int newProgress);
	}

	public interface FinishProgressListener {
		public void finishProgressListener(float lastProgress);
	}

	public interface ClickMinusListener {
		public void clickMinusListener();
	}

	public interface ClickPlusListener {
		public void clickPlusListener();
	}

	public void setSmallCircleR(float smallCircleR) {
		this.smallCircleR = smallCircleR;
	}

	/**
	 * Takes effect on the next draw or touch; no redraw is requested here.
	 */
	public void setAllEnable(boolean Enable) {
		allEnable = Enable;
	}

	/**
	 * Clamps the shown value to the current min and max, then stores it as an offset. With 30 and
	 * 60, an input of 75 becomes 60 and is stored as 30, and an input of 10 stores 0. Set min and
	 * max first, since clamping uses them.
	 */
	public void setCirProcess(float prosess) {
		if (prosess < cir_process_min)
			prosess = cir_process_min;
		if (prosess > cir_process_max)
			prosess = cir_process_max;
		cir_process = prosess - cir_process_min;
		invalidate();
	}

	/**
	 * The stored offset is not adjusted, so the shown value shifts with the minimum: offset 20
	 * shows 50 with minimum 30, and 60 after setting 40.
	 */
	public void setCirMinProcess(float prosess) {
		cir_process_min = prosess;
	}

	/**
	 * Changes the step angle on the next draw; the stored offset is not re-clamped.
	 */
	public void setCirMaxProcess(float prosess) {
		cir_process_max = prosess;
	}

	public float getCirProcessShow() {
		return cir_process + cir_process_min;
	}

	public CircularSeekBar(Context context) {
		super(context);

		circleColor = new Paint();
		innerColor = new Paint();
		circleRing = new Paint();

		// Default color of the inner and the outer circle
		smallCircleColor = 0xffff0000;
		// dispatchDraw resets this paint colour on every frame from smallCircleColor or the grey.
		circleColor.setColor(smallCircleColor);
		innerColor.setColor(Color.WHITE);
		circleRing.setColor(CIRCLE_MAIN_CLOLR_OFF);

		// Setting the anti alias of paint objects to true
		circleColor.setAntiAlias(true);
		innerColor.setAntiAlias(true);
		circleRing.setAntiAlias(true);

		// Stroke width
		circleColor.setStrokeWidth(5);
		innerColor.setStrokeWidth(5);
		circleRing.setStrokeWidth(15);

		// Style of the paint circleColor
		circleColor.setStyle(Style.FILL);

		changeFinishListener = null;

		clickMinusListener = null;

		clickPlusListener = null;

		// mContext must be assigned before initDrawable, which reads resources through it.
		mContext = context;

		initDrawable();
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		circleColor = new Paint();
		innerColor = new Paint();
		circleRing = new Paint();

		// Default color of the inner and the outer circle
		smallCircleColor = 0xffff0000;
		circleColor.setColor(smallCircleColor);
		innerColor.setColor(Color.WHITE);
		circleRing.setColor(CIRCLE_MAIN_CLOLR_OFF);

		// Setting the anti alias of paint objects to true
		circleColor.setAntiAlias(true);
		innerColor.setAntiAlias(true);
		circleRing.setAntiAlias(true);

		// Stroke width
		circleColor.setStrokeWidth(5);
		innerColor.setStrokeWidth(5);
		circleRing.setStrokeWidth(15);

		// Style of the paint circleColor
		circleColor.setStyle(Style.FILL);

		changeFinishListener = null;

		clickMinusListener = null;

		clickPlusListener = null;

		mContext = context;
		initDrawable();

	}

	public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		circleColor = new Paint();
		innerColor = new Paint();
		circleRing = new Paint();

		// Default color of the inner and the outer circle
		smallCircleColor = 0xffff0000;
		circleColor.setColor(smallCircleColor);
		innerColor.setColor(Color.WHITE);
		circleRing.setColor(CIRCLE_MAIN_CLOLR_OFF);

		// Setting the anti alias of paint objects to true
		circleColor.setAntiAlias(true);
		innerColor.setAntiAlias(true);
		circleRing.setAntiAlias(true);

		// Stroke width
		circleColor.setStrokeWidth(5);
		innerColor.setStrokeWidth(5);
		circleRing.setStrokeWidth(15);

		// Style of the paint circleColor
		circleColor.setStyle(Style.FILL);

		changeFinishListener = null;

		clickMinusListener = null;

		clickPlusListener = null;

		mContext = context;
		initDrawable();
	}

	/**
	 * Smaller of the measured width and height; 0 before the first measure.
	 */
	public int getChildViewWidth() {
		if (width > height)
			return height;

		return width;
	}

	/**
	 * Decodes the four button bitmaps. drawSamllCircls and moved read their sizes, so this must
	 * run before the first draw or touch.
	 */
	public void initDrawable() {
		bitmap_minus = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.chiffo_minus);
		bitmap_plus = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.chiffo_plus);
		bitmap_minus_disable = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.oper_minus);
		bitmap_plus_disable = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.oper_add);
	}

	/**
	 * dispatchDraw copies this into the progress paint on every frame while enabled, so it decides
	 * the wedge and marker colour. No redraw is requested.
	 */
	public void setSmallCircleColor(int color) {
		smallCircleColor = color;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		width = getMeasuredWidth();
		height = getMeasuredHeight();

		int min = width > height ? height : width;

		// Example for 400 by 400 with the defaults: cx 200, cy 225, outerRadius (400 - 40) / 2 =
		// 180, innerRadius 165, ring bounds 20,45 to 380,405.
		cx = width / 2;
		cy = height / 2 + barWidth + 10;

		outerRadius = (min - smallCircleR) / 2;
		innerRadius = outerRadius - barWidth;

		left = cx - outerRadius;
		right = cx + outerRadius;
		top = cy - outerRadius;
		bottom = cy + outerRadius;

		rect.set(left, top, right, bottom);

		// The child area spans 2 * innerRadius each way, offset by barWidth toward the top left;
		// in the example above it runs from 20,45 to 350,375.
		centerChildViewArea = new Rect();
		centerChildViewArea.set((int) (cx - innerRadius - barWidth),
				(int) (cy - innerRadius - barWidth),
				(int) (cx + innerRadius - barWidth),
				(int) (cy + innerRadius - barWidth));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();

		// (270 - 150) * 2 = 240, the sweep of an arc centred on the top of the circle, starting at
		// 150 degrees and ending at 30.
		intervalAngle = (270 - startAngle) * 2;
		setSamllCircle(canvas);

		// Both arcs are filled wedges to the centre; the inner circle drawn after them covers the
		// middle, leaving only a ring of width barWidth.
		canvas.drawArc(rect, startAngle, 240, true, circleRing);
		cir_process_item_angle = intervalAngle
				/ (cir_process_max - cir_process_min);
		cir_angle = cir_process * cir_process_item_angle;
		if (allEnable)
			circleColor.setColor(smallCircleColor);
		else {
			circleColor.setColor(CIRCLE_MAIN_CLOLR_OFF);
		}
		// The wedge is skipped if its sweep would exceed the full ring.
		if (cir_angle <= 240)
			canvas.drawArc(rect, startAngle, cir_angle, true, circleColor);

		canvas.drawCircle(cx, cy, innerRadius, innerColor);

		drawMarkerAtProgress(canvas);

		canvas.restore();
		// Children are drawn after the ring, so the centre child sits on top of the inner circle.
		super.dispatchDraw(canvas);
	}

	/**
	 * Only builds the marker paints; nothing is drawn on the canvas here.
	 */
	private void setSamllCircle(Canvas canvas) {
		pSmallCircleOut = new Paint();
		if (allEnable) {
			pSmallCircleOut.setColor(smallCircleColor);
		}
		else {
			pSmallCircleOut.setColor(CIRCLE_MAIN_CLOLR_OFF);
		}

		pSmallCircleOut.setStrokeWidth(5);
		pSmallCircleOut.setStyle(Style.STROKE);
		pSmallCircleOut.setAntiAlias(true);

		pSmallCircleInt = new Paint();
		pSmallCircleInt.setColor(Color.WHITE);
		pSmallCircleInt.setStyle(Style.FILL);
		pSmallCircleInt.setAntiAlias(true);

	}

	public void drawMarkerAtProgress(Canvas canvas) {
		drawSlideCircle(canvas);
		drawSamllCircls(canvas);
	}

	/**
	 * Places the marker at cir_angle along the ring, slightly inside its middle. With innerRadius
	 * 165 and barWidth 15 the radius is 165 + 7 - 4 = 168, because integer halving drops the .5.
	 */
	private void drawSlideCircle(Canvas canvas) {
		// Calculate marker position
		float progressAsAngle = (float) Math.toRadians(cir_angle);

		float circleCollisionRadiusOuter = innerRadius + barWidth / 2 - 4;

		// Rotate by 120 + 30 degrees so progress starts at the arc start
		float markerAngle = progressAsAngle + 2.0943952F + 0.5235988F;

		// Canvas y grows downward, so increasing angles move clockwise, matching drawArc.
		float markerCx = (int) Math.round(Math.cos(markerAngle) * circleCollisionRadiusOuter)
				+ cx;

		float markerCy = (int) Math.round(Math.sin(markerAngle) * circleCollisionRadiusOuter) + cy;

		canvas.drawCircle(markerCx, markerCy, smallCircleR, pSmallCircleOut);
		// The white fill over the stroked outline hides the inner half of the stroke.
		canvas.drawCircle(markerCx, markerCy, smallCircleR, pSmallCircleInt);

		float textsize = smallCircleR;
		// The outline paint is switched to fill to write the value; drawSamllCircls then draws its
		// bitmaps with this altered paint.
		pSmallCircleOut.setStyle(Style.FILL);
		pSmallCircleOut.setStrokeWidth(1);
		pSmallCircleOut.setTextSize(textsize);

		float textwidth = pSmallCircleOut.measureText("" + (int) (cir_process + cir_process_min));
		// The text is centred horizontally, and its baseline is lowered by a third of its size so
		// it sits roughly mid-circle.
		canvas.drawText("" + (int) (cir_process + cir_process_min), markerCx - textwidth
				/ 2.0F, markerCy + textsize / 3, pSmallCircleOut);

	}

	private void drawSamllCircls(Canvas canvas) {
		// cos(70 degrees) and sin(45 degrees)
		float tranX = (float) (Math.cos(1.2217304763960306) * (innerRadius + barWidth / 2));// 计算点平移偏移量
		float tranY = (float) (Math.sin(Math.PI / 4) * (innerRadius + barWidth / 2));
		// Calculate positions of small circles
		startLeftX = cx - tranX;
		startLeftY = cy + tranY;
		// Draw positions are the button centres minus half the minus bitmap's size; both bitmaps
		// use that size and share one top edge.
		startX = startLeftX - bitmap_minus.getWidth() / 2.0F;
		startEndY = startLeftY - bitmap_minus.getHeight() / 2.0F;
		endRightX = cx + tranX;
		endRightY = cy + tranY;
		endX = endRightX - bitmap_minus.getWidth() / 2.0F;
		if (allEnable) {
			canvas.drawBitmap(bitmap_minus, startX, startEndY, pSmallCircleOut);
			canvas.drawBitmap(bitmap_plus, endX, startEndY, pSmallCircleOut);
		}
		else {
			canvas.drawBitmap(bitmap_minus_disable, startX, startEndY,
					pSmallCircleOut);
			canvas.drawBitmap(bitmap_plus_disable, endX, startEndY,
					pSmallCircleOut);
		}
	}

	public void setSeekBarChangeListener(OnSeekChangeListener listener) {
		mListener = listener;
	}

	public OnSeekChangeListener getSeekBarChangeListener() {
		return mListener;
	}

	public int getBarWidth() {
		return barWidth;
	}

	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
	}

	public void setRingBackgroundColor(int color) {
		circleRing.setColor(color);
	}

	public void setBackGroundColor(int color) {
		innerColor.setColor(color);
	}

	public void setProgressColor(int color) {
		circleColor.setColor(color);
	}

	/**
	 * Consumes every event. Down and move only drag the value, while up fires button clicks and
	 * the finish report; other actions are ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moved(x, y, false);
			break;

		case MotionEvent.ACTION_MOVE:
			moved(x, y, false);
			break;

		case MotionEvent.ACTION_UP:
			moved(x, y, true);
			break;
		}
		return true;
	}

	private void moved(float x, float y, boolean isTouchUp) {
		if (allEnable) {
			float oldProcess = cir_process;
			float distance = (float) Math.sqrt(Math.pow((x - cx), 2) + Math.pow(y - cy, 2));
			float distanceLeft = (float) Math.sqrt(Math.pow(x - startLeftX, 2)
					+ Math.pow(y - startLeftY, 2));
			float distanceRight = (float) Math.sqrt(Math.pow(x - endRightX, 2)
					+ Math.pow(y - endRightY, 2));
			// Hit tests run in order: minus button, plus button, then the ring band. Each button
			// counts within half its bitmap width plus 10 pixels of its centre.
			if (distanceLeft <= (bitmap_minus.getWidth() / 2 + 10)) {

				if (isTouchUp) {
					setProcessMinusListener();
					invalidate();
				}
			}
			else if (distanceRight <= (bitmap_plus.getWidth() / 2 + 10)) {
				if (isTouchUp) {
					setProcessPlusListener();
					invalidate();
				}
			}
			else if ((distance < outerRadius + adjustmentFactor)
					&& (distance > innerRadius - adjustmentFactor)) {
				if (!isTouchUp) {
					// atan2(dx, -dy) gives degrees clockwise from straight up; adding 480 and
					// taking mod 360 measures from the arc start instead. A touch left of the
					// centre gives -90 + 480 = 390, so 30.
					float angle = (float) (Math.toDegrees(Math.atan2(x - cx,
							cy - y)) + 360 + 270 - startAngle) % 360;

					if (angle < 0) {
						angle += 2 * Math.PI;
					}

					// Angles beyond 240 fall in the gap below and leave the value unchanged.
					if (angle <= intervalAngle) {
						// The last half step snaps to the maximum offset.
						if (angle > intervalAngle
								- (cir_process_item_angle / 2))
							cir_process = cir_process_max - cir_process_min;
						else {
							// Otherwise the angle divided by the step angle goes through
							// MyUtils.getFormat with 0 and is cut to an int: 100 degrees at 8 per
							// step gives 12.5 before that conversion.
							int processvale = MyUtils.getFormat(angle
									/ cir_process_item_angle, 0).intValue();
							cir_process = processvale;
						}
						invalidate();
					}
				}
				else {
					// Lifting on the ring band reports the value to the finish listener without
					// moving it.
					setProcessUpListener();
				}

			}
			// A drag or a button that changed the value reports the shown value.
			if (cir_process != oldProcess)
				mListener.onProgressChange(this, (int) (cir_process + cir_process_min));
		}
	}

	/**
	 * Notifies the click listener before decrementing, so it still sees the old value. The offset
	 * never drops below 0, and nothing changes without a listener.
	 */
	private void setProcessMinusListener() {
		if (null != clickMinusListener) {
			clickMinusListener.clickMinusListener();
			if (cir_process > cir_process_min - cir_process_min)
				cir_process--;
		}
	}

	/**
	 * Mirrors the minus path, with the offset capped at max - min.
	 */
	private void setProcessPlusListener() {
		if (null != clickPlusListener) {
			clickPlusListener.clickPlusListener();
			if (cir_process < cir_process_max - cir_process_min)
				cir_process++;
		}
	}

	private void setProcessUpListener() {
		if (null != changeFinishListener)
			changeFinishListener.finishProgressListener(cir_process
					+ cir_process_min);

	}

	public void setClickMinusListener(ClickMinusListener listener) {
		clickMinusListener = listener;
	}

	public void setClickPlusListener(ClickPlusListener listener) {
		clickPlusListener = listener;
	}

	public void setProgressChangeFinishListener(FinishProgressListener listener) {
		changeFinishListener = listener;
	}

	public float getAdjustmentFactor() {
		return adjustmentFactor;
	}

	public void setAdjustmentFactor(float adjustmentFactor) {
		this.adjustmentFactor = adjustmentFactor;
	}

	/**
	 * Only the first child is measured and placed, exactly in centerChildViewArea; any others are
	 * not measured or laid out here.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() > 0) {
			getChildAt(0).measure(
					MeasureSpec
							.makeMeasureSpec(centerChildViewArea.width(),
									MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(centerChildViewArea.height(),
							MeasureSpec.EXACTLY));

			getChildAt(0).layout(centerChildViewArea.left,
					centerChildViewArea.top, centerChildViewArea.right,
					centerChildViewArea.bottom);
		}
	}
}
