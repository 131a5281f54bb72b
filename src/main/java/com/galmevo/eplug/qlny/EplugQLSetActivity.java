/*
 * Lists three device settings for a handle: a temperature range, closing when off line, and a
 * temperature threshold alarm. Each row has an icon, a title, a description and an enable
 * checkbox; the alarm row shows an arrow instead of its checkbox. Tapping a checkbox sends the
 * opposite of the cached flag to the device and leaves the cached object unchanged. The checkbox
 * shows the device's reported value again after event 4 triggers refreshData. Tapping the range
 * row or the alarm row opens the detail page with SET_TYPE_TEMPER or SET_TYPE_ALARM. Tapping the
 * alarm description opens the alarm detail page.
 */
package com.galmevo.eplug.qlny;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.EPlugQLDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class EplugQLSetActivity extends BaseActivity {

	private Bundle Extras;
	private DevInfo dev;
    private int handle;
    private EplugOEMInfo eplugOEMInfo;
    /**
     * Passed to the detail page as its set type; EplugQLSetDetailActivity switches on these two
     * values.
     */
    public static final int SET_TYPE_TEMPER = 1;
    public static final int SET_TYPE_ALARM = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qlxny_page_set);
		Extras = getIntent().getExtras();
		if (Extras != null)
        {
			handle = Extras.getInt("handle", 0);
        }
		setTitleVisibility(false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
	}
	 private void refreshData(){
		 // Re-read on every onStart and on each event 4 for this handle.
		 eplugOEMInfo =EPlugQLDev.getEplugOemInfo(isPhoneUser, handle);
		 setEplugShow();
	 }
	 
	private void setEplugShow() {
		if (eplugOEMInfo != null) {
			// When the cached object is null, the checkboxes keep whatever state they already
			// show.
			cb_temper.setChecked(eplugOEMInfo.range_enable);
			cb_safe.setChecked(eplugOEMInfo.off_line_close_enable);
			cb_alarm.setChecked(eplugOEMInfo.temp_threshold_enable);
		}
	}
	
	private TextView txt_title_temper, txt_title_safe, txt_title_alarm,
	txt_temper_desp, txt_safe_desp, txt_alarm_desp;
	private ImageView img_set_temper, img_set_safe, img_set_alarm, img_set_arrow;
	private CheckBox cb_temper, cb_safe, cb_alarm;
	private View view_temper, view_safe, view_alarm;
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		view_temper = (View)findViewById(R.id.ql_set_temper);
		// Each row uses the same child ids, so every lookup is scoped to its row view rather than
		// the whole activity.
		img_set_temper = (ImageView)view_temper.findViewById(R.id.img_set);
		txt_title_temper = (TextView)view_temper.findViewById(R.id.txt_title);
		txt_temper_desp = (TextView)view_temper.findViewById(R.id.txt_set_desp);
		cb_temper = (CheckBox)view_temper.findViewById(R.id.checkbox_set);
		
		view_safe = (View)findViewById(R.id.ql_set_safe);
		img_set_safe = (ImageView)view_safe.findViewById(R.id.img_set);
		txt_title_safe = (TextView)view_safe.findViewById(R.id.txt_title);
		txt_safe_desp = (TextView)view_safe.findViewById(R.id.txt_set_desp);
		cb_safe = (CheckBox)view_safe.findViewById(R.id.checkbox_set);
		
		view_alarm = (View)findViewById(R.id.ql_set_alarm);
		img_set_alarm = (ImageView)view_alarm.findViewById(R.id.img_set);
		txt_title_alarm = (TextView)view_alarm.findViewById(R.id.txt_title);
		txt_alarm_desp = (TextView)view_alarm.findViewById(R.id.txt_set_desp);
		cb_alarm = (CheckBox)view_alarm.findViewById(R.id.checkbox_set);
		img_set_arrow = (ImageView)view_alarm.findViewById(R.id.img_set_arrow);
		
		// Fills the fixed icons and texts before listeners and styles are attached.
		setViewsShow();
		
		// view_safe is not passed, so the safe row has no detail page; only its checkbox responds.
		setOnClickListner(view_temper, view_alarm, cb_temper, cb_safe, cb_alarm, txt_alarm_desp);
		setItemsStyle(view_temper, view_safe, view_alarm);
		
	}
	
	private void setItemsStyle(View... views) {

		for(View v : views) {
			AppStyleManager.setMenuItemClickSelectorStyle(this, v);
		}		
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Every action waits until device state has been loaded at least once.
		if (eplugOEMInfo != null) {
			if (v==view_temper) {
				UIHelper.showEPlugOemSetDetailPage(this, handle, SET_TYPE_TEMPER);
			}else if(v==view_alarm){
				UIHelper.showEPlugOemSetDetailPage(this, handle,SET_TYPE_ALARM);
			}else if(v==cb_temper){
				// Sends the toggled enable flag with the current bounds unchanged, max before min,
				// the same order the detail page uses.
				EplugOEMInfo.EoSetTempRange(handle, !eplugOEMInfo.range_enable, eplugOEMInfo.range_max_temp, eplugOEMInfo.range_min_temp);
			}else if(v==cb_safe){
				EplugOEMInfo.EoSetOffLineCloseEnable(handle, !eplugOEMInfo.off_line_close_enable);
			}else if(v==cb_alarm){
				// Only the enable flag changes; the stored threshold value is sent back as is.
				EplugOEMInfo.EoSetThreshold(handle, !eplugOEMInfo.temp_threshold_enable, eplugOEMInfo.temp_threshold_value);
			}else if(v==txt_alarm_desp){
				UIHelper.showEPlugOemAlarmDetailPage(this, handle);
			}
		}
	}
	
	private void setViewsShow(){
		img_set_temper.setImageResource(R.drawable.eplug_oem_frezz);
		txt_title_temper.setText(getString(R.string.ql_set_freez));
		txt_temper_desp.setText(getString(R.string.ql_set_freez_desp));
		
		img_set_safe.setImageResource(R.drawable.eplug_oem_safe);
		txt_title_safe.setText(getString(R.string.ql_set_safe));
		txt_safe_desp.setText(getString(R.string.ql_set_safe_desp));
		
		img_set_alarm.setImageResource(R.drawable.eplug_oem_alarm);
		txt_title_alarm.setText(getString(R.string.ql_set_alarm));
		// The alarm row is edited on the detail page, so its checkbox is hidden and an arrow is
		// shown.
		cb_alarm.setVisibility(View.GONE);
		img_set_arrow.setVisibility(View.VISIBLE);
		
		setImgMaincolor(img_set_temper, img_set_safe, img_set_alarm);
		
		//末尾的“报警历史记录”六个字使用报警字体颜色 R.color.alarm_font
		StringBuffer buffer = new StringBuffer();
		buffer.append(getString(R.string.ql_set_alarm_desp) + " 报警历史记录");
		// With a prefix of n characters, the buffer holds n + 7 characters (a space plus six), so
		// the span [n+1, n+7) skips the space.
		int index = buffer.length();
		SpannableStringBuilder builder = new SpannableStringBuilder(buffer);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.alarm_font)), index-6, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_alarm_desp.setText(builder);
	}
	
	private void setImgMaincolor(ImageView... imgs) {

		for(ImageView img : imgs) {
			// Tints every given icon with the shared main_color.
			img.setColorFilter(main_color);
		}
	}

	@Override
	protected void CallbackHandler(int event, int devHandle, int errNo) {
		super.CallbackHandler(event, devHandle, errNo);
		if (devHandle == handle) {
			System.out.println("---event: " + event);
			switch (event) {
			case 4:
				refreshData();
				break;
			case 1297:
				AlertToast.showAlert(this, "操作成功");
				break;
			case 1298:
				AlertToast.showAlert(this, "操作失败");
				break;

			default:
				break;
			}
		}
	}
}
