/*
 * Builds a dialog by hand instead of through Android's Dialog: the fields are filled first, then
 * show() builds a vertical panel of title, message, item list, custom view and button bar and adds
 * it, over a dimmed full-size cover, to mParent. buildList() and addButtons() run only inside
 * show() and read the fields at that moment, so changes made later appear only on the next show().
 * Every way of closing (a button, a plain list item, a back key, a tap on the cover) goes through
 * cancel(), which removes the cover and clears mCover. The listeners receive mDialogInterface, not
 * this controller.
 */
package com.ixnezo.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Keeps the settings of a CustomDialog and, on show(), lays them out as a panel over a dimmed
 * cover added to the parent view (the activity's decor view).
 */
public class AlertController {
	/**
	 * The views are created with this context, and it also supplies the screen metrics used for
	 * the panel width and dp sizes.
	 */
	private Context mContext;
	private CustomDialogInterface mDialogInterface;
	/**
	 * The parent's type is not checked: the constructor's cast throws ClassCastException when the
	 * given view is not a ViewGroup.
	 */
	private ViewGroup mParent;
	/**
	 * Non-null only while the dialog is on screen, which is how cancel() knows whether there is
	 * anything to remove.
	 */
	private FrameLayout mCover;

	CharSequence mTitle;
	CharSequence mMessage;
	int mIconId;
	CharSequence mPositiveButtonText;
	CustomDialogInterface.OnClickListener mPositiveButtonListener;
	CharSequence mNegativeButtonText;
	CustomDialogInterface.OnClickListener mNegativeButtonListener;
	CharSequence mNeutralButtonText;
	CustomDialogInterface.OnClickListener mNeutralButtonListener;
	boolean mCancelable = true;
	CharSequence[] mItems;
	ListAdapter mAdapter;
	/**
	 * When set, buildList() takes the labels from mLabelColumn and the checked states from
	 * mIsCheckedColumn, and these replace mItems and mCheckedItems.
	 */
	Cursor mCursor;
	String mLabelColumn;
	String mIsCheckedColumn;
	CustomDialogInterface.OnClickListener mOnClickListener;
	CustomDialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
	boolean[] mCheckedItems;
	boolean mIsMultiChoice;
	boolean mIsSingleChoice;
	/**
	 * -1 means no row of a single-choice list starts checked.
	 */
	int mCheckedItem = -1;
	AdapterView.OnItemSelectedListener mOnItemSelectedListener;
	View mView;
	// Android's list recycles its rows on measure on its own; the flag is kept as CustomDialog sets it.
	boolean mRecycleOnMeasure = true;

	/**
	 * A tap on the cover closes the dialog only when both this and mCancelable are true.
	 */
	private boolean mOutsideCancelable = false;
	private boolean mTitleLineVisible = true;
	/**
	 * 0 means no background resource, and the panel is then plain white.
	 */
	private int mBgRid = 0;
	private int mTitleColor = Color.BLACK;
	private int mBtnTextColor = Color.BLACK;
	/**
	 * Used as a template: addLine() gives each separator its own copy.
	 */
	private Drawable mLine = new ColorDrawable(Color.LTGRAY);

	public AlertController(Context context, CustomDialogInterface di, View parent) {
		mContext = context;
		mDialogInterface = di;
		mParent = (ViewGroup) parent;
	}

	public void setOutsideCancelable(boolean bl) {
		mOutsideCancelable = bl;
	}

	public void setTitleLineVisible(boolean bl) {
		mTitleLineVisible = bl;
	}

	public void setBgRid(int bgRid) {
		mBgRid = bgRid;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public void setBtnTextColor(int color) {
		mBtnTextColor = color;
	}

	public void setLineColor(Drawable line) {
		mLine = line;
	}

	/**
	 * Removes the dialog from its parent; does nothing when it is not shown.
	 */
	public void cancel() {
		if (mCover != null) {
			mParent.removeView(mCover);
			mCover = null;
		}
	}

	public void show() {
		// Calling cancel() first removes any cover left from an earlier show(), so showing twice
		// never stacks two covers.
		cancel();
		LinearLayout panel = new LinearLayout(mContext);
		panel.setOrientation(LinearLayout.VERTICAL);
		// A clickable panel consumes its own taps, so a tap inside the dialog never reaches the
		// cover's listener, which could cancel it.
		panel.setClickable(true);
		if (mBgRid != 0) {
			panel.setBackgroundResource(mBgRid);
		} else {
			panel.setBackgroundColor(Color.WHITE);
		}
		if (mTitle != null) {
			TextView title = newText(mTitle, 18, mTitleColor);
			if (mIconId != 0) {
				title.setCompoundDrawablesWithIntrinsicBounds(mIconId, 0, 0, 0);
				// With density 1.5, dp(8) gives 12 pixels between the icon and the title text.
				title.setCompoundDrawablePadding(dp(8));
			}
			panel.addView(title);
			if (mTitleLineVisible) {
				addLine(panel, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			}
		}
		if (mMessage != null) {
			panel.addView(newText(mMessage, 16, Color.DKGRAY));
		}
		ListView list = buildList();
		if (list != null) {
			// A height of 0 with weight 1 makes the list take whatever height the other rows leave
			// free.
			panel.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		if (mView != null) {
			// A view can have only one parent, and addView throws if mView is still attached from
			// an earlier show(), so it is detached first.
			if (mView.getParent() != null) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
			panel.addView(mView);
		}
		addButtons(panel);

		mCover = new FrameLayout(mContext);
		// The cover is a half-transparent black that fills the parent and dims what lies under the
		// dialog.
		mCover.setBackgroundColor(0x80000000);
		mCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelable && mOutsideCancelable) {
					cancel();
				}
			}
		});
		// The cover has to be focusable, and is focused at the end of show(), so that its key
		// listener receives the back key.
		mCover.setFocusableInTouchMode(true);
		mCover.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_BACK) {
					return false;
				}
				// Both the down and the up of back are consumed, so the activity never sees either
				// one, but only the up closes the dialog, and only when mCancelable is true.
				if (event.getAction() == KeyEvent.ACTION_UP && mCancelable) {
					cancel();
				}
				return true;
			}
		});
		// The panel is five sixths of the screen width, for example 900 pixels on a 1080-pixel
		// screen, and is centred in the cover.
		int width = mContext.getResources().getDisplayMetrics().widthPixels * 5 / 6;
		mCover.addView(panel, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mParent.addView(mCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mCover.requestFocus();
	}

	/**
	 * The item list from mItems, mCursor or mAdapter, or null when the dialog has none.
	 */
	private ListView buildList() {
		CharSequence[] items = mItems;
		boolean[] checked = mCheckedItems;
		if (mCursor != null) {
			// getColumnIndexOrThrow throws when a named column is missing; without
			// mIsCheckedColumn every row starts unchecked.
			int label = mCursor.getColumnIndexOrThrow(mLabelColumn);
			int isChecked = mIsCheckedColumn == null ? -1 : mCursor.getColumnIndexOrThrow(mIsCheckedColumn);
			items = new CharSequence[mCursor.getCount()];
			checked = new boolean[items.length];
			// moveToPosition returns false past the last row, which ends the loop after getCount()
			// rows.
			for (int i = 0; mCursor.moveToPosition(i); i++) {
				items[i] = mCursor.getString(label);
				checked[i] = isChecked >= 0 && mCursor.getInt(isChecked) == 1;
			}
		}
		final ListAdapter adapter;
		// A given adapter takes precedence over mItems and the cursor, yet the checked states and
		// choice mode still come from these fields.
		if (mAdapter != null) {
			adapter = mAdapter;
		} else if (items != null) {
			int row = android.R.layout.simple_list_item_1;
			if (mIsMultiChoice) {
				row = android.R.layout.simple_list_item_multiple_choice;
			} else if (mIsSingleChoice) {
				row = android.R.layout.simple_list_item_single_choice;
			}
			adapter = new ArrayAdapter<CharSequence>(mContext, row, items);
		} else {
			return null;
		}
		final ListView list = new ListView(mContext);
		list.setAdapter(adapter);
		if (mIsMultiChoice) {
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// Checked states are applied by position; a null array leaves every row unchecked.
			for (int i = 0; checked != null && i < checked.length; i++) {
				list.setItemChecked(i, checked[i]);
			}
		} else if (mIsSingleChoice) {
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if (mCheckedItem >= 0) {
				list.setItemChecked(mCheckedItem, true);
				list.setSelection(mCheckedItem);
			}
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mIsMultiChoice) {
					// ListView updates a row's check before it calls this listener, so
					// isItemChecked already returns the new state.
					boolean isChecked = list.isItemChecked(position);
					// Only mCheckedItems is kept up to date; the array built from a cursor is
					// local and is not updated.
					if (mCheckedItems != null && position < mCheckedItems.length) {
						mCheckedItems[position] = isChecked;
					}
					if (mOnCheckboxClickListener != null) {
						mOnCheckboxClickListener.onClick(mDialogInterface, position, isChecked);
					}
					return;
				}
				if (mOnClickListener != null) {
					// The item text is the adapter item's String.valueOf, so a row whose item is
					// null is reported as "null".
					mOnClickListener.onClick(mDialogInterface, position, String.valueOf(adapter.getItem(position)));
				}
				// A plain list closes on a click, a single-choice list waits for its buttons.
				if (!mIsSingleChoice) {
					cancel();
				}
			}
		});
		if (mOnItemSelectedListener != null) {
			list.setOnItemSelectedListener(mOnItemSelectedListener);
		}
		return list;
	}

	private void addButtons(LinearLayout panel) {
		// With no button texts there is neither a separator nor an empty bar.
		if (mPositiveButtonText == null && mNegativeButtonText == null && mNeutralButtonText == null) {
			return;
		}
		addLine(panel, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		LinearLayout bar = new LinearLayout(mContext);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		// The buttons run negative, neutral, positive from left to right, and any of them with
		// null text is left out.
		addButton(bar, mNegativeButtonText, mNegativeButtonListener, DialogInterface.BUTTON_NEGATIVE);
		addButton(bar, mNeutralButtonText, mNeutralButtonListener, DialogInterface.BUTTON_NEUTRAL);
		addButton(bar, mPositiveButtonText, mPositiveButtonListener, DialogInterface.BUTTON_POSITIVE);
		panel.addView(bar);
	}

	/**
	 * A button closes the dialog after its listener has run.
	 */
	private void addButton(LinearLayout bar, final CharSequence text,
			final CustomDialogInterface.OnClickListener listener, final int which) {
		if (text == null) {
			return;
		}
		// A vertical separator goes only between two buttons, never before the first one.
		if (bar.getChildCount() > 0) {
			addLine(bar, 1, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		TextView button = newText(text, 16, mBtnTextColor);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(mDialogInterface, which, text);
				}
				cancel();
			}
		});
		// Width 0 with weight 1 splits the bar evenly: two buttons take half the width each.
		bar.addView(button, new LinearLayout.LayoutParams(0, dp(48), 1));
	}

	private TextView newText(CharSequence text, int sp, int color) {
		TextView tv = new TextView(mContext);
		tv.setText(text);
		tv.setTextSize(sp);
		tv.setTextColor(color);
		tv.setPadding(dp(16), dp(12), dp(16), dp(12));
		return tv;
	}

	private void addLine(LinearLayout layout, int width, int height) {
		View line = new View(mContext);
		// Each separator gets its own drawable from the constant state, because one Drawable
		// shared by several views would share its bounds and callback.
		line.setBackgroundDrawable(mLine.getConstantState() != null ? mLine.getConstantState().newDrawable() : mLine);
		layout.addView(line, new LinearLayout.LayoutParams(width, height));
	}

	private int dp(int value) {
		// Adding 0.5 before truncating rounds to the nearest pixel, for example 3 dp at density
		// 1.5 gives (int) 5.0, which is 5.
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
