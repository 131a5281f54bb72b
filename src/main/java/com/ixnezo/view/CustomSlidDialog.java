/*
 * Builds a dialog, anchored to the bottom by default, whose middle area holds a list of icon rows,
 * a grid of icons four to a row, or a view supplied by the caller, with a title and button bar
 * around it, all from one inflated layout. Setters store items, colors and styles in fields.
 * show() runs prepareShowRes, which clears and rebuilds the list or grid from those fields and
 * writes realWidth and realHeight into the window attributes, so item and style setters must come
 * before show(). Static factories build preset variants (message, edit box, wheels, password grid,
 * menus) by writing straight into the private views and sizes. Nested helpers inflate wheel and
 * password layouts for the wheel and password factories, and the date picker rebuilds its day
 * wheel on any wheel change.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.gridpasswordview.GridPasswordView;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.WheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.Calendar;

/**
 * Title, buttons and dividers are looked up by id in llStatGroup on each setter call, so the
 * inflated layout must contain every id used here. Only the content area llVariableGroup changes
 * between dialog kinds.
 */
@SuppressLint("NewApi")
public class CustomSlidDialog extends Dialog {

	/**
	 * Inflater from the owning activity, reused for every list row and grid cell built at show
	 * time and by the static factories.
	 */
	private LayoutInflater inflater;
	/**
	 * Root of custom_slid_dialog, which initWindowView sets as the window content on each show;
	 * both groups below are found inside it.
	 */
	private View viewParent;
	/** 状态切换显示的按钮组 */
	private LinearLayout llStatGroup;
	/** 不同状态下交换的具体View */
	private LinearLayout llVariableGroup;

	/**
	 * Owning activity, used for dp conversion, resources, inflating rows and hiding the soft
	 * keyboard.
	 */
	Activity context;
	private Window window;
	/**
	 * Labels that run parallel to icons. Null is allowed and hides or omits the text; otherwise
	 * confirmParm requires the same length as icons.
	 */
	private String[] items;
	int[] icons;

	/**
	 * At most one item listener fires per click: this label listener wins over
	 * orderItemOnClickListener when both are set.
	 */
	CustomSlidDialogItemOnClickListener listener;
	CustomSlidDialogOrderItemOnClickListener orderItemOnClickListener;
	private EditText etSingle;
	private TextView tvMsg;

	/**
	 * Window height in pixels applied at show. The list and grid builders recompute it; otherwise
	 * it keeps the value a factory or setDialogRealHeight stored.
	 */
	private int realHeight;
	/**
	 * Window width applied at show unless isFullWhith forces fill. 0 means unset and becomes
	 * WRAP_CONTENT on the plain content path.
	 */
	private int realWidth;

	/**
	 * Set through setDialogGravity; when true, initWindowView ignores realWidth and fills the
	 * width.
	 */
	private boolean isFullWhith;

	/**
	 * Half the screen height in pixels, set in initDialog. It caps the list height and is the
	 * height of any grid with more than two rows.
	 */
	private int maxHeight;
	private int maxWidth;

	/**
	 * Grid columns per row; also the divisor for the grid cell size and for the row and remainder
	 * counts.
	 */
	private final int HORIZONTAL_ICON_NUM = 4;
	private final int MAX_SCALE_OF_HEIGHT = 2; // 最大高度是手机可显示的二分之一
	private final int FIT_GRIP_ROW = 2; // 适合图片展示风格的最大行数
	/**
	 * The grid accepts 1 to 12 icons, at most three rows of four; the list accepts 1 to 36.
	 */
	private final int MAX_GRID_ITEM = 12;
	private final int MAX_STRIP_ITEM = 36;
	/**
	 * Sentinel for "not set" on colors, selector and text size. The builders skip any style whose
	 * field still holds -2, so a setter given exactly -2 leaves the default look.
	 */
	private final static int DEF_NOT_SET = -2;
	/**
	 * Index of the list row shown selected; -1 from setStripItems selects none. Only the list
	 * builder reads it.
	 */
	private int selectIcon;

	private int titleLineColor = DEF_NOT_SET;
	private int lineColor = DEF_NOT_SET;
	private int textColor = DEF_NOT_SET;
	private int imgFilterColor = DEF_NOT_SET;
	private int itemSelector = DEF_NOT_SET;
	private int stripItemStyle = STRIP_STYLE_DEFAULT;
	/**
	 * Chooses which builder prepareShowRes runs: STRIP_DIALOG, GRID_DIALOG, or 0 for content a
	 * factory already built.
	 */
	private int isStripItem = 0;
	private float stripTextSize = DEF_NOT_SET;
	/**
	 * Upper bound on edit text length, enforced by the watcher from initEditInputType. The watcher
	 * reads it on each change, and 0 or less turns the cut off.
	 */
	int maxLength = 32;

	public static final int GRID_DIALOG = 2;
	public static final int STRIP_DIALOG = 1;
	public static final int STRIP_STYLE_DEFAULT = -1;
	public static final int STRIP_STYLE_CENTER_ALIGN = 0;
	public static final int STRIP_STYLE_JUSTIFY_ALIGN = 1;
	public static final int STRIP_STYLE_TEXT_VERTICAL_CENTER_ALIGN = 2;

	/**
	 * The theme is fixed before the layout is inflated. isFullWhith starts false, so the window
	 * width follows realWidth.
	 */
	public CustomSlidDialog(Activity context, int dialogStyle) {
		super(context, dialogStyle);
		isFullWhith = false;
		initDialog(context);
	}

	/**
	 * Uses R.style.CustomDialogStyle with the BOTTOM gravity set in initDialog; centered factories
	 * pass another style and reset the gravity.
	 */
	public CustomSlidDialog(Activity context) {
		this(context, R.style.CustomDialogStyle);
	}

	/**
	 * Returns null unless the dialog came from editDialog, the only place etSingle is assigned.
	 */
	public EditText getEditView() {
		return etSingle;
	}

	public void setEditBg(Drawable bg) {
		if (null != etSingle) {
			etSingle.setBackgroundDrawable(bg);
		}
	}

	private void initDialog(Activity context) {

		// Reads the activity's display size once, so maxHeight and maxWidth keep the values
		// measured at construction.
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Example: a display 1920 pixels tall gives maxHeight 960.
		maxHeight = dm.heightPixels / MAX_SCALE_OF_HEIGHT;
		maxWidth = dm.widthPixels;

		window = getWindow();
		// BOTTOM is the default placement; several factories override it after construction.
		window.setGravity(Gravity.BOTTOM);
		inflater = context.getLayoutInflater();
		// Inflated with a null parent; it is attached only when initWindowView sets it as the
		// window content at show time.
		viewParent = inflater.inflate(R.layout.custom_slid_dialog, null);
		llStatGroup = (LinearLayout) viewParent.findViewById(R.id.ll_pop_layout);
		llVariableGroup = (LinearLayout) viewParent.findViewById(R.id.ll_pop_content_layout);

	}

	/**
	 * 当显示为List<br>
	 * items为内容数组，ims为小图标序列
	 * */
	public void setStripItems(String[] items, int[] ims,
			CustomSlidDialogItemOnClickListener listener) {
		// Delegates with selected index -1, which no row index matches, so no row starts selected.
		setSelectedStripItems(items, ims, -1, listener);
	}

	public void setSelectedStripItems(String[] items, int[] ims,
                                      int selectedIcon, CustomSlidDialogItemOnClickListener listener) {
		this.items = items;
		this.icons = ims;
		this.selectIcon = selectedIcon;
		this.listener = listener;
		// Switches prepareShowRes to the list builder. A later setIconItems call switches it to
		// the grid; the last call wins.
		isStripItem = STRIP_DIALOG;
	}

	/**
	 * 当显示为grid<br>
	 * items为下标，ims为图片的组
	 * */
	public void setIconItems(String[] items, int[] ims, CustomSlidDialogItemOnClickListener listener) {
		this.items = items;
		this.icons = ims;
		this.listener = listener;
		isStripItem = GRID_DIALOG;
	}
	
	/**
	 * Same as the label-listener overload but stores the order listener, which receives the icon
	 * resource id. A label listener set earlier still takes precedence at click time.
	 */
	public void setIconItems(String[] items, int[] ims, CustomSlidDialogOrderItemOnClickListener listener) {
		this.items = items;
		this.icons = ims;
		this.orderItemOnClickListener = listener;
		isStripItem = GRID_DIALOG;
	}
	
