/*
 * Shows one temperature and humidity sensor, found by the "handle" extra. It shows the current
 * temperature, humidity and battery icon, and a two-curve chart of stored history. refreshDevInfo
 * reloads the device object and takes its HmTempHumInfo private data, and refreshUI draws from
 * that data. History is requested once in onCreate. Library callbacks for the listed events rerun
 * the reload and redraw, and a title menu opens the device info page.
 */
package com.galmevo.rf.temphum;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmHistory;
import com.ixnezo.clib.HmTempHumInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.ixnezo.views.charts.ChartTemperHum;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 环境传感器控制页
 */
public class TemperHumControlActivity extends BaseActivity {

	/**
	 * The history array must hold exactly this many entries, or setChart leaves the chart
	 * untouched.
	 */
	private static final int HISTORY_MAX_MUN = 12;

	private static final byte CHART_TEMPER_DELTA = 1;
	private static final int CHART_Y_DESPS_HUM = 5;
	private static final int CHART_LINE_INDEX_TEMPER = 0;
	private static final int CHART_LINE_INDEX_HUM = 1;

	private Bundle Extras;
	private int handle;

	private View rel_show;
	private TextView tv_battery;
	private ImageView img_battery;
	private TextView txt_temper_unit;
	private TextView txt_temper; // 实时温度
	private TextView txt_hum; // 实时湿度
	private ImageView img_mid_line;

	private ChartTemperHum chartViewTemperHum;
	private int colorLineTemper;
	private int colorLineHum;

	/**
	 * Formats hours as two digits for the x-axis labels, for example 3 gives "03".
	 */
	private DecimalFormat nf = new DecimalFormat("00");
	private DevInfo devInfo = null;
	private HmTempHumInfo tempHumInfo;
	Obj obj;
	PopMenu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initRes();
		this.setContentView(R.layout.page_rf_temperhum);
		getExtraData();
		setTitle(getString(R.string.slave_rf_temperhum));
		// The page closes with an offline toast unless temperature data is present, so refreshUI
		// never runs with a null tempHumInfo here.
		if (!refreshDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			refreshUI();
		}
		CLib.ClRFDevQueryHistory(handle, 0);

