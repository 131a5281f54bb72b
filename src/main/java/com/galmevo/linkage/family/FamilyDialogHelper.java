/*
 * Builds and shows the family and community notice dialogs used by the linkage screens.
 * showDeletedTip only shows a toast; every other method builds a CustomSlidDialog from the given
 * Activity and styles it the same way. That styling is a white rounded background, a black title,
 * and one centred 14sp TextView inside a vertical LinearLayout, with margins from ViewSizeUtils
 * and a fixed height of four 56dp rows. Confirm buttons dismiss the dialog first and then call an
 * optional OnPositiveClickListener. The kicked and version-low dialogs cannot be cancelled, and
 * their buttons navigate to the login screen or to a download page that ends the app.
 */
package com.galmevo.linkage.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.PhoneLoginActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.Locale;

/**
 * Static methods only, with no instance state. The only shared data are the download URL constants
 * that gotoDownloadPage chooses from.
 */
public class FamilyDialogHelper {

    /**
     * isDelFamily picks between two texts. The creator-deletes-family text is formatted with
     * otherName. The remove-member text is formatted with nickName. The listener fires only on OK;
     * Cancel just closes the dialog.
     */
    public static void showSuperUserDelDialog(final Activity activity, boolean isDelFamily, String otherName, String nickName,
                                              final OnPositiveClickListener listener) {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);

        final Resources resources = activity.getResources();
        dialog.setDialogBackgound(resources.getDrawable(R.drawable.shape_corner_white));

        // Both branches below overwrite this, so the empty default never reaches the TextView.
        String content = "";
        if (isDelFamily) {
            dialog.setTitle(R.string.linkage_del_family);
            String contentTemp = activity.getString(R.string.linkage_del_family_creator_tip);
            // Locale.US keeps any locale-sensitive conversions in the template the same whatever
            // the device locale is.
            content = String.format(Locale.US, contentTemp, otherName);
        }
        else {
            dialog.setTitle(R.string.linkage_del_family_member);
            String contentTemp = activity.getString(R.string.linkage_del_family_member_tip);
            // nickName is passed twice so the template can name the member in two places. If the
            // template has only one specifier, String.format ignores the extra argument.
            content = String.format(Locale.US, contentTemp, nickName, nickName);
        }

        dialog.setTitleTextColor(resources.getColor(R.color.black));
        dialog.setTitleLineColor(resources.getColor(R.color.white));

        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(activity);
        tv.setGravity(Gravity.CENTER);
        // Adds 24 pixels to each line's height, with the multiplier left at 1.0, so wrapped lines
        // sit further apart than the TextView default.
        tv.setLineSpacing(24, 1.0f);
        tv.setTextColor(resources.getColor(R.color.linkage_black_transparent_85));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(content);

        // MATCH_PARENT in both directions lets the four margins alone set the text box within the
        // dialog's content area.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewSizeUtils vs = ViewSizeUtils.getInstance();
        // All four margins go through getDesiredWidth, including top and bottom. Vertical spacing
        // therefore scales by the same width-based rule as horizontal spacing.
        layoutParams.leftMargin = vs.getDesiredWidth(68);
        layoutParams.rightMargin = vs.getDesiredWidth(68);
        layoutParams.topMargin = vs.getDesiredWidth(54);
        layoutParams.bottomMargin = vs.getDesiredWidth(80);
        contentLayout.addView(tv, layoutParams);

