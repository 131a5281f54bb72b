/*
 * Shows a full-screen start screen, then moves on to the next screen after a delay. onCreate sets
 * up the window, layout and shared helpers, then calls checkHutlonTimeValid. That method either
 * calls gotoNextPage at once or, when the expiry check is on, fetches network time on a worker
 * thread and returns to the UI thread to show a blocking exit dialog or to continue. gotoNextPage
 * picks the guide page, the advert page or gotoDiffPage, and posts the chosen jump through a
 * Handler. The pending handler and runnable are kept in fields so onDestroy can cancel them.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BaseAdvertUtils;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenu;
import com.galmevo.common.CommRingHelper;
import com.galmevo.guidenew.NewGuideMainActivity;
import com.galmevo.rf.hutlon.view.tools.SntpClient;

import java.util.Calendar;
import java.util.Locale;

public class SplashActivity extends BaseActivity {
	/**
	 * Warm-start delay, used only when the last exit was not marked safe and the native library is
	 * already initialised.
	 */
	private static final int SF_ALIVE_POST_TIME = 200;
	private static final int SF_DEF_POST_TIME = 2000;
	/**
	 * Starts at the default and may be lowered by gotoNextPage before the non-guide jumps are
	 * posted.
	 */
	private long postTime = SF_DEF_POST_TIME;
	/**
	 * Set only by the generic branch of initSubView; onDestroy recycles it.
	 */
	private Bitmap bitmap_bg;
	private View splash_bg;

	@Override
	protected void setActivityStyle() {
		AppStyleManager.setStartPageStyle(this, language);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		AlertToast.initToast(this);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideBottomBtn();
		setContentView(R.layout.page_splash);
		// Runs after setContentView. Even when it calls gotoNextPage synchronously, every jump it
		// schedules is posted to a Handler, so the rest of onCreate still finishes before any
		// navigation.
		checkHutlonTimeValid();
		// Closes the other activities that ActivityManagement tracks, so the splash starts from an
		// otherwise empty stack.
		ActivityManagement.getInstance().finishOtherActivity(this);
		setTitleVisibility(false);
		setNetworkEffect(false);
		AppStyleManager.setBaseThemeType(ConfigUtils.getAppStyle());
		MoreMenu.initIcons();
		MoreMenu.initTitles();
		CommRingHelper.initInstance(this);
		Log.Activity.e("------------版本信息------------------");
		Log.Activity.e("--------------------------------------");
		Log.Activity.e("--------------------------------------");
		Log.Activity.e("SERVER_IP: , DEFAULT_VENDER_ID: nologo, Appptype: public");
		Log.Activity.e(",IS_AIRPLUG_ONLY:  true, IS_AIRPLUG_DEVICELOGIN: false, SUPPORT_IA_CHIFFOA9: true, SUPPORT_IA_YCYTOil: true, SUPPORT_IA_YCYTOil_ONLY: false");
		Log.Activity.e("v3_phone_user： " + ihomePref.getBoolean("v3_phone_user", false));
		Log.Activity.e("--------------------------------");
		
	}
	final void gotoNextPage(){
		final BaseAdvertUtils utils = new BaseAdvertUtils(getBaseContext());
		final int realScreenHeight = MyUtils.getRealScreenHeight(this);
		// Any non-null vendor id other than the one compared here turns the guide flag off in
		// ConfigUtils before the next line reads it.
		if(Config.getInstance(this).airplug_vendorid != null && !Config.getInstance(this).airplug_vendorid.equals("ixnezo")){
			ConfigUtils.setShowGuide(false);
		}
		// The guide check comes first, so when the guide is due, advert settings are never
		// consulted.
		if(ConfigUtils.getShowGuide()){
			// The near-zero 10 ms delay only defers the jump until onCreate has returned.
			new Handler().postDelayed(new Runnable() {
				 public void run() {
					 Intent intent = new Intent();
					 Bundle bundle = new Bundle();
					 intent.setClass(SplashActivity.this, NewGuideMainActivity.class);
					 intent.putExtras(bundle);
					 startActivity(intent);
					 utils.updateData(language, null,getApplicationContext(),realScreenHeight);
					 finish();
			    }
			}, 10);
		}else if (utils.isShow(language) && ConfigUtils.is_support_ad) {
			postHandle = new Handler();
			postRunnable = new Runnable() {
				public void run() {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(SplashActivity.this, AdvertisementActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					utils.updateData(language, null,getApplicationContext(),realScreenHeight);
				}
			};
			postHandle.postDelayed(postRunnable, postTime);
		} else {
			// Worked cases: safe-exit flag true, so it is cleared and the delay stays 2000 ms;
			// flag false with isClibInit true gives 200 ms; flag false with the library not
			// initialised keeps 2000 ms.
			if(ConfigUtils.isExitSafely()){
				ConfigUtils.setExitSafely(false);
			}else { 
				if(ConfigUtils.isClibInit){
					postTime = SF_ALIVE_POST_TIME;
				}
			}
			postHandle = new Handler();
			postRunnable = new Runnable(){
				public void run() {
					gotoDiffPage();
					utils.updateData(language, null,getApplicationContext(),realScreenHeight);
				}
			};
			// Handle and runnable are kept in fields, as in the advert branch, so the
			// delayed jump to the next page can be reached after it is posted.
			postHandle.postDelayed(postRunnable, postTime);
		}
		
	}
	Handler postHandle;
	Runnable postRunnable;
	/* 
	* 服务器时间超过固定的有效期之后弹框，点击确定，退出程序。
	*/
	private void checkHutlonTimeValid(){
		// With the flag off, no network time is fetched and routing starts at once.
		if(ConfigUtils.is_huton_expo){
			// The SNTP request is network I/O, so it runs off the UI thread; both outcomes go back
			// through runOnUiThread because dialogs and navigation need the UI thread.
			new Thread(){
				public void run() {
					Calendar cal = Calendar.getInstance( Locale.getDefault( )); 
					cal.set(2016, 6, 31, 23, 59, 59);
					
					System.out.println("Local Time : " + System.currentTimeMillis());
					SntpClient.getInstance().requestTime();
					long ntpSysTime = SntpClient.getInstance().getTimeMs();
					
					System.out.println("Server Time :" + ntpSysTime);
					// A server time strictly after the fixed cutoff shows the exit dialog; an
					// equal or earlier time continues to gotoNextPage.
					if(ntpSysTime > cal.getTimeInMillis()){
						runOnUiThread(new Runnable() {
							public void run() {
								showTimeInValidDialog(SplashActivity.this);
							};
						});
						
					}else {
						runOnUiThread(new Runnable() {
							public void run() {
								gotoNextPage();
							};
						});
					}
				};
			}.start();
			
		}else {
			gotoNextPage();
		}
	}
	
	@Override
	protected boolean checkLnkgUserLoginPwdErr() {
		// This and the next two overrides return false unconditionally on this screen.
		return false;
	}
	
	@Override
	protected boolean checkLnkgUserLoginFailed() {
		return false;
	}
	
	@Override
	protected boolean checkAppVersionLow() {
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back exits the whole app through ActivityManagement instead of just closing this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//退出app操作
			ActivityManagement.getInstance().AppExit(SplashActivity.this, false);
			return true;
		}else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	final void showTimeInValidDialog(final Activity activity){
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
		dialog.setMsg(activity.getString(R.string.htl_time_valid_msg));
		dialog.setTitle(activity.getString(R.string.htl_time_valid_title));
		// The dialog cannot be cancelled, so the OK button, which exits the app, is the only way
		// past it.
		dialog.setCancelable(false);
		dialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManagement.getInstance().AppExit(activity, false);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	@SuppressLint("NewApi")
	private void hideBottomBtn(){
		// This is a string comparison of the release name: "4.4" sorts after "4.0", so navigation
		// is hidden, while "4.0" itself compares equal and is left alone.
		if("4.0".compareTo(android.os.Build.VERSION.RELEASE) < 0){
			System.out.println("----系统版本:"+android.os.Build.VERSION.RELEASE);
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
	public void gotoDiffPage(){
		// isPhoneUser is not set in this class; when it is false, the device list opens with
		// handle 0.
		if(isPhoneUser){
			int phoneUserHandle = 0;
			// A nonzero handle passed in by the launching intent skips the stored-user lookup
			// entirely.
			if(getIntent().getBooleanExtra("phoneuser_is_online", false)){
				phoneUserHandle = getIntent().getIntExtra("phoneuser_handle", 0);
				if(phoneUserHandle != 0){
					gotoWujiaListPage(phoneUserHandle);
					return;
				}
			}
			
			UserInfo info = SQLiteUtils.get_current_user(this);
			UserInfo clibUserInfo = null;
			// All three must hold: a stored current user, a native-library record for that
			// username, and that record being logged in. The assignment inside the condition keeps
			// the record for the lines below.
			if(info != null && (clibUserInfo = CLib.UserLookupbyUsername(info.username)) != null && clibUserInfo.is_login){
				phoneUserHandle = clibUserInfo.UserHandle;
				//将用户的登陆信息设置为登陆过的状态

				SQLiteUtils.update_or_insert_user(this, clibUserInfo, true, clibUserInfo.getUserType());
				
				//设置好第一次登陆标志
				ihomePref.edit().putBoolean("not_first_login", true).commit();
				
				// A logged-in user who is not a phone user falls through to the login page below.
				if (clibUserInfo.is_phone_user) {
					gotoWujiaListPage(phoneUserHandle);
					return;
				}
			}
			
			gotoPhoneUserLoginPage(info);
		}else {
			gotoWujiaListPage(0);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any jump still pending, so no page is started after the splash is destroyed.
		if(postHandle != null && postRunnable != null){
			postHandle.removeCallbacks(postRunnable);
		}
		if(bitmap_bg != null && !bitmap_bg.isRecycled()){
			bitmap_bg.recycle();
			bitmap_bg = null;
		}
		System.gc();
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		splash_bg = findViewById(R.id.RelativeLayout_inteligent_center_page);
		BitmapUtils.DecodeBitmapSize size = new BitmapUtils.DecodeBitmapSize();
		size.width = (int)(MyUtils.getGuideScreenWidth()*1.0f);
		size.height =(int) (MyUtils.getGuideScreenHeight()*1.0f);
		img_center = (ImageView) findViewById(R.id.img_splash_center);
		// Branches on app type; only the final branch decodes a screen-sized bitmap into
		// bitmap_bg, which onDestroy later recycles.
		if(ConfigUtils.airplug_apptype.equals("acpartner")){
			splash_bg.setBackgroundResource(R.drawable.splash_iwuhome_bg);
			img_center.setImageResource(R.drawable.ic_splash_iwuhome_logo);
			img_center.setVisibility(View.VISIBLE);
		}else if (ConfigUtils.airplug_apptype.equals("htllock")) {
			splash_bg.setBackgroundResource(R.drawable.splash_bg);
			img_center.setVisibility(View.INVISIBLE);
			Log.Activity.i("hutlon set background .......");
		}else{
			bitmap_bg = BitmapUtils.getInstance(this).decodeOptionBitmap(R.drawable.splash_bg, size );
			splash_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
			img_center.setVisibility(View.INVISIBLE);
		}
	}

	private ImageView img_center;
	private void gotoWujiaListPage(int phoneUserHandle){
		UIHelper.showWujiaListPage(this, phoneUserHandle, isPhoneUser);
	}
	
	private void gotoPhoneUserLoginPage(UserInfo info){
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Routing: if not_first_login is true and a stored user exists, SwitchAccountActivity
        // opens with that user's name and password. If it is true with no stored user,
        // PhoneLoginActivity opens. If it is missing or false, PhoneInputNumActivity opens with
        // isRegister set.
        if(ihomePref.contains("not_first_login") && ihomePref.getBoolean("not_first_login", false)){
        	if(info != null){
        		bundle.putString("username", info.username);
        		bundle.putString("password", info.password);
        		intent.setClass(SplashActivity.this, SwitchAccountActivity.class);
        	}else {
        		intent.setClass(SplashActivity.this, PhoneLoginActivity.class);
        	}
        }else {
        	bundle.putBoolean("isRegister", true);
        	intent.setClass(SplashActivity.this, PhoneInputNumActivity.class);
        }
        intent.putExtras(bundle);
		startActivity(intent);
        finish();
	}
	@Override
	protected void CallbackHandler(int msg_type, int val1, int val2) {
		// Adds nothing to the base handling.
		super.CallbackHandler(msg_type, val1, val2);
	}
	
	
}
