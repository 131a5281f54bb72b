/*
 * Keeps a per-serial-number list of Serializable history records plus three integer markers (last
 * stored index, last read index, version) and persists them as one JSON document under the app's
 * files directory. The constructor loads and parses any existing file, falling back to an empty
 * record, so mHistoryItem is non-null from then on. Callers change state in memory through the
 * set/add methods and persist it with a save method. Each save rewrites the whole file after
 * passing the list through the validity listener and trimming it to the newest mMaxSaveCount
 * entries.
 */
package com.galmevo.common;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommLocHisHelper<T extends Serializable> {
    /**最大保存条数 默认*/
    private static final int DEF_SAVE_COUNT = 200;
    /**保存本地历史记录文件的目录名称 默认*/
    private static final String DEF_HIS_SAVE_DIR_NAME = "history_set";

    //json关键字段
    /** 保存条目集合对应的字段名 */
    private static final String KEY_HIS_DEV = "historys";
    /** 保存设备sn的字段名 */
    private static final String KEY_DEV_SN = "sn";
    /** 最后一条子条目存储索引 */
    private static final String KEY_LAST_INDEX = "lastIndex";
    /** 最后一条条目读取索引 */
    private static final String KEY_LAST_READ_INDEX = "lastReadIndex";
    /** 当前版本 */
    private static final String KEY_VERSION = "version";

    /** 实体类对象 */
    private HistoryItem<T> mHistoryItem = null;
    /** 当前文件*/
    private File mHisFile = null;
    /** 历史数据类型 */
    private Class<T> mClass = null;
    /** 来检查历史数据是否有效 */
    private OnCheckHisValidListener<T> mCheckHisValidListener = null;
    /** 记录最多保存条数 */
    private int mMaxSaveCount = DEF_SAVE_COUNT;

    /**
     * Builds the file path from sn, so sn 42 maps to history_set/his_42. If the file is missing,
     * empty or unparsable, it starts from a fresh record with no histories. The default listener
     * accepts every item and every version.
     */
    public CommLocHisHelper(Context context, long sn, Class<T> clazz) {
        //判断保存目录是否存在，不存在的话就创建一个
        File destDir = new File(context.getFilesDir().getAbsoluteFile(),
                DEF_HIS_SAVE_DIR_NAME);
        if (null != destDir && !destDir.exists()) {
            destDir.mkdirs();
        }
        this.mClass = clazz;
        //加载Json文件
        mHisFile = new File(destDir, "his_" + sn);
        String srcStr = null;
        if (mHisFile.exists()) {
            srcStr = readHistoryItemStrFromFile();
        }
        //解析Json文件，将其放到Historyitem中
        if (!parseJsonToModel(srcStr)) {
            mHistoryItem = new HistoryItem<T>();
            //设置序列号 并且初始化
            mHistoryItem.sn = sn;
            mHistoryItem.lastIndex = 0;
            mHistoryItem.histories = new ArrayList<>();
        }
        //初始化
        mCheckHisValidListener = new OnCheckHisValidListener<T>() {
            @Override
            public boolean isHisValid(T checkItem) {
                return true;
            }

            @Override
            public boolean checkVersion(HistoryItem<T> historyItem) {
                return true;
            }
        };
    }

    /**
     * 设置监听器，用来判断一条历史纪录是否有效并且检查版本
     */
    public void setOnCheckHisValidListener(OnCheckHisValidListener<T> listener) {
        // A null listener is ignored so that filterHistories always has a listener to call.
        if (null != listener) {
            this.mCheckHisValidListener = listener;
        }
    }

    /**设置历史纪录最大保存条数*/
    public void setMaxCount(int maxCount) {
        // Zero or negative values are ignored, which keeps the trim arithmetic in filterHistories
        // from producing a negative start index.
        if (maxCount > 0) {
            this.mMaxSaveCount = maxCount;
        }
    }

    /**获取历史数据最后一次的存储索引*/
    public int getLastIndex() {
        //如果HistoryItem不为空，就返回最后一次存储点的索引
        return null != mHistoryItem ? mHistoryItem.lastIndex : 0;
    }

    /**设置历史数据最后一次存储的索引*/
    public void setLastIndex(int lastIndex) {
        // Changes memory only; use saveLastIndex to persist it.
        if (null != mHistoryItem) {
            mHistoryItem.lastIndex = lastIndex;
        }
    }

    /**保存最后一次存储的索引*/
    public boolean saveLastIndex(int lastIndex) {
        // Writes the whole record, so pending history changes are filtered, trimmed and saved too.
        setLastIndex(lastIndex);
        return saveHistoryItemToFile();
    }

    /** 获取历史数据最后一次读取的索引 */
    public int getLastReadIndex() {
        return null != mHistoryItem ? mHistoryItem.lastReadIndex : 0;
    }

    /** 设置历史数据最后一次读取的索引 */
    public void setLastReadIndex(int lastReadIndex) {
        if (null != mHistoryItem) {
            mHistoryItem.lastReadIndex = lastReadIndex;
        }
    }

    /** 保存历史数据最后一次读取的索引 */
    public boolean saveLastReadIndex(int lastReadIndex) {
        // Like saveLastIndex, this rewrites the full file, including the filtered history list.
        setLastReadIndex(lastReadIndex);
        return saveHistoryItemToFile();
    }

    /**
     * 获取当前的版本号，用于查询历史数据表结构是否发生修改
     */
    public int getVersion() {
        return null != mHistoryItem ? mHistoryItem.version : 0;
    }

    /**
     * 设置当前的版本号，用于查询历史数据表结构是否发生修改
     */
    public void setVersion(int version) {
        if (null != mHistoryItem) {
            mHistoryItem.version = version;
        }
    }

    /**
     * 设置并保存当前的版本号，用于查询历史数据表结构是否发生修改
     */
    public boolean saveVersion(int version) {
        // Persists the version together with everything else held in memory.
        setVersion(version);
        return saveHistoryItemToFile();
    }

    /**
     *添加新的历史数据
     */
    public boolean addOrderHistory(List<T> off, Comparator<T> comparator) {
        // A null or empty input returns false and leaves the list untouched.
        if (null == off || off.isEmpty()) {
            return false;
        }

        //防止有重复的数据出现，使用HashSet防止重复的结果
        Set<T> temp = new HashSet<>(mHistoryItem.histories);
        temp.addAll(off);
        mHistoryItem.histories.clear();
        //将不重复的数据添加到histories中
        mHistoryItem.histories.addAll(temp);
        //按照某种顺序 对其进行排序
        Collections.sort(mHistoryItem.histories, comparator);
        return true;
    }

    /**
     * Sorts the list returned by getHistories in place, which is the stored list whenever one
     * exists, then returns the greatest element under comparator. Returns null when there is no
     * history.
     */
    public T getLastItem(Comparator<T> comparator) {
        T off = null;
        List<T> list = getHistories();
        if (!list.isEmpty()) {
            Collections.sort(list, comparator);
            off = list.get(list.size()-1);
        }
        return off;
    }

    /**获取历史数据列表*/
    public List<T> getHistories() {
        // Callers get the live internal list, so changes made to it show up in the next save.
        if (null == mHistoryItem || null == mHistoryItem.histories) {
            return new ArrayList<T>();
        }
        return mHistoryItem.histories;
    }

    /**设置历史数据列表,需要自主保存*/
    public void setHistory(List<T> list) {
        // Copies the contents into the existing list instead of keeping the caller's list, so
        // later changes to the argument do not leak in.
        if (null == mHistoryItem.histories) {
            mHistoryItem.histories = new ArrayList<T>();
        }
        mHistoryItem.histories.clear();
        mHistoryItem.histories.addAll(list);
    }

    /**添加历史数据,需要自主保存*/
    @SafeVarargs
    public final void addHistory(T... list) {
        if (null == mHistoryItem.histories) {
            mHistoryItem.histories = new ArrayList<T>();
        }
        // A null varargs array adds nothing. Duplicates are not removed here, unlike in
        // addOrderHistory.
        if (null != list) {
            mHistoryItem.histories.addAll(Arrays.asList(list));
        }
    }

    /**设置历史数据列表并且保存到文件*/
    public boolean saveHistory(List<T> list) {
        setHistory(list);
        return saveHistoryItemToFile();
    }

    /**删除本地历史文件 设备解绑时可以调用*/
    public void deleteHistory() {
        // Only the file is removed; the in-memory record stays, and any later save recreates the
        // file.
        if (null != mHisFile && mHisFile.exists()) {
            mHisFile.delete();
        }
    }


    /**将历史数据保存到文件中*/
    private boolean saveHistoryItemToFile() {
        String srcStr;
        FileOutputStream fos = null;
        try {
            Log.Activity.w("save Local history to file, old size = "
                    + mHistoryItem.histories.size());
            //过滤无效的历史文件
            filterHistories(mHistoryItem.histories);
            Log.Activity.w("save Local history to file, filter size = "
                    + mHistoryItem.histories.size());
            //将数据转换为json数据格式
            srcStr = JSON.toJSONString(mHistoryItem);
            // Opening without append truncates the file, so each save replaces the previous JSON
            // entirely.
            fos = new FileOutputStream(mHisFile);
            //写入json数据
            fos.write(srcStr.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in filtering, serializing or writing yields false. An error while
            // closing the stream is only printed and still returns true.
            return false;
        } finally {
        if (null != fos) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
        return true;
    }

    /**从文件中读取HistoryItem的json字符串*/
    private String readHistoryItemStrFromFile() {
        FileInputStream fis = null;
        ByteArrayOutputStream valSb = new ByteArrayOutputStream();
        try {
            // On a read error, whatever bytes were collected so far are returned, possibly an
            // empty string, which makes parseJsonToModel fail and the constructor start fresh.
            fis = new FileInputStream(mHisFile);
            //定义一个字节流
            int len = -1;
            byte[] buffer = new byte[4096];
            while ((len = fis.read(buffer)) != -1) {
                // All bytes are collected first and decoded once, so a multi-byte character at a
                // chunk boundary stays whole.
                valSb.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Decodes with the platform default charset, matching String.getBytes() used when saving.
        return valSb.toString();
    }

    /**解析读取到的文件内容*/
    private boolean parseJsonToModel(String srcStr) {
        boolean ret = false;
        try {
            // An empty string returns false without touching mHistoryItem.
            if (!TextUtils.isEmpty(srcStr)) {
                //将读取到的json转换为JSONObject
                JSONObject jsonObj = com.alibaba.fastjson.
                        JSON.parseObject(srcStr);
                mHistoryItem = new HistoryItem<T>();
                //开始填充mHistoryItem
                mHistoryItem.sn = jsonObj.getLongValue(KEY_DEV_SN);
                mHistoryItem.lastIndex = jsonObj.getIntValue(KEY_LAST_INDEX);
                mHistoryItem.lastReadIndex = jsonObj.getIntValue(KEY_LAST_READ_INDEX);
                mHistoryItem.version = jsonObj.getIntValue(KEY_VERSION);
                //以数组的形式接收数据，实体类为mClass
                String historjs = jsonObj.getString(KEY_HIS_DEV);
                // Items are deserialized as mClass, since the generic T is erased at runtime.
                mHistoryItem.histories = com.alibaba.fastjson.JSON.parseArray(historjs, mClass);

                if (null == mHistoryItem.histories) {
                    mHistoryItem.histories = new ArrayList<T>();
                }
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /** 过滤读取到到的文件条目 */
    private void filterHistories(List<T> list) {
        Log.Comm.d("save history ,before size = " + list.size());
        // After a removal, i steps back so that the element which shifted into slot i is checked
        // too.
        for (int i = 0; i < list.size(); i++) {
            // 条件判断
            if (!mCheckHisValidListener.isHisValid(list.get(i))) {
                // 丢掉该条无效数据
                list.remove(list.get(i));
                i--;
            }
        }
        Log.Comm.d("remove invalid history , size = " + list.size());

        // 判断条数限制后存储
        int listSize = list.size();
        List<T> subList = new ArrayList<T>();
        // Keeps the tail of the list. For example, 250 items with a maximum of 200 keep indices 50
        // through 249.
        if (listSize >= mMaxSaveCount) {
            subList.addAll(list.subList(listSize - mMaxSaveCount, listSize));
        } else {
            subList.addAll(list.subList(0, listSize));
        }
        Log.Comm.d("delete over length history , size = " + subList.size());
        list.clear();
        list.addAll(subList);

        // Called after trimming, so the listener sees the final record that is about to be
        // written.
        mCheckHisValidListener.checkVersion(mHistoryItem);
        Log.Comm.d("save history , filter after size = " + list.size());
    }

    /**
     * 来检查历史数据是否有效
     */
    public interface OnCheckHisValidListener<T> {
        /**
         * 检查这条历史数据是否有效
         * @param checkItem 需要检查的条目
         * @return true 有效 ，false 无效
         */
        boolean isHisValid(T checkItem);

        /**
         * 检查版本
         * @return true 版本正确，false 版本错误
         */
        boolean checkVersion(HistoryItem<T> historyItem);
    }
}
