/*
 * Shows and controls one air conditioner, chosen by the handle passed in the launch intent. On
 * each start the device is looked up through CLib, the overflow menu is built, and the screen is
 * drawn from the device's aircondition record: power state, current temperature, wattage, timer
 * and a rotating dashboard needle. Button taps and wheel or list dialogs send power, mode,
 * temperature or timer requests through CLib. Results come back as event codes in CallbackHandler,
 * which shows a toast or, on event 4, reloads the device and redraws. Only initData sets
 * aircondition, so the power, temperature and mode handlers return early until a load succeeds.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.IaAircondition;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class AppliAirConditionActivity extends BaseActivity
{
	/**
	 * Intent extras, kept so onCreate can read the device handle.
	 */
	private Bundle Extras;
	private TextView txt_state;
	private TextView txt_timer;
	private TextView txt_wind;
	private TextView txt_ultr;
	private TextView txt_anion;

	private TextView txt_now_w;
	private TextView txt_timer_desp;

	private TextView txt_small_right_desp;
	private TextView txt_small_left_desp;

	private Button btn_timer;
	private Button btn_wind;
	private Button btn_ultr;
	private Button btn_anion;
	private Button btn_on;
	private Button btn_off;

	private ImageView img_state;

	IaAircondition aircondition;
	/**
	 * CLib handle for the device shown; stays 0 when the activity is started without extras.
	 */
	int handle=0;
	DevInfo dev;
	
	private View view_no_content;
	private View view_main_content;
	private TextView txt_oncontent_desp;
	
	private View view_oper;
	
	private View view_aircondition;
	private View view_center_main;
	
	
	/**
	 * Needle image rotated over the temperature dial by startRotateWithAnimation.
	 */
	private ImageView aircondition_imageview_needle;
	private static final short NEEDLE_ANIMATION_DURATION = 500;
	/**
	 * Dial angles in degrees for 16, 21, 26 and 32 units of temperature; calcuNextDegree
	 * interpolates between DEGREE_16 and DEGREE_26 and from DEGREE_26 towards DEGREE_32.
	 */
	public static final short DEGREE_16 = 30;
	public static final short DEGREE_21 = 130;
	public static final short DEGREE_26 = 230;
	public static final short DEGREE_32 = 330;
	/**
	 * Angle the needle was last animated to; each new rotation starts here so the needle moves on
	 * from where it stopped.
	 */
	private float mNeedleCurrentDegree = 0;
	/**
	 * Target angle from calcuNextDegree; it keeps its old value when the temperature falls outside
	 * 16..32.
	 */
	private float mNeedleNextDegree = 0;

	private View view_oper4;
	private View view_right;
	private View view_left;

	
	private TextView txt_center_num;
	private TextView txt_small_left_unit;
	private TextView txt_small_left_num;
	private TextView txt_small_right_unit;

	private TextView txt_small_right_num;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_application);
		// Without extras the handle stays 0 and later CLib lookups run with that value.
		Extras = this.getIntent().getExtras();
	    if (Extras != null) {
	    	handle = Extras.getInt("handle",0);
	    }
	    this.setTitle(getString(R.string.appli_type_airconditioner));
		// initViews writes to view fields that initSubView assigns, so those fields must already
		// be set by the time this runs after setContentView.
		initViews();
	}
	
	
	@Override
	protected void initSubView() {
		super.initSubView();
		view_main_content=findViewById(R.id.rel_main_content);
		view_no_content=findViewById(R.id.rel_no_content);
		txt_oncontent_desp=(TextView) findViewById(R.id.TextView_no_content);
		view_oper=findViewById(R.id.lin_oper);
		
		view_center_main=findViewById(R.id.rel_main_dash_aircondition);
		view_aircondition=findViewById(R.id.layout_dash_aircondition);
		btn_on = (Button)findViewById(R.id.butt_power_on);
		btn_off = (Button)findViewById(R.id.butt_power_off);
		
		img_state = (ImageView)findViewById(R.id.img_state_aircondition);
		txt_state = (TextView)findViewById(R.id.txt_state_aircondition);
		aircondition_imageview_needle=(ImageView)findViewById(R.id.aircondition_imageview_needle_aircondition);
		txt_center_num=(TextView)findViewById(R.id.txt_main_center_num_aircondition);
		txt_now_w  = (TextView)findViewById(R.id.txt_now_w_aircondition);
		txt_timer_desp = (TextView)findViewById(R.id.timer_info_aircondition);

		view_left=findViewById(R.id.rel_small_left);
		txt_small_left_desp  = (TextView)findViewById(R.id.txt_small_left_desp);
		txt_small_left_num  = (TextView)findViewById(R.id.txt_small_left);
		txt_small_left_unit = (TextView)findViewById(R.id.txt_small_left_unit);
		view_right=findViewById(R.id.rel_small_right);
		txt_small_right_desp  = (TextView)findViewById(R.id.txt_small_right_desp);
		txt_small_right_num  = (TextView)findViewById(R.id.txt_small_right);
		txt_small_right_unit = (TextView)findViewById(R.id.txt_small_right_unit);
		
		view_oper4=findViewById(R.id.rel_oper_oper4);
		btn_timer = (Button)findViewById(R.id.button_timer);
		btn_wind  = (Button)findViewById(R.id.button_wind);
		btn_ultr  = (Button)findViewById(R.id.button_ultraviolet);
		btn_anion = (Button)findViewById(R.id.button_anion);
		txt_timer = (TextView)findViewById(R.id.txt_timer);
		txt_wind = (TextView)findViewById(R.id.txt_wind);
		txt_ultr = (TextView)findViewById(R.id.txt_ultr);
		txt_anion = (TextView)findViewById(R.id.txt_anion);
		
		// Only the power, timer, wind and ultraviolet buttons get the shared listener here; their
		// taps arrive in baseViewOnClickListerCallBack.
		btn_on.setOnClickListener(this.getBaseOnClickListener());
		btn_off.setOnClickListener(this.getBaseOnClickListener());
		btn_timer.setOnClickListener(this.getBaseOnClickListener());
		btn_wind.setOnClickListener(this.getBaseOnClickListener());
		btn_ultr.setOnClickListener(this.getBaseOnClickListener());
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// The ids map onto actions that differ from the button names: the wind button opens the
		// temperature chooser and the ultraviolet button opens the mode list.
		int id=v.getId();
		if(id==R.id.timer_info)
		{
			showTimerChooser();
		}	
		else if(id==R.id.butt_power_on)
		{
			onClickPowerOn(v);
		}
		else if(id==R.id.butt_power_off)
		{
			onClickPowerOff(v);
		}
		else if(id==R.id.button_timer)
		{
			onClickBtnTimer(v);
		}
		else if(id==R.id.button_wind)
		{
			onClickBtnTemp(v);
		}
		else if(id==R.id.button_ultraviolet)
		{
			onClickBtnMode(v);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The device is refreshed first because initTitle uses dev's online flag to decide whether
		// the control-center entry appears; initData then looks the device up again itself.
		this.refreshDev();
		this.initTitle();
		this.initData();
	}
	/**
	 * Re-fetches the device record for the handle and, if found, puts its display name in the
	 * title; a failed lookup leaves the earlier title and sets dev to null.
	 */
	protected void refreshDev()
	{
    	dev=CLib.DevLookup(handle);
    	if(dev!=null)
    	{   
         this.setTitle(dev.getShowNickorName());
    	}
	}
	
	private void initViews() {
		/*初始化数据 */
		view_aircondition.setVisibility(View.VISIBLE);
		view_left.setVisibility(View.GONE);
		view_right.setVisibility(View.GONE);
		 // Starts the needle at the 16 mark from angle 0, and mNeedleCurrentDegree becomes 30 so
		 // the first real reading animates from there.
		 startRotateWithAnimation(mNeedleCurrentDegree,DEGREE_16);
		 
		//设置操作按钮 显示初始图片
		 btn_timer.setBackgroundResource(R.drawable.controls_timer_selector);
		 txt_timer.setText(getString(R.string.appli_timer));
		 btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
		 // Before data arrives the temperature label is filled with a default string put in place
		 // of the template's replace marker.
		 txt_wind.setText(getString(R.string.appli_temper_set).replace(getString(R.string.common_replace_char), ""+getString(R.string.appli_aircleaner_center_desp_defualt)));

		 btn_ultr.setBackgroundResource(R.drawable.controls_appli_mode_off_selector);
		 txt_ultr.setText(getString(R.string.appli_mode_set).replace(getString(R.string.common_replace_char), getString(R.string.appli_airheater_mode_no)));
		 view_oper4.setVisibility(View.GONE);
	}
	
     /**
      * Builds the overflow menu from dev and the user record, and routes each tap by comparing the
      * tapped title with the same string resources used to build the entries.
      */
     private void initTitle()
     {
    	 //初始化右上角菜单
			List<MoreMenuData> more = new ArrayList<MoreMenuData>();
			String control_center = this.getString(R.string.control_center);
			// The control-center entry is added only for an online device, and its title comes
			// from SlaveStatInfo for the device's sub type.
			if(dev!=null&&dev.is_online==true)//设备在线的情况下添加控制中心菜单
			{
				  String str = SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
				  more.add(new MoreMenuData(R.drawable.fun_dev_control_center, str));
			}
			
			more.add(new MoreMenuData(R.drawable.fun_set_color, this.getString(R.string.system_settings)));
		    more.add(new MoreMenuData(R.drawable.sys_reboot,  this.getString(R.string.sys_dev_reroot)));
		    more.add(new MoreMenuData(R.drawable.sys_us,  this.getString(R.string.sys_settings_about)));
		    UserInfo userinfo=CLib.UserLookup(handle);
	        // Phone users get the phone_main_title entry while others get the exit entry; both
	        // share one icon and the click handler tells them apart by title.
	        if(userinfo!=null&&userinfo.is_phone_user==true)
	        { 
              more.add(new MoreMenuData(R.drawable.set_logout,  this.getString(R.string.phone_main_title)));
	        }
	        else more.add(new MoreMenuData(R.drawable.set_logout,  this.getString(R.string.phone_more_exit)));
		    this.setMoreMenu( true,more, new CustomDialogInterface.OnClickListener() {

				@Override
				public void onClick(CustomDialogInterface dialog, int which,
						CharSequence which_title) {
					//点击菜单项事件
					CharSequence sub_tv = which_title;
					if(SlaveStatInfo.is_gateway_title(AppliAirConditionActivity.this, sub_tv)==true)
					{
						if(dev!=null)
						{   
							Slave g_slave=null;
							if(dev.objs!=null)
							{
							   // The slave object is taken from dev.objs at dev.idx_slave; slave
							   // status 2 is the only value that opens the info screen, and any
							   // other status shows the offline toast.
							   g_slave = (Slave)dev.objs[dev.idx_slave];
							}
						    if(g_slave!=null&&g_slave.status==2)
						    {
						    	Intent intent = new Intent(AppliAirConditionActivity.this, DevInfoActivity.class);
							    intent.putExtra("slave_handle", g_slave.handle);
							    intent.putExtra("slave_sn", g_slave.sn);
								intent.putExtra("slave_name", g_slave.name);
								intent.putExtra("slave_type", g_slave.dev_type);
								startActivity(intent);
						    }
						    else
						    {
						    	AlertToast.showAlert(AppliAirConditionActivity.this, getString(R.string.sys_dev_offline));
						    }
						}
						
					}
					 else if (!which_title.equals(getString(R.string.phone_more_problems)) ) {
						if (which_title.equals(getString(R.string.sys_settings_about))) {
							Intent intent = new Intent();
							intent.putExtra("handle", handle);
							intent.setClass(AppliAirConditionActivity.this, AppAboutActivity.class);
							startActivity(intent);
						}
						else if (which_title.equals(getString(R.string.phone_more_exit))) {
							
							Intent intent = new Intent(AppliAirConditionActivity.this, SwitchAccountActivity.class);
							UserInfo userinfo=CLib.UserLookup(handle);
					        if(userinfo!=null)
					        {
					        	intent.putExtra("handle", handle);
								intent.putExtra("username",userinfo.username);
					        }
							startActivity(intent);
							// The exit path finishes this screen after launching the account
							// switcher; the username extra is added only when the user record
							// exists.
							finish();
						}
						else if(which_title.equals(getString(R.string.system_settings)))
						{
							Intent intent = new Intent(AppliAirConditionActivity.this, SystemSettingsActivity.class);
							intent.putExtra("handle", handle);
							startActivity(intent);
						}
						else if (which_title.equals(getString(R.string.more_secrety))) {

							// Re-reads the device because dev may have changed since the menu was
							// built; an offline net type stops the flow with a toast.
							dev = CLib.DevLookup(handle);
							if (dev == null)
								return;
							int login_type = dev.login_type;

							if (dev.net_type == DevInfo.NT_DEVICE_OFFLINE) {
								AlertToast.showAlert(AppliAirConditionActivity.this, getString(R.string.sys_dev_off_line));
								return;
							}

							Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d", login_type, dev.net_type));

							// Unbound and normal logins go to the bind tip screen with their login
							// type, bound logins go to the bind tab screen, and other login types
							// do nothing.
							if (login_type == DevInfo.LT_UNBIND
									|| login_type == DevInfo.LT_NORMAL) {
								Intent intent = new Intent(AppliAirConditionActivity.this, BindPhoneTipActivity.class);
								intent.putExtra("handle", handle);
								intent.putExtra("login_type", login_type);
								startActivity(intent);
							} else if (login_type == DevInfo.LT_BIND) {
								Intent intent = new Intent(AppliAirConditionActivity.this, BindPhoneTabActivity.class);
								intent.putExtra("handle", handle);
								startActivity(intent);
							}
						}
						else if(which_title.equals(getString(R.string.sys_dev_reroot)))
						{
							// Reboot goes ahead only when checkLoginType passes, the slave's sn
							// equals the device's sn, and the slave status is 2.
							if(DevInfo.checkLoginType(handle ,AppliAirConditionActivity.this,getBaseContext()))
							{
								if(dev!=null)
								{   Slave slave=null;
								    if(dev!=null&&dev.objs!=null)
								    {
								    	slave=(Slave) dev.objs[dev.idx_slave];
								    }
								    if(slave!=null&&slave.sn==dev.sn)
								    {
								    	if(slave.status==2)
								    	{
								    		showRebootDialog(slave);
									    }
									    else
									    {
									    	AlertToast.showAlert(AppliAirConditionActivity.this, getString(R.string.sys_dev_offline));
									    }
								    }
								}
							}
						}else if(which_title.equals(getString(R.string.phone_main_title))){
							// Sets the shared BaseActivity flag before closing so the next screen
							// can act on it.
							BaseActivity.showBindTip = true;
							finish();
						}
					    
					}
				}
			});
     }
	 final void showRebootDialog(Slave slave)
     {
		 // The reboot dialog gets the slave's handle plus its serial formatted for display.
		 CustomSlidDialog.msgDevRebootDialog(this, slave.handle,MyUtils.formatSnShow(slave.sn)).show();
     }
	
	public void onCllickTimer(View view) {
		showTimerChooser();
	}
	
	/**
	 * When content is true the main and operation areas are hidden and the placeholder shown, with
	 * its text replaced only for non-null str; when false the placeholder is hidden and str is
	 * ignored.
	 */
	private void showLayoutNoContent(boolean content,String str)
	{
		if(content)
		{
			view_main_content.setVisibility(View.GONE);
			view_oper.setVisibility(View.GONE);
			view_no_content.setVisibility(View.VISIBLE);
			if(str!=null)
			{
				txt_oncontent_desp.setText(str);
			}
		}
		else
		{
			view_oper.setVisibility(View.VISIBLE);
			view_main_content.setVisibility(View.VISIBLE);
			view_no_content.setVisibility(View.GONE);
		}
	}
	@SuppressWarnings("deprecation")
	private void initData() {
		 // Any missing piece (device, matching sub type, aircondition record) returns early and
		 // leaves the screen as it was.
		 dev = CLib.DevLookup(handle);
		  if (dev == null) 	
		  		  {
			  	  return;
			  }
		 // 48: air conditioner sub type
		 if(dev.sub_type!=48) return;
		 // Offline devices get the placeholder, but rendering still goes on below when an
		 // aircondition record exists.
		 if(dev.is_online!=true)
		 {
			 showLayoutNoContent(true,getString(R.string.sys_dev_offline));
		 }
		 else
		 {
			 showLayoutNoContent(false,getString(R.string.sys_dev_offline));
		 }
		 aircondition = dev.aircondition;
		 if (aircondition == null)
			 	return;
		 // The order matters: setCenterData clamps cur_temp before drawNeedleOnDashboard uses it
		 // to place the needle.
		 setWorkingState();
		 setCenterData();
		 drawNeedleOnDashboard();
		 setOperBtnState();
	}
	private void setWorkingState()
	{
		// Powered on shows the mode image and description; powered off shows the standby art and
		// text.
		if ( aircondition.onoff == true)
		  {
			 onWork();
		  }
		  else
		  {
			  onStandby();
		  }
	}
	
	private void setCenterData()
	{
		// Readings outside plus or minus 500 are overwritten in the record itself: below -500
		// becomes 0 and above 500 becomes 320, which shows as 32.
		if(aircondition.cur_temp < -500)
		   aircondition.cur_temp =0;
		if(aircondition.cur_temp >500)
		   aircondition.cur_temp =320;
		 
		  // cur_temp is stored in tenths, so integer division drops the fraction: 255 displays as
		  // 25 and -15 as -1.
		  txt_center_num.setText(""+aircondition.cur_temp/10);
		  txt_now_w.setText(""+aircondition.power + "W");
		
			 // A timer of 0 hides the label; otherwise the formatted duration is followed by the
			 // off text while running or the on text while standing by.
			 if(aircondition.timer == 0)
			 {
				 txt_timer_desp.setVisibility(View.INVISIBLE);
			 }
			 else
			 {
				 txt_timer_desp.setVisibility(View.VISIBLE);
				 if(aircondition.onoff == true)
					 txt_timer_desp.setText(TimeUtils.durationFormat(this,aircondition.timer,true) + getString(R.string.appli_timer_off));
				 else
					 txt_timer_desp.setText(TimeUtils.durationFormat(this,aircondition.timer,true) + getString(R.string.appli_timer_on));
			 }
		
	}
	private void setOperBtnState() {
		showTemp();
		showmode();
	}
   private void showmode()
   {
	   // The mode template's replace marker becomes the mode description from the aircondition
	   // record.
	   txt_ultr.setText(getString(R.string.appli_mode_set).replace(getString(R.string.common_replace_char), aircondition.getModeDesp(this)));

   }
	private void showTemp()
	{
		// The temperature template's replace marker becomes the target temperature, not the
		// current reading.
		txt_wind.setText(getString(R.string.appli_temper_set).replace(getString(R.string.common_replace_char), aircondition.temp+""));

	}
	
	/**
	 * Last power direction requested: 1 after power-on, 2 after power-off, 0 before either.
	 * CallbackHandler reads it to word the results for events 1029 and 1033.
	 */
	private int power_temp;
	public void onClickPowerOn(View view) {
		int result;
		if(aircondition==null)return;
		if (!(aircondition.onoff))
		{
			// power_temp is set before the request so the result event that follows can name the
			// power-on outcome.
			power_temp =1;
    		// Power is sent together with the current mode and target temperature, so these
    		// settings are kept as they are.
    		result = CLib.ClSetIaAircondition(handle, true, aircondition.mode, aircondition.temp);
    	    // A non-zero return code means the request failed at once; it is shown through CLib
    	    // and no event is to be expected.
    	    if(result != 0)
			  CLib.showRSErro(getBaseContext(), result);
		}
		else
		{
			AlertToast.showAlert(this,getString(R.string.appli_on_already));
		}
	}
	public void onClickPowerOff(View view) {
		int result;
		if(aircondition==null)return;
		if (aircondition.onoff)
		{
			// Marks power-off so the matching result event names it.
			power_temp = 2;
			result = CLib.ClSetIaAircondition(handle, false, aircondition.mode, aircondition.temp);
    	    if(result != 0)
				CLib.showRSErro(getBaseContext(), result);
		}
		else
		{
			AlertToast.showAlert(this,getString(R.string.appli_off_already));
		}
		
	}

	public void onClickBtnTimer(View view) {
		showTimerChooser();
		
	}
	public void onClickBtnTemp(View view) {
		if(aircondition==null)return;
		 // Temperature can only be changed while the unit is on; when it is off the user is told
		 // to power on first.
		 if (aircondition != null && aircondition.onoff == false)
			AlertToast.showAlert(this, getString(R.string.appli_on_first));
		 else
		showTemperChooser();
	}
	public void onClickBtnMode(View view){
	  if(aircondition==null)return;
	  // Mode can only be changed while the unit is on.
	  if (aircondition != null && aircondition.onoff == false)
		AlertToast.showAlert(this, getString(R.string.appli_on_first));
	  else
	 showModeSetDialg();
	}


	private void showModeSetDialg() {
		// The tapped row index is sent as the new mode and the checked row is aircondition.mode,
		// so the order of these five strings must follow the device's mode numbering.
		String[] clotheStr = new String[]{getString(R.string.appli_air_mode_auto),
	               getString(R.string.appli_air_mode_hot),
	               getString(R.string.appli_air_mode_cold),
	               getString(R.string.appli_air_mode_dedum),
	               getString(R.string.appli_air_mode_wind),
	       };
	 
		final CustomDialog builder = new CustomDialog(this);
	    builder.setTitle(getString(R.string.appli_mode_title))
	    	   .setCancelable(true)
	           .setSingleChoiceItems(clotheStr,aircondition.mode, new CustomDialogInterface.OnClickListener() {
				   @Override
			   		public void onClick(CustomDialogInterface dialog,int which,CharSequence which_title) {
	        	    // Power and temperature are sent back unchanged and only the mode changes.
	        	    int result = CLib.ClSetIaAircondition(handle, aircondition.onoff, which, aircondition.temp);
					if(result != 0)
						CLib.showRSErro(getBaseContext(), result);
					dialog.dismiss();
	            }
	        })
	        .setNegativeButton(getString(R.string.common_cancle), null)
			.show();
	}
	
	private void showTemperChooser()
	{
		LayoutInflater inflater =(LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.plug_time_layout, null);
	    final WheelView wv_desp = (WheelView) view.findViewById(R.id.desp);
		wv_desp.setVisibility(View.GONE);
		// temperature wheel
		final WheelView wheelTime = (WheelView) view.findViewById(R.id.hour);
		// The wheel lists 16 to 32, so index = value - 16: a target of 24 selects index 8.
		wheelTime.setAdapter(new NumericWheelAdapter(16, 32));
		if(aircondition!=null)
		 wheelTime.setCurrentItem(aircondition.temp-16);
		wheelTime.setLabel("℃");
		wheelTime.setCyclic(false);
		final WheelView mins = (WheelView) view.findViewById(R.id.mins);
		mins.setVisibility(View.GONE);
		addChangingListener(wheelTime,getString(R.string.appli_timer_unit));
		new CustomDialog(this).setTitle(getString(R.string.appli_temp_title))
	    .setView(view)
		.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
			public void onClick(CustomDialogInterface dialog, int which,CharSequence which_title) {
				// Maps the index back to degrees: index 8 becomes 24.
				int irInput = wheelTime.getCurrentItems()+16;
				// The needle is redrawn from the current cur_temp, not from the chosen target,
				// before the request is sent.
				drawNeedleOnDashboard();
				int result = CLib.ClSetIaAircondition(handle, aircondition.onoff, aircondition.mode, irInput);
				if(result != 0)
					CLib.showRSErro(getBaseContext(), result);
				dialog.dismiss();
			}
		})
		.setNegativeButton(getString(R.string.common_cancle), null)
		.show();
	}

	/**
	 * Switches the temperature and mode buttons and the dashboard to their active art, and labels
	 * the state with the mode text.
	 */
	public void onWork() {
		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_selector);
		btn_ultr.setBackgroundResource(R.drawable.controls_appli_mode_selector);
		
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_bg);
		img_state.setImageResource(aircondition.getModeImg());
		txt_state.setText(aircondition.getModeDesp(getBaseContext())+getString(R.string.appli_mode_set_desp));
	}
	
	/**
	 * Swaps in the off art and the standby label; called from setWorkingState when onoff is false.
	 */
	private void onStandby() {
		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
		btn_ultr.setBackgroundResource(R.drawable.controls_appli_mode_off_selector);

		view_center_main.setBackgroundResource(R.drawable.device_application_middle_off_bg);
		img_state.setImageResource(R.drawable.plug_rest);
		txt_state.setText(getString(R.string.appli_state_standby));
	}
	private void showTimerChooser()
	{
		LayoutInflater inflater =(LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.plug_time_layout, null);
		final WheelView wv_desp = (WheelView) view.findViewById(R.id.desp);
		wv_desp.setVisibility(View.GONE);
		// hour
		final WheelView wheelTime = (WheelView) view.findViewById(R.id.hour);
		// Each wheel index stands for 60 timer units: the current timer 180 selects index 3, and
		// index 3 sends 180 when confirmed.
		wheelTime.setAdapter(new NumericWheelAdapter(this, 0, 24,6));
		if(aircondition!=null)
		 wheelTime.setCurrentItem(aircondition.timer/60);
		wheelTime.setCyclic(false);
		final WheelView mins = (WheelView) view.findViewById(R.id.mins);
		mins.setVisibility(View.GONE);
		addChangingListener(wheelTime,getString(R.string.appli_timer_unit));
		new CustomDialog(this).setTitle(getString(R.string.appli_timer_title))
		.setView(view)
		.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
			public void onClick(CustomDialogInterface dialog, int which,CharSequence which_title) {
				// Without a loaded record the dialog just closes and nothing is sent.
				if(aircondition==null)
				{dialog.dismiss();
				return;
				}
				int irInput = (wheelTime.getCurrentItem())*60;
				// The timer has its own CLib call, separate from the power, mode and temperature
				// request.
				int result = CLib.ClSetIaAirconditionTimer(handle, irInput);
				if(result != 0)
					CLib.showRSErro(getBaseContext(), result);
				dialog.dismiss();
			}
		})
		.setNegativeButton(getString(R.string.common_cancle), null)
		.show();
	}
	
	/**
	 * Both choosers call this hook with the wheel and a unit string; its body is empty, so nothing
	 * is attached to the wheels.
	 */
	private void addChangingListener(final WheelView wheel, final String str) {
	}
	
	@Override
	public void CallbackHandler(int what, int result, int arg) {
		super.CallbackHandler( what, result, arg);
		// Success and failure events map one-to-one onto toasts; events 1029 and 1033 word their
		// message by power_temp, and event 4 reloads and redraws the whole screen.
		switch(what){
			case 1029:
				// power_temp 1 or 2 gives the power-on or power-off text; 0 gives the generic
				// power message.
				if(power_temp == 1)
				  AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_ok));
				else if(power_temp == 2)
					  AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_ok));
				else
				  AlertToast.showAlert(this, getString(R.string.appli_info_power_ok));
				break;
			case 1030:
				AlertToast.showAlert(this, getString(R.string.appli_info_mode_ok));
				break;
			case 1031:
				AlertToast.showAlert(this, getString(R.string.appli_info_temp_ok));
				break;
			case 1032:
				AlertToast.showAlert(this, getString(R.string.appli_info_timer_ok));
				break;
			case 1033:
				if(power_temp == 1)
					  AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_fail));
				else if(power_temp == 2)
					  AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_fail));
	            else
				AlertToast.showAlert(this, getString(R.string.appli_info_power_fail));
				break;
			case 1034:
				AlertToast.showAlert(this, getString(R.string.appli_info_mode_fail));
				break;
			case 1035:
				AlertToast.showAlert(this, getString(R.string.appli_info_temp_fail));
				break;
			case 1036:
				AlertToast.showAlert(this, getString(R.string.appli_info_timer_fail));
				break;
			case 1001:
				AlertToast.showAlert(this, getString(R.string.common_success));
				break;
			case 4:
				// refreshDev runs before initData so the title and the device state come from the
				// same new lookup.
				this.refreshDev();
				this.initData();
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Does nothing until aircondition is loaded; otherwise the needle turns from its last angle to
	 * the newly computed one.
	 */
	final void drawNeedleOnDashboard() {  
        if(aircondition!=null) {
            calcuNextDegree();
            startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
        }
    }  
 
   private void calcuNextDegree() {
    	// From 16 to 26 each unit adds 20 degrees: a reading of 255 gives 25 and 30 + 20*9 = 210.
    	// From 27 to 32 each unit adds 16.67: a reading of 290 gives 29 and 230 + 3*16.67 =
    	// 280.01, and 32 gives about 330.
    	if(aircondition.cur_temp/10 <= 26&&aircondition.cur_temp/10 >= 16)
    	{
    		aircondition_imageview_needle.setVisibility(View.VISIBLE);
    		mNeedleNextDegree = DEGREE_16+ 20*((aircondition.cur_temp/10-16));
    	}
    	else if(aircondition.cur_temp/10 > 26&&aircondition.cur_temp/10 <= 32)
    	{
    		aircondition_imageview_needle.setVisibility(View.VISIBLE);
    		mNeedleNextDegree = DEGREE_26 + 16.67f *((aircondition.cur_temp/10-26));
    	}
    	else
    	{
    		// Outside 16..32 the needle is hidden and mNeedleNextDegree keeps its last value, so
    		// the rotation that follows goes back to the previous target.
    		aircondition_imageview_needle.setVisibility(View.GONE);
    	}
    } 

    private void startRotateWithAnimation(float fromDegrees, float toDegrees){  
        // Rotates about the image's own centre (0.5, 0.5 relative to itself) over 500 ms.
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,  
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
        animation.setDuration(NEEDLE_ANIMATION_DURATION);
        // Fill-after keeps the needle at the end angle instead of snapping back to its drawn
        // position.
        animation.setFillAfter(true);  
        aircondition_imageview_needle.startAnimation(animation);
        // The end angle is recorded so the next rotation starts from where this one stops.
        mNeedleCurrentDegree = toDegrees;
    }
}
