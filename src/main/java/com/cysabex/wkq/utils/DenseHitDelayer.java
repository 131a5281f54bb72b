/*
 * Debounces bursts of delayAct calls. Each call posts a message due after delay milliseconds,
 * stamped with its due time, and stores that stamp in the shared field doMoment. On arrival, only
 * the message holding the latest stamp runs doAct, and older ones run doIdle. Both hooks are empty
 * here, for subclasses to fill.
 */
package com.cysabex.wkq.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

/** 密集点击操作调度器 */
public class DenseHitDelayer {
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final long DELAY_DEF = 600;// 密集操作默认延时

    private static final int MSG_TEMP_ACT = 1;// 调节温度

    private long doMoment = 0;// 将要执行操作的时机(数据上保存了操作执行时)
    private long delay = DELAY_DEF;

    private DelayHandler handler = new DelayHandler();

    public void delayAct() {
        Message msg = handler.obtainMessage();
        msg.what = MSG_TEMP_ACT;
        Bundle bundle = new Bundle();
        // With delay 600, calls at 1000 and 1300 stamp 1600 and then 1900. The first message sees
        // 1900 > 1600 and idles, and the second acts.
        doMoment = Calendar.getInstance().getTimeInMillis() + delay;
        bundle.putLong(KEY_TIMESTAMP, doMoment);
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, delay);
    }


    public void release() {
        handler.removeMessages(MSG_TEMP_ACT);
        handler = null;
    }

    /**
     * Affects only later delayAct calls, because messages already posted keep their stamps.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    class DelayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            long sentMoment = data.getLong(KEY_TIMESTAMP);
            if (doMoment > sentMoment) {
                //sentMoment 表示的是这条message 发送时预定的执行时机，而doMoment 表示的是最新一条message的预定执行时机
                //如果doMoment，比sentMoment大，说明不是最新的一条message，直接丢弃
                doIdle();
            } else {
                doAct();
            }
        }

    }


    /* 执行指定操作 */
    public void doAct() {
    }

    /*空闲期间的无动作*/
    public void doIdle() {
    }


}
