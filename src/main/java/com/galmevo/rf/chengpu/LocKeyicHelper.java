/*
 * Keeps a per-device list of strings saved as a JSON array in a file under a "keys_icon" folder in
 * the app's files directory, with the file named after the device serial number. The constructor
 * builds the file path, reads the file if it exists and parses it into the shared list. getData
 * reads the file again on every call. getArrayList returns the cached list without any disk
 * access. saveJsonToFile replaces the list and overwrites the file. Reading parses with org.json,
 * and writing serialises with fastjson.
 */
package com.galmevo.rf.chengpu;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class LocKeyicHelper
{
    /**
     * Set once in the constructor; every read and write goes to this file.
     */
    private File mFile = null;
    private static final String DEF_DIR_NAME = "keys_icon";
    /**
     * Reused in place, because parserJson clears it before filling, so a list returned earlier
     * changes on the next reload; saveJsonToFile swaps in the caller's list instead.
     */
    private ArrayList<String> mArrList;
    private long devSn;
    /**
     * Creates the folder if needed; for sn 42 the file is "icon_42". If the file is missing, data
     * stays null, so parserJson leaves the list empty.
     */
    public LocKeyicHelper(Context context, long sn)
    {
        String data = null;
        File dir = new File(context.getFilesDir().getAbsoluteFile(), DEF_DIR_NAME);
        if(dir != null && !dir.exists())
        {
            dir.mkdirs();
        }
        devSn = sn;
        mFile = new File(dir, "icon_"+String.valueOf(devSn));
        mArrList = new ArrayList<String>();
        if(mFile.exists()) {
            data = getJsonFromFile(mFile);
            Log.Activity.d("DEBUG jsondata = " + data);
        }
        parserJson(data);
    }

    /**
     * Returns false for null or empty input or any parse error. The list is cleared first, so
     * after a failure it holds nothing or only the entries before the bad element.
     */
    private boolean parserJson(String jsonData)
    {
        boolean ret = true;
        mArrList.clear();
        try
        {
            if (TextUtils.isEmpty(jsonData))
            {
                ret = false;
            }
            else
            {
                JSONArray array = new JSONArray(jsonData);
                for (int i = 0; i < array.length(); i++)
                {
                    // A non-string element throws ClassCastException here, which the catch below
                    // turns into a false return.
                    String data = (String) array.get(i);
                    mArrList.add(data);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Reads the whole file in 4096-byte chunks; on a read error it returns whatever text was
     * gathered so far.
     */
    private String getJsonFromFile(File file)
    {
        FileInputStream fin = null;
        StringBuilder sb = new StringBuilder();
        try
        {
            fin = new FileInputStream(file);
            int length = -1;
            byte[] buff = new byte[4096];
            while((length = fin.read(buff)) != -1)
            {
                sb.append(new String(buff, 0, length));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(fin!= null)
            {
                try
                {
                    fin.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Unlike getArrayList, this re-reads and re-parses the file on each call.
     */
    public ArrayList<String> getData()
    {
        String data = null;
        if(mFile.exists()) {
            data = getJsonFromFile(mFile);
            Log.Activity.d("DEBUG jsondata = " + data);
        }
        parserJson(data);
        return mArrList;
    }

    public ArrayList<String> getArrayList() {
        return mArrList;
    }

    /**
     * The caller's list becomes the current list even when the write fails. FileOutputStream
     * truncates any existing file. Returns false on any exception.
     */
    public boolean saveJsonToFile(final ArrayList<String> arrayList)
    {
        boolean ret = true;
        mArrList = arrayList;
        FileOutputStream fos = null;
        try
        {
            String json = JSON.toJSONString(arrayList);
            fos = new FileOutputStream(mFile);
            fos.write(json.getBytes());
            fos.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret = false;
        }
        finally
        {
            if(fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }
}
