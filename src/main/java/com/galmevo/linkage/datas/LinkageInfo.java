/*
 * Holds the linkage state taken from a CLibLinkageInfo: user ids, language, user name, the
 * community list, and a manifest identified by a URL and a timestamp. clibDataTrans is the entry
 * point. It copies the scalar fields and calls updateManifest, then brings the community list in
 * line with the incoming home_ids. updateManifest chooses one of three paths: clear the manifest
 * and re-query through CLib, reuse a manifest that LinkageManager holds under URL plus time, or
 * parse JSON read through LinkageCache. A parsed manifest is stored back in LinkageManager, and
 * when a reload is pending and the app is supported, it triggers reloadInfo.
 */
package com.galmevo.linkage.datas;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;

public class LinkageInfo implements LinkageCache.CacheRegister
{
    /**
     * Rebuilt from scratch by each clibDataTrans or updateUserId call, so it only ever reflects
     * the latest sync.
     */
    ArrayList<Integer> myUserId = new ArrayList<Integer>();
    byte language;
    ArrayList<LinkageCommunity> communities = new ArrayList<LinkageCommunity>();
    String userName = null;
    /**
     * Together with manifest_time this names the current manifest; a null URL or a time of 0 means
     * no manifest is announced.
     */
    String manifest_url;
    int manifest_time;
    LnkgManifest manifest;
    
    public void setUserName(String userName)
    {
    	this.userName = userName;
    }

    public LinkageInfo(CLibLinkageInfo clibInfo)
    {
        clibDataTrans(clibInfo);
    }

    /**
     * Replaces the whole list, so a null array leaves it empty rather than keeping old ids.
     */
    void updateUserId(int[] id)
    {
        myUserId.clear();
        if (id == null)
        {
            return;
        }
        for (int d : id)
        {
            myUserId.add(d);
        }
    }

    /**
     * Resets all seven fields to empty, null or zero, so a later clibDataTrans starts with no old
     * communities to reconcile against.
     */
    void clean()
    {
        myUserId.clear();
        communities.clear();
        userName = null;
        manifest=null;
        language=0;
        manifest_time=0;
        manifest_url = null;
    }

    /**
     * False until a manifest is loaded; after that it follows the manifest's own flag, which
     * parseManifest turns off when the app version is too old.
     */
    boolean isManifestSupported()
    {
        if (manifest == null)
        {
            return false;
        }
        else
        {
            return manifest.isAppSupport();
        }
    }
    
