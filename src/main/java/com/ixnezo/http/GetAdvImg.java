/*
 * Builds the advert request packet. makeSendBuffer fills the inherited params and url from a
 * Bundle of device and app details, and processResult flattens the JSON reply into the inherited
 * data Bundle. Every top-level reply field is optional and falls back to a default. The advert
 * list is read only when count is positive and is stored both as AdvImgDown objects and as raw
 * JSON text. Sending the request and delivering data are handled by HttpPacket.
 */
package com.ixnezo.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.galmevo.airplug.R;
import com.ixnezo.upperclass.AdvImgDown;
import com.ixnezo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 获取服务器广告图片
 */
public class GetAdvImg extends  HttpPacket{

    String str_img_name;
    String down_url;

    /**
     * 包装HTTP请求参数
     * @param bd input 输入的参数
     */
    @Override
    public int makeSendBuffer(Bundle bd) {

        // Any exception here is printed and swallowed, and the method returns 0 either way.
        try {
            String platform = bd.getString("platform");
            String language = bd.getString("language");
            String apptype = bd.getString("apptype");
            String appver = bd.getString("appver");
            String width = bd.getString("width");
            String height = bd.getString("height");
            String sn = bd.getString("sn");

            // Only platform and language get defaults (android and chinese). width, height,
            // apptype and appver are added as read, even when absent.
            if (platform == null) {
                platform = "android";
            }
            if (language == null) {
                language = "chinese";
            }

            params.add("language", language);
            params.add("platform", platform);
            params.add("width", width);
            params.add("height", height);
            params.add("apptype", apptype);
            params.add("appver", appver);
            // sn is added only when it is non-empty, so replies for no particular device are
            // requested without it.
            if(!TextUtils.isEmpty(sn))
            {
                params.add("sn", sn);
            }
            // The advert server is a setting (R.string.adv_info_url), on this machine
            url = context.getString(R.string.adv_info_url);

        }catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void processResult(String strBuff) throws IOException, DsProtocolException, JSONException{
        System.out.println("xxxaaa advert response json ---->" + strBuff);
        JSONObject json = new JSONObject(strBuff);
        int count = 0;
        int checktime = 0;
        // ad_is_enable starts at -1 so a reply that lacks it can be told apart from one that sends
        // 0.
        int ad_is_enable = -1;
        int ad_showtime = 0;
        int ad_version = 0;
        String language = "";
        String advExtraData = "";
        int result=0;
        String errordesc ="";

        if(json.has("count")){
            count = json.getInt("count");
        }
        if(json.has("checktime")){
            checktime = json.getInt("checktime");
        }
        if(json.has("ad_is_enable")){
            ad_is_enable = json.getInt("ad_is_enable");
        }
        if(json.has("ad_showtime")){
            ad_showtime = json.getInt("ad_showtime");
        }
        if(json.has("language")) {
            language = json.getString("language");
        }
        if(json.has("version")) {
            ad_version = json.getInt("version");
        }
        if(json.has("errordesc")){
            errordesc = json.getString("errordesc");
        }
        if(json.has("result")){
            result = json.getInt("result");
        }
        // Every scalar key is stored whether or not the reply had it, so readers always find these
        // keys.
        data.putInt("version",ad_version);
        data.putInt("count", count);
        data.putInt("ad_is_enable",ad_is_enable);
        data.putInt("checktime",checktime);
        data.putInt("ad_showtime",ad_showtime);
        data.putInt("result",result);
        data.putString("language",language);
        data.putString("errordesc",errordesc);

        if(count > 0){
            ArrayList<AdvImgDown> adv_list = new ArrayList<AdvImgDown>(count);
            // getString on an array returns its JSON text, which is reparsed below and also kept
            // as adv_extra_data. A missing ad_list throws out of processResult, because this call
            // sits outside the try.
            advExtraData = json.getString("ad_list");

            try {
                JSONArray arr =new JSONArray(advExtraData);
                Log.Http.d("GetAdvImg result "+ arr);
                // The loop follows count, not the array length. With count 3 and two entries, the
                // third getJSONObject throws, and the catch below keeps the two parsed adverts but
                // skips adv_extra_data.
                for(int i=0;i<count;i++){
                    AdvImgDown adv = new AdvImgDown();
                    JSONObject json_tmp = arr.getJSONObject(i);
                    if(json_tmp.has("pageindex")){
                        adv.pageindex = json_tmp.getInt("pageindex");
                    }
                    if(json_tmp.has("is_add_info")){
                        adv.is_add_info = json_tmp.getInt("is_add_info");
                    }

                    if(json_tmp.has("animation")){
                        adv.animation = json_tmp.getInt("animation");
                    }
                    if(json_tmp.has("ad_page_url")){
                        adv.ad_page_url = json_tmp.getString("ad_page_url");
                    }
                    if(json_tmp.has("ad_imgpath")){
                        adv.ad_imgpath = json_tmp.getString("ad_imgpath");
                    }
                    if(json_tmp.has("ad_linkurl")){
                        adv.ad_linkurl= json_tmp.getString("ad_linkurl");
                    }
                    adv_list.add(adv);
                }
                data.putString("adv_extra_data", advExtraData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // These two keys are stored even when parsing the list stopped part way, so the list
            // may hold fewer than count entries.
            data.putString("adv_http_response",strBuff);
            data.putSerializable("AdvImgDownList", adv_list);

        }

    }
}
