package com.ixnezo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

/**
 *   星期选择器，提供 7 个图形按键用于选择和更新星期状态
 *   支持设置按键颜色
 *   
 */
public class WeekSelectView  extends ViewGroup {
	
    /**7个按键*/
	private static final int ITEM_NUM = 7;
    /**一个按键的显示区域百分比*/
	private static final float ITEM_CONTENT_PERCENT = 4.0f / 5.0f;

    /////////////////////////////////////////////////////////////
    // 接口和回调函数
	
    /**
     * 星期改变事件监听回调接口
     */
	public interface WeekSetChangeListener {	
		/**
		 * 星期改变事件监听，实现此函数，响应星期改变事件
		 * @param view 事件的 WeekSelectView
		 * @param week 最新星期值
		 */
		void weekChangeLister(WeekSelectView 
				view, int week);
	}
	
	/////////////////////////////////////////////////////////
	// 配置项
	private int normalStrokeColor = 0xffb3b3b3;//未选择或未按下按键边框色
	private int strokeColor = 0xff38b4e8;		//选择按键或按下按键边框颜色
	private int normalBgColor = 0xfffefefe;	//未按下按键背景色
	private int unableColor = 0xff909090; 	//按键未使能颜色
	private int normalTxtColor = 0xff808080;	//正常时文字颜色
	private String[] itemTexts;
	
	
	/////////////////////////////////////////////////////////////////
	// 变量
	private int itemOffsetHeigth;
	private int itemOffsetWith;
	private int itemExactlySize;
	private int strokeSize;
	private int textSize;
	WeekSetChangeListener listener;
	
	int week = 0;
	
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public WeekSelectView(Context context) {
		this(context, null);
	}
	
	/**
	 * 构造函数，根据属性构造 WeekSelectView 实例
	 * @param context 上下文
	 * @param attrs 属性
	 */
	public WeekSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * 初始化边框宽度和星期按键字符串，读取资源失败时使用默认英文字符串
	 * @param context 上下文
	 * @param attrs 属性
	 */
	private void init(Context context, AttributeSet attrs)
	{
		final float scale = getResources().getDisplayMetrics().density;    	
	    strokeSize = (int) (2 * scale + 0.5f);//边框值2dp -> px
	    
		try
		{
			itemTexts = getResources().getStringArray(R.array.array_week);
		}
		catch(Exception e)
		{
			itemTexts = new String[]{"Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat"}; 
		}
	}
	
	/////////////////////////////////////////////////////////////////
	// 颜色配置
	/**
	 * 获取按键边框色
	 * @return 按键边框色
	 */
	public int getStrokeColor() {
		return strokeColor;
	}

	/**
	 * 设置按键边框色
	 * @param color 按键边框色
	 */
	public void setStrokeColor(int color) {
		this.strokeColor = color;
	}

	/**
	 * 获取未选择或未按下按键背景色
	 * @return 未选择或未按下按键背景色
	 */
	public int getNormalBgColor() {
		return normalBgColor;
	}

	/**
	 * 设置未选择或未按下按键边框色
	 * @param normalStrokeColor 未选择或未按下按键边框色
	 */
	public void setNormalStrokeColor(int normalStrokeColor) {
		this.normalStrokeColor = normalStrokeColor;
	}
	
	/**
	 * 设置未选择或未按下按键边背景色
	 * @param color 未选择或未按下按键边背景色
	 */
	public void setNormalBgColor(int color) {
		this.normalBgColor= color;
	}

	/**
	 * 获取未使能颜色
	 * @return 未使能颜色
	 */
	public int getUnableColor() {
		return unableColor;
	}

	/**
	 * 设置未使能颜色
	 * @param color 未使能色
	 */
	public void setUnableColor(int color) {
		this.unableColor = color;
	}
	
	/**
	 * 获取正常按键文字颜色
	 * @return 正常按键文字颜色
	 */
	public int getNormalTxtColor() {
		return normalTxtColor;
	}
	
	/**
	 * 设置正常按键文字颜色
	 * @param color 正常按键文字颜色
	 */
	public void setNormalTxtColor(int color) {
		this.normalTxtColor = color;
	}
	
