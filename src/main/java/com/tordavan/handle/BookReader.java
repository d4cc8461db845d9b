/*
 * Opens a downloaded issue in the reader activity. showBook starts a worker thread that first
 * waits until EpsActivity.isOnDestroy() returns true. The thread then loads the download record
 * for the file ID, checks the book folder and its articles.json, and configures a ReaderConfig
 * from the record's data. Next it fills a freshly created ArticlePageAdapter with one page per
 * article. The thread reports through a Handler created on the calling thread: message 1 starts
 * EpsActivity and message 0 means the load failed. Either message reopens the static showLock.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.activity.EpsActivity;
import com.tordavan.BookApplication;
import com.tordavan.download.DownloadTaskManager;
import com.tordavan.util.ResConfig;

import config.ReaderConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import modle.ArticleModle;
import modle.ArticlePageAdapter;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookReader {
	private Activity nowActivity;
	private DownloadTaskManager downloadTaskManager;
    /**
     * Static, so the lock is shared by every BookReader. It is cleared when a load starts and set
     * again only in the handler.
     */
    private static boolean showLock = true;
	
	public BookReader(Activity nowActivity){
		this.nowActivity = nowActivity;
		downloadTaskManager = DownloadTaskManager.getInstance(nowActivity.getApplicationContext());
	}

    public void showBook(String fileID){
        // Calls made while a load is running are silently ignored.
        if(showLock) {
            showLock = false;
            (new ShowBookThread(fileID)).start();
        }
    }


    /**
     * The article ID and cell index reach the reader only when articleID is non-empty.
     */
    public void showBook(String fileID,String articleID,int cellIndex){
        if(showLock) {
            showLock = false;
            (new ShowBookThread(fileID, articleID,cellIndex)).start();
        }
    }
	
	
	private class ShowBookThread extends Thread {
		private String fileID = "";
		private String articleID = "";
		private int cellIndex = 0;
		private ReaderConfig readerConfig = ReaderConfig.init();
		
		  public ShowBookThread(String fileID){
			  this.fileID = fileID;
			  // The no-argument Handler binds to the constructing thread's Looper, so showBook
			  // must run on a thread that has one. handleMessage then runs on that thread.
			  setHandler();
		  }
		  
		  public ShowBookThread(String fileID, String articleID, int cellIndex){
		    this.fileID = fileID; 
		    this.articleID = articleID;
		    this.cellIndex = cellIndex;
			setHandler();
		  }
		  
		  private Handler mHandler;
		  
		  public void run(){
			  try {
				// Polls every 200 ms until isOnDestroy returns true. An interrupt ends the wait
				// early, and loading continues.
				while( !EpsActivity.isOnDestroy() ){					  
					  sleep(200);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			  JSONObject bookFileData = downloadTaskManager.getRecord(fileID);
			  
			  // Each failure below sends message 0 and returns, which only releases showLock.
			  if( bookFileData == null ){
				  mHandler.obtainMessage(0).sendToTarget();
	    		  return;			    		  
			  }
			  
			  String bookFolderPath = "";
			  try {
				  bookFolderPath =  bookFileData.getString("filepath");
				  if(bookFolderPath == null || bookFolderPath == ""){
					  mHandler.obtainMessage(0).sendToTarget();
		    		  return;		
				  }	
			  } catch (JSONException e2) {
				e2.printStackTrace();
				mHandler.obtainMessage(0).sendToTarget();
				return;
			  } 			  
			  	  
			  File file1 = new File(bookFolderPath);
			  // The record's folder must exist as a readable directory.
			  if(!(file1.isDirectory() && file1.canRead())){
				  mHandler.obtainMessage(0).sendToTarget();
	    		  return;			    		  
			  }
		    	
			        		  
			  File file2 = new File(bookFolderPath+File.separator+"articles.json");
		        
		        if(!file2.exists()){
		    		mHandler.obtainMessage(0).sendToTarget();
		    		return;
		    	}
		        
		        String bookKicker = "";
		        String bookTitle = "" ;
		        // This local shadows the fileID field. The lookup above used the field, while the
		        // articles get the fileID stored in the record's data.
		        String fileID = "" ;
		        String  planID = "" ;
		        String  issueID = "" ;
		        String  issueNo = "" ;
		        String  orientation = "" ;
		        String  issueFilter = "" ;
		        String  issueTitle = "" ;
		        JSONObject jsonGetData;
				try {
                    String getData = null;
                    // The data field is itself a JSON string. All nine keys read below are
                    // required, and any missing one fails the load.
                    getData = bookFileData.getString("data");
					jsonGetData = new JSONObject(getData);
					orientation = jsonGetData.getString("orientation");					
					bookKicker = jsonGetData.getString("bookKicker");
					bookTitle = jsonGetData.getString("bookTitle");
					fileID = jsonGetData.getString("fileID");
					planID = jsonGetData.getString("planID");
					issueID = jsonGetData.getString("issueID");
                    issueNo = jsonGetData.getString("issueNo");
                    issueFilter = jsonGetData.getString("issueFilter");
					issueTitle = jsonGetData.getString("issueTitle");

				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.obtainMessage(0).sendToTarget();
					return;
				}				
				

				
			 // ------------- 設定  readerConfig ------------------
				readerConfig.setBookType("ed");
	            // These reader settings are optional and default to "".
	            readerConfig.setEnableFlip( (jsonGetData.optString("enableFlip","")) );
                readerConfig.setHorizontalNavigationStyle( (jsonGetData.optString("horizontalNavigationStyle","")) );
                readerConfig.setVerticalNavigationStyle( (jsonGetData.optString("verticalNavigationStyle","") ) );
                readerConfig.setPageTransitionAnimation( (jsonGetData.optString("pageTransitionAnimation","") ) );
                HashMap<String, String> params = ResConfig.getApiParams();
                // planID is added to the shared API parameters for the weblink URL built from the
                // book folder.
                params.put("planID", planID);
				readerConfig.setBookWeblinkUrl(bookFolderPath, ResConfig.api.GetBookWeblink,params);
		        
		        
		        
		        
		        readerConfig.GaTrackingID = ResConfig.api.GaTrackingId;
		        readerConfig.GaData.put("issueID", issueID);
		        readerConfig.GaData.put("bookID", planID);
		        readerConfig.GaData.put("filter", issueFilter);
		        readerConfig.GaData.put("bookTitle", bookTitle);
		    // ---------------------------------------------------          
		      String tmpArticles = null;
		      FileInputStream fin = null;
		        
		          try {
		        	  // Reads the whole file into one buffer and decodes it as UTF-8. Any failure
		        	  // leaves tmpArticles null, which fails the load.
		        	  fin = new FileInputStream(file2);
					  int length = fin.available();
					  byte [] buffer = new byte[length];
					  fin.read(buffer);
					  tmpArticles = EncodingUtils.getString(buffer, "UTF-8");
					  fin.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
		        
		        if(tmpArticles == null ){
		        	mHandler.obtainMessage(0).sendToTarget();
		    		return;
		        }

		        ArticlePageAdapter articlePageAdapter = null;
				// The previous adapter instance is cleared so getInstance builds a new one for
				// this book. The mode is 2 for horizontal, 1 for vertical and 3 for any other
				// orientation.
				ArticlePageAdapter.cleanInstance();
				if( orientation.contentEquals("horizontal")){//horizontal 
					articlePageAdapter = ArticlePageAdapter.getInstance(nowActivity.getApplicationContext(),2);						
				}else if (orientation.contentEquals("vertical")){//appear vertical
					articlePageAdapter = ArticlePageAdapter.getInstance(nowActivity.getApplicationContext(),1);					
				}else{
					articlePageAdapter = ArticlePageAdapter.getInstance(nowActivity.getApplicationContext(),3);						
				}
	
				
				try {
					JSONArray dataJson = new JSONArray(tmpArticles);
	                
					if(dataJson.length() == 0){
						mHandler.obtainMessage(0).sendToTarget();
			    		return;
					}
				  	// An article with an empty articleTitle inherits the last non-empty title as
				  	// its subtitle. For example, titles "A", "", "B" give subtitles A, A, B. A
				  	// leading empty title gives "".
				  	String preTitle = "";
				  	for(int i=0;i < dataJson.length() ; i++){
				  		JSONObject obj = dataJson.getJSONObject(i);
				  		ArticleModle article = new ArticleModle(obj);
                        article.setBookKicker(bookKicker);
						article.setFileID(fileID);
						article.setPlanID(planID);
		                article.setIssueID(issueID);
                        article.setFilter(issueFilter);
		                article.setIssueNo(issueNo);
						article.setBookTitle(bookTitle);
			    		article.setIssueTitle(issueTitle);
			    		if(!(obj.getString("articleTitle").contentEquals(""))){
			    			preTitle = obj.getString("articleTitle");
			    		}
			    		article.setSubTitle(preTitle);
			    		articlePageAdapter.addPageForPublish(bookFolderPath,article);	
			    		
				  	}
				  	
				  	// Sent once, after every page has been added.
				  	GaTracker.sendEvent("Bookshelf", "View Issue", issueID+"/"+planID+"/"+issueFilter+"/"+bookTitle);
				  		  		
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.obtainMessage(0).sendToTarget();
		    		return;
				} 
				mHandler.obtainMessage(1).sendToTarget();		
		  }
		  
		  
		  private void setHandler(){
			   mHandler = new Handler(){
				    public void handleMessage(Message msg) {
				    	
				    	// Only success opens the reader. The activity is started for a result, so
				    	// the result comes back to the calling activity.
				    	if( msg.what == 1 ){
				    		LoadingVisibility.showPageLoading(nowActivity);
				    		Intent intent = new Intent(nowActivity.getApplicationContext(), EpsActivity.class);
                            Bundle bundle = new Bundle();
				    		if( articleID != null && !articleID.contentEquals("")){
				    			bundle.putString("articleID", articleID);
				    			bundle.putInt("cellIndex", cellIndex);
				    		}
							intent.putExtras(bundle);
							nowActivity.startActivityForResult(intent,ResConfig.other.ReaderActivityRequestCode);
							BookApplication.setCurrentActivityName(EpsActivity.class.getName());
				    	}
                        showLock = true;
				 	} 
				};
		  }
	}
}
