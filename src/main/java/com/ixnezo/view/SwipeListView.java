/*
 * Lets a row of this ExpandableListView be dragged left to reveal a right-hand area, with its
 * width looked up per position or view id. On ACTION_DOWN, onInterceptTouchEvent records the start
 * point and the touched row. onTouchEvent then settles the direction and scrolls the row's content
 * while dragging. On release it snaps the row open or shut through MoveHandler messages that step
 * scrollX over time. mIsShown and the previous and current row views are shared across these
 * calls, so an open row is closed when another row is touched or dragged.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 本类封装了简单的滑动功能，提供 {@link #showRight(int, int, int)} 和 {@link #hideRight()}
 * 两个主要函数，用于展示和隐藏右边的滑动按键，提供动作监听器的回调{@link #setOnSwipeListner(SwipeListner)}
 * 需要人工设置每个项的滑动区域大小 {@link #setSlideWidth(int, int)}
 *
 */

@SuppressLint("HandlerLeak") public class SwipeListView extends ExpandableListView {
	
	/**
	 * With the default stepping, each step moves a fifth of the distance every 10 ms: opening
	 * 0→200 steps by 40 over five messages.
	 */
	private final int mDuration = 50;
	private final int mDurationStep = 10;
	private boolean mIsShown;
	private boolean mPreIsShown;
	private float mFirstX;
	private float mFirstY;
	private boolean mScrollEnable = true;
	private View mPreItemView;
	private View mCurrentItemView;
	/**
	 * Indexed by view id, or by list position on ACTION_DOWN; gaps are filled with 0, and 0 means
	 * no width was set.
	 */
	private List<Integer> mSlideWidth = new ArrayList<Integer>(100);
	/**
	 * Null until a drag is classified; reset on every ACTION_DOWN, and once set it holds for the
	 * rest of that gesture.
	 */
	private Boolean mIsHorizontal;
	private int autoScrollSteps = 1;
	private boolean autoScrollEnable;
	private int autoScrollDuration;
	
	/**
	 * Replaced on each ACTION_DOWN by the touched position's slide width, which is 0 when none was
	 * set.
	 */
	private int mRightViewWidth = 200;
	/**
	 * Rows at or beyond this position cannot swipe, so with the default 0 no row swipes until
	 * setUnScrollPos raises it.
	 */
	private int mScrollDisablePos;
	
