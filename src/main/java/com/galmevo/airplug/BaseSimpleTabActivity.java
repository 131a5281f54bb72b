/*
 * Hosts a row of tabs, each running a child activity, for subclasses that supply three parallel
 * arrays read at the same index: activity classes, title string ids and icon ids. onCreate sets
 * colours and padding, copies the launching extras, and builds the tabs only when
 * initOrRefreshData returns true; otherwise it finishes at once. Each tab's tag is its resolved
 * title string, so the change listener maps a tab id back to an index by comparing titles. It then
 * repaints every indicator through the holders before calling the tabChanged hook.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.FreeTintImageViewLib;

public abstract class BaseSimpleTabActivity extends BaseTabActivity
{
	protected int handle;
	protected int fontFocusColor;
	protected int fontColor;
	protected Bundle extra;
	protected TabwidgetHolder[] holdes;
	protected int imgPadding;
	
	/**
	 * Scans the titles in order and stops at the first match, so if two title ids resolve to the
	 * same text the lower index wins. An id that matches no title does nothing.
	 */
	private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged(String tabId)
		{
			int[] tabDescIds = getChildPageDesc();
			for(int i = 0; i < tabDescIds.length; i++)
			{
				String tag = getString(tabDescIds[i]);
				if(tabId.equals(tag))
				{
					selectedTabItem(i);
					tabChanged(tabId, i);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		// Set before initPages because each holder reads imgPadding when it is built.
		imgPadding = ScreenUtil.dp2px(this, 2.0f);
		
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		
		// A subclass that returns false here leaves holdes null, so the guarded tab painting
		// methods do nothing.
		if(initOrRefreshData()) {
            initPages();
            initOrRefreshUi();
        } else {
		    finish();
        }
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		refreshTitle();
	}
	
	//初始化所有的子页
	private void initPages()
	{
		Class<?>[] pages = getChildPages();
		int[] imgIds = getChildPageIcons();
		int[] descIds = getChildPageDesc();
		LayoutInflater inflater = LayoutInflater.from(this);
		// pages.length fixes the tab count. descIds and imgIds need at least as many entries, and
		// index 0 is read below, so at least one page is required.
		holdes = new TabwidgetHolder[pages.length];
		
		tabHost.setup();
		for(int i = 0; i < pages.length; i++)
		{
			Intent intent = new Intent(this, pages[i]);
			// Every child receives the same extras, including handle and ShowTitle=false set in
			// getExtraData.
			intent.putExtras(extra);
			View view = inflater.inflate(R.layout.tabwidget, null);
			TabwidgetHolder holde = new TabwidgetHolder();
			holde.initHolderView(view);
			holde.tabwidget_title.setText(getString(descIds[i]));
			holde.img_line.setImageResource(imgIds[i]);
			holdes[i] = holde;
			TabHost.TabSpec spec = tabHost.newTabSpec(getString(descIds[i])).
					setIndicator(view).setContent(intent);
			tabHost.addTab(spec);
		}
		// The listener is attached only after all tabs exist, so the explicit call below is what
		// applies the first highlight and runs tabChanged for tab 0.
		tabHost.setOnTabChangedListener(onTabChangeListener);
		tabHost.setCurrentTab(0);
		onTabChangeListener.onTabChanged(getString(descIds[0]));
	}
	
	final void selectedTabItem(int tabIndex)
	{
		if(holdes != null)
		{
			// Clearing first leaves exactly one tab highlighted. For example, moving from tab 1 to
			// tab 2 resets every tab to fontColor, and then tab 2 alone gets fontFocusColor.
			clearAllTabFilter();
			setTabFilter(fontFocusColor, tabIndex);
		}
	}
	
	protected void setTabItemBackgroundColor(int color)
	{
		if(holdes != null)
		{
			for(TabwidgetHolder holde : holdes)
			{
				holde.content.setBackgroundColor(color);
			}
		}
	}
	
	/**
	 * 更改某个标签的颜色
	 * @param color 标签的文本颜色
	 * @param tabIndex 标签的索引
	 */
	protected void setTabFilter(int color, int tabIndex)
	{
		if(holdes != null)
		{
			// The icon is marked selected only when the colour equals fontFocusColor.
			// setTabFilter(Color.WHITE, 2) selects tab 2's icon, while any other colour only
			// recolours its text. tabIndex must lie within holdes.
			boolean isFocus = color == fontFocusColor ? true : false;
			holdes[tabIndex].img_line.setSelected(isFocus);
			holdes[tabIndex].tabwidget_title.setTextColor(color);
		}
	}
	
	/**
	 * 清楚所有的标签的颜色
	 */
	protected void clearAllTabFilter()
	{
		setAllTabFilter(fontColor);
	}
	
	/**
	 * 将所有的标签设置成为同一个颜色
	 * @param color 标签的文本颜色
	 */
	protected void setAllTabFilter(int color)
	{
		if(holdes != null)
		{
			for(TabwidgetHolder holde : holdes)
			{
				holde.img_line.setSelected(false);
				holde.tabwidget_title.setTextColor(color);
			}
		}
	}
	
	protected abstract Class<?>[] getChildPages();
	/**获取子Tab类中显示的文字描述的资源描述id*/
	protected abstract int[] getChildPageDesc();
	/**获取导航图标的资源id*/
	protected abstract int[] getChildPageIcons();
	protected abstract void refreshTitle();
	
	protected void tabChanged(String tabId, int tabIndex)
	{}
	
	protected boolean initOrRefreshData()
	{
		return true;
	}
	
	protected void initOrRefreshUi()
	{
		
	}
	
	protected void getExtraData()
	{
		extra = getIntent().getExtras();
		// A missing extras bundle is replaced by an empty one, so handle reads as 0.
		if(extra == null)
			extra = new Bundle();
		handle = extra.getInt("handle");
		extra.putBoolean("ShowTitle", false);
	}
	
	/**
	 * Inner rather than static, so it can read imgPadding and the overridable getColorStateList of
	 * the enclosing activity.
	 */
	public class TabwidgetHolder
	{
		View content;
		TextView tabwidget_title;
		FreeTintImageViewLib img_line;
		
		public void initHolderView(View contentView)
		{
			content = contentView;
			tabwidget_title = (TextView) content.findViewById(R.id.TextView_tabwidget_title);
			img_line = (FreeTintImageViewLib) content.findViewById(R.id.ImageView_tabwidget_line);
			img_line.setColorStateList(getColorStateList());
			// Hides the separate line view, so selection shows only through the icon's selected
			// state and the text colour.
			content.findViewById(R.id.View_tab_line).setVisibility(View.GONE);
			
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
	/**
	 * 导航图标需要用到的ColorStateList
	 */
	protected ColorStateList getColorStateList(){
		return null;
	}
}
