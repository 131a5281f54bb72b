/*
 * Shows a list of objects whose handles arrive in the launching intent, and routes taps on them.
 * onCreate reads the user handle, device handle and handle array from the extras. Each onResume
 * resolves those handles through CLib into the devices array, which AreaListAdapter reads for its
 * count, rows and click targets. Rows cast entries by their type field, type 3 to Equipment and
 * type 1 to Slave. Equipment taps are handled by the object itself, while Slave taps go through
 * onClickSlave, which opens a screen only for status 2 and otherwise shows a status toast.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;

public class AreaDeviceActivity  extends BaseActivity {
    /**
     * Extras of the launching intent; when they are absent, both handles stay 0 and items stays
     * null.
     */
    private Bundle Extras;
    ListView list;
    /**
     * Resolved objects shown by the adapter; this is null until the first resolution, and getCount
     * reports that as an empty list.
     */
    Obj devices[];
    int dev_handle;
    int user_handle;
    private AreaListAdapter myAreaAdapter;
    /**
     * Raw handles from the "items" extra, resolved again on every onResume.
     */
    private int items[];
    private UserDefinedIconManager udiManager;
    protected void initSubView() {
        // onCreate calls list.setAdapter right after setContentView, so this lookup must already
        // have run by then.
        list = (ListView) findViewById(R.id.list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_list);
        setTitle(getString(R.string.tab_area_dev));
        // The adapter is attached before the extras are read, and it shows nothing until onResume
        // fills devices.
        myAreaAdapter = new AreaListAdapter(this);
        list.setAdapter(myAreaAdapter);

        Extras = getIntent().getExtras();
        if (Extras != null) {
            user_handle = Extras.getInt("user_handle", 0);
            dev_handle = Extras.getInt("dev_handle", 0);
            items = Extras.getIntArray("items");
        }

        // This is created before the first getView, which comes after onResume, so rows can use
        // the icon manager instead of the default images.
        udiManager = UserDefinedIconManager.getInstance(this, dev_handle);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resolving on each resume drops handles that stopped resolving while another screen was
        // in front, and notifyDataSetChanged then redraws with the rebuilt array.
        getAreaDeviceList();
        myAreaAdapter.notifyDataSetChanged();
    }
    private void getAreaDeviceList(){
        if(items!=null)
        {
            int len = items.length;
            // An empty array still replaces devices with an empty array after the toast, so the
            // list is cleared rather than left stale.
            if(len==0)
            {
                AlertToast.showAlert(this,getString(R.string.sys_area_no_dev));
            }
            int[] devs = items;
            Obj[] found = new Obj[len];
            int count = 0;
            for(int i=0;i<len;i++)
            {
                 // Handles that no longer resolve are skipped so that every stored entry has a
                 // name for getView to read.
                 Obj dev = CLib.ObjLookupByHandle(devs[i]);
                 if(dev != null)
                 {
                     found[count++] = dev;
                 }
            }
            // Trims the array to the resolved entries; for example, five handles with two
            // unresolved give an array of length three.
            devices = Arrays.copyOf(found, count);
        }
    }
    /**
     * Builds extras shared by all targets (user handle, handle, name) and adds keys per dev_type.
     * Type 1 adds slave_handle for IRReporterListActivity, and type 3 adds nothing more for
     * VideoActivity. Type 8 passes this screen's dev_handle to PlugInforActivity, and every other
     * type gets slave handle, serial, name and type for DevInfoActivity. Any status other than 2
     * only shows a toast.
     */
    final void onClickSlave(Slave dev) {
        if(dev != null)
        {
            if(dev.status == 2)
            {
                Intent intent=new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putInt("user_handle", user_handle);
                mBundle.putInt("handle", dev.handle);
                mBundle.putString("name", dev.name);
                switch(dev.dev_type)
                {
                    case 1:
                        mBundle.putInt("slave_handle", dev.handle);
                        intent.setClass(AreaDeviceActivity.this, IRReporterListActivity.class);
                        break;
                    case 3:
                        intent.setClass(AreaDeviceActivity.this, VideoActivity.class);
                        break;
                    case 8:
                        mBundle.putInt("dev_handle", dev_handle);
        			    intent.setClass(AreaDeviceActivity.this, PlugInforActivity.class);
        			    break;
                    default:
                        mBundle.putInt("slave_handle", dev.handle);
                        mBundle.putLong("slave_sn", dev.sn);
                        mBundle.putString("slave_name", dev.name);
                        mBundle.putInt("slave_type", dev.dev_type);
                        intent.setClass(AreaDeviceActivity.this, DevInfoActivity.class);
                        break;
                }
                intent.putExtras(mBundle);
                startActivity(intent);
            }
            // 设备不在线
            else if(dev.status == 3)
            {
                AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            }else if(dev.status == 0){//解绑定
                AlertToast.showAlert(this, getString(R.string.sys_dev) + getString(R.string.sys_dev_unbind));
            }else if(dev.status == 1){//绑定中
                AlertToast.showAlert(this, getString(R.string.sys_dev) + getString(R.string.sys_dev_binding));
            }else{//其他情况，未知原因
                AlertToast.showAlert(this, getString(R.string.common_err_unknow));
            }
        }
    }

    /**
     * Reads the activity's devices array directly, so each rebuild of that array must be followed
     * by notifyDataSetChanged.
     */
    class AreaListAdapter extends BaseAdapter	{
        private final Context mContext;
        private final LayoutInflater mInflater;
        private AreaListAdapter(Context mContext) {
            this.mContext = mContext;
            mInflater = LayoutInflater.from(this.mContext);
        }
        @Override
        public int getCount() {
            return devices == null ? 0 : devices.length;
        }

        @Override
        public Object getItem(int position) {
            return devices[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.liststyle_main, null);
                holder = new ViewHolder();
                holder.initSubView(convertView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(devices[position].name);
            // Only types 3 and 1 set an image; a row of any other type keeps whatever image its
            // recycled view last showed.
            if(devices[position].type == 3){
                Equipment dev = (Equipment)devices[position];
                if(udiManager!=null){
                    udiManager.setHolderImage(holder.img, dev);
                }else{
                    bitmapUtils.display(holder.img,  Equipment.getEqImg(dev.dev_type));
                }
            }else if(devices[position].type == 1){
                Slave dev = (Slave)devices[position];
                // A Slave with status 2 and dev_type 3 prefers its last stored image path when
                // that path is non-empty, and otherwise falls back to its own image. All other
                // slaves use the default image for their dev_type.
                if((dev.status == 2)&&(dev.dev_type==3)){
                    String m_path = Slave.getLastImgPath(getApplicationContext(), dev.handle, dev.sn);
                    if((m_path !=null)&&(!m_path.equals(""))){
                        bitmapUtils.display(holder.img, m_path);
                    }else{
                        bitmapUtils.display(holder.img, dev.getImage());
                    }
                }else{
                    bitmapUtils.display(holder.img, DevInfo.getDevImg(dev.dev_type));
                }
            }
            // The listener is set again on every bind because a recycled view still carries the
            // listener of its previous position.
            addClickListener(holder,position);
            return convertView;
        }
        private void addClickListener(final ViewHolder holder, final int position) {
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // devices is read at click time, so a tap after a resume sees the rebuilt
                    // array at the same position.
                    if(devices[position].type == 3) {
                        Equipment dev = (Equipment)devices[position];
                        dev.onClickEquipment(dev.handle, dev, getBaseContext());
                    }else if(devices[position].type == 1){
                        Slave dev = (Slave)devices[position];
                        if(dev != null)
                        {
                            onClickSlave(dev);
                        }
                    }
                }
            });
        }
    }

    public class ViewHolder {
        RelativeLayout bar;
        ImageView img;
        TextView title;
        CheckBox enable;
        public void initSubView(View convertView) {
            title = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
            img = (ImageView) convertView.findViewById(R.id.img_list_defualt);
            bar = (RelativeLayout) convertView.findViewById(R.id.rel_list_defualt);
            enable = (CheckBox) convertView.findViewById(R.id.checkbox_switch);
        }
    }

    @Override
    protected void CallbackHandler(int msg, int handle, int flag) {
        // Only logs the event and passes it to BaseActivity; this screen reacts to no event
        // itself.
        Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, " +
                "callback_handle=%d",msg,handle,flag));
        super.CallbackHandler(msg, handle, flag);

        Log.Annotation.e("Recv a mesage, event = " + msg);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
