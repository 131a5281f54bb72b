/*
 * Base settings screen for one device, either a Wi-Fi module or a ZigBee node (slave), shown as a
 * list of items. onCreate reads the handle and sn from the launching intent and looks up the
 * matching device record. refreshUI then rebuilds the list from the subclass's onProvideItems
 * plus, when isAddCommItems is true, a shared device-info item and an upgrade item. Subclasses
 * supply the items, the UI type, the extra parsing and the per-screen parameters, and send
 * commands by overriding doSendCmd, which cmdHandler reaches through doFirst and doLast. Device
 * events arrive in CallbackHandler, which rechecks status and asks cmdHandler to refresh, leading
 * back to refreshUI.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 抽象类: 用于各个智能设备和Wifi设备的设置项相关的Activity实现
 */
public abstract class BaseSmartSettingsActivity extends BaseActivity {
    /**
     * Stored in mUiType from obtainUIType; nothing in this class branches on the value.
     */
    public enum UIType {
        SMART_EPLUG,
        SMART_CURTAIN,
        SMART_MAGNETIC,
        SMART_LOCK,
        SMART_LEDELIGHT,
        SAMRT_SCENE,
        SMART_GATEWAY,
        SMART_AIRPLUG,
        SMART_SECURITY,
        SMART_RFLIGHT,
        //Remebe add SMART_MAX at last
        SMART_MAX
    }

    /** 文字提示tips */
    private TextView mTxtTips = null;
    /** list view对象 */
    private ListView mLvSettings = null;
    /** 背景色所用View */
    private LinearLayout mLlContent = null;
    /** 抽象的界面Item适配器 */
    private SmartSettingAdapter mAdapter = null;
    /** 设备Handle */
    public int mHandle = 0;
    /** 设备的sn */
    protected long mSn = 0L ;
    /**
     * Assigned once in onCreate and not read anywhere else in this class.
     */
    private UIType mUiType = null;
    /** 解析Extra的数据 */
    protected Bundle mBundle = null;
    /** true：当前管理对象是WIFI模块 false：是ZigBee节点 */
    boolean mIsWifiDev = true;
    /** WIFI模块结构体 */
    protected DevInfo devInfo = null;
    /** ZigBee模块结构体 */
    protected Slave slaveInfo = null;
    /** 当前Activity的对象 */
    public BaseSmartSettingsActivity mActivity = null;
    /** 列表项的源数据*/
    private List<SmartSettingsItem> mDataSouce = null;
    /** true: 有新版本 false: 无新版本 */
    private boolean mHasNewVersion = false;
    /** 更新的百分比 */
    private int mUpdateProgress = 100;

    /**
     * doFirst and doLast both route to doSendCmd and differ only in the isFirst flag. doRefresh
     * rebuilds the whole list and header through refreshUI. onCreate binds the handler to mHandle
     * before the first refresh.
     */
    public CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doFirst(int cmd, Object curObject) {
            doSendCmd(cmd, curObject, true );
        }

        @Override
        public void doLast(int cmd, Object curObject) {
            doSendCmd(cmd, curObject, false );
        }

