/*
 * Turns a row of up to four road buttons plus an "all" button into a road bitmask that the caller
 * reads and sets. Each road button is tagged with its bit position, and a click flips that bit in
 * onoffRoad. The "all" button sets every visible bit or clears them all. After every click the
 * listener gets the new mask. setOnOffRoad loads a mask and the road count without notifying the
 * listener. Backgrounds take the colours from the last setStyle or setStyleColor call only when
 * buildAttacer runs.
 */
package com.galmevo.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.R;

/**
 * 定时器公共代码
 *
 */
public class CommTimerRoadSetAttacher implements View.OnClickListener {

	private ViewGroup mRootContainer;

	//第一路
	private View relRoadOne;
	private View mRoadOne;
	//第二路
	private View relRoadTwo;
	//第三路
	private View mRoadThree;
	private View relRoadThree;
	//第四路
	private View mRoadFour;
	private View relRoadFour;

	//第二路
	private View mRoadTwo;

	//条目所有路
	private View mRoadAll;

	private RoadItemClickListener listener;

	/**
	 * Stroke width passed to every circle drawable built in setItemBackgroudDrawable.
	 */
	private float mStrokeSize = 0.5f;

	private int mMainColor;
	private int mStrokeColor;
	private int mBackgroudColor;

	/**
	 * Bit i is road i+1; for example, 5 (binary 0101) selects roads one and three.
	 */
	private int onoffRoad = 0;
	/**
	 * Values 1 to 3 hide the later rows and shrink AllFlag; any other value leaves row visibility
	 * alone and keeps all four bits.
	 */
	private int RoadNum = 0;
	/**
	 * Mask with one bit per visible road, recomputed from RoadNum on every refresh.
	 */
	private int AllFlag = 15;

	/**
	 * Throws unless root is the expected road layout. The constructor picks white colours but
	 * draws no backgrounds until buildAttacer is called.
	 */
	public CommTimerRoadSetAttacher(ViewGroup root) {
		if (root.getId() != R.id.lil_road_kit_layout) throw
			new IllegalArgumentException("need layout_timer_week_kit xml");
		mRootContainer = root;
		initView();
		setStyle(RoadLayoutStyle.WHITE);
	}

	public enum RoadLayoutStyle { 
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
		relRoadOne = mRootContainer.findViewById(R.id.rel_road_one);
		relRoadTwo = mRootContainer.findViewById(R.id.rel_road_two);
		relRoadThree = mRootContainer.findViewById(R.id.rel_road_three);
		relRoadFour = mRootContainer.findViewById(R.id.rel_road_four);

		// Tags are bit positions. The "all" item gets -1 and is recognised in onClick by its id,
		// not its tag.
		mRoadOne = bindOnClickEvent(R.id.tv_road_one, 0);
		mRoadTwo = bindOnClickEvent(R.id.tv_road_two, 1);
		mRoadThree = bindOnClickEvent(R.id.tv_road_three, 2);
		mRoadFour = bindOnClickEvent(R.id.tv_road_four, 3);
		mRoadAll = bindOnClickEvent(R.id.tv_road_all, -1);
	}

	/**
	 * Must run after the colours are chosen, because each drawable captures the colour fields as
	 * they are at the time of the call.
	 */
	public void buildAttacer() {
		setItemBackgroudDrawable(mRoadOne);
		setItemBackgroudDrawable(mRoadTwo);
		setItemBackgroudDrawable(mRoadThree);
		setItemBackgroudDrawable(mRoadFour);
		setItemBackgroudDrawable(mRoadAll);
	}

	public void setStyle(RoadLayoutStyle style) {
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
	 * Stores the mask and road count, then redraws all selections without calling the listener.
	 */
	public void setOnOffRoad(int onoff,int roadNum) {
		onoffRoad = onoff;
		RoadNum = roadNum;
		refreshAllView();
	}

	public void setRoadItemClickListener(RoadItemClickListener roadItemClickListener) {
		listener = roadItemClickListener;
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
		if (id == R.id.tv_road_all) {
			// Any mask from 0 up to AllFlag-1 becomes AllFlag; anything else becomes 0. With
			// RoadNum 2 (AllFlag 3), mask 1 becomes 3 and mask 3 becomes 0.
			onoffRoad = ((onoffRoad >= 0) && (onoffRoad < AllFlag)) ? AllFlag : 0;
			refreshAllView();		                        
		} else {
			int tag = (Integer)v.getTag();
			int flag = 1 << tag;
			// The view's selected state is flipped first, and the mask bit then follows it.
			// Clicking road three (tag 2) while it is unselected ORs in 4.
			v.setSelected(!v.isSelected());
			if (v.isSelected()) {
				onoffRoad = onoffRoad | flag;
			} else {
				onoffRoad = onoffRoad & ~flag;
			}
			refreshAllView();
		}

		// Fires after every click, including the "all" toggle, with the mask as already updated.
		if (listener != null) listener.itemClick(onoffRoad);
	}

	private void refreshAllView() {
		// Reset to 0xf on each refresh, so a RoadNum other than 1 to 3 restores the four-road
		// mask.
		AllFlag = 0xf;
		if (RoadNum == 1) {
			relRoadTwo.setVisibility(View.GONE);
			relRoadThree.setVisibility(View.GONE);
			relRoadFour.setVisibility(View.GONE);
			AllFlag = 1;
		} else if (RoadNum == 2) {
			relRoadThree.setVisibility(View.GONE);
			relRoadFour.setVisibility(View.GONE);
			AllFlag = 3;
		} else if (RoadNum == 3) {
			relRoadFour.setVisibility(View.GONE);
			AllFlag = 7;
		}

		// The "all" item shows selected when the mask is negative or at least AllFlag, the same
		// test that onClick uses to decide whether to clear.
		mRoadAll.setSelected(!((onoffRoad >= 0) && (onoffRoad < AllFlag)));
		setRoadStatus(mRoadOne);
		setRoadStatus(mRoadTwo);
		setRoadStatus(mRoadThree);
		setRoadStatus(mRoadFour);
	}

	private void setRoadStatus(View child) {
		int tag = (Integer)child.getTag();
		int flag = 1 << tag;
		// Selection comes from the mask bit for this view's tag; for example, tag 3 checks bit 8.
		child.setSelected((flag & onoffRoad) != 0);
	}

	public interface RoadItemClickListener {
		void itemClick(int onOffSelect);
	}

}
