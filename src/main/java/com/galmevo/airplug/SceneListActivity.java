/*
 * Shows the scenes of one device, found through CLib.DevLookup by the handle extra, in a list
 * under a banner that can show the unread alarm count and environment info. onCreate reads the
 * extras, wires the views and adapter, then initData copies dev.scenes into the scenes array that
 * SceneAdapter reads. CallbackHandler reloads or updates the screen when CLib reports an event.
 * Tapping a row offers to run the scene, or to edit it when it has no events. A long press opens a
 * menu to edit, delete or change the icon, and icon-picker results return through onActivityResult
 * to udiManager.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Scene;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;

public class SceneListActivity extends BaseActivity
{

	/**
	 * Device handle passed to CLib, the icon manager and the edit screen; it stays 0 when the
	 * intent carries no extras.
	 */
	int handle = 0;
	DevInfo dev;
	ListView list_scene;
	private SceneAdapter scene_adapter;
	/**
	 * scrollPos and scrollTop are saved by the scroll listener and reapplied in initData, so a
	 * reload keeps the list where the user left it.
	 */
	int scrollPos;
	int scrollTop;
	/**
	 * Rows the adapter reads; while null, getCount returns 0. It is only assigned in initData,
	 * from dev.scenes.
	 */
	Scene[] scenes = null;
	/**
	 * True shows the title bar and hides the banner; false does the reverse.
	 */
	private boolean ShowTitle = true;
	LinearLayout env_lin;
	private TextView text_alarm_num;// 未读次数
	private TextView text_alarm_time;// 最新日志发生时间
	private TextView text_alarm_msg;// 最新日志内容
	private ImageView image_alarm_icon;// 未读次数图标
	private RelativeLayout layout_no_content;
	private TextView text_no_content;
	private RelativeLayout rel_banner_bg;
	private Bundle Extras;
	UserDefinedIconManager udiManager;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitleVisibility(false);

		// Extras may be null, so the defaults (handle 0, ShowTitle true) apply then.
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			ShowTitle = Extras.getBoolean("ShowTitle", true);
		}
		// Created before initViews so it is ready when the adapter first binds rows; getView falls
		// back to default images when it is null.
		udiManager = UserDefinedIconManager.getInstance(this, handle);
		// Uses rel_banner_bg and list_scene, which initSubView must already have found. It makes
		// the banner visible, and the ShowTitle branch below then overrides that.
		initViews();
		setTitleVisibility(ShowTitle);
		setTitle(getString(R.string.tab_scene));

		if (ShowTitle)
		{
			rel_banner_bg.setVisibility(View.GONE);
		}
		else
		{
			rel_banner_bg.setVisibility(View.VISIBLE);
		}

		// Runs after initViews because it calls notifyDataSetChanged on scene_adapter.
		initData();

		// Decided once at creation; the button's listener checks online state, limit and support
		// again on each click.
		if (dev != null && dev.has_scene)
			setAddButton();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		rel_banner_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
		list_scene = (ListView) findViewById(R.id.list);
		env_lin = (LinearLayout) findViewById(R.id.LinearLayout_page_equipment_list_envinfo);

		layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list_no_content);
		text_no_content = (TextView) findViewById(R.id.TextView_page_list_no_content);

		text_alarm_num = (TextView) findViewById(R.id.TextView_page_list_alarm_num);
		text_alarm_msg = (TextView) findViewById(R.id.TextView_page_list_alert_text);
		text_alarm_time = (TextView) findViewById(R.id.TextView_page_list_alert_time);
		image_alarm_icon = (ImageView) findViewById(R.id.ImageView_page_list_alert);

		// Clicks on the alarm banner arrive in baseViewOnClickListerCallBack, which opens the
		// alarm log.
		setSubViewOnClickListener(findViewById(R.id.RelativeLayout_page_list_alert));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if(id == R.id.RelativeLayout_page_list_alert){
			onClickAlarm();
		}

	}

	private void setAddButton()
	{
		// Checks run in order: offline, then the scene limit, then support. For example, if
		// max_scene is N and dev.scenes already holds N entries, the user sees scene_over_max and
		// no editor opens.
		addTitleButton(R.drawable.controls_com_add_button_selector, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (dev != null)
				{
					if (dev.is_online == false)
					{
						AlertToast.showAlert(SceneListActivity.this, getString(R.string.sys_dev_offline));
					}
					else if (dev.scenes != null && dev.scenes.length >= ConfigUtils.getCLibInfo().limit.max_scene)
					{
						AlertToast.showAlert(SceneListActivity.this, getString(R.string.scene_over_max));
					}
					else if (dev.has_scene == true)
					{
						{
							Intent intent = new Intent(SceneListActivity.this, SceneEditActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("handle", handle);
							// scene_action 1 asks the editor to create a scene; ModToSceneEdit
							// sends 2 to modify one.
							bundle.putInt("scene_action", 1);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
					else
					{
						AlertToast.showAlert(SceneListActivity.this, getString(R.string.scene_not_supprt));
					}
				}

			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Refreshed on every start so the count reflects logs read on other screens.
		showAlarmMsg();
	}

	protected void onResume() {
		super.onResume();
		if (dev != null) {
			// Rebuilds the banner's environment info from the device's formatted serial and vendor
			// id.
			initEnvInfo(
					rel_banner_bg,
					env_lin,
					handle,
					MyUtils.FormatSn(dev.sn),
					dev.vendor_id);
		}
	}

	private void initViews()
	{
		rel_banner_bg.setVisibility(View.VISIBLE);
		list_scene.setBackgroundResource(R.drawable.com_bank_bg);
		list_scene.setDivider(null);
		scene_adapter = new SceneAdapter(this);
		list_scene.setAdapter(scene_adapter);
		list_scene.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// The first visible position is only recorded when scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// 何时停止滚动，滚动条的位置
					scrollPos = list_scene.getFirstVisiblePosition();

				}

				// The first child's top is its offset inside the list; for example, -20 when 20
				// pixels of that row sit above the list's top edge.
				if (scenes != null)
				{
					/** 计算第一个条目的top值 */
					View v = list_scene.getChildAt(0);
					scrollTop = (v == null) ? 0 : v.getTop();

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

	}

	public void onClickAlarm()
	{
		Intent intent = new Intent();
		intent.setClass(SceneListActivity.this, AlarmLogDetailListActivity.class);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}

	private void showAlarmMsg()
	{
		// Everything is hidden first; only the icon and count are shown again, so the message and
		// time views stay hidden.
		image_alarm_icon.setVisibility(View.GONE);
		text_alarm_num.setVisibility(View.GONE);
		text_alarm_msg.setVisibility(View.GONE);
		text_alarm_time.setVisibility(View.GONE);

		DevInfo info = CLib.DevLookup(handle);
		if (info != null && info.unreadLogs > 0)
		{
			image_alarm_icon.setVisibility(View.VISIBLE);
			text_alarm_num.setVisibility(View.VISIBLE);
			// Caps the badge text: 150 unread logs shows "99+", 7 shows "7".
			text_alarm_num.setText("" + (info.unreadLogs > 99 ? "99+" : info.unreadLogs));
		}
	}

	/**
	 * Caches a row's subviews in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder
	{
		View bar;
		ImageView img;
		TextView txt_desp_line1;
		TextView txt_desp_line2;
		ImageView img_choose;
	}

	/**
	 * A null info leaves the placeholder's previous text in place.
	 */
	private void showLayoutNoContent(boolean is_show, String info)
	{
		if (is_show == true)
		{
			list_scene.setVisibility(View.GONE);
			layout_no_content.setVisibility(View.VISIBLE);
			if (info != null)
				text_no_content.setText(info);

		}
		else
		{
			list_scene.setVisibility(View.VISIBLE);
			layout_no_content.setVisibility(View.GONE);
		}
	}

	class SceneAdapter extends BaseAdapter
	{

		private final Context mContext;
		private final LayoutInflater mInflater;

		private SceneAdapter(Context context)
		{
			super();
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount()
		{
			return scenes == null ? 0 : scenes.length;
		}

		@Override
		public Object getItem(int position)
		{
			// No bounds check; callers pass positions below getCount.
			return scenes[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				// Inflates only when there is no recycled view; otherwise the holder comes back
				// from the tag.
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.bar = (View) convertView.findViewById(R.id.rel_list_defualt);
				holder.img = (ImageView) convertView.findViewById(R.id.img_list_defualt);
				holder.txt_desp_line1 = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
				holder.txt_desp_line2 = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp2);
				holder.img_choose = (ImageView) convertView.findViewById(R.id.img_item_choose);
				convertView.setTag(holder);

			}
			else
				holder = (ViewHolder) convertView.getTag();

			final Scene scene = scenes[position];

			// Both branches are needed because a recycled row may still show the check mark of the
			// scene it held before.
			if (scene.last_executed == true)
			{
				holder.img_choose.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.img_choose.setVisibility(View.GONE);
			}
			// A custom icon comes from the manager; otherwise a default image is chosen from
			// img_resv.
			if(udiManager != null) {
				udiManager.setHolderImage(holder.img, scene);
			} else {
				holder.img.setImageResource(Scene.getDefaultSceneImg(scene.img_resv));
			}
			holder.txt_desp_line1.setText(scene.scene_name);

			// Listeners are rebound on every call because a recycled row may still hold listeners
			// for another scene.
			addClickListener(holder, position, scene);
			addLongClickListener(holder, position, scene);
			return convertView;
		}

		/**
		 * Used when a scene has no events; its positive button opens that scene in the editor.
		 */
		final void showNoEventDialog(final Scene scene) {
			CustomDialog dialog = new CustomDialog(SceneListActivity.this);
			dialog.setMessage(getString(R.string.scene_exe_noevent_msg))
			.setTitle(getString(R.string.scene_exe_noevent_title))
			.setCancelable(true)
			.setPositiveButton(getString(R.string.common_add), new CustomDialogInterface.OnClickListener() {
				@Override
				public void onClick(CustomDialogInterface dialog,
									int which, CharSequence item) {
					//跳到当前为启动场景
					ModToSceneEdit(scene);
					dialog.dismiss();
				}
			})
			.setNegativeButton(getString(R.string.common_cancle), null)
			.show();
		}

		private void addClickListener(ViewHolder holder, final int position, final Scene scene)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					{
						final Scene item = scene;
						if (item != null)
						{
							// Scenes with no events get the edit prompt; others get a
							// confirmation, then ClSceneExec, and a nonzero result is shown with
							// showRSErro.
							if(item.event_count == 0) {
								showNoEventDialog(item);
							} else{
								CustomDialog dialog = new CustomDialog(SceneListActivity.this);
								dialog.setMessage(getString(R.string.scene_exe_info))
								.setCancelable(true)
								.setPositiveButton(getString(R.string.scene_exe_info_ok), new CustomDialogInterface.OnClickListener() {
									@Override
									public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
										int r = CLib.ClSceneExec(scene.scene_handle);
										if (r != 0) {
											CLib.showRSErro(SceneListActivity.this, r);
										}
										dialog.dismiss();
									}
								})
								.setNegativeButton(getString(R.string.common_cancle), null)
								.show();
							}
						}
					}
				}
			});

		}

		private void addLongClickListener(ViewHolder holder, int position, final Scene scene)
		{
			holder.bar.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// The menu opens only after the login check passes; in both cases the long
					// press is consumed.
					if (DevInfo.checkLoginType(handle, SceneListActivity.this, getBaseContext()))
					{
						if (udiManager != null){
							//设置当前编辑对象
							udiManager.setCurrentTask((ImageView) v.findViewById(R.id.img_list_defualt), scene);
						}
						String[] list;
						String name = scene.scene_name;
						// Scenes with img_resv from 1 to 4 get a menu without the delete entry.
						if(scene.img_resv >= 1 && scene.img_resv <= 4)
							list = new String[] { getString(R.string.scene_action_edit), getString(R.string.custom_icon), getString(R.string.restore_icon) };
						else {
							list = new String[]{getString(R.string.scene_action_edit), getString(R.string.scene_action_del), getString(R.string.custom_icon), getString(R.string.restore_icon)};
						}
						CustomDialog dialog = new CustomDialog(SceneListActivity.this);
						dialog.setTitle(name).setCancelable(true)
								.setItems(list, new CustomDialogInterface.OnClickListener()
								{
									@Override
									public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
									{
										// Items are matched by label, not index, because the two
										// menus place the same action at different positions.
										if (item.equals(getString(R.string.scene_action_edit)))
										{
											ModToSceneEdit(scene);
										}
										else if (item.equals(getString(R.string.scene_action_del)))
										{
											// The login type is checked again when delete is
											// chosen, not only when the menu opened.
											if (DevInfo.checkLoginType(handle, SceneListActivity.this, getBaseContext()) == false)
											{
												return;
											}
											// The custom icon is removed even when r is nonzero.
											int r = CLib.ClSceneDel(scene.scene_handle);
											if (r != 0)
												CLib.showRSErro(SceneListActivity.this, r);
											//删除自定义图标
											if(udiManager != null) {
												udiManager.deleteIcon(scene);
											}
										}
										else if(item.equals(getString(R.string.custom_icon))) {
											if (udiManager != null)
												udiManager.setIcon(SceneListActivity.this, false);
										}
										else if(item.equals(getString(R.string.restore_icon))) {
											if (udiManager != null)
												udiManager.restoreIcon();
										}
										dialog.dismiss();
									}
								}).show();
					}
					else
					{
						// When the login check fails, true consumes the long click. After showing
						// the menu, true also consumes it, so the click handler does not fire.
						return true;
					}
					return true;
				}

			});
		}
	}

	private void initData()
	{
		// Starts with the list visible; the branches below may switch back to the placeholder.
		showLayoutNoContent(false, "");
		dev = CLib.DevLookup(handle);
		if (dev != null)
		{
			if (dev.is_online == false)
			{
				// An offline device returns early, so scenes keeps whatever it held before.
				showLayoutNoContent(true, this.getString(R.string.sys_dev_offline));
				return;
			}

			if (dev.has_scene == true)
			{
				scenes = dev.scenes;
				// The saved scroll position is restored before the adapter redraws with the new
				// array.
				list_scene.setSelectionFromTop(scrollPos, scrollTop);
				scene_adapter.notifyDataSetChanged();
			}
		}

		// Only a null or empty scenes shows the placeholder; for example, a device without
		// has_scene that never loaded scenes shows info_no_scene.
		if (scenes != null && scenes.length > 0)
		{
		}
		else
		{
			showLayoutNoContent(true, getString(R.string.info_no_scene));
		}
	}

	/**
	 * Opens the editor in create mode like the add button, but gated only by the login check,
	 * without the online and limit checks.
	 */
	public void AddToSceneEdit()
	{
		if (DevInfo.checkLoginType(handle, SceneListActivity.this, getBaseContext()))
		{
			Intent intent = new Intent(SceneListActivity.this, SceneEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("handle", handle);
			bundle.putInt("scene_action", 1);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void ModToSceneEdit(Scene item)
	{
		Intent intent = new Intent(SceneListActivity.this, SceneEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		// Bundle keys match only on exact spelling, so the reader must use "scence_handle" as
		// written here.
		bundle.putInt("scence_handle", item.scene_handle);
		bundle.putInt("scene_action", 2);
		bundle.putInt("img_resv", item.img_resv);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	@Override
	public void CallbackHandler(int type, int hDev, int param)
	{
		// The base handler runs first. Type 2 shows the offline placeholder, 3 shows the list
		// again, 4 and 801 reload, 502 refreshes alarms, 30 refreshes env info, and 802 to 809
		// show result toasts.
		super.CallbackHandler(type, hDev, param);

		switch (type)
		{
		case 2:
			showLayoutNoContent(true, getString(R.string.sys_dev_offline));
			break;
		case 3:
			// Shows the list again without reloading; scenes keeps its previous contents.
			showLayoutNoContent(false, "");
			break;
		case 4:
			initData();
			break;

		case 502:
			showAlarmMsg();
			break;

		case 30:
			// Looks the device up again so the serial and vendor id come from the latest device
			// info.
			dev = CLib.DevLookup(handle);
			if(dev != null)
				initEnvInfo(rel_banner_bg, env_lin, handle, MyUtils.FormatSn(dev.sn), dev.vendor_id);
			break;

		case 801:// 场景列表已经改变
			initData();
			break;

		case 802:// 场景添加成功
			showEventInfo(getString(R.string.scene_addok));
			break;

		case 803:// 场景添加失败
			showEventInfo(getString(R.string.scene_addfail));
			break;

		case 804:// 场景删除成功
			showEventInfo(getString(R.string.scene_delok));
			break;

		case 805:// 场景删除失败
			showEventInfo(getString(R.string.scene_delfail));
			break;

		case 806:// 场景修改成功
			showEventInfo(getString(R.string.scene_modok));
			break;

		case 807:// 场景修改失败
			showEventInfo(getString(R.string.scene_modfail));
			break;

		case 808:// 场景执行成功
			showEventInfo(getString(R.string.scene_execok));
			break;

		case 809:// 场景执行失败
			showEventInfo(getString(R.string.scene_execfail));
			break;
		}
	}

	private void showEventInfo(String info)
	{
		AlertToast.showAlert(this, info);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the picker result to the manager, which applies it to the task recorded in the
		// long-press handler.
		if(udiManager != null)
			udiManager.setIconResult(this, requestCode, resultCode, data);
	}

}
