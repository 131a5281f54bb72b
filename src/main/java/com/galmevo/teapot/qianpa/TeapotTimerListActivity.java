/*
 * Shows the timers of one device, picked by an integer handle from the launching intent, as a list
 * where the user can add, edit, enable or disable and delete them. While the screen is visible, a
 * java.util.Timer asks the native library every five seconds to refresh timer data. Library events
 * arrive in CallbackHandler and either reload the timers through the device's TimerApi and rebind
 * the adapter, or show a failure toast. Tapping a row or the empty-state panel opens
 * TeapotTimerActivity, a long press offers deletion, and the row checkbox sends the enable change
 * straight to the device.
 */
package com.galmevo.teapot.qianpa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.QianpaTeaInfo;
import com.ixnezo.clib.QianpaTeaSenceItem;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class TeapotTimerListActivity extends BaseActivity implements OnClickListener{
	/**
	 * Device handle read from the "handle" extra. It stays 0 when there are no extras, and
	 * CallbackHandler uses it to ignore events for other devices.
	 */
	int handle;
	private DevInfo dev = null;
	
	private ListView lv_timer_list;
	private RelativeLayout rlNoContent;
	private TextView tvNoContent;
	private View topPad;
	private TimerListAdapter myTimerAdapter;
	/**
	 * Length of the last non-null array returned by getTimers. onClick compares it with
	 * maxTimerNum before opening the add screen.
	 */
	private int timerCount = 0;
	/**
	 * Set when the add screen is launched and cleared in onResume, so repeated taps before the new
	 * screen appears start only one activity.
	 */
	private boolean addClicked = false;
	private boolean showTitle = true;
	
	/**
	 * Periodic refresh timer. It exists only between onResume and onStop.
	 */
	private Timer mTimer;
	
	private TimerApi timerObj;
	/**
	 * Latest timers from the TimerApi, sorted in place by getTimerList. The adapter is given this
	 * same array reference.
	 */
	private DevTimer [] timers;
	
	//允许的最大定时器个数
	private int maxTimerNum = MAX_TIMER_COUNT;
	public static final int MAX_TIMER_COUNT = 20;		//最大的定时器个数
	public static final int ADD_TIMER_REQUEST_CODE = 255; //添加定时任务时的请求码
 
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// initClick runs only when extras exist, so without them the empty-state panel gets no
		// click listener.
		setContentView(R.layout.plug_timer_list);
		setTitle(getString(R.string.air_timer));
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);	
			setTitleVisibility(false);
			if (!showTitle)
				setStatusErrFullScreenEnabled(true);
			initClick();
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	/**
	 * Creates the timer only when none exists, so repeated onResume calls do not stack refresh
	 * tasks. The first refresh runs after 200 ms and then every 5000 ms on the timer's background
	 * thread, and its results come back as library events.
	 */
	private void refreTimers() {
		
			
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				public void run() {
					CLib.ClCommUdpRefreshTimer(handle);
				}
			}, 200, 5000);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		addClicked = false;
		refreTimers();
		getAndRefreshDev();
	}
	
	protected void onPause() {		 
		super.onPause();
		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// A cancelled java.util.Timer cannot be rescheduled, so the field is nulled to let the
		// next onResume create a new one.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
	}
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		lv_timer_list = (ListView)findViewById(R.id.lv_timer_list);
		rlNoContent = (RelativeLayout)findViewById(R.id.rel_no_content);
		tvNoContent = (TextView)findViewById(R.id.txt_no_content);
		topPad = (View)findViewById(R.id.top_pad);
		topPad.setVisibility(View.GONE);
		
	}
	
	private void initClick() {		 
		rlNoContent.setOnClickListener(this);
	}
	///刷新设备
	boolean skipRefrsh = false;
	private void getAndRefreshDev()
	{

		// When no device info is found, nothing on screen changes. When no device type object is
		// found, the timerObj from an earlier call is kept.
		dev = TeapotQpDev.getTeaDevInfo(isPhoneUser, handle);

		if (dev != null) {
			WuDev devObj = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (devObj != null)
				timerObj = devObj.getTimerApi(dev);
			
			// The skip flag is cleared on this path even when the return happens because timerObj
			// is null.
			if(timerObj==null || skipRefrsh==true)
			{
				skipRefrsh = false;
				return;
			}
			
			timers = timerObj.getTimers();
			// A null array leaves timerCount at its previous value.
			if (timers != null){
				timerCount = timers.length;
				
			}

			// A non-empty array shows the list. A null or empty array shows the panel, whose text
			// depends on whether the device is online.
			if (timers != null && timers.length > 0) {
				rlNoContent.setVisibility(View.GONE);
				lv_timer_list.setVisibility(View.VISIBLE);				
				getTimerList();			
			} else {
				if (dev.is_online) {
					
					lv_timer_list.setVisibility(View.GONE);
					rlNoContent.setVisibility(View.VISIBLE); 
					tvNoContent.setText(getString(R.string.air_timer_no_content));
				} else {
					lv_timer_list.setVisibility(View.GONE);
					rlNoContent.setVisibility(View.VISIBLE); 
					tvNoContent.setText(getString(R.string.sys_dev_offline));
				}
			}
			
		}

	}
	/**
	 * Creates the adapter on first use. Sorting uses DevTimer's natural ordering, and because the
	 * adapter holds the same array, the rows follow the sorted order.
	 */
	protected void getTimerList() {
		if (myTimerAdapter == null) {
			myTimerAdapter = new TimerListAdapter(this);
			myTimerAdapter.setData(timers);
			lv_timer_list.setAdapter(myTimerAdapter);
		}
		
		if (timers != null)
			Arrays.sort(timers);
		
		myTimerAdapter.setData(timers);
		myTimerAdapter.notifyDataSetChanged();
	
	}

	public void CallbackHandler(int event, int hand, int id_arg) {
		super.CallbackHandler(event, hand, id_arg);
		// checkStatus runs for every event of this device before the switch. Events 4 and 1297
		// reload the list, and the listed failure codes only show toasts.
		if (handle == hand) {
			System.out.println("-Timelist--event: "+event);
			 if (dev != null)
				 checkStatus(event, dev.handle, dev);
			 switch(event){
			 case 4:
			 case 1297:
				 getAndRefreshDev();					 
				 break;
			 case 62:
				 AlertToast.showAlert(TeapotTimerListActivity.this, "\u5df2\u8fbe\u81ea\u5b9a\u4e49\u6700\u5927\u4e2a\u6570\uff01");
				 break;
			 case 1250:
			 case 1298:
				 // Picks the message by the current count. For example, with 20 timers and a limit
				 // of 20 the max-count text is formatted with 20, while with 19 the generic
				 // modify-failure text is shown.
				 if(timers!=null && timers.length>=maxTimerNum){
					 AlertToast.showAlert(TeapotTimerListActivity.this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
				 }else{
					 AlertToast.showAlert(TeapotTimerListActivity.this, getString(R.string.v3_board_modify_timer_failed));
				 }
				 break;
			 case 1255:
				 AlertToast.showAlert(TeapotTimerListActivity.this, getString(R.string.v3_board_del_timer_failed));
				 break;
			 case 1804:
				 if(timers!=null && timers.length>=maxTimerNum){
					 AlertToast.showAlert(TeapotTimerListActivity.this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
				 }else{
					 AlertToast.showAlert(TeapotTimerListActivity.this, getString(R.string.v3_board_modify_timer_failed));
				 }
				 break;
			 default:
				 break;
			 }
		}
	}
	
	/**
	 * Handles taps on the empty-state panel, the only view this listener is attached to here.
	 */
	@Override
	public void onClick(View v) {
		// addClicked blocks further launches of the add screen once one has been started from
		// here, until this screen resumes.
		if(addClicked == true)				
			return;

		 if(DevInfo.checkLoginType(handle, this, getBaseContext()))
		 {		 
			 // For example, with timerCount 20 and maxTimerNum 20 the toast is shown and no screen
			 // opens.
			 if(timerCount>=maxTimerNum){
				 AlertToast.showAlert(TeapotTimerListActivity.this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
			 }else{
				 addClicked = true;
				 // Launched with startActivity rather than for a result, so on return the list is
				 // reloaded through onResume.
				 Intent intent = new Intent(TeapotTimerListActivity.this, TeapotTimerActivity.class);
				 Bundle bundle = new Bundle();
				 bundle.putInt("handle", handle);
				 intent.putExtras(bundle);
				 startActivity(intent);
			 }
		 }

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the device's timers before passing the result on to the base class.
		getAndRefreshDev();
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * Keeps its own reference to the array given by setData. Row positions index that array
	 * directly and are also used as item ids.
	 */
	class TimerListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;
		DevTimer[] timers;

		private TimerListAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}
		
		public void setData(DevTimer[] timers) {
			this.timers = timers;
		}

		@Override
		public int getCount() {
			return timers == null?0:timers.length;
		}

		@Override
		public Object getItem(int position) {
			return timers[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses inflated rows through the ViewHolder stored in the view's tag. Rows are filled
		 * only when the timer API reports period timers, and for a timer with scene_id 0 only the
		 * checkbox state is set.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			QianpaTeaSenceItem realScene = null;
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				viewHolder = new ViewHolder();
				viewHolder.initSubView(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			DevTimer timer = timers[position];

			if (timer != null)
			{				
				if (timerObj.isPeriodTimer())
				{						
					PeriodTimer cyTimer = (PeriodTimer)timer;
					if( cyTimer != null && cyTimer.scene_id != 0){
					
						viewHolder.txt_desp_line1.setVisibility(View.VISIBLE);
						viewHolder.txt_desp_line2.setVisibility(View.VISIBLE);
						viewHolder.txt_desp_line3.setVisibility(View.VISIBLE);
						viewHolder.enable.setVisibility(View.VISIBLE);
						
						// Prefers the cached bitmap for the scene's image resource and falls back
						// to loading the resource id directly.
						Bitmap cacheBm = bitmapUtils.resBitmapCacheManager(TeapotQpDev.getSceneimgIdById(cyTimer.scene_id),null);
						if (cacheBm != null) {
							viewHolder.img.setImageBitmap(cacheBm);
						} else {
							viewHolder.img.setImageResource(TeapotQpDev.getSceneimgIdById(cyTimer.scene_id));
						}
						
						// The scene found here is passed to the row's listeners, so the enable
						// toggle can resend that scene's com_param.
						realScene = TeapotQpDev.getSceneById(cyTimer.scene_id,isPhoneUser,handle);
						
						String sceneName = TeapotQpDev.getSceneNameById(cyTimer.scene_id,realScene);
						
						viewHolder.txt_desp_line1.setText(cyTimer.getOnTimeDesc() + "   " +sceneName);
						viewHolder.txt_desp_line2.setText(TeapotQpDev.getSceneDesp(realScene));
						
					
						String repeatDesp = timer.getRepeatDesc(TeapotTimerListActivity.this);
						// An empty repeat description hides the third line. Otherwise the line is
						// shown again, since a reused row may have hidden it.
						if(repeatDesp.equals(""))
							viewHolder.txt_desp_line3.setVisibility(View.GONE);
						else
						{
							viewHolder.txt_desp_line3.setText(repeatDesp);
						 	viewHolder.txt_desp_line3.setVisibility(View.VISIBLE);
						}
					}
					else
						realScene=null;
						
					viewHolder.enable.setChecked(cyTimer.enable);
				}
				
			}
			
			// Listeners are attached again on every bind so they capture this row's current
			// position and scene.
			addClickListener(viewHolder, position,realScene);
			return convertView;
		}
		
		private void addClickListener(final ViewHolder holder,final int position,final QianpaTeaSenceItem item2){
			holder.bar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(DevInfo.checkLoginType(handle, TeapotTimerListActivity.this, getBaseContext()))
					{
						// The array may have been replaced since the row was bound, so the
						// position is checked against it before indexing.
						if (timers != null && position < timers.length)
						{
							DevTimer timer = timers[position];
							
							if(timer!=null && timer instanceof PeriodTimer)
							{
								PeriodTimer cyTimer = (PeriodTimer)timer;
								Intent intent = new Intent(TeapotTimerListActivity.this, TeapotTimerActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("handle", handle);
								bundle.putInt("id", cyTimer.id);
								bundle.putInt("scene_id", cyTimer.scene_id);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}
				}
			});
			
			//长按删除
			holder.bar.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press.
					if (timers != null && position < timers.length)
					{
						
						CustomSlidDialog slidDlg = new CustomSlidDialog(TeapotTimerListActivity.this);			
						slidDlg.setDialogBackgound(getResources().getDrawable(android.R.color.white));
						slidDlg.setImageFilterColor(getResources().getColor(R.color.dialog_text_grayer));
						slidDlg.setItemTextColor(getResources().getColor(R.color.dialog_text_grayer));
						slidDlg.setCancelable(true);		    
						slidDlg.setIconItems(new String[] {getString(R.string.common_del_dev)}
						, new int[] {R.drawable.air_plug_list_del_dev}
						, new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {

							@Override
							public void onItemClick(CustomSlidDialog slidDlg,
									String itemText, int itemIdx) {
								// The bounds check is repeated because the array can change while
								// the dialog is open. The deletion request is sent by timer id,
								// and this code does not change the list.
								if (itemText.equals(getString(R.string.common_del_dev))
										&& timers != null
										&& position < timers.length) {
									CLib.ClCommUdpPeriodTimerDel(handle,timers[position].id);
								}								
							
								slidDlg.dismiss();
							}

						});				
						slidDlg.show();
					}
					return true;
				}
			});
			
			
			holder.enable.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(DevInfo.checkLoginType(handle, TeapotTimerListActivity.this, getBaseContext()))
					{
						if (timers != null && position < timers.length)
						{
							DevTimer timer = timers[position];

							// Copies the checkbox state into the timer object before sending it.
							timer.enable = holder.enable.isChecked();
															
							if(timer instanceof PeriodTimer )
							{
								int ret =-1;
								
								// Sends the scene's own com_param when it is available, and the
								// default scene parameters otherwise.
								if(item2!=null && item2.com_param!=null)
									ret = QianpaTeaInfo.CommUdpExtPeriodTimerSet(handle, (PeriodTimer)timer, item2.com_param);
								else
									ret = QianpaTeaInfo.CommUdpExtPeriodTimerSet(handle, (PeriodTimer)timer, TeapotQpDev.setSceneDefualtParams() );
			
								// A return value of 0 means success, and then skipRefrsh is set so
								// the next reload keeps the toggled state. Any other value shows a
								// failure toast.
								if(ret!=0)
									AlertToast.showAlert(TeapotTimerListActivity.this, getString(R.string.common_fail));
								else
									skipRefrsh =true;
							}
						
													
						}	
					}
				}
			});
			
		}
	}
	
	/**
	 * Holds a row's child views, looked up once when the row is inflated.
	 */
	public class ViewHolder {		
		View bar;
		ImageView img;
		TextView  txt_desp_line1;
		TextView  txt_desp_line2;
		TextView  txt_desp_line3;
		CheckBox enable;
		
		
		public void initSubView(View v){
			this.bar = v.findViewById(R.id.rel_list_defualt);
			this.img = (ImageView)v.findViewById(R.id.img_list_defualt);
			this.txt_desp_line1= (TextView)v.findViewById(R.id.txt_list_defualt_desp1);
			this.txt_desp_line2= (TextView)v.findViewById(R.id.txt_list_defualt_desp2);
			this.txt_desp_line3= (TextView)v.findViewById(R.id.txt_list_defualt_desp3);
			this.enable = (CheckBox)v.findViewById(R.id.checkbox_switch);
		}		
	}
	
}
