/*
 * Builds and shows a one-time, full-screen guide overlay for the add-device screens, picked by the
 * guide type passed to the constructor. createAndInitGuideView checks a stored flag for that type.
 * Only if the flag is unset does it create a translucent AbsoluteLayout and inflate one or two tip
 * views with highlighted text. setPosition then places those tips at target points, and show adds
 * the overlay as a sub-panel window. Call setGravity before createAndInitGuideView and setPosition
 * after it, or their values are not applied; tapping the first tip removes the window, posts an
 * optional callback and saves the flag so the guide is not built again.
 */
package com.galmevo.rf.hutlon.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;
import com.galmevo.common.ConfigUtils;

/**
 * 描述:
 * 添加设备时, 相关引导
 */
public class GuideAddDevHelper {
    // 添加搜索引导的key
    private static final String KEY_SEARCH = "htl_guide_search";
    // 添加输入新路由器密码引导的key
    private static final String KEY_INPUT_PWD = "htl_guide_input_pwd";
    // 添加查看设备SN引导的key
    private static final String KEY_LOOK_SN = "htl_guide_look_sn";

    // 第一页引导内容
    private static final int TYPE_GUIDE_ITEM_SEARCH = 0;
    // 第一页引导内容
    private static final int TYPE_GUIDE_ITEM_INPUT_PWD = 1;
    // 第二页引导内容
    private static final int TYPE_GUIDE_ITEM_START_SEARCH = 2;
    // 查看设备SN
    private static final int TYPE_GUIDE_ITEM_LOOK_SN = 3;

    // 添加搜索设备引导页
    public static final int TYPE_SEARCH_GUIDE = 0;
    // 输入wifi密码引导页
    public static final int TYPE_INPUT_PWD_GUIDE = 1;
    // 查看设备SN引导页
    public static final int TYPE_LOOK_SN_GUIDE = 2;

    // 第一页引导文案
    private LinearLayout mGuideItemView1 = null;
    // 第二页引导文案
    private LinearLayout mGuideItemView2 = null;

    /**
     * Selects which tips are built and which stored flag is read and written; any value other than
     * the public TYPE_*_GUIDE constants makes the guide count as already shown.
     */
    private int mGuideType = TYPE_SEARCH_GUIDE;

    /**
     * Target points for the first and second tip, copied in setPosition so later changes to the
     * caller's Point objects do not move the tips.
     */
    private Point mPoint1 = null;
    private Point mPoint2 = null;

    /**
     * Applied to the tip views only inside initGuideItem, so changes made after the tips are
     * inflated have no effect.
     */
    private int mGravity1 = Gravity.CENTER;
    private int mGravity2 = Gravity.CENTER;

    // 窗体对象
    private WindowManager mWindowManager = null;
    /**
     * An AbsoluteLayout, so tips can be placed at absolute x/y; null until createAndInitGuideView
     * builds it.
     */
    ViewGroup mViewGroup = null;
    // 要关注引导View的颜色
    private int mOutColor = 0;
    // 背景色
    private int mBgColor = Color.parseColor("#99000000");

    private Activity mContext = null;

    /**
     * Guards dismiss so removeView runs at most once per show.
     */
    private boolean isShowing = false;

    public GuideAddDevHelper(Activity context, int guideIdx) {
        this.mContext = context;
        mOutColor = context.getResources().getColor(R.color.guide_tip);
        mWindowManager = context.getWindowManager();
        this.mGuideType = guideIdx;// 1是输入密码引导图
    }

    // /创建和初始化引导页
    public void createAndInitGuideView() {
        // When the guide was already completed nothing is built, so both tip views stay null and
        // show returns without doing anything.
        if (!getGuideShowStatu()) {// 引导没有显示过
            initViewGroup();// 初始化ViewGroup
            initGuideItem();// 初始化引导页面
        }
    }

    private void initViewGroup() {
        AbsoluteLayout viewGroup = new AbsoluteLayout(mContext);
        viewGroup.setBackgroundColor(mBgColor);
        this.mViewGroup = viewGroup;
    }

    /**
     * Each tip is removed before being re-added, because the framework rejects adding a view that
     * already has a parent. A null point leaves that tip where it is, and a tip that was never
     * inflated is skipped inside addGuideView.
     */
    public void setPosition(@NonNull Point guidePoint1, Point guidePoint2) {
        if (guidePoint1 != null) {
            mPoint1 = new Point(guidePoint1);
            if (mGuideItemView1 != null) {
                mViewGroup.removeView(mGuideItemView1);
            }
            addGuideView(mGuideItemView1, mPoint1);
        }
        if (guidePoint2 != null) {
            mPoint2 = new Point(guidePoint2);
            if (mGuideItemView2 != null) {
                mViewGroup.removeView(mGuideItemView2);
            }
            addGuideView(mGuideItemView2, mPoint2);
        }
    }