	////////////////////////////////////////////////////////////////
	// 重置函数
	/**
	 * 重置 WeekSelectView 按键配置，初始化或重置时，
	 * 设置星期，设置完成后调用，使用新的配置。
	 */
	public void initOrResetItems()
	{
		this.removeAllViews();
		
		// No buttons are built unless exactly seven labels are present, and the view stays empty.
		// Before the first measure the button size is unknown, so the measure builds them.
		if(null == itemTexts || itemTexts.length != ITEM_NUM || 0 == this.itemExactlySize)
			return ;
		
		// The text size is a third of the button size, which the measuring step sets.
		this.textSize = this.itemExactlySize / 3;
		for (int index = 0; index < ITEM_NUM; index ++)
		{
			this.addView(buildTextView(index), index, 
					new LayoutParams(LayoutParams.FILL_PARENT, 
							LayoutParams.FILL_PARENT)); 
		}
		setWeek(this.week);
	}
	
	/**
	 * 重新设置按键提示字符串，借以实现多国语言，初始化或重置时，
	 * 必须设置按键字符串，设置完成后调用 {@link #initOrResetItems()}，使用新的配置。
	 * @param texts 长度为 7 的按键提示字符串数组
	 */
	public void setItemText(String[] texts)
	{
		itemTexts = texts;
	}
	
