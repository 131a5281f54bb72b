/*
 * Binds device entries into an expandable swipe list, with group headers from getGroupView and
 * device rows from getChildView. Both reuse a DevViewHolder kept in the row tag. They fill the
 * icon, text lines and right-side widgets, then ask the holder to build the swipe-revealed action
 * slots and pass their pixel width to setSlideWidth before wiring the slot clicks. When
 * isShowEmptyGroup says a header should be hidden, a zero-size placeholder is returned and its
 * group is forced open. The value given to setFrom changes which headers are hidden.
 */
package com.galmevo.deviceslist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.data.SlipItemData;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.label.DevLabelItem;

import java.util.BitSet;
import java.util.List;

/**
 * Group and child entries are both DevLabelItem. mGroupList, mChildList, mSwipeListView, mContext,
 * mIndexOffset and the group and child swipe listeners are inherited from BaseSwipeAdapter.
 */
public class DevListAdapter extends BaseSwipeAdapter<DevLabelItem, DevLabelItem> {
    /**
     * A header whose group has fewer children than this may be hidden by isShowEmptyGroup. For
     * WuGroup.GROUP_AIRPLUG_ENH groups the limit doubles when Config.IS_SUPPORT_WUKONG_PANEL is
     * on.
     */
    public static final int THRESHOLD_SHOW_GROUP = 3;
    /**
     * Values for setFrom: FROM_DEV_LIST hides small normal and LAN groups, FROM_GW_BELONG hides
     * LAN-scan groups and FROM_SINGLE_LIST hides every header.
     */
    public static final int FROM_DEV_LIST = 1;
    public static final int FROM_GW_BELONG = 2;
    public static final int FROM_SINGLE_LIST = 3; // 单设备

    OnItemRightTextClickListener mRightTxtClickListener = null;
	OnItemRightImgClickListener mRightImgClickListener = null;

    /**
     * Stays 0 until setFrom is called; then no source-specific rule in isShowEmptyGroup matches,
     * and only the type-based rules apply.
     */
    private int fromWhere = 0;

	public interface OnItemRightTextClickListener {
		public void onItemRightTextClick(DevLabelItem item);
	}
	public interface OnItemRightImgClickListener {
		public void onItemRightImgClick(DevLabelItem item, int position);
	}

	/**
	 * mIndexOffset becomes 1 when isExistFirstItem is true and 0 otherwise; this class never reads
	 * it again.
	 */
	public DevListAdapter(Context context, boolean isExistFirstItem, List<DevLabelItem> groupList, List<List<DevLabelItem>> childList) {
        super(context, groupList, childList);
        if (isExistFirstItem) {
            mIndexOffset = 1;
        }else {
            mIndexOffset = 0;
        }
	}

	public void setFrom(int from) {
	    this.fromWhere = from;
	}

	public void setRightImgClickListener(OnItemRightImgClickListener listener) {
		mRightImgClickListener = listener;
	}

	public void setRightTextClickListener(OnItemRightTextClickListener listener) {
		mRightTxtClickListener = listener;
	}

