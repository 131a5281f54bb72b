/*
 * Shows the devices whose serial numbers arrive in the launch bundle, with the title visible, a
 * no-device message and icon for the empty state, and no top tip, description or preselected
 * devices.
 */
package com.galmevo.linkage.label;

import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用的设备列表类
 * @ingroup CommDevListActivity
 * */
public class CommDevListActivity extends BaseDevListActivity {
    private List<Long> mDevSns = null;
    @Override
    protected void initTitleView(int mode){

        setTitleVisibility(true);
    }
    @Override
    protected void takeBundleParams(Bundle bundle) {
        // Only an ArrayList stored under "devSns" is kept; anything else, or no entry at all,
        // leaves an empty list, so obtainShowDevs can read it without a null check.
        Serializable obj = bundle.getSerializable("devSns");
        if (obj instanceof ArrayList) {
            mDevSns = (ArrayList)obj;
        }
        if(null == mDevSns) {
            //如果为空，新建一个空列表
            mDevSns = new ArrayList<Long>();
        }
    }

    @Override
    protected String obtainEmptyViewTips() {
        return getString(R.string.label_no_device);
    }

    @Override
    protected String obtainEmptyViewDesc() {
        return null;
    }

    @Override
    protected int obtainEmptyViewIconRid() {
        return R.drawable.ic_no_history;
    }

    @Override
    protected String obtainTopTips() {
        return null;
    }

    @Override
    protected List<DevInfo> obtainShowDevs() {
        // An empty serial list gives null with no lookup; otherwise LabelHelper turns the serials
        // into device records.
        return mDevSns.isEmpty() ? null : LabelHelper.getInstance().getAllDevInfoBySns(mDevSns);
    }

    @Override
    protected List<Long> obtainSeletedSn() {
        return null;
    }


}
