/*
 * First step of editing a shortcut button. It lists the online devices that can act as linkage
 * executors, including qualifying RF gateway sub-devices, and lets the user pick some. Next builds
 * a shortcut rule JSON from the picked items and opens the naming screen with the button index and
 * that JSON. The picked serial numbers are kept in mPreSelectedSns, so a user who comes back sees
 * the same picks instead of the devices stored for the shortcut.
 */
package com.galmevo.deviceslist.shortcut;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.BaseDevListActivity;

import java.util.ArrayList;
import java.util.List;

public class ShortcutEditActivity extends BaseDevListActivity {

    /**
     * Read from button_index. Stored shortcut data is looked up with mBtnIndex - 1, so button 1
     * maps to slot 0, while the value itself is passed on unchanged to the naming screen.
     */
    int mBtnIndex;                  //  修改的快捷按钮序号
    List<Long> mPreSelectedSns = new ArrayList<>();      //  预选的子设备序号

    @Override
    protected void onStart() {
        // The title button is cleared before Next may be added, so each return to this screen
        // leaves at most one Next button, and none while the list is empty.
        super.onStart();

        // 清除可能的下一步按钮
        cleranTitleButton();

        // 有子列表内容的时候才增加下一步
        if (!devListIsEmpty())
            addNextBtn();
    }

    @Override
    protected void initTitleView(int index) {

    }

    @Override
    protected void takeBundleParams(Bundle bundle) {
        if (bundle != null) {
            mBtnIndex = bundle.getInt("button_index");
        }
    }

    @Override
    protected String obtainEmptyViewTips() {
        return getString(R.string.label_not_add_device);
    }

    @Override
    protected String obtainEmptyViewDesc() {
        return null;
    }

    @Override
    protected int obtainEmptyViewIconRid() {
        return 0;
    }

    @Override
    protected String obtainTopTips() {
        return getString(R.string.quick_btn_sel_dev_tips);
    }

    @Override
    protected List<DevInfo> obtainShowDevs() {
        // 只显示在线且联动类型为 2 或 3 的设备
        List<DevInfo> devs = new ArrayList<>();

        long start = System.currentTimeMillis();

        // A master device is kept when it is online and its type class reports executor or
        // trigger-and-executor linkage.
        List<UserInfo> userinfos = UserManager.sharedUserManager().getAllUserInfo();
        for (UserInfo userInfo : userinfos) {
            DevInfo masterDev = userInfo.getMasterDeviceInfo();
            if (masterDev != null && masterDev.is_online) {
                WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(masterDev);
                if(dev != null){
                    if (dev.getLnkgType() == WuDev.LNKG_TYPE_EXECUTOR ||
                            dev.getLnkgType() == WuDev.LNKG_TYPE_TRIGGER_AND_EXECUTOR) {
                        devs.add(masterDev);
                    }

                    // RF网关特殊处理
                    if (dev instanceof RFGWDev) {
                        // RF gateway sub-devices are examined whenever the gateway is online and
                        // has a type class, even if the gateway itself failed the linkage check.
                        UserInfo[] rfUserInfos = DevInfo.buildRFSlaveVirtualUserInfos(userInfo);
                        if (rfUserInfos != null) {
                            for (UserInfo sub : rfUserInfos) {
                                // 从子设备信息中查找设备，此处只处理状态为 2 的子设备
                                DevInfo rfDev = sub.getMasterDeviceInfo();
                                if (rfDev != null && rfDev.obj_status == 2) {
                                    // dev is reused for the sub-device. Sub-devices without a type
                                    // class are skipped, and the rest must pass the same linkage
                                    // check as master devices.
                                    dev = ShareData.getDevTypeCallback().getDevTypeClass(rfDev);
                                    if (dev == null) {
                                        continue;
                                    }
                                    if (dev.getLnkgType() == WuDev.LNKG_TYPE_EXECUTOR ||
                                            dev.getLnkgType() == WuDev.LNKG_TYPE_TRIGGER_AND_EXECUTOR) {
                                        devs.add(rfDev);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Log.Activity.d("--sy get devs cost:"+(System.currentTimeMillis() - start));
        return devs;

    }

    @Override
    protected List<Long> obtainSeletedSn() {
        // Picks made earlier in this session win. With none, the devices stored for this button in
        // the current community are preselected; for example, button 2 reads slot 1.
        return (mPreSelectedSns != null && !mPreSelectedSns.isEmpty()) ?
                mPreSelectedSns : LinkageManager.getInstance().getShortcutDevSnOfCurCommunity(mBtnIndex - 1);
    }

    private void addNextBtn() {
        addTitleButton(getString(R.string.common_next), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<DevInfo> selectedDevs = getAllSelectedDev();
                List actionItems = getAllSelectItems();
                if (selectedDevs != null && !selectedDevs.isEmpty()) {
                    // 先把选的子集sn记下来，便于回退
                    mPreSelectedSns.clear();
                    getPreSelectedSns(selectedDevs, mPreSelectedSns);

                    // The rule is built with an empty name, which the naming screen later fills in
                    // through module_name. A null result keeps the user on this page without any
                    // message.
                    String ruleJson = LinkageDeviceStatusRevertHelper.buildShortcutRule("", actionItems);
                    Log.Activity.d("--debug ruleJson:" + ruleJson);
                    if (ruleJson != null) {
                        // 下一步，进入按钮名字编辑界面
                        Bundle bundle = new Bundle();
                        bundle.putInt("ButtonIndex", mBtnIndex);
                        bundle.putString("RuleJson", ruleJson);
                        UIHelper.showPage(ShortcutEditActivity.this, ShortcutEditNameAvtivity.class, bundle);
                    }
                } else {
                    // 没有选择
                    AlertToast.showShortAlert(ShortcutEditActivity.this, getString(R.string.quick_btn_edit_no_sel_tips));
                }
            }
        });
        // 下一步按钮距离右边框差一点
        setRightContainerPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.config_dev_list_item_text_size), 0);
    }

    /**
     * Appends each device's sn to dstSns in list order; it does not clear dstSns first.
     */
    final void getPreSelectedSns(List<DevInfo> srcDevs, List<Long> dstSns) {
        for (DevInfo devInfo : srcDevs) {
            dstSns.add(devInfo.sn);
        }
    }

}