	/**
	 * 设置 WeekSelectView 使能或不使能
	 * @param enable 使能值，true 使能，false 禁用
	 */
	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		
		for (int index = 0, count = getChildCount(); index < count; index ++)
			getChildAt(index).setEnabled(enable);
	}
	
	/////////////////////////////////////////////////////////////////
	// 界面显示、响应函数
	/**
	 * 初始化星期值，并设置各按键的选择状态。
	 * @param week 星期值，第 i 位对应第 i 个按键（第 0 位为第一个按键），0 代表未选择，1 代表选择。
	 */
	public void setWeek(int week)
	{
		this.week = week;
		if (this.getChildCount() >= ITEM_NUM)
		{
			for(int index= 0; index < ITEM_NUM; index ++)
			{
				View item = getChildAt(index);
				// Bit i of week selects button i. For example, 0b0000101 selects the first and
				// third buttons.
				if( 0 == ((1 << index) & week) )
					item.setSelected(false);
				else
					item.setSelected(true);
			}
		}
	}
	
	/**
	 * 获得当前选择星期值
	 * @return 第 i 位对应第 i 个按键，0 代表未选择，1 代表选择。
	 */
	public int getWeek()
	{
		return week;
	}
	
	/**
	 * 设置星期改变事件回调函数
	 * @param listener 回调接口
	 */
	public void setWeekChangeListener(WeekSetChangeListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 生成星期按键并添加响应
	 * @param tag 星期键序号
	 * @return 生成的 TextView
	 */
	private TextView buildTextView(final int tag)
	{
		TextView textview = new TextView(getContext());
		textview.setText(itemTexts[tag]);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textview.setGravity(Gravity.CENTER);
		textview.setBackgroundDrawable(buildBgSeletorDrawable());
		textview.setTextColor(buildTextSelectorColorStateList());
		// The view id is the button index, and the click handler uses it as the bit number.
		textview.setId(tag);
		textview.setSingleLine();
		textview.setEnabled(isEnabled());
		textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int tmp = 1 << v.getId();			
				if( 0 == (tmp & week) )
				{
					v.setSelected(true);
					week = tmp | week;
				}
				else
				{
					v.setSelected(false);
					// Only this button's bit is cleared, and all other bits keep their state.
					week = (~tmp) & week;
				}
				
				if (null != listener)
				{
					listener.weekChangeLister(WeekSelectView.this, week);
				}
			}
		});
		return textview;
	}
	
	/**
	 * 生成星期按键背景响应色
	 * @return 星期按键背景响应色
	 */ 	
	private Drawable buildBgSeletorDrawable()
	{
		StateListDrawable stateListDrawable = 
				new StateListDrawable();
		
		GradientDrawable bgNormal = buildBackgroundDrawable(this.normalBgColor, 
				unableColor);
		// The StateListDrawable uses the first state that matches, so the disabled state must come
		// before the selected, pressed and default states.
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},
				bgNormal);
	
		bgNormal = buildBackgroundDrawable(strokeColor, strokeColor);
		stateListDrawable.addState(new int[]{android.R.attr.state_selected, 
				- android.R.attr.state_pressed}, bgNormal);	//选择
		
		// This clears the top alpha bit, so the pressed background is a more transparent form of
		// the stroke color.
		bgNormal = buildBackgroundDrawable(strokeColor & 0x80ffffff, 
				strokeColor);
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, 
				bgNormal);	//按下
		
		bgNormal = buildBackgroundDrawable(normalBgColor, normalStrokeColor);
		stateListDrawable.addState(new int[]{}, bgNormal);
		
		return stateListDrawable;
	}
	
	/**
	 * 根据边框色和背景色生成星期按键背景
	 * @param bgColor 星期按键背景色
	 * @param strokeColor 边框色
	 * @return 星期按键背景
	 */
	private GradientDrawable buildBackgroundDrawable(int bgColor, int strokeColor)
	{
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setStroke(strokeSize, strokeColor);
		gradientDrawable.setColor(bgColor);
		return gradientDrawable;
	}
	
	/**
	 * 生成星期字符串字体点击响应色选择列表
	 * @return 星期字符串字体点击响应色选择列表
	 */
	private ColorStateList buildTextSelectorColorStateList()
	{
		int[] colors = new int[] { this.unableColor,
				this.normalBgColor, this.normalBgColor, this.normalTxtColor };
		int[][] states = new int[4][];
		states[0] = new int[] { -android.R.attr.state_enabled };
		// Color order follows the states: disabled, then selected but not pressed, then pressed,
		// then the default color.
		states[1] = new int[] { -android.R.attr.state_pressed, 
				android.R.attr.state_selected };
		states[2] = new int[] { android.R.attr.state_pressed };
		states[3] = new int[] { };
		
		return new ColorStateList(states, colors);
	} 
	
	/////////////////////////////////////////////////////////////
	// 重写函数
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed when the bounds change or a layout was asked for, as after
		// initOrResetItems has rebuilt the buttons within the same bounds.
		if(changed || isLayoutRequested())
		{
			int left = itemOffsetWith;
			int top = itemOffsetHeigth;

			for(int i = 0, count = getChildCount(); i < count; i ++)
			{
				View item = getChildAt(i);
				item.measure(
						MeasureSpec.makeMeasureSpec(itemExactlySize, 
								MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec(itemExactlySize, 
								MeasureSpec.EXACTLY));
				item.layout(left, top, left + itemExactlySize, top + itemExactlySize);

				left = left + itemOffsetWith + itemExactlySize;
			}
		}
	}
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		Context context = CLibApplication.getAppContext();
        Resources resources = context.getResources();

        // Every measure pass overwrites the stroke color with the theme main color, so
        // setStrokeColor only lasts until the next measure.
        strokeColor= resources.getColor(R.color.main_color);
		if(width == 0 || height == 0)
		{
			setMeasuredDimension(width, height);
			return;
		}

		// The cell size is a seventh of the width, limited by the height when the height is exact.
		// 0xffff means there is no height limit, and then the height becomes one cell.
		int exactSize = width / ITEM_NUM;
		
		int widthTmp = 0xffff;
		if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
			widthTmp = height;
		exactSize = Math.min(exactSize, widthTmp);
		
		if(widthTmp == 0xffff)
			height = exactSize;
		
		// Each button fills 4/5 of its cell, and the leftover width is shared over eight gaps. For
		// example, a width of 700 gives 100 px cells, 80 px buttons and 17 px gaps.
		this.itemExactlySize = (int)(exactSize * ITEM_CONTENT_PERCENT);
		this.itemOffsetHeigth = (int)((height - exactSize)/2 + exactSize * 0.1f);	
		this.itemOffsetWith = (int)((width - exactSize * ITEM_NUM * ITEM_CONTENT_PERCENT)/(ITEM_NUM + 1));
	
		// The buttons are built lazily on the first real measure, because their text size depends
		// on the measured button size.
		if(this.getChildCount() == 0)
			initOrResetItems();
		
		setMeasuredDimension(width, height);
	}	
    
}
