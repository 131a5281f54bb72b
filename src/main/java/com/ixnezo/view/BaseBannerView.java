/*
 * Shows a banner strip sized to the screen width, either from bundled image resources or from
 * image files downloaded for each language and kept on external storage. The flow starts in
 * initBannerImg or initOrRefreshBanner. showLocalBanner restores the saved paths and per-image
 * data and hands them to dispayBannerInfo, which draws a single image as this view's background or
 * several images in an auto-scrolling pager. The inner BannerImgDownload asks the server for the
 * image list, downloads the files into a temp directory, moves them into the language directory,
 * persists version and response, then broadcasts so every registered banner reloads. bannerImgPath
 * and the parallel banner* arrays share one index per image, and the isDownloading flag keeps
 * requests from overlapping. Construction through initView must happen before any banner method
 * runs, because it creates the helpers those methods use.
 */
package com.ixnezo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.common.UserManager;
import com.ixnezo.http.HttpPacket;
import com.ixnezo.skin.Resource;
import com.ixnezo.upperclass.BannerImgDown;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DownloadFile;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.viewpager.AutoScrollViewPager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WebPageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：记录和显示Banner图信息，主要信息包括banner图名称、版本号、多语言。
 */
public class BaseBannerView extends ViewGroup {
    /**************************************************************************************/
    private static final String TAG = "BaseBannerView";
    /**
     * A compile-time true constant, so every log call guarded by it runs.
     */
    private static final boolean DEBUG = true;
    //banner 图片文件目录
    public static final String BANNER_FILE_PATH = "banner_imgs";
    //banner 信息存储
    private static final String BANNER_INFO_PREF = "banner_info_pref";
    //banner 的版本号 存储键名
    public static final String BANNER_INFO_VERSION = "banner_version";
    //banner 的间隔时间  服务端返回  存储键名
    public static final String BANNER_INFO_CHECK_TIME = "banner_checktime";
    /**
     * The current language is appended to this key, so each language keeps its own JSON array of
     * per-image data; getImgFile also uses the same name as a Bundle key.
     */
    public static final String BANNER_INFO_EXTRA_DATA = "banner_extra_data";
    /**
     * Holds whole seconds since the epoch of the last successful download; initBannerImg subtracts
     * it from the current seconds and compares the gap with bannerRefreshSpace.
     */
    private static final String BANNER_LAST_REFRESH = "banner_refresh_time";
    //保存banner的文件临时目录
    private static final String BANNER_TEMP_DIR = "temp";

    /**
     * The language is appended; the raw server response saved under it is what isNeddToRefresh
     * compares against to decide whether to download again.
     */
    public static final String BANNER_RESPONSE = "banner_http_response";

    /**
     * Only this value is compared when building the request; any other language string is sent to
     * the server as chinese.
     */
    private static final String LANGUAGE_EN = "en";
    private static final String LANGUAGE_ZH = "zh";
    /**
     * Screen width and the height scaled to the source image; set by buildLayout. While null,
     * onLayout does nothing and getBannerViewHeight returns 0.
     */
    private ViewGroup.LayoutParams localSize;

    private SharedPreferences bannerPref;
    //banner图片根据解析到的界面宽度按照比例进行缩放，避免图片变形
    private BitmapUtils bitmapUtils;

    /**
     * Mirrors localSize so bitmaps are decoded to exactly the size the view lays them out at.
     */
    private BitmapUtils.DecodeBitmapSize decodeBitmapSize;

    private BannerImgDownload bannerImgDownload;

    private String bannerVersion;

    private String bannerInitLanguage;

    /**
     * Minimum seconds between server checks. It is restored as 0 when nothing is stored, and then
     * the throttle test in initBannerImg can never return early.
     */
    private int bannerRefreshSpace;

    /**
     * Paths of the images being shown; entry i lines up with entry i of bannerWebUrl and the other
     * banner* arrays, and its length is the pager's page count.
     */
    private String[] bannerImgPath;

    private String[] bannerWebUrl;

    private FileUtils fileUtils;

    /**
     * Paths whose cached bitmaps onDesdroy clears; collectImgPath adds to it and cleanImgCache
     * removes entries once their cache is cleared.
     */
    private HashSet<String> trashyImg;


    /**
     * Stored by the constructors and setUserHandle and handed back by getUserHandle; nothing else
     * here reads it.
     */
    private int handle;

    //本地banner显示失败
    private boolean isShowLocalBannerFailed;

    /**
     * Fixed child slots; initChildViews fills them with placeholders so later addView calls at
     * these indexes stay within the child count.
     */
    private static final int CHILDVIEW_INDEX_VIEWPAGER = 0;
    private static final int CHILDVIEW_INDEX_WEATHERVIEW = 1;

    /**
     * 当前banner语言
     */
    String curLanguage;

    /**
     * Pool of page ImageViews; getImageView reuses any that the pager has detached, and the pool
     * only grows.
     */
    private List<ImageView> list = new ArrayList<ImageView>();
    private ViewPagerAdapter viewPagerAdapter;
    private AutoScrollViewPager viewPager;
    private ViewPagerChangePoint viewPagerPointListener;

    /**
     * These three values are passed to AutoScrollViewPager in initViewPager and showViewPager as
     * its duration factor, interval and first start delay.
     */
    private static final int SCROLL_FACTORY = 8;
    private static final int SCROLL_SPACE = 10000;
    private static final int SCROLL_START_DELAY = 5000;

    private PagerPoint pagerPointView;
    /**
     * Evaluates to 2, so the dot indicator is added after the pager and the weather slot and is
     * drawn on top of them.
     */
    private static final int CHILDVIEW_INDEX_VIEWPAGER_POINT = CHILDVIEW_INDEX_WEATHERVIEW + 1;

    /**
     * Created once by buildPagerClickListener and shared by every page and by this view itself
     * when only one image is shown.
     */
    private View.OnClickListener webViewclickListener;
    /**
     * 打开banner点击广告需要的数据
     **/
    private String[] bannerTitles;
    private String[] bannerContents;
    private String[] bannerSharePics;

    /**
     * Parallel to bannerImgPath; showWebView reads 0 for any index these arrays do not cover.
     */
    private int[] bannerSns;
    private int[] bannerShares;
    private int[] bannerCallBack;


    /*******************************************************************************************/
    public BaseBannerView(Context context, int resId, int handle) {
        // Builds the helpers, sizes the view to the resource and draws it as background.
        super(context);
        initView(resId, handle);
    }

