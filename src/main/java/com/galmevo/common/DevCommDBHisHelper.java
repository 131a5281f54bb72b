/*
 * Keeps per-device history records in the SQLite database app_database.db through DbUtils. Rows
 * belong to the table class passed in as cls and are keyed by serial number sn and record index
 * c_index. save drops invalid items and indices already stored, trims the oldest rows beyond the
 * maximum count, then writes the rest. take and getLastIndex read with c_index descending.
 * Database errors are printed and turned into null, false or 0.
 */
package com.galmevo.common;

import android.content.Context;

import com.ixnezo.clib.CommDevHisItem;
import com.ixnezo.xutils.DbUtils;
import com.ixnezo.xutils.exception.DbException;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

public class DevCommDBHisHelper {

	private static final String DB_NAME = "app_database.db";
	private static final int DB_VERSION = 1;
	// 默认存储数量
	private static final int DEF_SAVE_COUNT = 200;

	private int mMaxSaveCount = DEF_SAVE_COUNT;

	private Context mContext = null;
	private DbUtils mDbUtils = null;
	private DbUtils.DbUpgradeListener mDbUpgradeListener = new DbUtils.DbUpgradeListener() {
		@Override
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		}
	};

	/**
	 * 创建数据库 软件相应的表,方便升级
	 * @param context Activity
	 */
	public DevCommDBHisHelper(Context context) {
		mContext = context.getApplicationContext();
		mDbUtils = DbUtils.create(mContext, DB_NAME, DB_VERSION, mDbUpgradeListener);
	}

	/**
	 * 取得该设备历史内容
	 * @param cls 相应的记录表
	 * @param sn 序列号
	 * @return 相应的内容
	 */
	public <T> List<T> take(Class<?> cls, long sn) {
		List<T> list = null;

		if (cls != null) {
			try {
				// The true argument orders by c_index descending, so the newest index comes first.
				// The method returns null for a null cls or on a database error.
				list = mDbUtils.findAll(Selector.from(cls).expr("sn", "=", sn).orderBy("c_index",  true));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * 保存数据到数据库，保存操作会判断是否有重复的index，如果有则不保存（滤掉重复记录）
	 * @param cls 相应的记录表
	 * @param items 历史记录
	 * @param sn 序列号
	 * @return true 保存成功 false 保存失败
	 */
	public boolean save(Class<?> cls, ArrayList<CommDevHisItem> items, long sn) {
		boolean bRet = false;

		if (cls == null) {
			bRet = false;
		} else {
			try {
				if (items != null && items.size() > 0) {
					ArrayList<CommDevHisItem> refilterItems = new ArrayList<CommDevHisItem>();
					// 重复过滤
					for (CommDevHisItem item : items) {
						// Each item costs one query. Only rows already in the table count as
						// duplicates, not earlier items of the same batch.
						if (item.valid && !isHaveIndex(cls, sn, item.index)) {
							refilterItems.add(item);
						}
					}
					// 判断是否超过最大值
					@SuppressWarnings("unchecked")
					CommDevHisItem firstItem = (CommDevHisItem) mDbUtils
						.findFirst(Selector.from(cls).expr("sn", "=", sn).offset(mMaxSaveCount).orderBy("c_index",  true));

					// Offset mMaxSaveCount in descending order finds the row just past the limit,
					// and everything older than it is deleted. With 250 rows indexed 1 to 250 and
					// a limit of 200, index 50 is found and 1 to 49 are removed. The trim runs
					// before the insert, so new items can take the count above the limit.
					if (firstItem != null && firstItem.index > 0) {
						// 删除最老记录
						mDbUtils.delete(cls, WhereBuilder.b("sn", "=", sn).and("c_index", "<", firstItem.index));
					}

					// Returns true whenever the input list is non-empty, even if every item was
					// filtered out; null or empty input gives false.
					mDbUtils.saveOrUpdateAll(refilterItems);
					bRet = true;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		return bRet;
	}
	
	/**
	 * 删除相应的设备历史记录
	 * @param cls 相应的记录表
	 * @param sn 序列号
	 * @return true 删除成功 false 删除失败
	 */
	public boolean deleteDevHis(Class<?> cls, long sn) {
		boolean bRet = false;

		if (cls == null) {
			bRet = false;
		} else {
			try {
				WhereBuilder b = WhereBuilder.b("sn", "=", sn);
				// Removes every row for this sn in the given table.
				mDbUtils.delete(cls, b);
				bRet = true;
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		return bRet;
	}
	
	/**
	 * 取设备历史消息最后一个index
	 * @param cls 相应的记录表
	 * @param sn 序列号
	 * @return 最后一个index，没有记录时为0
	 */
	public int getLastIndex(Class<?> cls, long sn) {
		int lastIndex = 0;

		if (cls == null) {
			lastIndex = 0;
		} else {
			try {
				@SuppressWarnings("unchecked")
				CommDevHisItem lastItem = (CommDevHisItem) mDbUtils
					.findFirst(Selector.from(cls).expr("sn", "=", sn).limit(1).orderBy("c_index",  true));

				if (lastItem == null) {
					lastIndex = 0;
				} else {
					lastIndex = lastItem.index;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		return lastIndex;
	}

	/**
	 * 查询该设备是否记录过该index
	 * @param cls 相应的记录表
	 * @param sn 序列号
	 * @param index 该设备历史的索引值
	 * @return true 成功查询到记录 false 没有此记录
	 */
	public boolean isHaveIndex(Class<?> cls, long sn, int index) {
		boolean bRet = false;

		try {
			if (cls == null) {
				bRet = false;
			} else {
				@SuppressWarnings("unchecked")
				CommDevHisItem item = (CommDevHisItem) mDbUtils
					.findFirst(Selector.from(cls).expr("sn", "=", sn).and("c_index", "=", index));
				// A database error also yields false, so save will then treat the index as new.
				bRet = (item != null);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return bRet;
	}

	/**
	 * 设置保存数据的最大值
	 * @param maxSaveCount x > 0 有效
	 */
	public void setMaxCount(int maxSaveCount) {
		// Zero and negative values are ignored, so the limit stays at its previous value, 200 by
		// default.
		if (maxSaveCount > 0) {
			mMaxSaveCount = maxSaveCount;
		}
	}

}
