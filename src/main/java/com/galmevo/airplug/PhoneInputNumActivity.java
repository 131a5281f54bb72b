/*
 * First step of phone registration or password recovery: the user enters a phone number, and
 * NextClick strips spaces, validates it and asks CLib to send a verification code, using
 * ClUserRegister or ClUserResetPasswd depending on isRegister. The save button is made unclickable
 * during the request. It becomes clickable again on an immediate error, on failure events 13, 15
 * and 24, or in onStart. Events 12 and 14 open PhoneInputCaptchaActivity with the number, the mode
 * and is_v3_login. The screen also links to a declaration page, a login page and a language menu
 * that restarts the app at SplashActivity.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditViewPhoneTextWatcher;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class PhoneInputNumActivity extends BaseActivity  {

	private Bundle Extras;
    /**
     * false without extras, but true when extras exist and lack the key (see onCreate), so the
     * mode depends on which case applies.
     */
    private boolean isRegister = false;
    Button btn_save;
    private EditText edit_phone;
    private TextView txt_dir;

    /**
     * Passed along unchanged to every screen this activity opens.
     */
    boolean is_v3_login = false;

	@Override
	protected void initSubView() {
		edit_phone = (EditText) findViewById(R.id.edit_phone_inputnum);
		txt_dir = (TextView) findViewById(R.id.txt_phone_inputnum_clause);
		btn_save = (Button) findViewById(R.id.btn_user_inputnum_save);

		tv_problem=(TextView)findViewById(R.id.txt_had_user);
		setSubViewOnClickListener(btn_save);
		setSubViewOnClickListener(txt_dir);
		setSubViewOnClickListener(tv_problem);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.btn_user_inputnum_save) {
				NextClick(v);
			} else if (id == R.id.txt_phone_inputnum_clause) {
				ProblemTxtClick(v);
			} else if (id == R.id.txt_had_user) {
				HasUser(v);
			}
		}
	}

	
	public void NextClick(View v) {
		// Clickability, not enabled state, guards against repeat taps; enabled state is driven
		// separately by whether the field is empty.
		disableSaveBtn();
		// Spaces are removed before validation. The resulting str_phone is what the callback later
		// forwards to the captcha screen.
		str_phone = edit_phone.getText().toString().replace(" ", "");
		if (MyUtils.isPhoneNumber(str_phone)) {
			int ret = 0;
			if (isRegister == true)// 注册
			{
				ret = CLib.ClUserRegister(str_phone, 1);

			} else// 修改密码
			{
				ret = CLib.ClUserResetPasswd(str_phone, 1);

			}
			// On success the button stays unclickable until a callback event or onStart re-enables
			// it.
			if (ret == 0) {
				AlertToast.showAlert(PhoneInputNumActivity.this,
						getString(R.string.login_phone_rqvcode) + str_phone);
				return;
			} else {
				CLib.showRSErro(this, ret);
				enableSaveBtn();
			}
		} else {
			AlertToast.showAlert(PhoneInputNumActivity.this,
					getString(R.string.info_phone_rightnum));
            enableSaveBtn();
		}
	}

    /**
     * Shared between NextClick, which sets it, and CallbackHandler, which forwards it.
     */
    private String str_phone;

	public void ProblemTxtClick(View v) {
		startActivity(new Intent(PhoneInputNumActivity.this, PhoneAppDeclareActivity.class));
	}
	
	 private TextView tv_problem;
	 public void HasUser(View v) {
         Intent intent = new Intent();
         Bundle bundle = new Bundle();
         bundle.putBoolean("is_v3_login",is_v3_login);
         intent.setClass(PhoneInputNumActivity.this, PhoneLoginActivity.class);
         intent.putExtras(bundle);
         startActivity(intent);
	 }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_phone_inputnum);
		AppStyleManager.setEditTextStyle(this,edit_phone);
		AppStyleManager.setBtnClickSelectorStyle(this, btn_save);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			isRegister = Extras.getBoolean("isRegister",true);
			is_v3_login = Extras.getBoolean("is_v3_login",false);
		}
		if(isRegister){
            setTitle(getString(R.string.login_phone_register_title));
		}else{
            setTitle(getString(R.string.login_phone_findpwd));
            // In recovery mode the link to the login screen for existing users is hidden.
            tv_problem.setVisibility(View.GONE);
		}
		if(!is_v3_login){
		}
		// Two watchers are attached to the same field: this one and the one added in
		// setButtonEnableListener that toggles the button.
		edit_phone.addTextChangedListener(new EditViewPhoneTextWatcher());
		setButtonEnableListener();
	}

    private void setButtonEnableListener() {
	    // Starts disabled so an empty field cannot be submitted.
	    btn_save.setEnabled(false);
        edit_phone.addTextChangedListener(new TextInputWatcher(edit_phone).setTextInputListener(new TextInputWatcher.TextListener() {
            @Override
            public void txtChangeListener(boolean isEmpty) {
                if(!isEmpty ){
                    btn_save.setEnabled(true);
                }else{
                    btn_save.setEnabled(false);
                }
            }
        }));

    }

    @Override
	protected void onStart() {
		super.onStart();
		// Makes the button clickable again when the user returns, for example by backing out of
		// the captcha screen.
		enableSaveBtn();
	}
	

	public void addMoreButton() {
		List<MoreMenuData> show_menu = new ArrayList<MoreMenuData>();// 显示的按钮

		// The menu offers only the language that is not current, shown as "en" or otherwise.
		if (language.equals("en")) {
			show_menu.add(new MoreMenuData(R.drawable.sys_add_open,
					getString(R.string.in_ch_cn)));
		} else {
			show_menu.add(new MoreMenuData(R.drawable.sys_add_open,
					getString(R.string.in_english)));
		}
		setMoreMenu(true, show_menu, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface arg0, int which,
					CharSequence text) {
				{
					// The tapped item is identified by comparing its text with the localized
					// labels. Either choice switches the language and restarts at SplashActivity,
					// carrying is_v3_login.
					if (text.equals(getString(R.string.in_english))) {
						ConfigUtils.switchLanguage("en", getBaseContext());
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
                        bundle.putBoolean("is_v3_login", is_v3_login);
						intent.setClass(PhoneInputNumActivity.this, SplashActivity.class);
                        intent.putExtras(bundle);
						startActivity(intent);
					} else if (text.equals(getString(R.string.in_ch_cn))) {
						ConfigUtils.switchLanguage("zh", getBaseContext());
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
                        bundle.putBoolean("is_v3_login", is_v3_login);
						intent.setClass(PhoneInputNumActivity.this, SplashActivity.class);
                        intent.putExtras(bundle);
						startActivity(intent);
					}
				}
				
			}
		});
	}


    private void disableSaveBtn(){
        btn_save.setClickable(false);
    }

    private void enableSaveBtn(){
        btn_save.setClickable(true);
    }
	@Override
	public void CallbackHandler(int msg, int handle, int erroCode) {
		super.CallbackHandler(msg, handle, erroCode);
		switch (msg) {
		// Cases 12 and 14 send the same extras and differ only in which request succeeded; the
		// captcha screen tells them apart by isRegister.
		case 12: // register request sent
			// 发送成功转入
			Intent intent = new Intent(PhoneInputNumActivity.this,
					PhoneInputCaptchaActivity.class);
			Bundle bundle_reg = new Bundle();
			bundle_reg.putString("str_phone", str_phone);
			bundle_reg.putBoolean("isRegister", isRegister);
            bundle_reg.putBoolean("is_v3_login", is_v3_login);
			intent.putExtras(bundle_reg);
			startActivity(intent);
			break;
		case 13: // register request failed
			AlertToast.showAlert(PhoneInputNumActivity.this,
					getString(R.string.login_phone_vcodefail));
            enableSaveBtn();
			break;
		case 14: // reset password request sent
			// 发送成功转入
			Intent intentReset = new Intent(PhoneInputNumActivity.this,
					PhoneInputCaptchaActivity.class);
			Bundle bundleReset = new Bundle();
			bundleReset.putString("str_phone", str_phone);
			bundleReset.putBoolean("isRegister", isRegister);
            bundleReset.putBoolean("is_v3_login", is_v3_login);
            intentReset.putExtras(bundleReset);
			startActivity(intentReset);
			break;
		case 15: // reset password request failed
			AlertToast.showAlert(PhoneInputNumActivity.this,
					getString(R.string.login_phone_vcodefail));
            enableSaveBtn();
			break;
		// Same recovery as the failure events: show a message and let the user tap again.
		case 24: // phone number already registered
			AlertToast.showAlert(PhoneInputNumActivity.this,
					getString(R.string.info_phone_registered));
            enableSaveBtn();
			break;

		}
	}







}
