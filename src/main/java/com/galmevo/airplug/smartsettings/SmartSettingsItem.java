/*
 * Describes one row of a smart-settings list as a plain data holder whose public fields a list
 * renderer reads directly. Instances are created only through the static builders, and each
 * builder sets a SettingsItemType tag plus the fields that type uses. Optional calls such as
 * setTitleMsg, setColorItem, setLastItem or setAnimation can then adjust the row before it is
 * shown. The untyped mExtraObj carries different data depending on the builder: a boxed image id,
 * a Boolean, a maximum count or a second listener. A reader must therefore cast it according to
 * mItemType.
 */
package com.galmevo.airplug.smartsettings;

import android.view.View;
import android.view.animation.Animation;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面每一项的类型
 * @param <T> 根据不同类型的数据回调, 这里的T决定了
 */
public class SmartSettingsItem<T>{
	/** 列表类型*/
	public SettingsItemType mItemType = SettingsItemType.DEFAULT_MORE;
	/** 标题(左) */
	public String mTitleDescLeft = null;
	/** 标题(右) */
	public String mTitleDescRight = null;
	/** 内容 */
	public String mContentMain = null;
	/** 辅助信息, 一般是备注 */
	public String mContentDesc = null;
	/** 右侧信息, 用于显示内容 */
	public String mSelectDesc = null;
	/** 此项是否可选, 选中状态等可用性 */
	public boolean mSelectStat = false;
	/** 附加子元素 */
	public List<SmartSettingsItem> mChildItems = null;
	/** 点击事件监听器 */
	public OnSelectedListener<T> mItemListener = null;
	/** 标题栏右侧发生点击 */
	public OnSelectedListener<?> mTitleRightClickListenr = null;
	//--------------------- 列表特殊标识相关---------------------
	/** 是否是首项, 首项上方会绘画空隙 */
	public boolean mFirstItem = false;
	/** 是否是末项, 末项下方不绘画线 */
	public boolean mLastItem = false;
	/** 任意类型的附加数据 */
	public Object mExtraObj = null;
	/** 动画对象 */
	public Animation mExtraAnimation = null;
	/** 该item附加的数据 */
	public int mExtraValue = 0;
	//---------------------  ItemView资源相关 ----------------------
	/** 根布局的背景 */
	public int mColorItemBg = R.color.white;
	/** 根布局按下的背景 */
	public int mColorItemBgPress = R.color.light_blue;
	/** 左右点击文字的颜色 */
	public int mColorContentMain = R.color.black_85;
	/**
	 * These colour fields hold resource ids, not colour values. Each keeps its default until
	 * setColorItem passes a nonzero id for it.
	 */
	public int mColorContentDesc = R.color.black_60;
	public int mColorTitleLeft = R.color.black_60;
	public int mColorTitleRight = R.color.black_60;
	public int mColorSelectDesc = R.color.black_60;
	public int mColorLine = R.color.black_20;

	/**
	 * The constructor is private, so rows can only come from the static builders below. Each
	 * builder fixes mItemType and fills the fields that type relies on.
	 */
	private SmartSettingsItem() {
	}

	/**
	 * Several builders share one tag. Both buildExtensibleItem and buildExtensibleSwitchItem
	 * produce EXTENSIBLE_MAIN and differ only by mExtraObj being false or true. Both child
	 * builders produce EXTENSIBLE_ITEM.
	 */
	public enum SettingsItemType {
		/** 单选项 --> 参数0为选中状态 */
		SINGLE_CHOICE,
		/** 默认的列表项, 需要右侧more的 */
		DEFAULT_MORE,
		/** 默认的列表项, 不需要右侧more的 */
		DEFAULT_NONE,
		/** 可扩项主 */
		EXTENSIBLE_MAIN,
		/** 可扩项子 */
		EXTENSIBLE_ITEM,
		/** 闹钟语音调节项 */
		ALARM_VOICE,
		/** 默认的列表项, 需要右侧动画的 */
		DEFAULT_ANIMA,
		/** 默认的列表项, 需要右侧level进行说明 */
		DEFAULT_LEVEL,
		/** 默认的列表项, 右侧是选中打勾的 */
		DEFAULT_CHECK,
		/** 单选项 (Pro)--> 参数0为选中状态 */
		SINGLE_CHOICE_PRO;
	}

