/*
 * Publicly readable copy of a member's fields, taken once when constructed, so later changes to
 * the source member do not show here.
 */
package com.galmevo.linkage.datas;

public class LinkageCommunityMemberExport {
    public int id;
    public int joinTime;
    public int lastUserTime;
    public byte roleId;
    public String desc;

    public LinkageCommunityMemberExport(LinkageCommunityMember internal) {
        this.id = internal.id;
        this.joinTime = internal.joinTime;
        this.lastUserTime = internal.lastUserTime;
        this.roleId = internal.roleId;
        this.desc = internal.desc;
    }
}
