/*
 * Creates a new area or edits an existing one, made of a name, an icon and a set of member
 * handles. init runs from every onStart: it reads the user handle, area name and area handle from
 * the extras, looks up the device record, chooses add mode when no name was passed and edit mode
 * otherwise, and loads the stored member handles into area_items and mdata. EventsAdapter lists
 * the record's objects with a checkbox each, and every checkbox click updates mdata and rebuilds
 * area_items from it. Saving sends the name and area_items through CLib, and the outcome arrives
 * later in CallbackHandler, which closes the progress dialog, stores the icon and finishes the
 * screen.
 */
package com.galmevo.airplug;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaEditActivity extends BaseActivity {
    EditText edit_name;
    ImageView img_icon;
    ListView list_event;
    int user_handle;
    int area_handle;
    private String area_name_str;
    /**
     * The device record's objects, which are filtered into area_edv_list.
     */
    private Obj[] area_info_list = null;
    /**
     * Rows shown by EventsAdapter, rebuilt from the device record on every init.
     */
    List<Obj> area_edv_list = new ArrayList<>();
    /**
     * One map per selected handle under the key "handle"; it is kept in step with area_items,
     * which is rebuilt from it after each checkbox click.
     */
    List<Map<String, Object>> mdata=new ArrayList<>();
    private EventsAdapter dev_adapter;
    private DevInfo dev;
    private Area[] areas;
    UserDefinedIconManager udiManager;
    private ProgressDialog pDialog = null;
    /**
     * Handles sent on save; this stays null until a stored area or a checkbox click fills it, and
     * a null value is saved with a count of 0.
     */
    int[] area_items = null;
    private Bundle bundle;
    /**
     * 1 selects the add call and 2 selects the modify call in OnclickSaveScene; init sets it from
     * whether an area name was passed.
     */
    private int action = 1;
    /**
     * Holds the value returned by the add call, which CallbackHandler looks up to tell whether the
     * new area exists yet.
     */
    private int readyToSaveAreaHandle = -4095;
    @Override
    protected void initSubView() {
        edit_name = (EditText)findViewById(R.id.edit_areaedit_name);
        img_icon = (ImageView)findViewById(R.id.rel_areaedit_icon);
        list_event = (ListView)findViewById(R.id.listview_areaedit_list);

        View btn = findViewById(R.id.btn_areaedit_save);
        setSubViewOnClickListener(btn);
    }
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (v.getId() == R.id.btn_areaedit_save) {
            OnclickSaveScene(v);
        }
    }

    /**
     * An empty or blank name stops here with a toast. In add mode, ret is fixed at 0 because the
     * outcome only arrives through CallbackHandler, and the progress dialog and a 3000 ms icon
     * timer start only when an icon manager exists. In edit mode, ret is the modify call's return
     * value and is only logged.
     */
    public void OnclickSaveScene(View view) {
        int ret;
        int items_len = 0;
        area_name_str = edit_name.getText().toString();
        if((area_name_str == null) || (area_name_str.trim().equals(""))) {
            AlertToast.showAlert(this, getString(R.string.area_null_name));
        } else {
            if(area_items!=null){
                items_len = area_items.length;
            }
            if(action==1) {
                // Both calls narrow the member count to a byte, so the count matches
                // area_items.length only up to 127.
                readyToSaveAreaHandle = CLib.ClUDISpecialAreaAdd(user_handle,0,area_name_str,(byte)0,(byte)items_len,area_items);
                ret = 0;
                if(udiManager!=null){
                    udiManager.startTimer(this, 3000);
                    pDialog = ProgressDialog.show(this, "", getString(R.string.handling));
                    pDialog.setCancelable(true);
                }
            }else{
                ret=CLib.ClAreaModify(area_handle, area_name_str, (byte)0,(byte)items_len,area_items);
            }
            Log.CLib.i(String.format("操作=%d，结果=%d，区域handle = %d, 关联个数 = %d, user_handle = %d", action, ret, area_handle, items_len, user_handle));
        }
    }

    private void imgIconClick(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(udiManager!=null){
                	// The area is looked up on each tap, so the icon task gets the record as it
                	// stands at that moment.
                	Area area = CLib.AreaLookup(user_handle, area_handle);
                	
                    udiManager.setCurrentTask(img_icon, area);
                    udiManager.setIcon(AreaEditActivity.this, true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_area_edit);
        // getViews uses the views found by initSubView, and imgIconClick needs img_icon, so both
        // calls must follow setContentView.
        getViews();
        imgIconClick(img_icon);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // init runs on every start, including the return from the icon picker, so area_items and
        // mdata are reloaded from the stored area each time.
        init();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    private void getViews(){
        list_event.setDivider(null);
        dev_adapter = new EventsAdapter(this);
        list_event.setAdapter(dev_adapter);
        // The filter receives the text the field holds now, which is before init fills in the
        // name.
        edit_name.setFilters(new InputFilter[] { new EditTextEnterFilter(getApplicationContext(), edit_name.getText().toString()) });
        edit_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_area_name_len));
    }
    private void init(){
        bundle = getIntent().getExtras();
        if(bundle!=null){
            user_handle = bundle.getInt("user_handle", 0);
            area_name_str = bundle.getString("area_name");
            area_handle = bundle.getInt("area_handle", 0);
            dev = CLib.DevLookup(user_handle);
            if(dev==null)
            {
                return;
            }
            if(udiManager==null){
        		// Created once per activity instance and reused on later starts.
        		udiManager=UserDefinedIconManager.getInstance(this,user_handle);
        	}
            areas=dev.areas;
            // A missing or empty area_name extra selects add mode. In edit mode the field shows
            // that same extra, and the icon comes from the stored area.
            if((area_name_str==null)||(area_name_str.equals(""))){
                action = 1;
                setTitle(getString(R.string.area_add));
            }else{
                edit_name.setText(bundle.getString("area_name"));
                if(areas!=null){
                    setAreaImg();
                }
                action = 2;
                setTitle(getString(R.string.modify_area));
            }
            initView();
        }
        // This runs even when there are no extras, and then dev is still null and reading dev.objs
        // throws. getAreaDev clears the list before filling it, so each onStart rebuilds it.
        area_info_list =dev.objs;
        if((area_info_list!=null)&&(area_info_list.length>0)) {
            getAreaDev(dev.objs);
        }
        dev_adapter.notifyDataSetChanged();
    }

    public void setAreaImg(){
    	// Stops at the first area whose handle matches; when nothing matches, the icon view is
    	// left unchanged.
    	for(int i=0;i<areas.length;i++){
    		if(area_handle==areas[i].area_handle){
    			if(udiManager!=null){
    				udiManager.setView(img_icon, areas[i]);
    			}else{
    				img_icon.setImageResource(areas[i].getAreaDefaultImg());
    			}
    			return;
    		}
    	}
    }
    public void initView(){
    	// Returns before mdata is cleared when there are no areas or the handle is 0, so in add
    	// mode mdata and area_items keep their previous contents.
    	if((areas==null)||(area_handle==0)){
            return;
        }
    	for(int i=0;i<areas.length;i++){
    		if(area_handle==areas[i].area_handle){
    			area_items = areas[i].items;
    			break;
    		}
    	}
    	// If no area matched, area_items keeps its previous value and mdata is rebuilt from it;
    	// when that value is null, mdata stays empty.
    	mdata.clear();
    	if(area_items==null){
    		return;
    	}
    	for(int i = 0 ; i< area_items.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("handle", area_items[i]);
            mdata.add(map);
        }
    }
    /**
     * Keeps type 3 entries other than dev_type 121, and type 1 entries only with status 2 or 3;
     * entries of any other type are dropped.
     */
    private void getAreaDev(Obj[] devs){
        area_edv_list.clear();
        for(int i=0;i<devs.length;i++) {
            Obj dev = devs[i];
            if (dev.type == 3) {
                Equipment eq = (Equipment) dev;
                if(eq.dev_type!= 121) {//不显示中心设备
                    area_edv_list.add(devs[i]);
                }
            } else if (dev.type == 1) {
                if ((devs[i].status == 2) || (devs[i].status == 3)) {
                    area_edv_list.add(devs[i]);
                }
            }
        }
    }
    @Override
    public void finish() {
        super.finish();
    }
    private void stopPDialog(){
        if(pDialog!=null&& pDialog.isShowing()){
            pDialog.dismiss();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        super.onActivityResult(requestCode, resultCode, mIntent);
        if(udiManager!=null){
            // Results of activities started through the icon manager are handed back to it.
            udiManager.setIconResult(AreaEditActivity.this, requestCode, resultCode, mIntent);
        }
    }
    @Override
    protected void CallbackHandler(int msg, int handle, int flag) {
        Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, " +
                "callback_handle=%d", msg, handle, flag));
        super.CallbackHandler(msg, handle, flag);

        Log.Annotation.e("Recv a mesage, event = " + msg);
        // Event 4 finishes an add only once the area at readyToSaveAreaHandle resolves, so an
        // event 4 that arrives earlier leaves the dialog up. Event 701 ends the screen with
        // success only when there is no icon manager; otherwise the add waits for event 4. Events
        // 702 and 706 stop the timer and dialog and report failure without finishing, so the user
        // can save again.
        switch(msg) {
            case 4:
                if(udiManager!=null){
                    Area tmpArea = CLib.AreaLookup(user_handle, readyToSaveAreaHandle);
                    if(tmpArea!=null){
                        stopPDialog();
                        udiManager.saveTempIcon(tmpArea);
                        udiManager.stopTimer();
                        AlertToast.showAlert(this, getString(R.string.common_success));
                        finish();
                    }
                }
                break;
            case 701:
                if(udiManager==null) {
                    AlertToast.showAlert(this, getString(R.string.common_success));
                    finish();
                }
                break;
            case 702:
            case 706:
                if(udiManager!=null){
                    udiManager.stopTimer();
                    stopPDialog();
                }
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            case 705://编辑
                AlertToast.showAlert(this, getString(R.string.common_success));
                if(udiManager!=null){
                    udiManager.saveModifyIcon();
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reads area_edv_list, areas, area_items and mdata of the activity directly; init calls
     * notifyDataSetChanged after rebuilding the list.
     */
    class EventsAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        private EventsAdapter(Context mContext) {
            this.mContext = mContext;
            mInflater = LayoutInflater.from(this.mContext);
        }
        @Override
        public int getCount() {
            return area_edv_list == null ? 0 : area_edv_list.size();
        }
        @Override
        public Object getItem(int position) {
            return area_edv_list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.liststyle_main, null);
                holder = new ViewHolder();
                holder.initSubView(convertView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            Obj dev = area_edv_list.get(position);
            holder.txt_desp_line1.setText(dev.name);
            // The second line shows the area name computed for this object from the current areas
            // array.
            holder.txt_desp_line2.setText(Obj.getAreaName(dev,areas,getBaseContext()));
            holder.txt_desp_line2.setVisibility(View.VISIBLE);
            holder.check_box.setVisibility(View.VISIBLE);
            if(dev.type == 3){
                Equipment e = (Equipment)dev;
                if(udiManager!=null){
                    udiManager.setHolderImage(holder.img, e);
                }else{
                    bitmapUtils.display(holder.img,  Equipment.getEqImg(e.dev_type));
                }
            }else if(dev.type == 1){
                Slave s = (Slave)dev;
                // Every slave row prefers its last stored image path whenever one is returned,
                // regardless of status or dev_type.
                String m_path = Slave.getLastImgPath(getApplicationContext(), s.handle, s.sn);
                if(m_path !=null){
                    bitmapUtils.display(holder.img, m_path);
                }else{
                    bitmapUtils.display(holder.img, s.getImage());
                }
            }
            if(area_items!=null){
                boolean ischeck = false;
                // A row is checked when its handle appears in area_items, and the scan stops at
                // the first match.
                for(int i = 0; (area_items != null)&&(i < area_items.length); i++) {
                    if(area_items[i]==dev.handle){
                        ischeck = true;
                        break;
                    }
                }
                holder.check_box.setChecked(ischeck);
            }
            addClickListener(holder, position);
            return convertView;
        }
        private void addClickListener(final ViewHolder holder, final int position) {
            holder.check_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox toggles before its click listener runs, so isChecked here is the
                    // new state, and true means the row was just selected.
                    if(holder.check_box.isChecked()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("handle", area_edv_list.get(position).handle);
                        mdata.add(map);
                    } else {
                        for(int i=0;i<mdata.size();i++){
                            // Handles are compared as strings, so the Integer stored in the map
                            // and the int handle match by value.
                            if(mdata.get(i).get("handle").toString().equals(""+area_edv_list.get(position).handle)) {
                                mdata.remove(i);
                            }
                        }
                    }
                    // For example, with area_items {5, 9}, checking handle 12 makes mdata hold 5,
                    // 9, 12 and area_items {5, 9, 12}; unchecking 9 then gives {5, 12}.
                    area_items = new int[mdata.size()];
                    for(int i = 0; i < mdata.size();i++) {
                        area_items[i] = (Integer)mdata.get(i).get("handle");
                    }
                }
            });
        }
    }
    public class ViewHolder {
        View bar;
        ImageView img;
        TextView txt_desp_line1;
        TextView txt_desp_line2;
        CheckBox check_box;
        public void initSubView(View view) {
            bar = view.findViewById(R.id.rel_list_defualt);
            img = (ImageView) view.findViewById(R.id.img_list_defualt);
            txt_desp_line1 = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
            txt_desp_line2 = (TextView) view.findViewById(R.id.txt_list_defualt_desp2);
            check_box = (CheckBox) view.findViewById(R.id.check_box);
        }
    }
}
