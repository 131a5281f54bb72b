/*
 * Abstract Android activity base that stacks three regions vertically: a coloured panel holding a
 * circular dial, a row of mode indicators, and a grid that can carry a horizontal wheel as a
 * header. Each region's pixel size is a fraction of mActivityHeight. onCreate lets the subclass
 * adjust those fractions, reads extras and device data, computes the sizes and then builds the
 * views; the subclass supplies the grid adapter, the wheel setup, data refresh and command
 * sending. One shared Handler runs the delayed jobs: resuming UI refresh ten seconds after a user
 * command, and restoring the dial's centre text after 1.5 s. Dial slot 3 shows a per-second
 * countdown that clickTime feeds in stepped increments capped at eight hours, restoring the
 * ShortcutPower fields when the command fails.
 */
package com.galmevo.common.tcm;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.drawable.DottedLineDrawable;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryView;
import com.ixnezo.view.GuideArrowView;
import com.ixnezo.view.HeaderGridView;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;

/**
 * 带有表盘、模式栏和GridView的温控面板Activity基类。
 */

public abstract class TempCtrlPanelActivity extends BaseActivity{

	public static final String SF_INTENT_KEY_ACTIVITY_HEIGHT="TempCtrlPanelActivity.height";
	/**
	 * PowerMode.setImageLevel treats this level as "charging": it leaves the stored power
	 * unchanged and turns the charge state on.
	 */
	public static final int SF_POWER_CHARGING_STATUS = -1;
	
	/**
	 * mEffectWheelRunner sends the wheel value only when mWheelChangeCounter is above this value.
	 * onWheelValueChange resets the counter to 0 before its own comparison, so its send always
	 * happens.
	 */
	private static final int SF_EFFECT_CHANGE_TIMES = 1;
	// 连续变化判定时间
	private static final int SF_CONT_EFFECT_TIME = 600;
	// 十秒后刷新效果
	private static final int SF_REFRESH_EFECT_TIME = 10000;
	// 1.5秒后恢复图层
	private static final int SF_RESTORE_DELAY_TIME = 1500;
	// 增加时间动画时长
	final private  int ADD_TIMER_ANIM_DURATION= 1000;
	
	//短时计时区间，分5个阶段:[0, 1.5h),[1.5h, 7h),[7h, 7h59m),[7h59m, 8h],(8h, +∞)
	final private int SHORT_TIME_DICOMP_CENTER = 3600 + 30*60;
	/**
	 * caculateAddTime steps: below 5400 s it adds 1800; from 5400 to 25200 it adds 3600; above
	 * 25200 it tops up to 28800; from 28740 on it adds 0. At exactly 25200 the result is 3600,
	 * which reaches 28800.
	 */
	final private int SHORT_TIME_DICOMP_TOP = 3600 * 7;
	final private int SHORT_TIME_DICOMP_END = 3600 * 8;
	/**
	 * 28800 - 60 = 28740 s, the first remaining time at which a press adds nothing.
	 */
	final private int SHORT_TIME_DICOMP_CALCULATE_END = SHORT_TIME_DICOMP_END - 60;
	final private int SHORT_TIME_INTERVAL_LIT = 30*60;
	final private int SHORT_TIME_INTERVAL_LARG = 60*60;
	
	/**
	 * Handed to every BatteryView the mode bar creates, as its low-power threshold.
	 */
	final private int BATTERY_LOWER_POWER_VAL = 15;

	/**
	 * Every region height derives from this value. initContentsSize reads it only after
	 * getExtraData and initOrRefreshDevData have both succeeded, so it must hold the height by
	 * then.
	 */
	protected int mActivityHeight;
	// 表盘高度
	protected float mPanelHeightScale = 0.515f;
	private int mPanelHeight;
	
	// 模式栏高度
	protected float mDispModeContentHeightScale=0.0667f;		
	private int mDispModeContentHeight;

	// 转盘高度
	protected float mWheelViewHeightScale=0.1467f;		
	private int mWheelViewHeight;
	// 网格区高度
	protected float mGridViewContentHeightScale=0.2698f;		
	/**
	 * Takes whatever the other three heights leave, so the regions sum exactly to mActivityHeight
	 * even though the scale fractions do not add up to 1.
	 */
	private int mGridViewContentHeight;

	// 表盘圆形宽高
	protected float mPanelCircleHeightScale=0.9025f;		
	protected int mPanelCircleHeight;
	// 表盘上下留空
	protected float mPanelPaddingTopScale=0.0371f;
	protected float mPanelPaddingBottomScale=0.0704f;
	/**
	 * The bottom padding absorbs the rounding remainder, so the circle plus both paddings fill
	 * mPanelHeight exactly.
	 */
	protected int mPanelPaddingTop, mPanelPaddingBottom;

	// 电量显示
	protected final int BATTERY_LEVEL_LOW = 0;
	protected final int BATTERY_LEVEL_1 = 1;
	protected final int BATTERY_LEVEL_2 = 2;
	protected final int BATTERY_LEVEL_3 = 3;
	protected final int BATTERY_LEVEL_4 = 4;

	/**
	 * Sets both the grid's column count and the per-cell width used when sizing text. Change it in
	 * redefineUIParam, before sizes are computed.
	 */
	protected int F_GRID_CUM_NUM = 3;	// 网格布局列数
	protected int mGridDefDispRow = 2;	// 网格布局显示行数

