/*
 * Shows per-category device statistics as an endlessly cycling auto-scroll pager with one page per
 * category that has devices, or a single placeholder page when none do. doCount fills inherited
 * counters from every user's master devices and gateway-attached RF slaves; refreshUI copies them
 * into PagerHolder pages, rebuilds the shared page list and compares per-category BitSet flags
 * from before and after to choose between a new CyclicStatAdapter and a plain notify.
 * onPageSelected tracks mCurShowData, and a touch released inside the circle opens the add-device
 * flow or that category's device list.
 */
package com.galmevo.deviceslist.statistic;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.viewpager.AutoScrollViewPager;
import com.galmevo.airplug.NewScanDevActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class DevStatisticNewFragment extends BaseStatisticFragment implements ViewPager.OnPageChangeListener {
    /**
     * Passed by reference to every CyclicStatAdapter, so updateData clearing and refilling it in
     * place changes what the current adapter shows.
     */
    private List<PagerHolder> mPagers = new ArrayList<>();
    private CyclicStatAdapter mPagerAdapter;
    /**
     * One bit per FLAG_ index, set for each category that got a page plus FLAG_NO_DEV for the
     * placeholder; refreshUI compares it across an update to detect a change in the page set.
     */
    private BitSet mPagerFlag;

    private PagerHolder mTempCtrlPager;
    private PagerHolder mSecurityPager;
    private PagerHolder mLightingPager;
    private PagerHolder mOtherDevPager;
    private PagerHolder mCurShowData;

    private AutoScrollViewPager mAutoScrollPager;

    CircleWaveView mWaveAnim;
    ImageView mIvArrowAbove, mIvArrowBelow;
    Animation mArrowAboveAnim, mArrowBelowAnim;

    /**
     * Bit indexes into mPagerFlag; FLAG_MAX is how many indexes refreshUI snapshots.
     */
    private static final int FLAG_TEMP_CTRL = 0;
    private static final int FLAG_SECURITY  = 1;
    private static final int FLAG_LIGHTING  = 2;
    private static final int FLAG_OTHER_DEV = 3;
    private static final int FLAG_NO_DEV    = 4;
    private static final int FLAG_MAX       = 5;

    /**
     * Both in milliseconds: SCROLL_SPACE is the pager's interval between page turns,
     * SCROLL_START_DELAY the wait before scrolling starts on a newly set adapter.
     */
    private static final int SCROLL_SPACE = 3000;
    private static final int SCROLL_START_DELAY = 3000;
    private static final int PAGER_CACHE = 0;
    private static final int SCROLL_FACTORY = 10;

    private int mCircleRaduis;
    int mCenterX, mCenterY;

    public static DevStatisticNewFragment createNewInstance() {
        return new DevStatisticNewFragment();
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_dev_statistic_new;
    }

    @Override
    protected void initSubView() {
        Resources resources = getResources();

        // Radius in pixels of the touch circle, used by onMaskTouch to decide whether a released
        // touch is a click.
        mCircleRaduis = resources.getDimensionPixelSize(R.dimen.main_dev_list_statistic_wave_circle_r);

        mWaveAnim = (CircleWaveView) findViewById(R.id.cwv_circle_wave);

        // 自动滚动 ViewPager 控件
        mAutoScrollPager = (AutoScrollViewPager) findViewById(R.id.cwv_dev_statistic_auto_scroll_pager);
        mAutoScrollPager.setOffscreenPageLimit(PAGER_CACHE);
        mAutoScrollPager.setAutoScrollDurationFactor(SCROLL_FACTORY);
        mAutoScrollPager.setInterval(SCROLL_SPACE);
        mAutoScrollPager.setSlideBorderMode(1);
        mAutoScrollPager.setCycle(true);
        mAutoScrollPager.setPageTransformer(true, new AlphaPageTransformer());
        mAutoScrollPager.setOnPageChangeListener(this);

        mIvArrowAbove = (ImageView) findViewById(R.id.iv_anim_arrow_up);
        mIvArrowBelow = (ImageView) findViewById(R.id.iv_anim_arrow_down);

        mIvArrowAbove.setColorFilter(resources.getColor(R.color.white));
        mIvArrowBelow.setColorFilter(resources.getColor(R.color.white));

        mArrowAboveAnim = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_above_alpha_anim);
        mArrowBelowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_below_alpha_anim);

        mIvArrowAbove.startAnimation(mArrowAboveAnim);
        mIvArrowBelow.startAnimation(mArrowBelowAnim);

        mIvArrowAbove.postDelayed(mArrowAnimRunnable, 2000);

        // 延时获取点击遮罩的大小
        mWaveAnim.postDelayed(mGetSizeRunnable, 20);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    /**
     * Folds the virtual pager position back into mPagers the same way the adapter does; with three
     * pages, position 10 selects 10 % 3 = 1.
     */
    @Override
    public void onPageSelected(int position) {
        // 根据滚动到的位置赋值
        mCurShowData = mPagers.get(position % mPagers.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void initData() {
        super.initData();

        // mPagerAdapter stays null until refreshUI builds one, so the first refreshUI always
        // creates an adapter whatever these initial flags say.
        mPagerFlag = new BitSet();
        mPagerFlag.clear();

        mTempCtrlPager = new PagerHolder(
                getString(R.string.dev_stat_type_temp_ctrl),
                getString(R.string.dev_stat_temp_ctrl_format)
        );
        mSecurityPager = new PagerHolder(
                getString(R.string.dev_stat_type_security),
                getString(R.string.dev_stat_security_format)
        );
        mLightingPager = new PagerHolder(
                getString(R.string.dev_stat_type_lighting),
                getString(R.string.dev_stat_lighting_format)
        );
        mOtherDevPager = new PagerHolder(
                getString(R.string.dev_stat_type_other_dev),
                getString(R.string.dev_stat_other_dev_format)
        );

        mPagers.add(mTempCtrlPager);
        mPagers.add(mSecurityPager);
        mPagers.add(mLightingPager);
        mPagers.add(mOtherDevPager);

        mPagerFlag.set(FLAG_TEMP_CTRL);
        mPagerFlag.set(FLAG_SECURITY);
        mPagerFlag.set(FLAG_LIGHTING);
        mPagerFlag.set(FLAG_OTHER_DEV);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll is resumed only when there is more than one page to cycle through; a single
        // page stays fixed.
        if (isAttached() && mPagers.size() > 1) {
            mAutoScrollPager.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mAutoScrollPager.stopAutoScroll();
    }

    /**
     * 实现基类中抽象方法
     * 统计设备数量
     */
    @Override
    protected void doCount() {
        // The inherited counters are reset before the walk, so each call recounts every user from
        // scratch.
        ArrayList<UserInfo> userList = UserManager.sharedUserManager().getAllUserInfo();

        mSecurityCnt.reset();
        mTempCtrlCnt.reset();
        mLightingCnt.reset();
        mOtherDevCnt.reset();

        for (UserInfo user : userList) {
            DevInfo master = user.getMasterDeviceInfo();
            if (master == null) {
                // 没有父设备
                continue;
            }
            WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(master);
            if (dev == null) {
                continue;
            }
            // 处理父设备
            count(dev, master);
            if (dev instanceof RFGWDev) {
                UserInfo[] slaves = DevInfo.buildRFSlaveVirtualUserInfos(user);
                if (slaves != null) {
                    // 处理子设备
                    for (UserInfo slave : slaves) {
                        // Each slave is counted only if it has device info, a known device type
                        // and a state accepted by slaveBelongsGateway.
                        DevInfo slaveInfo = slave.getMasterDeviceInfo();
                        if (slaveInfo == null) {
                            continue;
                        }
                        WuDev slaveDev = ShareData.getDevTypeCallback().getDevTypeClass(slaveInfo);
                        if (slaveDev == null) {
                            continue;
                        }
                        // 只统计网关中下挂的子设备
                        if (slaveBelongsGateway(slaveInfo.obj_status)) {
                            // 处理子设备
                            count(slaveDev, slaveInfo);
                        }
                    }
                }
            }
        }

        // Records when counting finished; this method does not update the pages, which is left to
        // refreshUI.
        mLastRefreshTime = System.currentTimeMillis();
    }

    public boolean slaveBelongsGateway(int state) {
        // True only for obj_status values 2, 3 and 6; slaves in any other state are left out of
        // every category.
        return (state == 2 ||
                state == 3 ||
                state == 6);
    }

    /**
     * 统计计数
     *
     */
    private void count(WuDev dev, DevInfo info) {
        if (dev == null || info == null) {
            return;
        }

        // Categories differ in what counts as working: type 1 needs online and defence on, type 2
        // online and open, type 3 only online, type 4 online and running; each counter receives
        // the device sn, and other types are skipped.
        int appliType = dev.getAppliType();
        if (appliType == 1) {
            // 安防子类型设备
            mSecurityCnt.addTotal(info.sn);
            if (info.isDevOnline() && dev.isDevDefence(info)) {
                mSecurityCnt.addWorking(info.sn);
            }
        } else if (appliType == 2) {
            // 温控子类型设备
            mTempCtrlCnt.addTotal(info.sn);
            if (info.isDevOnline() && dev.isDevOpen(info)) {
                mTempCtrlCnt.addWorking(info.sn);
            }
        } else if (appliType == 3) {
            // 灯设备
            mLightingCnt.addTotal(info.sn);
            if (info.isDevOnline()) {
                mLightingCnt.addWorking(info.sn);
            }
        } else if (appliType == 4) {
            // 小家电子类型设备
            mOtherDevCnt.addTotal(info.sn);
            if (info.isDevOnline() && dev.isDevRunning(info)) {
                mOtherDevCnt.addWorking(info.sn);
            }
        }
    }

    private void updateData() {
        mSecurityPager.updateData(mSecurityCnt);
        mTempCtrlPager.updateData(mTempCtrlCnt);
        mLightingPager.updateData(mLightingCnt);
        mOtherDevPager.updateData(mOtherDevCnt);

        // Rebuilds the page list from nothing each time, in the fixed order temperature control,
        // security, lighting, other, keeping only categories whose total is above zero.
        mPagers.clear();
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
        // 确定添加类型的先后顺序
        if (mTempCtrlPager.hasDev()) {
            // Flag bits are only set here, never cleared, so mPagerFlag must be cleared beforehand
            // for it to reflect just the pages added now, as refreshUI does.
            mPagers.add(mTempCtrlPager);
            mPagerFlag.set(FLAG_TEMP_CTRL);
        }
        if (mSecurityPager.hasDev()) {
            mPagers.add(mSecurityPager);
            mPagerFlag.set(FLAG_SECURITY);
        }
        if (mLightingPager.hasDev()) {
            mPagers.add(mLightingPager);
            mPagerFlag.set(FLAG_LIGHTING);
        }
        if (mOtherDevPager.hasDev()) {
            mPagers.add(mOtherDevPager);
            mPagerFlag.set(FLAG_OTHER_DEV);
        }
        // With no devices at all, a single empty placeholder page is shown and FLAG_NO_DEV marks
        // it, so moving between some and no devices always changes the flags.
        if (mPagers.isEmpty()) {
            PagerHolder noDevPager = new PagerHolder("", "");
            noDevPager.setEmpty();
            mPagers.add(noDevPager);
            mPagerFlag.set(FLAG_NO_DEV);
        }
    }

    /**
     * 实现基类中的抽象方法
     * 刷新界面
     */
    @Override
    protected void refreshUI() {
        if (!isAttached()) {
            return;
        }

        // Snapshots the flags before the update so the page set can be compared afterwards.
        int [] flagBefore = new int[FLAG_MAX];
        for (int i = 0; i < FLAG_MAX; i++) {
            flagBefore[i] = mPagerFlag.get(i) ? 1 : 0;
        }
        mPagerFlag.clear();

        // 刷新每页数据
        updateData();

        int [] flagAfter = new int[FLAG_MAX];
        for (int i = 0; i < FLAG_MAX; i++) {
            flagAfter[i] = mPagerFlag.get(i) ? 1 : 0;
        }

        // 判断适配器是否重新建立
        if (mPagerAdapter == null || isChangeCommunity || isPagerDataChanged(flagBefore, flagAfter)) {
            // A new adapter is made when none exists, when isChangeCommunity is set, or when any
            // flag differs; e.g. temperature control and security pages before and only security
            // after differ at bit 0, so the pager gets a fresh adapter.
            mPagerAdapter = null;
            mPagerAdapter = new CyclicStatAdapter(getContext(), mPagers);
            mAutoScrollPager.setAdapter(mPagerAdapter);
            if (mPagers.size() > 1) {
                // 停留 3s 后自动滚动
                mAutoScrollPager.startAutoScroll(SCROLL_START_DELAY);
            }
        } else {
            // 显示的页面没有变化, 只刷新当前界面
            mPagerAdapter.notifyDataSetChanged();
        }

        // 只有一页时固定显示该页并停止滚动
        if (mPagers.size() == 1) {
            // Sets mCurShowData directly so a click acts on the one page even when no page
            // selection event arrives.
            mCurShowData = mPagers.get(0);
            mAutoScrollPager.stopAutoScroll();
        }
    }

    /**
     * 判断显示页面是否发生改变
     *
     */
    private boolean isPagerDataChanged(int[] flagBefore, int[] flagAfter) {
        // Returns true at the first index where the snapshots differ; counts changing inside a
        // category whose page stays do not count as a change.
        for (int i = 0; i < FLAG_MAX; i++) {
            if (flagAfter[i] != flagBefore[i]) {
                return true;
            }
        }
        return false;
    }

    /*
     *
     * 被遮挡事件
     */
    public void onCovered(boolean is_covered) {
        if (is_covered) {
            // 停止波纹动画
            mWaveAnim.stopWaveAnim();
        } else {
            // 开启波纹动画
            mWaveAnim.startWaveAnim();
        }
    }

    public boolean onMaskTouch(MotionEvent event, int x, int y) {
        // Distance from the circle centre found by mGetSizeRunnable, so x and y must be screen
        // coordinates; e.g. centre (100,100) and a release at (130,140) give 50, a click if the
        // radius is at least 50.
        int dx = Math.abs(x - mCenterX), dy = Math.abs(y - mCenterY);
        double len = Math.sqrt(dx * dx + dy * dy);
        boolean result = true;

        // ACTION_DOWN returns true wherever it lands; ACTION_UP inside the circle clicks and
        // returns true; every other case returns false.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            if (event.getAction() == MotionEvent.ACTION_UP && len <= mCircleRaduis) {
                onCircleClick();
            } else {
                result = false;
            }
        }

        return result;
    }

    /*
     *
     * 圆形点击事件
     *
     */
    private void onCircleClick() {
        // Nothing happens before a page has been selected or pinned by refreshUI.
        if (mCurShowData == null) {
            return;
        }
        // 无设备时跳转到添加设备界面, 否则跳转到相应的设备列表界面
        if (mCurShowData.isEmpty) {
            // The scan page is used only when linkage is supported and DevUtils.hasNewS3GwDev() is
            // true; otherwise the smart config page opens.
            if (Config.getInstance(getContext()).is_support_linkage && DevUtils.hasNewS3GwDev()) {
                Bundle bundle = new Bundle();
                // The linkage home has no user handle: 0, as its "+" menu passes.
                bundle.putInt("handle", 0);
                UIHelper.showPage(getContext(), NewScanDevActivity.class, bundle);
            } else {
                UIHelper.showSmartConfigPage(getActivity(), 0);
            }
        } else {
            // Category pages open the common device list titled with the category text and given
            // the collected sns, only when both the data and its sn list exist.
            if (mCurShowData.mData != null && mCurShowData.mData.allSns != null) {
                UIHelper.showCommDevListPage(getActivity(), mCurShowData.mTypeDesc, mCurShowData.mData.allSns);
            }
        }
    }

    /*
     *
     * 自动滚动 ViewPager 中每页显示的数据
     */
    public class PagerHolder {
        /**
         * Non-static because its constructor reads strings through the fragment's getString.
         */
        BaseStatisticFragment.StatData mData;
        String mFormat;
        String mTotalFormat;
        String mTypeDesc;
        String mNoDevTips;

        boolean isEmpty = false;

        /**
         * Type text and working-count format come from the caller; the total format and no-device
         * tip are the same resource strings for every page.
         */
        public PagerHolder(String type, String format) {
            mData = new BaseStatisticFragment.StatData();
            mTypeDesc = type;
            mFormat = format;
            mTotalFormat = getString(R.string.dev_stat_total_format);
            mNoDevTips = getString(R.string.dev_statistic_no_dev);
        }

        public void updateData(BaseStatisticFragment.StatData data) {
            if (data != null) {
                mData.update(data);
            }
        }

        /**
         * A page is shown only when its category total is above zero.
         */
        public boolean hasDev() {
            return (mData != null && mData.total > 0);
        }

        public void setEmpty() {
            isEmpty = true;
        }
    }

    /*
     *
     * 箭头闪烁动画, 每 2s 重复一次
     *
     */
    private Runnable mArrowAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mIvArrowAbove.startAnimation(mArrowAboveAnim);
            mIvArrowBelow.startAnimation(mArrowBelowAnim);
            // 继续执行
            mIvArrowAbove.postDelayed(this, 2000);
        }
    };

    /*
     *
     * 获取 Circle 在屏幕中的位置
     *
     */
    private Runnable mGetSizeRunnable = new Runnable() {
        @Override
        public void run() {
            int location[] = {0, 0};
            mWaveAnim.getLocationOnScreen(location);
            // Centre in screen coordinates is the top-left corner plus half the size; e.g. left 40
            // and width 200 give 140. Until this runs, 20 ms after initSubView, both centre values
            // stay 0.
            mCenterX = location[0] + mWaveAnim.getWidth()  / 2;
            mCenterY = location[1] + mWaveAnim.getHeight() / 2;
        }
    };
}
