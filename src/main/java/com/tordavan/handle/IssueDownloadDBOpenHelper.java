/*
 * Maintains an SQLite log of issues, each row holding an issue id and its JSON text. getInstance
 * hands out a shared instance. The public data methods are synchronized and close the database
 * after each operation. GCMIntentService adds an entry when it queues an issue's files and calls
 * find to skip issues it has already logged.
 */
package com.tordavan.handle;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueDownloadDBOpenHelper extends SQLiteOpenHelper {

	private static IssueDownloadDBOpenHelper mInstance = null;
	private static final String DbName = "IssueDownloadLog.db";
	private static final int VERSION = 1;
	private final String TableName = "issuedownloadlog";

	public static synchronized IssueDownloadDBOpenHelper getInstance(Context context) {
		if (mInstance == null)
			mInstance = new IssueDownloadDBOpenHelper(context);

		return mInstance;
	}

	public IssueDownloadDBOpenHelper(Context context) {
		super(context, DbName, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// issueid is not unique, so add can store duplicate rows for the same id.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TableName + " (id integer primary key autoincrement, issueid varchar(255),data text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Raising VERSION drops the table, which deletes every logged issue.
		db.execSQL("DROP TABLE IF EXISTS " + TableName);
		onCreate(db);
	}
	
	public synchronized void add(String issueId, String data) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			// Values are bound as parameters rather than concatenated into the SQL.
			db.execSQL("insert into " + TableName + "(issueid, data) values(?,?)", new Object[] { issueId,data });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		db.close();
	}
	
	public synchronized ArrayList<JSONObject> selectAll() {

		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("select data from " + TableName, new String[] {});
		try {
			while (cur.moveToNext()) {
				// A parse error ends the loop, and the rows parsed so far are returned.
				JSONObject obj =  new JSONObject(cur.getString(0));
				list.add(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cur.close();
		db.close();

		return list;
	}
	
	public synchronized JSONObject find(String issueId) {
		JSONObject issueData = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("select data from " + TableName + " where issueid=?", new String[] { issueId });
		try {
			// Only the first matching row is read. An unparsable row returns null, the same as a
			// missing one.
			if (cur.moveToNext()) {
				issueData =  new JSONObject(cur.getString(0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cur.close();
		db.close();
		return issueData;
	}
	
	public synchronized void delete(String issueId) {
		
		// A null or empty id is ignored. Otherwise every row with that id is deleted.
		if(issueId==null || issueId.contentEquals(""))
			return;
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from " + TableName + " where issueid=?", new String[] { issueId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}
	
}
