/*
 * Carries one device slot of an exported module between user editing and saving: the device key,
 * its allowed types, the selection mode, config item values, gateway groups and the chosen device
 * serial numbers. LnkgModuleDeviceConfig.generateExport creates it, and setConfigValues later
 * reads it back through findConfigItem, group and getSelectSnJsonForm.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;
import java.util.HashMap;

public class LnkgModuleConfigExport {
    public static final int SELECT_SINGLE = 1;
    public static final int SELECT_MULTI = 2;
    public String deviceName;
    public HashMap<Integer, ArrayList<Integer>> deviceTypes;
    public String device;
    public int selectType;
    public ArrayList<LnkgConfigItemExport> configs;
    public boolean label;
    public ArrayList<LnkgGwGroupExport> group;
    public ArrayList<Long> selectDevcieSn;

    /**
     * Requires configs to be non-null; nothing here creates it.
     */
    void addConfig(LnkgConfigItemExport itemConfig) {
        configs.add(itemConfig);
    }

    /**
     * group exists only when generateExport found groupEnable non-zero.
     */
    void addGroup(LnkgGwGroupExport groupExport) {
        group.add(groupExport);
    }

	/**
	 * Returns false for no types, or when the only key is 0 and maps to null or exactly [0]. So
	 * {0:[0]} gives false, while {0:[0,5]} and {3:[0]} give true.
	 */
	public boolean isRealDevice() {
		if (deviceTypes == null
				|| deviceTypes.size() == 0) {
			return false;
		}
		if (deviceTypes.containsKey(0)
				&& deviceTypes.size() == 1) {
			ArrayList<Integer> typeList = deviceTypes.get(0);
			if (typeList == null) {
				return false;
			}
			if (typeList.size() == 1
					&& typeList.get(0) == 0) {
				return false;
			}
		}
		return true;
	}

    String primeKey() {
        return device;
    }

    boolean isCorrespondDeviceConfig(String primeKey) {
        return primeKey().equals(primeKey);
    }

    LnkgConfigItemExport findConfigItem(String key) {
        for (LnkgConfigItemExport export : configs) {
            if (export.isCorrepondItem(key)) {
                return export;
            }
        }
        return null;
    }

    /**
     * Selected serials become a mixed list: a device that is its own master stays a plain Long,
     * and slaves are gathered under one RfSn per master. If 10 is its own master and 11 and 12
     * have master 10, the result is [10, RfSn(10 with 11, 12)]. A serial whose master lookup
     * returns 0 is left out.
     */
    ArrayList<Object> getSelectSnJsonForm() {
        if (selectDevcieSn == null) {
            return null;
        }
        ArrayList<Object> snForm = new ArrayList<Object>();
        for (Long deviceSn : selectDevcieSn) {
            long master = LinkageManager.getInstance().findMaster(deviceSn);
            // The primitive long forces deviceSn to unbox, so this compares values, not Long
            // identity.
            if (master == deviceSn) {
                snForm.add(deviceSn);
            }
            else if (master != 0) {
                // slaves are grouped under their master's entry
                boolean isExistMaster = false;
                for (int i = 0; i < snForm.size(); i++) {
                    if (snForm.get(i) instanceof RfSn) {
                        RfSn rfSn = (RfSn) snForm.get(i);
                        if (rfSn.master_sn == master) {
                            rfSn.addSlave(deviceSn);
                            isExistMaster = true;
                            break;
                        }
                    }
                }
                if (!isExistMaster) {
                    snForm.add(new RfSn(master, deviceSn));
                }
            }
        }
        return snForm;
    }
}
