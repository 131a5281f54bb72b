/*
 * Counts ticks on a java.util.Timer and posts MSG_TIME_TRIGGER to the given Handler on every tick,
 * so the Handler's thread can react while getSecondTime reads the shared atomic counter.
 * startSecondTimer begins ticking, pause cancels the timer but keeps the count, and stop also
 * resets the count to zero.
 */
package com.ixnezo.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 计时工具，用于做定时操作
 */
public class TimeTriggerUtils {

    public static final int MSG_TIME_TRIGGER = 0x00010001;
    Handler handler;
    /**
     * Tick period in milliseconds; with the default of 1000 the count equals elapsed seconds.
     */
    private int countUnit = 1000;
    AtomicInteger atomicInteger;
    public TimeTriggerUtils(Handler handler){
        this.handler = handler;
        atomicInteger = new AtomicInteger();
        atomicInteger.set(0);
    }

    public TimeTriggerUtils(Handler handler,int p_countUnit){
        this(handler);
        countUnit = p_countUnit;

    }

    private Timer mTimer;
    private TimerTask mTask;

    public void startSecondTimer()
    {
        // Cancelling any earlier timer first keeps a single timer running, so repeated starts
        // never double the tick rate.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
            mTask = null;
        }

        mTimer = new Timer();
        mTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the Timer's own thread, hence the atomic counter; the message is handled
                // on the Handler's looper thread.
                atomicInteger.incrementAndGet();

                handler.sendEmptyMessage(MSG_TIME_TRIGGER);
            }

        };
        // Zero delay makes the first tick, and a count of 1, arrive at once; later ticks follow
        // every countUnit ms.
        mTimer.schedule(mTask, 0, countUnit);
    }

    public void stop()
    {
        pause();
        atomicInteger.set(0);
    }

    public void pause()
    {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
            mTask = null;
        }
    }

    public void reset(){
        atomicInteger.set(0);
    }

    public int getSecondTime()
    {
        return atomicInteger.get();
    }

    public boolean isRunning(){
        return mTimer != null;
    }



}
