/*
 * Wraps one linkage rule received as JSON and decides how far it can be edited. The static helpers
 * map each JsonKey to its lowercase JSON name by ordinal. Any other top-level key is treated as a
 * global config, which must exist in the manifest. The JSON constructor validates the rule and
 * builds the export through the manifest path. It falls back to the raw-JSON export with a reduced
 * ability when validation fails or parsing throws.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgRule extends LnkgRuleBase {
	
	static final int NOT_SHOW_ID = 0;
	
	/**
	 * Built at class load; entry i holds the JsonKey with ordinal i, e.g. BG_COLOR becomes
	 * "bg_color", so getKeyString depends on this order.
	 */
	private static ArrayList<String> jsonkeys = initKeys();
	public LnkgModuleExport config;
	
	enum JsonKey{
		MODULE_ID,
		MODULE_NAME,
		DESC,//联动的解释;
		DESC_DELIMITER,
		IF_IMAGE,
		THEN_IMAGE,
		BG_COLOR,
		IF,
		THEN;
	}

	private static ArrayList<String> initKeys(){
		ArrayList<String> keys = new ArrayList<String>();
		JsonKey[] json_keys = JsonKey.values();
		for(JsonKey key: json_keys){
			keys.add(key.toString().toLowerCase(Locale.ENGLISH));
		}
		return keys;
	}
	
	static String getKeyString(JsonKey key){
		return jsonkeys.get(key.ordinal());
	}

	static boolean isUnknownKey(String key){
		return !jsonkeys.contains(key);
	}
	
	/**
	 * 未知key不在全局配置中, 或设备配置校验失败时返回false;
	 */
	static boolean checkJson(JSONObject json, LnkgManifest manifest){
		
		// A null rule returns false, while missing IF or THEN arrays are accepted.
		if(json!=null){
			Set<String> keys = json.keySet();
			if(keys!=null){
				for(String key:keys){
					if(LnkgRule.isUnknownKey(key)){
						if(manifest.findGlobalConfig(key)==null){
							return false;
						}
					}
				}
				JSONArray array_tag_0 = json.getJSONArray(LnkgRule.getKeyString(JsonKey.IF));
				if(array_tag_0!=null){
					for(int i=0; i<array_tag_0.size(); i++){
						JSONObject json_obj = array_tag_0.getJSONObject(i);
						if(!LnkgRuleTriggerDeviceConfig.checkJson(json_obj, manifest)){
							return false;
						}
					}
				}
				array_tag_0 = json.getJSONArray(LnkgRule.getKeyString(JsonKey.THEN));
				if(array_tag_0!=null){
					for(int i=0; i<array_tag_0.size(); i++){
						JSONObject json_obj = array_tag_0.getJSONObject(i);
						if(!LnkgRuleExecutiveDeviceConfig.checkJson(json_obj, manifest)){
							return false;
						}
					}
				}
				return true;
			}
		}
		return false;
	}
	
	public LnkgRule() {
	}

	
	public LnkgRule(JSONObject rule){

		LnkgManifest manifest = LinkageManager.getInstance().getManifest();
		/* 服务器规则 本地更新策略 */
		if(!checkJson(rule, manifest)){
			// Rules that fail the check are still kept as raw exports so they can be listed and
			// deleted.
			config = new LnkgModuleExport(rule);
			config.setAbility(LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE);
		}
			/* 服务器规则 本地普通策略 */
		else{
			// LnkgUpdateExcption and unexpected exceptions give DELETE_NEED_UPDATE, while
			// LnkgEditException gives DELETE_ONLY; each fallback rebuilds config from the raw
			// JSON.
			try{
				config = new LnkgModuleExport(manifest, rule);
			}
			/* Manifest 更新策略 */
			catch (LnkgUpdateExcption e) {
				config = new LnkgModuleExport(rule);
				config.setAbility(LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE);
				e.printStackTrace();
				Log.CLibService.e("lnkg rule exception, e = "+e.getMessage());
			} 
			/* 本地更新策略 */
			catch (LnkgEditException e) {
				config = new LnkgModuleExport(rule);
				config.setAbility(LnkgModuleExport.ABILITY.DELETE_ONLY);
				e.printStackTrace();
				Log.CLibService.e("lnkg rule exception, e = "+e.getMessage());
			}
			/* 未知错误 */
			catch (Exception e){
				config = new LnkgModuleExport(rule);
				config.setAbility(LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE);
				e.printStackTrace();
				Log.CLibService.e("lnkg rule exception, e = "+e.getMessage());
			}
		}
	}
}
