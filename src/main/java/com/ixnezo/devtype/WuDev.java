/*
 * Describes one family of device types. It holds the sub types, optional per-sub-type ext types
 * and serial prefixes that isMyDev matches against. Subclasses supply the abstract resources,
 * power and page hooks, while this base builds list titles, slide actions and slip items, and maps
 * connection state to string and color resources. The devs list mixes UserInfo and DevInfo objects
 * added through addDev, and the getters split them by class. Static helpers look up the registered
 * WuDev for a type pair through ShareData's type callback, then build a name from the nickname, or
 * from the type description plus the last four serial digits.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevErrInfo;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.data.SlipItemData;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public abstract class WuDev {
  /**
   * A row of extTypes holding this value makes isMyDev accept any ext type for the matching sub
   * type.
   */
  public static final int ANY_EXTTYPE = 0xFFFF;
  /**
   * sDttype2Exttype returns this when no slave type maps the dttype, and its loop uses it to mean
   * "keep asking the next type".
   */
  public static final int UNKOWN_EXTTYPE = 0xFF;
  /**
   * getMainType returns this when no sub types are set, and isMyDev rejects it at once.
   */
  public static final int INVALID_SUBTYPE = 0xFFFF;
  public static final int UNKOWN_SUBTYPE_FF = 0xFF;
  /**
   * getPowerStat results. getSlipItemByAction offers the opposite action for ON and OFF, and a
   * generic power item for any other value.
   */
  public static final int POWER_SWITCH_STAT_ON = 0;
  public static final int POWER_SWITCH_STAT_OFF = 1;
  public static final int POWER_SWITCH_STAT_NA = 2; // 无意义

  public static final int CATEGORY_WUKONG = 1;
  public static final int CATEGORY_WUNENG = 2;
  public static final int CATEGORY_OTHER = 3;
  
  /**
   * Values for getDevAttribute.
   */
  public static final int DEV_ATTR_NONE = 0;//没有任何属性，即，无法操作
  public static final int DEV_ATTR_SWITCH = 1;//有开关属性
  public static final int DEV_ATTR_DEFENCE = 2;//有布防属性
  public static final int DEV_ATTR_DEFENCE_ENH = 3;//有加强布防属性
  public static final int DEV_ATTR_SWITCH_DEFENCE = 4;//既有开关又有布防
  
  public static final int LNKG_TYPE_NOT_SUPPORT = 0;
  public static final int LNKG_TYPE_TRIGGER = 1;
  public static final int LNKG_TYPE_EXECUTOR = 2;
  public static final int LNKG_TYPE_TRIGGER_AND_EXECUTOR = 3;
  
  public static final int APPLI_TYPE_IGNORE_CNT = 0;
  public static final int APPLI_TYPE_SECURITY = 1;
  public static final int APPLI_TYPE_TEMP_CONTROL = 2;
  public static final int APPLI_TYPE_LIGHTING = 3;
  public static final int APPLI_TYPE_MINI_APPLIANCE = 4;

  /**
   * getRealDeviceType returns SF_REAL_DEV_TYPE_MAX in this base, so a subclass that does not
   * override it reports none of the real types.
   */
  public static final int SF_REAL_DEV_TYPE_WUKONG = 0;
  public static final int SF_REAL_DEV_TYPE_ENHANCE_WUKONG = 1;//增强型悟空
  public static final int SF_REAL_DEV_TYPE_MAGICLIGHT = 2;//开开灯
  public static final int SF_REAL_DEV_TYPE_WUNENG = 3;
  public static final int SF_REAL_DEV_TYPE_GATEWAY = 4;
  public static final int SF_REAL_DEV_TYPE_OTHER = 5;
  public static final int SF_REAL_DEV_TYPE_MAX = 6;
  /**
   * Sub types this family matches. Index i lines up with row i of extTypes, and entry 0 is what
   * getMainType reports.
   */
  protected int[] subTypes;
  /**
   * Serial prefixes for matching sub-devices that report sub type 0. An empty list matches every
   * serial, and null matches none.
   */
  protected ArrayList<String> snIds;
  public static final int UPDATE_POWER_LOW = 15;
  /**
   * Holds UserInfo and DevInfo entries side by side; getLocalUsers, getLocalDevinfo and
   * getPhoneDevs each pick out one kind.
   */
  protected ArrayList<Object> devs = new ArrayList<Object>();
  /**
   * Null means any ext type is accepted. Otherwise it needs a row for every subTypes index that
   * can match, because isMyDev reads extTypes[i] with the same i.
   */
  protected int[][] extTypes;

  /**
   * Leaves extTypes null, so isMyDev accepts every ext type for a matching sub type.
   */
  protected WuDev(int[] st, ArrayList<String> ids) {
    subTypes = st;
    snIds = ids;
  }

  protected WuDev(int[] st, int[][] et, ArrayList<String> ids) {
    subTypes = st;
    extTypes = et;
    snIds = ids;
  }

  public abstract WuGroup getDevGroup();

  public abstract boolean checkData(DevInfo d);

  public abstract int getGroupNameRid();

  public abstract int getGroupTitleRid();

  public abstract int getGroupIconRid();

  public abstract int getLnkgType();

  public abstract int getAppliType();

  public abstract int getDevAttribute();

  public abstract int getDevIconRid();

  public abstract int getDevIconNewRid();

  public abstract int getDevBigIconNewRid();

  public abstract int getUpgradeTipRid();

  public abstract int getPowerStat(DevInfo dev);

  /**
   * Null or empty subTypes gives INVALID_SUBTYPE, which isMyDev rejects.
   */
  public int getMainType() {
    if (subTypes == null || subTypes.length <= 0)
      return INVALID_SUBTYPE;
    return subTypes[0];
  }

  /**
   * Scans subTypes for any of three fixed codes. The loop reads subTypes with no null check, so
   * the field must be set.
   */
  public boolean isWunengDev() {
    boolean isWN = false;
    for (int type : this.subTypes) {
      if (type == 0x55 || type == 0x15 || type == 0x16) {
        isWN = true;
        break;
      }
    }
    return isWN;
  }

  public void addDev(Object dev) {
    devs.add(dev);
  }

  public void clearDev() {
    devs.clear();
  }

  /**
   * Returns null rather than an empty list when devs holds no UserInfo.
   */
  public ArrayList<UserInfo> getLocalUsers() {
    ArrayList<UserInfo> users = new ArrayList<UserInfo>();
    for (Object dev : devs) {
      if (dev instanceof UserInfo) {
        users.add((UserInfo) dev);
      }
    }
    return users.size() > 0 ? users : null;
  }

  /**
   * Collects the master device of each UserInfo in devs and skips users without one. DevInfo
   * entries stored directly in devs are not included. Returns null when nothing is found.
   */
  public ArrayList<DevInfo> getLocalDevinfo() {
    ArrayList<DevInfo> devinfos = new ArrayList<DevInfo>();
    for (Object dev : devs) {
      if (dev instanceof UserInfo) {
        DevInfo info = ((UserInfo) dev).getMasterDeviceInfo();
        if (info != null) {
          devinfos.add(info);
        }
      }
    }
    return devinfos.size() > 0 ? devinfos : null;
  }

  /**
   * The local list shadows the field, so this.devs is the source and devs is the result. Returns
   * null when empty.
   */
  public ArrayList<DevInfo> getPhoneDevs() {
    ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
    for (Object dev : this.devs) {
      if (dev instanceof DevInfo) {
        devs.add((DevInfo) dev);
      }
    }
    return devs.size() > 0 ? devs : null;
  }

  /**
   * Passes a null serial, so a sub type of 0 never matches through this overload.
   */
  public boolean isMyDev(int sub_type, int ext_type) {
    return isMyDev(sub_type, ext_type, null);
  }

  /**
   * Sub type 0 matches by serial prefix against snIds. Any other sub type matches against
   * subTypes, and then against the ext type row when extTypes is set.
   */
  public boolean isMyDev(int sub_Type, int ext_Type, String subDevSn) {
    boolean rslt = false;
    if (subTypes == null || sub_Type == INVALID_SUBTYPE)
      return rslt;
    if (sub_Type == 0) {// 当子设备进行匹配时，例如，开开灯
      if (snIds != null && subDevSn != null) {
        if (snIds.size() == 0) {
          rslt = true;
        } else {
          for (String oneSn : snIds) {
            // Prefix test. With snIds ["AB"], a serial of "AB1234" matches, while "A" fails the
            // length check before substring is reached.
            if (subDevSn.length() >= oneSn.length() && oneSn.equals(subDevSn.substring(0, oneSn.length()))) {
              rslt = true;
              break;
            }
          }
        }
      }
    } else { // 主设备进行匹配
      // A failed ext type row does not end the scan; later indices with the same sub type are
      // tried. Example: subTypes {30,30}, extTypes {{5},{ANY_EXTTYPE}} and ext 7 fails row 0 but
      // matches row 1.
      for (int i = 0; i < subTypes.length; i++) {
        if (sub_Type == subTypes[i]) {
          if (extTypes == null) {
            return true;
          } else {
            for (int k = 0; k < extTypes[i].length; k++) {
              if (extTypes[i][k] == ANY_EXTTYPE || ext_Type == extTypes[i][k]) {
                return true;
              }
            }
          }

        }
      }
    }
    return rslt;
  }

  /**
   * Uses the nickname unless it is empty or equals the decimal serial. In that case buildDevName
   * supplies the type description with a grey serial tail.
   */
  public SpannableStringBuilder getDevListItemTitle(Context ctx, @NonNull DevInfo dev) {
    SpannableStringBuilder title = null;
    if (!TextUtils.isEmpty(dev.nickname) && !String.valueOf(dev.sn).equals(dev.nickname)) {
      title = new SpannableStringBuilder().append(dev.nickname);
    } else {
      title = buildDevName(ctx, dev);
    }
    return title;
  }
  
  /**
   * A device wins over a user. For a user, the local nickname comes first, then the username. With
   * neither, the result is an empty builder rather than null.
   */
  public SpannableStringBuilder getDevListItemTitle(Context ctx, DevInfo dev, UserInfo user) {
    SpannableStringBuilder title = new SpannableStringBuilder();
    if (dev != null) {
      String sn = String.valueOf(dev.sn);
      if (!TextUtils.isEmpty(dev.nickname) && !dev.nickname.equals(sn)) {
        title.append(dev.nickname);
      } else {
        title = buildDevName(ctx, dev);
      }
    } else if (user != null){
        if (!TextUtils.isEmpty(user.local_nickname)) {
          title.append(user.local_nickname);
        } else if (!TextUtils.isEmpty(user.username)) {
          title.append(user.username);
        } else {
          title.append("");
        }
    }
    else {
    	title.append("");
    }
    return title;
  }
  
  /**
   * Plain-string variant with no serial tail. It uses getScanDevDescRid(dev), so a subclass can
   * vary the description per device.
   */
  public String getDevName(Context ctx, DevInfo dev, UserInfo user) {
	    String title = "";
	    if (dev != null) {
	      String sn = String.valueOf(dev.sn);
	      if (!TextUtils.isEmpty(dev.nickname) && !dev.nickname.equals(sn)) {
	        title = dev.nickname;
	      } else {
	        title = ctx.getResources().getString(getScanDevDescRid(dev));
	      }
	    } else if (user != null){
	        if (!TextUtils.isEmpty(user.local_nickname)) {
	        	title = user.local_nickname;
	        } else if (!TextUtils.isEmpty(user.username)) {
	        	title = user.username;
	        } 
	    }
	    
	    return title;
	  }

  /**
   * Appends " [xxxx]" after the description and styles it grey at 10dp. The spans start at len + 1
   * to skip the space: for a 4-character description, styling runs from index 5 to the end.
   */
  protected SpannableStringBuilder buildDevName(Context context, DevInfo info) {
    StringBuffer sb = new StringBuffer();
    int gray = context.getResources().getColor(R.color.gray);
    sb.append(context.getResources().getString(getScanDevDescRid(info)));
    int len = sb.length();
    sb.append(" [" + MyUtils.formatSnLast4Show(info.sn) + "]");
    int ll = sb.length();
    SpannableStringBuilder ssb = new SpannableStringBuilder(sb);
    ssb.setSpan(new ForegroundColorSpan(gray), len + 1, ll, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    ssb.setSpan(new AbsoluteSizeSpan(MyUtils.dip2px(context, 10)), len + 1, ll, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return ssb;
  }

  /**
   * A result of 0 means the device is online and logged in. It is replaced by the online string,
   * because 0 is no valid resource.
   */
  public String getDevDescText(Context context, DevInfo dev) {
    int result = getDevCommStatusString(dev);
    return context.getString(result == 0 ? R.string.sys_dev_state_online : result);
  }

  /**
   * Only upgrade status 1 (getDownProcess value) and status 3 (getProcess value) produce green
   * text, each replacing the "X" placeholder in its string. Any other status, or a missing upInfo,
   * gives null.
   */
  public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev) {
    SpannableStringBuilder result = null;
    if (dev.upInfo != null) {
      if (dev.upInfo.getCurrentStatus() == 1) {
        StringBuffer sb = new StringBuffer();
        int green = context.getResources().getColor(R.color.green);
        sb.append(context.getString(R.string.v3_upgrate_downprocess).replace("X", String.valueOf(dev.upInfo.getDownProcess())));
        int len = sb.length();
        result = new SpannableStringBuilder(sb);
        result.setSpan(new ForegroundColorSpan(green), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else if (dev.upInfo.getCurrentStatus() == 3) {
        StringBuffer sb = new StringBuffer();
        int green = context.getResources().getColor(R.color.green);
        sb.append(context.getString(R.string.v3_upgrate_process).replace("X", String.valueOf(dev.upInfo.getProcess())));
        int len = sb.length();
        result = new SpannableStringBuilder(sb);
        result.setSpan(new ForegroundColorSpan(green), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    return result;
  }

  /**
   * Valid only when the whole chain dev, com_udp_info and device_info is present;
   * getDevCommStatusRes uses this to pick green or read_gray.
   */
  public boolean isSubDevInfoValid(DevInfo dev) {
    if (dev == null || dev.com_udp_info == null || dev.com_udp_info.device_info == null) {
      return false;
    }
    return true;
  }

  public Object getSubDevInfo(DevInfo dev) {
    if (dev == null || dev.com_udp_info == null || dev.com_udp_info.device_info == null) {
      return null;
    }
    return dev.com_udp_info.device_info;
  }

  /**
   * The com_udp_info object itself serves as the ElecApi, but only when it reports electricity
   * statistics support. dev must not be null.
   */
  public ElecApi getElecApi(DevInfo dev) {
    if (dev.com_udp_info == null || !dev.com_udp_info.is_suppport_elec_stat) {
      return null;
    }
    return dev.com_udp_info;
  }

  /**
   * Same pattern as getElecApi, gated on period timer support.
   */
  public TimerApi getTimerApi(DevInfo dev) {
    if (dev.com_udp_info == null || !dev.com_udp_info.is_support_period_timer) {
      return null;
    }
    return dev.com_udp_info;
  }

  /**
   * Returns the error info held in com_udp_info only when that object reports support for it.
   */
  public DevErrInfo getErrApi(DevInfo dev) {
    if (dev.com_udp_info != null && dev.com_udp_info.is_support_dev_err_info) {
      return dev.com_udp_info.dev_err_info;
    }
    return null;
  }

  /**
   * The base has nothing to refresh and reports false; subclasses override this.
   */
  public boolean ClRefreshTimer(DevInfo dev) {
    return false;
  }

  /**
   * Asks CLib to refresh only when device_info exists. True means the call returned 0.
   */
  public boolean ClRefreshUdpDevinfo(DevInfo dev) {
    if (dev == null || dev.com_udp_info == null || dev.com_udp_info.device_info == null) {
      return false;
    }
    return CLib.ClCommUdpRefreshDevAllInfo(dev.handle) == 0;
  }

  /**
   * By default the scan description is the group title. The DevInfo overload ignores its argument
   * unless overridden.
   */
  public int getScanDevDescRid() {
    return getGroupTitleRid();
  }

  public int getScanDevDescRid(DevInfo info) {
    return getScanDevDescRid();
  }

  public abstract int getDevListTabColorRid();

  public int getCategory() {
    return CATEGORY_OTHER;
  }

  public abstract int getDevDescColor(Context context, DevInfo dev);

  public int getCategoryColor(Context context) {
    return AppStyleManager.getStyleRGBColor(context);
  }

  public int getCategoryColor(Context context, DevInfo dev) {
    return getCategoryColor(context);
  }

  public int getDevBigIconNewRid(DevInfo dev) {
    return getDevBigIconNewRid();
  }

  /**
   * Returns a BitSet indexed by SLIDE_ACTION_* constants. For an online, logged-in device on a low
   * firmware version, only upgrade, edit and delete are considered. Otherwise power, invite and
   * edit are offered when online, and edit and delete when offline.
   */
  public BitSet getSlideActions(DevInfo dev) {
    BitSet actions = new BitSet();
    if (dev.is_online && dev.is_login) {
      if (dev.isDevVersionLow()) {
        actions.set(SLIDE_ACTION_UPGRADE);
        if (isSupportEdit(dev)) {
          actions.set(SLIDE_ACTION_EDIT);
        }
        if (isSupportDel(dev)) {
          actions.set(SLIDE_ACTION_DEL);
        }
        return actions;
      }
      if (isSupportSetPower()) {
        actions.set(SLIDE_ACTION_POWER);
      }
      // Invite needs valid share data and the super-user flag from the device's share info.
      if (dev.airPlug != null && dev.airPlug.share_info.is_share_data_valid && dev.airPlug.share_info.is_super_user) {
        actions.set(SLIDE_ACTION_INVITE);
      }
      if (isSupportEdit(dev)) {
        actions.set(SLIDE_ACTION_EDIT);
      }
    } else {
      // Offline devices of sub type 152, the code isVirtualDev checks, get no edit action.
      if (dev.sub_type != 152) {
        actions.set(SLIDE_ACTION_EDIT);
      }
      if (isSupportDel(dev)) {
        actions.set(SLIDE_ACTION_DEL);
      }
    }
    // Delete is added here for every branch that reaches this point, so it does not depend on
    // online state.
    if (isSupportDel(dev)) {
      actions.set(SLIDE_ACTION_DEL);
    }
    return actions;
  }

  /**
   * A master device must be online. A slave must have obj_status 2 or 3, whatever its online flag
   * says.
   */
  public boolean isSupportEdit(DevInfo dev) {
    return dev != null && ((!dev.is_slave && dev.is_online) || (dev.is_slave &&
            (dev.obj_status == 3 || dev.obj_status == 2)));
  }

  /**
   * Types resolved to WuKongRcPanelDev and all slaves cannot be deleted. dev.is_slave is read
   * directly, so dev must not be null.
   */
  public boolean isSupportDel(DevInfo dev) {
    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
    if (wuDev instanceof WuKongRcPanelDev) {
      return false;
    }
    return !dev.is_slave;
  }

  /**
   * These values are both bit indexes in getSlideActions and positions in the
   * getSlideActionsDrawbles array. SLIDE_ACTION_MAX equals that array's length of 17.
   */
  public static final int SLIDE_ACTION_UPGRADE = 0;
  public static final int SLIDE_ACTION_PRO_ALL = 1;
  public static final int SLIDE_ACTION_UN_PRO_ALL = 2;
  public static final int SLIDE_ACTION_PRO = 3;
  public static final int SLIDE_ACTION_UN_PRO = 4;
  public static final int SLIDE_ACTION_POWER = 5;

  public static final int SLIDE_ACTION_POWER_ON = 6;
  public static final int SLIDE_ACTION_POWER_OFF = 7;
  public static final int SLIDE_ACTION_POWER_ON_ALL = 8;
  public static final int SLIDE_ACTION_POWER_OFF_ALL = 9;

  public static final int SLIDE_ACTION_EDIT = 10;
  public static final int SLIDE_ACTION_REPORT_LOSS = 11;
  public static final int SLIDE_ACTION_RENAME = 12;
  public static final int SLIDE_ACTION_MOD_PWD = 13;// 修改密码
  public static final int SLIDE_ACTION_INVITE = 14;// 好友
  public static final int SLIDE_ACTION_DEL = 15;
  public static final int SLIDE_ACTION_GROUP_INFO = 16;
  public static final int SLIDE_ACTION_MAX = 17;

  /**
   * Entry order must follow the SLIDE_ACTION_* values, since callers index this array by action.
   */
  public static int[] getSlideActionsDrawbles() {
    int[] drawables = { R.drawable.list_slide_upgrade, R.drawable.slide_defence, R.drawable.slide_defence_no,
            R.drawable.slide_defence, R.drawable.slide_defence_no, R.drawable.slide_open,
            R.drawable.slide_open, R.drawable.slide_close, R.drawable.slide_open,
            R.drawable.slide_close, R.drawable.slide_edit, R.drawable.slide_loss, R.drawable.air_plug_phone_set_name,
            R.drawable.air_plug_phone_set_pwd, R.drawable.list_slide_scan_qr_code, R.drawable.slide_del, R.drawable.ic_rf_light_group_check};
    return drawables;
  }

  /**
   * Fills icon, background, text color and label only for the four group actions. Upgrade and any
   * other action return a SlipItemData with its default fields.
   */
  public SlipItemData getGroupSlipItemByAction(Context context, int action) {
    SlipItemData item = new SlipItemData();
    context.getResources();
    switch (action) {
      case WuDev.SLIDE_ACTION_PRO_ALL: {
        item.mImgId = R.drawable.slide_defence;
        item.mBgColor = R.drawable.selector_label_slide_defence_bg;
        item.mTxtColor = R.color.white;
        item.mDesc = context.getString(R.string.magnet_left_slid_protect);
        break;
      }
      case WuDev.SLIDE_ACTION_UN_PRO_ALL: {
        item.mImgId = R.drawable.slide_defence_no;
        item.mBgColor = R.drawable.selector_label_slide_offence_bg;
        item.mTxtColor = R.color.white;
        item.mDesc = context.getString(R.string.magnet_left_slid_unprotect);
        break;
      }
      case WuDev.SLIDE_ACTION_UPGRADE: {
        break;
      }
      case WuDev.SLIDE_ACTION_POWER_ON_ALL: {
        item.mImgId = R.drawable.slide_open;
        item.mBgColor = R.drawable.selector_label_slide_open_bg;
        item.mTxtColor = R.color.white;
        item.mDesc = context.getString(R.string.label_all_open);
        break;
      }
      case WuDev.SLIDE_ACTION_POWER_OFF_ALL: {
        item.mImgId = R.drawable.slide_close;
        item.mBgColor = R.drawable.selector_label_slide_close_bg;
        item.mTxtColor = R.color.white;
        item.mDesc = context.getString(R.string.label_all_close);
        break;
      }
    }
    return item;
  }

  /**
   * Resolves the registered type for dev rather than using this, so power and loss state come from
   * that type's overrides. An unresolved type gives an empty item.
   */
  public SlipItemData getSlipItemByAction(Context context, DevInfo dev, int action) {
    SlipItemData item = new SlipItemData();
    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
    if (wuDev == null) {
      return item;
    }
    switch (action) {
      case WuDev.SLIDE_ACTION_PRO: {
        item.mImgId = R.drawable.slide_defence;
        item.mBgColor = R.drawable.selector_label_slide_defence_bg;
        item.mTxtColor = R.color.white;
        item.mDesc = context.getString(R.string.magnet_left_slid_protect);
        break;
      }
      case WuDev.SLIDE_ACTION_UN_PRO: {
        item.mImgId = R.drawable.slide_defence_no;
        item.mBgColor = R.drawable.selector_label_slide_offence_bg;
        item.mTxtColor = R.color.white;
        item.mDesc = context.getString(R.string.magnet_left_slid_unprotect);
        break;
      }
      case WuDev.SLIDE_ACTION_POWER: {
        // The item shows the action to take next: a device that is on gets a power-off item.
        int powerStatus = wuDev.getPowerStat(dev);
        if (WuDev.POWER_SWITCH_STAT_ON == powerStatus) {
          item.mImgId = R.drawable.slide_close;
          item.mBgColor = R.drawable.selector_label_slide_close_bg;
          item.mTxtColor = R.color.white;
          item.mDesc = context.getString(R.string.timer_poweroff);
        } else if (WuDev.POWER_SWITCH_STAT_OFF == powerStatus) {
          item.mImgId = R.drawable.slide_open;
          item.mBgColor = R.drawable.selector_label_slide_open_bg;
          item.mTxtColor = R.color.white;
          item.mDesc = context.getString(R.string.timer_poweron);
        } else {
          item.mImgId = R.drawable.slide_open;
          item.mBgColor = R.drawable.selector_label_slide_open_bg;
          item.mTxtColor = R.color.white;
          item.mDesc = context.getString(R.string.timer_power);
        }
        break;
      }
      case WuDev.SLIDE_ACTION_EDIT: {
        item.mImgId = R.drawable.slide_edit;
        item.mBgColor = R.drawable.selector_label_slide_edit_bg;
        item.mTxtColor = R.color.white;
        item.mDesc = context.getString(R.string.common_edit);
        break;
      }
      case WuDev.SLIDE_ACTION_POWER_ON: {
        item.mImgId = R.drawable.slide_open;
        item.mBgColor = R.drawable.selector_label_slide_open_bg;
        item.mTxtColor = R.color.white;
        item.mDesc = context.getString(R.string.timer_poweron);
        break;
      }
      case WuDev.SLIDE_ACTION_POWER_OFF: {
        item.mImgId = R.drawable.slide_close;
        item.mBgColor = R.drawable.selector_label_slide_close_bg;
        item.mTxtColor = R.color.white;
        item.mDesc = context.getString(R.string.timer_poweroff);
        break;
      }
      case WuDev.SLIDE_ACTION_REPORT_LOSS: {
        // Flag 0 shows the un-report item, and any other value shows report-loss. The base
        // getLossFlag returns 2, so types that do not override it show report-loss.
        int flag = wuDev.getLossFlag(dev);
        if (flag == 0) {
          item.mImgId = R.drawable.slide_unloss;
          item.mBgColor = R.drawable.selector_label_slide_unloss_bg;
          item.mTxtColor = R.color.white;
          item.mDesc = context.getString(R.string.common_report_unloss);
        } else {
          item.mImgId = R.drawable.slide_loss;
          item.mBgColor = R.drawable.selector_label_slide_loss_bg;
          item.mTxtColor = R.color.white;
          item.mDesc = context.getString(R.string.common_report_loss);
        }
        break;
      }
      case WuDev.SLIDE_ACTION_DEL: {
        item.mImgId = R.drawable.slide_del;
        item.mBgColor = R.drawable.selector_label_slide_delete_bg;
        item.mTxtColor = R.color.white;
        item.mDesc = context.getString(R.string.common_del_dev);
        break;
      }
      case WuDev.SLIDE_ACTION_UPGRADE: {
        break;
      }
      default:
        break;
    }
    return item;
  }

  public boolean isSupportSetPower() {
    return true;
  }

  /**
   * Plays sound id 3 when powering on and 2 when powering off. m_SoundUtils must not be null.
   */
  public void setPowerEffect(SoundUtls m_SoundUtils, boolean isPowerOn) {
    if (isPowerOn) {
      m_SoundUtils.playSound(3);
    } else {
      m_SoundUtils.playSound(2);
    }
  }

  public boolean isSupportReportLoss() {
    return false;
  }

  /**
   * Base value 2 is non-zero, which getSlipItemByAction treats as "not reported".
   */
  public int getLossFlag(DevInfo dev) {
    return 2;
  }

  public boolean setLossFlag(DevInfo dev, boolean isLossed) {
    return true;
  }

  public abstract boolean isDevOpen(DevInfo dev);

  public abstract boolean setDevOpen(DevInfo dev, boolean open);

  /**
   * Defence and running state default to the open state, and setDevDefence to setDevOpen, for
   * types with no separate notion.
   */
  public boolean isDevDefence(DevInfo dev) {
    return isDevOpen(dev);
  }

  public boolean isDevRunning(DevInfo dev) {
    return isDevOpen(dev);
  }

  public boolean setDevDefence(DevInfo dev, boolean defence) {
    return setDevOpen(dev, defence);
  }

  public abstract boolean isSupportGroup();

  public abstract boolean setPower(DevInfo dev, boolean on);

  /**
   * Does nothing when activity or bundle is null; otherwise starts tarClass with the bundle's
   * extras.
   */
  protected void gotoSpecificPage(BaseActivity activity, Bundle bundle, Class<?> tarClass) {
    if (activity == null || bundle == null) {
      return;
    }
    Intent next_intent = new Intent(activity, tarClass);
    if (bundle != null) {
      next_intent.putExtras(bundle);
    }
    activity.startActivity(next_intent);
  }

  public int getDevIconRid(DevInfo dev) {
    return getDevIconRid();
  }

  public abstract void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle); // 配置时跳转页面
  
  public abstract boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle tarBd); // 跳转群组控制页面
  
  public abstract void gotoControlPage(BaseActivity activity, Bundle bundle); // 控制页面

  public boolean itemClickAction(Activity activity, DevInfo info) {
    return false;
  }

  public int getDevInRFPageIconRid() {
    return 0;
  };

  public Class<?> getHistoryActivity() {
    return null;
  }

  public Class<?> getHistoryClass() {
    return null;
  }

  public String getDevCommAlarmMsg(Context context, DevErrItem item) {
    return null;
  }

  public int[][] getExttypes() {
    return extTypes;
  }

  public Class<?> getTimerEditPageClass() {
    return PeriodTimerEditActivity.class;
  }

  public CommTimer getCommTimer(Object obj, int idx) {
    return null;
  }

  /**
   * The base treats every device as fully powered; subclasses override this.
   */
  public boolean isPowerFull(DevInfo dev) {
    return true;
  }

  // 显示设备右上角的描述
  public SpannableString getDevMoreDesc(DevInfo dev) {
    return new SpannableString("");
  }

  // 显示设备正常状态下二级标题的描述
  public SpannableString getDevMainDesc(DevInfo dev) {
    // Only the text survives: toString drops the green span built by getDevDescTextAndColor, and a
    // null result becomes "".
    SpannableStringBuilder ssb = getDevDescTextAndColor(CLibApplication.getAppContext(), dev);
    return new SpannableString(ssb == null ? "" : ssb.toString());
  }

  ////////////////////////////////////////////////////////////////////////////
  // 通用信维扩展显示字段
  public int getDevCommStatusString(DevInfo info) {
    // Returns 0 for the normal online state, which callers such as getDevDescText must replace
    // with a real string.
    return getDevCommStatusRes(info, false);
  }

  @ColorRes public int getDevCommStatusColor(DevInfo info) {
    return getDevCommStatusRes(info, true);
  }

  /**
   * 获取显示设备通信状态资源：
   * 连接中，已离线，密码错误，绑定违规等等
   *
   * @param info         当前设备
   * @param isColor      true 获取颜色资源；false 获取字符串资源
   * @return             设备通信状态资源
   */
  private int getDevCommStatusRes(DevInfo info, boolean isColor) {
    // Checks run in priority order: network error, null device, display_stat (only when the config
    // flag is on), online and logged in, error codes, password check (13), then the logging-in
    // default.
    if (info != null) {
      Log.Activity.e("ddddd---   is_support_dev_display_stat = " + Config.getInstance().is_support_dev_display_stat
              + ",sn = " + info.sn + ",display_stat = " + info.display_stat);
    }
    // 网络异常(优先级最高)
    if (SystemInfo.getInstance().netState == -1) {
      // A network state of -1 overrides every device state, including a null device.
      return isColor ? R.color.red : R.string.sys_net_err;
    }
    if (info == null) {
      return isColor ? R.color.green : R.string.sys_connecting;
    }

    // APP代码确定设备状态
    if (Config.getInstance().is_support_dev_display_stat) {
      // 虚设备在线
      if (info.display_stat == DevInfo.DISPLAY_STAT_VIRTUAL_ONLINE) {
        return isColor
            ? R.color.green
            : R.string.sys_dev_state_online;
      }
      // 离线
      else if (info.display_stat == DevInfo.DISPLAY_STAT_OFF_LINE) {
        return isColor
                ? R.color.red
                : R.string.sys_net_err;
      }
      // 连接中
      else if (info.display_stat == DevInfo.DISPLAY_STAT_CONNECTING) {
        return isColor
                ? R.color.green
                : R.string.sys_connecting;
      }
    }
    // 正常获取到设备信息
    if (info.is_online && info.is_login) {
      // Online and logged in gives string 0 and a color that depends on device_info: green when
      // present, read_gray while it is still missing.
      return isColor
          ? isSubDevInfoValid(info) ? R.color.green : R.color.read_gray
          : 0;
    }
    // 错误码设备断开
    else if (info.last_err != 0 && info.last_err != 13
        && info.last_err <= 14) {
      // Covers any non-zero last_err up to 14 except 13, negatives included. Example: last_err 3
      // gives red and sys_dev_err_pwd.
      return isColor ? R.color.red : getDevStatusStringResid(info.last_err);
    }
    // 验证密码
    else if (info.last_err == 13) {
      // last_err 13 is shown as connecting in green, ahead of the mapping table.
      return isColor
          ? R.color.green
          : R.string.sys_connecting;
    }

    // 默认
    return isColor
        ? R.color.read_gray
        : R.string.sys_dev_state_logining;
  }

  /**
   * Codes not listed fall back to the logging-in string.
   */
  private int getDevStatusStringResid(int status) {
    switch (status) {
      case 1:
        return R.string.sys_dev_err_sn;
      case 2:
        return R.string.sys_dev_err_nikname;
      case 3:
        return R.string.sys_dev_err_pwd;
      case 13:
        return R.string.sys_dev_state_offline;
      case 9:
        return R.string.sys_dev_server_busy;
      case 8:
        return R.string.sys_dev_net_err;
      case 5:
        return R.string.sys_dev_bindness;
      case 6:
        return R.string.sys_dev_bind_full;
      case 14:
        return R.string.sys_clone_dev;
      case 15:
        return R.string.sys_err_qrcode;
      default:
        return R.string.sys_dev_state_logining;
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // 通用信维扩展接口：小网关用
  public int getScanDevDescRid(Slave slave) {
    // 0 means no per-slave description; getWuDevName_(Slave, …) then falls back to
    // getScanDevDescRid().
    return 0;
  }

  public int getRealDeviceType() {
    return SF_REAL_DEV_TYPE_MAX;
  }

  ////////////////////////////////////////////////////////////////////////////
  // 通用扩展接口：信维报警
  public boolean hasPushAlarm() {
    return false;
  }

  public int hasAlarm(DevInfo dev) {
    return 0;
  }

  /**
   * True when any sub type is 152. Like isWunengDev, it needs subTypes to be set.
   */
  public boolean isVirtualDev() {
    boolean isVirtual = false;
    for (int type : subTypes) {
      if (type == 152) {
        isVirtual = true;
        break;
      }
    }
    return isVirtual;
  }

  ////////////////////////////////////////////////////////////////////////////
  // 全局函数
  public static int sDttype2Exttype(int dttype) {
    WuDev wudev = null;
    int extType = UNKOWN_EXTTYPE;
    List<WuDev> slaveDevs = ShareData.getDevTypeCallback().getAllSlaveWuDev();
    for (WuDev wuDev : slaveDevs) {
      wudev = wuDev;
      extType = ((RFSlaveDev) wudev).dttype2Exttype(dttype);
      if (extType != UNKOWN_EXTTYPE) {
        break;
      }
    }
    return extType;
  }

  /**
   * Looks up the type with main type 30 and the given ext type. Returns 0 when no type is found or
   * it is not an RFSlaveDev.
   */
  public static int sExttype2Dttype(int extType) {
    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(30, extType);
    if (wuDev == null || !(wuDev instanceof RFSlaveDev)) {
      return 0;
    }
    return ((RFSlaveDev) wuDev).exttype2DtType(extType);
  }

  ////////////////////////////////////////////////////////////////////////////
  // 联动信息获取
  public int getGroupType() {
    return 0;
  }

  /**
   * Compares by reference identity, not equals(), and gives false if either side is null.
   */
  public boolean compareTo(Object first, Object second) {
    return first != null && second != null && first == second;
  }

  ////////////////////////////////////////////////////////////////////////////
  // JSON转换
  public JSONObject toJsonObject(@NonNull DevInfo devInfo) {
    // The base yields no JSON; subclasses that support linkage override this and the Slave
    // overload.
    return null;
  }
  /**
   * These builders only forward to LinkageDeviceStatusRevertHelper so subclasses can build linkage
   * JSON without naming it.
   */
  protected JSONArray buildJsonArray(JSONObject... obj) {
    return LinkageDeviceStatusRevertHelper.buildJsonArray(obj);
  }
  protected JSONArray buildJsonArray(long... ids) {
    return LinkageDeviceStatusRevertHelper.buildJsonArray(ids);
  }
  protected JSONObject buildConfig(String key, int values) {
    return LinkageDeviceStatusRevertHelper.buildConfig(key, values);
  }
  protected JSONArray buildSlaveSnJson(long hostSn, long slaveSn) {
    return LinkageDeviceStatusRevertHelper.buildSlaveSnJson(hostSn, slaveSn);
  }

  public JSONObject toJsonObject(@NonNull Slave slave) {
    return null;
  }

  ////////////////////////////////////////////////////////////////////////////
  // 通过类型，设备句柄获取设备名称
  public static String getDeviceName(int mainType, int exType){
    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(mainType, exType);
    if (wuDev != null) {
      return CLibApplication.getAppContext().getResources().getString(wuDev.getScanDevDescRid());
    }
    return "";
  }
  
  /**
   * An unknown handle, or one whose device can no longer be found, gives "". Names built
   * here never get the serial tail.
   */
  public static String getDeviceName(int handle){
    DevInfo dev;
    Slave slaveDev;
    //获取当前登录用户
    boolean isPhoneUser = Config.getInstance().getAirPlugIsPhoneUser();
    //判断是否是子设备通过handle获取主从设备信息
    if(MyUtils.isObjHandle(handle)){
      slaveDev = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
      return slaveDev == null ? "" : getWuDevName_(slaveDev, false);
    }else{
      dev = getDevInfo(isPhoneUser, handle);
      // Passes false, so an invalid nickname yields the bare type description.
      return dev == null ? "" : getWuDevName(dev.sub_type, dev.ext_type, dev.nickname, dev.sn, false);
    }
  }

  /**
   * Unlike getDeviceName(int), it goes through getWuDevName(Slave/DevInfo), which append the
   * serial tail when the nickname is invalid. An unknown handle gives "".
   */
  public static String getWuDevName(int handle, boolean isPhoneUser) {
    String name = "";
    if (MyUtils.isObjHandle(handle)) {
      Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
      name = getWuDevName(slave);
    } else {
      DevInfo dev = getDevInfo(isPhoneUser, handle);
      name = getWuDevName(dev);
    }
    return name;
  }

  public static String getWuDevName(Slave slave) {
    if (slave == null) {
      Log.Activity.e("getWuDevName(Slave) slave is null");
      return "";
    }
    return getWuDevName_(slave, true);
  }

  public static String getWuDevName(DevInfo dev) {
    if (dev == null) {
      Log.Activity.e("getWuDevName(DevInfo) dev is null");
      return "";
    }
    return getWuDevName(dev.sub_type, dev.ext_type, dev.nickname, dev.sn, true);
  }

  /**
   * A null from getWuDevName_ means the type pair is not registered; it is logged and turned into
   * "".
   */
  private static String getWuDevName(int mainType, int exType, String nickname, long sn, boolean isFromPhoneUser) {
    WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(mainType, exType);
    String name = getWuDevName_(wudev, nickname, sn, isFromPhoneUser);
    if (name == null) {
      Log.Activity.e("getWuDevName_() not found wudev! subType=" + mainType + ", extType=" + exType);
      name = "";
    }
    return name;
  }

  /**
   * Example: nickname "12345678" with sn 12345678 is invalid, so the result is the type
   * description followed by "[" + formatSnLast4Show(sn) + "]". There is no space before the
   * bracket, unlike buildDevName.
   */
  private static String getWuDevName_(WuDev wudev, String nickname, long sn, boolean isFromPhoneUser) {
    String reqName = null;
    if (wudev == null) {
      reqName = null;
    } else {
      if (isInvalidNickname(nickname, sn)) {
        Context appContext = CLibApplication.getAppContext();
        reqName = appContext.getResources().getString(wudev.getScanDevDescRid());
        if (isFromPhoneUser) {
          StringBuffer sb = new StringBuffer(reqName);
          sb.append("[").append(MyUtils.formatSnLast4Show(sn)).append("]");
          reqName = sb.toString();
        }
      } else {
        reqName = nickname;
      }
    }
    return reqName;
  }

  /**
   * Prefers a slave-specific description and falls back to the type's general one. An unregistered
   * type gives "", and a valid slave.name is returned as is.
   */
  private static String getWuDevName_(@NonNull Slave slave, boolean isAddSn) {
    String reqName = "";
    WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
    if (wudev != null) {
      if (isInvalidNickname(slave.name, slave.sn)) {
        Context appContext = CLibApplication.getAppContext();
        // 先查询单个从设备，如找不到再查询主设备
        int rid = wudev.getScanDevDescRid(slave);
        if(rid == 0) {
          rid = wudev.getScanDevDescRid();
        }
        reqName = appContext.getResources().getString(rid);
        if (isAddSn) {
          StringBuffer sb = new StringBuffer(reqName);
          sb.append("[").append(MyUtils.formatSnLast4Show(slave.sn)).append("]");
          reqName = sb.toString();
        }
      } else {
        reqName = slave.name;
      }
    }
    return reqName;
  }

  /**
   * A nickname counts as invalid when it is empty or equals the serial written in decimal.
   */
  private static boolean isInvalidNickname(String nickname, long sn) {
    return TextUtils.isEmpty(nickname) ? true : nickname.equals(String.valueOf(sn));
  }

  /**
   * Phone users look the handle up directly in CLib. Otherwise the handle is treated as a user
   * handle, and that user's master device is returned. Null when nothing is found.
   */
  public static DevInfo getDevInfo(boolean isPhoneUser, int handle) {
    DevInfo dev = null;

    if (isPhoneUser) {
      dev = CLib.DevLookup(handle);
    } else {
      UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
      if (user != null) {
        dev = user.getMasterDeviceInfo();
      }
    }
    return dev;
  }

  /**
   * Finds the WuDev registered for the given class and tests the pair with it; an unregistered
   * class gives false.
   */
  public static boolean isMyType(Class<?> ctx, int subType, int extType) {
    WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(ctx);
    if (wudev != null) {
      return wudev.isMyDev(subType, extType);
    }
    return false;
  }

  /**
   * Debug text. Example: subTypes {30} and extTypes {{5,7}} give "subType:30 extType:5 7 " with
   * all rows flattened.
   */
  public String printType() {
    String types = "";
    if (subTypes != null) {
      types += "subType:";
      for (int i = 0; i < subTypes.length; i++) {
        types += subTypes[i] + " ";
      }
    } else {
      types += "subType:" + "null";
    }

    types += "extType:";
    if (extTypes != null) {
      for (int i = 0; i < extTypes.length; i++) {
        for (int j = 0; j < extTypes[i].length; ++j) {
          types += extTypes[i][j] + " ";
        }
      }
    } else {
      types += "null";
    }

    return types;
  }

  /**
   * Writes each registered type's icon as a PNG named description_index.png under the app
   * directory's test_icon folder. Types with a zero icon or description id are skipped. The index
   * keeps types that share a description from overwriting each other. Each icon must be a
   * BitmapDrawable, and write errors propagate to the caller.
   */
  public static void saveAllSupportIcon(Context ctx) throws Exception {
    FileUtils fileU = new FileUtils(ctx);
    String dir = fileU.getSDPATH() + "/" + fileU.dirForApp() + "/test_icon";
    List<WuDev> wuDevs = ShareData.getDevTypeCallback().wuDevs;

    FileUtils.createDir(dir);
    for (int i = 0; i < wuDevs.size(); ++i) {
      WuDev wuDev = wuDevs.get(i);
      int iconRid = wuDev.getDevIconRid();
      int typeRid = wuDev.getScanDevDescRid();

      if (iconRid == 0 || typeRid == 0)
        continue;

      BitmapDrawable drawable = (BitmapDrawable) ctx.getResources().getDrawable(iconRid);

      String iconName = ctx.getString(typeRid) + "_" + i + ".png";
      File iconFile = new File(dir + "/" + iconName);
      if (iconFile.exists()) {
        iconFile.delete();
      }

      FileOutputStream fos = new FileOutputStream(iconFile);
      drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
      fos.flush();
      fos.close();
    }
  }
}
