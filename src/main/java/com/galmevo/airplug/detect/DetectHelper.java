/*
 * Packs the app's log folder into one zip and uploads it, driving a progress dialog and prompt
 * dialogs along the way. post starts ZipHelper.zip. On success, the non-WiFi path shows the
 * archive size and waits for the user to confirm, while the WiFi path goes straight to postDetect.
 * The isUploading flag is shared by all callbacks and refuses a new post until an error, a cancel
 * or a closing dialog button clears it. In WiFi mode, zip and upload progress share one bar on
 * taskDialog, with zipping filling the first 40%.
 */
package com.galmevo.airplug.detect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomCircleTaskProgressDialog;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.ProtraitResponse;

import java.io.File;

public class DetectHelper {
    /**
     * 1024 * 1024 * 2 is 2,097,152 bytes.
     */
    public static final int LOG_SIZE = 1024 * 1024 * 2;
    Activity activity;

    public static final String SRC_DIR = "log";

    private static final String DEST_DIR = "log_zip";
    CustomProgressBarDialog handingDialog;
    CustomCircleTaskProgressDialog taskDialog;
    ClipboardManager mClipboardManager;
    /**
     * Set true by the zip and upload onStart callbacks. After a successful upload it stays true
     * until the success dialog is closed.
     */
    boolean isUploading = false;
    String srcPath;  //原始地址
    private String destPath;
    String fileName;
    String destFile;//打包后的文件路径
    /**
     * Recorded on each post call. It picks which dialog shows while zipping and whether upload
     * progress is rescaled.
     */
    boolean isWiFi;

    /**
     * Passed unchanged as the last argument of uploadProtrait.
     */
    private static final String[] PROTRAIT_PATH_DEF = { "iwuhome", "log" };
    /**
     * Share of the combined WiFi progress bar given to zipping. Upload fills the remaining 1 -
     * 0.4.
     */
    private static final float WIFI_PERCENT = 0.4f;

