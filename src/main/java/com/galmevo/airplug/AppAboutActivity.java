/*
 * Shows an "about" screen, either as local layouts filled with the app version or as a remote web
 * page loaded into a WebView. onCreate picks the layout and two mode flags, is_local_about and
 * is_galaxy_public, from the configured vendor id, the device's own vendor id and config switches.
 * onCreate reads img_logo and txt_local_version, which only initSubView assigns, so they must be
 * set by the time setContentView returns. In remote mode getDevData fills the URL tokens first and
 * getAboutData then loads the page. The web client reports the outcome through handler or
 * showDefualtViews, which swap the local container and the WebView.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.JustifyTextView;

import java.io.File;

/**
 * 关于我们
 */
public class AppAboutActivity extends BaseActivity {
    /**
     * Device-owner handle read from the launching intent's "handle" extra; it stays 0 when the
     * extra is absent, and getDev looks the user up with it.
     */
    private int handle = 0;
	private WebView webview_about_main;
	private TextView txt_local_version;
	private ImageView img_logo;
    private TextView tvIntroTitle;

    /**
     * URL template whose two-letter tokens XX, YY, ZZ, VV, AA, MM and NN are each overwritten once
     * by the set* methods. Because the field itself is rewritten, a second substitution pass would
     * find no tokens left.
     */
    public String ABOUT_URL = "http://www.vendor-about.example/about/index.html?" +
            "devsn=XX&vendorid=YY&apptype=ZZ&version=VV&clientype=android&language=AA&devtype=MM&devextendtype=NN";
    /**
     * Sent as both the device type and the extended type when no device is known.
     */
    private static final int IJUNKONWN = 255;
	/**
	 * Number of logo taps that triggers the DNS cache clean.
	 */
	private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 5;
	private static final int DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME = 7000;
	/**
	 * Appended to the app's files directory to form the WebView app-cache folder, which is also
	 * cleared before each in-page navigation.
	 */
	private static final String CACHE_PATH = "/webcache";

