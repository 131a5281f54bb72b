/*
 * Builds JSON linkage rules that capture the current state of a community's devices, so that one
 * "then" action can restore them, and can submit those rules through CLib. Static entry points
 * look up a LinkageCommunityExport through LinkageManager, create a short-lived helper bound to
 * it, set the module name, and ask it for a rule string. The "then" array comes either from every
 * online device in the community, where gateway devices contribute their qualifying slaves, or
 * from user-selected label groups, where matching labels are merged into one command that carries
 * several sns. Build failures are caught and come back as a null string, and a submission counts
 * as successful only when CLib returns 0.
 */
package com.galmevo.linkage.datas;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.R;
import com.galmevo.linkage.label.DevLabelItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 还原设备状态帮助类
 */
public class LinkageDeviceStatusRevertHelper {
    private final static String TAG = "RuleRevertHelper";

    /**
     * Written under the module id key of every rule this class builds.
     */
    private static final int SF_REVERT_RULE_MOD_ID = 0x6FFFFFFF;
    /**
     * Used as both the rule's module name and its description, and replaced only by a non-empty
     * name passed to setModuleName.
     */
    private String defaultModuleName = "还原设备状态";
    private static final String SF_MOD_NAME_STUFF = "com.galmevo.linkage.revert.";

    /**
     * Stored as the bg color value of rules built by the no-argument and shortcut JSON builders.
     */
    public static final String RULE_BG_COLOR = "0xfff3b93d";

    /**
     * buildConfig sends these two config names to their own builders, and any other name gets a
     * plain config_name/set_value pair.
     */
    private static final String CONFIG_NAME_TEMP =   "temp";
    private static final String CONFIG_NAME_FAN =    "fan";

    /**
     * JSON keys used in if and then entries. KEY_MASTER_SN and KEY_SLAVE_SN form the objects built
     * by buildSlaveSnObject, and KEY_THEN_SN is the array rewritten when several sns share one
     * command.
     */
    public static final String KEY_DEVICE =         "device";
    public static final String KEY_IF_RESULT =      "if_result";
    public static final String KEY_CONFIG_NAME =    "config_name";
    public static final String KEY_SET_VALUE =      "set_value";
    public static final String KEY_IF_SN =          "if_sn";
    public static final String KEY_MASTER_SN =      "master_sn";
    public static final String KEY_SLAVE_SN =       "slave_sn";
    public static final String KEY_SNAPSHOT =       "snapshot";
    public static final String KEY_THEN_SN =        "then_sn";
    public static final String KEY_DELAY =          "delay";
    public static final String KEY_THEN_RESULT =    "then_result";

    /** 温度单位类型 */
    private static final int TEMP_UNIT_CENTI = 0;
    /**
     * Placed as the second element of a temperature set_value array, after the converted value.
     */
    private static final int TEMP_UNIT_FAH = 1;

    /**
     * Source of the devices, rules and master lookups used by the instance builders, and set once
     * in the constructor.
     */
    private LinkageCommunityExport mCommunity;
    /**
     * Private, so instances come only from the static entry points, each building one rule against
     * one community.
     */
    private LinkageDeviceStatusRevertHelper(@NonNull LinkageCommunityExport community) {
        mCommunity = community;
    }

    @Deprecated
    private String buildRevertRuleName(int communityId, long switchSn, int event) {
        final StringBuffer buff = new StringBuffer(SF_MOD_NAME_STUFF);
        return buff.append(communityId).append(".")
                .append(switchSn).append(".")
                .append(event).toString();
    }

    @Deprecated
    private LnkgRuleExport findRuleByModuleName(int communityId, @NonNull String moduleName) {
        // Returns the first rule whose config module_name equals the given name. Rules without a
        // config are skipped, and a null rule list gives null.
        if(mCommunity.rules != null) {
            for (LnkgRuleExport lnkgRuleExport : mCommunity.rules) {
                if(lnkgRuleExport.config != null) {
                    if(moduleName.equals(lnkgRuleExport.config.module_name)) {
                        return lnkgRuleExport;
                    }
                }
            }
        }
        return null;
    }

