/*
 * Shows three settings rows for one thermostat or a batch of them: constant temperature, smart
 * mode and holiday time. Tapping a row opens a wheel dialog or a mode picker. Confirming a dialog
 * updates the row text and sends the value through CLib to each target handle. refreshUI rebuilds
 * the row values from device state, and refreshData runs on every onStart and on feedback
 * callbacks. Picking a smart mode loads the device schedule into SmartModeCache and opens
 * XYIntellActivity to edit it.
 */
package com.cysabex.wkq.modesetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.StringUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.cysabex.wkq.KeyValue;
import com.cysabex.wkq.R;
import com.cysabex.wkq.SimpleListAdapter;
import com.cysabex.wkq.XYBaseActivity;
import com.cysabex.wkq.utils.StringFormatutil;
import com.cysabex.wkq.utils.TempUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 模式设定--Activity
 */
public class XYModeSettingActivity extends XYBaseActivity

{
    Intent actionIntent;

    List<KeyValue> list = new ArrayList<KeyValue>();
    /**
     * Row values by position are temperature, smart mode (always blank) and holiday time; the
     * initial strings show until refreshUI overwrites entries 0 and 2.
     */
    String[] keyArr, valueArr = {"25℃", "", "2天"};
    SimpleListAdapter adapter;
    private ListView modeSettingLv;
    int listSise;

    int temp;
    /**
     * The holiday duration being edited, in days and hours; day*24+hour is the hour count sent to
     * the device.
     */
    int day = 2, hour = 0;

    /**
     * Wheel limits are days 0 to 10 and hours 0 to 23, with further rules applied in the scroll
     * listeners.
     */
    private static final int DAY_MIN = 0;
    private static final int DAY_MAX = 10;

    private static final int HOUR_MIN = 0;
    private static final int HOUR_MAX = 23;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        oprType = intent.getIntExtra("oprType", 0);
        if(oprType==0)
        {
            handle = intent.getIntExtra("handle", 0);
        }
        else
        {
            handleArr = intent.getIntArrayExtra("handleArr");
        }