	/**
	 * Both value arguments share the item's type T. A SmartSettingsItem<Boolean> row therefore
	 * hands Boolean values to its listener, and a String row hands Strings.
	 */
	public interface OnSelectedListener<T> {
		/**
		 * 回调当前item的点击事件
		 * @param view 传递被点击的view
		 * @param param 光标 led按下的附加参数
		 * @param param1 回调的数据
		 */
		public void onSelected(View view, T param, T param1);
	}

	/**
	 * 设置是非背景色和非文字颜色
	 * @param itemBg
	 * @param itemBgPress
	 * @param contentMain
	 * @param contentDesc
	 * @param titleLeft
	 * @param titleRight
	 * @param lineColor
	 * @param selectDesc
	 */
	public void setColorItem(int itemBg, int itemBgPress, int contentMain, int contentDesc
			, int titleLeft, int titleRight, int selectDesc, int lineColor) {
		// Zero means "keep the current colour" for every argument. For example, setColorItem(0,
		// R.color.light_blue, 0, 0, 0, 0, 0, 0) changes only the pressed background and leaves the
		// other seven ids unchanged.
		if (itemBg != 0) {
			mColorItemBg = itemBg;
		}
		if (itemBgPress != 0) {
			mColorItemBgPress = itemBgPress;
		}

		if (contentMain != 0) {
			mColorContentMain = contentMain;
		}
		if (contentDesc != 0) {
			mColorContentDesc = contentDesc;
		}
		if (titleLeft != 0) {
			mColorTitleLeft = titleLeft;
		}
		if (titleRight != 0) {
			mColorTitleRight = titleRight;
		}
		if (selectDesc != 0) {
			mColorSelectDesc = selectDesc;
		}
		if (lineColor != 0) {
			mColorLine = lineColor;
		}
	}

	// ------------------- 以下设置项是显示之前设置有用 -----------------------------------------------
	/**
	 * 设置标题栏左右侧的信息
	 * @param titleLeft --> 左侧, 一般位头项信息可以是Nmae
	 * @param titleRight --> 右侧, 一般是头项保存按钮
	 * @param isFirtItem --> 是否是第一项, 第一项与标题栏是有一行间隔的
	 * @param titleRightClickListenr --> 点击监听器
	 */
	public void setTitleMsg(String titleLeft, String titleRight, boolean isFirtItem, boolean isLastItem
			, OnSelectedListener<Void> titleRightClickListenr) {
		// This overwrites both the first-item and last-item flags at once. Callers that later need
		// only the last flag changed use setLastItem after this call.
		this.mTitleDescLeft = titleLeft;
		this.mTitleDescRight = titleRight;
		this.mFirstItem = isFirtItem;
		this.mLastItem = isLastItem;
		// The listener is typed Void here but stored in a wildcard field, so it is independent of
		// the row's own T.
		mTitleRightClickListenr = titleRightClickListenr;
	}

	public void setExtraObject(Object object) {
		mExtraObj = object;
	}

	public void setAnimation(Animation animation) {
		mExtraAnimation = animation;
	}

	public void setLastItem(boolean isLast) {
		this.mLastItem = isLast;
	}

	public void setFirtItem(boolean isFirst) {
		this.mFirstItem = isFirst;
	}

	/**
	 * 是否是大的列表项
	 * @param isLargeItem
	 */
	public void setLargeItem(boolean isLargeItem) {
		// The flag defaults to false; the field is declared just below this setter.
		mIsLargeItem = isLargeItem;
	}


	/**
	 * 是否是大的列表项, 按钮在正下方
	 */
	public boolean mIsLargeItem = false;
	// ---------------- 以下是静态方法,可以直接构造内容 ------------------

