/*
 * Builds the banner request packet. makeSendBuffer fills the inherited params and url with isnew,
 * language and an optional sn, and processResult turns the JSON reply into the inherited data
 * Bundle. A nonzero result code stops processing with a DsProtocolException that carries the
 * server's errordesc. The banner list is read only when count is positive and is stored as
 * BannerImgDown objects, as raw list text and with the full response.
 */
package com.ixnezo.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.galmevo.airplug.R;
import com.ixnezo.upperclass.BannerImgDown;
import com.ixnezo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 获取服务器已经更新的Banner图片
 */
public class GetBannerImg extends  HttpPacket{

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
            String isnew = bd.getString("isnew");
            String language = bd.getString("language");
            String sn = bd.getString("sn");
            // isnew defaults to the string "true" and language to chinese when the caller leaves
            // them out.
            if (isnew == null) {
                isnew = "true";
            }
            if (language == null) {
                language = "chinese";
            }

            params.add("isnew", isnew);
            params.add("language", language);
            if(!TextUtils.isEmpty(sn))
            {
                params.add("sn", sn);
            }
            // The banner server is a setting (R.string.banner_img_url), on this machine
            url = context.getString(R.string.banner_img_url);

        }catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void processResult(String strBuff) throws IOException, DsProtocolException, JSONException{
        JSONObject json = new JSONObject(strBuff);
        int count = 0;
        int checktime = 0;
        String version= "";
        String vendorid = "";
        String language = "";
        int result = 0;
        String bannerExtraData = "";

        if(json.has("result")){
            // A result that is not an integer is printed and treated as 0, so processing continues
            // as if it had succeeded.
            try {
                result = json.getInt("result");
            }catch(Exception e){
                e.printStackTrace();
            }
            if(0 != result) {
                // If errordesc is absent, getString throws a JSONException instead of this
                // protocol exception.
                throw new DsProtocolException(json.getString("errordesc"));
            }
        }
        if(json.has("version")){
            version = json.getString("version");
        }
        if(json.has("vendorid")){
            vendorid = json.getString("vendorid");
        }
        if(json.has("count")){
            count = json.getInt("count");
        }
        if(json.has("language")) {
            language = json.getString("language");
        }

        if(json.has("checktime")){
            checktime = json.getInt("checktime");
        }

        // Only these four values go into data. count and result are not copied.
        data.putString("version",version);
        data.putString("vendorid",vendorid);
        data.putString("language",language);
        data.putInt("checktime",checktime);
        if(count > 0){
            ArrayList<BannerImgDown> banner_list = new ArrayList<BannerImgDown>(count);
            // getString returns the array's JSON text, which is reparsed below and kept as
            // banner_extra_data. A missing bannerlist throws out of processResult, because this
            // call sits outside the try.
            bannerExtraData = json.getString("bannerlist");
            try {
                JSONArray arr =new JSONArray(bannerExtraData);
                Log.Http.d("GetBannerImg result "+ arr);
                // The loop follows count, not the array length. A shorter array throws at the
                // first missing index, and the catch below keeps the banners parsed so far.
                for(int i=0;i<count;i++){
                    BannerImgDown banner = new BannerImgDown();
                    JSONObject json_tmp = arr.getJSONObject(i);
                    if(json_tmp.has("img")){
                        banner.str_img_name = json_tmp.getString("img");
                    }
                    if(json_tmp.has("color")){
                        banner.str_txt_color = json_tmp.getString("color");
                    }
                    if(json_tmp.has("url")){
                        banner.str_url = json_tmp.getString("url");
                    }
                    if(json_tmp.has("downpath")){
                        banner.down_url = json_tmp.getString("downpath");
                    }
                    // The three integers are read together. If any one is missing or not a number,
                    // all three become 0, so sn 5 and share 1 with no callback gives 0, 0, 0.
                    try
                    {
                        banner.sn = json_tmp.getInt("sn");
                        banner.share = json_tmp.getInt("share");
                        banner.callback = json_tmp.getInt("callback");
                    }catch(Exception err)
                    {
                        banner.sn = 0;
                        banner.share = 0;
                        banner.callback = 0;
                    }
                    if(json_tmp.has("title")){
                        banner.title = json_tmp.getString("title");
                    }
                    if(json_tmp.has("content")){
                        banner.content = json_tmp.getString("content");
                    }
                    if(json_tmp.has("share_pic")){
                        banner.share_pic = json_tmp.getString("share_pic");
                    }
                    banner_list.add(banner);
                }
                data.putString("banner_extra_data", bannerExtraData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // These two keys are stored even when parsing the list failed part way, so the list
            // may hold fewer than count banners.
            data.putString("banner_http_response",strBuff);
            data.putSerializable("BannerImgDownList", banner_list);

        }

    }
}