        setContentView(R.layout.activity_listview);
        setTitle(R.string.mode_setting);
        setStatusErrFullScreenEnabled(true);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Refreshing on every start, not just in onCreate, updates the rows again when the user
        // returns from the smart-mode screens.
        refreshData();
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        modeSettingLv = (ListView)findViewById(R.id.lv);
        adapter = new SimpleListAdapter(list, this,true);
        adapter.notifyDataSetChanged();
        modeSettingLv.setAdapter(adapter);
        modeSettingLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {

                // Positions follow the row order built from the mode_setting array in refreshUI.
                switch (position) {
                case 0:
                    showTempDialog();
                    break;
                case 1:
                    showIntellModeDialog(XYModeSettingActivity.this);
                    break;
                case 2:
                    // 节假日
                    showHolidayDialog();
                    break;
                default:
                    break;
                }
            }
        });
    }
    
    final void showTempDialog()
    {
        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(
                XYModeSettingActivity.this, null);
        attach.initWheelVisibleItems(5);
        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(false);
        byte low = xywkq.adjust.temp_adj;
        temp = xywkq.cons_temp;
        // The temperature wheel starts at 5, so the item index is temp minus 5: 22 degrees sits at
        // item 17, and reading item 17 back adds 5 to give 22.
        attach.wheel1.setAdapter(new NumericWheelAdapter(XYModeSettingActivity.this,
                5,TempUtil.getMaxTemp(xywkq.adjust.temp_top) , 31));
        int position = temp - 5;
        attach.wheel1.setCurrentItem(position);
        attach.wheel1.addScrollingListener(new OnWheelScrollListener()
        {
            
            @Override
            public void onScrollingStarted(WheelView wheel)
            {
                
            }
            
            @Override
            public void onScrollingFinished(WheelView wheel)
            {
                temp = attach.wheel1.getCurrentItems() + 5;
                Log.Activity.d("temp " + temp);
            }
        });
        showDialog(attach, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // temp holds the value where the wheel last stopped, or the device's cons_temp if
                // the wheel never moved; it is shown and then sent.
                list.clear();
                KeyValue keyValue = new KeyValue(
                        getString(R.string.temp_setting),
                        MyUtils.getDisplayTemp(getApplicationContext(), temp)
                                + MyUtils
                                        .getTempUintString(getApplicationContext()));
                list.add(keyValue);
                adapter.refreshData(list);
                onSaveTemperClicked();
            }
        }, getString(R.string.temp_setting));
    }
    final void onSaveTemperClicked()
    {
        if (oprType == 0)
        {
            // The value is cast to a byte; in batch mode, every device in handleArr gets the same
            // value, and return codes are not checked.
            CLib.ClXyCtrlTemp(handle, (byte)temp);
        }
        else
        {
            for (int i = 0; i < handleArr.length; i++)
            {
                CLib.ClXyCtrlTemp(handleArr[i], (byte )temp);
            }
        }
    }
    /**
     * All wheel dialogs go through this helper, which hands the confirm listener and title to
     * UIHelper.
     */
    private void showDialog(final CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener l, String title)
    {
        UIHelper.showDefualtDialog(this, attach, l, title);
    }
    final void onSaveHolidayClicked()
    {
        // Total hours: 2 days and 5 hours gives 53. After any wheel scroll, the listener rules
        // keep this between 1 and 240.
        int data = day * 24 + hour;
        if (oprType == 0) {
            CLib.ClXyCtrlTime(handle, (short)data);
        } else {
            for (int i = 0; i < handleArr.length; i++) {
                CLib.ClXyCtrlTime(handleArr[i], (short)data);
            }
        }
    }
    final void showHolidayDialog()
    {
        if (xywkq!=null) {
            // Only the low byte of remain_time is read, as an hour count split into days and
            // hours: 53 gives day 2, hour 5, and the byte's top value 255 gives 10 days, 15 hours.
            int tmpTime = xywkq.remain_time&0xff;
            day = tmpTime / 24;// 天
            hour = tmpTime % 24;// 时
    	}
        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(
                XYModeSettingActivity.this, null);
        attach.unitTv1.setVisibility(View.VISIBLE);
        attach.unitTv1.setText(R.string.day);
        attach.unitTv2.setVisibility(View.VISIBLE);
        attach.unitTv2.setText(R.string.hour);
        attach.initWheelVisibleItems(5);

        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(false);
        attach.wheel1.setAdapter(new NumericWheelAdapter(DAY_MIN,
                DAY_MAX));
        attach.wheel1.addScrollingListener(new OnWheelScrollListener()
        {
            @Override
            public void onScrollingStarted(WheelView wheel)
            {
            }

            @Override
            public void onScrollingFinished(WheelView wheel)
            {
                day = attach.wheel1.getCurrentItems() + DAY_MIN;
                // Day 10 is the ceiling, so its hour is pinned to 0. Day 0 with hour 0 is raised
                // to 1 hour, so a scroll never leaves a zero duration. The hour listener repeats
                // both rules because either wheel may be moved last.
                if (day == DAY_MAX)
                {
                    attach.wheel2.setCurrentItem(0);
                    hour = HOUR_MIN;
                }else if (day == DAY_MIN && hour == HOUR_MIN) {
                	hour = 1;
                	attach.wheel2.setCurrentItem(hour);
                }
                Log.Activity.d("day " + day);
            }
        });

        attach.wheel2.setVisibility(View.VISIBLE);
        attach.wheel2.setCyclic(false);
        attach.wheel2.setAdapter(new NumericWheelAdapter(HOUR_MIN,
                HOUR_MAX));
        attach.wheel2.addScrollingListener(new OnWheelScrollListener()
        {
            @Override
            public void onScrollingStarted(WheelView wheel)
            {
            }

            @Override
            public void onScrollingFinished(WheelView wheel)
            {
                hour = attach.wheel2.getCurrentItems() + HOUR_MIN;
                if (day == DAY_MAX) {
                    hour = 0;
                    attach.wheel2.setCurrentItem(0);
                }
                else if (day == DAY_MIN && hour == HOUR_MIN) {
                    hour = 1;
                    attach.wheel2.setCurrentItem(hour);
                }
                Log.Activity.d("hour " + hour);
            }
        });
        // The wheels open on the current duration; the item index equals the value because both
        // ranges start at 0.
        attach.wheel1.setCurrentItem(day);
        attach.wheel2.setCurrentItem(hour);
        showDialog(attach, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the holiday entry changes; the other rows are rebuilt from keyArr, listSise
                // and valueArr as refreshUI last set them.
                valueArr[2] = StringFormatutil.formatDayHour(XYModeSettingActivity.this, day, hour);

                list.clear();
                for(int i=0;i<listSise;i++)
                {
                    KeyValue keyValue = new KeyValue(keyArr[i], valueArr[i]);
                    list.add(keyValue);
                }
                adapter.refreshData(list);
                onSaveHolidayClicked();
            }
        }, getString(R.string.period_setting));

    }

    @Override
    protected void refreshUI()
    {

        // Nothing is shown until device data exists; keyArr and listSise are assigned only here,
        // and the holiday dialog's confirm step depends on them.
        if (xywkq != null)
        {
            keyArr = getResources().getStringArray(R.array.mode_setting);
            listSise = keyArr.length;
            valueArr[0] = MyUtils.getDisplayTemp(this, xywkq.cons_temp)+ MyUtils.getTempUintString(this);
            
            // The holiday row uses the same low byte of remain_time that showHolidayDialog splits
            // into days and hours.
            valueArr[2] = StringUtil.getremainTime(this, (short) (xywkq.remain_time&0xff));
            list.clear();
            
            for(int i=0;i<listSise;i++)
            {
                KeyValue keyValue = new KeyValue(keyArr[i], valueArr[i]);
                list.add(keyValue);
            }
            adapter.refreshData(list);
        }
    }
    public void showIntellModeDialog(final Activity activity) {

		StripDialog dialog = new StripDialog(activity);
		dialog.setStripTitle(getString(R.string.wkq_intell_title2));
		dialog.setItems(new String[] {// 各字符串项
				activity.getString(R.string.one_seven), activity.getString(R.string.five_two), activity.getString(R.string.five_one_one) });

		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

			@Override
			public void onItemClick(StripDialog dialog, String item, int pos) {
				dialog.dismiss();
				// The current intent is reused, so its existing extras go along with the ones set
				// here.
				Intent intent = getIntent();
				intent.setClass(activity, XYIntellActivity.class);
				intent.putExtra("oprType", oprType);
				if (oprType == 0) {
					intent.putExtra("handle", handle);
				} else {
					intent.putExtra("handleArr", handleArr);
				}
				int intentType  = 0;
				// The chosen type is recovered by matching the item text against the three labels;
				// text that matches none keeps type 0.
				if (item.equals(activity.getString(R.string.one_seven))) {
					intentType = 0;
				}else if (item.equals(activity.getString(R.string.five_two))) {
					intentType = 1;
				}else if (item.equals(activity.getString(R.string.five_one_one))) {
					intentType = 2;
				}
				intent.putExtra("intellType", intentType);
				// The cache is loaded before XYIntellActivity starts, because that screen's save
				// reads SmartModeCache. The type also becomes the cache's mode, which selects the
				// 42-point block and the day-copy rules.
				SmartModeCache.getInstance().setModeData(xywkq.smart_mode, (byte)intentType);
				startActivity(intent);
			}
		});
		dialog.show();
	}
    /**
     * 根据不同的Callback 类型做设备连接状态检查和更新UI
     * 
     * @param CallbackType
     * @param hdl
     * @param useLessInt
     *            (目前没有使用)
     */
    @Override
    protected void CallbackHandler(int CallbackType, int hdl, int useLessInt)
    {
        super.CallbackHandler(CallbackType, hdl, useLessInt);
        // Events for other devices are ignored; a match is either this screen's device handle or
        // the user's handle.
        if (handle == hdl || (user != null && user.UserHandle == hdl))
        {
            Log.Activity.d("xxxddd holidy hour ="+((xywkq.remain_time&0xFF00)>>8) + "  min = "+ (xywkq.remain_time&0xff));
            switch (CallbackType) {
            case 4:// 反馈信息
            {
                refreshData();
                checkStatus(CallbackType, hdl, dev);
            }
                break;
            case 1298:// 操作失败
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            default:
                break;
            }
        }
    }
}
