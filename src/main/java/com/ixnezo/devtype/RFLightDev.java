/*
 * Describes RF light slaves for the device list, groups and linkage snapshots. Most reads resolve
 * the Slave by handle through UserManager and take the RFLightState held in its rfdev private
 * data. Power status, description text, icons and JSON are all derived from that state. setPower
 * and setDevOpen change that state and send it to the device handle with setLightState. Icon
 * lookups call querySlaveStatus when the state is missing or invalid, so later calls can pick a
 * type-specific icon. Type conversion maps dev types 39..54 to ext types 80..95 and leaves all
 * other values to the superclass.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightControlActivity;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * 射频灯类型
 */
public class RFLightDev extends RFSlaveDev {
    /** 是否支持新的界面 */
    public static final boolean SF_SUPPORT_NEW_UI = true;

    public RFLightDev(int[] tabs, int[][] expControl, ArrayList<String> ctrItems) {
        super(tabs, expControl, ctrItems);
    }

    public RFLightDev(int[] tabs, ArrayList<String> ctrItems) {
        super(tabs, ctrItems);
    }

    @Override
    public boolean setPower(DevInfo info, boolean is_on) {
        // Null when the slave is unknown or its private data is not an RFLightState. In that case
        // nothing is sent and the method returns false.
        RFLightState state = getLightState(info);
        boolean ret = false;
        if (state != null) {
            // An invalid cached state is not sent as it stands. A new RFLightState built with 3 is
            // sent in its place, so the command carries that object's defaults.
            if (state.isDataInvalid()) {
                state = new RFLightState(3);
            }
            // A scene mode id is replaced by mode 9 before the power command goes out.
            if (state.isScenceModeId()) {
                state.modeId = 9;
            }
            // A valid state is the slave's cached object itself, so these assignments also change
            // what the other getters read until new data arrives.
            state.ctrl_mode = 0x0D;
            state.power = is_on;
            // Success only when setLightState returns 0. Any other return code counts as failure.
            ret = 0 == state.setLightState(info.handle);
        }


        return ret;
    }

    @Override
    public int getPowerStat(DevInfo info) {
        RFLightState state = getLightState(info);
        int ret;
        if (state != null) {
            ret = state.power ? 0 : 1;
        } else {
            ret = 2;
        }
        return ret;
    }

    @Override
    public BitSet getSlideActions(DevInfo info) {
        // Bits 6 and 7 need all three of: online, obj_status 2 and a light state. Bit 10 depends
        // only on isSupportEdit.
        BitSet actions = new BitSet();
        if (info.is_online && info.obj_status == 2 && getLightState(info) != null) {
            actions.set(7);
            actions.set(6);
        }
        if (isSupportEdit(info)) {
            actions.set(10);
        }
        return actions;
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo info) {
        // Text from the superclass wins. Only when it returns null is the power wording chosen, or
        // the online string when there is no light state.
        String ret = super.getDevDescText(ctx, info);
        if (null == ret) {
            RFLightState state = getLightState(info);
            if (null != state) {
                ret = ctx.getString(getRFLightPowerStringRes(state));
            } else {
                ret = ctx.getString(R.string.sys_dev_state_online);
            }
        }
        return ret;
    }

