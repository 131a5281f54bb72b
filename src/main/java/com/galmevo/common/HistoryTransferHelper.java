/*
 * Moves old door history, held in one JSON file in the app files directory, into per-device
 * CommLocHisHelper storage, one serial number at a time. The singleton parses the file once when
 * it is built. transformHisToNew extracts one device's entries, flags the device as done in
 * ConfigUtils, saves the items and drops the device from the in-memory JSON. deleteJsonToSaveFile
 * then rewrites the file, or deletes it once nothing is left.
 */
package com.galmevo.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 老通用历史记录 .json文件转数据配置文件
 *
 */
public class HistoryTransferHelper {

    /** 文件名字 */
	private static final String HIS_OLD_FILE_NAME = "local_door_history_json";
	/** 实例本身 */
	private static HistoryTransferHelper INSTANCE = null;
	/** json对象 */
	private JSONObject mHisOldJson = null;
	/** 上下文 */
	private Context mContext = null;
	/** 文件对象 */
	private File mHisOldFile = null;
	
	/** 是否存在历史记录文件 */
	private boolean mIsExistHisFile = false;
	
	/** 新历史记录帮助类 */
	private CommLocHisHelper<RfCommHistoryItem> mNewHisHelper = null;
	
	/**
	 * 构造实例
	 * @param context
	 */
	private HistoryTransferHelper(Context context) {
		mContext = context;
		FileUtils fileUtils = new FileUtils(context);
		mHisOldFile = new File(fileUtils.getFILESPATH() + "/" + HIS_OLD_FILE_NAME);
		// When the file is absent, mHisOldJson stays null; transformHisToNew never reads it,
		// because it returns on mIsExistHisFile.
		if (mHisOldFile != null && mHisOldFile.exists()) {
			mIsExistHisFile = true;
			readJsonFormLocalFile();
		}
	}
	
	/**
	 * 获有实例
	 * @param context
	 * @return
	 */
	public static HistoryTransferHelper getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (HistoryTransferHelper.class) {
				if (INSTANCE == null) {
					INSTANCE = new HistoryTransferHelper(context);
				}
			}
		}
		// The context is replaced on every call, but the file path stays fixed from the first
		// caller's context.
		INSTANCE.mContext = context;
		return INSTANCE;
	}
	
	/**
	 * 转换老json到新的json文件
	 * @param sn
	 */
	public void transformHisToNew(long sn) {
		try {
			if (!mIsExistHisFile) {
				return;
			}
			//1.判断是否更新
			Boolean isUpdate = ConfigUtils.take(String.valueOf(sn), false);
			if (isUpdate.booleanValue()) {//已经更新
				return;
			}
			mNewHisHelper = new CommLocHisHelper<RfCommHistoryItem>(mContext, sn, RfCommHistoryItem.class);
			//2.保存数据
			//2.1区头取出，并删除
			JSONArray headObj = mHisOldJson.getJSONArray("door_history_type_info");
			//2.2区数据取出并保存
			for (int i = 0; headObj != null && i < headObj.size(); i++) {
				JSONObject tmp = headObj.getJSONObject(i);
				if (tmp.getLong("dev_sn") == sn) {
					mNewHisHelper.setLastIndex(-1);//for last read version
					headObj.remove(i);
					break;
				}
			}
			JSONArray dataObj = mHisOldJson.getJSONArray(String.valueOf(sn));
			ArrayList<RfCommHistoryItem> items = new ArrayList<RfCommHistoryItem>();
			if (dataObj != null && !dataObj.isEmpty()) {
				// Walks from the last element to the first, so items are saved in reverse of the
				// file order. Integer fields are narrowed to byte, which keeps only their low 8
				// bits; the boolean becomes 1 or 0.
				for (int i = dataObj.size() - 1; i >= 0; i--) {
					JSONObject tmp = dataObj.getJSONObject(i);
					RfCommHistoryItem item = new RfCommHistoryItem();
					item.timestamp = tmp.getIntValue("last_time");
					item.type = (byte)tmp.getIntValue("info_type");
					item.value = (byte)(tmp.getBoolean("value") ? 1 : 0);
					item.ex_type = (byte)tmp.getIntValue("extra_type");
					item.ex_value = (byte)tmp.getIntValue("extra_value");
					items.add(item);
				}
			}
			//3.标记是否更新
			ConfigUtils.save(String.valueOf(sn), true);
			//4.保存数据
			mNewHisHelper.saveHistory(items);
			//5.删除一个sn的json对象，并将删除文件信息
			deleteJsonToSaveFile(sn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除本sn的历史记录信息【区头区数据】，保存到文件
	 * @param sn
	 */
	private void deleteJsonToSaveFile(long sn) {
		// Removes the device's data array; its header entry was already taken out in
		// transformHisToNew.
		mHisOldJson.remove(String.valueOf(sn));
		// The remaining JSON replaces the whole file.
		if (!mHisOldJson.isEmpty()) {
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(mHisOldFile);
				fileOutputStream.write(mHisOldJson.toJSONString().getBytes());
				fileOutputStream.flush();
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else {//文件已经空了，删除这个文件
			mHisOldFile.delete();
		}
	}

	/**
	 * 读取老 .json文件
	 */
	private void readJsonFormLocalFile() {
		// Reads the whole file in 1 KB chunks. Any read or parse failure leaves an empty
		// JSONObject, so later migrations find no data.
		FileInputStream fis = null;
		//1.读取老 .json文件
		ByteArrayOutputStream strBuild = new ByteArrayOutputStream();
		try {
			fis = new FileInputStream(mHisOldFile);
			int length = -1;
			byte[] buf = new byte[1024];
			while ((length = fis.read(buf)) != -1) {
				// Bytes are collected first and decoded once with the default charset.
				strBuild.write(buf, 0, length);
			}
			mHisOldJson = JSON.parseObject(strBuild.toString());
		} catch (Exception e) {
			e.printStackTrace();
			mHisOldJson = new JSONObject();
		} finally {
			try {
				if (fis != null) {
					fis.close();
					fis = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