	/**
	 * 构造参数为boolean的单选类
	 * @param contentMain
	 * @param contentDesc
	 * @param selectStat
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<Boolean> buildSingleChoiceItem(String contentMain, String contentDesc
			, boolean selectStat, OnSelectedListener<Boolean> listener) {
		// The current on/off state goes into mSelectStat. mSelectDesc stays null for this type.
		SmartSettingsItem<Boolean> item = new SmartSettingsItem<Boolean>();
		item.mItemType = SettingsItemType.SINGLE_CHOICE;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectStat = selectStat;
		item.mItemListener = listener;
		return item;
	}

	/**
	 * 构造参数为空的默认类型
	 * @param contentMain
	 * @param contentDesc
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<String> buildRightMoreItem(String contentMain, String contentDesc
			, String selectDesc, OnSelectedListener<String> listener) {
		// The text shown on the right comes from selectDesc. With a null selectDesc, as the
		// sound-light screen passes, no right-hand text is set.
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		item.mItemType = SettingsItemType.DEFAULT_MORE;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectDesc = selectDesc;
		item.mItemListener = listener;
		return item;
	}

	/**
	 * 构造参数为空的默认类型
	 * @param contentMain
	 * @param contentDesc
	 * @param selectDesc
	 * @param image
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<String> buildRightAnimationItem(String contentMain, String contentDesc
			, String selectDesc, int image,  Animation animation, OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		item.mItemType = SettingsItemType.DEFAULT_ANIMA;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectDesc = selectDesc;
		// Only a positive id is boxed into mExtraObj; 0 or a negative value leaves it null. For
		// example, image = 0 gives mExtraObj == null, and image = R.drawable.x gives an Integer.
		if (image > 0) {
			item.mExtraObj = image;
		}
		item.mExtraAnimation = animation;
		item.mItemListener = listener;
		return item;
	}

	/**
	 * 构造参数为空的默认类型
	 * @param contentMain
	 * @param contentDesc
	 * @param selectDesc
	 * @param image
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<String> buildRightLevelItem(String contentMain, String contentDesc
			, String selectDesc, int image, int valueLevel, OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		item.mItemType = SettingsItemType.DEFAULT_LEVEL;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectDesc = selectDesc;
		if (image > 0) {
			item.mExtraObj = image;
		}
		// The level number lives in mExtraValue, separate from the optional image in mExtraObj.
		item.mExtraValue = valueLevel;
		item.mItemListener = listener;
		return item;
	}


	/**
	 * 构造参数为空的默认类型
	 * @param contentMain
	 * @param contentDesc
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<String> buildRightNoneItem(String contentMain, String contentDesc
			, String selectDesc, OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		// Same fields as buildRightMoreItem; only the type tag differs, which selects the row
		// without the right-hand arrow.
		item.mItemType = SettingsItemType.DEFAULT_NONE;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mItemListener = listener;
		item.mSelectDesc = selectDesc;
		return item;
	}

	/**
	 * 构造可扩展项(删除添加项)
	 * @param contentMain
	 * @param contentDesc
	 * @param selectDesc
	 * @param selectStat
	 * @param childItems
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<String> buildExtensibleItem(String contentMain, String contentDesc
			, String selectDesc, boolean selectStat, List<SmartSettingsItem> childItems
			, OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		item.mItemType = SettingsItemType.EXTENSIBLE_MAIN;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectDesc = selectDesc;
		item.mSelectStat = selectStat;
		// A null or empty list leaves mChildItems null. Otherwise only EXTENSIBLE_ITEM rows are
		// copied into a new list, and other types are dropped silently. For example, three
		// children of which one is DEFAULT_MORE yield a list of two.
		if (null != childItems && !childItems.isEmpty()) {
			item.mChildItems = new ArrayList<SmartSettingsItem>(childItems.size());
			// The row objects themselves are shared, not copied. Later changes to a child's fields
			// are therefore visible through this parent.
			for (SmartSettingsItem settingsItem : childItems) {
				if (settingsItem.mItemType != SettingsItemType.EXTENSIBLE_ITEM) {
					continue;
				}
				item.mChildItems.add(settingsItem);
			}
		}
		item.mItemListener = listener;
		// false marks this EXTENSIBLE_MAIN row as a plain expandable selector rather than a switch
		// group.
		item.mExtraObj = false;
		return item;
	}

	/**
	 * 构造可扩展总项(开关带有子项)
	 * @param contentMain
	 * @param contentDesc
	 * @param selectStat
	 * @param childItems
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<Boolean> buildExtensibleSwitchItem(String contentMain, String contentDesc
			, boolean selectStat, List<SmartSettingsItem> childItems, OnSelectedListener<Boolean> listener) {
		SmartSettingsItem<Boolean> item = new SmartSettingsItem<Boolean>();
		item.mItemType = SettingsItemType.EXTENSIBLE_MAIN;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectStat = selectStat;
		if (null != childItems && !childItems.isEmpty()) {
			item.mChildItems = new ArrayList<SmartSettingsItem>(childItems.size());
			for (SmartSettingsItem settingsItem : childItems) {
				if (settingsItem.mItemType != SettingsItemType.EXTENSIBLE_ITEM) {
					continue;
				}
				item.mChildItems.add(settingsItem);
			}
		}
		item.mItemListener = listener;
		// true marks this EXTENSIBLE_MAIN row as a switch with children, telling it apart from
		// buildExtensibleItem's false.
		item.mExtraObj = true;
		return item;
	}
	/**
	 * 构造可扩展总项(开关带有子项),开关带有选择项
	 * @param contentMain
	 * @param contentDesc
	 * @param selectDesc
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<String> buildExtensibleSwitchChild(String contentMain,String contentDesc
			,String selectDesc, OnSelectedListener<String> listener){
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		item.mItemType = SettingsItemType.EXTENSIBLE_ITEM;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectDesc=selectDesc;
		item.mItemListener = listener;
		// This child has a right-hand description and its own listener, and it is flagged true in
		// mExtraObj.
		item.mExtraObj = true;
		return item;
	}
	/**
	 * 构造可扩展子项(开关带有子项)
	 * @param contentMain
	 * @param contentDesc
	 * @param selectStat
	 * @return
	 */
	public static SmartSettingsItem<Void> buildExtensibleChild(String contentMain, String contentDesc, boolean selectStat) {
		// No listener is set, so clicks on this child are expected to reach the parent's listener.
		// The child's selected state comes from selectStat, and mExtraObj false sets it apart from
		// buildExtensibleSwitchChild.
		SmartSettingsItem<Void> item = new SmartSettingsItem<Void>();
		item.mItemType = SettingsItemType.EXTENSIBLE_ITEM;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectStat = selectStat;
		item.mExtraObj = false;
		return item;
	}

