/*
 * Describes a device handled through its AirPlug record, whose paired remote info (priv_rc) holds
 * TV and set-top box entries, each with a match flag. getSubDevInfo returns the airPlug object.
 * The list text and color branch on whether the set-top box is matched, and the slide actions
 * branch on whether either entry is matched. Power sends two remote keys: the TV key at once and
 * the set-top box key 1.5 seconds later. The type offers no electricity or timer API, reports a
 * fixed power state, and gives an open state that only mirrors online status.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PairRcInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class WuKongRcPanelDev extends WuDev {

	public WuKongRcPanelDev(int[] pids, ArrayList<String> sub_ids) {
		super(pids, sub_ids);
	}
	
	public WuKongRcPanelDev(int[] pids, int[][] sub_types, ArrayList<String> sub_fps) {
		super(pids, sub_types, sub_fps);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.equipment_type_tvbox;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.air_plug_rc_icon;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public int getCategory() {
		return CATEGORY_WUKONG;
	}
	
	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.tab_color_wukong_rc);
	}
	
	@Override
	public void gotoControlPage(BaseActivity act, Bundle bundle) {
		// The control panel opens only when the device is found by handle and has paired remote
		// info. Otherwise the call does nothing.
		int handle = bundle.getInt("handle");
		DevInfo dev = MyUtils.getDevByHandle(handle, act.isPhoneUser);
	    
	    if(dev != null &&dev.airPlug != null && dev.airPlug.priv_rc != null){
	    	UIHelper.showSTBPanel(act, bundle);
	    }
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity act, Bundle bundle) {
		
	}

	@Override
	public boolean checkData(DevInfo di) {
		if(di.airPlug != null)
			return true;
		else
			return false;
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context cxt, DevInfo di) {
		// When the superclass gives null, the whole text from getDevDescText is wrapped in one
		// span colored by getDevDescColor.
		SpannableStringBuilder ssb = super.getDevDescTextAndColor(cxt, di);
		
		if(ssb == null){
			StringBuffer sb = new StringBuffer();
			
			sb.append(getDevDescText(cxt, di));
			int s_len = sb.length();
			ssb = new SpannableStringBuilder(sb);
			int color = getDevDescColor(cxt, di);
			
	        ForegroundColorSpan span = new ForegroundColorSpan(color); 
	        ssb.setSpan(span, 0, s_len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
	        
		}
		
		return ssb;
	}
	
	@Override
	public int getDevDescColor(Context cxt, DevInfo _dev) {
		// 0 means no color has been chosen yet. Any state other than logged in and online leaves
		// it at 0, so getDevCommStatusColor supplies the resource id, which is only turned into a
		// color on the last line.
		int color_id = 0;

		if(_dev.is_login && _dev.is_online){
			// priv_rc is checked for null once airPlug is present. Green means the
			// set-top box is matched.
			if(_dev.airPlug != null && _dev.airPlug.priv_rc != null && _dev.airPlug.priv_rc.stb_info.is_matched)
				color_id = R.color.green;
			else
				color_id = R.color.read_gray;
		}
		
		if(color_id == 0)
			color_id = getDevCommStatusColor(_dev);
		
		return cxt.getResources().getColor(color_id);
	}
	
	@Override
	public String getDevDescText(Context cxt, DevInfo _dev) {
		String status_desc = null;
		// The not-matched text appears only for a logged-in, online device with airPlug whose
		// priv_rc is missing or whose set-top box is unmatched. The TV match flag plays no part
		// here.
		if(_dev != null && _dev.airPlug != null && _dev.is_login && _dev.is_online 
				&& (_dev.airPlug.priv_rc == null || !_dev.airPlug.priv_rc.stb_info.is_matched))
			status_desc = cxt.getString(R.string.airplug_rc_not_match);
		else
			status_desc = super.getDevDescText(cxt, _dev);
		
		return status_desc;
	}

	@Override
	public boolean isSubDevInfoValid(DevInfo di) {
		if(di == null)
			return false;
		else if(di.airPlug != null)
			return true;
		else
			return false;
	}

	@Override
	public Object getSubDevInfo(DevInfo di) {
		// Reuses the validity check, so a device without airPlug yields null. Otherwise the
		// AirPlug itself serves as the sub-device info.
		if(isSubDevInfoValid(di) == false)
			return null;
		else
			return di.airPlug;
	}

	@Override
	public ElecApi getElecApi(DevInfo di) {
		return null;
	}

	@Override
	public TimerApi getTimerApi(DevInfo di) {
		return null;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_wukong_rc;
	}

	@Override
	public boolean setPower(DevInfo di, boolean isOn) {
		// isOn is ignored, so the same two keys are sent for both on and off. False is returned
		// only when paired remote info is missing.
		if(di == null || di.airPlug == null || di.airPlug.priv_rc == null)
			return false;
		// handle and pri are held in finals so the delayed runnable can use them after this method
		// returns.
		final int handle = di.handle;    
	    final PairRcInfo pri = di.airPlug.priv_rc;
		
		// Key code 0 goes to the TV's d_id. Its result is not checked, so true is returned even if
		// this send fails.
		CLib.ClRcCtrlKey(di.handle, pri.tv_info.d_id, (byte)0);
		
		// send the set-top box key shortly after the TV key
		Handler hd = new Handler();
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the main thread. The delay is 1500 ms, and the key sent is code 12 to
		// the set-top box's d_id.
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				CLib.ClRcCtrlKey(handle, pri.stb_info.d_id, (byte)12);
			}
		}, 1500);
		
		return true;
	}

	@Override
	public void setPowerEffect(SoundUtls sound_util, boolean isOn) {
		// Plays sound 1 for both directions.
		sound_util.playSound(1);
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		// Always returns 2, the same value WuKongForCar returns when it has no car info.
		return 2;
	}

	@Override
	public BitSet getSlideActions(DevInfo dev) { 
     	BitSet bs;
    	// With airPlug, an offline or logged-out device gets only bit 10. Otherwise bit 10 is
    	// always set, and bit 5 is added when either the set-top box or the TV is matched; for
    	// example, online with only the TV matched gives {5, 10}. Without airPlug the superclass
    	// decides.
    	if(dev.airPlug != null){
    		bs = new BitSet();
    		if(!dev.is_online || !dev.is_login){
    	    	bs.set(10);
    			return bs;
    		}
    		AirPlug plug = dev.airPlug;
    		if(plug != null && plug.priv_rc != null){
    			if(plug.priv_rc.stb_info.is_matched || plug.priv_rc.tv_info.is_matched)
    				bs.set(5);
    		}
        	bs.set(10);
    	}else
    		bs = super.getSlideActions(dev);
		return bs;
	}
	
	@Override
	public boolean isSupportGroup() 
	{
		return false;
	}

	@Override
	public WuGroup getDevGroup() 
	{
		return WuGroup.GROUP_AIRPLUG_PANEL;
	}

	@Override
	public int getGroupNameRid() 
	{
		return R.string.slave_wukong_enhance;
	}

	@Override
	public int getGroupIconRid() 
	{
		return R.drawable.group_icon_wukong_enh;
	}

	@Override
	public int getDevIconNewRid() 
	{
		return R.drawable.dev_icon_wukong_panel;
	}

	@Override
	public int getDevBigIconNewRid() 
	{
		return R.drawable.dev_icon_wukong_panel;
	}

	@Override
	public boolean isDevOpen(DevInfo dev) 
	{
		// Reports open whenever the device is online, without any power reading.
		if (dev != null && dev.isDevOnline()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean isPower) 
	{
		// Sends nothing and ignores isPower. Success only means the device exists and is online.
		if (dev != null && dev.isDevOnline()) {
			return true;
		}
		return false;
	}

	@Override
	public int getDevAttribute() 
	{
		return DEV_ATTR_NONE;
	}

	//点击组详情
	@Override
	public boolean gotoGroupControlPage(BaseActivity act, DevInfo groupDev, Bundle bundle) {
		// The group page is always WuKongActivity, whatever the pan type, unlike WuKongForCar.
		gotoSpecificPage(act, bundle, WuKongActivity.class);
		return true;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_IGNORE_CNT;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}

	private boolean isWindowAirplug(DevInfo dev) {
		AirPlug plug = null;
		if (dev != null && dev.airPlug != null) {
			plug = dev.airPlug;
		}
		return (plug != null) && (plug.current_pan_type == 1);
	}
}
