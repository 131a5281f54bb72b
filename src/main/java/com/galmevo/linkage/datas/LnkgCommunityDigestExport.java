/*
 * Plain holder for a community's display name, id and handle.
 */
package com.galmevo.linkage.datas;

public class LnkgCommunityDigestExport
{
    /** 显示名称 */
    public String name;
    /** 唯一标识 */
    public int id;
    /** 句柄 */
    public int handle;
    
    public LnkgCommunityDigestExport(){
    	
    }
}