	protected float mGridBigImgScale=1.2f;			// 网格大图标放大倍数

	protected CirclePanel mPanel;					// 表盘
	protected int mDispPanelBackgroudColor;

	// 表格区域
	protected ImageView imgMoreInfo;
	protected HeaderGridView mGridView;

	// 模式栏图标默认大小
	protected float mModeImgSizeScale=0.572f;
	private int mModeImgSize;
	// 默认模式栏电量图标宽度、高度
	protected float mModePowerImgWidthScale=0.643f;
	private int mModePowerImgWidth;
	protected float mModePowerImgHeightScale=0.283f;
	private int mModePowerImgHeight;
	// 默认模式栏电量标题大小
	protected float mModePowerTxtSizeScale=0.206f;
	private int mModePowerTxtSize;
	// 默认模式栏电量文字距顶部(当前为图标底部)间距
	protected float mModePowerTxtPaddingTopScale=0.08f;
	private int mModePowerTxtPaddingTop;
	// 默认表格模式图标默认大小
	protected float mGridModeSizeScale=0.714f;
	protected int mGridModeSize;
	// 默认表格图标默认大小
	protected float mGridImgSizeScale=0.429f;
	protected int mGridImgSize;
	// 默认表格文字用容器大小
	protected float mGridTxtItemSizeScale=0.6f;
	protected int mGridTxtItemWidth;
	protected int mGridTxtItemHeight;
	// 默认表格文字大小
	protected int mGridTxtSize;

	/**********表盘内容******************/
	protected DispPanelMode[] mDispPanelModes;
	/**********表盘内容********************End*********/


	/**********滚轮********Start*********/
	boolean mRefreshSign;
	protected HorizontalWheelView mWheelView;
	/**
	 * Shared by the wheel runner, the refresh-resume runner and the centre-text restore runner.
	 * Each post first removes the same runnable, so at most one copy of each is pending.
	 */
	private Handler mEffectRefreshHandler = new Handler();
	/**
	 * Sends the last stored wheel value only when the counter shows more than one change, then
	 * always clears the counter.
	 */
	private Runnable mEffectWheelRunner = new Runnable(){
		@Override
		public void run(){
			if (mWheelChangeCounter > SF_EFFECT_CHANGE_TIMES){
				sendWheelChangeValue(mWheelChangeValue);
			}
			mWheelChangeCounter = 0;
		}
	};

	// 用户点击发送命令后停止刷新，10s后恢复刷新
	private Runnable mRefreshUiRunner = new Runnable(){
		@Override
		public void run(){
			mRefreshSign = true;
			// 4: 刷新UI事件
			CallbackHandler(4, 0, 0);
		}
	};

	// 拨轮变化值
	int mWheelChangeValue;
	// 拨轮变化计数
	int mWheelChangeCounter = 0;
	/**********滚轮********************End*********/

	/**********计时器********Start*********/
	// 当前倒计时值(秒)
	int mTimerValue; 

	// 闪动效果
	boolean isAnimAddTime = false;
	/**********计时器********************End*********/
	
