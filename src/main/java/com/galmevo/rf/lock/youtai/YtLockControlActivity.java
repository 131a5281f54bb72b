/*
 * Screen for one RF door lock that shows whether the door is open and whether guarding is on, and
 * sends lock, unlock, guard and unguard commands through CLib. Lock state comes from the Slave
 * object found by the "handle" extra and is re-read by refreshUI on resume and on device
 * callbacks. After each command the buttons are changed at once, and refreshUI is blocked for 5
 * seconds through isCanRefresh so device state from before the command does not overwrite them. A
 * second 5-second timer keeps the lock and unlock buttons gray and rejects further presses.
 * Locking needs a 6-digit password, typed into a dialog or, if the lock reports none, first
 * created in YtSetPasswordActivity.
 */
package com.galmevo.rf.lock.youtai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class YtLockControlActivity extends BaseActivity {

    private Bundle Extras;
    /**
     * Device handle from the launching intent; it stays 0 when no extras were passed.
     */
    private int handle;
    private DevInfo devInfo = null;
    /**
     * Last lock status read from the slave's RFDoorLockInfo; it is null until a lookup succeeds,
     * and refreshUI reads it only when it is non-null.
     */
    private RFDoorLockState doorState = null;
    
    private ImageView imYtlockState;
    
    // 布防撤防
    private LinearLayout llYtlockUnguard;
    private ImageView imYtlockUnguard;
    private TextView tvYtlockUnguard;
    private LinearLayout llYtlockGuard;
    private ImageView imYtlockGuard;
    private TextView tvYtlockGuard;
    /**
     * True while guarding is on; it is set locally on a guard click and replaced by
     * doorState.is_guard on every refresh that gets through.
     */
    private boolean protectState = true;
    private int colorGreen, colorGray, colorRed;
    
    // 锁门开门
    private LinearLayout llYtLock;
    private ImageView imYtLock;
    private TextView tvYtLock;
    private LinearLayout llYtUnLock;
    private ImageView imYtUnLock;
    private TextView tvYtUnLock;

    private SoundUtls soundUtls;
    /**
     * These two flags are false while a lock or unlock command is pending; while either is false,
     * both buttons reject presses with a toast.
     */
    boolean isRefreshLock = true;
    boolean isRefreshUnLock = true;
    /**
     * False for 5 seconds after any command, so callbacks cannot redraw the optimistic state with
     * older device data.
     */
    boolean isCanRefresh = true;
    private Handler postHandler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            isCanRefresh = true;
            refreshUI();
        }
    };
    /**
     * Kept separate from postHandler so that rescheduling the refresh timer does not cancel the
     * pending-command timer, and the reverse.
     */
    private Handler lockPostHandler = new Handler();
    private Runnable refreshLockRunnable = new Runnable() {
        @Override
        public void run() {
            isRefreshLock = true;
            isRefreshUnLock = true;
            setLockViewGreen();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initDevInfo runs below, because the lookup uses handle.
        getExtraData();
        
        setContentView(R.layout.page_youtai_lock_control);
        setTitleVisibility(false);
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        // If no lock status can be found, a toast is shown and the screen closes.
        if( !initDevInfo() ){
            AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.sys_dev_offline));
            finish();
        }
        
        this.setStatusErrFullScreenEnabled(true);
        this.setErrStausClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Applies the sound and vibration settings again, so changes made on other screens while
        // this one was stopped take effect.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Frees the sound pool created in onCreate.
        soundUtls.release();
    }

    private void getExtraData() {
        Extras = this.getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
        }
    }
    
    @Override
    protected void initSubView() {
        super.initSubView();
        imYtlockState=(ImageView)subFindViewById(R.id.im_ytlock_state);
        
        llYtlockUnguard=(LinearLayout)subFindViewById(R.id.ll_ytlock_unguard);
        imYtlockUnguard=(ImageView)subFindViewById(R.id.im_ytlock_unguard);
        tvYtlockUnguard=(TextView)subFindViewById(R.id.tv_ytlock_unguard);
        llYtlockGuard=(LinearLayout)subFindViewById(R.id.ll_ytlock_guard);
        imYtlockGuard=(ImageView)subFindViewById(R.id.im_ytlock_guard);
        tvYtlockGuard=(TextView)subFindViewById(R.id.tv_ytlock_guard);
        
        llYtLock=(LinearLayout)subFindViewById(R.id.ll_yt_lock);
        imYtLock=(ImageView)subFindViewById(R.id.im_yt_lock);
        tvYtLock=(TextView)subFindViewById(R.id.tv_yt_lock);
        llYtUnLock=(LinearLayout)subFindViewById(R.id.ll_yt_unlock);
        imYtUnLock=(ImageView)subFindViewById(R.id.im_yt_unlock);
        tvYtUnLock=(TextView)subFindViewById(R.id.tv_yt_unlock);
        
        setSubViewOnClickListener(llYtlockUnguard);
        setSubViewOnClickListener(llYtlockGuard);
        setSubViewOnClickListener(llYtLock);
        setSubViewOnClickListener(llYtUnLock);

        // The colors are read once here; every later color change on the buttons uses these
        // fields.
        colorGreen = getResources().getColor(R.color.green);
        colorGray = getResources().getColor(R.color.gray_black);
        colorRed = getResources().getColor(R.color.red);
    }
    
    /**
     * Resets both lock buttons to green, meaning ready, undoing the gray set by setLockState.
     */
    final void setLockViewGreen() {
        imYtLock.setColorFilter(colorGreen);
        tvYtLock.setTextColor(colorGreen);
        
        imYtUnLock.setColorFilter(colorGreen);
        tvYtUnLock.setTextColor(colorGreen);
    }
    
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.ll_ytlock_unguard) {
            onClickUnguard();
        } else if (id == R.id.ll_ytlock_guard) {
            onClickGuard();
        } else if (id == R.id.ll_yt_lock) {
            // Lock and unlock act on one device only, so they are refused while group handles are
            // present.
            if( !MyUtils.isArrayEmpty(mGroupHandles) ){
                AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.group_operate_not_support));
            } else if( !isRefreshLock ){
                AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.youtai_locking));
            } else if( !isRefreshUnLock ){
                AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.youtai_unlocking));
            } else {
                soundUtls.playSound(1);
                // A lock that reports no open password sends the user to create one; its result
                // comes back as request 200 in onActivityResult.
                if( doorState != null && !doorState.has_open_passwd ) {
                    Intent intent = new Intent(YtLockControlActivity.this, YtSetPasswordActivity.class);
                    Bundle bd = new Bundle();
                    bd.putInt("handle", handle);
                    bd.putBoolean("set_or_change", true);
                    intent.putExtras(bd);
                    startActivityForResult(intent, 200);
                } else {
                    inputPassword();
                }
            }
        } else if (id == R.id.ll_yt_unlock) {
            if( !MyUtils.isArrayEmpty(mGroupHandles) ){
                AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.group_operate_not_support));
            } else if( !isRefreshLock ){
                AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.youtai_locking));
            } else if( !isRefreshUnLock ){
                AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.youtai_unlocking));
            } else {
                soundUtls.playSound(1);
                // Unlocking needs no password; controlLockState sends -1 in its place.
                controlLockState(false, 0);
            }
        }
    }
    
    private void onClickGuard() {
        // Pressing guard while already guarded only shows a toast and sends nothing.
        if (protectState) {
            AlertToast.showAlert(this, getString(R.string.yt_guard_open));
        } else {
            AlertToast.showAlert(this, getString(R.string.guard_open));
            soundUtls.playSound(1);
            protectState = true;
            setProtectSate();
            // With no group handles the command goes to this device; otherwise it goes to each
            // group member and this handle is not used.
            if( MyUtils.isArrayEmpty(mGroupHandles) )  {
                CLib.ClRFDoorLockCtrl(handle, (byte)0, (byte)2, true);
            }
            else  {
                for( int h : mGroupHandles ){
                    CLib.ClRFDoorLockCtrl(h, (byte)0, (byte)2, true);
                }
            }
            setPostHandlerRun();
        }
        
    }
    
    
    private void onClickUnguard() {
        if (!protectState) {
            AlertToast.showAlert(this, getString(R.string.yt_guard_close));
        } else {
            AlertToast.showAlert(this, getString(R.string.guard_close));
            soundUtls.playSound(1);
            protectState = false;
            setProtectSate();
            if( MyUtils.isArrayEmpty(mGroupHandles) )  {
                CLib.ClRFDoorLockCtrl(handle, (byte)0, (byte)2, false);
            }
            else  {
                for( int h : mGroupHandles ){
                    CLib.ClRFDoorLockCtrl(h, (byte)0, (byte)2, false);
                }
            }
            setPostHandlerRun();
        }
    }
    
    private void setPostHandlerRun(){
        // Removing the pending callback first restarts the window instead of stacking it: presses
        // at 0 s and 3 s give a single refresh at 8 s.
        postHandler.removeCallbacks(refreshRunnable);
        postHandler.postDelayed(refreshRunnable,
                5000L);
        isCanRefresh = false;
    }
    
    private void inputPassword(){
        final CustomSlidDialog.GridPwdViewDialogUtil util = new CustomSlidDialog.GridPwdViewDialogUtil(this, null);
        final CustomSlidDialog dialog = CustomSlidDialog.GridPwdViewDialog(this, util);
        dialog.setTitle(getString(R.string.ytlock_input_pwd));
        dialog.setTitleTextColor(getResources().getColor(R.color.main_blue));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is accepted only at exactly 6 characters; otherwise OK leaves the
                // dialog open. Integer.parseInt turns "012345" into 12345.
                if( util.getPwdViewString() != null && util.getPwdViewString().length() == 6 ) {
                    dialog.dismiss();
                    controlLockState(true, Integer.parseInt(util.getPwdViewString()));
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if( requestCode == 200 ) {
            // Only result code 1 from the password screen carries a password; it is read from the
            // "pwd" extra, which falls back to 0.
            if( resultCode == 1 ) {
                if( intent != null ) {
                    controlLockState(true, intent.getIntExtra("pwd", 0));
                }
            }
        }
    }
    
    /**
     * Sends the command, turns the pressed button gray, blocks refreshes, restarts the 5-second
     * pending timer and then marks the command as pending. It always uses handle, because the
     * click handler refuses these commands for groups.
     */
    final void controlLockState(boolean lock, int pwd){
        if( lock ) {
            CLib.ClYTRFDoorLockCtrl(handle, (byte)0, lock, pwd);
        } else {
            CLib.ClYTRFDoorLockCtrl(handle, (byte)0, lock, -1);
        }
        setLockState(lock);
        setPostHandlerRun();
        lockPostHandler.removeCallbacks(refreshLockRunnable);
        lockPostHandler.postDelayed(refreshLockRunnable,
                5000L);
        if(lock) {
            isRefreshLock = false;
        } else {
            isRefreshUnLock = false;
        }
    }

    private boolean initDevInfo(){
        // Each call looks the object up again, so refreshUI picks up state the library has updated
        // since the last call.
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if( obj != null && obj.dev_info != null && obj instanceof Slave ){
            Slave slave = (Slave)obj;
            devInfo  = obj.dev_info.buildRFSlaveVirtualLkDev(slave);
            // doorState is never cleared here, so once a lookup has succeeded, a later failed
            // lookup still returns true with the earlier status.
            if( slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null ) {
                RFDoorLockInfo info = (RFDoorLockInfo)slave.rfdev.dev_priv_data;
                if( info != null && info.stat != null ) {
                    this.doorState = info.stat;
                }
            }
        }
        return this.doorState != null;
    }

    final void refreshUI(){
        // Calls made during the 5-second window after a command return without doing anything.
        if( !isCanRefresh ) return;
        if(initDevInfo()){
            Log.Activity.d("is_door_open = " + doorState.is_door_open);
            protectState = doorState.is_guard;
            setProtectSate();
            setDoorState(doorState.is_door_open);
            // Any refresh that gets through also ends the gray pending look of the lock buttons.
            setLockViewGreen();
        }
    }
    
    private void setProtectSate(){
        // "true"：处于布防状态     "false"：处于撤防状态
        if (protectState) {
            // While guarded, the unguard button is red and the guard button is gray; the colors
            // swap when guarding is off.
            imYtlockUnguard.setColorFilter(colorRed);
            tvYtlockUnguard.setTextColor(colorRed);
            imYtlockGuard.setColorFilter(colorGray);
            tvYtlockGuard.setTextColor(colorGray);
        } else {
            imYtlockUnguard.setColorFilter(colorGray);
            tvYtlockUnguard.setTextColor(colorGray);
            imYtlockGuard.setColorFilter(colorRed);
            tvYtlockGuard.setTextColor(colorRed);
        }
    }
    
    private void setDoorState(boolean doorState){
        // "true"：开门状态  "false"：关门状态
        if (doorState) {
            imYtlockState.setImageResource(R.drawable.yt_ks);
        } else {
            imYtlockState.setImageResource(R.drawable.yt_gs);
        }
    }
    
    private void setLockState(boolean lock){
        // "true"：锁定状态  "false"：解锁状态
        if (lock) {
            // Only the pressed button turns gray; refreshLockRunnable turns it green again after 5
            // seconds.
            imYtLock.setColorFilter(colorGray);
            tvYtLock.setTextColor(colorGray);
        } else {
            imYtUnLock.setColorFilter(colorGray);
            tvYtUnLock.setTextColor(colorGray);
        }
    }
    @Override
    public void CallbackHandler(int event_id, int param,int ret) {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event_id, param, ret));
        super.CallbackHandler(event_id, param, ret);
        Log.Annotation.e("---Recv a Handle  mesage, event = " + event_id);

        switch (event_id) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 11:
        	refreshUI();
            // These events refresh the screen and are also passed to checkStatus with this
            // device's handle and info.
            checkStatus(event_id, handle , devInfo);
            break;
        case 30:
        	refreshUI();
            break;
        // wrong door password
        case 1279:
            // A wrong password clears the pending state at once instead of waiting for the
            // 5-second timer. refreshUI is still skipped if the refresh block is active.
            isRefreshLock = true;
            isRefreshUnLock = true;
            setLockViewGreen();
            refreshUI();
            AlertToast.showAlert(this, getString(R.string.sys_dev_err_pwd));
            break;
        // open password not set
        case 1281:
            refreshUI();
            AlertToast.showAlert(this, getString(R.string.ytlock_no_set_pwd));
            break;
        // request failed
        case 1298:
            AlertToast.showAlert(this, getString(R.string.common_fail));
            // On failure the refresh block ends early, so the device's real state replaces the
            // optimistic buttons.
            isCanRefresh = true;
            refreshUI();
            break;
        default:
            break;
        }
    }
    
}