	/**
	 * 构造闹钟语音型
	 * @param contentMain
	 * @param volume
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<Integer> buildAlarmVoiceItem(String contentMain, int volume
			, int maxCount, OnSelectedListener<Integer> listener) {
		SmartSettingsItem<Integer> item = new SmartSettingsItem<Integer>();
		item.mItemType = SettingsItemType.ALARM_VOICE;
		item.mContentMain = contentMain;
		// The volume is shown as text, for example 7 becomes "7". The upper bound is boxed into
		// mExtraObj as an Integer.
		item.mSelectDesc = String.valueOf(volume);
		item.mExtraObj = maxCount;
		item.mItemListener = listener;
		return item;
	}

	/**
	 * 构造默认列表项,带有选中的enable
	 * @param contentMain
	 * @param contentDesc
	 * @param selectDesc
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<String> buildRightCheckItem(String contentMain, String contentDesc,
			String selectDesc, int checkedIndex, boolean selectStat, OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = new SmartSettingsItem<String>();
		item.mItemType = SettingsItemType.DEFAULT_CHECK;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectDesc = selectDesc;
		item.mSelectStat = selectStat;
		// checkedIndex is kept in mExtraValue for the renderer; mSelectStat separately holds the
		// enabled state.
		item.mExtraValue = checkedIndex;
		item.mItemListener = listener;
		return item;
	}

	/**
	 * 构造参数为boolean的单选类
	 * @param contentMain
	 * @param contentDesc
	 * @param selectStat
	 * @param selectDesc
	 * @param rowClickListener
	 * @param listener
	 * @return
	 */
	public static SmartSettingsItem<Boolean> buildProSingleChoiceItem(String contentMain, String contentDesc
			, boolean selectStat,String selectDesc,OnSelectedListener<String> rowClickListener, OnSelectedListener<Boolean> listener) {
		SmartSettingsItem<Boolean> item = new SmartSettingsItem<Boolean>();
		item.mItemType = SettingsItemType.SINGLE_CHOICE_PRO;
		item.mContentMain = contentMain;
		item.mContentDesc = contentDesc;
		item.mSelectStat = selectStat;
		item.mSelectDesc=selectDesc;
		// The row-click listener is stored as a plain Object, so the renderer must cast it back to
		// OnSelectedListener<String>. The switch toggle itself goes through mItemListener with
		// Boolean values.
		item.mExtraObj=rowClickListener;
		item.mItemListener = listener;
		return item;
	}

}
