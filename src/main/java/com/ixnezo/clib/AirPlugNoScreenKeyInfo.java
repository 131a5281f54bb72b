/*
 * Describes one key of a screenless plug: its id, its name, and whether it allows learning,
 * renaming and deleting.
 */
package com.ixnezo.clib;

public class AirPlugNoScreenKeyInfo {

    public static final byte MAX_KEY_NAME_LENGTH =16;
    public byte key_id;
    public boolean is_support_learn;
    public boolean is_support_change_name;
    public boolean is_support_delete ;
    public boolean is_learn_code;
    public String  name;
    public boolean is_need_decode ;
    public boolean is_snapshot_key ;

    /**
     * Builds a debug line from key_id, the three support flags, is_learn_code and name, printing
     * Null when name is null. It leaves out is_need_decode and is_snapshot_key.
     */
    @Override
    public String toString() {
        StringBuffer buffer =new StringBuffer();
        buffer.append("key_id=").append(key_id).append("  ")
        .append("is_support_learn=").append(is_support_learn).append("  ")
        .append("is_support_change_name").append(is_support_change_name).append("  ")
        .append("is_support_delete").append(is_support_delete).append("  ")
        .append("is_learn_code").append(is_learn_code).append("  ")
        .append("name=").append(this.name==null? "Null" :this.name);
        return buffer.toString();
    }

}