		setTitleVisibility(true);
		setTitleMore();
	}

	private void initRes() {

		Resources resources = getResources();
		colorLineTemper = resources.getColor(R.color.hm_curve_temper);
		colorLineHum = resources.getColor(R.color.hm_curve_hum);
	}

	private void setTitleMore() {
		addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// The popup menu is built once on first tap and reused. Its single item is matched
				// by its localized title string.
				if(mMenu == null){
					mMenu = new PopMenu(TemperHumControlActivity.this);
					mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
					mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
	
						@Override
						public void onItemClick(String paramString) {
							if (getString(R.string.dev_info_title).equals(paramString)) {
								if (obj == null) {
									return;
								}
								DevInfo info = new DevInfo();
								info.is_slave = true;
								info.sn = obj.sn;
								info.handle = obj.handle;
								// Falls back to the serial number when the device has no name.
								info.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn) : obj.name;
								info.sub_type = obj.dev_info.sub_type;
								UIHelper.showEPlugDevInfoPage(TemperHumControlActivity.this, info);
							}
						}
					});
				}
				mMenu.show(paramView);
			}
		});
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		rel_show = findViewById(R.id.rel_show);
		tv_battery = (TextView) findViewById(R.id.tv_battery);
		img_battery = (ImageView) findViewById(R.id.img_battery);
		txt_temper = (TextView) findViewById(R.id.txt_temper);
		txt_hum = (TextView) findViewById(R.id.txt_hum);
		txt_temper_unit = (TextView) findViewById(R.id.txt_temper_unit);
		img_mid_line = (ImageView) findViewById(R.id.img_mid_line);

		chartViewTemperHum = (ChartTemperHum) findViewById(R.id.chart_temperhum);
		setChartStyle(chartViewTemperHum);

		setViewsByScreen();
	}

	private void setChartStyle(ChartTemperHum chartView) {
		chartView.setCurveCount(2);
	}

	/**
	 * Sizes the text from the screen. For example, a 1000 px usable height gives a 400 px chart
	 * and 112 px figures, and the divider becomes 1 dp wide and 56 px tall.
	 */
	private void setViewsByScreen() {
		int chart_height;

		int rootHeight = SystemInfo.getInstance().containerHeight - SystemInfo.getInstance().actionBarHeight;
		MyUtils.getGuideScreenWidth();

		chart_height = (int) (rootHeight * 0.4f);
		int temper_font_size = (int) (chart_height * 0.28f);
		txt_temper.setTextSize(MyUtils.px2dip(this, temper_font_size));
		txt_hum.setTextSize(MyUtils.px2dip(this, temper_font_size));

		int mid_flag_height = (int) (temper_font_size * 0.5f);
		setLayoutParams(MyUtils.dip2px(this, 1), mid_flag_height, img_mid_line);
	}

	/**
	 * Each view must already have layout params from its parent, because they are changed in place
	 * and set back.
	 */
	private void setLayoutParams(int width, int height, View... views) {
		for (View view : views) {
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.height = height;
			layoutParams.width = width;
			view.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns true only when tempHumInfo is set. That happens for a Slave whose rfdev is of type 8
	 * and carries private data; the field is not cleared when a later lookup fails.
	 */
	private boolean refreshDevInfo() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj instanceof Slave) {
			this.setTitle(WuDev.getWuDevName((Slave) obj));
		}

		if (obj != null && obj.dev_info != null) {
			this.devInfo = obj.dev_info;

			if (obj instanceof Slave) {
				Slave dev = (Slave) obj;
				if (dev != null && dev.rfdev != null) {
					if (dev.rfdev.dev_priv_data != null) {
						switch (dev.rfdev.dev_type) {
							case 8:
								this.tempHumInfo = (HmTempHumInfo) dev.rfdev.dev_priv_data;
								break;
						}
					}
				}
			}

		}
		checkStatus(0, handle, devInfo);

		return this.tempHumInfo != null;
	}

	private void refreshUI() {
		setTempDate();
		setHumDate();
		setBattery(tempHumInfo.battary);
		setChart();
	}

	private void setTempDate() {
		String szValue;
		
		// With support_temp100 the reading is in hundredths: 2356 becomes 23.56 before unit
		// conversion and formatting to one decimal place. A value of 0x7f blanks the text on
		// either path.
		if (tempHumInfo.support_temp100) {
			if (tempHumInfo.cur_temp100 == 0x7f) {
				txt_temper.setText("");
			} else {
				System.out.println("----hhh tempHumInfo.cur_temp100 : " + tempHumInfo.cur_temp100);
				szValue = MyUtils.getFormat(MyUtils.getDisplayTemp(this, (float) tempHumInfo.cur_temp100 / 100),1).toString();
				txt_temper.setText(szValue);
			}
		} else {
			txt_temper.setText(tempHumInfo.cur_temp == 0x7f ? "" : "" + MyUtils.getDisplayTemp(this, tempHumInfo.cur_temp));
		}
		// The unit label comes from a template whose "X" is replaced by the current unit string.
		txt_temper_unit.setText(getString(R.string.temp_unit_desp).replace("X", MyUtils.getTempUintString(this)));
	}

	private void setHumDate() {
		txt_hum.setText(tempHumInfo.cur_hum == 0x7f ? "" : "" + (int) tempHumInfo.cur_hum);
	}

	private void setChart() {

		byte temper[] = new byte[14];
		byte hum[] = new byte[14];
		String xDesps[] = new String[6];

		int curHour;
		Calendar c = Calendar.getInstance();
		// Six labels two hours apart, ending at the current hour. At 03:xx they are 17:00, 19:00,
		// 21:00, 23:00, 01:00 and 03:00, and adding 24 before the modulo keeps negative hours in
		// range.
		for (int i = 0; i < 6; i++) {
			curHour = c.get(Calendar.HOUR_OF_DAY) - i * 2;
			xDesps[6 - i - 1] = nf.format((curHour + 24) % 24) + ":00";
		}

		if (tempHumInfo.his_data == null || (tempHumInfo.his_data.length != HISTORY_MAX_MUN) || !tempHumInfo.is_history_data_valid)
			return;

		TemperRange range = setYleftDesp();
		// History entries 1 to 11 are written in reverse into chart slots 11 down to 1. Slots 0,
		// 12 and 13 always get 0x7f, and a null entry leaves its slot at 0.
		for (int i = 0; i < 14; i++) {
			if (i != 13 && i != 0 && i != 12) {
				HmHistory item = tempHumInfo.his_data[i];
				if (item != null) {
					if (item.temp != 127) {
						if (range != null)
							temper[HISTORY_MAX_MUN - i] = (byte) ((float) (item.temp - range.temper_min) * ((float) 100 / ((float) range.temper_range * 10)));
					} else {
						temper[HISTORY_MAX_MUN - i] = (byte) 0x7f;
					}
					if (item.hum != 127) {
						// Humidity above 100 is drawn at 100.
						if (item.hum > 100) {
							hum[HISTORY_MAX_MUN - i] = (byte) 100;
						} else
							hum[HISTORY_MAX_MUN - i] = item.hum;
					} else {
						hum[HISTORY_MAX_MUN - i] = (byte) 0x7f;
					}
				}
			} else {
				temper[i] = (byte) 0x7f;
				hum[i] = (byte) 0x7f;
			}
		}
		chartViewTemperHum.setData(CHART_LINE_INDEX_TEMPER, byte2float(temper));
		chartViewTemperHum.setData(CHART_LINE_INDEX_HUM, byte2float(hum));

		chartViewTemperHum.setXMainDesps(xDesps);
		chartViewTemperHum.setLanguage(language);
		chartViewTemperHum.invalidate();
	}

	// 设置y轴左边数据
	private TemperRange setYleftDesp() {
		byte temper_min = 100;
		byte temper_max = -100;

		for (int i = 1; i < tempHumInfo.his_data.length; i++) {
			if (tempHumInfo.his_data[i] != null) {
				byte temp = tempHumInfo.his_data[i].temp;
				if (temper_min >= temp && temp != 127) {
					temper_min = temp;
				}
				if (temper_max <= temp && temp != 127) {
					temper_max = temp;
				}
			}
		}
		temper_max += CHART_TEMPER_DELTA;
		temper_min = (byte) (Math.floor((byte) (temper_min - CHART_TEMPER_DELTA) / 10f) * 10);
		temper_max = (byte) (Math.ceil(temper_max / 10f) * 10);

		// With no usable reading, min stays 100 and max stays -100. These become 90 and -90 after
		// rounding, and this branch then substitutes -50..50.
		if (temper_min == 90 && temper_max == -90) {
			temper_min = -50;
			temper_max = 50;
		}

		// A tenth of the span, so range is at least 1 after the outward rounding. The five labels
		// sit at min plus 2, 4, 6, 8 and 10 ranges: 22, 24, 26, 28 and 30 for 20..30, so the top
		// label equals max.
		byte range = (byte) ((temper_max - temper_min) / 10);
		String desp[] = new String[5];
		for (int i = 0; i < 5; i++) {
			int yldesp = range * 2 * (i + 1) + temper_min;
			desp[i] = MyUtils.getDisplayTemp(this, yldesp) + MyUtils.getTempUintString(this);
		}
		chartViewTemperHum.setYLeftDesps(desp);

		TemperRange temperRange = new TemperRange();
		temperRange.temper_min = temper_min;
		temperRange.temper_max = temper_max;
		temperRange.temper_range = range;
		return temperRange;
	}

	public class TemperRange {
		byte temper_max;
		byte temper_min;
		byte temper_range;
	}

	private float[] byte2float(byte[] src) {

		float[] result = new float[src.length];
		for (int i = 0; i < src.length; i++) {
			result[i] = (float) src[i];
		}
		return result;
	}

	/**
	 * Only two specific codes show an icon (ds_power_0 or ds_power_4). Any other value hides it,
	 * and INVISIBLE keeps its layout space.
	 */
	private void setBattery(byte data) {
		if (data == (byte) 0x67) {
			img_battery.setImageResource(R.drawable.ds_power_0);
			img_battery.setVisibility(View.VISIBLE);
		} else if (data == (byte) 0x66) {
			img_battery.setImageResource(R.drawable.ds_power_4);
			img_battery.setVisibility(View.VISIBLE);
		} else {
			img_battery.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void CallbackHandler(final int event, final int obj_handle, final int callback_handle) {
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);

		// The listed events recheck status, reload the device and redraw only when temperature
		// data is present. Event 1298 shows a failure toast instead.
		switch (event) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				checkStatus(event, obj_handle, devInfo);
				boolean ok = refreshDevInfo();
				if (ok) {
					refreshUI();
				}
				break;

			case 1298: {
				AlertToast.showAlert(this, getString(R.string.common_fail));
			}
				break;
		}
	}
}
