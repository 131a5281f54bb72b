/*
 * Lists the RF door-lock remote controllers of the device whose handle comes in the intent, and
 * lets the user rename one, report it lost, cancel that report or delete it through dialogs.
 * initDevInfo looks the device up through UserManager and copies its lock info, lock state and
 * controller array into fields. updateUI filters that array into mLockData, the list the adapter
 * shows. Each dialog action changes the controller object in place, redraws the list and sends the
 * object through CLib.ClRFDoorSetController. Callback event 4 rebuilds the list. Event 1289 plays
 * a short animation on the row whose id matches the lock state's last_controller_id.
 */
package com.galmevo.rf.lock;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RfDoorLockController;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:遥控器管理
 *
 */
public class RemoteCtrlManageActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    /**
     * Values compared with RfDoorLockController.state: normal and reported lost controllers are
     * shown, and deleted ones are filtered out by updateUI.
     */
    private static final int CTRL_STAT_NORMAL = 1;
    private static final int CTRL_STAT_LOSS = 2;
    private static final int CTRL_STAT_DEL = 3;
    /**
     * Limits the edit field's length and also the name's size in bytes, which the confirm handler
     * checks again.
     */
    private static final int MAX_INPUT_LEN = 15;
    /**
     * Milliseconds the click animation runs; both delayed runnables use it to restore the icon and
     * clear the animation flags.
     */
    private static final int ANIM_DURATION = 1500;

    /**
     * Device handle read from the "handle" intent extra, 0 when missing; every lookup and every
     * controller update uses it.
     */
    int mHandle;
    private ListView mLvCtrls;
    LockCtrlAdapter mAdapter;
    /**
     * The adapter keeps this list instance, so updateUI clears and refills it instead of replacing
     * it.
     */
    List<RfDoorLockController> mLockData;
    private Obj mObj;
    private RFDoorLockState mLockState = null;
    private RFDoorLockInfo mLock = null;
    /**
     * Raw controller array from the lock info, which still includes deleted entries and entries
     * with id 0.
     */
    private RfDoorLockController[] mControllers;
    /**
     * Set by event 1289 and consumed by the first row in getView that matches the last used
     * controller, so only one row animates per redraw.
     */
    private boolean mCtrlClicked = false;
    private Handler mHandler = new Handler();
    /**
     * Five icon tints. Rows pick one by position modulo five, so row 6 reuses the colour of row 1.
     */
    int[] mColors;
    private int[] mLossRes;
    /**
     * While true, CallbackHandler ignores every event. It is cleared by a delayed runnable.
     */
    boolean mIsShowAnim = false;

    /**
     * getExtras runs first because updateUI needs mHandle. initView runs before initData because
     * updateUI sets the adapter on the ListView found there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_ctrl_manage);
        getExtras();
        initView();
        initData();
    }

    private void getExtras() {
        mHandle = getIntent().getIntExtra("handle", 0);
    }

    private void initView(){
        setTitle(getString(R.string.lock_page_remote_ctrl_manage));
        mLvCtrls = (ListView) findViewById(R.id.lv_lock_remote_ctrl_list);
        mLvCtrls.setOnItemClickListener(this);
    }

    private void initData() {
        mColors = new int[] {
                getResources().getColor(R.color.lock_remote_ctrl_icon_color1),
                getResources().getColor(R.color.lock_remote_ctrl_icon_color2),
                getResources().getColor(R.color.lock_remote_ctrl_icon_color3),
                getResources().getColor(R.color.lock_remote_ctrl_icon_color4),
                getResources().getColor(R.color.lock_remote_ctrl_icon_color5),
        };
        // Loss badge images, indexed like mColors by position modulo five.
        mLossRes = new int[] {
                R.drawable.lock_report_loss1,
                R.drawable.lock_report_loss2,
                R.drawable.lock_report_loss3,
                R.drawable.lock_report_loss4,
                R.drawable.lock_report_loss5,
        };
        // The colour and badge arrays must be filled before this call, since creating the adapter
        // leads to getView reading them.
        updateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkStatus only runs when the device and its lock state resolve, and it gets that
        // device's dev_info.
        if (initDevInfo() && mObj != null)
            checkStatus(0, mHandle, mObj.dev_info);
    }

    private String getControllerName(RfDoorLockController controller) {
        // A controller without a name is shown as the remote label followed by its id as an int,
        // so an unnamed controller with id 3 shows the label then "3".
        return TextUtils.isEmpty(controller.name)
                ? getString(R.string.guard_desp_remote) + (int) controller.id
                : controller.name;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showManageDialog(position);
    }

    /**
     * Builds the action menu from the tapped row's state. A normal controller offers report loss
     * as its second entry, and a lost one offers cancel report loss instead.
     */
    private void showManageDialog(final int position) {
        StripDialog dialog = new StripDialog(this);
        String[] ss;
        int controllerState = mLockData.get(position).state;
        switch (controllerState) {
            case CTRL_STAT_NORMAL:
                ss = new String[] {
                        getString(R.string.lock_remote_ctrl_edit_name),
                        getString(R.string.lock_remote_ctrl_report_loss),
                        getString(R.string.lock_remote_ctrl_delete),
                };
                break;
            case CTRL_STAT_LOSS:
                ss = new String[] {
                        getString(R.string.lock_remote_ctrl_edit_name),
                        getString(R.string.lock_remote_ctrl_cancel_report_loss),
                        getString(R.string.lock_remote_ctrl_delete),
                };
                break;
            default:
                ss = null;
        }
        // Three text colours, one per entry. The last entry, delete, is shown in red.
        dialog.setItems(ss, new int[] {
                getResources().getColor(R.color.strip_text),
                getResources().getColor(R.color.strip_text),
                getResources().getColor(R.color.red_font_color)
        });

        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String t, int index) {
                // The chosen action is found by comparing its label text rather than its index, so
                // the second slot reaches the report or cancel branch according to which label it
                // shows.
                if(t.equals(getString(R.string.lock_remote_ctrl_edit_name))) {
                    dialog.dismiss();
                    showEditNameDialog(position);
                } else if(t.equals(getString(R.string.lock_remote_ctrl_report_loss))) {
                    dialog.dismiss();
                    showReportForLossDialog(position, false);
                } else if(t.equals(getString(R.string.lock_remote_ctrl_cancel_report_loss))) {
                    dialog.dismiss();
                    showReportForLossDialog(position, true);
                } else if(t.equals(getString(R.string.lock_remote_ctrl_delete))) {
                    dialog.dismiss();
                    showDelDialog(position);
                }
            }
        });
        dialog.show();
    }

    /**
     * Prefills the current name, which may be empty, and caps input at MAX_INPUT_LEN characters.
     */
    final void showEditNameDialog(final int position) {
        int color1 = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        dialog.setEditText(mLockData.get(position).name);
        dialog.setEditMaxLength(MAX_INPUT_LEN);
        dialog.setButtonTextColor(getResources().getColorStateList(R.drawable.selector_text_black_white));
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(color1);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.lock_remote_ctrl_name));

        dialog.setTitleBackgroundColor(getResources().getColor(R.color.lock_alert_time_setting_title_bg));
        dialog.setTitleTextColor(getResources().getColor(R.color.lock_alert_time_setting_title));
        dialog.setTitleLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
        dialog.setButtonTopLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));

        dialog.setPositiveButton(getString(R.string.common_ok),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String typeString = dialog.getTypeString();
                // An empty name is rejected with a toast, and nothing is changed or sent.
                if(typeString == null || typeString.isEmpty()){
                    AlertToast.showAlert(RemoteCtrlManageActivity.this, getString(R.string.lock_remote_ctrl_name_empty));
                    return;
                }
                // Length is counted in bytes of the platform charset, UTF-8 on Android, not in
                // characters. Six characters of three bytes each make 18 bytes, which is over 15,
                // so the name is rejected even though the field accepted six characters.
                if(typeString.getBytes().length > MAX_INPUT_LEN)
                    AlertToast.showAlert(RemoteCtrlManageActivity.this, getString(R.string.lock_remote_ctrl_name_too_long));
                else{
                    // The shared controller object is renamed in place and redrawn, then that same
                    // object is sent to the device.
                    mLockData.get(position).name = typeString;
                    mAdapter.notifyDataSetChanged();
                    CLib.ClRFDoorSetController(mHandle, mLockData.get(position));
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * isCancelReportLoss picks the title, the message template and the state to set. True restores
     * the normal state, and false marks the controller lost.
     */
    final void showReportForLossDialog(final int position, final boolean isCancelReportLoss){
        int color1 = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);

        dialog.setButtonTextColor(getResources().getColorStateList(R.drawable.selector_text_black_white));
        dialog.setMsgColor(color1);
        String name = getControllerName(mLockData.get(position));
        String template;
        if (isCancelReportLoss) {
            template = getString(R.string.lock_cancel_report_for_loss_tip);
            dialog.setTitle(R.string.lock_remote_ctrl_cancel_report_loss);
        } else {
            template = getString(R.string.lock_report_for_loss_tip);
            dialog.setTitle(R.string.lock_remote_ctrl_report_loss);
        }
        // The template is filled with the displayed name, so unnamed controllers appear with their
        // id-based label.
        dialog.setMsg(String.format(template, name));
        dialog.setCancelable(true);

        dialog.setTitleBackgroundColor(getResources().getColor(R.color.lock_alert_time_setting_title_bg));
        dialog.setTitleTextColor(getResources().getColor(R.color.lock_alert_time_setting_title));
        dialog.setTitleLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
        dialog.setButtonTopLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));

        dialog.setPositiveButton(getString(R.string.common_ok),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isCancelReportLoss) {
                    // The state is changed locally first, so the redraw shows or hides the loss
                    // badge and suffix at once, before the change is sent.
                    mLockData.get(position).state = CTRL_STAT_NORMAL;
                } else {
                    mLockData.get(position).state = CTRL_STAT_LOSS;
                }
                mAdapter.notifyDataSetChanged();
                CLib.ClRFDoorSetController(mHandle, mLockData.get(position));
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirming removes the row from the list and sends the controller with the deleted state.
     * Deleted entries that come back in later refreshes are filtered out by updateUI.
     */
    final void showDelDialog(final int position){
        int color1 = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);

        dialog.setButtonTextColor(getResources().getColorStateList(R.drawable.selector_text_black_white));
        dialog.setMsgColor(color1);
        String name = getControllerName(mLockData.get(position));
        dialog.setMsg(String.format(getString(R.string.lock_del_ctrl_tip), name));
        dialog.setCancelable(true);
        dialog.setTitle(R.string.lock_remote_ctrl_delete);

        dialog.setTitleBackgroundColor(getResources().getColor(R.color.lock_alert_time_setting_title_bg));
        dialog.setTitleTextColor(getResources().getColor(R.color.lock_alert_time_setting_title));
        dialog.setTitleLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
        dialog.setButtonTopLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));

        dialog.setPositiveButton(getString(R.string.common_ok),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The reference is taken before removal, because afterwards the same position
                // points at the next controller or past the end.
                RfDoorLockController controller = mLockData.get(position);
                mLockData.remove(position);
                mAdapter.notifyDataSetChanged();
                controller.state = CTRL_STAT_DEL;
                CLib.ClRFDoorSetController(mHandle, controller);
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void CallbackHandler(int msgid, int param1, int param2) {
        Log.Activity.d("event:" + msgid);
        // While a click animation runs, every callback is dropped, list refreshes included. Only
        // the delayed runnables clear mIsShowAnim after ANIM_DURATION, so updates that arrive during those
        // 1500 ms are never applied.
        if (mIsShowAnim)
            return;
        // Event 4 rebuilds the list, event 1289 starts the click animation, and all other events
        // are ignored.
        switch (msgid){
            case 4:
                updateUI();
                break;
            case 1289:
                // Both flags are set before the redraw so getView sees mCtrlClicked. This runnable
                // clears them after ANIM_DURATION even when no row matched.
                mCtrlClicked = true;
                mIsShowAnim = true;
                controllerClick();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCtrlClicked = false;
                        mIsShowAnim = false;
                    }
                }, ANIM_DURATION);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing unless initDevInfo finds a lock state. The adapter is created only on the first
     * call with at least one controller, and later calls just notify it.
     */
    private void updateUI() {
        if (initDevInfo()){
            if(mLockData == null)
                mLockData = new ArrayList<>();
            else
                mLockData.clear();
            // With no controllers the list is cleared and an existing adapter is notified.
            if(mControllers != null && mControllers.length > 0){
                for (RfDoorLockController ctrl:
                        mControllers) {
                    // Skips deleted controllers and id 0. For ids 0, 1 and 2 with states 1, 3 and
                    // 2, only id 2 is kept: id 0 fails the id test and id 1 is deleted.
                    if(CTRL_STAT_DEL != ctrl.state && ctrl.id != 0)
                        mLockData.add(ctrl);
                }
                if(mAdapter == null){
                    mAdapter = new LockCtrlAdapter(this, mLockData);
                    mLvCtrls.setAdapter(mAdapter);
                }else
                    mAdapter.notifyDataSetChanged();
            } else if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            }
    }

    /**
     * Only redraws when the lock reports at least one controller. The redraw is what lets getView
     * start the animation.
     */
    private void controllerClick() {
        if (!initDevInfo() || mLock.controller == null || mLock.controller.length <= 0)
            return;
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns whether a lock state is known. The fields are only overwritten, never cleared, so
     * after one successful lookup it keeps returning true with the earlier values even when the
     * device or its data is not found.
     */
    private boolean initDevInfo(){
        mObj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        if(mObj != null && mObj.dev_info != null && mObj instanceof Slave){
            Slave mObj = (Slave)this.mObj;
            if (mObj != null && mObj.rfdev != null && mObj.rfdev.dev_priv_data != null) {
                // The slave's private RF data is read as the door-lock info, which holds both the
                // state and the controller array.
                mLock = (RFDoorLockInfo)mObj.rfdev.dev_priv_data;
                if (mLock != null && mLock.stat != null)
                    mLockState = mLock.stat;
                if (mLock != null && mLock.controller != null)
                    mControllers = mLock.controller;
            }
        }
        return mLockState != null;
    }


    /**
     * Displays mLockData. The row views read the activity's colour arrays, name helper and
     * animation flags.
     */
    class LockCtrlAdapter extends ArrayAdapter<RfDoorLockController>{
        private Context mContext;

        public LockCtrlAdapter(Context context, List<RfDoorLockController> list) {
            super(context, R.layout.layout_lock_remote_ctrl_item, list);
            mContext = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            if (convertView == null) {
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_lock_remote_ctrl_item, parent, false);
                holder = new ViewHolder();
                holder.mIconContainer = (RelativeLayout) view.findViewById(R.id.rl_lock_remotr_ctrl_icon);
                holder.mIvIcon = (ImageView) view.findViewById(R.id.iv_lock_remotr_ctrl_icon);
                holder.mIvLoss = (ImageView) view.findViewById(R.id.iv_lock_remotr_ctrl_loss);
                holder.mTvName = (TextView) view.findViewById(R.id.tv_lock_remotr_ctrl_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            RfDoorLockController controller = getItem(position);
            String name = getControllerName(controller);
            // Normal rows get a tint picked by position and hide the badge. Lost rows get the loss
            // tint, a badge image and a suffix on the name. Any other state leaves a recycled
            // row's previous content.
            switch (controller.state) {
                case CTRL_STAT_NORMAL:
                    holder.mIvIcon.setColorFilter(mColors[position % mColors.length]);
                    holder.mTvName.setText(name);
                    holder.mIvLoss.setVisibility(View.GONE);
                    break;
                case CTRL_STAT_LOSS:
                    holder.mIvIcon.setColorFilter(mContext.getResources().getColor(R.color.lock_remote_ctrl_icon_loss));
                    // This uses mColors.length as the modulus, which picks the same slot because
                    // both arrays hold five entries.
                    holder.mIvLoss.setImageResource(mLossRes[position % mColors.length]);
                    holder.mTvName.setText(name + " " + getString(R.string.lock_remote_ctrl_report_loss));
                    holder.mIvLoss.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // play the click animation on the controller that was last used
            if (mCtrlClicked && controller.id == mLockState.last_controller_id && controller.state != CTRL_STAT_DEL) {
                // Cleared right away so later rows in the same pass, or a later redraw, do not
                // start the animation again.
                mCtrlClicked = false;
                holder.mIvIcon.clearColorFilter();
                // The container background is cast to GradientDrawable and filled with the row's
                // colour while the animated icon plays in place of the tinted one.
                final GradientDrawable background = (GradientDrawable) holder.mIconContainer.getBackground();
                final int color = mColors[position % mColors.length];
                background.setColor(color);
                holder.mIvIcon.setImageResource(R.drawable.anim_rf_door_lock_ctrl);
                AnimationDrawable drawable = (AnimationDrawable) holder.mIvIcon.getDrawable();
                if (drawable != null)
                    drawable.start();
                // After ANIM_DURATION, restores the static tinted icon, makes the container
                // transparent again and clears mIsShowAnim, so CallbackHandler accepts events
                // again.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.mIvIcon.clearAnimation();
                        holder.mIvIcon.setColorFilter(color);
                        holder.mIvIcon.setImageResource(R.drawable.lock_remote_ctrl);
                        background.setColor(getResources().getColor(android.R.color.transparent));
                        mIsShowAnim = false;
                    }
                }, ANIM_DURATION);
            }

            return view;

        }

        /**
         * Caches a row's child views, so getView only calls findViewById when a row is first
         * inflated.
         */
        class ViewHolder{
            RelativeLayout mIconContainer;
            ImageView mIvIcon;
            ImageView mIvLoss;
            TextView mTvName;

            private ViewHolder() {}
        }
    }



}
