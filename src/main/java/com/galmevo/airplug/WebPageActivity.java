/*
 * Hosts one web page in an embedded web view, opened through an intent whose extras carry the URL,
 * titles and the share and callback flags. onCreate reads those extras first, and only a non-empty
 * URL leads to inflating the layout, setting up the view and loading the page; otherwise it shows
 * an error toast and finishes. The web view client shows a progress bar while pages load and
 * handles HTTP auth, certificate errors and email links, while the chrome client copies page
 * titles into the title bar and shows JavaScript alert and confirm as native dialogs.
 * setReloadPage sends a background GET and, when it succeeds, posts to reloadHandler, which
 * restarts the activity at once or leaves it to onStart through reloadPage.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyCrypt;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomWebView;
import com.ixnezo.view.MoreMenu;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("SetJavaScriptEnabled")
public class WebPageActivity extends BaseActivity {
	/**
	 * Assigned in initSubView; onResume and onPause forward lifecycle calls to it.
	 */
	private CustomWebView webview;
	private String urlTitle;
	private String rootUrl;
	/**
	 * rootUrl after packageUrl, which is the address actually loaded.
	 */
	private String webUrl;
	private ProgressBar webProgressBar;
	/**
	 * When 1, packageUrl appends the share suffix instead of adding a default scheme.
	 */
	private int sn;
	private int share;// 1: 有分享按钮
	private int callback;
	public final static String WEB_URL_KEY = "com.galmevo.activity.WebPageActivity.url";
	public final static String WEB_TITLE = "com.galmevo.activity.WebPageActivity.title";
	public final static String WEB_ISADV = "com.galmevo.activity.WebPageActivity.isadv";
	public final static String WEB_SHARE_COUNT = "WebPageActivity.share.count";
	public final static String WEB_ACTIVITY_SN = "com.galmevo.activity.WebPage.activity.sn";
	public final static String WEB_ACTIVITY_SHARE = "com.galmevo.activity.WebPage.activity.share";
	public final static String WEB_ACTIVITY_CALLBACK = "com.galmevo.activity.WebPage.activity.call";
	public final static String WEB_ACTIVITY_TITLE = "com.galmevo.activity.WebPage.activity.title";
	public final static String WEB_ACTIVITY_CONTENT = "com.galmevo.activity.WebPage.activity.content";
	public final static String WEB_ACTIVITY_SHAREPIC = "com.galmevo.activity.WebPage.activity.sharepic";
	private String content_title;
	private String content;
	private String content_pic_url;// 分享图片
	public final static String SHARE_EXTRA_PARAM = "&clickshare=1";
	public final static String SHARE_CALL_BACK_URL = "http://www.vendor.example/dj/saleinfo/inc_winner_times";

	// 是否需要调用分享回调
	public boolean isNeedCallBack() {
		// Any other value, including the default 0 when the extra is absent, means no callback.
		return callback == 1;
	}

	/**
	 * Read from WEB_ISADV; when true, both back paths go to other pages instead of the default
	 * back behaviour.
	 */
	private boolean isFormAdv = false;

	/**
	 * Puts each argument under the key that getExtraData reads back; WEB_ISADV is not set here, so
	 * pages opened this way keep isFormAdv false.
	 */
	public static void showThisPage(BaseActivity act, String url, String title, int sn, int share, int callback,
			String content_title, String content, String content_pic_url) {
		Intent intent = new Intent(act, WebPageActivity.class);
		intent.putExtra(WEB_URL_KEY, url);
		intent.putExtra(WEB_TITLE, title);
		intent.putExtra(WEB_ACTIVITY_SN, sn);
		intent.putExtra(WEB_ACTIVITY_SHARE, share);
		intent.putExtra(WEB_ACTIVITY_CALLBACK, callback);
		intent.putExtra(WEB_ACTIVITY_TITLE, content_title);
		intent.putExtra(WEB_ACTIVITY_CONTENT, content);
		intent.putExtra(WEB_ACTIVITY_SHAREPIC, content_pic_url);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A false result means finish() has already been called, so the layout is not set and no
		// page is loaded.
		if (getExtraData()) {
			this.setContentView(R.layout.web_page);
			initWeb();
			// The share button needs both the share extra equal to 1 and the global config flag.
			if (share == 1 && ConfigUtils.is_support_share) {
				showShareTitleBtn();
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// reloadPage was set by reloadHandler while the page was hidden; clearing it first makes
		// the restart happen once.
		if (reloadPage) {
			reloadPage = false;
			startSelfActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		webview.doOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webview.doOnPause();
	}

	/**
	 * Returns true only for a non-null, non-empty URL; missing int extras default to 0, the
	 * boolean to false and strings to null.
	 */
	private boolean getExtraData() {
		boolean ret = false;
		Intent data = this.getIntent();
		urlTitle = data.getStringExtra(WEB_TITLE);
		rootUrl = data.getStringExtra(WEB_URL_KEY);
		sn = data.getIntExtra(WEB_ACTIVITY_SN, 0);
		share = data.getIntExtra(WEB_ACTIVITY_SHARE, 0);
		callback = data.getIntExtra(WEB_ACTIVITY_CALLBACK, 0);
		content_title = data.getStringExtra(WEB_ACTIVITY_TITLE);
		content = data.getStringExtra(WEB_ACTIVITY_CONTENT);
		content_pic_url = data.getStringExtra(WEB_ACTIVITY_SHAREPIC);
		isFormAdv = data.getBooleanExtra(WEB_ISADV, false);

		if (rootUrl != null && !rootUrl.equals("")) {
			ret = true;
		} else {
			AlertToast.showAlert(this, getString(R.string.error_url));
			this.finish();
		}
		return ret;
	}

	/**
	 * Builds a one-item menu whose only entry opens the page in an external browser.
	 */
	private void initMoreMenu() {
		MoreMenu moreMenu = new MoreMenu();
		moreMenu.setActivity(this, 0);
		moreMenu.add(R.drawable.more_menu_faq, this.getString(R.string.web_open_with_browser),
				new MoreMenu.OnClickItem() {
					@Override
					public void onClick(String name) {
						openBrowser();
					}
				});
		moreMenu.addToActivity(false);
		this.postAdjustTitleSize();
	}

	final void openBrowser() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// Uses rootUrl rather than webUrl, so neither the share suffix nor the default scheme is
		// applied here.
		Uri content_url = Uri.parse(rootUrl);
		intent.setData(content_url);
		startActivity(intent);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		webview = (CustomWebView) this.findViewById(R.id.web_page);
		webProgressBar = (ProgressBar) findViewById(R.id.web_progressBar);
	}

	private String packageUrl(String source_url) {
		String res_url = source_url;
		if (sn == 1) {// 是否带加上分享参数
			res_url += MyCrypt.packageShareUrlSuf(this, false);
		} else if (!res_url.startsWith("http://") && !res_url.startsWith("https://")) {
			res_url = "http://" + res_url;
		}
		return res_url;
	}

	private void initWeb() {

		// A null or empty title falls back to the app name until the page reports its own title.
		if (urlTitle == null || urlTitle.isEmpty()) {
			this.setTitle(this.getString(R.string.app_name));
		} else {
			this.setTitle(urlTitle);
		}
		// 按需加上分享参数
		webUrl = packageUrl(rootUrl);

		webview.setWebViewClient(new CustomWebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {

			// 设置应用程序的标题title
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Null or empty page titles are ignored, so the previous title stays.
				if (title != null && !title.equals(""))
					WebPageActivity.this.setTitle(title);
				super.onReceivedTitle(view, title);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// The dialog cannot be cancelled, so the script's alert call always ends through
				// OK confirming the result; returning true tells the web view the app showed the
				// dialog itself.
				new AlertDialog.Builder(view.getContext()).setTitle("Remind").setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setCancelable(false).create().show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// The dialog can be dismissed without a button, in which case the result is
				// cancelled.
				new AlertDialog.Builder(view.getContext()).setTitle("Remind").setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).create().show();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				// Prompts keep the web view's default handling.
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});

		webview.requestFocusFromTouch();
		webview.requestFocus();
		webview.loadUrl(webUrl);
	}

	/**
	 * Turns cookies on, removes session cookies and then flushes the cookie store.
	 */
	private void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected void onBackBtnClick() {
		// Ad-opened pages go to the list page instead of the base class's back action.
		if (isFormAdv) {
			UIHelper.showWujiaListPage(this, 0, this.isPhoneUser);
		} else {
			super.onBackBtnClick();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a page is loading, the first back press only hides the progress bar and is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && webProgressBar.getVisibility() == View.VISIBLE) {
			webProgressBar.setVisibility(View.GONE);
			return true;
		}
		WebBackForwardList mWebBackForwardList = webview.copyBackForwardList();
		for (int size = 0; size < mWebBackForwardList.getSize(); size++) {
			System.out.println("mWebBackForwardList" + mWebBackForwardList.toString());
		}
		// Web history comes first: back steps through visited pages before the activity is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			// 先回退一页
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && isFormAdv) {
			UIHelper.showPage(this, LinkageTabActivity.class, new Bundle());
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Non-null while a notify request is running; setReloadPage ignores calls during that time.
	 */
	Thread notifyServerThread;
	/**
	 * Set when a reload arrives while the page is not visible; onStart acts on it.
	 */
	boolean reloadPage = false;

	public class CustomWebViewClient extends WebViewClient {

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			String username = null;
			String password = null;

			// Stored credentials are used only when the handler says reuse is allowed.
			boolean reuseHttpAuthUsernamePassword = handler.useHttpAuthUsernamePassword();

			if (reuseHttpAuthUsernamePassword && view != null) {
				String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
				if (credentials != null && credentials.length == 2) {
					username = credentials[0];
					password = credentials[1];
				}
			}

			// Proceeds only with a complete stored pair; otherwise the auth request is cancelled
			// and no login prompt is shown.
			if (username != null && password != null) {
				handler.proceed(username, password);
			} else {
				handler.cancel();
			}
		}

		// 证书错误时提示用户，不继续加载
		@Override
		public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError arg2) {
			// Every way out of this dialog, either button or back, cancels the load.
			AlertDialog.Builder builder = new AlertDialog.Builder(WebPageActivity.this);
			builder.setTitle(R.string.warn);
			builder.setMessage(R.string.ssl_error_tip);
			builder.setPositiveButton(R.string.common_yes, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			builder.setNegativeButton(R.string.common_no, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			builder.setOnKeyListener(new AlertDialog.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back is consumed only on key-up; other keys return false so the dialog
					// handles them normally.
					boolean ret = true;
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
						handler.cancel();
						dialog.dismiss();
					} else {
						ret = false;
					}
					return ret;
				}
			});
			builder.create().show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 为实现Webview获得焦点
			webview.setFocusable(true);
			// Paired with onPageStarted, which shows the bar, so the bar is visible only while a
			// page loads.
			webProgressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			webProgressBar.setVisibility(View.VISIBLE);
			Log.Activity.d("start url is " + url);
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 不要将mailto的view给吞掉了
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.Activity.d("xxxddd shouldOverrideUrlLoading url = " + url);
			boolean isMailto = false;
			WebView.HitTestResult res = null;
			// Only links the hit test reports as email are handed to an outside app and return
			// true; every other URL returns false and loads in this web view.
			if ((res = view.getHitTestResult()) != null && res.getType() == WebView.HitTestResult.EMAIL_TYPE) {
				// mailto 需要另外处理
				onMailTo(url);
				isMailto = true;
			}
			return isMailto;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Connect and read timeouts are 3000 ms each and the response is not read; message 0 is sent
	 * only if execute did not throw, and the field is cleared in finally so a later call can start
	 * a new request.
	 */
	public void setReloadPage(final String refresh_url) {
		if (notifyServerThread == null) {
			notifyServerThread = new Thread(new Runnable() {
				public void run() {
					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpParams params = httpClient.getParams();
						HttpConnectionParams.setConnectionTimeout(params, 3000);
						HttpConnectionParams.setSoTimeout(params, 3000);
						httpClient.setParams(params);
						HttpGet httpGet = new HttpGet();
						URI uri = new URI(refresh_url);
						httpGet.setURI(uri);
						httpClient.execute(httpGet);
						reloadHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						notifyServerThread = null;
					}
				}
			});
			notifyServerThread.start();
		}
	}

	/**
	 * Created on the thread that constructs the activity, so handleMessage runs there; a visible
	 * page restarts at once, a hidden one waits for onStart.
	 */
	Handler reloadHandler = new Handler(new android.os.Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				if (isPageVisible == true) {
					startSelfActivity();
				} else {
					Log.Activity.d("set reload true");
					reloadPage = true;

				}
			}
			return true;
		}
	});

	/**
	 * Clears existing title buttons first so only the share icon is shown.
	 */
	private void showShareTitleBtn() {
		cleranTitleButton();
		addTitleButton(R.drawable.air_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void onMailTo(String url) {
		// Hands the mailto URL to whatever app handles ACTION_VIEW for it.
		Intent data = new Intent(Intent.ACTION_VIEW);
		data.setData(Uri.parse(url));
		startActivity(data);
	}

	/**
	 * 
	 * 构造分享确认页的URL
	 * 
	 * @param ctx
	 * @param isShare
	 *            为true时附加 &clickshare=1
	 * @return SHARE_CALL_BACK_URL 加上分享参数
	 */
	public static String buildShareComfirmUrl(Context ctx, boolean isShare) {
		// The suffix always comes before the extra parameter: with isShare true the result is the
		// callback URL, then the suffix, then "&clickshare=1".
		String res = SHARE_CALL_BACK_URL;
		res += MyCrypt.packageShareUrlSuf(ctx, false);
		if (isShare) {
			res += SHARE_EXTRA_PARAM;
		}
		return res;
	}
}
