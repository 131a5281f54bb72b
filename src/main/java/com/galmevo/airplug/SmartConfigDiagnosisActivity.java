/*
 * Shows a two-column grid of six device types under a header title and acts on the user's choice.
 * onCreate keeps the launching intent's extras, reads sizes and colours into fields, then builds
 * the grid, whose adapter creates each cell from those fields. A click writes the chosen position
 * into the shared extras bundle. Positions 2 and 5 return that bundle straight to the caller with
 * an AP-start flag, and the other positions open SmartConfigApGuideActivity for a result. Any
 * non-zero result from that page is passed back to this page's caller, and this page then closes.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.drawable.DottedLineDrawable;
import com.ixnezo.view.HeaderGridView;

public class SmartConfigDiagnosisActivity extends BaseActivity
{
	/**
	 * Keys of the extras this page adds: SF_DEV_TYPE holds the clicked grid position (0 to 5), and
	 * SF_CONFIG_START_AP is put as true only for positions 2 and 5.
	 */
	public static final String SF_DEV_TYPE = "com.galmevo.config.diagnosis.page";
	public static final String SF_CONFIG_START_AP = "com.galmevo.config.diagnosis.startap";
	public static final String SF_FINISH_ALL_PAGE = "com.galmevo.config.diagnosis.finish";
	/**
	 * Request code used when opening the guide page; onActivityResult does not check it, so any
	 * result reaching this page is handled the same way.
	 */
	public static final int SF_REQUEST_CODE = 0x1001;
	
	/**
	 * Also passed to the cell background builder, so the dividers line up with the grid's real
	 * column count.
	 */
	private int mNumColum = 2;//项目列数
	private int mListTitleTextSize, mListTitleTextColor, mListTitleTextRes, mListTitleHeight;//列表头部字体大小，颜色，字体资源id，高度
	private int mItemTextColor, mItemHeight, mItemTextSize, mItemIcSize, mItemIcPadding;//项目字体颜色，项目高度，项目字体大小，项目图片大小, 项目图片的Padding
	private int mLineWidth, mLineColor, mPressedColor;//项目分割线宽度，线颜色，点中颜色
	private HeaderGridView mHeaderGridView;//设备列表
	/**
	 * Extras of the launching intent. Clicks write into this same bundle and pass it on, so the
	 * values put by one click stay in the bundle for later clicks.
	 */
	Bundle mExtra;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must be read before any click, because the listener writes into this bundle.
		mExtra = getIntent().getExtras();
		// Runs before setPageContent, because the header and cells read these fields when they are
		// built.
		initPageResource();//资源初始化
		setPageContent();//内容初始
		setTitle(R.string.config_problem_diagnosis);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED is 0, so backing out of the guide page leaves this list open. Any other
		// code, for example RESULT_OK (-1), is forwarded with its data to this page's caller, and
		// this page closes.
		if(0 != resultCode)
		{
			setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * 资源初始化
	 */
	private void initPageResource()
	{
		Resources resources = getResources();
		mListTitleTextSize	= resources.getDimensionPixelSize(R.dimen.config_dev_list_title_text_size);
		mListTitleTextColor = resources.getColor(R.color.dialog_text_grayer);
		mListTitleTextRes = R.string.config_dev_type_confirm;
		mListTitleHeight = resources.getDimensionPixelSize(R.dimen.config_dev_list_title_height);
		mItemTextColor = resources.getColor(R.color.dark);
		mItemHeight	 = resources.getDimensionPixelSize(R.dimen.config_dev_list_item_height);
		mItemTextSize  = resources.getDimensionPixelSize(R.dimen.config_dev_list_item_text_size);
		mItemIcSize = resources.getDimensionPixelSize(R.dimen.config_dev_list_item_ic_size);
		mItemIcPadding = resources.getDimensionPixelSize(R.dimen.config_dev_list_item_ic_padding);
		mLineWidth = resources.getDimensionPixelSize(R.dimen.line_thickness_thin);
		mLineColor = resources.getColor(R.color.deep_gray_line);
		mPressedColor = resources.getColor(R.color.main_color);
	}
	/**
	 * 内容初始化
	 */
	private void setPageContent()
	{
		mHeaderGridView = new HeaderGridView(this);
		//list title
		RelativeLayout layout = new RelativeLayout(this);
		TextView titleView = new TextView(this);
		layout.setGravity(Gravity.CENTER);
		titleView.setTextColor(mListTitleTextColor);
		titleView.setText(mListTitleTextRes);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mListTitleTextSize);
		layout.addView(titleView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Uses AbsListView.LayoutParams because the header is placed inside the grid, not in an
		// ordinary layout.
		layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mListTitleHeight));
		//gridview
		mHeaderGridView.setNumColumns(mNumColum);
		mHeaderGridView.setBackgroundColor(Color.WHITE);
		mHeaderGridView.addHeaderView(layout);
		DeviceListAdapter adapter = new DeviceListAdapter();//列表适配器
		mHeaderGridView.setAdapter(adapter);
		setContentView(mHeaderGridView);
	}
	/**
	 * item 中的图片id
	 * @param viewType item item的位置
	 * @return
	 */
	private int getItemImageResId(int viewType)
	{
		// 0 means "no image". Position 5 falls to the default case, so its cell shows text only.
		int imageResId = 0;
		switch (viewType) 
		{
		case 0:
			imageResId = R.drawable.smart_config_list_wukong;
			break;
		case 1:
			imageResId = R.drawable.smart_config_list_wukong_enh;
			break;
		case 2:
			imageResId = R.drawable.smart_config_list_magiclight;
			break;
		case 3:
			imageResId = R.drawable.smart_config_list_wuneng;
			break;
		case 4:
			imageResId = R.drawable.smart_config_list_gateway;
			break;
		default:
			break;
		}
		return imageResId;
	}
	/**
	 * item 中的文字资源id
	 * @param viewType
	 * @return
	 */
	private int getItemTextResId(int viewType)
	{
		// Position 5 keeps this default label.
		int itemResId = R.string.config_dev_type_other;
		switch (viewType) 
		{
		case 0:
			itemResId = R.string.slave_808;
			break;
		case 1:
			itemResId = R.string.slave_wukong_enhance;
			break;
		case 2:
			itemResId = R.string.lede_panel_title;
			break;
		case 3:
			itemResId = R.string.slave_101;
			break;
		case 4:
			itemResId = R.string.rf_gateway;
			break;
		default:
			break;
		}
		return itemResId;
	}
	/**
	 * 设备列表
	 * 
	 */
	class DeviceListAdapter extends BaseAdapter
	{

		@Override
		public int getCount() 
		{
			// Fixed cell count: five mapped device types plus the default cell at position 5. The
			// same 6 is passed in buildItemBgDrawable, so both must change together.
			return 6;
		}

		@Override
		public Object getItem(int position) 
		{
			// Each cell's item is simply its position.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView is ignored. Every call builds a fresh cell, so nothing carries over from
			// a recycled view.
			DottedLineDrawable drawable = buildItemBgDrawable(position);
			LinearLayout linearLayout = new LinearLayout(SmartConfigDiagnosisActivity.this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setBackgroundDrawable(drawable);
			linearLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
			// Links the drawable back to the view it is the background of, after it has been set.
			drawable.setTargetViewDrawable(linearLayout);
			// Image is added before text in a vertical layout, so the icon sits above the label.
			setItemImageView(linearLayout, getItemImageResId(position));
			setItemTextView(linearLayout, getItemTextResId(position));
			setItemClickLisnter(linearLayout, position);
			return linearLayout;
		}
		/**
		 * 设置item 点击监听
		 * @param parent
		 * @param position
		 */
		private void setItemClickLisnter(View parent, final int position)
		{
			parent.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					mExtra.putInt(SF_DEV_TYPE, position);
					// Example: tapping the third cell (position 2) or the last cell (position 5)
					// ends here with RESULT_OK and the AP-start flag true. Positions 0, 1, 3 and 4
					// go to the guide page instead.
					if(position == 2 || position == 5)
					{
						mExtra.putBoolean(SF_CONFIG_START_AP, true);
						intent.putExtras(mExtra);
						setResult(RESULT_OK, intent);
						finish();
					}
					else
					{
						intent.setClass(SmartConfigDiagnosisActivity.this, SmartConfigApGuideActivity.class);
						intent.putExtras(mExtra);
						// The guide page's result comes back through onActivityResult.
						startActivityForResult(intent, SF_REQUEST_CODE);
					}
				}
			});
		}
		/**
		 * 设置图片
		 * @param parent item 的容器
		 * @param imageResId 图片资源id
		 */
		private void setItemImageView(ViewGroup parent, int imageResId)
		{
			// Skipped when the id is 0, which is the case for position 5.
			if(0 != imageResId)
			{
				ImageView imageView = new ImageView(SmartConfigDiagnosisActivity.this);
				imageView.setImageResource(imageResId);
				int padding = mItemIcPadding;
				// Padding is inside the ImageView, so the icon is drawn within mItemIcSize minus
				// twice the padding on each axis.
				imageView.setPadding(padding, padding, padding, padding);
				parent.addView(imageView, mItemIcSize, mItemIcSize);
			}
		}
		/**
		 * 设置item 显示的字符串
		 * @param parent
		 * @param textResId
		 */
		private void setItemTextView(ViewGroup parent, int textResId)
		{
			TextView textView = new TextView(SmartConfigDiagnosisActivity.this);
			textView.setText(textResId);
			textView.setTextColor(mItemTextColor);
			// Pixel unit, because the size was read with getDimensionPixelSize; using sp here
			// would scale it a second time.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextSize);
			parent.addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		/**
		 * 构建item 的背景
		 * @param position
		 * @return
		 */
		private DottedLineDrawable buildItemBgDrawable(int position)
		{
			DottedLineDrawable drawable = new DottedLineDrawable(getBaseContext());
			drawable.setDottedLineEnable(false);
			// When the cell is pressed, the pressed state shows the main colour.
			drawable.setStatePressed(true, mPressedColor);
			drawable.setStrokeWidth(mLineWidth);
			drawable.setLineColor(mLineColor);
			// Passes the total cell count, this position and the column count, so the 6 here must
			// equal getCount.
			DottedLineDrawable.warpDottedLineDrawable(6, position, mNumColum, drawable);
			return drawable;
		}
	}
}
