/*
 * Shows a two-row list for a teapot device: a device info row and a reboot row. onCreate reads the
 * "handle" extra, and onStart looks up the DevInfo for that handle and rebuilds mData.
 * TimerListAdapter draws each map in mData through a ViewHolder. A row click compares the row's
 * content text with the resource strings to choose between opening the device info page, which
 * needs the device online, and showing the reboot dialog. Callback codes 1297 and 1298 show a
 * result toast, and 1297 also closes the page.
 */
package com.galmevo.teapot.qianpa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 茶壶更多功能页面
 */
@SuppressLint("InflateParams")
public class TeaPotMoreActivity extends BaseActivity
{
	private ListView list;

	private TimerListAdapter myTimerAdapter;

	/**
	 * Each entry is a map with the keys "title", "img" (an Integer drawable id) and "content";
	 * getView and the click handler read the same keys, so renaming one on either side breaks the
	 * rows.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	/**
	 * Stays 0 when the intent carries no extras.
	 */
	int handle = 0;

	private Bundle Extras;

	/**
	 * Looked up again on every onStart and may be null, so the click handler checks it before use.
	 */
	DevInfo dev;

	@Override
	protected void initSubView()
	{
		this.list = (ListView) this.findViewById(R.id.lv_timer_list);
		// setData dereferences this adapter to call notifyDataSetChanged, so the adapter must be
		// created before onStart runs setData.
		this.myTimerAdapter = new TimerListAdapter(this);
		this.list.setAdapter(this.myTimerAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			this.handle = Extras.getInt("handle", 0);
		}
		this.setContentView(R.layout.plug_timer_list);
		this.setTitleVisibility(false);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The device is fetched before the list is rebuilt, so a later click sees the online state
		// current at the time the page was last shown.
		this.getDevInfo();
		this.setData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void getDevInfo()
	{
		this.dev = TeapotQpDev.getTeaDevInfo(this.isPhoneUser, this.handle);
		System.out.println("---------dev: " + dev + ", handle: "
				+ this.handle);
	}

	protected void setData()
	{
		// Clearing first keeps the list at two rows; without it, each return to the page would
		// append another info row and another reboot row.
		if (this.mData != null) {
			this.mData.clear();
		}
		addItemMap(getString(R.string.tea_more_info_title),
				R.drawable.dev_teapot, getString(R.string.tea_more_info_content));
		addItemMap(getString(R.string.tea_more_reboot_title),
				R.drawable.menu_reboot,
				getString(R.string.tea_more_reboot_content));
		this.myTimerAdapter.notifyDataSetChanged();
	}

	private void addItemMap(String title, int imgaRes, String content)
	{
		Map<String, Object> mapTmp = new HashMap<String, Object>();
		mapTmp.put("title", title);
		mapTmp.put("img", imgaRes);
		mapTmp.put("content", content);
		this.mData.add(mapTmp);
	}

	@Override
	public void CallbackHandler(int what, int result, int arg3)
	{
		super.CallbackHandler(what, result, arg3);
		switch (what) {
		// Rechecks status against a fresh device lookup, shows the success toast and closes the
		// page; code 1298 does the same check but leaves the page open.
		case 1297:
			this.checkStatus(what, result,
					TeapotQpDev.getTeaDevInfo(this.isPhoneUser, this.handle));
			AlertToast.showAlert(this, "操作成功");
			this.finish();
			break;
		case 1298:
			this.checkStatus(what, result,
					TeapotQpDev.getTeaDevInfo(this.isPhoneUser, this.handle));
			AlertToast.showAlert(this, "操作失败");
			break;
		}
	}

	class TimerListAdapter extends BaseAdapter
	{
		private final Context mContext;
		private final LayoutInflater mInflater;

		private TimerListAdapter(Context context)
		{
			this.mContext = context;
			this.mInflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public int getCount()
		{
			return TeaPotMoreActivity.this.mData == null ? 0
					: TeaPotMoreActivity.this.mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return TeaPotMoreActivity.this.mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Row views are recycled: a new view is inflated and its holder is stored in the tag
			// only when convertView is null, otherwise the cached holder is reused.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = this.mInflater.inflate(
						R.layout.liststyle_line2, null);
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, Object> map = mData.get(position);
			if (map != null) {
				if (map.get("title") != null) {
					String sTitle = (String) map.get("title");
					if (sTitle != null) {
						holder.title.setText(sTitle);
					}
				}
				if (map.get("content") != null) {
					String sContent = (String) map.get("content");
					if (sContent != null) {
						holder.content.setText(sContent);
					}
				}
				if (map.get("img") != null) {
					// A drawable id of 0 leaves the image untouched; any other id is set and
					// tinted with main_color.
					if ((Integer) map.get("img") != 0) {
						holder.img.setImageResource((Integer) map.get("img"));
						holder.img.setColorFilter(getResources().getColor(
								R.color.main_color));
					}
				}
				// The listener is bound again on every getView because a recycled row may now show
				// a different map.
				this.addClickListener(map, holder, position);
			}
			return convertView;
		}

		private void addClickListener(final Map<String, Object> map,
				final ViewHolder holder, final int position)
		{
			holder.bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					// The row is identified by its content text, not by its position. addItemMap
					// always sets content, and if both content strings were equal, the info branch
					// would always win.
					String str = (String) map.get("content");
					if (str.equals(getString(R.string.tea_more_info_content))) {
						if (dev != null && dev.is_online) {
							UIHelper.showEPlugDevInfoPage(TeaPotMoreActivity.this, dev);
						}
						else {
							AlertToast.showAlert(TeaPotMoreActivity.this, getString(R.string.sys_dev_offline));
						}
					}
					else if (str.equals(getString(R.string.tea_more_reboot_content))) {
						// With no device found, a reboot click does nothing; otherwise the dialog
						// receives the handle and the formatted serial number.
						if(dev!=null){
							CustomSlidDialog.msgDevRebootDialog(
									TeaPotMoreActivity.this, handle,
									MyUtils.formatSnShow(dev.sn)).show();
						}
					}
					}
			});
		}

	}

	/**
	 * Caches the four views of one row and applies the list click selector style to the clickable
	 * bar once per inflated view.
	 */
	public class ViewHolder
	{
		TextView title;
		TextView content;
		ImageView img;
		RelativeLayout bar;

		public void initViewHolder(View v)
		{
			if (v != null) {
				title = (TextView) v.findViewById(R.id.list_line2_title);
				content = (TextView) v.findViewById(R.id.list_line2_content);
				img = (ImageView) v.findViewById(R.id.img_line2_content);
				bar = (RelativeLayout) v
						.findViewById(R.id.RelativeLayout_line2_content);
				AppStyleManager.setListItemClickSelectorStyle(
						TeaPotMoreActivity.this, bar);

			}
		}
	}
}
