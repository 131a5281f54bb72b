/*
 * Builds the two-level lists shown by the device-list pages as parallel lists, where group n has
 * its children in childList entry n. Each filter appends to the caller's lists rather than
 * clearing them and delegates the grouping to LabelHelper. It finishes with fillShownTexts, so
 * every row carries the texts and icon the adapter reads. One shared instance is created lazily
 * under the class lock.
 */
package com.galmevo.deviceslist.data;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the grouped lists of the device-list pages from the devices of the current family: by
 * device group, by gateway, the remote controls, or the devices of given serial numbers.
 */
public class ListDataHelper {
	private static ListDataHelper instance;

	public static synchronized ListDataHelper getInstance() {
		if (instance == null) {
			instance = new ListDataHelper();
		}
		return instance;
	}

	/** Devices of the current family, one group per device group. */
	public void filterDevToGroup(Context context, List<DevLabelItem> groupList, List<List<DevLabelItem>> childList) {
		LabelHelper.getInstance().filterCurCommunityDevToGroup(context, groupList, childList, new ArrayList<Long>());
		fillShownTexts(context, groupList, childList);
	}

	/** One group per gateway of the current family, with its sub-devices as children. */
	public void filterGwDevToGroup(Context context, List<DevLabelItem> groupList, List<List<DevLabelItem>> childList) {
		List<DevInfo> devs = LinkageManager.getInstance().getCurCommunityDevs();
		if (devs == null) {
			return;
		}
		for (DevInfo gateway : devs) {
			List<DevInfo> slaves = new ArrayList<DevInfo>();
			if (gateway.objs != null) {
				for (Obj obj : gateway.objs) {
					// Keeps only sub-devices attached to this gateway, not the gateway's own
					// entry. Each is turned into a virtual RF slave DevInfo so it can be grouped
					// with filterSpecialDevToGroup.
					if (obj instanceof Slave && obj.slaveBelongsGateway() && obj.sn != gateway.sn) {
						slaves.add(LabelHelper.getInstance().buildVirturalRFSlave((Slave) obj));
					}
				}
			}
			WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(gateway);
			// Gateways without such sub-devices, or whose type has no WuDev class, get no group.
			if (slaves.isEmpty() || devClass == null) {
				continue;
			}
			List<DevLabelItem> groups = new ArrayList<DevLabelItem>();
			List<List<DevLabelItem>> childs = new ArrayList<List<DevLabelItem>>();
			LabelHelper.getInstance().filterSpecialDevToGroup(context, groups, childs, slaves, null);
			List<DevLabelItem> children = new ArrayList<DevLabelItem>();
			DevLabelItem groupItem = new DevLabelItem();
			// The per-type groups are flattened into one child list and their counts summed into
			// the gateway's row: groups with 2 and 1 online devices give 3.
			for (int i = 0; i < groups.size(); i++) {
				children.addAll(childs.get(i));
				groupItem.onlineDevNum += groups.get(i).onlineDevNum;
				groupItem.openDevNum += groups.get(i).openDevNum;
				groupItem.totalDevNum += groups.get(i).totalDevNum;
			}
			groupItem.devInfo = gateway;
			groupItem.wuDev = devClass;
			groupItem.sn = gateway.sn;
			groupItem.handle = gateway.handle;
			groupItem.devName = WuDev.getWuDevName(gateway);
			groupItem.devIcon = devClass.getDevBigIconNewRid(gateway);
			groupItem.devIconColor = context.getResources().getColor(R.color.main_color);
			groupItem.groupType = DevLabelItem.TYPE_GROUP_GATE;
			groupList.add(groupItem);
			childList.add(children);
		}
		fillShownTexts(context, groupList, childList);
	}

	/** Only the remote-control group of the current family. */
	public void filterRemoterToClassic(Context context, List<DevLabelItem> groupList, List<List<DevLabelItem>> childList) {
		List<DevLabelItem> groups = new ArrayList<DevLabelItem>();
		List<List<DevLabelItem>> childs = new ArrayList<List<DevLabelItem>>();
		// Runs the full family grouping, texts included, into scratch lists and keeps only the
		// matching group.
		filterDevToGroup(context, groups, childs);
		String remoteName = context.getString(R.string.remote_control);
		for (int i = 0; i < groups.size(); i++) {
			// The remote group is found by comparing its name with the localized remote_control
			// string, so only a group named exactly that is returned.
			if (remoteName.equals(groups.get(i).devName)) {
				groupList.add(groups.get(i));
				childList.add(childs.get(i));
			}
		}
	}

	/** The devices of the given serial numbers, grouped; itemType marks the rows' kind. */
	public void filterSnsToClassic(Context context, List<DevLabelItem> groupList, List<List<DevLabelItem>> childList,
			List<Long> sns, byte itemType) {
		LabelHelper.getInstance().filterCurLabelDevToGroup(context, groupList, childList, sns);
		fillShownTexts(context, groupList, childList);
		// Only child rows get itemType; group rows keep their own.
		for (List<DevLabelItem> childs : childList) {
			for (DevLabelItem item : childs) {
				item.itemType = itemType;
			}
		}
	}

	/** What a row shows (DevListAdapter): its big icon, the name as the main line, the state as the second,
	 * and on the right the upgrade that the device offers (tapping it starts the upgrade). */
	private void fillShownTexts(Context context, List<DevLabelItem> groupList, List<List<DevLabelItem>> childList) {
		// Groups and children are gathered into one list so a single pass sets every row; null
		// names and descriptions give null texts.
		List<DevLabelItem> all = new ArrayList<DevLabelItem>(groupList);
		for (List<DevLabelItem> childs : childList) {
			all.addAll(childs);
		}
		for (DevLabelItem item : all) {
			item.devBigIcon = item.devIcon;
			item.devMainContent = item.devName == null ? null : new SpannableStringBuilder(item.devName);
			item.devDescState = item.devDesc == null ? null : new SpannableString(item.devDesc);
			// The upgrade label appears only for rows backed by a DevInfo whose isUpgradeRead is
			// true.
			item.devRightDesc = item.devInfo != null && item.devInfo.isUpgradeRead() ? context.getString(R.string.common_upgrade) : null;
		}
	}

	/** Gateways of the current family that hold a sub-device with this serial number. */
	public ArrayList<DevInfo> findGetawayBySlaveSn(long sn) {
		ArrayList<DevInfo> result = new ArrayList<DevInfo>();
		List<DevInfo> devs = LinkageManager.getInstance().getCurCommunityDevs();
		if (devs == null) {
			return result;
		}
		for (DevInfo dev : devs) {
			if (dev.objs == null) {
				continue;
			}
			for (Obj obj : dev.objs) {
				// Unlike the gateway grouping, any Slave with the serial counts. The break keeps
				// each gateway in the result only once, even if it lists the serial twice.
				if (obj instanceof Slave && obj.sn == sn) {
					result.add(dev);
					break;
				}
			}
		}
		return result;
	}
}