	protected GuideArrowView mArrowView;


	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Runs before super.onCreate and before any size is computed, so a subclass can change the
		// scale fields, column count or row count here.
		redefineUIParam();
		super.onCreate(savedInstanceState);
		// 默认为主色调
		mDispPanelBackgroudColor = main_color;
		// Short-circuit order: device data is loaded only when the extras were read. If either
		// step fails, the activity finishes without building a layout, so mPanel and mGridView
		// stay null.
		mRefreshSign = getExtraData() && initOrRefreshDevData();
		if (mRefreshSign){
			initContentsSize();
			setContentView(buildActivityLayout());
			onViewCreated();
		}else{
			finish();
		}
	}

	/**********刷新调度********Start*********/
	@Override
	protected void onResume(){
		super.onResume();
		// A netState of -1 is handled as a network failure: a toast is shown and the activity
		// closes instead of refreshing.
		if (SystemInfo.getInstance().netState == -1){
			// 网络异常时提示用户并退出
			AlertToast.showAlert(this, getString(R.string.sys_net_err));
			finish();
		}else{
			mRefreshSign = true;
			// mWheelView is null whenever isNeedShowWheel returned false during layout.
			if(mWheelView!=null)
			   mWheelView.setDefaultSoundEnable(ConfigUtils.getSoundEnable());
			safeRefreshUI();
		}
	}

	/**
	 * refreshUI is skipped when reloading device data fails. This path serves onResume, the first
	 * post from the dial and the ten-second resume job.
	 */
	final void safeRefreshUI(){
		if (initOrRefreshDevData()){
			refreshUI();
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// 关闭定时器
		mCountDownTimer.stop();
		// Removes only the pending wheel runner from the shared handler.
		mEffectRefreshHandler.removeCallbacks(mEffectWheelRunner);
		if(mWheelView!=null)
		   mWheelView.releaseSoundUtils();
	}
	/**********刷新调度************************/

	/**********初始化********Start*********/
	private void initContentsSize(){
		// Example with the wheel shown and mActivityHeight 1000: panel 515, mode 67, wheel
		// (int)146.7 = 146, grid 1000 - 515 - 67 - 146 = 272.
		float percent = 1.0f;
		if (!isNeedShowWheel()){
			percent -= mWheelViewHeightScale; //不显示Wheel时所占的比例
		}
		mPanelHeight = Math.round(mPanelHeightScale * mActivityHeight); 
		mDispModeContentHeight = Math.round(mDispModeContentHeightScale * mActivityHeight);
		mWheelViewHeight = (int) (mWheelViewHeightScale / percent * mActivityHeight);
		mGridViewContentHeight = mActivityHeight - mPanelHeight - mDispModeContentHeight - mWheelViewHeight;

		mPanelCircleHeight = (int) (mPanelCircleHeightScale * mPanelHeight);
		mPanelPaddingTop = Math.round(mPanelPaddingTopScale * mPanelHeight);
		// With a 515 px panel: circle (int)464.8 = 464, top round(19.1) = 19, bottom 515 - 464 -
		// 19 = 32.
		mPanelPaddingBottom = mPanelHeight - mPanelCircleHeight - mPanelPaddingTop;

		initModeContentSize();
		initGridContentSize();
	}

	private void initModeContentSize(){
		// Every mode-bar size scales with the mode row height. With a 67 px row the icon is
		// (int)38.3 = 38 px, and the battery icon is 43 by 18 px.
		mModeImgSize = (int) (mDispModeContentHeight * mModeImgSizeScale);

		mModePowerImgWidth = (int) (mDispModeContentHeight * mModePowerImgWidthScale);
		mModePowerImgHeight = (int) (mDispModeContentHeight * mModePowerImgHeightScale);
		mModePowerTxtSize = (int) (mDispModeContentHeight * mModePowerTxtSizeScale);
		mModePowerTxtPaddingTop = (int) (mDispModeContentHeight * mModePowerTxtPaddingTopScale);
	}

	private void initGridContentSize(){
		int scrWidth = getResources().getDisplayMetrics().widthPixels;
		// Cell width is the screen width split across the columns, e.g. 1080 / 3 = 360.
		int wGrid = scrWidth / F_GRID_CUM_NUM;
		// Uses the grid height without the wheel, so the visible rows fill the area below the
		// header. Example: 272 / 2 = 136 gives a 216 x 81 text box, text size 27, image 58 and
		// mode image 97.
		int hGrid = mGridViewContentHeight / mGridDefDispRow;

		mGridTxtItemWidth = (int) (wGrid * mGridTxtItemSizeScale);
		mGridTxtItemHeight = (int) (hGrid * mGridTxtItemSizeScale);
		mGridTxtSize = mGridTxtItemHeight / 3;
		mGridImgSize = (int) (hGrid * mGridImgSizeScale);
		mGridModeSize = (int) (hGrid * mGridModeSizeScale);
	}
	
	/**
	 * Called first in onCreate, before the window exists and before any size is derived from the
	 * scale fields.
	 */
	protected abstract void redefineUIParam();
	/**********初始化************************/

	/**********布局相关********Start*********/
	private View buildActivityLayout(){
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// 表盘内容(表盘居中,同时增加上下篇幅)
		RelativeLayout panel = new RelativeLayout(this);
		panel.setBackgroundColor(mDispPanelBackgroudColor);
		panel.setPadding(0, mPanelPaddingTop, 0, mPanelPaddingBottom);
		// 中间的圆形表盘
		mPanel = new CirclePanel(this);
		// 表盘显示前刷新UI
		mPanel.post(new Runnable(){
			// Deferred through the view's message queue until the dial is attached, so the first
			// refreshUI writes into a CirclePanel already in the hierarchy.
			@Override
			public void run(){ safeRefreshUI(); }});

		// 表盘中部按钮层
		panel.addView(mPanel, LayoutParams.MATCH_PARENT, mPanelCircleHeight);
		// 模式布局区域
		LinearLayout mode = new LinearLayout(this);
		// A fixed height and full width; the mode children share the width equally through their
		// weights.
		mode.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mDispModeContentHeight));
		mode.setBackgroundColor(mDispPanelBackgroudColor);
		addModeLayoutChild(mode); 
		// 表格布局容器
		RelativeLayout grid = new RelativeLayout(this);
		// The grid is added before the arrow, so the arrow is drawn on top of the grid at its
		// bottom edge.
		addGridLayout(grid);
		addArrowView(grid);

		mainLayout.addView(panel, LayoutParams.MATCH_PARENT, mPanelHeight);
		mainLayout.addView(mode);
		// The wheel scrolls as a grid header, so this container gets both heights.
		mainLayout.addView(grid, LayoutParams.MATCH_PARENT, mGridViewContentHeight + mWheelViewHeight);
		return mainLayout;
	}

	private void addArrowView(RelativeLayout grid){
		int resId = R.drawable.ic_wukong_arrow_down;

		// The arrow is a 9 dp square at bottom centre. It starts invisible, and the grid's scroll
		// listener toggles it.
		int dimenLen = ScreenUtil.dp2px(this, 9.0f);
		mArrowView = new GuideArrowView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dimenLen, dimenLen);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		grid.addView(mArrowView, lp);
		mArrowView.setVisibility(View.INVISIBLE);
		mArrowView.setColorFilter(main_color);
		mArrowView.setBackgroundResource(resId);
	}

	// 某些界面不需要显示转盘
	protected abstract boolean isNeedShowWheel();

	private void addModeLayoutChild(LinearLayout parent){
		DispPanelMode[] children = getModeChild();
		// Null entries are skipped, so an override may leave gaps in the returned array.
		for (int i=0; i<children.length; ++i){
			if (children[i] != null){
				parent.addView(children[i].getView(this));
			}
		}
	}

	protected abstract BaseAdapter buildGridAdapter();

	/**
	 * 获取模式栏内容，子类可重写以自定义。
	 */
	protected DispPanelMode[] getModeChild(){
		// Built once and cached, so the build*Mode factories are consulted only on the first call.
		if (mDispPanelModes != null){
			return mDispPanelModes;
		}
		// Slot 0 is a PowerMode, whose setImageResource ignores the id. Slots 1 to 3 are image
		// modes with the child-lock, fan and speed drawables.
		mDispPanelModes = new DispPanelMode[4];
		DispPanelMode pm = buildPowerMode();
		pm.setImageResource(R.drawable.tcm_mode_power_ic);
		mDispPanelModes[0] = pm;
		DispPanelMode pic = buildImageViewMode();
		pic.setImageResource(R.drawable.tcm_mode_childlock_ic);
		mDispPanelModes[1] = pic;
		DispPanelMode pic2 = buildImageViewMode();
		pic2.setImageResource(R.drawable.tcm_mode_fan_ic);
		mDispPanelModes[2] = pic2;
		DispPanelMode speedMode =  buildImageViewMode();
		speedMode.setImageResource(R.drawable.tcm_mode_speed_ic);
		mDispPanelModes[3] = speedMode;

		return mDispPanelModes;
	}

	/**
	 * 子类可选重写
	 */
	protected ImageViewMode buildImageViewMode(){
		return new ImageViewMode(this);
	}
	
	/**
	 * 子类可选重写
	 */
	protected TextImageMode buildTextImageMode(){
		return new TextImageMode(this);
	}

	/**
	 * 子类可选重写
	 */
	protected PowerMode buildPowerMode(){
		return new PowerMode(this);
	}

	// 构建网格条目容器，带按下效果和边线
	protected ViewGroup buildGridItemContentView(int touchColor, int lineColor, int strokeWidth,
			boolean lt, boolean rt, boolean lb, boolean rb){
		RelativeLayout grid_item = new RelativeLayout(this);
		grid_item.setGravity(Gravity.CENTER);
		// The row height equals grid height / mGridDefDispRow, matching hGrid in
		// initGridContentSize, so that many rows fill the area below the wheel.
		grid_item.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, mGridViewContentHeight / mGridDefDispRow));
		DottedLineDrawable gridItemDrawable = new DottedLineDrawable(this);
		gridItemDrawable.setDottedLineEnable(false);
		gridItemDrawable.setStatePressed(true, touchColor);
		gridItemDrawable.setDrawDottedLine(lt, rt, lb, rb);
		gridItemDrawable.setStrokeWidth(strokeWidth);
		gridItemDrawable.setLineColor(lineColor);
		// The item is made clickable after this so its pressed state reaches the drawable set up
		// with touchColor. The four flags pick which edges get a line.
		gridItemDrawable.setTargetViewDrawable(grid_item);
		// 设置可点击
		grid_item.setClickable(true);
		return grid_item;
	}

	protected ImageView buildGridBigImgItem(int id){
		return buildGridImg(id, mGridModeSize, mGridModeSize, mGridBigImgScale);
	}

	// 先按照默认规则
	protected ImageView buildGridModeImgItem(int id){
		return buildGridImg(id, mGridModeSize, mGridModeSize, 1.0f);
	}

	protected ImageView buildGridImgItem(int id){
		return buildGridImg(id, mGridImgSize, mGridImgSize, 1.0f);
	}

	private ImageView buildGridImg(int res_id, int img_wd, int img_ht, float scale){
		ImageView img = new ImageView(this);
		// Id 0 leaves the image empty, so content can be set later, for example by GridItemHolder.
		if(res_id != 0){
			img.setImageResource(res_id);
		}
		img.setLayoutParams(new RelativeLayout.LayoutParams(img_wd, img_ht));
		img.setScaleType(ScaleType.FIT_CENTER);
		return img;
	}

	protected TextView buildGridTxtItem(){
		TextView txt = new TextView(this);
		// The size is in raw pixels: a third of the text box height, e.g. 81 / 3 = 27. Long labels
		// are shortened in the middle.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mGridTxtSize);
		txt.setLayoutParams(new RelativeLayout.LayoutParams(
				mGridTxtItemWidth, mGridTxtItemHeight));
		txt.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		txt.setGravity(Gravity.CENTER);
		return txt;
	}

	private void addGridLayout(RelativeLayout parent){
		imgMoreInfo = new ImageView(this);
		mGridView = new HeaderGridView(this);

		// The wheel, when shown, becomes the grid's first header and scrolls with the items.
		addWheelLayout(mGridView);
		// A plain white selector hides the default list highlight, leaving pressed feedback to
		// each item's own drawable.
		mGridView.setSelector(new ColorDrawable(Color.WHITE));
		mGridView.setNumColumns(F_GRID_CUM_NUM);
		
		// 设置Adapter,创建Grid条目
		mGridView.setAdapter(buildGridAdapter());
		mGridView.setVerticalScrollBarEnabled(false);
		parent.addView(mGridView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){ }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount){
				if(mArrowView != null){
					// The arrow hides once the last items are on screen. Example: 9 items with 6
					// visible hide it at first index 3 and show it at 0 to 2.
					if(firstVisibleItem == (totalItemCount - visibleItemCount))
						mArrowView.setVisibility(View.INVISIBLE);
					else
						mArrowView.setVisibility(View.VISIBLE);
				}
			}});
	}

	private void addWheelLayout(HeaderGridView parent){
		if (isNeedShowWheel()){
			mWheelView = new HorizontalWheelView(this);
			mWheelView.setDefaultSoundEnable(ConfigUtils.getSoundEnable());
			initWheelParam(mWheelView);
			mWheelView.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, mWheelViewHeight));
			parent.addHeaderView(mWheelView);
		}
		
	}

	protected abstract void initWheelParam(HorizontalWheelView wheel);
	/**********布局相关************************/
	
	/**********获取设备和UI刷新******Start*********/
	/**
	 * 从intent中获取响应变量
	 */
	protected abstract boolean getExtraData();

	/**
	 * 是否可以刷新UI
	 */
	protected boolean canRefreshUI(){return true;}

	protected abstract boolean initOrRefreshDevData();

	protected abstract void refreshUI();

	/**
	 * 设置中部圆形区域文本值
	 */
	protected void setDispContentTxt(@NonNull String text, int index){
		mPanel.setContentText(text, index);
	}

	/**
	 * 设置中部圆形区域图片值
	 */
	protected void setDispContentIconRes(int iconid, int index){
		mPanel.setContentIconRes(iconid, index);
	}

	/**
	 * 设置中部圆形区域内容显示或隐藏
	 */
	protected void setDispContentVisible(boolean vis, int index){
		mPanel.setContentVisibility(vis, index);
	}

	/**
	 * 设置中部圆形区域状态显示或隐藏
	 */
	protected void setDispContentStatusEnable(boolean enable, int index){
		mPanel.setContentStatusEnable(enable, index);
		// 第三个索引留给短时计时器
		if(index == 3){
			// Slot 3 holds the short-time timer, so its status flag also controls whether the slot
			// is visible at all.
			mPanel.setContentVisibility(enable, 3);
		}
	}

	/**
	 * 设置中部只显示文字，非文字内容都隐藏。使用该方法不会影响文字颜色，所以使用方须预先设置文字颜色。
	 */
	protected void setDispCenterTxtOnly(boolean txt_only){
		mPanel.setShowCenterTxtOnly(txt_only);
	}

	
	/**
	 * 设置是否只显示一个顶部布局
	 */
	protected void setDispOnlyOneTopLayout(boolean state){
		if(state){
			mPanel.setOnlyOneTopLayout();
		}else{
			mPanel.setRestoreTopLayout();
		}
	}
	/**
	 * 动画开关
	 */
	protected void setAnimShown(boolean shown){
		mPanel.setShowAnim(shown);
	}

	/**
	 * 设置动画颜色
	 */
	protected void setAnimColor(int color){
		mPanel.setAnimColor(color);
	}

	/**
	 * 设置动画渐变颜色组
	 */
	protected void setPanelAnimColors(int[][] colors){
		mPanel.setCourlorColors(colors);
	}

	/**
	 * 开始渐变动画
	 */
	protected void startPanelTransAnim(int sec){
		mPanel.startTransAnim(sec);
	}

	/**
	 * 开始渐变动画,带动画持续时间
	 */
	protected void startPanelTransAnim(int duraction, int sec){
		mPanel.startTransAnim(duraction, sec);
	}

	/**
	 * 开始或停止旋转动画
	 */
	protected void startPanelRotateAnim(boolean is_rotate){
		if (is_rotate){
			mPanel.startRotateAnim();
		}else{
			mPanel.stopRotateAnim();
		}
	}

	/**
	 * 设置Grid是否可以滚动
	 */
	protected void setGridViewScrollEnable(boolean scrEnable){
		mGridView.setScrollEnable(scrEnable);
	}
	
	/*计算本次增加的计时时间*/
	protected int caculateAddTime(boolean isOnOff, @NonNull ShortcutPower power){
		// Without an enabled timer in the opposite direction to isOnOff, the default step of 1800
		// s is returned.
		int curTriger = power.getRemainTime();
		int add_time = SHORT_TIME_INTERVAL_LIT;
		// Example steps: remaining 3000 gives 1800, 6000 gives 3600, 27000 gives 28800 - 27000 =
		// 1800, and 28750 gives 0.
		if(power.enable && power.onoff != isOnOff){
			if(curTriger >= SHORT_TIME_DICOMP_CALCULATE_END)
				add_time = 0;
			else if (curTriger > SHORT_TIME_DICOMP_TOP)
				add_time = (int) (SHORT_TIME_DICOMP_END - curTriger);
			else if (curTriger >= SHORT_TIME_DICOMP_CENTER)
				add_time = SHORT_TIME_INTERVAL_LARG;
		}
		return add_time;
	}
	
	/**
	 * 清除短时定时(将短时定时器置为不使能)
	 */
	protected void clearCutDownTime(ShortcutPower power){
		// A null power does nothing: no command is sent and the display is untouched.
		if(power == null){
			return;
		}
		power.enable = false;
		// The current time in whole epoch seconds, narrowed to int, is stored as the timer's time
		// when it is cleared.
		long nowTime = System.currentTimeMillis() ;
		power.time =  (int)(nowTime / 1000);
		
		setDispContentStatusEnable(false, 3);
		setTimerValue(0);
		// The command's return value is not checked here, so the local state stays cleared even if
		// sending fails.
		sendShortCutPowerCommd(false, false, 0);
	}
	
	/**
	 * 点击短时tab
	 */
	protected void clickTime(boolean onOff, ShortcutPower power){
		// Presses are ignored while the count-up animation runs, so that mTimerValue and the
		// display stay in step.
		if(isAnimAddTime){
			return;
		}
		// The negation makes the stepped table apply only when the existing timer runs in the
		// pressed direction; any other press starts with 1800 s.
		int add_time = caculateAddTime(!onOff, power);
		// For the same direction, the new target is the displayed countdown plus the step, e.g.
		// 3000 + 1800 = 4800. For a switched direction, it is the step alone.
		int curTriger = power.onoff == onOff ? getCurrentCutDownTime(add_time) : add_time;
		boolean isAddTime = add_time != 0;
		// These four fields are saved so that power.reset can restore all of them when the command
		// returns non-zero.
		boolean lastOnoff = power.onoff;
		int lastTime = power.time;
		int lastRemainTime = power.remain_time;
		boolean lastEnbale = power.enable;
		power.setRemainTime(curTriger);
		power.enable = isAddTime;
		power.onoff = onOff;
		// A return of 0 means success; any other value rolls power back and leaves the display
		// unchanged.
		int ret = sendShortCutPowerCommd(power.enable, power.onoff, power.getRemainTime());
		if(ret != 0){
			// 发送命令失败,则全部恢复
			power.reset(lastEnbale, lastOnoff, lastTime, lastRemainTime);
		}else{
			if (isAddTime){
				// When the direction flipped, the display restarts from 0 before animating up to
				// the new step.
				if (lastOnoff == !onOff){
					setTimerValue(0);
				}
				// 触发闪动效果
				addTimerValue(true, add_time);
			}else{
				// A zero step means the eight-hour cap was reached. setTimerValue(0) stores 1, so
				// the next tick shows 00:00:00.
				setTimerValue(0);
			}
			setDispContentStatusEnable(isAddTime, 3);
			setTimerOnOffIc(onOff);
			// After a successful command, automatic refresh pauses for ten seconds so that stale
			// device data does not overwrite the new state.
			userClickSendCmdEvent();
		}
	}

	/**
	 * 刷新短时定时器显示
	 */
	protected void refreshShortCutTimer(boolean onOff, ShortcutPower power) {
		// 定时方向与当前状态不一致时显示计时
		if(power != null && power.onoff != onOff){
			// The countdown is shown only while the timer's direction differs from the device's
			// current on/off state.
			int show_triger_time = power.getRemainTime();
			// 不使能就为0
			if(!power.enable){
				show_triger_time = 0;
			}
			// A disabled or negative remaining time becomes 0, which setTimerValue turns into 1,
			// so the next tick shows 00:00:00.
			if (show_triger_time < 0){
				show_triger_time = 0;
			}
			setTimerValue(show_triger_time);
			setTimerOnOffIc(power.onoff);
			setDispContentStatusEnable(power.enable, 3);
		}else {
			// Otherwise the slot text is zeroed and hidden. The running countdown value is not
			// changed.
			updateTimerText(0);
			setDispContentStatusEnable(false, 3);
		}
	}

	protected void onViewCreated(){}

	/**********获取设备和UI刷新************************/
	
	/**********功能相关********Start*********/
	protected int getBatteryLevel(int level){
		// Readings outside 0..100 are treated as full, so -5 or 101 become 100, and getBatteryDesp
		// shows "100%".
		if(level < 0 || level > 100)
			level = 100;
		return level;
	}

	protected String getBatteryDesp(int level){
		if(level < 0 || level > 100)
			level = 100;
		return level + "%";
	}

	protected abstract int sendShortCutPowerCommd(boolean enable, boolean onoff, int couttime);

	protected abstract boolean sendWheelChangeValue(int wheelValue);

	/**********功能相关************************/

	/**********内部实现********Start*********/
	public class PowerMode implements DispPanelMode{

		/**
		 * The battery icon and its text label are created up front and placed into the cached
		 * parent by getView.
		 */
		protected BatteryView batteryView;
		protected ViewGroup parent;
		protected TextView textView;

		public PowerMode(Context context){
			batteryView = new BatteryView(context);
			batteryView.setLowPowerValue(BATTERY_LOWER_POWER_VAL);
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mModePowerTxtSize);
			textView.setPadding(0, mModePowerTxtPaddingTop, 0, 0);
		}

		@Override
		public void setPanelModeEnable(boolean enable){
		}

		@Override
		public View getView(Context context){
			// The parent is cached, so the battery icon and text are placed into the same column
			// that setPanelModeEnable would act on.
			ViewGroup panelModeParent = getPanelModeParent(context);
			panelModeParent.addView(batteryView, mModePowerImgWidth, mModePowerImgHeight);
			panelModeParent.addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			return panelModeParent;
		}

		@Override
		public void setImageResource(int resid){
		}

		@Override
		public void setImageLevel(int level){
			// Example: 40 sets power 40 with charging off; -1 keeps the previous power and turns
			// charging on.
			if (level != SF_POWER_CHARGING_STATUS){
				batteryView.setPower(level);
			}
			batteryView.setChargeState(level == SF_POWER_CHARGING_STATUS);
		}
		
		public void setText(String text){
			textView.setText(text);
		}

		protected ViewGroup getPanelModeParent(Context context){
			if(parent != null)
				return parent;
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			// A zero width with weight 1 gives each mode item an equal share of the row, e.g. a
			// quarter each for the four default modes.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0 , LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			lp.weight = 1;
			layout.setLayoutParams(lp);
			parent = layout;
			return parent;
		}
	}
	
	/**
	 * Image mode whose icon takes the battery icon's size, with a text label below it.
	 * getModeChild does not create it by default.
	 */
	public class TextImageMode extends ImageViewMode{
		protected TextView textView;

		public TextImageMode(Context context) {
			super(context);
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mModePowerTxtSize);
			textView.setPadding(0, mModePowerTxtPaddingTop, 0, 0);
		}

		@Override
		public View getView(Context context){
			ViewGroup panelModeParent = getPanelModeParent(context);
			// Uses the power icon's width and height instead of the square mode size, so it lines
			// up with PowerMode in the same row.
			panelModeParent.addView(img, mModePowerImgWidth, mModePowerImgHeight);
			panelModeParent.addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			return panelModeParent;
		}

		public void setText(String text){
			textView.setText(text);
		}
	}

	public class ImageViewMode implements DispPanelMode{

		protected ImageView img;
		protected ViewGroup parent;

		public ImageViewMode(Context context){
			img = new ImageView(context);
			img.setScaleType(ScaleType.FIT_CENTER);
		}

		@Override
		@TargetApi(11)
		public void setPanelModeEnable(boolean enable){
			// Before getView has created the parent, or below API 11 where view alpha is
			// unavailable, the call does nothing.
			if (Build.VERSION.SDK_INT < 11 || parent == null){
				return;
			}
			parent.setAlpha(enable ? 1 : mUnableStatusAlpha);
		}

		@Override
		public View getView(Context context){
			ViewGroup panelModeParent = getPanelModeParent(context);
			panelModeParent.addView(img, mModeImgSize, mModeImgSize);
			return panelModeParent;
		}

		protected ViewGroup getPanelModeParent(Context context){
			if (parent != null){
				return parent;
			}
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0 , LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			lp.weight = 1;
			layout.setLayoutParams(lp);
			parent = layout;
			return parent;
		}

		@Override
		public void setImageResource(int resid){
			img.setImageResource(resid);
		}

		@Override
		public void setImageLevel(int level){
			img.setImageLevel(level);
		}
	}
	/**
	 * Dimmed alpha for disabled image modes. It is an instance field, so it is set before any
	 * inner mode object can read it.
	 */
	private float mUnableStatusAlpha = 0.3f;

	/**********内部实现****************/

	/**********事件处理************/
