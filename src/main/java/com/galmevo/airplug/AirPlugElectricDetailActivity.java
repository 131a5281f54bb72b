/*
 * Shows one month's peak and valley electricity figures for an air plug device, and lets the user
 * edit the two time periods and the two prices. onCreate reads the device handle and month index
 * from the intent extras. get_electric_info then looks up the device and its airPlug, and
 * init_view fills the TextViews from elec_stat_info. Tapping a time or price view goes through the
 * base click listener to set_time or set_price, which open a dialog, validate the input, update
 * elec_stat_info and send the new values through CLib. CallbackHandler rereads and redraws the
 * data on some library events and shows a result toast on others.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class AirPlugElectricDetailActivity extends BaseActivity {
    //electric_total_money
    private TextView total_money,//总计电费
                    hight_time,//用电时间
                    hight_num,//用电量
                    hight_price,//电价
                    hight_money,//电费
                    low_time,
                    low_num,
                    low_price,
                    low_money;
    /**
     * Point at the third image of the price frame and the total frame; initSubView assigns them at
     * its end so that onCreate can switch them to the English drawables.
     */
    private ImageView ivUtilPrice,ivTotalMoney;
    /**
     * Air plug state of the looked-up device. It stays null until get_electric_info finds one, and
     * while it is null the edit dialogs do not open and init_view is not called.
     */
    AirPlug aplug;
    /**
     * Device handle from the intent extras, 0 when there are none. It is used to look the device
     * up and is the first argument of each CLib setter call here.
     */
    int handle;
    /**
     * Index into the monthly peak and valley arrays, and the month argument passed to get_price;
     * it defaults to 0 without extras.
     */
    private int position;
    private DevInfo dev;
    private Bundle Extras;
    /**
     * The four wrappers only forward the clicked view's id; set_time and set_price choose the peak
     * or valley branch from that id.
     */
    protected void set_hight_time(View v) {
        set_time(v.getId());
    }
    protected void set_low_time(View v) {
        set_time(v.getId());
    }
    protected void set_hight_price(View v) {
        set_price(v.getId());
    }
    protected void set_low_price(View v) {
        set_price(v.getId());
    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electric_detail);

        setTitleVisibility(true);
        setTitle(getString(R.string.v3_electric_detail));
        Extras=getIntent().getExtras();
        // Without extras, handle and position keep their default of 0.
        if (Extras != null) {
            handle=Extras.getInt("handle", 0);
            position=Extras.getInt("position", 0);
        }
        // init_view writes into the TextViews, so this must run after initSubView has assigned
        // them. If no device or airPlug is found, the views keep their layout text.
        get_electric_info();

        // These listeners route taps to baseViewOnClickListerCallBack below, which dispatches on
        // the view id.
        hight_time.setOnClickListener(getBaseOnClickListener());
        hight_price.setOnClickListener(getBaseOnClickListener());
        low_time.setOnClickListener(getBaseOnClickListener());
        low_price.setOnClickListener(getBaseOnClickListener());

        // initSubView always sets the Chinese price and total images; for English the two kept
        // references are switched here.
        if (language.equals("en")) {
            ivTotalMoney.setImageResource(R.drawable.airplug_ele_total_en);
            ivUtilPrice.setImageResource(R.drawable.airplug_ele_money_en);
        }
    }
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Ids other than the four editable views get only the base handling.
        int viewId = v.getId();
        if (viewId == R.id.electric_hight_time) {
            set_hight_time(v);
        } else if (viewId == R.id.electric_low_time) {
            set_low_time(v);
        } else if (viewId == R.id.electric_hight_price) {
            set_hight_price(v);
        } else if (viewId == R.id.electric_low_price) {
            set_low_price(v);
        }
    }
    @Override
    protected void initSubView() {
        super.initSubView();
        //总计电费
        total_money = (TextView)findViewById(R.id.electric_total_money);
        //用电时间
        hight_time = (TextView)findViewById(R.id.electric_hight_time);
        //用电量
        hight_num = (TextView)findViewById(R.id.electric_hight_num);
        //电价
        hight_price = (TextView)findViewById(R.id.electric_hight_price);
        //电费
        hight_money = (TextView)findViewById(R.id.electric_hight_money);
        low_time = (TextView)findViewById(R.id.electric_low_time);
        low_num = (TextView)findViewById(R.id.electric_low_num);
        low_price = (TextView)findViewById(R.id.electric_low_price);
        low_money = (TextView)findViewById(R.id.electric_low_money);

        // The four frames share one child layout, so each image and caption is looked up inside
        // its own frame rather than in the whole activity.
        View frameTime = findViewById(R.id.frame_img_time);
        ImageView ivTime1 = (ImageView)frameTime.findViewById(R.id.img_ele_l1);
        ImageView ivTime2 = (ImageView)frameTime.findViewById(R.id.img_ele_l2);
        ImageView ivTime3 = (ImageView)frameTime.findViewById(R.id.img_ele_l3);
        TextView tvTime = (TextView)frameTime.findViewById(R.id.txt_img_desp);

        // In each frame the first two images are tinted with the light and main theme colours, the
        // third gets the icon, and the caption gets the main colour.
        ivTime1.setColorFilter(main_light_color);
        ivTime2.setColorFilter(main_color);
        ivTime3.setImageResource(R.drawable.airplug_ele_time);
        tvTime.setTextColor(main_color);
        tvTime.setText(getString(R.string.record_set_time));

        View frameNum = findViewById(R.id.frame_img_num);
        ImageView ivNum1 = (ImageView)frameNum.findViewById(R.id.img_ele_l1);
        ImageView ivNum2 = (ImageView)frameNum.findViewById(R.id.img_ele_l2);
        ImageView ivNum3 = (ImageView)frameNum.findViewById(R.id.img_ele_l3);
        TextView tvNum = (TextView)frameNum.findViewById(R.id.txt_img_desp);
        ivNum1.setColorFilter(main_light_color);
        ivNum2.setColorFilter(main_color);
        ivNum3.setImageResource(R.drawable.airplug_ele_num);
        tvNum.setTextColor(main_color);
        tvNum.setText(getString(R.string.v3_electric_kw));

        View frameMoney = findViewById(R.id.frame_img_money);
        ImageView ivMoney1 = (ImageView)frameMoney.findViewById(R.id.img_ele_l1);
        ImageView ivMoney2 = (ImageView)frameMoney.findViewById(R.id.img_ele_l2);
        ImageView ivMoney3 = (ImageView)frameMoney.findViewById(R.id.img_ele_l3);
        TextView tvMoney = (TextView)frameMoney.findViewById(R.id.txt_img_desp);
        ivMoney1.setColorFilter(main_light_color);
        ivMoney2.setColorFilter(main_color);
        ivMoney3.setImageResource(R.drawable.airplug_ele_money_zh);
        tvMoney.setTextColor(main_color);
        tvMoney.setText(getString(R.string.v3_electric_detail_price));

        View frameTotal = findViewById(R.id.frame_img_total);
        ImageView ivTotal1 = (ImageView)frameTotal.findViewById(R.id.img_ele_l1);
        ImageView ivTotal2 = (ImageView)frameTotal.findViewById(R.id.img_ele_l2);
        ImageView ivTotal3 = (ImageView)frameTotal.findViewById(R.id.img_ele_l3);
        TextView tvTotal = (TextView)frameTotal.findViewById(R.id.txt_img_desp);
        ivTotal1.setColorFilter(main_light_color);
        ivTotal2.setColorFilter(main_color);
        ivTotal3.setImageResource(R.drawable.airplug_ele_total_zh);
        tvTotal.setTextColor(main_color);
        tvTotal.setText(getString(R.string.v3_electric_sum1));
        ivUtilPrice = ivMoney3;
        ivTotalMoney = ivTotal3;
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    public void set_time(int id) {
        if(null != aplug) {
            // The dialog body is inflated fresh on each call and prefilled with the stored period
            // of whichever row was tapped.
            View inflater = getLayoutInflater().inflate(R.layout.air_plug_set_time, null);
            final TextView begin_hour = (TextView)inflater.findViewById(R.id.et_begin_hour);
            final TextView begin_min = (TextView)inflater.findViewById(R.id.et_begin_min);
            final TextView end_hour = (TextView)inflater.findViewById(R.id.et_end_hour);
            final TextView end_min = (TextView)inflater.findViewById(R.id.et_end_min);
            String title;
            int t_begin_minute,t_last_minute;
            if (id == R.id.electric_hight_time) {
                title =getString(R.string.v3_electric_hight_time);
                t_begin_minute = aplug.elec_stat_info.peak_time.begin_minute;
                t_last_minute = aplug.elec_stat_info.peak_time.last_minute;
            } else {
                title = getString(R.string.v3_electric_low_time);
                t_begin_minute = aplug.elec_stat_info.valley_time.begin_minute;
                t_last_minute = aplug.elec_stat_info.valley_time.last_minute;
            }
            // A stored period is a start in minutes after midnight plus a length, and its end is
            // their sum. Example: begin_minute 1320 and last_minute 600 give a start of 22:00 and
            // an end of 1920 minutes, which is hour 32, wrapped below to 8, so 22:00 to 8:00.
            int bhour = t_begin_minute / 60;
            int ehour = (t_last_minute + t_begin_minute) / 60;
            int bminute = t_begin_minute % 60;
            String s_bminute, s_eminute;
            // Minutes below 10 get a leading zero, so 5 shows as 05; hours are shown without
            // padding.
            if (bminute >= 10) {
                s_bminute = ""+bminute;
            } else {
                s_bminute = "0"+bminute;
            }
            int eminute = (t_last_minute + t_begin_minute) % 60;
            if (eminute >= 10) {
                s_eminute = ""+eminute;
            } else {
                s_eminute = "0"+eminute;
            }
            // Subtracting 24 once brings an hour back into 0 to 23 as long as start plus length
            // stays under 48 hours, which holds for the values this dialog writes.
            if (ehour >= 24) {
                ehour = ehour -24;
            }
            if (bhour >= 24) {
                bhour = bhour -24;
            }
            begin_hour.setText(""+bhour);
            begin_min.setText(""+s_bminute);
            end_hour.setText(""+ehour);
            end_min.setText(""+s_eminute);
            final int viewId = id;
            new CustomDialog(this).setTitle(title)
            .setView(inflater)
            .setCancelable(true)
            .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
                @Override
                public void onClick(CustomDialogInterface dialog, int which,
                        CharSequence result) {
                    int begin_h,begin_m,end_h,end_m;

                    // Every field must be non-empty before parsing; the checks that follow keep
                    // hours in 0 to 23 and minutes in 0 to 59.
                    if (begin_hour.getText().toString().isEmpty() || begin_min.getText().toString().isEmpty()
                            || end_hour.getText().toString().isEmpty() || end_min.getText().toString().isEmpty()){
                        AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_time_null));
                    } else {
                        begin_h = Integer.parseInt(begin_hour.getText().toString());
                        begin_m = Integer.parseInt(begin_min.getText().toString());
                        end_h = Integer.parseInt(end_hour.getText().toString());
                        end_m = Integer.parseInt(end_min.getText().toString());
                        if (begin_h > 23 || end_h > 23) {
                            AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_hour_err));
                        } else if (begin_m > 59 || end_m > 59){
                            AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_min_err));
                        } else if (begin_h == end_h && begin_m == end_m) {
                            AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_time_err));
                        } else {
                            int begin = begin_h*60 + begin_m;
                            int end = end_h*60 + end_m;
                            int last_minute;
                            // An end at or before the start wraps past midnight: 22:00 to 8:00
                            // gives 480 - 1320 + 1440 = 600 minutes.
                            if (end > begin) {
                                last_minute = end - begin;
                            } else {
                                last_minute = end - begin + 24*60;
                            }
                            // Only the edited period is stored in elec_stat_info, but both periods
                            // are sent to the library. The other period starts at this one's end
                            // and fills the rest of the day, so peak 1320 for 600 gives valley 480
                            // for 840. These values are at most 1440, so the short casts keep
                            // them.
                            if (viewId == R.id.electric_hight_time) {
                                aplug.elec_stat_info.peak_time.begin_minute = begin;
                                aplug.elec_stat_info.peak_time.last_minute = last_minute;
                                CLib.ClSaAirSetPeakTime (handle, (short)begin, (short)last_minute);
                                CLib.ClSaAirSetValleyTime (handle, (short)end, (short)(24*60-last_minute));
                            } else {
                                aplug.elec_stat_info.valley_time.begin_minute = begin;
                                aplug.elec_stat_info.valley_time.last_minute = last_minute;
                                CLib.ClSaAirSetValleyTime (handle, (short)begin, (short)last_minute);
                                CLib.ClSaAirSetPeakTime (handle, (short)end, (short)(24*60-last_minute));
                            }
                            // Dismissal happens only here, so after any validation toast the
                            // dialog stays open for the user to correct the fields.
                            dialog.dismiss();
                        }
                    }
                }
            })
            .setNegativeButton(getString(R.string.common_cancle), null)
            .show();
        }
    }

    public void set_price(int id) {
        if(null != aplug) {
            // Prices are stored as whole hundredths, and the field shows them divided by 100, so a
            // stored 85 appears as 0.85.
            final EditText et = new EditText((this));
            et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            et.setHint(getString(R.string.v3_electric_price_tip));
            et.addTextChangedListener(new EditTextWatcher(4));
            String title;
            if (id == R.id.electric_hight_price) {
                title = getString(R.string.v3_electric_hight_price);
                et.setText(""+aplug.elec_stat_info.peak_price/100f);
            } else {
                title = getString(R.string.v3_electric_low_price);
                et.setText(""+aplug.elec_stat_info.valley_price/100f);
            }
            final int viewId = id;
            new CustomDialog(this).setTitle(title)
            .setView(et)
            .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
                @Override
                public void onClick(CustomDialogInterface dialog, int which,
                        CharSequence result) {
                    String price = et.getText().toString();
                    // The label text puts the raw input in place of the X placeholder of the price
                    // string; it is built before validation but used only on success.
                    String str = getString(R.string.v3_electric_price);
                    String s = str.replace("X", price);
                    if (price.equals("")) {
                        AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_input_price));
                    } else {
                        float price_cent;
                        try {
                            // The decimal input is scaled to hundredths. Text that does not parse
                            // shows the same prompt as an empty field and leaves the dialog open.
                            price_cent = (float) (Double.parseDouble(et.getText().toString()) * 100);
                        } catch (NumberFormatException e) {
                            AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_input_price));
                            return;
                        }
                        // Anything above 1000 hundredths is refused, so 10 is the largest accepted
                        // price, and 12.5 (1250) shows the error toast.
                        if (price_cent > 1000) {
                            AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_price_err));
                        } else {
                            if (viewId == R.id.electric_hight_price) {
                                hight_price.setText(s);
                                // The int cast drops any fraction of a hundredth, so 0.855, which
                                // scales to about 85.5, is stored as 85.
                                aplug.elec_stat_info.peak_price = (int) price_cent;
                                CLib.ClSaAirSetPeakPrice(handle, aplug.elec_stat_info.peak_price);
                            } else {
                                low_price.setText(s);
                                aplug.elec_stat_info.valley_price = (int) price_cent;
                                CLib.ClSaAirSetValleyPrice(handle, aplug.elec_stat_info.valley_price);
                            }
                            dialog.dismiss();
                        }
                    }
                }
            })
            .setNegativeButton(getString(R.string.common_cancle), null)
            .show();
        }
    }
    public void get_electric_info() {
        // Phone users look the device up directly by handle. Otherwise the handle names a user and
        // that user's master device is used, and in that branch a failed user lookup leaves dev as
        // it was.
        if (isPhoneUser) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo info = UserManager.sharedUserManager().findUserByHandle(this.handle);
            if (info != null) {
                dev = info.getMasterDeviceInfo();
            }
        }
        if (dev != null) {
            aplug = dev.airPlug;
            if(null != aplug) {
                init_view();
            }
        }
    }
    public void init_view() {
        // position must be a valid index into both monthly arrays. Each counter is divided by 100
        // in integer arithmetic and then by 10 as a float, leaving one decimal: 12345 becomes 123
        // and then 12.3, shown with the kWh suffix.
        int low_num_f = aplug.elec_stat_info.month_valley[position];
        low_num_f /=100;
        int hight_num_f = aplug.elec_stat_info.month_peak[position];
        hight_num_f /=100;

        total_money.setText(""+aplug.get_price(position, 2));

        //用电时间
        hight_time.setText(aplug.get_time_str(true));
        low_time.setText(aplug.get_time_str(false));
        low_num.setText((low_num_f/10f)+getString(R.string.plug_kwh));
        hight_num.setText((hight_num_f/10f)+getString(R.string.plug_kwh));

        // Prices are shown as hundredths divided by 100 inside the X placeholder of the price
        // string, matching the edit dialog.
        low_price.setText(getString(R.string.v3_electric_price).replace("X", ((float)aplug.elec_stat_info.valley_price/100)+""));
        hight_price.setText(getString(R.string.v3_electric_price).replace("X", ((float)aplug.elec_stat_info.peak_price/100)+""));

        // The three money figures all come from get_price for the same month, with second argument
        // 2 for the total, 3 for peak and 4 for valley.
        low_money.setText(aplug.get_price(position, 4)+getString(R.string.v3_electric_rmb));
        hight_money.setText(aplug.get_price(position, 3)+getString(R.string.v3_electric_rmb));
    }
    @Override
    public void CallbackHandler(final int event, final int obj_handle, final int param) {
        // The event, object handle and parameter are logged before the base class handles the
        // event.
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,obj_handle,param));
        super.CallbackHandler(event, obj_handle, param);
        Log.Annotation.e("Recv a Handle  mesage, event = "+ event);
        // Events 4 and 1201 reread the device and redraw. Events 1204 and 1205 only show a success
        // toast. Events 1252 and 1253 show a failure toast and then reread and redraw. Other
        // events get only the base handling.
        switch (event) {
        case 4:
        case 1201:
            get_electric_info();
            break;
        case 1204:
        case 1205:
            AlertToast.showAlert(this, getString(R.string.common_success));
            break;
        case 1252:
        case 1253:
            AlertToast.showAlert(this, getString(R.string.common_fail));
            get_electric_info();
            break;
        default:
            break;
        }
    }
}