    /**
     * 启动程序时首先加载固定的Banner图片，加载的固定Banner图片可能存在一个或者多个。
     */
    public BaseBannerView(Context context, int[] resId, String[] webUrl, int handle) {
        // The first resource sets the size and background; every resource is then turned into a
        // URI and shown through the pager, even when there is only one.
        super(context);

        initView(resId[0], handle);
        String[] imgPaths = new String[resId.length];
        for (int i = 0; i < resId.length; i++) {
            imgPaths[i] = Resource.getResourceUri(context, resId[i]);
        }
        // Registers the bundled URIs so onDesdroy also clears their cached bitmaps.
        collectImgPath(imgPaths);
        bannerImgPath = imgPaths;
        bannerWebUrl = webUrl;
        if (showViewPager()) {
            // On success the background drawn by initView is removed, so only the pager shows.
            setBackgroundDrawable(null);
            setOnClickListener(null);
        } else {
            Log.e(TAG, "load init img resource failed!!");
        }
    }

    /**
     * This constructor does not call initView, so bannerPref, bitmapUtils, bannerImgDownload and
     * fileUtils stay null; the banner methods need the other constructors.
     */
    public BaseBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Order matters: initData creates bitmapUtils, and getViewLayout fills decodeBitmapSize,
     * before display uses both.
     */
    private void initView(int resId, int handle) {
        initData();
        this.handle = handle;
        ViewGroup.LayoutParams vp = getViewLayout(resId);
        setLayoutParams(vp);
        bitmapUtils.display(this, resId, decodeBitmapSize);
        initChildViews();
    }

    /**
     * 初始化规定的BannerView内部的子View项，固定次序最好是ViewPager,天气VIew,ViewPager的指示圆点View
     */
    private void initChildViews() {
        // Placeholders only; initViewPager later inserts the pager at index 0 and the dots at
        // index 2, which needs enough existing children for those indexes.
        ViewStub vs = new ViewStub(getContext());
        addView(vs, CHILDVIEW_INDEX_VIEWPAGER);
        ViewStub vs2 = new ViewStub(getContext());
        addView(vs2, CHILDVIEW_INDEX_WEATHERVIEW);
        ViewStub vs3 = new ViewStub(getContext());
        addView(vs3, CHILDVIEW_INDEX_VIEWPAGER);
    }


    /**
     * Loads the persisted check interval and version, and takes the starting language from the
     * hosting activity.
     */
    private void initData() {
        fileUtils = new FileUtils(getContext());
        bannerImgDownload = new BannerImgDownload();
        bannerPref = getContext().getSharedPreferences(BANNER_INFO_PREF, Context.MODE_PRIVATE);
        bitmapUtils = BitmapUtils.getInstance(getContext());
        trashyImg = new HashSet<String>();
        bannerRefreshSpace = restoreRefreshSpace();
        bannerVersion = restoreBannerVersion();
        // The context must be a BaseActivity; the cast fails for any other context.
        bannerInitLanguage = ((BaseActivity) getContext()).getLanguage();
        if (DEBUG) Log.d(TAG, "current banner version is " + bannerVersion);
    }


