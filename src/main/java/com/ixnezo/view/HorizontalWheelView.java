/*
 * Keeps a float position measured in items and derives the selected value from it, so drawing,
 * dragging and animation share one number. Touches move position directly; on release a Scroller
 * flings or snaps in pixels, position times item width, and computeScroll turns its offset back
 * into position each frame until it rests on a whole value. setPosition is the only place value
 * changes while scrolling, so the change listener and click sound fire from there, and the finish
 * listener fires once from computeScroll. With wrapping on, position may run past 0..maxValue and
 * value is taken modulo maxValue + 1.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ixnezo.utils.SoundUtls;

/**
 * Horizontal number picker: the values 0..max (shown by their displayed strings) are laid side by
 * side, the one in the middle is selected. Dragging or flinging scrolls through them and it snaps to
 * the nearest value.
 */
public class HorizontalWheelView extends View {

	public interface OnValueChangeListener {
		/** Called for every value passed while scrolling. */
		void onValueChange(HorizontalWheelView view, int oldValue, int newValue);
	}

	public interface OnValueChangeFinishListener {
		/** Called once a scroll the user started has come to rest. */
		void onValueChange(HorizontalWheelView view, int value);
	}

	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_TOUCH_SCROLL = 1;
	private static final int SCROLL_STATE_FLING = 2;
	private static final int SNAP_MS = 200;

	private String[] displayedValues;
	private int maxValue = 0;
	private int value = 0;
	private boolean wrapSelectorWheel = true;
	private int wheelItemCount = 3;
	private int normalTextColor = Color.BLACK;
	private int unableTextColor = Color.GRAY;

	// scroll position in items: value i is in the middle when position == i
	private float position = 0;
	private int scrollState = SCROLL_STATE_IDLE;
	/**
	 * True from a touch down until a programmatic scroll starts; it decides whether the sound
	 * plays and the finish listener hears the result.
	 */
	private boolean userScroll = false;
	private float lastX;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SoundUtls soundUtls;

	private OnValueChangeListener changeListener;
	private OnValueChangeFinishListener finishListener;

	public HorizontalWheelView(Context context) {
		this(context, null);
	}

	public HorizontalWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public void setDisplayedValues(String[] displayedValues) {
		this.displayedValues = displayedValues;
		invalidate();
	}

	public void setWrapSelectorWheel(boolean wrap) {
		wrapSelectorWheel = wrap;
	}

	public void setWheelItemCount(int count) {
		wheelItemCount = count;
		invalidate();
	}

	public void setNormalTextColor(int color) {
		normalTextColor = color;
		invalidate();
	}

	public void setUnableTextColor(int color) {
		unableTextColor = color;
		invalidate();
	}

	/**
	 * Shows the value at once, without telling the listeners.
	 */
	public void setValue(int value) {
		// Stops any fling or snap so computeScroll cannot move the wheel away again.
		scroller.forceFinished(true);
		scrollState = SCROLL_STATE_IDLE;
		this.value = value;
		position = value;
		invalidate();
	}

	/**
	 * Scrolls to the value; the change listener hears the values passed, the finish listener
	 * nothing, as the user did not pick it.
	 */
	public void scrollChangeValue(int value) {
		// Ignored while a touch or animation is running, and when the value is already selected.
		if (scrollState != SCROLL_STATE_IDLE || value == this.value) {
			return;
		}
		userScroll = false;
		scrollTo(value);
	}

	public int getScrollState() {
		return scrollState;
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		changeListener = listener;
	}

	public void setOnValueChangeFinishListener(OnValueChangeFinishListener listener) {
		finishListener = listener;
	}

	public void setDefaultSoundEnable(boolean enable) {
		if (enable && soundUtls == null) {
			soundUtls = new SoundUtls();
			soundUtls.initDefaultSoundPool(getContext());
		} else if (!enable) {
			releaseSoundUtils();
		}
	}

