/*
 * Hosts the device-list screen by placing a statistics fragment and a device-list fragment in two
 * containers, and acts as the hub between them and the app's event callbacks. An event arriving in
 * CallbackHandler may first raise a toast or a family-update broadcast, and is then passed to
 * every attached fragment in mCallbackReceivers. An incoming device-list update broadcast makes
 * each attached fragment switch community. Cover and mask-touch events from the list fragment are
 * forwarded to the statistics fragment. While the shared loading dialog is visible, back and
 * background requests only close it.
 */
package com.galmevo.deviceslist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.statistic.DevStatisticNewFragment;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MainDevListActivity extends BaseActivity
implements DevListFragment.OnStatisticCoveredListener {

    /**
     * Created in initViews and also the target of onCovered and onMaskClick; those methods check
     * for null so they do nothing before initViews has run.
     */
    private DevStatisticNewFragment mFragmentStatistic;
    private DevListFragment mFragmentDevList;

    // 统计标签回调接口的实现类，用于分发通知
    List<BaseCallbackFragment> mCallbackReceivers = new ArrayList<BaseCallbackFragment>();

    /**
     * Registered in onCreate and unregistered in onDestroy. It matches only the device-list update
     * action, which differs from the family-update action this activity broadcasts in
     * CallbackHandler, so it never reacts to its own broadcasts.
     */
    private BroadcastReceiver mLinkageSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("broadcast_intent_action_update_dev_list".equals(intent.getAction())) {
                // 收到切换家庭的广播时，通知各统计界面切换家庭
                for (BaseCallbackFragment receiver : mCallbackReceivers) {
                    // Fragments that report they are not attached are skipped, so the community
                    // switch reaches only fragments that have a host.
                    if (receiver != null && receiver.isAttached()) {
                        receiver.onCommunityChanged();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtraData();


        // The layout must be set before initViews, because its fragment transaction targets
        // containers inside this layout.
        setContentView(R.layout.activity_main_dev_list);
        initViews();
        setTitleVisibility(false);
        registLinkageReceiver();

    }

    private void getExtraData() {

    }

    @Override
    public void onBackPressed() {
        if (LoadingDialog.getInstance(this).isShowing()) {
            setHandler();
            LoadingDialog.getInstance(this).dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegistLinkageReceiver();
    }

    private void initViews() {
        setTitleVisibility(false);
        mFragmentStatistic = DevStatisticNewFragment.createNewInstance();
        mFragmentDevList = DevListFragment.createNewInstance();
        // 传递到统计类型标签界面的回调接口
        mCallbackReceivers.add(mFragmentStatistic);
        mCallbackReceivers.add(mFragmentDevList);
        FragmentManager fgMan = getSupportFragmentManager();
        FragmentTransaction fgTrans = fgMan.beginTransaction();
        fgTrans.replace(R.id.fragment_main_dev_list_statistic, mFragmentStatistic);
        fgTrans.replace(R.id.fragment_dev_list_content, mFragmentDevList);
        // commit runs asynchronously, so the fragments may not be attached yet; until they are,
        // the isAttached checks in both dispatch loops skip them.
        fgTrans.commit();
        // Re-reads the window size info from the content layout after each global layout pass, so
        // the stored values follow later size changes.
        Layout_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                SystemInfo.getInstance().initWindowSizeInfo(Layout_content);
            }
        });
    }

    /**
     * Runs the base handling first, then the screen-specific reaction for a few event codes, then
     * hands every event, whether handled here or not, to each attached fragment.
     */
    protected void CallbackHandler(int EventType, int param, int Error) {
        super.CallbackHandler(EventType, param, Error);
        //家庭相关提示
        switch (EventType) {
            case 2107:
                // The Error argument is used as the community to select. The toast appears only if
                // a current community then resolves, and any XX in its text is replaced by that
                // community's name.
                LinkageManager.getInstance().setCurrentCommunity(Error);
                if (LinkageCommunityUtils.getCurrentCommunity() != null) {
                    AlertToast.showAlert(this, this.getString(R.string.linage_qradd_success).replace("XX",
                            LinkageCommunityUtils.getCurrentCommunity().name));
                }
                // Unlike the next group of events, this family-update broadcast carries no EventId
                // or ErrNo extras.
                sendBroadcast(new Intent("broadcast_intent_action_update_family"));
                break;
            case 2102:
            case 2105:
            case 2118:
                // The event code and error travel as extras, so family listeners can tell these
                // three events apart.
                Intent intent = new Intent("broadcast_intent_action_update_family");
                intent.putExtra("EventId", EventType);
                intent.putExtra("ErrNo", Error);
                sendBroadcast(intent);
                break;
            case 2106:
                AlertToast.showAlert(this, getString(R.string.linkage_dev_del_fail));
                break;
            case 2133:
                AlertToast.showAlert(this, this.getString(R.string.linage_scanqr_nolink_server));
                break;
            case 2111:
                AlertToast.showAlert(this, this.getString(R.string.linage_qradd_already));
                break;
            case 2119:
                AlertToast.showAlert(this, this.getString(R.string.linage_qradd_fail));
                break;
            case 2138:
                AlertToast.showAlert(this, this.getString(R.string.linage_share_success));
                break;
            case 2137:
                AlertToast.showAlert(this, this.getString(R.string.linage_share_fail));
                break;
            default:
                break;
        }
        // 收到家庭部分广播时，通知给所有接收者
        if (mCallbackReceivers != null && !mCallbackReceivers.isEmpty()) {
            for (BaseCallbackFragment receiver : mCallbackReceivers) {
                if (receiver != null && receiver.isAttached()) {
                    receiver.onCallback(EventType, param, Error);
                }
            }
        }
    }

    private void registLinkageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_intent_action_update_dev_list");
        registerReceiver(mLinkageSwitchReceiver, filter);
    }


    private void unRegistLinkageReceiver() {
        unregisterReceiver(mLinkageSwitchReceiver);
    }


    @Override
    public void onCovered(boolean visible) {
        if (mFragmentStatistic != null) {
            mFragmentStatistic.onCovered(visible);
        }
    }

    @Override
    public boolean onMaskClick(MotionEvent event, int x, int y) {
        // Returns the statistics fragment's touch result, or false when there is no fragment,
        // which leaves the touch unhandled.
        return mFragmentStatistic != null ? mFragmentStatistic.onMaskTouch(event, x, y) : false;
    }

    @Override
    protected void gotoBackground() {
        // Same rule as onBackPressed: a visible loading dialog is closed and the request stops
        // there.
        if (LoadingDialog.getInstance(this).isShowing()) {
            setHandler();
            LoadingDialog.getInstance(this).dismiss();
            return;
        }
        super.gotoBackground();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of the back key, with repeat count 0, is consumed and sent to
        // gotoBackground. Returning true keeps the default back handling from running for that
        // press, while held-key repeats and all other keys go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            gotoBackground();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
