/*
 * Downloads one file on a background thread, records each stage in a database through
 * DBOpenHelper, then decodes a ".xzip" result into a ".zip" and extracts a ".zip" into a
 * directory. doInBackground first reads the stored record for the file id, so an interrupted task
 * resumes at the stage the record names instead of downloading again. Progress is published as a
 * pair of value and phase, which onProgressUpdate turns into listener calls, and onPostExecute
 * turns the final state into a listener error code and a restart or cancel request to the owner. A
 * static flag lets only one task at a time, across all instances, decode or unzip. removeTaskFiles
 * stops the running worker object, and onCancelled then deletes the task's files and record.
 */
package com.tordavan.download.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tordavan.download.classinterface.CallbackListener;
import com.tordavan.download.database.DBOpenHelper;
import com.tordavan.download.util.Decode;
import com.tordavan.download.util.HttpUtil;
import com.tordavan.download.util.StorageUtil;
import com.tordavan.download.util.ToolUtil;
import com.tordavan.download.util.UnZip;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFileTask extends AsyncTask<Object, Integer, Integer> {

    private CallbackListener listener;
    private Decode decodeObj;
    private UnZip unzipObj;
    private HttpUtil httpUtil;

    /**
     * Shared by every instance: it is set only through the synchronized tryDecodingOrUnzippingLock
     * and cleared by openDecodingOrUnzippingLock, so at most one task runs the decode or unzip
     * step at a time.
     */
    private static volatile boolean isDecodingOrUnzippingLock;

    private String url, filepath, fileId;
    private Context context;
    private DBOpenHelper dbOpenHelper;
    private String data;

    /**
     * Written by the download progress callback on the worker thread and read by
     * flushListenerVelocity; lastDownloadSize holds the value seen at the previous flush.
     */
    private float currentDownloadSize = 0;
    private float lastDownloadSize = 0;
    private float totalSize = 0;

    /**
     * Moves through the phases in doInBackground, and its final value becomes the argument of
     * onPostExecute; flushListenerVelocity, decodeCallback and unzipCallback only forward to the
     * listener in the matching phase.
     */
    private int state = DownloadState.DOWNLOADING;

    /**
     * Ceiling on the stored count of general download errors; once the stored count reaches it,
     * the task gives up and deletes the record and the partial file.
     */
    private int DownloadErrLimit = 10;
    private boolean autoDeleteOldFile = false;
    /**
     * Volatile because removeTaskFiles may set it from another thread while doInBackground and
     * onCancelled read it.
     */
    private volatile boolean removeTaskFiles = false;

    /**
     * Task outcome codes, kept apart from the DBOpenHelper.State values written to the database;
     * onPostExecute maps each error code to a listener error number.
     */
    private static class DownloadState {
        public static final int FINISH = 0;
        public static final int DOWNLOADING = 1;
        public static final int DECODING = 2;
        public static final int UNZIPPING = 3;
        public static final int DOWNLOADERROR = 12;
        public static final int DOWNLOADNETWORKERROR = 13;
        public static final int DOWNLOADSTORAGEERROR = 14;
        public static final int DOWNLOADCANCEL = 15;
        public static final int DECODEERROR = 21;
        public static final int UNZIPERROR = 31;
    }

    /**
     * Owner hooks: restartTask is called after a general or network download error with a delay
     * argument of 100 or 2000, and cancelTask is called for every other outcome and on
     * cancellation.
     */
    public interface DownloadFileTaskCallback {
        void restartTask(String fileId, String url, CallbackListener listener, int time);

        void cancelTask(String fileId);
    }

    public String getFileId() {
        return this.fileId;
    }

    private DownloadFileTaskCallback downloadFileTaskCallback;

    /**
     * The weak reference is dereferenced once, so from here on the task holds the listener
     * directly; get() may yield null, which is why every listener call is null-checked.
     */
    public DownloadFileTask(WeakReference<CallbackListener> listener, Context context, String fileId, String url, String filepath, String data, DownloadFileTaskCallback downloadFileTaskCallback) {
        this.listener = listener.get();
        this.downloadFileTaskCallback = downloadFileTaskCallback;
        this.url = url;
        this.filepath = filepath;
        this.fileId = fileId;
        this.data = data;
        this.context = context;
        this.dbOpenHelper = DBOpenHelper.getInstance(this.context);
    }

    @Override
    protected Integer doInBackground(Object... params) {
        int ret = 0;
        try {

            //database to the state of download
            this.state = DownloadState.DOWNLOADING;
            boolean needInsertRecord = false;

            // A null result means the file id has no record yet, so a fresh record is added with
            // the constructor's path and the download starts from scratch.
            JSONObject result = this.dbOpenHelper.find(this.fileId);
            if (result != null) {
                //need check local based download file
                // A finished record stores the output path, so its download keeps the given path.
                if (result.getInt("status") != DBOpenHelper.State.FINISH) {
                    // After decoding, updateFilePath stores the ".zip" path, so resuming an
                    // unfinished record must use the stored path rather than the one given to the
                    // constructor.
                    this.filepath = result.getString("filepath");
                }

                // db status: 2 finished, 3 decoding, 4 unzipping
                switch (result.getInt("status")) {
                    case DBOpenHelper.State.FINISH:
                        ret = DownloadState.FINISH;
                        // For a finished record the stored path is the extraction directory; if it
                        // still exists the task ends at once with FINISH, otherwise the record is
                        // discarded and recreated so the file is fetched again.
                        File file = new File(result.getString("filepath"));
                        if (file.exists()) {
                            this.state = DownloadState.FINISH;
                            return ret;
                        } else {
                            this.dbOpenHelper.delete(this.fileId);
                            needInsertRecord = true;
                        }
                        break;
                    // Decoding was interrupted: any partial ".zip" output is removed first, then
                    // the task resumes at the decode step if the ".xzip" source still exists, or
                    // starts over otherwise.
                    case DBOpenHelper.State.DECODEING:
                        String filetype = ToolUtil.getFileType(this.filepath);
                        File encodeFile = new File(this.filepath);

                        if (filetype.contentEquals(".xzip")) {
                            String zipfilepath = this.filepath.replace(".xzip", ".zip");
                            File zipfile = new File(zipfilepath);
                            if (zipfile.exists()) {
                                zipfile.delete();
                            }
                        }

                        if (filetype.contentEquals(".xzip") && encodeFile.exists()) {
                            this.state = DownloadState.DECODING;
                        } else {
                            if (encodeFile.exists()) {
                                encodeFile.delete();
                            }
                            this.dbOpenHelper.delete(this.fileId);
                            needInsertRecord = true;
                        }
                        break;
                    // Unzipping was interrupted: the partial extraction directory is removed, then
                    // the task resumes at the unzip step if the ".zip" still exists, or starts
                    // over otherwise.
                    case DBOpenHelper.State.UNZIPING:
                        String zfiletype = ToolUtil.getFileType(this.filepath);
                        File zZipfile = new File(this.filepath);

                        if (zfiletype.contentEquals(".zip")) {
                            String unzipDirPath = this.filepath.replace(".zip", "");
                            File unzipDir = new File(unzipDirPath);
                            if (unzipDir.exists()) {
                                ToolUtil.deleteFile(unzipDir);
                            }
                        }

                        if (zfiletype.contentEquals(".zip") && zZipfile.exists()) {
                            this.state = DownloadState.UNZIPPING;
                        } else {
                            if (zZipfile.exists()) {
                                zZipfile.delete();
                            }
                            this.dbOpenHelper.delete(this.fileId);
                            needInsertRecord = true;
                        }
                        break;
                }

                // The recreated record uses this.filepath.
                if (needInsertRecord) {
                    this.dbOpenHelper.add(this.fileId, this.url, this.filepath, this.data);
                }
            } else {
                this.dbOpenHelper.add(this.fileId, this.url, this.filepath, this.data);
            }

            //download file
            if (this.state == DownloadState.DOWNLOADING) {
                ToolUtil.showLog("Downloading:" + this.fileId);

                this.setDBState(DBOpenHelper.State.DOWNLOADING);

                //download file
                this.httpUtil = new HttpUtil();
                // Blocks until the transfer succeeds, fails or is cancelled; success is recognised
                // only when the returned path equals this.filepath, and null or any other path
                // counts as failure.
                String filepath = this.httpUtil.download(this.context, this.url, this.filepath, new HttpUtil.HttpUtilCallback() {
                    // Throttle timestamps: the first call is always published, later calls only
                    // when at least 100 ms have passed since the last published one; calls at 0,
                    // 50 and 120 ms publish the first and third.
                    long time1 = 0;
                    long time2 = 0;

                    @Override
                    public void progress(int progress, long downloadSize, long totalSize) {
                        // The sizes are stored before the throttle check, so flushListenerVelocity
                        // sees every update even when the progress event is dropped.
                        DownloadFileTask.this.currentDownloadSize = downloadSize;
                        DownloadFileTask.this.totalSize = totalSize;

                        if (time1 == 0) {
                            time1 = System.currentTimeMillis();
                        } else {
                            time2 = System.currentTimeMillis();

                            if (time2 - time1 < 100) {
                                return;
                            }

                            time1 = time2;
                        }

                        DownloadFileTask.this.publishProgress(new Integer[]{progress, 1});

                        // Cancellation is noticed here only on published calls; cancelling
                        // httpUtil makes the blocking download return so doInBackground can
                        // finish.
                        if (DownloadFileTask.this.isCancelled()) {
                            DownloadFileTask.this.httpUtil.cancel();
                        }
                    }

                    @Override
                    public void autoDeleteOldFile(long downloadSize) {
                        if (DownloadFileTask.this.autoDeleteOldFile) {
                            ArrayList<JSONObject> selectDeleteRecord = DownloadFileTask.this.dbOpenHelper.selectDeleteRecord();
                            for (int i = 0; i < selectDeleteRecord.size(); i++) {
                                try {
                                    String id = selectDeleteRecord.get(i).getString("fileid");
                                    String filepath = selectDeleteRecord.get(i).getString("filepath");

                                    File file = new File(filepath);
                                    if (!file.exists()) {
                                        continue;
                                    }

                                    ToolUtil.deleteFile(file);

                                    DownloadFileTask.this.dbOpenHelper.delete(id);


                                    long availableInternalMemorySize = StorageUtil.getAvailableInternalMemorySize();
                                    if ((availableInternalMemorySize - downloadSize * 2.5) > 0) {
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        }

                    }
                });

                // Failures split three ways: a network error changes only the task state and leads
                // to a restart after 2000, a storage error marks the record failed without a
                // restart, and any other error counts toward DownloadErrLimit.
                if (filepath == null || !filepath.equals(this.filepath)) {
                    //network error
                    if (this.httpUtil.isNetworkErr()) {
                        this.state = DownloadState.DOWNLOADNETWORKERROR;
                    }
                    //storage space error
                    else if (this.httpUtil.isStorageErr()) {
                        this.state = DownloadState.DOWNLOADSTORAGEERROR;
                        this.setDBState(DBOpenHelper.State.DOWNLOADERROR);
                    } else {
                        //other
                        this.state = DownloadState.DOWNLOADERROR;
                        this.setDBState(DBOpenHelper.State.DOWNLOADERROR);

                        // With a stored count of 9 the count becomes 10 and onPostExecute restarts
                        // the task; the next failure reads 10, which meets the limit, so the
                        // record and partial file are deleted and the outcome becomes
                        // DOWNLOADCANCEL.
                        int times = this.dbOpenHelper.getErrTimes(this.fileId);
                        if (times >= this.DownloadErrLimit) {
                            this.state = DownloadState.DOWNLOADCANCEL;
                            this.dbOpenHelper.delete(this.fileId);

                            File file = new File(this.filepath);
                            if (file.exists()) {
                                file.delete();
                            }
                        } else {
                            this.dbOpenHelper.setErrTimes(this.fileId, times + 1);
                        }
                    }

                    return this.state;
                } else if (this.isCancelled()) {
                    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the
                    // DOWNLOADING state returned here never reaches the outcome mapping.
                    return this.state;
                } else {
                    //judge if need decode or unzip
                    String filetype = ToolUtil.getFileType(this.filepath);

                    // Types other than .xzip and .zip finish here.
                    String zipFileType = ".xzip";
                    if (filetype.contentEquals(zipFileType)) {
                        this.state = DownloadState.DECODING;
                    }

                    String normalFileType = ".zip";
                    if (filetype.contentEquals(normalFileType)) {
                        this.state = DownloadState.UNZIPPING;
                    }

                    // State is still DOWNLOADING only when neither extension matched; such a file
                    // needs no further step and is recorded as finished.
                    if (this.state == DownloadState.DOWNLOADING) {
                        this.state = DownloadState.FINISH;
                        this.setDBState(DBOpenHelper.State.FINISH);
                        return this.state;
                    }
                }
            }

            //decode file
            if (this.state == DownloadState.DECODING) {
                // A false result means the task was cancelled while waiting; the lock was never
                // taken, so it is not released on this path.
                if (!this.waitingDecodingOrUnzippingLock()) {
                    return this.state;
                }

                ToolUtil.showLog("Decodeing:" + this.fileId);

                this.publishProgress(new Integer[]{0, 2});

                this.setDBState(DBOpenHelper.State.DECODEING);

                //store the file
                String zipfilepath = this.filepath.replace(".xzip", ".zip");
                File zipfile = new File(zipfilepath);
                if (zipfile.exists()) {
                    zipfile.delete();
                }

                this.decodeObj = new Decode();
                boolean decodeRet = this.decodeObj.xor(this.filepath, zipfilepath);

                //open the decode or unzip
                this.openDecodingOrUnzippingLock();

                if (!decodeRet) {
                    // With removeTaskFiles set, the row is kept for _removeTaskFiles.
                    if (!this.removeTaskFiles) {
                        this.dbOpenHelper.delete(this.fileId);
                    }
                    this.state = DownloadState.DECODEERROR;
                    return this.state;
                }

                // The path and record now point at the ".zip", so a later restart resumes in the
                // unzip case with the decoded file rather than the source.
                this.state = DownloadState.UNZIPPING;
                this.filepath = zipfilepath;

                this.setDBState(DBOpenHelper.State.UNZIPING);

                this.dbOpenHelper.updateFilePath(this.fileId, this.filepath);
            }

            // A cancellation between the decode and unzip steps ends the task before it waits for
            // the lock again.
            if (this.isCancelled()) {
                return this.state;
            }

            //unzip file
            if (this.state == DownloadState.UNZIPPING) {
                if (!this.waitingDecodingOrUnzippingLock()) {
                    return this.state;
                }

                ToolUtil.showLog("Unziping:" + this.fileId);

                this.publishProgress(new Integer[]{0, 3});

                //storage the file ,first delete older
                String outputfilepath = this.filepath.replace(".zip", "");
                File dir = new File(outputfilepath);
                if (dir.exists()) {
                    ToolUtil.deleteFile(dir);
                }

                //update state of status
                this.setDBState(DBOpenHelper.State.UNZIPING);

                this.unzipObj = new UnZip();
                boolean unzipRet = this.unzipObj.unZip(this.filepath, outputfilepath);

                //open the decode or unzip
                this.openDecodingOrUnzippingLock();

                if (!unzipRet) {
                    this.state = DownloadState.UNZIPERROR;
                    // With removeTaskFiles set, the record is kept so that _removeTaskFiles can
                    // find the paths it must delete.
                    if (!this.removeTaskFiles) {
                        this.dbOpenHelper.delete(this.fileId);
                    }
                    return this.state;
                }

                this.state = DownloadState.FINISH;

                //update state of finish
                this.setDBState(DBOpenHelper.State.FINISH);

                //update state of filepath
                this.dbOpenHelper.updateFilePath(this.fileId, outputfilepath);
                return this.state;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached after a JSONException from the record, returning whatever phase the state held
        // at that moment.
        return this.state;
    }


    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        // The two restartable errors return early, so the owner receives restartTask for them and
        // cancelTask for every other outcome, never both.
        if (integer == DownloadState.DOWNLOADERROR) {
            ToolUtil.showLog("Error:" + this.fileId + ":DOWNLOAD_ERROR");
            if (this.listener != null)
                this.listener.errorCallback(1006, null);
            this.downloadFileTaskCallback.restartTask(this.fileId, this.url, this.listener, 100);

            this.releaseTaskCallback();
            return;
        }

        if (integer == DownloadState.DOWNLOADNETWORKERROR) {
            ToolUtil.showLog("Error:" + this.fileId + ":DOWNLOAD_NETWORK_ERROR");
            if (this.listener != null)
                this.listener.errorCallback(1001, null);
            this.downloadFileTaskCallback.restartTask(this.fileId, this.url, this.listener, 2000);

            this.releaseTaskCallback();
            return;
        }

        if (integer == DownloadState.DOWNLOADSTORAGEERROR) {
            ToolUtil.showLog("Error:" + this.fileId + ":DOWNLOAD_STORAG_EERROR");
            if (this.listener != null)
                this.listener.errorCallback(1002, null);
        }

        if (integer == DownloadState.DOWNLOADCANCEL) {
            ToolUtil.showLog("Error:" + this.fileId + ":DOWNLOAD_CANCEL");
            if (this.listener != null)
                this.listener.errorCallback(1000, null);
        }

        if (integer == DownloadState.DECODEERROR) {
            ToolUtil.showLog("Error:" + this.fileId + ":DECOD_EERROR");
            if (this.listener != null)
                this.listener.errorCallback(1003, null);
        }
        if (integer == DownloadState.UNZIPERROR) {
            ToolUtil.showLog("Error:" + this.fileId + ":UNZIP_ERROR");
            if (this.listener != null)
                this.listener.errorCallback(1004, null);
        }
        if (integer == DownloadState.FINISH) {
            ToolUtil.showLog("FINISH:" + this.fileId);
            if (this.listener != null)
                this.listener.finish();
        }

        this.downloadFileTaskCallback.cancelTask(this.fileId);

        this.releaseTaskCallback();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Index 0 carries the download percentage and index 1 the phase: 1 for downloading, 2 for
        // decoding and 3 for unzipping, as published in doInBackground.
        Integer value = values[0];
        Integer state = values[1];

        if (this.listener != null) {
            if (state == 1) {
                this.listener.callback(value);
            }
            if (state == 2) {
                this.listener.decodeCallback();
            }
            if (state == 3) {
                this.listener.unzipCallback();
            }
        }

        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Runs on the main thread once the cancelled background work has returned, so files are
        // removed only after the worker no longer uses them.
        if (this.removeTaskFiles) {
            this._removeTaskFiles();
        }

        this.downloadFileTaskCallback.cancelTask(this.fileId);

        this.releaseTaskCallback();
    }

    /**
     * Polls every 500 ms; an interrupt is only logged and does not end the wait, while
     * cancellation does and makes the method return false.
     */
    private boolean waitingDecodingOrUnzippingLock() {
        while (!DownloadFileTask.tryDecodingOrUnzippingLock()) {
            ToolUtil.showLog("Waiting DecodingOrUnzippingLock:" + this.fileId);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (this.isCancelled()) {
                return false;
            }
        }
        //locked
        ToolUtil.showLog("Lock DecodingOrUnzipping:" + this.fileId);
        return true;
    }

    /**
     * Synchronizing on the class makes the check and the set one atomic step between tasks;
     * release is a plain write of the volatile flag.
     */
    private static synchronized boolean tryDecodingOrUnzippingLock() {
        if (DownloadFileTask.isDecodingOrUnzippingLock) {
            return false;
        }
        DownloadFileTask.isDecodingOrUnzippingLock = true;
        return true;
    }

    private void openDecodingOrUnzippingLock() {
        //unlocked;
        DownloadFileTask.isDecodingOrUnzippingLock = false;
        ToolUtil.showLog("unLock DecodingOrUnzipping:" + this.fileId);
    }

    private void setDBState(int state) {
        this.dbOpenHelper.updateStatus(this.fileId, state);
    }

    /**
     * Can be called from another thread: it marks the task for file removal and cancels whichever
     * worker object exists so its blocking call returns early. Files are removed only in
     * onCancelled, so the AsyncTask must also be cancelled for the deletion to happen.
     */
    public void removeTaskFiles() {
        this.removeTaskFiles = true;

        if (this.httpUtil != null) {
            this.httpUtil.cancel();
        }
        if (this.decodeObj != null) {
            this.decodeObj.cancel();
        }

        if (this.unzipObj != null) {
            this.unzipObj.cancel();
        }
    }

    /**
     * Uses the stored status and path rather than the task fields. For a record in the decoding
     * status with path "a.xzip", it deletes "a.zip", then "a.xzip", then the row.
     */
    private void _removeTaskFiles() {
        JSONObject taskRecord = this.dbOpenHelper.find(this.fileId);
        if (taskRecord != null) {
            int status = taskRecord.optInt("status");
            String filepath = taskRecord.optString("filepath");
            File file = new File(filepath);

            switch (status) {
                case DBOpenHelper.State.DECODEING:
                    //check if .zip file has been generated
                    String filetype = ToolUtil.getFileType(filepath);

                    if (filetype.contentEquals(".xzip")) {
                        String zipfilepath = filepath.replace(".xzip", ".zip");
                        File zipfile = new File(zipfilepath);
                        if (zipfile.exists()) {
                            zipfile.delete();
                        }
                    }
                    break;
                case DBOpenHelper.State.UNZIPING:
                    //delete unziped dir
                    String zfiletype = ToolUtil.getFileType(filepath);
                    if (zfiletype.contentEquals(".zip")) {
                        String filedirpath = filepath.replace(".zip", "");
                        File dir = new File(filedirpath);
                        if (dir.exists()) {
                            ToolUtil.deleteFile(dir);
                        }
                    }
                    break;
            }

            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                }

                if (file.isDirectory()) {
                    ToolUtil.deleteFile(file);
                }
            }

            this.dbOpenHelper.delete(this.fileId);
        }
    }

    public void setAutoDeleteOldFile(boolean autoDeleteOldFile) {
        this.autoDeleteOldFile = autoDeleteOldFile;
    }

    public void setListener(CallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Meant to be called every interValTime milliseconds: with 307200 bytes now, 204800 at the
     * last flush and 1000 ms, velocity is 102400 / 1 / 1024 = 100 KB per second. While the last
     * snapshot is zero nothing is reported and only the snapshot is taken.
     */
    public void flushListenerVelocity(int interValTime) {
        if (this.listener == null) return;

        if (this.state != DownloadState.DOWNLOADING) return;

        //calculate velocity in KB per second
        float currentFileSize = this.currentDownloadSize;
        float lastFileSize = this.lastDownloadSize;
        float fileSizeChangeSize = currentFileSize - lastFileSize;
        float velocity = fileSizeChangeSize / (interValTime / 1000f) / 1024;

        if ((int) lastFileSize != 0)
            this.listener.velocityReply(velocity, currentFileSize, this.totalSize);

        this.lastDownloadSize = this.currentDownloadSize;
    }

    /**
     * After this, the listener helpers below become no-ops, because each one returns when listener
     * is null.
     */
    public void releaseTaskCallback() {
        this.listener = null;
        this.downloadFileTaskCallback = null;
    }

    /**
     * Forwards the notification only while the task is in its decoding phase; outside it the call
     * does nothing.
     */
    public void decodeCallback() {
        if (this.listener == null) return;

        if (this.state != DownloadState.DECODING) return;

        this.listener.decodeCallback();
    }

    /**
     * Forwards the notification only while the task is in its unzipping phase.
     */
    public void unzipCallback() {
        if (this.listener == null) return;

        if (this.state != DownloadState.UNZIPPING) return;

        this.listener.unzipCallback();
    }
}