    @Deprecated
    private int findRuleIdByteName(int communityId, @NonNull String moduleName) {
        LnkgRuleExport lnkgRuleExport = findRuleByModuleName(communityId, moduleName);
        // 0 stands for "no existing rule found" and is passed on unchanged to CLib by the caller.
        return lnkgRuleExport != null ? lnkgRuleExport.ruleId : 0;
    }

    /**
     * 建立并设置联动规则
     * @param communityId  社区Id
     */
    public static boolean buildAndSetRevertRule(int communityId){
        // Delegates with a null name, so the helper keeps its default module name.
        return buildAndSetRevertRule(communityId, null);
    }

    /**
     * 建立并设置联动规则
     * @param communityId  社区Id
     */
    public static boolean buildAndSetRevertRule(int communityId, String moduleName){
        // Returns false both when the community is unknown and when no rule JSON could be built,
        // because result stays -1 in those cases.
        LinkageCommunityExport community = LinkageManager.getInstance().findCommmunityById(communityId);
        int result = -1;
        if(community != null) {
            LinkageDeviceStatusRevertHelper helper = new LinkageDeviceStatusRevertHelper(community);
            helper.setModuleName(moduleName);
            String json = helper.buildRevertRuleJson();
            Log.d(TAG, "json=" + json);
            if(json != null) {
                // The third argument is 0 here, in the position where the switch-based overload
                // passes the id it found by module name.
                result = CLib.ClLkCommunityRuleAdd(community.handle, community.id, 0, json, true);
            }
        }else{
        	 Log.e(TAG, "connot find community by id " + communityId);
        }
       
        return  (result == 0);
    }

    /**
     * Builds a rule from label groups in the current community but does not submit it. Returns
     * null when the community is missing, the label list is null, or no command could be built.
     * The given inner lists are emptied while building.
     */
    public static String buildShortcutRule(String moduleName, List<List<DevLabelItem>> allSelLabels) {
        String json = null;
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        LinkageCommunityExport community = LinkageManager.getInstance().findCommmunityById(communityId);
        if(community != null && allSelLabels != null) {
            LinkageDeviceStatusRevertHelper helper = new LinkageDeviceStatusRevertHelper(community);
            helper.setModuleName(moduleName);
            json = helper.buildShortcutRevertRuleJson(allSelLabels);
        }else{
            // Reached when either the community or the label list is missing.
            Log.e(TAG, "connot find community by id " + communityId);
        }
        return json;
    }

