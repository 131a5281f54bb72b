/*
 * Draws and drives a picker wheel whose state is currentItem plus scrollingOffset, the px the
 * wheel sits away from that item. doScroll adds to the offset, and each time it passes a whole
 * item height it moves currentItem and tells the changing listeners. Drags call doScroll directly
 * from the GestureDetector. Flings, scroll() and adjust() start the Scroller, and scrollStep feeds
 * its per-frame deltas to doScroll until the Scroller ends. adjust then settles on the nearest
 * item and finishScrolling tells the scrolling listeners. onDraw lays the rows out around the
 * centre from those two values.
 */
package com.ixnezo.utils.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel that shows the items of its WheelAdapter in a column, the current one in the middle,
 * with a label beside it; it is turned by dragging, flinging or scroll(), and stops on an item.
 */
public class WheelView extends View {
	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int DEF_TEXT_SIZE_DP = 18;
	private static final int LABEL_GAP = 8;
	// the wheel turns back to the nearest item within this time (ms)
	private static final int ADJUST_TIME = 200;
	// the wheel moves once a frame while it turns (ms)
	private static final int FRAME_MS = 16;

	private WheelAdapter adapter;
	/** index of the item in the middle */
	public int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight = 0;
	private int textSize;
	private boolean cyclic = false;
	private String label;
	private String measureChar = "0";
	private boolean needAdjust = false;
	/**
	 * -1, the starting value, centres the items.
	 */
	private int timerWheel = -1;

