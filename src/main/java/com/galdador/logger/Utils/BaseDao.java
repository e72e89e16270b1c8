/*
 * Persists model objects to SQLite and reads them back by reflection. Each subclass names its
 * table and key and gives column enums that pair a Java field name with a database column name.
 * Field lookups and column lookups are cached per class in static maps and matched
 * case-insensitively. Call exeDDL for a database before insert, update or delete, so that its
 * table, unique index and any missing columns exist. parseFromDbCursor and parseFromJSON build new
 * instances from rows or JSON objects.
 */
package com.galdador.logger.Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public abstract class BaseDao extends BaseObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Per-class cache of every field from Utils.getAllFields, keyed by lower-cased field name and
	 * shared by all instances.
	 */
	static HashMap<Class<?>, HashMap<String, Field>> cachedAllFields = new HashMap<Class<?>, HashMap<String, Field>>();

	/**
	 * Holds database path plus class name for each exeDDL run in this process, so the DDL runs at
	 * most once per database file and class.
	 */
	static List<String> isDDLExcuted = new ArrayList<String>();

	/**
	 * Per-class cache mapping lower-cased DB column name to its column enum, filled by
	 * getCachedDBCols.
	 */
	static HashMap<Class<?>, HashMap<String, EColumnEnum>> cachedDBCols = new HashMap<Class<?>, HashMap<String, EColumnEnum>>();

	/**
	 * Builds the map on the first call for a type and reuses it afterwards. Two fields whose names
	 * differ only in case collide, and the later one wins.
	 */
	static HashMap<String, Field> getAllFields(Class<?> type) {
		if (cachedAllFields.get(type) == null) {
			HashMap<String, Field> fields = new HashMap<String, Field>();
			for (Field f : Utils.getAllFields(type)) {
				fields.put(f.getName().toLowerCase(), f);
			}
			cachedAllFields.put(type, fields);
		}
		return cachedAllFields.get(type);
	}

	

	/**
	 * Creates a throwaway instance through the no-arg constructor only to read its column enums.
	 * If that fails, an empty map is cached, so every later cursor lookup for the class finds no
	 * columns.
	 */
	static <T extends BaseDao> HashMap<String, EColumnEnum> getCachedDBCols(
			Class<T> cls) {
		if (!cachedDBCols.containsKey(cls)) {

			HashMap<String, EColumnEnum> fields = new HashMap<String, EColumnEnum>();
			try {
				T t = cls.newInstance();
				for (EColumnEnum col : t.getColumnEnums()) {
					fields.put(col.getDBColName().toLowerCase(), col);
				}
			} catch (Exception e) {

			}
			cachedDBCols.put(cls, fields);
		}
		return cachedDBCols.get(cls);
	}

	/**
	 * Goes from cursor column name to column enum (via its DB name), then to field (via its field
	 * name). int, long, double and float fields are read as numbers and every other field as a
	 * string. A field of any other type throws on set, which ends the loop and returns the object
	 * filled so far.
	 * Returns null only if instantiation fails.
	 */
	public static <T extends BaseDao> T parseFromDbCursor(Cursor c, Class<T> cls) {
		T t = null;
		try {
			t = cls.newInstance();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Both lookups are case-insensitive. A cursor column with no matching enum, or an
				// enum whose field is missing, is skipped without error.
				EColumnEnum col = getCachedDBCols(cls).get(
						c.getColumnName(i).toLowerCase());
				if (col != null) {
					Field f = getAllFields(cls).get(
							col.GetFieldName().toLowerCase());
					if (f != null) {
						if ("CouldSaveImage".equals(f.getName())) {

							f.getName();
						}
						Object value = null;

						f.getName();
						f.setAccessible(true);

						if (f.getType().isAssignableFrom(int.class)
								|| f.getType().isAssignableFrom(Integer.class))
							value = Integer.valueOf(c.getInt(i));
						else if (f.getType().isAssignableFrom(long.class)
								|| f.getType().isAssignableFrom(Long.class))
							value = Long.valueOf(c.getLong(i));
						else if (f.getType().isAssignableFrom(double.class)
								|| f.getType().isAssignableFrom(Double.class))
							value = Double.valueOf(c.getDouble(i));
						else if (f.getType().isAssignableFrom(float.class)
								|| f.getType().isAssignableFrom(Float.class))
							value = Float.valueOf(c.getFloat(i));
						else
							value = c.getString(i);
						f.set(t, value);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Matches JSON keys to fields ignoring case and fills only int/Integer, String and List
	 * fields; other field types are skipped. Any exception ends the loop silently, so the result
	 * may be partly filled, or null if instantiation failed.
	 */
	public static <T extends BaseObject> T parseFromJSON(JSONObject o,
			Class<T> cls) {
		T t = null;
		HashMap<String, String> keys = new HashMap<String, String>();
		@SuppressWarnings("unchecked")
		Iterator<String> kIter = o.keys();
		try {
			t = cls.newInstance();
			while (kIter.hasNext()) {
				String key = (String) kIter.next();
				keys.put(key.toLowerCase(), key);
				if (getAllFields(cls).containsKey(key.toLowerCase())) {
					Field f = getAllFields(cls).get(key.toLowerCase());

					Object value = null;
					if ("CouldSaveImage".equals(f.getName())) {

						f.getName();
					}
					f.getName();
					f.setAccessible(true);
					if (f.getType().isAssignableFrom(int.class)
							|| f.getType().isAssignableFrom(Integer.class)) {
						value = ROJson.getIntData(o,
								keys.get(f.getName().toLowerCase()));
					} else if (f.getType().isAssignableFrom(String.class)) {
						value = ROJson.getStringData(o,
								keys.get(f.getName().toLowerCase()));
					} else if (f.getType().isAssignableFrom(List.class)) {
						value = ROJson.getStringListData(o,
								keys.get(f.getName().toLowerCase()));
					} else {

						continue;
					}
					f.set(t, value);
				}
			}

		} catch (Exception e) {

		}
		return t;
	}

	public long delete(ImplemetationHolder bm) {

		// 1.check id
		String pvalue = null;
		try {
			// getField finds only public fields whose name equals getPKey exactly. If the lookup
			// fails, pvalue stays null and nothing is deleted.
			pvalue = (String) this.getClass().getField(getPKey()).get(this);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		}

		if (pvalue == null)
			return 0l;

		// Deletes the rows whose key column equals pvalue and returns what the adapter reports.
		return bm.getBaseDbAdapter().delete(getTableName(),
				getPKey() + "=?", new String[] { pvalue });
	}

	/**
	 * Returns false when the class has no column enums or the DDL already ran for this database;
	 * otherwise true when every statement succeeds.
	 */
	public <T extends BaseDao> Boolean exeDDL(ImplemetationHolder bm) {
		synchronized (BaseDao.class) {
			if (getColumnEnums() == null)
				return false;
			if (isDDLExcuted.contains(bm.getBaseDbAdapter().c().getPath()
					+ getClass().getName()))
				return false;
			// The key is recorded before any SQL runs, so a failed attempt is not retried for this
			// database and class in this process.
			isDDLExcuted.add(bm.getBaseDbAdapter().c().getPath()
					+ getClass().getName());

			try {
				StringBuffer sb = new StringBuffer();
				sb.append("CREATE TABLE IF NOT EXISTS " + getTableName() + " (");
				sb.append("  ID INTEGER PRIMARY KEY");
				// Creates one TEXT column for each field that has a column enum, named after the
				// field rather than the enum's DB name; the field "id" is skipped because ID is
				// already the primary key.
				for (Field f : getAllFields().values()) {
					if (f.getName().toLowerCase().equals("id"))
						continue;
					for (EColumnEnum ce : getColumnEnums()) {
						if (f.getName().toLowerCase()
								.equals(ce.GetFieldName().toLowerCase())) {
							sb.append(",  " + f.getName() + " TEXT");
						}
					}
				}
				sb.append(");");
				bm.getBaseDbAdapter().execSQL(sb.toString());
				// The unique index on the key column makes duplicate key values fail on insert.
				if (!TextUtils.isEmpty(getPKey())) {
					sb = new StringBuffer();
					sb.append("CREATE UNIQUE INDEX IF NOT EXISTS " + "UI_"
							+ getTableName() + " ON " + getTableName() + " ("
							+ getPKey() + ");");
					bm.getBaseDbAdapter().execSQL(sb.toString());
				}
				Cursor c = bm
						.getBaseDbAdapter()
						.c()
						.rawQuery(
								"select * from " + getTableName() + " limit 1 ",
								new String[] {});

				// A one-row query is enough to read the table's current column names, whether or
				// not it holds rows.
				String[] names = c.getColumnNames();
				List<String> colNames = new ArrayList<String>();
				for (String name : names) {
					colNames.add(name.toLowerCase());
				}
				c.close();
				bm.getBaseDbAdapter().c().close();

				// add columns that are missing from an existing table
				for (EColumnEnum col : getColumnEnums()) {
					// Existing tables gain any enum column whose field exists but whose DB name is
					// missing; a failing ALTER is skipped and the loop continues.
					if (getAllFields().containsKey(
							col.GetFieldName().toLowerCase())) {
						if (!colNames.contains(col.getDBColName()
								.toLowerCase())) {
							try {
								bm.getBaseDbAdapter().execSQL(
										"ALTER TABLE " + getTableName()
												+ " ADD COLUMN "
												+ col.getDBColName() + " TEXT");
							} catch (Exception ex) {
								String msg = "ADD COLUMN " + col.GetFieldName();
								String msg_a = col.GetFieldName()
										+ " already exists";

								continue;
							}
						}
					}
				}

				// Extra statements from the subclass run last, after the table and its columns
				// exist.
				if (this.getCustmizeDDLScript() != null) {
					for (StringBuffer csb : this.getCustmizeDDLScript()) {
						bm.getBaseDbAdapter().execSQL(csb.toString());
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();

			}
			return false;
		}
	}

	HashMap<String, Field> getAllFields() {
		return getAllFields(this.getClass());
	}

	protected EColumnEnum[] getColumnEnums() {
		return null;
	};

	public ContentValues getContentValues() {
		return getContentValues(true);
	}

	/**
	 * With skipNull true, null fields are left out. With false, a null String field is written as
	 * "" and any other null field as SQL NULL.
	 */
	public ContentValues getContentValues(boolean skipNull) {
		ContentValues cv = new ContentValues();
		try {
			for (EColumnEnum col : getColumnEnums()) {
				if (!skipNull || getValueByKey(col.GetFieldName()) != null) {
					Object v = getValueByKey(col.GetFieldName());

					// A value whose class is not in the list below is silently left out.
					if (v == null) {
						if (getAllFields().get(col.GetFieldName().toLowerCase())
								.getType().equals(String.class))
							cv.put(col.getDBColName(), "");
						else
							cv.putNull(col.getDBColName());
					} else if (v.getClass().equals(String.class))
						cv.put(col.getDBColName(), (String) v);
					else if (v.getClass().equals(Double.class))
						cv.put(col.getDBColName(), (Double) v);
					else if (v.getClass().equals(Float.class))
						cv.put(col.getDBColName(), (Float) v);
					else if (v.getClass().equals(Integer.class))
						cv.put(col.getDBColName(), (Integer) v);
					else if (v.getClass().equals(Long.class))
						cv.put(col.getDBColName(), (Long) v);
					else if (v.getClass().equals(Short.class))
						cv.put(col.getDBColName(), (Short) v);
					else if (v.getClass().equals(Boolean.class))
						cv.put(col.getDBColName(), (Boolean) v);
					else if (v.getClass().equals(Byte.class))
						cv.put(col.getDBColName(), (Byte) v);
					else if (v.getClass().equals(byte[].class))
						cv.put(col.getDBColName(), (byte[]) v);
					else if (v.getClass().equals(Date.class)) {
						// Dates are stored as text such as "2020-01-31 14:05:09", formatted in
						// Locale.US so the digits do not depend on the device locale.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.US);
						cv.put(col.getDBColName(), sdf.format((Date) v));
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a null column enum array, stops the loop and returns the
			// values collected so far.
			e.printStackTrace();
		}
		return cv;
	}

	protected List<StringBuffer> getCustmizeDDLScript() {
		return null;
	}

	public abstract String getPKey();

	public Object getPValue() {
		return getValueByKey(getPKey());
	}

	public abstract String getTableName();

	/**
	 * Matches the key ignoring case; an unknown key or a failed read returns null.
	 */
	public Object getValueByKey(String key) {
		Object o = null;
		try {
			if (getAllFields().containsKey(key.toLowerCase())) {
				Field f = getAllFields().get(key.toLowerCase());
				f.setAccessible(true);
				o = f.get(this);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return o;
	}

	/**
	 * Inserts with null fields left out, so those columns get their table defaults.
	 */
	public long insert(ImplemetationHolder bm) {
		return bm.getBaseDbAdapter().insert(getTableName(), null,
				getContentValues());
	}

	public boolean searchText(String text) {
		return true;
	}

	@Override
	public String toString() {
		return this.getClass().getName();
	}

	public long update(ImplemetationHolder bm) {
		// 1.check id
		String pvalue = null;
		try {
			// Same key lookup as delete: only a public field named exactly by getPKey is read.
			pvalue = (String) this.getClass().getField(getPKey()).get(this);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		}

		if (pvalue == null)
			return 0l;

		// Writes the non-null fields to the rows whose key column equals pvalue; returns 0 without
		// touching the database when the key is missing.
		return bm.getBaseDbAdapter().updatedb(getTableName(),
				getContentValues(), getPKey() + "=?", new String[] { pvalue });
	}

	public interface EColumnEnum {
		public String GetFieldName();

		public String getDBColName();

	}

}
