/*
 * Builds a loading indicator: a LinearLayout with a round background drawable and one child
 * ImageView that spins about its own centre. The two-argument constructor scales the 200 px
 * defaults by screen density. initView then uses that scaled size for this view's layout params
 * and for the child's top margin, so the scaling must come before initView.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.galmevo.airplug.R;

public class CustomRotateLoadingView extends LinearLayout{
    public CustomRotateLoadingView(Context context){
        this(context,null); 
    }
 
    public CustomRotateLoadingView(Context context,AttributeSet attrs){
        super(context,attrs);
        density = context.getResources().getDisplayMetrics().density;
        System.out.println("density  = "+density);
        // Field initializers run before this constructor body, so the size is already 200 here; at
        // density 2.0 the view becomes 400 by 400 px.
        mViewHeight=(int)(density * mViewHeight);
        mViewWidth=(int)(density * mViewWidth);
        initView();
    }
    private float density = 0.0f;

    private void initView() {
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(mViewWidth, mViewHeight);
        lp.gravity=Gravity.CENTER;
        this.setLayoutParams(lp);
        this.setBackgroundResource(R.drawable.ic_round);
        ImageView inner=new ImageView(getContext());
        inner.setImageResource(R.drawable.ic_inner);
        inner.setScaleType(ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams inner_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The margin is 7/156 of the height; for example, 7 × 400 / 156 = 17.9, truncated to 17
        // px.
        inner_params.topMargin=(int)(7.0f * mViewHeight / 156.0f);
        inner_params.gravity=Gravity.CENTER;
        // Pivots of 0.5 relative to the image itself make it turn about its centre rather than its
        // top-left corner.
        RotateAnimation rotateAnimation = new RotateAnimation(0f,360f,
RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
        //设置是否停留在动画结束时的状态
        rotateAnimation.setFillAfter(true);
        //设置动画时间
        rotateAnimation.setDuration(2500l);
        //设置动画执行的次数
        rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        //设置动画的插值器。此处采用的是线性变化(保持匀速旋转)
        rotateAnimation.setInterpolator(new LinearInterpolator());
        //开始动画
        inner.startAnimation(rotateAnimation);
        this.addView(inner, inner_params);
    }
 
    private int mViewHeight=200; 
    private int mViewWidth=200;
 
}
