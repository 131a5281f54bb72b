/*
 * Shows a share web page chosen by the rank_type extra, with a progress dialog shown while it
 * loads. On each start it builds a query from the device serial, the current Unix second, a key
 * derived from both and a language id. It then sends a GetShareData request and loads the page for
 * the chosen rank into the WebView. The reply reaches GetShareDataHandler, which stores the share
 * title, text and picture and only then adds the share button. The progress dialog opened in
 * onCreate closes when the page finishes loading.
 */
package com.galmevo.airplug;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WukongDev;
import com.ixnezo.http.HttpPacket;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.UrlPwdMD5;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

import java.io.File;

public class AirPlugShareActivity extends BaseActivity{

    /**
     * Rank types start at 1. Each one selects a page name in setUrlParmas, and the value minus one
     * is an index into the rank_share_titles array.
     */
    public static final int RANK_TYPE_USAGE = 1;
    public static final int RANK_TYPE_COOL = 2;
    public static final int RANK_TYPE_HEAT = 3;
    public static final int RANK_TYPE_TIME = 4;
    public static final int RANK_TYPE_TEMP = 5;

    private WebView webview;
    private static final String CACHE_PATH = "/webcache";
    private CustomProgressBarDialog cpBarDialog;
    public static String[] SHARE_TITLES = null;
    private int handle;
    private String SHARE_URL = "http://www.share-host.example/share/";
    private String SHARE_URL_USAGE  = "weekElectricity.html";
    private String SHARE_URL_COOL   = "fastCooling.html";
    private String SHARE_URL_HEAT   = "fastHeating.html";
    private String SHARE_URL_TIME   = "powerOnTime.html";
    private String SHARE_URL_TEMP   = "usedTemperature.html";

    /**
     * The placeholders are @%SN, @%T, @%K and @%L. setUrlParmas overwrites this field while
     * substituting and then restores it, so every start begins from the raw template.
     */
    private String SHARE_URL_PARMAS = "?sn=@%SN&time=@%T&key=@%K&lang=@%L";
    private String url;
    private String sn;
    private String time;
    private String key;