    /**
     * Returns true when the header should be replaced by the invisible placeholder. The branches
     * are checked in order and the first match wins. Example: a normal group with 2 children in
     * FROM_DEV_LIST is hidden, while one with 3 children is shown.
     */
    private boolean isShowEmptyGroup(DevLabelItem marker, int groupPosition) {
        boolean isEmpty = false;
        if (marker.devType == DevLabelItem.TYPE_DEV_SINGLE || fromWhere == FROM_SINGLE_LIST) {
            isEmpty = true;
        } else {
            // Example: with panel support off the limit is 3, so an enhanced group with 2 children
            // is hidden. With it on the limit is 6, so 5 children still hide the header.
            int numLimit = Config.IS_SUPPORT_WUKONG_PANEL ? THRESHOLD_SHOW_GROUP*2 : THRESHOLD_SHOW_GROUP;
            if (marker.wuDev != null
                    && marker.wuDev.getDevGroup() == WuGroup.GROUP_AIRPLUG_ENH
                    && getChildrenCount(groupPosition) < numLimit) {
                isEmpty = true;
                //悟空子设备在分组中需要单独处理
            } else if (fromWhere == FROM_GW_BELONG && marker.devType == DevLabelItem.TYPE_DEV_SCAN_LAN) {
                isEmpty = true;
            } else if (marker.devType == DevLabelItem.TYPE_DEV_DIS_GW_DEV) {
                isEmpty = true;
            }else {
                // Below the threshold, unbound groups are hidden from any source, but normal and
                // LAN groups only when fromWhere is FROM_DEV_LIST.
                if (getChildrenCount(groupPosition) < THRESHOLD_SHOW_GROUP &&
                        (marker.devType == DevLabelItem.TYPE_DEV_UNBIND ||
                                (fromWhere == FROM_DEV_LIST && (marker.devType == DevLabelItem.TYPE_DEV_NORMAL || marker.devType == DevLabelItem.TYPE_DEV_SCAN_LAN)))) {
                    isEmpty = true;
                }
            }
        }

        return isEmpty;
    }

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		DevViewHolder viewHolder;
        // A String tag marks the placeholder view. Casting it to DevViewHolder would fail, so a
        // real row is inflated instead.
        if (convertView == null || convertView.getTag() instanceof String) {
            convertView = View.inflate(mContext, R.layout.item_list_new_dev, null);		
            viewHolder = new DevViewHolder(mContext, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DevViewHolder) convertView.getTag();			
        }
        // Applied on every bind, so both fresh and recycled rows get the current selector style.
        AppStyleManager.setListItemClickSelectorStyle(mContext, viewHolder.bar);

        final DevLabelItem marker = mGroupList.get(groupPosition);

        // 不需要显示的一组，反复出现的一级分组都返回空视图
        if (isShowEmptyGroup(marker, groupPosition)) {
            // The placeholder has 0x0 layout params and GONE visibility, so the header takes no
            // space.
            convertView = new View(mContext);
            convertView.setTag("EmptyView");
            convertView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
            convertView.setVisibility(View.GONE);
            if (null != mSwipeListView) {
                // Expanding the hidden header's group keeps its children visible even though the
                // header cannot be tapped.
                mSwipeListView.expandGroup(groupPosition);
            }
            // A width of 0 gives the hidden header no swipe menu. Here childPosition -1 denotes
            // the group row itself.
            setSlideWidth(groupPosition, -1, 0);
            Log.Activity.e("zzzzzz create empty view,groupPosition = " + groupPosition);
            return convertView;
        }

        // Header rows never show these views, and a recycled child row may have left them visible.
        viewHolder.imgVLine1.setVisibility(View.GONE);
        viewHolder.txtLine3.setVisibility(View.GONE);
        viewHolder.imgvLabel.setVisibility(View.GONE);

		viewHolder.imgIcon.setImageRid(marker.devBigIcon);
        if (marker.devIconColor != 0)
            viewHolder.imgIcon.setColors(marker.devIconColor, marker.devIconColor);

		if (marker.devRightArrowExist)
		    viewHolder.imgVArrow.setVisibility(View.VISIBLE);
		else
		    viewHolder.imgVArrow.setVisibility(View.INVISIBLE);
		if (marker.devRightIconRid != 0) {
			viewHolder.imgVRight.setVisibility(View.VISIBLE);
			viewHolder.imgVRight.setImageResource(marker.devRightIconRid);
			viewHolder.imgVRight.setColorFilter(DevLabelItem.getRightImgColor(mContext, marker));
		} else {
		    viewHolder.imgVRight.setVisibility(View.GONE);
		}

		//设置右文本
		if (TextUtils.isEmpty(marker.devRightDesc)) {
			viewHolder.txtRight.setVisibility(View.GONE);
		} else {
			viewHolder.txtRight.setVisibility(View.VISIBLE);
			viewHolder.txtRight.setText(marker.devRightDesc);
		}
		
