package com.galmevo.eplug;

import android.os.Handler;
import android.os.Message;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;

/**
 * Handles the two timeout messages: 0 is the device-info load and 1 is the modify request. What 0
 * and 1 mean must stay in step with the activity's MSG_ constants.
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
            case 0:    // 加载设备信息超时

                // When the wait times out, it re-reads the device and password support so the form
                // reflects whatever info is available.
                activity.refreshDev();
                activity.checkSupportPwd();
                activity.dismissLoadingPop();
                activity.mTimeOutHandler.removeMessages( 0 );
                break;
            case 1:    // 修改超时
                // Resets both states so a later tap on OK is not blocked.
                activity.modPasswd = EplugModInfoNewActivity.MOD_STATE.NONE;
                activity.modNickname = EplugModInfoNewActivity.MOD_STATE.NONE;
                activity.dismissLoadingPop();
                activity.mTimeOutHandler.removeMessages(1);
                AlertToast.showAlertCenter(activity, activity.getString(R.string.common_fail));
                break;

            }

            return true;
        }
    }