    private int rankType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_air_share);

        // With no extras, handle and rankType stay 0. That gives the first title and leaves url
        // unset by the switch in setUrlParmas.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            handle = bundle.getInt("handle", 0);
            rankType = bundle.getInt("rank_type", 0);
        }

        setTitle();
        showProcessBarDialog();
    }

    /**
     * A rankType of 0 falls back to index 0; otherwise the index is rankType-1, so RANK_TYPE_HEAT
     * (3) reads titles[2]. A rank past the array's length throws.
     */
    private void setTitle() {
        String[] titles = getResources().getStringArray(R.array.rank_share_titles);
        if(rankType == 0){
            setTitle(titles[0]);
        }else {
            setTitle(titles[rankType-1]);
        }
    }

    /**加共享功能按钮*/
    final void addTitleBtn(){
        cleranTitleButton();
        addTitleButton(R.drawable.air_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setShare();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The URL must be built before setWebData loads it. webview is assigned only in
        // initSubView, so that must already have run or setWebData throws.
        setUrlParmas();
        setWebData();
    }

    /**
     * 参数形如：?sn=@%SN&time=@%T&key=@%K&lang=@%L
     */
    private void setUrlParmas(){

        String parmasTemplate = SHARE_URL_PARMAS;
        // The same seconds value goes into both the time parameter and the key. For example,
        // sec=12345 yields time=12345 and a key computed from the formatted serial and "12345".
        long sec = System.currentTimeMillis()/1000;
        time = String.valueOf(sec);
        // replaceAll treats its first argument as a regex and its second as a replacement pattern,
        // so a value containing $ or \ would be interpreted rather than copied.
        SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%T", time);

        DevInfo dev = WukongDev.getAirDev(isPhoneUser, handle);
        // With no device for this handle, @%SN and @%K stay literally in the query. sn and key
        // then keep their earlier values, null on the first start, in the request bundle.
        if(dev != null) {
            sn = MyUtils.FormatSn(dev.sn);
            key = UrlPwdMD5.encrypt_passwd(MyUtils.FormatSn(dev.sn), String.valueOf(sec));
            SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%SN", sn);
            SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%K", key);
        }
        SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%L", String.valueOf(getLanguageId(language)));

        // This call must come after sn, time and key are set, because the request copies those
        // fields.
        GetShareDataFromWeb();

        // Any rankType outside 1..5 leaves url as it was, which is null on the first start.
        switch (rankType) {
            case RANK_TYPE_USAGE:
                url = SHARE_URL + SHARE_URL_USAGE+ SHARE_URL_PARMAS;
                break;
            case RANK_TYPE_COOL:
                url = SHARE_URL + SHARE_URL_COOL + SHARE_URL_PARMAS;
                break;
            case RANK_TYPE_HEAT:
                url = SHARE_URL + SHARE_URL_HEAT + SHARE_URL_PARMAS;
                break;
            case RANK_TYPE_TIME:
                url = SHARE_URL + SHARE_URL_TIME + SHARE_URL_PARMAS;
                break;
            case RANK_TYPE_TEMP:
                url = SHARE_URL + SHARE_URL_TEMP + SHARE_URL_PARMAS;
                break;
        }

        // Restoring the template lets a later onStart substitute a fresh time instead of finding
        // no placeholders left.
        SHARE_URL_PARMAS = parmasTemplate;
        Log.Activity.i("---send url: "+ url);

    }

    private String getLanguageParam() {
        return "";
    }

    /**
     * 请求分享的标题、内容和图片
     */
    private void GetShareDataFromWeb() {
        HttpPacket packet = HttpPacket.clone(this, "GetShareData", GetShareDataHandler);
        // A null packet means nothing is sent and the download indicator is not started.
        if(packet!=null) {
            Bundle bundle = new Bundle();
            bundle.putString("sn", sn);
            bundle.putString("time", time);
            bundle.putString("key", key);
            packet.makeSendBuffer(bundle);
            packet.SendRequest("GET");
            setDownloadStart();
        }
    }

    protected void setShare() {

        showShare();
    }

    private void showShare() {
    }

    private void setWebData() {
        // JavaScript and the application cache under filesDir/webcache are enabled. LOAD_DEFAULT
        // lets the cache serve content that has not expired.
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);  //如果是用js的页面，一定加上此句

        webSettings.setAppCacheEnabled(true); //设置此属性，可以使WebView支持HTML5 Application Cache 功能

        webSettings.setAppCachePath(this.getFilesDir().getAbsolutePath() + CACHE_PATH);
        webSettings.setCacheMode(webSettings.LOAD_DEFAULT);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before following a link inside the page, this clears the cache folder and then
                // loads the link in this same WebView. Returning true stops the system from
                // handing the link to another app.
                AirPlugShareActivity.this.clearCacheFolder(new File(AirPlugShareActivity.this.getFilesDir().getAbsolutePath()+CACHE_PATH), WEB_ERROR);
                view.loadUrl(url);
                return  true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Stops and blanks the failed page and records the error. onPageFinished still
                // runs and reports it.
                view.stopLoading();
                view.clearView();
                is_error_page = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The dialog opened in onCreate closes on every finish, whether the page loaded or
                // failed.
                dismissProcessBarDialog();
                if(is_error_page){

                    AlertToast.showAlert(AirPlugShareActivity.this, getString(R.string.common_getdata_fail));
                }
            }

        });
        webview.loadUrl(url);

    }


    private final static int WEB_ERROR = 1;
    /**
     * Walks dir depth-first, deletes each entry whose lastModified is below numDays, and returns
     * how many deletions succeeded. A subdirectory is emptied before its own deletion is tried,
     * since delete fails on a non-empty directory. An exception, such as listFiles returning null,
     * is caught and the count reached so far is returned.
     */
    final int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * 显示进度条
     */
    private void showProcessBarDialog() {
        // The dialog is created once and reused. The back button cancels it but touches outside it
        // do not, and the isShowing check keeps repeated calls from showing it twice.
        if (cpBarDialog == null) {
            cpBarDialog = new CustomProgressBarDialog(this);
            cpBarDialog.setCancelable(true);
            cpBarDialog.setCanceledOnTouchOutside(false);
        }
        if (!cpBarDialog.isShowing())
            cpBarDialog.show();
    }

    /**
     * 取消进度条
     */
    final void dismissProcessBarDialog() {
        if (cpBarDialog != null && cpBarDialog.isShowing())
            cpBarDialog.dismiss();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        webview = (WebView) findViewById(R.id.web_air_share);
    }

    /**
     * Matching is exact and case-sensitive. Unmatched codes fall back to Chinese (1); for example
     * "zh_TW" gives 2 and "en" gives 3. A null code throws.
     */
    public static int getLanguageId(String _language){
        int languageId = Chinese;

        if(_language.equals("zh")) {
            languageId =  Chinese;
        }
        else if(_language.equals("en")) {
            languageId = English;
        }
        else if(_language.equals("zh_TW")) {
            languageId =  Chinese_traditional;
        }
        else if(_language.equals("ru")) {
            languageId = Russian;
        }
        else if(_language.equals("es")) {
            languageId = Spanish;
        }
        else if(_language.equals("ja")) {
            languageId = Japanese;
        }
        else if(_language.equals("ko")) {
            languageId = Korean;
        }
        else if(_language.equals("de")) {
            languageId = German;
        }
        else if(_language.equals("fr")) {
            languageId = French;
        }
        else if(_language.equals("it")) {
            languageId = Italian;
        }
        else if(_language.equals("nl")) {
            languageId = Dutch;
        }
        else if(_language.equals("pt")) {
            languageId = Portuguese;
        }
        else if(_language.equals("ar")) {
            languageId = Arabic;
        }
        else if(_language.equals("he")) {
            languageId = Hebrew;
        }
        else if(_language.equals("tr"))  {
            languageId = Turkish;
        }
        else if(_language.equals("no")) {
            languageId = Norwegian;
        }
        else if(_language.equals("fi")) {
            languageId = Finnish;
        }
        else if(_language.equals("sv"))  {
            languageId = Swedish;
        }else if(_language.equals("da"))  {
            languageId = Danish;
        }else if(_language.equals("cs"))  {
            languageId = Czech;
        }else if(_language.equals("pl"))  {
            languageId = Polish;
        }

        return languageId;
    }

    /**
     * These numeric language ids are what the lang parameter carries.
     */
    private final static int Chinese = 1;
    private final static int Chinese_traditional = 2;
    private final static int English = 3;
    private final static int Russian = 4;
    private final static int Spanish = 5;
    private final static int Japanese = 6;
    private final static int Korean = 7;
    private final static int German = 8;
    private final static int French = 9;
    private final static int Italian = 10;
    private final static int Dutch = 11;
    private final static int Portuguese = 12;
    private final static int Arabic = 13;
    private final static int Hebrew = 14;
    private final static int Turkish = 15;
    private final static int Norwegian = 16;
    private final static int Finnish = 17;
    private final static int Swedish = 18;
    private final static int Danish = 19;
    private final static int Czech = 20;
    private final static int Polish = 21;
    private final static int IJUNKONWN = 0xff;

    /**
     * Set by onReceivedError and read in onPageFinished to decide whether to show the failure
     * toast.
     */
    boolean is_error_page;
    String content_title, content,content_pic_url;
    private Handler GetShareDataHandler = new MyHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Fills the share title, text and picture URL from the reply's title, content and
            // picture keys, then adds the share button. The button therefore exists only after a
            // reply.
            Bundle b = msg.getData();
            content_title = b.getString("title");
            content = b.getString("content");
            content_pic_url = b.getString("picture");
            addTitleBtn();
        }
    };
}
