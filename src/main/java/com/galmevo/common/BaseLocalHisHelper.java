/*
 * Keeps history per device serial number in memory and persists it as a single JSON file. The
 * constructor resolves the element class and loads the file; the getters look entries up by serial
 * number; the save methods update the in-memory model and then rewrite the whole file. Each device
 * entry holds a serial number, an int last-time value and a list of elements, and the resolved
 * element class drives JSON parsing of that list. setLastTime changes memory only, so a later save
 * call is needed for the change to survive a restart.
 */
package com.galmevo.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * Description 本地历史存储的基类，此类负责管理历史的保存逻辑 </p>
 * @param <T>
 *            历史记录的可序列化对象
 */
@Deprecated
public abstract class BaseLocalHisHelper<T extends Serializable> {

	protected Context mContext = null;
	private File mFile = null; // 历史存储的文件
	private HistoryModel<T> mHistoryModel = null; // 历史数据的实体类
	private Class<T> mClass = null; // 当前历史的类型

	private static final String KEY_LAST_TIME = "lastTime";
	private static final String KEY_HIS_SET = "historySet";
	private static final String KEY_DEV_SN = "sn";
	private static final String KEY_HIS_DEV = "historys";
	/**
	 * Default cap on the elements kept per device when saveHistory runs; setMaxCount can replace
	 * it with any positive value.
	 */
	private static final int DEF_SAVE_COUNT = 200;
	private int mMaxSaveCount = DEF_SAVE_COUNT; // 最大保存数量，用来判断是否超过最大值

	/**
	 * 获取保存历史的文件对象
	 * @return
	 */
	protected abstract File getSaveFile();

	protected abstract Class<T> getHisClass();

	/**
	 * 构造函数
	 * 
	 * @param mContext
	 */
	@SuppressWarnings("unchecked")
	public BaseLocalHisHelper(Context mContext) {
		this.mContext = mContext;
		// getSaveFile runs inside this constructor, before the subclass's own field initializers,
		// so it can only rely on state that already exists at that point.
		mFile = getSaveFile();
		// Reads the concrete subclass's type argument: a subclass declared as extending
		// BaseLocalHisHelper<Foo> gives Foo.class, which fastjson then uses to build list
		// elements.
		Type suprClass = getClass().getGenericSuperclass();
		if (suprClass != null) {
			ParameterizedType superKind = (ParameterizedType) suprClass;
			Type[] types = superKind.getActualTypeArguments();
			if (types != null && types.length > 0) {
				mClass = (Class<T>) types[0];
			}
		}

		// 从泛型参数解析不到类型时，由子类提供
		if (null == mClass)
			mClass = getHisClass();

		Log.Activity.d("current class type is " + mClass);

		// A null save file is rejected before any disk access; otherwise missing parent
		// directories are created so the first save can open the file.
		if (mFile == null) {
			throw new IllegalArgumentException(
					"save local history,but the file is null or directory");
		} else {
			File parent = mFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
		}

		// An existing file is loaded now; a missing one starts from an empty model and is only
		// written on the first save.
		if (mFile.exists()) {
			initLocalHis();
		} else {
			mHistoryModel = new HistoryModel<T>();
		}
	}

