/*
 * Builds a settings list in which every row is inflated from one layout and then set up by its
 * item type. A row can show a title strip, main, description and selection texts, divider lines
 * and a trailing control: an arrow, a checkbox, a level icon, an animated icon or a ringtone
 * volume slider. Before the first render and before every refresh, modifyDataSource rewrites the
 * shared mDataSource in place. It drops all loose EXTENSIBLE_ITEM entries and re-inserts the
 * mChildItems of each EXTENSIBLE_MAIN whose mSelectStat is true, directly after that main. Click,
 * check and seek handlers pass events to each item's listener. Expandable rows also change item
 * fields, call notifyDataSetChanged to rebuild, and scroll to the affected row.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.SettingsItemType;
import com.galmevo.common.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Item objects are shared by reference between the list and the handlers, so changes a handler
 * makes to mSelectStat or mSelectDesc last across rebuilds.
 */
public class SmartSettingAdapter extends BaseListAdapter<SmartSettingsItem>{

	public SmartSettingAdapter(Context context, List<SmartSettingsItem> dataSource) {
		super(context, dataSource);
		// Expands the list at once, so the first render already shows the children of open mains
		// and none of the stray child entries.
		modifyDataSource();
	}
	 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder and a freshly inflated row are made on every call and convertView is
		// ignored, so every listener below belongs only to this new view.
		final SmartSettingHolder holder = new SmartSettingHolder();
		final View view = View.inflate(mContext, R.layout.item_list_smart_settings, null);
		holder.initView(view);
		final SmartSettingsItem item = mDataSource.get(position);