	public void releaseSoundUtils() {
		if (soundUtls != null) {
			soundUtls.release();
			soundUtls = null;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	/**
	 * Zero before the first layout; drawing and touches check for that.
	 */
	private float itemWidth() {
		return getWidth() / (float) wheelItemCount;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 48 dp unless the parent sets the height.
		int height = (int) (48 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = maxValue + 1;
		float width = itemWidth();
		if (count <= 0 || width <= 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().scaledDensity;
		float half = wheelItemCount / 2f;
		// Goes one item past each visible edge so values slide in rather than pop up; with 3 items
		// and position 2.3 it draws i = -1 to 5.
		for (int i = (int) Math.floor(position - half) - 1; i <= Math.ceil(position + half) + 1; i++) {
			if (!wrapSelectorWheel && (i < 0 || i >= count)) {
				continue;
			}
			// Wraps any i into 0..maxValue, negatives too: with 10 values, -1 shows 9.
			int index = ((i % count) + count) % count;
			float distance = Math.abs(i - position);
			paint.setColor(isEnabled() ? normalTextColor : unableTextColor);
			// Fades with distance from the middle down to 20 %; with 3 items, distance 0.3 gives
			// alpha 216.
			paint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / (half + 0.5f))));
			paint.setTextSize((distance < 0.5f ? 22 : 16) * density);
			String text = displayedValues != null && index < displayedValues.length ? displayedValues[index] : String.valueOf(index);
			float x = getWidth() / 2f + (i - position) * width;
			// Puts the text's vertical middle on the view's middle, as ascent is negative.
			float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemWidth() <= 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				// Keeps the parent from taking the drag, so the wheel scrolls inside a scrolling
				// page.
				getParent().requestDisallowInterceptTouchEvent(true);
				scrollState = SCROLL_STATE_TOUCH_SCROLL;
				userScroll = true;
				lastX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// A finger moving right lowers position, bringing lower values in from the left.
				setPosition(position - (event.getX() - lastX) / itemWidth());
				lastX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				ViewConfiguration config = ViewConfiguration.get(getContext());
				// Velocity in pixels per second, capped at the platform's fling maximum.
				velocityTracker.computeCurrentVelocity(1000, config.getScaledMaximumFlingVelocity());
				int velocity = (int) velocityTracker.getXVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				if (Math.abs(velocity) > config.getScaledMinimumFlingVelocity()) {
					int width = (int) itemWidth();
					// With wrapping the bounds are halved so the Scroller's pixel arithmetic has
					// room before overflowing; without it they stop at the first and last value.
					int min = wrapSelectorWheel ? Integer.MIN_VALUE / 2 : 0;
					int max = wrapSelectorWheel ? Integer.MAX_VALUE / 2 : maxValue * width;
					// Negated because a rightward finger moves position down.
					scroller.fling((int) (position * width), 0, -velocity, 0, min, max, 0, 0);
					scrollState = SCROLL_STATE_FLING;
					invalidate();
				} else {
					// A slow release snaps to the nearest value instead of flinging.
					scrollTo(Math.round(position));
				}
				break;
		}
		return true;
	}

	private void scrollTo(int target) {
		int width = (int) itemWidth();
		int from = (int) (position * width);
		// Works in whole pixels from the current position, over SNAP_MS; the fling state hands the
		// rest to computeScroll.
		scroller.startScroll(from, 0, target * width - from, 0, SNAP_MS);
		scrollState = SCROLL_STATE_FLING;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scrollState != SCROLL_STATE_FLING) {
			return;
		}
		int width = (int) itemWidth();
		// Still running: position follows the Scroller and another frame is requested.
		if (scroller.computeScrollOffset()) {
			setPosition(scroller.getCurrX() / (float) width);
			postInvalidateOnAnimation();
			return;
		}
		int target = Math.round(position);
		// More than one pixel off a whole value means the Scroller stopped between values, so a
		// short snap follows and this method runs again when it ends.
		if (Math.abs(scroller.getFinalX() - target * width) > 1) {
			// a fling ended between two values
			scrollTo(target);
			return;
		}
		setPosition(target);
		scrollState = SCROLL_STATE_IDLE;
		// Brings position back into 0..maxValue after wrapping so it doesn't keep growing across
		// scrolls.
		if (wrapSelectorWheel) {
			position = value;
		}
		// Fires once per rest, and only for a scroll the user started.
		if (userScroll && finishListener != null) {
			finishListener.onValueChange(this, value);
		}
	}

	/**
	 * Moves the wheel to pos (in items) and tells the change listener when the middle value changes.
	 */
	private void setPosition(float pos) {
		int count = maxValue + 1;
		if (!wrapSelectorWheel) {
			// Without wrapping position stays in 0..maxValue, so drags and flings stop at the
			// ends.
			pos = Math.max(0, Math.min(maxValue, pos));
		}
		position = pos;
		// Rounded then wrapped: with 10 values, -0.6 gives 9.
		int newValue = ((Math.round(pos) % count) + count) % count;
		if (newValue != value) {
			int oldValue = value;
			value = newValue;
			// Only user scrolls click, once per value passed.
			if (soundUtls != null && userScroll) {
				soundUtls.playSound(1);
			}
			if (changeListener != null) {
				changeListener.onValueChange(this, oldValue, newValue);
			}
		}
		invalidate();
	}
}
