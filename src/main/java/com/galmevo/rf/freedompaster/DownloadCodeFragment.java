/*
 * Fragment shown while code is downloading: an icon slides down its container in a looping
 * animation that runs only while the fragment is resumed. onResume posts StartAnimRunnable, which
 * builds the animation from the measured view sizes and starts it, and onPause clears the
 * animation.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.airplug.R;

public class DownloadCodeFragment extends Fragment {
	private LinearLayout mAnimContainer;
	ImageView mIvDown;
	TranslateAnimation mDownAnim;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_download_code, container, false);
		mIvDown = (ImageView) v.findViewById(R.id.iv_download_code_anim);
		mAnimContainer = (LinearLayout) v.findViewById(R.id.ll_download_code_anim);
		return v;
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
    
    /**
     * Travel distance is the container height minus the icon height, so the icon stops at the
     * bottom edge; e.g. a 300px container and a 60px icon give a 240px slide every 1.5 seconds,
     * repeated indefinitely.
     */
    final void initAnim() {
    	mDownAnim = new TranslateAnimation(0,  0, 0, mAnimContainer.getHeight() - mIvDown.getHeight());  
        mDownAnim.setInterpolator(new LinearInterpolator());  
        mDownAnim.setDuration(1500);
        mDownAnim.setRepeatCount(ScaleAnimation.INFINITE);
    }

    // the view sizes are only known after layout, so start the animation from a posted runnable
    private void startAinim() {
    	mIvDown.post(new StartAnimRunnable(this));  
    }
    
    private void StopAnim() {
    	mIvDown.clearAnimation();
    }
    
}
