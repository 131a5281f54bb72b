/*
 * Plays a looping upward slide of an image inside its container while the fragment is resumed,
 * starting it in onResume and clearing it in onPause.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.airplug.R;

public class UploadCodeFragment extends Fragment {

    private LinearLayout mAnimContainer;
    ImageView mIvDown;
    TranslateAnimation mDownAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upload_code, container, false);
        mIvDown     = (ImageView)rootView.findViewById(R.id.iv_upload_code_anim);
        mAnimContainer = (LinearLayout)rootView.findViewById(R.id.ll_upload_code_anim);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        startAinim();
    }

    @Override
    public void onPause() {
        super.onPause();
        StopAnim();
    }

    /*
     * 初始化动画
     */
    final void initAnim() {
        // Starts the image offset down by the container height minus the image height and moves it
        // back to its layout position; with a 300 px container and a 60 px image it rises 240 px
        // each cycle.
        mDownAnim = new TranslateAnimation(0, 0, mAnimContainer.getHeight() - mIvDown.getHeight(), 0);
        mDownAnim.setInterpolator(new LinearInterpolator()); // 设置均速动画.
        mDownAnim.setDuration(1500);
        // Repeats until clearAnimation is called in StopAnim.
        mDownAnim.setRepeatCount(TranslateAnimation.INFINITE);
    }
    /**
     * 开启动画
     */
    private void startAinim(){
        // Posted so the animation is built after layout, when getHeight returns measured sizes; a
        // new animation is created on each resume.
        mIvDown.post(new Runnable() {
            
            @Override
            public void run() {
                initAnim();
                mIvDown.startAnimation(mDownAnim);
            }
        });
    }

    /**
     * 停止动画
     */
    private void StopAnim(){
        mIvDown.clearAnimation();
    }

}
