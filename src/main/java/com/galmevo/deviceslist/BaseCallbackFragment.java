/*
 * Base fragment that inflates a layout whose id the subclass supplies, then runs the subclass's
 * view setup and data setup in that order. It tracks whether the view exists and whether the
 * fragment is attached. It combines these with the hidden and resumed state to tell subclasses
 * whether UI work is still valid. Clicks on registered child views are routed to onSubViewClick.
 */
package com.galmevo.deviceslist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.airplug.CLibApplication;

/**
 * 带回调的fragment 普通fragment替代方案
 */
public abstract class BaseCallbackFragment extends Fragment implements View.OnClickListener{
    /**
     * Set in onCreateView before initSubView runs, so findViewById already works inside
     * initSubView and initData.
     */
    protected View mRootView;

    // register attach state
    private boolean isAttached = false;

    // if page is valid
    private boolean mPageInvalid = true;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    protected boolean isAttached(){
        // True only when attached and the page is active, so a detached, hidden or paused fragment
        // reports false.
        return isAttached && isPageActive();
    }


    /** if page do init success*/
    protected boolean isPageInitSuccess(){
        return !mPageInvalid;
    }

    /** check if page is active */
    protected final boolean isPageActive() {
        return getActivity() != null
                && isPageInitSuccess()
                && !isHidden()
                && isResumed()
                && getView() != null;
    }
    /** 初始化布局文件ID */
    protected abstract int setContentView();
    /** 初始化布局内容 */
    protected abstract void initSubView();
    /** 初始化页面数据 抽象化InitDara*/
    protected abstract void initData();
    /** 社区改变,需要进行当前社区下的页面初始化工作 */
    protected abstract void onCommunityChanged();

    /** c sdk callback */
    protected abstract void onCallback(int event, int objHandle, int callbackHandle);


    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        int layoutId = setContentView();
        mRootView = inflater.inflate(layoutId, container, false);
        initSubView();
        initData();
        // The page counts as initialised only after both setup hooks have run, so isPageActive
        // stays false while they execute.
        if (mRootView != null) {
            mPageInvalid = false;
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the page invalid as soon as the view is torn down, so isPageActive is false before
        // the fragment detaches.
        mPageInvalid = true;
    }

    /**
     * 获取子布局文件中元素
     *
     * @param id 元素资源id
     */
    protected <T extends View> T findViewById(int id) {
        // Returns null before inflation; the cast is unchecked, so a wrong target type fails where
        // the result is used.
        return mRootView != null ? (T) mRootView.findViewById(id) : null;
    }

    /**
     * 设置子布局中元素的点击事件
     * 仅需要设置ImageButton、Button等的点击事件需调用
     * @param view 需要设置点击事件的View
     */
    protected void setSubViewOnClickListener(View view) {
        view.setOnClickListener(this);
    }


    /**
     * 子布局点击事件
     */
    protected void onSubViewClick(View v) {

    }


    /**
     * 子布局中元素的点击事件
     */
    public void onClick(View v) {
        onSubViewClick(v);
    }

    public Context getContext(){
        // Returns the application context instead of the hosting activity.
        return CLibApplication.getAppContext();
    }

}
