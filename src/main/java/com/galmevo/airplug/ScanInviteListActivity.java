/*
 * Lists the people a device is shared with and lets the user rename or remove each one. The
 * records come in as an ArrayList extra from the invite screen. When CallbackHandler gets type 4,
 * the list is rebuilt from the device's share_info, keeping only records with a non-zero
 * phone_index. The remark and delete actions on each row open a CustomSlidDialog. When confirmed,
 * they send the change to CLib and apply it to the adapter's list at once, so the screen updates
 * without waiting for a callback; removing the last row closes the activity.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ShareRecord;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Each resume rebuilds the list from the intent extra, and later type 4 callbacks replace it with
 * live device data.
 */
public class ScanInviteListActivity extends BaseActivity {
    /**
     * Serves both as the dialog's character limit and as the byte limit checked before a remark is
     * sent.
     */
    private static final int MAX_INPUT_LEN = 15;
    /**
     * Device handle passed with the intent; every CLib call and user lookup here uses it.
     */
    int mHandle;
    private AirPlug mPlug;
    private DevInfo mDev;
    private ListView mLvInviteList;
    private ArrayList<ShareRecord> mSahredData;
    InviteListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_invite_list);
        // 初始化view
        initView();
    }

    @Override
    protected void onResume() {
        // initData runs on every resume, so the adapter is rebuilt from the intent extra each time
        // the screen comes back to the front.
        super.onResume();
        //初始化数据
        initData();
    }

    /**
     * 初始化view
     */
    private void initView(){
        setTitle(getString(R.string.scan_invite_title_invited));
        mLvInviteList = (ListView) findViewById(R.id.lv_scan_invite_list);

    }

    /**
     * 初始化数据
     * */
    private void initData(){
        mHandle = getIntent().getIntExtra("handle",mHandle);
        // Reads the list that the invite screen stored under "ShareRecords"; if it is missing, no
        // adapter is set and the list stays empty.
        mSahredData = (ArrayList)getIntent().getSerializableExtra("ShareRecords");
        if (mSahredData != null){
            mAdapter = new InviteListAdapter(this, mSahredData);
            mLvInviteList.setAdapter(mAdapter);
        }
    }

    @Override
    protected void CallbackHandler(int type, int param, int handle)
    {
        super.CallbackHandler(type, param, handle);
        switch(type) {
            // Only type 4 is handled here; it rebuilds the list from live device data.
            case 4:
                refreshData();
                break;
           }
    }

    private void refreshData(){
        // Same lookup as the invite screen: direct lookup for phone users, otherwise the master
        // device of the user with this handle.
        if (isPhoneUser){
            mDev =  CLib.DevLookup(mHandle);
        }else{
            UserInfo info =  UserManager.sharedUserManager().findUserByHandle(mHandle);
            if (info != null){
                mDev = info.getMasterDeviceInfo();
            }
        }
        if (mDev != null) {
            this.mPlug = mDev.airPlug;
        }
        //更新数据
        if (mPlug != null && mPlug.share_info.record_num > 1){
            // Only reached when record_num is above 1, the same limit the invite screen checks
            // before opening this list; with 1 or less the current adapter stays as it is.
            ArrayList<ShareRecord> mSahredData =  new ArrayList<>();
            // Records with phone_index 0 are skipped, the same filter used when this screen was
            // opened.
            for (ShareRecord r : mPlug.share_info.records){
                if (r.phone_index != 0){
                    mSahredData.add(r);
                }
            }
            Log.Activity.d("record count="+mPlug.share_info.records.length);
            //重新设置数据源
            mAdapter = new InviteListAdapter(this, mSahredData);
            // A new adapter is set rather than the old list being changed in place.
            mLvInviteList.setAdapter(mAdapter);
        }


    }

     /**
      * Holds the records shown in the list. Remark edits and deletions change this list directly,
      * and getView reads each row's name and share time from it.
      */
     class InviteListAdapter extends BaseAdapter{

        private Context mContext;
        List<ShareRecord> mRecords = new ArrayList<>();

        public InviteListAdapter(Context context, List<ShareRecord> datas){
            this.mContext = context;
            this.mRecords = datas;
        }

         @Override
         public int getCount() {
             // A null list counts as zero rows.
             return mRecords == null ? 0 : mRecords.size();
         }

         @Override
         public Object getItem(int position) {
             return mRecords == null ? null : mRecords.size();
         }

         @Override
         public long getItemId(int position) {
             return 0;
         }


         @Override
         public View getView(final int position, View convertView, ViewGroup parent) {
             ViewHolder holder = null;
             // A new row inflates the layout and keeps its views in a ViewHolder tag, and a
             // recycled row reuses that tag. The click listeners below are set on every bind, so a
             // recycled row acts on its current position.
             if (convertView == null){
                 holder = new ViewHolder();
                 convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_scan_invite, null);
                 holder.mTvName = (TextView) convertView.findViewById(R.id.tv_scan_invite_list_name);
                 holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_scan_invite_list_time);
                 holder.mTvSetRmk = (TextView) convertView.findViewById(R.id.tv_scan_invite_list_set_remark);
                 holder.mIvDel = (ImageView) convertView.findViewById(R.id.iv_scan_invite_list_del);

                 convertView.setTag(holder);
             }else{
                 holder = (ViewHolder)convertView.getTag();
             }

             //设置备注
             holder.mTvSetRmk.setOnClickListener(new View.OnClickListener(){

                                                     @Override
                                                     public void onClick(View v) {
                                                         showRemarkDialog(position);
                                                     }
                                                 });
             //删除按键
             holder.mIvDel.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     showDelDialog(position);
                 }
             });

             //设置数据
             holder.mTvName.setText(mRecords.get(position).phone_desc);
             // phone_share_time is given in seconds and is formatted by TimeUtils.getDateBySec.
             holder.mTvDate.setText(TimeUtils.getDateBySec(mRecords.get(position).phone_share_time));

             return convertView;
         }

        /**
         * 修改备注名称
         * @param index  修改索引
         * */
        final void showRemarkDialog(final int index) {
            // Fills the dialog with the current remark and limits input to MAX_INPUT_LEN
            // characters; the confirmed text is checked again before anything is sent.
            int textColor = getResources().getColor(R.color.dialog_text_gray);
            //设置简单编辑对话框
            final CustomSlidDialog dialog = CustomSlidDialog.editDialog(ScanInviteListActivity.this);
            //设置默认备注
            dialog.setEditText(mRecords.get(index).phone_desc);
            //设置输入长度
            dialog.setEditMaxLength(MAX_INPUT_LEN);
            //设置标题及按键字体颜色
            dialog.setTitleTextColor(textColor);
            dialog.setButtonTextColor(textColor);
            //设置有效输入
            dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
            //设置输入框字体样式
            dialog.setEditTextColor(textColor);
            //初始化输入属性
            dialog.initEditInputType();

            dialog.setCancelable(true);
            dialog.setTitle(getString(R.string.scan_invite_modify_remark));
            dialog.setLineColor(textColor);
            float dimension = getResources().getDimensionPixelSize(R.dimen.text_size_big);
            //设置标题字体大小
            dialog.setTitleSize(ScreenUtil.px2sp(ScanInviteListActivity.this, dimension), 2);
            dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
            dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    //设置备注
                    String text = dialog.getTypeString();
                    // An empty or null entry only shows a tip. Otherwise the length check counts
                    // bytes in the default charset, which is UTF-8 on Android, not characters:
                    // five Chinese characters take 15 bytes and pass, while six take 18 and are
                    // refused even though the field let them in.
                    if (text != null && !text.isEmpty()) {
                        //判断长度
                        if (text.getBytes().length > MAX_INPUT_LEN) {
                            AlertToast.showAlert(ScanInviteListActivity.this, getString(R.string.scan_invite_remark_too_long));
                        } else {
                            //设置备注
                            CLib.ClModSharePhone(mHandle, mRecords.get(index).phone_index, text);
                            // The device is told the new name by phone_index first; the local
                            // record is then updated so the row shows the name at once.
                            mRecords.get(index).phone_desc = text;
                            //更新界面
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        AlertToast.showAlert(ScanInviteListActivity.this, getString(R.string.scan_invite_remark_empty_tip));
                    }
                }
            });
            dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * 删除邀请
         * @param index  删除索引
         * */
        final void showDelDialog(final int index) {
            final CustomSlidDialog dialog = CustomSlidDialog.editDialog(ScanInviteListActivity.this);
            int textColor = getResources().getColor(R.color.dialog_text_gray);
            float dimension = getResources().getDimensionPixelSize(R.dimen.text_size_big);
            // This tip layout becomes the dialog body, and the dialog height is set to four rows
            // of 56 dp each.
            View layout = getLayout(R.layout.scan_invite_del_tip);
            //设置对话框高度
            dialog.setDialogRealHeight(ScreenUtil.dp2px(ScanInviteListActivity.this,56f) * 4);
            dialog.setTitleTextColor(textColor);
            dialog.setLineColor(textColor);
            dialog.setButtonTextColor(textColor);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(getString(R.string.scan_invite_del_invite));
            dialog.setContentView(layout);
            //设置标题字体大小
            dialog.setTitleSize(ScreenUtil.px2sp(ScanInviteListActivity.this, dimension), 2);
            dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
            dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Once confirmed, the record is deleted on the device by its phone_index, then
                    // removed from the local list.
                    dialog.dismiss();
                    //删除分享
                    CLib.ClDelSharePhone(mHandle,mRecords.get(index).phone_index);
                    //刷新
                    mRecords.remove(index);
                    // index is the position saved when the row was bound. Removing it moves later
                    // rows up one place, and this refresh binds them again with their new
                    // positions.
                    mAdapter.notifyDataSetChanged();
                    // When no invited records are left, the screen closes.
                    if (mRecords.size() == 0){
                        finish();
                    }
                }
            });
            dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

         /**
          * Keeps a row's views so getView can bind recycled rows without looking them up again.
          */
         private class ViewHolder{
             TextView mTvName;
             TextView mTvDate;
             TextView mTvSetRmk;
             ImageView mIvDel;
          }
    }


}