		//设置右侧图标点击事件
		if (mRightImgClickListener != null && marker.devRightIconRid != 0) {
			viewHolder.imgVRight.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The group position is passed as the position argument.
					mRightImgClickListener.onItemRightImgClick(marker, groupPosition);
				}
			});
		}
		//设置右侧文本点击事件
		if (mRightTxtClickListener != null && ! TextUtils.isEmpty(marker.devRightDesc)) {
			viewHolder.txtRight.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					mRightTxtClickListener.onItemRightTextClick(marker);
				}
			});
		}

        if (null != mSwipeListView) {
            // Runs on every bind of a visible header, the counterpart of the expand done for
            // hidden headers above.
            mSwipeListView.collapseGroup(groupPosition);
        }

		// Builds the swipe slots for this header and returns their total width in pixels. That
		// width is recorded for the header under childPosition -1.
		int widthSR = viewHolder.initSlideItemWidth(mContext, marker);
		setSlideWidth(groupPosition, -1, widthSR);
		//设置滑动右侧添加监听操作
		viewHolder.setSlideItemClick(mGroupSwipeItemClickListener, marker);

		viewHolder.txtLine1.setText(marker.devMainContent);
		viewHolder.txtLine1.setTextColor(mContext.getResources().getColor(R.color.main_color));
		viewHolder.vLine.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.vLine.getLayoutParams();
        // The first header's divider runs full width; every later divider is indented by 16dp.
        if (groupPosition == 0) {
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.leftMargin = ScreenUtil.dp2px(mContext, 16);
        }
		
		// For normal and gateway groups, isAlarm 0 or 1 shows the online count. For example,
		// onlineDevNum 2 and totalDevNum 5 give the online label followed by " 2/5". Other values
		// use devDescState instead.
		if (marker.devType == DevLabelItem.TYPE_DEV_NORMAL || marker.devType == DevLabelItem.TYPE_DEV_GW_DEV) {
		    if (marker.isAlarm == 1 || marker.isAlarm == 0) {
		        viewHolder.txtLine2.setText(mContext.getString(R.string.sys_dev_state_online) + " "
		                + marker.onlineDevNum + "/" + marker.totalDevNum);
		    } else {
		        if (!TextUtils.isEmpty(marker.devDescState)) {
		            viewHolder.txtLine2.setText(marker.devDescState);
		        }
		    }
		} else if (marker.devType == DevLabelItem.TYPE_DEV_UNBIND) {
			viewHolder.txtLine2.setText(marker.totalDevNum + mContext.getString(R.string.f_list_unbind_num));
		} else if (marker.devType == DevLabelItem.TYPE_DEV_SCAN_LAN) {
			// Each literal "X" in the LAN-count string is replaced by the device total. For
			// example, with totalDevNum 4 the "X" becomes "4".
			viewHolder.txtLine2.setText(mContext.getString(R.string.f_list_lan_num).replaceAll("X", "" + marker.totalDevNum));
		}
		
		// Falls back to the connecting text when none of the branches above produced line-2 text.
		if (TextUtils.isEmpty(viewHolder.txtLine2.getText().toString())) {
			viewHolder.txtLine2.setText(mContext.getString(R.string.sys_connecting));
		}
		viewHolder.txtLine2.setTextColor(marker.devDescStateColor);
        return convertView;
	}

    @Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		DevViewHolder viewHolder;
        // Same recycling rule as headers, so a placeholder is never reused as a device row.
        if (convertView == null || convertView.getTag() instanceof String) {
            convertView = View.inflate(mContext, R.layout.item_list_new_dev, null);		
            viewHolder = new DevViewHolder(mContext, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DevViewHolder) convertView.getTag();			
        }
        AppStyleManager.setListItemClickSelectorStyle(mContext, viewHolder.bar);

        // Children are indexed first by group and then by position inside that group.
        final DevLabelItem marker = mChildList.get(groupPosition).get(childPosition);

        //设置大图标
		viewHolder.imgIcon.setImageRid(marker.devBigIcon);
        if (marker.devIconColor != 0)
            viewHolder.imgIcon.setColors(marker.devIconColor, marker.devIconColor);

		viewHolder.imgVLine1.setVisibility(View.GONE);
		viewHolder.txtLine1.setText(marker.devMainContent);
		//设置状态描述
		if (TextUtils.isEmpty(marker.devDescState)) {
			viewHolder.txtLine2.setText(mContext.getString(R.string.sys_connecting));
		} else {
			viewHolder.txtLine2.setText(marker.devDescState);
		}

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.vLine.getLayoutParams();
        // Only the first child of the first group gets a full-width divider; all other child rows
        // indent it by 16dp.
        if (groupPosition == 0 && childPosition == 0) {
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.leftMargin = ScreenUtil.dp2px(mContext, 16);
        }

		//设置标签
		if (marker.devExistLabel) {
		    viewHolder.imgvLabel.setVisibility(View.VISIBLE);
		    viewHolder.imgvLabel.setColorFilter(mContext.getResources().getColor(R.color.label_icon_color));
		} else {
		    viewHolder.imgvLabel.setVisibility(View.GONE);
		}
		
		//设置第3行文本
		if (TextUtils.isEmpty(marker.devRealTimeState)) {
			viewHolder.txtLine3.setVisibility(View.GONE);
		} else {
			viewHolder.txtLine3.setVisibility(View.VISIBLE);
			viewHolder.txtLine3.setText(marker.devRealTimeState);
		}
		
		//设置右图标
		if (marker.devRightIconRid != 0) {
			viewHolder.imgVRight.setVisibility(View.VISIBLE);
			viewHolder.imgVRight.setImageResource(marker.devRightIconRid);
			viewHolder.imgVRight.setColorFilter(DevLabelItem.getRightImgColor(mContext, marker));
		} else {
		    viewHolder.imgVRight.setVisibility(View.GONE);
		}
		
		//设置右文本
		if (TextUtils.isEmpty(marker.devRightDesc)) {
			viewHolder.txtRight.setVisibility(View.GONE);
		} else {
			viewHolder.txtRight.setVisibility(View.VISIBLE);
			viewHolder.txtRight.setText(marker.devRightDesc);
		}
		
		//设置右箭头
		if (marker.devRightArrowExist)
		    viewHolder.imgVArrow.setVisibility(View.VISIBLE);
		else
		    viewHolder.imgVArrow.setVisibility(View.INVISIBLE);

		int widthSR = viewHolder.initSlideItemWidth(mContext, marker); //表示右侧侧滑添加
		// Stored per group and child pair, so each row keeps its own swipe width.
		setSlideWidth(groupPosition, childPosition, widthSR);
		viewHolder.setSlideItemClick(mChildSwipeItemClickListener, marker);

		//设置右侧图标点击事件
		if (mRightImgClickListener != null && marker.devRightIconRid != 0) {
			viewHolder.imgVRight.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Child rows also report groupPosition, not childPosition.
					mRightImgClickListener.onItemRightImgClick(marker, groupPosition);
				}
			});
		}
		//设置右侧文本点击事件
		if (mRightTxtClickListener != null && ! TextUtils.isEmpty(marker.devRightDesc)) {
			viewHolder.txtRight.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					mRightTxtClickListener.onItemRightTextClick(marker);
				}
			});
		}
		viewHolder.txtLine2.setTextColor(marker.devDescStateColor);
        return convertView;  
	}

	/**
	 * Caches the views of item_list_new_dev, shared by header and child rows. It holds four swipe
	 * slots, each a container with an image and a label, which initSlideItemWidth fills and
	 * setSlideItemClick wires.
	 */
	static class DevViewHolder {
		public                  View        bar       = null;
		public                  View        rootView  = null;
		public                  View        vLine     = null;        // 控件
		public                  BaseButton  imgIcon   = null;        // 控件
		public                  BaseButton  imgVLine1 = null;        // 控件
		public                  TextView    txtLine1  = null;        // 控件
		public                  TextView    txtLine2  = null;        // 控件
		public                  TextView    txtLine3  = null;        // 控件
		public                  ImageView   imgvLabel = null;        // 控件
		public                  ImageView   imgVRight = null;        // 控件
		public                  TextView    txtRight  = null;        // 控件
		public                  ImageView   imgVArrow = null;        // 控件

		// 滑动窗口
		public                  LinearLayout slideLlContainer1 = null;
		public                  ImageView    slideImgVItem1    = null;
		public                  TextView     slideTxtItem1     = null;
		public                  LinearLayout slideLlContainer2 = null;
		public                  ImageView    slideImgVItem2    = null;
		public                  TextView     slideTxtItem2     = null;
		public                  LinearLayout slideLlContainer3 = null;
		public                  ImageView    slideImgVItem3    = null;
		public                  TextView     slideTxtItem3     = null;
		public                  LinearLayout slideLlContainer4 = null;
		public                  ImageView    slideImgVItem4    = null;
		public                  TextView     slideTxtItem4     = null;

		/**
		 * Makes the left icon square by copying its height into its width, with a 16dp left margin
		 * and 10dp top and bottom margins. The icon is non-clickable, so taps fall through to the
		 * row.
		 */
		public DevViewHolder(Context context, View rootView) {
			this.rootView = rootView;
            bar = this.rootView.findViewById(R.id.lin_list_new_bar);
			imgIcon = (BaseButton) this.rootView.findViewById(R.id.baseBtn_newlist_left_img);
            imgIcon.setColor(context.getResources().getColor(R.color.read_gray));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgIcon.getLayoutParams();
            layoutParams.width = layoutParams.height;
            layoutParams.leftMargin = ScreenUtil.dp2px(context, 16);
            layoutParams.topMargin = ScreenUtil.dp2px(context, 10);
            layoutParams.bottomMargin = ScreenUtil.dp2px(context, 10);
            imgIcon.setLayoutParams(layoutParams);
            imgIcon.setShape(3);
            imgIcon.setStyle(2);
            imgIcon.setClickable(false);

            vLine = this.rootView.findViewById(R.id.v_new_dev_line);
			imgVLine1 = (BaseButton) this.rootView.findViewById(R.id.img_newlist_line1);
			txtLine1 = (TextView) this.rootView.findViewById(R.id.txt_newlist_line1);
			txtLine2 = (TextView) this.rootView.findViewById(R.id.txt_newlist_mid_line2);
			txtLine3 = (TextView) this.rootView.findViewById(R.id.txt_newlist_mid_line3);
			imgvLabel = (ImageView) this.rootView.findViewById(R.id.imgv_newlist_label_exist);
			imgVRight = (ImageView) this.rootView.findViewById(R.id.img_newlist_right);
			txtRight = (TextView) this.rootView.findViewById(R.id.txt_newlist_right);
			imgVArrow = (ImageView) this.rootView.findViewById(R.id.img_newlist_right_arrow);
			
			//滑动窗口设置
			slideLlContainer1 = (LinearLayout) this.rootView.findViewById(R.id.slide_container_1);
			slideImgVItem1    = (ImageView) this.rootView.findViewById(R.id.slide_img1);
			slideTxtItem1    = (TextView) this.rootView.findViewById(R.id.slide_text1);
			slideLlContainer2 = (LinearLayout) this.rootView.findViewById(R.id.slide_container_2);
			slideImgVItem2   = (ImageView) this.rootView.findViewById(R.id.slide_img2);
			slideTxtItem2   = (TextView) this.rootView.findViewById(R.id.slide_text2);
			slideLlContainer3 = (LinearLayout) this.rootView.findViewById(R.id.slide_container_3);
			slideImgVItem3    = (ImageView) this.rootView.findViewById(R.id.slide_img3);
			slideTxtItem3    = (TextView) this.rootView.findViewById(R.id.slide_text3);
			slideLlContainer4 = (LinearLayout) this.rootView.findViewById(R.id.slide_container_4);
			slideImgVItem4    = (ImageView) this.rootView.findViewById(R.id.slide_img4);
			slideTxtItem4    = (TextView) this.rootView.findViewById(R.id.slide_text4);
			
			int labelColor = context.getResources().getColor(R.color.black_20);
            imgvLabel.setColorFilter(labelColor);
		}

		//初始化滑动窗口并返回窗口WRAP_CONTENT宽度
		private int initSlideItemWidth(Context context, DevLabelItem item) {
			int width = 0;
			DevInfo deviceType = item.devInfo;

			//要过滤局域网设备数目的Item   与未绑定列表
			if (item.devType == DevLabelItem.TYPE_DEV_SCAN_LAN || item.devType == DevLabelItem.TYPE_DEV_UNBIND) {
				return width;
			}

			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(deviceType);
			if (item.groupType == DevLabelItem.TYPE_GROUP_DEV) {
				int item1 = 0;
				int item2 = 0;
				// devAttr 2 or 3 selects group actions 1 and 2, and devAttr 1 selects 8 and 9. Any
				// other value leaves both at 0, so the block is skipped and the width stays 0.
				if (item.devAttr == 2 || item.devAttr == 3) {
					item1 = 1;
					item2 = 2;
				} else if (item.devAttr == 1) {
					item1 = 8;
					item2 = 9;
				}
				if (item1 != 0 && item2 != 0) {
					slideLlContainer1.setVisibility(View.VISIBLE);
					slideLlContainer2.setVisibility(View.VISIBLE);
					slideLlContainer3.setVisibility(View.GONE);
					slideLlContainer4.setVisibility(View.GONE);
					SlipItemData item1Data = wuDev.getGroupSlipItemByAction(context, item1);
					LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) slideLlContainer1.getLayoutParams();
					layoutParams1.width = ScreenUtil.dp2px(context, 70);
					slideLlContainer1.setLayoutParams(layoutParams1);
					slideLlContainer1.setBackgroundResource(item1Data.mBgColor);
					slideImgVItem1.setImageResource(item1Data.mImgId);
					slideImgVItem1.setColorFilter(0xffffffff);
					slideTxtItem1.setText(item1Data.mDesc);
					width += layoutParams1.width;
					SlipItemData item2Data = wuDev.getGroupSlipItemByAction(context, item2);
					LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) slideLlContainer2.getLayoutParams();
					layoutParams2.width = ScreenUtil.dp2px(context, 70);
					slideLlContainer2.setLayoutParams(layoutParams2);
					slideLlContainer2.setBackgroundResource(item2Data.mBgColor);
					slideImgVItem2.setImageResource(item2Data.mImgId);
					slideImgVItem2.setColorFilter(0xffffffff);
					slideTxtItem2.setText(item2Data.mDesc);
					width += layoutParams2.width;
				}
			} else if (wuDev != null ) {
				//获取菜单项，从右向左确定每个菜单的位置
				BitSet menuBs = wuDev.getSlideActions(deviceType);
				int[] menuIndex = new int[menuBs.cardinality()];
				int menuId = 0;
				// Bits 16 down to 0 are collected high to low, then the array is reversed into
				// ascending order. For example, set bits {2, 5, 9} collect as [9, 5, 2] and
				// reverse to [2, 5, 9], so slot 1 gets action 2.
				for (int i=16; i>=0; i--) {
					if (menuBs.get(i)) {
						menuIndex[menuId++] = i;
					}
				}
				for (int j=0; j < menuIndex.length/2; j++) {
					int temp = menuIndex[j];
					menuIndex[j] = menuIndex[menuIndex.length-1-j];
					menuIndex[menuIndex.length-1-j] = temp;
				}

				// All four slots are hidden first, so slots shown for a previous item on a
				// recycled row do not linger.
				slideLlContainer1.setVisibility(View.GONE);
				slideLlContainer2.setVisibility(View.GONE);
				slideLlContainer3.setVisibility(View.GONE);
				slideLlContainer4.setVisibility(View.GONE);

				// Only four slots exist; with more than four actions the fifth onward are not
				// shown.
				for (int i=0; i < menuIndex.length && i < 4; i++) {
					ImageView slideImgV = null;
					LinearLayout slideLlContainer = null;
					TextView slideText = null;
					if (i == 0) {
						slideImgV = slideImgVItem1;
						slideText = slideTxtItem1;
						slideLlContainer = slideLlContainer1;
					} else if (i == 1) {
						slideImgV = slideImgVItem2;
						slideText = slideTxtItem2;
						slideLlContainer = slideLlContainer2;
					} else if (i == 2) {
						slideImgV = slideImgVItem3;
						slideText = slideTxtItem3;
						slideLlContainer = slideLlContainer3;
					} else if (i == 3) {
						slideImgV = slideImgVItem4;
						slideText = slideTxtItem4;
						slideLlContainer = slideLlContainer4;
					}

					SlipItemData slipData =  wuDev.getSlipItemByAction(context, item.devInfo, menuIndex[i]);
					// A null result leaves that slot hidden and adds no width. Later actions still
					// use their own slot numbers, so visible slots are not packed together.
					if (slipData != null) {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) slideLlContainer.getLayoutParams();
						layoutParams.width = ScreenUtil.dp2px(context, 70);
						slideLlContainer.setLayoutParams(layoutParams);
						slideLlContainer.setBackgroundResource(slipData.mBgColor);
						slideImgV.setImageResource(slipData.mImgId);
						slideImgV.setColorFilter(0xffffffff);
						slideText.setText(slipData.mDesc);
						slideText.setTextColor(0xffffffff);
						slideLlContainer.setVisibility(View.VISIBLE);

						width += layoutParams.width;
					}
				}
			}

			return width;
		}

		//具体子项视图事件实现
		private void setSlideItemClick(final BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> listener, final DevLabelItem item) {
			if (listener == null
			        || item.devType == DevLabelItem.TYPE_DEV_UNBIND
			        || item.devType == DevLabelItem.TYPE_DEV_SCAN_LAN) {
				return;
			} else {
				// Group rows get exactly two handlers, indices 0 and 1, matching the two slots
				// built in initSlideItemWidth.
				if (item.groupType == DevLabelItem.TYPE_GROUP_DEV) {
					slideLlContainer1.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							// The label is read when the click happens, so it reflects whatever
							// initSlideItemWidth last wrote to the slot.
							String desc = slideTxtItem1.getText().toString().trim();
							listener.onItemClick(item, 0, desc);
						}
					});
					slideLlContainer2.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							String desc = slideTxtItem2.getText().toString().trim();
							listener.onItemClick(item, 1, desc);
						}
					});
				} else {
					WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(item.devInfo);
					if (wuDev != null) {
						// Rebuilds the same ascending action order as initSlideItemWidth, so each
						// handler's index lines up with the slot that shows it.
						BitSet menuBs = wuDev.getSlideActions(item.devInfo);
						int[] menuIndex = new int[menuBs.cardinality()];
						int menuId = 0;
						for (int i=16; i>=0; i--) {
							if (menuBs.get(i)) {
								menuIndex[menuId++] = i;
							}
						}
						for (int j=0; j < menuIndex.length/2; j++) {
							int temp = menuIndex[j];
							menuIndex[j] = menuIndex[menuIndex.length-1-j];
							menuIndex[menuIndex.length-1-j] = temp;
						}

						// 超过4项时沿用上一个滑动项
						int index = 0;
						TextView slideText = null;
						LinearLayout slideLlContainer = null;
						for (int i=0; i < menuIndex.length; i++) {
							if (i == 0) {
								index = 0;
								slideText = slideTxtItem1;
								slideLlContainer = slideLlContainer1;
							} else if (i == 1) {
								index = 1;
								slideText = slideTxtItem2;
								slideLlContainer = slideLlContainer2;
							} else if (i == 2) {
								index = 2;
								slideText = slideTxtItem3;
								slideLlContainer = slideLlContainer3;
							} else if (i == 3) {
								index = 3;
								slideText = slideTxtItem4;
								slideLlContainer = slideLlContainer4;
							}
							// The listener receives the slot index 0 to 3, not the action bit
							// number stored in menuIndex.
							slideLlContainer.setOnClickListener(new SlideItemClickListener(this, slideText, listener, item, index));
						}
					}
				}
			}
		}
	}
	
}
