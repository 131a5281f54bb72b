/*
 * Holds a scene panel's battery level, loss and low-battery flags and its keys. Static helpers
 * pass key naming and the loss alarm to CLib, read a key's rules from LinkageManager, and build a
 * default key name. The helpers take handles or serial numbers rather than an instance, so they
 * work without a loaded panel object.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;

/**
 * State of a scene panel remote and its keys.
 */
public class ScenePanel {
	public int abc_battery;
	public boolean is_loss;
	public boolean is_low_battery;
	public Key[] keys;

	/** Name of key index (0 is the first) when it has none of its own. */
	public static String getKeyDefaultName(Context context, int index) {
		// The shown number is one-based: index 0 gives the string formatted with 1, and index 3
		// gives it with 4.
		return context.getString(R.string.rf_hm_scenectrl_key_default, index + 1);
	}

	/** Ids of the rules of the current family that this key of the panel (slaveSn, behind the
	 * gateway masterSn) starts. */
	public static ArrayList<Integer> getKeyRules(long masterSn, long slaveSn, int keyId) {
		return LinkageManager.getInstance().getHmScenePanelKeyRules(masterSn, slaveSn, keyId);
	}

	/** Names a key of the panel. */
	public static int setKey(int handle, byte key_id, String name) {
		// CLib's result is returned unchanged, and no field of a ScenePanel is updated here.
		return CLib.ClScenePanelSetKey(handle, key_id, name);
	}

	/** Turns the loss alarm of the panel on (1) or off (0). */
	public static int setLoss(int handle, int on) {
		return CLib.ClScenePanelSetLoss(handle, on);
	}

	/** One key of the panel. */
	public static class Key {
		public boolean valid;
		public String name;
	}
}
