/*
 * Maps objects to rows by reflection: the primitive and String instance fields of a class and of
 * its superclasses become the columns of a table named by the class's simple name. Every call
 * reaches the database through database(), creates the class's table on first use, and turns SQL
 * and reflection errors into DbException. A save writes its whole list in one transaction, and a
 * read builds a SELECT from a Selector and fills new instances field by field. The methods that
 * touch the database are synchronized on the instance, which also guards the createdTables cache
 * they share.
 */
package com.ixnezo.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnezo.xutils.exception.DbException;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A small object store over an SQLite database: each class has a table named after it, with a
 * column per instance field (its name, or c_ and its name where SQL reserves the name, e.g.
 * c_index); values are always bound as parameters.
 */
public class DbUtils {

	/** Told when the database is opened with a newer version than it has. */
	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	/**
	 * Field names that clash with SQL keywords; only these get the c_ prefix in columnName.
	 */
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("index", "order", "group",
			"default", "check", "table", "values", "select", "from", "where", "references"));

	private final SQLiteOpenHelper helper;
	/**
	 * Classes whose CREATE TABLE has already run through this instance, so it is sent only once
	 * per class.
	 */
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();
	/**
	 * Set only while the listener runs inside onUpgrade, and database() hands it out then, because
	 * SQLiteOpenHelper refuses a getWritableDatabase call made from within onUpgrade.
	 */
	private SQLiteDatabase upgradingDb;

	private DbUtils(Context context, String dbName, int dbVersion, final DbUpgradeListener listener) {
		helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
			// Tables are created on first use by createTableIfNotExist, so a new database starts
			// empty.
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// The listener gets this DbUtils, whose calls then run on the database being
				// upgraded; finally clears the field even if the listener throws.
				if (listener != null) {
					upgradingDb = db;
					try {
						listener.onUpgrade(DbUtils.this, oldVersion, newVersion);
					} finally {
						upgradingDb = null;
					}
				}
			}
		};
	}

	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		// The application context keeps the helper from holding on to a shorter-lived context,
		// such as an activity.
		return new DbUtils(context.getApplicationContext(), dbName, dbVersion, listener);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector);
	}

	/** The first row the selector finds, or null. */
	public <T> T findFirst(Selector selector) throws DbException {
		// limit(1) changes the given selector itself, and only one row is read.
		List<T> list = query(selector.limit(1));
		return list.isEmpty() ? null : list.get(0);
	}

	/** Saves each entity as a row of its class's table. */
	public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		try {
			// One transaction covers the whole list: if any insert throws, endTransaction runs
			// without setTransactionSuccessful and none of the rows are kept.
			SQLiteDatabase db = database();
			db.beginTransaction();
			try {
				for (Object entity : entities) {
					// Each entity's own class picks its table, so one list may mix classes.
					createTableIfNotExist(entity.getClass());
					ContentValues values = new ContentValues();
					for (Field f : fields(entity.getClass())) {
						// f.get boxes primitive values, which putValue then maps to SQLite types.
						putValue(values, columnName(f), f.get(entity));
					}
					// insertOrThrow raises SQLException instead of returning -1, so a failed
					// insert reaches the catch below and becomes a DbException.
					db.insertOrThrow(tableName(entity.getClass()), null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		try {
			createTableIfNotExist(entityType);
			// where must not be null; its clause text and its values are passed separately, so the
			// values are bound as parameters.
			database().delete(tableName(entityType), where.getWhere(), where.getArgs());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private synchronized <T> List<T> query(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		List<T> result = new ArrayList<T>();
		try {
			createTableIfNotExist(type);
			// Arguments exist only with a where clause, and Selector writes one ? per argument, in
			// the same order.
			String[] args = selector.getWhere() == null ? null : selector.getWhere().getArgs();
			Cursor cursor = database().rawQuery(
					"SELECT * FROM \"" + tableName(type) + "\"" + selector.toSqlTail(), args);
			try {
				List<Field> fields = fields(type);
				while (cursor.moveToNext()) {
					// newInstance needs a no-argument constructor the caller can reach; otherwise
					// an InstantiationException or IllegalAccessException ends up as a
					// DbException.
					Object entity = type.newInstance();
					for (Field f : fields) {
						int col = cursor.getColumnIndex(columnName(f));
						// getColumnIndex gives -1 for a column the table lacks; such fields, and
						// fields whose column is NULL, keep the value the constructor gave them.
						if (col >= 0 && !cursor.isNull(col)) {
							setValue(entity, f, cursor, col);
						}
					}
					result.add((T) entity);
				}
			} finally {
				cursor.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (InstantiationException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		return result;
	}

	private void createTableIfNotExist(Class<?> type) {
		if (createdTables.contains(type)) {
			return;
		}
		// Each column is quoted and typed by columnType, e.g. a class Point with int x and float y
		// gives a table "Point" with columns "x" INTEGER and "y" REAL.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
		List<Field> fields = fields(type);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			sql.append(i == 0 ? "" : ", ").append('"').append(columnName(f)).append("\" ").append(columnType(f.getType()));
		}
		sql.append(')');
		database().execSQL(sql.toString());
		// Recorded only after execSQL succeeds, so a failed create is tried again on the next
		// call.
		createdTables.add(type);
	}

	private SQLiteDatabase database() {
		return upgradingDb != null ? upgradingDb : helper.getWritableDatabase();
	}

	private static String tableName(Class<?> type) {
		return type.getSimpleName();
	}

	private static String columnName(Field f) {
		String name = f.getName();
		return RESERVED.contains(name) ? "c_" + name : name;
	}

	private static String columnType(Class<?> t) {
		// Every other primitive, boolean and char included, is stored as INTEGER.
		if (t == float.class || t == double.class) {
			return "REAL";
		}
		if (t == String.class) {
			return "TEXT";
		}
		return "INTEGER";
	}

	/** The instance fields of a class and its superclasses that hold plain values. */
	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				// Static, transient and synthetic fields are skipped, as is any field whose type
				// is neither primitive nor String, such as a boxed number, an array or another
				// object.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| !(f.getType().isPrimitive() || f.getType() == String.class)) {
					continue;
				}
				// Lets private fields be read and written through reflection.
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static void putValue(ContentValues values, String column, Object v) {
		if (v == null) {
			values.putNull(column);
		} else if (v instanceof Boolean) {
			// Booleans are stored as 1 or 0 and chars as their code, e.g. 'A' as 65; setValue
			// turns them back.
			values.put(column, (Boolean) v ? 1 : 0);
		} else if (v instanceof Character) {
			values.put(column, (int) (Character) v);
		} else if (v instanceof Float || v instanceof Double) {
			// Floating values are widened to double and all whole-number types to long.
			values.put(column, ((Number) v).doubleValue());
		} else if (v instanceof Number) {
			values.put(column, ((Number) v).longValue());
		} else {
			values.put(column, v.toString());
		}
	}

	private static void setValue(Object entity, Field f, Cursor cursor, int col) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == String.class) {
			f.set(entity, cursor.getString(col));
		} else if (t == boolean.class) {
			// Any non-zero integer reads back as true.
			f.setBoolean(entity, cursor.getInt(col) != 0);
		} else if (t == byte.class) {
			f.setByte(entity, (byte) cursor.getInt(col));
		} else if (t == short.class) {
			f.setShort(entity, cursor.getShort(col));
		} else if (t == char.class) {
			f.setChar(entity, (char) cursor.getInt(col));
		} else if (t == int.class) {
			f.setInt(entity, cursor.getInt(col));
		} else if (t == long.class) {
			f.setLong(entity, cursor.getLong(col));
		} else if (t == float.class) {
			f.setFloat(entity, cursor.getFloat(col));
		} else if (t == double.class) {
			f.setDouble(entity, cursor.getDouble(col));
		}
	}
}
