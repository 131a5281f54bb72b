/*
 * A ListView whose rows can be dragged left to reveal an area on their right, done by scrolling
 * the row view's content. onInterceptTouchEvent records the down point, the touched row and its
 * slide width, and closes an open row when a tap lands elsewhere. onTouchEvent decides the drag
 * direction, follows a horizontal drag with scrollTo, and on release opens or closes the row.
 * Opening and closing are animated by posting messages to a new MoveHandler that steps the row's
 * scrollX toward the target. mIsShown, mCurrentItemView and mPreItemView are shared by all these
 * paths and track which row is open.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

public class SwipeList extends ListView {

    private float mFirstX;
    private float mFirstY;
    private boolean mIsShown;
    private View mCurrentItemView;
    private View mPreItemView;
    /**
     * Null until a move decides the direction; reset on each down.
     */
    private Boolean mIsHorizontal;
    private final int mDuration = 50;
    /**
     * In the default animation, each step covers mDurationStep/mDuration of the distance and steps
     * come every mDurationStep ms, so moving from 0 to 200 takes five steps of 40 pixels.
     */
    private final int mDurationStep = 10;
    private boolean mScrollEnable = true;
    /**
     * Rows whose position is at or above this value cannot be swiped.
     */
    private int mScrollDisablePos = 0xFFFF;
    /**
     * Holds per-position slide widths, first for positions 0 to 199. setSlideWidth grows it for
     * larger positions, and a position past it reads as 0 on touch.
     */
    private int[] mSlideWidth = new int[200];
    private SwipeListner swipeListner;

    public SwipeList(Context context) {
        this(context, null);
    }

    public SwipeList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUnScrollPos(int pos) {
        mScrollDisablePos = pos;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float lastX = ev.getX();
        float lastY = ev.getY();

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mIsHorizontal = null;
            mFirstX = lastX;
            mFirstY = lastY;
            int motionPosition = pointToPosition((int) mFirstX, (int) mFirstY);
            if (motionPosition != INVALID_POSITION) {
                // The touched row's slide width becomes the reveal width for this gesture.
                mRightViewWidth = motionPosition < mSlideWidth.length ? mSlideWidth[motionPosition] : 0;
                if (motionPosition >= mScrollDisablePos) {
                    mScrollEnable = false;
                } else {
                    mScrollEnable = true;
                }
                // The child index is relative to the first visible row.
                View currentView = getChildAt(motionPosition - getFirstVisiblePosition());
                mPreItemView = mCurrentItemView;
                mCurrentItemView = currentView;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = lastX - mFirstX;
            float dy = lastY - mFirstY;
            // The list takes over the gesture once the finger has moved at least 5 pixels on both
            // axes.
            if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5)
                return true;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // While a row is open, a release closes it and consumes the event if the touch was on
            // another row or left of the revealed area of the current row.
            if (mIsShown && (mPreItemView != mCurrentItemView || isHitCurItemLeft(lastX))) {
                hiddenRight(mPreItemView);
                return true;
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isHitCurItemLeft(float x) {
        return x < getWidth() - mRightViewWidth;
    }

    /**
     * A direction is decided only past 30 pixels and with that axis more than twice the other: dx
     * 40 and dy 15 is horizontal, while dx 40 and dy 25 stays undecided, so the check repeats on
     * the next move.
     */
    private boolean judgeScrollDirection(float dx, float dy) {
        boolean canJudge = true;

        if (Math.abs(dx) > 30 && Math.abs(dx) > 2 * Math.abs(dy)) {
            mIsHorizontal = true;
        } else if (Math.abs(dy) > 30 && Math.abs(dy) > 2 * Math.abs(dx)) {
            mIsHorizontal = false;
        } else {
            canJudge = false;
        }

        return canJudge;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float lastX = ev.getX();
        float lastY = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = lastX - mFirstX;
            float dy = lastY - mFirstY;
            if (mScrollEnable && (mIsHorizontal != null || judgeScrollDirection(dx, dy))) {
                if (mIsHorizontal) {
                    if (mIsShown && mPreItemView != mCurrentItemView && mPreItemView != null) {
                        hiddenRight(mPreItemView);
                    }
                    // Dragging a row that is already open starts from its open offset: with width
                    // 200, a rightward drag of 50 gives dx -150 and scrollX 150.
                    if (mIsShown && mPreItemView == mCurrentItemView) {
                        dx -= mRightViewWidth;
                    }
                    // Only offsets strictly between closed and fully open are applied, so during
                    // the drag the row never scrolls past either end.
                    if (dx < 0 && dx > -mRightViewWidth && mCurrentItemView != null) {
                        mCurrentItemView.scrollTo((int) (-dx), 0);
                        if (swipeListner != null) {
                            swipeListner.onSwipeListner(mCurrentItemView, (int)-dx, 0);
                        }
                    }
                    return true;
                } else {
                    if (mIsShown && mPreItemView != null) {
                        hiddenRight(mPreItemView);
                    }
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            clearPressedState();
            // 如果菜单已经有View展开了，而这时用户在当前项或其他项触了一下，菜单隐藏即可
            if (mIsShown && mPreItemView != null) {
                hiddenRight(mPreItemView);
            }
            if (mIsHorizontal != null && mIsHorizontal) {
                // On release the row opens if the finger moved left by more than half the reveal
                // width, for example over 100 pixels when the width is 200; otherwise the row
                // closes.
                if ( (mFirstX - lastX) > (mRightViewWidth / 2 )) {
                    showRight(mCurrentItemView);
                    return true;
                } else {
                    if (mCurrentItemView != null) {
                        hiddenRight(mCurrentItemView);
                    }
                    return true;
                }
            }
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
        if (mCurrentItemView != null) {
            showRight(mCurrentItemView);
        }
    }

    /**
     * Opens a row by view id rather than by touch, so the row view must carry the id built by
     * getChildViewId. An open row is first closed without animation. autoScrollEnable is set after
     * showRight posts its message, and the handler runs later, so this opening uses the
     * auto-scroll duration and steps.
     */
    public void showRight(int groupId, int childId, int positiono) {
        if (mIsShown) {
            hiddenRightImm(mCurrentItemView);
        }
        mCurrentItemView = findViewById(getChildViewId(groupId,childId));
        if (mCurrentItemView != null) {
            // A slide width of zero keeps the current reveal width.
            if (mSlideWidth[positiono] != 0) {
                mRightViewWidth = mSlideWidth[positiono];
            }
            showRight(mCurrentItemView);
            autoScrollEnable = true;
        }
    }

    /**
     * Animates the current row closed; unlike hiddenRight, this leaves autoScrollEnable as it is.
     */
    public void hideRight() {
        if (mIsShown && mCurrentItemView != null) {
            Message msg = new MoveHandler().obtainMessage();
            msg.obj = mCurrentItemView;
            msg.arg1 = mCurrentItemView.getScrollX();
            msg.arg2 = 0;
            msg.sendToTarget();
            mIsShown = false;
        }

    }
    
    // if any view has the swipe view showed, it will be hidden automatically when user click any action
    // except when use call showRight(), we assume the caller will remember the swipe status,
    // then manually hide it(especially when user click any other view on display).
    // if user forget to make sure all swipe view are hidden, 
    // when user clicks some other swiped view, a unexpected/wrong view may show the swipe view.
    private boolean autoScrollEnable;
    private int autoScrollDuration;
    private int autoScrollSteps = 1;
    
    /**
     * steps must be positive for the auto path to be used. With duration 300 and steps 3, moving
     * from 0 to 200 goes 66 pixels every 100ms and is clamped to 200 on the fourth step.
     */
    public void setAutoScrollEnable(boolean enable, int duration, int steps) {
        autoScrollEnable = enable;
        autoScrollSteps = steps;
        autoScrollDuration = duration;
    }
    
    private int mRightViewWidth = 0xC8;

    /**
     * Encodes group and child as 100*group+child, so group 2 child 5 is 205; child ids of 100 and
     * above overlap the next group.
     */
    public int getChildViewId( int groupId, int childId ) {
        return 100*groupId+childId;
    }
    
    private void showRight(View view) {
        autoScrollEnable = false;
        // Does nothing while swiping is disabled for the last touched row.
        if (view != null && mScrollEnable) {
            Message msg = new MoveHandler().obtainMessage();
            msg.obj = view;
            msg.arg1 = view.getScrollX();
            msg.arg2 = mRightViewWidth;
            msg.sendToTarget();
            mIsShown = true;
        }
    }
    
    /**
     * Jumps straight to closed without posting a message.
     */
    private void hiddenRightImm(View view) {
        if (view != null) {
            view.scrollTo(0, 0);
            mIsShown = false;
        }
    }

    private void hiddenRight(View view) {
        autoScrollEnable = false;
        if (view != null) {
            Message msg = new MoveHandler().obtainMessage();
            msg.obj = view;
            msg.arg1 = view.getScrollX();
            msg.arg2 = 0;
            msg.sendToTarget();
            mIsShown = false;
        }

    }

    public void setSlideWidth(int positon, int width) {
        if (positon >= mSlideWidth.length) {
            mSlideWidth = Arrays.copyOf(mSlideWidth, positon + 1);
        }
        mSlideWidth[positon] = width;
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    public boolean isSwiped() {
        return mIsShown;
    }
    
    /**
     * Clears the open flag, then animates the previously touched row closed.
     */
    public void cancelSwipe() {
        mIsShown = false;
        hiddenRight(mPreItemView);
    }
    
    public void setOnSwipeListner(SwipeListner l) {
        swipeListner = l;
    }

    @SuppressLint("HandlerLeak")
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
        public void handleMessage(Message handlerMsg) {
            super.handleMessage(handlerMsg);

            // stepX 0 marks the first message, which carries the view and the start and end
            // offsets; the empty messages the handler later posts to itself reuse the stored
            // state.
            if (this.stepX == 0) {
                this.duration = mDurationStep;
                if (mIsInAnimation) {
                    return;
                }
                this.mIsInAnimation = true;

                view = (View) handlerMsg.obj;
                fromX = handlerMsg.arg1;
                toX = handlerMsg.arg2;

                if (autoScrollEnable && autoScrollSteps > 0) {
                    this.duration = autoScrollDuration / autoScrollSteps;
                    this.stepX = (toX - fromX) / autoScrollSteps;
                }else {
                    this.stepX = (int) ((toX - fromX) * mDurationStep * 1.0 / mDuration);
                }
                if (this.stepX < 0 && this.stepX > -1) {
                    this.stepX = -1;
                } else if (this.stepX > 0 && this.stepX < 1) {
                    this.stepX = 1;
                }
                // A distance under 10 pixels jumps to the target in a single call.
                if (Math.abs(toX - fromX) < mDurationStep) {
                    view.scrollTo(toX, 0);
                    this.animatioOver();
                    return;
                }
            }

            fromX += this.stepX;
            // A step that overshoots the target is clamped to it and ends the animation.
            boolean isLastStep = (this.stepX > 0 && fromX > toX)
                    || (this.stepX < 0 && fromX < toX);
            if (isLastStep) {
                fromX = toX;
            }

            view.scrollTo(fromX, 0);
            invalidate();

            if (!isLastStep) {
                this.sendEmptyMessageDelayed(0, this.duration);
            } else {
                this.animatioOver();
            }
        }

    };
    
    public interface SwipeListner {
        void onSwipeListner(View swipe, int scrollX, int scrollY );
    }
}