    public DetectHelper(Activity activity) {
        this.activity = activity;
        // Both folders sit under getFilesDir()/<package name>/, so they end in log and log_zip.
        srcPath = activity.getFilesDir().toString() + File.separator
                + activity.getPackageName() + File.separator + SRC_DIR;
        destPath = activity.getFilesDir().toString() + File.separator
                + activity.getPackageName() + File.separator + DEST_DIR;

        // 创建目标文件夹
        FileUtils.createDir(destPath);
        // The name is computed once, so every post from this helper writes and uploads the same
        // destFile path.
        fileName = getFileName();
        destFile = destPath + File.separator + fileName;

        handingDialog = new CustomProgressBarDialog(activity);
        handingDialog.setMsg(activity.getString(R.string.prepare_data));
        handingDialog.setCancelable(true);

        taskDialog = new CustomCircleTaskProgressDialog(activity, false);
        taskDialog.setCancelable(true);
        // Cancelling only hides the dialog and logs. The upload keeps running and isUploading is
        // left unchanged.
        taskDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.Activity.d("DEBUG 上传还在继续...");
            }
        });

        mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Builds the archive name from the device id, or from the current time in milliseconds when
     * the id is null or empty, then adds ".zip".
     */
    private String getFileName() {
        TelephonyManager mTm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        // getDeviceId can throw, for example without the phone-state permission. The exception is
        // logged and imei stays empty, which selects the time-based name.
        try {
            imei = mTm.getDeviceId();
        }catch (Exception e) {
            Log.Activity.e(e.getMessage());
        }
        StringBuffer filename = new StringBuffer();
        if(TextUtils.isEmpty(imei)) {
            filename.append(System.currentTimeMillis()+"");
        }else {
            filename.append(imei);
        }
        filename.append(".zip");
        return filename.toString();
    }

    public void post(boolean isWiFi) {
        this.isWiFi = isWiFi;
        // A post made while busy only shows the "uploading" toast and starts nothing.
        if (isUploading) {
            AlertToast.showAlert(activity, activity.getString(R.string.sys_settings_detect_uploading));
        } else {
            ZipHelper.zip(srcPath, destFile, new ZipHelper.Callback() {
                @Override
                public void onStart() {
                    Log.Activity.d("DEBUG start tar zip ");
                    // The flag is raised only once zipping actually starts, not when post is
                    // called.
                    isUploading = true;
                    // Non-WiFi shows the plain "prepare data" dialog. WiFi shows taskDialog,
                    // because its bar later carries the upload too.
                    if (!DetectHelper.this.isWiFi) {
                        handingDialog.show();
                    } else {
                        taskDialog.show();
                    }
                }

                @Override
                public void onSuccess(ZipHelper.ZipParams params) {
                    Log.Activity.d("DEBUG tar zip successed " + params.toString());
                    // Dismissed on both paths, although in WiFi mode it was never shown.
                    // taskDialog stays up so the upload can continue on the same bar.
                    handingDialog.dismiss();
                    if(!DetectHelper.this.isWiFi) {
                        String showSize = FileUtils.getAutoFileOrFilesSize(destFile);
                        showRemindDialog(showSize, new File(destFile));
                    }else {
                        postDetect(new File(destFile));
                    }
                }

                @Override
                public void onError(int errNo, String desc) {
                    Log.Activity.d("DEBUG tar zip error errNo[" + errNo + "],desc[" + desc + "]");
                    // Clearing the flag lets post be called again after a failed zip.
                    isUploading = false;
                    if (!DetectHelper.this.isWiFi) {
                        handingDialog.dismiss();
                    }
                    else {
                        taskDialog.dismiss();
                    }
                    // Only the no-source and empty errors show a message. Any other zip error is
                    // just logged.
                    switch (errNo) {
                    case ZipHelper.ERR_NO_SRC:
                    case ZipHelper.ERR_EMPTY:
                        AlertToast.showAlert(activity, activity.getString(R.string.sys_settings_detect_msg_none));
                        break;
                    default:
                        break;
                    }
                }

                @Override
                public void onProgress(int length) {
                    if (DetectHelper.this.isWiFi) {
                        // Zip progress is scaled into the first 40% of the combined bar, so a
                        // length of 100 shows 40.
                        int pro = (int) (length * WIFI_PERCENT);
                        taskDialog.setProgress(pro);
                    }
                }
            });
        }
    }

    /**
     * isDestroyed needs API 17, hence the NewApi suppression. A destroyed activity gets no dialog.
     */
    @SuppressLint("NewApi")
    final void showRemindDialog(String showSize, final File file) {
        if (!activity.isDestroyed()) {
            String msg = activity.getString(R.string.sys_settings_detect_upload_remind);
            // The "XX" placeholder in the reminder text is replaced by the size string from
            // getAutoFileOrFilesSize.
            msg = msg.replace("XX", showSize);
            float titleSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_big);
            final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.common_prompt));
            // Dimensions come back in pixels and are converted with px2sp before being set on the
            // dialog.
            dialog.setTitleSize(ScreenUtil.px2sp(activity, titleSize), 2);
            dialog.setMsgSize(ScreenUtil.px2sp(activity, activity.getResources().getDimensionPixelSize(R.dimen.text_size_default)));
            dialog.setMsg(msg);
            dialog.setPositiveButtonBg(R.drawable.air_plug_selector_normal_list);
            dialog.setPositiveButton(activity.getString(R.string.sys_settings_detect_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming opens the progress dialog and starts the upload. isUploading
                    // stays true from the zip step.
                    taskDialog.show();
                    postDetect(file);
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButtonBg(R.drawable.air_plug_selector_normal_list);
            dialog.setNegativeButtonTextColor(activity.getResources().getColor(R.color.black));
            dialog.setNegativeButton(activity.getString(R.string.sys_settings_detect_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining deletes the archive and frees the helper. Cancelling with back
                    // only clears the flag and keeps the file.
                    file.delete();
                    dialog.dismiss();
                    isUploading = false;
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isUploading = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Shown after a confirmed upload, with "XX" replaced by the archive name.
     */
    @SuppressLint("NewApi")
    final void showSuccessRemindDialog() {
        if (!activity.isDestroyed()) {
            String msg = activity.getString(R.string.sys_settings_detect_upload_success_remind);
            msg = msg.replace("XX", fileName);
            float titleSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_big);
            final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.common_prompt));
            dialog.setTitleSize(ScreenUtil.px2sp(activity, titleSize), 2);
            dialog.setMsgSize(ScreenUtil.px2sp(activity, activity.getResources().getDimensionPixelSize(R.dimen.text_size_default)));
            dialog.setMsg(msg);
            dialog.setPositiveButtonBg(R.drawable.air_plug_selector_normal_list);
            dialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK puts the archive name on the clipboard. Every way out of this dialog
                    // clears isUploading.
                    mClipboardManager.setText(fileName);
                    dialog.dismiss();
                    isUploading = false;
                }
            });
            dialog.setNegativeButtonBg(R.drawable.air_plug_selector_normal_list);
            dialog.setNegativeButtonTextColor(activity.getResources().getColor(R.color.black));
            dialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isUploading = false;
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isUploading = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Sends the archive through the DetectHttpHelper singleton and maps its callbacks onto
     * taskDialog, toasts and the isUploading flag.
     */
    final void postDetect(final File file) {
        DetectHttpHelper.getInstance().uploadProtrait(
                file,
                new DetectHttpHelper.Callback<ProtraitResponse>() {

                    @Override
                    public void onStart() {
                        isUploading = true;
                        Log.Activity.d("DEBUG start post file.");
                    }

                    @Override
                    public void onSuccess(ProtraitResponse response) {
                        // Success needs both result equal to "true" and a positive timeStamp. Any
                        // other response counts as a failure.
                        if ("true".equals(response.result)) {
                            if (response.timeStamp > 0) {
                                showSuccessRemindDialog();
                                // The bar is set to 100 before dismissing, so the dialog never
                                // closes on a partial value.
                                taskDialog.setProgress(100);
                                taskDialog.dismiss();

                                // 移除缓存
                                file.delete();
                                // Both the zip and the source log folder are removed, so the next
                                // post collects only logs written after this upload.
                                FileUtils.deleteDirectory(srcPath);
                            } else {
                                AlertToast.showAlert(activity, activity.getString(R.string.sys_settings_detect_upload_fail));
                                taskDialog.dismiss();
                                isUploading =false;
                            }
                        } else {
                            AlertToast.showAlert(activity, activity.getString(R.string.sys_settings_detect_upload_fail));
                            taskDialog.dismiss();
                            isUploading = false;
                        }
                        Log.Activity.d("DEBUG post file success. response= " + response.toString());
                    }

                    @Override
                    public void onError(int errNo, String failMsg) {
                        Log.Activity.d("DEBUG post file errNo = " + errNo + ", failMsg = " + failMsg);
                        isUploading = false;
                        taskDialog.dismiss();
                        // errNo 6 shows the same "uploading" message as a post made while busy.
                        // Any other code shows the generic failure toast.
                        if (6 == errNo) {
                            AlertToast.showAlert(activity, activity.getString(R.string.sys_settings_detect_uploading));
                        } else {
                            AlertToast.showAlert(activity, activity.getString(R.string.sys_settings_detect_upload_fail));
                        }
                    }

                    @Override
                    public void onProgress(int speedPercent) {
                        // A report of 100 or more closes the dialog here, before onSuccess runs.
                        if (100 <= speedPercent) {
                            taskDialog.dismiss();
                        } else {
                            int progress = speedPercent;
                            // WiFi 模式下打包占总进度的前 40%，上传占其余部分
                            if (isWiFi) {
                                // For example, speedPercent 52 gives (int)(52 × 0.6) = 31 plus 40,
                                // so the bar shows 71. The value stays under 100 until the upload
                                // reports 100.
                                progress = (int) (speedPercent * (1 - WIFI_PERCENT)) + (int) (WIFI_PERCENT * 100);
                            }
                            taskDialog.setProgress(progress);
                        }
                    }
                }, PROTRAIT_PATH_DEF);
    }
}
