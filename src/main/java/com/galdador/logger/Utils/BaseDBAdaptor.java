package com.galdador.logger.Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdador.interfaces.ICursorHandler;

/**
 * The app's SQLite database. A subclass writes the schema: onCreate the base tables, onUpgrade
 * the steps from any older version; a new install runs onUpgrade from version 0, so it gets every
 * step. Reads hand each row of the cursor to an ICursorHandler until its fetch returns true; values
 * are bound as parameters.
 * The database opens on first use and again after close().
 */
public abstract class BaseDBAdaptor {
	public static final String DATABASE_NAME = "oner.db";
	public static final int DATABASE_VERSION = 103;

	protected final ImplemetationHolder holder;
	SQLiteOpenHelper helper;
	SQLiteDatabase db;

	/** Writes whole BaseDao rows: update by the dao's key, insert as a new row. */
	public class DmlHelper {
		/**
		 * Updates the dao's row by its key. skipNull (true unless false is given) leaves the
		 * columns of unset fields as they are stored; false writes them empty. 0 when no row has
		 * the key.
		 */
		public int update(BaseDao dao, Boolean skipNull) {
			Object key = dao.getPValue();
			if (key == null)
				return 0;
			return updatedb(dao.getTableName(), dao.getContentValues(!Boolean.FALSE.equals(skipNull)),
					dao.getPKey() + "=?", new String[] { String.valueOf(key) });
		}

		public long insert(BaseDao dao) {
			return BaseDBAdaptor.this.insert(dao.getTableName(), null, dao.getContentValues());
		}

		public long insert(String table, ContentValues values) {
			return BaseDBAdaptor.this.insert(table, null, values);
		}
	}

	public final DmlHelper DmlUtil = new DmlHelper();

	public BaseDBAdaptor(ImplemetationHolder holder) {
		this.holder = holder;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized BaseDBAdaptor open() {
		if (helper == null) {
			helper = new SQLiteOpenHelper(Utils.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					BaseDBAdaptor.this.onUpgrade(db, 0, DATABASE_VERSION);
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					BaseDBAdaptor.this.onUpgrade(db, oldVersion, newVersion);
				}
			};
		}
		if (db == null || !db.isOpen())
			db = helper.getWritableDatabase();
		return this;
	}

	public synchronized void close() {
		if (helper != null)
			helper.close();
		db = null;
	}

	/** The open database. */
	public synchronized SQLiteDatabase c() {
		open();
		return db;
	}

	public synchronized void execSQL(String sql) {
		c().execSQL(sql);
	}

	public synchronized void execSQL(String sql, Object[] args) {
		c().execSQL(sql, args);
	}

	public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
		return c().insert(table, nullColumnHack, values);
	}

	public long insert(String table, ContentValues values) {
		return insert(table, null, values);
	}

	public synchronized int updatedb(String table, ContentValues values, String where, String[] args) {
		return c().update(table, values, where, args);
	}

	public synchronized int delete(String table, String where, String[] args) {
		return c().delete(table, where, args);
	}

	void fetchAll(Cursor cursor, ICursorHandler handler) {
		try {
			// a handler that returns true has what it wanted (the first row): reading stops there
			while (cursor.moveToNext() && !handler.fetch(cursor))
				;
		} finally {
			cursor.close();
		}
	}

	public synchronized void rawQuery(String sql, String[] args, ICursorHandler handler) {
		try {
			fetchAll(c().rawQuery(sql, args), handler);
		} catch (Exception e) {
			handler.onError(e);
		}
	}

	public synchronized void query(String table, String[] columns, String selection, String[] args, String groupBy,
			String having, String orderBy, ICursorHandler handler) {
		try {
			fetchAll(c().query(table, columns, selection, args, groupBy, having, orderBy), handler);
		} catch (Exception e) {
			handler.onError(e);
		}
	}

	public void getById(Object id, String table, ICursorHandler handler) {
		query(table, null, "ID=?", new String[] { String.valueOf(id) }, null, null, null, handler);
	}

	public void getByRowId(Object rowId, String table, ICursorHandler handler) {
		query(table, null, "rowid=?", new String[] { String.valueOf(rowId) }, null, null, null, handler);
	}

	public void getAllSortAsc(String table, String[] columns, String orderColumn, ICursorHandler handler) {
		query(table, columns, null, null, null, null, orderColumn + " asc", handler);
	}

	public void getAllSortDesc(String table, String[] columns, String orderColumn, ICursorHandler handler) {
		query(table, columns, null, null, null, null, orderColumn + " desc", handler);
	}

	public long insertRow(ContentValues values, String table) {
		return insert(table, null, values);
	}

	public synchronized long replaceRow(ContentValues values, String table) {
		return c().replace(table, null, values);
	}

	public long updateRow(ContentValues values, String table, String keyColumn, Object key) {
		return updatedb(table, values, keyColumn + "=?", new String[] { String.valueOf(key) });
	}

	public long updateRow(ContentValues values, String table, String keyColumn1, Object key1, String keyColumn2, Object key2) {
		return updatedb(table, values, keyColumn1 + "=? and " + keyColumn2 + "=?",
				new String[] { String.valueOf(key1), String.valueOf(key2) });
	}

	public long deleteRow(String table, String keyColumn, Object key) {
		return delete(table, keyColumn + "=?", new String[] { String.valueOf(key) });
	}

	public long deleteRows(String table, String column, String value) {
		return delete(table, column + "=?", new String[] { value });
	}

	public long deleteAllRows(String table) {
		return delete(table, null, null);
	}

	public synchronized boolean isIdExists(String table, String keyColumn, Object key) {
		Cursor cursor = c().query(table, new String[] { keyColumn }, keyColumn + "=?",
				new String[] { String.valueOf(key) }, null, null, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** Whether a row matches column1 (and column2, when it is given). */
	public synchronized boolean isRowExists(String table, String[] columns, String column1, Object value1,
			String column2, Object value2, String orderBy) {
		String selection = column1 + "=?";
		String[] args = { String.valueOf(value1) };
		if (column2 != null) {
			selection += " and " + column2 + "=?";
			args = new String[] { String.valueOf(value1), String.valueOf(value2) };
		}
		Cursor cursor = c().query(table, columns, selection, args, null, null, orderBy);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public synchronized void beginTransaction() {
		c().beginTransaction();
	}

	public synchronized void setTransactionSuccessful() {
		c().setTransactionSuccessful();
	}

	public synchronized void endTransaction() {
		c().endTransaction();
	}

	public boolean yieldIfContendedSafely() {
		return c().yieldIfContendedSafely();
	}
}
