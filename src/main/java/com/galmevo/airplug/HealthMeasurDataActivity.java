/*
 * Shows one family member's stored health measurements of a single kind from one device as a list.
 * onCreate reads the device handle, member id, measurement kind, height, sex and age from the
 * intent extras and sends a CLib query. The list is filled only when CallbackHandler later
 * receives event 1105: getMeasureData fetches the records, getListData keeps those of the chosen
 * kind, and the adapter redraws. Each row shows values stored as tenths, with colored HTML ratings
 * from the get...Lev helpers. A long press offers deletion, and a later event 1107 re-sends the
 * same query so the list reloads.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HealthMeasureData;
import com.ixnezo.clib.HealthMeasureQuery;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;

public class HealthMeasurDataActivity extends BaseActivity {
    /**
     * Device handle taken from the extras and passed to every CLib call here; it defaults to 0
     * when the extra is absent.
     */
    int dev_handle;
    /**
     * Height in centimetres; getWeightLev divides by its square to get the BMI.
     */
    int height=0;
    /**
     * Sex and age pick which set of thresholds getFatLev applies.
     */
    boolean is_man=false;
    int age=0;

    private RelativeLayout layout_no_content;
    private RelativeLayout layout_title_bg;
    private TextView text_no_content;
    /**
     * Kept as a field so that event 1107 in CallbackHandler can re-send the same member and kind
     * query.
     */
    private HealthMeasureQuery query;

    private Bundle Extras;
    ListView list;

    private String name;
    private int handle;
    private int type;
    private int member_id;
    /**
     * Raw records from ClMeasureListGet, before they are filtered by kind.
     */
    HealthMeasureData measure_data[];
    /**
     * Filtered rows that back the adapter. It is null until the first getListData call, and
     * getCount treats null as an empty list.
     */
    ArrayList<HealthMeasureData> measure_list;
    private AreaListAdapter myAreaAdapter;

    LinearLayout env_lin;

    @Override
    protected void initSubView() {
        list = (ListView) this.findViewById(R.id.list);
        env_lin=(LinearLayout)this.findViewById(R.id.LinearLayout_page_equipment_list_envinfo);
        layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list_no_content);
        text_no_content = (TextView) findViewById(R.id.TextView_page_list_no_content);
        layout_title_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_list);
        setTitleVisibility(true);
        Intent intent = this.getIntent();
        this.Extras = intent.getExtras();
        // Without extras, no query is sent and no adapter is attached, so the list stays empty.
        if (this.Extras != null) {
            dev_handle = Extras.getInt("handle" , 0);
            member_id = Extras.getInt("id" , 0);
            name = Extras.getString("name");
            type = Extras.getInt("type" , 0);
            height = Extras.getInt("height" , 0);
            is_man = Extras.getBoolean("sex");
            age = Extras.getInt("age");

            this.layout_title_bg.setVisibility(View.GONE);
            query = new HealthMeasureQuery();
            query.fm_id = member_id;
            query.hdt = type;
            // Only sends the query. The records arrive later, when CallbackHandler receives event
            // 1105.
            CLib.ClMeasureQuery(dev_handle, query);
            myAreaAdapter = new AreaListAdapter(this);
            list.setAdapter(myAreaAdapter);
        }
        this.setTitle(name);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start. The method is empty here, so it has an effect only if a subclass
        // overrides it.
        getMenberInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * true hides the list and shows the empty-state panel, and false does the reverse. A null
     * alert keeps the panel's current text.
     */
    private void showLayoutNoContent(boolean show , String alert){
        if(show){
            list.setVisibility(View.GONE);
            layout_no_content.setVisibility(View.VISIBLE);
            if(alert != null){
                text_no_content.setText(alert);
            }
        } else{
            list.setVisibility(View.VISIBLE);
            layout_no_content.setVisibility(View.GONE);
        }
    }
    protected void getMenberInfo()
    {

    }

    /**
     * Rebuilds measure_list from scratch and keeps only the records whose hdt equals this screen's
     * type. For example, records of kinds 1, 2 and 1 with type 1 give two rows. If nothing
     * matches, the empty-state panel is shown and the method returns without notifying the
     * adapter.
     */
    protected void  getListData(HealthMeasureData h[])
    {
        measure_list=new ArrayList<HealthMeasureData>();
        // A null array is treated the same as an empty one and shows the empty-state panel.
        if(h==null)
        {
            this.showLayoutNoContent(true, null);
        } else{
            for(int i=0;i<h.length;i++)
            {
                HealthMeasureData hh=h[i];
                if(hh.hdt==this.type)
                {
                    measure_list.add(hh);
                }
            }
        }


        if(measure_list!=null && measure_list.size()!=0)
        {
            this.showLayoutNoContent(false, null);
        } else{
            this.showLayoutNoContent(true, null);
            return ;
        }

        myAreaAdapter.notifyDataSetChanged();
    }

    /**
     * When CLib returns null, the current list and views are left as they are.
     */
    protected void getMeasureData()
    {
        measure_data=CLib.ClMeasureListGet(dev_handle);
        if(measure_data!=null)
        {
            getListData(measure_data);
            myAreaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a font-tagged label for Html.fromHtml, based on BMI with weight in kg and height in
     * cm. For 70 kg at 175 cm: 10000*70/30625 ≈ 22.9, which is neither ≥24 nor <18.5, so the label
     * is green.
     */
    private  String getWeightLev(float weight)
    {
        String str="";
        // BMI with height in centimetres
        float bmi=10000f*weight/(height*height);

        // The checks run in this order, so 28 and above is red and 24 up to 28 is orange. Below
        // 18.5 is also orange, and everything else is green.
        if(bmi>=28)
        {
            str="<font color='"+"red"+"'>"+"肥胖"+"</font>";
        } else if(bmi>=24)
        {
            str="<font color='"+"#ffa200"+"'>"+"偏胖"+"</font>";
        } else if(bmi<18.5)
        {
            str="<font color='"+"#ffa200"+"'>"+"偏瘦"+"</font>";
        } else{
            str="<font color='"+"green"+"'>"+"健康"+"</font>";
        }
        return str;
    }

    /**
     * Body-fat percentage rating by sex and age band (over 60, over 40, over 18). The bounds are
     * exclusive: a 30-year-old woman with 35 is green, and with 35.5 she is orange. An age of 18
     * or less matches no band, so the method returns an empty string.
     */
    private  String getFatLev(float fat)
    {
        String str="";

        // The non-male branch uses thresholds 9 to 12 points higher than the male branch.
        if(!is_man)
        {
            if(age>60)
            {
                if(fat<22) str="<font color='"+"#ffa200"+"'>"+"偏瘦"+"</font>";
                else if(fat>42) str="<font color='"+"red"+"'>"+"肥胖"+"</font>";
                else if(fat>37) str="<font color='"+"#ffa200"+"'>"+"偏胖"+"</font>";
                else
                {
                    str="<font color='"+"green"+"'>"+"健康"+"</font>";
                }
            } else if(age>40)
            {
                if(fat<21) str="<font color='"+"#ffa200"+"'>"+"偏瘦"+"</font>";
                else if(fat>41) str="<font color='"+"red"+"'>"+"肥胖"+"</font>";
                else if(fat>36) str="<font color='"+"#ffa200"+"'>"+"偏胖"+"</font>";
                else
                {
                    str="<font color='"+"green"+"'>"+"健康"+"</font>";
                }
            } else if(age>18)
            {
                if(fat<20) str="<font color='"+"#ffa200"+"'>"+"偏瘦"+"</font>";
                else if(fat>40) str="<font color='"+"red"+"'>"+"肥胖"+"</font>";
                else if(fat>35) str="<font color='"+"#ffa200"+"'>"+"偏胖"+"</font>";
                else
                {
                    str="<font color='"+"green"+"'>"+"健康"+"</font>";
                }
            }
        } else
        {
            if(age>60)
            {
                if(fat<13) str="<font color='"+"#ffa200"+"'>"+"偏瘦"+"</font>";
                else if(fat>30) str="<font color='"+"red"+"'>"+"肥胖"+"</font>";
                else if(fat>25) str="<font color='"+"#ffa200"+"'>"+"偏胖"+"</font>";
                else
                {
                    str="<font color='"+"green"+"'>"+"健康"+"</font>";
                }
            } else if(age>40)
            {
                if(fat<11) str="<font color='"+"#ffa200"+"'>"+"偏瘦"+"</font>";
                else if(fat>28) str="<font color='"+"red"+"'>"+"肥胖"+"</font>";
                else if(fat>23) str="<font color='"+"#ffa200"+"'>"+"偏胖"+"</font>";
                else
                {
                    str="<font color='"+"green"+"'>"+"健康"+"</font>";
                }
            } else if(age>18)
            {
                if(fat<10) str="<font color='"+"#ffa200"+"'>"+"偏瘦"+"</font>";
                else if(fat>27) str="<font color='"+"red"+"'>"+"肥胖"+"</font>";
                else if(fat>22) str="<font color='"+"#ffa200"+"'>"+"偏胖"+"</font>";
                else
                {
                    str="<font color='"+"green"+"'>"+"健康"+"</font>";
                }
            }
        }
        return str;
    }

    /**
     * Systolic rating: from 90 to 140 inclusive is green, and values outside that range are
     * orange.
     */
    private String getHigPressLev(float press)
    {
        String str="";
        if(press>140) str="<font color='"+"#ffa200"+"'>"+"偏高"+"</font>";
        else if(press<90) str="<font color='"+"#ffa200"+"'>"+"偏低"+"</font>";
        else
        {
            str="<font color='"+"green"+"'>"+"正常"+"</font>";
        }
        return str;
    }

    /**
     * Diastolic rating: from 60 to 90 inclusive is green, and values outside that range are
     * orange.
     */
    private String getLowPressLev(float press)
    {
        String str="";
        if(press>90) str="<font color='"+"#ffa200"+"'>"+"偏高"+"</font>";
        else if(press<60) str="<font color='"+"#ffa200"+"'>"+"偏低"+"</font>";
        else
        {
            str="<font color='"+"green"+"'>"+"正常"+"</font>";
        }
        return str;
    }

    /**
     * Pulse rating: from 60 to 100 inclusive is green, and values outside that range are orange.
     */
    private String getPlugLev(float plus)
    {
        String str="";
        if(plus>100) str="<font color='"+"#ffa200"+"'>"+"偏高"+"</font>";
        else if(plus<60) str="<font color='"+"#ffa200"+"'>"+"偏低"+"</font>";
        else
        {
            str="<font color='"+"green"+"'>"+"正常"+"</font>";
        }
        return str;
    }

    /**
     * Both upper bands are orange but carry different labels: above 10 and above 5 up to 10. A
     * value of 5 or less is green.
     */
    private String getVFatLev(float rate)
    {
        String str="";
        if(rate>10) str="<font color='"+"#ffa200"+"'>"+"高"+"</font>";
        else if(rate>5) str="<font color='"+"#ffa200"+"'>"+"偏高"+"</font>";
        else
        {
            str="<font color='"+"green"+"'>"+"正常"+"</font>";
        }
        return str;
    }

    /**
     * Oxygen rating: from 60 to 85 inclusive is green, and values outside that range are orange.
     */
    private String getOxgnLev(float oxgn)
    {
        String str="";
        if(oxgn>85) str="<font color='"+"#ffa200"+"'>"+"偏高"+"</font>";
        else if(oxgn<60) str="<font color='"+"#ffa200"+"'>"+"偏低"+"</font>";
        else
        {
            str="<font color='"+"green"+"'>"+"正常"+"</font>";
        }
        return str;
    }

    /**
     * Sugar rating in mmol/L: from 3.9 to 6.1 inclusive is green, and values outside that range
     * are orange.
     */
    private String getSugarLev(float sugar)
    {
        String str="";
        if(sugar>6.1) str="<font color='"+"#ffa200"+"'>"+"偏高"+"</font>";
        else if(sugar<3.9) str="<font color='"+"#ffa200"+"'>"+"偏低"+"</font>";
        else
        {
            str="<font color='"+"green"+"'>"+"正常"+"</font>";
        }
        return str;
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle)
    {
        Log.CLib.i(String.format(
                "Recv message, event=%d, obj_handle=0x%08x" + ", callback_handle=%d",
                event, obj_handle, callback_handle));
        // The base class handles the event first, then this screen reacts to the event numbers it
        // checks below.
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Annotation.e("Recv a mesage, event = " + event);
        switch(event)
        {
            case 1105:getMeasureData();break;
            case 1107:
            {
                // Re-sends the stored query so the list reloads through a later 1105 event, then
                // reports success.
                CLib.ClMeasureQuery(dev_handle, query);
                AlertToast.showAlert(this, this.getString(R.string.common_success));
                break;
            }
            case 1106:
            case 1108:
                AlertToast.showAlert(this, this.getString(R.string.common_fail));
                break;
            default: break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Reads the activity's measure_list and type directly, so notifyDataSetChanged should only
     * follow a getListData that has replaced the list.
     */
    class AreaListAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;

        private AreaListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return measure_list == null ? 0 : measure_list.size();
        }

        @Override
        public Object getItem(int position) {
            return measure_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, because records carry no single key here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            String desp="";
            HealthMeasureData h=measure_list.get(position);

            // Kinds 1, 6 and 5 share one single-value layout: the value goes in the title, the
            // timestamp on the second line, the rating on the right, and the image is hidden.
            if(type==1 || type==6|| type==5 )
            {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.liststyle_main, null);
                    holder = new ViewHolder();
                    holder.initChildViewHolder(convertView);
                    convertView.setTag(holder);
                } else {  // Get holder back...much faster than inflate
                    holder = (ViewHolder) convertView.getTag();
                }
                if(type==1)
                {
                    holder.title.setText("  "+h.weight /10.0f+" kg");
                    desp=getWeightLev(h.weight/10.0f);
                } else if ( type==6 )
                {
                    holder.title.setText("  "+h.blood_oxygen /10.0f+" %");
                    desp=getOxgnLev(h.blood_oxygen/10.0f);
                } else if ( type==5 )
                {
                    holder.title.setText("  "+h.blood_sugar/10.0f+" mmol/L");
                    desp=getSugarLev(h.blood_sugar/10.0f);
                }
                holder.txt_desp_line2.setText("  "+Timer.getTime(h.mtime, "yyyy-M-d H:mm", mContext));
                holder.txt_desp_line2.setVisibility(View.VISIBLE);
                holder.txt_right_defualt_state.setVisibility(View.VISIBLE);
                holder.img.setVisibility(View.GONE);
                holder.txt_right_defualt_state.setText(Html.fromHtml(desp));

            } else if(type==2)
            {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.liststyle_fat_info, null);
                    holder = new ViewHolder();
                    holder.initChildViewHolder(convertView);
                    convertView.setTag(holder);
                } else {  // Get holder back...much faster than inflate
                    holder = (ViewHolder) convertView.getTag();
                }
                desp=getFatLev(h.fat /10.0f)+"<br /><br /><br />"+getVFatLev(h.visual_fat /10.0f);
                holder.title.setText(" "+ Timer.getTime(h.mtime, "yyyy-M-d H:mm", mContext));
                holder.txt_desp_line2.setText("  "+getString(R.string.health_fat_unit)+"："+h.fat/10.0f
                                                 +" %\n  "+getString(R.string.health_water_unit)+":"+h.water/10.0f+"%"
                                                 +"\n  "+getString(R.string.health_muscle_unit)+":"+h.muscle/10.0f+"kg"
                                                 +"\n  "+getString(R.string.health_v_fat_unit)+":"+h.visual_fat/10.0f);
                holder.txt_desp_line2.setVisibility(View.VISIBLE);
                holder.txt_right_defualt_state.setText(Html.fromHtml(desp));
            }else if(type==3)
            {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.liststyle_fat_info, null);
                    holder = new ViewHolder();
                    holder.initChildViewHolder(convertView);
                    convertView.setTag(holder);
                } else {  // Get holder back...much faster than inflate
                    holder = (ViewHolder) convertView.getTag();
                }
                desp=getHigPressLev(h.pressure_high/10.0f)+"<br />"+getLowPressLev(h.pressure_low /10.0f)
                        +"<br />"+getPlugLev(h.plus/10.0f);
                holder.title.setText(" "+ Timer.getTime(h.mtime, "yyyy-M-d H:mm", mContext));
                holder.txt_desp_line2.setText("  "+getString(R.string.health_h_press_unit)+"："+h.pressure_high/10.0f
                        +" mmHg\n  "+getString(R.string.health_l_press_unit)+":"+h.pressure_low/10.0f+"mmHg"
                        +"\n  "+getString(R.string.health_plus_unit)+":"+h.plus/10+getString(R.string.health_plus_num));
                holder.txt_desp_line2.setVisibility(View.VISIBLE);
                holder.txt_right_defualt_state.setText(Html.fromHtml(desp));
            }

            // Re-attached on every bind, which replaces the previous listener so that a recycled
            // view deletes its current row.
            addLongClickListener(holder, position);
            return convertView;
        }

        /**
         * The dialog's only item deletes the record identified by mtime, fm_id, hdt and
         * measure_cnt. measure_list is not changed here; the row disappears only after the
         * callback re-query and reload.
         */
        private void addLongClickListener(ViewHolder holder, final int position) {
            holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new CustomDialog(HealthMeasurDataActivity.this)
                            .setTitle(getString(R.string.health_do_data))
                            .setCancelable(true)
                            .setItems(new String[] { getString(R.string.health_del_data) }, new CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick(CustomDialogInterface dialog, int which, CharSequence name)
                                {
                                    // The record is looked up when the item is chosen, using the
                                    // position captured at bind time.
                                    HealthMeasureData h=measure_list.get(position);
                                    CLib.ClMeasureDelete(dev_handle, h.mtime, h.fm_id, h.hdt, h.measure_cnt);
                                }
                            }).show();
                    return false;
                }
            });
        }

        /** Child view holder */
        public class ViewHolder {
            RelativeLayout  bar;
            TextView        title;
            ImageView       img;
            TextView        txt_desp_line2;
            TextView        txt_desp_line3;
            TextView        txt_right_defualt_state;

            public void initChildViewHolder(View convertView) {
                // A null view leaves every field null.
                if (convertView != null) {
                    bar = (RelativeLayout)convertView.findViewById(R.id.rel_list_defualt);
                    title = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
                    img = (ImageView) convertView.findViewById(R.id.img_list_defualt);
                    txt_desp_line2 = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp2);
                    txt_desp_line3 = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp3);
                    txt_right_defualt_state = (TextView) convertView.findViewById(R.id.txt_list_defualt_state);
                }
            }
        }
    }
}