    @Override
    public SpannableStringBuilder getDevListItemTitle(Context ctx, DevInfo info, UserInfo userInfo) {
        String devType;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start;
        int stop;
        if (userInfo == null && null != info) {
            if (!TextUtils.isEmpty(info.nickname)) {
                builder.append(info.nickname);
            } else {
                builder.append(String.valueOf(info.sn));
            }
        }
        // The type-name form is used when there is no usable nickname: the nickname is empty,
        // userInfo is null, or the local nickname is empty or equal to the serial. Otherwise the
        // plain nickname is returned.
        if (TextUtils.isEmpty(info.nickname)
                || userInfo == null
                || String.valueOf(info.sn).equals(userInfo.local_nickname)
                || userInfo.local_nickname.equals("")) {
            int grayColor = ctx.getResources().getColor(R.color.gray);
            StringBuffer buf = new StringBuffer();
            devType = ctx.getResources().getString(getDevTypeName(info));
            buf.append(devType);

            start = buf.length();
            buf.append(" [" + MyUtils.formatSnLast4Show(info.sn) + "]");
            stop = buf.length();
            builder = new SpannableStringBuilder(buf);
            // Both spans begin at start + 1, which skips the leading space. For a 6-character type
            // name, start is 6, and gray plus 10dp size cover index 7 to the end of the bracketed
            // serial.
            builder.setSpan(new ForegroundColorSpan(grayColor), start + 1, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(MyUtils.dip2px(ctx, 10)), start + 1, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.append(info.nickname);
        }
        return builder;
    }

    private int getDevTypeName(DevInfo info) {
        Slave s = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return getDevDescRid(s);
    }

    /**
     * lamp_type 5 gets the switch label and RGB types get the LED label. Everything else,
     * including a missing slave or state, falls back to the no-argument getScanDevDescRid.
     */
    private int getDevDescRid(Slave s) {
        RFLightState state = null;
        if (s != null) {
            if (s.rfdev != null) {
                state = (RFLightState) s.rfdev.dev_priv_data;
            }
            if (null != state) {
                if (state.lamp_type == 5) {
                    return R.string.rfgw_type_dianwei_switch;
                } else if (state.isRGBType()) {
                    return R.string.rfgw_type_led;
                }
            }
        }

        return getScanDevDescRid();
    }

    @Override
    public int getScanDevDescRid(DevInfo info) {
        // Resolves the slave through MyUtils rather than UserManager, then uses the same lamp-type
        // rules as getDevTypeName.
        Slave s = MyUtils.getSlaveBySlaveHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return getDevDescRid(s);
    }

    @Override
    public int getScanDevDescRid(Slave s) {
        return getDevDescRid(s);
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rfgw_type_led;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_light;
    }

    @Override
    public int getDevIconRid(DevInfo info) {
        Slave s = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        RFLightState state = null;
        if (s != null) {
            if (s.rfdev != null) {
                state = (RFLightState) s.rfdev.dev_priv_data;
            }
            if (state == null || state.isDataInvalid()) {
                querySlaveStatus(s, s.dev_info.handle, s.dev_info.sn);
            }
        }

        if (null != state) {
            if (state.lamp_type == 5) {
                return R.drawable.img_rf_light_sw;
            } else if (state.isRGBType()) {
                return R.drawable.img_rf_light_rgb;
            }
        }

        return super.getDevIconRid(info);
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.orange_warm);
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        AlertToast.showAlert(activity, activity.getString(R.string.tip_control));
    }

    private RFLightState getLightState(DevInfo info) {
        Slave s = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return getLightState(s);
    }

    /**
     * Returns the slave's own cached object, not a copy. A wrong private-data type yields null
     * instead of a cast failure.
     */
    public static RFLightState getLightState(Slave s) {
        RFLightState state = null;
        if (s != null && s.rfdev != null && s.rfdev.dev_priv_data != null && s.rfdev.dev_priv_data instanceof RFLightState) {
            return (RFLightState) s.rfdev.dev_priv_data;
        }
        return state;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_light;
    }

    /**
     * Picks an icon from a lamp type alone, with no state object. Type 5 gives the switch icon,
     * types 1, 3, 7 and 9 give the RGB icon, and all others give the plain icon.
     */
    public static int getRFLightIcon(int lampType) {
        int resId;
        if (lampType == 5) {
            resId =  R.drawable.img_rf_light_sw;
        } else if (lampType == 3
                || lampType == 1
                || lampType == 7
                || lampType == 9) {
            resId = R.drawable.img_rf_light_rgb;
        } else {
            resId = R.drawable.img_rf_light;
        }
        return resId;
    }

    @StringRes
    public static int getRFLightPowerStringRes (@NonNull RFLightState state) {
        if (state.lamp_type != 5) {
            return state.power ? R.string.lede_timer_set_power_on
                    : R.string.lede_timer_set_power_off;
        } else {
            return state.power ? R.string.eq_curtain_btn_open
                    : R.string.eq_curtain_btn_close;
        }
    }