public static class GridItemHolder{
		private View content;
		private ViewGroup parent;

		public GridItemHolder(ViewGroup parent, View content){
			this.parent = parent;
			this.content = content;
			// The holder is stored as the container's tag, so an adapter can get it back from a
			// recycled view through getTag.
			this.parent.setTag(this);
		}

		public void setGridItemData(GridItemData item){
			// A String updates a TextView and an Integer resource id updates an ImageView. Other
			// content types leave the view's content alone, but colour and enabled state are still
			// applied.
			if(content instanceof TextView){
				TextView txt = (TextView)content;
				Object data = item.getContent();
				if(data instanceof String){
					txt.setText((String)data);
				}
				txt.setTextColor(item.getColor());
			}else if(content instanceof ImageView){
				ImageView img = (ImageView)content;
				Object data = item.getContent();
				if(data instanceof Integer){
					img.setImageResource((Integer)data);
				}
				img.setColorFilter(item.getColor());
			}
			// The container and its content get the same enabled state, so a disabled item neither
			// reacts to presses nor shows an enabled look.
			parent.setEnabled(item.isEnabled());
			content.setEnabled(item.isEnabled());
		}

		public ViewGroup getParentView(){
			return parent;
		}
	}
/**
 * Per-cell data read by GridItemHolder: content is a String for text cells or an Integer drawable
 * id for image cells, and the colour tints either kind.
 */