    /**
     * Zero or negative values keep the current gravity, so a caller can pass 0 to change only one
     * of the two.
     */
    public void setGravity(int gravity1, int gravity2) {
        if (gravity1 > 0) {
            mGravity1 = gravity1;
        }

        if (gravity2 > 0) {
            mGravity2 = gravity2;
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowingStatu(boolean isShowing) {
        this.isShowing = isShowing;
    }

    public boolean getGuideShowStatu() {
        // Starts as true, so an unknown guide type is treated as already shown and never built.
        boolean showed = true;
        switch (mGuideType) {
            case TYPE_SEARCH_GUIDE:
                showed = ConfigUtils.take(KEY_SEARCH, false);
                break;
            case TYPE_INPUT_PWD_GUIDE:
                showed = ConfigUtils.take(KEY_INPUT_PWD, false);
                break;
            case TYPE_LOOK_SN_GUIDE:
                showed = ConfigUtils.take(KEY_LOOK_SN, false);
                break;
            default:
                break;
        }
        return showed;
    }

    /**
     * Saves the flag for the current type so later getGuideShowStatu calls return true; unknown
     * types save nothing.
     */
    final void setGuideShowedStatu() {
        switch (mGuideType) {
            case TYPE_SEARCH_GUIDE:
                ConfigUtils.save(KEY_SEARCH, true);
                break;
            case TYPE_INPUT_PWD_GUIDE:
                ConfigUtils.save(KEY_INPUT_PWD, true);
                break;
            case TYPE_LOOK_SN_GUIDE:
                ConfigUtils.save(KEY_LOOK_SN, true);
                break;
            default:
                break;
        }
    }

    public void show() {
        show(null);
    }

    public void show(final Runnable runnable1) {
        // Returns early when the guide was not built, either because it was already shown or
        // because the type is unknown.
        if (mGuideItemView1 == null) {
            return;
        }
        if (mViewGroup == null) {
            return;
        }
        // The window covers the screen size reported by ScreenUtil and is anchored at the
        // top-left, so tip coordinates are measured from the screen's top-left corner.
        WindowManager.LayoutParams wlParams = new WindowManager.LayoutParams();
        wlParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        wlParams.format = PixelFormat.RGBA_8888; // 透明
        wlParams.gravity = Gravity.LEFT | Gravity.TOP; // 以屏幕左上角为原点，设置x、y初始值
        wlParams.width = ScreenUtil.getScreenWidth(mContext);
        wlParams.height = ScreenUtil.getScreenHeight(mContext);
        // 修改第一页监听(配置点击)
        mGuideItemView1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up ends the guide. The callback is posted rather than run
                // directly, so it executes after this touch event has been handled.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                    if (runnable1 != null) {
                        mViewGroup.post(runnable1);
                    }
                    setGuideShowedStatu();
                }
                return true;
            }
        });
        // Consumes every touch on the dim background so the screen below cannot be used while the
        // guide is up; only a finger-up on the first tip closes it.
        mViewGroup.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // 显示引导
        mWindowManager.addView(mViewGroup, wlParams);
        isShowing = true;
    }

    /**
     * Does nothing when the overlay was never built or is not showing, so repeated calls remove
     * the window only once.
     */
    public void dismiss() {
        if (mWindowManager == null) {
            return;
        }

        if (mViewGroup == null) {
            return;
        }

        if (isShowing) {
            mWindowManager.removeView(mViewGroup);
            isShowing = false;
        }
    }

    /**
     * Centres the tip horizontally on the target point, then shifts it 10 dp right, with its top
     * edge at point.y. Example: point.x 500 and measured width 200 give newX 400, so the left edge
     * sits at 400 plus 10 dp in pixels.
     */
    private void addGuideView(LinearLayout linearLayout, Point point) {
        if (linearLayout == null || point == null) {
            return;
        }

        // UNSPECIFIED specs let the view report its natural content width before it is added to
        // the overlay.
        linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int viewWidth = linearLayout.getMeasuredWidth();
        int newX = point.x - viewWidth / 2;
        // 文本居中于目标点, 再向右偏移一点
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, newX + ScreenUtil.dp2px(mContext, 10), point.y);
        mViewGroup.addView(linearLayout, layoutParams);
    }

    /**
     * 获取引导文字
     */
    private SpannableStringBuilder getGuideText(int type) {
        // Appends the tip from string resources and records segment bounds: index[0] to index[1]
        // and index[2] to index[3] mark the parts drawn in mOutColor.
        StringBuffer sb = new StringBuffer();
        int[] index = new int[4];
        switch (type) {
            case TYPE_GUIDE_ITEM_SEARCH:
                sb.append(mContext.getString(R.string.htl_guide_search_click));
                index[0] = sb.length();
                sb.append(mContext.getString(R.string.connect_socket));
                index[1] = sb.length();
                sb.append("\n").append(mContext.getString(R.string.htl_guide_search_follow_me));
                index[2] = sb.length();
                sb.append(mContext.getString(R.string.phone_adddevice_title));
                index[3] = sb.length();
                sb.append(mContext.getString(R.string.htl_guide_oh));
                break;
            case TYPE_GUIDE_ITEM_INPUT_PWD:
                sb.append(mContext.getString(R.string.htl_guide_input_pwd_click));
                index[0] = sb.length();
                sb.append(mContext.getString(R.string.input_wifi_pwd));
                index[1] = sb.length();
                break;
            case TYPE_GUIDE_ITEM_START_SEARCH:
                sb.append(mContext.getString(R.string.htl_guide_input_start_search_click));
                index[0] = sb.length();
                sb.append(mContext.getString(R.string.config_begin));
                index[1] = sb.length();
                sb.append(mContext.getString(R.string.htl_guide_oh));
                break;
            case TYPE_GUIDE_ITEM_LOOK_SN:
                sb.append(mContext.getString(R.string.htl_guide_look_sn_watch));
                index[0] = sb.length();
                sb.append(mContext.getString(R.string.device_sn));
                index[1] = sb.length();
                sb.append("\n").append(mContext.getString(R.string.htl_guide_look_sn_click));
                break;
            default:
                break;
        }
        SpannableStringBuilder txt = new SpannableStringBuilder(sb);
        // A span is added only when the segment is longer than one character. Example: a
        // 6-character lead-in and a 7-character button name give index[0] 6 and index[1] 13,
        // colouring characters 6 to 12.
        if (index[1] > index[0] + 1) {
            txt.setSpan(new ForegroundColorSpan(mOutColor), index[0], index[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // index[2] and index[3] stay 0 for every type except the search tip, so this second span
        // is applied only there.
        if (index[3] > index[2] + 1) {
            txt.setSpan(new ForegroundColorSpan(mOutColor), index[2], index[3], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return txt;
    }

    /**
     * 初始化引导项
     */
    private void initGuideItem() {
        // Every guide inflates the same tip layout with its own icon and text; only the
        // input-password guide also creates a second tip.
        switch (mGuideType) {
            case TYPE_SEARCH_GUIDE: {
                mGuideItemView1 = (LinearLayout) View.inflate(mContext, R.layout.item_guide_add_device, null);
                ImageView imgV = (ImageView) mGuideItemView1.findViewById(R.id.imgV_guide_icon);
                TextView txtTips = (TextView) mGuideItemView1.findViewById(R.id.txt_guide_tips);
                imgV.setImageResource(R.drawable.ic_htl_left_finger);
                txtTips.setText(getGuideText(TYPE_GUIDE_ITEM_SEARCH));
                mGuideItemView1.setGravity(mGravity1);
                break;
            }
            case TYPE_INPUT_PWD_GUIDE: {
                mGuideItemView1 = (LinearLayout) View.inflate(mContext, R.layout.item_guide_add_device, null);
                ImageView imgV = (ImageView) mGuideItemView1.findViewById(R.id.imgV_guide_icon);
                TextView txtTips = (TextView) mGuideItemView1.findViewById(R.id.txt_guide_tips);
                imgV.setImageResource(R.drawable.ic_htl_left_finger);
                txtTips.setText(getGuideText(TYPE_GUIDE_ITEM_INPUT_PWD));
                mGuideItemView1.setGravity(mGravity1);

                // For other guide types this second tip stays null, so setPosition ignores
                // guidePoint2.
                mGuideItemView2 = (LinearLayout) View.inflate(mContext, R.layout.item_guide_add_device, null);
                ImageView imgV2 = (ImageView) mGuideItemView2.findViewById(R.id.imgV_guide_icon);
                TextView txtTips2 = (TextView) mGuideItemView2.findViewById(R.id.txt_guide_tips);
                imgV2.setImageResource(R.drawable.ic_htl_down_arrow);
                txtTips2.setText(getGuideText(TYPE_GUIDE_ITEM_START_SEARCH));
                mGuideItemView2.setGravity(mGravity2);
                break;
            }
            case TYPE_LOOK_SN_GUIDE: {
                mGuideItemView1 = (LinearLayout) View.inflate(mContext, R.layout.item_guide_add_device, null);
                ImageView imgV = (ImageView) mGuideItemView1.findViewById(R.id.imgV_guide_icon);
                TextView txtTips = (TextView) mGuideItemView1.findViewById(R.id.txt_guide_tips);
                imgV.setImageResource(R.drawable.ic_htl_right_finger);
                txtTips.setText(getGuideText(TYPE_GUIDE_ITEM_LOOK_SN));
                mGuideItemView1.setGravity(mGravity1);
                break;
            }
            default:
                break;
        }
    }
}
