/*
 * Shows the RF devices under one handle as a list and lets the user pick an online one to start
 * adding a group to it. onCreate reads the handle from the intent, fills devlist (through CLib for
 * phone users, otherwise from UserManager) and looks up the RFGWDev type, closing the screen if
 * that type is absent. initSubView attaches ParaItemAdapter, which reads devlist and rfWuDev
 * whenever a row is drawn. A row click on an online device builds an RFAddGroup from that device's
 * handle and opens the add-group page through UIHelper.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.List;

public class RFSelectActivity extends BaseActivity {

    /**
     * Read directly by the adapter for count, items and rows, so it must be filled before the list
     * first asks for its size.
     */
    private List<DevInfo> devlist;
    private ListView listview;
    /**
     * Stays 0 when the intent carries no extras; Bundle.getInt also returns 0 when the "handle"
     * key is absent.
     */
    private int handle;
    /**
     * When null, rows fall back to nickname-based titles instead of the device type's own title.
     */
    private RFGWDev rfWuDev;
    /**
     * Only looked up for phone users; otherwise it stays null and its nickname is never used as a
     * title.
     */
    private UserInfo user=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
        }
        // The list data is loaded before the layout is set, so devlist is ready by the time the
        // adapter is attached and queried.
        initListItemData();
        setContentView(R.layout.ele_adjust_activity);
        setTitle(R.string.rf_select_title);
        setTitleVisibility(true);

        // Without an RFGWDev type registered, the user is told the device is offline and the
        // activity finishes.
        WuDev sub_dev = ShareData.getDevTypeCallback().getDevTypeClass(RFGWDev.class);
        if (sub_dev == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        } else {
            rfWuDev = (RFGWDev) sub_dev;
        }



    }


	@Override
	protected void initSubView() {
		super.initSubView();
		// Adapter binding happens here rather than in onCreate, once the layout's views can be
		// found.
		listview = (ListView) findViewById(R.id.listview_para);
		listview.setAdapter(new ParaItemAdapter());
	}


    private void initListItemData() {
    	if (isPhoneUser) {
    		user = UserManager.sharedUserManager().findUserByHandle(handle);
            devlist = CLib.getAllRFDevInfo(handle);
		} else {
			devlist = UserManager.sharedUserManager().getAllRFDevInfo();
		}
        
        
    }

    private class ParaItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return devlist.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            ParaItemHodler holder;
            // Recycled rows carry their holder in the view tag, so views are inflated and looked
            // up only for new rows.
            if (arg1!=null) {
                holder = (ParaItemHodler) arg1.getTag();
            }else{
                holder= new ParaItemHodler(arg2);
                arg1=holder.itemRoot;
                arg1.setTag(holder);
            }
            
            
            final DevInfo devInfo = devlist.get(arg0);
            String titleName = null;
            // With no device type or no device entry, the title is the user's non-empty local
            // nickname, else the device's display name, else null.
            if (rfWuDev==null || devInfo == null) {
                if (user != null && user.local_nickname != null && user.local_nickname.length() > 0) {
                    titleName = user.local_nickname;
                } else if (devInfo != null) {
                    titleName = devInfo.getShowNickorName();
                }
                holder.title.setText(titleName);
            }else{
                holder.title.setText(rfWuDev.getDevListItemTitle(getBaseContext(), devInfo));
            }
            
            // Both branches set the icon and the text because a recycled row may still show the
            // previous device's state.
            if (devInfo != null) {
                if (devInfo.is_online) {
                    holder.rightIcon.setVisibility(View.VISIBLE);
                    holder.rightDesc.setText("");
                } else {
                    holder.rightIcon.setVisibility(View.GONE);
                    holder.rightDesc.setText(
                            RFSelectActivity.this.getString(R.string.sys_dev_state_offline));
                }
            }
            // The extra content area is hidden on every row since this list never uses it.
            holder.itemExt.setVisibility(View.GONE);
            // The click listener is rebound on each draw so a recycled row acts on the device it
            // now shows.
            holder.setBarOnclickListenre(devInfo);
            return arg1;
        }

    }
    class ParaItemHodler{

        private View itemRoot;
        private View bar;
        private TextView title;
        private View rightIcon;

        private TextView rightDesc;
        
        
        
        private RelativeLayout itemExt;

        /**
         * Inflates with attachToRoot false because the ListView adds the returned row itself.
         */
        public ParaItemHodler(ViewGroup parent) {
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_para_item_style, parent, false);
            bar = itemRoot.findViewById(R.id.item_content);
            title = (TextView) itemRoot.findViewById(R.id.item_title);
            rightIcon=itemRoot.findViewById(R.id.item_right_ic);
            itemExt=(RelativeLayout) itemRoot.findViewById(R.id.item_ext_content);
            
            rightDesc=(TextView) itemRoot.findViewById(R.id.item_desc);
            
            
            rightDesc.setTextColor(RFSelectActivity.this.getResources().getColor(R.color.read_gray));
            // Sixteen dp are turned into pixels for the current screen before being used as right
            // padding.
            rightDesc.setPadding(0, 0, ScreenUtil.dp2px(getApplication(), 16), 0);
        }

        private void setBarOnclickListenre(final DevInfo devInfo){
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Offline devices only get a centred toast; no page is opened.
                        if (!devInfo.is_online) {
                            AlertToast.showAlertCenter(
                                    RFSelectActivity.this.getBaseContext(),
                                    RFSelectActivity.this.getString(R.string.sys_dev_offline));
                            return;
                        }
                        
           
                        // A new group request for the chosen device's handle, with zero as its
                        // byte argument.
                        RFAddGroup rfGroup = new RFAddGroup(devInfo.handle, (byte) 0);
                           UIHelper.showAddGroupPage(RFSelectActivity.this, rfGroup);
                }
            });
        }
    }
    

}