public interface GridItemData{
		Object getContent();
		int getColor();
		boolean isEnabled();
	}

protected void onWheelValueChange(int value, boolean auto_trigger){
		// Any pending wheel runner is removed first. A value that is not auto-triggered is not
		// sent at all.
		mEffectRefreshHandler.removeCallbacks(mEffectWheelRunner);
		// For an auto-triggered value, the counter is reset and the value is sent immediately
		// through the subclass.
		if(auto_trigger){
			mWheelChangeCounter = 0;
			mWheelChangeValue = value;
			if (mWheelChangeCounter <= SF_EFFECT_CHANGE_TIMES){
				sendWheelChangeValue(value);
			}
		}
	}

	public interface DispPanelMode{
		void setImageResource(int resid);
		void setImageLevel(int level);
		View getView(Context context);
		void setPanelModeEnable(boolean enable);
	}

	// 用户触发发送命令调用该接口暂停刷新
	protected void userClickSendCmdEvent(){
		Log.Activity.d("UI refresh: click event!");
		mRefreshSign = false;
		// Removing before posting restarts the ten-second window on each click instead of stacking
		// resume jobs.
		mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
		mEffectRefreshHandler.postDelayed(mRefreshUiRunner, SF_REFRESH_EFECT_TIME);
	}

	protected void resetRefreshEnable(){
		mRefreshSign = true;
	}

	protected boolean isRefreshEnable(){
		return mRefreshSign;
	}

	/**********事件处理****************/
	
	/**********短时定时器相关********Start*********/
	protected void setTimerOnOffIc(boolean onOff){
		setDispContentIconRes(onOff? R.drawable.tcm_ctrl_timer_on : R.drawable.tcm_ctrl_timer_off, 3);
	}

	
	/**
	 * 设置倒计时值(最大8小时，为0时置为1)，并启动每秒递减的倒计时
	 */
	protected void setTimerValue(int time) {
		mTimerValue = time;
		
		// Values above 28800 s, eight hours, are capped.
		if (mTimerValue > SHORT_TIME_DICOMP_END)
			mTimerValue = SHORT_TIME_DICOMP_END;
		else if (mTimerValue == 0) {
			// The tick handler decrements before displaying, so 1 becomes 0 and shows 00:00:00 on
			// the next message.
			mTimerValue = 1;
		}

		// Once started, the timer keeps running until onDestroy. A second start is avoided by the
		// running check.
		if (!mCountDownTimer.isRunning()) {
			mCountDownTimer.startSecondTimer();
		}

	}
	
	
	/*倒计时Handler，每秒递减并刷新显示*/
	private Handler mTimerCountdownHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Below zero, nothing changes: at 0 the value drops to -1 and later ticks neither
			// decrement nor redraw, leaving 00:00:00 on screen.
			if (mTimerValue >= 0)
				--mTimerValue;
			// During the count-up animation the animator owns the text, so ticks only decrement
			// the value.
			if (!isAnimAddTime && mTimerValue >= 0)
				updateTimerText(mTimerValue);
			return true;
		}
	});

	/**
	 * Instance fields initialise in textual order, so the handler declared above is already
	 * non-null when passed here.
	 */
	private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(mTimerCountdownHandler);

	
	@TargetApi(11)
	protected void addTimerValue(boolean isAnime, final int addTime) {
		// A zero or negative addition does nothing and does not start the timer.
		if (addTime > 0) {
			if(!mCountDownTimer.isRunning()) //手动修改时间时，定时器未启动，添加定时器启动
				mCountDownTimer.startSecondTimer();
            
			// The animated value rises to addTime over one second, decelerating. isAnimAddTime
			// blocks clickTime and tick redraws until the final frame.
			if(isAnime && Build.VERSION.SDK_INT >= 11){
				@SuppressLint("NewApi")
				ValueAnimator animator = ValueAnimator.ofInt(addTime);
				animator.setDuration(ADD_TIMER_ANIM_DURATION);
				animator.setInterpolator(new DecelerateInterpolator());
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					// 动画过程中显示递增的时间，结束时把增加值计入mTimerValue
				    @Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int getAnimedAddTime = (Integer) animation.getAnimatedValue();
						// The frame equal to addTime adds the whole step to mTimerValue at once.
						// Earlier frames only display mTimerValue plus the partial value, while
						// ticks keep lowering mTimerValue underneath.
						if (addTime == getAnimedAddTime) {
							isAnimAddTime = false;
							mTimerValue += addTime;
						} else {
							updateTimerText(getAnimedAddTime + mTimerValue);
						} 
					}
				});
				animator.start();
				isAnimAddTime = true;
			}else{
				// Without animation, the step applies at once and appears on the next tick.
				mTimerValue += addTime;
			}
		}
	}
	
	/**
	 * @return 当前倒计时值加上增加的时间
	 */
	protected int getCurrentCutDownTime(int addTime){
		// Used by clickTime for a press in the timer's current direction, e.g. 3000 + 1800 = 4800
		// s.
		return mTimerValue + addTime;
	}
	
	final void updateTimerText(int time){
		setDispContentTxt(buildTimeString(time), 3);
	}
	
	private DecimalFormat df = new DecimalFormat("00");
	private String buildTimeString(int time) {
		StringBuffer TimerString = new StringBuffer();
		// Example: 5430 s gives minute 90, Hour 1, MinLeft 30 and second 30, so "01:30:30". The
		// "00" pattern pads to two digits but does not cut longer values.
		int second = time%60;
		int minute = time/60;
		int Hour = minute/60;
		int MinLeft = minute%60;

		TimerString.append(df.format(Hour));
		TimerString.append(":");
		TimerString.append(df.format(MinLeft));
		TimerString.append(":");
		TimerString.append(df.format(second));
		return TimerString.toString();

	}
	
	/**********短时定时器相关***************/

	/**********中部文字显示*********/
	
	private Runnable mRestoreStateRunner = new Runnable(){
		@Override
		public void run(){
			restoreCenterText();
		}};
	/**
	 * 开放为公共方法，各类各自调用
	 * @param text 显示值
	 * @param is_use_anim 是否使用动画
	 */
	public void showCenterText(String text, boolean is_use_anim){
		mPanel.switchTextUseAnim(text);
		// With animation, the panel is dismissed and the restore runs 1.5 s later; the restore is
		// re-posted each call, so the latest call's timing wins.
		if(is_use_anim){
			mPanel.dismissPanel();
			mEffectRefreshHandler.removeCallbacks(mRestoreStateRunner);
			mEffectRefreshHandler.postDelayed(mRestoreStateRunner, SF_RESTORE_DELAY_TIME);
		}
	}
	
	public void setCenterText(String text){
		mPanel.setAnimViewText(text);
	}
	
	public void restoreCenterText(){
		mPanel.restorePanelStateUseAnim();
		// Cancels any pending scheduled restore, so a manual restore is not repeated later.
		mEffectRefreshHandler.removeCallbacks(mRestoreStateRunner);
	}
	

}