	private TextView txt_name_version;
    private View vLocalContainer;
	private static final int WEB_ERROR = 1;
	@SuppressWarnings("unused")
	private Bundle Extras;
	/**
	 * Set by onReceivedError and never reset, so every later onPageFinished falls back to the
	 * local views.
	 */
	boolean is_error_page = false;
	/**
	 * True when a local layout is used and no WebView is looked up; the WebView fields are only
	 * valid when this is false.
	 */
	private boolean is_local_about;
    private boolean is_galaxy_public = true;
	int clickCounter = 0;
	/**
	 * Restores the tap counter and the hidden-info flag after the given delay, posting on a
	 * Handler bound to the calling thread.
	 */
	private void clearClickCounterDelayed(long delayTime)  {
	    Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
	          @Override
	          public void run() {    
	        	  clickCounter = 0;
	        	  isDisplayHideInfo = false;
	          }
	    }, delayTime);    
	}
	boolean isDisplayHideInfo = false;
    /**
     * Receives page-load results from the WebViewClient so the view swaps run on the main thread's
     * queue.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
    	
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case WEB_ERROR:
				break;

			// Sent from onPageFinished when no error occurred: hides the local container and
			// reveals the page.
			case 0:
				dismissDefualtViews();
				break;
			default :
				break;
			}
			// Returning false also lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Extras = intent.getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
        }
        DevInfo device_info = getDev();
        // Vendor ids are compared in order and the first match decides the layout and flags. All
        // the named branches except "ql" use the local info layout; "ql" uses the OEM layout.
        if (Config.getInstance(this).airplug_vendorid.equals("nologo")) {
        	is_local_about = true;
        	is_galaxy_public = true;
        	setContentView(R.layout.page_about_us_local_info);
        }else if (Config.getInstance(this).airplug_vendorid.equals("zfsmart")) {
        	is_galaxy_public = false;
            is_local_about = true;
            setContentView(R.layout.page_about_us_local_info);
            // img_logo was already set by initSubView during setContentView, so the logo
            // background can be removed here.
            img_logo.setBackgroundDrawable(null);
        } else if (Config.getInstance(this).airplug_vendorid.equals("qpcp")) {
        	is_galaxy_public = false; //这也是使用本地about的直接定
        	is_local_about = true;
            setContentView(R.layout.page_about_us_local_info);
            // These locals shadow the fields of the same name but resolve to the same views by id.
            TextView txt_local_version = (TextView) findViewById(R.id.txt_local_version);
            JustifyTextView tv_intro_msg = (JustifyTextView) findViewById(R.id.tv_intro_msg);
            TextView tv_connect_way = (TextView) findViewById(R.id.tv_connect_way);
            TextView txt_local_copyright = (TextView) findViewById(R.id.txt_local_copyright);
            tv_intro_msg.setTextColor(main_color);
            tv_connect_way.setTextColor(main_color);
            tv_connect_way.setVisibility(View.VISIBLE);
            txt_local_copyright.setVisibility(View.INVISIBLE);
            txt_local_version.setVisibility(View.INVISIBLE);
        } else if (Config.getInstance(this).airplug_vendorid.equals("KateDaZhi")
                || Config.getInstance(this).airplug_vendorid.equals("Kate")
                || Config.getInstance(this).airplug_vendorid.equals("KateKmc")
                ) {
			is_galaxy_public = false; //这也是使用本地about的直接定
            is_local_about = true;
        	setContentView(R.layout.page_about_us_local_info);
            TextView txt_local_version = (TextView) findViewById(R.id.txt_local_version);
            JustifyTextView tv_intro_msg = (JustifyTextView) findViewById(R.id.tv_intro_msg);
            TextView tv_connect_way = (TextView) findViewById(R.id.tv_connect_way);
            TextView txt_local_copyright = (TextView) findViewById(R.id.txt_local_copyright);
            tv_intro_msg.setTextColor(main_color);
            tv_connect_way.setTextColor(main_color);
            tv_connect_way.setVisibility(View.VISIBLE);
            txt_local_copyright.setVisibility(View.VISIBLE);
            txt_local_version.setVisibility(View.INVISIBLE);
        } else if (Config.getInstance(this).airplug_vendorid.equals("htllock")) {
        	is_galaxy_public = false;
            is_local_about = true;
        	setContentView(R.layout.page_about_us_local_info);
        	if (ConfigUtils.is_huton_expo) {
        		TextView tvTest = (TextView) findViewById(R.id.tv_app_test);
        		tvTest.setVisibility(View.VISIBLE);
            	tvTest.setText(getString(R.string.htl_about_test_tip));
        	}
        } else if (Config.getInstance(this).airplug_vendorid.equals("ql")) {
        	is_galaxy_public = false; //这也是使用本地about的直接定
            is_local_about = true;
            setContentView(R.layout.page_about_us_oem);
        } else if (Config.getInstance(this).airplug_vendorid.equals("corey_version")) {
        	is_galaxy_public = false; //这也是使用本地about的直接定
            is_local_about = true;
            setContentView(R.layout.page_about_us_local_info);
        } else if (Config.getInstance(this).airplug_vendorid.equals("new-deal")
				|| Config.getInstance(this).airplug_vendorid.equals("Romania")
				|| Config.getInstance(this).airplug_vendorid.equals("youtai")) {
			is_galaxy_public = false; //这也是使用本地about的直接定
            is_local_about = true;
            setContentView(R.layout.page_about_us_local_info);
        } else if(Config.getInstance(this).airplug_vendorid != null
        		&& !Config.getInstance(this).airplug_vendorid.equals("ixnezo")
        		&& !Config.getInstance(this).airplug_vendorid.equals("nologo")
        		) {
        	is_galaxy_public = true;
        	is_local_about = true;
        	setContentView(R.layout.page_about_us_local_info);
        } else {
        	is_local_about =(Config.getInstance(this).use_local_about);
            if( is_local_about ) {
            	is_galaxy_public = false;
                is_local_about = true;
            	setContentView(R.layout.page_about_us_local_info);
            } else if (device_info != null && device_info.vendor_id != null 
                	&& !device_info.vendor_id.equals("ixnezo")) {
            	is_local_about = false;
            	is_galaxy_public = false;
                setContentView(R.layout.page_aboutus);
            } else {
            	is_local_about = true;
            	is_galaxy_public = true;
            	setContentView(R.layout.page_about_us_local_info);
            }
        }
        // Overrides every branch above: forces the detailed local layout and reloads the content
        // view.
        if(Config.getInstance(this).is_support_show_about_detail){
        	is_galaxy_public = false;
            is_local_about = true;
            setContentView(R.layout.page_about_us_local_info);
        }
        StringBuffer sb = new StringBuffer();
        // For example a local version of 2.1 and a version code of 35 give "V2.1.35".
        sb.append("V").append(ConfigUtils.getLocalVersion()).append(".").append(ConfigUtils.getVersionCode());
        txt_local_version.setText(sb);
        setTitle(getString(R.string.sys_settings_about));
        // Remote mode must substitute the URL tokens before getAboutData loads ABOUT_URL.
        if (!is_local_about) {
            getDevData(device_info);
            getAboutData();
        } else {
        	// findViewById returns null when the chosen layout has no tv_app_name view, which
        	// skips the name line.
        	if (txt_name_version != null) {
        		StringBuffer version = new StringBuffer();
        		version.append(ConfigUtils.getLocalVersion()).append(".").append(ConfigUtils.getVersionCode());
        		CLibInfo stInfo = CLib.ClGetInfo();
        		// For such builds the library's svn number is appended in parentheses, e.g.
        		// "2.1.35(1234)".
        		if (null != stInfo &&  Config.getInstance(this).isWujia()) {
        			version.append("(").append(String.valueOf(stInfo.svn)).append(")");
				}
        		txt_name_version.setText(getString(R.string.app_name) + " V"
        				+ version.toString());
        		txt_name_version.setTextColor(main_color);
        		// The name line already carries the version, so the separate version text is
        		// removed.
        		txt_local_version.setVisibility(View.GONE);
        	}
        }
	}

	@Override
	protected void initSubView() {
        super.initSubView();
        img_logo = (ImageView) findViewById(R.id.img_about_logo);
		txt_local_version = (TextView) findViewById(R.id.txt_local_version);
		// The flags were set in onCreate before setContentView, so only the views of the selected
		// mode are looked up here.
		if (!is_local_about) {
            webview_about_main = (WebView) findViewById(R.id.web_about);
        } else {
            txt_name_version = (TextView) findViewById(R.id.tv_app_name);
            JustifyTextView tv_intro_msg = (JustifyTextView) findViewById(R.id.tv_intro_msg);
            TextView tv_connect_way = (TextView) findViewById(R.id.tv_connect_way);
            TextView txt_local_copyright = (TextView)findViewById(R.id.txt_local_copyright);
            // Public mode shows only logo, name and version.
            if (is_galaxy_public) {
            	tv_intro_msg.setVisibility(View.INVISIBLE);
                tv_connect_way.setVisibility(View.INVISIBLE);
                txt_local_copyright.setVisibility(View.INVISIBLE);
            } 
        }
        vLocalContainer = findViewById(R.id.rel_local_container_);
        tvIntroTitle = (TextView) findViewById(R.id.tv_intro_title);

        img_logo.setClickable(true);
        // 连续点击logo清除DNS缓存
        img_logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickCounter++;
				// Fires on exactly the fifth tap while hidden info is not shown, then starts
				// counting again; CLib.ClDnsCacheClean returning 0 means success.
				if (clickCounter == DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER && false == isDisplayHideInfo) {
					clickCounter = 0;

					int iRet = CLib.ClDnsCacheClean();
					if (iRet == 0) {
						AlertToast.showShortAlert(getApplicationContext(), getString(R.string.dns_cache_clean_success));
					} else {
						AlertToast.showShortAlert(getApplicationContext(), getString(R.string.dns_cache_clean_failed));
					}
				}

			}
		});
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
    /**
     * Phone users take the first device of the library's user record; others take the master
     * device from UserManager. Returns null when the user or device is not found.
     */
    private DevInfo getDev() {
        DevInfo device_info = null;
        if (isPhoneUser) {
            UserInfo user_info = CLib.UserLookup(handle);
            if (user_info != null && user_info.dev != null && user_info.dev.length > 0) {
            	device_info = user_info.dev[0];
            }
            
        } else {
            UserInfo user_info = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user_info != null) {
            	device_info = user_info.getMasterDeviceInfo();
            }
        }
        return device_info;
    }
    
    /**
     * Each setter replaces one token in ABOUT_URL; they are independent, but each can only run
     * once per activity instance.
     */
    private void getDevData(DevInfo device_info) {
        setDevSn(device_info);//序列号
        setDevVendorid(device_info);
        setAppType();
        setVersion();
        setAboutPageLanguage();
        setDevType(device_info);
        setDevExpType(device_info);
	}
    
    private void setAppType() {
    	ABOUT_URL = ABOUT_URL.replaceAll("ZZ", Config.getInstance(this).airplug_apptype);
    } 
    
    /**
     * Falls back to the configured vendor id when there is no device or its vendor id is null or
     * empty.
     */
    private void setDevVendorid(DevInfo device_info) {
    	if (device_info != null) {
    		if (device_info.vendor_id != null
    				&& !device_info.vendor_id.equals("")) {
    			ABOUT_URL = ABOUT_URL.replaceAll("YY", device_info.vendor_id);
    		} else {
    			ABOUT_URL = ABOUT_URL.replaceAll("YY", Config.getInstance(this).airplug_vendorid);
    		}
    	} else {
    		ABOUT_URL = ABOUT_URL.replaceAll("YY", Config.getInstance(this).airplug_vendorid);
    	}
    }
    
    private void setDevSn(DevInfo device_info) {
        if (device_info != null) {
            ABOUT_URL = ABOUT_URL.replaceAll("XX", MyUtils.FormatSn(device_info.sn));
        } else {
            // No device yields an empty serial, i.e. "devsn=&".
            ABOUT_URL = ABOUT_URL.replaceAll("XX", "");
        }
    }
    
    private void setDevType(DevInfo device_info) {
        if (device_info != null) {
            ABOUT_URL = ABOUT_URL.replaceAll("MM", device_info.sub_type+"");
        } else {
            // Without a device the unknown marker is used, giving "devtype=255".
            ABOUT_URL = ABOUT_URL.replaceAll("MM", IJUNKONWN+"");
        }
    }
    
    private void setDevExpType(DevInfo device_info){
		if (device_info != null) {
			ABOUT_URL = ABOUT_URL.replaceAll("NN", device_info.ext_type+"");
		} else {
			ABOUT_URL = ABOUT_URL.replaceAll("NN", IJUNKONWN+"");
		}
	}
    
    protected void setAboutPageLanguage() {
        language = ConfigUtils.getLanguage();
        // Only the exact code "en" selects English; any other language, or null, selects Chinese.
        if (language != null && language.equals("en")) {
            ABOUT_URL = ABOUT_URL.replaceAll("AA", "english");
        } else {
            ABOUT_URL = ABOUT_URL.replaceAll("AA", "chinese");
        }
    }
    
    private void setVersion() {
    	// String concatenation makes this at least ".", so it is never empty and the first branch
    	// is taken.
    	String configVl = ConfigUtils.getLocalVersion()+"."+ConfigUtils.getVersionCode();
    	if (configVl != null && configVl.length() > 0) {
    		ABOUT_URL = ABOUT_URL.replaceAll("VV", ConfigUtils.getLocalVersion()+"."+ConfigUtils.getVersionCode());
    	} else {
            try {
                String appVerName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                double appVerCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                double version = Double.parseDouble(appVerName.split(" ")[0].trim());
                ABOUT_URL = ABOUT_URL.replaceAll("VV", appVerCode +"."+ version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
    	}
    }
    
    /**
     * Called via handler after a successful load; the WebView exists only in remote non-public
     * mode, which this check ensures.
     */
    final void dismissDefualtViews() {
    	vLocalContainer.setVisibility(View.GONE);
    	if (!is_local_about && !is_galaxy_public) {
    		webview_about_main.setVisibility(View.VISIBLE);
    	}
    }
    
    final void showDefualtViews() {
        // Reached only from onPageFinished after an error, i.e. in remote mode where the WebView
        // was found.
        if (!is_local_about || (is_local_about && is_galaxy_public)) {
        	webview_about_main.setVisibility(View.GONE);
        }
        vLocalContainer.setVisibility(View.VISIBLE);
        String version = ConfigUtils.getLocalVersion()+"."+ConfigUtils.getVersionCode();
        txt_local_version.setText(version);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void getAboutData() {
    	WebSettings webSettings = webview_about_main.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(AppAboutActivity.this.getFilesDir().getAbsolutePath()+AppAboutActivity.CACHE_PATH);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webview_about_main.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// lastModified is in epoch milliseconds, so a cutoff of 1 matches only entries
				// reporting 0. Returning true keeps navigation inside this WebView.
				clearCacheFolder(new File(AppAboutActivity.this.getFilesDir().getAbsolutePath()+AppAboutActivity.CACHE_PATH), 1);//在加载前先清除缓存
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Stops and blanks the failed page; the flag makes onPageFinished restore the
				// local views instead.
				view.stopLoading();
				view.clearView();
                is_error_page = true;
				Message message = handler.obtainMessage();
				message.what = WEB_ERROR;
				handler.sendMessage(message);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!is_error_page) {
					Message message = handler.obtainMessage();
					message.what = 0;
					handler.sendMessage(message);
	            } else {
	            	showDefualtViews();
	            }
			}
		});
        webview_about_main.loadUrl(ABOUT_URL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back first walks the WebView history and only leaves the activity when there is no page
        // to return to.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK
                && webview_about_main != null
                && webview_about_main.canGoBack()) {
            webview_about_main.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    /**
	 * 清除缓存目录中修改时间早于指定时间的文件
	 * @param dir
	 *            要清理的缓存目录
	 * @param mBetween
	 *            修改时间早于此时间的文件会被删除
	 * @return 删除的文件数
	 */
	final int clearCacheFolder(File dir, long mBetween) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// listFiles returns null for an unreadable directory; the resulting exception is
				// caught below and the count so far is returned.
				for (File child : dir.listFiles()) {
					// Subdirectories are emptied first so the later delete can succeed, since
					// File.delete fails on a non-empty directory.
					if (child.isDirectory()) {
				        deletedFiles += clearCacheFolder(child, mBetween);
				    }
					if (child.lastModified() < mBetween) {
				        if (child.delete()) {
				        	deletedFiles++;
				        }
				    }
				}
			} catch (Exception error) {
				error.printStackTrace();
			}
		}
		return deletedFiles;
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		// Library events are only logged; this screen does not react to them.
		Log.Activity.d("xxxddd AppAboutActivity event ="+event+",obj_handle = "+obj_handle+",callback_handle"+callback_handle);
	}
    
}
