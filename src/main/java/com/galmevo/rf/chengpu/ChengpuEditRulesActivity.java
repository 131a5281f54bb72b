/*
 * Shows a scene panel's keys as a 3x3 grid trimmed to the panel's key count, lets the user select
 * one key, and passes that key's number with the device identifiers to RulesListActivity. onCreate
 * reads the handle, resolves the device through refreashDevInfo and builds the screen only when a
 * CpScenePanel is found. initKeys fills keysView and keysImage, which refreshKeysIcon and the
 * click handling then use, so it must run first. The device is looked up again on resume and on
 * callback messages 1 to 4 and 11, then passed to checkStatus.
 */
package com.galmevo.rf.chengpu;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.muduleslist.RulesListActivity;

import java.util.ArrayList;

public class ChengpuEditRulesActivity extends BaseActivity {
    /**
     * Stays -1 until a key is clicked; the Next button refuses to continue while it is -1,
     * otherwise it holds the 1-based tag of the selected key.
     */
    int keyId = -1;

    /**
     * Intent bundle kept so it can be extended and forwarded to the next screen.
     */
    Bundle Extras;
    /**
     * Only set when extras exist; otherwise it keeps the field default of 0.
     */
    int handle;
    long masterSn;
    long slaveSn;

    private DevInfo dev;
    private CpScenePanel mCpScenePanel;
    private Resources mResources;

    private View vKeys;

    private View vKeys1;
    private View vKey1_1;
    private View vLine1_1_2;
    private View vKey1_2;
    private View vLine1_2_3;
    private View vKey1_3;

    private View vLine1_2;

    private View vKeys2;
    private View vKey2_1;
    private View vLine2_1_2;
    private View vKey2_2;
    private View vLine2_2_3;
    private View vKey2_3;

    private View vLine2_3;

    private View vKeys3;
    private View vKey3_1;
    private View vLine3_1_2;
    private View vKey3_2;
    private View vLine3_2_3;
    private View vKey3_3;

    /**
     * Keys shown for the current layout, in tag order; set by setViewTag.
     */
    private View[] keysView;

    /**
     * Parallel to keysView: index i is the icon of the key tagged i + 1.
     */
    private ImageView[] keysImage;
    private ImageView ivKey1_1;
    private ImageView ivKey1_2;
    private ImageView ivKey1_3;

    private ImageView ivKey2_1;
    private ImageView ivKey2_2;
    private ImageView ivKey2_3;

    private ImageView ivKey3_1;
    private ImageView ivKey3_2;
    private ImageView ivKey3_3;

    private LocKeyicHelper mLocKeyicHelper;
    /**
     * Icon name for each key position, index-aligned with keysImage.
     */
    private ArrayList<String> iconsName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getExtraData();
        // When no panel is found the activity finishes before any layout is set, so none of the
        // views are created.
        if(!refreashDevInfo()) {
            AlertToast.showAlert(this, this.getString(R.string.sys_dev_offline));
            this.finish();
        } else {
            // Must follow refreashDevInfo because initRes reads dev.sn.
            initRes();
            setContentView(R.layout.activity_chengpu_editrules_page);
            addTitleBtn();
            initKeys();
            refreshKeysIcon();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        setTitle(getString(R.string.common_edit));

        vKeys = findViewById(R.id.ll_keys_style1);

        vKeys1 = vKeys.findViewById(R.id.ll_keys_1);
        vKey1_1 = vKeys1.findViewById(R.id.key_1_1);
        ivKey1_1 = (ImageView)vKey1_1.findViewById(R.id.image);
        vLine1_1_2 = vKeys1.findViewById(R.id.line1_1_2);
        vKey1_2 = vKeys1.findViewById(R.id.key_1_2);
        ivKey1_2 = (ImageView)vKey1_2.findViewById(R.id.image);
        vLine1_2_3 = vKeys1.findViewById(R.id.line1_2_3);
        vKey1_3 = vKeys1.findViewById(R.id.key_1_3);
        ivKey1_3 = (ImageView)vKey1_3.findViewById(R.id.image);

        vLine1_2 = vKeys.findViewById(R.id.line1_2);

        vKeys2 = vKeys.findViewById(R.id.ll_keys_2);
        vKey2_1 = vKeys2.findViewById(R.id.key_2_1);
        ivKey2_1 = (ImageView)vKey2_1.findViewById(R.id.image);
        vLine2_1_2 = vKeys2.findViewById(R.id.line2_1_2);
        vKey2_2 = vKeys2.findViewById(R.id.key_2_2);
        ivKey2_2 = (ImageView)vKey2_2.findViewById(R.id.image);
        vLine2_2_3 = vKeys2.findViewById(R.id.line2_2_3);
        vKey2_3 = vKeys2.findViewById(R.id.key_2_3);
        ivKey2_3 = (ImageView)vKey2_3.findViewById(R.id.image);

        vLine2_3 = vKeys.findViewById(R.id.line2_3);

        vKeys3 = vKeys.findViewById(R.id.ll_keys_3);
        vKey3_1 = vKeys3.findViewById(R.id.key_3_1);
        ivKey3_1 = (ImageView)vKey3_1.findViewById(R.id.image);
        vLine3_1_2 = vKeys3.findViewById(R.id.line3_1_2);
        vKey3_2 = vKeys3.findViewById(R.id.key_3_2);
        ivKey3_2 = (ImageView)vKey3_2.findViewById(R.id.image);
        vLine3_2_3 = vKeys3.findViewById(R.id.line3_2_3);
        vKey3_3 = vKeys3.findViewById(R.id.key_3_3);
        ivKey3_3 = (ImageView)vKey3_3.findViewById(R.id.image);

        // Corner backgrounds for the full nine-key grid; initKeys overrides the outer keys for the
        // one-column layouts.
        vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleft);
        vKey1_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
        vKey1_3.setBackgroundResource(R.drawable.selector_chengpu_key_topright);

