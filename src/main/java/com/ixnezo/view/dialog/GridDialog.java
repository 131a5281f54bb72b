/*
 * Bottom-anchored dialog that shows a horizontally scrolling row of icon-and-label items, with an
 * optional title and top line. The setters only store item data, separator settings and text
 * color. show() then rebuilds every item view from those stored values, so changes made after
 * show() appear on the next show. Each item's icon, label and surrounding layout all report the
 * same click, with the unsplit label and its index, to the single registered ItemOnClickListener.
 */
package com.ixnezo.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class GridDialog extends Dialog {

	private TextView mTvTitle;
	private View mViewTopLine;
	private View mRoot;
	private Window mWindow;
	private LinearLayout mLlItemContainer;
	private HorizontalScrollView mScroller;

	/**
	 * Parallel arrays: mIcons[i] is the drawable resource for label mItems[i]. Both must be
	 * non-null and of equal length, or show() builds nothing.
	 */
	private String[] mItems;
	private int [] mIcons;
	
	/**
	 * Item-count threshold: up to this many items share the screen width equally, and beyond it
	 * each item gets a narrower fixed width so the row scrolls.
	 */
	private final static int ONE_PAGE_SIZE = 3;
	private final static int GAPS_IN_PAGE_WIDTH = 8;
	private final static float ZOOM_SCALE = 0.95f;

	/**
	 * These values are read only while items are built in prepareShowRes, so they take effect on
	 * the next show().
	 */
	private boolean mSeparatorVisible = true;
	private boolean mHasTitle = true;
	private int mSeparatorColor = 0x19FFFFFF;
	private int mItemTextColor = 0xffffffff;

	public GridDialog(Activity activity, int themeResId) {
		super(activity, themeResId);
		init(activity);
	}

	public GridDialog(Activity activity) {
		this(activity, R.style.bsvw_strip_dialog);
	}

	/**
	 * mHasTitle is assigned after the delegated constructor returns, and it is only read in
	 * prepareShowRes, so the flag still applies at show().
	 */
	public GridDialog(Activity activity, boolean hasTitle) {
		this(activity, R.style.bsvw_strip_dialog);
		mHasTitle = hasTitle;
	}

	/**
	 * Called once from the constructor. It pins the window to the bottom of the screen, inflates
	 * the layout with no parent and looks up the views that every setter relies on. It then
	 * installs the layout as content and turns off over-scroll on the item row.
	 */
	private void init(Activity ctx) {
		mWindow = this.getWindow();
		mWindow.setGravity(Gravity.BOTTOM);
		mRoot = ctx.getLayoutInflater().inflate(
				R.layout.bsvw_layout_grid_dialog, null);

		mTvTitle = (TextView) mRoot.findViewById(R.id.bsvw_tv_grid_dialog_tile);
		mViewTopLine = (View) mRoot
				.findViewById(R.id.bsvw_view_grid_dialog_tile_line);
		mScroller = (HorizontalScrollView) mRoot
				.findViewById(R.id.bsvw_hsv_grid_dialog_item_container);
		mLlItemContainer = (LinearLayout) mRoot
				.findViewById(R.id.bsvw_ll_grid_dialog_item_container);

		mScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.setContentView(mRoot);
	}

	public void setBackgroundColor(int color) {
		mRoot.setBackgroundColor(color);
	}

	/**
	 * A null or empty title is ignored and the view keeps its current text. Visibility is decided
	 * separately by mHasTitle at show().
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			mTvTitle.setText(title);
		}
	}

	public void setTitleTextColor(int color) {
		mTvTitle.setTextColor(color);
	}

	public void setTopLineVisible(boolean visible) {
		if (visible) {
			mViewTopLine.setVisibility(View.VISIBLE);
		} else {
			mViewTopLine.setVisibility(View.GONE);
		}
	}

	public void setTopLineColor(int color) {
		mViewTopLine.setBackgroundColor(color);
	}

	public void setItemSeparatorVisible(boolean visible) {
		this.mSeparatorVisible = visible;
	}

	public void setItemSeparatorColor(int color) {
		this.mSeparatorColor = color;
	}

	public void setItems(int[] icons, String[] items) {
		this.mIcons = icons;
		this.mItems = items;
	}

	public void setItemTextColor(int textColor) {
		this.mItemTextColor = textColor;
	}

	@Override
	public void show() {
		// Items are rebuilt before the window appears, so the latest setter values are used.
		prepareShowRes();
		super.show();
	}

	private void prepareShowRes() {
		// If either array is missing or their lengths differ, nothing is rebuilt, not even title
		// visibility. The dialog then shows whatever row an earlier show() built, or an empty one.
		if (mIcons == null
				|| mItems == null || mIcons.length != mItems.length) {
			return;
		}
		if (mHasTitle) {
			mTvTitle.setVisibility(View.VISIBLE);
		} else {
			mTvTitle.setVisibility(View.GONE);
		}
		// Clears items from any earlier show(), so repeated calls do not duplicate them.
		mLlItemContainer.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		int size = getContext().getResources().getDimensionPixelSize(R.dimen.text_size_big);
		int width = ScreenUtil.getScreenWidth(getContext());
		for (int i = 0; i < mItems.length; i++) {
			final int index = i;
			LinearLayout item = (LinearLayout) inflater.inflate(
					R.layout.bsvw_layout_grid_dialog_item, null);
			
			LinearLayout.LayoutParams psl = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout rl = (RelativeLayout) item.findViewById(R.id.bsvw_rl_gride_dialog_layout);
			ImageView iv = (ImageView) item
					.findViewById(R.id.bsvw_iv_grid_dialog_item_icon);
			View view = (View) item.findViewById(R.id.bsvw_view_grid_dialog_item_separator);
			TextView tv = (TextView) item.findViewById(R.id.bsvw_tv_grid_dialog_item);

			iv.setImageResource(mIcons[i]);
			iv.setColorFilter(getContext().getResources().getColor(R.color.white));
			String souceText = mItems[i];
			String targetText = souceText;
			// A label containing '[' breaks before its first '[': "Share[5]" becomes "Share" over
			// "[5]". Otherwise, a label whose default-charset byte length exceeds 12 is split at
			// half its character count: "Bluetooth Speaker" (17 chars) becomes "Bluetoot" over "h
			// Speaker".
			if(souceText.contains("[")) {
				targetText = souceText.substring(0, souceText.indexOf("[")) + "\n" + souceText.substring(souceText.indexOf("["), souceText.length());
			} else if (souceText.getBytes().length>12) {
				targetText = souceText.substring(0, souceText.length()/2) + "\n" + souceText.substring(souceText.length()/2, souceText.length());
			}
			tv.setText(targetText);
			tv.setTextColor(mItemTextColor);
			if (mSeparatorVisible) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
			view.setBackgroundColor(mSeparatorColor);
			if (i == mItems.length - 1) {
				view.setVisibility(View.GONE); // 最后一个分割线不显示
			}
			// Listeners receive the original label, not the split display text, together with its
			// position.
			final String name = mItems[i]; 
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemOnClickListener != null) {
						mItemOnClickListener.onItemClick(GridDialog.this, name, index);
					}
				}
			});
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemOnClickListener != null) {
						mItemOnClickListener.onItemClick(GridDialog.this, name, index);
					}
				}
			});
			rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mItemOnClickListener != null) {
						mItemOnClickListener.onItemClick(GridDialog.this, name, index);
					}					
				}
			});
			// With a screen width of 1080 and size 48, three items get (1080-144)/3+48 = 360 px
			// each, which fills the width. With five items, each gets (int)(104*0.95)*2+48 =
			// 98*2+48 = 244 px, so about four and a half fit and the row scrolls.
			if(mItems.length <= ONE_PAGE_SIZE) {
				psl.width = (width - mItems.length * size) / mItems.length + size;
			} else {
				psl.width = (int)((width - size * ONE_PAGE_SIZE) / 9 * ZOOM_SCALE) * 2 + size;
			}
			item.setLayoutParams(psl);

			//强制修改 相应的 LinearLayout 的 width
            LinearLayout.LayoutParams para;
            para = (LinearLayout.LayoutParams) tv.getLayoutParams();

            //此处假设 相应 RelativeLayout 和 TextView 所需大小相同， 其 width, height 均相等。
            para.width = (width - mItems.length * size) / ONE_PAGE_SIZE;
			int padding = getContext().getResources().getDimensionPixelSize(R.dimen.margin_a);
			tv.setPadding(padding,0,padding,0);
            tv.setLayoutParams(para);

            para = (LinearLayout.LayoutParams)rl.getLayoutParams();
			para.width = (width - mItems.length * size) / ONE_PAGE_SIZE;
            rl.setLayoutParams(para);
			
			mLlItemContainer.addView(item);
		}
	}

	/**
	 * Package-visible and may be null; clicks do nothing while it is null.
	 */
	ItemOnClickListener mItemOnClickListener;

	/**
	 * May be set before or after show(), because the click handlers read the field at click time.
	 */
	public void setmItemOnClickListener(ItemOnClickListener listener) {
		this.mItemOnClickListener = listener;
	}

	public interface ItemOnClickListener {
		public void onItemClick(GridDialog dlg, String name, int index);
	}
}
