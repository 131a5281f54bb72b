/*
 * Adds a device, identified by a serial number and password that are typed or scanned from a
 * barcode, either to a phone account through CLib or, for non-phone users, as a local user through
 * UserManager. OnClickLogin checks the input and starts the request. Results then arrive later
 * through CallbackHandler, which routes them to eventCome, addDeviceFinish or the error paths.
 * isHandling, opretAirplug and current_dev_sn together track the one pending add and are reset on
 * each outcome. A scanned serial that matches a linkage LAN device with home_id 0 is submitted at
 * once with a default password.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SnTextWatcherUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class PhoneAddDeviceActivity extends BaseActivity {
    EditText edt_username,edt_password;
    Button btnLogin;
    ScrollView scroll;

    /**
     * Delay in milliseconds between addDeviceFinish and addDevFinishDelayed, posted on btnLogin.
     */
    private final static int WAIT_DEV_VER_DELAY = 1000;
    /**
     * Phone-user handle read from the "handle" extra and passed to CLib.ClUserAddDev; 0 when the
     * extra is absent.
     */
    private int handle = 0;
    /**
     * True while an add is pending: OnClickLogin refuses a new attempt, and finish() undoes the
     * pending add.
     */
    boolean isHandling = false;
    /**
     * Serial of the device being added, 0 when none is pending; CallbackHandler compares user
     * names and master-device serials against it, and the delete calls build the user name from
     * it.
     */
    private long current_dev_sn = 0;
    private Bundle Extras;
	/**
	 * Synchronous result of ClUserAddDev; its int_out is the handle later given to DevLookup,
	 * ClUserDelDev and ClUserLogout, and while it is non-null OnClickLogin refuses a new attempt.
	 */
	private OperResult opretAirplug ;
	private ImageView topImg;
	Handler addDevTimeOutHandler;

    /**
     * Device handed to addDevFinishDelayed; each addDeviceFinish call overwrites it.
     */
    private DevInfo mAddedDev;
    private boolean linkageLogSuccuess = false;
    /**
     * Set when the scanned serial is a linkage LAN device; it changes the failure messages and
     * makes CallbackHandler skip eventCome.
     */
    private boolean isAddLaLanDev = false;
	@Override
	protected void initSubView() {
		edt_username = (EditText) findViewById(R.id.edit_adddevice_name);
        edt_password = (EditText) findViewById(R.id.edit_adddevice_pwd);
        btnLogin = (Button) findViewById(R.id.btn_adddevice_login);
        topImg = (ImageView) findViewById(R.id.top_img);
        scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setVerticalScrollBarEnabled(false);

        setSubViewOnClickListener(findViewById(R.id.btn_adddevice_barcode));
        setSubViewOnClickListener(btnLogin);
        
        edt_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Go action on the password field hides the keyboard and submits, just
                // like the login button.
                if( actionId == EditorInfo.IME_ACTION_GO) {
                	ViewUtils.tryHideSoftInput(PhoneAddDeviceActivity.this, btnLogin);
                	OnClickLogin();
                	return true;
                }
                return false;
            }
        });
        if( ConfigUtils.airplug_vendorid == "youtai" ){
        	topImg.setVisibility(View.GONE);
        }
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_adddevice_barcode:
				onClickBarCode(v);
				break;
			case R.id.btn_adddevice_login:
				OnClickLogin();
				break;
			}
		}
	}

	/**
	 * Request code 0 is the one onActivityResult checks to read the scanned text.
	 */
	public void onClickBarCode( View v) {
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.page_phone_adddevice);
		getActivitySize();
		AppStyleManager.setBtnClickSelectorStyleV2(this, btnLogin);
		
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle",0);
			String scanSn = Extras.getString("scansn");
            // For non-phone users, typing into either field clears isHandling so a failed local
            // add can be retried.
            if( !isPhoneUser ){
                setTextChangeListener(edt_username);
                setTextChangeListener(edt_password);
            }
            edt_username.addTextChangedListener(new SnTextWatcherUtils(edt_username));
			setTitle(getString(R.string.phone_adddevice_title));
			// Manual entry: when the serial field gains focus, the scroll view moves down by half
			// of height after 500 ms so the field stays visible above the keyboard.
			if( scanSn == null || scanSn.equals("") ){
                edt_username.setEnabled(true);
                edt_username.clearFocus();
                edt_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (view.equals(edt_username) && b) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scroll.scrollBy(0, (int) (height * 0.5f));
                                }
                            }, 500);

                        }
                    }
                });
            }else{
				edt_username.setText(scanSn);
			    edt_username.setEnabled(false);
				mScanSn = scanSn;

				// The LAN branch returns before the code below runs, so the timeout handler is
				// created here instead.
				if( isAddLaLanDev() ) {
                    isAddLaLanDev = true;
					addDevTimeOutHandler = new Handler();
					addLaLanDev();
                    return;
				}

				// Scanned serial: the keyboard opens on the password field after 500 ms.
				ViewUtils.tryShowSoftInput(edt_password, 500);
				edt_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean b) {
						if( view.equals(edt_password)&&b ){
							scroll.scrollBy(0, (int) (height*0.5f));
						}
					}
				});
			}
		} 
		edt_username.setHint(getString(R.string.smart_socket_sn));
		edt_password.setHint(getString(R.string.login_phone_adddeice_pwd));
		// Posts and removes the 30-second timeout runnable used by OnClickLogin, initPdialog,
		// setPageEnable, finish and onDestroy.
		addDevTimeOutHandler = new Handler();

		setButtonEnableListener();
	}
	
	/**
	 * Enables the login button only while both fields are non-empty. Each field's listener stores
	 * its own non-empty state in a tag (tag_id1 for the serial, tag_id2 for the password) and
	 * reads the other field's tag. Both tags start false, so the button starts disabled. Example:
	 * typing a serial sets tag_id1 true but the button stays off while tag_id2 is false; typing a
	 * password then enables it.
	 */
	private void setButtonEnableListener(){
		btnLogin.setTag(R.string.tag_id1, false);
		btnLogin.setTag(R.string.tag_id2, false);
		btnLogin.setEnabled(false);
		
		TextInputWatcher.TextListener editTextListener = 
				new TextInputWatcher.TextListener() {

					@Override
					public void txtChangeListener(boolean isEmpty) {
						if( isEmpty || !((Boolean)btnLogin.getTag(R.string.tag_id2)) ) {
							btnLogin.setEnabled(false);
						}else{
							btnLogin.setEnabled(true);
						}
						btnLogin.setTag(R.string.tag_id1, !isEmpty);
					}
		};
		TextInputWatcher.TextListener pwdTextListener = 
				new TextInputWatcher.TextListener() {

					@Override
					public void txtChangeListener(boolean isEmpty) {
						if( isEmpty || !((Boolean)btnLogin.getTag(R.string.tag_id1)) ) {
							btnLogin.setEnabled(false);
						}else{
							btnLogin.setEnabled(true);
						}
						btnLogin.setTag(R.string.tag_id2, !isEmpty);
					}
		};
		
		edt_username.addTextChangedListener(
				new TextInputWatcher(edt_username).setTextInputListener(editTextListener)
				);
		edt_password.addTextChangedListener(
				new TextInputWatcher(edt_password).setTextInputListener(pwdTextListener)
				);
	}

	private CustomProgressBarDialog pDialog;
	/**
	 * Dismisses the dialog only if it is showing, but always re-enables the login button, also
	 * when it is called from the timeout runnable or onDestroy.
	 */
	final void dismissProgressBar(){
		if(pDialog != null && pDialog.isShowing()){
			pDialog.dismiss();
			pDialog = null;
		}
		btnLogin.setEnabled(true);
	}
	
	/**
	 * Cancelling the dialog only removes the pending timeout; isHandling and opretAirplug keep
	 * their values.
	 */
	private void initPdialog(){
		pDialog = new CustomProgressBarDialog(PhoneAddDeviceActivity.this);
		pDialog.setMsg(getString(R.string.handling));
		pDialog.setCancelable(true);
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				addDevTimeOutHandler.removeCallbacks(runnable);
			}
		});
		pDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( addDevTimeOutHandler != null ){
			addDevTimeOutHandler.removeCallbacks(runnable);
		}
		dismissProgressBar();
	}

	/**
	 * On timeout, only the dialog and the button are reset; isHandling and opretAirplug are left
	 * as they are, so OnClickLogin keeps refusing until a callback clears them.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			dismissProgressBar();
		}
	};
	/**
	 * Checks run in order: busy state, empty serial, MyUtils.isSn, empty password. Spaces are
	 * removed from the serial first, so "1234 5678 9012" becomes "123456789012". Phone users get a
	 * synchronous answer from ClUserAddDev; ret 0 means the request is pending and the result
	 * comes through CallbackHandler. Other users go through loginLocalDev.
	 */
	public void OnClickLogin() {
		if( isHandling || opretAirplug != null ) {
			AlertToast.showAlert(this, getString(R.string.handling));
			return;
		}

		String sn = edt_username.getText().toString().replaceAll(" ", "");
		String pwd = edt_password.getText().toString();

		if( sn.length() <= 0 ){
			AlertToast.showAlert(this, getString(R.string.v3_input_dev_sn));
			return ;
		} else  if( !MyUtils.isSn(sn) ){
			AlertToast.showAlert(this, getString(R.string.v3_input_right_dev_sn));
			return ;
		}else if ( pwd.length() <=0 ){
			AlertToast.showAlert(this, getString(R.string.info_login_pwd));
			return;
		}

		// Parsed after the isSn check; from here on this value decides which callbacks belong to
		// this add.
		current_dev_sn = Long.valueOf(sn);
		if( isPhoneUser ){
			opretAirplug = CLib.ClUserAddDev(handle, sn, pwd);
			if( opretAirplug == null ) {
				isHandling = false;
				// 0xff has no case in showErrorDialog, so the default phone_adddevice_fail message
				// is shown.
				showErrorDialog(0xff);
				return ;
			}else if( opretAirplug.ret != 0 ){ 
				// For ret 1, a device known locally but unsupported by the app gets
				// upgrade_unknown_dev; a supported device gets the server message from showRSErro;
				// an unknown device gets the generic failure.
				if( opretAirplug.ret == 1 ){
					   DevInfo info = null;
			            if( MyUtils.isSn(sn) ){
			                info = CLib.DevLookup(Long.parseLong(sn));
			            }
			           
			           if( info != null ){
			        	   if ( !Config.getInstance(this).isAppSupportDevice(info.sub_type, info.ext_type)) {
			   		        	Log.Activity.d("-ss---xxxddd not dev supoort, sn = " + info.sn   + "subtype = " + info.sub_type + "exttype = " + info.ext_type);
			   		        	AlertToast.showAlert(this, getString(R.string.upgrade_unknown_dev));
			   		        	  
			   		        }else{
			   		        	CLib.showRSErro(this,opretAirplug.ret);
			   		        }
			           }else{
			        	  showErrorDialog(0xff); 
			           }
				}else{
					CLib.showRSErro(this,opretAirplug.ret);
				}
				// Every non-zero ret clears the busy state, so the user can try again at once.
				isHandling = false;
				opretAirplug = null;
				return ;
			}else{
				// Pending: the progress dialog and a 30 000 ms timeout run, and the button stays
				// disabled until setPageEnable or dismissProgressBar enables it again.
				initPdialog();
				addDevTimeOutHandler.removeCallbacks(runnable);
				addDevTimeOutHandler.postDelayed(runnable, 30000);
				hideSoftware();
				btnLogin.setEnabled(false);
				isHandling = true;
				return ;
			}
		}else{
			loginLocalDev(sn, pwd);
			hideSoftware();
			return ;
		}
	}

	/**
	 * Password that addLaLanDev fills in for LAN devices.
	 */
	private final static String LA_LAN_DEV_DEF_PWD = "123456";
	/* 登录局域网设备, 使用默认密码 */
	private void addLaLanDev() {
		edt_password.setText(LA_LAN_DEV_DEF_PWD);
		edt_password.setVisibility(View.INVISIBLE);
		btnLogin.setVisibility(View.INVISIBLE);
		// Runs the same checks as a manual click, using the fixed scanned serial.
		OnClickLogin();
	}
	/**
	 * Refuses a serial whose user already has a master device and, when linkage is supported, a
	 * serial LinkageManager already holds; the linkage refusal returns without changing
	 * isHandling. Otherwise addUser registers the device as a local user and the result arrives
	 * through CallbackHandler.
	 */
	private void loginLocalDev(String sn,String pwd){
		UserInfo info = UserManager.sharedUserManager().findUserBySn(current_dev_sn);
		if(info!=null&&info.getMasterDeviceInfo()!=null){
			AlertToast.showAlert(this, getString(R.string.phone_adddevice_samesn));
			isHandling = false;
            return;
		} 
        if (ConfigUtils.is_support_linkage) {
        	DevInfo devLinkage = LinkageManager.getInstance().findDevBySn(current_dev_sn);
        	if (devLinkage != null) {
        		AlertToast.showAlert(this, getString(R.string.linage_home_adddev_fail));
                return;
        	}
        }
        isHandling = true;
		UserManager.sharedUserManager().addUser(sn, pwd);
		AlertToast.showAlert(this, getString(R.string.handling));
	}
	
	@Override
	public void finish() {
		if(isHandling){
			if(isPhoneUser){
				if( opretAirplug != null ){
					CLib.ClUserLogout(opretAirplug.int_out);
				}
				addDevTimeOutHandler.removeCallbacks(runnable);
                dismissProgressBar();
			}else if(current_dev_sn!=0)
				UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "", (byte) 1);
		}
		super.finish();
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		Log.Activity.d("---xxxddd add event=" + event + " phoneHandle=" + handle + " obj_handle="+objHandle+" err_no="+errNo);
		if(!isPhoneUser){					
			UserInfo info = UserManager.sharedUserManager().findUserByHandle(objHandle);
            if(info!=null ){
                if( info.nameIsSn() ) {
                    if( Long.valueOf(info.username) != current_dev_sn ){
                        return ;
                    }
                }else{
                    DevInfo infoDev = info.getMasterDeviceInfo();
                    if( infoDev != null && infoDev.sn != current_dev_sn ){
                        return ;
                    }
                }
            }
		}

		switch (event) {
			case 11:{
				if (isAddLaLanDev) {
					AlertToast.showAlert(this, getString(R.string.linkage_add_lan_dev_fail));
				} else {
					// The user is first looked up by serial and then, if that fails, fetched from
					// CLib by handle; if neither finds one, the local entry is deleted and the
					// page is unlocked.
					UserInfo info = UserManager.sharedUserManager().findUserBySn(current_dev_sn);
					if(info == null){
						info = CLib.ClUserGetInfo(objHandle);
					}
					if(info == null){
						UserManager.sharedUserManager().deleteUserByName(current_dev_sn+"", (byte)1);
						current_dev_sn = 0;
						setPageEnable();
						return;
					}
					DevInfo dev = info.getMasterDeviceInfo();
					// Slave devices cannot be added: the local user is deleted and the page
					// closes.
					if (dev != null && dev.isSlave()) {
						AlertToast.showAlert(this, getString(R.string.info_add_device_no_slave));
						UserManager.sharedUserManager().deleteUserByName(current_dev_sn+"", (byte)1);
						finish();
						break;
					}
					if(isPhoneUser){
						if(opretAirplug!=null){
							phoneUserAddDeviceError(objHandle, errNo);
							opretAirplug = null;
						}
						current_dev_sn =0;
						setPageEnable();
					}else{
						if( current_dev_sn == 0 ){
							break;
						}
						// errNo 13, the code showErrorDialog shows as offline, still counts as
						// success here when linkage is off and the device type is supported: the
						// user is saved and the page closes. Any other case deletes the user and
						// shows info.last_err.
						if( errNo == 13
								&& !ConfigUtils.is_support_linkage
								&& dev != null
								&& Config.getInstance(this).isAppSupportDevice(dev.sub_type, dev.ext_type)
								) {
							UserManager.sharedUserManager().saveAllUserInfo(this);
							AlertToast.showAlert(this, getString(R.string.phone_adddevice_ok));
							isHandling = false;
							current_dev_sn = 0;
							finish();
							return;
						}
						
						UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "", (byte) 1);
						showErrorDialog(info.last_err);
						current_dev_sn = 0;
						setPageEnable();
					}
				}
				break;
			}
			case 27: {// 登录失败
				opretAirplug = null;
				setPageEnable();
				break;
			}
			case 2104: {
				// The local user is removed and the change saved before any message is shown;
				// errNo 1 gets the linkage-specific message.
				UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "", (byte) 1);
				UserManager.sharedUserManager().saveAllUserInfo(this);
				if(isAddLaLanDev){
					AlertToast.showAlert(this, getString(R.string.linkage_add_lan_dev_fail));
				} else {
					if(errNo == 1){
						AlertToast.showAlert(this, getString(R.string.linage_home_adddev_fail));
					}else{
						AlertToast.showAlert(this, getString(R.string.phone_adddevice_fail));
					}
					linkageLogSuccuess = false;
					setPageEnable();
				}
			}
			break;
			case 2102:
			case 2105:{
				// Completes only when LinkageManager already holds a device with the pending
				// serial.
				DevInfo dev = LinkageManager.getInstance().findDevBySn(current_dev_sn);
				if(dev != null){
					addDeviceFinish(dev);
				}
			}
			break;

			case 4:
			case 26: {
				// LAN adds skip eventCome; for them this switch otherwise shows only failure
				// messages or completes through the linkage events.
				if( !isAddLaLanDev ) {
					eventCome(objHandle);
				}
			}
			break;
		}
	}
	
	/**
	 * Common unlock after a failure: clears the busy flag, re-enables the button, removes the
	 * timeout and closes the dialog.
	 */
	private void setPageEnable(){
		isHandling = false;
		btnLogin.setEnabled(true);
        addDevTimeOutHandler.removeCallbacks(runnable);
        dismissProgressBar();
	}
	/**
	 * Needs opretAirplug to be non-null, because its int_out is the handle passed to ClUserDelDev;
	 * the caller sets it to null afterwards.
	 */
	private void phoneUserAddDeviceError(int obj_handle,int errNo) {
		showErrorDialog(errNo);
		UserManager.sharedUserManager().deleteUserByName(current_dev_sn + "", (byte) 1);
		CLib.ClUserDelDev(opretAirplug.int_out);
		isHandling = false;
		current_dev_sn = 0;
	}
	
	/**
	 * Only inserted text (count > 0) clears isHandling; deleting text leaves it set.
	 */
	private void setTextChangeListener(EditText text){
		text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if( isHandling && count >0 ){
					isHandling = false;
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
	}
	
	private Runnable mDelayRunnable = new Runnable() {
        public void run() {
        	addDevFinishDelayed();
        }
    };
    /**
     * Only the first addDeviceFinish call posts the delayed runnable; later calls only replace
     * mAddedDev, so the device used is the last one passed before the delay ends. Nothing in this
     * class sets it back to false.
     */
    private boolean isAddDevFinish = false;
    
    private void addDeviceFinish(DevInfo dev){
    	mAddedDev = dev;
    	if(!isAddDevFinish){
    		isAddDevFinish = true;
    		btnLogin.postDelayed(mDelayRunnable, WAIT_DEV_VER_DELAY);
    	}
    }
    
	/** Saves the added device, closes this page and opens the device's control page if possible. */
	final void addDevFinishDelayed(){
		DevInfo dev = mAddedDev;
		AlertToast.showAlert(PhoneAddDeviceActivity.this, getString(R.string.phone_adddevice_ok));
		UserManager.sharedUserManager().saveAllUserInfo(this);
		// The busy state is cleared before finish() so that finish does not delete the user that
		// was just added.
		opretAirplug = null;
		isHandling = false;
		current_dev_sn = 0;
		finish();
		// The control page opens only for an online device whose version is not low and whose data
		// checkDevData accepts; an isWunengDev device also needs valid eplug on/off data,
		// otherwise the list page opens with a notice.
		if(dev.is_online&&!dev.isDevVersionLow()&&ShareData.getDevTypeCallback().checkDevData(dev)){
        	WuDev wdev = ShareData.getDevTypeCallback().getDevTypeClass(dev);

			if(wdev != null && wdev.isWunengDev()){
				if( dev.eplug != null && dev.eplug.on_off_valid ){
        			Bundle extras = new Bundle();
                   	extras.putInt("handle", dev.handle);
                    Log.Activity.d("xxxddd subtype = " + dev.sub_type + " exttype = " + dev.ext_type);
                   	ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type,dev.ext_type, this, extras);
                   	System.out.println("xxxdd goto control page");
        		}else{
        			AlertToast.showAlert(this, getString(R.string.info_adddevice_no_data));
        			UIHelper.showWujiaListPage(this, dev.handle,isPhoneUser);
        		}
        	}else{
        		Bundle extras = new Bundle();
               	extras.putInt("handle", dev.handle);
               	Log.Activity.d("xxxddd subtype = " + dev.sub_type + " exttype = " + dev.ext_type);
               	ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type,dev.ext_type, this, extras);
               	System.out.println("xxxdd goto control page");
        	}
		}
    }
	/**
	 * Finds the device by opretAirplug.int_out for phone users, or by the user's handle for
	 * others. Slave devices are refused and unsupported ones deleted with the state reset. A
	 * logged-in device is saved and either finishes now or, with linkage on, only sets
	 * linkageLogSuccuess, leaving completion to the linkage events. A device not logged in
	 * finishes only when last_err is 13 or 0; other values do nothing here.
	 */
	private void eventCome(int obj_handle){
		DevInfo dev = null;
        if( isPhoneUser ){
            if( opretAirplug != null ){
                dev = CLib.DevLookup(opretAirplug.int_out);
            }
        } else {
		    UserInfo info = UserManager.sharedUserManager().findUserByHandle(obj_handle);
		    if( info != null ){
		        dev = info.getMasterDeviceInfo();
		    }
		}
        
        if(dev!=null&&dev.isSlave()){
      		AlertToast.showAlert(this, getString(R.string.info_add_device_no_slave));
      		UserManager.sharedUserManager().deleteUserByName(current_dev_sn+"", (byte)1);
      		dismissProgressBar();
      		finish();
        }else if( dev !=null ){
	        if( !Config.getInstance(this).isAppSupportDevice(dev.sub_type, dev.ext_type) ) {
	        	Log.Activity.d("--xxxddd not supoort, sn = " + dev.sn   + "subtype = " + Integer.toHexString(dev.sub_type)   + "exttype = " + dev.ext_type);
	            if(isPhoneUser) {
	                CLib.ClUserDelDev(opretAirplug.int_out);
	            } else {
	                UserManager.sharedUserManager().deleteUserByHandle(obj_handle, (byte) 1);
	            }
	            AlertToast.showAlert(this, getString(R.string.upgrade_unknown_dev));
	            dismissProgressBar();
	            isHandling = false;
	            opretAirplug = null;
	            current_dev_sn = 0;
	        }else if (dev.is_login) {
	            UserManager.sharedUserManager().saveAllUserInfo(this);
	            if (ConfigUtils.is_support_linkage) {
	                linkageLogSuccuess = true;
	            }else {
	            	addDeviceFinish(dev);
	            }
	        }else if (dev.last_err == 13 ||dev.last_err == 0){// 设备不在线或未知
	        	addDeviceFinish(dev);
	        }
        }
    }
	/**
     * Shows the message for the given error code and removes the device from the community.
     */
	private void showErrorDialog(int errCode){
		String errStr;
		switch (errCode) {
		case 1:
			errStr = getString(R.string.sys_dev_err_sn); 	 break;
		case 3:
			errStr = getString(R.string.sys_dev_err_pwd); 	 break;
		case 4:
			errStr = getString(R.string.sys_dev_err_phone);  break;
		case 5:
			errStr = getString(R.string.bind_tip);  		 break;
		case 6:
			errStr = getString(R.string.bind_full);  		 break;
		case 8:
			errStr = getString(R.string.sys_dev_net_err); 	 break;
		case 9:
			errStr = getString(R.string.sys_dev_server_busy);break;
		case 13:
			errStr = getString(R.string.sys_dev_offline); 	 break;
		case 14:
			errStr = getString(R.string.sys_clone_dev); 	 break;
		case 15:
			errStr = getString(R.string.sys_err_qrcode);  	 break;
		case -2:
			errStr = getString(R.string.sys_dev_err_nikname);break;
		default:
			errStr = getString(R.string.phone_adddevice_fail);
			break;
		}
		AlertToast.showAlert(this, errStr);
		// Reads current_dev_sn, so callers must call this before setting it to 0, as
		// CallbackHandler and phoneUserAddDeviceError do.
		LinkageManager.getInstance().communityDelDev(new long[]{current_dev_sn},
				(byte) 1);
	}
	
   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == 0) {
        if (resultCode == RESULT_OK) {
        	String tmp = intent.getStringExtra("RESULT");
        	Pattern pattern = Pattern.compile("[0-9]*");
        	String newStr = "";
        	for(int i = 0 ; i < tmp.length() ; i++){
        		Matcher isNum = pattern.matcher(tmp.charAt(i)+"");
        		if( isNum.matches() ){
        			newStr +=tmp.charAt(i);
        		}
        	}
            if (newStr.length() == 12) {
                edt_username.setText(newStr);
                edt_username.setSelection(edt_username.getText().toString().length());
                edt_password.setText("");
                return;
            } else {
                AlertToast.showAlert(this, getString(R.string.scan_our_bar_code));
            }
        }
    }
    }
            
   /**
    * Hides the keyboard only when a focused view with a window token exists.
    */
   private void hideSoftware() {
       InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
       if (getCurrentFocus() != null &&getCurrentFocus().getWindowToken() != null && im !=null) {  
           im.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
       }  
   }

    /**
     * Reads mScanSn, so it must be called after mScanSn is set from the scan; true only for a
     * linkage LAN device that DevUtils finds with home_id 0.
     */
    private boolean isAddLaLanDev() {
        DevInfo devInfo = DevUtils.getLanDev(mScanSn);
        return devInfo != null && devInfo.isLinkageLanDev() && devInfo.la_info.home_id == 0;
    }


    /**
     * Serial from the "scansn" extra; it stays empty when the serial is typed by hand.
     */
    private String mScanSn = "";

}
