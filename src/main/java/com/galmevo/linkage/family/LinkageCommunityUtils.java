/*
 * Static helpers for the current linkage community: role avatars, the viewer's own member record,
 * member ordering, super-tenant checks, error toasts and shortcut lookup. Avatar lookups share one
 * lazily built array indexed by roleId, and any out-of-range id falls back to index 0. Methods
 * about "me" or "current" first read the current community id from the LinkageManager singleton
 * and then query it for the member or community. The super-tenant checks treat the first entry of
 * the community's member list as the super tenant.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgShortcutExport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LinkageCommunityUtils {
    
    /**
     * Built on first use and shared by every caller, so the adapter and getMemberHeadRes index the
     * same array.
     */
    private static int[] mHeadResIds;
    
    private static void initHeadResIds() {
        // The order of these entries is the mapping from roleId to avatar: roleId 0 gets the first
        // drawable and roleId 3 the last.
        mHeadResIds = new int[]{
                R.drawable.family_role_father,
                R.drawable.family_role_mother,
                R.drawable.family_role_elder_sister,
                R.drawable.family_role_little_sister};
    }
    
    /**
     * 获得所有成员的头像资源id
     * @return
     */
    public static int[] getAllHeadResId() {
        if (mHeadResIds == null) {
            initHeadResIds();
        }
        return mHeadResIds;
    }
    
    /**
     * 获得id对应的头像资源
     * @param id
     * @return
     */
    public static int getMemberHeadRes(int id) {
        if (mHeadResIds == null) {
            initHeadResIds();
        }
        // For example, id 2 returns the third drawable, and id 7 falls back to the first one.
        return id < mHeadResIds.length ? mHeadResIds[id] : mHeadResIds[0];
    }
    
    /**
     * 获得我的头像资源
     * @return
     */
    public static int getMyHeadRes() {
        LinkageCommunityMemberExport memberExport = getMyMemberInfo();
        // When the viewer has no member record in the current community, the first avatar is used.
        return memberExport != null ? getMemberHeadRes(memberExport.roleId) : getMemberHeadRes(0);
    }

    /**
     * 获得我的头像图片
     * @return
     */
    public static Bitmap getMyHeadBitmap() {
        int headId = getMyHeadRes();
        // A new Bitmap is decoded from the application's resources on each call.
        return BitmapFactory.decodeResource(CLibApplication.getInstance().getResources(), headId);
    }
    
    /**
     * 获得我的成员信息
     * @return
     */
    public static LinkageCommunityMemberExport getMyMemberInfo() {
        int communId = LinkageManager.getInstance().getCurrentCommunityId();
        return LinkageManager.getInstance().getMemberInfoOfMe(communId);
    }
    
    /**
     * 获得当前联动社区信息
     * @return
     */
    public static LinkageCommunityExport getCurrentCommunity() {
        int communId = LinkageManager.getInstance().getCurrentCommunityId();
        return LinkageManager.getInstance().findCommmunityById(communId);
    }

    /**
     * 根据加入时间排序成员列表
     * @param members
     * @return
     */
    public static ArrayList<LinkageCommunityMemberExport> orderMemByJoinTime(List<LinkageCommunityMemberExport> members) {
        ArrayList<LinkageCommunityMemberExport> mems = new ArrayList<LinkageCommunityMemberExport>();
        // The entries are copied into a new list, so the caller's list keeps its order.
        mems.addAll(members);
        Collections.sort(mems, new Comparator<LinkageCommunityMemberExport>() {
            @Override
            public int compare(LinkageCommunityMemberExport o1, LinkageCommunityMemberExport o2) {
                // Sorts by ascending join time; members with equal join times keep their input
                // order because Collections.sort is stable.
                return o1.joinTime - o2.joinTime;
            }
        });
        return mems;
    }

    /**
     * 判断我是否在当前联动社区是超级租户
     * @return true-是超级租户，false-不是超级租户或者未加入联动
     */
    public static boolean isSuperInCurCommunity() {
        LinkageCommunityMemberExport memberExport = LinkageCommunityUtils.getMyMemberInfo();
        LinkageCommunityExport communityExport = LinkageCommunityUtils.getCurrentCommunity();
        // False when the viewer is not a member or the community or its member list is missing or
        // empty.
        if (memberExport == null || communityExport == null || communityExport.members == null
                || communityExport.members.isEmpty()) {
            return false;
        }

        // The first member of the community's list counts as the super tenant, so the answer
        // depends on the order LinkageManager keeps.
        LinkageCommunityMemberExport supperMember = communityExport.members.get(0);
        if (memberExport.id == supperMember.id) {
            return true;
        }
        return false;
    }

    /**
     * 判断我是否在指定id联动社区是超级租户
     * @return true-是超级租户，false-不是超级租户或者未加入联动
     */
    public static boolean isSuperInCommunity(int communityId) {
        // Same check as isSuperInCurCommunity, but for the given community id instead of the
        // current one.
        LinkageCommunityMemberExport memberExport = LinkageManager.getInstance().getMemberInfoOfMe(communityId);
        LinkageCommunityExport communityExport = LinkageManager.getInstance().findCommmunityById(communityId);
        if (communityExport == null || communityExport.members == null
                || communityExport.members.isEmpty() || memberExport == null) {
            return false;
        }

        LinkageCommunityMemberExport supperMember = communityExport.members.get(0);
        if (memberExport.id == supperMember.id) {
            return true;
        }
        return false;
    }

    public static String showLinkageErrMsg(Context context, int errCode) {
        String msg = null;
        // Several codes share one message: both "account exists" codes show the same text, and so
        // do both offline codes.
        switch (errCode) {
            case LinkageManager.LA_PHONE_ACOUNT_EXIST:
                msg = context.getString(R.string.linage_err_account_exist);
                break;
            case LinkageManager.LA_PHONE_ALL_SESSION_OFFLINE:
                msg = context.getString(R.string.linage_err_session_offline);
                break;
            case LinkageManager.LA_PHONE_LOGIN_FAILED_LOGINED:
                msg = context.getString(R.string.linage_err_already_logged_in);
                break;
            case LinkageManager.LA_PHONE_NOT_EXIST:
                msg = context.getString(R.string.linage_err_account_not_exist);
                break;
            case LinkageManager.LA_PHONE_CREATE_FAILED_EXIST:
                msg = context.getString(R.string.linage_err_account_exist);
                break;
            case LinkageManager.LA_PHONE_DEFAULT_HOME_SERVER_OFFLINE:
                msg = context.getString(R.string.linage_err_session_offline);
                break;
            case LinkageManager.LA_PHONE_LOGIN_PASSWD_ERR:
                msg = context.getString(R.string.linage_err_pwd_err);
                break;
            case LinkageManager.LA_NET_TIMEOUT:
                msg = context.getString(R.string.linage_err_timeout);
                break;
            default:
                break;
        }
        // Unlisted codes leave msg null, so no toast is shown and null is returned.
        if (!TextUtils.isEmpty(msg))
            AlertToast.showAlert(context, msg);
        return msg;
    }

    /**
     * 获得当前联动社区指定位置的快捷方式，如果不存在，返回null
     * @param idx
     * @return
     */
    public static LnkgShortcutExport getShortcutInCurCommunity(int idx) {
        LinkageCommunityExport communityExport = LinkageCommunityUtils.getCurrentCommunity();
        // Returns null when there is no current community, it has no shortcut list, or idx is not
        // below the list size; e.g. idx 3 with three shortcuts gives null.
        return (communityExport != null && communityExport.shortcuts != null
                && communityExport.shortcuts.size() > idx) ?
                communityExport.shortcuts.get(idx) : null;
    }
}
