/*
 * Adapts a networked tea kettle to the generic WuDev device contract and supplies static helpers
 * for its screens. Instance overrides report fixed capabilities: power and open toggles do nothing
 * and return false, groups and linkage are unsupported, and control opens TeapotTabActivity. The
 * device-list status line and its color come from the DevInfo's network, login, online and error
 * state plus the QianpaTeaInfo held in com_udp_info.device_info. Static helpers find a kettle's
 * DevInfo by handle, turn its mode flags into status text, and build the scene grid. Built-in
 * scenes numbered from 1 follow the tea_scene_defualts array and the getImgRes icon list, while
 * custom scenes use ids of 5000 and above and carry their own names and parameters.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.QianPaTeaSceneparam;
import com.ixnezo.clib.QianpaTeaInfo;
import com.ixnezo.clib.QianpaTeaSenceItem;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.upperclass.GridItem;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.teapot.qianpa.TeapotTabActivity;

import java.util.ArrayList;

public class TeapotQpDev extends WuDev{
	
	public static String[] SCENES_DEFUALT_IMG_DESPS = null;
	
	
	public TeapotQpDev(int subids[], ArrayList<String> names) {
		super(subids, names);
	}
	
	public TeapotQpDev( int typeids[], int[][] subids,  ArrayList<String> names) {
		super(typeids, subids, names);
	}
	
	@Override
	public int getGroupTitleRid() {
		return R.string.slave_tea_qianpa;
	}

	
	@Override
	public int getDevIconRid() {
		return R.drawable.dev_teapot;
	}

	@Override
	public int getDevIconNewRid() {
		return 0;
	}
	
	
	public int getDevBigIconNewRid(){
		return 0;
	}
	
	public int getUpgradeTipRid () {
		return R.string.v3_dev_upgrate_desc;
	}

/***********换页跳转*************************/
	@Override
	public void gotoControlPage(BaseActivity activity, Bundle data) {
		// Copies everything in data into the intent unchanged, so TeapotTabActivity receives the
		// same extras the caller was given.
		Intent intent = new Intent();
		intent.putExtras(data);
		intent.setClass(activity, TeapotTabActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public void gotoSmartconfigNextPage(BaseActivity activity, Bundle data) {
		// Writes into the caller's own Bundle, so data still carries class_name and slave_dev_name
		// after return. EplugModInfoActivity gets TeapotTabActivity's fully qualified name under
		// class_name.
		data.putString("class_name", TeapotTabActivity.class.getName());
		data.putString("slave_dev_name", activity.getString(R.string.slave_chiffo));
		Intent intent = new Intent(activity, EplugModInfoActivity.class);
		intent.putExtras(data);
		activity.startActivity(intent);
	}

	/************判断设备数据是否有效**********/
	@Override
	public boolean checkData(DevInfo dev_info) {
		// Device data counts as valid only when the inherited getSubDevInfo finds kettle details
		// for this DevInfo; getDevDescColor uses the same lookup.
		return getSubDevInfo(dev_info) != null;
	}

	/*********************** 设备状态属性  *****************************/
	@Override
	public int getPowerStat(DevInfo dev_info) {
		// Reports the same power state code for every device, whatever dev_info holds; setPower
		// below changes nothing and returns false.
		return 2;
	}
	
	@Override
	public boolean setPower(DevInfo dev_info, boolean flag) {
		return false;
	}
	
	
	public boolean isSupportGroup() {
		return false;
	}
	
	public WuGroup getDevGroup() {
		return null;
	}

	@Override
	public int getGroupIconRid() {
		return 0;
	}

	@Override
	public int getGroupNameRid() {
		return 0;
	}

	@Override
	public boolean isDevOpen(DevInfo dev_info) {
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo devinfo, boolean bOpen) {
		
		return false;
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_NONE;
	}
	
	
	public boolean isSubDevInfoValid(DevInfo dev_info) {
		// Only a null check; unlike checkData, the kettle payload is not inspected here.
		return dev_info != null;
	}
	
	
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev_info,
			Bundle data) {
		return false;
	}
	
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo info){
		// A non-null result from the parent is returned unchanged. Only when it returns null is
		// the text built here from getDevDescText and colored over its full length; for example, a
		// 6-character status gets one span from 0 to 6.
		SpannableStringBuilder builder = super.getDevDescTextAndColor(ctx, info);
		if (builder == null){
			StringBuffer strBuffer = new StringBuffer();
			String desp = getDevDescText(ctx, info);
			strBuffer.append(desp);
			int len = strBuffer.length();
			builder = new SpannableStringBuilder(strBuffer);
			int color = getDevDescColor(ctx, info);
			builder.setSpan(new ForegroundColorSpan(color), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
	
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev_info){
		//无网络或出错：警告色；在线：绿色文字；离线：灰色文字
		Resources rs = ctx.getResources();
		int normal_color = rs.getColor(R.color.read_gray);
		int warn_color = rs.getColor(R.color.air_plug_list_statu_warn);
		int desp_color = warn_color;
		int ok_color = rs.getColor(R.color.green);
		int on_color = ok_color;
		// With no network (netState -1), the warning color is returned before dev_info is looked
		// at, so even an online device shows as a warning.
		if (SystemInfo.getInstance().netState == -1)
			return warn_color;
		// A last_err of 0 or above 14 counts as no error. Values 1 through 14, negative values and
		// a null dev_info all fall to the warning color. For example, last_err 15 with login and
		// online gives green, while last_err 3 gives the warning color.
		if (dev_info != null && (dev_info.last_err == 0 || dev_info.last_err > 14)) {
			if (dev_info.is_login && dev_info.is_online) {
				// ok_color and on_color are the same green, so a logged-in online kettle shows
				// green whether cur_onof is set or not, and also when the lookup returns null.
				QianpaTeaInfo teaInfo = (QianpaTeaInfo)getSubDevInfo(dev_info);
				if (teaInfo != null && teaInfo.cur_onof) {
					desp_color = ok_color;
				}else {
					desp_color = on_color;
				}
			}else {
				// Not logged in, or not online: gray text.
				desp_color = normal_color;
			}
		}else {
			desp_color = warn_color;
		}
		return desp_color;
	}
	
	
	/**
	 * setCurStates is called before the mode_is_* flags are read. Checks run in priority order:
	 * add water, then heat, then keep warm, with boil and disinfect treated alike. The first match
	 * picks the text, and a null teaInfo or no active phase gives an empty string.
	 */
	public static String getCurStateDesp(QianpaTeaInfo teaInfo){
		String desp = "";
		Context ctx = CLibApplication.getAppContext();
		Resources rs = ctx.getResources();
		if (teaInfo != null) {
			teaInfo.setCurStates();
			if (teaInfo.mode_is_boil_add_water || teaInfo.mode_is_disinfect_add_water){
				desp = rs.getString(R.string.tea_state_add);
			}else if (teaInfo.mode_is_boil_heat_water || teaInfo.mode_is_disinfect_heat_water){
				desp = rs.getString(R.string.tea_state_heat);
			}else if (teaInfo.mode_is_boil_thermal_water || teaInfo.mode_is_disinfect_thermal_water){
				desp = rs.getString(R.string.tea_state_save);
			}
		}
		return desp;
	}
	
	/**
	 * Unlike the one-argument form, text is built only when both cur_onof and mode_is_on hold;
	 * otherwise the power-down string is returned. Each active phase adds its label with the
	 * suffix 中, and later labels are joined with a leading space. So with add-water off and boil
	 * heat on, the result starts with a space. With isFirstOnly set, the method returns right
	 * after the first label is appended.
	 */
	public static String getCurStateDesp(QianpaTeaInfo teaInfo, boolean isFirstOnly){
		String desp = "";
		StringBuffer strBuffer = new StringBuffer();
		Context ctx = CLibApplication.getAppContext();
		Resources rs = ctx.getResources();
		if (teaInfo != null) {
			teaInfo.setCurStates();
			if (teaInfo.cur_onof && teaInfo.mode_is_on) {
				if (teaInfo.mode_is_boil_add_water){
					strBuffer = strBuffer.append(rs.getString(R.string.tea_img_tap_addwater_shuihu)+"中");
					if (isFirstOnly) return strBuffer.toString();
				}else if (teaInfo.mode_is_disinfect_add_water){
					strBuffer = strBuffer.append(rs.getString(R.string.tea_img_tap_addwater_xiaodu)+"中");
					if (isFirstOnly) return strBuffer.toString();
				}
				
				// Boil and disinfect add-water above exclude each other through else-if, but from
				// here each check is an independent if, so labels combine. For example, boil
				// add-water plus disinfect heat with isFirstOnly false yields two labels separated
				// by one space.
				if (teaInfo.mode_is_boil_heat_water){
					strBuffer.append(" ").append(rs.getString(R.string.tea_img_zhushui_heat)+"中");
					if (isFirstOnly) return strBuffer.toString();
				}
				if (teaInfo.mode_is_disinfect_heat_water){
					strBuffer.append(" ").append(rs.getString(R.string.tea_img_xiaodu_heat)+"中");
					if (isFirstOnly) return strBuffer.toString();
				}
				if (teaInfo.mode_is_boil_thermal_water){
					strBuffer.append(" ").append(rs.getString(R.string.tea_img_zhushui_save)+"中");
					if (isFirstOnly) return strBuffer.toString();
				}
				if (teaInfo.mode_is_disinfect_thermal_water){
					strBuffer.append(" ").append(rs.getString(R.string.tea_img_xiaodu_save)+"中");
					if (isFirstOnly) return strBuffer.toString();
				}
				desp = strBuffer.toString();
			}else{
				desp = rs.getString(R.string.v3_board_power_down);
			}
		}
		return desp;
	}
	
	@Override
	public String getDevDescText(Context context, DevInfo dev_info){
		String desp = "";
		QianpaTeaInfo teaInfo = null;
		// The kettle payload is read straight from com_udp_info.device_info and cast, not fetched
		// through getSubDevInfo.
		if (dev_info != null && dev_info.com_udp_info != null) 
			teaInfo = (QianpaTeaInfo)dev_info.com_udp_info.device_info; 
		// A missing device, an offline device or a missing payload falls back to the parent's
		// generic text.
		if (dev_info == null || !dev_info.is_online || teaInfo == null) {
			desp = super.getDevDescText(context, dev_info);
		}else {
			if (dev_info.is_online) {
				desp = getCurStateDesp(teaInfo, false);
				// When the kettle is on but no phase flag is set, getCurStateDesp returns an empty
				// string, and the plain online text is shown instead.
				if (desp.equals("")) desp=  context.getString(R.string.sys_dev_state_online);
			}else {
				desp = context.getString(R.string.v3_board_power_down);
			}
		}
		return desp;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_tmc_yl;
	}
	
	/**
	 * A v3 sub-device handle is resolved through CLib.DevLookup. Any other handle is treated as a
	 * user handle and mapped to that user's master device, giving null when no user matches.
	 */
	public static DevInfo getTeaDevInfo(boolean isv3SubDev, int handle){
		DevInfo dev_info = null;
		if (isv3SubDev) {
			dev_info = CLib.DevLookup(handle);
		}else{
			UserInfo info = UserManager.sharedUserManager().findUserByHandle(handle);
			if (info != null)
				dev_info = info.getMasterDeviceInfo();
		}
		return dev_info;
	}
	public static QianpaTeaInfo getTeaInfo(boolean isv3SubDev, int handle){
		DevInfo dev_info = getTeaDevInfo(isv3SubDev, handle);
		// Null when the device or its com_udp_info is missing; otherwise device_info is cast to
		// QianpaTeaInfo.
		return  (dev_info != null && dev_info.com_udp_info != null) ? (QianpaTeaInfo) dev_info.com_udp_info.device_info : null;
	}
	
	
	
	public static void saveDiyDespDetail(Activity activity, SharedPreferences preference, String key, String value){
		// commit writes synchronously on the calling thread and returns a boolean that is not read
		// here.
		preference.edit().putString(key, value).commit();
	}
	
	public static String getDiyDespDetail(Activity activity, SharedPreferences preference, String key){
		// Keys that were never saved return the fixed prompt text rather than null.
		return preference.getString(key, "请自定义模式的说明");
	}

	/**
	 * Built-in scene i (0-based) gets id i+1, its name from tea_scene_defualts and default
	 * parameters from setSceneDefualtParamsById. Its icon is the one at the same index of
	 * getImgRes, or the diy icon once the names outnumber the icons. Custom scenes follow, in
	 * device order.
	 */
	public static GridItem[] getGridImgIds(QianpaTeaInfo teaInfo){
		int[] imgIds= getImgRes();
		Context ctx = CLibApplication.getAppContext();
		String[] sceneNames = ctx.getResources().getStringArray(R.array.tea_scene_defualts);
		ArrayList<GridItem> list = new ArrayList<GridItem>();
			
		for (int i = 0; i < sceneNames.length; i++) {
			GridItem item = new GridItem();
			item.id = i+1;
			item.img_name = sceneNames[i];
			// Only a 10000th name reaches the add tile; with fewer names, every entry takes the
			// else branch.
			if ((i+1) == 10000) {
				item.img_res = R.drawable.tea_scene_add;
				item.img_name = "添加";
			}else {
				if (i>= imgIds.length) {
					item.img_res = R.drawable.tea_scene_diy;
				}else {
					item.img_res = imgIds[i];
				}
			}
			item.obj_res = setSceneDefualtParamsById(item.id);
			list.add(item);
		}
		
		// 追加用户自定义场景（id >= 5000）
		if (teaInfo != null && teaInfo.scene != null && teaInfo.scene.num != 0) {
			// Only the first scene.num entries are scanned. Null entries and ids below 5000 are
			// skipped, so only custom scenes are appended, each with its own com_param.
			for (int i = 0; i< teaInfo.scene.num; i++) {
				QianpaTeaSenceItem senceItem = teaInfo.scene.scene[i];
				if (senceItem == null || senceItem.scene_id < 5000)
					continue;
				GridItem item = new GridItem();
				item.id = senceItem.scene_id;
				item.img_name = senceItem.name;
				item.img_res = R.drawable.tea_scene_diy;
				item.obj_res = senceItem.com_param;
				list.add(item);
			}
		}
		GridItem[] array = new GridItem[list.size()];
		for (int i = 0; i< list.size(); i++) {
			array[i] = list.get(i);
		}
		return array;
	}
	
	/**
	 * Icon ids in built-in scene order, where entry k belongs to scene id k+1. The list holds 47
	 * icons, so id 47 takes tea_scene_h15 and id 48 falls back to the diy icon in
	 * getSceneimgIdById.
	 */
	private static int[] getImgRes(){
		ArrayList<Integer> resIds = new ArrayList<Integer>();
		resIds.add(R.drawable.tea_scene_water);
		resIds.add(R.drawable.tea_scene_ys);
		resIds.add(R.drawable.tea_scene_milk);
		resIds.add(R.drawable.tea_scene_yumi);
		resIds.add(R.drawable.tea_scene_zz);
		resIds.add(R.drawable.tea_scene_egg);
		resIds.add(R.drawable.tea_scene_h);
		resIds.add(R.drawable.tea_scene_hzgq);
		resIds.add(R.drawable.tea_scene_hzgygq);
		resIds.add(R.drawable.tea_scene_hzhz);
		resIds.add(R.drawable.tea_scene_gqjh);
		resIds.add(R.drawable.tea_scene_mg);
		resIds.add(R.drawable.tea_scene_ls);
		resIds.add(R.drawable.tea_scene_j);
		resIds.add(R.drawable.tea_scene_jmjhsz);
		resIds.add(R.drawable.tea_scene_gq);
		resIds.add(R.drawable.tea_scene_gqsd);
		resIds.add(R.drawable.tea_scene_gqly);
		resIds.add(R.drawable.tea_scene_gqsy);
		resIds.add(R.drawable.tea_scene_gql);
		resIds.add(R.drawable.tea_scene_gqww);
		resIds.add(R.drawable.tea_scene_sd);
		resIds.add(R.drawable.tea_scene_dm);
		resIds.add(R.drawable.tea_scene_sdy);
		resIds.add(R.drawable.tea_scene_dg);
		resIds.add(R.drawable.tea_scene_gzz);
		resIds.add(R.drawable.tea_scene_dgq);
		resIds.add(R.drawable.tea_scene_dgbr);
		resIds.add(R.drawable.tea_scene_dgz);
		resIds.add(R.drawable.tea_scene_hf);
		resIds.add(R.drawable.tea_scene_bs);
		resIds.add(R.drawable.tea_scene_sj);
		resIds.add(R.drawable.tea_scene_h1);
		resIds.add(R.drawable.tea_scene_h2);
		resIds.add(R.drawable.tea_scene_h3);
		resIds.add(R.drawable.tea_scene_h4);
		resIds.add(R.drawable.tea_scene_h5);
		resIds.add(R.drawable.tea_scene_h6);
		resIds.add(R.drawable.tea_scene_h7);
		resIds.add(R.drawable.tea_scene_h8);
		resIds.add(R.drawable.tea_scene_h9);
		resIds.add(R.drawable.tea_scene_h10);
		resIds.add(R.drawable.tea_scene_h11);
		resIds.add(R.drawable.tea_scene_h12);
		resIds.add(R.drawable.tea_scene_h13);
		resIds.add(R.drawable.tea_scene_h14);
		resIds.add(R.drawable.tea_scene_h15);
		int[] imgIds = new int[resIds.size()];
		for (int i = 0; i< resIds.size();i++) {
			imgIds[i] = resIds.get(i);
		}
		return imgIds;
	}

	/**
	 * Scans the whole scene array rather than just the first num entries and returns the first
	 * item with a matching id. Returns null when the kettle, its scene list or a match is missing,
	 * or when num is 0.
	 */
	public static QianpaTeaSenceItem getSceneById(int scene_id, boolean isv3SubDev, int handle) {
		QianpaTeaInfo info = getTeaInfo(isv3SubDev, handle);
		if (info != null && info.scene != null && info.scene.num != 0 && info.scene.scene != null) {
			for (int i = 0; i< info.scene.scene.length; i++) {
				QianpaTeaSenceItem senceItem = info.scene.scene[i];
				if (senceItem != null && senceItem.scene_id == scene_id) {
					return senceItem;
				}
			}
		}else {
			return null;
		}
		return null;
	}
	
	
	/**
	 * Ids 8 to 4999 share one recipe with index sceneId-3 and a time from getDefultTeaTime: id 10
	 * gives time 10, index 7, thermal_time 1, while id 8 gives time 5, index 5, thermal_time 0.
	 * Ids 1 and 3 to 7 get hand-set values. Cases 3 to 7 start from a fresh QianPaTeaSceneparam,
	 * so fields they leave untouched keep its initial values. Any other id, such as 0 or 5000 and
	 * up, gets setSceneDefualtParams with index sceneId-3, e.g. 5000 gives 4997.
	 */
	public static QianPaTeaSceneparam setSceneDefualtParamsById(int sceneId) {
		QianPaTeaSceneparam sceneparam = new QianPaTeaSceneparam();
		System.out.println("---scene_id: " + sceneId);
		// Scene 2 takes this branch, not case 2 in the switch below, so that case is never
		// reached. Its time is first set from getDefultTeaTime (5) and then overwritten with 10,
		// and index is set to 45.
		if (sceneId == 2) {
			sceneparam.time = getDefultTeaTime(sceneId);
			sceneparam.action = 1; 
			sceneparam.water_time = 25;
			sceneparam.temp = 100;
			sceneparam.power = 2;
			sceneparam.thermal_temp = 50;
			sceneparam.thermal_time = 1;
			sceneparam.index = 45;
			sceneparam.time = 10;
		}else if (sceneId >= 8 && sceneId < 5000) {
			sceneparam.time = getDefultTeaTime(sceneId);
			sceneparam.action = 1; 
			sceneparam.water_time = 25;
			sceneparam.temp = 100;
			sceneparam.power = 2;
			sceneparam.thermal_temp = 50;
			if (sceneId == 8) {
				sceneparam.thermal_time = 0;
			}else {
				sceneparam.thermal_time = 1;
			}
			sceneparam.index = sceneId - 3;
		}else {
			switch (sceneId) {
			case 1:
				sceneparam = setSceneDefualtParams();
				sceneparam.index = 1;
				break;
			case 2:
				sceneparam = setSceneDefualtParams();
				sceneparam.index = 45;
				break;
			case 3:
				sceneparam.action = 1; 
				sceneparam.time = 5;
				sceneparam.temp = 100;
				sceneparam.thermal_temp = 50;
				sceneparam.thermal_time = 1;
				sceneparam.index = 2;
				break;
			case 4:
				sceneparam.action = 2; 
				sceneparam.time = 20;
				sceneparam.index = 3;
				break;
			case 5:
				sceneparam.action = 2; 
				sceneparam.time = 10;
				sceneparam.index = 4;
				break;
			case 6:
				sceneparam.action = 2; 
				sceneparam.time = 10;
				sceneparam.index = 2;
				break;
			case 7:
				sceneparam.action = 1;
				sceneparam.time = 10;
				sceneparam.thermal_temp = 50;
				sceneparam.thermal_time = 0;
				sceneparam.index = 3;
				break;
			default:
				sceneparam = setSceneDefualtParams();
				sceneparam.index = sceneId - 3;
				break;
			}
		}
		return sceneparam;
	}
	
	
	/**
	 * Starts at 5, which ids whose case only breaks keep (8, 25–28, 31, 34–37, 39, 43, 44). Other
	 * listed ids set their own value, e.g. 9 gives 6 and 10 gives 10. Any id without a case, such
	 * as 1 or 48, gets 3 from the default branch.
	 */
	public static int getDefultTeaTime(int sceneid){
		int time = 5;
		switch (sceneid) {
		case 8:
			break;
		case 9:
			time = 6;
			break;
		case 10:
			time = 10;
			break;
		case 11:
			time = 3;
			break;
		case 12:
			time = 2;
			break;
		case 13:
			time = 1;
			break;
		case 14:
			time = 3;
			break;
		case 15:
			time = 3;
			break;
		case 16:
			time = 3;
			break;
		case 17:
			time = 3;
			break;
		case 18:
			time = 3;
			break;
		case 19:
			time = 3;
			break;
		case 20:
			time = 3;
			break;
		case 21:
			time = 4;
			break;
		case 22:
			time = 3;
			break;
		case 23:
			time = 3;
			break;
		case 24:
			time = 3;
			break;
		case 25:
			break;
		case 26:
			break;
		case 27:
			break;
		case 28:
			break;
		case 29:
			time = 3;
			break;
		case 30:
			time = 3;
			break;
		case 31:
			break;
		case 32:
			time = 3;
			break;
		case 33:
			time = 4;
			break;
		case 34:
			break;
		case 35:
			break;
		case 36:
			break;
		case 37:
			break;
		case 38:
			time = 4;
			break;
		case 39:
			break;
		case 40:
			time = 4;
			break;
		case 41:
			time = 4;
			break;
		case 42:
			time = 4;
			break;
		case 43:
			break;
		case 44:
			break;
		case 45:
			time = 4;
			break;
		case 46:
			time = 4;
			break;
		case 47:
			time = 4;
			break;
		default:
			time = 3;
			break;
		}
		return time;
	}
	
	/**
	 * Returns a new object on each call, so callers such as setSceneDefualtParamsById can set
	 * index on it without affecting other scenes. Its keep-warm temperature of 40 and power of 5
	 * differ from the 50 and 2 used for id 2 and for ids 8 and up.
	 */
	public static QianPaTeaSceneparam setSceneDefualtParams() {
		QianPaTeaSceneparam sceneparam = new QianPaTeaSceneparam();
		sceneparam.action = 1; 
		sceneparam.water_time = 25;
		sceneparam.temp = 100;
		sceneparam.time = 10;
		sceneparam.thermal_temp = 40;
		sceneparam.thermal_time = 1;
		sceneparam.power = 5;
		return sceneparam;
	}
	
	
	/**
	 * Falls back to the baseline recipe when the item or its com_param is null. With the baseline,
	 * the result is the action-1 label, two spaces, 100℃, five spaces, then 10分钟.
	 */
	public static String getSceneDesp(QianpaTeaSenceItem sceneItem) {
		String desp = "";
		QianPaTeaSceneparam params;
		if (sceneItem != null && sceneItem.com_param != null) {
			params = sceneItem.com_param;
		}else {
			params = setSceneDefualtParams();
		}
		desp = getSceneActionDesp(params.action);
		desp += "  ";
		desp += params.temp;
		desp +="℃";
		desp +="     ";
		desp +=params.time;
		desp +="分钟";
		return desp;
	}
	
	/**
	 * Ids 0 and 5000 and up are custom: they use the item's name when given, else the generic diy
	 * string. Other ids index tea_scene_defualts at id-1, so id 1 gives the first name; negative
	 * ids or ids past the array end throw ArrayIndexOutOfBoundsException.
	 */
	public static String getSceneNameById(int id, QianpaTeaSenceItem item){
		Context ctx = CLibApplication.getAppContext();
		String[] strArray = ctx.getResources().getStringArray(R.array.tea_scene_defualts);
		String desp = CLibApplication.getAppContext().getResources().getString(R.string.tea_scene_diy);
		if (id >= 5000 || id == 0) {
			if (item != null){
				desp = item.name;
			}
		}else {
			desp = strArray[id-1];
		}
		return desp;
	}
	
	/**
	 * Uses the same id split as getSceneNameById, but against tea_scene_details_defualts, and
	 * custom ids always get an empty detail.
	 */
	public static String getSceneDetailById(int id){
		Context ctx = CLibApplication.getAppContext();
		String desp = "";
		String[] strArray = ctx.getResources().getStringArray(R.array.tea_scene_details_defualts);
		if (id >= 5000 || id == 0) {
			desp = "";
		}else {
			desp = strArray[id-1];
		}
		return desp;
	}
	
	public static int getSceneimgIdById(int id){
		int imgId = R.drawable.tea_scene_diy;
		// Custom ids 0 and 5000 and up, and ids beyond the icon list, get the diy icon; otherwise
		// id n maps to getImgRes()[n-1].
		if (id == 0 || id >= 5000)
			return imgId;
		int[] imgIds= getImgRes();
		if (imgIds.length >= id) {
			imgId = imgIds[id-1];
		}
		return imgId;
	}
	
	public static String getSceneActionDesp(int action){
		String desp = "";
		Context ctx = CLibApplication.getAppContext();
		Resources rs = ctx.getResources();
		// Only action 2 selects tea_action_xiaodu; every other value, including 0, selects
		// tea_action_shaoshui.
		if (action == 2) {
			desp = rs.getString(R.string.tea_action_xiaodu);
		}else {
			desp = rs.getString(R.string.tea_action_shaoshui);
		}
		return desp;
	}
	
	
	public static String getErrDespByErrNo(int errNo){
		Context ctx = CLibApplication.getAppContext();
		Resources rs = ctx.getResources();
		String desp = "";
		String[] err_array = rs.getStringArray(R.array.tea_errs);
		// errNo 0 gives the common unknown-error text; otherwise errNo n reads tea_errs[n-1], so
		// error 1 is the first entry.
		desp = errNo == 0 ? ctx.getString(R.string.common_err_unknow) : err_array[errNo-1];
		return desp;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_IGNORE_CNT;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}
}
