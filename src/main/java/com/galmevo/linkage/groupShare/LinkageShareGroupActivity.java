/*
 * Shows a QR code for sharing a community. It asks LinkageManager for a share code, encodes the
 * code together with an image built from the user's head picture and a background, and then counts
 * down until the user may refresh it. onCreate reads the intent extras before initData, which
 * draws any code the manager already holds and sends a share request guarded by a timeout timer.
 * CallbackHandler events re-read the share code. The two Timer threads post messages to mHandler,
 * which hides the spinner, cancels the timeout when a code is shown and starts the 600-second
 * refresh countdown. Tapping the refresh text, once it is enabled, drops the bitmap and repeats
 * the request.
 */
package com.galmevo.linkage.groupShare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Zxing.encoding.EncodeHandler;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LinkageShareGroupActivity extends BaseActivity implements View.OnClickListener {
    ImageView mIvQrCode;
    ImageView mIvQrCodeBorder;
    TextView mTvRefreshQr;
    ProgressBar mPbLoading;
    Bitmap mScanImg;
    Timer mQrTimer;
    /**
     * Seconds left before the refresh option appears. It is decremented on the countdown timer's
     * thread and reset by startQrTimer.
     */
    int mTimeCount;
    /**
     * Ticks left before a share request counts as timed out. MSG_REQUSTQR_TIMEOUT is sent only
     * when this reaches exactly zero.
     */
    int mRequstCount;
    /**
     * Pads hours and minutes to two digits, so 9 becomes 09 in the expiry time.
     */
    DecimalFormat nf=new DecimalFormat("00");
    private final static int REQUSTQR_TIME_OUT = 30;

    LinkageManager linkageManager;
    private static final int MSG_SHOW_QR = 1;
    private static final int MSG_ENABLE_REFRESH = 2;
    private static final int MSG_UPDATE_TIME = 3;
    private static final int MSG_REQUSTQR_TIMEOUT = 4;
    private static final int MSG_SHOW_QR_MOD = 5;
    private static final int REFRESH_GAP = 600;// 600second=10min

    private Button btn_cancel;
    private TextView txt_qrshare_desp;

    private DevInfo mDev;
    private Timer mInvitedTimer;
    private Bitmap mIcon;
    private Bundle mExtras; // 传递过来的参数

    private int mHandle;
    private int mInvitedRefreshCount = REFRESH_GAP; // 初始化为定时周期

    /**
     * When this is true and mMemberListHandle is non-zero, the handle from the extras replaces the
     * current community handle for both the request and the share code lookup.
     */
    private boolean mFromMemberList = false;
    private int mMemberListHandle = 0;

    long qrCodeShowTime = 0;
    TextView tv_linkshare_tip;
    TextView tv_linkshare_time;
    TextView tv_linkshare_time_desp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.page_linkage_qr);
        linkageManager = LinkageManager.getInstance();
        initExtras(); // 需要在initData函数前

        initData();
    }

    /**
     * With no extras, the defaults false and 0 keep the current community handle in use.
     */
    private void initExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mFromMemberList = bundle.getBoolean("IsFromMemberList", false);
            mMemberListHandle = bundle.getInt("MemberListCurHandle", 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears the field after cancelling so that startRequstQrTimer builds a fresh timer next time.
     */
    final void QrRestTimerCancel() {
        if (mQrRestTimer != null) {
            mQrRestTimer.cancel();
            mQrRestTimer = null;
        }
    }

    @Override
    protected void initSubView() {
        setTitle(getString(R.string.linage_qrshare_title));
        mIvQrCode = (ImageView) findViewById(R.id.img_linkshare_qr_code);
        mIvQrCodeBorder= (ImageView) findViewById(R.id.img_linkshare_qr_code_border);
        mTvRefreshQr = (TextView) findViewById(R.id.tv_linkshare_invalide);
        mPbLoading = (ProgressBar) findViewById(R.id.pb_linkshare_loading);
        mPbLoading.setVisibility(View.VISIBLE);
        mIvQrCode.setVisibility(View.INVISIBLE);
        mTvRefreshQr.setVisibility(View.INVISIBLE);
        mTvRefreshQr.setOnClickListener(this);
        txt_qrshare_desp = (TextView) findViewById(R.id.txt_qrshare_desp);
        tv_linkshare_tip=(TextView)findViewById(R.id.tv_linkshare_tip);
        tv_linkshare_time_desp=(TextView)findViewById(R.id.tv_linkshare_time_desp);
        tv_linkshare_time=(TextView)findViewById(R.id.tv_linkshare_time);
        tv_linkshare_tip.setVisibility(View.INVISIBLE);
        tv_linkshare_time.setVisibility(View.INVISIBLE);
        tv_linkshare_time_desp.setVisibility(View.INVISIBLE);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.INVISIBLE);
        setViewsByScreen();
    }
    private void setViewsByScreen() {
        LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupDespFont(),txt_qrshare_desp,btn_cancel);
        LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupImgDespFont(), tv_linkshare_tip);
        LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupTimeDespFont(), tv_linkshare_time_desp,mTvRefreshQr);
        LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getShareGroupTimeFont(),tv_linkshare_time);
        int QRwidth=LinkageViewByScreenUtils.getShareGroupQRWidth();
        LinkageViewByScreenUtils.setLayoutParams(QRwidth, QRwidth, mIvQrCode);
        // The border view is the QR width plus one border width on each side; a width of 300 with
        // a border of 10 gives 320.
        QRwidth=LinkageViewByScreenUtils.getShareGroupQRWidth()+LinkageViewByScreenUtils.getShareQRImgBorder()*2;
        LinkageViewByScreenUtils.setLayoutParams(QRwidth, QRwidth, mIvQrCodeBorder);
    }

    /**
     * The handle must be read before refreshQr and reqeustQr, because both use it when no
     * member-list handle applies.
     */
    private void initData() {
        mHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
        refreshQr(false);
        reqeustQr();
    }

    private void reqeustQr() {
        if (mFromMemberList == true && mMemberListHandle != 0) {
            LinkageManager.getInstance().communityShareRequest(mMemberListHandle);
        } else {
            LinkageManager.getInstance().communityShareRequest(mHandle);
        }
        // The timeout timer is started after every request, including refreshes.
        startRequstQrTimer();
    }

    @Override
    public void onClick(View v) {

        if (v == mTvRefreshQr) {
            refreshQrImg();
        }
    }

    private void refreshQrImg() {
        // The old bitmap is detached from the view and released before it is recycled, so it is
        // not drawn again before a new code arrives.
        if (mScanImg != null) {
            mIvQrCode.setImageBitmap(null);
            mScanImg.recycle();
            mScanImg = null;
        }
        reqeustQr();
        // The refresh text stays disabled until MSG_ENABLE_REFRESH. The countdown started here is
        // reset again by MSG_SHOW_QR when the new code is shown.
        mTvRefreshQr.setEnabled(false);
        startQrTimer();
    }

    private Timer mQrRestTimer;

    private void startRequstQrTimer() {
        // The count is reset even while the timer already runs, which extends the existing
        // deadline rather than adding a second timer.
        mRequstCount = REQUSTQR_TIME_OUT;
        if (mQrRestTimer == null) {
            mQrRestTimer = new Timer();
            // With no initial delay and a 1000 ms period, the first tick drops the count to 29 at
            // once, so zero comes on the 30th tick, about 29 seconds after the start. Later ticks
            // go negative and send nothing more.
            mQrRestTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mRequstCount--;
                    if (mRequstCount == 0) {
                        mHandler.sendEmptyMessage(MSG_REQUSTQR_TIMEOUT);
                    }
                }
            }, 0, 1000);
        }
    }

    final void startQrTimer() {
        mTimeCount = REFRESH_GAP;
        if (mQrTimer == null) {
            mQrTimer = new Timer();
            // The first tick at once gives 599 and an MSG_UPDATE_TIME. The 600th tick, about 599
            // seconds later, gives zero and MSG_ENABLE_REFRESH, and the handler then cancels this
            // timer.
            mQrTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mTimeCount--;
                    if (mTimeCount == 0) {
                        mHandler.sendEmptyMessage(MSG_ENABLE_REFRESH);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_UPDATE_TIME;
                        msg.arg1 = mTimeCount;
                        mHandler.sendMessage(msg);
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread. The
     * timer tasks post here instead of changing views from their own threads.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_QR: {
                    mPbLoading.setVisibility(View.GONE);
                    // Without a bitmap the image view is left as it is and the request timeout
                    // keeps running.
                    if (mScanImg != null) {
                        mIvQrCode.setImageBitmap(mScanImg);
                        // Cancelling the request timeout here is what keeps the activity open once
                        // a code arrives.
                        QrRestTimerCancel();
                        startQrTimer();
                    }
                    if(LinkageCommunityUtils.getMyMemberInfo() != null&&LinkageCommunityUtils.getCurrentCommunity()!=null)
                    {
                        // The string resource uses the letters A and B as placeholders for the
                        // member description and community name; both are filled in one literal pass.
                        String str=fillQrDesp(LinkageCommunityUtils.getMyMemberInfo().desc, LinkageCommunityUtils.getCurrentCommunity().name);
                        tv_linkshare_tip.setText(str);
                    }
                    mIvQrCode.setVisibility(View.VISIBLE);
                    mIvQrCodeBorder.setVisibility(View.VISIBLE);
                    tv_linkshare_tip.setVisibility(View.VISIBLE);
                    // Expiry is shown as the wall-clock time ten minutes ahead, matching
                    // REFRESH_GAP; a code shown at 14:05 displays 14:15.
                    qrCodeShowTime=System.currentTimeMillis()+10*60*1000;
                    Date date=new Date(qrCodeShowTime);
                    String str=nf.format(date.getHours())+":"+nf.format(date.getMinutes());
                    tv_linkshare_time.setText(str);
                    break;
                }
                case MSG_UPDATE_TIME:
                    // Sent on every countdown tick except the last, so these visibility calls
                    // repeat each second while the code is valid.
                    mTvRefreshQr.setVisibility(View.INVISIBLE);
                    tv_linkshare_time.setVisibility(View.VISIBLE);
                    tv_linkshare_time_desp.setVisibility(View.VISIBLE);
                    break;
                case MSG_ENABLE_REFRESH: {
                    mTvRefreshQr.setText(R.string.scan_invite_refresh);
                    mTvRefreshQr.setVisibility(View.VISIBLE);
                    mTvRefreshQr.setEnabled(true); // 使可以刷新
                    tv_linkshare_time.setVisibility(View.INVISIBLE);
                    tv_linkshare_time_desp.setVisibility(View.INVISIBLE);
                    if (mQrTimer != null) {
                        mQrTimer.cancel();
                        mQrTimer = null;
                    }
                    break;
                }
                case MSG_REQUSTQR_TIMEOUT: { // 请求二维码超时计时器
                    // Reached only if no code was shown before the request timeout ran out; the
                    // activity then closes.
                    AlertToast.showAlert(LinkageShareGroupActivity.this, getString(R.string.linage_linkserver_err_time_out));
                    finish();
                    break;
                }
                case MSG_SHOW_QR_MOD:{
                    // Only the progress bar and the tip text are updated here; the image view
                    // keeps the bitmap it already shows.
                    mPbLoading.setVisibility(View.GONE);
                    if(LinkageCommunityUtils.getMyMemberInfo() != null&&LinkageCommunityUtils.getCurrentCommunity()!=null)
                    {
                        String str=fillQrDesp(LinkageCommunityUtils.getMyMemberInfo().desc, LinkageCommunityUtils.getCurrentCommunity().name);
                        tv_linkshare_tip.setText(str);
                    }
                }
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled and both timers are cancelled, so neither timer keeps ticking
        // after the activity is gone.
        if (mScanImg != null) {
            mScanImg.recycle();
            mScanImg = null;
        }
        if (mQrTimer != null) {
            mQrTimer.cancel();
            mQrTimer = null;
        }
        QrRestTimerCancel();
    }

    @Override
    protected void CallbackHandler(int event, int arg1, int arg2) {
        super.CallbackHandler(event, arg1, arg2);
        System.out.println("---xxxddd link share group event:" + event);

        // Events 2102 and 2113 both rebuild the code from the manager. 2102 goes through
        // MSG_SHOW_QR_MOD, which does not set the new bitmap on the image view or restart the
        // countdown.
        switch (event) {
            case 2102:
                refreshQr(true);
                break;
            case 2113:
                refreshQr(false);
                break;
            case 2133:
                AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
                break;
            default:
                break;
        }
    }

    /**
     * Picks the handle the same way reqeustQr does. A null or empty code does nothing, leaving the
     * spinner and the request timeout running.
     */
    private void refreshQr(boolean isModified) {
        String str_share;
        if (mFromMemberList == true && mMemberListHandle != 0) {
            str_share = linkageManager.getShareCode(mMemberListHandle);
        } else {
            str_share = linkageManager.getShareCode(mHandle);
        }
        System.out.println("---str_share: " + str_share);
        if (str_share != null && !str_share.equals("")) {
            // Passes the image built by toConformBitmap, which is null when either the head
            // picture or the background is missing.
            mScanImg = EncodeHandler.encode(str_share, toConformBitmap(), false);
            if(!isModified)
                mHandler.sendEmptyMessage(MSG_SHOW_QR);
            else{
                mHandler.sendEmptyMessage(MSG_SHOW_QR_MOD);
            }

            // The progress bar is set visible here and hidden again when mHandler processes the
            // posted message.
            mPbLoading.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Draws the head picture centred on the link_member_bg background in a new ARGB_8888 bitmap of
     * the background's size. A 200x200 background with an 80x80 head puts the head at (60, 60),
     * with odd differences rounded down.
     */
    private Bitmap toConformBitmap() {
        Bitmap bitmap =null;
        Bitmap head=LinkageCommunityUtils.getMyHeadBitmap();
        Bitmap background=BitmapFactory.decodeResource(getResources(),R.drawable.link_member_bg);
        if (background == null||head==null) {
            return null;
        }
        int width = background.getWidth();
        int height = background.getHeight();
        int w = head.getWidth();
        int h = head.getHeight();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 指定了canvas画inte图片是使用抗锯齿的算法
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(background, 0, 0, paint);
        canvas.drawBitmap(head, (width-w)/2,(height-h)/2,paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * Copies the template one character at a time. Every capital A or B is replaced, even inside a
     * word, and a null desc or name is appended as the text null.
     */
    private String fillQrDesp(String desc, String name) {
        String tpl = getString(R.string.linage_qrshare_qrdesp);
        StringBuilder sb = new StringBuilder();
        for (char c : tpl.toCharArray()) {
            if (c == 'A') {
                sb.append(desc);
            } else if (c == 'B') {
                sb.append(name);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
