/*
 * Builds a test screen with one row per sample download, each showing progress and speed text and
 * buttons to start, delete or stop that download through the shared DownloadTaskManager. onCreate
 * enables old-file deletion, sets a limit of two concurrent tasks, resumes saved downloads, locks
 * record "3" and builds rows for ids "1", "2" and "3". A network listener that only logs is
 * registered in onCreate and cleared in onDestroy.
 */
package com.tordavan.download;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordavan.download.broadcasereceiver.NetworkBroadcastReceiver;
import com.tordavan.download.classinterface.CallbackListener;

import hk.com.edigest.R;

public class MainActivity extends Activity {

  DownloadTaskManager downloadTaskManager;
  
  LinearLayout mainLayout;
  private String url= "http://downloads.example/Files/Vol1/52/478/2014053018222129921508987746.zip";

  // The file server's address is a setting (system property download.host).
  private static String host = System.getProperty("download.host", "192.168.2.65");
  private String url2 = "http://" + host + "/FileGateway/server1/upload/2014/06/11/20140611123814020219.zip";
  private String url3 = "http://" + host + "/FileGateway/server2/upload/2014/06/10/20140610162407471528.xzip";
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    downloadTaskManager = DownloadTaskManager.getInstance(getApplicationContext());
    
    // Set before any download so every task created afterwards, resumed ones included, gets
    // old-file deletion.
    downloadTaskManager.setAutoDeleteOldFile(true);
    
    // 設定同時下載數量
    downloadTaskManager.setDownloadFileLimit(2);
    
    // 啟動時，自動重新下載上次未完成的收件
    // 此動作必須在設定同時下載數量之後
    downloadTaskManager.autoDownload();
    
    mainLayout = new LinearLayout(this);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    mainLayout.setBackgroundColor(Color.WHITE);
    
    this.setContentView(mainLayout);
    
    // Passes the third row's id to setLockRecord on the same singleton.
    String[] lockRecords = {"3"};
    DownloadTaskManager.getInstance(getApplicationContext()).setLockRecord(lockRecords);
    
    
    // Each call appends one row; its id becomes the fileid, so pressing a download button twice
    // reuses that id's task.
    init("1", url);
    init("2", url2);
    init("3", url3);
    
    NetworkBroadcastReceiver.getInstance().setNetworkCallbackListener(new NetworkBroadcastReceiver.NetworkCallbackListener() {

      @Override
      public void networkDisConnect() {
        Log.v("test", "networkDisConnect");


      }

      @Override
      public void networkConnect() {
        Log.v("test", "networkConnect");
      }
    });

    
    
  }



  
  
  @Override
  protected void onDestroy() {
    // The receiver is a singleton and the anonymous listener captures this activity, so it is
    // detached before the activity goes away.
    NetworkBroadcastReceiver.getInstance().setNetworkCallbackListener(null);
    super.onDestroy();
  }

  /**
   * Stores id and url as view tags, so the click handlers read them from the clicked view.
   */
  public void init(String id, String url){
    
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);

    
    
    final TextView text = new TextView(this);
    text.setText("我是测试:"+id);
    text.setTextColor(Color.BLACK);
    text.setTextSize(20);
    
    final TextView text2 = new TextView(this);
    text2.setText("下載速度:");
    text2.setTextColor(Color.BLACK);
    text2.setTextSize(20);
    

    Button btn = new Button(this);
    btn.setTextColor(Color.WHITE);
    btn.setTextSize(20);
    btn.setTextColor(Color.BLACK);
    btn.setText("下载"+id);
    btn.setTag(R.id.tag_1, id);
    btn.setTag(R.id.tag_2, url);
    

    
    Button btn2 = new Button(this);
    btn2.setTextColor(Color.WHITE);
    btn2.setTextSize(20);
    btn2.setTextColor(Color.BLACK);
    btn2.setText("刪除下载"+id);
    btn2.setTag(R.id.tag_1, id);
    
    
    Button btn3 = new Button(this);
    btn3.setText("终止任务");
    btn3.setTextSize(20);
    btn3.setTextColor(Color.BLACK);
    btn3.setTag(R.id.tag_1, id);
    
    layout.addView(text);
    layout.addView(text2);
    layout.addView(btn);
    layout.addView(btn2);
    layout.addView(btn3);
    
    mainLayout.addView(layout);

    btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        String fileid = (String)v.getTag(R.id.tag_1);
        String url = (String)v.getTag(R.id.tag_2);
        
        // For an id that already has a task only the listener is replaced, redirecting updates to
        // this row's TextViews.
        downloadTaskManager.download(fileid, url, new CallbackListener() {
          
          @Override
          public void callback(int percentage) {
            text.setText(""+percentage);
          }
          
          @Override
          public void errorCallback(int status, Object result) {
            // Shows the numeric status, then a message for known codes; ERR_DOWNLOAD_RETRY has no
            // case, so only the number appears. With the limit of 2, a third row's button while
            // two tasks are in the table lands in ERR_DOWNLOAD_LIMIT.
            text.setText("出錯了："+status);
            
            switch (status) {
            case DownloadStaticValues.ERR_DECODE:
              text2.setText("解密 出錯");
              break;
            case DownloadStaticValues.ERR_DOWNLOAD_NETWORK:
              text2.setText("網絡 出錯");
              break;
            case DownloadStaticValues.ERR_DOWNLOAD_STORAGE:
              text2.setText("存儲空間 不足");
              break;
            case DownloadStaticValues.ERR_DOWNLOAD_UNKNOWN:
              text2.setText("文件無法下載");
              break;
            case DownloadStaticValues.ERR_UNZIP:
              text2.setText("解壓縮 出錯");
              break;
              
            case DownloadStaticValues.ERR_DOWNLOAD_LIMIT:
              text2.setText("下載數量限制");
            break;
            }
          }
          
          @Override
          public void decodeCallback() {
            text.setText("解密中。。。");
          }
          
          @Override
          public void unzipCallback() {
            text.setText("解壓縮中。。。");
          }

          @Override
          public void velocityReply(float evelocity, float pvelocity, float ppvelocity) {
            // Only the first of the three values is displayed.
            text2.setText(""+evelocity);
            
          }
          @Override
          public void finish() {
            text.setText("完成了");
            text2.setText("");
          }
        });
      }
    });
    
    
    
    btn2.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        
        String fileid = (String)v.getTag(R.id.tag_1);
        
        // Removes the record and file; a task still running for this id is not stopped.
        downloadTaskManager.delete(fileid);
        text.setText("");
        text2.setText("");
      }
    });
    
    btn3.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        
        String fileid = (String)v.getTag(R.id.tag_1);
        
        // Cancels and drops the task but keeps its files and record, so the download button can
        // start a new task for the id.
        downloadTaskManager.stopTask(fileid);
        
      }
    });
    

    
    
    
  }
  
  
}