	/**
	 * 读取本地文件将历史记录读取到内存
	 */
	private void initLocalHis() {
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(mFile);
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = fis.read(buffer)) != -1) {
				// Bytes are collected first and decoded once with the default charset.
				sb.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 读取失败时也按已读到的内容解析，解析失败则使用空的模型
		try {
			parseJsonToModel(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			mHistoryModel = new HistoryModel<T>();

		}

	}

	/**
	 * 解析一个json对象成对象模型
	 * 
	 * @param json
	 */
	private void parseJsonToModel(String json) {
		// A missing historySet array or an unparsable document throws here, and initLocalHis then
		// falls back to an empty model, so one bad file drops all stored history.
		JSONObject jo = JSON.parseObject(json);
		mHistoryModel = new HistoryModel<T>();
		JSONArray ja = jo.getJSONArray(KEY_HIS_SET);
		for (int i = 0; i < ja.size(); i++) {
			JSONObject tmpObj = ja.getJSONObject(i);
			ItemHistory<T> itemHistory = new ItemHistory<T>();
			itemHistory.lastTime = tmpObj.getIntValue(KEY_LAST_TIME);
			itemHistory.sn = tmpObj.getLongValue(KEY_DEV_SN);
			// A missing historys field yields null, which is replaced by an empty list so later
			// callers can add to it.
			itemHistory.historys = (ArrayList<T>) JSON.parseArray(tmpObj.getString(KEY_HIS_DEV), mClass);
			if (itemHistory.historys == null) {
				itemHistory.historys = new ArrayList<T>();
			}
			mHistoryModel.historySet.add(itemHistory);
		}

	}

	/**
	 * 将历史记录保存到本地文件
	 */
	private void saveLocalHis() {

		FileOutputStream fos = null;
		try {
			// Opening the stream truncates the file and the whole model is written each time; the
			// bytes use the default charset, the same one initLocalHis decodes with.
			fos = new FileOutputStream(mFile);
			String json = JSON.toJSONString(mHistoryModel);
			Log.Activity.w("save local history size : " + mHistoryModel.historySet.size());
			fos.write(json.getBytes());
			fos.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 设置保存的最大数量，历史数据可能非常多，不能全保存
	 * @param maxCount
	 */
	public void setMaxCount(int maxCount) {
		// Zero and negative values are ignored, keeping the previous cap.
		if (maxCount > 0) {
			mMaxSaveCount = maxCount;
		}
	}

	/**
	 * 获取上一次的Sequence值，根据sn查询
	 * 
	 * @param sn
	 * @return
	 */
	public int getLastTime(long sn) {

		if (mHistoryModel != null && mHistoryModel.historySet != null) {
			for (ItemHistory<T> tmp : mHistoryModel.historySet) {
				if (tmp.sn == sn) {
					return tmp.lastTime;
				}
			}
		}

		// Also returned when no entry has this serial number, so callers cannot tell an unknown
		// device from a stored 0.
		return 0;
	}
	
	/**
	 * 获取历史记录的List集合
	 * @param sn
	 * @return
	 */
	public List<T> getHistory(long sn) {
		
		if (mHistoryModel != null && mHistoryModel.historySet != null) {
			for (ItemHistory<T> tmp : mHistoryModel.historySet) {
				if (tmp.sn == sn) {
					if (tmp.historys == null) {
						tmp.historys = new ArrayList<T>();
					}
					// The stored list itself is returned, so changing it changes the model; an
					// unknown serial number gets a fresh list that is not added to the model.
					return tmp.historys;
				}
			}
		}

		return new ArrayList<T>();
	}

	/**
	 * 设置Sequence值，并且保存到本地
	 * @param sn
	 * @param lastTime
	 * @return
	 */
	public boolean saveLastTime(long sn, int lastTime) {
		boolean result = setLastTime(sn, lastTime);
		// The file is rewritten even when setLastTime returned false.
		saveLocalHis();
		return result;
	}

	/**
	 * 设置Sequence值到历史记录的集合中，使用此方法也需要保存本地历史，不然下次重新初始化会清空内存
	 * @param sn
	 * @param lastTime
	 * @return
	 */
	public boolean setLastTime(long sn, int lastTime) {
		try {

			// An unknown serial number appends a new entry; false comes back only when the model
			// is missing or an exception is thrown.
			if (mHistoryModel != null && mHistoryModel.historySet != null) {
				boolean isFind = false;
				for (ItemHistory<T> tmp : mHistoryModel.historySet) {
					if (tmp.sn == sn) {
						tmp.lastTime = lastTime;
						isFind = true;
						return true;
					}
				}

				if (!isFind) {
					ItemHistory<T> temp = new ItemHistory<T>();
					temp.sn = sn;
					temp.lastTime = lastTime;
					mHistoryModel.historySet.add(temp);
					return true;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 保存List集合的历史到内存并且保存本地
	 * @param sn
	 * @param historys
	 * @return
	 */
	public boolean saveHistory(long sn, List<T> historys) {
		try {
			if (mHistoryModel == null || mHistoryModel.historySet == null
					|| historys == null) {
				return false;
			}

			/*这里由每个子类设置最大保存数量*/
			filterHistories(historys);
			boolean result = addHistoryToModel(sn, historys, false);
			saveLocalHis();
			return result;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * 将List历史添加到模型中
	 * @param sn
	 * @param historys
	 * @param result
	 * @return
	 */
	private boolean addHistoryToModel(long sn, List<T> historys, boolean result) {
		boolean isFind = false;
		for (ItemHistory<T> tmp : mHistoryModel.historySet) {
			// A matching entry has its list emptied and refilled, so saveHistory replaces the
			// device's history rather than appending to it; lastTime is left unchanged.
			if (tmp.sn == sn) {
				if (tmp.historys == null) {
					tmp.historys = new ArrayList<T>();
				} else {
					tmp.historys.clear();
				}
				tmp.historys.addAll(historys);
				isFind = true;
				result = true;
				break;
			}
		}

		// An unseen serial number gets a new entry whose lastTime is not set here.
		if (!isFind) {
			ItemHistory<T> tempItem = new ItemHistory<T>();
			tempItem.sn = sn;
			tempItem.historys = new ArrayList<T>();
			tempItem.historys.addAll(historys);
			mHistoryModel.historySet.add(tempItem);
			result = true;
		}
		return result;
	}

	/**
	 * 根据设定好的逻辑对历史数据进行过滤
	 * @param historys
	 */
	private void filterHistories(List<T> historys) {
		Log.Comm.d("save history ,before size = " + historys.size());
		for (int i = 0; i < historys.size(); i++) {
			if (!isHisValid(historys.get(i))) {
				historys.remove(historys.get(i));
				// Stepping back keeps i on the slot the next element has shifted into, so
				// consecutive invalid elements are all checked.
				i--;
			}

		}

		// Only the first mMaxSaveCount elements are kept: with the default cap of 200, a list of
		// 250 valid elements keeps indexes 0..199.
		if (historys.size() > mMaxSaveCount) {
			List<T> tmpList = new ArrayList<T>();
			// The sublist is copied first because subList is a view of historys, and clearing
			// historys would otherwise break it.
			tmpList.addAll(historys.subList(0, mMaxSaveCount));
			historys.clear();
			historys.addAll(tmpList);
		}

		Log.Comm.d("save history , filter after size = " + historys.size());
	}

	/**
	 * 每个历史数据都需要单独过滤，这个模块解决这个问题
	 * @param element
	 * @return
	 */
	protected boolean isHisValid(T element) {
		// By default every element is kept; subclasses override this to drop elements before
		// saveHistory stores them.
		return true;
	}

}