    /**
     * Decodes bounds only, so no bitmap is allocated and just outWidth and outHeight are filled
     * for buildLayout.
     */
    private ViewGroup.LayoutParams getViewLayout(int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);
        return buildLayout(options);
    }

    /**
     * Keeps the image's aspect ratio at full screen width: with a 1080 px screen and a 720x300
     * image, the height is 1080*300/720 = 450. If the bounds are unknown it falls back to 1080*0.6
     * = 648. AbsListView params let the view sit inside a ListView.
     */
    protected ViewGroup.LayoutParams buildLayout(BitmapFactory.Options options) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int height = 0;
        int width = metrics.widthPixels;
        if (options.outHeight > 0 && options.outWidth > 0) {
            height = width * options.outHeight / options.outWidth;
        } else {
            height = (int) (width * 0.6f);
        }

        localSize = new AbsListView.LayoutParams(width, height);
        decodeBitmapSize = new BitmapUtils.DecodeBitmapSize();
        decodeBitmapSize.width = localSize.width;
        decodeBitmapSize.height = localSize.height;
        return localSize;
    }

    /**
     * 获取banner 显示的高度
     */
    public int getBannerViewHeight() {
        // Reports 0 before layout is known or when the config turns banners off, so callers
        // subtract nothing.
        if (localSize != null && Config.getInstance().is_support_banner) {
            return localSize.height;
        } else {
            return 0;
        }
    }

    private ViewGroup.LayoutParams getViewLayout(String absloutePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(absloutePath, options);
        return buildLayout(options);
    }

    /**
     * 主要事为每个指定的ChildView设置其上面ImageView的大小即可
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child is forced to exactly localSize and placed at the origin, so the pager and the
        // dots overlap over the full banner area.
        if (localSize == null) {
            return;
        }
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            View view = getChildAt(i);
            if (view == null) {
                continue;
            }
            view.measure(MeasureSpec.makeMeasureSpec(localSize.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(localSize.height, MeasureSpec.EXACTLY));
            view.layout(0, 0, localSize.width, localSize.height);
        }

    }

    /**
     * Children are not measured here; onLayout measures them with exact specs just before placing
     * them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Creates the pager, its adapter, the page listener and the dot view once; the listener
     * forwards the selected index to the dots.
     */
    private void initViewPager() {
        viewPager = new AutoScrollViewPager(getContext());
        viewPagerAdapter = new ViewPagerAdapter();
        viewPagerPointListener = new ViewPagerChangePoint();
        pagerPointView = new PagerPoint(getContext());
        // Keeps up to five pages attached beside the current one.
        viewPager.setOffscreenPageLimit(PAGER_LIMIT_CHACH);
        viewPager.setAutoScrollDurationFactor(SCROLL_FACTORY);

        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setInterval(SCROLL_SPACE);
        viewPager.setOnPageChangeListener(viewPagerPointListener);
        addView(viewPager, CHILDVIEW_INDEX_VIEWPAGER);
        addView(pagerPointView, CHILDVIEW_INDEX_VIEWPAGER_POINT);
    }

    /**
     * First checks that every path can be displayed by loading it into a throwaway View; the first
     * failure returns false before the pager is touched. A null or empty path array passes this
     * check and yields a pager with no pages and a true result. Otherwise the pager is created
     * once or revealed and refreshed, the dot count is set, and auto-scroll restarts.
     */
    private boolean showViewPager() {
        int count = bannerImgPath != null ? bannerImgPath.length : 0;
        View view = new View(getContext());
        if (bannerImgPath != null && bannerImgPath.length > 0) {
            for (String path : bannerImgPath) {
                boolean result = bitmapUtils.display(view, path);
                if (!result) {
                    return result;
                }
            }
        }

        boolean result = false;
        if (viewPager == null) {
            initViewPager();
            pagerPointView.setTotalPointNum(count);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            pagerPointView.setTotalPointNum(count);
            notifyAdapter();
        }
        viewPager.startAutoScroll(SCROLL_START_DELAY);
        result = true;
        return result;
    }

    /**
     * Hides the pager without removing it, so showViewPager can bring it back.
     */
    private void dismissViewPager() {
        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a pooled view with no parent, meaning the pager has removed it, and resets
     * translationX because an earlier page scroll may have shifted it; otherwise a new view joins
     * the pool.
     */
    private ImageView getImageView(Context context) {
        ImageView imageView = null;
        Iterator<ImageView> iter = list.iterator();
        while (iter.hasNext()) {
            ImageView tmp = iter.next();
            if (tmp.getParent() == null) {
                imageView = tmp;
                tmp.setTranslationX(0);
                break;
            }
        }
        if (imageView == null) {
            imageView = new ImageView(context);
            list.add(imageView);
        }
        return imageView;
    }

    /**
     * A null path counts as success. The adapter passes definedOnclick as true, so it always gets
     * a view back even when decoding fails. The position tag under tag_id1 is what the click
     * handler reads to find the page's data.
     */
    private View buildPagerChild(String path, String webUrl, int position, boolean definedOnclick) {
        ImageView imgView = getImageView(getContext());
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        boolean result = path != null ? bitmapUtils.display(imgView, path, decodeBitmapSize) : true;
        if (result || definedOnclick) {
            if (webUrl != null) imgView.setTag(webUrl);
            imgView.setTag(R.string.tag_id1, Integer.valueOf(position));
            imgView.setOnClickListener(buildPagerClickListener());
        } else {
            imgView = null;
        }
        return imgView;
    }

    private View.OnClickListener buildPagerClickListener() {
        if (webViewclickListener == null) {
            webViewclickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showWebView(v.getTag(R.string.tag_id1));
                }
            };
        }
        return webViewclickListener;
    }

    /**
     * Uses the position tag as an index into each parallel array; an array that is null or too
     * short yields 0 or null. For example, index 2 with a two-entry bannerSns gives sn 0. The page
     * opens only for a non-empty URL.
     */
    final void showWebView(Object tag) {
        if (tag != null) {
            int index = (Integer) tag;
            int sn = bannerSns != null && bannerSns.length > index ? bannerSns[index] : 0;
            String content = bannerContents != null && bannerContents.length > index ? bannerContents[index] : null;
            String title = bannerTitles != null && bannerTitles.length > index ? bannerTitles[index] : null;
            int share = bannerShares != null && bannerShares.length > index ? bannerShares[index] : 0;
            int callBack = bannerCallBack != null && bannerCallBack.length > index ? bannerCallBack[index] : 0;
            String sharePic = bannerSharePics != null && bannerSharePics.length > index ? bannerSharePics[index] : null;
            String webUrl = bannerWebUrl != null && bannerWebUrl.length > index ? bannerWebUrl[index] : null;
            if (DEBUG)
                Log.d(TAG, "点击了banner 需要打开网页 " + webUrl);
            if (!TextUtils.isEmpty(webUrl))
                WebPageActivity.showThisPage((BaseActivity) getContext(), webUrl, null, sn, share, callBack, title, content, sharePic);
        }
    }

    /**
     * Restarts scrolling only when there are pages and it is not already running.
     */
    public void onResume() {
        if (viewPager != null && !viewPager.isAutoScroll()) {
            if (viewPagerAdapter.getCount() > 0) {
                viewPager.startAutoScroll();
            }
        }

    }

    /**
     * Stops auto-scroll while the host is paused; onResume starts it again.
     */
    public void onPause() {
        if (viewPager != null && viewPager.isAutoScroll()) {
            viewPager.stopAutoScroll();
        }
    }

    public void setBackgroundImg(int resId) {
        setBackgroundResource(resId);
    }

    public void setUserHandle(int handle) {
        this.handle = handle;
    }

    public int getUserHandle() {
        return handle;
    }

    /**
     * Returns null when the directory is missing or empty. File names come in File.list order,
     * which is not guaranteed; restoreExtraParams puts them back in the stored order.
     */
    private String[] restoreBannerImgPath(String language) {
        // The directory comes from getBannerSDPath, while each returned entry is built with
        // buildImgFileSdPath from the same language.
        String[] stragPaths = null;
        String absFilePath = getBannerSDPath(language);
        File file = new File(fileUtils.getAbsPath(absFilePath));
        if (file.exists() && file.isDirectory()) {
            String[] list = file.list();
            if (list != null && list.length > 0) {
                stragPaths = new String[list.length];
                for (int i = 0; i < list.length; i++) {
                    String tmp = list[i];
                    stragPaths[i] = buildImgFileSdPath(tmp, language);
                }
            }
        }
        return stragPaths;
    }

    private boolean deleteImgFiles(String pathAbs) {
        return FileUtils.deleteDirectory(pathAbs);
    }

    /***
     * 返回true表示需要更新Banner图
     */
    private boolean isExtraParamsNeedToRefresh(String extraParams) {
        return !bannerVersion.equals(extraParams);
    }

    /***
     * 返回true表示需要更新Banner图
     */
    private boolean isNeddToRefresh(String response) {
        // With no stored response the comparison is against an empty string, so any non-empty
        // response counts as changed.
        return !restoreBannerLastHttpResponse(bannerInitLanguage).equals(response);
    }

    /**
     * Returns 0 when nothing is stored, which leaves the refresh throttle inactive.
     */
    private int restoreRefreshSpace() {
        int value = bannerPref.getInt(BANNER_INFO_CHECK_TIME, 0);
        return value;
    }

    /**
     * Only positive values are persisted; a zero from the server still replaces the in-memory
     * bannerRefreshSpace in getImgFile.
     */
    private void storeRefreshSpace(int space) {
        if (space > 0) {
            bannerPref.edit().putInt(BANNER_INFO_CHECK_TIME, space).commit();
        }
    }

    /**
     * The version defaults to the string 0 before anything is stored.
     */
    private String restoreBannerVersion() {
        String result = bannerPref.getString(BANNER_INFO_VERSION, "0");
        return result;
    }

    private void storeBannerVersion(String version) {
        if (!TextUtils.isEmpty(version)) {
            bannerPref.edit().putString(BANNER_INFO_VERSION, version).commit();
        }
    }

    /**
     * Written with apply, so the save happens asynchronously, unlike the commit calls around it.
     */
    private void storeBannerLastHttpResponse(String response, String language) {
        bannerPref.edit().putString(BANNER_RESPONSE + language, response).apply();
    }

    private String restoreBannerLastHttpResponse(String language) {
        return bannerPref.getString(BANNER_RESPONSE + language, "");
    }

    /**
     * Reads the extra data stored for curLanguage. The arrays are replaced only when the JSON
     * array is non-empty, so an empty array keeps the previous values. Each restored image path
     * is set from the entry's "img" name, the name its file was saved under, so every image keeps
     * its own data.
     */
    private void restoreExtraParams() {
        String json = bannerPref.getString(BANNER_INFO_EXTRA_DATA + curLanguage, "");
        if (json.length() > 0) {
            JSONArray array;
            try {
                array = new JSONArray(json);
                int count = array.length();
                if (count > 0) {
                    bannerSns = new int[count];
                    bannerShares = new int[count];
                    bannerCallBack = new int[count];
                    bannerTitles = new String[count];
                    bannerContents = new String[count];
                    bannerSharePics = new String[count];
                    bannerWebUrl = new String[count];
                }
                for (int i = 0; i < count; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Only replaces paths that already exist; entries past the number of files on
                    // disk do not add paths.
                    if (obj.has("img") && bannerImgPath != null && i < bannerImgPath.length)
                        bannerImgPath[i] = buildImgFileSdPath(obj.getString("img"), curLanguage);
                    // JSONObject getters throw when a key is missing, and the catch then zeroes
                    // the three ints. A url read before the failing key stays set, and a missing
                    // url leaves the entry null.
                    try {
                        bannerWebUrl[i] = obj.getString("url");
                        bannerSns[i] = obj.getInt("sn");
                        bannerShares[i] = obj.getInt("share");
                        bannerCallBack[i] = obj.getInt("callback");
                    } catch (Exception e) {
                        bannerSns[i] = 0;
                        bannerShares[i] = 0;
                        bannerCallBack[i] = 0;
                    }
                    if (obj.has("title"))
                        bannerTitles[i] = obj.getString("title");
                    if (obj.has("content")) {
                        bannerContents[i] = obj.getString("content");
                    }
                    if (obj.has("share_pic")) {
                        bannerSharePics[i] = obj.getString("share_pic");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stored under the current language, which must be set before this call.
     */
    private void storeExtraParams(String params) {
        SharedPreferences.Editor ed = bannerPref.edit();
        ed.putString(BANNER_INFO_EXTRA_DATA + curLanguage, params);
        ed.commit();
    }

    /**
     * Produces dirForApp/banner_imgs/<language>/<fileName>, the same layout setImgFile copies
     * files into.
     */
    private String buildImgFileSdPath(String fileName, String language) {
        StringBuffer fileSdPath = new StringBuffer(fileUtils.dirForApp()).append("/").append(BANNER_FILE_PATH).append("/").append(language).append("/").append(fileName);
        return fileSdPath.toString();
    }

    public void initBannerImg(@NonNull String language, String isNew) {
        initBannerImg(language, isNew, false);
    }

    /**
     * Returns at once without external storage or while a request is in flight. The first call
     * shows the local banner; on failure the language folder and cache are wiped and a download is
     * forced. The refresh throttle is skipped when local display failed or boo is true. For
     * example, last=1000, now=1300, space=600 gives a gap of 300, which is less than 600, so it
     * returns; a zero or negative gap, as after a clock change, goes on to download.
     */
    public void initBannerImg(@NonNull String language, String isNew, boolean boo) {
        if (!FileUtils.hasSDCard()) {
            return;
        }
        if (bannerImgDownload.isDownloading) {
            return;
        }
        if (curLanguage == null) {
            curLanguage = language;
            boolean result = showLocalBanner();
            if (!result) {
                // Removing the broken files and setting the flag makes getImgFile download even
                // when the server response is unchanged.
                deleteImgFiles(getBannerFilePath(curLanguage));
                cleanImgCache();
                isShowLocalBannerFailed = true;
            } else {
                if (DEBUG)
                    Log.d(TAG, "Init BaseBannerImg success!");
            }
        }
        if (!isShowLocalBannerFailed && !boo) {
            int time = bannerPref.getInt(BANNER_LAST_REFRESH, 0);
            int curTime = (int) (System.currentTimeMillis() / 1000);
            int changeTime = curTime - time;
            if (DEBUG)
                Log.d(TAG, "banner_refresh_time,last=" + time + ",curTime=" + changeTime + ",bannerRefreshSpace="
                        + bannerRefreshSpace);
            if (changeTime > 0 && changeTime < bannerRefreshSpace) {
                return;
            }
        }
        bannerImgDownload.startDownLoadBannerImg(isNew, language, false);
    }

    /**
     * 广告栏通知：重复的sn 不再请求，即如果上一次更新的sn已经是当前sn，就不需要再刷新
     */
    public void initOrRefreshBanner(@NonNull String language, long snNum) {
        // A sequence number already completed by a finished request is ignored; the first call
        // shows local data, later ones only refresh.
        if (!FileUtils.hasSDCard()) {
            return;
        }
        if (lastRefreshSn == -1 || (lastRefreshSn != snNum)) {
            if (curLanguage == null) {
                initSnBanner(language, snNum);
            } else {
                refreshSnBanner(language, snNum);
            }
        }
    }

    /**
     * 刷新多语言banner图
     */
    final void refreshSnBanner(@NonNull String language, long version) {
        // If a request is running or a retry is already posted, only the newest number is kept in
        // postRefreshSn and retried after NORMAL_POST_REFRESH ms; earlier pending numbers are
        // dropped.
        curLanguage = language;
        if (!bannerImgDownload.isDownloading && !isPostedRefreshRunner) {
            curRefreshSn = version;
            bannerImgDownload.startDownLoadBannerImg("true", language, false);
        } else {
            postRefreshSn = version;
            postDelayRefreshBanner(NORMAL_POST_REFRESH);
        }
    }

    /**
     * 初始化当前显示的版本 同时刷新
     */
    private void initSnBanner(@NonNull String language, long snNum) {
        // Like the first-call branch of initBannerImg, but it always requests, with no time
        // throttle, and records the sequence number to send.
        curLanguage = language;
        curRefreshSn = snNum;
        boolean result = showLocalBanner();
        if (!result) {
            deleteImgFiles(getBannerFilePath(curLanguage));
            cleanImgCache();
            isShowLocalBannerFailed = true;
        } else {
            if (DEBUG)
                Log.d(TAG, "Init BaseBannerImg success!");
        }
        bannerImgDownload.startDownLoadBannerImg("true", language, false);
    }

    private static final int NORMAL_POST_REFRESH = 5000;

    /**
     * The flag allows only one pending retry at a time.
     */
    private void postDelayRefreshBanner(int time) {
        if (!isPostedRefreshRunner) {
            isPostedRefreshRunner = true;
            postDelayed(mPostRefreshBannerRunner, time);
        }
    }

    private Runnable mPostRefreshBannerRunner = new Runnable() {

        @Override
        public void run() {
            // The flag is cleared before refreshSnBanner runs so that it can post another retry if
            // a request is still in flight.
            isPostedRefreshRunner = false;
            if (curLanguage != null) {
                refreshSnBanner(curLanguage, postRefreshSn);
            }
        }
    };

    long postRefreshSn = -1;
    /**
     * 上一次完成请求的sn
     */
    private long lastRefreshSn = -1;
    /**
     * Sent as the sn request parameter when not -1, and copied to lastRefreshSn when a request
     * completes.
     */
    private long curRefreshSn = -1;

    /**
     * 完成了一次请求
     */
    private void doneOnceRequest() {
        // Called when the server data was unchanged or a download was shown, so the same sequence
        // number is skipped next time.
        lastRefreshSn = curRefreshSn;
    }

    /**
     * Lets initOrRefreshBanner request the last sequence number again.
     */
    public void clearLastSn() {
        lastRefreshSn = -1;
    }

    boolean isPostedRefreshRunner;

    /**
     * 从本地恢复并显示指定语言的banner
     */
    public void initBannerImg(@NonNull String lang) {
        // Used by the refresh broadcast. It only reloads what is on disk; on empty data or a
        // display failure curLanguage goes back to null, so the next init call takes the
        // first-time path again.
        curLanguage = lang;
        bannerImgPath = restoreBannerImgPath(curLanguage);
        restoreExtraParams();
        if (bannerImgPath != null && bannerImgPath.length > 0) {
            boolean result = dispayBannerInfo();
            if (!result) {
                curLanguage = null;
            }
        } else {
            curLanguage = null;
            notifyAdapter();
        }
    }

    /**
     * Order matters: the old paths' bitmaps are released and tracked for cleanup, then the paths
     * are read from disk, and only then restoreExtraParams remaps them by the stored image names.
     * No files means an empty pager refresh and a false result.
     */
    private boolean showLocalBanner() {
        boolean result = false;
        cleanImgCache();
        collectImgPath(bannerImgPath);
        bannerImgPath = restoreBannerImgPath(curLanguage);
        restoreExtraParams();
        if (bannerImgPath != null && bannerImgPath.length > 0) {
            result = dispayBannerInfo();
        } else {
            notifyAdapter();

        }
        return result;
    }

    /**
     * A single image is drawn as this view's own background with the pager hidden. The view-level
     * tag then holds the URL, and the tag_id1 tag holds position 0, which the click listener reads.
     */
    private boolean dispayBannerInfo() {
        boolean result = false;
        if (bannerImgPath.length == 1) {
            dismissViewPager();
            if (bannerWebUrl != null && bannerWebUrl.length > 0)
                setTag(bannerWebUrl[0]);
            setTag(R.string.tag_id1, Integer.valueOf(0));
            setOnClickListener(buildPagerClickListener());
            // The result is whatever bitmapUtils.display reports for the single file.
            result = bitmapUtils.display(this, bannerImgPath[0], decodeBitmapSize);
        } else {
            result = showViewPager();
        }
        return result;
    }

    private String getVersion() {
        StringBuffer version = new StringBuffer();
        try {
            Context context = getContext();
            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split(" ")[0];
            appVersion = appVersion.trim();
            float sv = Float.parseFloat(appVersion);
            int appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            version.append(sv).append(".").append(appVersionCode);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (DEBUG)
            Log.d(TAG, "app version is " + version);
        return version.toString();
    }

    /**
     * Null or empty input adds nothing.
     */
    private void collectImgPath(String[] path) {
        if (path != null && path.length > 0) {
            for (int i = 0; i < path.length; i++) {
                trashyImg.add(path[i]);
            }
        }
    }

    /**
     * Uses the current bannerImgPath, so it must run before that field is replaced.
     */
    private void cleanImgCache() {
        if (bannerImgPath != null) {
            for (String str : bannerImgPath) {
                bitmapUtils.clearCache(str);
                trashyImg.remove(str);
            }
        }
    }

    private void cleanTimePref() {
        bannerPref.edit().remove(BANNER_LAST_REFRESH).commit();
    }

    private void cleanBannerExtraData() {
        bannerPref.edit().remove(BANNER_INFO_EXTRA_DATA + curLanguage).commit();
    }

    /**
     * Stops any request and clears every tracked bitmap; the broadcast receiver is not
     * unregistered here and needs unRegistNotifyReceiver.
     */
    public void onDesdroy() {
        bannerImgDownload.stopDownload();
        if (trashyImg != null && trashyImg.size() > 0) {
            Iterator<String> iter = trashyImg.iterator();
            while (iter.hasNext()) {
                String str = iter.next();
                bitmapUtils.clearCache(str);
            }
        }
    }

    /**
     * Banner广告栏刷新通知
     */
    private static final String SF_NOTIFY_ALL_BANNER_REFRESH = "com.banner.notify.refresh";

    private boolean isRegistedRecerver;

    /**
     * Every registered banner, including the one that sent the broadcast, reloads from disk for
     * its own curLanguage.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentStr = intent.getAction();
            if (SF_NOTIFY_ALL_BANNER_REFRESH.equals(intentStr)) {
                initBannerImg(curLanguage);
            }

        }
    };

    /**
     * Pair each call with unRegistNotifyReceiver; the flag stops unregistering an instance that
     * was never registered.
     */
    public void registNotifyReceiver() {
        getContext().registerReceiver(receiver, new IntentFilter(SF_NOTIFY_ALL_BANNER_REFRESH));
        isRegistedRecerver = true;
    }

    public void unRegistNotifyReceiver() {
        if (isRegistedRecerver) {
            getContext().unregisterReceiver(receiver);
            isRegistedRecerver = false;
        }
    }

    /*************************************************************************************
     * banner 部分相关帮助方法和内部类实现
     *****************************************************************************************/

    class ViewPagerChangePoint implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * The pager index maps straight onto a dot index; setSelectedPoint ignores indexes outside
         * the dot count.
         */
        @Override
        public void onPageSelected(int index) {
            if (pagerPointView != null) {
                pagerPointView.setSelectedPoint(index);
            }
        }
    }

    /**
     * Two-stage pipeline on one handler: the HTTP reply arrives as message 0 and goes to
     * getImgFile, which starts the file downloads; their result arrives as 0xff and goes to
     * setImgFile. The arrays here hold the new data until setImgFile moves them into the view.
     */
    class BannerImgDownload {

        private static final int MESSAGE_WHAT_GETIMG_URL_DOWN = 0;

        private static final int MESSAGE_WHAT_GETIMG_FILE_DOWN = 0xff;

        private int sns[];

        private int shares[];
        private int callbacks[];

        private String titles[];

        private String contents[];

        private String sharePics[];

        private String[] downLoadUrls;

        private String[] fileNames;

        /**
         * Relative temp directory where files are downloaded before being copied into the language
         * folder.
         */
        private String tempPaths;

        private String[] webUrls;

        private String[] tempFilePaths;

        private DownloadFile downF;

        private boolean refreshTime = true;

        private String version;

        private String httpResponse;

        private String urlExtraData;

        /**
         * Set by setDownloadStart and cleared by setDownloadStop, or by the timeout runnable after
         * LOCAL_DOWNLOAD_TIMEOUT ms if no result arrives.
         */
        boolean isDownloading = false;
        // 强制重新下载
        private boolean isForcedDownload = false;

        private static final int LOCAL_DOWNLOAD_TIMEOUT = 60 * 1000;

        private Runnable downloadCancel;

        /**
         * Bound to the Looper of the thread that builds this view, so both callbacks run on that
         * thread and can touch views.
         */
        private Handler BannerHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_WHAT_GETIMG_URL_DOWN:
                        getImgFile(msg.getData());
                        break;
                    case MESSAGE_WHAT_GETIMG_FILE_DOWN:
                        setImgFile(msg.getData());
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        /**
         * Records the response, interval and version first. Empty extra data aborts and clears
         * curLanguage. An unchanged response with a working local banner ends the request and
         * marks its sequence number done. Otherwise one entry per server item is built and
         * DownloadFile is started into the temp directory.
         */
        final void getImgFile(Bundle bundle) {// 下载

            httpResponse = bundle.getString(BANNER_RESPONSE);
            urlExtraData = bundle.getString(BANNER_INFO_EXTRA_DATA);
            // Bundle.getInt returns 0 for a missing key.
            bannerRefreshSpace = bundle.getInt("checktime");
            version = bundle.getString("version");
            storeRefreshSpace(bannerRefreshSpace);
            if (TextUtils.isEmpty(urlExtraData)) {
                if (DEBUG)
                    Log.e(TAG, "check server banner info error!");
                curLanguage = null;
                setDownloadStop();
                return;
            }
            if (isShowLocalBannerFailed || isNeddToRefresh(httpResponse)) {
                isShowLocalBannerFailed = false;
                if (DEBUG)
                    Log.d(TAG, "start download banner img!");
            } else {
                setDownloadStop();
                if (DEBUG)
                    Log.d(TAG, "banner no need download!");
                doneOnceRequest();
                return;
            }
            @SuppressWarnings("unchecked")
            ArrayList<BannerImgDown> list = (ArrayList<BannerImgDown>) bundle.getSerializable("BannerImgDownList");
            if (list == null) {
                return;
            }
            int len = list != null ? list.size() : 0;
            if (len > 0) {
                // The suffix begins with an ampersand, so each down_url is expected to already
                // carry a query string.
                String endSuffix = buildBannerDownLoadUrlSuf();
                downLoadUrls = new String[len];
                webUrls = new String[len];
                fileNames = new String[len];
                sns = new int[len];
                shares = new int[len];
                callbacks = new int[len];
                titles = new String[len];
                contents = new String[len];
                sharePics = new String[len];
                tempPaths = getBannerFiltTempPath();
                for (int i = 0; i < len; i++) {
                    BannerImgDown tmp = list.get(i);
                    webUrls[i] = tmp.str_url;
                    fileNames[i] = tmp.str_img_name;
                    downLoadUrls[i] = tmp.down_url + endSuffix;
                    sns[i] = tmp.sn;
                    shares[i] = tmp.share;
                    callbacks[i] = tmp.callback;
                    titles[i] = tmp.title;
                    contents[i] = tmp.content;
                    sharePics[i] = tmp.share_pic;
                    if (DEBUG)
                        Log.d(TAG, "downLoadUrls[" + i + "]=" + downLoadUrls[i]);
                }
                if (downF == null) {
                    downF = new DownloadFile(getContext());
                }
                downF.startDownloadFiles(downLoadUrls, fileNames, tempPaths, BannerHandler);
            }
        }

        /**
         * Builds the query tail. For device serials 11 and 22 it gives
         * &version=V&dev_sn=11,22&system_version=OS&phone_type=HW, where V, OS and HW come from
         * SystemInfo; with no devices the dev_sn part is left out.
         */
        private String buildBannerDownLoadUrlSuf() {
            boolean isPhone = Config.getInstance(getContext()).getAirPlugIsPhoneUser();
            StringBuffer suf = new StringBuffer("&");
            SystemInfo info = SystemInfo.getInstance();
            ArrayList<Long> devSn = UserManager.getAllDevSn(isPhone);
            suf.append("version=").append(info.versionName).append("&");
            if (devSn.size() > 0) {
                suf.append("dev_sn=");
                int size = devSn.size();
                for (int i = 0; i < size; i++) {
                    suf.append(String.valueOf(devSn.get(i)));
                    if (i < size - 1) {
                        suf.append(",");
                    }
                }
                suf.append("&");
            }

            suf.append("system_version=").append(info.os).append("&phone_type=").append(info.hardware);

            return suf.toString();
        }

        /**
         * Clears the busy flag first. If any downloaded file is not a picture, the temp folder is
         * deleted and the current banner stays. Otherwise the old cache is released, the language
         * folder is rebuilt, and each temp path is copied to the same name under the language
         * folder, for example banner_imgs/temp/a.png to banner_imgs/en/a.png.
         */
        final void setImgFile(Bundle bundle) {
            setDownloadStop();
            if (bundle != null) {
                boolean result = bundle.getBoolean("DownloadFile.download_successfully");
                if (result) {
                    tempFilePaths = bundle.getStringArray("DownloadFile.imgs");
                    for (String str : tempFilePaths) {
                        boolean isPicture = bitmapUtils.isPicture(str);
                        if (!isPicture) {
                            deleteTempSDPath();
                            return;
                        }
                    }
                    cleanImgCache();
                    collectImgPath(bannerImgPath);
                    deleteBannerSDPath(curLanguage);
                    String absPath = new StringBuffer(fileUtils.getSDPATH()).append("/").append(fileUtils.dirForApp())
                            .append("/").append(getBannerFilePath(curLanguage)).toString();
                    FileUtils.createDir(absPath);
                    bannerImgPath = new String[tempFilePaths.length];
                    for (int i = 0; i < tempFilePaths.length; i++) {
                        bannerImgPath[i] = tempFilePaths[i].replace(BANNER_TEMP_DIR, curLanguage);
                        String fromPath = fileUtils.getAbsPath(tempFilePaths[i]);
                        String toPath = fileUtils.getAbsPath(bannerImgPath[i]);
                        FileUtils.fileCopy(fromPath, toPath);
                    }
                    deleteTempSDPath();
                    bannerWebUrl = webUrls;

                    bannerSns = sns;
                    bannerShares = shares;
                    bannerCallBack = callbacks;
                    bannerTitles = titles;
                    bannerContents = contents;
                    bannerSharePics = sharePics;
                    // On a display failure only the cache and the stored extra data are dropped,
                    // and version and response are not saved, so the next check downloads again.
                    // On success everything is persisted and other banners are told to reload.
                    boolean result2 = dispayBannerInfo();
                    if (!result2) {
                        cleanImgCache();
                        cleanBannerExtraData();
                    } else {
                        bannerInitLanguage = curLanguage;
                        bannerVersion = version;
                        storeBannerVersion(version);
                        storeExtraParams(urlExtraData);
                        storeBannerLastHttpResponse(httpResponse, bannerInitLanguage);
                        if (DEBUG)
                            Log.d(TAG, "refresh banner version is " + version);
                        if (DEBUG)
                            Log.d(TAG, "download and show banner img success!");
                        // refreshTime starts true and nothing here changes it, so every success
                        // stamps the time used by the throttle.
                        if (refreshTime) {
                            bannerPref.edit().putInt(BANNER_LAST_REFRESH, (int) (System.currentTimeMillis() / 1000))
                                    .commit();
                        }
                        //完成了一次刷新，记录本次的sn  确保下一次更新直接走缓存
                        doneOnceRequest();
                        getContext().sendBroadcast(new Intent(SF_NOTIFY_ALL_BANNER_REFRESH));
                    }
                } else {
                    if (DEBUG)
                        Log.d(TAG, "download banner img failed!");
                }
            }
        }

        /**
         * Ignored while a request is in flight. Any language other than en is sent as chinese. The
         * 60 s guard armed afterwards clears the busy flag if no reply ever arrives.
         */
        public void startDownLoadBannerImg(String isNew, String language, boolean force) {
            if (!isDownloading) {
                isForcedDownload = force;
                HttpPacket packet = HttpPacket.clone(getContext(), "GetBannerImg", BannerHandler);
                if (packet != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("isnew", isNew);
                    if (LANGUAGE_EN.equals(language)) {
                        bundle.putString("language", "english");
                    } else {
                        bundle.putString("language", "chinese");
                    }
                    if (curRefreshSn != -1) {
                        bundle.putString("sn", String.valueOf(curRefreshSn));
                    }
                    packet.makeSendBuffer(bundle);
                    packet.SendRequest("GET");
                    if (DEBUG)
                        Log.d(TAG, "start check banner download-url!");
                    setDownloadStart();// timeout--
                } else {
                    setDownloadStop();
                }
            }
        }

        /**
         * One runnable is reused; setDownloadStop removes it so an old timeout cannot clear a
         * later request.
         */
        protected void setDownloadStart() {
            if (downloadCancel == null) {
                downloadCancel = new Runnable() {
                    @Override
                    public void run() {
                        isDownloading = false;
                    }
                };
            }
            isDownloading = true;
            BannerHandler.postDelayed(downloadCancel, LOCAL_DOWNLOAD_TIMEOUT);
        }

        protected void setDownloadStop() {
            if (downloadCancel != null) {
                BannerHandler.removeCallbacks(downloadCancel);
            }
            isDownloading = false;
        }

        protected boolean isDownLoad() {
            return fileNames != null;
        }

        /**
         * Also cancels the file transfer, if one was created.
         */
        protected void stopDownload() {
            setDownloadStop();
            if (downF != null) {
                downF.stopTask();
            }
        }

    }

    /**
     * Does nothing before the pager exists.
     */
    private void notifyAdapter() {
        if (viewPagerAdapter != null) {
            viewPagerAdapter.notifyDataSetChanged();
            viewPagerAdapter.avoidThirdLoopBug();
        }
    }


    /**
     * Pages are the ImageViews themselves, so isViewFromObject is an identity check; the count
     * follows bannerImgPath.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerImgPath != null ? bannerImgPath.length : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (DEBUG) {
                Log.d(TAG, "LoopViewPager destroyItem position=" + position);
            }
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (DEBUG) {
                Log.d(TAG, "LoopViewPager instanItem position=" + position);
            }
            String path = bannerImgPath != null && bannerImgPath.length > position ? bannerImgPath[position] : null;
            String webUrl = bannerWebUrl != null && bannerWebUrl.length > position ? bannerWebUrl[position] : null;
            View view = buildPagerChild(path, webUrl, position, true);
            // The new page is added at child index 0 of the pager container.
            container.addView(view, 0);
            return view;
        }

        /**
         * Acts only when there are exactly three pages and the pager holds five children: every
         * tagged ImageView has its image reloaded from the path at its stored position. It runs
         * right after notifyDataSetChanged in notifyAdapter.
         */
        public void avoidThirdLoopBug() {
            int count = getCount();
            int temp = viewPager.getChildCount();
            if (count == 3 && temp == 5) {
                temp = viewPager.getChildCount();
                for (int i = 0; i < temp; i++) {
                    View view = viewPager.getChildAt(i);
                    if (view.getTag(R.string.tag_id1) != null) {
                        int index = (Integer) view.getTag(R.string.tag_id1);
                        if (view instanceof ImageView) {
                            String path = null;
                            if (bannerImgPath != null && bannerImgPath.length == 3) {
                                path = bannerImgPath[index];
                            }
                            if (path != null) {
                                bitmapUtils.display(view, path, decodeBitmapSize);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Passed to setOffscreenPageLimit in initViewPager.
     */
    private static final int PAGER_LIMIT_CHACH = 5;

    /**
     * Fills the space under the banner. For example, a container of 1600 px minus a 450 px banner
     * gives 1150; if that is zero or less, it uses screen height minus action bar minus banner,
     * such as 1920-168-450 = 1302. When the config says the list is in a tab page, the tab size is
     * subtracted too.
     */
    public View buildEmptyDispalyView(final ListView lv, final String clickReason, final View.OnClickListener click) {
        View v = getLayoutInflater().inflate(R.layout.liststyle_empty_list_item, lv, false);
        if (clickReason != null) {
            TextView tv = (TextView) v.findViewById(R.id.TextView_page_equipment_list_no_content);
            tv.setText(clickReason);
        }
        if (click != null) {
            v.findViewById(R.id.RelativeLayout_page_equipment_list_no_content).setOnClickListener(click);
        }
        ViewGroup.LayoutParams localLayoutParams = v.getLayoutParams();
        if (localLayoutParams != null) {
            SystemInfo info = SystemInfo.getInstance();
            localLayoutParams.height = info.containerHeight - getBannerViewHeight();
            if (localLayoutParams.height <= 0) {
                localLayoutParams.height = info.heightPx - info.actionBarHeight - getBannerViewHeight();
            }
            if (Config.getInstance(getContext()).isWujiaListInTabPage()) {
                localLayoutParams.height = localLayoutParams.height
                        - getResources().getDimensionPixelSize(R.dimen.custom_tab_size);
            }
            v.setLayoutParams(localLayoutParams);
        }
        return v;
    }

    private LayoutInflater getLayoutInflater() {
        return (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 一些通用帮助方法
     */
    protected String img2Path(String defImg) {
        // Prefixes the external storage root to a relative path.
        return new StringBuffer(fileUtils.getSDPATH()).append("/").append(defImg).toString();
    }

    /**
     * 文件相关操作
     */
    private String getBannerFilePath(String language) {
        // Relative path banner_imgs/<language>, used under the app directory for deleting and
        // creating the folder.
        return new StringBuffer(BANNER_FILE_PATH).append("/").append(language).toString();
    }

    private String getBannerFiltTempPath() {
        return new StringBuffer(BANNER_FILE_PATH).append("/").append(BANNER_TEMP_DIR).toString();
    }

    /**
     * Built from the static FileUtils.dirForAppFile, unlike buildImgFileSdPath, which uses the
     * instance dirForApp.
     */
    private String getBannerSDPath(String language) {
        StringBuffer temp = new StringBuffer();
        String relativePath = temp.append(FileUtils.dirForAppFile()).append("/").append(BANNER_FILE_PATH).append("/")
                .append(language).toString();
        return relativePath;
    }

    private boolean deleteBannerSDPath(String language) {
        Log.d(TAG, "delete banner dir lang=" + language);
        String path = getBannerSDPath(language);
        boolean result = fileUtils.deleteSDdir(path);
        return result;
    }

    /**
     * Removes the whole temp download folder, after a copy or after a rejected file.
     */
    private boolean deleteTempSDPath() {
        boolean result = fileUtils.deleteSDdir(fileUtils.dirForApp() + "/" + getBannerFiltTempPath());
        return result;
    }


    /**
     * 指示当前页的小圆点视图
     */
    class PagerPoint extends View {
        /**
         * Dots are centred at this fraction of the view height, 90% down.
         */
        private float positionY = 0.9f;
        private int selectedColor = 0xff0080ff;
        private int normalStrokeColor = 0xff808080;
        private int normalColor = 0xffffffff;
        /**
         * These three start as dp values and init converts them to pixels.
         */
        private int strokeSize = 2;
        private int pointSize = 4;
        private int spaceSize = 6;
        private int pointNum = 0;

        public PagerPoint(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Scales by density with rounding: at density 3, stroke 2 becomes 6, point 4 becomes
            // 12, and space 6 becomes 18 px.
            strokeSize = Math.round(dm.density * strokeSize);
            pointSize = Math.round(dm.density * pointSize);
            spaceSize = Math.round(dm.density * spaceSize);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(selectedColor);
            mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(strokeSize);
            mStrokePaint.setColor(normalColor);
        }

        /**
         * 当前选中的点
         */
        private int curSelected = 0;

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // Nothing is drawn for zero or one page, or when the selection is outside the count.
            if (width == 0 || height == 0 || pointNum <= 1 || curSelected >= pointNum) {
                return;
            }
            canvas.save();
            canvas.translate(0, height * positionY);
            drawPoints(canvas, width);
            canvas.restore();
        }

        private Paint mPaint;
        private Paint mStrokePaint;

        /**
         * Centres the row: with 3 dots of radius 12 and a gap of 18, the total width is
         * 3*2*12+2*18 = 108 and the stride is 42. On a 1080 px width the first centre is
         * (1080-108)/2+12 = 498, then 540 and 582.
         */
        private void drawPoints(Canvas canvas, int width) {
            int circle = 2;
            int allWidth = pointNum * circle * pointSize + (pointNum - 1) * spaceSize;
            int strideSize = circle * pointSize + spaceSize;
            canvas.save();
            canvas.translate((width - allWidth) / 2 + pointSize, 0);
            for (int i = 0; i < pointNum; i++) {
                if (i != curSelected) {
                    // The unselected dots reuse the stroke paint switched to a fill in
                    // normalColor; the selected dot uses mPaint in selectedColor.
                    mStrokePaint.setStyle(Paint.Style.FILL);
                    mStrokePaint.setColor(normalColor);
                    canvas.drawCircle(0, 0, pointSize, mStrokePaint);
                } else {
                    mPaint.setColor(selectedColor);
                    canvas.drawCircle(0, 0, pointSize, mPaint);
                }
                canvas.translate(strideSize, 0);
            }
            canvas.restore();
        }

        /**
         * These setters store raw values without density scaling or a redraw, so they take effect
         * on the next draw.
         */
        public void setSelectedColor(int color) {
            this.selectedColor = color;
        }

        public void setNormalStrokeColor(int color) {
            this.normalStrokeColor = color;
        }

        public void setNormalColor(int color) {
            this.normalColor = color;
        }

        /**
         * 空心小圆点笔画宽度
         */
        public void setStrokeSize(int size) {
            this.strokeSize = size;
        }

        public void setPointSize(int size) {
            this.pointSize = size;
        }

        public void setSpaceSize(int size) {
            this.spaceSize = size;
        }

        /**
         * Negative counts are ignored, and a selection outside the new count is reset to 0 before
         * redrawing.
         */
        public void setTotalPointNum(int num) {
            if (num >= 0) {
                pointNum = num;
            }
            if (curSelected >= pointNum) {
                curSelected = 0;
            }
            invalidate();
        }

        /**
         * Out-of-range indexes are ignored and cause no redraw.
         */
        public void setSelectedPoint(int point) {
            if (point >= 0 && point < pointNum) {
                curSelected = point;
                invalidate();
            }
        }

    }
}
