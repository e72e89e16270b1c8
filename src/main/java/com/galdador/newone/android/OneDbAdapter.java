/*
 * Keeps the app's local SQLite store. onCreate builds the base tables, and onUpgrade walks a chain
 * of numbered schema steps. Nested per-table classes pair column-name constants with insert,
 * update, delete and query helpers built on inherited adaptor calls such as rawQuery, query,
 * insertRow and updateRow. Outer methods create a fresh table wrapper on each call and delegate to
 * it. Reads hand a Cursor to an ICursorHandler, and methods returning a plain value capture it
 * inside the handler and read it back after the query call returns. Filter values are bound as ?
 * arguments, while table names, column names and caller ORDER BY text are joined into the SQL.
 */
package com.galdador.newone.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galdador.interfaces.ICursorHandler;
import com.galdador.logger.Utils.BaseDBAdaptor;
import com.libs.dataBase.ROContent;
import com.libs.utils.BaseAppUtils;
import com.libs.utils.ImplemetationHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The nested table classes are inner rather than static, so they can call this adapter's inherited
 * helpers directly or through OneDbAdapter.this. Creating one always needs an adapter instance,
 * which is why the outer methods write expressions such as new Sections() inside instance methods.
 */
public class OneDbAdapter extends BaseDBAdaptor {
    /**
     * Log tag used by the upgrade path and by ClipBoardContents.deleteContent when they write
     * debug output through BaseAppUtils.debug.
     */
    private final String TAG = OneDbAdapter.class.getSimpleName();

    /**
     * Hands the holder to BaseDBAdaptor unchanged. Apart from the log tag, this class keeps no
     * state of its own.
     */
    public OneDbAdapter(ImplemetationHolder ImplemetationHolder) {
        super(ImplemetationHolder);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses CREATE TABLE IF NOT EXISTS, so the method can run again on a
        // database that already holds some of these tables. onUpgrade relies on this when it calls
        // onCreate for stored versions of 1 or below. Several tables here lack columns that later
        // upgrade steps add with ALTER TABLE, for example UpdateTime on articles.
        db.execSQL("CREATE TABLE IF NOT EXISTS channels (row_id INTEGER PRIMARY KEY,ID INTEGER,ID_ROW INTEGER,ChannelType INTEGER,Page INTEGER,ShowOrder INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS sections (SectionID INTEGER PRIMARY KEY,row_id INTEGER,Name TEXT,Sources TEXT,KeyWord TEXT,Image TEXT,Url TEXT,LastUpdate TEXT,IsDefault INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS articles (ID INTEGER PRIMARY KEY,Title TEXT,Img TEXT,Abstract TEXT,FullText TEXT,Author TEXT,Type TEXT,DateTime DATETIME,ImgDesc TEXT,IssueNo TEXT,Subtitle TEXT)");
        // The composite key lets one article be mapped to many sections, while any given section
        // and article pair can appear only once.
        db.execSQL("CREATE TABLE IF NOT EXISTS ArticleSectionMapping (SectionID INTEGER,ContentID INTEGER,PRIMARY KEY (SectionID, ContentID))");
        db.execSQL("CREATE TABLE IF NOT EXISTS replies (ID INTEGER PRIMARY KEY,Title TEXT,Img TEXT,Abstract TEXT,FullText TEXT,Author TEXT,Type TEXT,DateTime DATETIME,ImgDesc TEXT,IssueNo TEXT,UpdateTime DATETIME,ContentHtml TEXT,ContentImg TEXT,ThumbNailImg TEXT,IsRead TEXT,Subtitle TEXT,LinkUrl TEXT,SectionSource TEXT,ContentPreview TEXT,Likes TEXT,Status TEXT,ArticleID TEXT,LikedByMe TEXT,PublisherID TEXT,AuthorIconID TEXT,statisticUpdateTime TEXT,OverallUpdateTime TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS MaterialImages (ID INTEGER PRIMARY KEY,DateTime DATETIME,Author TEXT,UpdateTime DATETIME,ExpirationDate TEXT,ImageGroup TEXT,Type TEXT,Url TEXT,Status TEXT)");
        // Created here without a primary key. The version-81 step adds two status columns, and the
        // version-94 step rebuilds the table with ContentID as the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS ArticleBookmarks (SectionID INTEGER,ContentID INTEGER,DateTime DATETIME)");
        // Products are keyed by the text epID. SectionProducts links those epIDs to section IDs
        // through its own two-column key.
        db.execSQL("CREATE TABLE IF NOT EXISTS Products (epID TEXT PRIMARY KEY,ID INTEGER,Name TEXT,Pay INTEGER,createTime DATETIME,Status INTEGER,OnShelfTime DATETIME,updateTime DATETIME)");
        db.execSQL("CREATE TABLE IF NOT EXISTS SectionProducts (epID TEXT NOT NULL,ID TEXT NOT NULL,payStatus INTEGER,PRIMARY KEY(epID,ID))");
        db.execSQL("CREATE TABLE IF NOT EXISTS ReceiveArticles (ContentID INTEGER PRIMARY KEY,SectionID TEXT,Title TEXT,Img TEXT,Abstract TEXT,Author TEXT,IssueNo TEXT,Type TEXT,DateTime DATETIME,contentimg TEXT,updateTime DATETIME,RecieveTime DATETIME,SectionType TEXT,status TEXT,limitDateTime TEXT,SectionSource TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Notifies (RowID INTEGER PRIMARY KEY,ID INTEGER,User TEXT,Name TEXT,section_id INTEGER,Type TEXT,ModifiedDate TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS clipboards (row_id INTEGER PRIMARY KEY,ClipboardID INTEGER,Name TEXT,Owner INTEGER,LastUpdate TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS ClipBoardContents (row_id INTEGER PRIMARY KEY,ClipBoardID INTEGER,ContentID TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS SectionContents (row_id INTEGER PRIMARY KEY,SectionID INTEGER,ContentID TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS contents (RowID INTEGER PRIMARY KEY,ContentID TEXT,Content TEXT,uuid TEXT,Marks TEXT,HasImage TEXT,ModifiedDate TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Nodes (RowID INTEGER PRIMARY KEY,ID INTEGER,Name TEXT,ParentID INTEGER,Type TEXT,Image TEXT,Promo TEXT,ModifiedDate TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The starting point comes from the stored schema version, not from the oldVersion
        // argument. Steps then run in ascending order, and each one fires when that starting
        // number is below its threshold. For example, a stored version of 90 runs the steps for 91
        // through 103 in turn and skips all earlier ones.
        int oldDBVer = db.getVersion();

        // Stored versions of 0 or 1 get the full base schema first, so every later ALTER TABLE
        // finds its table.
        if (oldDBVer <= 1) {
            onCreate(db);
            db.setVersion(2);
        }

        if (oldDBVer < 38) {
            // Add last update field
            BaseAppUtils.debug(TAG, "upgrade database ver " + newVersion);
            db.execSQL("ALTER TABLE articles ADD COLUMN UpdateTime DATETIME ;");
            // Existing rows still have a null UpdateTime right after the ALTER, so this fills them
            // with the current date.
            db.execSQL("update articles set UpdateTime = date('now') where UpdateTime is null ;");
            //Save the DB version
            db.setVersion(38);
        }
        if (oldDBVer < 40) {
            // Add column for update HTML
            BaseAppUtils.debug(TAG, "upgrade database ver " + newVersion);
            db.execSQL("ALTER TABLE articles ADD COLUMN ContentHtml TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN ContentImg TEXT ;");
            //Save the DB version
            db.setVersion(40);
        }
        if (oldDBVer < 49) {
            // Add column for Articles
            BaseAppUtils.debug(TAG, "upgrade database ver " + newVersion);
            db.execSQL("ALTER TABLE articles ADD COLUMN SectionID TEXT ;");
            //Save the DB version
            db.setVersion(49);
        }
        // This step adds ThumbNailImg but saves no version. The stored version moves forward only
        // in the next step, which sets 59.
        if (oldDBVer < 55) {
            // Add column for Articles
            BaseAppUtils.debug(TAG, "upgrade database ver " + newVersion);
            db.execSQL("ALTER TABLE articles ADD COLUMN ThumbNailImg TEXT ;");
        }
        if (oldDBVer < 59) {
            //Save the DB version
            db.setVersion(59);
        }
        if (oldDBVer < 72) {
            // Adds the Type column that the sections rebuild in the version-83 step copies as the
            // tenth column.
            db.execSQL("ALTER TABLE sections ADD COLUMN Type INTEGER ;");
            db.setVersion(72);
        }
        if (oldDBVer < 80) {
            // SQLite needs a non-null default to add a NOT NULL column. Through that default,
            // every existing article gets IsRead 1.
            db.execSQL("ALTER TABLE articles ADD COLUMN IsRead TEXT NOT NULL DEFAULT (1);");
            db.setVersion(80);
        }
        if (oldDBVer < 81) {
            // Existing bookmarks receive 1 in both new columns through the defaults, so the NOT
            // NULL rule holds for old rows.
            db.execSQL("ALTER TABLE ArticleBookmarks ADD COLUMN BookmarkStatus TEXT NOT NULL DEFAULT (1) ;");
            db.execSQL("ALTER TABLE ArticleBookmarks ADD COLUMN newUpdate TEXT NOT NULL DEFAULT (1) ;");
            db.setVersion(81);
        }
        if (oldDBVer < 83) {
            // The rebuild replaces sections with a copy whose primary key is SectionID. INSERT ...
            // SELECT * copies by column position, not by name, so the copy lines up only while
            // sections has exactly the ten columns of sections_Temp. For that reason this step and
            // the version-88 step must run before the version-89 step adds IsActive.
            db.execSQL("CREATE TABLE IF NOT EXISTS sections_Temp (row_id INTEGER,SectionID INTEGER PRIMARY KEY,Name TEXT,Sources TEXT,KeyWord TEXT,Image TEXT,Url TEXT,LastUpdate TEXT,IsDefault INTEGER,Type INTEGER)");
            db.execSQL("insert into sections_Temp select * from sections");
            db.execSQL("drop table sections");
            db.execSQL("ALTER TABLE sections_Temp RENAME TO sections");
            db.setVersion(83);
        }
        if (oldDBVer < 84) {
            db.execSQL("ALTER TABLE articles ADD COLUMN LinkUrl TEXT ;");
            db.setVersion(84);
        }
        if (oldDBVer < 85) {
            db.execSQL("ALTER TABLE ArticleSectionMapping ADD COLUMN Status TEXT ;");
            db.setVersion(85);
        }
        if (oldDBVer < 86) {
            db.execSQL("ALTER TABLE articles ADD COLUMN SectionSource TEXT ;");
            db.setVersion(86);
        }
        if (oldDBVer < 88) {
            // On databases that already passed the version-72 step, the column exists and the
            // ALTER throws. The empty catch lets the step carry on.
            try {
                db.execSQL("ALTER TABLE sections ADD COLUMN Type INTEGER ;");
            } catch (Exception e) {
            }
            // Repeats the positional sections rebuild, guarded by a catch. The earlier rename has
            // already turned sections_Temp into sections, so CREATE IF NOT EXISTS builds it
            // afresh. Any failure in the copy, drop or rename is swallowed, and the version is
            // still set to 88.
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS sections_Temp (row_id INTEGER,SectionID INTEGER PRIMARY KEY,Name TEXT,Sources TEXT,KeyWord TEXT,Image TEXT,Url TEXT,LastUpdate TEXT,IsDefault INTEGER,Type INTEGER)");
                db.execSQL("insert into sections_Temp select * from sections");
                db.execSQL("drop table sections");
                db.execSQL("ALTER TABLE sections_Temp RENAME TO sections");
            } catch (Exception e) {
            }
            db.setVersion(88);
        }
        if (oldDBVer < 89) {
            // The default gives every existing section IsActive 1, which is the value
            // Sections.getAllDesc(isActive, ...) can filter on.
            db.execSQL("ALTER TABLE sections ADD COLUMN IsActive INTEGER NOT NULL DEFAULT (1) ;");
            db.setVersion(89);
        }
        if (oldDBVer < 90) {
            db.execSQL("ALTER TABLE articles ADD COLUMN ContentPreview TEXT ;");
            db.setVersion(90);
        }
        if (oldDBVer < 91) {
            db.execSQL("ALTER TABLE sections ADD COLUMN ImageDisplayType TEXT ;");
            db.setVersion(91);
        }
        if (oldDBVer < 92) {
            db.execSQL("ALTER TABLE sections ADD COLUMN LikedByMe TEXT ;");
            db.execSQL("ALTER TABLE sections ADD COLUMN Likes TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN LikedByMe TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN Likes TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN Replies TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN PublisherID TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN AuthorIconID TEXT ;");
            db.execSQL("ALTER TABLE ReceiveArticles ADD COLUMN LikedByMe TEXT ;");
            db.execSQL("ALTER TABLE ReceiveArticles ADD COLUMN Likes TEXT ;");
            db.execSQL("ALTER TABLE ReceiveArticles ADD COLUMN Replies TEXT ;");
            db.execSQL("ALTER TABLE ReceiveArticles ADD COLUMN AuthorIconID TEXT ;");
            db.setVersion(92);
        }
        if (oldDBVer < 93) {
            db.execSQL("ALTER TABLE articles ADD COLUMN ViewType TEXT ;");
            db.setVersion(93);
        }
        if (oldDBVer < 94) {
            // The replacement table declares SectionID NOT NULL. Nulls are therefore turned into 0
            // before the copy, or the INSERT would fail on them.
            db.execSQL("UPDATE ArticleBookmarks SET SectionID = 0 WHERE SectionID IS NULL ;");
            db.execSQL("ALTER TABLE ArticleBookmarks RENAME TO ArticleBookmarks_TEMP");
            // ContentID becomes the primary key, so a content can be bookmarked only once. The
            // next statement copies five columns by position, in the same order the old table had
            // after the version-81 step. If two old rows share a ContentID, that insert fails on
            // the key.
            db.execSQL("CREATE TABLE ArticleBookmarks (SectionID INTEGER NOT NULL DEFAULT (0), ContentID INTEGER NOT NULL DEFAULT (0), DateTime DATETIME, BookmarkStatus TEXT NOT NULL DEFAULT (1), newUpdate TEXT NOT NULL DEFAULT (1),  PRIMARY KEY ( ContentID )  )");
            db.execSQL("INSERT INTO ArticleBookmarks SELECT * FROM ArticleBookmarks_TEMP");
            db.execSQL("DROP TABLE ArticleBookmarks_TEMP");
            db.setVersion(94);
        }
        if (oldDBVer < 95) {
            db.execSQL("ALTER TABLE articles ADD COLUMN statisticUpdateTime TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN OverallUpdateTime TEXT ;");
            // Creates replies only on databases that do not have it yet. The definition is the
            // same as in onCreate, and IF NOT EXISTS makes this a no-op otherwise.
            db.execSQL("CREATE TABLE IF NOT EXISTS replies (ID INTEGER PRIMARY KEY,Title TEXT,Img TEXT,Abstract TEXT,FullText TEXT,Author TEXT,Type TEXT,DateTime DATETIME,ImgDesc TEXT,IssueNo TEXT,UpdateTime DATETIME,ContentHtml TEXT,ContentImg TEXT,ThumbNailImg TEXT,IsRead TEXT,Subtitle TEXT,LinkUrl TEXT,SectionSource TEXT,ContentPreview TEXT,Likes TEXT,Status TEXT,ArticleID TEXT,LikedByMe TEXT,PublisherID TEXT,AuthorIconID TEXT,statisticUpdateTime TEXT,OverallUpdateTime TEXT)");

            db.setVersion(95);
        }


        if (oldDBVer < 96) {
            // Removes every hyphen from stored section IDs in the three tables that hold them. For
            // example, '-12' becomes '12', so mapping, bookmarks and articles all store the same
            // form.
            db.execSQL("UPDATE ArticleSectionMapping SET SectionID = replace( SectionID, '-', '' );");
            db.execSQL("UPDATE ArticleBookmarks SET SectionID = replace( SectionID, '-', '' );");
            db.execSQL("UPDATE articles SET SectionID = replace( SectionID, '-', '' );");
            db.setVersion(96);
        }
        if (oldDBVer < 97) {
            // The indexes cover the join used throughout the Articles queries:
            // ArticleSectionMapping filtered by SectionID and joined on ContentID, and articles
            // matched on ID.
            db.execSQL("Create Index IF NOT EXISTS I_articles on articles (ID,DateTime) ");
            db.execSQL("Create Index IF NOT EXISTS I_ArticleSectionMapping on ArticleSectionMapping (SectionID,ContentID) ");
            db.setVersion(97);
        }
        if (oldDBVer < 98) {
            // Key is the primary key, so Preference holds at most one value per key and
            // Preference.update touches a single row.
            db.execSQL("CREATE TABLE IF NOT EXISTS Preference (Key TEXT PRIMARY KEY,Value TEXT)");
            db.setVersion(98);
        }
        if (oldDBVer < 99) {
            // OrderWeight is added as TEXT, so any ORDER BY on it compares strings. In
            // getOldestItemBySectionIdASC, for example, '10' sorts before '9'.
            db.execSQL("ALTER TABLE ArticleSectionMapping ADD COLUMN OrderWeight TEXT ;");
            db.setVersion(99);
        }
        if (oldDBVer < 100) {
            db.execSQL("ALTER TABLE articles ADD COLUMN CouldSaveImage INTEGER ;");
            db.setVersion(100);
        }
        if (oldDBVer < 101) {
            db.execSQL("ALTER TABLE articles ADD COLUMN Weight INTEGER ;");
            db.setVersion(101);
        }
        if (oldDBVer < 102) {
            // This step adds many article columns at once. ClassID is what Articles.getByClassId
            // filters on, and ExternalSection is a sort key in getOldestItemBySectionIdASC.
            db.execSQL("ALTER TABLE articles ADD COLUMN ClassID TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN ClassName TEXT ;");

            db.execSQL("ALTER TABLE articles ADD COLUMN ExternalSectionName TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN ExternalSection TEXT ;");

            db.execSQL("ALTER TABLE articles ADD COLUMN OrderWeight INTEGER ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN ThumbNailUrl TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN Phonenumbers TEXT ;");

            db.execSQL("ALTER TABLE articles ADD COLUMN Emails TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN AudioUrl TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN RemoteUpdated TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN BaseUrl TEXT ;");

            db.execSQL("ALTER TABLE articles ADD COLUMN bookmarkStatus TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN noteKeys TEXT ;");
            db.execSQL("ALTER TABLE articles ADD COLUMN freeQuotaDate TEXT ;");
            db.setVersion(102);
        }
        if (oldDBVer < 103) {
            // ChannelKey, added here, is the column Sections.getByChannelKey matches on.
            db.execSQL("ALTER TABLE sections ADD COLUMN Description TEXT ;");
            db.execSQL("ALTER TABLE sections ADD COLUMN ChannelKey TEXT ;");
            db.execSQL("ALTER TABLE sections ADD COLUMN ID TEXT ;");
            db.execSQL("ALTER TABLE sections ADD COLUMN ContentExpireInterval TEXT ;");
            db.setVersion(103);
        }
    }

