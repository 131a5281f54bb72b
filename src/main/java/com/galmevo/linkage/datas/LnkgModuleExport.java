/*
 * Builds the display and edit form of a linkage rule: header fields, image lists, background
 * colour, and per-device trigger and executive exports. It can start from three sources: the raw
 * rule JSON alone, the rule JSON checked against a manifest and its inner module, or a module plus
 * a manifest. The manifest path first gathers global config items from top-level keys into two
 * synthetic devices. It then fills template-indexed device slots from the rule's IF and THEN
 * arrays, puts the global devices into their matching slots, and turns each slot into an
 * LnkgModuleConfigExport. toRuleJson goes the other way: it puts the values back onto a module and
 * prunes the resulting JSON against the manifest. The ability field records whether the rule may
 * be edited or only deleted.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class LnkgModuleExport implements LinkageCache.CacheRegister{
	/**
	 * Starts as ALL; the module constructor and LnkgRule lower it when parsing fails or the module
	 * is unsupported.
	 */
	private ABILITY editable = ABILITY.ALL;

	public enum ABILITY{
		ALL,//可删可修改;
		DELETE_ONLY,//只删除，不能修改;
		DELETE_NEED_UPDATE,//不可操作(专门针对设备未更新等情形);
	}

	public String module_name;
	public String desc;//描述;
	public String desc_delimiter;//描述分割符;
	public ArrayList<String> if_image;
	public ArrayList<String> then_image;
	public int bgColor;
	public int module_id;// 表示模板;
	
	@JSONField(name="if")
	public ArrayList<LnkgModuleConfigExport> triggers;
	
	@JSONField(name="then")
	public ArrayList<LnkgModuleConfigExport> executives;
	
 	/**
 	 * Fills only the header fields and image lists and leaves triggers and executives null;
 	 * LnkgRule uses this form when the rule cannot be fully parsed, pairing it with a reduced
 	 * ability.
 	 */
 	public LnkgModuleExport(JSONObject json){
		module_id = json.getIntValue(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID));
		module_name = json.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME));
		desc = json.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC));
		desc_delimiter = json.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER));
		// Drops the first two characters and parses the rest as hex through a long so values above
		// Integer.MAX_VALUE fit; e.g. "0xFF336699" gives 4281558681, and the cast keeps the low 32
		// bits as a negative int. A missing key makes getString return null and the call throw.
		bgColor = (int) Long.parseLong(json.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.BG_COLOR)).substring(2),16);
		JSONArray array = json.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.IF_IMAGE));
		// The image lists are created only when their key is present, so they may stay null here;
		// updateImage checks for that.
		if(array!=null){
			if_image = new ArrayList<String>();
			getImagePath(array, if_image);
		}
		array = json.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.THEN_IMAGE));
		if(array!=null){
			then_image = new ArrayList<String>();
			getImagePath(array, then_image);
		}
	}
 	
	/**
	 * 
	 * @param manifest 配置文件;
	 * @param json 规则文件;
	 */
	public LnkgModuleExport(LnkgManifest manifest, JSONObject json) throws LnkgEditException, LnkgUpdateExcption {
		
		this.module_id = json.getIntValue(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID));
		this.module_name = json.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME));
		this.desc = json.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC));
		this.desc_delimiter = json.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER));
		bgColor = (int) Long.parseLong(json.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.BG_COLOR)).substring(2), 16);
		this.if_image = new ArrayList<String>();
		this.then_image = new ArrayList<String>();

		// The module id must name an inner module, otherwise LnkgEditException is thrown, which
		// LnkgRule turns into DELETE_ONLY.
		LnkgModule module = LinkageManager.getInstance().findInnerModule(this.module_id);
		if(module==null){
			throw new LnkgEditException("cannot find rule's module, module id = "+this.module_id);
		}
		// These assign the module's own list references, so later updateImage calls on this export
		// change the module's lists too.
		this.if_image = module.if_image;
		this.then_image = module.then_image;

		// Global configs are stored as top-level keys of the rule JSON rather than inside a device
		// entry, so they are collected into these two synthetic devices first.
		LnkgRuleTriggerDeviceConfig globalTriggerDevice = LnkgRuleTriggerDeviceConfig.generateGlobalDevice();
		LnkgRuleExecutiveDeviceConfig globalExecutiveDevice = LnkgRuleExecutiveDeviceConfig.generateGlobalDevice();
		//获取全局配置;
		extractGlobalConfigs(json, manifest,
							 globalTriggerDevice, globalExecutiveDevice);
		
		// Both lists are indexed like the module's template devices, with null in slots the rule
		// did not match.
		ArrayList<LnkgRuleTriggerDeviceConfig> trigger_configs = parseIfDeviceConfigs(json.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.IF)), manifest, module);
		ArrayList<LnkgRuleExecutiveDeviceConfig> excutive_configs = parseThenDeviceConfigs(json.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.THEN)), manifest, module);
		//添加全局配置项;
		if(globalTriggerDevice.containUserConfigItem()){
			// A global device overwrites whatever the rule's own array put in the matching slot;
			// if the module has no such slot, the global items are dropped.
			int index = module.indexOfTriggerDevice(globalTriggerDevice);
			if(index>=0){
				trigger_configs.set(index, globalTriggerDevice);
			}
		}
		if(globalExecutiveDevice.containUserConfigItem()){
			int index = module.indexOfExecutiveDevice(globalExecutiveDevice);
			if(index>=0){
				excutive_configs.set(index, globalExecutiveDevice);
			}
		}

		// Null slots and null exports are skipped, so positions in triggers and executives need
		// not match module indexes.
		this.triggers = new ArrayList<>();
		for(LnkgRuleTriggerDeviceConfig config:trigger_configs){
			if(config!=null){
				LnkgModuleConfigExport configExport = config.generateExport(manifest);
				if(configExport!=null){
					this.triggers.add(configExport);
				}
			}
		}
		this.executives = new ArrayList<>();
		for(LnkgRuleExecutiveDeviceConfig config:excutive_configs){
			if(config!=null){
				LnkgModuleConfigExport configExport = config.generateExport(manifest);
				if(configExport!=null){
					this.executives.add(configExport);
				}
			}
		}
	}
	
	public LnkgModuleExport(LnkgModule module, LnkgManifest manifest){
		module_id = module.module_id;
		module_name = module.module_name;
		desc = module.desc;
		desc_delimiter = module.desc_delimiter;
		if_image = module.if_image;
		then_image = module.then_image;
		// ~0L has every bit set, so the AND leaves bg_color unchanged and the cast keeps its low
		// 32 bits.
		bgColor = (int) (module.bg_color & ~0L);

		// An exception from any device export stops the loops with partial lists and marks the
		// rule DELETE_NEED_UPDATE instead of failing construction.
		try {
			triggers = new ArrayList<>();
			for(LnkgModuleDeviceConfig config:module.if_config) {
				LnkgModuleConfigExport configExport = config.generateExport(manifest);
				if(configExport!=null){
					this.triggers.add(configExport);
				}
			}
			executives = new ArrayList<>();
			for(LnkgModuleDeviceConfig config:module.then){
				LnkgModuleConfigExport configExport = config.generateExport(manifest);
				if(configExport!=null){
					this.executives.add(configExport);
				}
				}
		} catch (Exception e) {
			setAbility(ABILITY.DELETE_NEED_UPDATE);
		}

		//若规则模板当前不支持，那么规则无论如何都只能删除;
		if(!module.isSupport()){
			setAbility(ABILITY.DELETE_NEED_UPDATE);
		}
	}
	
	/**
	 * fastjson skips this getter when serializing, so the ability is never written into JSON built
	 * from this object.
	 */
	@JSONField(serialize = false)
	public ABILITY getAbility(){
		return editable;
	}

	/**
	 * Package-private so LnkgRule can lower the ability after construction.
	 */
	void setAbility(ABILITY type){
		editable = type;
	}

	/**
	 * 1.只取有配置项的设备;
	 * 2.只取配置项中有用户配置的配置项;
	 * 获取规则JSON格式;
	 */
	public String toRuleJson(LnkgManifest manifest) throws Exception {

		// The values are set on a new LnkgModule built from the found one, not on the found
		// instance returned by the manager.
		LnkgModule module = LinkageManager.getInstance().findInnerModule(this.module_id);
		if(module==null){
			throw new LnkgEditException("to generate rule, cannot find module, module id = "+this.module_id);
		}
        // 给LnkgModule对象的if和then列表内对象赋值;
		module = new LnkgModule(module);
		module.setConfigValues(this);

        // Global items are written back as top-level keys, the same layout extractGlobalConfigs
        // reads when parsing.
        HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> globalL = module.pickupGlobalConfig();

        JSONObject json = (JSONObject) JSONObject.toJSON(module);
        for(String key:globalL.keySet()){
            json.put(key, globalL.get(key));
        }
		// 裁剪不存在设备的配置;
		JSONArray trigger_array = json.getJSONArray(LnkgModule.getKeyString(LnkgModule.JsonKey.IF));
		// Order matters: adjustDevCommConfigs moves user configs under the IF_RESULT key, which
		// discardUnconfigedDevice then checks for emptiness.
		adjustDevCommConfigs(trigger_array, manifest, LnkgRuleTriggerDeviceConfig.getKeyString(LnkgRuleTriggerDeviceConfig.JsonKey.IF_RESULT));

		discardUnconfigedDevice(trigger_array, LnkgRuleTriggerDeviceConfig.getKeyString(LnkgRuleTriggerDeviceConfig.JsonKey.IF_SN), manifest);

		// An IF key with no devices left is removed instead of being sent as an empty array.
		if(trigger_array.size()==0){
			json.remove(LnkgModule.getKeyString(LnkgModule.JsonKey.IF));
		}
		
		JSONArray exe_array = json.getJSONArray(LnkgModule.getKeyString(LnkgModule.JsonKey.THEN));
		adjustDevCommConfigs(exe_array, manifest, LnkgRuleExecutiveDeviceConfig.getKeyString(LnkgRuleExecutiveDeviceConfig.JsonKey.THEN_RESULT));
		discardUnconfigedDevice(exe_array, LnkgRuleExecutiveDeviceConfig.getKeyString(LnkgRuleExecutiveDeviceConfig.JsonKey.THEN_SN), manifest);

		if(exe_array.size()==0){
			json.remove(LnkgModule.getKeyString(LnkgModule.JsonKey.THEN));
		}
	
		return json.toJSONString();
	}
	
	/**
	 * For a real device, an entry with no results and no group is removed, and i is stepped back
	 * so the element that shifts into slot i is still visited. For other devices only the sn key
	 * is removed. Devices missing from the manifest are left untouched.
	 */
	private void discardUnconfigedDevice(JSONArray array, String sn_tag_out, LnkgManifest manifest) {
		if(array!=null){
			for(int i=0; i<array.size(); i++){
				JSONObject json_obj = array.getJSONObject(i);	
				JSONArray out_result = json_obj.getJSONArray(sn_tag_out);
				JSONArray group = json_obj.getJSONArray(LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.GROUP));
				LnkgManifestDevice manifest_dev = manifest.findDeviceConfig(json_obj.getString(LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.DEVICE)));
				if(manifest_dev!=null){
					if(manifest_dev.isRealDevice()){
						if((out_result==null ||out_result.size()==0) && group==null){
							array.remove(i);
							i--;
						}
					}
					else{//组规则不需要sn码;
						json_obj.remove(sn_tag_out);
					}
				}
			}
		}
	}

	/**
	 * Each item whose key the device does not define must be a manifest common config. It is moved
	 * out of the array to a field on the device object holding its set_value, with j stepped back
	 * to revisit the shifted slot. An item unknown to both throws LnkgEditException.
	 */
	private void adjustCommConfigs(JSONObject json_obj, String tag, LnkgManifest manifest, LnkgManifestDevice manifest_dev) throws Exception {
		JSONArray config_array = json_obj.getJSONArray(tag);
		if(config_array!=null){
			for(int j=0; j<config_array.size(); j++){
				JSONObject config_obj = config_array.getJSONObject(j);
				LnkgConfigItemDigest config = JSONObject.toJavaObject(config_obj, LnkgConfigItemDigest.class);
				if(manifest_dev.findConfig(config.primeKey())==null){
					if(manifest.findCommConfig(config.primeKey())==null){
						throw new LnkgEditException();
					}
					else{//将公共配置当做设备配置
						config_array.remove(j);
						json_obj.put(config.primeKey(), config.set_value);
						j--;
					}
				}
			}
		}
	}

	/**
	 * 1.保证配置项key合法;
	 */
	private void adjustDevCommConfigs(JSONArray array_tag, LnkgManifest manifest, String tag_out) throws Exception{
		// Every device named in the array must exist in the manifest, otherwise LnkgEditException
		// aborts toRuleJson.
		if(array_tag!=null){
			for(int i=0; i<array_tag.size(); i++){
				JSONObject json_obj = array_tag.getJSONObject(i);
				LnkgManifestDevice manifest_dev = manifest.findDeviceConfig(json_obj.getString(LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.DEVICE)));
				if(manifest_dev==null){
					throw new LnkgEditException();
				}
				else{
					adjustCommConfigs(json_obj,
									  LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.FIXED_CONFIG),
									  manifest,
									  manifest_dev);
				}
				
				/* 用户操作配置项  */
				String user_tag = LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.FOR_USER_CONFIG);
				// User configs are normalised like the fixed ones and then moved under tag_out; if
				// the device had no user-config array, tag_out is put with a null value.
				adjustCommConfigs(json_obj, user_tag, manifest, manifest_dev);
				JSONArray config_array = json_obj.getJSONArray(user_tag);
				json_obj.remove(user_tag);
				json_obj.put(tag_out, config_array);//添加到界面的key_out
			}
		}
	}

	/**
	 * Returns the first matching trigger export, or null. It needs triggers to be set, which the
	 * raw-JSON constructor does not do.
	 */
	LnkgModuleConfigExport findIfDeviceConfig(String sn){
		for(LnkgModuleConfigExport config:triggers){
			if(config.isCorrespondDeviceConfig(sn)){
				return config;
			}
		}
		return null;
	}
	
	LnkgModuleConfigExport findThenDeviceConfig(String sn){
		for(LnkgModuleConfigExport config:executives){
			if(config.isCorrespondDeviceConfig(sn)){
				return config;
			}
		}
		return null;
	}

	/**
	 * Each link is added first so that index i exists, then replaced by the cached path when the
	 * cache returns a non-empty one. This object is passed as the CacheRegister, whose updateImage
	 * replaces a link in place.
	 */
	private void getImagePath(JSONArray array, ArrayList<String> list) {
	  /* 有缓存时使用缓存中的图片路径 */
		for(int i=0; i<array.size(); i++){
			list.add(array.getString(i));
			String path = LinkageCache.getInstance(CLibApplication.getAppContext()).getCache(array.getString(i), LinkageCache.TYPE.TYPE_IMG, this, 0);
			if(!TextUtils.isEmpty(path)){
				list.set(i, path);
			}
		}
	}

	private ArrayList<LnkgRuleTriggerDeviceConfig> parseIfDeviceConfigs(JSONArray array, LnkgManifest manifest,
			LnkgModule module) throws LnkgUpdateExcption{
		// One null per template trigger lets set(index) work for any index the module returns;
		// rule devices that are not in the template are dropped.
		ArrayList<LnkgRuleTriggerDeviceConfig> configs = new ArrayList<>(module.triggerSize());
		for(int i=0; i<module.triggerSize(); i++){
			configs.add(null);
		}
		// Without an IF array the rest-device step is skipped and every slot stays null.
		if(array!=null) {
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				LnkgRuleTriggerDeviceConfig device_config = JSON.toJavaObject(obj, LnkgRuleTriggerDeviceConfig.class);
				/* 检查设备配置项是否在模板中 */
				int index = module.indexOfTriggerDevice(device_config);
				if (index >= 0) {
					/* 保存服务器中设定的值 */
					device_config.addCommConfig(obj, manifest);
					LnkgModuleDeviceConfig moduleConfig = module.getIfConfig(index);
					device_config.setModuleValues(moduleConfig);
					configs.set(index, device_config);
				}
			}
			/* 如果添加过新设备,模板内原有为null的,则是空配置,并添加进来 */
			module.addRestTriggerDevice(configs);
		}
		return configs;
	}

	/**
	 * Same steps as parseIfDeviceConfigs, using the module's executive list and getThenConfig.
	 */
	private ArrayList<LnkgRuleExecutiveDeviceConfig> parseThenDeviceConfigs(JSONArray array, LnkgManifest manifest,
			LnkgModule module) throws LnkgUpdateExcption{
		ArrayList<LnkgRuleExecutiveDeviceConfig> configs = new ArrayList<>();
		for(int i=0; i<module.executiveSize(); i++){
			configs.add(null);
		}
		if(array!=null) {
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				LnkgRuleExecutiveDeviceConfig device_config = JSON.toJavaObject(obj, LnkgRuleExecutiveDeviceConfig.class);
				/* 检查设备配置项是否在模板中 */
				int index = module.indexOfExecutiveDevice(device_config);
				if (index >= 0) {
					/* 保存服务器中设定的值 */
					device_config.addCommConfig(obj, manifest);
					LnkgModuleDeviceConfig moduleConfig = module.getThenConfig(index);
					device_config.setModuleValues(moduleConfig);
					configs.set(index, device_config);
				}
			}
			/* 如果添加过新设备,模板内原有为null的,则是空配置,并添加进来 */
			module.addRestExecutiveDevice(configs);
		}
		return configs;
	}

	private void extractGlobalConfigs(JSONObject json, LnkgManifest manifest,
			LnkgRuleTriggerDeviceConfig globalTriggerDevice,
			LnkgRuleExecutiveDeviceConfig globalExecutiveDevice) throws LnkgEditException, LnkgUpdateExcption {
		/* 检查全局配置项是否在模板中 */
		for(String key:json.keySet()){
			// Any key that is not one of LnkgRule's own keys is taken as a global config name and
			// must be known to the manifest. Each of its items must have no unknown keys and a
			// valid config_pos. A missing pos throws LnkgEditException, and the other failures
			// throw LnkgUpdateExcption.
			if(LnkgRule.isUnknownKey(key)){
				if(manifest.findGlobalConfig(key)==null){
					throw new LnkgUpdateExcption("cannot find "+key+" in global config, module id = "+this.module_id);
				}
				else{
					JSONArray global_config_array = json.getJSONArray(key);
					for(int c=0; c<global_config_array.size(); c++){
						JSONObject config_obj = global_config_array.getJSONObject(c);
						if(LnkgConfigItemDigest.containUnknownKey(config_obj)){
							throw new LnkgUpdateExcption("global config has unknown key, module id = "+this.module_id);
						}
						LnkgConfigItemDigest global_config = JSON.toJavaObject(global_config_array.getJSONObject(c), LnkgConfigItemDigest.class);
						if(global_config.config_pos==null){
							throw new LnkgEditException("global config donot have config pos, module id = "+this.module_id);
						}
						else if(!LnkgConfigItemDigest.isPosValid(global_config.config_pos)){
							throw new LnkgUpdateExcption("global config config pos not valid, module id = "+this.module_id);
						}
						// Items take their name from the enclosing key; e.g. every item under key
						// "x" gets config_name "x".
						global_config.config_name = new String(key);
						/* 设定用户操作的配置值 */
						if(global_config.config_pos.intValue()==LnkgConfigItemDigest.POS.POS_IF.ordinal()){
							globalTriggerDevice.addConfigItem(global_config);
						}
						else if(global_config.config_pos.intValue()==LnkgConfigItemDigest.POS.POS_THEN.ordinal()){
							globalExecutiveDevice.addConfigItem(global_config);
						}
					}
				}
			}
		}
	}

	@Override
	public void updateImage(String link, String text) {
		// Replaces only the first occurrence of link, checking if_image before then_image and
		// stopping at the first hit.
		int index = -1;
		if(if_image!=null){
			index = if_image.indexOf(link);
			if(index>=0){
				if_image.set(index, text);
				return;
			}
		}
		if(then_image!=null){
			index = then_image.indexOf(link);
			if(index>=0){
				then_image.set(index, text);
			}
		}
	}

	@Override
	public boolean update(String key, String value, int flag) {
		return false;
	}
}
