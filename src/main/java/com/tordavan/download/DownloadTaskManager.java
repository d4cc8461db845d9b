/*
 * Keeps one per-process manager that starts, tracks and stops download tasks keyed by a file id.
 * The private download overload builds a DownloadFileTask, stores it in table and runs it on a
 * lazily created pool, refusing new ids once table is full while limiting is on. A TimerManager
 * runs while table is non-empty and pushes speed, decode and unzip callbacks through each task on
 * every tick. Record queries, deletion and resuming go through DBOpenHelper, and the constructor
 * chooses the save folder.
 */
package com.tordavan.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.tordavan.download.classinterface.CallbackListener;
import com.tordavan.download.database.DBOpenHelper;
import com.tordavan.download.task.DownloadFileTask;
import com.tordavan.download.util.StorageUtil;
import com.tordavan.download.util.TimerManager;
import com.tordavan.download.util.ToolUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadTaskManager {
  /**
   * Created by the first getInstance call, whose Context is the one kept; later calls ignore their
   * argument.
   */
  private static DownloadTaskManager instance = null;
  /**
   * Live tasks by fileid; entries leave only through stopTask or removeTask, and its size drives
   * both the limit check and whether the timer keeps running.
   */
  private Hashtable<String, DownloadFileTask> table = new Hashtable<String, DownloadFileTask>();
  private Context context;
  private DBOpenHelper dbOpenHelper;
  private String FS = File.separator;
  /**
   * Set by setExtSDCardPath in the constructor; setFileSavePath changes it only for tasks created
   * afterwards, because paths are built at download time.
   */
  private String FileSavePath = "";
  
  /**
   * Also the core size of exec, read only when exec is first created, so a later change affects
   * the table check but not the pool.
   */
  private int DownloadFileLimit = 0;
  ThreadPoolExecutor exec;
 
  private TimerManager timerManager;

  private boolean isDownloadLimited = true;
  
  /**
   * Copied into each task when it is built, so changing it later leaves existing tasks unchanged.
   */
  private boolean autoDeleteOldFile = false;
  
  
  public DownloadTaskManager(Context c) {
    context = c;
    
    setExtSDCardPath();
    
    dbOpenHelper = DBOpenHelper.getInstance(context);
    
    // 設定最大下載數量
    this.DownloadFileLimit = DownloadStaticValues.DOWNLOAD_FILE_LIMIT;

    // 建立一個時鐘
    createTimeClock();
    
  }

  public static DownloadTaskManager getInstance(Context c) {
    if (instance == null) {
      instance = new DownloadTaskManager(c);
    }

    return instance;
  }

  
  /**
   * <p>設定新建的下載作業是否自動刪除舊檔案</p>
   * @param isTrue 是否啟用
   */
  public void setAutoDeleteOldFile(boolean isTrue) {
    this.autoDeleteOldFile = isTrue;
  }
  
  
  /**
   * <p>設定檔案存放路徑</p>
   * @param mFileSavePath 存放位置位置
   */
  public void setFileSavePath(String mFileSavePath) {
    this.FileSavePath = mFileSavePath;
    ToolUtil.setNomediaFolder(this.FileSavePath);
  }

  /**
   * <p>限制同時件數</p>
   * @param limit 件數
   */
  public void setDownloadFileLimit(int limit) {
    this.DownloadFileLimit = limit;
  }
  
  
  /**
   * <p>鎖定資料庫記錄</p>
   * @param lockRecords
   */
  public void setLockRecord(String[] lockRecords) {
      dbOpenHelper.setLockRecord(lockRecords);
  }
  
  
  

  /**
   * 宣告下載
   * 
   * @param fileid fileid
   * @param urls url
   * @param listener listener
   */
  public void download(String fileid, String urls, CallbackListener listener) {
    // Target is the save folder, a separator and the file name ToolUtil takes from the URL; the
    // second path passed on is empty.
    String savePath = FileSavePath + FS + ToolUtil.getFileName(urls);

    download(fileid, urls, savePath, "", listener);
  }

  
  /**
   * 宣告下載
   * 
   * @param fileid fileid
   * @param urls url
   * @param listener CallbackListener
   */
  public void download(String fileid, String urls, String savePath, CallbackListener listener) {

    // The caller's savePath becomes the task's second path, while the first is still built from
    // FileSavePath and the URL's file name.
    String savePath2 = FileSavePath + FS + ToolUtil.getFileName(urls);

    download(fileid, urls, savePath2, savePath, listener);
  }


  /**
   * 開始下載
   * 
   * @param fileid
   * @param urls
   * @param fileSavePath
   * @param savePath
   * @param callback
   */
  private void download(String fileid, String urls, String fileSavePath, String savePath, CallbackListener callback) {

    // A null or empty id falls back to the URL, so calls for the same URL without an id share one
    // task.
    if (fileid == null || fileid.equals("")) {
      fileid = urls;
    }

    // 檢查是否有Executor，無就建立一個
    if (exec == null) {
      // Because the LinkedBlockingQueue is unbounded, the pool never grows past its
      // DownloadFileLimit core threads; extra tasks wait in the queue.
      exec = new ThreadPoolExecutor(DownloadFileLimit, 100, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    final String fileid2 = fileid;

    // 搜尋有無作業，如無就開始作業，有的話就替換listener
    DownloadFileTask task = findTask(fileid2);
    // A known id keeps its running task and only swaps in a non-null listener.
    if (task == null) {
      // 超過同時下載數量限制
      if (table.size() >= DownloadFileLimit && this.isDownloadLimited == true) {
        if (callback != null) {
          callback.errorCallback(DownloadStaticValues.ERR_DOWNLOAD_LIMIT, null);
        }
        return;
      }
      
      ToolUtil.showLog("New Download Task:"+fileid2+":"+urls);
      final String urls2 = urls;
      WeakReference<CallbackListener> listener = new WeakReference<CallbackListener>(callback);
      task = new DownloadFileTask(listener, context, fileid2, urls2, fileSavePath, savePath, new DownloadFileTask.DownloadFileTaskCallback() {

        @Override
        public void restartTask(String fileid, String urls, CallbackListener listener, int sec) {
          final String fileid2 = fileid;
          final String urls2 = urls;
          final CallbackListener listener2 = listener;
          final int sec2 = sec;

          stopTask(fileid);

          // 延遲後再啟動
          Handler handler = new Handler();
          Runnable runnable = new Runnable() {
            @Override
            public void run() {
              download(fileid2, urls2, listener2);
              ToolUtil.showLog("RestartTask:" + fileid2);
            }
          };
          handler.postDelayed(runnable, sec2);

        }

        @Override
        public void cancelTask(String fileid) {
          stopTask(fileid);
        }
      });
      
      task.setAutoDeleteOldFile(this.autoDeleteOldFile);
      
      addTask(fileid2, task);
      task.executeOnExecutor(exec);
      
    } else {
      ToolUtil.showLog("Replace Download Callback:"+fileid2+":"+urls);
      if (callback != null) {
        task.setListener(callback);
      }
    }

    // 建立計時器，定時回傳下載速度，及執行解壓縮及解密的回呼
    if (callback != null) {
      // Starts the timer only if none is running; a null callback, as from autoDownload, starts
      // none here.
      createTimeClock();
    }

  }


  /**
   * <p>新增下載作業</p>
   * @param fileid
   * @param task
   */
  private void addTask(String fileid, DownloadFileTask task) {
    // Cancels any task already stored under this id so the put cannot leave an untracked running
    // task.
    stopTask(fileid);
    table.put(fileid, task);
  }


  /**
   * 尋找下載作業
   * 
   * @param fileid
   * @return DownloadFileTask
   */
  private DownloadFileTask findTask(String fileid) {
    return table.get(fileid);
  }


  /**
   * 停止及移除下載作業
   * 
   * @param fileid
   */
  public void stopTask(String fileid) {

    // Unknown ids are ignored; the task leaves table before being cancelled, and unlike removeTask
    // its files stay.
    if (table.containsKey(fileid) == true) {
      DownloadFileTask task = findTask(fileid);
      if (task != null) {
        table.remove(fileid);
        task.cancel(true);
      }
    }

  }


  public void removeTask(String fileid) {

    if (table.containsKey(fileid) == true) {
      DownloadFileTask task = findTask(fileid);
      if (task != null) {
        table.remove(fileid);
        task.cancel(true);
        task.removeTaskFiles();
      }
    }
  }
  
  
  /**
   * Detaches every task's listener but leaves the tasks running; a later download with the same id
   * can attach a new one.
   */
  public void callbacokRelease(){

    String fileid = null;
    for (Map.Entry<String, DownloadFileTask> entry : table.entrySet()) {

      DownloadFileTask value = entry.getValue();
      fileid = value.getFileId();
      
      value.setListener(null);
      
      ToolUtil.showLog("Release Callback:"+fileid);
    }
    
  }
  



  /**
   * <p>列出下載佇列的fileid</p>
   * @return 收件ids
   */
  public ArrayList<String> getTaskFileId() {
    ArrayList<String> list = new ArrayList<String>();

    for (Map.Entry<String, DownloadFileTask> entry : table.entrySet()) {
      list.add(entry.getKey());
    }
    return list;
  }


  // 資料庫
  public JSONObject getRecord(String fileid) {
    JSONObject json;

    json = dbOpenHelper.find(fileid);

    return json;
  }



  /**
   * <p>取出已完成下載的文件</p>
   * @return 收件資料
   */
	public ArrayList<JSONObject> showComplete(){
		return dbOpenHelper.findbystatus(2);
	}
  
	
	/**
	 * 取出正在下載的文件
	 * @return 收件資料
	 */
  public ArrayList<JSONObject> showDownloading() {

    ArrayList<JSONObject> row = dbOpenHelper.selectDownloadRecord(null);

    return row;
  }
  
  public ArrayList<JSONObject> showDownloading(String[] fileidArray) {

    ArrayList<JSONObject> row = dbOpenHelper.selectDownloadRecord(fileidArray);

    return row;
  }
  

  /**
   * <p>取出資料庫收件狀態值</p>
   * @param fileidArray 收件ids
   * @return 收件狀態值
   */
  public HashMap<String, Integer> findFileidStaus(String[] fileidArray){
    HashMap<String, Integer> returnHashMap;

    returnHashMap = dbOpenHelper.selectStatus(fileidArray);
    return returnHashMap;
  }
  
  
  /**
   * <p>刪除某收件</p>
   * @param fileId
   * @return 是否成功
   */
  public boolean delete(String fileId) {
    // Returns false only when there is no record or its filepath is empty; otherwise the record is
    // deleted and true returned, even after a JSONException.
    JSONObject json = dbOpenHelper.find(fileId);
    
    
    if (json == null) {
      return false;
    }

    String filePath;
    try {
      filePath = json.getString("filepath");

      if (filePath == null  || filePath.equals("")) {
        return false;
      }

      File f = new File(filePath);

      if (f.exists() == true) {
        // The file is renamed to its absolute path plus the current milliseconds, and that renamed
        // file is what gets deleted.
        String temp = f.getAbsolutePath() + System.currentTimeMillis();
        File f2 = new File(temp);
        f.renameTo(f2);

        ToolUtil.deleteFile(f2);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Only the record and file go; a task still in table for this id is not stopped.
    dbOpenHelper.delete(fileId);

    return true;

  }
  
  
  /**
   * <p>回復儲存中的下載</p>
   */
  public void autoDownload(){
    // Each saved row is resubmitted with a null listener, so rows over the limit are refused
    // silently and a row lacking fileid or url ends the loop.
    ArrayList<JSONObject> row = dbOpenHelper.selectDownloadRecord(null);
    if (row == null || row.size() == 0) {
      return;
    }
    
    try {
      for (int i = 0; i < row.size(); i++) {
        JSONObject jObj = row.get(i);
        
        download(jObj.getString("fileid"), jObj.getString("url") , null);
      }
      
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 時鐘 (取速度及解壓縮百分比回傳)
   */
  private void createTimeClock() {

    // Tears down any timer when table is empty, which is always so when the constructor calls
    // this.
    if (table == null || table.isEmpty() == true || table.size() == 0) {
      if (this.timerManager != null) {
        this.timerManager.destroy();
        this.timerManager = null;
      }
      return;
    }

    if (this.timerManager != null) {
      return;
    }

    this.timerManager = new TimerManager() {
      @Override
      public void callback() {

        // 已無下載作業，就關閉timer
        if (table == null || table.isEmpty() == true || table.size() == 0) {
          timerManager.destroy();
          timerManager = null;
          return;
        }

        Iterator<Map.Entry<String, DownloadFileTask>> iter = table.entrySet().iterator();

        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry) iter.next();

          DownloadFileTask value = (DownloadFileTask) entry.getValue();

          // Passes the timer's getTimeGap to each task, then fires its decode and unzip callbacks.
          value.flushListenerVelocity(getTimeGap());
          
          value.decodeCallback();
          value.unzipCallback();
        }
        
      }
    };
    this.timerManager.createTimeClock();
  }
  
  

  public boolean isDownloadLimited() {
    return isDownloadLimited;
  }

  public void setDownloadLimited(boolean isDownloadLimited) {
    this.isDownloadLimited = isDownloadLimited;
  }
  
  
  /**
   * <p>找出外部存儲路徑</p>
   */
  private void setExtSDCardPath() {
    
    // Defaults are the primary external root and the app's external Downloads folder; if that
    // folder is null only the root is recorded and FileSavePath is left unchanged.
    String BaseExtPath = Environment.getExternalStorageDirectory().getPath();
    File extFilesDir = context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    if (extFilesDir == null) {
      StorageUtil.setSdCardPath(BaseExtPath);
      return;
    }
    String FileSavePath = extFilesDir.getPath();
    
    String ExtPath = BaseExtPath;
    
    // appName is the tail from /Android/data/ on, e.g.
    // /storage/emulated/0/Android/data/pkg/files/Download gives /Android/data/pkg/files/Download,
    // so the same folder can be rebuilt under another mount.
    int start = FileSavePath.indexOf("/Android/data/");
    
    String appName = FileSavePath.substring(start);
    
    

    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      // List of known mount point directories
      ArrayList<String> regexList = new ArrayList<String>();
  
      regexList.add("sdcard2");
      regexList.add("sdcard1");
      regexList.add("extSdCard");
      regexList.add("extsdcard");
      regexList.add("external_sd");
      regexList.add("usbcard1");
  
      String basePath = "";
      // Takes the first existing writable /storage candidate whose StatFs reports nonzero blocks
      // and block size; a candidate containing the primary root is skipped.
      for (String regex : regexList) {
        String candidate = "/storage/" + regex;
        if (candidate.contains(BaseExtPath)) {
          continue;
        }
        File f = new File(candidate);
        if (f.exists() && f.isDirectory()) {
          if (f.canWrite()) {
            // 檢查是否為有效的存儲空間
            StatFs sf = new StatFs(candidate);
            if (sf.getBlockCount() > 0 && sf.getBlockSize() > 0) {
              basePath = candidate;
              break;
            }
          }
        }
      }
  
      // 找不到時，改用 df 指令找出第一個可寫入的掛載點
      if (basePath.contentEquals("")) {
        String cmd = "df";
        Runtime r = Runtime.getRuntime();
        Process p = null;
        BufferedReader buff = null;
        try {
          p = r.exec(cmd);
          InputStream is = p.getInputStream();
          InputStreamReader isr = new InputStreamReader(is);
          buff = new BufferedReader(isr);
  
          String line = null;
          while ((line = buff.readLine()) != null) {
            if (line.contains("storage") && !line.contains("emulated") && !line.contains(BaseExtPath)) {
              String[] fields = line.split(" ");
              String column1 = fields[0];
              File f = new File(column1);
              if (f.isDirectory() && f.canWrite()) {
                // 檢查是否為有效的存儲空間
                StatFs sf = new StatFs(column1);
                if (sf.getBlockCount() > 0 && sf.getBlockSize() > 0) {
                  basePath = column1;
                }
                break;
              }
            }
          }
          isr.close();
        } catch (Exception e) {
        } finally {
          if (buff != null) {
            try {
              buff.close();
            } catch (IOException e) {
            }
          }
          if (p != null) {
            try {
              p.getErrorStream().close();
              p.getOutputStream().close();
            } catch (IOException e) {
            }
            p.destroy();
          }
        }
  
      }
  
      // The mount is used only if basePath plus appName exists or can be created.
      if (basePath.contentEquals("") == false) {
  
        String sdcardPath = basePath + appName;
  
        Boolean mkdir = false;
        File f = new File(sdcardPath);
        if(f.exists() == true){
          mkdir = true;
        }else{
          mkdir = f.mkdirs();
        }
        
        if (mkdir) {
          ExtPath = basePath;
          FileSavePath = sdcardPath;
        }
      }
      
    
    }
    
    // The local FileSavePath shadows the field, so this assignment is what stores the chosen
    // folder.
    this.FileSavePath = FileSavePath;
    StorageUtil.setSdCardPath(ExtPath);
    ToolUtil.setNomediaFolder(this.FileSavePath);
    
  }
}
