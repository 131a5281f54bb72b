/*
 * Shows the management menu for one device, chosen by the "handle" extra and resolved to a DevInfo
 * through CLib. Clicks on the area, bind-phone and video-timer rows open further screens, each
 * passed a handle extra. The bind-phone row is hidden for offline devices and opens a bind or
 * unbind screen according to the device's login type. The video-timer row gathers the device's
 * slaves that have video and a status of 2 into mdata, then opens the timer list directly for one
 * match or through a chooser dialog for several.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemManageActivity extends BaseActivity
{
	private Bundle Extras;
	RelativeLayout rel_bind_phone;
	int slave_handle;
	DevInfo dev;
	List<Map<String, Object>> mdata = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_management);
		setTitleVisibility(true);
		setTitle(getString(R.string.systems_management));
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			// Without extras, or without the key, slave_handle stays 0 and that value is what gets
			// looked up below.
			slave_handle = Extras.getInt("handle", 0);
		}
		dev = CLib.DevLookup(slave_handle);
		if(dev.net_type == DevInfo.NT_DEVICE_OFFLINE)
		{
			// rel_bind_phone is assigned in initSubView, so that lookup must already have run
			// here.
			rel_bind_phone.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		rel_bind_phone = (RelativeLayout)findViewById(R.id.rel_bind_phone);
		View rel_sys_area = findViewById(R.id.rel_sys_area);
		View rel_sys_video_timer = findViewById(R.id.sys_video_timer);
		setSubViewOnClickListener(rel_sys_area);
		setSubViewOnClickListener(rel_bind_phone);
		setSubViewOnClickListener(rel_sys_video_timer);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId())
		{
		case R.id.rel_sys_area:
			areaButtonClick();
			break;
		case R.id.rel_bind_phone:
			bindPhoneClick();
			break;
		case R.id.sys_video_timer:
			videoTimerButtonClick();
			break;
		}
	}
	
	protected void areaButtonClick()
	{
		Intent intent = new Intent(this, AreaActivity.class);
		intent.putExtra("handle", slave_handle);
		startActivity(intent);
	}

	protected void bindPhoneClick()
	{
		int login_type = dev.login_type;

		Log.CLib.i(String.format("登陆类型： login_type=%d",login_type));
		// Unbound and normal logins both lead to the bind tip screen, which also receives the
		// login type; a bound login leads to the unbind tabs; any other type does nothing.
		if (login_type == DevInfo.LT_UNBIND || login_type == DevInfo.LT_NORMAL)
		{// 未绑定，提供绑定按钮入口
			Intent tipIntent = new Intent(this, BindPhoneTipActivity.class);
			tipIntent.putExtra("handle", slave_handle);
			tipIntent.putExtra("login_type", login_type);
			startActivity(tipIntent);
		}else if(login_type == DevInfo.LT_BIND)
		{//已绑定，提供解绑按钮入口
			Intent tipIntent = new Intent(this, BindPhoneTabActivity.class);
			tipIntent.putExtra("handle", slave_handle);
			startActivity(tipIntent);
		}
	}
	
	protected void videoTimerButtonClick()
	{
		// mdata outlives this call because the chooser dialog's listener reads it later; clearing
		// it drops results from an earlier click.
		mdata.clear();

		int idx = dev.idx_slave;
		// Slaves occupy a contiguous range of dev.objs; idx_slave 3 with num_slave 2 visits
		// indexes 3 and 4.
		int max = idx + dev.num_slave;
		for (; idx < max; idx++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			Slave slave = (Slave) dev.objs[idx];
			if (slave.has_video() && slave.status == 2)
			{
				map.put("handle", slave.handle);
				map.put("name", slave.name);
				mdata.add(map);
				Log.Activity.d("video_handle:" + slave.handle + ",name:"+ slave.name);
			}
		}

		int count = 0;
		if (mdata != null)
		{
			count = mdata.size();
		}
		
		if (mdata == null || count == 0)
		{
			AlertToast.showAlert(this, this.getString(R.string.timer_null_dev));
			return;
		}
		// A single match skips the chooser and opens its timer list at once.
		if(mdata.size() == 1 )
		{
			toVideoTimerPage((Integer) mdata.get(0).get("handle"));
		}else
		{
			// Names are copied in mdata order, so the dialog's which index selects the matching
			// handle.
			String[] items = new String[count];
			for(int i =0;i<count;i++)
			{
				items[i] = (String) mdata.get(i).get("name");
			}
			new CustomDialog(this)
			.setTitle(getString(R.string.timer_choose_dev))
			.setCancelable(true)
			.setItems(items, new CustomDialogInterface.OnClickListener(){
				@Override
				public void onClick(CustomDialogInterface dialog, int which,
						CharSequence txt)
				{
					toVideoTimerPage((Integer) mdata.get(which).get("handle"));
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	protected void toVideoTimerPage(int video_handle)
	{
		Intent intent = new Intent(this, VideoTimerListActivity.class);
		intent.putExtra("handle", video_handle);
		startActivity(intent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		// Logs the event before and after passing it to the base class handler.
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("Recv a Handle  mesage, event = " + event);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
}