    /**
     * The cache key is plain string concatenation of url and clang, e.g. "u" and 5 give "u5".
     * updateManifest passes manifest_time as clang, so this matches its getManifest lookup. A
     * pending reload flag is only cleared once a supported manifest arrives; otherwise it stays
     * set for a later one.
     */
    private void doUpdateManifest(String json, String url,int clang)
    {
        try
        {
            manifest = parseManifest(json);
            if (manifest != null)
            {
                LinkageManager.getInstance().putManifest(url + clang, manifest);
                
                if(LinkageManager.getInstance().isNeedReloadInfo()){
                	if(manifest.isAppSupport()){
                		LinkageManager.getInstance().reloadInfo();
                		LinkageManager.getInstance().setReloadInfo(false);
                	}	
                }
                
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, including malformed JSON thrown by parseObject, leaves no manifest
            // instead of a partly built one.
            manifest = null;
            Log.CLibService.e("parse manifest error, manifest = " + json);
        }

    }

    /**
     * Returns null when checkJson rejects the object. Otherwise it converts the object, marks it
     * unsupported if the installed versionName is below min_android_version, and downloads images
     * only for supported manifests. A failure while reading the package version leaves the support
     * flag as converted.
     */
    LnkgManifest parseManifest(String content)
    {
        Log.CLibService.d("manifest parse");
        LnkgManifest mfstOut = null;
        JSONObject mfst = JSONObject.parseObject(content);
        if (LnkgManifest.checkJson(mfst))
        {
            mfstOut = JSON.toJavaObject(mfst, LnkgManifest.class);
            Context context = CLibApplication.getAppContext();
            try
            {
                String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                // Components separated by '.' are compared by their leading numbers, so "10.0" is above "9.0".
                if (mfstOut.min_android_version != null && compareVersion(version, mfstOut.min_android_version) < 0)
                {
                    mfstOut.setAppSupport(false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (mfstOut.isAppSupport())
            {
                mfstOut.downloadImage();
            }
        }
        return mfstOut;
    }

    /**
     * Returns -1, 0 or 1, and a missing component counts as 0, so "1.2" equals "1.2.0". For "1.10"
     * against "1.9", index 0 ties at 1, then 10 beats 9 and the result is 1.
     */
    static int compareVersion(String a, String b)
    {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++)
        {
            long va = versionPart(pa, i);
            long vb = versionPart(pb, i);
            if (va != vb)
            {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Reads only the leading digits of a component, so "3-beta" gives 3, while "rc1" or an index
     * past the end gives 0.
     */
    private static long versionPart(String[] parts, int i)
    {
        long v = 0;
        if (i < parts.length)
        {
            String p = parts[i];
            for (int k = 0; k < p.length() && p.charAt(k) >= '0' && p.charAt(k) <= '9'; k++)
            {
                v = v * 10 + (p.charAt(k) - '0');
            }
        }
        return v;
    }

    /**
     * LinkageCache callback. Content is applied only when its address equals the manifest URL
     * expected right now, so content for a replaced URL is dropped. The method always returns
     * true.
     */
    @Override
    public boolean update(String storeAddress, String content, int clang)
    {
        if (storeAddress.equals(manifest_url))
        {
            doUpdateManifest(content, storeAddress,clang);
        }
        return true;
    }

    @Override
    public void updateImage(String url, String address)
    {

    }
    
    /**
     * With time 0 or a null URL it clears the manifest and queries. If the time grew from a known
     * nonzero value, e.g. 100 to 200, it also flags a reload. Otherwise, e.g. 0 to 200 on the
     * first sync, it keeps or restores a manifest without forcing a reload.
     */
    void updateManifest(CLibLinkageInfo clibInfo)
    {
        // Must be read before manifest_time is overwritten, or the newer-time test below could
        // never succeed.
        int oldTime = manifest_time;
        manifest_time = clibInfo.manifest_time;
        manifest_url = clibInfo.manifest_url;

        if (manifest_time == 0 || manifest_url == null)
        {
            clearManifest();
            CLib.ClLkManifestQuery();
        }
        else if (manifest_time > oldTime && oldTime!=0)
        {
            clearManifest();
            LinkageManager.getInstance().setReloadInfo(true);
            CLib.ClLkManifestQuery();
        }
        else
        {
            if (manifest == null)
            {

                manifest = LinkageManager.getInstance().getManifest(manifest_url + manifest_time);
                if(manifest==null)
                {
                	// This object is passed as the CacheRegister, and its update method accepts
                	// content only if it matches manifest_url. When the result here is empty, the
                	// manifest stays null.
                	String json = LinkageCache.getInstance(CLibApplication.getAppContext()).getCache(manifest_url, LinkageCache.TYPE.TYPE_JSON_MANIFEST,this,manifest_time);
                	if(!TextUtils.isEmpty(json))
                	{
                		doUpdateManifest(json,manifest_url,manifest_time);
                	}
                }
                else
                {
                	Log.CLibService.d("manifest memory");
                }
            }

        }
    }

    /**
     * Zeroing manifest_time means the next updateManifest sees oldTime 0 and takes the load path,
     * not the reload path.
     */
    void clearManifest()
    {
    	Log.CLibService.d("xxxddd manifest clear");
        manifest_time = 0;
        manifest_url = null;
        manifest = null;
    }

    /**
     * User ids are cleared first, so a null info empties them but leaves the language, name and
     * communities as they were.
     */
    public void clibDataTrans(CLibLinkageInfo info)
    {

        myUserId.clear();
        if (info == null)
        {
            return;
        }
        language = info.language;
        updateManifest(info);
        userName = info.user_name;
      
        // A null community array returns before user ids are read, leaving the id list empty and
        // the communities untouched.
        if (info.communities == null)
        {
            return;
        }

        if (info.user_id != null)
        {
            for (int userId : info.user_id)
            {
                myUserId.add(userId);
            }
        }

        // An empty array removes every community.
        if (info.communities == null || info.communities.length == 0)
        {
            communities.clear();
        }
        else
        {
            // 这个方法主要是数据的同步，多余的成员删除，共有的成员同步，新成员添加
            // 删除多余的成员

            for (int i = 0; i < communities.size(); i++)
            {
                boolean isExist = false;
                LinkageCommunity lnkgDin = communities.get(i);
                for (CLibLinkageCommunity dinfo : info.communities)
                {
                    if (dinfo.home_id== lnkgDin.id)
                    {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist)
                {
                    communities.remove(i);
                    // 因为i所指位置删除后，后面的组件全部向前推一位，所以下一次检测的时候应该从当前位置开始，所以索引自减一。
                    i--;
                    continue;
                }
            }

            // Runs after the removal pass, so lookups search only surviving entries. A match is
            // updated in place, keeping the same object. If the array repeats a home_id, the first
            // occurrence adds an entry and the later one updates it.
            for (int i = 0; i < info.communities.length; i++)
            {
                LinkageCommunity tmp = findCommunityById(info.communities[i].home_id);
                if (tmp == null)
                {
                    Log.CLib.d("xxxddd addd community "+info.communities[i].home_id);
                    LinkageCommunity lnkgCom = new LinkageCommunity(info.communities[i]);
                    communities.add(lnkgCom);
                }
                else
                {
                    tmp.clibDataTrans(info.communities[i]);
                }
            }
        }

    }

    /**
     * Linear search returning the first community with that handle, or null.
     */
    public LinkageCommunity findCommunityByHandle(int handle)
    {

        for (LinkageCommunity c : communities)
        {
            if (c.handle == handle)
            {
                return c;
            }
        }
        return null;
    }

    /**
     * Linear search by id, the same field the sync above matches against home_id; returns null
     * when absent.
     */
    public LinkageCommunity findCommunityById(int id)
    {
        for (LinkageCommunity c : communities)
        {
            if (c.id == id)
            {
                return c;
            }
        }
        return null;
    }
}
