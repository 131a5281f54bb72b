/*
 * Shows and edits the six daily heating periods of one smart-mode schedule day, for one device or
 * a group of devices. The launching intent sets the target: oprType 0 means a single handle, and
 * any other value means an array of handles, while weekIndex and intellType pick the day and
 * schedule type. initSubView builds the list and adapter from the period name array, refreshUI
 * fills the shared list from SmartModeCache, and tapping a row opens XYPeriodSetActivity with that
 * period's values. Saving copies the periods into the device's smart-mode time points and sends
 * them, and the device callback reports success or failure.
 */
package com.cysabex.wkq.modesetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.XYWkqSmartMode;
import com.ixnezo.clib.XYWkqTp;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.cysabex.wkq.R;
import com.cysabex.wkq.XYBaseActivity;
import com.cysabex.wkq.dev.XYWkqDev;
import com.cysabex.wkq.utils.StringFormatutil;

import java.util.ArrayList;
import java.util.List;

public class XYPeriodListActivity extends XYBaseActivity{
    private ListView lv;
    private PeriodAdapter adapter;
    /**
     * The adapter holds this same list object, so refreshUI can clear and refill it in place
     * before notifying the adapter.
     */
    List<PeriodInfo> list = new ArrayList<PeriodInfo>();

    /**
     * Set from the period name array in initSubView and zero until then, so refreshUI adds no rows
     * before initSubView runs.
     */
    private int listSize;
    private String[] peridArr;
    private SoundUtls soundUtls;
    int weekIndex;
    int intellType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        oprType = intent.getIntExtra("oprType", 0);
        if(oprType==0){
            handle = intent.getIntExtra("handle", 0);
        }else {
            handleArr = intent.getIntArrayExtra("handleArr");
        }
        weekIndex = intent.getIntExtra("weekIndex", 0);
        intellType=intent.getIntExtra("intellType", 0);
        soundUtls = new SoundUtls();
        soundUtls.initRCKeySoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        setContentView(R.layout.activity_period_set);
        setTitle(R.string.period_set);
        refreshData();
    }
    @Override
    protected void refreshData() {
        super.refreshData();
    }
    
    /**
     * Caps the default at 20: a null device or a top limit of 20 or more gives 20, and a top limit
     * of 18 gives 18.
     */
    private byte getDefTemp(){
        return xywkq==null || xywkq.adjust.temp_top >= 20 ? 20 : xywkq.adjust.temp_top; 
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        refreshUI();
    }

    @Override
    protected void refreshUI() {
        if (xywkq != null) {
            PeriodInfo pinfo;
            int index;
            XYWkqTp p;
            list.clear();
            for (int j = 0; j < listSize; j++) {
                // Each schedule type holds 7 week indexes of 6 slots, so intellType 1, weekIndex
                // 2, slot 3 reads index 42 + 12 + 3 = 57.
                index = intellType * 6 * 7 + weekIndex * 6 + j;
                p = SmartModeCache.getInstance().getTimerPoint(index);
                if (j == 0) {
                    // A first period with an end of 0 is shown with end 48 and the default
                    // temperature instead of its stored values.
                    if (p.end_index == 0) {
                        pinfo = new PeriodInfo(peridArr[j], p.start_index, (byte) 48, getDefTemp());
                    } else if (p.temp < 5 || p.temp > 85) {
                        pinfo = new PeriodInfo(peridArr[j], p.start_index, p.end_index, (byte) 20);
                    } else {
                        pinfo = new PeriodInfo(peridArr[j], p.start_index, p.end_index, p.temp);
                    }
                } else {
                    if (p.temp < 5 || p.temp > 85) {
                        pinfo = new PeriodInfo(peridArr[j], p.start_index, p.end_index, (byte) 20);
                    } else {
                        pinfo = new PeriodInfo(peridArr[j], p.start_index, p.end_index, p.temp);
                    }
                }
                
                list.add(pinfo);
            }
            adapter.refreshData(list);
        }
    }

    private void onSaveClicked() {
        if(xywkq!=null && xywkq.smart_mode!=null && xywkq.smart_mode.timepoint!=null){
            XYWkqTp[]  points = xywkq.smart_mode.timepoint;
            // Number of consecutive week indexes that get the same six periods. For type 1, index
            // 0 writes indexes 0 to 4 and index 5 writes 5 and 6. For type 2, index 0 writes 0 to
            // 4. Every other case writes only the chosen index.
            int timers =1;
            int index;
            switch(intellType){
            case 1:
                if(weekIndex == 0){
                    timers=5;
                }else if(weekIndex ==5){
                    timers=2;
                }
                break;
            case 2:
                if(weekIndex == 0){
                    timers=5;
                }
                break;
            }
            for(int k=0; k<timers; k++){
                for(int i =0; i<6; i++){
                    // Reads the first six rows, so the list must hold at least six entries here or
                    // get throws.
                    PeriodInfo item = list.get(i);
                    index = XYWkqDev.getXYWkqTpIndexByInfo(intellType, weekIndex+k, i);
                    points[index] = new XYWkqTp((byte)1, item.start, item.end, item.temp);
                }
            }
            if(oprType==0){
                // With a single device, the screens close only when the call returns 0; otherwise
                // the user stays on this screen.
                if(CLib.ClXyConfigSmartMode(handle, new XYWkqSmartMode((byte)intellType, points))==0){
                    ActivityManagement.getInstance().finishActivity(XYIntellActivity.class);
                    finish();
                }
            }else {
                // With several devices, each handle gets the same points, the return values are
                // ignored, and the screens close straight away.
                for(int j=0; j<handleArr.length; j++){
                    CLib.ClXyConfigSmartMode(handleArr[j], new XYWkqSmartMode((byte)intellType, points));
                }
                ActivityManagement.getInstance().finishActivity(XYIntellActivity.class);
                finish();
            }
           
        }
        // The key sound plays whether or not anything was sent.
        soundUtls.playSound(1);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        lv = (ListView) findViewById(R.id.lv);
        peridArr = getResources().getStringArray(R.array.period);
        listSize = peridArr.length;
        // Passing the activity's own list means later refreshes of that list reach the adapter
        // without a new object.
        adapter = new PeriodAdapter(list);
        adapter.notifyDataSetChanged();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(XYPeriodListActivity.this, XYPeriodSetActivity.class);
                PeriodInfo item = list.get(position);
                // Period fields are widened to int. The edit screen also gets the same device
                // target, schedule position and periodIndex, so it knows which row it changes.
                intent.putExtra("tempe", (int)item.temp);
                intent.putExtra("startTime", (int)item.start);
                intent.putExtra("endTime", (int)item.end);
                intent.putExtra("oprType", oprType);
                intent.putExtra("intellType", intellType);
                intent.putExtra("weekIndex", weekIndex);
                if(oprType==0){
                    intent.putExtra("handle", handle);
                }else {
                    intent.putExtra("handleArr", handleArr);
                }
                intent.putExtra("periodIndex", position);
                startActivity(intent);
            }
        });
    }

    class PeriodAdapter extends BaseAdapter {
        private List<PeriodInfo> list;

        public PeriodAdapter(List<PeriodInfo> list) {
            this.list = list;
        }

        public void refreshData(List<PeriodInfo> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder vh;
            if (view == null) {
                view = LayoutInflater.from(XYPeriodListActivity.this).inflate(R.layout.period_item, null);
                vh = new ViewHolder();
                vh.nameTv = (TextView) view.findViewById(R.id.nameTv);
                vh.periodTv = (TextView) view.findViewById(R.id.periodTv);
                vh.tempTv = (TextView) view.findViewById(R.id.tempTv);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            PeriodInfo item = list.get(position);
            // Rows after the first whose period is not valid are drawn grey and made clickable. A
            // clickable row view takes the touch itself, so the list's item listener does not open
            // the edit screen for them. The first row always shows its values.
            if(position!=0 && item.notClickValid()){
                view.setClickable(true);
                view.setBackgroundColor(getResources().getColor(R.color.light_grey));
            }else {
                view.setClickable(false);
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
            vh.nameTv.setText(item.name);
            if(position!=0 && item.notClickValid()){
                vh.periodTv.setText(R.string.not_set);
                vh.tempTv.setText(R.string.not_set);

            }else {
                vh.periodTv.setText(StringFormatutil.getTime(item.start) + "-" + StringFormatutil.getTime(item.end));
                vh.tempTv.setText(MyUtils.getDisplayTemp(XYPeriodListActivity.this,item.temp)+MyUtils.getTempUintString(XYPeriodListActivity.this));
            }
            return view;
        }
    }

    class ViewHolder {
        public TextView nameTv;
        public TextView periodTv;
        public TextView tempTv;
    }
    
    @Override
    protected void CallbackHandler(int msgtype, int eventHandle, int extra) {
        super.CallbackHandler(msgtype, eventHandle, extra);
        // Only events for this device handle or the current user's handle are acted on.
        if(handle==eventHandle || (user!=null && user.UserHandle==eventHandle)){
            switch (msgtype) {
            case 4:
                checkStatus(msgtype, eventHandle, dev);
                break;

            // A success closes both this screen and XYIntellActivity, while a failure (1298) only
            // shows a toast and leaves the screen open.
            case 1297:
                AlertToast.showAlert(XYPeriodListActivity.this, getString(R.string.xy_save_ok));
                ActivityManagement.getInstance().finishActivity(XYIntellActivity.class);
                finish();
                break;
                
            case 1298:
                AlertToast.showAlert(XYPeriodListActivity.this, getString(R.string.xy_save_failed));
                break;
            }
        }
    }

}