        @Override
        public void doRefresh() {
            refreshUI();
        }

    };

    //region Activity框架
    /**
     * Activity的创建函数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mActivity = this;
        // 1, 取handle等信息，取不到则提示离线
        if (!getExtraData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        // obtainDevFlag and obtainUIType run after obtainExtrasData has already been called, so
        // overrides may depend on values parsed from the extras.
        mIsWifiDev = obtainDevFlag();
        mUiType = obtainUIType();
        // 2, 设置View布局
        setContentView(R.layout.activity_smart_settings);
        cmdHandler.setSlaveHandle(mHandle);
        // 3, 重置UI参数
        initUIParams();
        // 4, 初始化数据, listview的相关
        mDataSouce = new ArrayList<>();

        // 5, 获取当前界面的设备信息
        if (mIsWifiDev) {
            // mHasNewVersion is only read from the record when both devInfo and its upInfo exist.
            // Otherwise it stays false, and the upgrade item shows the plain version entry.
            devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
            if (null != devInfo && null != devInfo.upInfo) {
                mHasNewVersion = devInfo.isUpgradeRead();
            }
        } else {
            // The slave path leaves devInfo null at this point. A subclass that calls
            // initDefaultSlaveInfo later copies the slave's dev_info into devInfo.
            slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        }
        // 6, 刷新界面
        refreshUI();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mLvSettings = (ListView) subFindViewById(R.id.lv_smart_settings);
        mLlContent = (LinearLayout) subFindViewById(R.id.ll_smart_setting_content);
        // 设置背景颜色
        int resId = obtainBackgroundColorRes();
        if (0 != resId) {
            // A return of 0 from obtainBackgroundColorRes keeps the layout's own background.
            mLlContent.setBackgroundColor(getResources().getColor(resId));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 每次Start时刷新设备在线状态
        if (null != devInfo) {
            // The status check runs only when a Wi-Fi record was found in onCreate, or devInfo was
            // set by a subclass. It uses event 0, the same value refreshUI passes.
            checkStatus(0, devInfo.handle, devInfo);
        }
    }


    /**
     * 当前界面是否为wifi设备
     */
    protected boolean obtainDevFlag() {
        // 默认为Wifi模块
        return true;
    }

    //endregion

    //region 提供给子类的相关接口

    /**
     * 重置部分参数值
     */
    protected abstract void initUIParams();

    /**
     * 命令处理的首次/末次回调
     * @param cmd 命令的key
     * @param curObject 命令附带的对象
     * @param isFirst true: 首次回调 false: 末次回调
     */
    protected void doSendCmd(int cmd, Object curObject, boolean isFirst) {
        // The default only logs the call; subclasses override it to act on cmd and curObject.
        Log.Activity.i("send cmd, key:"+ cmd +",obj:"+ curObject +",isFirst:"+isFirst);
    }

    /**
     * 定义列表界面顶部的Tips
     */
    protected String obtainListHead() {
        return null;
    }

    /**
     * UI的样式
     */
    protected abstract UIType obtainUIType();

    /**
     * 重置背景色的id
     * 默认为浅灰色
     */
    protected int obtainBackgroundColorRes() {
        return R.color.light_grey;
    }

    /**
     * 必须在获取自己界面的扩展资料前，调用此函数，以确保拿到一个有效的WIFI模块结构体
     */
    protected boolean initDefaultDevInfo() {
        // Replaces both devInfo and the sn taken from the intent with the looked-up record. On a
        // failed lookup the screen finishes and false is returned, so the caller should stop its
        // own setup.
        devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);

        if (null == devInfo) {
            AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
            finish();

            return false ;
        }

        mSn = devInfo.sn;
        return true ;
    }

    /**
     * 必须在获取自己界面的扩展资料前，调用此函数，以确保拿到一个有效的Slave结构
     */
    protected boolean initDefaultSlaveInfo() {
        slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);

        if (null == slaveInfo) {
            AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
            finish();
            return false;
        }

        // Taking devInfo from the slave lets the reboot item and the status checks, which read
        // devInfo, also work for a ZigBee node.
        devInfo = slaveInfo.dev_info;
        mSn = slaveInfo.sn;
        return true;

    }

    /**
     * 是否需要添加若干公用条目,例如设备信息和设备升级
     */
    protected abstract boolean isAddCommItems();

    /**
     * 需要提供各个界面的设置项内容
     */
    protected abstract ArrayList<SmartSettingsItem> onProvideItems();

    //endregion

    //region 工具

    protected void gotoPage(Class<?> c, Bundle data){
        Intent intent = new Intent(mActivity, c);
        // putExtras runs after this line, so a "handle" key inside data overrides mHandle.
        intent.putExtra("handle",mHandle);
        if (data != null) {
            intent.putExtras(data);
        }
        mActivity.startActivity(intent);
    }

    //endregion

    //region Item条目选中处理: 复用的条目提供部分条目的构建以及相应监听事件的处理

    /**
     * 设备重启
     */
    protected SmartSettingsItem<String> obtainRebootItem() {
        return SmartSettingsItem.buildRightNoneItem(getString(R.string.sys_dev_reroot), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View convertView, String low, String high) {
                // 弹出对话框，询问用户是否确定重启设备
                if (null != devInfo && devInfo.is_online) {
                    // Online state is read from devInfo when the item is tapped, not when it is
                    // built.
                    CustomSlidDialog.msgDevRebootDialog(mActivity, devInfo.handle, MyUtils.formatSnShow(devInfo.sn)).show();
                } else {
                    AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
                }
            }
        });
    }

    /**
     * 定时任务条目
     * @param listener 条目选中的监听
     */
    protected SmartSettingsItem<String> obtainTimerItem(SmartSettingsItem.OnSelectedListener<String> listener) {
        return SmartSettingsItem.buildRightMoreItem(getString(R.string.common_timer), null, null, listener);
    }

    /**
     * 设备信息条目
     */
    protected SmartSettingsItem<String> obtainDeviceInfoItem(){
        return SmartSettingsItem.buildRightMoreItem(getString(R.string.dev_settings_info), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View convertView, String low, String high) {
                // Each tap looks the record up again so the info page gets current data. This also
                // overwrites the shared devInfo or slaveInfo field.
                if (mIsWifiDev) {
                    devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
                    if (null != devInfo) {
                        UIHelper.showEPlugDevInfoPage(BaseSmartSettingsActivity.this, devInfo);
                    } else {
                        AlertToast.showAlert(BaseSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                    }
                } else {
                    slaveInfo = MyUtils.getSlaveBySlaveHandle( mHandle,isPhoneUser);
                    if (null != slaveInfo) {
                        UIHelper.showSlaveInfoPage(mActivity, slaveInfo);
                    } else {
                        AlertToast.showAlert(BaseSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                    }
                }
            }
        });
    }

    /**
     * 设备升级条目
     */
    protected SmartSettingsItem obtainUpgradeItem() {
        //升级仅支持Wifi设备
        if (!mIsWifiDev) {
            // A null return makes addDeviceInfoAndUpdateItems mark the info item as the last row
            // instead.
            return null;
        }
        // 默认版本显示1.0.0
        String defaultVersion = "1.0.0";
        // 检查是否有新版本
        if (mHasNewVersion) {
            // The label is chosen by priority: the Wi-Fi update text, else the STM update text,
            // else the current soft_version. For example, can_update false with stm_can_update
            // true gives the STM text. A null state info falls through to the plain item below.
            DevStateInfo stateinfo = CLib.ClGetDevStateInfo(mHandle);
            if (null != stateinfo) {
                // 根据情况区分显示效果
                String newVersion = "";
                if (stateinfo.can_update) {
                    newVersion = String.format(Locale.getDefault(), getString(R.string.wifi_newest_version),
                            stateinfo.new_version);
                }
                // 没有WIFI升级再判断STM升级
                if (TextUtils.isEmpty(newVersion)) {
                    if (stateinfo.stm_can_update) {
                        newVersion = String.format(Locale.getDefault(), getString(R.string.stm_newest_version),
                                stateinfo.stm_newest_version);
                    }
                }
                if (TextUtils.isEmpty(newVersion)) {
                    newVersion = String.format(Locale.getDefault(), getString(R.string.newest_version), stateinfo.soft_version);
                }
                // 升级条目
                return SmartSettingsItem.buildRightLevelItem(getString(R.string.check_update), null, newVersion,
                        R.drawable.level_update_settings, mUpdateProgress, new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View convertView, String low, String high) {
                        // 进行升级操作
                        devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
                        if (null != devInfo && null != devInfo.upInfo) {
                            devInfo.upInfo.download();
                        } else {
                            AlertToast.showAlert(BaseSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                        }

                    }
                });
            }
        }

        String softVersion;
        // Used when there is no new version or no state info. The version shown comes from the
        // slave stat info when it is non-empty, otherwise "1.0.0". A tap only shows a toast.
        SlaveStatInfo statInfo = CLib.clLookupSlaveStatInfo(mHandle);
        if (statInfo != null && !TextUtils.isEmpty(statInfo.softVersion)) {
            softVersion = statInfo.softVersion;
        } else {
            softVersion = defaultVersion;
        }
        return SmartSettingsItem.buildRightNoneItem(getString(R.string.check_update),
                null, softVersion,
                new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View convertView, String low, String high) {
                        AlertToast.showAlertCenter(BaseSmartSettingsActivity.this,
                                getString(R.string.check_update_newest));
                    }
                });
    }

    /**
     * 报警音量调节条目
     * @param title 标题
     * @param soundid 声音id
     * @param volumn 音量
     * @param itemListener 条目点击的监听
     * @param barListener 拖动条的监听
     */
    protected SmartSettingsItem obtainAlarmVoice(String title, int soundid, int volumn,
                                                 final View.OnClickListener itemListener,
                                                 final SmartSettingsItem.OnSelectedListener<Integer> barListener) {
        return SmartSettingsItem.buildAlarmVoiceItem(title, soundid, volumn,
                new SmartSettingsItem.OnSelectedListener<Integer>() {
                    @Override
                    public void onSelected(View convertView, Integer low, Integer high) {
                        // MIN_VALUE/MAX_VALUE 表示条目本身被点击
                        if (low == Integer.MIN_VALUE && high == Integer.MAX_VALUE) {
                            if (itemListener != null)
                                itemListener.onClick(convertView);
                        } else if (barListener != null && convertView instanceof SeekBar)
                            barListener.onSelected(convertView, low, high);
                    }
                });
    }

    private void addDeviceInfoAndUpdateItems() {
        SmartSettingsItem<String> infoItem = obtainDeviceInfoItem();
        infoItem.setTitleMsg(getString(R.string.dev_settings_info), null, true, false, null);
        // The info item is always added. Whichever of the two items ends up at the bottom gets
        // setLastItem(true).
        mDataSouce.add(infoItem);
        SmartSettingsItem updateItem = obtainUpgradeItem();
        if (null != updateItem) {
            updateItem.setLastItem(true);
            mDataSouce.add(updateItem);
        } else {
            infoItem.setLastItem(true);
        }
    }

    //endregion

    //region 界面显示相关
    private void initListData() {
        // The list object itself is reused and only its contents are replaced. The adapter keeps
        // this same reference, so notifyDataSetChanged sees the new items.
        mDataSouce.clear();
        List<SmartSettingsItem> items = onProvideItems();
        if (items != null && !items.isEmpty()) {
            mDataSouce.addAll(items);
        }

        // 各个设备中的公用需求,例如设备信息和设备升级
        if (isAddCommItems()) {
            addDeviceInfoAndUpdateItems();
        }
    }

    /**
     * 刷新当前界面
     */
    private void refreshUI(){
        // 1, 更新列表源数据
        initListData();
        // 2, 更新列表头部的文字提示
        initListHeaderTips();
        // 3, 通知列表更新
        notifyDataChange();

        // Runs after every rebuild with event 0. devInfo may be null here on the slave path.
        checkStatus(0, mHandle, devInfo);
    }

    private void initListHeaderTips() {
        // 获取提示信息,有提示信息则显示
        String headMsg = obtainListHead();
        // A null or empty head leaves any earlier header view in place. The text is set only when
        // the view is first created, so later refreshes re-add it unchanged.
        if (!TextUtils.isEmpty(headMsg)) {
            // 给定默认的header提示样式
            if (null == mTxtTips) {
                mTxtTips = new TextView(this);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                mTxtTips.setLayoutParams(params);
                mTxtTips.setPadding(16, 20, 0, 10);
                mTxtTips.setVisibility(View.VISIBLE);
                mTxtTips.setLineSpacing(0f, 1.5f);
                mTxtTips.setSingleLine(false);
                mTxtTips.setBackgroundColor(getResources().getColor(R.color.transparent));
                mTxtTips.setText(headMsg);
                mTxtTips.setTextColor(getResources().getColor(R.color.background_grayer));
                mTxtTips.setTextSize(12);
            } else {
                // Removing before re-adding keeps exactly one header across repeated refreshes.
                mLvSettings.removeHeaderView(mTxtTips);
            }
            mLvSettings.addHeaderView(mTxtTips);
        }
    }

    private void notifyDataChange() {
        // The adapter is created once, on the first refresh. Every later refresh only notifies it,
        // which relies on mDataSouce being mutated in place.
        if (null == mAdapter) {
            mAdapter = new SmartSettingAdapter(this, mDataSouce);
            mLvSettings.setAdapter(mAdapter);
            mLvSettings.setSelected(true);
            mAdapter.setListView(mLvSettings);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    //endregion

    //region 内部获取自身参数等

    /**
     * 获取来自Extra的参数
     */
    private boolean getExtraData() {
        boolean ret = false;
        mBundle = getIntent().getExtras();
        if(mBundle!=null) {
            // Missing keys read as 0 and 0L.
            mHandle = mBundle.getInt("handle");
            mSn = mBundle.getLong("sn");
            // The subclass parses its own extras before success is reported, ahead of
            // obtainDevFlag and obtainUIType.
            obtainExtrasData(mBundle);
            ret = true;
        }
        return ret;
    }

    /**
     * 各个子界面转由子类来处理Extra的数据
     * @param bundle Extra的数据
     */
    protected abstract void obtainExtrasData(Bundle bundle);

    //endregion

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);
        // For events 1 to 4 and 11, a slave screen checks status for both slaveInfo and devInfo,
        // while a Wi-Fi screen checks only devInfo. Each of these events then triggers a command
        // refresh.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                if (!mIsWifiDev) {
                    checkStatus(event, obj_handle, slaveInfo);
                }
                checkStatus(event, obj_handle, devInfo);
                cmdHandler.doCmdRefresh();
                break;
            case 39: //升级过程的回调
                if ( devInfo != null && devInfo.upInfo != null ) {
                    // Progress is copied on every event 39. Completion requires err_no of at least
                    // 100 and status 6; it then clears mHasNewVersion and sets progress to 0, so
                    // the next rebuild shows the plain version item. The refresh after the check
                    // applies the new values.
                    mUpdateProgress = devInfo.upInfo.getProcess(); //获得更新的进度
                    //升级完成时显示提示
                    if( err_no >= 100 && devInfo.upInfo.getCurrentStatus() == 6){
                        // 设备升级成功后将标志清掉
                        mHasNewVersion = false;
                        mUpdateProgress = 0;
                        devInfo.upInfo.resetStatus();
                        AlertToast.showAlertCenter(mActivity, String.format(Locale.getDefault(),
                                getString(R.string.updated_tips), WuDev.getWuDevName(devInfo) ));
                    }
                    //刷新UI,更新升级进度
                    cmdHandler.doRefreshNow();
                }
                break;
                default:
                    break;
        }
    }

}
