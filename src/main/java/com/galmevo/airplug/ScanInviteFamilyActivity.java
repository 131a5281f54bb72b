/*
 * Shows a QR code for sharing a device with others, plus how many people have been invited.
 * initData finds the device for the intent handle and asks CLib for a share code. CLib answers
 * through CallbackHandler: type 1282 turns the code into a bitmap on a worker thread, and type 4
 * updates the invited count. While the screen is resumed, one Timer asks for the share list every
 * REFRESH_GAP seconds, and a second Timer counts down after a manual refresh. Both timers post to
 * mHandler so views change only on the main thread, and onPause cancels both timers.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ShareRecord;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.Zxing.encoding.EncodeHandler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ScanInviteFamilyActivity extends BaseActivity implements View.OnClickListener {

    private static final int MSG_SHOW_QR = 1;
    private static final int MSG_ENABLE_REFRESH = 2; //超時后，刷新按钮可用
    private static final int MSG_UPDATE_TIME = 3;

    private static final int REFRESH_GAP = 5; //刷新间隔时间，单位 秒

    private ImageView mIvDevIcon;
    private TextView mTvDevName;
    private TextView mTvInvited;
    ImageView mIvQrCode;
    TextView mTvRefreshQr;
    private ImageView mIvMore;
    private LinearLayout mLlInvited;
    private ProgressBar mPbLoading;
    private TextView mTvTip;

    Timer mQrTimer;
    private Timer mInvitedTimer;

    /**
     * Device handle from the intent; every CLib request and user lookup on this screen uses it.
     */
    private int mHandle;
    AirPlug mPlug ;
    /**
     * Copied from share_info.record_num; the invited list opens only while this is above 1.
     */
    private int mInviteCount  = 0;
    /**
     * Seconds left before the refresh button works again; the QR timer thread lowers it and the
     * handler shows it through MSG_UPDATE_TIME.
     */
    int mTimeCount;
    private DevInfo mDev;
    /**
     * Current QR bitmap, built on a worker thread in refreshQr and recycled on a manual refresh or
     * in onDestroy.
     */
    Bitmap mScanImg;
    /**
     * Launcher icon drawn inside the QR image; it is decoded once and reused on later refreshes.
     */
    Bitmap mIcon;
    /**
     * Drops by one each second in the invited timer; when it reaches 0 it sends a list request and
     * goes back to REFRESH_GAP.
     */
    int mInvitedRefreshCount = REFRESH_GAP;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_invite_family);
        // 初始化view
        initView();
        //初始化数据
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the list at once, so the count does not wait for the first timer cycle.
        requestInvited();
        // The null check stops a second timer from being scheduled; onPause nulls the field so the
        // next resume makes a new one.
        if (mInvitedTimer == null){
            mInvitedTimer = new Timer();
            mInvitedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread after 1 s, then every 1 s. With REFRESH_GAP 5 the
                    // counter goes 4, 3, 2, 1, 0, so one request goes out every 5 seconds.
                    mInvitedRefreshCount--;
                    if (mInvitedRefreshCount == 0){
                        mInvitedRefreshCount = REFRESH_GAP;
                        requestInvited();
                    }

                }
            },1000, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mInvitedTimer != null){
            mInvitedTimer.cancel();
            mInvitedTimer = null;
        }
        if (mQrTimer != null){
            mQrTimer.cancel();
            mQrTimer = null;
        }
    }

    /**
     * 初始化view
     */
    private void initView(){
        setTitle(getString(R.string.scan_invite_title_invite));
        mIvDevIcon = (ImageView) findViewById(R.id.iv_invite_family_dev_icon);
        mTvDevName = (TextView) findViewById(R.id.tv_invite_family_dev_name);
        mTvInvited = (TextView) findViewById(R.id.tv_invite_family_count);
        mIvQrCode = (ImageView) findViewById(R.id.iv_invite_family_qr_code);
        mTvRefreshQr = (TextView) findViewById(R.id.tv_invite_family_invalide);
        mIvMore = (ImageView) findViewById(R.id.iv_invite_family_more);
        mLlInvited = (LinearLayout) findViewById(R.id.ll_invite_family_invited);
        mPbLoading = (ProgressBar) findViewById(R.id.pb_invite_family_loading);
        mTvTip = (TextView) findViewById(R.id.tv_invite_family_tip);

        //默认无可用二维码，隐藏部分控件
       mIvQrCode.setVisibility(View.INVISIBLE);
        // The QR image, tip and refresh link stay hidden until refreshQr has a share code; until
        // then the progress bar stays visible.
        mTvTip.setVisibility(View.INVISIBLE);
        mTvRefreshQr.setVisibility(View.INVISIBLE);
        // 设置监听
        mLlInvited.setOnClickListener(this);
        mTvRefreshQr.setOnClickListener(this);
        mIvMore.setColorFilter(getResources().getColor(R.color.foreground));
    }

    /**
     * 初始化数据
     * */
    private void initData(){
        // When the intent has no handle, the current mHandle is kept, and it is 0 at this point.
        mHandle = getIntent().getIntExtra("handle",mHandle);
        //设置设备图标及名称
        refreshData();
        // If no device is found, the icon and name keep their layout defaults, but the share code
        // is still requested below and comes back as callback type 1282.
        if (mDev != null) {
            // A result of 0 means no icon is known for the device type, so the generic unknown
            // icon is used.
            int res = ShareData.getDevTypeCallback().getDevIcon(mDev);
            if (res != 0) {
                mIvDevIcon.setImageResource(res);
            } else {
                mIvDevIcon.setImageResource(R.drawable.device_unknown);
            }
            WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(mDev);
            SpannableStringBuilder name = null;
            if (wudev != null) {
                name = wudev.getDevListItemTitle(this.getBaseContext(), mDev, UserManager.sharedUserManager().findUserByHandle(mHandle));
            }
            // name stays null when no device type class matches, which leaves the text empty.
            mTvDevName.setText(name);
        }
       //请求二维码
        reqeustQr();
    }

    /**
     * 刷新二维码已邀请人数
     * */
    private void refreshInvited(){
        // While mPlug is null, the count stored earlier is kept.
        if(mPlug != null){
            mInviteCount = mPlug.share_info.record_num;
        }
        //设置二维码已邀请人数
        if (mInviteCount > 0){
            String format = getResources().getString(R.string.scan_invite_count_formatter);
            // The number shown is record_num minus one: for record_num 3 the text says 2. Nothing
            // is written while the count is 0.
            mTvInvited.setText(String.format(format,(mInviteCount - 1)));
        }
    }

    /**
     * 请求二维码
     * */
    private void reqeustQr(){
         //请求二维码数据
        CLib.ClReqShareCode(mHandle);
    }


    /**
     * 请求已邀请人员列表
     * */
    final void requestInvited(){
        //请求已邀请人列表
        CLib.ClRefreshShareList(mHandle);
    }

    @Override
    public void onClick(View v) {
        // The list opens only when more than one record exists, which matches the minus-one count
        // shown.
        if (v == mLlInvited && mInviteCount > 1){
            //跳转到邀请列表
            ArrayList<ShareRecord> mSahredData =  new ArrayList<>();
            // Records with phone_index 0 are left out, so the list matches the count shown above
            // it.
            for (ShareRecord r : mPlug.share_info.records){
                if (r.phone_index != 0){
                    mSahredData.add(r);
                }
            }
            Intent intent = new Intent(this,ScanInviteListActivity.class);
            intent.putExtra("handle", mHandle);
            intent.putExtra("ShareRecords",mSahredData);
            startActivity(intent);
        }else if(v == mTvRefreshQr){
            //刷新二维码
            if (mScanImg != null){
                // The view is cleared before the bitmap is recycled, so it never draws a recycled
                // bitmap.
                mIvQrCode.setImageBitmap(null);
                mScanImg.recycle();
                mScanImg = null;
            }
            // The new code is drawn when CallbackHandler gets type 1282.
            reqeustQr();
            mTvRefreshQr.setEnabled(false);
            // With a start delay of 0 the first tick runs at once. The text shows 4, 3, 2, 1 over
            // the next seconds, and at 0 MSG_ENABLE_REFRESH turns the button back on and stops
            // this timer.
            mTimeCount = REFRESH_GAP;
            if (mQrTimer == null){
                mQrTimer = new Timer();
                mQrTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mTimeCount--;
                        if (mTimeCount == 0){
                            mHandler.sendEmptyMessage(MSG_ENABLE_REFRESH);
                        }else{
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_UPDATE_TIME;
                            msg.arg1 = mTimeCount;
                            mHandler.sendMessage(msg);
                        }
                    }
                }, 0,1000);
            }
        }
    }

    /**
     * 处理线程消息
     * */
        Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The Handler was made during activity construction, so it runs on the main
                // looper; timer and worker threads reach the views only through these messages.
                switch (msg.what){
                    case MSG_SHOW_QR:
                        // A refresh may recycle and clear the bitmap before this message comes; in
                        // that case null skips the drawing.
                        if (mScanImg != null){
                            mIvQrCode.setImageBitmap(mScanImg);
                        }
                        break;
                    case MSG_ENABLE_REFRESH:
                        mTvRefreshQr.setText(R.string.scan_invite_refresh);
                        mTvRefreshQr.setEnabled(true);
                        if (mQrTimer != null){
                            mQrTimer.cancel();
                            mQrTimer = null;
                        }
                        break;
                    case MSG_UPDATE_TIME:
                        String format = getString(R.string.scan_invite_disable_refresh_tip);
                        mTvRefreshQr.setText(String.format(format, msg.arg1));
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (mIcon != null){
            mIcon.recycle();
            mIcon = null;
        }
        if (mScanImg != null){
            mScanImg.recycle();
            mScanImg = null;
        }
    }

    @Override
    protected void CallbackHandler(int type, int param, int handle)
    {
        super.CallbackHandler(type, param, handle);
        // Type 4 reads the device again and updates the invited count; type 1282 reads it again
        // and rebuilds the QR image. BaseActivity handles every other type.
        switch(type) {
            case 4:
                refreshData();
                refreshInvited();
                break;
            case 1282:
                refreshData();
                refreshQr();
                break;
        }
    }

    private void refreshData(){
        // isPhoneUser comes from BaseActivity. Phone users look the device up directly; other
        // users take the master device of the user with this handle.
        if (isPhoneUser){
            mDev =  CLib.DevLookup(mHandle);
        }else{
            UserInfo info =  UserManager.sharedUserManager().findUserByHandle(mHandle);
            if (info != null){
                mDev = info.getMasterDeviceInfo();
            }
        }
        // If neither lookup finds a device, mDev and mPlug keep their earlier values.
        if (mDev != null) {
            this.mPlug = mDev.airPlug;
        }
    }

    private void refreshQr(){
          if (mPlug != null) {
              // This also refreshes the stored count, but only refreshInvited rewrites the count
              // text.
              mInviteCount = mPlug.share_info.record_num;
              //更新二维码
              new Thread(new Runnable() {
                  @Override
                  public void run() {
                      if (mIcon == null) {
                          mIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
                      }
                      // Encodes requested_share_code with the icon inside it, then posts
                      // MSG_SHOW_QR so the main thread sets the bitmap.
                      mScanImg = EncodeHandler.encode(mPlug.requested_share_code,mIcon,false);
                      mHandler.sendEmptyMessage(MSG_SHOW_QR);
                  }
              }).start();
              Log.Activity.d("share code:"+mPlug.requested_share_code);
              // The views are shown at once while the bitmap is still being built; the image
              // appears when MSG_SHOW_QR is handled.
              mIvQrCode.setVisibility(View.VISIBLE);
              mTvTip.setVisibility(View.VISIBLE);
              mTvRefreshQr.setVisibility(View.VISIBLE);
              mPbLoading.setVisibility(View.GONE);
          }
    }

}