    @Override
    public JSONObject toJsonObject(Slave s) {
        JSONObject jsonObject = null;
        RFLightState lightState = getLightState(s);
        if (null != lightState && s.dev_info != null) {
            jsonObject = new JSONObject();
            int brightness_rgb = mapLightAndColorToJson(lightState.l, lightState.r, lightState.g, lightState.b);
            jsonObject.put("snapshot", 1);
            jsonObject.put("device", lightState.isLightBelt() ? "rflamp_belt" : "rflamp");
            jsonObject.put("then_result", buildJsonArray(new JSONObject[]{
                    buildConfig("power", mapPowerToJson(lightState.power)),
                    buildConfig("mod_id", lightState.modeId),
                    buildConfig("bright_rgb", brightness_rgb),
                    buildConfig("color temp", lightState.cold),
                    buildConfig("bright", lightState.action)
            }));
            jsonObject.put("then_sn", buildSlaveSnJson(s.dev_info.sn, s.sn));
        } else {
            jsonObject = super.toJsonObject(s);
        }
        return jsonObject;
    }

    private int mapLightAndColorToJson(int lightness, int red, int green, int blue) {
        // Alpha is masked off so lightness fills the top byte. For example, l=0x32 with r=255,
        // g=128, b=0 gives 0xFFFF8000, then 0x00FF8000, then 0x32FF8000. A lightness of 128 or
        // more makes the int negative.
        return Color.rgb(red, green, blue) & 0xFFFFFF | (lightness << 24);
    }

    private int mapPowerToJson(boolean power) {
        return power ? 1 : 0;
    }

	@Override
	public boolean isSupportSetPower() {
		return true;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_LIGHT;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_light;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rfgw_type_led;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_light;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_light1;
	}
	@Override
	public int getDevBigIconNewRid(DevInfo info) {
		Slave s = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		RFLightState state = null;
		if (s != null) {
		    if (s.rfdev != null) {
		        state = (RFLightState) s.rfdev.dev_priv_data;
		    }
		    if (state == null || state.isDataInvalid()) {
		        querySlaveStatus(s, s.dev_info.handle, s.dev_info.sn);
		    }
		}
		
		if (state != null) {
		    if (state.lamp_type == 5) {
		        return R.drawable.dev_icon_light_dw1;
		    } else if (state.lamp_type == 9) {
		    	return R.drawable.dev_icon_light_dai1;
		    } else {
		    	return R.drawable.dev_icon_light1;
		    }
		}
		return super.getDevIconRid(info);
	}
	
	@Override
	public boolean isDevOpen(DevInfo info) {
		return getPowerStat(info) == 0;
	}

	@Override
	public boolean setDevOpen(DevInfo info, boolean is_open) {
		// Goes through setPower, so it has the same state mutation and the same 0-means-success
		// rule.
		return setPower(info, is_open);
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev,
			Bundle b) {
		if (SF_SUPPORT_NEW_UI) {
			if (null != b) {
				b.putInt("light_page_stytle", -1);
			}
			gotoSpecificPage(activity, b, RFLightControlActivity.class);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_LIGHTING;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_EXECUTOR;
	}
	
	@Override
	public int dttype2Exttype(int dev_type) {
		int ext_type = dev_type;
		int DAI_DEV_TYPE_BEGIN = 39;
		int DAI_DEV_TYPE_END = 54;
		if (ext_type >= DAI_DEV_TYPE_BEGIN && ext_type <= DAI_DEV_TYPE_END) {
			ext_type = ext_type - DAI_DEV_TYPE_BEGIN + 80;
		} else {
			ext_type = super.dttype2Exttype(ext_type);
		}
		return ext_type;
	}
	
	@Override
	public int exttype2DtType(int ext_type) {
		int dt_type = ext_type;
		if (dt_type >= 80 && dt_type <= 95) {
			dt_type = dt_type -  80 + 39;
		} else {
			dt_type = super.exttype2DtType(ext_type);
		}
		return dt_type;
	}
	
	@Override
	public int getGroupType() {
	    return 1;
	}

	
	@Override
	public boolean compareTo(Object left, Object right) {
	    if (left != null && right != null) {
		RFLightState leftstate = getLightState((Slave)left);
		RFLightState rightstate = getLightState((Slave)right);
		if (leftstate != null) {
		    return leftstate.equals(rightstate);
		}
	    }
	    return false;
	}
}
