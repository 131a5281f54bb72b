/*
 * Shows the keys of one paired remote of a WuKong device as a three-column grid and sends a key
 * when its cell is tapped. refreshKeys fills two index-aligned lists, key ids and labels, and the
 * adapter wraps the label list, so refilling it and notifying the adapter redraws the grid. Keys
 * are reread on every resume and on every SDK callback for this handle.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.List;

/**
 * LAN remote panel of a WuKong remote-control device, opened from the device list with
 * "dev_handle" and "ir_type" (0 the paired set-top box, 1 the paired TV): one button per key with
 * a code, a tap sends the key.
 */
public class WuKongLanRcPanelActivity extends BaseActivity {

	private int handle;
	/**
	 * 0 selects the set-top box info and any other value the TV info, both for the title and in
	 * getRcInfo.
	 */
	private int irType;
	private List<Byte> keyIds = new ArrayList<Byte>();
	private List<String> keyNames = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("dev_handle", 0);
			irType = extras.getInt("ir_type", 0);
		}
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		setContentView(grid);
		setTitleVisibility(true);
		setTitle(getString(irType == 0 ? R.string.equipment_type_tvbox : R.string.equipment_type_tv));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, keyNames);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looked up again at tap time, so a remote that has gone offline since the last
				// refresh sends nothing; a nonzero result is shown as an SDK error.
				RcInfo rc = getRcInfo();
				if (rc != null) {
					int ret = CLib.ClRcCtrlKey(handle, rc.d_id, keyIds.get(position));
					if (ret != 0) {
						CLib.showRSErro(getBaseContext(), ret);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshKeys();
	}

	private RcInfo getRcInfo() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null) {
			return null;
		}
		return irType == 0 ? dev.airPlug.priv_rc.stb_info : dev.airPlug.priv_rc.tv_info;
	}

	/** Fixed keys show their key number, user keys their name; keys without a code are left out. */
	private void refreshKeys() {
		// Both lists are cleared together to keep positions aligned; when the device is offline
		// they stay empty and the grid is blanked.
		keyIds.clear();
		keyNames.clear();
		RcInfo rc = getRcInfo();
		if (rc == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		} else {
			if (rc.fk != null) {
				for (int i = 0; i < rc.fk.length; i++) {
					if (rc.fk[i] != null && rc.fk[i].has_code) {
						keyIds.add(rc.fk[i].key_id);
						keyNames.add(String.valueOf(rc.fk[i].key_id));
					}
				}
			}
			if (rc.uk != null) {
				for (RcUserKeyInfo uk : rc.uk) {
					if (uk != null && uk.has_code) {
						keyIds.add(uk.key_id);
						keyNames.add(uk.name);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Any event for this device refreshes the grid, so keys learned or removed elsewhere
		// appear without leaving the page.
		if (obj_handle == handle) {
			refreshKeys();
		}
	}
}
