/*
 * Stores bookmarks and their user-defined categories in a local SQLite database and returns them
 * as JSON objects. One helper is shared through getInstance, and every public method is
 * synchronized on it. Each method opens the database, runs its statements (writes inside a
 * transaction) and closes it again before returning, so the next call reopens it. Bookmarks refer
 * to categories by categoryID, where 0 means uncategorized. Deleting a category moves its
 * bookmarks back to 0, and the lookup map used by selectBookMark adds the 0 entry itself.
 */
package modle;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 書籤資料庫操作和查詢
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String	DbName				= "Reader.db";								// 数据库名称
	/**
	 * Raising VERSION triggers onUpgrade, which drops both tables.
	 */
	private static final int	VERSION				= 1;										// 数据库版本
	private final String		TB_BookMark			= "bookmark";
	private final String		TB_BookMarkCategory	= "bookmark_category";

	public DBOpenHelper(Context context) {
		super(context, DbName, null, VERSION);
	}

	private static DBOpenHelper mInstance;

	/**
	 * The first caller's context builds the helper; contexts passed on later calls are ignored.
	 */
	public static synchronized DBOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBOpenHelper(context);
		}
		return mInstance;
	}

	// 当第一次创建数据库的时候,调用该方法
	@Override
	public void onCreate(SQLiteDatabase db) {
		// articleID is not unique, so several rows may share one article; categoryID holds a
		// bookmark_category id or 0.
		String sql_Table1 = "CREATE TABLE IF NOT EXISTS " + TB_BookMark
				+ " (id integer primary key autoincrement, articleID varchar(255), articleData text, unZipDirPath varchar(255), thumb varchar(255), orientation varchar(255), cellIndex integer, categoryID integer)";
		db.execSQL(sql_Table1);
		String sql_Table2 = "CREATE TABLE IF NOT EXISTS " + TB_BookMarkCategory
				+ " (id integer primary key autoincrement, name varchar(255))";
		db.execSQL(sql_Table2);
	}

	// 当打开数据库时传入的版本号与当前的版本号不同时会调用该方法
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards all bookmarks and categories, then recreates the tables empty.
		db.execSQL("DROP TABLE IF EXISTS " + TB_BookMark);
		db.execSQL("DROP TABLE IF EXISTS " + TB_BookMarkCategory);
		onCreate(db);
	}

	/**
	 * 加BOOKMARK
	 * 
	 * @param articleUuid
	 * @param articleData
	 * @param unZipDirPath
	 * @param thumb
	 * @param orientation
	 * @param cellIndex
	 * @param category 0=未分類
	 */
	public synchronized void addBookMark(String articleUuid, String articleData, String unZipDirPath, String thumb, String orientation, int cellIndex, int category) {
		// Inserts without checking for an existing row, so calling this twice for one article
		// leaves two rows.
		SQLiteDatabase db = getWritableDatabase();
		// 加鎖
		db.beginTransaction();
		try {
			// SQL 字串中間的 ？ 號實際內容有下一行的 Object array填入
			db.execSQL("insert into bookmark(articleID,articleData,unZipDirPath,thumb,orientation,cellIndex,categoryID) values(?,?,?,?,?,?,?)", new Object[] { articleUuid, articleData, unZipDirPath, thumb, orientation, cellIndex, category });
			// 宣告資料庫交易成功，這會讓資料庫修改寫入資料庫檔案
			db.setTransactionSuccessful();
		} finally {
			// 解鎖
			db.endTransaction();
		}
		// 釋放資源
		db.close();
	}

	/**
	 * 砍掉BOOKMARK
	 * 
	 * @param articleUuid
	 */
	public synchronized void deleteBookMark(String articleUuid) {
		// Removes every row with this articleID, duplicates included; an unknown id deletes
		// nothing and is not reported.
		SQLiteDatabase db = getWritableDatabase();
		// 加鎖
		db.beginTransaction();
		try {
			// SQL 字串中間的 ？ 號實際內容有下一行的 Object array填入
			db.execSQL("delete from bookmark where articleID=?", new String[] { articleUuid });

			// 宣告資料庫交易成功，這會讓資料庫修改寫入資料庫檔案
			db.setTransactionSuccessful();
		} finally {
			// 解鎖
			db.endTransaction();
		}
		// 釋放資源
		db.close();
	}

	/**
	 * 砍掉BOOKMARK
	 * 
	 * @param unZipDirPath
	 */
	public synchronized void deleteBookMarkByUnZipDirPath(String unZipDirPath) {
		// Removes all bookmarks whose stored unzip path matches exactly, whatever their article.
		SQLiteDatabase db = getWritableDatabase();
		// 加鎖
		db.beginTransaction();
		try {
			// SQL 字串中間的 ？ 號實際內容有下一行的 Object array填入
			db.execSQL("delete from bookmark where unZipDirPath=?", new String[] { unZipDirPath });

			// 宣告資料庫交易成功，這會讓資料庫修改寫入資料庫檔案
			db.setTransactionSuccessful();
		} finally {
			// 解鎖
			db.endTransaction();
		}
		// 釋放資源
		db.close();
	}

	/**
	 * 砍光光
	 */
	public synchronized void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		// 加鎖
		db.beginTransaction();
		try {
			// Both tables are cleared in one transaction, so either both are emptied or neither
			// is; DELETE does not reset the AUTOINCREMENT counters.
			db.execSQL("delete from bookmark");
			db.execSQL("delete from bookmark_category");
			// 宣告資料庫交易成功，這會讓資料庫修改寫入資料庫檔案
			db.setTransactionSuccessful();
		} finally {
			// 解鎖
			db.endTransaction();
		}
		// 釋放資源
		db.close();
	}

	/**
	 * 更新BOOKMARK
	 * 
	 * @param articleUuid
	 * @param category 0=未分類
	 */
	public synchronized void updateBookMark(String articleUuid, int category) {
		SQLiteDatabase db = getWritableDatabase();
		// 加鎖
		db.beginTransaction();
		try {
			// SQL 字串中間的 ？ 號實際內容有下一行的 Object array填入
			db.execSQL("update bookmark set categoryID=? where articleID=?", new Object[] { category, articleUuid });
			// 宣告資料庫交易成功，這會讓資料庫修改寫入資料庫檔案
			db.setTransactionSuccessful();
		} finally {
			// 解鎖
			db.endTransaction();
		}
		// 釋放資源
		db.close();
	}

	/**
	 * 檢查BOOKMARK存在否
	 * 
	 * @param articleUuid
	 * @return
	 */
	public synchronized boolean checkBookMarkExists(String articleUuid) {
		boolean isExist = false;
		SQLiteDatabase db = this.getReadableDatabase();
		// 只查詢需要的欄位就好，不需要增加不必要的效能負擔
		Cursor cursor = db.rawQuery("select id from bookmark where articleID=? ", new String[] { articleUuid });
		// Any matching row counts, so duplicates still return true.
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		// 釋放資源
		cursor.close();
		db.close();
		return isExist;
	}

	/**
	 * 取得BOOKMARK分類ID
	 * 
	 * @param articleUuid
	 * @return
	 */
	public synchronized int getBookMarkCategory(String articleUuid) {
		int category = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		// 只查詢需要的欄位就好，不需要增加不必要的效能負擔
		Cursor cursor = db.rawQuery("select categoryID from bookmark where articleID=? ", new String[] { articleUuid });
		// With duplicate rows only the first returned row's category is read. A missing bookmark
		// yields 0, the same value as uncategorized.
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			category = cursor.getInt(0);
		}
		// 釋放資源
		cursor.close();
		db.close();
		return category;
	}

	/**
	 * 加BOOKMARKCATEGORY
	 * 
	 * @param name
	 * @return 是否新加成功
	 */
	public synchronized boolean addBookMarkCategory(String name) {
		SQLiteDatabase db = getWritableDatabase();

		// 只查詢需要的欄位就好，不需要增加不必要的效能負擔
		Cursor cursor = db.rawQuery("select id from bookmark_category where name=? ", new String[] { name });
		if (cursor.getCount() > 0) {
			// 釋放資源
			cursor.close();
			db.close();
			return false;
		}

		// 加鎖
		db.beginTransaction();
		try {
			// SQL 字串中間的 ？ 號實際內容有下一行的 Object array填入
			db.execSQL("insert into bookmark_category(name) values(?)", new Object[] { name });
			// 宣告資料庫交易成功，這會讓資料庫修改寫入資料庫檔案
			db.setTransactionSuccessful();
		} finally {
			// 解鎖
			db.endTransaction();
		}
		// 釋放資源
		db.close();
		return true;
	}

	/**
	 * 取得BOOKMARKCATEGORY最後新增的ID
	 * 
	 * @return
	 */
	public synchronized int selectBookMarkCategoryLastId() {
		int lastId = 0;
		SQLiteDatabase db = getWritableDatabase();
		// Returns the highest id. Right after addBookMarkCategory that is the row just inserted,
		// since AUTOINCREMENT ids only grow. Returns 0 when the table is empty.
		Cursor cursor = db.rawQuery("select id from bookmark_category order by id desc limit 1", new String[] {});
		// 查詢結果可能沒有資料，所以先確認筆數
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			lastId = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return lastId;
	}

	/**
	 * 取得BOOKMARKCATEGORY的ID
	 * 
	 * @param name
	 * @return id
	 */
	public synchronized int findBookMarkCategory(String name) {
		int categoryID = 0;
		SQLiteDatabase db = getWritableDatabase();
		// Returns 0 when no category has this name, which callers cannot tell apart from
		// uncategorized.
		Cursor cursor = db.rawQuery("select id from bookmark_category where name=? ", new String[] { name });
		// 查詢結果可能沒有資料，所以先確認筆數
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			categoryID = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return categoryID;
	}

	/**
	 * 取得BOOKMARKCATEGORY的NAME
	 * 
	 * @param id
	 * @return name
	 */
	public synchronized String findBookMarkCategory(int id) {
		String name = "";
		SQLiteDatabase db = getWritableDatabase();
		// Returns an empty string for an unknown id, including 0, which has no row.
		Cursor cursor = db.rawQuery("select name from bookmark_category where id=? ", new String[] { id + "" });
		// 查詢結果可能沒有資料，所以先確認筆數
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			name = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return name;
	}

	/**
	 * 修改BOOKMARKCATEGORY
	 * 
	 * @param id
	 * @param name
	 * @return 是否修改成功
	 */
	public synchronized boolean editBookMarkCategory(int id, String name) {
		SQLiteDatabase db = getWritableDatabase();
		// 只查詢需要的欄位就好，不需要增加不必要的效能負擔
		Cursor cursor = db.rawQuery("select id from bookmark_category where name=? and id!=? ", new String[] { name, id + "" });
		if (cursor.getCount() > 0) {
			// 釋放資源
			cursor.close();
			db.close();
			return false;
		}
		// 加鎖
		db.beginTransaction();
		try {
			// SQL 字串中間的 ？ 號實際內容有下一行的 Object array填入
			db.execSQL("update bookmark_category set name=? where id=?", new Object[] { name, id });
			// 宣告資料庫交易成功，這會讓資料庫修改寫入資料庫檔案
			db.setTransactionSuccessful();
		} finally {
			// 解鎖
			db.endTransaction();
		}
		// 釋放資源
		db.close();
		return true;
	}

	/**
	 * 砍掉BOOKMARKCATEGORY
	 * 
	 * @param id
	 */
	public synchronized void deleteBookMarkCategory(int id) {
		SQLiteDatabase db = getWritableDatabase();
		// 加鎖
		db.beginTransaction();
		try {
			// SQL 字串中間的 ？ 號實際內容有下一行的 Object array填入
			db.execSQL("delete from bookmark_category where id=?", new Object[] { id });
			// 將原有此分類的BOOKMARK設為0
			db.execSQL("update bookmark set categoryID=0 where categoryID=?", new Object[] { id });
			// 宣告資料庫交易成功，這會讓資料庫修改寫入資料庫檔案
			db.setTransactionSuccessful();
		} finally {
			// 解鎖
			db.endTransaction();
		}
		// 釋放資源
		db.close();
	}

	/**
	 * 查找BOOKMARK
	 * 
	 * @param ids
	 * @param categoryID
	 */
	public synchronized ArrayList<JSONObject> selectBookMark(String ids[], Integer categoryID) {
		String idWhere = " where 1=1 ";
		String[] idArgs = new String[] {};
		// Null or empty ids means no article filter. For example, ids {"a","b"} with categoryID 3
		// give " where 1=1  and articleID in (?,?)  and categoryID='3' ", with a and b bound to
		// the placeholders.
		if (ids != null && ids.length > 0) {
			String idStr = " where 1=1  and articleID in (";
			idArgs = new String[ids.length];
			for (int i = 0; i < ids.length; i++) {
				if (i == 0) {
					idStr += "?";
				} else {
					idStr += ",?";
				}
				// 以參數綁定 articleID
				idArgs[i] = String.valueOf(ids[i]);
			}
			idWhere = idStr + ") ";
		}
		idWhere += (categoryID != null ? " and categoryID='" + categoryID + "' " : "");

		ArrayList<JSONObject> bookmarkList = new ArrayList<JSONObject>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select articleID,articleData,unZipDirPath,thumb,orientation,cellIndex,categoryID from bookmark" + idWhere + " order by id desc ", idArgs);
		// 分類陣列
		SparseArray<String> bookMarkCategory_SparseArray = new SparseArray<String>();
		// The category map is loaded only when rows exist; with none, the map stays empty and the
		// loop below does nothing.
		if (cursor.getCount() > 0) {
			// Keep the shared database open for this cursor while the lookup closes its own use
			db.acquireReference();
			bookMarkCategory_SparseArray = selectBookMarkCategory_SparseArray();
		}
		try {
			while (cursor.moveToNext()) {
				JSONObject bookmarkJson = new JSONObject();
				bookmarkJson.put("articleID", cursor.getString(0));
				// articleData must hold a JSON object string. A bad value throws JSONException,
				// which ends the loop and returns the rows built so far.
				bookmarkJson.put("articleData", new JSONObject(cursor.getString(1)));
				bookmarkJson.put("unZipDirPath", cursor.getString(2));
				bookmarkJson.put("thumb", cursor.getString(3));
				bookmarkJson.put("orientation", cursor.getString(4));
				bookmarkJson.put("cellIndex", cursor.getInt(5));
				int categoryId = cursor.getInt(6);
				bookmarkJson.put("categoryID", categoryId);
				// A categoryID with no category row gives a null name, and JSONObject.put with
				// null removes the key, so categoryName is absent.
				bookmarkJson.put("categoryName", bookMarkCategory_SparseArray.get(categoryId));
				bookmarkList.add(bookmarkJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return bookmarkList;
	}

	/**
	 * 查詢BookmarkCategory
	 * 
	 * @return
	 */
	public synchronized ArrayList<JSONObject> selectBookMarkCategory() {
		ArrayList<JSONObject> categoryList = new ArrayList<JSONObject>();
		SQLiteDatabase db = getReadableDatabase();
		// Newest category first by id; a JSON error stops the loop and returns what was collected.
		Cursor cursor = db.rawQuery("select id,name from bookmark_category order by id desc ", new String[] {});
		try {
			while (cursor.moveToNext()) {
				JSONObject categoryJson = new JSONObject();
				categoryJson.put("id", cursor.getInt(0));
				categoryJson.put("name", cursor.getString(1));
				categoryList.add(categoryJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();
		db.close();
		return categoryList;
	}

	/**
	 * 查詢BookmarkCategory(SparseArray型式，for選分類對話框)
	 * 
	 * @return
	 */
	public synchronized SparseArray<String> selectBookMarkCategory_SparseArray() {
		SparseArray<String> categorySpArray = new SparseArray<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select id,name from bookmark_category order by name ", new String[] {});
		while (cursor.moveToNext()) {
			categorySpArray.put(cursor.getInt(0), cursor.getString(1));
		}
		// Key 0 is always present, even with no category rows. SparseArray keeps its keys sorted
		// by id, so the name order from the query does not carry over.
		categorySpArray.append(0, "Uncategorized");
		cursor.close();
		db.close();
		return categorySpArray;
	}
}
