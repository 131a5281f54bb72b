/*
 * Lets the user reorder the main function tabs on a draggable grid and choose how equipment is
 * sorted, then saves both choices. The inner adapter builds one page of tab items from the saved
 * tab order in Config, or from a fixed default set, and the grid reorders that page's items in
 * place. Pressing the title accept button reads the page back, maps each item's display name to an
 * activity class, and compares the result with the stored order. A changed order, or a restart the
 * user declined earlier, saves the new order and asks whether to restart through the splash
 * screen; otherwise the screen closes with a toast.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.Config;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.dragdropgrid.DragDropGridItem;
import com.ixnezo.view.dragdropgrid.DragDropGridPage;
import com.ixnezo.view.dragdropgrid.OnPageChangedListener;
import com.ixnezo.view.dragdropgrid.PagedDragDropGrid;
import com.ixnezo.view.dragdropgrid.PagedDragDropGridAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemDiyActivity extends BaseActivity
{
	private PagedDragDropGrid gridview;
	ImageView image_sort_by_area;
	private ImageView image_sort_by_type;
	DragDropGridAdapter adapter;
	/**
	 * Set when the user answers no to the restart question, so a later accept with an unchanged
	 * order still saves and asks again; reset to false on every onCreate.
	 */
	boolean needreboot;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_sys_diy);
		setTitleVisibility(true);
		setTitle(getString(R.string.sys_settings_title));
		// initGrid uses gridview, so the view lookup in initSubView must already have happened by
		// this point.
		initGrid();
		// Replaces the settings title set just above, so the screen shows the DIY title.
		setTitle(getString(R.string.sys_settings_diy));
		// Stored mode 2 selects sort by type; any other value shows the by-area image as the
		// selected one.
		int mode = ConfigUtils.getSystemDiyEqSort();
		if (mode == 2)
		{
			image_sort_by_area.setVisibility(View.INVISIBLE);
			image_sort_by_type.setVisibility(View.VISIBLE);
		}
		else
		{
			image_sort_by_area.setVisibility(View.VISIBLE);
			image_sort_by_type.setVisibility(View.INVISIBLE);
		}
		needreboot = false;
		addTitleButton(R.drawable.com_navigation_accep_white, new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Without an adapter there is no page to read, so the press does nothing.
				if(adapter == null)return;
				// The visible image marks the chosen mode: area saves 1 and type saves 2, matching
				// the check in onCreate.
				if(image_sort_by_area.getVisibility() == View.VISIBLE)
				{
					ConfigUtils.setSystemDiyEqSort(1);
				}else
				{
					ConfigUtils.setSystemDiyEqSort(2);
				}
				// Only page 0 is read because the adapter builds exactly one page; its list holds
				// the current drag order, and an item dropped on the remove zone makes it shorter.
				List<DragDropGridItem> ls = adapter.itemsInPage(0);
				Class[] newdiy = new Class[ls.size()];
				for(int i =0;i<ls.size();i++)
				{
					DragDropGridItem item = ls.get(i);
					// Items are matched by their localized display name, so these strings must
					// stay identical to the ones the adapter uses when it creates items.
					if(item.getName().equals(getString(R.string.tab_equipment)))
					{
						newdiy[i] = EquipmentListActivity.class;
					}
					else if(item.getName().equals(getString(R.string.tab_camera)))
					{
						newdiy[i] = CameraListActivity.class;
					}
					else if(item.getName().equals(getString(R.string.tab_scene)))
					{
						newdiy[i] = SceneListActivity.class;
					}
					else if(item.getName().equals(getString(R.string.tab_safe)))
					{
						newdiy[i] = AlarmLogListActivity.class;
					}
					else if(item.getName().equals(getString(R.string.tab_area)))
					{
						newdiy[i] = AreaActivity.class;
					}
					else if(item.getName().equals(getString(R.string.health)))
					{
						newdiy[i] = HealthActivity.class;
					}
				}
				// Stored entries are fully qualified class names, compared below with getName() of
				// each chosen class.
				String[] olddiy = ConfigUtils.getSystemDiy();
				// A missing stored order or a different count, for example 6 stored against 5
				// after one tab was removed, counts as a change without comparing entries.
				if(olddiy == null || olddiy.length != ls.size())
				{
					ConfigUtils.setSystemDiy(newdiy);
					showConfirmDialog();
				}else
				{
					boolean equal = true;
					// Compares position by position; stored [Equipment, Camera, ...] against
					// chosen [Camera, Equipment, ...] differs at index 0 and stops there.
					for(int i =0;i<newdiy.length;i++)
					{
						if(!newdiy[i].getName().equals(olddiy[i]))
						{
							equal = false;
							break;
						}
					}
					// After a no to the restart question the order was already saved, so an
					// identical order still needs the question again while needreboot is set.
					if(!equal || needreboot)
					{
						ConfigUtils.setSystemDiy(newdiy);
						showConfirmDialog();
					}else
					{
						// Nothing changed and no restart is pending, so only a confirmation toast
						// is shown before closing.
						AlertToast.showAlert(SystemDiyActivity.this, getString(R.string.config_save_ok));
						finish();
					}
				}
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		getDevIndo();
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		gridview = (PagedDragDropGrid) findViewById(R.id.PagedDragDropGrid_page_sys_diy);
		image_sort_by_area = (ImageView)findViewById(R.id.ImageView_page_sys_diy_eq_sort_by_area);
		image_sort_by_type = (ImageView)findViewById(R.id.ImageView_page_sys_diy_eq_sort_by_type);
		setSubViewOnClickListener(image_sort_by_area);
		setSubViewOnClickListener(image_sort_by_type);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		switch(v.getId())
		{
		case R.id.ImageView_page_sys_diy_eq_sort_by_area:
			onClickEqSortByArea();
			break;
		case R.id.ImageView_page_sys_diy_eq_sort_by_type:
			onClickEqSortByType();
			break;
		}
	}
	
	private String CURRENT_PAGE_KEY = "CURRENT_PAGE_KEY";

	@Override 
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		// getInt yields 0 when the key is absent, which restores the first page.
		int curPage = savedInstanceState.getInt(CURRENT_PAGE_KEY); 
		gridview.restoreCurrentPage(curPage);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		// The page is written before super so it lands in the same bundle that
		// onRestoreInstanceState later reads.
		outState.putInt(CURRENT_PAGE_KEY, gridview.currentPage());
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * @brief called when [按区域排序] button clicked<br>
	 * modify button switch status
	 */
	public void onClickEqSortByArea()
	{
		image_sort_by_area.setVisibility(View.VISIBLE);
		image_sort_by_type.setVisibility(View.INVISIBLE);
	}

	/**
	 * @brief called when [按类型排序] button clicked<br>
	 * modify button switch status
	 */
	public void onClickEqSortByType()
	{
		image_sort_by_type.setVisibility(View.VISIBLE);
		image_sort_by_area.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Shows the restart question: yes starts SplashActivity without finishing this screen, no only
	 * sets needreboot so the next accept asks again.
	 */
	final void showConfirmDialog()
	{
		new CustomDialog(this).setTitle(getString(R.string.reboot_app_now))
				.setMessage(getString(R.string.do_you_reboot_app_now))
				.setPositiveButton(getString(R.string.common_yes), new CustomDialogInterface.OnClickListener(){
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence txt)
					{
						Intent intent = new Intent();
						intent.setClass(SystemDiyActivity.this,SplashActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_no), new CustomDialogInterface.OnClickListener(){
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence txt)
					{
						needreboot = true;
						dialog.dismiss();
					}
				}).show();
	}
	
	private void getDevIndo()
	{
	}
	
	private void initGrid()
	{
		// The adapter reads the saved order in its constructor, so the grid shows the stored
		// arrangement from its first layout.
		adapter = new DragDropGridAdapter(this);
		gridview.setAdapter(adapter);
		// Page changes are ignored; the adapter only ever holds one page.
		gridview.setOnPageChangedListener(new OnPageChangedListener()
		{
			@Override
			public void onPageChanged(PagedDragDropGrid pagedDragDropGrid, int pageNumber)
			{
			}
		});
	}

	/**
	 * Supplies the grid with one page of tab items and applies its swap, move and delete requests
	 * to that page's list, which the accept handler later reads as the new order.
	 */
	public class DragDropGridAdapter implements PagedDragDropGridAdapter
	{
		List<DragDropGridPage> pages = new ArrayList<DragDropGridPage>();
		private Context context;

		public DragDropGridAdapter(Context context)
		{
			this.context = context;
			DragDropGridPage page;
			
			page = new DragDropGridPage();
			
			List<DragDropGridItem> item = new ArrayList<DragDropGridItem>();
			String[] lastdiy = Config.getInstance(SystemDiyActivity.this).getSystemDiy();
			// No saved order, or fewer than five names, falls back to all six default tabs in a
			// fixed order with ids 1 through 6.
			if(lastdiy == null || lastdiy.length<5)
			{
				item = new ArrayList<DragDropGridItem>();
				item.add(new DragDropGridItem(1, getString(R.string.tab_equipment), R.drawable.fun_eq_color));
				item.add(new DragDropGridItem(2, getString(R.string.tab_camera), R.drawable.fun_video_color));
				item.add(new DragDropGridItem(3, getString(R.string.tab_scene), R.drawable.fun_scene_color));
				item.add(new DragDropGridItem(4, getString(R.string.tab_safe), R.drawable.fun_safe_color));	
				item.add(new DragDropGridItem(5, getString(R.string.tab_area), R.drawable.sys_area));
				item.add(new DragDropGridItem(6, getString(R.string.health), R.drawable.fun_health_color));
			}else
			{
				// Rebuilds items in saved order; a name that matches no known class adds nothing,
				// so the page can hold fewer items than were saved.
				for(int i = 0;i<lastdiy.length; i++)
				{
					String name = lastdiy[i];
					if(name.equals(EquipmentListActivity.class.getName()))
					{
						item.add(new DragDropGridItem(1, getString(R.string.tab_equipment), R.drawable.fun_eq_color));
					}else if(name.equals(CameraListActivity.class.getName()))
					{
						item.add(new DragDropGridItem(2, getString(R.string.tab_camera), R.drawable.fun_video_color));
					}else if(name.equals(SceneListActivity.class.getName()))
					{
						item.add(new DragDropGridItem(3, getString(R.string.tab_scene), R.drawable.fun_scene_color));
					}else if(name.equals(AlarmLogListActivity.class.getName()))
					{
						item.add(new DragDropGridItem(4, getString(R.string.tab_safe), R.drawable.fun_safe_color));	
					}else if(name.equals(AreaActivity.class.getName()))
					{
						item.add(new DragDropGridItem(5, getString(R.string.tab_area), R.drawable.sys_area));
					}else if(name.equals(HealthActivity.class.getName()))
					{
						item.add(new DragDropGridItem(5, getString(R.string.health), R.drawable.fun_health_color));
					}
				}
			}
			page.setItems(item);
			pages.add(page);
		}
		
		@Override
		public int pageCount()
		{
			return pages.size();
		}

		@Override
		public int itemCountInPage(int pageNumber)
		{
			return itemsInPage(pageNumber).size();
		}

		public List<DragDropGridItem> itemsInPage(int pageNumber)
		{
			// Past the last page the result is an empty list, so itemCountInPage reports 0 there
			// instead of throwing.
			return pages.size() > pageNumber ? pages.get(pageNumber).getItems() : Collections.<DragDropGridItem>emptyList();
		}

		private DragDropGridItem getItem(int pageNumber, int index)
		{
			return itemsInPage(pageNumber).get(index);
		}

		@Override
		public int rowCount()
		{
			return -1;
		}

		@Override
		public int columnCount()
		{
			return -1;
		}

		
		@Override
		public View view(int pageNumber, int index)
		{
			// Each cell is a vertical stack: the item's icon with 15 px padding on top and its
			// name centered below in black.
			LinearLayout result = new LinearLayout(context);
			result.setOrientation(LinearLayout.VERTICAL);
			
			ImageView imageView = new ImageView(context);
			DragDropGridItem dragDropGridItem = getItem(pageNumber, index);
			imageView.setImageResource(dragDropGridItem.getDrawable());
			imageView.setPadding(15, 15, 15, 15);
			result.addView(imageView);
			
			TextView textView = new TextView(context);
			textView.setTag("text");
			textView.setText(dragDropGridItem.getName());
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			result.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			result.addView(textView);
			return result;
		}

		/**
		 * Writes each page number and then the ids of its items, in current order, to the debug
		 * log.
		 */
		@Override
		public void printLayout()
		{
			int pagenum = 0;
			for (DragDropGridPage page : pages)
			{
				Log.d("Page", Integer.toString(pagenum++));
				for (DragDropGridItem item : page.getItems())
				{
					Log.d("Item", Long.toString(item.getId()));
				}
			}
		}

		private DragDropGridPage getPage(int pageNumber)
		{
			return pages.get(pageNumber);
		}

		@Override
		public void swapItems(int pageNumber, int index1, int index2)
		{
			getPage(pageNumber).swapItems(index1, index2);
		}

		@Override
		public void moveItemToPreviousPage(int pageNumber, int index)
		{
			// At page 0 there is no previous page, so the request is ignored and the item stays
			// where it is.
			if (pageNumber - 1 >= 0)
			{
				DragDropGridPage currentPage = getPage(pageNumber);
				DragDropGridPage previousPage = getPage(pageNumber - 1);
				previousPage.addItem(currentPage.removeItem(index));
			}
		}

		@Override
		public void moveItemToNextPage(int pageNumber, int index)
		{
			// Moves only when a following page exists; with the single page built here nothing is
			// ever moved.
			if (pageNumber + 1 < pageCount())
			{
				DragDropGridPage currentPage = getPage(pageNumber);
				DragDropGridPage nextPage = getPage(pageNumber + 1);
				nextPage.addItem(currentPage.removeItem(index));
			}
		}

		@Override
		public void deleteItem(int pageNumber, int index)
		{
			getPage(pageNumber).deleteItem(index);
		}

		@Override
		public int deleteDropZoneLocation()
		{
			return 2;
		}

		@Override
		public boolean showRemoveDropZone()
		{
			return true;
		}
	}
}
