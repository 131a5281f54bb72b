/*
 * Turns seven day buttons plus an "all" button into a weekly bitmask held in mWeek. Each day view
 * is tagged with its bit, and a click flips that bit. The "all" button sets all seven bits or
 * clears them. After every click the listener gets the new mask. setWeek loads a mask and redraws
 * without notifying the listener. Backgrounds use the colours from the last setStyle or
 * setStyleColor call only once buildAttacer runs.
 */
package com.galmevo.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.R;

/**
 * 周日程选择附着器
 *
 */
public class CommTimerWeekSetAttacher implements View.OnClickListener {
	
	private ViewGroup mRootContainer;
	// 周日
	private View mViewSun;
	// 周一
	private View mViewMon;
	// 周二
	private View mViewTues;
	// 周三
	private View mViewWend;
	// 周四
	private View mViewThur;
	// 周五
	private View mViewFri;
	// 周六
	private View mViewSat;
	// 周全选
	private View mViewAll;
	
	private WeekItemClickListener listener;
	
	private float mStrokeSize = 0.5f;
	
	private int mMainColor;
	private int mStrokeColor;
	private int mBackgroudColor;
	
	/**
	 * Bit 0 belongs to the tv_sun view and bits 1 to 6 to the Monday through Saturday views; for
	 * example, 0x3e selects Monday to Friday.
	 */
	private int mWeek = 0;
	
	/**
	 * Throws unless root is the expected week layout. The white colours are chosen here, but
	 * buildAttacer must still be called to draw the backgrounds.
	 */
	public CommTimerWeekSetAttacher(ViewGroup root) {
        if (root.getId() != R.id.lil_week_kit_layout) throw 
        	new IllegalArgumentException("need layout_timer_week_kit xml");
        mRootContainer = root;
        initView();
        setStyle(WeekLayoutStyle.WHITE);
	}
	
	public enum WeekLayoutStyle { 
		/**
		 * 白色风格
		 */
		WHITE,
		/**
		 * 黑色风格
		 */
		BLACK
	}

	private void initView() {
		// Tags are the bit positions of the mask. The "all" item's -1 is never shifted, because
		// onClick recognises it by id.
		mViewMon = bindOnClickEvent(R.id.tv_mon, 1);
		mViewTues = bindOnClickEvent(R.id.tv_tues, 2);
		mViewWend = bindOnClickEvent(R.id.tv_wedn, 3);
		mViewThur = bindOnClickEvent(R.id.tv_thur, 4);
		mViewFri = bindOnClickEvent(R.id.tv_fri, 5);
		mViewSat = bindOnClickEvent(R.id.tv_sat, 6);
		mViewSun = bindOnClickEvent(R.id.tv_sun, 0);
		mViewAll = bindOnClickEvent(R.id.tv_all, -1);
	}
	
	/**
	 * Call after setting the style, because each drawable captures the colour fields at the time
	 * of the call.
	 */
	public void buildAttacer() {
		 setItemBackgroudDrawable(mViewMon);
		 setItemBackgroudDrawable(mViewTues);
		 setItemBackgroudDrawable(mViewWend);
		 setItemBackgroudDrawable(mViewThur);
		 setItemBackgroudDrawable(mViewFri);
		 setItemBackgroudDrawable(mViewSat);
		 setItemBackgroudDrawable(mViewSun);
		 setItemBackgroudDrawable(mViewAll);
	}
	
	public void setStyle(WeekLayoutStyle style) {
		Resources resources = mRootContainer.getContext().getResources();
		switch (style) {
		case WHITE:
			setStyleColor(resources.getColor(R.color.main_color), 
					resources.getColor(R.color.black_15),
					resources.getColor(R.color.black_10));
			break;
		case BLACK:
			setStyleColor(resources.getColor(R.color.main_color),
					resources.getColor(R.color.timer_week_selector_bt_stroke),
					resources.getColor(R.color.timer_week_selector_bt_bg));
			break;
		}
	}
	
	public void setStyleColor(int mainColor, int strokeColor, int backgroudColor) {
		mMainColor = mainColor;
		mStrokeColor = strokeColor;
		mBackgroudColor = backgroudColor;
	}
	
	/**
	 * Redraws every day and the "all" item from the new mask without calling the listener.
	 */
	public void setWeek(int week) {
		mWeek = week;
		refreshAllView();
	}

	public void setWeekItemClickListener(WeekItemClickListener weekItemClickListener) {
		listener = weekItemClickListener;
	}
	
	private View bindOnClickEvent(int viewId, int position) {
		View view = mRootContainer.findViewById(viewId);
		view.setOnClickListener(this);
		view.setTag(position);
		return view;
	}
	
	private void setItemBackgroudDrawable(View view) {
		Drawable normaldraw = ViewUtils.buildShapeStrokeCircleDrawable(mMainColor, mMainColor, mStrokeSize);
		Drawable checkDraw = ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mMainColor, mStrokeSize);
		Drawable disableDraw = ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mBackgroudColor, mStrokeSize);
		Drawable backgroudDraw = ViewUtils.buildStateListDrawable(null, 
				normaldraw, checkDraw, disableDraw);
		
		view.setBackgroundDrawable(backgroudDraw);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_all) {
			// Any mask from 0 to 0x7e becomes 0x7f; 0x7f, larger values and negatives become 0.
			// For example, 0x3e becomes 0x7f and a second click gives 0.
			mWeek = (mWeek >= 0 && mWeek < 0x7f) ? 0x7f : 0;
			refreshAllView();
		} else {
			int tag = (Integer)v.getTag();
			int flag = 1 << tag; 
			// The view's state is flipped first and the bit follows it. Clicking the Wednesday
			// view (tag 3) when unselected ORs in 8.
			v.setSelected(!v.isSelected());
			if (v.isSelected()) {
				mWeek = mWeek | flag;
			} else {
				mWeek = mWeek & ~flag;
			}
			refreshAllView();
		}
		
		// Fires after every click with the mask as already updated.
		if (listener != null) listener.itemClick(mWeek);
	}
	
	private void refreshAllView() {
		// Selected when all seven bits are set, or when the mask is negative or above 0x7f.
		mViewAll.setSelected((mWeek < 0 || mWeek >= 0x7f));
		setWeekDayStatus(mViewMon);
		setWeekDayStatus(mViewTues);
		setWeekDayStatus(mViewWend);
		setWeekDayStatus(mViewThur);
		setWeekDayStatus(mViewFri);
		setWeekDayStatus(mViewSat);
		setWeekDayStatus(mViewSun);
	}
	
	private void setWeekDayStatus(View child) {
		int tag = (Integer)child.getTag();
		int flag = 1 << tag;
		child.setSelected((flag & mWeek) != 0);
	}
	
	
	/**
	 * 周选择子项点击监听
	 *
	 */
	public interface WeekItemClickListener {
		void itemClick(int week);
	}

}
