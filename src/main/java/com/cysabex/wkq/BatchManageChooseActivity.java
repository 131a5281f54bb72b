/*
 * Lists the online devices from the first group of the shared child data, one checkbox row each,
 * and opens the batch control panel for the ones the user checks. wkqList holds the shown devices
 * in row order. The adapter's mChecked list runs in step with it, one flag per row, changed only
 * by checkbox clicks. When the button is pressed, the handles of the checked rows are packed into
 * an int array and passed as the "handleArr" extra to XYWkqPanelActivity, and this screen then
 * closes. When no device is online, the empty view shows and the button is hidden.
 */
package com.cysabex.wkq;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.StringUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BatchManageChooseActivity extends BaseActivity
{
    private WKQAdapter wkqAdapter;
    private ListView wkqLv;
    /**
     * Only group 0 of this copy is read, and only in initSubView.
     */
    private List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();
    /**
     * Online devices in display order; row position i, wkqList.get(i) and
     * wkqAdapter.mChecked.get(i) all refer to the same device.
     */
    private List<UserInfo> wkqList = new ArrayList<UserInfo>();
    private Button batchManageBtn;
    private int[] handleArr;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // addAll copies the outer list only, so the inner group lists are still shared with
        // CLibApplication.childData.
        this.childData.addAll(CLibApplication.childData);
        setContentView(R.layout.activity_batch_manage_choose);
        setTitle(R.string.xywkq_batch_manage);
        setStatusErrFullScreenEnabled(true);
        if (childData.size() > 0)
        {
            Log.Activity.e("childData " + childData.get(0).toString());
        }
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        wkqLv = (ListView)findViewById(R.id.wkqLv);
        if (childData.size() > 0)
        {
            for (int i = 0; i < childData.get(0).size(); i++)
            {
                UserInfo info = childData.get(0).get(i);
                // Only dev[0] is checked for being online, so each entry must carry at least one
                // device.
                if (info.dev[0].is_online)
                {
                    wkqList.add(info);
                }
            }
        }
        wkqAdapter = new WKQAdapter(wkqList);
        wkqLv.setAdapter(wkqAdapter);
        TextView emptyTv = (TextView)findViewById(R.id.emptyTv);
        wkqLv.setEmptyView(emptyTv);
        wkqLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });

        batchManageBtn = (Button)this.findViewById(R.id.batchManageBtn);

        // The button is wired only when there is something to choose; otherwise it is removed from
        // the layout.
        if (wkqList.size() > 0)
        {
            this.setOnClickListner(batchManageBtn);
        }
        else
        {
            batchManageBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId())
        {
            case R.id.batchManageBtn:
                // The launching intent is reused, so any extras it already carries reach the panel
                // activity along with handleArr.
                Intent intent = getIntent();
                int size = wkqList.size();
                List<Integer> handleList = new ArrayList<Integer>();
                // mChecked was sized from wkqList in the adapter constructor, so every index i
                // here is valid. Example: with three online devices where rows 1 and 2 are
                // checked, handleList becomes [handle1, handle2].
                for (int i = 0; i < size; i++)
                {
                    if (wkqAdapter.mChecked.get(i).booleanValue())
                    {
                        handleList.add(wkqList.get(i).UserHandle);
                    }
                }
                // handleArr is rebuilt from scratch on each press, so earlier presses leave no
                // trace.
                handleArr = new int[handleList.size()];
                for (int i = 0; i < handleList.size(); i++)
                {
                    handleArr[i] = handleList.get(i);
                }
                // If nothing is checked, a toast asks for a choice and the screen stays open.
                if (handleArr.length > 0)
                {
                    intent.putExtra("handleArr", handleArr);
                    intent.setClass(getApplicationContext(), XYWkqPanelActivity.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    AlertToast.showAlert(this, getString(R.string.pls_chooose_wkq));
                }
                break;
            default:
                break;
        }
    }

    /**
     * getCount and getItem read the activity's wkqList, while getView reads the adapter's own
     * copy. The two agree only as long as neither list is changed after construction.
     */
    class WKQAdapter extends BaseAdapter
    {
        private ViewHolder vh;
        /**
         * Caches one inflated row per position and ignores convertView, so each row keeps its own
         * checkbox listener bound to its position.
         */
        protected HashMap<Integer, View> map = new HashMap<Integer, View>();
        private List<UserInfo> list = new ArrayList<UserInfo>();
        /**
         * One flag per row, all false at the start; this is the only record of the user's choices.
         */
        protected List<Boolean> mChecked;

        public WKQAdapter(List<UserInfo> list)
        {
            this.list.addAll(list);
            mChecked = new ArrayList<Boolean>();
            for (int i = 0; i < list.size(); i++)
            {
                mChecked.add(false);
            }
        }

        public void refreshData(List<UserInfo> data)
        {
            list.clear();
            list.addAll(data);
        }

        @Override
        public int getCount()
        {
            return wkqList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return wkqList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final UserInfo user = list.get(position);
            View view;
            // The first time a position is drawn, its row is inflated and cached; later calls
            // reuse that same view and holder.
            if (map.get(position) == null)
            {
                view = LayoutInflater.from(BatchManageChooseActivity.this).inflate(R.layout.batch_manage_item, null);
                vh = new ViewHolder();
                vh.titleTv = (TextView)view.findViewById(R.id.titleTv);
                vh.cb = (CheckBox)view.findViewById(R.id.cb);
                vh.cb.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        CheckBox cb = (CheckBox)v;
                        // Stores the click in mChecked so that the setChecked call below restores
                        // it when the row is bound again.
                        mChecked.set(position, cb.isChecked());
                    }
                });
                map.put(position, view);
                view.setTag(vh);
            }
            else
            {
                view = map.get(position);
                vh = (ViewHolder)map.get(position).getTag();
            }
            // Falls back to the username when no local nickname is set.
            if (StringUtil.isEmpty(user.local_nickname))
            {
                vh.titleTv.setText(String.valueOf(user.username));
            }
            else
            {
                vh.titleTv.setText(user.local_nickname);
            }
            // The checkbox is set from mChecked on every bind, so the stored flag always wins over
            // the view's own state.
            vh.cb.setChecked(mChecked.get(position).booleanValue());
            AppStyleManager.setClickWhiteSelectorStyle(BatchManageChooseActivity.this, view);
            return view;
        }

    }

    class ViewHolder
    {
        public TextView titleTv;
        public CheckBox cb;
    }
}