	private int itemsColor = Color.GRAY;
	private int valueColor = Color.BLACK;
	private int labelColor = Color.BLACK;
	private int wheelBgColor = Color.TRANSPARENT;
	private int centerRectBgColor = Color.TRANSPARENT;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// offset in px of the wheel from the current item, while it turns
	private int scrollingOffset;
	/**
	 * Set by startScrolling and cleared by finishScrolling, so each turn sends exactly one started
	 * and one finished event.
	 */
	private boolean isScrollingPerformed;
	/**
	 * The Scroller y seen at the previous read; the difference between reads is how far the wheel
	 * moves.
	 */
	private int lastScrollY;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// Scroller y grows toward later items, while in doScroll a positive delta shows
			// earlier items. Taking the last value minus the current one makes the two agree.
			int delta = lastScrollY - y;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// Reposts every frame until the Scroller ends. A leftover offset is then handed to
			// adjust, whose travel runs through this same runnable and brings the wheel exactly
			// onto an item, after which the turn finishes.
			if (!scroller.isFinished()) {
				postDelayed(this, FRAME_MS);
			} else if (scrollingOffset != 0) {
				adjust();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = (int) (DEF_TEXT_SIZE_DP * context.getResources().getDisplayMetrics().density);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch during a turn stops the wheel where it is, so the finger takes over from
				// that position.
				if (isScrollingPerformed) {
					scroller.forceFinished(true);
					removeCallbacks(scrollStep);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the old y minus the new y, so it is negated: dragging down gives a
				// positive delta and shows earlier items.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// y is the wheel's position in px, item 0 at 0
				lastScrollY = currentItem * getItemHeight() - scrollingOffset;
				// A non-cyclic wheel is held between its first and last item. A cyclic one gets
				// ±Integer.MAX_VALUE / 2 px, a range the fling never reaches.
				int max = cyclic ? Integer.MAX_VALUE / 2 : (getItemsCount() - 1) * getItemHeight();
				int min = cyclic ? -max : 0;
				// The velocity is halved and negated onto the axis where larger y means later
				// items; scrollStep reads the flung y back frame by frame.
				scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, min, max);
				startScrolling();
				post(scrollStep);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter drops any part-turned offset and keeps currentItem within the new count,
		// or at 0 when the adapter is empty.
		scrollingOffset = 0;
		if (currentItem >= getItemsCount()) {
			currentItem = Math.max(0, getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Moves to the item; animated turns the wheel there instead of jumping. */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// A cyclic wheel wraps an out-of-range index. With 12 items, -1 becomes ((-1 % 12) +
			// 12) % 12 = 11, and 13 becomes 1.
			index = ((index % count) + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			// Turns by index - currentItem items through scroll, so the listeners hear of each
			// item passed on the way rather than one jump.
			scroll(index - currentItem, ADJUST_TIME * 2);
			return;
		}
		int old = currentItem;
		currentItem = index;
		scrollingOffset = 0;
		notifyChangingListeners(old, currentItem);
		invalidate();
	}

	public int getCurrentItems() {
		return currentItem;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setItemHeight(int height) {
		itemHeight = height;
		requestLayout();
		invalidate();
	}

	/** Text size in px. */
	public void setTextSize(int size) {
		textSize = size;
		invalidate();
	}

	public void setItemsColor(int color) {
		itemsColor = color;
		invalidate();
	}

	public void setValueColor(int color) {
		valueColor = color;
		invalidate();
	}

	public void setLabelColr(int color) {
		labelColor = color;
		invalidate();
	}

	public void setWheelBgColor(int color) {
		wheelBgColor = color;
		invalidate();
	}

	public void setCenterRectBgColor(int color) {
		centerRectBgColor = color;
		invalidate();
	}

	/** The character the widest item is measured with, to place the label after it. */
	public void setMeasureChar(String c) {
		measureChar = c;
		invalidate();
	}

	/** When true, the text is made smaller where the widest item and the label would not fit. */
	public void isNeedAdjust(boolean need) {
		needAdjust = need;
		invalidate();
	}

	/**
	 * Marks a wheel of a time pair: 0 the hour wheel, whose items stand against its right edge, 1
	 * the minute wheel, whose items stand against its left edge; any other value centres them.
	 */
	public void SetTimerWheel(int index) {
		timerWheel = index;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** Turns the wheel by itemsToScroll items in time ms; 0 brings it back onto the current item. */
	public void scroll(int itemsToScroll, int time) {
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
		lastScrollY = 0;
		// The travel includes scrollingOffset, so a turn that starts part-way between items still
		// ends exactly on its target. With h 100, offset 30 and 2 items, the Scroller travels 230
		// px, doScroll ends at offset -200, and the wheel moves two items with offset 0.
		scroller.startScroll(0, 0, 0, itemsToScroll * getItemHeight() + scrollingOffset, time);
		startScrolling();
		post(scrollStep);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		// An explicit height wins. Otherwise the view height is split among the visible items, and
		// before layout the fallback is twice the text size.
		if (itemHeight > 0) {
			return itemHeight;
		}
		if (getHeight() > 0) {
			return getHeight() / visibleItems;
		}
		return textSize * 2;
	}

	private void startScrolling() {
		// The guard keeps repeated drag events from sending more than one started event per turn.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/** Turns the wheel back onto the nearest item. */
	private void adjust() {
		int h = getItemHeight();
		int offset = scrollingOffset;
		// Past half an item the wheel turns on to the next item instead of going back. With h 100,
		// offset 70 becomes -30, so the wheel travels 30 px more the same way, reaches 100, and
		// doScroll moves one item. Offset 40 is taken straight back to 0.
		if (Math.abs(offset) > h / 2) {
			offset += offset < 0 ? h : -h;
		}
		// Starting y at 0 lets scrollStep treat the Scroller's y as travel from the current
		// position.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, offset, ADJUST_TIME);
		post(scrollStep);
	}

	/** Moves the wheel by delta px (positive shows earlier items), passing items as it goes. */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so steps counts the whole items passed in either
		// direction. Offset 250 with h 100 gives 2 steps and leaves 50; -250 gives -2 and leaves
		// -50.
		int steps = scrollingOffset / h;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			steps = currentItem;
			pos = 0;
			scrollingOffset = Math.min(scrollingOffset, steps * h + h / 2);
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
			scrollingOffset = Math.max(scrollingOffset, steps * h - h / 2);
		}
		scrollingOffset -= steps * h;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are always consumed, even when the wheel is disabled or has no adapter, so they
		// go no further.
		if (!isEnabled() || adapter == null) {
			return true;
		}
		// When the detector does not take the release and no Scroller turn is running, a
		// part-turned wheel is settled onto an item; otherwise the turn is reported as finished.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
				&& scroller.isFinished()) {
			if (scrollingOffset != 0) {
				adjust();
			} else {
				finishScrolling();
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for visibleItems rows. Before layout, getItemHeight falls back to twice the text
		// size, so 5 rows of 18 dp text ask for 180 dp.
		int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getItemHeight();
		int centerY = getHeight() / 2;
		canvas.drawColor(wheelBgColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(centerRectBgColor);
		canvas.drawRect(0, centerY - h / 2, w, centerY + h / 2, paint);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float size = textSize;
		paint.setTextSize(size);
		float itemWidth = paint.measureText(measureString());
		float labelWidth = label == null ? 0 : paint.measureText(label) + LABEL_GAP;
		// Scales the text so that item and label just fill the width: 300 px of content in a 240
		// px wheel turns 18 px text into 14.4 px.
		if (needAdjust && itemWidth + labelWidth > w && itemWidth + labelWidth > 0) {
			size = size * w / (itemWidth + labelWidth);
			paint.setTextSize(size);
			itemWidth = paint.measureText(measureString());
		}
		float textLeft;
		if (timerWheel == 0) {
			// The hour wheel pushes item and label against the right edge, and the minute wheel
			// starts at the left edge, so the two wheels sit close together.
			textLeft = w - itemWidth - labelWidth;
		} else if (timerWheel == 1) {
			textLeft = 0;
		} else {
			textLeft = (w - itemWidth - labelWidth) / 2;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Moving the baseline down by half of -(ascent + descent) centres the glyphs vertically on
		// the row's middle.
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		// One extra row is drawn beyond the visible half on each side, so items sliding in at the
		// edges show while the wheel turns. With 5 visible items, rows -3 to 3 are drawn.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// scrollingOffset shifts every row together; a positive offset moves the rows down,
			// bringing earlier items toward the centre.
			float y = centerY + i * h + scrollingOffset + baselineShift;
			paint.setColor(i == 0 ? valueColor : itemsColor);
			// Each item is centred within the width measured for the widest item, which keeps the
			// label in a fixed place.
			float x = textLeft + (itemWidth - paint.measureText(text)) / 2;
			canvas.drawText(text, x, y, paint);
		}
		if (label != null && label.length() > 0) {
			paint.setColor(labelColor);
			canvas.drawText(label, textLeft + itemWidth + LABEL_GAP, centerY + baselineShift, paint);
		}
	}

	/** As wide as the widest item: the measure character repeated its length. */
	private String measureString() {
		// At least one character, so an adapter reporting length 0 still gets a width.
		int len = Math.max(1, adapter.getMaximumLength());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(measureChar);
		}
		return sb.toString();
	}
}