	private SwipeListner swipeListner;
	
	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setUnScrollPos(int scrollDisablePos) {
		mScrollDisablePos = scrollDisablePos;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float curX = ev.getX();
		float curY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsHorizontal = null;
			mFirstX = curX;
			mFirstY = curY;
			int motionPosition = pointToPosition((int)mFirstX, (int)mFirstY);
			if (motionPosition != AdapterView.INVALID_POSITION) {
				mRightViewWidth = getSlideWidth(motionPosition);
				if (motionPosition >= mScrollDisablePos) {
					mScrollEnable = false;
				}
				else {
					mScrollEnable = true;
				}
				// getChildAt indexes only the visible children, so the list position is shifted by
				// the first visible position.
				View item = getChildAt(motionPosition - getFirstVisiblePosition());
				// The previous row is kept so that an open row can be closed when a different row
				// is touched.
				mPreItemView = mCurrentItemView;
				mCurrentItemView = item;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = curX - mFirstX;
			float dy = curY - mFirstY;
			// Intercepts only when both axes have moved at least 5 px; a move along one axis alone
			// falls through to the default handling.
			if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5) {
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsShown) {
				// Touching another row, or the current row left of its revealed area, closes the
				// open row and consumes the release so no item click fires.
				if (mPreItemView != mCurrentItemView || isHitCurItemLeft(curX)) {
					hiddenRight(mPreItemView);
					return true;
				}
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	private boolean isHitCurItemLeft(float x) {
		// With a 720 px list and a 200 px area, x below 520 counts as the left part.
		return x < getWidth() - mRightViewWidth;
	}
	
	private boolean judgeScrollDirection(float dx, float dy) {
		boolean canJudge = true;
		
		// dx=-40, dy=10 is horizontal; dx=-20 stays undecided, and later moves judge again.
		if (Math.abs(dx) > 30 && Math.abs(dx) > 2 * Math.abs(dy)) {
			mIsHorizontal = true;
		}
		else if (Math.abs(dy) > 30 && Math.abs(dy) > 2 * Math.abs(dx)) {
			mIsHorizontal = false;
		}
		else {
			canJudge = false;
		}
		
		return canJudge;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float curX = ev.getX();
		float curY = ev.getY();
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dx = curX - mFirstX;
			float dy = curY - mFirstY;
			if (mScrollEnable) {
				if (mIsHorizontal != null || judgeScrollDirection(dx, dy)) {
					if (mIsHorizontal) {
						if (mIsShown && mPreItemView != mCurrentItemView) {
							if (null != mPreItemView) {
								hiddenRight(mPreItemView);
							}
						}
						if (mIsShown && mPreItemView == mCurrentItemView) {
							// On a row already open, the drag is measured from the open offset:
							// dragging right 50 px on a 200 px area gives -150, so the row scrolls
							// to 150.
							dx -= mRightViewWidth;
						}
						// Offsets outside the open range (0, width) are ignored, so the row keeps
						// its last offset.
						if (dx < 0 && dx > -mRightViewWidth) {
							if (null != mCurrentItemView) {
								mCurrentItemView.scrollTo((int) -dx, 0);
								if (null != swipeListner) {
									swipeListner.onSwipeListner(mCurrentItemView, (int) -dx, 0);
								}
							}
						}
						// Stops the parents from taking over the horizontal drag.
						requestDisallowInterceptTouchEvent(true);
						return true;
					}
					else {
						if (mIsShown && mPreItemView != null) {
							hiddenRight(mPreItemView);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Records whether a row was open before this release closes anything, for isPreSwiped.
			mPreIsShown = mIsShown;
			clearPressedState();
			if (mIsShown) {
				if (mPreItemView != null) {
					hiddenRight(mPreItemView);
				}
			} 
			if (mIsHorizontal != null && mIsHorizontal) {
				// With a 200 px area, a left drag of more than 100 px opens the row; anything
				// shorter closes it.
				if (mFirstX - curX > mRightViewWidth / 2) {
					showRight(mCurrentItemView);
				}
				else {
					if (mCurrentItemView != null) {
						hiddenRight(mCurrentItemView);
					}
				}
				requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	private void clearPressedState() {
		if (mCurrentItemView != null) {
			mCurrentItemView.setPressed(false);
		}
		setPressed(false);
		refreshDrawableState();
	}

	public void showRight() {
		if (null != mCurrentItemView) {
			showRight(mCurrentItemView);
		}
	}
	
	/**
	 * Closes the open row without animation, then finds the row whose view id equals
	 * getChildViewId; a viewId whose slide width is 0 keeps the current width.
	 */
	public void showRight(int groupPos, int childPos, int viewId) {
		if(mIsShown){
			hiddenRightImm(mCurrentItemView);
		}
		
		mCurrentItemView = findViewById(getChildViewId(groupPos, childPos));
		if (mCurrentItemView != null) {
			if(getSlideWidth(viewId) != 0)
				mRightViewWidth = getSlideWidth(viewId);
			showRight(mCurrentItemView);
			// The private showRight cleared this flag, but its message is handled later on the
			// looper, so this opening animates with the setAutoScrollEnable duration and steps.
			autoScrollEnable = true;
		}
	}
	
	public void hideRight() {
		if (mIsShown) {
			if (mCurrentItemView != null) {
				MoveHandler mHandler = new MoveHandler();
				Message msg = mHandler.obtainMessage();
				msg.obj = mCurrentItemView;
				msg.arg1 = mCurrentItemView.getScrollX();
				msg.arg2 = 0;
				msg.sendToTarget();
				mIsShown = false;
			}
		}
	}
	
	public void setAutoScrollEnable(boolean enable, int duration, int steps) {
		autoScrollEnable = enable;
		autoScrollSteps = steps;
		autoScrollDuration = duration;
	}
	
	public int getChildViewId(int groupPos, int childPos) {
		// Child 3 of group 2 gives 203.
		return 100 * groupPos + childPos;
	}
	
	private void showRight(View item) {
		autoScrollEnable = false;
		if (null != item && mScrollEnable) {
			// A new handler per call gives each animation its own step state.
			MoveHandler mHandler = new MoveHandler();
			Message msg = mHandler.obtainMessage();
			msg.obj = item;
			msg.arg1 = item.getScrollX();
			msg.arg2 = mRightViewWidth;
			msg.sendToTarget();
			// Marked open at once, before the animation ends.
			mIsShown = true;
		}
	}
	
	private void hiddenRightImm(View item) {
		if (null != item) {
			item.scrollTo(0, 0);
			mIsShown = false;
		}
	}
	
	private void hiddenRight(View item) {
		autoScrollEnable = false;
		if (null != item) {
			MoveHandler mHandler = new MoveHandler();
			Message msg = mHandler.obtainMessage();
			msg.obj = item;
			msg.arg1 = item.getScrollX();
			msg.arg2 = 0;
			msg.sendToTarget();
			mIsShown = false;
		}
	}
	
	public void setSlideWidth(int viewId, int slideWidth) {
		if (viewId < mSlideWidth.size()) {
			mSlideWidth.set(viewId, slideWidth);
		}
		else {
			// On an empty list, setSlideWidth(3, 150) yields [0, 0, 0, 150].
			for (int i = mSlideWidth.size(); i < viewId; ++i) {
				mSlideWidth.add(0);
			}
			mSlideWidth.add(slideWidth);
		}
	}
	
	public int getSlideWidth(int viewId) {
		int width = 0;
		if (viewId < mSlideWidth.size()) {
			width = mSlideWidth.get(viewId);
		}
		return width;
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	public boolean isSwiped() {
		return mIsShown;
	}
	
	public boolean isPreSwiped() {
		return mPreIsShown;
	}
	
	public void cancelSwipe() {
		mIsShown = false;
		hiddenRight(mPreItemView);
	}
	
	public void setOnSwipeListner(SwipeListner listner) {
		swipeListner = listner;
	}
	
	/**
	 * Animates a view's scrollX from arg1 to arg2: the first message sets up the state, and then
	 * the handler sends itself empty messages until the target is reached.
	 */
	class MoveHandler extends Handler {
		int stepX = 0;
		int fromX;
		int toX;
		int duration;
		View view;
		private boolean mIsInAnimation = false;
		
		private void animatioOver() {
			mIsInAnimation = false;
			stepX = 0;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// stepX is 0 only before the first step, so later self-sent messages reuse the stored
			// view and bounds.
			if (stepX == 0) {
				duration = mDurationStep;
				if (mIsInAnimation) {
					return;
				}
				
				mIsInAnimation = true;
				
				view = (View) msg.obj;
				fromX = msg.arg1;
				toX = msg.arg2;
				if (autoScrollEnable && autoScrollSteps > 0) {
					// Duration 300 with 3 steps, going 0→200, gives 100 ms and a 66 px step per
					// message.
					duration = autoScrollDuration / autoScrollSteps;
					stepX = (toX - fromX) / autoScrollSteps;
				}
				else {
					stepX = (int) ((toX - fromX) * mDurationStep * 1.0 / mDuration);
				}

				if (stepX < 0 && stepX > -1) {
					stepX = -1;
				}
				else if (stepX > 0 && stepX < 1) {
					stepX = 1;
				}
				
				// Gaps under 10 px jump straight to the target.
				if (Math.abs(toX - fromX) < mDurationStep) {
					view.scrollTo(toX, 0);
					animatioOver();
					return;
				}
			}
			
			fromX += stepX;
			
			// Overshoot is clamped: steps of 66 give 66, 132, 198, then 264, which becomes 200 and
			// ends the animation.
			boolean isLastStep = (stepX > 0 && fromX > toX) || (stepX < 0 && fromX < toX);
			if (isLastStep) {
				fromX = toX;
			}
			
			view.scrollTo(fromX, 0);
			invalidate();
			if (!isLastStep) {
				sendEmptyMessageDelayed(0, duration);
			}
			else {
				animatioOver();
			}
		}
	};
	
	public interface SwipeListner {
		/**
		 * Called only during a drag, with the row and its new horizontal scroll offset.
		 */
		void onSwipeListner(View item, int scrollX, int scrollY);
	}

}