    public void purgeDatabase(String date) {
        // Removes contents rows whose ContentID is longer than ten characters and whose
        // ModifiedDate sorts before the given value. Both columns are TEXT, so the test is a
        // string comparison, and date must use the same format as the stored ModifiedDate values.
        // Rows with IDs of ten characters or fewer are kept whatever their age.
        execSQL("delete from " + Contents.TABLE_NAME + " where length(" + Contents.ID + ")>10 and " + Contents.MODIFIED + "<?", new String[]{date});
    }

    public void getItemsByConstraint(String tableName, String colName, String value, String orderBy, ICursorHandler handler) {
        // A null colName skips the query entirely, so the handler is never called. The table and
        // column names go into the SQL text, and only value is bound.
        if (colName != null) {
            StringBuilder sql = new StringBuilder();
            // IFNULL reports rows with a null Status as 1, so the table must have a Status column.
            // Replies, the only user in this class, has one.
            sql.append("SELECT a.*,IFNULL(a.Status,1) as Status FROM ").append(tableName).append(" a WHERE a.").append(colName).append("= ? ");
            // orderBy is raw SQL appended after ORDER BY. Null or empty text leaves the clause
            // out, and SQLite then picks the row order.
            sql.append(TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy);
            rawQuery(sql.toString(), new String[]{value}, handler);
        }
    }

