/*
 * Shows and edits the alarm settings of one equipment item on a device, named by the handle and
 * eq_handle extras. On every start, and again when the library callback reports event 606,
 * getAlarmInfor looks up the equipment and its alarm_info through CLib, and setViews then fills
 * the icon, title, linked scene, learn button, push and SMS switches, sound-light count, phone
 * count and alarm message. Clicks are dispatched by view id in baseViewOnClickListerCallBack. Each
 * handler first passes DevInfo.checkLoginType, then either calls a CLib setter for eq_handle or
 * opens a sub-page with both handles.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.AlarmInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.clib.Scene;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;

/**
 * 报警设备控制页面
 */
public class SecurityControlActivity extends BaseActivity
{

    /**
     * Device handle from the extras, 0 when absent; used for DevLookup and checkLoginType, and
     * passed to every sub-page.
     */
    private int handle = 0;
    /**
     * Copied from alarm_infor.scene in setViews; 0 means no linked scene.
     */
    private int scene_id = 0;
    /**
     * Equipment handle from the extras; every CLib setter here acts on it.
     */
    private int eq_handle = 0;
    /**
     * Learn row, hidden in onCreate for RF equipment.
     */
    View view_learn;
    View view_push_switch;
    /**
     * Row hidden by getAlarmInfor when the device reports no alarm switch.
     */
    View view_push_sms;

    LinearLayout line_link_scene;
    private Bundle Extras;
    private UserDefinedIconManager udiManager;
    ImageView img_icon;
    /**
     * Scene list of the device, used by setViews to turn scene_id into a name.
     */
    private Scene[] scenes;
    private Equipment equipment;
    DevInfo dev;
    TextView text_safepage_alert;

    TextView text_linkd_scene;

    TextView edit_sms;
    TextView text_sound_light;
    TextView txt_push;
    TextView text_link_ph_number;
    CheckBox check_safe_pushswitch;
    CheckBox check_safe_slipswitch;
    Button btn_learn;
    TextView txt_learn;
    /**
     * Alarm settings of the equipment, reloaded by getAlarmInfor; setViews reads every displayed
     * value from it.
     */
    private AlarmInfo alarm_infor;


    public void onClickLinkPhoneNum()
    {
        // 如果当前用户是访客帐户，则禁止使用
        if ( DevInfo.checkLoginType( handle, this, getBaseContext() ) ) {
            Intent intent = new Intent( this, SecurityLinkPhoneNum.class );
            Bundle bundle = new Bundle();
            bundle.putInt( "handle", handle );
            bundle.putInt( "eq_handle", eq_handle );
            intent.putExtras( bundle );
            startActivity( intent );        	
        }
    }
    
    /**
     * The key id here matches the one setViews passes to ClKeyAdd while the alarm is unlearned.
     * equipment must already have been set by getAlarmInfor.
     */
    public void onClickLearn()
    {
        // 如果当前用户是访客帐户，则禁止使用
        if ( DevInfo.checkLoginType( handle, this, getBaseContext() ) ) {
	        Key key = new Key();
	        key.key_id = 1073741825;
	        key.name = equipment.name;
	        KeyLearn(key);
        }
    }
    
    public void linkScenePage()
    {
        // 如果当前用户是访客帐户，则禁止使用
        if ( DevInfo.checkLoginType( handle, this, getBaseContext() ) ) {
            Intent intent = new Intent( this, SecurityLinkScene.class );
            Bundle bundle = new Bundle();
            bundle.putInt( "handle", handle );
            bundle.putInt( "eq_handle", eq_handle );
            intent.putExtras( bundle );
            startActivity( intent );
        }
    }
    
