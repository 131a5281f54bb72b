/*
 * Shows the timers of one scene as a list and lets the user add, edit, switch on or off and delete
 * them. onCreate reads the device and scene handles from the intent, then getTimerList asks CLib
 * for that device's scenes, takes the matching scene's timer array and copies each timer into a
 * map in mData. TimerListAdapter draws rows from mData, while the row listeners read and write
 * timeList by the same position, so both lists must stay in the same order. Every CLib callback
 * rebuilds the whole list, and adding or editing is handed to SceneAddTimerActivity through bundle
 * extras.
 */
package com.galmevo.airplug;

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

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Scene;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.VideoInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SceneTimerListActivity extends BaseActivity {
	/**
	 * One map per timer, with keys title, hour, minute, week, enable and id, kept in the same
	 * order as timeList so a row position indexes both.
	 */
	ArrayList<Map<String,Object>> mData=new ArrayList<Map<String,Object>>();
	ListView lv_timer_list;
	TextView tv_next_timer_name;
	TextView tv_next_timer_infor;
	LinearLayout lin_first_timer;
	
	/**
	 * Timer array of the selected scene as returned by CLib; the toggle and delete listeners act
	 * on its entries directly.
	 */
	Timer[] timeList;
	
	private TimerListAdapter 	myTimerAdapter;	
	private Bundle Extras;
    private boolean ShowTitle = true;//to control the title's visibility
    /**
     * Both handles stay 0 when the intent carries no extras; handle selects the device whose
     * scenes are looked up, scene_handle picks one scene among them.
     */
    int handle;
    int scene_handle;
    
    Scene scene = null;
    Scene[] scenes;
    VideoInfo video_timer_infor = new VideoInfo();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_timer_list);
		
		setTitleVisibility(false);
        setTitle(getString(R.string.scenetimer_timer_list));
        
		// The add button's listener reads handle and scene_handle only when clicked, so it sees
		// the values set from these extras further down.
		Extras = getIntent().getExtras();
		addTitleButton(R.drawable.controls_com_add_button_selector,
		        new View.OnClickListener(){
		            public void onClick(View v) {
		            	if(DevInfo.checkLoginType(handle, SceneTimerListActivity.this, getBaseContext())) {
			                Intent intent = new Intent(SceneTimerListActivity.this,SceneAddTimerActivity.class);
			                Bundle b = new Bundle();
			                b.putInt("slave_handle", scene_handle);
			                // Passes how many timers already exist, 0 when no scene matched.
			                b.putInt("num", (null == timeList) ? 0 : timeList.length);
			                b.putInt("action", 1);						//1是新建，2是编辑
			                intent.putExtras(b);
			                startActivity(intent);
		            	}
		            }
		        });
        // Without extras the defaults stay in place: both handles 0 and the title shown.
        if( Extras != null )
        {
        	handle = Extras.getInt("handle", 0);
        	scene_handle = Extras.getInt("scene_handle", 0);
            ShowTitle = Extras.getBoolean("ShowTitle", true);
            Log.CLib.i(String.format("参数, handle=%d, scene_handle=%d", handle, scene_handle));
            System.out.println("at handle:"+Integer.toHexString(handle)+",at s_handle:"+Integer.toHexString(scene_handle));
        }
                
        setTitleVisibility(ShowTitle);
        // lin_first_timer must already be bound by initSubView here, or this call throws.
        lin_first_timer.setVisibility(View.GONE);
        
	    getTimerList();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Binds the views that onCreate and getTimerList use directly after layout setup.
	 */
	protected void initSubView() {
		super.initSubView();
		this.tv_next_timer_name		= (TextView)findViewById(R.id.tv_next_timer_name);
		this.tv_next_timer_infor	= (TextView)findViewById(R.id.tv_next_timer_infor);
		this.lin_first_timer		= (LinearLayout)findViewById(R.id.lin_first_timer);
		this.lv_timer_list			= (ListView)findViewById(R.id.lv_timer_list);
	}

	/**
	 * Rebuilds the displayed data from scratch: it finds the scene, fills mData, then tells the
	 * adapter to redraw.
	 */
	protected void getTimerList() {
		// This local array shadows the scenes field, which stays null.
		Scene[] scenes = CLib.SceneListLookup(handle);
		if(null != scenes){
			Scene tmpScene = new Scene();
			for(int i = 0; i < scenes.length; i++){
				tmpScene = scenes[i];
				// Only the first scene whose handle equals scene_handle is used; if none matches,
				// timeList keeps whatever it held before.
				if(tmpScene.scene_handle == scene_handle){
					timeList = tmpScene.timer;
					break;
				}
			}
		}

		// A new adapter is attached on every call, so each refresh starts from a freshly bound
		// list.
		myTimerAdapter = new TimerListAdapter(this);	    
		lv_timer_list.setAdapter(myTimerAdapter);
		
	    // Clearing first keeps duplicates out when the list is rebuilt after a callback.
	    mData.clear();
	    int len = (null == timeList ? 0 : timeList.length);
		for(int i=0; i<len; i++){
			 Map<String,Object> map=new HashMap<String,Object>();
			 map.put("title",    	timeList[i].name);
			 map.put("hour",     	timeList[i].hour);
			 map.put("minute",     	timeList[i].minute);
			 map.put("week",     	timeList[i].week);
			 map.put("enable", 		timeList[i].enable);
			 map.put("id",     		timeList[i].id);
			 mData.add(map);
		}
		
		myTimerAdapter.notifyDataSetChanged();
	}
	
	public void onStop()
	{
		super.onStop();
	}
	
    /**
     * Logs the event, passes it to the base class, then reloads the timer list.
     */
    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle)
    {
        Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Annotation.e("Recv a mesage, event = " + event);
        
        // Events 810, 812, 814 and every other event take the same path, so any callback causes a
        // full reload.
        switch(event){
            case 810:
            case 812:
            case 814:
            	getTimerList();
            	break;
            default:
            	getTimerList();
            	break;        	
        }
    }

	/**
	 * Adapter over mData that reuses row views through ViewHolder and binds the click, toggle and
	 * long-press actions for each row.
	 */
	class TimerListAdapter extends BaseAdapter {
		private final Context 		mContext;
		private final LayoutInflater mInflater;

		private TimerListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return (mData == null) ? 0 : mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		/**
		 * Row id is simply the position, not the timer id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as a tag, so lookups happen only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_sublist,null);
				holder = new ViewHolder();

				holder.title 		= (TextView) convertView.findViewById(R.id.text_main_title);
				holder.time 		= (TextView) convertView.findViewById(R.id.text_sub_title);
				holder.week			= (TextView) convertView.findViewById(R.id.text_sub_title2);
				holder.enable 		= (CheckBox) convertView.findViewById(R.id.check_box);
				holder.img 			= (ImageView) convertView.findViewById(R.id.iv_liststyle_icon);
				holder.bar			= (RelativeLayout)convertView.findViewById(R.id.rl_list_bar);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title		.setText("" + mData.get(position).get("title"));
			// The icon is hidden on every bind because recycled rows share this layout.
			holder.img			.setVisibility(View.GONE);

			// Joins hour and minute with a colon, e.g. hour 21 and minute 30 give "21:30",
			// followed by the plug_begin text.
			holder.time			.setText(mData.get(position).get("hour") + ":" + mData
					.get(position).get("minute")+getString (R.string.plug_begin));
			// The unboxing cast needs a non-null enable value in the map.
			if((Boolean)mData.get(position).get("enable"))
			{
				holder.enable.setChecked(true);
			}
			else
			{
				holder.enable.setChecked(false);				
			}
			// The week value is turned into readable text by TimeUtils with the base context.
			holder.week.setText(TimeUtils.getWeek((Integer) mData.get(position).get("week"), getBaseContext()));

			// Listeners are set again on each bind so that a recycled row acts on its current
			// position.
			addClickListener(holder, position);
			addLongClickListener(holder, position);
			return convertView;
		}

		/**
		 * A tap on the row bar opens the edit screen; a tap on the checkbox saves the new enable
		 * state at once.
		 */
		private void addClickListener(final ViewHolder holder, final int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(SceneTimerListActivity.this, SceneAddTimerActivity.class);
					Bundle bd = new Bundle();
	                bd.putInt("slave_handle", scene_handle);
					bd.putInt("action",		2);	//1是新建，2是编辑
					bd.putInt("id",			(Integer)(mData.get(position).get("id")));
					bd.putString("name",		"" + mData.get(position).get("title"));
					bd.putBoolean("enable",	(Boolean)mData.get(position).get("enable"));
					bd.putString("startTime",mData.get(position).get("hour")+":" + mData
							.get(position).get("minute"));
					// Sends the weekday text already shown in the row instead of the raw week
					// value.
					bd.putString("despWeek", holder.week.getText().toString());
					intent.putExtras(bd);
					startActivity(intent);
				}
			});
			holder.enable.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Changes the timer object in timeList before sending it, so mData keeps the
					// old enable value until the next reload.
					timeList[position].enable = holder.enable.isChecked();
					// A result of 0 counts as success, any other value as failure; only a toast
					// reports it.
					if(0 == CLib.ClSceneTimerModify(timeList[position], scene_handle))
					{
						AlertToast.showAlert(SceneTimerListActivity.this, getString(R.string.common_success));
					}
					else
					{
						AlertToast.showAlert(SceneTimerListActivity.this, getString(R.string.common_fail));
					}
				}
			});
		}

		/**
		 * A long press offers one delete item, and a result of 0 from ClSceneTimerDel is shown as
		 * success.
		 */
		private void addLongClickListener(final ViewHolder holder, final int position) {
			holder.bar.setOnLongClickListener(new View.OnLongClickListener(){
				public boolean onLongClick(View v) {
					new CustomDialog(SceneTimerListActivity.this)
					.setTitle("" + mData.get(position).get("title"))
					.setCancelable(true)
					.setItems(new String[]{getString(R.string.plug_time_del)}, new CustomDialogInterface.OnClickListener(){
						public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
 							// The chosen item is matched by its text against the same string
 							// resource that built the menu.
 							if(item.equals(getString(R.string.plug_time_del))) {
 								if(0 == CLib.ClSceneTimerDel(scene_handle, timeList[position].id))
 								{
 									AlertToast.showAlert(SceneTimerListActivity.this, getString(R.string.common_success));
 								}
 								else
 								{
	 								AlertToast.showAlert(SceneTimerListActivity.this, getString(R.string.common_fail));
 								}
 							}
						}
					})
					.show();
					// Returning true consumes the long press.
					return true;
				}
			});
		}
	}
	
	/**
	 * Holds the views of one row so getView can rebind it without calling findViewById again.
	 */
	public class ViewHolder {
		RelativeLayout bar;			//列表栏

		TextView title;				//定时器名字
		TextView time;				//开闭灯时间
		TextView week;				//提示
		CheckBox enable;			//定时器开关
		ImageView img;				//这里img是一个占位符
	}

}
