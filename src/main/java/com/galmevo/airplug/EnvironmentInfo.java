/*
 * Shows the weather and air readings that CLib reports for one device handle, which comes from the
 * launching intent. initEnv pulls a fresh EnvMonitorInfo and fills the views. It runs on every
 * onStart and again when CallbackHandler gets message 30, so the screen refreshes both on return
 * from the location picker and on incoming events. Tapping the place icon opens
 * EnvironmentLocation with the same handle. If CLib has no info for the handle, the activity shows
 * a toast and closes itself.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

public class EnvironmentInfo extends BaseActivity {

	/**
	 * Latest snapshot from CLib, replaced on each initEnv call; setWeatherBg reads its weather
	 * text, so it must be set before that call.
	 */
	private EnvMonitorInfo env_info;
	/**
	 * Device handle from the "handle" extra; it is used for every CLib lookup and forwarded
	 * unchanged to EnvironmentLocation.
	 */
	private int handle;
	private TextView text_temp,text_temp_con,text_city;
	private TextView text_title_humidity,text_title_aqi,text_title_pm25;
	private TextView text_humidity_quality,text_aqi_quality,text_pm25_quality;
	private ImageView water_incon;
	private TextView text_env_up_time;

	/**
	 * Looks up the views that initEnv fills. Only the place icon is registered for clicks, and
	 * those clicks reach baseViewOnClickListerCallBack.
	 */
	@Override
	protected void initSubView() {
		text_temp = (TextView)findViewById(R.id.text_temp);
		text_temp_con = (TextView)findViewById(R.id.text_temp_con);
		text_city = (TextView)findViewById(R.id.text_city);
		water_incon = (ImageView)findViewById(R.id.water_incon);
		text_title_humidity = (TextView)findViewById(R.id.text_title_humidity);
		text_title_aqi = (TextView)findViewById(R.id.text_title_aqi);
		text_title_pm25 = (TextView)findViewById(R.id.text_title_pm25);
		text_humidity_quality = (TextView)findViewById(R.id.text_humidity_quality);
		text_aqi_quality = (TextView)findViewById(R.id.text_aqi_quality);
		text_pm25_quality = (TextView)findViewById(R.id.text_pm25_quality);
		text_env_up_time = (TextView)findViewById(R.id.text_env_up_time);
		
		View myRoundViewPlace = findViewById(R.id.place_incon);
		setSubViewOnClickListener(myRoundViewPlace);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// A null view is ignored; any id other than the place icon does nothing.
		if (v == null)
			return;
		switch (v.getId()) {
		case R.id.place_incon:
			onClickSetLocation(v);
			break;
		default:
			break;
		}
	}
	
	public void onClickSetLocation(View v)
	{
		Intent intent = new Intent(this, EnvironmentLocation.class);
		// EnvironmentLocation reads this same "handle" key, so both screens act on one device.
		intent.putExtra("handle",handle);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.environment_info);
		setTitleVisibility(true);
		setTitle(getString(R.string.env_info));
		// A missing extra gives 0, which is then passed to CLib as the handle.
		handle = getIntent().getIntExtra("handle", 0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloading here rather than in onCreate refreshes the data every time the activity
		// becomes visible again, for example after a city is picked in EnvironmentLocation.
		initEnv();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	/**
	 * Reads the monitor info once and fills the weather part and the air part independently, each
	 * gated by its own done flag; a null result ends the activity.
	 */
	public void initEnv()
	{
		env_info = CLib.ClEnvMonitorGetInfo(handle);
		if(env_info != null)
		{
			text_city.setText(env_info.city);
			// Weather counts as present only when the fetch is done and an update time string is
			// non-empty; otherwise only the placeholder text is set and the weather icon keeps its
			// previous background.
			if(env_info.get_weather_done && env_info.weather_up_time != null && !env_info.weather_up_time.isEmpty())
			{
			
				text_temp.setText(MyUtils.getDisplayTemp(this, env_info.temperature)+MyUtils.getTempUintString(this));
				text_temp_con.setText(env_info.weather+"\n"+getString(R.string.env_up_time)+env_info.weather_up_time);
				setWeatherBg();
			}
			else
			{
				text_temp.setText(getString(R.string.env_no_weather_info));
			}
			
		
			
			// When air data is missing, the three headline values show a fixed string and the
			// quality lines keep whatever text they had.
			if(env_info.get_air_done)
			{
				text_title_humidity.setText(env_info.humidity+"%");
				text_title_aqi.setText(env_info.aqi+"");
				text_title_pm25.setText(env_info.pm25+"");
			
				// Html.fromHtml turns the font tags built by the level helpers into colored spans.
				text_aqi_quality.setText(Html.fromHtml(getString(R.string.env_aqi)+getAqiLevel(env_info.air_quality)));
				text_humidity_quality.setText(Html.fromHtml( getString(R.string.env_humidity)+getHunLevel(env_info.humidity)));
				text_pm25_quality.setText(Html.fromHtml(getString(R.string.env_pm25)+getPmLevel(env_info.pm25)));
				// An empty or null AQI time leaves the old update-time text in place.
				if(env_info.aqi_up_time != null && !env_info.aqi_up_time.isEmpty())
				{
					text_env_up_time.setText(getString(R.string.env_up_time)+env_info.aqi_up_time);
				}
			}
			else
			{
				text_title_humidity.setText(getString(R.string.common_product));
				text_title_aqi.setText(getString(R.string.common_product));
				text_title_pm25.setText(getString(R.string.common_product));
			}
		}
		else
		{
			// The toast comes before finish so the user sees why the screen closed.
			AlertToast.showAlert(this, getString(R.string.env_no_weather_info));
			finish();
		}
	}
	/**
	 * Colors the quality label by matching it against localized level strings: the two best levels
	 * are green, the three middle ones orange, the worst red. An unmatched label is returned
	 * unchanged without color. air_quality must be non-null because equals is called on it.
	 */
	private String getAqiLevel(String air_quality) {
		String str = air_quality;
		if(air_quality.equals(getString(R.string.env_aqi_better)) || air_quality.equals(getString(R.string.env_aqi_good)))
		{
			str = "<font color='green'>"+air_quality+"</font>";
		}
		else if(air_quality.equals(getString(R.string.env_aqi_hight)) || air_quality.equals(getString(R.string.env_aqi_center)) ||
				air_quality.equals(getString(R.string.env_aqi_light)))
		{
			str = "<font color='#ffa200'>"+air_quality+"</font>";
		}
		else if(air_quality.equals(getString(R.string.env_aqi_dark)))
		{
			str = "<font color='red'>"+air_quality+"</font>";
		}
		return str;
	}
	/**
	 * Maps a PM2.5 value to a colored level: below 35 good, below 75 better, below 115 light,
	 * below 150 center, below 250 high, otherwise dark. For example, 80 fails the first two checks
	 * and passes 75 to 114, giving the orange light label. Negative values fall into the first
	 * band.
	 */
	private String getPmLevel(int pm25)
	{
		String temp = "";
		if(pm25 < 35)
		{
			temp = "<font color='green'>"+getString(R.string.env_aqi_good)+"</font>";
		}
		else if(pm25 >=35 && pm25<75)
		{
			temp = "<font color='green'>"+getString(R.string.env_aqi_better)+"</font>";
		}
		else if(pm25 >=75 && pm25<115)
		{
			temp = "<font color='#ffa200'>"+getString(R.string.env_aqi_light)+"</font>";
		}
		else if(pm25 >=115 && pm25<150)
		{
			temp = "<font color='#ffa200'>"+getString(R.string.env_aqi_center)+"</font>";
		}
		else if(pm25 >=150 && pm25<250)
		{
			temp = "<font color='red'>"+getString(R.string.env_aqi_hight)+"</font>";
		}
		else if(pm25 >=250 )
		{
			temp = "<font color='red'>"+getString(R.string.env_aqi_dark)+"</font>";
		}
		return temp;
	}

	/**
	 * Below 40 is dry and orange, 40 to 55 comfortable and green, anything higher humid and
	 * orange. For example, 38 gives dry, 50 comfortable and 60 humid.
	 */
	private String getHunLevel(int humidity)
	{
		String str= "";
		if(humidity <40)
		{
			str =	"<font color='#ffa200'>"+getString(R.string.env_humidity_dry)+"</font>";
		}
		else if(humidity >=35&& humidity <=55)
		{
			str =	"<font color='green'>"+getString(R.string.env_humidity_confutable)+"</font>";
		}
		else
		{
			str =	"<font color='#ffa200'>"+getString(R.string.env_humidity_hum)+"</font>";
		}
			
		return str;
		
	}
	
	/**
	 * Picks the icon from the first keyword found in the weather text, in the order listed, so an
	 * earlier keyword wins when the text contains several. No match leaves the background
	 * unchanged. The weather text must be non-null.
	 */
	private void setWeatherBg()
	{
		String weather = env_info.weather;
		if(weather.contains(getString(R.string.env_snow)))
		{
			water_incon.setBackgroundResource(R.drawable.env_snow);
		}
		else if(weather.contains(getString(R.string.env_thunder)))
		{
			water_incon.setBackgroundResource(R.drawable.env_thunder_rain);
		}
		else if(weather.contains(getString(R.string.env_rain)))
		{
			water_incon.setBackgroundResource(R.drawable.env_rain);
		}
		else if(weather.contains(getString(R.string.env_cloudy)))
		{
			water_incon.setBackgroundResource(R.drawable.env_cloudy );
		}
		else if(weather.contains(getString(R.string.env_sunshine_cloudy)))
		{
			water_incon.setBackgroundResource(R.drawable.env_sunshine_cloudy );
		}
		else if(weather.contains(getString(R.string.env_sunshine)))
		{
			water_incon.setBackgroundResource(R.drawable.env_sunshine );
		}
	
	}

	/**
	 * Every event is logged after the base handling; only message 30 reloads the display.
	 */
	@Override
	public void CallbackHandler(int msg, int obj_handle, int callback_handle) {
		super.CallbackHandler(msg, obj_handle, callback_handle);
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", msg, obj_handle,
				callback_handle));
		switch (msg) {
		case 30:
			{
				initEnv();
			}
			break;
		default:
			break;
		}
	}

}