    public void linkSoundLightPage()
    {
        // 如果当前用户是访客帐户，则禁止使用
        if ( DevInfo.checkLoginType( handle, this, getBaseContext() ) ) {
            Intent intent = new Intent( this, SecuritySLListActivity.class );
            Bundle bundle = new Bundle();
            bundle.putInt( "handle", handle );
            bundle.putInt( "eq_handle", eq_handle );
            intent.putExtras( bundle );
            startActivity( intent );
        }
    }


	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_control_security);	
		Extras = getIntent().getExtras();
		if( Extras != null )
		{
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
			// Only the value 1 hides the learn row; any other value, or a missing extra, leaves it
			// shown.
			boolean isRfEq = (Extras.getInt("is_rf_eq", 0) == 1) ? true : false;
			if(isRfEq){
				view_learn.setVisibility(View.GONE);
			}
		}
		udiManager = UserDefinedIconManager.getInstance(this, handle);
		// The length limit handed to the watcher comes from the library's max_alarm_msg_len.
		edit_sms.addTextChangedListener( new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_alarm_msg_len));
	}

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on each start, so values changed on the sub-pages opened from here are shown on
        // return.
        getAlarmInfor();
    }
    
    @Override
    protected void initSubView() {
    	super.initSubView();
    	img_icon = (ImageView) this.findViewById(R.id.imageView_safe_icon);
    	this.text_safepage_alert = (TextView) this.findViewById( R.id.text_safepage_alert);
    		
    	this.text_linkd_scene = (TextView) this.findViewById( R.id.text_linkd_scene);
    	this.line_link_scene = (LinearLayout) this.findViewById( R.id.line_link_scene);
    	this.view_learn = (View)this.findViewById( R.id.RelativeLayout_pagestylesafe_info_alert);
    	this.view_push_switch = (View)this.findViewById( R.id.RelativeLayout_pagestylesafe_push_switch);
    	this.view_push_sms = (View)this.findViewById( R.id.RelativeLayout_pagestylesafe_info_switch);

        this.txt_push = (TextView) this.findViewById(R.id.text_safepage_pushswitch);
        this.check_safe_pushswitch = (CheckBox) this.findViewById(R.id.check_safe_pushswitch);
        this.check_safe_slipswitch = (CheckBox) this.findViewById(R.id.check_safe_slipswitch);
        this.text_sound_light = (TextView) this.findViewById(R.id.text_sound_light);
        this.text_link_ph_number = (TextView) this.findViewById(R.id.text_link_ph_number);

        this.edit_sms = (TextView) this.findViewById(R.id.edit_sms);

        this.btn_learn = (Button) this.findViewById(R.id.btn_learn);
        View lin_sound_light = this.findViewById(R.id.lin_sound_light);
        View rel_link_phone_num = this.findViewById(R.id.rel_link_phone_num);
        // The save button has id btn_loginphone_login; a click on it calls saveMsg.
        View bottom_btn = this.findViewById(R.id.btn_loginphone_login);
    	
    	// Each view registered here is matched by its id in baseViewOnClickListerCallBack.
    	setSubViewOnClickListener( this.check_safe_pushswitch );
    	setSubViewOnClickListener( this.check_safe_slipswitch );
    	setSubViewOnClickListener( bottom_btn );
    	setSubViewOnClickListener( lin_sound_light );
    	setSubViewOnClickListener( rel_link_phone_num );
    	setSubViewOnClickListener( this.line_link_scene );
    	setSubViewOnClickListener(btn_learn);
    }
    
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
    	super.baseViewOnClickListerCallBack(v);
    	int id = v.getId();
		if (id == R.id.rel_link_phone_num) {
			onClickLinkPhoneNum();
		} else if (id == R.id.btn_learn) {
			onClickLearn();
		} else if (id == R.id.lin_sound_light) {
			linkSoundLightPage();
		} else if (id == R.id.line_link_scene) {
			linkScenePage();
		} else if (id == R.id.btn_loginphone_login) {
			saveMsg();
		} else if (id == R.id.check_safe_pushswitch) {
			enableAlarm();
		} else if (id == R.id.check_safe_slipswitch) {
			enableMsg();
		}
    	
    }
    
    /**
     * Starts EquipLearnActivity for the given key. A null key shows only the loading message and
     * starts nothing.
     */
    private void KeyLearn(Key key)
    {
        if(null == key)
        {
            AlertToast.showAlert( SecurityControlActivity.this, this.getString(R.string.common_load_data) );
            return;
        }
        
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString( "key_name", key.name );
        bundle.putInt( "key_id", key.key_id );
        bundle.putInt("eq_handle", eq_handle);
        bundle.putInt("handle", handle);
        bundle.putInt( "learn_mode", 4);
        intent.setClass(this, EquipLearnActivity.class );
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void getAlarmInfor()
    {
        // Every call repeats the lookup, so a 606 callback redraws from whatever the library now
        // holds.
        equipment = (Equipment)CLib.ObjLookupByHandle( eq_handle );
        // A missing equipment or alarm_info returns before setViews, so the widgets keep what they
        // showed last.
        if( null == equipment )
        {
            AlertToast.showAlert( SecurityControlActivity.this, this.getString(R.string.alarm_not_found) );
            return;
        }

        if( udiManager != null ) {
        	udiManager.setView(img_icon, equipment);
        }
        else {
        	img_icon.setBackgroundResource( Equipment.getEqImg( equipment.dev_type ) );
        }
        
        setTitle( equipment.name );
        
        alarm_infor = equipment.alarm_info;
        if( null == alarm_infor )
        {
            AlertToast.showAlert( SecurityControlActivity.this, this.getString(R.string.alarm_not_found) );
            return;
        }
        
        // If DevLookup fails, scenes keeps its previous value (null on the first load), and
        // setViews then finds no scene name.
        dev = CLib.DevLookup( handle );
        if( null!=dev )
        {
            this.scenes = dev.scenes;
            
            // 老设备不显示推送联动开关
            if(dev.has_alarm_swich==false)
            {
            	view_push_sms.setVisibility(View.GONE);
            	txt_push.setText( getString(R.string.alarm_switch_old) );
            }
            	
        }

        // Reached only when equipment and alarm_infor are both non-null.
        setViews();
    }



    /**
     * Needs alarm_infor, equipment and scenes as set by getAlarmInfor.
     */
    public void setViews()
    {
        // 关联情景
        String text_scene = "";
        scene_id = alarm_infor.scene;
        if( scene_id == 0 )
            text_scene = this.getString(R.string.alarm_no_scene);
        else
        {
            // A nonzero scene_id is matched against scene_handle. With no match the name stays
            // empty; for example, scene 5 missing from scenes shows 【】.
            int scene_num = this.scenes == null ? 0 : this.scenes.length;
            if( scenes!=null && scene_num>0 )
                for(int i=0; i<scene_num; i++)
                {
                    if( scene_id == scenes[i].scene_handle )
                    {
                        text_scene = scenes[i].scene_name;
                        break;
                    }
                }
        }


        if(alarm_infor.isLearned)
        {
        	btn_learn.setText(getString( R.string.eq_security_code ));
        }
        else
        {
        	btn_learn.setText(getString(R.string.eq_security_code_learn));
        	
        	// Every setViews call on an unlearned alarm registers key 1073741825 under the
        	// equipment name. onClickLearn sends the same key to the learn page.
        	CLib.ClKeyAdd(eq_handle, 1073741825, equipment.name);
        }

        text_linkd_scene.setText("【"+text_scene+"】");
        
        this.check_safe_pushswitch.setChecked(alarm_infor.push_enable);
        this.check_safe_slipswitch.setChecked(alarm_infor.sms_enable);

        // 联动声光
        if(alarm_infor.soundline_on==1)
        {
            // 关联报警灯
            if(alarm_infor.soundline_num==0)
                text_sound_light.setText( getString(R.string.alarm_sl_no) );
            else
            {
                String totalText = getString(R.string.alarm_total);
                // alarm_total holds an XX placeholder; a soundline_num of 3 replaces XX with 3.
                totalText = totalText.replace("XX", ""+alarm_infor.soundline_num);
                text_sound_light.setText(totalText);
            }
        }
        else if(alarm_infor.soundline_on==0)
        {
            // A soundline_on other than 1 or 0 changes nothing, so the earlier text stays.
            text_sound_light.setText( getString(R.string.sys_dev_already_off) );
        }

        // 联动电话号码
        int phone_num = alarm_infor.phone_num;
        // A count of zero or below shows common_null. A count of 2 shows alarm_total with 2 in
        // place of XX.
        if( phone_num>0 )
        {
            String totalText = getString(R.string.alarm_total);
            totalText = totalText.replace("XX", ""+phone_num);
            text_link_ph_number.setText(totalText);
        }
        else
        	text_link_ph_number.setText(getString(R.string.common_null));

        // A null alarm_msg stays null here, so the check below handles it.
        String alarm_msg = alarm_infor.alarm_msg == null ? null : alarm_infor.alarm_msg.trim();
        // A blank message leaves edit_sms untouched, so text typed earlier remains.
        if( null == alarm_msg || alarm_msg.equals("") )
        	;
        else
        {
            // When the trimmed message equals the trimmed equipment name, alarm_touched is
            // appended to the untrimmed message.
            if( alarm_msg.equals(equipment.name.trim()) )
                edit_sms.setText( alarm_infor.alarm_msg+getString(R.string.alarm_touched) );
            else
                edit_sms.setText( alarm_infor.alarm_msg );
        }
    }


    public void saveMsg()
    {
        // 如果当前用户是访客帐户，则禁止使用
        if ( DevInfo.checkLoginType( handle, this, getBaseContext() ) ) {
	        // The untrimmed text is what gets sent; trimming serves only the blank check.
	        String msg = edit_sms.getText().toString();
	        if( msg.trim().equals("") )
	        {
	            AlertToast.showAlert( SecurityControlActivity.this, this.getString(R.string.alarm_null_msg) );
	            return;
	        }
	
	        // Only a return of 0 counts as success.
	        int ret = CLib.ClEqSetAlarmMsg(eq_handle, msg);
	        if( ret != 0 )
	            AlertToast.showAlert( SecurityControlActivity.this, this.getString(R.string.common_fail) );
	        else
	            AlertToast.showAlert( SecurityControlActivity.this, this.getString(R.string.common_success) );
        }
    }

    /**
     * If checkLoginType refuses, the box is flipped back, undoing the toggle the click already
     * made.
     */
    public void enableAlarm()
    {
        // 如果当前用户是访客帐户，则禁止使用
        if ( DevInfo.checkLoginType( handle, this, getBaseContext() ) ) {
	        // The click has already toggled the box, so isChecked is the requested new state.
	        int ret = CLib.ClEqEnableAlarmPush(eq_handle, check_safe_pushswitch.isChecked());
	        Log.CLib.i(String.format("设置报警推送, ret=%d, eq_handle=%d", ret, eq_handle));
	        if( ret != 0)
	            AlertToast.showAlert( SecurityControlActivity.this, this.getString(R.string.common_fail) );
	        else
	        {
	            // Turning push off also clears the SMS box, on screen only; no SMS call is made.
	            if(!check_safe_pushswitch.isChecked())
	                check_safe_slipswitch.setChecked(false);
	
	            AlertToast.showAlert( SecurityControlActivity.this, this.getString(R.string.common_success) );
	        }
		} else
			check_safe_pushswitch.setChecked(
					check_safe_pushswitch.isChecked() ? false : true
			);
    }

    /**
     * A refusal by checkLoginType flips the SMS box back, as in enableAlarm.
     */
    public void enableMsg()
    {
        // 如果当前用户是访客帐户，则禁止使用
        if ( DevInfo.checkLoginType( handle, this, getBaseContext() ) ) {
	        int ret = CLib.ClEqEnableAlarmSms(eq_handle, check_safe_slipswitch.isChecked());
	        
	        // dev is null if DevLookup failed in getAlarmInfor; sn is then logged as 0.
	        Log.CLib.i(String.format("设置短信开关, ret=%d, sn=%d", ret, dev == null ? 0 : dev.sn));
	        
	        if( ret != 0 )
	            AlertToast.showAlert( SecurityControlActivity.this, this.getString(R.string.common_fail) );
	        else
	        {
	            // Turning SMS on also ticks the push box, on screen only; ClEqEnableAlarmPush is
	            // not called.
	            if( check_safe_slipswitch.isChecked() )
	                check_safe_pushswitch.setChecked(true);
	
	            AlertToast.showAlert( SecurityControlActivity.this, this.getString(R.string.common_success) );
	        }
		} else
			check_safe_slipswitch.setChecked(
					check_safe_slipswitch.isChecked() ? false : true
			);
    }


    @Override
	public void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
    	// Only event 606 reloads and redraws; other codes get only the superclass handling.
    	switch(what)
    	{
	    	case 606:
	    		getAlarmInfor();
	    		break;
	    	default:
				break;
	    		
    	}
	}
}
