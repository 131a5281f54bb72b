/*
 * Runs on the activity's mTimeOutHandler when a delayed message reaches its deadline without being
 * cancelled. On device-info timeout it reloads the device, updates password-field visibility and
 * closes the popup. On modify timeout it resets both states to NONE so OK works again, closes the
 * popup and shows a generic failure toast.
 */
package com.galmevo.eplug;

import android.os.Handler;
import android.os.Message;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;

/**
 * Handles the two timeout messages: 0 is the device-info load and 1 is the modify request.
 */
class TimeOutCallback implements Handler.Callback{

        final EplugModInfoNewActivity activity;

        TimeOutCallback( EplugModInfoNewActivity activity){
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case EplugModInfoNewActivity.MSG_LOADING_DEV_INFO:    // 加载设备信息超时

                activity.refreshDev();
                activity.checkSupportPwd();
                activity.dismissLoadingPop();
                // Also drops any other pending copy of the same message so the timeout cannot fire
                // twice.
                activity.mTimeOutHandler.removeMessages( EplugModInfoNewActivity.MSG_LOADING_DEV_INFO );
                break;
            case EplugModInfoNewActivity.MSG_MODIFY:    // 修改超时
                activity.modPasswd = EplugModInfoNewActivity.MOD_STATE.NONE;
                activity.modNickname = EplugModInfoNewActivity.MOD_STATE.NONE;
                activity.dismissLoadingPop();
                activity.mTimeOutHandler.removeMessages(EplugModInfoNewActivity.MSG_MODIFY);
                AlertToast.showAlertCenter(activity, activity.getString(R.string.common_fail));
                break;

            }

            // Returning true tells the Handler the message was handled, so it does no further
            // handling.
            return true;
        }
    }
