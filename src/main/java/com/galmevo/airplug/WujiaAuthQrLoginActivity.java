/*
 * Handles a scanned QR login request by parsing the scan text and decrypting its AES payload to
 * get a device serial, a callback url and a key; the page is shown only if that succeeds. Pressing
 * the authorize button checks the network and that the user is a super member of the community
 * holding the device, then sends a GET to the callback url. mReqHandler is shared by the request
 * and a timeout: it dismisses the loading popup, cancels the pending timeout and routes failures
 * to ScanQrFailActivity. Result handling posts its UI updates to the same handler.
 */
package com.galmevo.airplug;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.http.DsProtocolException;
import com.ixnezo.http.HttpPacket;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyCrypt;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WujiaAuthQrLoginActivity extends BaseActivity {

    private String mAuthScan;
    private long mDevSN;
    /**
     * The outer "random" of the scan; it is both the prefix of the AES key and the value the
     * decrypted "random" must equal.
     */
    private String mAESDecodeKey;
    private String mBaseUrl;
    private String mVeriStr;
    /**
     * Key taken from the decrypted payload and sent back as the "key" parameter of the
     * authorization url.
     */
    private String mKey;

    private TextView mTvErrMain;
    private TextView mTvErrDetail;
    private Button mBtnAuth;
    private View mViewPage;

    PopupWindow mPopLoading;

    private static final int AUTH_QR_OVERDUE = 25;
    private static final int AUTH_OK = 0;

    private static final int DEF_TIMEOUT = 30000;
    /**
     * Used as a message what code, 30000 - 12000 = 18000, not as a delay; the timeout itself fires
     * after DEF_TIMEOUT, 30000 ms.
     */
    private static final int MSG_REQ_TIMEOUT = DEF_TIMEOUT - 12000;
    private static final String AES_FIXED_KEY = "REPLACE_ME_KEY16";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The scan must be parsed before any layout is set; on failure the layout is never
        // inflated and only the fail page is opened.
        getExtras();
        if (checkScanResult()) {
            setContentView(R.layout.activity_wujia_authorize);
        } else {
            UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
            finish();
        }
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAuthScan = extras.getString("ScanResult");
        }
    }

    private boolean checkScanResult() {
        boolean isCheckOk = false;

        if (TextUtils.isEmpty(mAuthScan)) {
            return false;
        }

        try {
            // A do/while(false) block, so each failed check can break out and leave isCheckOk
            // false; any parse or decrypt exception also ends in false.
            do {
                // 解析json
                JSONObject jsonObj = new JSONObject(mAuthScan);
                if (null == jsonObj || !jsonObj.has("type") || !jsonObj.has("random") || !jsonObj.has("data")) {
                    break;
                }

                // 解析data
                mAESDecodeKey = jsonObj.getString("random");
                String dataBase64 = jsonObj.getString("data");
                byte[] dataBytes = Base64.decode(dataBase64, Base64.DEFAULT);
                if (dataBytes == null) {
                    break;
                }

                // 用AES解密data字段
                String key = mAESDecodeKey + AES_FIXED_KEY;
                byte[] keyBytes = key.getBytes();
                byte[] decodeBytes = MyCrypt.aes_ecb_decrypt(keyBytes, dataBytes);
                String decodeStr = new String(decodeBytes);
                Log.Activity.d("dataStr length:" + decodeStr.length());

                // 解析data字段内容
                JSONObject jsonData = new JSONObject(decodeStr);
                if (null == jsonData ||
                        !jsonData.has("serverType") || !jsonData.has("sn") ||
                        !jsonData.has("url") || !jsonData.has("random") ||
                        !jsonData.has("key")) {
                    break;
                }

                // 获取data中需要的的几个参数
                mDevSN = jsonData.getLong("sn");
                mBaseUrl = jsonData.getString("url");
                mVeriStr = jsonData.getString("random");
                mKey = jsonData.getString("key");

                // 判断是否有异常
                if (TextUtils.isEmpty(mAESDecodeKey)
                        || 0 == mDevSN
                        || TextUtils.isEmpty(mVeriStr)
                        || TextUtils.isEmpty(mBaseUrl)
                        || TextUtils.isEmpty(mKey)
                        ) {
                    break;
                }

                // The random inside the encrypted payload must match the plain one outside, so a
                // payload decrypted with the wrong key, or paired with a different random, fails.
                if (mAESDecodeKey.equals(mVeriStr)) {
                    // 检查解密的随机码和校验随机码是否相同
                    isCheckOk = true;
                } else {
                    break;
                }

            } while (false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isCheckOk;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getString(R.string.scan_qr_login));

        mViewPage = findViewById(R.id.ll_wujia_auth_page);
        mTvErrMain = (TextView) findViewById(R.id.tv_auth_fail_main);
        mTvErrDetail = (TextView) findViewById(R.id.tv_auth_fail_detail);
        mBtnAuth = (Button) findViewById(R.id.btn_qr_login_auth);

        // The loading popup covers the whole screen with a transparent background, is not
        // focusable, and hides its text so only the spinner area shows.
        View pop = getLayout(R.layout.pop_loading);
        TextView tv_loading_text = (TextView) pop.findViewById(R.id.TextView_pop_loading_text);
        tv_loading_text.setVisibility(View.GONE);
        mPopLoading = new PopupWindow(pop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        mPopLoading.setBackgroundDrawable(new ColorDrawable(0));

        setSubViewOnClickListener(mBtnAuth);
    }

    private void showLoadingPop() {
        // Guarded so a second tap while a request is pending does not show the popup twice; it is
        // anchored to the page root and centred.
        if (null != mPopLoading && !mPopLoading.isShowing()) {
            mPopLoading.showAtLocation(mViewPage, Gravity.CENTER, 0, 0);
        }
    }

    final void dismissLoadingPop() {
        // Posted to mReqHandler because it is also called from processResult, so the dismissal
        // runs on the handler's thread.
        mReqHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mPopLoading && mPopLoading.isShowing()) {
                    mPopLoading.dismiss();
                }
            }
        });
    }

    /**
     * Created during activity construction with no Looper argument, so it binds to the main
     * thread's looper. Every message, whether the request's reply or the delayed timeout, first
     * clears the popup and the pending timeout so neither outlives the other.
     */
    Handler mReqHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int errNo = 0;
            dismissLoadingPop();
            mReqHandler.removeMessages(MSG_REQ_TIMEOUT);

            Bundle data = msg.getData();
            if (data != null) {
                // Missing keys read as 0 and null, so a message without "errno" is treated as no
                // error.
                errNo = data.getInt("errno");
                String errmsg = data.getString("errmsg");
                Log.Activity.d("errNo:" + errNo);
                Log.Activity.d("errMsg:" + errmsg);
            }

            // A timeout or errno 8 sends the user to the fail page, unless the fail page is
            // already the last activity, which avoids opening it twice.
            if (msg.what == MSG_REQ_TIMEOUT || errNo == 8) {
                String lastActivityName = ActivityManagement.getInstance().getLastActivityName();
                if (!ScanQrFailActivity.class.getName().equals(lastActivityName)) {
                    UIHelper.showPage(WujiaAuthQrLoginActivity.this, ScanQrFailActivity.class, new Bundle());
                    finish();
                }
            }

            return true;
        }
    });


    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        if (view.getId() == R.id.btn_qr_login_auth) {
            if (!checkNetwork()) {
                UIHelper.showPage(WujiaAuthQrLoginActivity.this, ScanQrFailActivity.class, new Bundle());
                finish();
            } else if (checkUserAndDev(mDevSN)){
                sendAuthRequest(true);
            }
        }
    }

    private boolean checkNetwork() {
        return SystemInfo.getInstance().netState != SystemInfo.NET_STATE_DISABLED;
    }

    private boolean checkUserAndDev(long devSn) {
        boolean isOk = false;

        // A community id of 0 means the device was not found in any community the manager knows.
        int comId = LinkageManager.getInstance().findDevCommunity(devSn);

        if (0 == comId) {
            showAuthErr(getString(R.string.qr_auth_fail),
                    getString(R.string.qr_auth_err_dev_not_in_com));
        } else if (!LinkageCommunityUtils.isSuperInCommunity(comId)){
            showAuthErr(getString(R.string.qr_auth_fail),
                    getString(R.string.qr_auth_err_no_authority));
        } else {
            isOk = true;
        }

        return isOk;
    }

    class SendQrAuthData extends HttpPacket {
        // 用户控制发送确认登录或者拒绝登录
        public SendQrAuthData(boolean isConfirm, String key) {
            this.recv_IOException = true;
            String authState = isConfirm ? "ok" : "refuse";
            // The result and key are appended with "&", so they join the query the scanned url
            // already carries; the log line leaves the key out.
            url = mBaseUrl + "&result=" + authState +
                    "&key=" + key;
            Log.Activity.d("url:" + mBaseUrl + "&result=" + authState);
        }

        @Override
        public int makeSendBuffer(Bundle data) {
            // Nothing is written to a body, since the request is a GET with everything in the url.
            return 0;
        }

        @Override
        protected void processResult(String result) throws IOException, DsProtocolException, JSONException {
            Log.Activity.d("response:" + result);
            // The popup and timeout are cleared here as well, so a reply that never reaches the
            // handler still stops the timeout. A response without "code" dismisses the popup but
            // shows nothing.
            dismissLoadingPop();
            mReqHandler.removeMessages(MSG_REQ_TIMEOUT);
            try {
                JSONObject resObj = new JSONObject(result);
                if (resObj != null && resObj.has("code")) {
                    final int code = resObj.getInt("code");
                    // For example, code 0 shows the success toast and closes the page, 25 shows
                    // the expired tip, and 3 shows the unknown-error text ending in "3".
                    if (code == AUTH_OK) {
                        // 确认则显示加入成功
                        mReqHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AlertToast.showShortAlert(WujiaAuthQrLoginActivity.this, getString(R.string.qr_auth_success));
                                finish();
                            }
                        });
                    } else if (AUTH_QR_OVERDUE == code) {
                        // 显示验证码已经过期
                        mReqHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showQrOverdueTip();
                            }
                        });

                    } else {
                        // 显示未知错误
                        mReqHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showUnknownErrTip(code);
                            }
                        });

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                UIHelper.showPage(WujiaAuthQrLoginActivity.this, ScanQrFailActivity.class, new Bundle());
                finish();
            }
        }
    }

    private void sendAuthRequest(boolean isConfirm) {
        // Only the confirm path is reached from the button, so the result is always "ok" here.
        SendQrAuthData sendAuthReq = new SendQrAuthData(isConfirm, mKey);
        sendAuthReq.setHandler(mReqHandler);
        sendAuthReq.setContext(WujiaAuthQrLoginActivity.this);
        sendAuthReq.SendRequest("GET");
        showLoadingPop();
        // Scheduled after the send, so if no reply arrives within 30000 ms the handler receives
        // what = 18000 and opens the fail page.
        mReqHandler.sendEmptyMessageDelayed(MSG_REQ_TIMEOUT, DEF_TIMEOUT);
    }

    final void showQrOverdueTip() {
        mTvErrMain.setText(R.string.qr_code_overdue);
        mTvErrMain.setVisibility(View.VISIBLE);
        // Only the main error line is set; the detail line is left as it was. The button is
        // disabled so the expired code cannot be sent again.
        mBtnAuth.setEnabled(false);
    }

    private void showAuthErr(String errMain, String errDetail) {
        // If either text is empty nothing changes, and the button stays enabled.
        if (TextUtils.isEmpty(errMain) || TextUtils.isEmpty(errDetail)) {
            return;
        }

        mTvErrMain.setText(errMain);
        mTvErrDetail.setText(errDetail);
        mTvErrMain.setVisibility(View.VISIBLE);
        mTvErrDetail.setVisibility(View.VISIBLE);
        mBtnAuth.setEnabled(false);
    }

    final void showUnknownErrTip(int errCode) {
        // The numeric server code is appended directly to the localized prefix so the user can
        // report it.
        String errHint = getString(R.string.qr_auth_err_unknown) + errCode;
        showAuthErr(getString(R.string.qr_auth_fail), errHint);
    }
}
