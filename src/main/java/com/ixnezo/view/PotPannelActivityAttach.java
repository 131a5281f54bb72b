/*
 * Binds five views of the hosting activity and drives the animations of a two-pot panel: a tap
 * image, a left and a right action view, and a left and a right pot view. initSubView must run
 * before any view method, and initAnimDrawable must run before the water and heating methods,
 * which return early while their drawables are null. Starting a water animation also moves the tap
 * to that side. The pot views show temperature text and can pulse in opacity. setTapStop and
 * stopAllAnim are built from the single-side methods.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.galmevo.airplug.R;

public class PotPannelActivityAttach{

    /**
     * Milliseconds for one fade in buildAlphaAnim; with reverse repeats, one dim-and-brighten
     * pulse takes 1600 ms.
     */
    private static final int POT_ALPHA_DURATION = 800;

    public static final int POT_TAP_POSITION_LEFT = 1;

    public static final int POT_TAP_POSITION_CENTER = 2;

    public static final int POT_TAP_POSITION_RIGHT = 3;

    public SquareImageView simgvLeftAction;

    public SquareImageView simgvRightAction;

    public SquareImageView simgvLeftPot;

    public SquareImageView simgvRightPot;

    public ImageView imgvPotTap;

    /**
     * Holds the last value passed to setTapPosition for getTapPostion; it is not read back from
     * the image.
     */
    public int tapCurrentPosiont = POT_TAP_POSITION_LEFT;

    private AnimationDrawable leftWaterAnimDraw = null;

    private AnimationDrawable rightWaterAnimDraw = null;

    private AnimationDrawable leftHeatingAnimDraw = null;

    private AnimationDrawable rightHeatingAnimDraw = null;

    private Activity activity = null;

    private String tempUnit;
    public PotPannelActivityAttach(Activity activity) {
        this.activity = activity;
        this.tempUnit = "\u00B0";
    }

    /**
     * 初始化页面控件
     */
    public void initSubView(){
        // The activity's content view must already be set, since lookups go through
        // Activity.findViewById; every later view method dereferences these fields.
        imgvPotTap = (ImageView)findViewById(R.id.imgv_pot_tap_action);
        simgvLeftAction = (SquareImageView)findViewById(R.id.simgv_pot_left_action);
        simgvLeftPot = (SquareImageView)findViewById(R.id.simgv_pot_left);
        simgvRightPot = (SquareImageView) findViewById(R.id.simgv_pot_right);
        simgvRightAction = (SquareImageView) findViewById(R.id.simgv_pot_right_action);
    }

    /**
     * 设置图片动画资源
     * @param animSrcId 送水动画资源的id
     * @param animProcessId 煮水动画资源的id
     */
    public void initAnimDrawable(int animSrcId, int animProcessId) {
        leftWaterAnimDraw = (AnimationDrawable)(activity.getResources().getDrawable(animSrcId));
        // mutate gives this drawable its own state, so the right water animation starts and stops
        // independently of the left one loaded from the same resource.
        rightWaterAnimDraw = (AnimationDrawable)(activity.getResources().getDrawable(animSrcId).mutate());
        leftHeatingAnimDraw = (AnimationDrawable)(activity.getResources().getDrawable(animProcessId));
        rightHeatingAnimDraw = (AnimationDrawable)(activity.getResources().getDrawable(animProcessId));
    }

    /**
     * 启动/停止左锅送水动画
     * @param start 开启/停止
     */
    public void startLeftWaterInjectAnim(boolean start) {
        if(leftWaterAnimDraw == null)
            return ;

        if(start) {
            // Water frames go on the background and heating frames on the image, so both can play
            // on the same action view at once.
            simgvLeftAction.setBackgroundDrawable((leftWaterAnimDraw));
            // Starting water turns the tap to this pot; stopping leaves the tap where it is, and
            // setTapStop centers it.
            setTapPosition(POT_TAP_POSITION_LEFT);
            leftWaterAnimDraw.start();
        }else {
            leftWaterAnimDraw.stop();
            simgvLeftAction.setBackgroundDrawable(null);
        }

    }

    /**
     * 启动/停止左锅煮水动画
     * @param start 开启/停止
     */
    public void startLeftHeatingAnim(boolean start) {
        if(leftHeatingAnimDraw == null)
            return ;

        if(start) {
            simgvLeftAction.setImageDrawable(leftHeatingAnimDraw);
            leftHeatingAnimDraw.start();
        }else {
            leftHeatingAnimDraw.stop();
            simgvLeftAction.setImageDrawable(null);
        }
    }

    /**
     * 启动/停止右锅送水动画
     * @param start 开启/停止
     */
    public void startRightWaterInjectAnim(boolean start) {
        if(rightWaterAnimDraw == null)
            return ;

        if(start) {
            simgvRightAction.setBackgroundDrawable((rightWaterAnimDraw));
            setTapPosition(POT_TAP_POSITION_RIGHT);
            rightWaterAnimDraw.start();
        }else {
            rightWaterAnimDraw.stop();
            simgvRightAction.setBackgroundDrawable(null);
        }
    }

    /**
     * 启动/停止右锅煮水动画
     * @param start 开启/停止
     */
    public void startRightHeatingAnim(boolean start) {
        if(rightHeatingAnimDraw == null)
            return ;

        if(start) {
            simgvRightAction.setImageDrawable(rightHeatingAnimDraw);
            rightHeatingAnimDraw.start();
        }else {
            rightHeatingAnimDraw.stop();
            simgvRightAction.setImageDrawable(null);

        }
    }

    /**
     * 设置右锅的温度
     * @param temp 温度字符串
     */
    public void setRightPotTemp(String temp) {
        simgvRightPot.setDrawString(temp);
    }

    /**
     * 设置左锅的温度
     * @param temp 温度字符串
     */
    public void setLeftPotTemp(String temp) {
        simgvLeftPot.setDrawString(temp);
    }

    /**
     * 设置分流器位置
     * @param position {@link #POT_TAP_POSITION_LEFT} {@link #POT_TAP_POSITION_RIGHT} {@link #POT_TAP_POSITION_CENTER}
     */
    public void setTapPosition(int position) {
        // The position becomes the tap image's drawable level and is also kept for getTapPostion.
        imgvPotTap.setImageLevel(position);
        tapCurrentPosiont = position;
    }

    /**
     * {@link #POT_TAP_POSITION_LEFT} or {@link #POT_TAP_POSITION_RIGHT} or {@link #POT_TAP_POSITION_CENTER}
     */
    public int getTapPostion() {
        return tapCurrentPosiont;
    }

    /**
     * 分液器设置为中间位置，并停止送水动画
     */
    public void setTapStop() {
        // Only the two water animations stop here; the heating animations keep running.
        startLeftWaterInjectAnim(false);
        startRightWaterInjectAnim(false);
        setTapPosition(POT_TAP_POSITION_CENTER);


    }

    /**
     * 启动/停止左锅温度心跳动画效果
     * @param start 开启/停止
     */
    public void startLeftPotAnim(boolean start) {
        if(start) {
            Animation anim = buildAlphaAnim();
            simgvLeftPot.startAnimation(anim);
        }else {
            Animation alpha = simgvLeftPot.getAnimation();
            // cancel ends the running pulse, and clearing the view's animation makes a later stop
            // call do nothing.
            if(alpha != null){
                alpha.cancel();
                simgvLeftPot.setAnimation(null);
            }
        }

    }

    /**
     * 启动/停止右锅温度心跳动画效果
     * @param start 开启/停止
     */
    public void startRightPotAnim(boolean start) {
        if(start) {
            Animation anim = buildAlphaAnim();
            simgvRightPot.startAnimation(anim);
        }else {
            Animation alpha = simgvRightPot.getAnimation();
            if(alpha != null){
                alpha.cancel();
                simgvRightPot.setAnimation(null);
            }
        }
    }

    /**
     * 停止所有动画效果
     */
    public void stopAllAnim() {
        // Only the frame animations stop; the pot pulses and the tap position are left unchanged.
        startLeftHeatingAnim(false);
        startLeftWaterInjectAnim(false);
        startRightHeatingAnim(false);
        startRightWaterInjectAnim(false);
    }

    private Animation buildAlphaAnim(){
        // Fades from full opacity to 20%, then REVERSE with INFINITE repeats plays it back up,
        // giving an endless pulse until it is cancelled.
        AlphaAnimation alpha = new AlphaAnimation((float)1.0, (float)0.2);
        alpha.setRepeatMode(Animation.REVERSE);
        alpha.setFillEnabled(false);

        alpha.setDuration(POT_ALPHA_DURATION);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setRepeatCount(Animation.INFINITE );

        return alpha;
    }


    private View findViewById(int id){
        return this.activity.findViewById(id);
    }
}
