/*
 * Minimal config item: name, set value, position and type, plus the lower-case JSON key names for
 * those four fields. The constructors build a digest by copying another digest, from a full item
 * with a chosen position and type, or back from an export's value list. set_value is either a
 * single Integer or a list of Integers, and copySetValue keeps that shape.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class LnkgConfigItemDigest extends LnkgGlobalConfigItemDigest
{
    private static ArrayList<String> jsonkeys = initKeys();
    static enum JsonKey
    {
        CONFIG_NAME,
        SET_VALUE,
        CONFIG_POS,
        CONFIG_TYPE,
    }
    
    private static ArrayList<String> initKeys()
    {
        ArrayList<String> localKeys = new ArrayList<String>();
        for (JsonKey k : JsonKey.values())
        {
            localKeys.add(k.toString().toLowerCase(Locale.ENGLISH));
        }
        return localKeys;
    }
    
    public static String getKeyString(JsonKey k)
    {
        return jsonkeys.get(k.ordinal());
    }
    
    public static boolean isUnknownKey(String key)
    {
        if (jsonkeys.contains(key))
        {
            return false;
        }
        return true;
    }
    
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

    
    static enum POS{
        POS_NONE,
        POS_IF,
        POS_THEN,
        POX_MAX;
    }
    
    /**
     * Only POS_IF (1) and POS_THEN (2) pass; 0, 3 and above fail.
     */
    public static boolean isPosValid(int pos)
    {
        if(pos > POS.POS_NONE.ordinal() && pos< POS.POX_MAX.ordinal())
        {
            return true;
        }
        return false;
    }
    
    static enum TYPE{
        TYPE_NONE,
        TYPE_FIXED,
        TYPE_USER,
        TYPEa_MAX;
    }
    public String config_name;
    public LnkgConfigItemDigest(){
        
    }
    
    /**
     * A list is copied into a new list, so later edits to one item's list do not show in the
     * other. A value that is not null, an Integer or an ArrayList leaves this item's value
     * unchanged.
     */
    void copySetValue(LnkgConfigItemDigest other)
    {
        if(other.set_value == null)
        {
            this.set_value = null;
        }
        else if(other.set_value instanceof Integer)
        {
            this.set_value = ((Integer)other.set_value).intValue();
        }
        else if(other.set_value instanceof ArrayList)
        {
            ArrayList<Integer> tmpSet = (ArrayList<Integer>)other.set_value;
            ArrayList<Integer> tmpIndex = new ArrayList<Integer>(tmpSet.size());
            for(Integer t : tmpSet)
            {
                tmpIndex.add(t.intValue());
            }
            this.set_value = tmpIndex;
        }
    }
	
    public LnkgConfigItemDigest(LnkgConfigItemDigest origin){
        this.config_name= origin.config_name;
        if(origin.config_pos != null) {
			this.config_pos = origin.config_pos.intValue();
		}
        if(origin.config_type != null) {
			this.config_type = origin.config_type.intValue();
		}
        copySetValue(origin);
    }
    
    /**
     * Unlike the copy constructor, this shares the item's set_value object; position and type are
     * stored as ordinals.
     */
    public LnkgConfigItemDigest(LnkgConfigItem item , POS pos , TYPE type){
        this.config_name = item.config_name;
        this.set_value=item.set_value;
        this.config_pos=pos.ordinal();
        this.config_type=type.ordinal();
    }
    
    /**
     * A one-element list collapses to a single Integer, matching the shape getConfigValue returns,
     * e.g. [7] becomes 7 and [1, 2] stays the same shared list. export.setValue must not be null.
     */
    public LnkgConfigItemDigest(LnkgConfigItemExport export)
    {
         this.config_name = export.config_name;
         if(export.setValue.size() ==1)
         {
             this.set_value = export.setValue.get(0);
         }
         else
         {
             this.set_value =export.setValue;
         }
    }
    

    String primeKey()
    {
        return config_name;
    }
    
    
    /**
     * Returns the integer only for an item named "key_pad" that holds a single Integer; in every
     * other case it returns 0.
     */
    int hmPanelKeyId()
    {
    	return primeKey().equals("key_pad")&&set_value!=null&&set_value instanceof Integer?((Integer) set_value).intValue():0;
    }

}
