/*
 * Keeps a SQLite log of downloads in one table keyed by fileid, holding a url, a file path,
 * free-form data, an error counter and a status code from State. A second table lists fileids that
 * are locked against cleanup. Callers get a shared helper from getInstance. Every public method is
 * synchronized on it, opens the database, runs its statements (writes inside a transaction) and
 * closes the database before returning. Rows come back as JSONObjects with fixed keys.
 * selectDownloadRecord picks unfinished rows, and selectDeleteRecord picks finished, unlocked rows
 * oldest first.
 */
package com.tordavan.download.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tordavan.download.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static DBOpenHelper mInstance = null;
    /**
     * Main log table. fileid has no unique constraint, so each add call inserts a new row, and
     * updates and deletes act on every row with that fileid.
     */
    private final String TableName = "filedownloadlog";
    /**
     * Holds only fileids; selectDeleteRecord leaves out any fileid listed here.
     */
    private final String TableName_Lock = "filedownloadlog_lock";
    private static final String DbName = "FileDownloadLog.db";
    /**
     * Raising this number makes onUpgrade drop both tables, so all stored records are lost.
     */
    private static final int VERSION = 2;

    /**
     * Codes stored in the status column. add always writes 1 (DOWNLOADING), and
     * selectDownloadRecord treats 1, 3 and 4 as unfinished.
     */
    public static class State {
        public final static int DOWNLOADERROR = 0;
        public final static int DOWNLOADING = 1;
        public final static int FINISH = 2;
        public final static int DECODEING = 3;
        public final static int UNZIPING = 4;
    }

    /**
     * Lazy singleton guarded by the class lock; only the context from the first call is used, and
     * later contexts are ignored.
     */
    public static synchronized DBOpenHelper getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new DBOpenHelper(mContext);
        }

        return mInstance;
    }

    /**
     * Still public, so a second helper on the same database file can be made outside getInstance.
     */
    public DBOpenHelper(Context context) {
        super(context, DbName, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this method again after dropping the tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TableName
                + " (" +
                "id integer primary key autoincrement, " +
                "fileid varchar(255)," +
                "url varchar(255) , " +
                "addtime DATETIME," +
                "updatetime DATETIME," +
                "filepath varchar(255), " +
                "data text," +
                "errtimes INTEGER," +
                "status INTEGER" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TableName_Lock
                + " (" +
                "id integer primary key autoincrement, " +
                "fileid varchar(255)" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is migrated: any version change drops both tables and recreates them empty.
        db.execSQL("DROP TABLE IF EXISTS " + TableName);
        db.execSQL("DROP TABLE IF EXISTS " + TableName_Lock);
        onCreate(db);
    }

    /**
     * 写将一条记录写入默认数据库。
     *
     * @param fileid  文件uuid,也是服务唯一id
     * @param url     url地址
     * @param addtime 添加时间
     * @param data    记录数据
     */
    public synchronized void add(String fileid, String url, String filepath, String addtime, String data) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();  // 开始事务
        try {
            // New rows start with errtimes 0 and status 1 (State.DOWNLOADING); addtime is stored
            // exactly as the caller passes it, and updatetime stays empty until an update.
            db.execSQL("insert into " + TableName + "(fileid, url, filepath, addtime, data, errtimes, status) values(?,?,?,?,?,?,?)", new Object[]{fileid, url, filepath, addtime, data, 0, 1});

            db.setTransactionSuccessful();  // 设置事务成功完成
        } finally {
            db.endTransaction();    // 结束事务
        }

        db.close();
    }

    /**
     * 写将一条记录写入默认数据库。
     *
     * @param fileid 文件uuid,也是服务唯一id
     * @param url    url地址
     * @param data   记录数据
     */
    public synchronized void add(String fileid, String url, String filepath, String data) {
        // Stamps addtime with ToolUtil.getCurrentTime(), the same source the update methods use
        // for updatetime.
        add(fileid, url, filepath, ToolUtil.getCurrentTime(), data);
    }

    public synchronized void updateStatus(String fileid, int status) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();  // 开始事务
        try {
            String upTime = ToolUtil.getCurrentTime();
            // If no row has this fileid, nothing changes and no error is raised.
            db.execSQL("update " + TableName + " set status=?,updatetime=? where fileid=?", new Object[]{status, upTime, fileid});

            db.setTransactionSuccessful();  // 设置事务成功完成
        } finally {
            db.endTransaction();    // 结束事务
        }

        db.close();
    }

    public synchronized void updateFilePath(String fileid, String filePath) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();  // 开始事务
        try {
            String upTime = ToolUtil.getCurrentTime();
            db.execSQL("update " + TableName + " set filepath=?,updatetime=? where fileid=?", new Object[]{filePath, upTime, fileid});
            db.setTransactionSuccessful();  // 设置事务成功完成
        } finally {
            db.endTransaction();    // 结束事务
        }

        db.close();
    }

    public synchronized ArrayList<JSONObject> selectAll() {
        ArrayList<JSONObject> mList = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        // No ORDER BY here, so rows come back in the database's own order; the column order fixes
        // the indexes read below.
        Cursor cursor = db.rawQuery("select fileid,url,filepath,addtime,updatetime,data,status from " + TableName, new String[]{});

        JSONObject jObject;
        try {
            while (cursor.moveToNext()) {
                jObject = new JSONObject();
                jObject.put("fileid", cursor.getString(0));
                jObject.put("url", cursor.getString(1));
                jObject.put("filepath", cursor.getString(2));
                jObject.put("addtime", cursor.getString(3));
                jObject.put("updatetime", cursor.getString(4));
                jObject.put("data", cursor.getString(5));
                jObject.put("status", cursor.getInt(6));

                mList.add(jObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cursor.close();
        db.close();

        return mList;
    }

    /**
     * 通过文件id查找
     *
     * @param fileid fileid
     * @return 记录，不存在时为 null
     */
    public synchronized JSONObject find(String fileid) {
        JSONObject jObject = new JSONObject();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select fileid,url,filepath,addtime,updatetime,data,status from " + TableName + " where fileid=?", new String[]{fileid});

        try {
            if (cursor.moveToNext()) {
                jObject.put("fileid", cursor.getString(0));
                jObject.put("url", cursor.getString(1));
                jObject.put("filepath", cursor.getString(2));
                jObject.put("addtime", cursor.getString(3));
                jObject.put("updatetime", cursor.getString(4));
                jObject.put("data", cursor.getString(5));
                jObject.put("status", cursor.getInt(6));
            } else {
                // No matching row yields null. When several rows share the fileid, only the first
                // one the cursor returns is used.
                jObject = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        cursor.close();
        db.close();

        return jObject;
    }

    public synchronized int getErrTimes(String fileid) {
        int times = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select errtimes from " + TableName + " where fileid=?", new String[]{fileid});

        // Returns 0 both for a row whose counter is 0 and for a missing row, so callers cannot
        // tell these apart.
        if (cursor.moveToNext()) {
            times = cursor.getInt(0);
        }
        cursor.close();
        db.close();

        return times;
    }

    public synchronized void setErrTimes(String fileid, int times) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();  // 开始事务
        try {
            String upTime = ToolUtil.getCurrentTime();
            // Sets the counter to the given value rather than adding to it.
            db.execSQL("update " + TableName + " set errtimes=?,updatetime=? where fileid=?", new Object[]{times, upTime, fileid});

            db.setTransactionSuccessful();  // 设置事务成功完成
        } finally {
            db.endTransaction();    // 结束事务
        }

        db.close();
    }

    public synchronized HashMap<String, Integer> selectStatus(String[] fileids) {
        String idstr = "";
        HashMap<String, Integer> map = new HashMap<>();

        SQLiteDatabase db = getReadableDatabase();
        // 使用占位符绑定 fileid，避免拼接 SQL
        String[] args = new String[fileids.length];
        // Builds one placeholder per id. For example, three ids give "?,?,?" and args holds the
        // three ids in the same order.
        for (int i = 0; i < fileids.length; i++) {
            if (i == 0) {
                idstr += "?";
            } else {
                idstr += ",?";
            }
            // String.valueOf turns a null element into the text "null", which is then matched like
            // any other id.
            args[i] = String.valueOf(fileids[i]);
        }
        String whereStr = " where fileid in(" + idstr + ")";

        Cursor cursor = db.rawQuery("select fileid,status from " + TableName + whereStr, args);
        while (cursor.moveToNext()) {
            // Keyed by fileid, so with duplicate rows the last one the cursor returns wins; ids
            // with no row are absent from the map.
            map.put(cursor.getString(0), cursor.getInt(1));
        }
        cursor.close();
        db.close();

        return map;
    }

    public synchronized ArrayList<JSONObject> findbystatus(Integer status) {
        ArrayList<JSONObject> mList = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        // The status is bound as text. The INTEGER affinity of the column converts it for the
        // comparison, so rows with that numeric status still match.
        Cursor cursor = db.rawQuery("select fileid,url,filepath,addtime,updatetime,data,status from " + TableName + " where status=?", new String[]{Integer.toString(status)});

        JSONObject jObject;
        try {
            while (cursor.moveToNext()) {
                jObject = new JSONObject();
                jObject.put("fileid", cursor.getString(0));
                jObject.put("url", cursor.getString(1));
                jObject.put("filepath", cursor.getString(2));
                jObject.put("addtime", cursor.getString(3));
                jObject.put("updatetime", cursor.getString(4));
                jObject.put("data", cursor.getString(5));
                jObject.put("status", cursor.getInt(6));

                mList.add(jObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cursor.close();
        db.close();

        return mList;
    }


    /**
     * delete
     *
     * @param fileid fileid
     */
    public synchronized void delete(String fileid) {
        // A null or empty id returns before the database is opened, so nothing is deleted.
        if (fileid == null || fileid.contentEquals("")) {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();  // 开始事务
        try {
            db.execSQL("delete from " + TableName + " where fileid=?", new String[]{fileid});
            db.setTransactionSuccessful();  // 设置事务成功完成
        } finally {
            db.endTransaction();    // 结束事务
        }

        db.close();
    }

    public synchronized void setLockRecord(String[] fileIds) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();  // 开始事务
        try {
            // Replaces the lock list as a whole: the old rows are cleared and the given ids are
            // inserted in the same transaction, so a null or empty array unlocks every fileid.
            db.execSQL("delete from " + TableName_Lock, new Object[0]);
            if (fileIds != null && fileIds.length > 0) {
                for (int i = 0; i < fileIds.length; i++) {
                    db.execSQL("insert into " + TableName_Lock + "(fileid) values(?)", new Object[]{fileIds[i]});
                }
            }
            db.setTransactionSuccessful();  // 设置事务成功完成
        } finally {
            db.endTransaction();    // 结束事务
        }

        db.close();
    }

    public synchronized ArrayList<JSONObject> selectDownloadRecord(String[] fileids) {
        ArrayList<JSONObject> mList = new ArrayList<>();
        // The default filter matches all unfinished rows (statuses 1, 3 and 4, written as quoted
        // text and compared through the INTEGER column). With no ids given, args stays empty.
        String whereStr = " where  status in(  '" + State.DOWNLOADING + "','" + State.DECODEING + "','" + State.UNZIPING + "' )";
        String[] args = new String[]{};
        SQLiteDatabase db = getReadableDatabase();
        if (fileids != null && fileids.length > 0) {
            String fidstr = "";
            // 使用占位符绑定 fileid，避免拼接 SQL
            args = new String[fileids.length];
            for (int i = 0; i < fileids.length; i++) {
                if (i == 0) {
                    fidstr += "?";
                } else {
                    fidstr += ",?";
                }
                args[i] = String.valueOf(fileids[i]);
            }
            // When ids are given, the same status filter is narrowed to them; for example, ids
            // {"a","b"} give fileid in(?,?) with args {"a","b"}.
            whereStr = " where  status in(  '" + State.DOWNLOADING + "','" + State.DECODEING + "','" + State.UNZIPING + "' ) and fileid in(" + fidstr + ") ";
        }
        Cursor cursor = db.rawQuery("select fileid,url,filepath,addtime,updatetime,data,status from " + TableName + whereStr, args);

        JSONObject jObject;
        try {
            while (cursor.moveToNext()) {
                jObject = new JSONObject();
                jObject.put("fileid", cursor.getString(0));
                jObject.put("url", cursor.getString(1));
                jObject.put("filepath", cursor.getString(2));
                jObject.put("addtime", cursor.getString(3));
                jObject.put("updatetime", cursor.getString(4));
                jObject.put("data", cursor.getString(5));
                jObject.put("status", cursor.getInt(6));

                mList.add(jObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cursor.close();
        db.close();

        return mList;
    }

    public synchronized ArrayList<JSONObject> selectDeleteRecord() {
        ArrayList<JSONObject> mList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Finished rows whose fileid is absent from the lock table, ordered by addtime as stored
        // text, oldest first; only fileid and filepath are read.
        Cursor cursor = db.rawQuery("select fileid,filepath from " + TableName + " where status=? and fileid not in " +
                "(select fileid from " + TableName_Lock + ") order by addtime asc ", new String[]{Integer.toString(State.FINISH)});

        JSONObject jObject;
        try {
            while (cursor.moveToNext()) {
                jObject = new JSONObject();
                jObject.put("fileid", cursor.getString(0));
                jObject.put("filepath", cursor.getString(1));
                mList.add(jObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cursor.close();
        db.close();

        return mList;
    }
}
