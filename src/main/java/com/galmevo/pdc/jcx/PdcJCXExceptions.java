/*
 * Shows a device's error records as a list, in an activity that can run on its own or as a tab
 * page. onCreate reads the handle and title flag from the intent extras and binds the adapter in
 * initViews. It then calls initData, which finds the device through refreshDev, takes the error
 * array from the device type's error API, and either fills the list or shows the empty panel.
 * onStart asks the library for fresh error data, and callback event 4 reruns initData. Each reload
 * replaces the shared devErrs array that the adapter reads and reapplies the saved scroll
 * position.
 */
package com.galmevo.pdc.jcx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Get6621ErrDesp;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PdcJCXExceptions extends BaseActivity {

	/**
	 * Identifies the device or user in every CLib call here; stays 0 when the intent carries no
	 * extras.
	 */
	int handle = 0;
	private Bundle Extras;
	private boolean showTitle;
	private DevInfo dev;
	private Adapter adapter;
	/**
	 * Rows shown by the adapter; null until initData finds an error API, and a later reload that
	 * finds none leaves the previous array in place.
	 */
	DevErrItem[] devErrs = null;
	
	/**
	 * First visible row and its pixel offset, saved by the scroll listener and reapplied by
	 * initData so a reload does not jump back to the top.
	 */
	int scrollPos;
	int scrollTop;
	
	ListView list;
	/**
	 * Month, day and hour are unpadded; the pattern formats err_time once it is in milliseconds.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss");
	
	private TextView text_no_content;
	private RelativeLayout layout_no_content;
	private RelativeLayout rel_banner_bg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitleVisibility(false);

		Extras = getIntent().getExtras();
		// Without extras, handle stays 0 and showTitle stays false, so the own title bar stays
		// hidden.
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			showTitle = Extras.getBoolean("show_title", false);
		}
		// Must run before initData, because initData calls notifyDataSetChanged on the adapter
		// created there; it also needs list, which initSubView binds.
		initViews();
		if (showTitle) {
			setTitleVisibility(true);
			setTitle(getString(R.string.ql_set_alarm_push_title));
			addTitleButton(R.drawable.actionbar_del, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showDelDialog();
				}
			});

		} else {
			setTitleVisibility(false);
		}
		
		initData();
	}
	
	/**
	 * Asks the user to confirm deleting all alarm records; confirming asks CLib to clear the
	 * device's error info with second argument 0, and the list on screen only changes when
	 * initData runs again.
	 */
	final void showDelDialog(){
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setMsg("请确定是否删除所有报警记录？");
		dialog.setTitle("提示");
		dialog.setPositiveButton("删除", new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 CLib.ClCommUdpClearDevErrInfo(handle, 0) ;
				 dialog.dismiss();
			}});
		dialog.setNegativeButton(getString(R.string.slave_reboot_cancel), new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
		dialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the page, not just once; the rows themselves are rebuilt only in
		// initData.
		CLib.ClCommUdpRefreshDevErrInfo(handle);//进入此界面，更新一次数据
	}



	@Override
	protected void initSubView() {
		super.initSubView();
		rel_banner_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
		list = (ListView)findViewById(R.id.list);
		layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list_no_content);
		text_no_content = (TextView) findViewById(R.id.TextView_page_list_no_content);
		// The banner area of the shared page_list layout is not used by this page.
		rel_banner_bg.setVisibility(View.GONE);
	}

	/**
	 * Reads the activity's devErrs directly, so replacing that array and calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	private class Adapter extends BaseAdapter{
		private final LayoutInflater mInflater;
		private final Context mContext;
		
		private Adapter(Context mContext) {
			super();
			this.mContext = mContext;
			mInflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public int getCount() {
			// A null array gives an empty list rather than an exception.
			return devErrs == null?0:devErrs.length;
		}

		@Override
		public Object getItem(int arg0) {
			return devErrs[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View ld, ViewGroup arg2) {
			ViewHolder holder;
	        // A recycled row already holds its ViewHolder in its tag, so the findViewById lookups
	        // run only once per inflated row.
	        if (ld == null) {
	        	ld = mInflater.inflate(R.layout.liststyle_main, null);
	            
	            holder = new ViewHolder();
	           	holder.bar = ld.findViewById(R.id.rel_list_defualt);
	    		holder.img = (ImageView)ld.findViewById(R.id.img_list_defualt);
	    		holder.txt_desp_line1 = (TextView)ld.findViewById(R.id.txt_list_defualt_desp1);
	    		holder.txt_desp_line2 = (TextView)ld.findViewById(R.id.txt_list_defualt_desp2);
	    		holder.img_choose = (ImageView)ld.findViewById(R.id.img_item_choose);

	            ld.setTag(holder);
	        } else {
	            holder = (ViewHolder)ld.getTag();
	        }
			
			DevErrItem item = devErrs[arg0];
			
			// Every row gets the same error icon with the choose mark hidden; only the two text
			// lines depend on the record.
			holder.img_choose.setVisibility(View.GONE);
			holder.img.setImageResource(R.drawable.dev_err);
			holder.txt_desp_line1.setText(Get6621ErrDesp.getErrDesp(PdcJCXExceptions.this, item));
			// err_time is in seconds and is widened with 1000L before multiplying, so large values
			// do not overflow int; for example 90 becomes 90000 ms.
			holder.txt_desp_line2.setText(sdf.format(new Date(item.err_time*1000L)));
			holder.txt_desp_line2.setVisibility(View.VISIBLE);
			return ld;
		}
	}

	private void initViews() {
		list.setBackgroundResource(R.drawable.com_bank_bg);
		
		adapter = new Adapter(this);
		
		list.setAdapter(adapter);
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrollPos is taken only when scrolling stops, but scrollTop updates on every
				// state change while data exists; with no child view the offset is 0.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					scrollPos = list.getFirstVisiblePosition();
				}
				if(devErrs != null){
					View v = list.getChildAt(0);
					scrollTop = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	private void initData() {
		// Resets to the list view first, so a reload that finds records hides an earlier empty
		// panel.
		showLayoutNoContent(false, "");

		refreshDev();
		WuDev dev_api = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		
		// Both the device type class and its error API must exist; otherwise devErrs is left as it
		// was.
		if(dev_api != null && dev_api.getErrApi(dev) != null){
			devErrs = dev_api.getErrApi(dev).err_items;
		}
		
		// An empty array is treated like null and shows the no-records text instead of the list.
		if(devErrs != null && devErrs.length > 0){
			list.setSelectionFromTop(scrollPos, scrollTop);
			adapter.notifyDataSetChanged();
		}else{
			showLayoutNoContent(true, getString(R.string.pdc_jcx_err_no));
		}
	}
	
	private void refreshDev(){
		// isPhoneUser looks the device up by handle directly; otherwise the master device of the
		// user owning the handle is used, and dev keeps its old value if no user is found.
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo user = UserManager.sharedUserManager()
					.findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}
	}
	
	private void showLayoutNoContent(boolean isShow, String text) {
		// 显示没有内容的界面，就不显示列表了
		if (isShow) {
			list.setVisibility(View.GONE);
			layout_no_content.setVisibility(View.VISIBLE);
			// A null text keeps the message already in the empty panel.
			if (text != null) {
				text_no_content.setText(text);
			}
		} else {
			list.setVisibility(View.VISIBLE);
			layout_no_content.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
		// Event 4 rebuilds the list from the device's current error data; other events only reach
		// the base handler.
		case 4:
			initData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Caches the row's child views so getView can refill a recycled row without searching its
	 * layout again.
	 */
	public  class ViewHolder {
		View bar;
		ImageView img;
		TextView txt_desp_line1;
		TextView txt_desp_line2;	
		ImageView img_choose;
	}
}