        vKey2_1.setBackgroundResource(R.drawable.selector_chengpu_key_center);
        vKey2_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
        vKey2_3.setBackgroundResource(R.drawable.selector_chengpu_key_center);

        vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleft);
        vKey3_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
        vKey3_3.setBackgroundResource(R.drawable.selector_chengpu_key_bottomright);

        setOnClickListner(vKey1_1,vKey1_2,vKey1_3,
                vKey2_1,vKey2_2,vKey2_3,
                vKey3_1,vKey3_2,vKey3_3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result is not checked here, unlike in onCreate.
        refreashDevInfo();
        checkStatus(0, handle, dev);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // The tag is the 1-based position assigned by setViewTag; keys made invisible are disabled
        // and so never reach this handler.
        keyId = (Integer) v.getTag();
        // Clears every shown key first so that only one key stays selected.
        resetBtnsStat();
        v.setSelected(true);
    }

    @Override
    protected void CallbackHandler(int msgid, int data1, int data2) {
        super.CallbackHandler(msgid, data1, data2);
        switch (msgid){
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                refreashDevInfo();
                checkStatus(msgid, handle, dev);
                break;
        }
    }

    /**
     * Extras is null when the activity starts with no intent extras.
     */
    private void getExtraData() {
        Extras = this.getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
        }
    }

    private boolean refreashDevInfo() {
        Obj obj = MyUtils.getSlaveBySlaveHandle(handle, this.isPhoneUser);
        // On failure only the panel is cleared; dev and the serial numbers keep the values from
        // the last successful lookup.
        if(obj == null || obj.dev_info == null){
             mCpScenePanel = null;
        }
        else{
            dev = obj.dev_info;
            masterSn = dev.sn;
            slaveSn = obj.sn;
            // The cast requires the object returned for a slave handle to be a Slave.
            Slave slave = (Slave) obj;
            // If the private data is not a CpScenePanel, mCpScenePanel keeps its earlier value,
            // which is null on the first call.
            if (slave.rfdev.dev_priv_data instanceof CpScenePanel) {
                mCpScenePanel = (CpScenePanel) slave.rfdev.dev_priv_data;
            }
        }
        return mCpScenePanel != null;
    }

    private void addTitleBtn(){
        this.addTitleButton(this.getString(R.string.common_next),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (-1 == keyId) {
                AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_edit_none_btn));
            } else {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), RulesListActivity.class);

                // The values are written into the activity's own bundle, so they remain there
                // after the next screen starts.
                Extras.putInt("handle", handle);
                Extras.putBoolean("isSceneCtrl", true);
                Extras.putInt("keyId", keyId);
                // Tells the rules screen which activity to open as its next step.
                Extras.putString("next_name_activity", ChengpuNameActivity.class.getName());

                Extras.putLong("masterSn", masterSn);
                Extras.putLong("slaveSn", slaveSn);

                intent.putExtras(Extras);
                startActivity(intent);

            }
            }
        });
    }

    // Lays out the 3x3 key grid according to the panel's key count
    private void initKeys(){
        // A key_num outside 2 to 9 matches no case and leaves keysView and keysImage unset.
        switch (mCpScenePanel.key_num){
            case 2:
                setGone(vLine1_1_2, vKey1_2, vLine1_2_3, vKey1_3,
                        vKeys2, vLine2_3,
                        vLine3_1_2, vKey3_2, vLine3_2_3, vKey3_3);

                // Only the first column of rows 1 and 3 remains, so the top key gets tag 1 and the
                // bottom key gets tag 2.
                setViewTag(vKey1_1, vKey3_1);
                keysImage = new ImageView[] {ivKey1_1, ivKey3_1};

                // With one key per row, each end key needs both of its corners rounded.
                vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleftright);
                vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleftright);
                break;
            case 3:
                setGone(vLine1_1_2, vKey1_2, vLine1_2_3, vKey1_3,
                        vLine2_1_2, vKey2_2, vLine2_2_3, vKey2_3,
                        vLine3_1_2, vKey3_2, vLine3_2_3, vKey3_3);

                setViewTag(vKey1_1, vKey2_1, vKey3_1);
                keysImage = new ImageView[] {ivKey1_1, ivKey2_1, ivKey3_1};

                vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleftright);
                vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleftright);
                break;
            case 4:
                // Hides the middle column and the middle row, leaving the four corner keys tagged
                // 1 to 4 in row order.
                setGone(vKey1_2, vLine1_1_2,
                        vKeys2, vLine1_2,
                        vKey3_2, vLine3_2_3);

                setViewTag(vKey1_1, vKey1_3, vKey3_1, vKey3_3);
                keysImage = new ImageView[] {ivKey1_1, ivKey1_3, ivKey3_1, ivKey3_3};
                break;
            case 5:
                setGone(vKeys2, vLine1_2);
                // vKey3_2 is kept in the layout but hidden, so vKey3_1 and vKey3_3 stay at the
                // corners under keys 1 and 3.
                setInvisible(vKey3_2);

                setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey3_1, vKey3_3);
                keysImage = new ImageView[] {ivKey1_1, ivKey1_2, ivKey1_3, ivKey3_1, ivKey3_3};
                break;
            case 6:
                setGone(vKeys2, vLine1_2);

                setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey3_1, vKey3_2, vKey3_3);
                keysImage = new ImageView[] {ivKey1_1, ivKey1_2, ivKey1_3, ivKey3_1, ivKey3_2, ivKey3_3};
                break;
            case 7:
                // The bottom corners are hidden but keep their space, so the seventh key sits
                // centred under the middle column.
                setInvisible(vKey3_1, vKey3_3);

                setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_2);
                keysImage = new ImageView[] {ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_2, ivKey2_3, ivKey3_2};
                break;
            case 8:
                // Hiding only the centre key keeps a ring of eight keys; tags skip the centre, so
                // vKey2_3 gets 5.
                setInvisible(vKey2_2);

                setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_3, vKey3_1, vKey3_2, vKey3_3);
                keysImage = new ImageView[] {ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_3, ivKey3_1, ivKey3_2, ivKey3_3};
                break;
            case 9:
                setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_1, vKey3_2, vKey3_3);
                keysImage = new ImageView[] {ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_2, ivKey2_3, ivKey3_1, ivKey3_2, ivKey3_3};
                break;
        }
    }

    private void setInvisible(View... views){
        for(View v : views){
            // Disabled so it takes no clicks; only the image is hidden, and the key view itself
            // still occupies its place in the grid.
            v.setEnabled(false);
            v.findViewById(R.id.image).setVisibility(View.INVISIBLE);
        }
    }

    private void setGone(View... views){
        for(View v : views){
            // GONE removes the view from layout, so the rows and columns close up around it.
            v.setVisibility(View.GONE);
        }
    }

    private void setViewTag(View... views) {
        // Tags follow the argument order, which must match the order of keysImage built in the
        // same case.
        keysView = views;
        for (int i = 0; i < keysView.length; i++) {
            views[i].setTag(i + 1);
        }
    }

    private void resetBtnsStat() {
        for (int i = 0; i < keysView.length; i++) {
            keysView[i].setSelected(false);
        }
    }

    private void initRes(){
        mResources = getResources();
        // Saved icon names are stored per device serial number.
        mLocKeyicHelper = new LocKeyicHelper(getApplicationContext(), dev.sn);
    }

    // Loads saved key icons, falling back to the panel defaults where none or an unknown one is stored
    private void refreshKeysIcon() {
        iconsName = mLocKeyicHelper.getData();
        boolean useDafult = false;

        // With nothing saved, every key uses its default icon and the name list is rebuilt from
        // the defaults.
        if (iconsName == null || 0 == iconsName.size()) {
            useDafult = true;
            iconsName = new ArrayList<String>();
        }

        // Requires CpScenePanel.iconsName and iconsId to have at least keysImage.length entries.
        for (int i = 0; i < keysImage.length; i++) {
            if (useDafult) {
                iconsName.add(CpScenePanel.iconsName[i]);
                keysImage[i].setImageResource(CpScenePanel.iconsId[i]);
            } else {
                int resId;
                // Example with six keys and four saved names: positions 0 to 3 are looked up by
                // name, and positions 4 and 5 get default icons and default names appended.
                if (i < iconsName.size()) {
                    resId = getImgResIdByName(mResources, iconsName.get(i));
                } else {
                    resId = CpScenePanel.iconsId[i];
                    iconsName.add(CpScenePanel.iconsName[i]);
                }

                // A result of 0 means no drawable has the saved name, so the default icon is shown
                // and the default name replaces the saved one.
                if (0 != resId) {
                    keysImage[i].setImageResource(resId);
                } else {
                    keysImage[i].setImageResource(CpScenePanel.iconsId[i]);
                    iconsName.set(i, CpScenePanel.iconsName[i]);
                }
            }
        }
    }

    private int getImgResIdByName(Resources resources, String name) {
        // getIdentifier returns 0 when the app package has no drawable of that name.
        return resources.getIdentifier(name, "drawable", getPackageName());
    }

}
