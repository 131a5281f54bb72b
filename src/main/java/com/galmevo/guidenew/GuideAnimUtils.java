/*
 * Builds the tween and frame animations used by the guide pages. Each tween builder returns a new,
 * unstarted Animation lasting 300 ms in total, which the caller starts on a view. Each frame
 * builder loads its drawables from the given context's resources, with every frame lasting
 * duration milliseconds. It then posts the start onto one shared static Handler, so playback
 * begins on a later pass of that Handler's message loop. By then the caller has had the chance to
 * attach the returned drawable to a view.
 */
package com.galmevo.guidenew;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.galmevo.airplug.R;

/**
 * 引导动画封装<br/>
 *
 */
public class GuideAnimUtils {
    /**
     * Created lazily by the first frame builder through the no-argument constructor, so it binds
     * to the Looper of the thread that made that first call, and every later start is posted
     * there.
     */
    private static Handler mHandler;

    /**
     * 从左侧移入
     *
     * @return 动画
     */
    public static Animation buildInFromLeftAnim() {
        // Offsets are fractions of the view's own width: it starts one full width to the left of
        // its place, e.g. x = -200 px for a 200-pixel-wide view, and ends at its layout position.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        anim.setDuration(300);
        return anim;
    }

    /**
     * 从右侧移入
     *
     * @return 动画
     */
    public static Animation buildInFromRightAnim() {
        // Mirror of the left entry: starts one own width to the right of its place.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        anim.setDuration(300);
        return anim;
    }

    /**
     * 渐现
     *
     * @return 动画
     */
    public static Animation buildAlphaAnim() {
        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1);
        alphaAnim.setDuration(300);
        return alphaAnim;
    }

    /**
     * 缩放
     *
     * @return 动画
     */
    public static Animation buildScaleAnim() {
        // Grows both axes from 0 to full size around a pivot at the view's horizontal center and
        // bottom edge (0.5 and 1.0 of its own size).
        ScaleAnimation anim = new ScaleAnimation(0f, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
        anim.setDuration(300);
        return anim;
    }

    /**
     * 文字动画
     * @return 文字动画
     */
    public static Animation buildTextViewAnim() {
        // true makes every child share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);

        // 从上方移入至0.148处
        TranslateAnimation translateAnim1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.906f,
                Animation.RELATIVE_TO_SELF, 0.148f);
        translateAnim1.setDuration(200);

        // 从0.148处弹回原点
        TranslateAnimation translateAnim2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.148f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnim2.setDuration(100);
        // Begins as the 200 ms drop ends, so the two moves together last 300 ms, the same as the
        // fade.
        translateAnim2.setStartOffset(200);

        // 渐现
        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
        alphaAnim.setDuration(300);

        animationSet.addAnimation(translateAnim1);
        animationSet.addAnimation(translateAnim2);
        animationSet.addAnimation(alphaAnim);
        return animationSet;
    }

    /**
     * 水滴帧动画，循环播放
     * @return 帧动画
     */
    public static AnimationDrawable buildWaterAnim(Context context, int duration) {
        // Three frames of duration ms each, looping; with duration 200 one cycle takes 600 ms.
        final AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_water_one), duration);
        anim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_water_two), duration);
        anim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_water_three), duration);
        anim.setOneShot(false);
        // Lazy creation on first use; the same Handler is shared by all frame builders.
        if( mHandler == null){
            mHandler = new Handler();
        }
        // Deferring start lets the caller set the drawable on a view before playback begins.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                anim.start();
            }
        });
        return anim;
    }

    /**
     * 依次显示闪光
     * @return 帧动画
     */
    public static AnimationDrawable buildAirAnim(Context context, int duration) {
        final AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_air_one), duration);
        anim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_air_two), duration);
        anim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_air_three), duration);
        anim.setOneShot(false);
        if( mHandler == null){
            mHandler = new Handler();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                anim.start();
            }
        });
        return anim;
    }

    /**
     * 依次显示闪光
     * @return 帧动画
     */
    public static AnimationDrawable buildTVAnim(Context context, int duration) {
        final AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_tv_one), duration);
        anim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_tv_two), duration);
        // Two looping frames; with duration d one cycle takes 2d.
        anim.setOneShot(false);
        if( mHandler == null){
            mHandler = new Handler();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                anim.start();
            }
        });
        return anim;
    }

    public static AnimationDrawable buildDoorAnim(Context context, int duration) {
        final AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_door_close), duration);
        anim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_door_open), duration);
        // One-shot: plays the closed then the open frame once and stays on the last frame.
        anim.setOneShot(true);
        if( mHandler == null){
            mHandler = new Handler();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                anim.start();
            }
        });
        return anim;
    }

    /**
     * 依次显示闪光
     * @return 帧动画
     */
    public static AnimationDrawable buildLightAnim(Context context, int duration) {
        final AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_light_none), duration);
        anim.addFrame(context.getResources().getDrawable(R.drawable.frag_anim_light), duration);
        // Alternates between the unlit and lit frames until stopped.
        anim.setOneShot(false);
        if( mHandler == null){
            mHandler = new Handler();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                anim.start();
            }
        });
        return anim;
    }
}
