/*
 * Maps one static theme choice, cold (blue) or warm (orange/red), onto Android resources and
 * applies them to activities, buttons, list rows, text and images. setBaseThemeType writes
 * appStyle, and each setter or getter reads it at call time, so views styled earlier keep their
 * old look until styled again. Every switch falls back to the cold resources for a value other
 * than the two constants. The EditText helpers ignore the theme and build a gray stroked selector
 * in code through ViewUtils.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class AppStyleManager {

    /**
     * 冷色调配色
     */
    public static final int STYLE_COLDCOLOR = 0;
    /**
     * 暖色调配色
     */
    public static final int STYLE_WARMCOLOR = 1;

    /**
     * Read by every method below at call time; setBaseThemeType keeps it within the two constants,
     * but direct writes to this public field bypass that check.
     */
    public static int appStyle = STYLE_COLDCOLOR;

    /**
     * Replaces only the progress drawable, so a bar styled under the cold theme stays blue after a
     * switch to warm until this is called again.
     */
    public static void setProgressBarStyle(Context context, ProgressBar pgb) {
        Drawable drawable;
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                drawable = context.getResources().getDrawable(R.drawable.custom_progressbar_style);
                break;
            }
            case STYLE_WARMCOLOR: {
                drawable = context.getResources().getDrawable(R.drawable.custom_progressbar_style_org);
                break;
            }
            default: {
                drawable = context.getResources().getDrawable(R.drawable.custom_progressbar_style);
            }
        }

        pgb.setProgressDrawable(drawable);
    }
    
    /**
     * Activity.setTheme generally takes effect only for views inflated afterwards, so callers
     * apply it before setContentView.
     */
    public static void setActivityStyle(Activity activity) {
        int resid;
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                resid = R.style.AppThemeBlue;
                break;
            }
            case STYLE_WARMCOLOR: {
                resid = R.style.AppThemeRed;
                break;
            }
            default: {
                resid = R.style.AppThemeBlue;
            }
        }

        activity.setTheme(resid);
    }

    /**
     * Only the exact string "en" selects the English start page; any other code, such as "zh" or
     * "en-US", gets the Chinese theme.
     */
    public static void setStartPageStyle(Activity activity, String curLocalLanguage){
        int resid = R.style.StartPageThemeZH;
        if(curLocalLanguage.equals("en")){
            resid = R.style.StartPageThemeEN;
        }
        activity.setTheme(resid);
    }

    /**
     * Returns a resolved ARGB color value, not a resource id, despite the local variable's name.
     */
    public static int getStyleRGBColor(Context context) {
        int resid;
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                resid = context.getResources().getColor(R.color.main_blue);
                break;
            }
            case STYLE_WARMCOLOR: {
                resid = context.getResources().getColor(R.color.main_orange);
                break;
            }
            default: {
                resid = context.getResources().getColor(R.color.main_blue);
            }
        }

        return resid;
    }

    /**
     * Lighter companion to getStyleRGBColor for the same theme.
     */
    public static int getStyleRGBLightColor(Context context) {
        int resid;
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                resid = context.getResources().getColor(R.color.light_blue);
                break;
            }
            case STYLE_WARMCOLOR: {
                resid = context.getResources().getColor(R.color.light_orange);
                break;
            }
            default: {
                resid = context.getResources().getColor(R.color.light_blue);
            }
        }

        return resid;
    }

    /**
     * Each button gets its own mutated copy, so changing one button's drawable state does not show
     * on the others that share the resource.
     */
    public static void setBtnClickSelectorStyleV2(Context context, Button... btns) {
        Drawable[] darr = new Drawable[btns.length];
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                for (int i = 0; i < btns.length; i++) {
                    darr[i] = context.getResources().getDrawable(R.drawable.controls_btn_rect_corner_main_blue).mutate();
                }
                break;
            }
            case STYLE_WARMCOLOR: {
                for (int i = 0; i < btns.length; i++) {
                    darr[i] = context.getResources().getDrawable(R.drawable.controls_btn_rect_corner_main_orange).mutate();
                }
                break;
            }
            default: {
                for (int i = 0; i < btns.length; i++) {
                    darr[i] = context.getResources().getDrawable(R.drawable.controls_btn_rect_corner_main_blue).mutate();
                }
            }
        }
        for (int i = 0; i < btns.length; i ++) {
            btns[i].setBackgroundDrawable(darr[i]);
        }
    }

    /**
     * Same per-button mutated copies as the V2 variant, but using the selector resources that
     * setViewClickSelectorStyle also uses.
     */
    public static void setBtnClickSelectorStyle(Context context, Button... btns) {
        Drawable[] darr = new Drawable[btns.length];
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                for (int i = 0; i < btns.length; i++) {
                    darr[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
                }
                break;
            }
            case STYLE_WARMCOLOR: {
                for (int i = 0; i < btns.length; i++) {
                    darr[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn_org).mutate();
                }
                break;
            }
            default: {
                for (int i = 0; i < btns.length; i++) {
                    darr[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
                }
            }
        }
        for (int i = 0; i < btns.length; i ++) {
            btns[i].setBackgroundDrawable(darr[i]);
        }
    }

    /**
     * Accepts any View, letting non-button views share the button selector.
     */
    public static void setViewClickSelectorStyle(Context context, View... views) {
        Drawable[] darr = new Drawable[views.length];
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                for (int i = 0; i < views.length; i++) {
                    darr[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
                }
                break;
            }
            case STYLE_WARMCOLOR: {
                for (int i = 0; i < views.length; i++) {
                    darr[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn_org).mutate();
                }
                break;
            }
            default: {
                for (int i = 0; i < views.length; i++) {
                    darr[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
                }
            }
        }
        for (int i = 0; i < views.length; i ++) {
            views[i].setBackgroundDrawable(darr[i]);
        }
    }

    /**
     * Unlike the button methods, the resource is loaded once before the loop, and every view
     * receives what mutate() returns on that one drawable.
     */
    public static void setListItemClickSelectorStyle(Context context, View... views) {
        Drawable drawable;
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_list).mutate();
                break;
            }
            case STYLE_WARMCOLOR: {
                drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_list_org).mutate();
                break;
            }
            default: {
                drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_list).mutate();
            }
        }

        Drawable[] darr = new Drawable[views.length];
        for (int i = 0; i < views.length; i++) {
            darr[i] = drawable.mutate();
            views[i].setBackgroundDrawable(darr[i]);
        }
    }

    /**
     * Same single-load pattern as setListItemClickSelectorStyle, with the white list-row selector
     * pair.
     */
    public static void setClickWhiteSelectorStyle(Context context, View... views) {
        Drawable drawable;
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                drawable = context.getResources().getDrawable(R.drawable.controls_listnovertical_selector).mutate();
                break;
            }
            case STYLE_WARMCOLOR: {
                drawable = context.getResources().getDrawable(R.drawable.controls_listnovertical_org_selector).mutate();
                break;
            }
            default: {
                drawable = context.getResources().getDrawable(R.drawable.controls_listnovertical_selector).mutate();
            }
        }

        Drawable[] darr = new Drawable[views.length];
        for (int i = 0; i < views.length; i++) {
            darr[i] = drawable.mutate();
            views[i].setBackgroundDrawable(darr[i]);
        }
    }

    /**
     * Single-view variant that assigns the mutated drawable directly without an array.
     */
    public static void setMenuItemClickSelectorStyle(Context context, View view) {
        Drawable drawable;
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_menu_list_item).mutate();
                break;
            }
            case STYLE_WARMCOLOR: {
                drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_menu_list_item_org).mutate();
                break;
            }
            default: {
                drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_menu_list_item).mutate();
            }
        }
        view.setBackgroundDrawable(drawable);
    }

    /**
     * Each EditText gets a freshly built drawable, so their states stay separate; the result does
     * not depend on appStyle.
     */
    public static void setEditTextStyle(Context context, EditText... ets) {
        for (EditText et : ets) {
            et.setBackgroundDrawable(buildRectEditBgDrawable(context));
        }
    }

    public static void setEtStyleGrayLine(Context context, EditText... ets) {
        for (EditText et : ets) {
            et.setBackgroundDrawable(buildRectEditBgDrawable(context));
        }
    }

    /**
     * Normal and disabled both use the light gray stroke and pressed uses dark gray, each a 1 dp
     * outline with 5 dp corners and a transparent fill; the three are passed to ViewUtils in
     * normal, pressed, disabled order.
     */
    private static Drawable buildRectEditBgDrawable(Context context) {
        int trans = context.getResources().getColor(R.color.transparent);
        int lgray = context.getResources().getColor(R.color.grayer);
        int dgray = context.getResources().getColor(R.color.gray);
        int stroke = ScreenUtil.dp2px(context, 1);
        int corner = ScreenUtil.dp2px(context, 5);
        int normal = lgray;
        int disbale = lgray;
        int press = dgray;

        Drawable normalDr = ViewUtils.buildShapeStrokeDrawable(normal, trans, stroke, corner);
        Drawable pressDr = ViewUtils.buildShapeStrokeDrawable(press, trans, stroke, corner);
        Drawable disableDr = ViewUtils.buildShapeStrokeDrawable(disbale, trans, stroke, corner);
        Drawable selector = ViewUtils.buildFocuseStateDrawable(normalDr, pressDr, disableDr);
        return selector;
    }

    /**
     * 设置整个app的样式
     */
    public static void setBaseThemeType(int style) {
        // Any value outside 0..1, for example 5 or -1, resets to the cold theme rather than
        // keeping the previous one.
        if (style < 0 || style > 1) {
            appStyle = STYLE_COLDCOLOR;
        } else {
            appStyle = style;
        }
    }

    /**
     * Resolves the theme color once and applies it to every given TextView.
     */
    public static void setTextColorStyle(Context context, TextView... tvs) {
        int resid;
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                resid = context.getResources().getColor(R.color.main_blue);
                break;
            }
            case STYLE_WARMCOLOR: {
                resid = context.getResources().getColor(R.color.main_orange);
                break;
            }
            default: {
                resid = context.getResources().getColor(R.color.main_blue);
            }
        }
        for (TextView tv : tvs) {
            tv.setTextColor(resid);
        }
    }

    /**
     * All three branches load the same image, so the result does not vary with the theme.
     */
    public static void setEPlugListImg(Context context, ImageView iv) {
        Drawable drawable;
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                drawable = context.getResources().getDrawable(R.drawable.dev_eplug);
                break;
            }
            case STYLE_WARMCOLOR: {
                drawable = context.getResources().getDrawable(R.drawable.dev_eplug);
                break;
            }
            default: {
                drawable = context.getResources().getDrawable(R.drawable.dev_eplug);
            }
        }

        iv.setImageDrawable(drawable);
    }

    public static void setAirPlugListImg(Context context, ImageView iv) {
        Drawable drawable;
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                drawable = context.getResources().getDrawable(R.drawable.air_plug_list_icon);
                break;
            }
            case STYLE_WARMCOLOR: {
                drawable = context.getResources().getDrawable(R.drawable.air_plug_list_icon_orange);
                break;
            }
            default: {
                drawable = context.getResources().getDrawable(R.drawable.air_plug_list_icon);
            }
        }

        iv.setImageDrawable(drawable);
    }

    /**
     * Delegates entirely, so both list types show the same right-hand "i" badge.
     */
    public static void setEPlugListRightImg(Context context, Button btn) {
        setAirPlugListRightImg(context, btn);
    }

    public static void setAirPlugListRightImg(Context context, Button btn) {
        Drawable drawable;
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                drawable = context.getResources().getDrawable(R.drawable.shape_airplug_list_lc);
                break;
            }
            case STYLE_WARMCOLOR: {
                drawable = context.getResources().getDrawable(R.drawable.shape_airplug_list_lc_org);
                break;
            }
            default: {
                drawable = context.getResources().getDrawable(R.drawable.shape_airplug_list_lc);
            }
        }

        // Text and text color are fixed for both themes; only the background follows appStyle.
        btn.setText("i");
        btn.setTextColor(context.getResources().getColor(R.color.main_color));
        btn.setBackgroundDrawable(drawable);

    }

    /**
     * Returns a string resource id naming the current theme, for display in settings.
     */
    public static int getCurrentStyleStrResId() {
    	int resId;
        switch(appStyle) {
            case STYLE_COLDCOLOR: {
                resId = R.string.v3_style_blue;
                break;
            }
            case STYLE_WARMCOLOR: {
            	resId = R.string.v3_style_red;
                break;
            }
            default: {
            	resId = R.string.v3_style_blue;
            }
        }
        return resId;
    }
}