	/**
	 * 条目样式 0为图标居中，图标和文字一起居中对齐，图标在前，文字在后且图片右边
	 * 1为图标位于左边缘，文字靠左，左右对齐排列
	 * 2为图标左边缘居中对齐，文字居中，左右自适应排列
	 * */
	private void setStripItemStyle(ImageView iconView, TextView textView){
		// STRIP_STYLE_DEFAULT keeps the row layout exactly as inflated; no params are replaced.
		if (STRIP_STYLE_DEFAULT == stripItemStyle) {
			return;
		}
		RelativeLayout.LayoutParams relLayParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		int textAlign = Gravity.CENTER;
		switch (stripItemStyle) {
			case STRIP_STYLE_CENTER_ALIGN:
				int srceenWidth = ScreenUtil.getScreenWidth();
				//以下宽高为图标宽高和边距的和
				int supposedIconWidth = 44 + 44;//图标大小和边距尺寸
				//计算起始例表
				relLayParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
				// The icon starts 88dp left of the screen middle, so icon and text sit near the
				// center. Example: if 88dp converts to 264 pixels on a 1080-pixel-wide screen, the
				// margin is 540 - 264 = 276 pixels.
				relLayParams.leftMargin = srceenWidth/2 - ScreenUtil.dp2px(CLibApplication.getAppContext(), supposedIconWidth);
				//计算文字位置
				RelativeLayout.LayoutParams txtLayparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
				// Text is laid out right of the icon with a 4dp gap and is centered only
				// vertically.
				txtLayparams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_dialog_item_icon);
				txtLayparams.leftMargin = ScreenUtil.dp2px(CLibApplication.getAppContext(), 4);
				textView.setLayoutParams(txtLayparams);
				textAlign = Gravity.CENTER_VERTICAL;
				break;
			// The justify and text-vertical-center styles set identical params: the icon fills the
			// row left of ll_center and the text is centered vertically.
			case STRIP_STYLE_JUSTIFY_ALIGN:
				relLayParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				relLayParams.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
				textAlign = Gravity.CENTER_VERTICAL;
				break;
			case STRIP_STYLE_TEXT_VERTICAL_CENTER_ALIGN:
				relLayParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				relLayParams.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
				textAlign = Gravity.CENTER_VERTICAL;
				break;
			// Any other style number also anchors the icon left of ll_center but keeps the text
			// fully centered.
			default:
				relLayParams.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
				textAlign = Gravity.CENTER;
		}
		// Replaces whatever params the row layout gave the icon; this runs for every newly
		// inflated row.
		iconView.setLayoutParams(relLayParams);
		textView.setGravity(textAlign);
	}
	
	
	/**
	 * 设置条目显示样式
	 * 在显示之前调用才能生效
	 * */
	public void setStripItemStyle(int style){
		this.stripItemStyle = style;
	}
	
	/**
	 * Size in the TextView default unit (sp); applied only to rows that have a label.
	 */
	public void setStripTextSize(float size){
		stripTextSize = size;
	}
	
	/**
	 * 初始化列表风格的内容
	 * */
	private void initStripView() {
		// Throws IllegalArgumentException for a null or empty icons array, more than 36 icons, or
		// labels of a different length, before any view is built.
		confirmParm(MAX_STRIP_ITEM);
		int itemHeight = dip2px(context, 56); // 使用默认的56dp
		int layOutPadding = dip2px(context, 5);
		// Each row counts its 56dp height plus top and bottom padding. Example at density 2: 5
		// rows give 5 × 112 + 10 × 2 × 5 = 660 pixels, cut to maxHeight if larger.
		realHeight = itemHeight * icons.length + layOutPadding * 2 * icons.length;

		if (realHeight >= maxHeight)
			realHeight = maxHeight;

		// 构造条目参数以及添加事件监听
		for (int i = 0; i < icons.length; i++) {
			// A fresh row is inflated per icon because prepareShowRes removed the previous rows.
			// The icons array, not items, drives the count.
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.custom_slid_dialog_item, null);			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, itemHeight);

			// Marks only the row whose index matches selectIcon, so a selector background can show
			// it.
			if (i == selectIcon) {
				layout.setSelected(true);
			}
			layout.setPadding(layOutPadding, layOutPadding, layOutPadding,
					layOutPadding);

			ImageView ivIcon = (ImageView) layout.findViewById(R.id.iv_dialog_item_icon);
			TextView tvDec = (TextView) layout.findViewById(R.id.tv_dialog_item);
			setStripItemStyle(ivIcon, tvDec);

			ivIcon.setImageResource(icons[i]);
			if (imgFilterColor != DEF_NOT_SET) {
				ivIcon.setColorFilter(imgFilterColor);
			}
			// Text size and color are applied only to labelled rows. setItemTextColor_ below
			// applies the color again whether or not a label is present.
			if (this.items != null && this.items[i] != null) {
				tvDec.setText(items[i]);
				if (stripTextSize != DEF_NOT_SET) {
					tvDec.setTextSize(stripTextSize);
				}
				if (textColor != DEF_NOT_SET) {
					tvDec.setTextColor(textColor);
				}
			}
			layout.setLayoutParams(params);
			// The label passed to the listener is null when no labels were set; the position is
			// the row index.
			setItemButtomOnclick(layout, this, items != null ? items[i] : null, i);
			setItemBackground(layout);
			setItemTextColor_(tvDec);
			llVariableGroup.addView(layout);
			// A 1-pixel divider in lineColor follows every row, including the last.
			addHorizontalLine(llVariableGroup);
		}

		// Sets viewParent as the window content and pushes realWidth and the computed realHeight
		// to the window.
		initWindowView(viewParent);
	}

	/**
	 * Validates the parallel arrays for both builders; max is 36 for the list and 12 for the grid.
	 * Null items passes, since labels are optional.
	 */
	private void confirmParm(int max) {
		if (icons == null || (icons.length < 1 || icons.length > max)) {
			throw new IllegalArgumentException("数组参数错误");
		}

		if (items != null && (items.length != icons.length)) {
			throw new IllegalArgumentException("icon数组长度与下标数组长度不等");

		}
	}

	/**
	 * Lays icons out four per row in fixed square cells: one horizontal LinearLayout per full row,
	 * plus one for any remainder, then sizes the window.
	 */
	private void initIconView() {

		confirmParm(MAX_GRID_ITEM);
		int lineHeight = 0;
		// The visibility of the title and cancel views feeds the height estimate, so call setTitle
		// or setCancelButton before show for the size to match.
		int btnOk = llStatGroup.findViewById(R.id.custom_dialog_btn_title).getVisibility();
		int btnCancel = llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility();
		int altitude = dip2px(context, 5);
		int altitudeL = dip2px(context, 10);
		// Square cell side: the width minus 20dp, split four ways. Example: 1080 pixels at density
		// 3 gives (1080 - 60) / 4 = 255.
		int itemHeight = (maxWidth - dip2px(context, 20)) / HORIZONTAL_ICON_NUM;

		int row = icons.length / HORIZONTAL_ICON_NUM;
		int left = icons.length % HORIZONTAL_ICON_NUM;
		// Example: 10 icons give row 2, left 2, verticalGroup 3; 8 icons give row 2, left 0,
		// verticalGroup 2.
		int verticalGroup = row + (left > 0 ? 1 : 0);

		// 120dp when neither view is GONE (INVISIBLE still counts), 60dp when only one is VISIBLE,
		// otherwise 0.
		lineHeight = (btnCancel != View.GONE && btnOk != View.GONE) ? dip2px(
				context, 120) : ((btnCancel == View.VISIBLE || btnOk == View.VISIBLE) ? dip2px(
				context, 60) : 0);

		// More than two rows uses the fixed half-screen height; up to two rows is sized to the
		// content.
		if (verticalGroup > FIT_GRIP_ROW) {
			realHeight = maxHeight;
		} else {
			realHeight = dip2px(context, 120) + itemHeight * verticalGroup;
			// Rows, plus the title and button allowance, plus three 5dp gaps. Example at density 3
			// with 6 icons and both views shown: 255 × 2 + 360 + 45 = 915.
			realHeight = itemHeight * verticalGroup + lineHeight + altitude * 3;
		}

		int i = 0;
		// 添加所有的分组
		for (i = 0; i < row; i++) {
			LinearLayout verticaL = new LinearLayout(context);
			LinearLayout.LayoutParams hParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, itemHeight);

			// The last full row also gets a bottom margin when no remainder row follows it.
			if (i == row - 1 && left == 0) {
				hParams.setMargins(0, altitude, 0, altitude);

			} else {
				hParams.setMargins(0, altitude, 0, 0);
			}

			verticaL.setLayoutParams(hParams);

			for (int j = 0; j < HORIZONTAL_ICON_NUM; j++) {
				LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
						itemHeight, LayoutParams.FILL_PARENT);
				View group = inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
				// The first and last cells get a 10dp outer margin, so the row is inset from both
				// edges.
				if (j == 0) {
					vParams.setMargins(altitudeL, 0, 0, 0);
				} else if (j == HORIZONTAL_ICON_NUM - 1) {
					vParams.setMargins(0, 0, altitudeL, 0);
				}
				group.setLayoutParams(vParams);
				// Flat index into icons and items: row times four plus column.
				int k = i * HORIZONTAL_ICON_NUM + j;

				TextView txtv = (TextView) group.findViewById(R.id.tv_dialog_item);
				if (this.items != null && this.items[k] != null) {
					txtv.setText(items[k]);
				} else {
					// Cells without a label hide the text view, so the icon fills the cell alone.
					txtv.setVisibility(View.GONE);
				}
				
				setItemTextColor_(txtv);
				ImageView imgv = (ImageView) group.findViewById(R.id.iv_dialog_item_icon);
				imgv.setImageResource(icons[k]);
				if (imgFilterColor != DEF_NOT_SET) {
					imgv.setColorFilter(imgFilterColor);
				}
				
				setItemButtomOnclick(group, this, items != null ? items[k] : null, k);
				setItemBackground(group);
				verticaL.addView(group);
			}

			llVariableGroup.addView(verticaL);
		}

		// 判断是还有剩下的
		if (left != 0) {
			LinearLayout verticaL = new LinearLayout(context);
			LinearLayout.LayoutParams hParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, itemHeight);
			hParams.setMargins(0, altitude, 0, altitude);

			verticaL.setLayoutParams(hParams);

			for (int j = 0; j < left; j++) {
				LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
						itemHeight, LayoutParams.FILL_PARENT);
				View group = inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
				if (j == 0) {
					vParams.setMargins(altitudeL, 0, 0, 0);
				} else if (j == HORIZONTAL_ICON_NUM - 1) {
					vParams.setMargins(0, 0, 0, altitudeL);
				}
				group.setLayoutParams(vParams);
				// Here i equals row after the loop above, so with 6 icons k runs 4 and 5.
				int k = i * HORIZONTAL_ICON_NUM + j; // i等于row
				TextView txtv = (TextView) group.findViewById(R.id.tv_dialog_item);
				if (this.items != null && this.items[k] != null) {
					txtv.setText(items[k]);
				} else {
					txtv.setVisibility(View.GONE);
				}

				setItemTextColor_(txtv);

				ImageView imgv = (ImageView) group.findViewById(R.id.iv_dialog_item_icon);
				imgv.setImageResource(icons[k]);
				if (imgFilterColor != DEF_NOT_SET) {
					imgv.setColorFilter(imgFilterColor);
				}
				setItemButtomOnclick(group, this, items != null ? items[k] : null, k);
				verticaL.addView(group);
				setItemBackground(group);
			}
			llVariableGroup.addView(verticaL);
		}

		initWindowView(viewParent);
	}

	/**
	 * Builds the item views and window size at every call, replacing strip and grid rows from any
	 * earlier show; set styles and items before showing.
	 */
	public void show() {
		prepareShowRes();
		super.show();
	}

	/**
	 * 设置标题，如果传null则不显示标题和下达线
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		TextView btnOk = (TextView) llStatGroup
				.findViewById(R.id.custom_dialog_btn_title);
		View vline = llStatGroup.findViewById(R.id.iv_line_title);
		if (title == null) {
			btnOk.setVisibility(View.GONE);
			vline.setVisibility(View.GONE);
		} else {
			vline.setVisibility(View.VISIBLE);
			btnOk.setVisibility(View.VISIBLE);
			btnOk.setText(title);
		}
	}

	/**
	 * Writes into the custom title view instead of the window title, resolving the string through
	 * the owning activity.
	 */
	@Override
	public void setTitle(int titleId) {
		TextView btnOk = (TextView) llStatGroup
				.findViewById(R.id.custom_dialog_btn_title);
		View vline = llStatGroup.findViewById(R.id.iv_line_title);
		CharSequence title = context.getText(titleId);
		if (title == null) {
			btnOk.setVisibility(View.GONE);
			vline.setVisibility(View.GONE);
		} else {
			vline.setVisibility(View.VISIBLE);
			btnOk.setVisibility(View.VISIBLE);
			btnOk.setText(context.getText(titleId));
		}
	}

	/**
	 * @param fontSize
	 *            单位 sp
	 * @param heightPx
	 *            单位 px
	 */
	public void setTitleSize(float fontSize, int heightPx) {
		TextView tv = (TextView) llStatGroup
				.findViewById(R.id.custom_dialog_btn_title);
		View line = llStatGroup.findViewById(R.id.iv_line_title);
		tv.setTextSize(fontSize);

		// heightPx resizes the title divider line, not the title view; the preset styles pass 2
		// for a 2-pixel line.
		ViewGroup.LayoutParams params = line.getLayoutParams();
		params.height = heightPx;
		line.setLayoutParams(params);
	}

	public void setTitleTextColor(int color) {
		TextView btnOk = (TextView) llStatGroup
				.findViewById(R.id.custom_dialog_btn_title);
		btnOk.setTextColor(color);
	}

	public void setTitleBackgroundColor(int color) {
		View btnOk = llStatGroup.findViewById(R.id.custom_dialog_btn_title);
		btnOk.setBackgroundColor(color);
	}

	@SuppressLint("NewApi")
	public void setTitleBackground(Drawable drawable) {
		// setBackground exists from API 16 (JELLY_BEAN); older versions fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			View btnOk = llStatGroup.findViewById(R.id.custom_dialog_btn_title);
			Drawable bg = drawable;
			btnOk.setBackgroundDrawable(bg);
		} else {
			View btnOk = llStatGroup.findViewById(R.id.custom_dialog_btn_title);
			Drawable bg = drawable;
			btnOk.setBackground(bg);
		}

	}

	/**
	 * 设置取消按钮，如果传null则不显示按钮和上方的线
	 * 
	 * @param title
	 */
	public void setCancelButton(String title, View.OnClickListener listener) {
		Button btnOk = (Button) llStatGroup
				.findViewById(R.id.custom_dialog_btn_cancle);
		View vline = llStatGroup.findViewById(R.id.iv_line_bottom);
		if (title == null) {
			btnOk.setVisibility(View.GONE);
			vline.setVisibility(View.GONE);
		} else {
			btnOk.setVisibility(View.VISIBLE);
			vline.setVisibility(View.VISIBLE);
			btnOk.setText(title);
		}

		// A null listener leaves any earlier click listener on the cancel button in place.
		if (listener != null) {
			btnOk.setOnClickListener(listener);
		}
	}

	public void setCancelButtonBackgroundColor(int color) {
		View btnOk = llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
		btnOk.setBackgroundColor(color);
	}

	public void setCancelButtonBackground(int BgId) {
		View btnOk = llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
		btnOk.setBackgroundResource(BgId);
	}

	@SuppressLint("NewApi")
	public void setCancelButtonBackground(Drawable drawable) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			View btnOk = llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
			Drawable bg = drawable;
			btnOk.setBackgroundDrawable(bg);
		} else {
			View btnOk = llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
			Drawable bg = drawable;
			btnOk.setBackground(bg);
		}

	}

	/**
	 * Drawable or selector resource id applied to each list row and grid cell when they are built.
	 */
	public void setItemClickSeletor(int seletor) {
		itemSelector = seletor;
	}

	public void setItemTextColor(int color) {
		textColor = color;
	}

	/**
	 * Sets both divider colors; call setTitleLineColor afterward to give the title line its own
	 * color.
	 */
	public void setLineColor(int color) {
		lineColor = color;
		titleLineColor = color;
	}

	public void setTitleLineColor(int color) {
		titleLineColor = color;
	}

	@SuppressLint("NewApi")
	public void setDialogBackgound(Drawable drawable) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			llStatGroup.setBackgroundDrawable(drawable);
		} else {
			llStatGroup.setBackground(drawable);
		}
	}

	@SuppressLint("NewApi")
	public void setPositiveButtonBg(int id) {
		Button set_ok = (Button)llStatGroup
				.findViewById(R.id.custom_dialog_btn_ok);
		set_ok.setBackground(context.getResources().getDrawable(id));
	}
	
	public void setButtonTopLineColor(int color) {
		View line = llStatGroup.findViewById(R.id.iv_line_bottom);
		line.setBackgroundColor(color);
	}

	@SuppressLint("NewApi")
	public void setNegativeButtonBg(int id) {
		Button set_ok = (Button)llStatGroup
				.findViewById(R.id.custom_dialog_btn_cancle);
		set_ok.setBackground(context.getResources().getDrawable(id));
	}

	public void setPositiveButton(CharSequence text,
			View.OnClickListener listener) {
		View right_line = llStatGroup
				.findViewById(R.id.iv_line_bottom_center);
		// The center divider is shown only if the cancel button is already visible.
		// setNegativeButton checks the OK button the same way, so once both are set, in either
		// order, the divider shows. setCancelButton does not touch it.
		if (llStatGroup.findViewById(R.id.custom_dialog_btn_cancle)
				.getVisibility() == View.VISIBLE) {
			right_line.setVisibility(View.VISIBLE);
		}
		Button set_ok = (Button) llStatGroup
				.findViewById(R.id.custom_dialog_btn_ok);
		set_ok.setText(text);
		set_ok.setVisibility(View.VISIBLE);
		set_ok.setOnClickListener(listener);
	}
	
	/**
	 * Same as the two-argument form, plus a text color for the OK button.
	 */
	public void setPositiveButton(CharSequence text, int color,
			View.OnClickListener listener) {
		View right_line = llStatGroup
				.findViewById(R.id.iv_line_bottom_center);
		if (llStatGroup.findViewById(R.id.custom_dialog_btn_cancle)
				.getVisibility() == View.VISIBLE) {
			right_line.setVisibility(View.VISIBLE);
		}
		Button set_ok = (Button) llStatGroup
				.findViewById(R.id.custom_dialog_btn_ok);
		set_ok.setText(text);
		set_ok.setTextColor(color);
		set_ok.setVisibility(View.VISIBLE);
		set_ok.setOnClickListener(listener);
	}

	/**
	 * Colors the text of both the OK and cancel buttons.
	 */
	public void setButtonTextColor(int color) {
		Button set_ok = (Button)llStatGroup
				.findViewById(R.id.custom_dialog_btn_ok);
		set_ok.setTextColor(color);

		set_ok = (Button)llStatGroup
				.findViewById(R.id.custom_dialog_btn_cancle);
		set_ok.setTextColor(color);
	}

	public void setButtonTextColor(ColorStateList color) {
		Button set_ok = (Button)llStatGroup
				.findViewById(R.id.custom_dialog_btn_ok);
		set_ok.setTextColor(color);

		set_ok = (Button)llStatGroup
				.findViewById(R.id.custom_dialog_btn_cancle);
		set_ok.setTextColor(color);
	}
	
	public void setPositiveButtonTextColor(int color) {
		Button set_ok = (Button)llStatGroup
				.findViewById(R.id.custom_dialog_btn_ok);
		set_ok.setTextColor(color);

	}
	
	public void setNegativeButtonTextColor(int color) {
		Button set_ok = (Button)llStatGroup
				.findViewById(R.id.custom_dialog_btn_cancle);
		set_ok.setTextColor(color);

	}

	public void setNegativeButton(CharSequence text,
                                  View.OnClickListener listener) {
		View right_line = llStatGroup
				.findViewById(R.id.iv_line_bottom_center);
		// Mirror of setPositiveButton: shows the cancel button, and the center divider when OK is
		// already visible.
		if (llStatGroup.findViewById(R.id.custom_dialog_btn_ok)
				.getVisibility() == View.VISIBLE) {
			right_line.setVisibility(View.VISIBLE);
		}
		Button set_ok = (Button) llStatGroup
				.findViewById(R.id.custom_dialog_btn_cancle);
		set_ok.setText(text);
		set_ok.setVisibility(View.VISIBLE);
		set_ok.setOnClickListener(listener);

	}

	/**
	 * 在整个对话框作为纯文字显示的时候才可以用
	 * 
	 * @param msg
	 */
	public void setMsg(CharSequence msg) {
		// Does nothing unless the dialog came from msgDialog or msgDialogBig, the only factories
		// that set tvMsg; a null message keeps the current text.
		if (tvMsg != null && msg != null) {
			tvMsg.setText(msg);
		}
	}

	public void setMsgColor(int color) {
		if (tvMsg != null) {
			tvMsg.setTextColor(color);
		}
	}

	public void setMsgSize(float size) {
		if (tvMsg != null) {
			// Size is in sp here, while the factories set the message size in pixels from a
			// dimension resource.
			tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	public void setEditText(CharSequence text) {
		if (etSingle != null) {
			etSingle.setText(text);
			// Moves the cursor to the end of the new text, so typing continues after it.
			Spannable spann = etSingle.getText();
			if (spann instanceof Spannable) {
				Selection.setSelection(spann, spann.length());
			}
		}
	}

	public void setEditHintText(CharSequence hintText) {
		if (etSingle != null) {
			etSingle.setHint(hintText);
		}
	}
	
	public void setEditMaxLength(int len){
		// Only stored here. The watcher that initEditInputType adds reads this field on every
		// change.
		maxLength = len;
	}

	public void setEditTextColor(int color) {
		if (etSingle != null) {
			etSingle.setTextColor(color);
		}
	}

	public void setEditInputType(int type) {
		if (etSingle != null) {
			etSingle.setInputType(type);
		}
	}

	public void setHidePassword() {
		if (etSingle != null) {
			// Masks the characters; the input type itself stays as editDialog set it.
			etSingle.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	public void setImageFilterColor(int color) {
		imgFilterColor = color;
	}

	public void addEditTextWatcher(TextWatcher addtw) {
		if (etSingle != null) {
			etSingle.addTextChangedListener(addtw);
		}
	}

	public void setEditTextSize(int size) {
		if (etSingle != null) {
			etSingle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}

	}

	public String getTypeString() {
		// Current edit text, or null when the dialog has no edit box.
		if (etSingle != null) {
			return etSingle.getText().toString();
		}
		return null;
	}

	/**
	 * Relocate the height of the dialog window <br>
	 * 重新定位窗口高度
	 * */
	public void setDialogRealHeight(int newHeight) {
		// Takes effect only on the plain content path at show; the list and grid builders
		// overwrite realHeight.
		realHeight = newHeight;
	}

	/**
	 * 初始化一些view，以区别不同的view风格
	 * */
	private void prepareShowRes() {
		// The title line color is reapplied on every show, so setLineColor or setTitleLineColor
		// can change it between shows.
		setLineColor_();

		switch (isStripItem) {
		case GRID_DIALOG:
			realWidth = LayoutParams.FILL_PARENT;
			// Old rows are removed first, so repeated show calls don't stack duplicates. On these
			// two paths, any view a factory put into llVariableGroup is removed as well.
			llVariableGroup.removeAllViews();
			initIconView();
			break;
		case STRIP_DIALOG:
			realWidth = LayoutParams.FILL_PARENT;
			llVariableGroup.removeAllViews();
			initStripView();
			break;
		default:
			// Keeps a width a factory already set, such as the one in msgDialogBig; only the unset
			// value 0 becomes WRAP_CONTENT.
			if (realWidth == 0) {
				realWidth = LayoutParams.WRAP_CONTENT;
			}
			// Content a factory built stays as is; only the window size is applied.
			initWindowView(viewParent);
		}
	}

	private void setLineColor_() {
		View topLine = llStatGroup.findViewById(R.id.iv_line_title);
		if (titleLineColor != DEF_NOT_SET) {
			topLine.setBackgroundColor(titleLineColor);
		}
	}

	private void setItemBackground(View container) {
		if (itemSelector != DEF_NOT_SET) {
			container.setBackgroundResource(itemSelector);
		}
	}

	private void setItemTextColor_(TextView txtv) {
		if (textColor != DEF_NOT_SET) {
			txtv.setTextColor(textColor);
		}
	}

	/**
	 * Builds a 1dp vertical divider in lineColor, inset 12dp at top and bottom.
	 */
	private void addVerticalLine(LinearLayout parent) {
		int padding = dip2px(context, 12);
		View lineView = new View(context);
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
				dip2px(context,1),LayoutParams.FILL_PARENT);
		lineParam.setMargins(0, padding, 0, padding);
		lineView.setBackgroundColor(lineColor);
		lineView.setLayoutParams(lineParam);
		parent.addView(lineView);

	}

	/**
	 * Divider one pixel high, not density scaled, in lineColor; used between list rows.
	 */
	private void addHorizontalLine(LinearLayout parent) {

		View lineView = new View(context);
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		lineView.setBackgroundColor(lineColor);
		lineView.setLayoutParams(lineParam);
		parent.addView(lineView);

	}

	private void initWindowView(View window) {
		// 设置最终显示的参数 X Y轴的占用面积
		this.window.setContentView(window);
		LayoutParams lp = this.window.getAttributes();
		
		if(isFullWhith){
			lp.width = LayoutParams.FILL_PARENT;
		}else{
			lp.width = realWidth;
		}
		
		lp.height = realHeight; // 高度设置为自认
		this.window.setAttributes(lp);

	}

	private void setItemButtomOnclick(View view, final CustomSlidDialog dialog,
			final String item, final int pos) {

		// item and pos are fixed when the row is built, but the listener fields are read at click
		// time, so setOnItemClickListener after show still takes effect. The order listener gets
		// icons[pos], the icon resource id.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.onItemClick(dialog, item, pos);
				}else if(null != orderItemOnClickListener) {
					orderItemOnClickListener.onItemClick(dialog, icons[pos], pos);
				}
			}
		});
	}

	/**
	 * Replaces the label listener. Because it is checked first, setting it leaves any order
	 * listener unreachable until it is set to null.
	 */
	public void setOnItemClickListener(
			CustomSlidDialogItemOnClickListener listener) {
		this.listener = listener;
	}
	
	public void setOnItemClickListener(
			CustomSlidDialogOrderItemOnClickListener listener) {
		this.orderItemOnClickListener = listener;
	}

	public interface CustomSlidDialogItemOnClickListener {
		/**
		 * @param dialog
		 *            the view which should be close
		 * @param item
		 *            the selected item
		 * @param position
		 *            the position of selected item that was shown in white
		 *            color default
		 */
		public void onItemClick(CustomSlidDialog dialog, String item,
                                int position);
	}
	
	/**
	 * Variant whose item is an int; the click handler passes the icon resource id at that
	 * position.
	 */
	public interface CustomSlidDialogOrderItemOnClickListener {
		/**
		 * @param dialog
		 *            the view which should be close
		 * @param item
		 *            the selected item
		 * @param position
		 *            the position of selected item that was shown in white
		 *            color default
		 */
		public void onItemClick(CustomSlidDialog dialog, int item,
                                int position);
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncation. Example: 56dp at density 2.75
	 * gives 154.5, stored as 154; 5dp at density 1.5 gives 8.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 把显示的View作为参数传进来，并按照内容的下组件进行显示
	 * 
	 * @param window
	 * @return
	 */
	public static CustomSlidDialog customLayoutDialog(Activity context,
			View window) {
		CustomSlidDialog Dialog = new CustomSlidDialog(context,
				R.style.CustomCenterDialogStyle);

		Dialog.window.setGravity(Gravity.NO_GRAVITY); // 此处可以设置dialog显示的位置
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The caller's view is added, not swapped in. It stays because isStripItem remains 0, so
		// show takes the plain content path.
		Dialog.llVariableGroup.addView(window);
		Dialog.llVariableGroup.setLayoutParams(params);
		
		// Two 56dp bars plus 255dp for the content. Example at density 2: 224 + 510 = 734 pixels.
		Dialog.realHeight = dip2px(context, 56) * 2 + dip2px(context, 255);

		return Dialog;
	}

	/**
	 * 图标平铺在对话框上半部分，下半部分居中显示下标 注：保证item下标和其图标ID 一一对应
	 * 
	 * @param context
	 * @param items
	 * @param icons
	 * @param backgroudID
	 * @param mode
	 * */
	public static CustomSlidDialog iconDialogSupport(Activity context,
                                                     String[] items, int[] icons, int backgroudID,
                                                     int mode) {

		// Builds one horizontal row of all the icons with equal weights. It does not go through
		// confirmParm, so no count limit applies.
		CustomSlidDialog dialog = new CustomSlidDialog(context);

		// Row height is a quarter of heightPx, icon height two thirds of that, top margin a sixth.
		// Example: heightPx 1920 gives 480, 320 and 80.
		int size = SystemInfo.getInstance().heightPx / 4;
		int howBigIcon = size * 2 / 3;
		int topbottomAltitude = size / 6;

		// 设置风格
		dialog.setDialogBackgound(new ColorDrawable(0xFEFFFFFF));
		dialog.setItemTextColor(0xFE000000);
		dialog.realHeight = size;
		dialog.realWidth = LayoutParams.FILL_PARENT;

		LinearLayout group = new LinearLayout(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, size);
		param.gravity = Gravity.CENTER_VERTICAL;
		group.setLayoutParams(param);

		for (int i = 0; i < icons.length; i++) {
			// Width 0 with weight 1 splits the row evenly among the icons.
			param = new LinearLayout.LayoutParams(0, howBigIcon);
			param.weight = 1;
			param.topMargin = topbottomAltitude;
			View rltv = dialog.inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
			rltv.setLayoutParams(param);
			rltv.setBackgroundDrawable(null);
			TextView dec = (TextView) rltv.findViewById(R.id.tv_dialog_item);

			if (items == null || items[i] == null) {
				dec.setVisibility(View.GONE);
			} else {
				dec.setText(items[i]);
			}
			dialog.setItemTextColor_(dec);

			ImageView icon = (ImageView) rltv
					.findViewById(R.id.iv_dialog_item_icon);

			icon.setImageResource(icons[i]);
			dialog.setItemButtomOnclick(rltv, dialog, items != null ? items[i] : null, i);
			dialog.setItemBackground(rltv);
			group.addView(rltv);
		}

		dialog.llVariableGroup.addView(group);

		return dialog;
	}

	/**
	 * 项目常用的单排显示样式风格
	 * 
	 * @param activity
	 * @return
	 */
	public static CustomSlidDialog itemMenuDialogDefult(Activity activity) {
		CustomSlidDialog dialog = new CustomSlidDialog(activity);

		// One gray color from dialog_text_grayer tints the title, lines, icons and item text. The
		// caller then supplies rows through setStripItems or setIconItems before show.
		int resId = activity.getResources().getColor(R.color.dialog_text_grayer);
		dialog.setTitleTextColor(resId);
		dialog.setLineColor(resId);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setImageFilterColor(resId);
		dialog.setDialogBackgound(activity.getResources().getDrawable(R.color.white));
		dialog.setItemTextColor(resId);

		dialog.setCancelable(true);

		return dialog;
	}
	/**
	 * 行文字大小为18sp的单列文字对话框
	 * 
	 * @param context
	 * @param items
	 * @param backgroudID
	 *            背景颜色
	 * @param textColor
	 *            文字颜色
	 * */
	public static CustomSlidDialog stripDialogSupport(Activity context,
                                                      String[] items, int backgroudID, int textColor) {
		// Returns null for null or empty items, so callers must check the result.
		if (items == null || items.length < 1) {
			Log.e("CustomSlidDialog", "items is empty");
			return null;
		}

		CustomSlidDialog dialog = new CustomSlidDialog(context);

		int itemHeight = MyUtils.dip2px(context, 56); // 使用默认的56dp
		// The height counts only the 56dp rows; the 1-pixel dividers between them are not
		// included.
		int realHeight = itemHeight * (items.length);

		// 设置风格
		dialog.setDialogBackgound(new ColorDrawable(backgroudID));
		dialog.realHeight = realHeight;
		dialog.realWidth = LayoutParams.FILL_PARENT;

		for (int i = 0; i < items.length; i++) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, itemHeight);
			param.gravity = Gravity.CENTER;
			TextView tv = new TextView(context);
			tv.setText(items[i]);
			tv.setTextColor(textColor);
			tv.setLayoutParams(param);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setGravity(Gravity.CENTER);

			// Rows here are plain text views; the label listener receives items[i] and i.
			dialog.setItemButtomOnclick(tv, dialog, items[i], i);
			AppStyleManager.setListItemClickSelectorStyle(context, tv);
			dialog.llVariableGroup.addView(tv);

			// Dividers go only between rows: n - 1 of them for n items.
			if (i != items.length - 1) {
				dialog.addHorizontalLine(dialog.llVariableGroup);
			}
		}
		return dialog;
	}
	
	/**
	 * 将消息文字的高度设为随内容自适应
	 * @return
	 */
	public CustomSlidDialog setMsgHeight(){
		
		// Throws NullPointerException unless msgDialog or msgDialogBig set tvMsg; returns this for
		// chaining.
		ViewGroup.LayoutParams msvParam = tvMsg.getLayoutParams();
		msvParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		tvMsg.setLayoutParams(msvParam);
		
		return this;
	}
	
	
	public void setContentViewOnly(View contentView){
		// Appends without clearing, unlike setContentView. The view survives show only when no
		// list or grid items are set.
		llVariableGroup.addView(contentView);
	}

	@Override
	public void setContentView(View contentView) {
		// Replaces anything in the content area and centers the new view; the title and button bar
		// stay.
		llVariableGroup.removeAllViews();
		llVariableGroup.addView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The cast holds because the view was just added with LinearLayout params.
		LinearLayout.LayoutParams vparams = (LinearLayout.LayoutParams) contentView
				.getLayoutParams();
		vparams.gravity = Gravity.CENTER;
		contentView.setLayoutParams(vparams);
	}

	public static CustomSlidDialog msgDialog(Activity activity) {
		CustomSlidDialog Dialog = new CustomSlidDialog(activity,
				R.style.CustomCenterDialogStyle);

		Dialog.window.setGravity(Gravity.NO_GRAVITY); // 此处可以设置dialog显示的位置

		int altitude = dip2px(activity, 10);
		int altitude1 = dip2px(activity, 5);

		TextView tv = new TextView(activity);

		// A fixed 48dp height fits a one-line message; setMsgHeight switches it to wrap content.
		LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(activity, 48));
		tvParam.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		tvParam.setMargins(altitude, altitude, altitude, altitude);
		tv.setLayoutParams(tvParam);
		tv.setGravity(Gravity.CENTER);

		float fontSize = activity.getResources().getDimension(R.dimen.font_defualt);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		tv.setPadding(altitude, altitude1, altitude1, altitude1);

		// Storing the view here is what makes setMsg, setMsgColor and setMsgSize act on this
		// dialog.
		Dialog.tvMsg = tv;
		Dialog.llVariableGroup.addView(tv);

		Dialog.llVariableGroup.setLayoutParams(params);
		
		// 168dp in total; at density 2 that is 336 pixels.
		Dialog.realHeight = dip2px(activity, 56) * 3;

		return Dialog;
	}

	/**
	 * 项目常用的消息风格
	 * 
	 * @param activity
	 * @return
	 */
	public static CustomSlidDialog msgDialogBig(Activity activity) {
		CustomSlidDialog Dialog = new CustomSlidDialog(activity,
				R.style.CustomCenterDialogStyle);

		Dialog.window.setGravity(Gravity.NO_GRAVITY); // 此处可以设置dialog显示的位置

		int altitude = dip2px(activity, 10);
		int altitude1 = dip2px(activity, 5);

		TextView tv = new TextView(activity);

		// Wraps the content height, so a long message grows the text view, unlike msgDialog.
		LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tvParam.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		tvParam.setMargins(altitude, altitude, altitude, altitude);
		tv.setLayoutParams(tvParam);
		tv.setGravity(Gravity.CENTER);

		float fontSize = activity.getResources().getDimension(R.dimen.font_defualt);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		tv.setPadding(altitude, altitude1, altitude1, altitude1);

		Dialog.tvMsg = tv;
		Dialog.llVariableGroup.addView(tv);

		Dialog.llVariableGroup.setLayoutParams(params);
		
		Dialog.realHeight = dip2px(activity, 75) * 3;
		// 225dp high. The width is the guide screen width minus half of 56dp in pixels, e.g. 56
		// pixels less at density 2. Being nonzero, prepareShowRes keeps it.
		Dialog.realWidth = MyUtils.getGuideScreenWidth()-dip2px(activity, 56)/2;

		return Dialog;
	}

	/**
	 * 直接把自定义的view放上去进行显示，调用show即可显示
	 * */
	public static CustomSlidDialog viewDialog(Activity activity, View view,
			int realHeight) {
		CustomSlidDialog Dialog = new CustomSlidDialog(activity,
				R.style.CustomCenterDialogStyle);

		Dialog.window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		// Both groups lose their backgrounds, so the caller's view supplies the whole look; the
		// bottom divider is hidden too.
		Dialog.llVariableGroup.setBackgroundDrawable(null);
		Dialog.llStatGroup.setBackgroundDrawable(null);

		Dialog.llStatGroup.findViewById(R.id.iv_line_bottom).setVisibility(
				View.GONE);
		Dialog.llVariableGroup.addView(view);
		Dialog.llVariableGroup.setLayoutParams(params);
		// The caller's height in pixels, used as is at show.
		Dialog.realHeight = realHeight;

		return Dialog;
	}

	/**
	 * 项目中选择周X的对话框 定义本对话框风格
	 * 
	 * @param activity
	 * @return
	 */
	public static CustomSlidDialog weekSelectDialog(Activity activity) {
		CustomSlidDialog dialog = new CustomSlidDialog(activity,
				R.style.CustomCenterDialogStyle);
		// Forces bottom gravity and full width over the centered style, so initWindowView ignores
		// realWidth; the height is fixed at 400dp and both dividers are hidden.
		dialog.setDialogGravity(Gravity.BOTTOM, true);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		param.gravity = Gravity.CENTER;
		dialog.llVariableGroup.setLayoutParams(param);
		dialog.realHeight = ScreenUtil.dp2px(activity, 400);

		dialog.setTitle(activity.getString(R.string.timer_week_select));
		dialog.setTitleTextColor(activity.getResources().getColor(R.color.timer_edit_trans_white));
		dialog.setTitleBackgroundColor(activity.getResources().getColor(R.color.timer_week_dialog_title_bg));
		dialog.llStatGroup.findViewById(R.id.iv_line_bottom).setVisibility(View.GONE);
		dialog.llStatGroup.findViewById(R.id.iv_line_title).setVisibility(View.GONE);
		return dialog;
	}
	
	
	/**
	 * 项目中选择周X的对话框 定义本对话框风格
	 * @param activity
	 * @return
	 */
	public static CustomSlidDialog weekDefaultSelectDialog(Activity activity) {
		CustomSlidDialog dialog = new CustomSlidDialog(activity,
				R.style.CustomCenterDialogStyle);
		// Same frame as weekSelectDialog, but it keeps the default title colors and dividers and
		// cannot be cancelled by the user.
		dialog.setDialogGravity(Gravity.BOTTOM, true);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		param.gravity = Gravity.CENTER;
		dialog.llVariableGroup.setLayoutParams(param);
		dialog.realHeight =ScreenUtil.dp2px(activity, 400);

		dialog.setTitle(activity.getString(R.string.timer_week_select));
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 居中对话框的默认颜色
	 * 
	 * @param activity
	 * @return
	 */
	public static CustomSlidDialog msgDefualtDialog(Activity activity) {
		// Builds on msgDialog, then applies gray text, a white background and a 2-pixel title
		// line.
		CustomSlidDialog dialog = msgDialog(activity);

		Resources res = activity.getResources();
		int dialog_text_gray = res.getColor(R.color.dialog_text_gray);
		// A pixel dimension, converted to sp below because setTitleSize expects sp.
		float titleSize =res.getDimensionPixelSize(R.dimen.text_size_big);
		
		// Sets the item text color field directly; the message text view keeps its own color.
		dialog.textColor = dialog_text_gray;

		dialog.setButtonTextColor(dialog_text_gray);
		dialog.setTitleTextColor(dialog_text_gray);
		dialog.setLineColor(dialog_text_gray);
		dialog.setCancelable(true);
		dialog.setTitleSize(ScreenUtil.px2sp(activity, titleSize), 2);
		dialog.setDialogBackgound(res.getDrawable(R.color.white));
		return dialog;
	}
	
	/**
	 * 退出提示框
	 * @param activity
	 * @return
	 */
	public static CustomSlidDialog msgQuitDialog(final Activity activity) {
		Resources res = activity.getResources();
		final CustomSlidDialog dialog = msgDefualtDialog(activity);

		dialog.setMsg(res.getString(R.string.v3_logout_remind));
		dialog.setTitle(activity.getString(R.string.kind_remind));
		dialog.setPositiveButton(res.getString(R.string.sys_dev_exit_ok), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Saves user info before exiting the app, then dismisses the dialog.
				UserManager.sharedUserManager().saveAllUserInfo(activity);
				ActivityManagement.getInstance().AppExit(activity, false);

				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(res.getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	public static CustomSlidDialog msgDevRebootDialog(final Activity activity, final int handle, String title) {
		final Resources res = activity.getResources();
		final CustomSlidDialog dialog = msgDefualtDialog(activity);
		dialog.setMsg(res.getString(R.string.slave_reboot_sure));
		dialog.setTitle(title);
		dialog.setPositiveButton(res.getString(R.string.slave_reboot_reboot), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A result of 0 counts as success and shows a toast; any other code goes to
				// CLib.showRSErro. The dialog is dismissed either way.
				int eno = CLib.ClSlaveReboot(handle);
				if(eno == 0){
					AlertToast.showAlert(activity, res.getString(R.string.sys_dev_reroot_ok));
				}else{
					CLib.showRSErro(activity, eno);
				}
				
				dialog.dismiss();
			}
		});
		
		dialog.setNegativeButton(res.getString(R.string.slave_reboot_cancel), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * 此方法在CustomSlidDialog.editDialog之后执行，创建dialog之后执行!<br>
	 * 定义输入框对话框的样式风格
	 */
	public void  setEditStyle() {
		// Each call adds another watcher through initEditInputType, so call it once per dialog.
		// The edit-box setters here do nothing unless editDialog created the box.
		Resources res = context.getResources();
		int dialog_text_gray = res.getColor(R.color.dialog_text_gray);
		float titleSize = res.getDimensionPixelSize(R.dimen.text_size_big);
		
		setTitleTextColor(dialog_text_gray);
		setButtonTextColor(dialog_text_gray);
		setEditTextColor(dialog_text_gray);
		setEditBg(context.getResources().getDrawable(R.drawable.edittext_bg_gray_line));
		initEditInputType();
		
		setCancelable(true);
		setLineColor(dialog_text_gray);
		
		setTitleSize(ScreenUtil.px2sp(context, titleSize), 2);
		setDialogBackgound(res.getDrawable(R.color.white));
	}

	/**
	 * 只有两行内容,一个标题，一个编辑框
	 * 
	 * @param activity
	 * @return
	 */
	public static CustomSlidDialog editDialog(Activity activity) {
		CustomSlidDialog Dialog = new CustomSlidDialog(activity,
				R.style.CustomCenterDialogStyle);
		Dialog.window.setGravity(Gravity.NO_GRAVITY); // 此处可以设置dialog显示的位置

		int altitude = dip2px(activity, 10);
		int altitude1 = dip2px(activity, 5);

		EditText et = new EditText(activity);

		// Shared edit styling comes first, so the size, padding and input type set below win over
		// any of those it set.
		AppStyleManager.setEditTextStyle(activity, et);
		
		LinearLayout.LayoutParams etParam = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(activity, 48));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		etParam.setMargins(altitude, altitude, altitude, altitude);
		et.setLayoutParams(etParam);
		
		et.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimension(R.dimen.font_defualt));
		et.setSingleLine(true);
		et.setPadding(altitude, altitude1, altitude1, altitude1);
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); //不显示自动联想
		Dialog.llStatGroup.findViewById(R.id.iv_line_title).setVisibility(View.GONE); // 隐藏一条没用的水平线
		Dialog.etSingle = et;
		Dialog.llVariableGroup.addView(et);
		Dialog.llVariableGroup.setLayoutParams(params);
		// The same 168dp height as msgDialog.
		Dialog.realHeight = dip2px(activity, 56) * 3;

		return Dialog;
	}


	/**
	 * 给输入框加上换行过滤和最大长度限制<br/>
	 * 此方法在CustomSlidDialog.editDialog执行之后
	 */
	public void  initEditInputType() {
		if (etSingle != null) {

			// Adds a new watcher on each call and does nothing when there is no edit box.
			etSingle.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				/*
				 * 去掉最后输入的换行符并收起软键盘，超出最大长度的部分截掉
				 */
				@Override
				public void afterTextChanged(Editable s) {
					// Scans from the end, removes only the last newline found, then hides the
					// keyboard. Example: ab, a newline, then cd becomes abcd.
					int len = s.length();
					for (int i = len; i > 0; i--) {
						String strsub = s.subSequence(i - 1, i).toString();
						if (strsub.equals("\n")) {
							// Changing s inside afterTextChanged calls the watcher again, so the
							// scan and cut repeat until no newline is left and the length fits.
							s.replace(i - 1, i, "");
							hideSoftware(context);
							break;
						}
					}

					// Keeps the first maxLength characters. Example: 40 characters with the
					// default 32 leaves the first 32.
					if(maxLength > 0 && s.length() > maxLength){
						CharSequence newCharSeq = s.subSequence(0, maxLength);
						s.clear();
						s.append(newCharSeq);
					}
				}
			});
		}
	}

	/**
	 * 给一个对话框，传通用的附件，进行快速生成对话框
	 * 
	 * @param activity
	 * @param wheelDialogAttach
	 * @return
	 */
	public static CustomSlidDialog wheelDialog(BaseActivity activity,
			WheelViewDialogAttach wheelDialogAttach) {
		CustomSlidDialog Dialog = new CustomSlidDialog(activity,
				R.style.CustomCenterDialogStyle);

		Dialog.window.setGravity(Gravity.NO_GRAVITY); // 此处可以设置dialog显示的位置

		// wheelGroupHeight is 0 until initWheelVisibleItems runs, so call that before this factory
		// or the wheel area gets zero height.
		LinearLayout.LayoutParams wrapparams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, wheelDialogAttach.wheelGroupHeight);
		wheelDialogAttach.rootView.setLayoutParams(wrapparams);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER;

		Dialog.llVariableGroup.addView(wheelDialogAttach.rootView);
		Dialog.llVariableGroup.setLayoutParams(params);
		// Two 56dp bars plus the wheel area.
		Dialog.realHeight = dip2px(activity, 56) * 2
				+ wheelDialogAttach.wheelGroupHeight;

		return Dialog;
	}

	/**
	 * Hides the keyboard from whichever view in this dialog has focus; nothing happens when no
	 * view is focused.
	 */
	final void hideSoftware(Context context) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				if (imm != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	/**
	 * Also sets the window layout to fill width and wrap height right away. At show,
	 * initWindowView then overwrites width and height from isFullWhith and realHeight.
	 */
	public void setDialogGravity(int gravity, Boolean isFullWhith) {		
		this.window.setGravity(gravity);
		this.window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);  
		this.isFullWhith = isFullWhith;
	}

	/**
	 * Holds the three wheels, the labels and the container of dialog_wheel_style for wheelDialog.
	 * Set the visible item count with initWheelVisibleItems before building the dialog.
	 */
	public static class WheelViewDialogAttach {

		private View rootView;

		public WheelView wheel1, wheel2, wheel3;
		public LinearLayout containerView;
		public TextView centerView;
		public TextView wheelDesp; // 说明对齐的，显示类似时分对齐的
		public TextView unitTv1,unitTv2;
		public int wheelGroupHeight;

		public WheelViewDialogAttach(Context context, ViewGroup root) {
			// With a non-null root, LayoutInflater attaches the layout and returns root itself, so
			// rootView is then that parent. DatePickerDialog passes null and gets the layout's own
			// root.
			rootView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_style, root);
			containerView = (LinearLayout) rootView.findViewById(R.id.lil_wheel_container);
			wheel1 = (WheelView) rootView.findViewById(R.id.dialog_wheel1);
			wheel2 = (WheelView) rootView.findViewById(R.id.dialog_wheel2);
			wheel3 = (WheelView) rootView.findViewById(R.id.dialog_wheel3);
			centerView = (TextView) rootView.findViewById(R.id.dialog_center_txt);
			wheelDesp = (TextView) rootView.findViewById(R.id.wheel_desp);

			unitTv1 = (TextView) rootView.findViewById(R.id.unitTv1);
			unitTv2 = (TextView) rootView.findViewById(R.id.unitTv2);

		}

		public void setBackgroundColor(int color) {
			containerView.setBackgroundColor(color);
		}

		/**
		 * Sets the container's weight sum to 2, so its children's weights are measured against 2.
		 */
		public void setFillFull(Context context) {
			containerView.setWeightSum(2);
		}

		/**
		 * 初始化滚轮显示的条目数，5条使用五行的高度，其他使用三行的高度
		 * 
		 * @param items
		 */
		public void initWheelVisibleItems(int items) {
			int realHeight;
			// A count of 5 picks the taller five-row dimensions. Any other count uses the
			// three-row ones, but that count is still passed to the wheels.
			if (items == 5) {
				realHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_height);
				wheelGroupHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_container_height);
			} else {
				realHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_thr_height);
				wheelGroupHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_container_thr_height);
			}

			ViewGroup.LayoutParams params = containerView.getLayoutParams();
			params.height = wheelGroupHeight;
			containerView.setLayoutParams(params);

			params = wheel1.getLayoutParams();
			params.height = realHeight;
			wheel1.setLayoutParams(params);

			params = wheel2.getLayoutParams();
			params.height = realHeight;
			wheel2.setLayoutParams(params);

			params = wheel3.getLayoutParams();
			params.height = realHeight;
			wheel3.setLayoutParams(params);

			// Text size and item height are the wheel height divided by twice the item count.
			// Example: a 300-pixel wheel with 5 items gives 300 / 10 = 30.
			realHeight = realHeight / (items * 2);

			wheel1.setVisibleItems(items);
			wheel1.setTextSize(realHeight);
			wheel1.setItemHeight(realHeight);
			wheel1.SetTimerWheel(-1);
			wheel1.isNeedAdjust(true);
			wheel2.setVisibleItems(items);
			wheel2.setTextSize(realHeight);
			wheel2.setItemHeight(realHeight);
			wheel2.isNeedAdjust(true);
			wheel2.SetTimerWheel(-1);
			wheel3.setVisibleItems(items);
			wheel3.setTextSize(realHeight);
			wheel3.setItemHeight(realHeight);
			wheel3.isNeedAdjust(true);
			wheel3.SetTimerWheel(-1);

			// Posted, so the scroll runs after layout. It is skipped for a wheel with no adapter
			// by then, so adapters set right after this method, as DatePickerDialog does, still
			// get it.
			wheel1.post(new Runnable() {

				@Override
				public void run() {
					if(wheel1.getAdapter() != null){
						wheel1.scroll(0, 500);
					}
				}
			});
			wheel2.post(new Runnable() {
				@Override
				public void run() {
					if(wheel2.getAdapter() != null){
						wheel2.scroll(0, 500);
					}
				}
			});
			wheel3.post(new Runnable() {
				@Override
				public void run() {
					if(wheel3.getAdapter() != null){
						wheel3.scroll(0, 500);
					}
				}
			});
		}

	}

	/**
	 * Drives three wheels as year, month and day, and rebuilds the day range for the chosen year
	 * and month.
	 */
	public static class DatePickerDialog {
		public WheelViewDialogAttach wheelDialogAttach;

		NumericWheelAdapter yearAdapter;
		NumericWheelAdapter monthAdapter;
		NumericWheelAdapter dayAdapter;

		Context context;

		public DatePickerDialog(Context context, ViewGroup root) {
			this.context = context;
			// Builds its own wheel attachment with no parent; hand wheelDialogAttach to
			// wheelDialog to show it.
			wheelDialogAttach = new WheelViewDialogAttach(context, null);
		}

		public void initDatePickerDialog(int year, int month, int dayOfMonth) {
			// Year index 0 is 1901 and month index 0 is January, which matches Calendar's
			// zero-based months in updateDays.
			yearAdapter = new NumericWheelAdapter(1901, 2100);
			monthAdapter = new NumericWheelAdapter(1, 12);
			updateDays(wheelDialogAttach.wheel1, wheelDialogAttach.wheel2, wheelDialogAttach.wheel3);
			wheelDialogAttach.initWheelVisibleItems(5);

			wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
			wheelDialogAttach.wheel1.setCyclic(false);
			wheelDialogAttach.wheel1.setLabel(context.getString(R.string.date_year));
			wheelDialogAttach.wheel1.setAdapter(yearAdapter);
			wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
			wheelDialogAttach.wheel2.setCyclic(false);
			wheelDialogAttach.wheel2.setLabel(context.getString(R.string.date_moth));
			wheelDialogAttach.wheel2.setAdapter(monthAdapter);
			wheelDialogAttach.wheel3.setVisibility(View.VISIBLE);
			wheelDialogAttach.wheel3.setCyclic(false);
			wheelDialogAttach.wheel3.setLabel(context.getString(R.string.date_day));
			updateDays(wheelDialogAttach.wheel1, wheelDialogAttach.wheel2, wheelDialogAttach.wheel3);

			int curYear = year;
			int curMonth = month;
			int curDay = dayOfMonth;

			// month is 1-based here. Example: 2024, 3, 15 selects indexes 123, 2 and 14.
			wheelDialogAttach.wheel1.setCurrentItem(curYear - 1901);
			wheelDialogAttach.wheel2.setCurrentItem(curMonth - 1);
			wheelDialogAttach.wheel3.setCurrentItem(curDay - 1);

			// Listeners are added after the starting positions are set, so each later change to
			// any wheel rebuilds the day adapter.
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					updateDays(wheelDialogAttach.wheel1, wheelDialogAttach.wheel2, wheelDialogAttach.wheel3);
				}
			};
			wheelDialogAttach.wheel1.addChangingListener(listener);
			wheelDialogAttach.wheel2.addChangingListener(listener);
			wheelDialogAttach.wheel3.addChangingListener(listener);
		}

		final void updateDays(WheelView year, WheelView month, WheelView day) {
			Calendar calendar = Calendar.getInstance();
			// The day is set to 1 before year and month, so a current date such as the 31st can't
			// roll the calendar into the next month when a shorter month is set.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR, year.getCurrentItems()+1901);
			calendar.set(Calendar.MONTH, month.getCurrentItems());
			int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			dayAdapter = new NumericWheelAdapter(1, maxDays);
			day.setAdapter(dayAdapter);
			// Keeps the chosen day, clamped to the month's length. Example: day 31 with February
			// 2023 gives min(28, 31) - 1 = index 27, which is day 28.
			day.setCurrentItem(Math.min(maxDays, day.getCurrentItems() + 1) - 1, true);
		}

	}

	/**
	 * Inflates dialog_gridpwd_style and exposes its password grid to GridPwdViewDialog; the root
	 * argument works as in WheelViewDialogAttach.
	 */
	public static class GridPwdViewDialogUtil {
		public GridPasswordView pwdView;

		private View rootView;

		public GridPwdViewDialogUtil(Context context, ViewGroup root) {
			rootView = LayoutInflater.from(context).inflate(R.layout.dialog_gridpwd_style, root);
			pwdView = (GridPasswordView) rootView.findViewById(R.id.gpv_pwd);
		}
		
		public String getPwdViewString(){
			// Returns null when the layout has no view with id gpv_pwd.
			if(pwdView != null){
				return pwdView.getPassWord();
			}
			return null;
		}
	}

	/**
	 * 网格密码输入框的对话框
	 * 
	 * @param activity
	 * @return
	 */
	public static CustomSlidDialog GridPwdViewDialog(BaseActivity activity,
			GridPwdViewDialogUtil attach) {
		CustomSlidDialog Dialog = new CustomSlidDialog(activity,
				R.style.CustomCenterDialogStyle);

		Dialog.window.setGravity(Gravity.NO_GRAVITY); // 此处可以设置dialog显示的位置


			LinearLayout.LayoutParams wrapparams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, dip2px(activity, 90));
			attach.rootView.setLayoutParams(wrapparams);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.gravity = Gravity.CENTER;

			Dialog.llVariableGroup.addView(attach.rootView);
			Dialog.llVariableGroup.setLayoutParams(params);
			// A fixed 90dp password area plus two 56dp bars. Example at density 2: 224 + 180 = 404
			// pixels.
			Dialog.realHeight = dip2px(activity, 56) * 2
					+ dip2px(activity, 90);

		return Dialog;
	}
}
