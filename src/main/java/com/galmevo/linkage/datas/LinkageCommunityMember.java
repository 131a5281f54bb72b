/*
 * Stores one home member copied from CLib's member record; the export class in this package reads
 * the fields directly.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.CLibLinkageCommunityMember;

public class LinkageCommunityMember {
    int id;
    int joinTime;
    int lastUserTime;
    byte roleId;
    String desc;

    public LinkageCommunityMember(CLibLinkageCommunityMember clibInfo) {
        clibInfoTrans(clibInfo);
    }

    public void clibInfoTrans (CLibLinkageCommunityMember clibInfo) {
        this.id = clibInfo.user_id;
        this.joinTime = clibInfo.join_time;
        this.lastUserTime = clibInfo.lastuse_time;
        this.desc = clibInfo.desc;
        this.roleId = clibInfo.role_id;
    }
}