    /**
     * Joins the content table to its mapping table for one section and sorts by orderColumn
     * descending, breaking ties on ID descending. Every mapped row reaches the handler, and the
     * latest item is the first one fetched. Both table names and the column are spliced in, so the
     * content table needs an ID column and the mapping table needs SectionID, ContentID and
     * Status.
     */
    public void getLastItemBySectionId(String sectionId, String tableName, String mappingTableName, String orderColumn, ICursorHandler handler) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT a.*,IFNULL(asm.Status,1) as Status FROM ").append(tableName).append(" a, ").append(mappingTableName).append(" asm WHERE asm.SectionID = ? AND a.ID = asm.ContentID ORDER BY a.");
        sql.append(orderColumn).append(" DESC,a.ID DESC");
        rawQuery(sql.toString(), new String[]{sectionId}, handler);
    }

    /**
     * Uses the same join as getLastItemBySectionId but sorts ascending by orderColumn and then by
     * ID, so the oldest item comes first. SQLite puts null values first in ascending order, so
     * rows with a null orderColumn lead the list.
     */
    public void getOldestItemBySectionId(String sectionId, String tableName, String mappingTableName, String orderColumn, ICursorHandler handler) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT a.*,IFNULL(asm.Status,1) as Status FROM ").append(tableName).append(" a, ").append(mappingTableName).append(" asm WHERE asm.SectionID = ? AND a.ID = asm.ContentID ORDER BY a.");
        sql.append(orderColumn).append(" ,a.ID ");
        rawQuery(sql.toString(), new String[]{sectionId}, handler);
    }

    public void getOldestItemBySectionIdASC(String sectionId, String tableName, String mappingTableName, ICursorHandler handler) {
        // Sorts by the mapping's OrderWeight ascending, then by ExternalSection descending, then
        // by ID descending. Among rows with the same weight and external section, the highest ID
        // comes first.
        rawQuery("SELECT a.*,IFNULL(asm.Status,1) as Status FROM " + tableName + " a, " + mappingTableName + " asm WHERE asm.SectionID = ? AND a.ID = asm.ContentID ORDER BY asm.OrderWeight ASC, a.ExternalSection DESC, a.ID DESC", new String[]{sectionId}, handler);
    }

    // ---- Layout ----
    public class Layouts {
        /**
         * Every key-based operation here uses the LayoutID column, not RowID, whatever the
         * parameter names say.
         */
        public static final String TABLE_NAME = "layouts";
        public final String[] FIELDS = new String[]{ROW_ID, ID, PATH, IMG_COUNT, MODIFIED};

        public static final String ROW_ID = "RowID";
        public static final String ID = "LayoutID";
        public static final String PATH = "Path";
        public static final String IMG_COUNT = "ImgCount";
        public static final String MODIFIED = "ModifiedDate";

        /**
         * Removes the rows whose LayoutID equals the given number and returns what deleteRow
         * reports.
         */
        public long delete(long rowId) {
            return deleteRow(TABLE_NAME, ID, rowId);
        }

        public void getAll(ICursorHandler handler) {
            getAllSortAsc(TABLE_NAME, FIELDS, ID, handler);
        }

        public void getById(long id, ICursorHandler handler) {
            OneDbAdapter.this.getById(id, TABLE_NAME, handler);
        }

        public long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        public long update(String rowId, ContentValues values) {
            return updateRow(values, TABLE_NAME, ID, rowId);
        }
    }
    // ---- Layout ----

    // ---- Layout item ----
    public class LayoutItems {
        /**
         * Unlike Layouts, every key-based operation here uses RowID.
         */
        public static final String TABLE_NAME = "items";
        public final String[] FIELDS = new String[]{ROW_ID, LAYOUT_ID, ORDER_ID, MODIFIED};

        public static final String ROW_ID = "RowID";
        public static final String LAYOUT_ID = "LayoutID";
        public static final String ORDER_ID = "OrderID";
        public static final String COMPONENTS = "Components";
        public static final String MODIFIED = "ModifiedDate";

        public long delete(long rowId) {
            return deleteRow(TABLE_NAME, ROW_ID, rowId);
        }

        public void getAll(ICursorHandler handler) {
            getAllSortAsc(TABLE_NAME, FIELDS, ROW_ID, handler);
        }

        public void getById(long id, ICursorHandler handler) {
            OneDbAdapter.this.getByRowId(id, TABLE_NAME, handler);
        }

        public long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        public long update(String rowId, ContentValues values) {
            return updateRow(values, TABLE_NAME, ROW_ID, rowId);
        }
    }
    // ---- Layout item ----

    // ---- Notifies ----
    public class Notifies {
        /**
         * Lookups, deletes and updates match on the ID column, while RowID is the table's primary
         * key.
         */
        public static final String TABLE_NAME = "Notifies";
        public final String[] FIELDS = new String[]{ROW_ID, ID, USER, NAME, SECTION_ID, TYPE, MODIFIED};

        public static final String TYPE_SOURCE = "Source";
        public static final String TYPE_CATEGORY = "Category";
        public static final String TYPE_INVITE = "Invite";

        public static final String ROW_ID = "RowID";
        public static final String ID = "ID";
        public static final String USER = "User";
        public static final String NAME = "Name";
        public static final String SECTION_ID = "section_id";
        public static final String TYPE = "Type";
        public static final String MODIFIED = "ModifiedDate";

        /**
         * Returns true as soon as the handler's fetch runs for any row. An empty table, or an
         * error in the query, leaves the preset false. The ThreadLocal serves only as a mutable
         * box that the anonymous handler can write into.
         */
        public boolean haveNotification() {
            final ThreadLocal<Boolean> result = new ThreadLocal<Boolean>();
            result.set(false);

            getAll(new ICursorHandler() {
                public boolean onError(Exception e) {
                    return false;
                }

                public boolean fetch(Cursor cursor) {
                    result.set(true);
                    return true;
                }
            });

            return result.get();
        }

        public boolean isExists(long id) {
            return isRowExists(TABLE_NAME, FIELDS, ID, id, null, null, ID);
        }

        public long delete(long rowId) {
            return deleteRow(TABLE_NAME, ID, rowId);
        }

        public long deleteAll() {
            execSQL("DELETE FROM " + TABLE_NAME, null);
            // Empties the table with a single DELETE. The return value is always 0 and does not
            // say how many rows were removed.
            return 0;
        }

        public void getAll(ICursorHandler handler) {
            getAllSortDesc(TABLE_NAME, FIELDS, ID, handler);
        }

        public void getById(int id, ICursorHandler handler) {
            OneDbAdapter.this.getById(id, TABLE_NAME, handler);
        }

        public long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        public long update(long rowId, ContentValues values) {
            // The numeric id is converted to text and matched against ID, not RowID.
            return updateRow(values, TABLE_NAME, ID, Long.toString(rowId));
        }
    }

    /**
     * Removes the bookmark row whose ContentID equals the argument. The article itself stays in
     * articles.
     */
    public long deleteBookmark(String ID) {
        return new ArticleBookmarks().delete(ID);
    }

    // ---- Notifies ----

    // ---- Channel ----
    public class Channels {
        public static final String TABLE_NAME = "channels";
        public final String[] FIELDS = new String[]{ROW_ID, ID, ID_ROW, PAGE, SHOW_ORDER, CHANNEL_TYPE};
        public static final String ROW_ID = "row_id";
        public static final String ID = "ID";
        public static final String ID_ROW = "ID_ROW";
        public static final String PAGE = "Page";
        public static final String SHOW_ORDER = "ShowOrder";
        public static final String CHANNEL_TYPE = "ChannelType";

        public synchronized long deleteSection(int SectionId) {
            // ChannelType 1 marks section channels here, and 2 marks clipboard channels in
            // deleteClipBoard. The same numeric ID can therefore exist once per type, and only the
            // row of the matching type is removed. The outer deleteSection and deleteClipBoard
            // call these before deleting the section or clipboard itself.
            return delete("channels", "ID=? and ChannelType=?", new String[]{String.valueOf(SectionId), String.valueOf(1)});

        }

        public synchronized long deleteClipBoard(int ClipboardId) {
            return delete("channels", "ID=? and ChannelType=?", new String[]{String.valueOf(ClipboardId), String.valueOf(2)});

        }

        public void getAllBySort(ICursorHandler handler) {
            getAllSortAsc(TABLE_NAME, FIELDS, SHOW_ORDER, handler);
        }

        public void getById(long id, ICursorHandler handler) {
            OneDbAdapter.this.getById(id, TABLE_NAME, handler);
        }

        public synchronized long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        /**
         * Returns the row_id of the channel with this ID and type. When no row matches or the
         * query errors, the preset 0 comes back.
         */
        public int getRowId(long channelId, int channelType) {
            final ThreadLocal<Integer> rowId = new ThreadLocal<Integer>();
            rowId.set(0);
            query(TABLE_NAME, FIELDS, ID + "=? and " + CHANNEL_TYPE + "=?", new String[]{String.valueOf(channelId), String.valueOf(channelType)}, null, null, ID + " asc", new ICursorHandler() {
                @Override
                public boolean fetch(Cursor cursor) {
                    rowId.set(cursor.getInt(cursor.getColumnIndex(ROW_ID)));
                    return true;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });
            return rowId.get();
        }

        public synchronized long update(String rowId, ContentValues values) {
            return updateRow(values, TABLE_NAME, ROW_ID, rowId);
        }

        public synchronized void updatePosition(int oldPostion) {
            // Opens a gap in the display order: every channel at or after oldPostion moves one
            // place down. With ShowOrder values 0, 1, 2 and oldPostion 1, the result is 0, 2, 3,
            // and position 1 is left unused.
            execSQL("update " + TABLE_NAME + " set " + SHOW_ORDER + "=" + SHOW_ORDER + "+1 where " + SHOW_ORDER + ">=?", new String[]{String.valueOf(oldPostion)});
        }

    }

    // ---- Channel ----

    // ---- ClipBoard ----
    public class Clipboards {
        public static final String TABLE_NAME = "clipboards";
        public final String[] FIELDS = new String[]{ROW_ID, ID, NAME, OWNER, LAST_UPDATE};
        public static final String ROW_ID = "row_id";
        public static final String ID = "ClipboardID";
        public static final String NAME = "Name";
        public static final String OWNER = "Owner";
        public static final String LAST_UPDATE = "LastUpdate";

        /**
         * Deletes by ClipboardID, the clipboard's own ID, not by row_id.
         */
        public synchronized long delete(long id) {
            return OneDbAdapter.this.delete(TABLE_NAME, ID + "=?", new String[]{Long.toString(id)});
        }

        public void getAll(ICursorHandler handler) {
            getAllSortAsc(TABLE_NAME, FIELDS, ID, handler);
        }

        public void getById(int id, ICursorHandler handler) {
            // Filters on ClipboardID directly and asks for no sort order.
            query(TABLE_NAME, FIELDS, ID + "=?", new String[]{String.valueOf(id)}, null, null, null, handler);
        }

        public synchronized long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        public boolean isExists(long id) {
            return isRowExists(TABLE_NAME, FIELDS, ID, id, null, null, ID);
        }

        public synchronized long update(String id, ContentValues values) {
            return updateRow(values, TABLE_NAME, ID, id);
        }

        /**
         * Returns the Owner of the clipboard with this ClipboardID. When no row matches or the
         * query errors, it returns the preset 0.
         */
        public int getOwner(long clipboardId) {
            final ThreadLocal<Integer> owner = new ThreadLocal<Integer>();
            owner.set(0);
            query(TABLE_NAME, FIELDS, ID + "=?", new String[]{Long.toString(clipboardId)}, null, null, ID + " asc", new ICursorHandler() {
                @Override
                public boolean fetch(Cursor cursor) {
                    owner.set(cursor.getInt(cursor.getColumnIndex(OWNER)));
                    return true;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });
            return owner.get();
        }

        /**
         * Returns LastUpdate exactly as stored. The holder has no preset value, so a missing
         * clipboard gives null. getClipboardLastUpdate turns this text into a Date.
         */
        public String getLastUpdate(long clipboardId) {
            final ThreadLocal<String> lastUpdate = new ThreadLocal<String>();
            query(TABLE_NAME, FIELDS, ID + "=?", new String[]{Long.toString(clipboardId)}, null, null, ID + " asc", new ICursorHandler() {
                @Override
                public boolean fetch(Cursor cursor) {
                    lastUpdate.set(cursor.getString(cursor.getColumnIndex(LAST_UPDATE)));
                    return true;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });

            return lastUpdate.get();
        }
    }
    // ---- ClipBoard ----

    // ---- Section ----
    public class Sections {
        public static final String TABLE_NAME = "sections";
        /**
         * FIELDS is the column list that getAllDesc passes. getAll and getByChannelKey select
         * every column instead.
         */
        public final String[] FIELDS = new String[]{ROW_ID, SECTION_TYPE, ID, SECTIONID, IS_ACTIVE, NAME, SOURCES, KEYWORD, IMAGE, URL, LAST_UPDATE, IS_DEFAULT, IMAGE_DISPLAY_TYPE, STATISTICUPDATETIME, OVERALLUPDATETIME, LIKES, LIKEDBYME, CHANNELKEY, DESCRIPTION, ContentExpireInterval, ExternalLink};
        public static final String ROW_ID = "row_id";
        public static final String IS_DEFAULT = "IsDefault";
        public static final String IS_ACTIVE = "IsActive";
        public static final String NAME = "Name";
        public static final String SECTIONID = "SectionID";
        public static final String SOURCES = "Sources";
        public static final String KEYWORD = "KeyWord";
        public static final String IMAGE = "Image";
        public static final String URL = "Url";
        public static final String LAST_UPDATE = "LastUpdate";
        public static final String SECTION_TYPE = "Type";
        public static final String IMAGE_DISPLAY_TYPE = "ImageDisplayType";
        public static final String LIKES = "Likes";
        public static final String LIKEDBYME = "LikedByMe";
        public static final String STATISTICUPDATETIME = "statisticUpdateTime";
        public static final String OVERALLUPDATETIME = "OverallUpdateTime";
        public static final String ID = "ID";
        public static final String ContentExpireInterval = "ContentExpireInterval";
        public static final String ExternalLink = "ExternalLink";
        public static final String CHANNELKEY = "ChannelKey";
        public static final String DESCRIPTION = "Description";


        /**
         * Deletes by SectionID, the key that isExists and update also use.
         */
        public synchronized long delete(long id) {
            return deleteRow(TABLE_NAME, SECTIONID, id);
        }

        public void getAll(ICursorHandler handler) {
            // Returns every section in ascending SectionID order, unlike getAllDesc, which orders
            // by row_id.
            rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + SECTIONID + " ASC", new String[]{}, handler);

        }

        public void getAllDesc(ICursorHandler handler) {
            getAllDesc(null, handler);
        }

        /**
         * A null isActive returns every section through getAllSortAsc on row_id. Any other value
         * keeps only the sections whose IsActive matches, sorted by row_id ascending. For example,
         * 1 picks the sections that kept the default from the version-89 step.
         */
        public void getAllDesc(Integer isActive, ICursorHandler handler) {
            if (isActive == null) {
                getAllSortAsc(TABLE_NAME, FIELDS, ROW_ID, handler);

            } else {
                query(TABLE_NAME, FIELDS, IS_ACTIVE + "=?", new String[]{Integer.toString(isActive)}, null, null, ROW_ID + " asc", handler);
            }
        }

        /**
         * Matches ChannelKey exactly and returns every column of the matching sections.
         */
        public void getByChannelKey(String key, ICursorHandler handler) {
            rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + CHANNELKEY + " = ? ", new String[]{key}, handler);
        }

        public void getById(int id, ICursorHandler handler) {
            OneDbAdapter.this.getById(id, TABLE_NAME, handler);
        }

        public synchronized long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        /**
         * Tests SectionID, which is the table's primary key after the rebuilds in onUpgrade.
         */
        public boolean isExists(long id) {
            return isIdExists(TABLE_NAME, SECTIONID, id);
        }

        public synchronized long update(String sid, ContentValues values) {
            return updateRow(values, TABLE_NAME, SECTIONID, sid);
        }

        /**
         * Returns the section's LastUpdate text, or null when the section is missing.
         * getSectionLastUpdate parses the result.
         */
        public String getLastUpdate(long sectionId) {
            final ThreadLocal<String> lastUpdate = new ThreadLocal<String>();
            query(TABLE_NAME, FIELDS, SECTIONID + "=?", new String[]{Long.toString(sectionId)}, null, null, SECTIONID + " asc", new ICursorHandler() {
                @Override
                public boolean fetch(Cursor cursor) {
                    lastUpdate.set(cursor.getString(cursor.getColumnIndex(LAST_UPDATE)));
                    return true;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });

            return lastUpdate.get();
        }

    }
    // ---- Section ----


    // ---- SectionProduct ----
    public class SectionProducts {
        public static final String TABLE_NAME = "SectionProducts";
        public final String[] FIELDS = new String[]{EXT_PRODUCT_ID, ID, PAY_STATUS};
        public static final String EXT_PRODUCT_ID = "epID";
        public static final String ID = "ID";
        public static final String PAY_STATUS = "payStatus";

        /**
         * Collects the epID of every SectionProducts row whose ID equals the section ID, in cursor
         * order. The list is empty when nothing matches or the query errors. ID is a TEXT column
         * here, so the long is sent as its decimal string.
         */
        public List<String> getBySectionId(long sectionId) {
            final List<String> SectionExtProductIdList = new ArrayList<String>();
            rawQuery("select " + EXT_PRODUCT_ID + " from " + TABLE_NAME + " where " + TABLE_NAME + "." + ID + "=?", new String[]{Long.toString(sectionId)}, new ICursorHandler() {
                @Override
                public boolean fetch(Cursor cursor) {
                    SectionExtProductIdList.add(cursor.getString(cursor.getColumnIndex(EXT_PRODUCT_ID)));
                    return false;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });

            return SectionExtProductIdList;
        }

        public long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        /**
         * Checks the pair of section ID and epID, which together form the table's composite key.
         */
        public boolean isExists(long id, String extProductId) {
            return isRowExists(TABLE_NAME, FIELDS, ID, id, EXT_PRODUCT_ID, extProductId, null);
        }
    }

    /**
     * Rows are identified by ContentID, the primary key. insert checks for duplicates itself
     * instead of relying on the key.
     */
    public class ReceiveArticles {
        public static final String TABLE_NAME = "ReceiveArticles";

        public static final String SECTIONID = "SectionID";
        public static final String TITLE = "Title";
        public static final String IMG = "Img";
        public static final String ABSTRACT = "Abstract";
        public static final String AUTHOR = "Author";
        public static final String ISSUENO = "IssueNo";
        public static final String TYPE = "Type";
        public static final String CONTENTID = "ContentID";
        public static final String DATETIME = "DateTime";
        public static final String CONTENTIMG = "contentimg";
        public static final String UPDATETIME = "updateTime";
        public static final String RECIEVETIME = "RecieveTime";
        public static final String SECTIONTYPE = "SectionType";
        public static final String STATUS = "status";
        public static final String LIKES = "Likes";
        public static final String LIKEDBYME = "LikedByMe";
        public static final String REPLIES = "Replies";
        public static final String LIMITDATETIME = "limitDateTime";
        public static final String AUTHORICONID = "AuthorIconID";
        public static final String SECTIONSOURCE = "SectionSource";


        public synchronized long delete(String contentId) {

            return OneDbAdapter.this.delete(TABLE_NAME, CONTENTID + "=?", new String[]{contentId});

        }

        /**
         * Removes every row. clearCache below does the same through deleteAllRows.
         */
        public synchronized long cleartable() {
            return OneDbAdapter.this.delete(TABLE_NAME, null, null);
        }

        public void getReceiveArticleslist(int limit, int offset, ICursorHandler handler) {
            // SQLite reads LIMIT a, b as offset a followed by count b, so offset is bound first.
            // With limit 20 and offset 40, the handler gets rows 41 to 60 of the list sorted
            // newest first by RecieveTime.
            rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + ReceiveArticles.RECIEVETIME + " DESC LIMIT ? , ?", new String[]{String.valueOf(offset), String.valueOf(limit)}, handler);
        }

        public synchronized long insert(ContentValues values) {
            // ContentID must be stored in values as a String, or the cast throws
            // ClassCastException. An existing ContentID returns -2 and nothing is written.
            if (!isExists((String) values.get(CONTENTID))) {
                return OneDbAdapter.this.insert(TABLE_NAME, null, values);
            }
            return -2;
        }


        public boolean isExists(String id) {
            // The column is spelled CONTENTID here. SQLite ignores case in column names, so it
            // matches ContentID.
            return isIdExists(TABLE_NAME, "CONTENTID", id);
        }

        public synchronized long update(String contentId, ContentValues values) {
            return updateRow(values, TABLE_NAME, CONTENTID, contentId);
        }

        public synchronized long clearCache() {
            return deleteAllRows(TABLE_NAME);
        }

    }


    // ---- SectionProduct ----

    // ---- Product ----
    public class Products {
        public static final String TABLE_NAME = "Products";
        public final String[] FIELDS = new String[]{EXT_PRODUCT_ID, ID, NAME, PAY, CREATE_TIME, STATUS, ON_SHELF_TIME, UPDATE_TIME};
        public static final String EXT_PRODUCT_ID = "epID";
        public static final String ID = "ID";
        public static final String NAME = "Name";
        public static final String PAY = "Pay";
        public static final String CREATE_TIME = "createTime";
        public static final String STATUS = "Status";
        public static final String ON_SHELF_TIME = "OnShelfTime";
        public static final String UPDATE_TIME = "updateTime";

        /**
         * Runs one query per epID and appends every matching Name in input order. IDs with no
         * product add nothing, and a repeated ID adds its names again. An empty input list returns
         * an empty list without touching the database.
         */
        public List<String> getByExtProductID(List<String> ExtProductID) {
            final List<String> ProductNameList = new ArrayList<String>();
            for (String extproductid : ExtProductID) {
                rawQuery("select " + NAME + " from " + TABLE_NAME + " where " + TABLE_NAME + "." + EXT_PRODUCT_ID + "=?", new String[]{(extproductid)}, new ICursorHandler() {
                    @Override
                    public boolean fetch(Cursor cursor) {
                        ProductNameList.add(cursor.getString(cursor.getColumnIndex(NAME)));
                        return false;
                    }

                    @Override
                    public boolean onError(Exception e) {
                        return false;
                    }
                });
            }
            return ProductNameList;
        }
    }

    public class ArticleSectionMapping {
        public static final String TABLE_NAME = "ArticleSectionMapping";

        public static final String SECTIONID = "SectionID";
        public static final String CONTENTID = "ContentID";
        public static final String STATUS = "Status";
        public static final String OrderWeight = "OrderWeight";


        public synchronized long clearCache() {
            return deleteAllRows(TABLE_NAME);
        }

        public synchronized long clearCacheWithoutBookmarks() {
            // Removes the mappings of every article that is not bookmarked, so bookmarked articles
            // stay attached to their sections. With NOT IN, a NULL ContentID among the bookmarks
            // would make the test unknown for every row and delete nothing. The version-94 step
            // makes that column NOT NULL.
            return delete(TABLE_NAME, "ArticleSectionMapping.ContentID NOT IN (SELECT bma.CONTENTID FROM ArticleBookmarks bma)", new String[]{});
        }

        public synchronized long clearSectionMapping(String sectionId) {
            // Removes every mapping for one section. The articles themselves stay in articles.
            return deleteRows(TABLE_NAME, SECTIONID, sectionId);
        }

        /**
         * Returns true only if the handler ran and saw a non-empty cursor. When no row is fetched,
         * the holder stays null, and the final check turns that into false.
         */
        public boolean isExists(final String sectionId, final String contentId) {
            final ThreadLocal<Boolean> result = new ThreadLocal<Boolean>();
            String sql = "SELECT " + ArticleSectionMapping.CONTENTID + " FROM " + TABLE_NAME + " WHERE " + ArticleSectionMapping.SECTIONID + " = ? and " + ArticleSectionMapping.CONTENTID + " = ? ";
            rawQuery(sql, new String[]{sectionId, contentId}, new ICursorHandler() {

                @Override
                public boolean fetch(Cursor cursor) {
                    result.set(cursor.getCount() > 0);
                    return false;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }

            });
            return (result.get() != null && result.get());
        }

        /**
         * Updates the single mapping identified by both ContentID and SectionID, which together
         * form the table's composite key.
         */
        public synchronized long update(String contentId, String sectionId, ContentValues values) {
            return updateRow(values, TABLE_NAME, CONTENTID, contentId, SECTIONID, sectionId);
        }

        public synchronized long insert(ContentValues values) {
            // Goes through replaceRow rather than insertRow. The pair of SectionID and ContentID
            // is the primary key, so two rows for the same pair cannot coexist.
            return replaceRow(values, TABLE_NAME);
        }

    }


    /**
     * Most reads join articles to ArticleSectionMapping on a.ID = asm.ContentID and report the
     * mapping's Status, with a null Status shown as 1.
     */
    public class Articles {
        public static final String TABLE_NAME = "articles";

        public static final String SECTIONID = "SectionID";
        public static final String ID = "ID";
        public static final String TITLE = "Title";
        public static final String SUBTITLE = "Subtitle";
        public static final String IMG = "Img";
        public static final String THUMBNAILIMG = "ThumbNailImg";
        public static final String ABSTRACT = "Abstract";
        public static final String CONTENTHTML = "ContentHtml";
        public static final String CONTENTIMG = "ContentImg";
        public static final String FULLTEXT = "FullText";
        public static final String AUTHOR = "Author";
        public static final String TYPE = "Type";
        public static final String DATETIME = "DateTime";
        public static final String UPDATETIME = "UpdateTime";
        public static final String IMGDESC = "ImgDesc";
        public static final String ISSUENO = "IssueNo";
        public static final String SECTIONSOURCE = "SectionSource";
        public static final String LINKURL = "LinkUrl";
        public static final String ISREAD = "IsRead";
        public static final String CONTENTPREVIEW = "ContentPreview";
        public static final String LIKES = "Likes";
        public static final String LIKEDBYME = "LikedByMe";
        public static final String REPLIES = "Replies";
        public static final String PUBLISHERID = "PublisherID";
        public static final String AUTHORICONID = "AuthorIconID";
        public static final String STATISTICUPDATETIME = "statisticUpdateTime";
        public static final String OVERALLUPDATETIME = "OverallUpdateTime";
        public static final String VIEWTYPE = "ViewType";

        public static final String CLASSID = "ClassID";
        public static final String CLASSNAME = "ClassName";
        public static final String ExternalSectionName = "ExternalSectionName";
        public static final String ExternalSection = "ExternalSection";
        public static final String OrderWeight = "OrderWeight";
        public static final String ThumbNailUrl = "ThumbNailUrl";
        public static final String Phonenumbers = "Phonenumbers";
        public static final String Emails = "Emails";
        public static final String AudioUrl = "AudioUrl";
        public static final String RemoteUpdated = "RemoteUpdated";
        public static final String BaseUrl = "BaseUrl";
        public static final String bookmarkStatus = "bookmarkStatus";
        public static final String noteKeys = "noteKeys";

        public static final String freeQuotaDate = "freeQuotaDate";


        public static final String WEIGHT = "Weight";
        public static final String CouldSaveImage = "CouldSaveImage";


        // Column list with the given prefix, leaving out the full text and HTML columns
        String getPrefixedColumns(String prefix) {
            // Walks the ROContent.ColumnEnum values in declared order and takes each name from
            // getDBColName. For columns X, FULLTEXT and Y with prefix "a.", the result is
            // "a.X,a.Y". An enum holding only the two skipped columns would give an empty string.
            ROContent.ColumnEnum[] cols = ROContent.ColumnEnum.values();
            String retCols = "";
            for (ROContent.ColumnEnum col : cols) {
                if (col == ROContent.ColumnEnum.FULLTEXT ||
                        col == ROContent.ColumnEnum.CONTENTHTML) {
                    continue;
                }
                // A comma goes before every name except the first, so the result has no leading or
                // trailing comma.
                if (!retCols.equals("")) {
                    retCols = retCols + ",";
                }
                retCols = retCols + prefix + col.getDBColName();
            }
            return retCols;
        }

        /**
         * A null sectionId drops the section filter, so an article mapped to several sections
         * comes back once per mapping. Both branches keep only mappings whose Status equals 1. A
         * null Status fails that comparison, so the IFNULL in the select always yields 1 here.
         */
        public void getBySectionId(String sectionId, int limit, int offset, String orderBy, ICursorHandler handler) {
            StringBuilder sql = new StringBuilder();

            sql.append("SELECT ");
            String columns = getPrefixedColumns("a.");

            if (sectionId == null) {
                sql.append(columns).append(",IFNULL(asm.Status,1) as Status FROM ").append(TABLE_NAME).append(" a, ArticleSectionMapping asm WHERE a.ID = asm.ContentID AND asm.Status = 1 ");
                String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
                sql.append(order);
                sql.append(" LIMIT ? , ?");
                // Only the paging values are bound in this branch, offset first, as LIMIT a, b
                // expects.
                rawQuery(sql.toString(), new String[]{String.valueOf(offset), String.valueOf(limit)}, handler);
            } else {
                // sectionId is bound before offset and limit because its ? comes first in the
                // text.
                sql.append(columns).append(",IFNULL(asm.Status,1) as Status FROM ").append(TABLE_NAME).append(" a, ArticleSectionMapping asm WHERE asm.SectionID = ? AND a.ID = asm.ContentID AND asm.Status = 1 ");
                String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
                sql.append(order);
                sql.append(" LIMIT ? , ?");
                rawQuery(sql.toString(), new String[]{sectionId, String.valueOf(offset), String.valueOf(limit)}, handler);
            }
        }

        /**
         * Runs the same query as getBySectionId without the Status = 1 filter, so mappings with
         * any Status, including null, are returned. The order comes only from orderBy; nothing
         * here sorts by OrderWeight unless the caller asks for it.
         */
        public void getBySectionIdOrderWeight(String sectionId, int limit, int offset, String orderBy, ICursorHandler handler) {
            StringBuilder sql = new StringBuilder();

            sql.append("SELECT ");
            String columns = getPrefixedColumns("a.");

            if (sectionId == null) {
                sql.append(columns).append(",IFNULL(asm.Status,1) as Status FROM ").append(TABLE_NAME).append(" a, ArticleSectionMapping asm WHERE a.ID = asm.ContentID ");
                String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
                sql.append(order);
                sql.append(" LIMIT ? , ?");
                rawQuery(sql.toString(), new String[]{String.valueOf(offset), String.valueOf(limit)}, handler);
            } else {
                sql.append(columns).append(",IFNULL(asm.Status,1) as Status FROM ").append(TABLE_NAME).append(" a, ArticleSectionMapping asm WHERE asm.SectionID = ? AND a.ID = asm.ContentID ");
                String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
                sql.append(order);
                sql.append(" LIMIT ? , ?");
                rawQuery(sql.toString(), new String[]{sectionId, String.valueOf(offset), String.valueOf(limit)}, handler);
            }
        }

        public void getNewerContentsByContent(String sectionId, String contentId, String orderBy, ICursorHandler handler) {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            String columns = getPrefixedColumns("a.");
            // Returns the section's articles whose ID is at or above contentId, including that
            // article itself. contentId is bound as text, but the INTEGER affinity of ID turns a
            // numeric string such as '150' into a number before the comparison. No LIMIT is
            // applied.
            sql.append(columns).append(", IFNULL(asm.Status,1) as Status FROM ").append(TABLE_NAME).append(" a, ArticleSectionMapping asm WHERE asm.SectionID = ? AND a.ID = asm.ContentID AND a.ID >= ? ");
            String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
            sql.append(order);
            rawQuery(sql.toString(), new String[]{sectionId, contentId}, handler);
        }

        /**
         * Sorts by DateTime, so the oldest article of the section is fetched first.
         */
        public void getOldestBySectionId(String sectionId, ICursorHandler handler) {
            getOldestItemBySectionId(sectionId, TABLE_NAME, "ArticleSectionMapping", DATETIME, handler);
        }

        /**
         * Sorts by OverallUpdateTime, a TEXT column, so the comparison is by string.
         */
        public void getOldestOverallUpdBySectionId(String sectionId, ICursorHandler handler) {
            getOldestItemBySectionId(sectionId, TABLE_NAME, "ArticleSectionMapping", OVERALLUPDATETIME, handler);
        }

        public void getOldestByExternalSection(String sectionId, ICursorHandler handler) {
            getOldestItemBySectionIdASC(sectionId, TABLE_NAME, "ArticleSectionMapping", handler);
        }

        /**
         * Yields one row per section the article is mapped to. An article in no section yields
         * none.
         */
        public void getSectionId(String articleId, ICursorHandler handler) {
            rawQuery("SELECT asm.SectionID FROM ArticleSectionMapping asm WHERE asm.ContentID = ? ", new String[]{articleId}, handler);
        }

        public void getByContentId(String id, ICursorHandler handler) {
            OneDbAdapter.this.getById(id, TABLE_NAME, handler);
        }

        public boolean isExists(String id) {
            return isIdExists(TABLE_NAME, ID, id);
        }

        /**
         * Fetches the newest DateTime first. getLastUpdatedBySectionId below runs the same query
         * keyed on UpdateTime.
         */
        public void getLatestDateTimeContentBySectionId(String id, ICursorHandler handler) {
            getLastItemBySectionId(id, TABLE_NAME, "ArticleSectionMapping", DATETIME, handler);
        }

        public void getLastUpdatedBySectionId(String id, ICursorHandler handler) {
            getLastItemBySectionId(id, TABLE_NAME, "ArticleSectionMapping", UPDATETIME, handler);
        }

        /**
         * Keeps articles whose Img is neither null nor empty and sorts newest DateTime first, with
         * ties going to the higher ID. The first fetched row is therefore the section's latest
         * article with an image.
         */
        public void getFirstContentWithImage(String sectionId, ICursorHandler handler) {
            rawQuery("SELECT a.*,IFNULL(asm.Status,1) as Status FROM " + TABLE_NAME + " a, ArticleSectionMapping asm WHERE asm.SectionID = ? AND a.ID = asm.ContentID AND a.Img IS NOT NULL and a.Img <> '' and IFNULL(asm.Status,1) = '1' ORDER BY a.DateTime DESC,a.ID DESC ", new String[]{sectionId}, handler);
        }

        /**
         * Has the same shape as getBySectionIdOrderWeight but selects a.*, so FullText and
         * ContentHtml are included.
         */
        public void getFullBySectionId(String sectionId, int limit, int offset, String orderBy, ICursorHandler handler) {
            StringBuilder sql = new StringBuilder();
            if (sectionId == null) {
                sql.append("SELECT a.*,IFNULL(asm.Status,1) as Status FROM ").append(TABLE_NAME).append(" a, ArticleSectionMapping asm WHERE a.ID = asm.ContentID ");
                String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
                sql.append(order);
                sql.append(" LIMIT ? , ?");
                rawQuery(sql.toString(), new String[]{String.valueOf(offset), String.valueOf(limit)}, handler);
            } else {
                sql.append("SELECT a.*,IFNULL(asm.Status,1) as Status FROM ").append(TABLE_NAME).append(" a, ArticleSectionMapping asm WHERE asm.SectionID = ? AND a.ID = asm.ContentID ");
                String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
                sql.append(order);
                sql.append(" LIMIT ? , ?");
                rawQuery(sql.toString(), new String[]{sectionId, String.valueOf(offset), String.valueOf(limit)}, handler);
            }
        }

        public void getByBookmarks(int limit, int offset, ICursorHandler handler) {
            // Lists bookmarked articles by joining articles to ArticleBookmarks, ordered by the
            // bookmark table's rowid descending. Each row also carries that bookmark's
            // BookmarkStatus and newUpdate. The query does not use ArticleSectionMapping, so
            // bookmarks remain listable after clearArticleCache empties the mappings.
            rawQuery("SELECT asm.rowid, a.*, asm.BookmarkStatus, asm.newUpdate FROM " + TABLE_NAME + " a, ArticleBookmarks asm WHERE a.ID = asm.ContentID ORDER BY asm.rowid DESC LIMIT ? , ?", new String[]{String.valueOf(offset), String.valueOf(limit)}, handler);
        }


        public synchronized long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        public synchronized long update(String contentId, ContentValues values) {
            return updateRow(values, TABLE_NAME, ID, contentId);
        }

        public synchronized long clearCache() {
            return deleteAllRows(TABLE_NAME);
        }

        public long clearCacheWithoutBookmarks() {
            // Deletes every article whose ID does not appear in ArticleBookmarks.ContentID.
            // articles.id and bma.CONTENTID resolve to ID and ContentID because SQLite ignores
            // case in column names.
            return delete(TABLE_NAME, "articles.id NOT IN (SELECT bma.CONTENTID FROM ArticleBookmarks bma)", new String[]{});
        }

        public void getContentsBySectionType(String sectionType, String orderBy, int limit, int offset, ICursorHandler handler) {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            String columns = getPrefixedColumns("a.");
            // Selects articles mapped to any section whose Type equals sectionType, by joining the
            // mapping to a subquery of matching section IDs. An article mapped to two such
            // sections appears twice. sectionType is bound first, then offset, then limit.
            sql.append(columns).append(", IFNULL(asm.Status,1) as Status FROM ").append(TABLE_NAME).append(" a, ArticleSectionMapping asm JOIN (SELECT sectionID FROM sections s WHERE s.Type = ?) AS filterSections WHERE filterSections.sectionID = asm.sectionID AND a.ID = asm.ContentID ");
            String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
            sql.append(order);
            sql.append(" LIMIT ? , ?");
            rawQuery(sql.toString(), new String[]{sectionType, String.valueOf(offset), String.valueOf(limit)}, handler);
        }

        public void getByClassId(String sectionId, String classId, String orderBy, ICursorHandler handler) {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.*,IFNULL(asm.Status,1) as Status FROM ").append(TABLE_NAME).append(" a, ArticleSectionMapping asm WHERE asm.SectionID = ? AND a.ID = asm.ContentID AND a.ClassID = ? ");
            String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
            sql.append(order);
            // The ORDER BY text is built first, but the query runs only when classId is non-empty.
            // With a null or empty classId, the handler is never called.
            if (!TextUtils.isEmpty(classId)) {
                rawQuery(sql.toString(), new String[]{sectionId, classId}, handler);
            }
        }
    }

    public class Replies {
        public static final String TABLE_NAME = "replies";

        public static final String ID = "ID";
        public static final String TITLE = "Title";
        public static final String IMG = "Img";
        public static final String ABSTRACT = "Abstract";
        public static final String FULLTEXT = "FullText";
        public static final String AUTHOR = "Author";
        public static final String TYPE = "Type";
        public static final String DATETIME = "DateTime";
        public static final String IMGDESC = "ImgDesc";
        public static final String ISSUENO = "IssueNo";
        public static final String UPDATETIME = "UpdateTime";
        public static final String CONTENTHTML = "ContentHtml";
        public static final String CONTENTIMG = "ContentImg";
        public static final String THUMBNAILIMG = "ThumbNailImg";
        public static final String ISREAD = "IsRead";
        public static final String SUBTITLE = "Subtitle";
        public static final String LINKURL = "LinkUrl";
        public static final String SECTIONSOURCE = "SectionSource";
        public static final String CONTENTPREVIEW = "ContentPreview";
        public static final String LIKES = "Likes";
        public static final String STATUS = "Status";
        public static final String ARTICLEID = "ArticleID";
        public static final String LIKEDBYME = "LikedByMe";
        public static final String PUBLISHERID = "PublisherID";
        public static final String AUTHORICONID = "AuthorIconID";
        public static final String STATISTICUPDATETIME = "statisticUpdateTime";
        public static final String OVERALLUPDATETIME = "OverallUpdateTime";

        public void getByArticleId(String articleId, int limit, int offset, String orderBy, ICursorHandler handler) {
            StringBuilder sql = new StringBuilder();

            // A null articleId runs nothing. Replies carry their own Status column, so no mapping
            // table is joined, and a null Status is reported as 1.
            if (articleId != null) {
                sql.append("SELECT a.*,IFNULL(a.Status,1) as Status FROM ").append(TABLE_NAME).append(" a WHERE a.ArticleID = ? ");
                String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
                sql.append(order);
                sql.append(" LIMIT ? , ?");
                rawQuery(sql.toString(), new String[]{articleId, String.valueOf(offset), String.valueOf(limit)}, handler);
            }
        }

        public void getOldesReplyByArticleId(String articleId, ICursorHandler handler) {
            // Returns all replies of the article sorted by DateTime ascending, so the oldest reply
            // is fetched first. No limit is applied.
            getItemsByConstraint(TABLE_NAME, ARTICLEID, articleId, DATETIME, handler);
        }

        /**
         * Returns the article's replies whose ID is at or above contentId, including that reply.
         * ID is INTEGER, so a numeric contentId string compares as a number.
         */
        public void getNewerContentsByContent(String articleId, String contentId, String orderBy, ICursorHandler handler) {
            StringBuilder sql = new StringBuilder();
            String columns = "a.*";
            sql.append("SELECT ").append(columns).append(", IFNULL(a.Status,1) as Status FROM ").append(TABLE_NAME).append(" a WHERE a.ArticleID = ? AND a.ID >= ? ");
            String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
            sql.append(order);
            rawQuery(sql.toString(), new String[]{articleId, contentId}, handler);
        }

        public void getByContentId(String id, ICursorHandler handler) {
            OneDbAdapter.this.getById(id, TABLE_NAME, handler);
        }

        public boolean isExists(String id) {
            return isIdExists(TABLE_NAME, ID, id);
        }

        public synchronized long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        public synchronized long update(String contentId, ContentValues values) {
            return updateRow(values, TABLE_NAME, ID, contentId);
        }

        public synchronized long clearCache() {
            return deleteAllRows(TABLE_NAME);
        }

    }

    /**
     * Mirrors the Articles query shapes against messages joined to MessageSectionMapping. Inserts
     * and updates match on ID.
     */
    public class Messages2 {
        public static final String TABLE_NAME = "messages";

        public static final String SECTIONID = "SectionID";
        public static final String ID = "ID";
        public static final String TITLE = "Title";
        public static final String SUBTITLE = "Subtitle";
        public static final String IMG = "Img";
        public static final String THUMBNAILIMG = "ThumbNailImg";
        public static final String ABSTRACT = "Abstract";
        public static final String CONTENTHTML = "ContentHtml";
        public static final String CONTENTIMG = "ContentImg";
        public static final String FULLTEXT = "FullText";
        public static final String AUTHOR = "Author";
        public static final String TYPE = "Type";
        public static final String DATETIME = "DateTime";
        public static final String UPDATETIME = "UpdateTime";
        public static final String IMGDESC = "ImgDesc";
        public static final String ISSUENO = "IssueNo";
        public static final String SECTIONSOURCE = "SectionSource";
        public static final String LINKURL = "LinkUrl";
        public static final String ISREAD = "IsRead";
        public static final String CONTENTPREVIEW = "ContentPreview";
        public static final String LIKES = "Likes";
        public static final String ISLIKEBYME = "IsLikeByMe";
        public static final String REPLIES = "Replies";
        public static final String PUBLISHERID = "PublisherID";
        public static final String AUTHORICONID = "AuthorIconID";

        /**
         * Unlike Articles.getBySectionId, there is no Status filter and a.* is selected, so every
         * column and every mapping status come back.
         */
        public void getBySectionId(String sectionId, int limit, int offset, String orderBy, ICursorHandler handler) {
            StringBuilder sql = new StringBuilder();

            if (sectionId == null) {
                sql.append("SELECT a.*,IFNULL(asm.Status,1) as Status FROM ").append(TABLE_NAME).append(" a, MessageSectionMapping asm WHERE a.ID = asm.ContentID ");
                String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
                sql.append(order);
                sql.append(" LIMIT ? , ?");
                rawQuery(sql.toString(), new String[]{String.valueOf(offset), String.valueOf(limit)}, handler);
            } else {
                sql.append("SELECT a.*,IFNULL(asm.Status,1) as Status FROM ").append(TABLE_NAME).append(" a, MessageSectionMapping asm WHERE asm.SectionID = ? AND a.ID = asm.ContentID ");
                String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
                sql.append(order);
                sql.append(" LIMIT ? , ?");
                rawQuery(sql.toString(), new String[]{sectionId, String.valueOf(offset), String.valueOf(limit)}, handler);
            }
        }

        public void getNewerContentsByContent(String sectionId, String contentId, String orderBy, ICursorHandler handler) {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.*, IFNULL(asm.Status,1) as Status FROM ").append(TABLE_NAME).append(" a, MessageSectionMapping asm WHERE asm.SectionID = ? AND a.ID = asm.ContentID AND a.ID >= ? ");
            String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
            sql.append(order);
            rawQuery(sql.toString(), new String[]{sectionId, contentId}, handler);
        }

        public void getOldestBySectionId(String sectionId, ICursorHandler handler) {
            getOldestItemBySectionId(sectionId, TABLE_NAME, "MessageSectionMapping", DATETIME, handler);
        }

        public void getSectionId(String messageId, ICursorHandler handler) {
            rawQuery("SELECT asm.SectionID FROM MessageSectionMapping asm WHERE asm.ContentID = ? ", new String[]{messageId}, handler);
        }

        public void getByContentId(String id, ICursorHandler handler) {
            OneDbAdapter.this.getById(id, TABLE_NAME, handler);
        }

        public boolean isExists(String id) {
            return isIdExists(TABLE_NAME, ID, id);
        }

        public void getLatestDateTimeMessageBySectionId(String id, ICursorHandler handler) {
            getLastItemBySectionId(id, TABLE_NAME, "MessageSectionMapping", DATETIME, handler);
        }

        public void getLastUpdatedBySectionId(String id, ICursorHandler handler) {
            getLastItemBySectionId(id, TABLE_NAME, "MessageSectionMapping", UPDATETIME, handler);
        }

        public void getFirstContentWithImage(String sectionId, ICursorHandler handler) {
            // Unlike the Articles version, this query does not look at the mapping Status.
            rawQuery("SELECT a.*,IFNULL(asm.Status,1) as Status FROM " + TABLE_NAME + " a, MessageSectionMapping asm WHERE asm.SectionID = ? AND a.ID = asm.ContentID AND a.Img IS NOT NULL and a.Img <> '' ORDER BY a.DateTime DESC,a.ID DESC ", new String[]{sectionId}, handler);
        }

        public synchronized long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        public synchronized long update(String contentId, ContentValues values) {
            return updateRow(values, TABLE_NAME, ID, contentId);
        }

        public synchronized long clearCache() {
            return deleteAllRows(TABLE_NAME);
        }

        /**
         * sectionType is bound first, then offset, then limit, matching the order of the ? marks.
         */
        public void getContentsBySectionType(String sectionType, String orderBy, int limit, int offset, ICursorHandler handler) {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            String columns = "a.*";
            sql.append(columns).append(", IFNULL(asm.Status,1) as Status FROM ").append(TABLE_NAME).append(" a, MessageSectionMapping asm JOIN (SELECT sectionID FROM sections s WHERE s.Type = ?) AS filterSections WHERE filterSections.sectionID = asm.sectionID AND a.ID = asm.ContentID ");
            String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
            sql.append(order);
            sql.append(" LIMIT ? , ?");
            rawQuery(sql.toString(), new String[]{sectionType, String.valueOf(offset), String.valueOf(limit)}, handler);
        }
    }

    /**
     * Bookmarks are identified by ContentID. From the version-94 step on, that column is the
     * primary key.
     */
    public class ArticleBookmarks {

        public static final String TABLE_NAME = "ArticleBookmarks";
        public static final String SECTIONID = "SectionID";
        public static final String CONTENTID = "ContentID";
        public static final String BOOKMARKSTATUS = "BookmarkStatus";
        public static final String DATETIME = "DateTime";
        public static final String NEWUPDATE = "newUpdate";

        /**
         * Returns every column of the bookmark for one ContentID. An empty result means the
         * article is not bookmarked.
         */
        public synchronized void getBookmarkContent(String id, ICursorHandler handler) {
            rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE CONTENTID = ?", new String[]{id}, handler);
        }

        public synchronized void getBookmarkMappingList(String bookMarkStatus, ICursorHandler handler) {
            // Null or empty status returns every bookmark. Otherwise only rows whose
            // BookmarkStatus equals it as text are returned.
            if (TextUtils.isEmpty(bookMarkStatus)) {
                rawQuery("SELECT * FROM " + TABLE_NAME, null, handler);
            } else {
                rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE BOOKMARKSTATUS = ?", new String[]{bookMarkStatus}, handler);
            }
        }

        public synchronized String contentStatus(String id) {
            final ThreadLocal<String> content = new ThreadLocal<String>();
            rawQuery("SELECT " + BOOKMARKSTATUS + " FROM " + TABLE_NAME + " WHERE CONTENTID = ?", new String[]{id}, new ICursorHandler() {

                @Override
                public boolean fetch(Cursor cursor) {
                    // Column 0 is the only selected column, BookmarkStatus. The holder is never
                    // preset, so content with no bookmark returns null.
                    content.set(cursor.getString(0));
                    return false;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });
            return content.get();
        }

        public boolean isExists(String id) {
            return isIdExists(TABLE_NAME, "CONTENTID", id);
        }

        public synchronized long insert(ContentValues values) {

            // A ContentID that is already bookmarked returns -2 and nothing is written. ContentID
            // must be a String in values, or the cast fails.
            if (!isExists((String) values.get(CONTENTID))) {
                // DateTime is always overwritten with the current local time in yyyy-MM-dd
                // HH:mm:ss form, whatever the caller put in values. Because every field is
                // zero-padded and the hour uses 24-hour form, string order matches time order.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String nowDate = dateFormat.format(new Date());
                values.put(ArticleBookmarks.DATETIME, nowDate);
                return OneDbAdapter.this.insert(TABLE_NAME, null, values);
            }
            return -2;
        }

        public synchronized long update(String contentId, ContentValues values) {
            return updateRow(values, TABLE_NAME, CONTENTID, contentId);

        }

        public synchronized long clearCache() {
            return deleteAllRows(TABLE_NAME);
        }

        /**
         * Deletes by ContentID, whatever the parameter name suggests.
         */
        public synchronized long delete(String mapid) {
            return OneDbAdapter.this.delete(TABLE_NAME, CONTENTID + "=?", new String[]{mapid});
        }
    }

    public long deleteClipBoard(int clipboardId) {
        // Removes the clipboard's channel rows of type 2 first, then the clipboard row itself.
        // Only the clipboard delete count is returned. ClipBoardContents entries are left alone;
        // deleteContentByClipboard removes those.
        new Channels().deleteClipBoard(clipboardId);

        return new Clipboards().delete(clipboardId);
    }

    public long deleteSection(int SectionId) {
        // Follows the same two-step removal for a section: channel rows of type 1 first, then the
        // sections row matched by SectionID.
        new Channels().deleteSection(SectionId);

        return new Sections().delete(SectionId);
    }

    public long ReceiveArticlesDelete(String recieveArticlesId) {
        return new ReceiveArticles().delete(recieveArticlesId);
    }

    public long ReceiveArticlesClear() {
        return new ReceiveArticles().cleartable();
    }

    public void getClipBoards(ICursorHandler handler) {
        new Clipboards().getAll(handler);
    }

    public void getClipBoardById(int id, ICursorHandler handler) {
        new Clipboards().getById(id, handler);
    }

    public int getClipboardOwner(long clipboardId) {
        return new Clipboards().getOwner(clipboardId);
    }

    public Date getClipboardLastUpdate(String clipboardId) {
        // LastUpdate is expected as 14 digits in yyyyMMddHHmmss form. Null or empty text gives
        // null. A non-numeric clipboardId, or text the pattern cannot parse, is caught and printed
        // and also yields null, so a caller cannot tell a parse failure from a missing value.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            String lastUpdate = new Clipboards().getLastUpdate(Long.parseLong(clipboardId));
            if (lastUpdate != null && !lastUpdate.equals("")) {
                return format.parse(lastUpdate);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void getAllChannels(ICursorHandler handler) {
        new Channels().getAllBySort(handler);
    }

    /**
     * getAllSections and getSections below run the identical Sections.getAll query.
     */
    public void getAllSections(ICursorHandler handler) {
        new Sections().getAll(handler);
    }

    public void getSections(ICursorHandler handler) {
        new Sections().getAll(handler);
    }

    public void getAllSectionsDesc(ICursorHandler handler) {
        new Sections().getAllDesc(handler);
    }

    public void getAllSectionsDesc(Integer isActive, ICursorHandler handler) {
        new Sections().getAllDesc(isActive, handler);
    }

    public Date getSectionLastUpdate(String sectionId) {
        // Parses the section's LastUpdate with the same rules as getClipboardLastUpdate.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            String lastUpdate = new Sections().getLastUpdate(Long.parseLong(sectionId));
            if (lastUpdate != null && !lastUpdate.equals("")) {
                return format.parse(lastUpdate);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void getReceiveArticleslist(int limit, int offset, ICursorHandler handler) {
        new ReceiveArticles().getReceiveArticleslist(limit, offset, handler);
    }

    public long update(String tableName, ContentValues values, String cid) {
        try {
            // Picks the wrapper whose TABLE_NAME equals tableName exactly. compareTo returning 0
            // is a case-sensitive test, so 'Articles' matches nothing. cid becomes that wrapper's
            // key: LayoutID for layouts, RowID for items, SectionID for sections, ClipboardID for
            // clipboards, row_id for channels, ContentID for contents, ReceiveArticles and
            // bookmarks, ID for Nodes, articles, replies and MaterialImages, and Key for
            // Preference.
            if (tableName.compareTo(Layouts.TABLE_NAME) == 0) {
                return new Layouts().update(cid, values);
            } else if (tableName.compareTo(LayoutItems.TABLE_NAME) == 0) {
                return new LayoutItems().update(cid, values);
            } else if (tableName.compareTo(Sections.TABLE_NAME) == 0) {
                return new Sections().update(cid, values);
            } else if (tableName.compareTo(Clipboards.TABLE_NAME) == 0) {
                return new Clipboards().update(cid, values);
            } else if (tableName.compareTo(Nodes.TABLE_NAME) == 0) {
                return new Nodes().update(cid, values);
            } else if (tableName.compareTo(Channels.TABLE_NAME) == 0) {
                return new Channels().update(cid, values);
            } else if (tableName.compareTo(Contents.TABLE_NAME) == 0) {
                return new Contents().update(cid, values);
            } else if (tableName.compareTo(Articles.TABLE_NAME) == 0) {
                return new Articles().update(cid, values);
            } else if (tableName.compareTo(Replies.TABLE_NAME) == 0) {
                return new Replies().update(cid, values);
            } else if (tableName.compareTo(MaterialImages.TABLE_NAME) == 0) {
                return new MaterialImages().update(cid, values);
            } else if (tableName.compareTo(ArticleBookmarks.TABLE_NAME) == 0) {
                return new ArticleBookmarks().update(cid, values);
            } else if (tableName.compareTo(ReceiveArticles.TABLE_NAME) == 0) {
                return new ReceiveArticles().update(cid, values);
            } else if (tableName.compareTo(Preference.TABLE_NAME) == 0) {
                return new Preference().update(cid, values);
            }
        } catch (Exception e) {
            // Any exception from the update is printed, and the method falls through to 0, the
            // same result as an unknown table name.
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Only ArticleSectionMapping accepts this two-key form. Any other table name, or any
     * exception, returns 0, and the exception is dropped without logging.
     */
    public long update(String tableName, ContentValues values, String contentId, String sectionId) {
        try {
            if (tableName.compareTo(ArticleSectionMapping.TABLE_NAME) == 0) {
                return new ArticleSectionMapping().update(contentId, sectionId, values);
            }
        } catch (Exception e) {
        }

        return 0;
    }

    // ---- Content ----
    public class Contents {
        /**
         * Rows are addressed by the text ContentID through the ID constant, while RowID is the
         * primary key.
         */
        public static final String TABLE_NAME = "contents";
        public final String[] FIELDS = new String[]{ROW_ID, ID, UUID, CONTENT, MARKS, MODIFIED};
        public static final String ROW_ID = "RowID";
        public static final String ID = "ContentID";
        public static final String CONTENT = "Content";
        public static final String UUID = "uuid";
        public static final String MARKS = "Marks";
        public static final String HAS_IMAGE = "HasImage";
        public static final String MODIFIED = "ModifiedDate";

        public long delete(long id) {
            return deleteRow(TABLE_NAME, ID, id);
        }

        /**
         * Returns true once any row with this ContentID is fetched, and false when none exists or
         * the query errors.
         */
        public boolean Exists(String id) {
            final ThreadLocal<Boolean> exist = new ThreadLocal<Boolean>();
            exist.set(false);
            query(TABLE_NAME, FIELDS, ID + "=?", new String[]{id}, null, null, ID + " asc", new ICursorHandler() {
                @Override
                public boolean fetch(Cursor cursor) {
                    exist.set(true);
                    return true;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });
            return exist.get();
        }


        public void getAll(ICursorHandler handler) {
            getAllSortAsc(TABLE_NAME, FIELDS, ID, handler);
        }

        /**
         * Both overloads use getByRowId rather than filtering on ContentID.
         */
        public void getById(int id, ICursorHandler handler) {
            OneDbAdapter.this.getByRowId(id, TABLE_NAME, handler);
        }

        public void getById(String contentId, ICursorHandler handler) {
            OneDbAdapter.this.getByRowId(contentId, TABLE_NAME, handler);
        }

        public long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        public long update(String contentId, ContentValues values) {
            return updateRow(values, TABLE_NAME, ID, contentId);
        }

        /**
         * Returns the RowID of the content with this ContentID, or the preset 0 when none exists.
         */
        public int getRowId(String contentId) {
            final ThreadLocal<Integer> rowId = new ThreadLocal<Integer>();
            rowId.set(0);
            query(TABLE_NAME, FIELDS, ID + "=?", new String[]{contentId}, null, null, ID + " asc", new ICursorHandler() {
                @Override
                public boolean fetch(Cursor cursor) {
                    rowId.set(cursor.getInt(cursor.getColumnIndex(ROW_ID)));
                    return false;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });
            return rowId.get();
        }

        /**
         * Whatever the parameter name says, the long is converted to text and matched against
         * ContentID, not RowID. The outer updateHighlight takes the same two arguments in the
         * opposite order.
         */
        public long updateHighlight(long rowId, ContentValues values) {
            return updatedb(TABLE_NAME, values, ID + "=?", new String[]{Long.toString(rowId)});
        }

        public String getHighlight(String contentId) {
            final ThreadLocal<String> highlight = new ThreadLocal<String>();
            // The empty-string preset means a missing row returns "" rather than null. A row whose
            // Marks column is null still sets null.
            highlight.set("");
            query(TABLE_NAME, FIELDS, ID + "=?", new String[]{contentId}, null, null, ID + " asc", new ICursorHandler() {
                @Override
                public boolean fetch(Cursor cursor) {
                    highlight.set(cursor.getString(cursor.getColumnIndex(MARKS)));
                    return true;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });
            return highlight.get();
        }

        /**
         * Selects content rows flagged HasImage = 1 whose uuid is still empty, sorted by
         * ContentID.
         */
        public void getImageUnload(ICursorHandler handler) {
            query(TABLE_NAME, FIELDS, HAS_IMAGE + "=1 and " + UUID + "=''", null, null, null, ID + " asc", handler);
        }
    }
    // ---- Content ----

    public long updateHighlight(ContentValues values, long rowId) {
        return new Contents().updateHighlight(rowId, values);

    }

    public String getHighlight(String contentId) {
        return new Contents().getHighlight(contentId);
    }

    public boolean ContentExists(String contentId) {
        return new Contents().Exists(contentId);
    }

    public void getImageUnload(ICursorHandler handler) {
        new Contents().getImageUnload(handler);
    }

    public void getContentsBySectionType(String sectionType, String orderBy, int limit, int offset, ICursorHandler handler) {
        new Articles().getContentsBySectionType(sectionType, orderBy, limit, offset, handler);
    }

    public List<String> getExtProductListBySectionID(long sectionId) {
        return new SectionProducts().getBySectionId(sectionId);
    }

    public boolean SectionProductExists(long sectionId, String extProductId) {
        return new SectionProducts().isExists(sectionId, extProductId);
    }

    public void getContentById(String contentId, ICursorHandler handler) {
        new Articles().getByContentId(contentId, handler);
    }

    public void getContentsByClipboard(String clipboardId, int limit, boolean forward, int offset, ICursorHandler handler) {
        new ClipBoardContents().getByClipboardId(clipboardId, limit, forward, offset, handler);
    }

    public void getContentsBySection(String sectionId, int limit, boolean forward, int offset, ICursorHandler handler) {
        new SectionContents().getBySectionId(sectionId, limit, forward, offset, handler);
    }

    public void getContentsByClassId(String sectionId, String classId, String orderBy, ICursorHandler handler) {
        new Articles().getByClassId(sectionId, classId, orderBy, handler);
    }

    // ---- Source ----
    public class Nodes {
        /**
         * ParentID points at another node's ID. The helpers below filter children by Promo and
         * treat rows whose Type is the literal 'Type' as a separate group.
         */
        public static final String TABLE_NAME = "Nodes";
        public final String[] FIELDS = new String[]{ROW_ID, ID, NAME, PARENT, TYPE, IMAGE, PROMO, MODIFIED};
        public static final String ROW_ID = "RowID";
        public static final String ID = "ID";
        public static final String NAME = "Name";
        public static final String PARENT = "ParentID";
        public static final String TYPE = "Type";
        public static final String IMAGE = "Image";
        public static final String PROMO = "Promo";
        public static final String MODIFIED = "ModifiedDate";

        public static final String TYPE_TYPE = "Type";
        public static final String TYPE_CATEGORY = "Category";
        public static final String TYPE_SOURCE = "Source";

        public synchronized long delete(long id) {
            return deleteRow(TABLE_NAME, ID, id);
        }

        public synchronized long clearCache() {
            return deleteAllRows(TABLE_NAME);
        }

        public void getAll(ICursorHandler handler) {
            new OneDbAdapter(null).getAllSortAsc(TABLE_NAME, FIELDS, ID, handler);
        }

        public void getById(long id, ICursorHandler handler) {
            OneDbAdapter.this.getById(id, TABLE_NAME, handler);
        }

        /**
         * Returns children of sourceId with Promo = 1, in ID order.
         */
        public void getPromos(long sourceId, ICursorHandler handler) {
            query(TABLE_NAME, FIELDS, PARENT + "=? AND " + PROMO + "=1", new String[]{String.valueOf(sourceId)}, null, null, ID + " asc", handler);
        }

        /**
         * Returns children of sourceId with Promo = 0. Rows with a null Promo match neither this
         * query nor getPromos.
         */
        public void getSources(long sourceId, ICursorHandler handler) {
            query(TABLE_NAME, FIELDS, PARENT + "=? AND " + PROMO + "=0", new String[]{String.valueOf(sourceId)}, null, null, ID + " asc", handler);
        }

        public void getSourcesByName(String name, ICursorHandler handler) {
            // Matches every node whose Type is not 'Type' and whose Name contains name. The
            // surrounding % signs make this a substring match, and a % or _ inside name also acts
            // as a wildcard. SQLite's LIKE ignores case for ASCII letters.
            query(TABLE_NAME, FIELDS, TYPE + "<>? AND " + NAME + " LIKE ?", new String[]{TYPE_TYPE, "%" + name + "%"}, null, null, ID + " asc", handler);
        }

        public void getAllTypes(ICursorHandler handler) {
            query(TABLE_NAME, FIELDS, TYPE + "=?", new String[]{TYPE_TYPE}, null, null, ID + " asc", handler);
        }

        public void getAllPromos(ICursorHandler handler) {
            // Returns every promo node, whatever its parent.
            query(TABLE_NAME, FIELDS, PROMO + "=1", new String[]{}, null, null, ID + " asc", handler);
        }

        public boolean isExists(long RowID) {
            return isRowExists(TABLE_NAME, FIELDS, ID, RowID, null, null, ID);
        }

        public synchronized long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        public synchronized long update(String sourceId, ContentValues values) {
            return updateRow(values, TABLE_NAME, ID, sourceId);
        }

        /**
         * Returns the node's Name, or an empty string when the ID is unknown. getImageById below
         * follows the same pattern for Image.
         */
        public String getNameById(String nodeId) {
            final ThreadLocal<String> nodeName = new ThreadLocal<String>();
            nodeName.set("");
            query(TABLE_NAME, FIELDS, ID + "= ?", new String[]{nodeId}, null, null, ID + " asc", new ICursorHandler() {
                @Override
                public boolean fetch(Cursor cursor) {
                    nodeName.set(cursor.getString(cursor.getColumnIndex(NAME)));
                    return true;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });
            return nodeName.get();
        }

        public String getImageById(String nodeId) {
            final ThreadLocal<String> nodeImage = new ThreadLocal<String>();
            nodeImage.set("");
            query(TABLE_NAME, FIELDS, ID + "= ?", new String[]{nodeId}, null, null, ID + " asc", new ICursorHandler() {
                @Override
                public boolean fetch(Cursor cursor) {
                    nodeImage.set(cursor.getString(cursor.getColumnIndex(IMAGE)));
                    return true;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });
            return nodeImage.get();
        }
    }


    // ---- Source ----

    public void deleteContentBySection(long id) {
        new SectionContents().deleteBySection(id);
    }

    public void deleteContentByClipboard(long id) {
        new ClipBoardContents().deleteByClipboard(id);
    }

    public void deleteClipboardContent(long clipboardId, String contentId) {
        new ClipBoardContents().deleteContent(clipboardId, contentId);
    }

    public void getClipBoardImageUnload(String clipboardId, ICursorHandler handler) {
        StringBuilder sql = new StringBuilder();
        // Lists full contents rows for a clipboard that are flagged HasImage = 1 but still have an
        // empty uuid. The inner join drops clipboard entries with no contents row. Rows come in
        // ClipBoardContents.row_id order.
        sql.append("select contents.* from ClipBoardContents inner join contents on ClipBoardContents.ContentID=contents.ContentID");
        sql.append(" where ");
        sql.append(ClipBoardContents.TABLE_NAME).append(".").append(ClipBoardContents.CLIPBOARD_ID).append("=? and ");
        sql.append(Contents.TABLE_NAME).append(".").append(Contents.HAS_IMAGE).append("=1 and ");
        sql.append(Contents.TABLE_NAME).append(".").append(Contents.UUID).append("='' order by ");
        sql.append(ClipBoardContents.TABLE_NAME).append(".").append(ClipBoardContents.ROW_ID);
        rawQuery(sql.toString(), new String[]{clipboardId}, handler);
    }

    public String[] getClipBoardUnloadContenIds(String clipboardId, final int maxCount) {
        final List<String> contentIds = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        // The left join keeps every clipboard entry, and the contents.ContentID IS NULL test then
        // keeps only the IDs that have no row in contents.
        sql.append("select ClipBoardContents.ContentID from ClipBoardContents left join contents on ClipBoardContents.ContentID=contents.ContentID");
        sql.append(" where ");
        sql.append(ClipBoardContents.TABLE_NAME).append(".").append(ClipBoardContents.CLIPBOARD_ID).append("=? and ");
        sql.append(Contents.TABLE_NAME).append(".").append(Contents.ID).append(" is null order by ");
        sql.append(ClipBoardContents.TABLE_NAME).append(".").append(ClipBoardContents.ROW_ID);
        rawQuery(sql.toString(), new String[]{clipboardId}, new ICursorHandler() {
            @Override
            public boolean fetch(Cursor cursor) {
                // IDs are added only while fewer than maxCount are held, so the array never grows
                // past maxCount, and maxCount 0 or below gives an empty array. For example,
                // maxCount 3 over five unmatched entries keeps the first three by row_id.
                if (contentIds.size() < maxCount) {
                    contentIds.add(cursor.getString(cursor.getColumnIndex(ClipBoardContents.CONTENT_ID)));
                    return false;
                }
                return true;
            }

            @Override
            public boolean onError(Exception e) {
                return false;
            }
        });
        return contentIds.toArray(new String[0]);
    }

    public void getSectionImageUnload(String sectionId, ICursorHandler handler) {
        StringBuilder sql = new StringBuilder();
        // Section counterpart of getClipBoardImageUnload, keyed on SectionContents.SectionID and
        // ordered by its row_id.
        sql.append("select contents.* from SectionContents inner join contents on SectionContents.ContentID=contents.ContentID");
        sql.append(" where ");
        sql.append(SectionContents.TABLE_NAME).append(".").append(SectionContents.SECTION_ID).append("=? and ");
        sql.append(Contents.TABLE_NAME).append(".").append(Contents.HAS_IMAGE).append("=1 and ");
        sql.append(Contents.TABLE_NAME).append(".").append(Contents.UUID).append("='' order by ");
        sql.append(SectionContents.TABLE_NAME).append(".").append(SectionContents.ROW_ID);
        rawQuery(sql.toString(), new String[]{sectionId}, handler);
    }

    public String[] getSectionUnloadContenIds(String sectionId, final int maxCount) {
        final List<String> contentIds = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        // Section counterpart of getClipBoardUnloadContenIds: it collects listed ContentIDs that
        // have no contents row, capped at maxCount.
        sql.append("select SectionContents.ContentID from SectionContents left join contents on SectionContents.ContentID=contents.ContentID");
        sql.append(" where ");
        sql.append(SectionContents.TABLE_NAME).append(".").append(SectionContents.SECTION_ID).append("=? and ");
        sql.append(Contents.TABLE_NAME).append(".").append(Contents.ID).append(" is null order by ");
        sql.append(SectionContents.TABLE_NAME).append(".").append(SectionContents.ROW_ID);
        rawQuery(sql.toString(), new String[]{sectionId}, new ICursorHandler() {
            @Override
            public boolean fetch(Cursor cursor) {
                if (contentIds.size() < maxCount) {
                    contentIds.add(cursor.getString(cursor.getColumnIndex(SectionContents.CONTENT_ID)));
                    return false;
                }
                return true;
            }

            @Override
            public boolean onError(Exception e) {
                return false;
            }
        });
        return contentIds.toArray(new String[0]);
    }


    /**
     * Links a SectionID to ContentIDs in the contents table, one row per link, ordered by row_id.
     */
    public class SectionContents {
        public static final String TABLE_NAME = "SectionContents";
        public final String[] FIELDS = new String[]{ROW_ID, SECTION_ID, CONTENT_ID};
        public static final String ROW_ID = "row_id";
        public static final String SECTION_ID = "SectionID";
        public static final String CONTENT_ID = "ContentID";

        public long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        public synchronized void deleteBySection(long sectionId) {
            delete(TABLE_NAME, SECTION_ID + "=?", new String[]{String.valueOf(sectionId)});
        }

        public void getBySectionId(String sectionId, int limit, boolean forward, int offset, ICursorHandler handler) {
            StringBuilder sql = new StringBuilder();

            sql.append("select ");
            sql.append(TABLE_NAME);
            sql.append(".");
            sql.append("*");
            sql.append(" from ");
            sql.append(TABLE_NAME);
            sql.append(" ").append("left join").append(" ");
            sql.append(Contents.TABLE_NAME);
            sql.append(" on ");
            sql.append(TABLE_NAME).append(".").append(CONTENT_ID).append("=").append(Contents.TABLE_NAME).append(".").append(Contents.ID);
            sql.append(" where ");
            sql.append(TABLE_NAME).append(".").append(SECTION_ID).append("=?");
            sql.append(" order by ").append(TABLE_NAME).append(".").append(ROW_ID);
            sql.append(" asc");
            // Here LIMIT ? OFFSET ? takes the count first, so limit is bound before offset, the
            // reverse of the LIMIT a, b queries elsewhere. Only SectionContents columns are
            // selected.
            sql.append(" LIMIT ? OFFSET ?");
            rawQuery(sql.toString(), new String[]{sectionId, String.valueOf(limit), String.valueOf(offset)}, handler);
        }

        /**
         * Counts the section's entries whose contents row has non-empty Content. Entries with no
         * contents row, an empty Content or a null Content are left out, since null <> '' is not
         * true. With five entries of which three have stored text, the result is 3, while
         * getContentIdCount gives 5.
         */
        public int getContentCount(long sectionId) {
            final ThreadLocal<Integer> count = new ThreadLocal<Integer>();
            count.set(0);

            StringBuilder sql = new StringBuilder();
            sql.append("select ");
            sql.append("COUNT(*)");
            sql.append(" from ");
            sql.append(TABLE_NAME);
            sql.append(" ").append("inner join").append(" ");
            sql.append(Contents.TABLE_NAME);
            sql.append(" on ");
            sql.append(TABLE_NAME).append(".").append(CONTENT_ID).append("=").append(Contents.TABLE_NAME).append(".").append(Contents.ID);
            sql.append(" where ");
            sql.append(Contents.TABLE_NAME).append(".").append(Contents.CONTENT).append("<>'' and ").append(TABLE_NAME).append(".");
            sql.append(SECTION_ID).append("=?");

            rawQuery(sql.toString(), new String[]{String.valueOf(sectionId)}, new ICursorHandler() {
                @Override
                public boolean fetch(Cursor cursor) {
                    count.set(cursor.getInt(0));
                    return false;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });

            return count.get();
        }

        /**
         * Counts every entry for the section, whether or not its content exists, and returns the
         * preset 0 when the section has none.
         */
        public int getContentIdCount(long sectionId) {
            final ThreadLocal<Integer> count = new ThreadLocal<Integer>();
            count.set(0);

            StringBuilder sql = new StringBuilder();
            sql.append("select ");
            sql.append("COUNT(*)");
            sql.append(" from ");
            sql.append(TABLE_NAME);
            sql.append(" where ");
            sql.append(TABLE_NAME).append(".").append(SECTION_ID).append("=?");

            rawQuery(sql.toString(), new String[]{String.valueOf(sectionId)}, new ICursorHandler() {
                @Override
                public boolean fetch(Cursor cursor) {
                    count.set(cursor.getInt(0));
                    return false;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });

            return count.get();
        }

    }

    /**
     * Clipboard counterpart of SectionContents, with the same counting and paging rules keyed on
     * ClipBoardID.
     */
    public class ClipBoardContents {
        public static final String TABLE_NAME = "ClipBoardContents";
        public final String[] FIELDS = new String[]{ROW_ID, CLIPBOARD_ID, CONTENT_ID};
        public static final String ROW_ID = "row_id";
        public static final String CLIPBOARD_ID = "ClipBoardID";
        public static final String CONTENT_ID = "ContentID";

        public synchronized long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        public synchronized void deleteByClipboard(long clipboardId) {
            delete(TABLE_NAME, CLIPBOARD_ID + "=?", new String[]{String.valueOf(clipboardId)});
        }

        public int getContentCount(long clipboardId) {
            final ThreadLocal<Integer> count = new ThreadLocal<Integer>();
            count.set(0);

            StringBuilder sql = new StringBuilder();
            sql.append("select ");
            sql.append("COUNT(*)");
            sql.append(" from ");
            sql.append(TABLE_NAME);
            sql.append(" ").append("inner join").append(" ");
            sql.append(Contents.TABLE_NAME);
            sql.append(" on ");
            sql.append(TABLE_NAME).append(".").append(CONTENT_ID).append("=").append(Contents.TABLE_NAME).append(".").append(Contents.ID);
            sql.append(" where ");
            sql.append(Contents.TABLE_NAME).append(".").append(Contents.CONTENT).append("<>'' and ").append(TABLE_NAME).append(".");
            sql.append(CLIPBOARD_ID).append("=?");

            rawQuery(sql.toString(), new String[]{String.valueOf(clipboardId)}, new ICursorHandler() {
                @Override
                public boolean fetch(Cursor cursor) {
                    count.set(cursor.getInt(0));
                    return false;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });

            return count.get();
        }

        public int getContentIdCount(long clipboardId) {
            final ThreadLocal<Integer> count = new ThreadLocal<Integer>();
            count.set(0);

            StringBuilder sql = new StringBuilder();
            sql.append("select ");
            sql.append("COUNT(*)");
            sql.append(" from ");
            sql.append(TABLE_NAME);
            sql.append(" where ");
            sql.append(TABLE_NAME).append(".").append(CLIPBOARD_ID).append("=?");

            rawQuery(sql.toString(), new String[]{String.valueOf(clipboardId)}, new ICursorHandler() {
                @Override
                public boolean fetch(Cursor cursor) {
                    count.set(cursor.getInt(0));
                    return false;
                }

                @Override
                public boolean onError(Exception e) {
                    return false;
                }
            });

            return count.get();
        }

        /**
         * limit is bound before offset because the text uses LIMIT ? OFFSET ?.
         */
        public void getByClipboardId(String clipboardId, int limit, boolean forward, int offset, ICursorHandler handler) {
            StringBuilder sql = new StringBuilder();
            sql.append("select ");
            sql.append(TABLE_NAME);
            sql.append(".");
            sql.append("*");
            sql.append(" from ");
            sql.append(TABLE_NAME);
            sql.append(" ").append("left join").append(" ");
            sql.append(Contents.TABLE_NAME);
            sql.append(" on ");
            sql.append(TABLE_NAME).append(".").append(CONTENT_ID).append("=").append(Contents.TABLE_NAME).append(".").append(Contents.ID);
            sql.append(" where ");
            sql.append(TABLE_NAME).append(".").append(CLIPBOARD_ID).append("=?");
            sql.append(" order by ").append(TABLE_NAME).append(".").append(ROW_ID);
            sql.append(" asc");
            sql.append(" LIMIT ? OFFSET ?");
            rawQuery(sql.toString(), new String[]{clipboardId, String.valueOf(limit), String.valueOf(offset)}, handler);
        }

        public void deleteContent(long clipboardId, String contentId) {
            // Removes one content from one clipboard by matching both columns. The SQL text is
            // logged before it runs.
            String sql = "delete from " + TABLE_NAME + " where " + TABLE_NAME + "." + CLIPBOARD_ID + "=? and " + TABLE_NAME + "." + CONTENT_ID + "=?";
            BaseAppUtils.debug(TAG, "sql: " + sql);
            execSQL(sql, new String[]{String.valueOf(clipboardId), contentId});
        }

    }

    /**
     * Holds only name constants for the same three columns as ClipBoardContents.
     */
    public class ClipBoardContentsTemp {
        public static final String TABLE_NAME = "ClipBoardContentsTemp";
        public final String[] FIELDS = new String[]{ROW_ID, CLIPBOARD_ID, CONTENT_ID};
        public static final String ROW_ID = "row_id";
        public static final String CLIPBOARD_ID = "ClipBoardID";
        public static final String CONTENT_ID = "ContentID";
    }

    /**
     * Key is the primary key from the version-98 step, so update matches at most one row.
     */
    public class Preference {
        public static final String TABLE_NAME = "Preference";
        public static final String KEY = "Key";
        public static final String VALUE = "Value";

        public synchronized long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        public boolean isExists(String key) {
            return isIdExists(TABLE_NAME, KEY, key);
        }

        public synchronized long update(String key, ContentValues values) {
            return updateRow(values, TABLE_NAME, KEY, key);
        }

        public void getValue(String key, ICursorHandler handler) {
            // A null or empty key runs no query, so the handler is never called.
            if (!TextUtils.isEmpty(key)) {
                rawQuery("SELECT * FROM " + TABLE_NAME + "  WHERE " + KEY + " = ? ", new String[]{key}, handler);
            }
        }
    }


    public class MaterialImages {
        public static final String TABLE_NAME = "MaterialImages";

        public static final String ID = "ID";
        public static final String DATETIME = "DateTime";
        public static final String AUTHOR = "Author";
        public static final String UPDATETIME = "UpdateTime";
        public static final String EXPIRATIONDATE = "ExpirationDate";
        public static final String IMAGEGROUP = "ImageGroup";
        public static final String TYPE = "Type";
        public static final String URL = "Url";
        public static final String STATUS = "Status";

        public void getByType(String colName, String type, int limit, int offset, String orderBy, ICursorHandler handler) {
            StringBuilder sql = new StringBuilder();
            // A null type runs nothing. colName is spliced in as the filter column, and the public
            // wrappers always pass Type.
            if (type != null) {
                sql.append("SELECT a.*,IFNULL(a.Status,1) as Status FROM ").append(TABLE_NAME).append(" a WHERE a.").append(colName).append(" = ? ");
                String order = TextUtils.isEmpty(orderBy) ? "" : "ORDER BY " + orderBy;
                sql.append(order);
                // A limit of 0 means no LIMIT clause, so every matching row is returned and offset
                // is ignored. Any other limit pages with offset bound first.
                if (limit == 0) {
                    sql.append(" ");
                    rawQuery(sql.toString(), new String[]{type}, handler);
                } else {
                    sql.append(" LIMIT ? , ?");
                    rawQuery(sql.toString(), new String[]{type, String.valueOf(offset), String.valueOf(limit)}, handler);
                }
            }
        }

        public boolean isExists(String id) {
            return isIdExists(TABLE_NAME, ID, id);
        }

        public synchronized long insert(ContentValues values) {
            return insertRow(values, TABLE_NAME);
        }

        public synchronized long update(String id, ContentValues values) {
            return updateRow(values, TABLE_NAME, ID, id);
        }

        public synchronized long clearCache() {
            return deleteAllRows(TABLE_NAME);
        }

        public void getByImageId(String id, ICursorHandler handler) {
            OneDbAdapter.this.getById(id, TABLE_NAME, handler);
        }

    }

    public void getImagesByType(String type, int limit, int offset, String orderBy, ICursorHandler handler) {
        new MaterialImages().getByType(MaterialImages.TYPE, type, limit, offset, orderBy, handler);
    }

    public void getImagesByType(String type, String orderBy, ICursorHandler handler) {
        // Passes 0 for limit and offset, which getByType treats as no paging.
        new MaterialImages().getByType(MaterialImages.TYPE, type, 0, 0, orderBy, handler);
    }


    public void getContentsBySectionId(String sectionId, int limit, int offset, ICursorHandler handler) {
        // The null orderBy leaves the ORDER BY out entirely, so SQLite picks the row order.
        getContentsBySectionId(sectionId, limit, offset, null, handler);
    }

    public void getContentsBySectionId(String sectionId, int limit, int offset, String orderBy, ICursorHandler handler) {
        new Articles().getBySectionId(sectionId, limit, offset, orderBy, handler);
    }

    public void getSectionIdByContent(String contentId, ICursorHandler handler) {
        new Articles().getSectionId(contentId, handler);
    }


    public void getLatestDateTimeContentBySectionId(String sectionId, ICursorHandler handler) {
        new Articles().getLatestDateTimeContentBySectionId(sectionId, handler);
    }

    public void getLastUpdateContentsBySectionId(String sectionId, ICursorHandler handler) {
        new Articles().getLastUpdatedBySectionId(sectionId, handler);
    }

    public void getFirstContentWithImage(String sectionId, ICursorHandler handler) {
        new Articles().getFirstContentWithImage(sectionId, handler);
    }

    public void getOldestContentsBySectionId(String sectionId, ICursorHandler handler) {
        new Articles().getOldestBySectionId(sectionId, handler);
    }

    public void getOldestOverallUpdContentsBySectionId(String sectionId, ICursorHandler handler) {
        new Articles().getOldestOverallUpdBySectionId(sectionId, handler);
    }

    public void getOldestExternalSectionContentFromLocal(String sectionId, ICursorHandler handler) {
        new Articles().getOldestByExternalSection(sectionId, handler);
    }

    public void getContentsByBookmark(int limit, int offset, ICursorHandler handler) {
        new Articles().getByBookmarks(limit, offset, handler);
    }

    public void getFullContentsBySectionId(String sectionId, int limit, int offset, String orderBy, ICursorHandler handler) {
        new Articles().getFullBySectionId(sectionId, limit, offset, orderBy, handler);
    }

    public void getNewerContentsByContent(String sectionId, String contentId, String orderBy, ICursorHandler handler) {
        new Articles().getNewerContentsByContent(sectionId, contentId, orderBy, handler);
    }

    public void getContentsBySectionIdOrderWeight(String sectionId, int limit, int offset, String orderBy, ICursorHandler handler) {
        new Articles().getBySectionIdOrderWeight(sectionId, limit, offset, orderBy, handler);
    }

    public void getChannelById(long id, ICursorHandler handler) {
        new Channels().getById(id, handler);
    }

    public void getContent(String id, ICursorHandler handler) {
        new Contents().getById(id, handler);
    }

    public void getContent(int id, ICursorHandler handler) {
        new Contents().getById(id, handler);
    }

    public String getSourceName(String sourceId) {
        return new Nodes().getNameById(sourceId);
    }

    public String getSourceImage(String sourceId) {
        return new Nodes().getImageById(sourceId);
    }

    public void getSources(long categoryId, ICursorHandler handler) {
        new Nodes().getSources(categoryId, handler);
    }

    public void getSourcesByName(String name, ICursorHandler handler) {
        new Nodes().getSourcesByName(name, handler);
    }


    public void getAllTypes(ICursorHandler handler) {
        new Nodes().getAllTypes(handler);
    }

    public void getAllNodes(ICursorHandler handler) {
        new Nodes().getAll(handler);
    }

    public void getPromos(long categoryId, ICursorHandler handler) {
        new Nodes().getPromos(categoryId, handler);
    }


    public void getAllPromos(ICursorHandler handler) {
        new Nodes().getAllPromos(handler);
    }

    public long deleteAllSources() {
        return new Nodes().clearCache();
    }

    public void updatePostion(int oldPosition) {
        new Channels().updatePosition(oldPosition);
    }

    public int getChannelRowId(long sectionId, int channelType) {
        return new Channels().getRowId(sectionId, channelType);
    }

    public boolean MImagesExists(String Id) {
        return new MaterialImages().isExists(Id);
    }


    /**
     * This count includes only entries with stored content text; getContentIdCountByClipboard
     * below counts all entries.
     */
    public int getContentCountByClipboard(long id) {
        return new ClipBoardContents().getContentCount(id);
    }

    public int getContentIdCountByClipboard(long id) {
        return new ClipBoardContents().getContentIdCount(id);
    }


    public int getContentCountBySection(long id) {
        return new SectionContents().getContentCount(id);
    }

    public int getContentIdCountBySection(long id) {
        return new SectionContents().getContentIdCount(id);
    }

    public int getRowIdByContentId(String id) {
        return new Contents().getRowId(id);
    }

    public void getSectionByChannelKey(String key, ICursorHandler handler) {
        new Sections().getByChannelKey(key, handler);
    }

    public void getSectionById(int id, ICursorHandler handler) {
        new Sections().getById(id, handler);
    }

    public class SectionContentsTemp {
        public static final String TABLE_NAME = "SectionContentsTemp";
        public final String[] FIELDS = new String[]{ROW_ID, SECTION_ID, CONTENT_ID};
        public static final String ROW_ID = "row_id";
        public static final String SECTION_ID = "SectionID";
        public static final String CONTENT_ID = "ContentID";
    }

    public boolean SectionExists(long id) {
        return new Sections().isExists(id);
    }

    public boolean SourceExists(long id) {

        return new Nodes().isExists(id);
    }

    public boolean NofityExists(long id) {
        return new Notifies().isExists(id);
    }

    // ---- Notifies ----
    public boolean haveNotification() {
        // Returns true when Notifies holds at least one row.
        return new Notifies().haveNotification();
    }

    public void getNotifications(ICursorHandler handler) {
        new Notifies().getAll(handler);
    }


    public boolean ArticleExists(String Id) {
        return new Articles().isExists(Id);
    }

    public boolean ClipboardExists(long id) {
        return new Clipboards().isExists(id);
    }

    public boolean ReceiveArticlesExists(final String articlesId) {
        return new ReceiveArticles().isExists(articlesId);
    }

    // ---- Bookmark ----
    public String BookmarkcontentStatus(String articleId) {
        // Returns the bookmark's BookmarkStatus text, or null when the article is not bookmarked.
        return new ArticleBookmarks().contentStatus(articleId);
    }

    public boolean isArticleBookmarksExists(String articleId) {
        return new ArticleBookmarks().isExists(articleId);
    }

    public void getBookmarkMappingList(String bookMarkStatus, ICursorHandler handler) {
        new ArticleBookmarks().getBookmarkMappingList(bookMarkStatus, handler);
    }

    public void getBookmarkContent(String articleId, ICursorHandler handler) {
        new ArticleBookmarks().getBookmarkContent(articleId, handler);
    }

    // ---- Bookmark ----

    // ---- ContentMapping ----
    public long clearSectionMapping(String sectionId) {
        return new ArticleSectionMapping().clearSectionMapping(sectionId);
    }

    // ---- ContentMapping ----


    // ---- Replies ----
    public boolean ReplyExists(String replyId) {
        return new Replies().isExists(replyId);
    }

    public void getRepliesByArticlesId(String articleId, int PageSize, int Page, String sortby, ICursorHandler handler) {
        // PageSize becomes the LIMIT count, and Page is passed straight through as the row offset.
        // For the third page of 20, the caller must therefore pass 40, not 2.
        new Replies().getByArticleId(articleId, PageSize, Page, sortby, handler);
    }

    public void getOldesReplyByArticleId(String articleId, ICursorHandler handler) {
        new Replies().getOldesReplyByArticleId(articleId, handler);
    }

    public void clearReplyCache() {
        // The delete count returned by clearCache is discarded.
        new Replies().clearCache();
    }

    // ---- Replies ----

    // ---- Preference ----
    public void getPreferenceValue(String key, ICursorHandler handler) {
        new Preference().getValue(key, handler);
    }
    // ---- Preference----

    public void clearArticleCache() {
        // clear the articles but keep the bookmarks
        new Articles().clearCacheWithoutBookmarks();
        // Runs after the article delete and empties every mapping, including those of bookmarked
        // articles. Bookmarks stay listable because getByBookmarks joins through ArticleBookmarks,
        // not the mapping table.
        new ArticleSectionMapping().clearCache();
    }

    public long delete(final String tableName, final long rowId) {

        // Deletes by each wrapper's own key: SectionID for sections, ID for Nodes and Notifies,
        // LayoutID for layouts, RowID for items and ContentID for contents. Table names are
        // compared case-sensitively, and an unknown name returns 0. Unlike update, this method
        // catches no exceptions, and a null tableName throws NullPointerException.
        if (tableName.compareTo(Sections.TABLE_NAME) == 0) {
            return new Sections().delete(rowId);
        } else if (tableName.compareTo(Nodes.TABLE_NAME) == 0) {
            return new Nodes().delete(rowId);
        } else if (tableName.compareTo(Layouts.TABLE_NAME) == 0) {
            return new Layouts().delete(rowId);
        } else if (tableName.compareTo(LayoutItems.TABLE_NAME) == 0) {
            return new LayoutItems().delete(rowId);
        } else if (tableName.compareTo(Contents.TABLE_NAME) == 0) {
            return new Contents().delete(rowId);
        } else if (tableName.compareTo(Notifies.TABLE_NAME) == 0) {
            return new Notifies().delete(rowId);
        }
        return 0;
    }
}
