/*
 * One-row settings screen whose checkbox turns the smart-home on/off flag on or off for every
 * online device in the first group of the shared child data. initSubView builds three lists in
 * step: the online users, each one's XYWkq state and each one's handle. The checkbox starts from
 * the first device's smarthome_onoff. Each toggle sends ClXyCtrlSmarthomeOnoff to every handle.
 * For each success it updates the cached flag, then starts the cell tracking service or stops it.
 */
package com.cysabex.wkq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.XYWkq;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.CellIdInfoService;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.List;

public class XYIntellDistanceActivity extends XYBaseActivity
{
    private ListView lv;
    private List<String> list = new ArrayList<String>();
    private String[] key;
    private int listSize;
    private IntellDisAdapter adapter;
    private List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();
    private List<UserInfo> userInfoList = new ArrayList<UserInfo>();
    /**
     * Index i in xywkqList, handleList and userInfoList refers to the same device.
     */
    List<XYWkq> xywkqList = new ArrayList<XYWkq>();
    List<Integer> handleList = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.childData.addAll(CLibApplication.childData);
        setContentView(R.layout.activity_listview);
        setTitle(R.string.intell_distant);
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        userInfoList.clear();
        if (childData.size() > 0)
        {
            for (int i = 0; i < childData.get(0).size(); i++)
            {
                UserInfo info = childData.get(0).get(i);
                // Only online devices are kept, judged by dev[0] alone.
                if (info.dev[0].is_online)
                {
                    userInfoList.add(info);
                    // The cast assumes device_info of each online device holds an XYWkq.
                    xywkqList.add((XYWkq)info.dev[0].com_udp_info.device_info);
                }
            }
        }
        for (int i = 0; i < userInfoList.size(); i++)
        {
            handleList.add(userInfoList.get(i).UserHandle);
        }
        lv = (ListView)findViewById(R.id.lv);
        // There is a single key, so the list has exactly one row.
        key = new String[] { getString(R.string.intell_distant) };
        listSize = key.length;

        for (int i = 0; i < listSize; i++)
        {
            list.add(key[i]);
        }
        adapter = new IntellDisAdapter();
        adapter.notifyDataSetChanged();
        lv.setAdapter(adapter);
    }

    class IntellDisAdapter extends BaseAdapter
    {
        ViewHolder vh;

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            if (convertView == null)
            {
                view = LayoutInflater.from(XYIntellDistanceActivity.this).inflate(R.layout.intell_distance_item, null);
                vh = new ViewHolder();
                vh.cb = (CheckBox)view.findViewById(R.id.cb);
                // The initial state comes from the first online device only. With no online device
                // it shows unchecked.
                if (xywkqList.size() > 0)
                {
                    XYWkq xywkq = xywkqList.get(0);
                    if (xywkq.smarthome_onoff == 1)
                    {
                        vh.cb.setChecked(true);
                    }
                    else
                    {
                        vh.cb.setChecked(false);
                    }
                }
                else
                {
                    vh.cb.setChecked(false);
                }

                // The new state is taken from isChecked, so every device ends up matching the
                // checkbox after a toggle.
                vh.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        // The loop runs over handleList and reads xywkqList with the same index,
                        // which works because both lists were filled together.
                        for (int i = 0; i < handleList.size(); i++)
                        {
                            XYWkq xywkq = xywkqList.get(i);
                            // Example: checking the box sends 1 to every handle, and unchecking
                            // sends 0.
                            byte val = 0;
                            if (isChecked)
                            {
                                val = 1;
                            }
                            else
                            {
                                val = 0;
                            }
                            int result = CLib.ClXyCtrlSmarthomeOnoff(handleList.get(i), val);

                            // A failed call shows an error and leaves that device's cached flag
                            // unchanged, and the loop goes on. With three devices where the second
                            // fails, only the first and third are updated.
                            if (result != 0)
                            {
                                CLib.showRSErro(getBaseContext(), result);
                            }
                            else
                            {
                                xywkq.smarthome_onoff = val;
                                if (xywkq.smarthome_onoff == 1)
                                {
                                    // Called once for each device that succeeds while switching
                                    // on.
                                    CellIdInfoService.startCellTrackService(getBaseContext());
                                }
                                else
                                {
                                    // The tracking service is only stopped when hasSmartDev
                                    // returns false for this user type.
                                    if (!UserManager.sharedUserManager().hasSmartDev(isPhoneUser))
                                    {
                                        CellIdInfoService.stopCellTrackService();
                                    }
                                }
                            }
                        }
                    }
                });
                vh.titleTv = (TextView)view.findViewById(R.id.titleTv);
                view.setTag(vh);
            }
            else
            {
                view = convertView;
                vh = (ViewHolder)view.getTag();
            }
            // The title is set on every bind. The checkbox state is set only when the row is first
            // inflated, so a recycled row keeps its current state.
            vh.titleTv.setText(list.get(position));
            return view;
        }

    }

    class ViewHolder
    {
        public TextView titleTv;
        public CheckBox cb;
    }
}
