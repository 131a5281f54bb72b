/*
 * Full configuration item read from JSON. It adds UI type, title, unit, range data and image URLs
 * to the digest's name and value. generateExport validates the UI type and range, then builds an
 * LnkgConfigItemExport, mapping the value to an index through value_map and converting its time
 * slots to local time. downloadImage swaps image URLs for cached resources, and updateImage does
 * the same when LinkageCache calls back later.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class LnkgConfigItem extends LnkgConfigItemDigest implements LinkageCache.CacheRegister
{
    /**
     * Built in JsonKey declaration order, so an ordinal indexes its lower-case name; UI_TYPE, for
     * example, maps to "ui_type".
     */
    private static ArrayList<String> jsonkeys = initKeys();
    private static ArrayList<String> initKeys()
    {
        ArrayList<String> localKeys = new ArrayList<String>();
        for (JsonKey k : JsonKey.values())
        {
            localKeys.add(k.toString().toLowerCase(Locale.ENGLISH));
        }
        return localKeys;
    }

    static enum JsonKey
    {
        CONFIG_NAME,
        SET_VALUE,
        UI_TYPE,
        TITLE,
        SET_PARAMS,
        UNIT,
        RANGE_DESC,
        RANGE_VALUE,
        VALUE_MAP,
        RANGE,
        STEP,
        IMAGE_ARRAY,
        ;

    }

    public static String getKeyString(JsonKey k)
    {
        return jsonkeys.get(k.ordinal());
    }

    /**
     * Matching is exact and case sensitive, so "UI_TYPE" counts as unknown.
     */
    public static boolean isUnknownKey(String key)
    {
        if (jsonkeys.contains(key))
        {
            return false;
        }
        return true;
    }

    public String title;
    public int ui_type;

    public ArrayList<String> set_params;
    public String unit;
    public ArrayList<String> range_desc;
    public ArrayList<Integer> range_value;
    public ArrayList<Integer> value_map;
    public ArrayList<Integer> range;
    public Integer step;
    public ArrayList<String> image_array;

    /**
     * Stops at the first key outside the list; a null object or one with no keys gives false.
     */
    static boolean containUnknownKey(JSONObject jsObj)
    {
        if (jsObj == null)
        {
            return false;
        }
        Set<String> keySets = jsObj.keySet();
        if (keySets != null)
        {
            Iterator<String> it = keySets.iterator();
            while (it.hasNext())
            {
                String key = it.next();
                if (isUnknownKey(key))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    String primeKey()
    {
        return config_name;
    }

    /**
     * Requires config_name to be set, since primeKey returns it directly.
     */
    boolean sameConfig(String other)
    {
        return primeKey().equals(other);
    }

    /**
     * Each URL is replaced in place only when the cache already returns a resource. Entries
     * without one keep their URL, so updateImage can still find them by URL later.
     */
    void downloadImage()
    {
        if (image_array == null)
        {
            return;
        }
        for (int i = 0; i < image_array.size(); i++)
        {
            String image = LinkageCache.getInstance(CLibApplication.getAppContext()).getCache(image_array.get(i), LinkageCache.TYPE.TYPE_IMG, this,0);
            if (!TextUtils.isEmpty(image))
            {
                image_array.set(i, image);
            }
        }
    }

    /**
     * Accepts a two-element range, a non-empty desc/value pair of equal length, or no range data
     * at all. For example, three labels with two values fail, and so does a three-element range
     * with no labels.
     */
    boolean rangeValid()
    {
        if (range != null && range.size() == 2)
        {
            return true;
        }
        else if (range_desc != null && range_value != null && range_desc.size() == range_value.size() && range_desc.size() > 0)
        {
            return true;
        }
        else if (range == null && range_desc == null && range_value == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Both checks run before anything is built. The UI type check keeps the UI_TYPE.values() index
     * below in bounds. A null setValue falls back to the stored set_value.
     */
    LnkgConfigItemExport generateExport(Object setValue) throws LnkgUpdateExcption
    {
        if (!LnkgConfigItemExport.isUiTypeSupport(ui_type))
        {
            StringBuilder builder = new StringBuilder();
            builder.append("not support uitype ").append(ui_type).append(" set params is :\n");
            if(set_params != null) {
				for(String k : set_params) {
					builder.append(k).append(" ");
				}
			}
            throw new LnkgUpdateExcption(builder.toString());
        }

        if (!rangeValid())
        {
            throw new LnkgUpdateExcption("range invalid, ui_type = " + ui_type);
        }

        LnkgConfigItemExport itemExp = new LnkgConfigItemExport();
        itemExp.uiType = LnkgConfigItemExport.UI_TYPE.values()[ui_type];
        itemExp.title = this.title;
        itemExp.unit = this.unit;
        itemExp.valueMap = value_map;
        // A two-entry map is read as the checkbox off and on values, in that order.
        if (value_map != null && value_map.size() == 2)
        {
            itemExp.cbFalseMap = value_map.get(0);
            itemExp.cbTrueMap = value_map.get(1);
        }

        itemExp.image_paths = image_array;
        itemExp.setRange(this);

        itemExp.setValue = new ArrayList<Integer>();
        if (setValue == null)
        {
            setValue = this.set_value;
        }
        // An Integer found in value_map is exported as its index, e.g. map [5, 9] with value 9
        // exports 1; a value not in the map passes through unchanged. Any non-Integer is taken as
        // an integer list.
        if (setValue instanceof Integer)
        {
            Integer value = mappedValue((Integer) setValue);
            if (value != null)
            {
                itemExp.setValue.add(value);
            }
            else
            {
                itemExp.setValue.add((Integer) setValue);
            }
        }
        else
        {
            itemExp.setValue.addAll((ArrayList<Integer>) setValue);
        }
        // Must run after setValue is filled, because it rewrites the positions that timeValueIndex
        // lists for this UI type.
        itemExp.convertUtcToLocalTime();
        itemExp.config_name = this.config_name;
        return itemExp;
    }

    private Integer mappedValue(Integer originValue)
    {
        if (value_map == null)
        {
            return null;
        }

        for (int i = 0; i < value_map.size(); i++)
        {
            if (originValue.equals(value_map.get(i)))
            {
                return i;
            }
        }

        return null;
    }

    void setValues(LnkgConfigItemDigest digestItem)
    {
        this.set_value = digestItem.set_value;
    }
    @Override
    public boolean update(String url, String json,int clang)
    {
        return false;
    }
    @Override
    public void updateImage(String url, String resource)
    {
    	if(image_array != null)
    	{
    		int index = image_array.indexOf(url);
    		if(index>=0)
    		{
    			image_array.set(index,resource);
    		}
    	}
    }
}