    /**
     * Shows an editable name dialog. Confirming builds and submits a full-state rule under the
     * typed name, and cancelling only dismisses the dialog.
     */
    public static void showBuildRevertRuleDialog(final Activity activity, final int communityId) {
        final int dialogColor = activity.getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(activity);
        dialog.setEditHintText(activity.getString(R.string.sys_settings_nickname_desp));
        // The input length limit is applied only when the library info and its limit are both
        // available.
        if ((Config.getInstance().getCLibInfo() != null) && (Config.getInstance().getCLibInfo().limit != null)) {
            dialog.addEditTextWatcher(new EditTextWatcher(Config.getInstance().getCLibInfo().limit.max_user_name_len));
        }
        dialog.setTitleTextColor(dialogColor);
        dialog.setButtonTextColor(dialogColor);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(dialogColor);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(activity.getString(R.string.sys_settings_nickname_desp));
        dialog.setLineColor(dialogColor);
        dialog.setTitleSize(ScreenUtil.px2sp(activity, activity.getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
        dialog.setDialogBackgound(activity.getResources().getDrawable(R.color.white));

        dialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry leaves the default module name in place, because setModuleName
                // ignores empty strings.
                String name = dialog.getTypeString();
                // Runs the whole build and submit on the click, shows the result toast, and then
                // always dismisses the dialog.
                if (buildAndSetRevertRule(communityId, name)) {
                    AlertToast.showAlert(activity, "操作成功！");
                } else {
                    AlertToast.showAlert(activity, "操作失败!");
                }
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 建立并设置联动规则
     * @param communityId  社区Id
     * @param sw    触发联动的开关
     * @param event 触发联动的事件
     * @return  true表示设置成功
     */
    public static boolean buildAndSetRevertRule(int communityId, long sw, int event){
        LinkageCommunityExport community = LinkageManager.getInstance().findCommmunityById(communityId);
        int result = -1;
        if(community != null) {
            LinkageDeviceStatusRevertHelper helper = new LinkageDeviceStatusRevertHelper(community);
            // The name is SF_MOD_NAME_STUFF followed by communityId, switch sn and event joined by
            // dots, e.g. community 3, switch 100, event 1 gives "com.galmevo.linkage.revert.3.100.1".
            String name = helper.buildRevertRuleName(communityId, sw, event);
            // Returns the id of an existing rule with the same module name, or 0 when none
            // matches. The value goes to CLib in the position where the other overloads pass 0.
            int id = helper.findRuleIdByteName(communityId, name);
            // Null when no master device is found for the switch or when no device state was
            // collected, since the builder catches both failures.
            String json = helper.buildRevertRuleJson(name, sw, event);
            Log.d(TAG, "ruleid=" + id + ",json=" + json);
            result = CLib.ClLkCommunityRuleAdd(community.handle, community.id, id, json, true);
        }else{
            Log.e(TAG, "connot find community by id " + communityId);
        }
        return  (result == 0);
    }

    /**
     *  设置模式名称  ， 若不设置默认名称"还原设备状态"
     * @param strName
     */
    public void setModuleName(String strName){
        // Null and empty names are ignored, which keeps the previous name.
        if(!TextUtils.isEmpty(strName))defaultModuleName = strName;
    }

    /**
     * Builds a rule with only a then part: module id, name, colour, a description equal to the
     * name, "@" as the description delimiter, and the state of all online devices. Returns null
     * when no device contributed a command or when an exception occurs.
     */
    private String buildRevertRuleJson(){

        JSONObject revertMode = null;
        try {
            revertMode = new JSONObject();
            String moduleId = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID);
            String moduleName = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME);
            String bgColorString = LnkgRule.getKeyString(LnkgRule.JsonKey.BG_COLOR);
            String descString = LnkgRule.getKeyString(LnkgRule.JsonKey.DESC);
            String descDelimiterString =  LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER);
            revertMode.put(moduleId, SF_REVERT_RULE_MOD_ID);
            revertMode.put(moduleName, defaultModuleName);
            // 绑定颜色
            revertMode.put(bgColorString, RULE_BG_COLOR);
            //设置描述
            revertMode.put(descString, defaultModuleName);
            // 描述分隔符
            revertMode.put(descDelimiterString, "@");

            JSONArray thenObject = buildThenJson();
            // With no collected state, no rule is produced at all, so callers see null rather than
            // a rule with an empty then.
            if(thenObject != null) {
                revertMode.put(LnkgRule.getKeyString(LnkgRule.JsonKey.THEN), thenObject);
                return revertMode.toString();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 构建快捷指令联动矩阵
     * @param labels 选中的所有标签
     * @return 联动矩阵字符串，null表示创建失败
     */
    private String buildShortcutRevertRuleJson(List<List<DevLabelItem>> labels) {
        // Same header as buildRevertRuleJson(), but the then array comes from merged label groups.
        JSONObject revertMode = null;
        try {
            revertMode = new JSONObject();
            String moduleId = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID);
            String moduleName = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME);
            String bgColorString = LnkgRule.getKeyString(LnkgRule.JsonKey.BG_COLOR);
            String descString = LnkgRule.getKeyString(LnkgRule.JsonKey.DESC);
            String descDelimiterString =  LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER);
            revertMode.put(moduleId, SF_REVERT_RULE_MOD_ID);
            revertMode.put(moduleName, defaultModuleName);
            // 绑定颜色
            revertMode.put(bgColorString, RULE_BG_COLOR);
            //设置描述
            revertMode.put(descString, defaultModuleName);
            // 描述分隔符
            revertMode.put(descDelimiterString, "@");

            JSONArray thenObject = buildShortcutThenJson(labels);
            if(thenObject != null) {
                revertMode.put(LnkgRule.getKeyString(LnkgRule.JsonKey.THEN), thenObject);
                return revertMode.toString();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a rule named after the switch and event, with an if part from the switch's sn and a
     * then part from all online devices. It carries no colour or description. An
     * IllegalArgumentException from the master lookup is caught here and turns into null.
     */
    private String buildRevertRuleJson(String moduleName, long switchSn, int event){
        String moduleId = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID);
        String moduleNameString = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME);
        String ifString = LnkgRule.getKeyString(LnkgRule.JsonKey.IF);
        String thenString = LnkgRule.getKeyString(LnkgRule.JsonKey.THEN);

        JSONObject revertMode = null;
        try {
            revertMode = new JSONObject();

            revertMode.put(moduleId, SF_REVERT_RULE_MOD_ID);
            revertMode.put(moduleNameString, moduleName);

            revertMode.put(ifString, buildIfJson(switchSn, event));

            JSONArray thenObject = buildThenJson();
            if(thenObject != null) {
                revertMode.put(thenString, thenObject);
                return revertMode.toString();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /** 构建触发条件json */
    private JSONArray buildIfJson(long switchSn, int state) {
        // The condition is fixed: a body sensor reporting body_detected = 1 through buildConfig's
        // plain branch, which gives {"config_name":"body_detected","set_value":1}.
        JSONObject ifObject = new JSONObject();
        ifObject.put(KEY_DEVICE, "body sensor");
        ifObject.put(KEY_IF_RESULT, buildJsonArray(buildConfig("body_detected", 1)));
        // 究竟是一个设备还是一个数组
        ifObject.put(KEY_IF_SN, buildSlaveSnJson(switchSn));

        return buildJsonArray(ifObject);
    }

    /** 构建执行动作json */
    private JSONArray buildThenJson() {
        // Collected state commands, one JSONObject per device or per qualifying slave, in
        // community device order.
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        WuDev matchedDev = null;
        // 所有联动支持的设置当前状态所产生的key value
        for (DevInfo devInfo : mCommunity.dev) {
            // Offline devices are skipped entirely.
            if(devInfo.is_online) {
                // RF gateways contribute their slaves instead of themselves.
                if(devInfo.isRFGwDev()) {
                    setAllSlaveJson(devInfo, devInfo.objs, jsonObjects);
                }else{
                    // A non-gateway device contributes only when it has a matching WuDev type and
                    // that type returns non-null JSON.
                    matchedDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                    if(matchedDev != null) {
                        JSONObject object = matchedDev.toJsonObject(devInfo);
                        if(object != null) jsonObjects.add(object);
                    }
                }
            }
        }
        return  jsonObjects.size() > 0 ? buildJsonArray(toArrJsonObject(jsonObjects)) : null;
    }

    /** 构建快捷指令联动矩阵 */
    private JSONArray buildShortcutThenJson(List<List<DevLabelItem>> allSelLabels) {
        // Each inner list is consumed, because labels are removed as they are grouped, so the
        // caller's lists end up empty.
        if (allSelLabels == null) return null;
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        List<Long> sns = new ArrayList<>();
        // 遍历所有标签图标组
        for (List<DevLabelItem> labels : allSelLabels) {
            // 遍历每组所有标签图标
            while (labels.size() > 0) {
                // sns is reused across groups, so it is cleared before each reference label.
                sns.clear();
                // 0位置为参考标签
                DevLabelItem devLabel = labels.remove(0);
                sns.add(devLabel.sn);
                // 遍历剩余标签item
                for (int i = 0; i < labels.size(); i++) {
                    DevLabelItem temp = labels.get(i);
                    if (devLabel.compareTo(temp)) {
                        // 将设备sn收集起来
                        sns.add(temp.sn);
                        labels.remove(i);
                        // Stepping back keeps the index on the element that shifted into the
                        // removed slot, so no label is skipped.
                        i--;
                    }
                }
                // 为sns里面的所有sn设备打包一条收集指令
                JSONObject json = buildCollectionThenJson(devLabel, sns);
                if (json != null) {
                    jsonObjects.add(json);
                }
            }
        }
        return jsonObjects.size() > 0 ? buildJsonArray(toArrJsonObject(jsonObjects)) : null;
    }

    /** 创建一条收集指令 */
    private JSONObject buildCollectionThenJson(@NonNull DevLabelItem devLabel, @NonNull List<Long> sns) {
        // A command needs at least one sn plus both the device info and the WuDev type of the
        // reference label, otherwise nothing is built.
        if (sns.size() == 0 || devLabel.devInfo == null || devLabel.wuDev == null){
            return null;
        }
        JSONObject json = null;
        // 收集指令根据指令sn个数又分为单设备和多设备指令
        if (devLabel.devInfo.is_slave) {
            // For slaves, the live Slave object is looked up by the reference sn and its state is
            // serialized. A missing slave gives no command.
            Slave slave = (Slave) UserManager.sharedUserManager().findObjBySn(devLabel.sn);
            if (slave == null) {
                return null;
            }
            json = devLabel.wuDev.toJsonObject(slave);
            // 多开设备加入多个sn成员
            if (sns.size() != 1 && json != null) {
                packageSlaveObject(json, sns);
            }

        } else {
            // Non-slave devices serialize their DevInfo, and with several sns the then_sn array is
            // replaced by the plain sn list.
            json = devLabel.wuDev.toJsonObject(devLabel.devInfo);
            //有成员加入，为组合指令，否则，为单条的标签项
            if(sns.size() != 1 && json != null){
                packageDevInfoObject(json, sns);
            }
        }
        return json;
    }

    /** 将biInfo sn加入于收集指令 */
    private void packageDevInfoObject(JSONObject json, @NonNull List<Long> sns) {
        // Expects toJsonObject to have already put a then_sn array into json. Its contents are
        // replaced by exactly the given sns, in order.
        JSONArray thenSns = json.getJSONArray(KEY_THEN_SN);
        // 清空所有成员后重新加入
        thenSns.clear();
        for (Long sn : sns) {
            thenSns.add(sn);
        }
        json.put(KEY_THEN_SN, thenSns);
    }

    /** 将Slave sn加入于收集指令 */
    private void packageSlaveObject(JSONObject json, @NonNull List<Long> sns) {
        //1、将各slave按biinfo进行分类打包
        List<DevInfo> devInfos = new ArrayList<>();
        // Keyed by the owning DevInfo sn. devInfos keeps first-seen order, so the output order
        // follows the first slave of each master.
        LongSparseArray<List<Slave>> slaves = new LongSparseArray<>();
        for (Long sn : sns) {
            Slave slave = (Slave) UserManager.sharedUserManager().findObjBySn(sn);
            // Slaves that cannot be found or that carry no dev_info are left out of the command.
            if(slave == null){
                continue;
            }
            if(slave.dev_info == null){
                continue;
            }
            // 同一个BiInfo设备sn下的从设备放在一起
            if (!devInfos.contains(slave.dev_info)) {
                devInfos.add(slave.dev_info);
                slaves.put(slave.dev_info.sn, new LinkedList<Slave>());
            }
            slaves.get(slave.dev_info.sn).add(slave);
        }

        //2、将已分类的从设备，分别打包成为JSONObject成员，加入指令内
        JSONArray array = json.getJSONArray(KEY_THEN_SN);
        // 清空所有成员后重新加入
        array.clear();
        for (DevInfo devInfo : devInfos) {
            List<Slave> slaveList = slaves.get(devInfo.sn);
            long[] slaveSnList = new long[slaveList.size()];
            for (int i = 0; i < slaveList.size(); i++) {
                slaveSnList[i] = slaveList.get(i).sn;
            }
            // Example: sns s1 and s2 under master M1 and s3 under M2 give then_sn =
            // [{"master_sn":M1,"slave_sn":[s1,s2]},{"master_sn":M2,"slave_sn":[s3]}].
            JSONObject slaveSnJson = buildSlaveSnObject(devInfo.sn, slaveSnList);
            array.add(slaveSnJson);
        }
        json.put(KEY_THEN_SN, array);
    }

    /**
     * Adds one state command per qualifying slave of a gateway, and a null or empty object array
     * adds nothing.
     */
    private void setAllSlaveJson(DevInfo devInfo, Obj[]objs, ArrayList<JSONObject> jsonObjects) {
        if (objs == null || objs.length <= 0) {
            return ;
        }
        //data包总长度。累加版本
        int dataLen = 1;
        Slave slave;
        //开多设备的信息
        JSONObject multisObject;
        WuDev matchedDev = null;
        // Every object gets its dev_info set to the gateway before the filter, so objects of other
        // kinds and statuses are tagged too. Only Slave objects with status 2 are serialized.
        for (int i = 0; i < objs.length; i++) {
            //由app自己添加biinfo对象数据
            objs[i].dev_info = devInfo;
            // 只处理状态为2的从设备
            if (!(objs[i] instanceof Slave) ||
                    objs[i].status != 2) {
                continue;
            }

            //开多设备
            slave = (Slave) (objs[i]);
            // Slaves are matched by dev_type and ext_type rather than by a DevInfo.
            matchedDev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
            if (matchedDev != null) {
                multisObject = matchedDev.toJsonObject(slave);
                if (multisObject != null) {
                    jsonObjects.add(multisObject);
                    dataLen = dataLen + 2;
                }
            }
        }
    }
    /**
     * Wraps a slave sn with its master, so slave 100 under master 7 gives
     * [{"master_sn":7,"slave_sn":[100]}]. Throws IllegalArgumentException when the community has
     * no master for it.
     */
    private JSONArray buildSlaveSnJson(long sn) throws IllegalArgumentException{
        DevInfo di = mCommunity.findMasterDev(sn);
        if(di != null) {
            return buildSlaveSnJson(di.sn, sn);
        } else {
            throw new IllegalArgumentException("can not find master by slave sn " + sn);
        }
    }
    /**
     * Zero arguments give an empty array, and argument order is kept.
     */
    public static JSONArray buildJsonArray(JSONObject... objects) {
        JSONArray array = new JSONArray();
        for(int i=0; i < objects.length; i++) array.add(objects[i]);
        return array;
    }
    public static JSONArray buildJsonArray(long... sn) {
        JSONArray array = new JSONArray();
        for(int i=0; i < sn.length; i++) array.add(sn[i]);
        return array;
    }

    /**
     * Sends temp and fan to their converters, and other names keep val unchanged.
     */
    public static JSONObject buildConfig(String configName, int val) {
        JSONObject jsonObject;
        if (CONFIG_NAME_TEMP.equals(configName)) {
            jsonObject = buildTempConfig(configName, val);
        } else if (CONFIG_NAME_FAN.equals(configName)) {
            jsonObject = buildWindConfig(configName, val);
        } else {
            jsonObject = new JSONObject();
            jsonObject.put(KEY_CONFIG_NAME, configName);
            jsonObject.put(KEY_SET_VALUE, val);
        }
        return jsonObject;
    }

    /**
     * set_value becomes a two-element array: first the value MyUtils.getSnapshotFahTemp returns
     * for the given Celsius input, then TEMP_UNIT_FAH (1).
     */
    public static JSONObject buildTempConfig(String configName, int celciusVal) {
        // 温度比较特殊， 华氏度＋单位类型
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_CONFIG_NAME, configName);
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(MyUtils.getSnapshotFahTemp(celciusVal));
        jsonArray.add(TEMP_UNIT_FAH);
        jsonObject.put(KEY_SET_VALUE, jsonArray);
        return jsonObject;
    }

    /**
     * Clamps to 0..3, then reverses non-zero levels: 1 becomes 3, 2 stays 2, 3 becomes 1 and 0
     * stays 0. An input of 5 clamps to 3 and is written as 1, and -2 becomes 0.
     */
    public static JSONObject buildWindConfig(String configName, int level) {
        // 0-3
        if(level < 0 ) level = 0;
        if(level > 3) level = 3;
        // 非0风量等级反转，1-3转化成3-1
        if(level != 0) level = 4 - level;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_CONFIG_NAME, configName);
        jsonObject.put(KEY_SET_VALUE, level);
        return jsonObject;
    }

    /**
     * A single-element array holding one master/slave object.
     */
    public static JSONArray buildSlaveSnJson(long masterSn, long...sn) {
        return buildJsonArray(buildSlaveSnObject(masterSn, sn));
    }

    /**
     * slave_sn holds all given sns in order, and with none given it is an empty array.
     */
    public static JSONObject buildSlaveSnObject(long masterSn, long...sn) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_MASTER_SN, masterSn);
        jsonObject.put(KEY_SLAVE_SN, buildJsonArray(sn));
        return jsonObject;

    }

    /**
     * Converts the list to an array so it can be passed to the varargs buildJsonArray.
     */
    private JSONObject[] toArrJsonObject(List<JSONObject> jsonObjects) {
        JSONObject[] array = new JSONObject[jsonObjects.size()];
        for(int i = 0; i < jsonObjects.size(); i++) {
            array[i] = jsonObjects.get(i);
        }
        return array;
    }
}