        dialog.setContentView(contentLayout);
        // The height is fixed and does not depend on the text length. For example, if dp2px
        // returns 112 for 56dp, the dialog is 448 pixels tall.
        dialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56) * 4);
        dialog.setButtonTextColor(resources.getColorStateList(R.drawable.selector_text_blue_press_white));
        dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        dialog.setPositiveButton(resources.getString(R.string.common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the dialog is already closing when the
                // listener runs, so the listener can open a new dialog or finish the Activity.
                dialog.dismiss();
                if (null != listener) {
                    listener.onPositiveClick();
                }
            }
        });

        dialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        // Cancel sends no callback, so the caller cannot tell a cancel apart from a dialog that is
        // still open.
        dialog.setNegativeButton(resources.getString(R.string.common_cancle), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Confirms that the current user is leaving the family named fmlName. The layout and buttons
     * match the delete dialog, and the listener fires only on OK.
     */
    public static void showMemberDelDialog(final Activity activity, String fmlName, final OnPositiveClickListener listener) {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);

        final Resources resources = activity.getResources();
        dialog.setDialogBackgound(resources.getDrawable(R.drawable.shape_corner_white));

        dialog.setTitle(R.string.linkage_del_family_member_self);
        dialog.setTitleTextColor(resources.getColor(R.color.black));
        dialog.setTitleLineColor(resources.getColor(R.color.white));

        String contentTemp = resources.getString(R.string.linkage_exit_family_tip);
        String content = String.format(Locale.US, contentTemp, fmlName);

        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(activity);
        tv.setLineSpacing(24, 1.0f);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(resources.getColor(R.color.linkage_black_transparent_85));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(content);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewSizeUtils vs = ViewSizeUtils.getInstance();
        layoutParams.leftMargin = vs.getDesiredWidth(68);
        layoutParams.rightMargin = vs.getDesiredWidth(68);
        layoutParams.topMargin = vs.getDesiredWidth(54);
        layoutParams.bottomMargin = vs.getDesiredWidth(80);

        contentLayout.addView(tv, layoutParams);

        dialog.setContentView(contentLayout);
        dialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56) * 4);
        dialog.setButtonTextColor(resources.getColorStateList(R.drawable.selector_text_blue_press_white));
        dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        dialog.setPositiveButton(resources.getString(R.string.common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != listener) {
                    listener.onPositiveClick();
                }
            }
        });

        dialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        dialog.setNegativeButton(resources.getString(R.string.common_cancle), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses a toast rather than a dialog, so any Context works here. The community name is looked
     * up by comId, and nothing is shown when the lookup returns null.
     */
    public static void showDeletedTip(Context ctx, int comId) {
        String contentTemp = ctx.getString(R.string.linkage_family_mem_deleted_tip);
        String content = "";

        LinkageCommunityExport lce = LinkageManager.getInstance().findCommmunityById(comId);
        if (null != lce) {
            // This uses String.format without a Locale, so the device's default locale applies
            // here, unlike in the delete dialogs.
            content = String.format(contentTemp, lce.name);
            // Empty only when the template and the community name together format to an empty
            // string. In that case the toast is skipped.
            if (!content.isEmpty()) {
                AlertToast.showAlertCenter(ctx, content);
            }
        }
    }

    /**
     * Tells the user their session was ended elsewhere. The relogin work is left to the listener
     * on the positive button. The negative button leads to the login screen instead of just
     * closing.
     */
    public static void showKickedDialog(final Activity activity, final OnPositiveClickListener listener) {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);

        final Resources resources = activity.getResources();
        dialog.setDialogBackgound(resources.getDrawable(R.drawable.shape_corner_white));

        dialog.setTitle(R.string.linage_kicked_by_other_tip_title);
        dialog.setTitleTextColor(resources.getColor(R.color.black));
        dialog.setTitleLineColor(resources.getColor(R.color.white));

        String contentTemp = resources.getString(R.string.linage_kicked_by_other_tip);
        String content = contentTemp;

        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(activity);
        tv.setLineSpacing(24, 1.0f);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(resources.getColor(R.color.linkage_black_transparent_85));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(content);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewSizeUtils vs = ViewSizeUtils.getInstance();
        layoutParams.leftMargin = vs.getDesiredWidth(68);
        layoutParams.rightMargin = vs.getDesiredWidth(68);
        layoutParams.topMargin = vs.getDesiredWidth(54);
        layoutParams.bottomMargin = vs.getDesiredWidth(80);

        contentLayout.addView(tv, layoutParams);

        dialog.setContentView(contentLayout);
        dialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56) * 4);
        dialog.setButtonTextColor(resources.getColorStateList(R.drawable.selector_text_blue_press_white));
        dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        dialog.setPositiveButton(resources.getString(R.string.linage_kicked_relogin), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != listener) {
                    listener.onPositiveClick();
                }
            }
        });

        dialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        dialog.setNegativeButton(resources.getString(R.string.common_cancle), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 拒绝重新登录, 返回到登录界面
                String lastName = ActivityManagement.getInstance().getLastActivityName();
                // Skips the launch when PhoneLoginActivity is already the last tracked Activity,
                // so a second login screen is not stacked on top of it.
                if (!PhoneLoginActivity.class.getName().equals(lastName)) {
                    Intent intent = new Intent();
                    // Marks this launch with IsKickedReloginFail=true, so PhoneLoginActivity can
                    // tell a declined relogin apart from a normal start.
                    intent.putExtra("IsKickedReloginFail", true);
                    intent.setClass(activity, PhoneLoginActivity.class);
                    activity.startActivity(intent);

                }
            }
        });

        // With both outside touch and the back key disabled, the user must press one of the two
        // buttons to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows message text from the server as-is, with a single acknowledge button and no callback.
     * A null message leaves the TextView empty.
     */
    public static void showServerPushMsg(final Activity activity, String message) {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);

        final Resources resources = activity.getResources();
        dialog.setDialogBackgound(resources.getDrawable(R.drawable.shape_corner_white));

        dialog.setTitle(R.string.linage_msg_title);
        dialog.setTitleTextColor(resources.getColor(R.color.black));
        dialog.setTitleLineColor(resources.getColor(R.color.white));


        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(activity);
        tv.setLineSpacing(24, 1.0f);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(resources.getColor(R.color.linkage_black_transparent_85));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(message);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewSizeUtils vs = ViewSizeUtils.getInstance();
        layoutParams.leftMargin = vs.getDesiredWidth(68);
        layoutParams.rightMargin = vs.getDesiredWidth(68);
        layoutParams.topMargin = vs.getDesiredWidth(54);
        layoutParams.bottomMargin = vs.getDesiredWidth(80);

        contentLayout.addView(tv, layoutParams);

        dialog.setContentView(contentLayout);
        dialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56) * 4);
        dialog.setButtonTextColor(resources.getColorStateList(R.drawable.selector_text_blue_press_white));
        // Uses the bottom-corner selector rather than the right-button one, which matches a dialog
        // whose only button spans the bottom edge.
        dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_bottom_corner_press_gray);
        dialog.setPositiveButton(resources.getString(R.string.linage_msg_dialog_i_know), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Has a single button and cannot be cancelled, so the only way out is the download path. That
     * path ends the app whether or not the page opens.
     */
    public static void showAppVersionLowDialog(final Activity activity, String message) {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);

        final Resources resources = activity.getResources();
        dialog.setDialogBackgound(resources.getDrawable(R.drawable.shape_corner_white));

        dialog.setTitle(R.string.linage_msg_title);
        dialog.setTitleTextColor(resources.getColor(R.color.black));
        dialog.setTitleLineColor(resources.getColor(R.color.white));


        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(activity);
        tv.setLineSpacing(24, 1.0f);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(resources.getColor(R.color.linkage_black_transparent_85));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(message);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewSizeUtils vs = ViewSizeUtils.getInstance();
        layoutParams.leftMargin = vs.getDesiredWidth(68);
        layoutParams.rightMargin = vs.getDesiredWidth(68);
        layoutParams.topMargin = vs.getDesiredWidth(54);
        layoutParams.bottomMargin = vs.getDesiredWidth(80);

        contentLayout.addView(tv, layoutParams);

        dialog.setContentView(contentLayout);
        dialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56) * 4);

        dialog.setButtonTextColor(resources.getColorStateList(R.drawable.selector_text_blue_press_white));
        dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        dialog.setPositiveButton(resources.getString(R.string.linage_msg_dialog_download_new_version), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This opens the download page, and gotoDownloadPage then exits the app.
                gotoDownloadPage(activity);
            }
        });

        // Touching outside or pressing back cannot close this dialog, so the user cannot carry on
        // with the outdated app.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
    }


    /**
     * Three fixed targets. gotoDownloadPage picks one from the Config build flags.
     */
    private static final String DEF_DOWNLOAD_URL = "http://download.example/app/download.html";
    private static final String DEF_DOWNLOAD_URL_GOOGLE = "http://apk.example/google.apk";
    private static final String DEF_DOWNLOAD_URL_PUBLIC = "http://apk.example/public.apk";

    /**
     * Chooses the URL by priority: an apptype of "acpartner" wins over isGoogleType. For example,
     * "acpartner" with isGoogleType true gives the public APK, any other apptype with isGoogleType
     * true gives the Google APK, and otherwise the default page is used. airplug_apptype must not
     * be null, because equals is called on it outside the try.
     */
    private static void gotoDownloadPage(Activity activity) {
        String url = DEF_DOWNLOAD_URL;
        if (Config.getInstance().airplug_apptype.equals("acpartner")) {
            url = DEF_DOWNLOAD_URL_PUBLIC;
        } else if (Config.getInstance().isGoogleType) {
            url = DEF_DOWNLOAD_URL_GOOGLE;
        }
        try {
            Intent intent = new Intent();
            // A plain VIEW intent on the URL lets the system pick a handler, such as a browser,
            // for the http link.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);

            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AlertToast.showAlert(activity, activity.getString(R.string.linage_open_download_err));
        } finally {
            // Runs after success and after failure alike. The app is closed even when the download
            // page could not be opened, just after the error toast.
            ActivityManagement.getInstance().AppExit(false);
        }
    }



    /**
     * isOff selects the texts to switch intelligent safety off or on. The same string is used for
     * the title and the confirm button, and the listener fires only on confirm.
     */
    public static void showSafetyEnableConfirmDialog(Activity activity, boolean isOff, final OnPositiveClickListener listener) {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);

        final Resources resources = activity.getResources();
        dialog.setDialogBackgound(resources.getDrawable(R.drawable.shape_corner_white));

        // Both branches replace these defaults, so the dialog never shows an empty content or
        // button label.
        String content = "";
        String button = "";
        if (isOff) {
            dialog.setTitle(R.string.linage_intelligent_safety_off);
            content = resources.getString(R.string.linage_intelligent_safety_off_confirm);
            button = resources.getString(R.string.linage_intelligent_safety_off);
        }
        else {
            dialog.setTitle(R.string.linage_intelligent_safety_on);
            content = resources.getString(R.string.linage_intelligent_safety_on_confirm);
            button = resources.getString(R.string.linage_intelligent_safety_on);
        }

        dialog.setTitleTextColor(resources.getColor(R.color.black));
        dialog.setTitleLineColor(resources.getColor(R.color.white));

        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(activity);
        tv.setLineSpacing(24, 1.0f);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(resources.getColor(R.color.linkage_black_transparent_85));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(content);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewSizeUtils vs = ViewSizeUtils.getInstance();
        layoutParams.leftMargin = vs.getDesiredWidth(68);
        layoutParams.rightMargin = vs.getDesiredWidth(68);
        layoutParams.topMargin = vs.getDesiredWidth(54);
        layoutParams.bottomMargin = vs.getDesiredWidth(80);

        contentLayout.addView(tv, layoutParams);

        dialog.setContentView(contentLayout);
        dialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56) * 4);

        dialog.setButtonTextColor(resources.getColorStateList(R.drawable.selector_text_blue_press_white));
        dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        // The confirm button carries the action's own label, which changes with isOff, rather than
        // the generic OK used in other dialogs.
        dialog.setPositiveButton(button, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != listener) {
                    listener.onPositiveClick();
                }
            }
        });

        dialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        dialog.setNegativeButton(resources.getString(R.string.common_cancle), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Asks whether to switch to the community with id otherComId. The dialog is configured and
     * shown only when that community exists and has a non-empty name. Otherwise the method returns
     * without showing anything, and the listener is never called.
     */
    public static void showSwitchLikelyComDialog(Activity activity, int otherComId, final OnPositiveClickListener listener) {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);

        final Resources resources = activity.getResources();
        dialog.setDialogBackgound(resources.getDrawable(R.drawable.shape_corner_white));

        dialog.setTitle(R.string.linage_msg_notice);
        dialog.setTitleTextColor(resources.getColor(R.color.black));
        dialog.setTitleLineColor(resources.getColor(R.color.white));

        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(activity);
        tv.setLineSpacing(24, 1.0f);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(resources.getColor(R.color.linkage_black_transparent_85));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        String content = resources.getString(R.string.linage_likely_community_tip);
        LinkageCommunityExport lce = LinkageManager.getInstance().findCommmunityById(otherComId);
        // TextUtils.isEmpty treats both null and "" as empty, so a community with no name also
        // suppresses the dialog.
        if (null != lce && !TextUtils.isEmpty(lce.name)) {
            // Formats with the default locale and fills the template's placeholder with the
            // community name.
            tv.setText(String.format(content, lce.name));

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ViewSizeUtils vs = ViewSizeUtils.getInstance();
            layoutParams.leftMargin = vs.getDesiredWidth(68);
            layoutParams.rightMargin = vs.getDesiredWidth(68);
            layoutParams.topMargin = vs.getDesiredWidth(54);
            layoutParams.bottomMargin = vs.getDesiredWidth(80);

            contentLayout.addView(tv, layoutParams);

            dialog.setContentView(contentLayout);
            dialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56) * 4);

            dialog.setButtonTextColor(resources.getColorStateList(R.drawable.selector_text_blue_press_white));
            dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
            dialog.setPositiveButton(resources.getString(R.string.common_ok), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (null != listener) {
                        listener.onPositiveClick();
                    }
                }
            });

            dialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
            dialog.setNegativeButton(resources.getString(R.string.common_cancle), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Reached only inside the lookup branch, so this show call is the single point where
            // the dialog becomes visible.
            dialog.show();
        }
    }

    /**
     * The callback for the confirming button of these dialogs. It runs inside the button's click
     * handler after dismiss, on the thread that delivers Android view clicks.
     */
    public interface OnPositiveClickListener {
        void onPositiveClick();
    }
}
