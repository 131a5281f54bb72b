/*
 * Holds one device entry from a linkage manifest: its name, its subtype list and its grouped
 * exttype list, plus the config items it supports. The static checkJson validates a raw JSONObject
 * against the lower-cased JsonKey names before it is mapped onto this class, and it prunes unknown
 * support_config entries in place. setSubtype and setExttype accept the loose JSON shapes (a
 * scalar or an array, flat or nested lists, "a-b" ranges) and normalise them into integer lists.
 * isRealDevice then reads the first entry of each list.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class LnkgManifestDevice {
    public String device;
    public String show_name;
    public ArrayList<LnkgConfigItem> support_config;
	/**
	 * Filled only by setSubtype; null until a non-null value is set.
	 */
	ArrayList<Integer> subtype;
	/**
	 * Each inner list is one exttype group; isRealDevice looks only at the first value of the
	 * first group.
	 */
	ArrayList<ArrayList<Integer>> exttype;
    /**
     * Built when the class initialises, in JsonKey declaration order, so index i is the
     * lower-cased name of the constant whose ordinal is i.
     */
    private static ArrayList<String> jsonkeys = initKeys();

	public void print() {
		Log.CLibService.d("lnkg manifest device :" + device);
		if (subtype != null) {
			Log.CLibService.d("lnkg manifest device subtype");
			for (Integer integer : subtype) {
				Log.CLibService.d(integer + " ");
			}
		}
		if (exttype != null) {
			Log.CLibService.d("lnkg manifest device exttype");
			for (ArrayList<Integer> arrayList : exttype) {
				Log.CLibService.d("lnkg manifest device group");
				for (Integer integer : arrayList) {
					Log.CLibService.d(integer + " ");
				}
			}
		}
	}

    String primeKey() {
        return device;
	}

	/**
	 * Returns false when the subtype list is missing or empty or starts with 0, or when the first
	 * exttype group is missing or empty or starts with 0. For example, subtype [0] gives false,
	 * and subtype [3] with exttype [[5]] gives true.
	 */
	boolean isRealDevice() {
		if (subtype == null
				|| subtype.size() == 0
				|| subtype.get(0) == 0) {
			return false;
		}
		if (exttype == null
				|| exttype.size() == 0
				|| exttype.get(0) == null
				|| exttype.get(0).size() == 0
				|| exttype.get(0).get(0) == 0) {
			return false;
		}
		return true;
	}

    enum JsonKey {
        DEVICE,
        SHOW_NAME,
        SUBTYPE,
        EXTTYPE,
        SUPPORT_CONFIG;
    }

    private static ArrayList<String> initKeys() {
        ArrayList<String> sList = new ArrayList<>();
        for (JsonKey item : JsonKey.values()) {
            // Locale.ENGLISH keeps the lower-casing locale-independent, so SUPPORT_CONFIG always
            // becomes "support_config".
            sList.add(item.toString().toLowerCase(Locale.ENGLISH));
        }
        return sList;
    }

    public static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    public static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    /**
     * Rejects an object with any top-level key outside JsonKey; otherwise it drops invalid
     * support_config entries and accepts.
     */
    static boolean checkJson(JSONObject json) {
        if (containUnknownKey(json)) {
            return false;
        }
        discardUnkownMember(json);
        return true;
    }

    public static boolean containUnknownKey(JSONObject json) {
        if (json == null) {
            return false;
        }
        Set<String> keys = json.keySet();
        if (keys == null) {
            return false;
        }
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            if (isUnknownKey(key)) {
                return true;
            }
        }
        return false;
    }

    public static void discardUnkownMember(JSONObject json) {
        JSONArray confis = json.getJSONArray(getKeyString(JsonKey.SUPPORT_CONFIG));
        if (confis == null) {
            return;
        }
        for (int i = 0; i < confis.size(); i++) {
            JSONObject obj = confis.getJSONObject(i);
            if (LnkgConfigItem.containUnknownKey(obj)) {
                // Removes the offending config from the JSON itself. Stepping i back keeps the
                // following element from being skipped after the shift.
                confis.remove(i);
                i--;
            }
        }
    }

	/**
	 * A null value keeps the previous list. An Integer becomes a one-element list, a JSONArray is
	 * copied element by element, and any other type leaves an empty list.
	 */
	public void setSubtype(Object value) {
		if (value == null) {
			return;
		}
		subtype = new ArrayList<Integer>();
		if (value instanceof Integer) {
			subtype.add((Integer) value);
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.size(); i++) {
				subtype.add(array.getInteger(i));
			}
		}
	}
	
	/**
	 * A nested array such as [["1-3"],["7"]] becomes [[1,2,3],[7]]. If an element is not an array,
	 * the whole array is parsed as one flat group and the loop stops, so ["1-3","5"] becomes
	 * [[1,2,3,5]].
	 */
	public void setExttype(Object value) {
		if (value == null || !(value instanceof JSONArray)) {
			Log.CLibService.d("lnkg manifest parse ext return 1");
			return;
		}
		JSONArray array = (JSONArray) value;
		exttype = new ArrayList<ArrayList<Integer>>();
		for (int i = 0; i < array.size(); i++) {
			if (!(array.get(i) instanceof JSONArray)) {
				exttype.add(parseExttype(array));
				break;
			}
			ArrayList<Integer> typeList = parseExttype(array.getJSONArray(i));
			exttype.add(typeList);
		}
	}
	
	private ArrayList<Integer> parseExttype(JSONArray array) {
		ArrayList<Integer> exttypeList = new ArrayList<Integer>();
		for (int i = 0; i < array.size(); i++) {
			String data = array.getString(i);
			// "4-6" splits into two parts and expands inclusively to 4, 5, 6. "9" yields one part
			// and falls through to a single value.
			String temp[] = data.split("-");
			if (temp != null && temp.length >= 2) {
				int begin = Integer.valueOf(temp[0]);
				int end = Integer.valueOf(temp[1]);
				for (int j = begin; j <= end; j++) {
					exttypeList.add(Integer.valueOf(j));
				}
			} else {
				exttypeList.add(Integer.valueOf(data));
			}
		}
		return exttypeList;
	}

	boolean isCorrespondDeviceConfig(String primeKey) {
        return primeKey().equals(primeKey);
	}

    /**
     * Returns the first supported config whose sameConfig matches itemPrime, or null when none
     * matches or the list is absent.
     */
    LnkgConfigItem findConfig(String itemPrime) {
        if (support_config == null) {
            return null;
        }
        for (LnkgConfigItem item : support_config) {
            if (item.sameConfig(itemPrime)) {
                return item;
            }
        }
        return null;
    }

    void downloadImage() {
        if (support_config == null) {
            return;
        }
        for (LnkgConfigItem item : support_config) {
            item.downloadImage();
        }
    }
}
