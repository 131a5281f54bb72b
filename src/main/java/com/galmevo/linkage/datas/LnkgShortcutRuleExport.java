/*
 * Builds an exportable rule from its JSON object: module id, module name, description and
 * delimiter are read through the rule key names, then serials are gathered from the then entries
 * into includeDevSns. Each then entry's then_sn array may hold plain Long serials, taken as they
 * are, or objects whose slave_sn arrays supply their positive values. A parse error inside one
 * then_sn array is logged and ends only that array, and serials gathered before it are kept.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.util.ArrayList;

public class LnkgShortcutRuleExport extends LnkgRuleBase {

    public int module_id;
    public String module_name;
    public String desc;
    public String desc_delimiter;

    private static final String KEY_SLAVE_SN = "slave_sn";
    private static final String KEY_THEN_SN = "then_sn";

    public ArrayList<Long> includeDevSns;

    public LnkgShortcutRuleExport(JSONObject ruleJObj) {
        super();

        // Created before any parsing, so it is an empty list rather than null when the then array
        // is missing.
        includeDevSns = new ArrayList<>();

        Log.CLibService.d("--debug init ruleJObj:" + ruleJObj.toJSONString());
        // getIntValue gives 0 for a missing module id, while the string fields stay null when
        // their keys are absent.
        module_id = ruleJObj.getIntValue(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID));
        module_name = ruleJObj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME));
        desc = ruleJObj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC));
        desc_delimiter = ruleJObj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER));

        JSONArray thenArray = ruleJObj.getJSONArray(getKeyString(JsonKey.THEN));
        if(thenArray != null){
            for (int i = 0; i < thenArray.size(); i++) {
                JSONObject snJObj = thenArray.getJSONObject(i);
                if(snJObj != null){
                    JSONArray snArray = snJObj.getJSONArray(KEY_THEN_SN);
                    if(snArray != null){
                        try {
                            for (int j = 0; j < snArray.size(); j++) {
                                Object sn = snArray.get(j);
                                // Elements that are neither Long nor JSONObject, such as an
                                // Integer, are skipped without error.
                                if (sn instanceof Long) {
                                    includeDevSns.add((Long) sn);
                                } else if(sn instanceof JSONObject) {
                                    JSONArray slaveSnArray = ((JSONObject) sn).getJSONArray(KEY_SLAVE_SN);
                                    if(slaveSnArray != null){
                                        for (int k = 0; k < slaveSnArray.size(); k++) {
                                            Long slaveSn = slaveSnArray.getLong(k);
                                            // Only serials above zero are kept; for example
                                            // slave_sn [5, 0, -1] adds only 5.
                                            if (slaveSn > 0) {
                                                includeDevSns.add(slaveSn);
                                            }
                                        }
                                    }
                                }
                            }
                            Log.CLibService.d("--debug includeDevSns size:" + includeDevSns.size());
                        } catch (Exception e){
                            Log.CLibService.e("--debug get sns error. snArray:" + snArray.toJSONString());
                            Log.CLibService.e("--debug get sns error. message:" + e.getMessage());
                        }
                    }
                }
            }
        }
    }
}
