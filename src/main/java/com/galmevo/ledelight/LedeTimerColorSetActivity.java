/*
 * Lets the user set a timer's color and brightness on a LightPanelView, starting from the r, g, b,
 * l, action and cold extras. Panel callbacks update the fields, and saveResult sends them back
 * under the same keys with RESULT_OK when the user leaves by the title back button or the system
 * back key.
 */
package com.galmevo.ledelight;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LedeTimerColorSetActivity extends BaseActivity{
	LightPanelView lpView;
	int red,green,blue,lightValue;
	/**
	 * 0 after panel mode 1 and 1 after mode 2 or 3; an incoming 1 opens the panel in mode 3.
	 */
	int action;
	private int cold;
	private int modeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		lpView = new LightPanelView(this);
		setContentView(lpView);
		setImmerseStyle(true);
		setTitleVisibility(true);
		setTitleBackgroudColor(0);
		this.setStatusErrFullScreenEnabled(true);
		setTitle(getString(R.string.lede_timer_set_color_title));
		
		Intent intent = getIntent();
		// The launching intent must carry extras, since getInt is called on them directly.
		Bundle data = intent.getExtras();
		red = data.getInt("r");
		green = data.getInt("g");
		blue = data.getInt("b");
		lightValue = data.getInt("l");
		action = data.getInt("action");
		cold = data.getInt("cold");
		modeId  = data.getInt("modeId");
		modeId = 0;
		initViewClickListener();
		lpView.setRgbValue(Color.rgb(red, green, blue));
		lpView.setLightValue(lightValue);
		if(action==1){
			lpView.setModeStatus(3);
		}
		lpView.postRefreshView();
	}
	
	@Override
	protected void onBackBtnClick()
	{
		// The result is set before the parent handles back, so it is in place when the screen
		// closes.
		saveResult();
		super.onBackBtnClick();
	}
	
	@Override
	public void onBackPressed() 
	{
		saveResult();
		super.onBackPressed();
	}
	
	private void saveResult()
	{
		Intent intent =  new Intent();
		intent.putExtra("r", red);
		intent.putExtra("g", green);
		intent.putExtra("b", blue);
		intent.putExtra("l", lightValue);
		intent.putExtra("cold", cold);
		intent.putExtra("action", action);
		intent.putExtra("modeId",modeId);
		setResult(RESULT_OK, intent);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		lpView.isSupportPowerSet = false;
		// The panel is set with no power control, extra mode 3, and quick brightness labels 20%,
		// 50% and 100%.
		lpView.supportExtraMode = 3;
		lpView.setQuickCtrlDesc("20%", "50%", "100%");

		
		Resources res = getResources();
		Drawable drawable = res.getDrawable(R.drawable.rf_light_value);
		lpView.setLeftModeDrawable(drawable);
		
		lpView.isLeftNotAlwaysEnable = true;
	}

	@Override
    protected void onResume() {
        super.onResume();
    }
	
	private void initViewClickListener() {
		lpView.setPanelClickListener(new LightPanelView.LightPanelClickListener() {
			@Override
			public void onClickSwitchPanel(LightPanelView lightPanel, int mode) {
				if(mode==1){
					action = 0;
				}else if(mode==3){
					action = 1;
					lightPanel.setInnerProgressVisible(true);
				}else if(mode==2){
					action =1;
				}
				lpView.setModeStatus(mode);
				lpView.refreshView();
			}

			@Override
			public void onCtrlRGBColor(LightPanelView lightPanel, int rgb, boolean isTouchUp) {
				red = Color.red(rgb);
				green = Color.green(rgb);
				blue = Color.blue(rgb);
			}
			
			@Override
			public void onLightValueChange(LightPanelView lightPanel, int v, boolean isTouchUp) {
				lightValue = v;
			}
			
			@Override
			public void onClickLightMode(LightPanelView lightLanel,
					int selectIndex) {
				lightLanel.setColourTempValueSelected(selectIndex);
				// The slider only moves for a non-zero preset, but lightValue takes the preset
				// even when it is 0.
				int value = lightLanel.getLightValueScale(selectIndex);
				if (value != 0) {
					lightLanel.setLightValue(value);
				}
				lightValue = value;
			}

			@Override
			public void onClickPowerLeft(LightPanelView lightPanel) {
				// The left power button flips the panel's inner progress display.
				lightPanel.setInnerProgressOpposed();
			}

			@Override
			public void onChangeCtrlColdValue(LightPanelView lightPanel, int value, boolean isTouchUp) {
			}

			@Override
			public void onClickPower(LightPanelView lightLanel, int defPowerState) {
			}
		});
	}
}
