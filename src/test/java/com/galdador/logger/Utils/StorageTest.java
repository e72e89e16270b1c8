package com.galdador.logger.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdador.interfaces.ICursorHandler;
import com.galdador.newone.android.OneDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Local storage: the app's SQLite schema and the id-keyed lists kept in preferences. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	final com.libs.utils.ImplemetationHolder holder = new com.libs.utils.ImplemetationHolder();

	@Before
	public void setUp() {
		Utils.appContext = RuntimeEnvironment.getApplication();
	}

	static ROProduct product(String id, String name) {
		ROProduct p = new ROProduct();
		p.setId(id);
		p.setProductName(name);
		return p;
	}

	List<String> column(OneDbAdapter db, String sql, String... args) {
		final List<String> values = new ArrayList<String>();
		db.rawQuery(sql, args, new ICursorHandler() {
			@Override
			public boolean fetch(Cursor cursor) {
				values.add(cursor.getString(0));
				return false;
			}

			@Override
			public boolean onError(Exception e) {
				throw new AssertionError(e);
			}
		});
		return values;
	}

	@Test
	public void newInstallGetsEveryUpgradeStepAndReadsBack() {
		OneDbAdapter db = new OneDbAdapter(holder);
		assertEquals(BaseDBAdaptor.DATABASE_VERSION, db.c().getVersion());
		ContentValues values = new ContentValues();
		values.put("SectionID", 7);
		values.put("Name", "News");
		values.put("ChannelKey", "key7");
		db.insertRow(values, "sections");
		db.close();
		assertTrue(db.isIdExists("sections", "SectionID", 7L));
		assertEquals(List.of("key7"), column(db, "select ChannelKey from sections where SectionID=?", "7"));
		assertEquals(1, db.deleteRow("sections", "SectionID", 7L));
		assertFalse(db.isIdExists("sections", "SectionID", "7"));
	}

	@Test
	public void oldDatabaseIsUpgradedKeepingItsRows() {
		File path = RuntimeEnvironment.getApplication().getDatabasePath(BaseDBAdaptor.DATABASE_NAME);
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		new OneDbAdapter(holder).onCreate(old);
		old.execSQL("insert into articles (ID, Title) values (1, 'kept')");
		old.setVersion(2);
		old.close();

		OneDbAdapter db = new OneDbAdapter(holder);
		assertEquals(BaseDBAdaptor.DATABASE_VERSION, db.c().getVersion());
		assertEquals(List.of("kept"), column(db, "select Title from articles where freeQuotaDate is null"));
	}

	@Test
	public void keyedListIsSavedToAndReadFromPreferences() {
		ImplemetationHolder.ROProducts products = new ImplemetationHolder.ROProducts();
		products.add(product("2", "two"));
		products.add(product("1", "one"));
		products.sortArray();
		products.put("2", product("2", "second"));
		products.put("3", product("3", "three"));
		products.remove("1");

		ImplemetationHolder.ROProducts read = MyArrayList.getFromPref(ImplemetationHolder.ROProducts.class);
		assertEquals(2, read.size());
		assertEquals("second", read.get("2").getProductName());
		assertEquals("three", read.get(1).getProductName());
		assertNull(read.get("1"));
		assertFalse(read.containsKey("1"));
	}
}
