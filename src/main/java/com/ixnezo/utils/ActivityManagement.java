/*
 * Keeps a process-wide, lazily created registry of open activities in the order they were added,
 * each paired with the Bundle it was added with, so other code can find, finish or count them.
 * addActivity pushes an entry and records that activity's class name and extras; the removal paths
 * match entries by class rather than by instance and then refresh that record from the new top.
 * The bulk-finish and exit methods call finish() on tracked activities and then clear or trim the
 * stack, and the exit paths also stop the daemon and the native service. A separately stored
 * main-activity entry is cleared by checkMainActivityAlive once that activity is finishing or
 * destroyed.
 */
package com.ixnezo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.belsavan.daemon.DaemonHelper;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BridgeActivity;
import com.galmevo.airplug.CLibApplication;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class ActivityManagement {
    
    /**
     * The last element is the most recently added activity, which currentActivity and
     * finishActivity() treat as the top.
     */
    private Stack<ActivityData> activityStack = new Stack<ActivityData>();

    private static ActivityManagement instance;

    /**
     * Updated on every add, and on removal only while entries remain, so after the last entry is
     * removed these still describe it; finishAllActivity never touches them.
     */
    private String LastActivityName;
    private Bundle LastActivityExtras;

    /**
     * Set only through setMainActivity and independent of activityStack, so finishing activities
     * through this class does not clear it.
     */
    private ActivityData mainActivity;

    private ActivityManagement() {

    }

    /**
     * Created on the first call and shared afterwards.
     */
    public static ActivityManagement getInstance() {
        if (instance == null) {
            instance = new ActivityManagement();
        }
        return instance;
    }

    public void addActivity(Activity ac, Bundle bundle) {
        this.activityStack.add(new ActivityData(ac, bundle));
        LastActivityName = ac.getClass().getName();
        LastActivityExtras = bundle;
    }

    public Activity currentActivity() {
        if (activityStack.empty())
            return null;
        Activity activity = activityStack.lastElement().activity;
        return activity;
    }

    /**
     * Does nothing on an empty stack; otherwise finishes the top activity after dropping its
     * entry.
     */
    public void finishActivity() {
        if (activityStack.empty())
            return;
        Activity activity = activityStack.lastElement().activity;
        finishActivity(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            removeActivity(activity);
            activity.finish();
        }
    }
    /**
     * Matches on class name, not identity, and scans from the bottom, so with [Main, Detail(A),
     * Detail(B)] removing B drops A's entry while B stays tracked. The last-activity record is
     * then reset to the new top.
     */
    public void removeActivity(Activity activity){
        if (activity != null) {
            for (int i = 0; i < activityStack.size(); i ++){
                if (activityStack.get(i).activity.getClass().getName().equals(activity.getClass().getName())){
                    activityStack.remove(i);
                    break;
                }
            }
        }
        if(!activityStack.isEmpty()) {
        	LastActivityName = activityStack.peek().activity.getClass().getName();
        	LastActivityExtras = activityStack.peek().Extras;
        }
    }

    /**
     * Also compares class names only, so any tracked activity of the same class counts.
     */
    public boolean checkHasActivity(Activity activity){
        boolean bFind = false;
        if (activity != null) {
            for (int i = 0; i < activityStack.size(); i ++){
                if (activityStack.get(i).activity.getClass().getName().equals(activity.getClass().getName())){
                    return true;
                }
            }
        }
        return bFind;
    }

    public Bundle getLastActivityExtras()
    {
        return LastActivityExtras;
    }
    public int getCount(){
        return activityStack.size();
        
    }
    
    public String getLastActivityName() {
        return this.LastActivityName;
    }

    /**
     * Uses exact class equality and acts on the oldest match; the break is needed because
     * finishActivity removes from the stack, and continuing the fail-fast iterator after that
     * would throw ConcurrentModificationException.
     */
    public void finishActivity(Class<?> cls) {
        Iterator<ActivityData> iterator = this.activityStack.iterator();
        while (iterator.hasNext()) {
            ActivityData ad = iterator.next();
            if (ad.activity.getClass().equals(cls)) {
                finishActivity(ad.activity);
                break;
            }
        }
    }

    public Activity getActivityByClassName(Class<?> cls) {
        Iterator<ActivityData> iterator = this.activityStack.iterator();
        while (iterator.hasNext()) {
            ActivityData ac = iterator.next();
            if (ac.activity.getClass().equals(cls)) {
                return ac.activity;
            }
        }
        return null;
    }

    /**
     * Finishes every tracked activity in order from the bottom, then empties the stack without
     * updating the last-activity record.
     */
    public void finishAllActivity() {
        Iterator<ActivityData> iterator = this.activityStack.iterator();
        while (iterator.hasNext()) {
            ActivityData acData = iterator.next();
            if (acData != null) {
                acData.activity.finish();
            }
        }
        this.activityStack.clear();
    }

    public void finishOtherActivity(Activity activity) {
        Iterator<ActivityData> iterator = this.activityStack.iterator();
        ActivityData ad = null;
        while (iterator.hasNext()) {
            ActivityData item = iterator.next();
            // BridgeActivity instances are not finished here, yet they are dropped from the stack
            // by the clear below.
            if (!item.activity.getClass().equals(activity.getClass()) && !item.activity.getClass().getName().equals(BridgeActivity.class.getName())){
                item.activity.finish();
            }
            // keep the last entry of the given activity's class
            if (item.activity.getClass().equals(activity.getClass())) {
                ad = item;
            }
        }
        // The stack ends with at most one element, and is empty when no activity of the given
        // class was tracked.
        this.activityStack.clear();
        if (ad != null)
            this.activityStack.add(ad);
    }

    /**
     * 功能：退出应用程序
     *
     * @param a       Activity
     * @param forLast boolean 是否是停留在登陆界面。 true 掉线。
     */
    public void AppExit(Activity a, boolean forLast) {
        // forLast true (per the Javadoc, the session was dropped) keeps user accounts; false logs
        // them all out first.
        if (!forLast)
            UserManager.sharedUserManager().logoutAllUsers();

        // Marks the exit as deliberate before stopping the daemon and the service; this overload
        // does not end the process.
        Config.getInstance(a).setExitSafely(true);

        DaemonHelper.stopDaemon(a);

        CLibApplication app = (CLibApplication) a.getApplication();
        if (app != null) {
            app.stopClibService();
        }
        if(activityStack.size() > 0) {

            finishAllActivity();
        }
    }

    public void AppExit(Boolean forLast){
        // Activities are finished for both values of forLast; only false goes on to mark the exit,
        // stop the daemon and kill the process.
        finishAllActivity();

        if(!forLast)
        {
            Config.getInstance(CLibApplication.getAppContext()).setExitSafely(true);
            DaemonHelper.stopDaemon(CLibApplication.getAppContext());

            Process.killProcess(Process.myPid());
            System.exit(10);

        }
    }

    public void setMainActivity(ActivityData a){
        mainActivity = a;
    }

    public ActivityData getMainActivity(){
        return  mainActivity;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void checkMainActivityAlive(){
        if(mainActivity != null && mainActivity.activity != null){
            Activity a = mainActivity.activity;
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                if(a.isFinishing() || a.isDestroyed()){
                    mainActivity = null;
                }
            }
            else {
                if(a.isFinishing()){
                    mainActivity = null;
                }
            }
        }
    }

    /**
     * 判断应用是否运行在前台。
     */
    public static boolean isAppOnForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        // Only the entry whose pid is this process and whose name equals the package name counts,
        // so a separately named process such as one with a colon suffix always yields false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == Process.myPid() && packageName.equals(appProcess.processName)) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }


    /**
     * Pairs an activity with the Bundle given to addActivity, which removeActivity copies back
     * into LastActivityExtras.
     */
    public static class ActivityData {
        public Activity activity;
        public Bundle Extras;
        public ActivityData(Activity a, Bundle bundle) {
            activity = a;
            Extras = bundle;
        }
    }
}
