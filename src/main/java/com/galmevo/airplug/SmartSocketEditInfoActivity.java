/*
 * Shows an edit page for a smart socket's nickname and, for a newly configured device, its
 * password, then leads on to a match page, a panel control page or a tab page. onCreate reads the
 * intent extras and resolves `dev` through refreshDevInfo before choosing one of two layouts. It
 * then wires the text watchers and starts a countdown that waits for the device to reach the
 * server. Device events arrive in CallbackHandler and update password fields, version state and
 * the match-code list. A delayed runnable and the TimeOutHandler drive a loading popup. The fields
 * `dev`, `isNewDev`, `isConnectingServer` and `isEditInfoComplete`, plus three tags on
 * `btnCloudMatch`, carry state between these paths.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlugMatchCodeInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CodeMatchState;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CountDownTimer;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

public class SmartSocketEditInfoActivity extends BaseActivity{
	
	//button按钮,子开关
	Button btnCloudMatch;
	private Button btnDonotMatch;
	private Button btnOtherWayMatch;
	private Button mBtnOk;
	private View view_bg;
	private int colorNoFoucus;
	
	//文本输入框
	private RelativeLayout relInfoPage;
	private EditText etDevSn;
	private EditText etDevName;
	EditText etDevPwd;
	EditText etDevPwdConfirm;
	private TextView txtvHasScreen;
	private TextView txtvNoScreen;
	private ImageView imgvTypeHasScreenIcon;
	private ImageView imgvTypeHasScreenConfirm;
	private ImageView imgvTypeNoScreenIcon;
	private ImageView imgvTypeNoScreenConfirm;
	/**
	 * Selected panel type: 0 is treated as the screen type and 1 as the no-screen type by
	 * setSwitchTypeView and isNoScreenType.
	 */
	private byte curPanType;
	//匹配码选择
	private LinearLayout lilMatchCodesContainer;
	private ListView listViewMatchCodes;
	private CodeListAdapter listAdapter;
	
	//传入的
	private int dev_handle;
	/**
	 * Starts from the intent extra and is replaced by `dev.sn` once initDataAndView finds a usable
	 * device.
	 */
	private long dev_sn =0;
	/**
	 * Set true by event 1213 and false by events 1257–1259; case 4 also resets it after the list
	 * has picked up a new current code id.
	 */
	private boolean isCodeMatchSuccess = false; //是否更改了匹配码
	boolean isNoScreenStylePage = false; // 标志是否为无屏样式页面
	
	private CustomProgressBarDialog cBarDialog;
	private PopupWindow mPopLoading = null;
	/**
	 * Once set, onResume no longer schedules the popup, even after onPause has dismissed it.
	 */
	boolean shownLoading = false;//防止loading在通知后在弹出
	CountDownTimer cdTimer;//联网状态倒数定时器
	boolean isNewDev;
	private boolean isObjecCloudMatch;//云匹配还是非云匹配
	private boolean isLongChangematch;//长按更改匹配方式
	/**
	 * True while the countdown runs; the text watchers then record completeness but leave the
	 * button disabled.
	 */
	boolean isConnectingServer;//是否处理连接服务器时间定时中
	/**
	 * Last verdict of the text watchers, reapplied to the button when the countdown ends.
	 */
	boolean isEditInfoComplete;//编辑框信息是否已经完成
	private String nickName;
	private String password;
	private String pwdConfirm;
	/**
	 * With a 1000 ms tick interval this gives about ten ticks of the seconds-left label.
	 */
	private final long COUNTDOWN_TIME = 10 * 1000;
	private static final int DEF_LOADING_TIME = 10 * 1000; //10秒超时
	DevInfo dev = null;
	
	public void clickBeginMatch(){
		startPageToMatch(true);
	}
	
	public void clickOtherWayMatch(){
		startPageToMatch(false);
	}
	
	public void clickNextMatch(){
		// Only a new device is validated and has its nickname and password pushed and saved; an
		// existing device simply closes the page.
		if(isNewDev){ //新设备才拥有此按钮
			if(!checkEditInput()){
			   return;
		    }
			// Navigation is started before the nickname and password calls, and finish() closes
			// this page afterwards in both branches.
			swiToAirPlugTab();
			CLib.ClUserModifyNickname(dev_handle, nickName);
			if(dev.isSupportChangePwd()){
				CLib.ClUserModifyPassword(dev_handle, password);
			}
			UserManager.sharedUserManager().saveAllUserInfo(this);
		}
		finish();
	}
	
	private void swiToAirPlugTab(){
		// A device reported as too old gets no follow-up page; the caller still finishes this
		// activity.
		if (dev.isDevVersionLow()) return;
		// Every caller reaches this only with `isNewDev` true, so the no-screen branch does open
		// the control page.
		if(isNoScreenType()){
			switchToNoScreenPage();
		}else{
			Intent intent=new Intent();
			Bundle data=new Bundle();
			data.putInt("handle", dev_handle);
			intent.putExtras(data);
			intent.setClass(this, AirPlugTabActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For a new device, Back opens the next page before closing; otherwise the default key
		// handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isNewDev){
				swiToAirPlugTab();
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before the layout is chosen, because isSupportSwitchType reads `dev` and
        // `isNewDev`.
        getExtraData();
        colorNoFoucus = getResources().getColor(R.color.statu_pressed_deep);
        // A device that can switch panel type gets the newer layout. Otherwise
        // checkCurrentScreenType keeps polling in case switch support is reported later.
        if(isSupportSwitchType()){ 
            isNoScreenStylePage = true; 
            setContentView(R.layout.smart_socket_edit_info_entry_new);
        }else{ 
            checkCurrentScreenType();
            setContentView(R.layout.smart_socket_edit_info_entry);
        }
        AppStyleManager.setBtnClickSelectorStyle(this,btnCloudMatch,btnDonotMatch,btnOtherWayMatch,mBtnOk);
        AppStyleManager.setEditTextStyle(this, etDevName,etDevSn,etDevPwd,etDevPwdConfirm);
        initDataAndView();
        setButtonEnableListener();
        checkDevStatus();
    }
	/**
	 * Shows the loading popup only when linkage is supported, and queues message 0 so
	 * TimeOutHandler closes it after 10 s if no valid version arrives first.
	 */
	private final Runnable loadingPopRunnable = new Runnable() {
		public void run() {
			if(ConfigUtils.is_support_linkage){
				showLoadingPop();
				shownLoading = true;
				TimeOutHandler.sendEmptyMessageDelayed(0, DEF_LOADING_TIME); //10秒超时
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		
		// Scheduled only for a new device whose linkage info exists but is not yet valid. The 1 s
		// delay lets the window attach before the popup is shown on `view_bg`.
		if(isNewDev && !shownLoading && dev != null && dev.la_info!=null  && !dev.la_info.is_valid){
			 view_bg.postDelayed(loadingPopRunnable, 1000);
		}
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending runnable, the popup and the timeout together, so none of them acts
        // on a paused page.
        view_bg.removeCallbacks(loadingPopRunnable);
        dismissLoadingPop();
        TimeOutHandler.removeMessages(0);
    }
    
    /**
     * 测试id用的函数
     * @param view
     */
	public void testId(View view){
		// Reads a code id typed into a test field and asks for confirmation before switching to
		// it.
		EditText et = (EditText) findViewById(R.id.edit_test);
		Editable e = et.getEditableText();
		String str = e.toString();
		if(TextUtils.isEmpty(str)){
			AlertToast.showAlert(getApplicationContext(), "id没有输入");
		}else{
			int codeId = Integer.valueOf(str);
			showSwitchMatchCodeDialog(codeId);
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
	    view_bg = findViewById(R.id.rl_smart_socket_info_entry);
	    lilMatchCodesContainer = (LinearLayout) findViewById(R.id.lil_code_match_container);
	    listViewMatchCodes = (ListView) findViewById(R.id.list_match_code);
		etDevSn = (EditText) findViewById(R.id.edit_socket_sn);
		etDevName = (EditText) findViewById(R.id.edit_socket_name);
		etDevPwd = (EditText) findViewById(R.id.edit_socket_pwd);
		etDevPwdConfirm = (EditText) findViewById(R.id.edit_socket_pwd_confirm);
		relInfoPage = (RelativeLayout) findViewById(R.id.rl_smart_socket_info_entry);
		btnCloudMatch = (Button) findViewById(R.id.btn_begin_match);
		btnOtherWayMatch = (Button) findViewById(R.id.btn_otherway_match);
		btnDonotMatch = (Button) findViewById(R.id.btn_pass_and_next_match);
		mBtnOk = (Button) findViewById(R.id.btn_linkage_ok);
		setSubViewOnClickListener(btnCloudMatch);
		setSubViewOnClickListener(btnOtherWayMatch);
		setSubViewOnClickListener(btnDonotMatch);
		setSubViewOnClickListener(mBtnOk);
		// These views exist only in the switch-type layout, so they are looked up only when that
		// layout was chosen.
		if(isSupportSwitchType()){
			txtvHasScreen = (TextView) findViewById(R.id.txtv_has_screen_type);
			txtvNoScreen = (TextView) findViewById(R.id.txtv_no_screen_type);
			imgvTypeHasScreenIcon = (ImageView) findViewById(R.id.img_type1_icon);
			imgvTypeHasScreenConfirm = (ImageView) findViewById(R.id.img_type1_confirm);
			imgvTypeNoScreenIcon = (ImageView) findViewById(R.id.img_type2_icon);
			imgvTypeNoScreenConfirm = (ImageView) findViewById(R.id.img_type2_confirm);
			setSubViewOnClickListener(findViewById(R.id.rel_type_has_screen_type));
			setSubViewOnClickListener(findViewById(R.id.rel_type_no_screen_type));

			// setSwitchTypeView also sends the type to the device, so the screen type is applied
			// to the panel at start.
			curPanType = 0; //默认为有屏类型
			setSwitchTypeView(curPanType);
			imgvTypeHasScreenConfirm.setColorFilter(main_color);
			imgvTypeNoScreenConfirm.setColorFilter(main_color);
			imgvTypeHasScreenConfirm.setBackgroundDrawable(getGradientDrawable(main_color));
			imgvTypeNoScreenConfirm.setBackgroundDrawable(getGradientDrawable(main_color));
		}
		setCloudMatchBtnTxt();
		
		// Devices that cannot change their password get the fixed default and no password fields.
		if(dev != null && !dev.isSupportChangePwd()) {
		    etDevPwd.setText("123456");
		    etDevPwd.setVisibility(View.GONE);
	        etDevPwdConfirm.setVisibility(View.GONE);
		}
		setNicknameAndPwdInputType(true);
	}
	
	/**
	 * 检查密码输入框是否存在
	 */
	final void checkSupportPwd(){
        // With a null `dev` the fields keep whatever visibility they had.
        if(dev!=null){
            if (dev.isSupportChangePwd()){
               etDevPwd.setVisibility(View.VISIBLE);
               etDevPwdConfirm.setVisibility(View.VISIBLE);
            } else {
                etDevPwd.setVisibility(View.GONE);
                etDevPwdConfirm.setVisibility(View.GONE);
            }
        }

	}
	
	private GradientDrawable getGradientDrawable(int color){
		// Builds a white oval ring with a 1 dp stroke; at density 2.0, for example, the stroke is
		// 2 px, and at 1.5 it truncates to 1 px.
		GradientDrawable ret = new GradientDrawable();
		ret.setShape(GradientDrawable.OVAL);
		float density = SystemInfo.getInstance().density;
		int width = (int) (1 * density);
		ret.setStroke(width, color);
		ret.setColor(Color.WHITE);
		return ret;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Re-reads `dev` before dispatching, so the no-screen and version checks below use current
		// device data.
		refreshDevInfo();
		if(v.getId()==R.id.btn_begin_match){
			// On a no-screen panel the main button opens the control page instead of the match
			// page.
			if(isNoScreenType()){
				switchToNoScreenPage();
				finish();
			}else{
				clickBeginMatch();
			}
		}else if(v.getId()==R.id.btn_otherway_match){
			clickOtherWayMatch();
		}else if(v.getId()==R.id.btn_pass_and_next_match){
			clickNextMatch();
		}else if (v.getId()==R.id.rel_type_has_screen_type){
			// Tapping the type that is already selected does nothing. The label is left alone
			// during the countdown because the countdown owns the button text then.
			if (curPanType != 0){
				setSwitchTypeView((byte) 0);
				if(!isConnectingServer){ setCloudMatchBtnTxt(); }
			}
		}else if (v.getId()==R.id.rel_type_no_screen_type){
			if (curPanType != 1){
				setSwitchTypeView((byte) 1);
				if(!isConnectingServer){ setCloudMatchBtnTxt(); }
			}
		}else if (v.getId() == R.id.btn_linkage_ok)
		{
			clickNextMatch();
		}
	}

	private void switchToNoScreenPage() {
		if(isNewDev){
			// Asks the device to refresh its key info before the control page opens.
			if(dev!=null&&dev.airPlug != null){
				dev.airPlug.AcRefreshKeyInfo();
			}
			Bundle bundle = new Bundle();
			bundle.putInt("handle", dev_handle);
			bundle.putBoolean("isNewDev", isNewDev);
			UIHelper.showAirPlugControlPage(this, bundle);
		}
	}
	
	@Override
	protected void onBackBtnClick() {
		if(isNewDev){
			swiToAirPlugTab();
		}
		super.onBackBtnClick();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(cdTimer!=null){
			cdTimer.cancel();
		}
		// Clearing this stops the checkCurrentScreenType runnable from posting itself again after
		// the page is gone.
		isNewDev=false;
	}
	
	private void setSwitchTypeView(byte type){
		curPanType = type;
		if(dev != null && dev.airPlug != null){
			/* 设置插座面板为指定类型 */
			int ret = dev.airPlug.AcSetPanelType(curPanType);
			Log.Activity.d("设置面板类型 ret=" + ret);
		}
		// The selected type is drawn in `main_color` with its confirm mark visible, and the other
		// type in `colorNoFoucus` with its mark gone. For example, type 1 colours the no-screen
		// row and hides the screen-type mark.
		int type1_color = main_color;
		int type2_color = colorNoFoucus;
		int type1_confirm_vis = View.VISIBLE;
		int type2__confirm_vis = View.GONE;
		if (curPanType == 1){
			type1_color = colorNoFoucus;
			type2_color = main_color;
			type1_confirm_vis = View.GONE;
			type2__confirm_vis = View.VISIBLE;
		}
		
		txtvHasScreen.setTextColor(type1_color);
		imgvTypeHasScreenConfirm.setColorFilter(type1_color);
		imgvTypeHasScreenIcon.setColorFilter(type1_color);
		
		txtvNoScreen.setTextColor(type2_color);
		imgvTypeNoScreenConfirm.setColorFilter(type2_color);
		imgvTypeNoScreenIcon.setColorFilter(type2_color);
		
		imgvTypeHasScreenConfirm.setVisibility(type1_confirm_vis);
		imgvTypeNoScreenConfirm.setVisibility(type2__confirm_vis);
	}
	
	private void setButtonEnableListener(){
		// Each tag records whether one input is non-empty: tag_id1 password, tag_id2 serial,
		// tag_id3 nickname. All start false with the button disabled.
		btnCloudMatch.setTag(R.string.tag_id1, false); //密码
		btnCloudMatch.setTag(R.string.tag_id2, false); //序列号
		btnCloudMatch.setTag(R.string.tag_id3, false); //昵称
		btnCloudMatch.setEnabled(false);
		
		//监听序列号输入框
		etDevSn.addTextChangedListener(new TextInputWatcher(etDevSn).setTextInputListener(new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
			    // Each watcher judges completeness from its own emptiness plus the other two tags.
			    // It stores its own tag only afterwards.
			    if(isEmpty || !(Boolean)btnCloudMatch.getTag(R.string.tag_id1) 
			    						|| !(Boolean)btnCloudMatch.getTag(R.string.tag_id3)){
			        isEditInfoComplete = false;
					btnCloudMatch.setEnabled(false);
				}else{
				    isEditInfoComplete = true;
				    if(!isConnectingServer){
				        btnCloudMatch.setEnabled(true);
				    }
				}
			    btnCloudMatch.setTag(R.string.tag_id2, !isEmpty);
			}
		}));
		
		//监听昵称输入框
		etDevName.addTextChangedListener(new TextInputWatcher(etDevName).setTextInputListener(new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				if(!isEmpty && (Boolean)btnCloudMatch.getTag(R.string.tag_id1)){
					// When the device can change its password, the serial tag is also required.
					// Otherwise the nickname and password tags alone are enough.
					boolean isPwdEnable = dev.isSupportChangePwd()? (Boolean) btnCloudMatch.getTag(R.string.tag_id2) : true ; 
					if(isPwdEnable){
					    isEditInfoComplete = true;
					    if(!isConnectingServer){
					        btnCloudMatch.setEnabled(true);
					    }
					}
				}else{
				    isEditInfoComplete = false;
					btnCloudMatch.setEnabled(false);
				}
				btnCloudMatch.setTag(R.string.tag_id3,!isEmpty);
			}
		}));
		
	    //监听密码输入框
		etDevPwd.addTextChangedListener(new TextInputWatcher(etDevPwd).setTextInputListener(new TextInputWatcher.TextListener() {
		    @Override
		    public void txtChangeListener(boolean isEmpty) {
		        if(isEmpty || !(Boolean)btnCloudMatch.getTag(R.string.tag_id2) 
		                                || !(Boolean)btnCloudMatch.getTag(R.string.tag_id3)){
		            isEditInfoComplete = false;
		            btnCloudMatch.setEnabled(false);
		        }else{
		            isEditInfoComplete = true;
		            if(!isConnectingServer){
		                btnCloudMatch.setEnabled(true);
		            }
		        }
		        btnCloudMatch.setTag(R.string.tag_id1,!isEmpty);
		    }
		}));
	}

	private void getExtraData() {
		Intent intent = this.getIntent();
		// Missing extras fall back to handle 0, serial 0 and false flags.
		dev_handle = intent.getIntExtra("dev_handle", 0);	
		dev_sn = intent.getLongExtra("dev_sn", 0);	
		isNewDev = intent.getBooleanExtra("is_new_config_dev", false);	
		isLongChangematch = intent.getBooleanExtra("isLongChangematch", false);
		// Resolves `dev` here so onCreate can decide the layout from it.
		refreshDevInfo();
	}
	
	private void initDataAndView() {
		this.setTitleVisibility(true);
		this.setTitle(getString(R.string.socket_edit));
		// The skip button and password fields belong to new-device setup only; the check just
		// below can still hide the fields again.
		if(isNewDev){
		    btnDonotMatch.setVisibility(View.VISIBLE);
            etDevPwd.setVisibility(View.VISIBLE);	
			etDevPwdConfirm.setVisibility(View.VISIBLE);
		}else{
			btnDonotMatch.setVisibility(View.GONE);
	        etDevPwd.setVisibility(View.GONE);
	        etDevPwdConfirm.setVisibility(View.GONE);
		}
		
		if(dev != null && !dev.isSupportChangePwd()) {
            etDevPwd.setText("123456");
            etDevPwd.setVisibility(View.GONE);
            etDevPwdConfirm.setVisibility(View.GONE);
        }
		// When dev is null, the isSupportChangePwd check just above is skipped.
		if(dev==null || dev.airPlug == null){
			AlertToast.showAlertCenter(this, getString(R.string.error_param));
			Log.CLib.e("SmartSocketEditInfoActivity---> devInfo==null");
			finish();
		}else{
		    // An offline device closes the page at once; the return skips the remaining view
		    // setup.
		    if ((!dev.is_online)){
		        //若设备已经退出,退出此页面
		        AlertToast.showAlertCenter(this, getString(R.string.sys_dev_offline));
	            finish();
	            return;
		    }
			dev_sn = dev.sn;
			//是否匹配码切换列表
			if(isNewDev || dev.airPlug.code_infos == null){
				lilMatchCodesContainer.setVisibility(View.GONE);
			}else{
			    lilMatchCodesContainer.setVisibility(View.VISIBLE);
				listAdapter = new CodeListAdapter();
				listAdapter.setData(dev.airPlug.code_infos, dev.airPlug.current_code_id);
				listViewMatchCodes.setAdapter(listAdapter);
			}
			setDevNicknameText(dev);
			setDevSnText(dev_sn);
			// A new device starts with an empty password to force an entry, unless it cannot
			// change its password. An existing device gets the default placeholder in its hidden
			// field.
			if(isNewDev) {
		        etDevPwd.setText("");
		        // 如果设备不支持修改密码,则密码框设置成默认的密码
		        if(!dev.isSupportChangePwd())
		            etDevPwd.setText("123456");
			}else {
		        etDevPwd.setText("123456");
		    }
			/* 昵称输入长度限制 */
			if(ConfigUtils.getCLibInfo() != null){
			    if(ConfigUtils.getCLibInfo().limit != null)
			    	etDevName.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
			}
			// The serial is shown read-only.
			etDevSn.setInputType(InputType.TYPE_NULL);
			etDevSn.setEnabled(false);
			initEditInputType();
			setPageHideSoftWare();
		}	
	}
	
	
	final void refreshDevInfo(){
		//刷新设备信息,如果不是联动云端账户,需要刷新设备信息的联动信息(比如设备版本信息,连接路由器信息)
		if(isPhoneUser){
			dev = CLib.DevLookup(dev_handle);
		}else{
			UserInfo currentUser = UserManager.sharedUserManager().findUserByHandle(dev_handle);
			if(currentUser != null){
				dev = currentUser.getMasterDeviceInfo();
				if(dev != null){
					dev.la_info = DevUtils.getLanDevInfo(dev.sn);
					Log.Activity.d("dev.sn:"+dev.sn);
					if(dev.la_info != null){
						Log.Activity.d("dev.la_info.is_valid:"+dev.la_info.is_valid);
						Log.Activity.d("dev.la_info.is_la_new:"+dev.la_info.is_la_new);
					}else{
						Log.Activity.w("dev.la_info null");
					}
					if(dev.com_udp_info != null){
						Log.Activity.d("dev.com_udp_info.has_recv_flag_pkt:"+dev.com_udp_info.has_recv_flag_pkt);
						Log.Activity.d("dev.com_udp_info.is_support_la:"+dev.com_udp_info.is_support_la);
					}else{
						Log.Activity.w("dev.com_udp_info null");
					}
				}
			}
		}
	}
	
	/**
	 * Requires a new device; isNoScreenType below does not.
	 */
	final boolean isSupportSwitchType(){ return isNewDev && dev!=null && dev.airPlug != null && dev.airPlug.is_support_switch_pan; }
	private boolean isNoScreenType(){
		return (dev != null && dev.airPlug != null) && 
				dev.airPlug.is_support_switch_pan && curPanType == 1;
	}
	
	private void showProgressBar(){
		if(cBarDialog==null){
			cBarDialog = new CustomProgressBarDialog(this);
			cBarDialog.setCanceledOnTouchOutside(false);
		}
		cBarDialog.show();
	}
	
	private void dissmissProgressBar(){
		if(cBarDialog!=null)
			cBarDialog.dismiss();	
	}
	
	/**
	 * 检测设备的联网状态以便设置"云分析"按钮可用不可用
	 */
	private void checkDevStatus() {
		   //这个新设备存在从不存在到连接的切换,需要检测
		   //非新设备,没有隐藏不可用状态,所以也不需要检测
		   if(isNewDev && !isConnectServer()){
			   btnCloudMatch.setEnabled(false);
			   isConnectingServer = true;
			   if(cdTimer == null){
				   cdTimer = new CountDownTimer(COUNTDOWN_TIME, 1000){
					   @Override
					   public void onTick(long milliseconds) {
						   // Shows the whole seconds left; for example, 7400 ms remaining displays
						   // 7.
						   btnCloudMatch.setText(String.format(getString(R.string.edit_connect_server), 
								   							String.valueOf(milliseconds/1000)));
						   // Stops early as soon as the device reports an online time.
						   if(isConnectServer()){
							   setOriginalState();
							   cdTimer.cancel();
						   }
					   }
		
					   @Override
					   public void onFinish() {
						   // After the full 10 s the page is unlocked and a poor-connection notice
						   // is shown, whether or not the device connected.
						   setOriginalState();
						   AlertToast.showAlertCenter(SmartSocketEditInfoActivity.this, 
								   getString(R.string.v3_edit_page_poor_connect));
					   }
					   
					   /**
					    * 恢复按钮,编辑框原始状态
					    */
					   public void setOriginalState(){
						   isConnectingServer = false;
						   setNicknameAndPwdInputType(true);
						   // The button comes back enabled only if the text watchers last judged
						   // the inputs complete.
						   btnCloudMatch.setEnabled(isEditInfoComplete);
						   setCloudMatchBtnTxt();
					   }
				   };
				   cdTimer.start();
				   setNicknameAndPwdInputType(false);
			   }
		   }
	   }	
	
	/**
	 * 设置"云分析"按钮上面的文字
	 */
	final void setCloudMatchBtnTxt(){
	    if(isNoScreenType()){
	        btnCloudMatch.setText(getString(R.string.airplug_learn_key_to_control_page));
	    }else{
	        btnCloudMatch.setText(R.string.cloud_analysis);
	    }
	}
	
	/**
	 * 设置昵称和密码输入框的输入类型
	 * @param textInput true:text输入 ;false: 不可输入
	 */
	final void setNicknameAndPwdInputType(boolean textInput){
		// TYPE_NULL stops keyboard input into the fields; TYPE_CLASS_TEXT allows it again.
		int inputType = InputType.TYPE_NULL;
		if(textInput){
			inputType = InputType.TYPE_CLASS_TEXT;
		}
		etDevName.setInputType(inputType);
	    etDevPwd.setInputType(inputType);
	}
	/**
	 * 设备是否已经连上服务器
	 */
	final boolean isConnectServer(){
		SlaveStatInfo clLookupSlaveStatInfo = CLib.clLookupSlaveStatInfo(dev_handle);
		// The device counts as connected when slave status exists and its online time is non-zero.
		if(clLookupSlaveStatInfo != null && clLookupSlaveStatInfo.onlinetime != 0){
			return true;
		}	
		return false;
	}
	
	private void showDefaultPwdConfirDialog(){
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.smart_config_mode_change));
		dialog.setMsg(getString(R.string.smart_socket_defaut_pwd_msg));
		dialog.setCanceledOnTouchOutside(true);
		// The positive button keeps the default password and goes on to the match page.
		dialog.setPositiveButton(getString(R.string.eplug_modinfo_dialog_no), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				prepareToMatchPage();
				dialog.dismiss();
			}});
		// The negative button clears the fields, or restores the fixed default on a device that
		// cannot change its password, and puts focus in the password field for a new entry.
		dialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(!dev.isSupportChangePwd()) {
				    etDevPwd.setText("123456");
				}else {
	                etDevPwd.setText("");
	                etDevPwdConfirm.setText("");
				}
				etDevPwd.setFocusableInTouchMode(true);
				etDevPwd.requestFocus();
			}});
		dialog.show();
	}
	
	
	/**
	 * 显示切换匹配码对话框
	 * @param codeId 新的匹配码
	 */
	public void showSwitchMatchCodeDialog(final int codeId){
		final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);
		dialog.setTitle(null);
		dialog.setMsg(getString(R.string.confirm_change_code));
		// The code switch is sent only after the user confirms.
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				matchCodeChange(codeId);
			}});
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
		dialog.show();
	}
	
	/**
	 * 使用devInfo里面的设备昵称给文本框设置初始值
	 * @param devInfo 传入的设备数据
	 */
	private void setDevNicknameText(DevInfo devInfo){
		// Falls back to the default socket name when the device has no nickname or an empty one.
		nickName = getString(R.string.smart_socket_default_name);
    	if(!(devInfo == null || devInfo.nickname == null || devInfo.nickname.equals(""))){
    		nickName = devInfo.nickname;
    	}
    	etDevName.setText(nickName);
	}
	
	
	/**
	 * 设置设备序列号显示
	 */
	private void setDevSnText(long sn){
		String devSnString = MyUtils.formatSnShow(sn);
		// An empty formatted serial is shown as "unknown device".
		if(devSnString == null || devSnString.equals("")){
			devSnString = "unknown device";
		}
		etDevSn.setText(devSnString);
	}
	private void initEditInputType(){
        // In the long-press change flow the nickname is locked. Otherwise newline characters are
        // stripped as they are typed.
        if(isLongChangematch) {
            etDevName.setInputType(InputType.TYPE_NULL);
            etDevName.setEnabled(false);
        }else{
            etDevName.addTextChangedListener(new TextWatcher(){
                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) { }            
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) { }          
                @Override
                public void afterTextChanged(Editable s) {
                    int num = s.length();
                    // Scans from the end, so a removal does not shift characters not yet checked.
                    // For example, "ab\n" becomes "ab", and the keyboard is hidden on each
                    // removal.
                    for(int seq = num; seq > 0; seq--){
                        if(s.subSequence(seq-1, seq).toString().equals("\n")){
                            s.replace(seq-1, seq, "");
                            hideSoftware();
                        }
                    }
                }            
            });
            //只有添加状态，需要设置动态监听，连接设备时，不需要
            if(isNewDev){
                etDevPwd.addTextChangedListener(new TextWatcher(){
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) { }            
                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) { }          
                    @Override
                    public void afterTextChanged(Editable s) {
                        int num = s.length();
                        for(int seq = num; seq > 0; seq--){
                            if(s.subSequence(seq-1, seq).toString().equals("\n")){
                                s.replace(seq-1, seq, "");
                                hideSoftware();
                            }
                        }
                    }            
                });
            }
        }
    }
		
	/**
	 * 开始设备页面的切换
	 * @param _isObjecCloudMatch
	 */
	private void startPageToMatch(boolean _isObjecCloudMatch){
	    // Stored for gotoMatchPage, which passes it on as the isCloudMatch extra.
	    isObjecCloudMatch = _isObjecCloudMatch;
		hideSoftware();
		if(checkEditInput()){
			// 密码框支持配置, 默认密码,走默认密码修改提示
			if(isNewDev && "123456".equals(password) && dev.isSupportChangePwd()){
				showDefaultPwdConfirDialog();
			}else{
				prepareToMatchPage();
			}
		}
	}
	
	/**
	 * 匹配页面前的准备,联网设备修改昵称中长按修改的不需要执行
	 */
	final void prepareToMatchPage(){
		// The long-press change flow does not push the nickname.
		if(!isLongChangematch){
			CLib.ClUserModifyNickname(dev_handle, nickName);
		}
		if(isNewDev){
		    if(dev != null && dev.isSupportChangePwd()) {
		        CLib.ClUserModifyPassword(dev_handle, password);
	        }
			UserManager.sharedUserManager().saveAllUserInfo(this);
		}
		gotoMatchPage();
	}
	
	/**
	 * 检测编辑框里面输入状况
	 */
	private boolean checkEditInput(){
		// Stops at the first failure, with a notice, in this order: empty name, empty password,
		// empty confirmation, mismatch. It stores nickName and password for the callers.
		String tempName = etDevName.getText().toString();
		if(tempName == null || tempName.equals("")){
			AlertToast.showAlertCenter(this, getString(R.string.sys_settings_nickname_desp));
			return false;
		}
		nickName = tempName;
		if(isNewDev){
			password = etDevPwd.getText().toString();
			pwdConfirm = etDevPwdConfirm.getText().toString();
			// 密码框支持配置,默认密码
			if(!dev.isSupportChangePwd()) password = "123456";
			if(dev.isSupportChangePwd()) {
			    if(password == null || password.equals("")){
	                AlertToast.showAlertCenter(this, getString(R.string.smart_sorket_default_pwd));
	                return false;
	            }
	            if(TextUtils.isEmpty(pwdConfirm)){
	                AlertToast.showAlertCenter(this, getString(R.string.layout_change_confirmpwd));
	                return false;
	            }
	            
	            if(!pwdConfirm.equals(password)){
	            	AlertToast.showAlertCenter(this, getString(R.string.info_changepwd_notsame));
	                return false;
	            }
			}
		}
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down outside the inputs hides the keyboard.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
	    	hideSoftware();
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 跳转匹配页面
	 */
	private void gotoMatchPage(){
		Intent intent = new Intent(this, SmartSocketMatchActivity.class);
		Bundle extra = new Bundle();
		// The match page receives the cloud choice, the handle and the new-device flag.
		extra.putBoolean("isCloudMatch", isObjecCloudMatch);
		extra.putInt("dev_handle", dev_handle);
		extra.putBoolean("is_new_config_dev", isNewDev);
		intent.putExtras(extra);
		startActivity(intent);
	}


	@Override
    public void finish() {
        super.finish();
    }

	private void setPageHideSoftWare(){
		relInfoPage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN hides the keyboard and is consumed. Other actions trigger
				// performClick and are not consumed.
				boolean onTouch = false;
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					hideSoftware();
					onTouch = true;
				}else{
					v.performClick();
				}
				return onTouch;
			}
		});
	}
	
	final void hideSoftware(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);	
		// The keyboard is hidden only when a focused view with a window token exists.
		if(getCurrentFocus() != null){
			if(getCurrentFocus().getWindowToken() != null){
				if(imm!=null){
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}
	final void matchCodeChange(int codeId){
		// A non-zero result shows the error at once. On zero, the progress dialog stays until
		// CallbackHandler receives 1213 or 1257–1259.
		int ret = dev.airPlug.SaAirResetMatchCode(codeId);
		if(ret != 0){
			CLib.showRSErro(getBaseContext(), ret);
		}else{
			showProgressBar();
		}
	}

	private void checkCurrentScreenType(){
		// Polls every 500 ms while this is a new device. Once switch support appears on the old
		// layout and the page is visible, the page relaunches itself and clears `isNewDev`, which
		// ends the polling.
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isNewDev){
					refreshDevInfo();
					// 是否显示样式已经为无屏样式区分新旧样式
					if(!isNoScreenStylePage && isSupportSwitchType() && isPageVisible){
						startSelfActivity();
						isNewDev = false;
					}else {
						myHandler.postDelayed(this,500);
					}
				}
			}
		}, 500);
	}
	
	private boolean checkDevVersionValid()
	{
		boolean ret = false;
		// A valid version cancels the loading timeout and popup. A version that is too low turns
		// the page into an info page with only the OK button.
		if (dev != null && dev.dev_ver_is_valid)
		{
			TimeOutHandler.removeMessages(0);
			dismissLoadingPop();
			ret = true;
			if(dev.dev_ver_is_too_low){
				setTitle(getString(R.string.e_plug_info_title));
				mBtnOk.setVisibility(View.VISIBLE);
				lilMatchCodesContainer.setVisibility(View.GONE);
				listViewMatchCodes.setVisibility(View.GONE);
				btnCloudMatch.setVisibility(View.GONE);
				btnOtherWayMatch.setVisibility(View.GONE);
				btnDonotMatch.setVisibility(View.GONE);
			}
			else{
				setTitle(getString(R.string.socket_edit));
			}
		}
		return ret;
	}

	/**
	 * 处理设备事件回调
	 */
	@Override
	protected void CallbackHandler(int what,int arg1,int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		switch(what) {
		case 4:
			// Event 4 re-reads the device. A new device updates its password fields and version
			// view.
			refreshDevInfo();
			if(isNewDev){	
				checkSupportPwd();
				checkDevVersionValid();
			}
			// After a successful code switch, the list is rebuilt only once the device reports a
			// current id different from the one shown.
			if(!isNewDev && isCodeMatchSuccess && dev != null && dev.airPlug != null 
						&& dev.airPlug.code_infos != null && listAdapter != null){
				if(dev.airPlug.current_code_id != listAdapter.getCurrentCodeId()){
					listAdapter.setData(dev.airPlug.code_infos, dev.airPlug.current_code_id);
					listAdapter.notifyDataSetChanged();
					isCodeMatchSuccess = false;
				}
			}
			break;
		case 1213:
			// Successful code switch: close the progress dialog and mark the list for refresh on
			// the next event 4.
			isCodeMatchSuccess = true;
			refreshDevInfo();
			dissmissProgressBar();
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.match_success_title));
			break;
		case 1257:
		case 1258:
		case 1259:
			isCodeMatchSuccess = false;
			// Failed code switch: the error shown comes from the library's match state for this
			// handle.
			CodeMatchState state = CLib.ClGetCodeMatchState(dev_handle);
			dissmissProgressBar();
			SmartSocketMatchActivity.showMatchErrorMsg(getBaseContext(),state);
			break;
		}	
	}
	
	/**
	 * 适配器
	 *
	 */
	class CodeListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Set through setData before the adapter is attached; initDataAndView creates the adapter
		 * only when code infos are non-null.
		 */
		AirPlugMatchCodeInfo[] infos;
		int curId;
		public CodeListAdapter(){
			inflater = getLayoutInflater();
		}
		public void setData(AirPlugMatchCodeInfo[] infos, int currentCodeId){
			this.infos = infos;
			this.curId = currentCodeId;
		}
		public int getCurrentCodeId(){
			return curId;
		}
		@Override
		public int getCount() {
			return infos.length;
		}
		@Override
		public Object getItem(int position) {
			return infos[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CodeListHolder holder;
			// Rows are reused through the holder stored in the view's tag.
			if(convertView == null){
				holder = new CodeListHolder(inflater);
			}else{
				holder = (CodeListHolder) convertView.getTag();
			}
			// INVISIBLE keeps the tick's space, so selected and unselected rows line up.
			if(infos[position].c_id == curId){
				holder.imgvSelected.setVisibility(View.VISIBLE);
			}else{
				holder.imgvSelected.setVisibility(View.INVISIBLE);
			}
			holder.setView(infos[position]);
			addListItemListener(holder, position);
			return holder.bar;
		}
		private void addListItemListener(CodeListHolder holder, final int position){
			// The listener is rebound on every getView, so a reused row always captures its
			// current position.
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int id = infos[position].c_id;
					// Tapping the code already in use does nothing; any other code asks for
					// confirmation first.
					if(curId != id){
						showSwitchMatchCodeDialog(id);
					}
				}
			});
		}
	}
	/**
	 * listview的容器
	 *
	 */
    private class CodeListHolder {
    	public View bar;
    	public TextView txtvTitle;
    	public TextView txtvModeDesc;
    	public ImageView imgvSelected;
    	public CodeListHolder(LayoutInflater inflate) {
    		// Inflated without a parent, and the holder is attached as the view's tag for reuse.
    		this.bar = inflate.inflate(R.layout.liststyle_match_codes, null);
    		this.txtvTitle = (TextView) bar.findViewById(R.id.txtv_title);
    		this.txtvModeDesc = (TextView)bar.findViewById(R.id.txtv_desc);
    		this.imgvSelected = (ImageView) bar.findViewById(R.id.imgv_selected);
    		txtvModeDesc.setTextColor(main_color);
    		imgvSelected.setColorFilter(main_color);
    		this.bar.setTag(this);
    	}
    	public void setView(AirPlugMatchCodeInfo infos){
    		if(infos != null){
    			StringBuffer sb = new StringBuffer();
    			// The title is the id label followed by the code id number.
    			sb.append(getString(R.string.code_info_id)).append(infos.c_id);
    			txtvTitle.setText(sb);
				txtvModeDesc.setText(infos.getCodeInfoString(getBaseContext()));
    		}
    	}
    }

    /**
     * Handles message 0, queued 10 s after the popup appears. It re-reads the device and, for a
     * new device, fixes the password fields and closes the popup. onPause and checkDevVersionValid
     * remove it.
     */
    Handler TimeOutHandler = new Handler(new Handler.Callback()
    {

	    public boolean handleMessage(Message msg) 
	    {
	    	refreshDevInfo();
	    	if (isNewDev)
	    	{
	    		checkSupportPwd();
	    		dismissLoadingPop();
	    	}

		    return true;
	    }

    });
    
    
    final void showLoadingPop(){
		// Built lazily as a full-screen popup that does not take focus, and shown over `view_bg`
		// only if not already showing.
		if(mPopLoading==null){		
			View layout = getLayout(R.layout.pop_loading);
			TextView tx = (TextView) layout.findViewById(R.id.TextView_pop_loading_text);
			tx.setText(R.string.linage_loading_dev_info);
			mPopLoading = new PopupWindow(layout,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT,false);
		}
		if(mPopLoading!=null&&!mPopLoading.isShowing()){
		    mPopLoading.showAtLocation(view_bg, Gravity.CENTER, 0, 0);	
		}
	}
    
    

	final void dismissLoadingPop(){
		if(mPopLoading!=null&&mPopLoading.isShowing()){
			try {
				mPopLoading.dismiss();
				// Cleared after dismissal, so the next showLoadingPop builds a fresh popup.
				mPopLoading = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
