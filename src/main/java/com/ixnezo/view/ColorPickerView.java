/*
 * A square touch view with a movable pointer that sits either in an inner disc or on an outer arc,
 * and reports the choice to listeners. onMeasure derives the radii and ring bounds from the
 * measured half-size, so touch handling and the setters place the pointer correctly only after a
 * layout pass. In the disc, the touch angle sets h and the distance sets s. On the arc, the angle
 * maps to a 0–100 progress. isChooseRGB records which region is active. setHSLValue and
 * setColdValue place the pointer from values instead of touches, and saved state keeps mAngle and
 * the old centre color.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
	private static final String STATE_PARENT = "parent";
	private static final String STATE_ANGLE = "angle";
	private static final String STATE_OLD_COLOR = "color";
	/**
	 * Gradient stops for the sweep shader built in init; the first and last entries are equal, so
	 * the gradient closes without a seam.
	 */
	private static final int[] COLORS_NORMAL = {
			0xFFFF0000,
			0xFFFF00FF,
			0xFF0000FF,
			0xFF00FFFF,
			0xFF00FF00,
			0xFFFFFF00,
			0xFFFF0000
	};
	/**
	 * Current selection shared by touch handling and the setters: h in whole degrees, s as a
	 * fraction (or -1 inside the centre circle), and v as a fraction set by setLight or
	 * setHSLValue.
	 */
	private int h=0;
	private float s=1,v=1;
	/**
	 * Fractions of the half-size used in onMeasure: the inner edge of the arc band, the radius of
	 * the track the arc pointer rides on, and the outer radius of the disc.
	 */
	private static final float DEF_ARC_MIN_RADIUS_SCALE	= 0.80851066f;
	private static final float DEF_ARC_CENTER_SCALE		= 0.90425533f;	
	private static final float DEF_ARC_CIR_RADIUS_SCALE	= 0.68085104f;
	private float arc_min_radius_scale = DEF_ARC_MIN_RADIUS_SCALE;
	private float arc_center_scale = DEF_ARC_CENTER_SCALE;
	private float cir_radius_scale = DEF_ARC_CIR_RADIUS_SCALE;
	/**
	 * Pixel radii from onMeasure. arcMinReal..arcMaxReal bounds the arc band for hit tests, and
	 * arcMin/arcMax are those bounds pulled in by the pointer radius.
	 */
	private int 	arcMinReal;
	private int 	arcMin;
	private int		arcMax;
	private int 	arcMaxReal;
	private int 	arcCenter;
	private int		cirMax;
	/**
	 * posMaxOffset is the furthest the disc pointer may sit from the centre, while
	 * posMaxRealOffset, the full disc radius, limits where a touch may start on the disc.
	 */
	private int		posMax;
	private int 	posMaxRealOffset;
	private int 	posMaxOffset;
	private int 	posMin;
	/**
	 * Last arc progress, 0–100. It keeps its value while the disc is in use, and the finish
	 * callback always sends it.
	 */
	private int     coldPrecess;
	/**
	 * Last accepted touch point relative to the centre, used to filter out small moves.
	 */
	private float	clickX;
	private float	clickY;
	private int		mCenterOldColor;
	private int		mCenterNewColor;
	/**
	 * Half the measured size. onDraw translates the canvas by it and touches are shifted by it, so
	 * both use the view centre as origin.
	 */
	private float 	mTranslationOffset;
	/**
	 * Radians in the atan2 convention, where y grows downward. The arc runs from -π to arc_4_area,
	 * so totalArc = π + arc_4_area ≈ 2.0746 is its length. arc_4_offset_area acts as a tolerance:
	 * touches within about 0.53 rad past either end snap onto that end.
	 */
	private float	arc_3_area = (float) (Math.PI/2);
	private float 	arc_4_area = -1.067f;
	private float   arc_4_offset_area = arc_4_area/2;
	private float   totalArc = (float) (Math.PI + arc_4_area);
	private int 	fbdImgResId = 0;
	private int		enableImgResId = 0;
	private boolean	centerCircleEnable = false;
	private Paint mColorWheelPaint;
	private Paint mPointerHaloPaint;
	private Paint mCenterNewPaint;
	private Paint mCenterHaloPaint;
	private float centerCirR;
	private int[] colors = COLORS_NORMAL;
	private int mPreferredColorWheelRadius;
	private int mColorWheelRadius;
	private int mPreferredColorCenterRadius;
	private int mColorWheelThickness;
	private int mColorCenterRadius;
	private int mColorPointerHaloRadius;
	private RectF mColorWheelRectangle = new RectF();
	private RectF mCenterRectangle = new RectF();
	private OnColorChangedListener onColorChangedListener;
	private OnColorChangedFinishListener onColorChangedFinishListener;
	private boolean mUserIsMovingPointer = false;
	private float mAngle;
	private boolean enable = true;
	/**
	 * Pointer centre relative to the view centre. Each update replaces the array, and onDraw draws
	 * it.
	 */
	private float[] pointers=new float[2];
	/**
	 * True while the disc is active and false for the arc. It sets the pointer's size and fill
	 * style, and chooses what listeners get as the third value during a drag.
	 */
	private boolean isChooseRGB = true;
	/**
	 * Called during a drag with h, saturation as a percent, and either the brightness percent
	 * (disc) or the arc progress (arc); isRGB tells which.
	 */
	public interface OnColorChangedListener {
		void onColorChanged(int h, int s, int b, boolean isRGB);
	}
	
	/**
	 * Called on each ACTION_UP with h, saturation percent, the last arc progress and the active
	 * region.
	 */
	public interface OnColorChangedFinishListener {
		void onColorChanged(int h, int s, int b, boolean isRGB);
	}
	
	public ColorPickerView(Context context) {
		super(context);
		init(null, 0);
	}
	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}
	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}	
	public void setOnColorChangedListener( OnColorChangedListener listener ){
		this.onColorChangedListener = listener;
	}
	
	public void setOnColorChangedFinishListener( OnColorChangedFinishListener listener ){
		this.onColorChangedFinishListener = listener;
	}
	
	public OnColorChangedListener getOnColorChangedListener(){
		return this.onColorChangedListener;
	}
		
	private void init(AttributeSet attrs, int defStyle) {
		mAngle = (float)(-Math.PI/2);
		SweepGradient sweepGradient = new SweepGradient(0, 0, colors, null);
		Matrix matrix = new Matrix();
		sweepGradient.getLocalMatrix(matrix);
		// Rotating by -90 degrees moves the gradient's start from the positive x axis to the top
		// of the circle.
		matrix.setRotate(-90);
		sweepGradient.setLocalMatrix(matrix);
		mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorWheelPaint.setShader(sweepGradient);
		mColorWheelPaint.setStyle(Paint.Style.STROKE);
		mColorWheelPaint.setStrokeWidth(mColorWheelThickness);
		mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPointerHaloPaint.setColor(Color.BLACK);
		mPointerHaloPaint.setStyle(Paint.Style.STROKE);
		mPointerHaloPaint.setStrokeWidth(5);
		mPointerHaloPaint.setAlpha(0x66);
		mCenterNewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterNewPaint.setColor(calculateColor(mAngle));
		mCenterNewPaint.setStyle(Paint.Style.FILL);
		mCenterHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterHaloPaint.setColor(Color.BLACK);
		mCenterHaloPaint.setAlpha(0x00);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Moves the origin to the view centre, so the centre-relative pointers can be drawn
		// directly.
		canvas.translate(mTranslationOffset, mTranslationOffset);
		int color_pointer_halo_radius = mColorPointerHaloRadius;
		
		// the pointer on the arc is drawn larger
		if(!isChooseRGB)
			color_pointer_halo_radius = (int)(mColorPointerHaloRadius*1.5f);
		
		// This reuses mCenterNewPaint and overwrites its color with white.
		if (centerCircleEnable){
			mCenterNewPaint.setColor(Color.WHITE);
			canvas.drawCircle(0, 0, centerCirR, mCenterNewPaint);
		}
		canvas.drawCircle(pointers[0], pointers[1], color_pointer_halo_radius, mPointerHaloPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// The preferred size is the wheel diameter plus stroke. It uses the preferred radius and
		// thickness from the previous pass, which are recomputed further down (zero on the first
		// pass).
		int height = (mPreferredColorWheelRadius + mColorWheelThickness/2) * 2;
		int width = (mPreferredColorWheelRadius + mColorWheelThickness/2) * 2;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthAllowed = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightAllowed = MeasureSpec.getSize(heightMeasureSpec);
		if (widthMode ==  MeasureSpec.EXACTLY)
			width = widthAllowed;
		else {
			if (widthMode == MeasureSpec.AT_MOST)
				width = Math.min(width, widthAllowed);
		}
		if (heightMode == MeasureSpec.EXACTLY)
			height = heightAllowed;
		else {
			if (heightMode == MeasureSpec.AT_MOST)
				height = Math.min(height, heightAllowed);
		}
		// The smaller side wins so the view is square; an EXACTLY width of 400 and an EXACTLY
		// height of 300 give 300 × 300.
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
		mTranslationOffset = (float)size * 0.5f;
		mColorWheelRadius = size / 2 - mColorWheelThickness;
		mColorWheelRectangle.set(-mPreferredColorWheelRadius, -mPreferredColorWheelRadius, mPreferredColorWheelRadius, mPreferredColorWheelRadius);
		mColorCenterRadius = (int) (mPreferredColorCenterRadius * ((float) mColorWheelRadius / mPreferredColorWheelRadius));
		mCenterRectangle.set(-mColorCenterRadius, -mColorCenterRadius, mColorCenterRadius, mColorCenterRadius);
		// Worked for size 300: offset 150, thickness 141, pointer radius 9, cirMax 102,
		// posMaxOffset 93, arcMinReal 121, arcMaxReal 150, arcCenter 135, centerCirR 30.
		mColorWheelThickness = (int)(mTranslationOffset*0.94f);
		mColorPointerHaloRadius = (int)(mTranslationOffset - mColorWheelThickness);
		mPreferredColorWheelRadius = mColorWheelThickness + mColorPointerHaloRadius;
		posMax = (int)mTranslationOffset;
		posMin = 0;
		// cirMax is derived from the new half-size here, so the offsets below use the current size.
		cirMax = (int)(mTranslationOffset*cir_radius_scale);
		// The disc pointer stops one pointer radius inside cirMax, so its ring stays within the
		// disc.
		posMaxOffset = cirMax - mColorPointerHaloRadius;
		posMaxRealOffset = cirMax;
		arcMaxReal = (int)(mTranslationOffset);
		arcMinReal = (int)(mTranslationOffset*arc_min_radius_scale);
		arcMin = arcMinReal + mColorPointerHaloRadius;
		arcMax = arcMaxReal - mColorPointerHaloRadius;
		arcCenter = (int)(mTranslationOffset*arc_center_scale);
		centerCirR = mTranslationOffset/5.0f;
	}
	/**
	 * Converts an atan2 angle to degrees and stores the rounded value in h. Positive angles become
	 * 2π minus the angle and negative ones their magnitude, then 90 is subtracted, so degrees grow
	 * counterclockwise from the top. A touch straight up gives 0, left 90, down 180, and right 0 →
	 * -90 → 270.
	 */
	private float getAngle(float angle) {
		float rad = Math.abs(angle > 0.0f ? (float)(2*Math.PI - angle) : angle);
		float deg = (float)((rad * 360)/(2*Math.PI)) - 90;
		if(deg < 0)
			deg += 360;
		h = Math.round(deg);
		return deg;
	}

	private int calculateColor(float angle) {
		int color = 0;
		
		return color;
	}
	
	/**
	 * Maps a distance from the centre to s. Without the centre control, s = rx/posMaxOffset, so 46
	 * of 93 gives about 0.49. With it, distances inside centerCirR give -1 and the rest scale from
	 * centerCirR to posMaxOffset, so 62 gives 32/63 ≈ 0.51. Callers clamp rx to posMaxOffset
	 * first, so s stays at most 1.
	 */
	private float calculateSatur(float rx) {
		if(centerCircleEnable){
			if(rx < centerCirR)
				s = -1;
			else{
				s = (rx-centerCirR)/(posMaxOffset-centerCirR);
			}
		}else{
		   s = rx/posMaxOffset;
		}
		return s;
	}
	
	public int getColor() {
		return mCenterNewColor;
	}
	/**
	 * Stores only the color's hue, as a negative radian angle in mAngle; pointers, h and s are
	 * unchanged.
	 */
	public void setColor(int color) {
		this.mAngle = colorToAngle(color);
	}
	
	/**
	 * progress is a percent; 50 gives v = 0.5.
	 */
	public void setLight(float progress){
		v = progress / 100.0f;
	}
	
	/**
	 * Places the disc pointer from a hue and percent saturation and value, replacing out-of-range
	 * inputs with 0. The radius inverts calculateSatur. Adding 90 and negating matches getAngle's
	 * zero at the top. Example with the 300 px layout and no centre control: hue 90, sat 50 give r
	 * = 46.5 and angle -π, so the pointer lands near (-46.5, 0), on the left.
	 */
	public void setHSLValue(int hue, float sat, float val) {
		float r;
		
		if (hue > 359 || hue < 0)
			hue = 0;
		
        if (sat > 100 || sat < 0)
        	sat = 0;
        
        if (val > 100 || val < 0)
        	val = 0;
        
        h = hue;
        s = sat/100;
        v = val/100;
        
        r = posMaxOffset * s;
        if(centerCircleEnable){
        	r = centerCirR + (posMaxOffset-centerCirR) * s;
        }
        
        int degree = hue+90;
        if (degree >= 360)
        	h -= 360;
        
		
		float radian = (float) Math.toRadians(-degree);
		float radian_s = (float) Math.sin(radian);
		float radian_c = (float) Math.cos(radian);
		isChooseRGB = true;
		mPointerHaloPaint.setStyle(Paint.Style.STROKE);
		pointers = new float[] {radian_c * r, r * radian_s};

        invalidate();

	}
	
	/**
	 * Places the arc pointer at progress val on the track radius arcCenter. With the centre
	 * control on, it moves the pointer to the centre instead and leaves isChooseRGB unchanged.
	 */
	public void setColdValue(int val){
		float ang2;
		
		if(centerCircleEnable){
			pointers = new float[]{0,0};
		}else{
			ang2 = processToAngle(val);
			isChooseRGB = false;
			mPointerHaloPaint.setStyle(Paint.Style.FILL);
			
			pointers = new float[] {(float) Math.cos(ang2) * arcCenter, arcCenter * (float) Math.sin(ang2)};
		}
		
		invalidate();
	}
			
	private float colorToAngle(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return (float) Math.toRadians(-hsv[0]);
	}
    /**
     * Returns the distance from the centre truncated to whole pixels; callers pass centre-relative
     * coordinates.
     */
    public int isClickOnHolo(float x,float y){
    	return (int)Math.sqrt(x*x + y*y);
    }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enable)
			return false;
		
		float x = event.getX() - mTranslationOffset;
		float y = event.getY() - mTranslationOffset;
	    int rx = isClickOnHolo(x,y);
	    
		// mAngle and h are updated before the action is examined, so h follows the finger even for
		// events that are then refused.
		mAngle = (float) Math.atan2(y, x);
		getAngle(mAngle);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clickX = x;
			clickY = y;
			// The disc limit depends on the previous mode: the full disc radius when the arc was
			// active, and arcMinReal when the disc already was.
			if ((!isChooseRGB && rx <= posMaxRealOffset) || (isChooseRGB && rx <= arcMinReal) ) {
				if(rx > posMaxOffset){
					rx = posMaxOffset;
				}
				mUserIsMovingPointer = true;
				mPointerHaloPaint.setStyle(Paint.Style.STROKE);
				isChooseRGB = true;
				calculateSatur(rx);
				pointers = new float[] {(float) (Math.cos(mAngle) * rx), (float) (rx * Math.sin(mAngle))};
				invalidate();
			}else if(rx > arcMaxReal || !isClickOnArc(x,y,rx,mAngle)){
				mUserIsMovingPointer = false;
				return false;
			}else{
				// On the arc, the pointer sits on the track whatever the touch distance.
				rx = arcCenter;
				mPointerHaloPaint.setStyle(Paint.Style.FILL);
				coldPrecess = angleToProcess(mAngle);
				mUserIsMovingPointer = true;
				isChooseRGB = false;
				pointers = new float[] {(float) (Math.cos(mAngle) * rx), (float) (rx * Math.sin(mAngle))};
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float c1 = Math.abs(clickX - x);
			float c2 = Math.abs(clickY - y);
			// A move counts only after either axis has moved more than 5 px since the last accepted
			// point. Otherwise the event is reported as not handled.
			if (mUserIsMovingPointer && (c1 > 5.0f || c2 > 5.0f)) {
				clickX = x;
				clickY = y;
				// Disc drags don't re-check the disc bounds; any distance is clamped to
				// posMaxOffset.
				if(isChooseRGB){
					if(rx > posMaxOffset){
						rx = posMaxOffset;
					}
					calculateSatur(rx);
					if(onColorChangedListener != null)
						onColorChangedListener.onColorChanged(h, (int)(s*100), (int)(v*100), isChooseRGB);
				}else{
					rx = arcCenter;
					// keep the pointer within the arc
				    if (mAngle > 0) {
				        // Below the centre, the lower-left quarter goes to the -π end and the rest
				        // to arc_4_area. Above the centre, angles past arc_4_area go to that end.
				        // A drag to 2.0 rad thus ends at -3.14159, progress 0.
				        if(mAngle > Math.PI/2 && mAngle < Math.PI)
				        	mAngle = -3.14159f;
				        else
				        	mAngle =  arc_4_area;
				    } else {
				        if (mAngle > arc_4_area) {
				            mAngle =  arc_4_area;
				        }
				    }
				    coldPrecess = angleToProcess(mAngle);
				    if(onColorChangedListener != null)
				    	onColorChangedListener.onColorChanged(h, (int)(s*100), coldPrecess, isChooseRGB);
				}
				pointers = new float[] {(float) (Math.cos(mAngle) * rx), (float) (rx * Math.sin(mAngle))};
				invalidate();
			}else{
				return false;
			}
			break;
		// The third value is coldPrecess even when the disc was in use.
		case MotionEvent.ACTION_UP:
			mUserIsMovingPointer = false;
			if(onColorChangedFinishListener != null)
			   onColorChangedFinishListener.onColorChanged(h,(int)(s*100),coldPrecess,isChooseRGB);
			break;
		default:
			break;
		}

		return true;
	}
	 /**
	  * Accepts distances within arcMinReal..arcMaxReal and angles on the arc. Angles within
	  * tolerance past either end are accepted and written into mAngle directly.
	  */
	 private boolean isClickOnArc(float x, float y,float rx,float angle){
	        if (rx > arcMaxReal || rx < arcMinReal) {
	            return false;
	        }

	        if (angle <= arc_4_area) {
	            return true;
	        } else {
	            // snap touches just past either end of the arc onto that end
	            if (angle < arc_4_offset_area) {
	               mAngle =  arc_4_area;
	                return true;
	            } else if (angle > Math.PI + arc_4_offset_area) {
	            	mAngle = -3.14159f;
	                return true;
	            } else {
	                return false;
	            }
	        }
	    }
	    
	    /**
	     * Linear map with progress = (π + angle)·100/totalArc, giving 0 at -π and 100 at
	     * arc_4_area. Angles beyond arc_4_area give 100. Mid-arc -2.104 gives 1.0376·100/2.0746 ≈
	     * 50.
	     */
	    private int angleToProcess(float angle){
	        if(angle <= arc_4_area)
	            return (int)(((totalArc-arc_4_area+angle) *100)/totalArc);
	        return 100;
	    }

	    /**
	     * Inverse of angleToProcess: 0 gives -π, left of the centre, and 100 gives arc_4_area.
	     */
	    private float processToAngle(int process){
	       return (process*totalArc/100)-3.14159f;
	    }
	/**
	 * Point on a circle of radius mColorWheelRadius at the given angle, relative to the centre.
	 */
	private float[] calculatePointerPosition(float angle) {
		float x = (float) (mColorWheelRadius * Math.cos(angle));
		float y = (float) (mColorWheelRadius * Math.sin(angle));
		return new float[] { x, y };
	}
	
	public void setNewCenterColor(int color) {
		mCenterNewColor = color;
		// While the old color is still 0, the first new color also becomes the old one.
		if (mCenterOldColor == 0)
			mCenterOldColor = color;
		invalidate();
	}
	
	public void setOldCenterColor(int color) {
		mCenterOldColor = color;
		invalidate();
	}
	public int getOldCenterColor() {
		return mCenterOldColor;
	}
	public int getFbdImgResId() {
		return fbdImgResId;
	}
	public void setFbdImgResId(int fbdImgResId) {
		this.fbdImgResId = fbdImgResId;
	}
	public int getEnableImgResId() {
		return enableImgResId;
	}
	public void setEnableImgResId(int enableImgResId) {
		this.enableImgResId = enableImgResId;
	}
	/**
	 * Takes effect on the next onMeasure, where it sets cirMax and the disc limits.
	 */
	public void setCirRaiudScale(float scale){
		cir_radius_scale = scale;
	}
	
	/**
	 * A scale of 2 puts arcMinReal beyond arcMaxReal, so no distance falls in the arc band, and
	 * the disc reaches the edge; applies on the next measure.
	 */
	public void setNoArcStyle(){
		arc_center_scale = 2f;
		arc_min_radius_scale = 2f;
		cir_radius_scale = 1f;
		
	}
	
	public void setCenterCtrlEnable(boolean en){
		centerCircleEnable = en;
	}
	
	/**
	 * While disabled, onTouchEvent refuses every event; the background switches to the matching
	 * resource id.
	 */
	public void setViewEnable(boolean en) {
		enable = en;
		if (en)
			this.setBackgroundResource(enableImgResId);
		else
			this.setBackgroundResource(fbdImgResId);
		invalidate();
	}
	public boolean getViewEnable() {
		return enable;
	}
	
	
	/**
	 * Wraps the parent state in a Bundle with the angle and old centre color;
	 * onRestoreInstanceState casts back to exactly this Bundle.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		Bundle state = new Bundle();
		state.putParcelable(STATE_PARENT, superState);
		state.putFloat(STATE_ANGLE, mAngle);
		state.putInt(STATE_OLD_COLOR, mCenterOldColor);
		return state;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle savedState = (Bundle) state;
		Parcelable superState = savedState.getParcelable(STATE_PARENT);
		super.onRestoreInstanceState(superState);
		mAngle = savedState.getFloat(STATE_ANGLE);
		setOldCenterColor(savedState.getInt(STATE_OLD_COLOR));
		// The new centre color is rebuilt from the restored angle rather than saved.
		setNewCenterColor(calculateColor(mAngle));
	}
}
