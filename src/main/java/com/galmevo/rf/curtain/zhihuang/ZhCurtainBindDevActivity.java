/*
 * Screen that lets the user pick one curtain motor to bind with the current device, whose handle
 * comes from the "handle" extra. On each resume, refreshData decides whether that handle is an RF
 * slave object or a plain device. It then loads the bindable devices and the device already bound,
 * which starts as the selection. Each list row shows a selection flag and a "try" control that
 * opens or closes that motor, and tapping the row toggles the selection. The title's complete
 * button rejects a repeat of the existing binding, then binds both sides and returns RESULT_OK
 * when both calls succeed. Device events 1, 2, 3 and 11 reload the data.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 智皇窗帘绑定设备界面.
 */
public class ZhCurtainBindDevActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mLvDevs;
    /** 选中的绑定设备 */
    DevInfo mBindDev;
    /** 当前设备 */
    DevInfo mCurDev;
    /**
     * Read in getExtras before onResume uses it; 0 when the extra is absent, the Bundle.getInt
     * default.
     */
    private int mHandle;
    private BindDevAdapter mAdapter;

    private List<DevInfo> mBindableDev = new ArrayList<DevInfo>();
    /** 记录上一个选中的index */
    private int mLastIndex = -1;
    /**
     * Chooses between the ClZhMotorBind and ClZhclBind calls when binding.
     */
    boolean isRFDev = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtras();
        setContentView(R.layout.activity_curtain_bind_dev);
    }

    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mHandle = bundle.getInt("handle");
        }

    }

    @Override
    protected void initSubView() {
        setTitle(R.string.curtain_page_bind_dev);
        mLvDevs = (ListView) findViewById(R.id.lv_curtain_bind_dev);
        mLvDevs.setOnItemClickListener(this);
    }

    /** 添加完成按钮 */
    private void addTittleBtn() {
        cleranTitleButton();
        addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null == mBindDev) {
                    AlertToast.showShortAlert(ZhCurtainBindDevActivity.this, getString(R.string.curtain_sel_bind_dev_tip));
                } else {
                    // 判断是否重复绑定了
                    ZhMotorInfo myMotorInfo = ZhCurtainDevUtils.getMotorInfo(mCurDev.handle);
                    // Binding is refused only when the picked device is the same handle as the one
                    // already bound; a tip then shows for 3000 ms and no bind call is made.
                    DevInfo findBindDev = ZhCurtainDevUtils.findBindDev(mCurDev.handle,
                            myMotorInfo.magic, myMotorInfo.type);

                    boolean isRepeat = false;
                    if (findBindDev != null && findBindDev.handle == mBindDev.handle) {
                        isRepeat = true;
                    }

                    if (isRepeat) {
                        AlertToast.showCenterTips(ZhCurtainBindDevActivity.this, getString(R.string.curtain_bind_dev_repeat), 3000);
                    } else {
                        // The same magic number, taken from the current device's serial, goes into
                        // both bind calls.
                        int slaveMaigic = ZhCurtainDevUtils.getMagicNumber(mCurDev.sn);
                        // 互绑
                        byte controllType = 0;
                        // The peer gets the opposite control type: if this motor's index is 0, the
                        // peer gets 1 and this device gets 0; if the index is 1, the peer gets 0
                        // and this device gets 1.
                        if (myMotorInfo.index == 0) {
                            controllType = 1;
                        }

                        // Both bind calls always run, even if the first fails. Success needs both
                        // results to be 0.
                        int result = (isRFDev ? CLib.ClZhMotorBind(mBindDev.handle, slaveMaigic, controllType, myMotorInfo.type) : CLib.ClZhclBind(mBindDev.handle, slaveMaigic, controllType, myMotorInfo.type));

                        int result2 = (isRFDev ? CLib.ClZhMotorBind(mCurDev.handle, slaveMaigic, myMotorInfo.index, myMotorInfo.type) : CLib.ClZhclBind(mCurDev.handle, slaveMaigic, myMotorInfo.index, myMotorInfo.type));
                        if (result2 == 0 && result == 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            AlertToast.showAlert(ZhCurtainBindDevActivity.this, getString(R.string.common_fail));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AlertToast.cancelTips();
    }

    /** 刷新数据 */
    private void refreshData() {
        // Cleared in place because the adapter holds this same list object.
        mBindableDev.clear();
        
        // A matching Obj means an RF slave, which is wrapped as a virtual DevInfo. Otherwise the
        // handle is looked up as a regular device. If both fail, mCurDev is null and nothing below
        // runs.
        Obj obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (obj != null) {
            isRFDev = true;
            mCurDev = DevInfo.buildRFSlaveVirtualDevInfo(mHandle, obj.dev_info);
        } else {
            isRFDev = false;
            mCurDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        }
        
        if (mCurDev != null) {
            ZhMotorInfo myMotorInfo = ZhCurtainDevUtils.getMotorInfo(mCurDev.handle);

            List<DevInfo> bindableDev = ZhCurtainDevUtils.findAllBindableDev(mCurDev.handle, myMotorInfo.type);
            mBindDev = ZhCurtainDevUtils.findBindDev(mCurDev.handle, myMotorInfo.magic, myMotorInfo.type);
            mBindableDev.addAll(bindableDev);

            // With nothing bindable, the list is hidden and the title buttons are removed, so
            // nothing can be confirmed.
            if (mBindableDev.isEmpty()) {
                showNoDevTips();
                cleranTitleButton();
            } else {
                mLvDevs.setVisibility(View.VISIBLE);
                addTittleBtn();
                // The adapter is created once; later refreshes only notify it.
                if (mAdapter == null) {
                    mAdapter = new BindDevAdapter(this, mBindableDev);
                    mLvDevs.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sets the selection by position only; it does not redraw rows or update mLastIndex,
        // unlike doSelect.
        mBindDev = mBindableDev.get(position);
    }

    class BindDevAdapter extends ArrayAdapter<DevInfo> {
        private Context mContext;

        public BindDevAdapter(Context context, List<DevInfo> objects) {
            super(context, R.layout.layout_curtain_bind_dev_item, objects);
            this.mContext = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_curtain_bind_dev_item, parent, false);
                vh = new ViewHolder();
                vh.mTvName = (TextView) convertView.findViewById(R.id.tv_curtain_bind_dev_name);
                vh.mTvTry = (TextView) convertView.findViewById(R.id.tv_curtain_bind_dev_try);
                vh.mTvNoType = (TextView) convertView.findViewById(R.id.tv_curtain_bind_no_select_type);
                vh.mIvFlag = (ImageView) convertView.findViewById(R.id.iv_curtain_bind_selected_flag);
                vh.mBar = convertView.findViewById(R.id.rl_curtain_bind_item_container);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final DevInfo dev = getItem(position);
            final ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(dev.handle);

            vh.mTvName.setText(ZhCurtainDevUtils.getShowNameByType(dev));

            // The flag compares by handle against the current selection, so doSelect's
            // notifyDataSetChanged redraws every flag.
            if (mBindDev != null && dev.handle == mBindDev.handle) {
                vh.mIvFlag.setImageResource(R.drawable.img_group_dev_select);
            } else {
                vh.mIvFlag.setImageResource(R.drawable.img_group_dev_unselect);
            }

            // Only types 0x00 and 0x01 are treated as supported; any other type shows the no-type
            // label.
            if (motorInfo.type != 0x00 && motorInfo.type != 0x01) {
                vh.mTvNoType.setVisibility(View.VISIBLE);
            }
            
            // 设置试一试按钮
            vh.mTvTry.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Log.Activity.d("点击试一试  position:" + position);
                    // Motor info is read again at click time. A non-zero percent sends close, and
                    // zero sends open.
                    ZhMotorInfo info = ZhCurtainDevUtils.getMotorInfo(dev.handle);
                    if (info != null) {
                        if (info.percent != 0) {
                            CLib.ClZhMotorSetState(dev.handle, ZhMotorInfo.STAT_CLOSE);
                        } else {
                            CLib.ClZhMotorSetState(dev.handle, ZhMotorInfo.STAT_OPEN);
                        }
                    }
                }
            });

            vh.mBar.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    doSelect(position);
                }
            });

            return convertView;
        }

        /** 选择设备 */
        final void doSelect(int position) {

            // Tapping the selected row again clears the selection; example: tap row 2 to select,
            // tap 2 to clear, tap 2 again to select, since mBindDev is then null. A preselected
            // binding has mLastIndex -1, so its first tap selects rather than clears.
            if (mBindDev != null && mLastIndex == position) {
                mBindDev = null;
            } else {
                mBindDev = mBindableDev.get(position);
            }
            
            mLastIndex = position;
            mAdapter.notifyDataSetChanged();
        }

        private class ViewHolder {
            /**
             * 名字
             */
            public TextView mTvName;
            /**
             * 选中标志图片
             */
            public ImageView mIvFlag;
            /**
             * 不支持类型文字
             */
            public TextView mTvNoType;
            /**
             * 试一试文字
             */
            public TextView mTvTry;
            /**
             * 整个按钮
             */
            public View mBar;
        }
    }
    
    /** 显示无设备提示 */
    private void showNoDevTips() {
        // Hides the list and shows a centred tip in its place.
        mLvDevs.setVisibility(View.GONE);
        AlertToast.showCenterTips(this, getString(R.string.curtain_no_bindable_dev_tip));
    }


    @Override
    protected void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        Log.Activity.d("curtain event:" + what);
        // Cases 1, 2 and 3 fall through to 11, so all four reload the data and pass the event to
        // checkStatus with the current device.
        switch (what) {
            case 1:
                
            case 2:

            case 3:

            case 11:
                refreshData();
                checkStatus(what, arg1, mCurDev);
                break;
            default:
                break;
        }
    }
}
