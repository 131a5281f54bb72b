/*
 * Scene panel state the SDK fills, plus static helpers that name a key or find the rules behind
 * it. iconsId and iconsName are parallel arrays: entry i of one belongs with entry i of the other,
 * so a stored name can be turned back into a drawable by finding its index. Both arrays must keep
 * the same length and order when icons are added.
 */
package com.ixnezo.clib;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;

/**
 * State of the Chengpu scene panel and its keys.
 */
public class CpScenePanel {
	/** The icons a key can show, first the defaults of keys 1 to 9, with their drawable names
	 * (the names are what the page stores for each key). */
	public static final int[] iconsId = {R.drawable.scene_img_ctrlbtn_top, R.drawable.scene_img_ctrlbtn_right,
			R.drawable.scene_img_ctrlbtn_bottom, R.drawable.scene_img_ctrlbtn_left, R.drawable.control_scene,
			R.drawable.tcm_ctrl_scene, R.drawable.fun_scene_color, R.drawable.img_rf_scene_ctrl,
			R.drawable.eq_sceneborad};
	public static final String[] iconsName = {"scene_img_ctrlbtn_top", "scene_img_ctrlbtn_right",
			"scene_img_ctrlbtn_bottom", "scene_img_ctrlbtn_left", "control_scene", "tcm_ctrl_scene",
			"fun_scene_color", "img_rf_scene_ctrl", "eq_sceneborad"};
	public CpScenePanelKey[] key_conf;
	public int key_num;

	/** Ids of the rules of the current family that this key of the panel (slaveSn, behind the
	 * gateway masterSn) starts. */
	public static ArrayList<Integer> getKeyRules(long masterSn, long slaveSn, int keyId) {
		// LinkageManager's shared instance is asked, and the panel is found by the gateway's and
		// the panel's serial numbers rather than by a handle.
		return LinkageManager.getInstance().getHmScenePanelKeyRules(masterSn, slaveSn, keyId);
	}

	/** Names a key of the panel. */
	public static int setKey(int handle, byte key_id, String name) {
		// The native result code is returned unchanged.
		return CLib.ClCpScenePanelSetKey(handle, key_id, name);
	}

	/** The panel has reported its keys. */
	public boolean isDataValid() {
		// key_num must be positive and key_conf must hold at least that many entries before keys 0
		// to key_num-1 are read. Example: key_num 4 passes with 4 entries and fails with 3.
		return key_conf != null && key_num > 0 && key_conf.length >= key_num;
	}
}
