/*
 * Delayed task that onResume posts 1 s after the page appears. When linkage is supported, it shows
 * the popup with text, records that it is shown, and arms the 10-second device-info timeout.
 */
package com.galmevo.eplug;

class LoadingShowTask implements Runnable{

        final EplugModInfoNewActivity activity;

        LoadingShowTask(EplugModInfoNewActivity activity){
            this.activity = activity;
        }

        @Override
        public void run()
        {
            // 支持联动时才显示loading，10秒后超时
            if(activity.ConfigUtils.is_support_linkage)
            {
                activity.showLoadingPop( true );
                activity.shownLoading = true;
                activity.mTimeOutHandler.sendEmptyMessageDelayed(EplugModInfoNewActivity.MSG_LOADING_DEV_INFO, EplugModInfoNewActivity.DEF_LOADING_TIME);
            }
        }

    }