		// The first row of a group gets a full-width top divider (0dp inset); every other row is
		// inset by 10dp.
		if (item.mFirstItem) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mLineTop.getLayoutParams();
			params.leftMargin = ScreenUtil.dp2px(mContext, 0);
			holder.mLineTop.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mLineTop.getLayoutParams();
			params.leftMargin = ScreenUtil.dp2px(mContext, 10);
			holder.mLineTop.setLayoutParams(params);
		}
		holder.mLineTop.setBackgroundColor(getColor(item.mColorLine));

		// The bottom divider shows only under the last row of a group; the EXTENSIBLE_MAIN and
		// EXTENSIBLE_ITEM cases below may change this.
		if (item.mLastItem) {
			holder.mLineBotton.setVisibility(View.VISIBLE);
			holder.mLineBotton.setBackgroundColor(getColor(item.mColorLine));
		} else {
			holder.mLineBotton.setVisibility(View.GONE);
		}

		// 1. 设置标题数据或隐藏标题视图
		if (TextUtils.isEmpty(item.mTitleDescLeft) && TextUtils.isEmpty(item.mTitleDescRight)) {
			holder.mLlTitleContent.setVisibility(View.GONE);
		} else {
			// The left title is trimmed before display and the right one is not. The right click
			// handler is attached only when the right text is non-empty and a listener exists; it
			// gets the TextView and two nulls.
			holder.mLlTitleContent.setVisibility(View.VISIBLE);
			// 标题内容检查,为空则隐藏文本视图
			checkContent(TextUtils.isEmpty(item.mTitleDescLeft) ? null:item.mTitleDescLeft.trim(),
					holder.mTxtTitleLeft, item.mColorTitleLeft);
			// 处理右侧可点击文本内容
			if (checkContent(item.mTitleDescRight, holder.mTxtTitleRight, item.mColorTitleRight)
					&& item.mTitleRightClickListenr != null) {
				holder.mTxtTitleRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						item.mTitleRightClickListenr.onSelected(holder.mTxtTitleRight, null, null);
					}
				});
			}
		}

		// 2. 设置主要内容数据或隐藏视图
		if (item.mIsLargeItem) {
			// 大标题内容区域
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mTxtContentMain.getLayoutParams();
			// These margins are raw pixels, unlike the other margins, which go through dp2px.
			params.setMargins(0, 15, 0, 5);
			holder.mTxtContentMain.setLayoutParams(params);

			params = (LinearLayout.LayoutParams) holder.mTxtContentDesc.getLayoutParams();
			params.setMargins(0, 0, 0, 15);
			holder.mTxtContentDesc.setLayoutParams(params);
		}

		// The content inset is reset to 0 on every row; the non-arrow EXTENSIBLE_ITEM branch later
		// moves it to 28dp.
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.mLlContentView.getLayoutParams();
		contentParams.leftMargin = ScreenUtil.dp2px(mContext, 0);
		holder.mLlContentView.setLayoutParams(contentParams);
		// 主要内容检查，为空则隐藏文本视图
		checkContent(item.mContentMain, holder.mTxtContentMain, item.mColorContentMain);
		// Each text view is hidden when its string is null or empty; otherwise it is filled and
		// tinted from a color resource id.
		checkContent(item.mContentDesc, holder.mTxtContentDesc, item.mColorContentDesc);
		checkContent(item.mSelectDesc, holder.mTxtSelectDesc, item.mColorSelectDesc);

		// 3. 设置收尾部分数据或视图, 同时设置事件回调
		switch (item.mItemType) {
			// 闹钟铃声设置
			case ALARM_VOICE:
				// The regular content block is swapped for the alarm panel. The string form of
				// mExtraObj must parse as an int for the maximum, and mSelectDesc for the current
				// volume, or Integer.valueOf throws; for example, 15 and "7" give a slider at 7 of
				// 15.
				holder.mRlContentView.setVisibility(View.GONE);
				holder.mLlAlarm.setVisibility(View.VISIBLE);
				holder.mSkRingVolSet.setMax(Integer.valueOf(item.mExtraObj.toString()));
				holder.mSkRingVolSet.setProgress(Integer.valueOf(item.mSelectDesc));
				holder.mTxtRingName.setText(item.mContentMain);

				// 点击铃声名称时回调
				if (item.mItemListener != null) {
					holder.mRlRingName.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A ring-name click passes the fixed pair MIN_VALUE/MAX_VALUE, while
							// the slider call passes the stored volume and the new progress.
							item.mItemListener.onSelected(holder.mRlRingName, Integer.MIN_VALUE, Integer.MAX_VALUE);
						}
					});
					// 主要监听闹钟铃声音量调整滑块
					holder.mSkRingVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Reports only when the touch ends: the old value is parsed from
							// mSelectDesc, which is not updated here, and the new value is the
							// current progress.
							item.mItemListener.onSelected(seekBar, Integer.valueOf(item.mSelectDesc), seekBar.getProgress());
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						}
					});
				}
				break;
			// 显示默认箭头选项列表
			case DEFAULT_MORE:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.GONE);
				holder.mImgVRightIcon.setVisibility(View.VISIBLE);
				holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);

				// Both arguments are resource ids, for the normal and the pressed background; the
				// selector swaps them on touch.
				holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));

				if (item.mItemListener != null) {
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							item.mItemListener.onSelected(holder.mLlRootView,
									item.mContentMain, item.mSelectDesc);
						}
					});
				}
				break;
			// 显示单选框的选项列表
			case SINGLE_CHOICE:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mImgVRightIcon.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.VISIBLE);
				// The checked state is set before any listener is attached, so binding a row never
				// fires the callback.
				holder.mChbSelect.setChecked(item.mSelectStat);

				holder.mRlContentView.setBackgroundColor(getColor(item.mColorItemBg));

				if (item.mItemListener != null) {
					holder.mChbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// The listener receives the previous state (the inverse) and the new
							// state, both boxed as Booleans.
							item.mItemListener.onSelected(holder.mChbSelect, !isChecked, isChecked);
						}
					});
				}
				break;
			// 显示单选框的选项列表
			case SINGLE_CHOICE_PRO:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mImgVRightIcon.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.VISIBLE);
				holder.mChbSelect.setChecked(item.mSelectStat);

				holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));

				// Row clicks here go to a second listener carried in mExtraObj, while checkbox
				// toggles go to mItemListener; a null mExtraObj fails instanceof, so no row
				// handler is set.
				if (item.mExtraObj != null && item.mExtraObj instanceof SmartSettingsItem.OnSelectedListener) {
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							((SmartSettingsItem.OnSelectedListener) item.mExtraObj).onSelected(holder.mLlRootView,
									item.mContentMain, item.mSelectDesc);
						}
					});
				}

				if (item.mItemListener != null) {
					holder.mChbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							item.mItemListener.onSelected(holder.mChbSelect, !isChecked, isChecked);
						}
					});
				}
				break;
			// 无后续操作的默认列表
			case DEFAULT_NONE:
				// A plain row with no trailing control; only the pressed background and the
				// optional click callback apply.
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.GONE);
				holder.mImgVRightIcon.setVisibility(View.GONE);

				holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));

				if (item.mItemListener != null) {
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							item.mItemListener.onSelected(holder.mLlRootView,
									item.mContentMain, item.mSelectDesc);
						}
					});
				}
				break;
			// 可展开的主条目
			case EXTENSIBLE_MAIN:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);

				holder.mRlContentView.setBackgroundColor(getColor(item.mColorItemBg));

				// Only a Boolean true in mExtraObj selects checkbox mode; null, false or any other
				// type selects arrow mode. In both modes mSelectStat means expanded.
				boolean showCheckOpt = item.mExtraObj instanceof Boolean ?
						(Boolean)item.mExtraObj : false;
				if (showCheckOpt) {
					holder.mImgVRightIcon.setVisibility(View.GONE);
					holder.mChbSelect.setVisibility(View.VISIBLE);
					if (item.mSelectStat) {
						holder.mChbSelect.setChecked(true);
						// When the main is expanded its children follow at once, so its bottom
						// divider is hidden.
						holder.mLineBotton.setVisibility(View.GONE);
					} else {
						holder.mChbSelect.setChecked(false);
					}

					holder.mChbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (item.mItemListener != null) {
								item.mItemListener.onSelected(holder.mChbSelect, !isChecked, isChecked);
							}

							// The state must be stored before notifyDataSetChanged, because
							// modifyDataSource reads mSelectStat to decide whether to insert the
							// children.
							item.mSelectStat = isChecked;
							// 改变数据源，刷新数据
							notifyDataSetChanged();
							// Expanding or collapsing only changes the rows after this main, so
							// the position captured at bind time still points at it.
							scrollToPos(position);
						}
					});

				} else {
					holder.mChbSelect.setVisibility(View.GONE);
					holder.mImgVRightIcon.setVisibility(View.VISIBLE);
					if (item.mSelectStat) {
						holder.mImgVRightIcon.setImageResource(R.drawable.ic_extensible_able);
						holder.mLineBotton.setVisibility(View.GONE); // 显示折叠条时，隐藏下分割线
					} else {
						holder.mImgVRightIcon.setImageResource(R.drawable.ic_extensible_unable);
					}
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 改变数据源，刷新数据
							item.mSelectStat = !item.mSelectStat;
							// The flag is flipped before the callback, so the listener receives
							// the new state as the string "true" or "false".
							if (item.mItemListener != null) {
								item.mItemListener.onSelected(holder.mLlRootView, null,
										String.valueOf(item.mSelectStat));
							}

							notifyDataSetChanged();
							scrollToPos(position); // 折叠后滚动到折叠位置
						}
					});
				}
				break;
			// 可展开的子条目
			case EXTENSIBLE_ITEM:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.GONE);

				holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));

				// A Boolean true in mExtraObj makes the child an arrow row like DEFAULT_MORE;
				// otherwise it is a selectable option that shows a check icon when selected.
				if (item.mExtraObj instanceof Boolean ? (Boolean)item.mExtraObj : false) {
					holder.mImgVRightIcon.setVisibility(View.VISIBLE);
					holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);

					if (item.mItemListener != null) {
						holder.mLlRootView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								item.mItemListener.onSelected(holder.mLlRootView,
										item.mContentMain, item.mSelectDesc);
							}
						});
					}
				} else {
					if (item.mSelectStat) {
						holder.mImgVRightIcon.setVisibility(View.VISIBLE);
						holder.mImgVRightIcon.setImageResource(R.drawable.ic_extensible_selected);
					} else {
						holder.mImgVRightIcon.setVisibility(View.INVISIBLE);
					}

					contentParams = (RelativeLayout.LayoutParams) holder.mLlContentView.getLayoutParams();
					// Option children are inset by 28dp. Their top divider moves to 38dp when the
					// previous row is also a child, which needs a row before it: children are only
					// inserted after their main.
					contentParams.leftMargin = ScreenUtil.dp2px(mContext, 28);
					holder.mLlContentView.setLayoutParams(contentParams);

					if (mDataSource.get(position - 1).mItemType == SettingsItemType.EXTENSIBLE_ITEM) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mLineTop.getLayoutParams();
						params.leftMargin = ScreenUtil.dp2px(mContext,38);
						holder.mLineTop.setLayoutParams(params);
					}

					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 数据源切换选择/非选择状态
							int i = position - 1;
							// Walks back to the nearest EXTENSIBLE_MAIN, which owns this child
							// because children sit right after their main. Example: main at 3,
							// children at 4..6; clicking 6 checks 5, 4, 3, stores the child's text
							// as the main's mSelectDesc, collapses the main and scrolls to 3. If
							// no main is found, i ends at -1 and scrollToPos ignores it.
							for ( ; i >=0; i--) {
								SmartSettingsItem smItem = mDataSource.get(i);
								if (smItem.mItemType == SettingsItemType.EXTENSIBLE_MAIN) {
									if (smItem.mItemListener != null) {
										smItem.mItemListener.onSelected(holder.mLlRootView,
												smItem.mSelectDesc, item.mContentMain);
									}

									smItem.mSelectDesc = item.mContentMain;
									smItem.mSelectStat = false;
									break;
								}
							}
							notifyDataSetChanged();
							scrollToPos(i);
						}
					});
				}

				// The bottom divider is shown again when this child is the last row, or when the
				// next row starts a new group and is not itself a child.
				if (position + 1 == getCount()
						|| (position + 1 < getCount()
						&& mDataSource.get(position + 1).mFirstItem
						&& mDataSource.get(position + 1).mItemType != SettingsItemType.EXTENSIBLE_ITEM)) {
					holder.mLineBotton.setVisibility(View.VISIBLE);
				}
				break;
			// 等级默认类型
			case DEFAULT_LEVEL:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.GONE);
				holder.mImgVRightIcon.setVisibility(View.VISIBLE);
				// An Integer in mExtraObj is used as a drawable resource id; anything else falls
				// back to the default icon.
				if (item.mExtraObj != null && item.mExtraObj instanceof Integer) { // 自定义图片
					holder.mImgVRightIcon.setImageResource((Integer) item.mExtraObj);
				} else {
					holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);
				}
				// A negative mExtraValue leaves the drawable's level untouched; zero or more picks
				// a level, for example within a LevelListDrawable.
				if (item.mExtraValue >= 0) {
					holder.mImgVRightIcon.setImageLevel(item.mExtraValue);
				}

				if (item.mItemListener != null) {
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							item.mItemListener.onSelected(holder.mLlRootView,
									item.mContentMain, item.mSelectDesc);
						}
					});
				}

				holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
				break;
			// 选中样式
			case DEFAULT_CHECK:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the icon's space when unselected, so the row's
				// width stays the same whether selected or not.
				holder.mImgVRightIcon.setVisibility(item.mSelectStat ? View.VISIBLE : View.INVISIBLE);
				// Here mExtraValue is a drawable id, unlike DEFAULT_LEVEL where it is a level; 0
				// or less uses the default icon.
				if (item.mExtraValue > 0) { // 自定义图片
					holder.mImgVRightIcon.setImageResource(item.mExtraValue);
				} else {
					holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);
				}

				if (item.mItemListener != null) {
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							item.mItemListener.onSelected(holder.mLlRootView,
									item.mContentMain, item.mSelectDesc);
						}
					});
				}

				holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
				break;
			// 动画默认类型
			case DEFAULT_ANIMA:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.GONE);
				holder.mImgVRightIcon.setVisibility(View.VISIBLE);
				if (item.mExtraObj != null && item.mExtraObj instanceof Integer) { // 自定义图片
					holder.mImgVRightIcon.setImageResource((Integer) item.mExtraObj);
				} else {
					holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);
				}

				if (item.mExtraAnimation != null) { // 自定义动画
					// Because the row is re-inflated on every bind, the animation starts again on
					// each rebuild.
					holder.mImgVRightIcon.startAnimation(item.mExtraAnimation);
				}

				if (item.mItemListener != null) {
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							item.mItemListener.onSelected(holder.mLlRootView,
									item.mContentMain, item.mSelectDesc);
						}
					});
				}

				holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
				break;
			// Other types get no trailing setup and keep the layout defaults.
			default:
				break;
		}

		return view;
	}

	// --------------------------------------------------------------------
	// 工具函数
	// --------------------------------------------------------------------

	private StateListDrawable getItemSelector(int bgColor, int pressColor) {
		// Resources.getDrawable also accepts color resources and returns a ColorDrawable for them.
		StateListDrawable stateDrawable = new StateListDrawable();
		Drawable normal = mContext.getResources().getDrawable(bgColor);
		Drawable pressed = mContext.getResources().getDrawable(pressColor);
		// The pressed state must be added first: StateListDrawable uses the first matching entry,
		// and the empty state set matches every state, so putting it first would hide the pressed
		// look.
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
		stateDrawable.addState(new int[]{}, normal);
		return stateDrawable;
	}

	final void scrollToPos(int pos) {
		// Out-of-range positions are ignored, including the -1 the backward search can produce,
		// and nothing happens when no list view is set.
		if (mListView != null && pos >= 0 && pos < getCount()) {
			mListView.smoothScrollToPosition(pos);
		}
	}

	private int getColor(int rid) {
		// Turns a color resource id into a packed ARGB int for setTextColor and
		// setBackgroundColor.
		return mContext.getResources().getColor(rid);
	}

	@Override 
	public void notifyDataSetChanged() {
		// The list is rebuilt before the base notification, so getView binds against the updated
		// rows.
		modifyDataSource();
		super.notifyDataSetChanged();
	}

	private void modifyDataSource() {
		// Builds a new list and copies it back into the same mDataSource object. Existing child
		// entries are always dropped and re-added from mChildItems, so repeated calls never
		// duplicate them. Example: [A(open; x, y), x, y, B] gives the same list again, and closing
		// A gives [A, B].
		List<SmartSettingsItem> newSource = new ArrayList<SmartSettingsItem>();
		for (SmartSettingsItem item : mDataSource) {
			if (item.mItemType == SettingsItemType.EXTENSIBLE_MAIN) {
				if (item.mSelectStat) { // 扩展main条目状态为选中状态时，取出数据中的选中值，作为子项数据加入数据源
					newSource.add(item);
					newSource.addAll(checkSelectedItem(item.mSelectDesc, item.mChildItems));
				} else {
					newSource.add(item);
				}
			} else if (item.mItemType != SettingsItemType.EXTENSIBLE_ITEM) {
				newSource.add(item);
			}
		}

		mDataSource.clear();
		mDataSource.addAll(newSource);
	}

	// 检查储存的数据源，将选中状态的值对应实际选中值
	private List<SmartSettingsItem> checkSelectedItem(String selectValue, List<SmartSettingsItem> newSource) {
		// Marks only the children whose mContentMain equals selectValue and clears the rest; an
		// empty selection clears all. The same objects are returned in a new list. An open main
		// must have non-null mChildItems, since size() is read here.
		List<SmartSettingsItem> subItems = new ArrayList<SmartSettingsItem>(newSource.size());
		for (SmartSettingsItem itemSub : newSource) {
			if (!TextUtils.isEmpty(selectValue) && selectValue.equals(itemSub.mContentMain)) {
				itemSub.mSelectStat = true;
			} else {
				itemSub.mSelectStat = false;
			}

			subItems.add(itemSub);
		}

		return subItems;
	}

	/**
	 * check传入的内容是否为空，为空则隐藏文本视图
	 * @param content       文本内容
	 * @param textView  textView
	 * @param color     文本颜色
	 * @return :true:内容不为空 /false:内容为空
	 */
	private boolean checkContent(String content, TextView textView, int color) {
	    // True means the text was shown; the title branch uses this to decide whether the
	    // right-side click handler is attached.
	    boolean result = true;
		if (TextUtils.isEmpty(content)) {
			textView.setVisibility(View.GONE);
			result = false;
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(content);
			textView.setTextColor(getColor(color));
		}

		return result;
	}

	/**
	 * Holds direct references to one inflated row's views. initView must run before getView reads
	 * any field, or the fields stay null.
	 */
	@SuppressWarnings("unused")
	class SmartSettingHolder {
		public LinearLayout mLlRootView = null;
		public RelativeLayout mRlContentView = null;
		public LinearLayout mLlContentView = null;
		public TextView mTxtTitleLeft = null;
		public TextView mTxtTitleRight = null;
		public LinearLayout mLlTitleContent = null;
		public View mLineTop = null;
		public TextView mTxtContentMain = null;
		public TextView mTxtContentDesc = null;
		public TextView mTxtSelectDesc = null;
		public CheckBox mChbSelect = null;
		public ImageView mImgVRightIcon = null;
		public View mLineBotton = null;
		public LinearLayout mLlAlarm = null;
		public SeekBar mSkRingVolSet = null;
		public TextView mTxtRingName = null;
		public RelativeLayout mRlRingName = null;

		/**
		 * item条目中相关控件的初始化设置
		 */
		public void initView(View view) {
			mLlRootView = (LinearLayout)view.findViewById(R.id.ll_item_root);
			mRlContentView = (RelativeLayout) view.findViewById(R.id.rl_item_content);
			mLlContentView = (LinearLayout) view.findViewById(R.id.ll_item_content);
			mLlTitleContent = (LinearLayout) view.findViewById(R.id.ll_item_title_content);
			mTxtTitleLeft = (TextView) view.findViewById(R.id.txt_item_title_left);
			mTxtTitleRight = (TextView) view.findViewById(R.id.txt_item_title_right);

			mLineTop = (View) view.findViewById(R.id.line_item_top);
			// The top divider is always shown; getView only changes its inset and color.
			mLineTop.setVisibility(View.VISIBLE);
			mTxtContentMain = (TextView) view.findViewById(R.id.txt_item_content);
			mTxtContentDesc = (TextView) view.findViewById(R.id.txt_item_content_desc);
			mTxtSelectDesc = (TextView) view.findViewById(R.id.txt_item_selected_desc);
			mChbSelect = (CheckBox) view.findViewById(R.id.chb_item_selected);
			mImgVRightIcon = (ImageView) view.findViewById(R.id.imgV_item_icon);
			mLineBotton = (View) view.findViewById(R.id.line_item_bottom);

			mLlAlarm = (LinearLayout) view.findViewById(R.id.ll_item_alarm_voice);
			mSkRingVolSet = (SeekBar) view.findViewById(R.id.magnet_ring_set_vol);
			mTxtRingName = (TextView) view.findViewById(R.id.magnet_ring_name);
			mRlRingName = (RelativeLayout) view.findViewById(R.id.magnet_ring_set);
		}
	}
}
