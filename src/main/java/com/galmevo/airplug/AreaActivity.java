/*
 * Shows the areas of one device, found by the handle passed in the launching intent, with an alarm
 * count banner, an add button and actions on each row. onCreate reads the handle and ShowTitle and
 * looks up the device. Each onResume calls init, which reloads the device, copies its areas into
 * the activity field and switches between the list and the no-content panel. CallbackHandler runs
 * the same redisplay steps when event codes arrive. The adapter reads the activity's areas field
 * directly, so init must set it before notifyDataSetChanged. Icon choices made from a row's
 * long-press menu come back through onActivityResult to udiManager.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;

public class AreaActivity extends BaseActivity
{

	ListView list;
	private AreaListAdapter myAreaAdapter;

	DevInfo dev;
	Area[] areas;
	/**
	 * Taken from the "handle" extra, and 0 when there are no extras. The same value is used as
	 * user handle and device handle throughout.
	 */
	int handle;

	LinearLayout env_lin;

	private Bundle Extras;

	/**
	 * When true the page title is shown and the in-page banner is hidden. When false the banner is
	 * shown and onResume fills the environment info.
	 */
	private boolean ShowTitle = true;
	private RelativeLayout rel_banner_bg;
	//让他整个布局不可见
	private RelativeLayout layout_no_content;
	//不可见内容的文本提示
	private TextView text_no_content;

	@SuppressLint("SimpleDateFormat") private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss");

	private TextView text_alarm_num;
	private TextView text_alarm_msg;
	private TextView text_alarm_time;
	private ImageView image_alarm_icon;
	private RelativeLayout layout_title_bg;

	UserDefinedIconManager udiManager;


	@Override
	protected void initSubView()
	{
		list = (ListView) findViewById(R.id.list);
		env_lin = (LinearLayout) findViewById(R.id.LinearLayout_page_equipment_list_envinfo);
		// Same view id as layout_title_bg, so the visibility set in onCreate also applies to the
		// banner passed to initEnvInfo.
		rel_banner_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
		layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list_no_content);
		text_no_content = (TextView) findViewById(R.id.TextView_page_list_no_content);

		text_alarm_num = (TextView) findViewById(R.id.TextView_page_list_alarm_num);
		text_alarm_msg = (TextView) findViewById(R.id.TextView_page_list_alert_text);
		text_alarm_time = (TextView) findViewById(R.id.TextView_page_list_alert_time);
		image_alarm_icon = (ImageView) findViewById(R.id.ImageView_page_list_alert);
		layout_title_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);

		// Only the alarm banner is registered here, and its clicks reach
		// baseViewOnClickListerCallBack.
		setSubViewOnClickListener(findViewById(R.id.RelativeLayout_page_list_alert));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v == null) {return;}

		int id = v.getId();

		if(id == R.id.RelativeLayout_page_list_alert) onClickAlarm(v);
	}

	@SuppressWarnings("deprecation") @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitle(getString(R.string.more_area_manage));

		myAreaAdapter = new AreaListAdapter(this);
		list.setAdapter(myAreaAdapter);
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			// set title default true
			ShowTitle = Extras.getBoolean("ShowTitle", true);
		}
		// With no extras this looks up handle 0. A null device means no add button is created.
		dev = CLib.DevLookup(handle);
		if (dev != null)
			initAddButton();
		setTitleVisibility(ShowTitle);
		// Replaces the title set at the start of onCreate.
		setTitle(getString(R.string.tab_area));
		if (ShowTitle)
			layout_title_bg.setVisibility(View.GONE);
		else
			layout_title_bg.setVisibility(View.VISIBLE);
		udiManager = UserDefinedIconManager.getInstance(this, handle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the unread count is refreshed when the user returns from the
		// alarm log.
		showAlarmMsg();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Reloads on every resume, so areas added or edited in AreaEditActivity appear when that
		// screen closes.
		init();

		// for env_info
		if (!ShowTitle)
			if (dev != null)
				initEnvInfo(rel_banner_bg, env_lin, handle, MyUtils.FormatSn(dev.sn), dev.vendor_id);
	}

	private void showLayoutNoContent(boolean show , String msg){
		if (show)
		{
			list.setVisibility(View.GONE);
			layout_no_content.setVisibility(View.VISIBLE);
			// A null message keeps whatever text the panel already shows.
			if(msg != null)
				text_no_content.setText(msg);
		}
		else
		{
			list.setVisibility(View.VISIBLE);
			layout_no_content.setVisibility(View.GONE);
		}
	}

	public void onClickAlarm(View v)
	{
		Intent intent = new Intent();
		intent.setClass(AreaActivity.this, AlarmLogDetailListActivity.class);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}

	private void showAlarmMsg()
	{
		// Everything is hidden first and only the icon and count are shown again. The message and
		// time views stay hidden.
		image_alarm_icon.setVisibility(View.GONE);
		text_alarm_num.setVisibility(View.GONE);
		text_alarm_msg.setVisibility(View.GONE);
		text_alarm_time.setVisibility(View.GONE);

		if (dev != null && dev.unreadLogs > 0) {
			image_alarm_icon.setVisibility(View.VISIBLE);
			text_alarm_num.setVisibility(View.VISIBLE);
			// Counts above 99 are capped in the text: 5 shows "5" and 150 shows "99+".
			text_alarm_num.setText("" + (dev.unreadLogs > 99 ? "99+" : dev.unreadLogs));
		}
	}

	private void initAddButton()
	{
		addTitleButton(R.drawable.controls_com_add_button_selector, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// No action is taken unless checkLoginType allows it for this handle.
				if (DevInfo.checkLoginType(handle, AreaActivity.this, AreaActivity.this.getBaseContext()))
				{
					if (dev == null || !dev.is_online)
					{
						AlertToast.showAlert(AreaActivity.this, getString(R.string.sys_dev_offline));
					}
					else if(areas != null && areas.length >= ConfigUtils.getCLibInfo().limit.max_area)
					{
						AlertToast.showAlert(AreaActivity.this, getString(R.string.area_full));
					}
					else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// Area handle 0 with an empty name, unlike the edit action, which passes
						// an existing area's handle, image and name.
						bundle.putInt("area_handle", 0);
						bundle.putInt("user_handle", handle);
						bundle.putString("area_name", "");
						intent.putExtras(bundle);
						intent.setClass(AreaActivity.this, AreaEditActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	public void init()
	{
		// Resets to the list view first, so each branch below only has to turn the panel on.
		showLayoutNoContent(false , "");
		dev = CLib.DevLookup(handle);
		if (dev != null)
		{
			if (!dev.is_online)
			{
				showLayoutNoContent(true , getString(R.string.sys_dev_offline));
				// Returns before notifyDataSetChanged, so the adapter keeps showing the previous
				// areas array, hidden behind the panel.
				return;
			}
			areas = dev.areas;
			// The empty message is shown, but execution continues so a null array is still
			// replaced below.
			if(areas == null || areas.length <=0)
				showLayoutNoContent(true, getString(R.string.info_no_area));

			// Replaces null with an empty array so getItem and getView never index null. When dev
			// is null, areas keeps its old value.
			if (this.areas == null)
				this.areas = new Area[0];
		}
		myAreaAdapter.notifyDataSetChanged();
	}

	@Override
	protected void CallbackHandler(int Event, int obj_handle, int callback_handle)
	{
		// obj_handle is printed as eight hex digits, for example 0x0000002a for 42.
		Log.CLib.i(String.format("xxx Recv message, event=%d, obj_handle=0x%08x, callback_handle=%d", Event, obj_handle, callback_handle));
		super.CallbackHandler(Event, obj_handle, callback_handle);
		Log.Annotation.e("xxx Recv a mesage, event = " + Event);
		// Events 2 and 3 only toggle the offline panel. Event 4 and the success codes reload
		// through init, and event 30 redraws the environment banner.
		switch (Event)
		{
			case 2:
				showLayoutNoContent(true , getString(R.string.sys_dev_offline));
				break;
			case 3:
				showLayoutNoContent(false, "");
				break;
			case 4:
				init();
				break;
			case 702:
			case 704:
			case 706:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;
			case 701:
			case 703:
			case 705:
				AlertToast.showAlert(this, getString(R.string.common_success));
				init();
				break;
			case 30:
				dev = CLib.DevLookup(handle);
				if (dev != null)
					initEnvInfo(rel_banner_bg, env_lin, handle, MyUtils.FormatSn(dev.sn), dev.vendor_id);
				break;
			//告警消息通知
			case 502:
				showAlarmMsg();
				break;
			default:
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(udiManager != null)
			udiManager.setIconResult(this, requestCode, resultCode, data);
	}

	// ListView adapter
	class AreaListAdapter extends BaseAdapter
	{

		private final Context mContext;

		private final LayoutInflater mInflater;

		private AreaListAdapter(Context context)
		{
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount()
		{
			// Returns 0 before init has set areas, so the list can be bound in onCreate.
			return areas == null ? 0 : areas.length;
		}

		public Object getItem(int position)
		{
			return areas[position];
		}

		public long getItemId(int position)
		{
			// The row position doubles as the item id, so ids change when areas are added or
			// removed.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A view is inflated only when none is recycled. Recycled rows reuse the ViewHolder
			// stored in their tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			
			
			// The area name followed by its item count, for example an area with 3 items shows
			// "name(3)".
			holder.title.setText(areas[position].area_name + "(" + areas[position].items.length + ")");
			if(udiManager != null) {udiManager.setHolderImage(holder.img, areas[position]);}
			else {holder.img.setImageResource(areas[position].getAreaDefaultImg());}
			// Listeners are rebound on each call because recycled rows would otherwise keep the
			// position of the area they showed before.
			addClickListener(holder, position);
			addLongClickListener(holder, position);

			return convertView;
		}

		private void addClickListener(ViewHolder holder, final int position)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(AreaActivity.this, AreaDeviceActivity.class);

					Bundle bundle = new Bundle();
					bundle.putInt("user_handle", handle);
					// The same handle is sent as both user_handle and dev_handle.
					bundle.putInt("dev_handle", handle);
					bundle.putIntArray("items", areas[position].items);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			});
		}

		private void addLongClickListener(final ViewHolder holder, final int position)
		{
			holder.bar.setOnLongClickListener(new View.OnLongClickListener()
			{

				public boolean onLongClick(View v)
				{
					if (DevInfo.checkLoginType(handle, AreaActivity.this, AreaActivity.this.getBaseContext()))
					{
						new CustomDialog(AreaActivity.this).setTitle("" + areas[position].area_name)
						.setCancelable(true)
						.setItems(
								new String[] { 
										getString(R.string.area_edit),
										getString(R.string.area_del),
										getString(R.string.custom_icon) , 
										getString(R.string.restore_icon)

								}, new CustomDialogInterface.OnClickListener()
								{

									public void onClick(CustomDialogInterface dialog, int which, CharSequence text)
									{
										// The chosen entry is matched by its displayed text
										// against the same strings used to build the menu.
										if (text.equals(getString(R.string.area_del)))
										{
											// The custom icon is deleted whatever res is. This
											// branch does not reload, so the row stays until init
											// runs again, on resume or on event 4, 701, 703 or
											// 705.
											int res = CLib.ClAreaDel(areas[position].area_handle);
											if(udiManager != null) {udiManager.deleteIcon(areas[position]);}
											if (res != 0)
												AlertToast.showAlert(AreaActivity.this, getString(R.string.common_fail));
										}
										else if (text.equals(getString(R.string.area_edit)))
										{
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putInt("area_handle", areas[position].area_handle);
											bundle.putInt("user_handle", handle);
											bundle.putInt("area_img", areas[position].img_resv);
											bundle.putString("area_name", areas[position].area_name);
											intent.putExtras(bundle);
											intent.setClass(AreaActivity.this, AreaEditActivity.class);
											startActivity(intent);
										}
										else if (text.equals(getString(R.string.custom_icon)))
										{
											if (udiManager != null)
											{
												// Selects the target image view and area before
												// starting the picker. The picked image comes back
												// through onActivityResult to setIconResult.
												udiManager.setCurrentTask(holder.img, areas[position]);
												udiManager.setIcon(AreaActivity.this, false);
											}
										}
										else if (text.equals(getString(R.string.restore_icon)))
										{
											if(udiManager != null)
											{
												udiManager.setCurrentTask(holder.img, areas[position]);
												udiManager.restoreIcon();
											}

										}
										// Runs for every choice, including the icon actions, which
										// start their own flow.
										dialog.dismiss();
									}

								}).show();
					}
					// Returning true consumes the long press, so the row click does not also fire
					// on release.
					return true;
				}
			});
		}

	}

	/**
	 * Holds the views of one row so getView does not have to look them up again each time a row is
	 * recycled.
	 */
	public class ViewHolder
	{
		TextView title;
		ImageView img;
		RelativeLayout bar;
		CheckBox enable;

		/**
		 * Must be called once on each newly inflated row before the holder is stored in its tag.
		 */
		public void initSubView(View root)
		{
			title = (TextView) root.findViewById(R.id.txt_list_defualt_desp1);
			img = (ImageView) root.findViewById(R.id.img_list_defualt);
			bar = (RelativeLayout) root.findViewById(R.id.rel_list_defualt);
			enable = (CheckBox) root.findViewById(R.id.checkbox_switch);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
