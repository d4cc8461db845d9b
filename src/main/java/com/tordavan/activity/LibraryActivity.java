/*
 * Library screen: it skips the network check, builds the LibraryList and hands it to the banner
 * button, and shows the remove banner when the intent's RemoveAll extra is true. A reader result
 * hides the loading view and passes any returned extras to the list. A refresh result fetches a
 * new token with no listener.
 */
package com.tordavan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.tordavan.BookApplication;
import com.tordavan.handle.HttpTask;
import com.tordavan.handle.LibraryList;
import com.tordavan.handle.ViewVisibility;
import com.tordavan.util.ResConfig;

import hk.com.edigest.R;

public class LibraryActivity extends BaseActivity
{
	private LibraryList libraryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library);
		
		checkNetwork = false;
		gaScreenName = "Library";
		
		if(!onInit()) return;
		
		libraryList = new LibraryList(this); 
		
		bannerButton.setLibraryList(libraryList);
		
		if(Boolean.valueOf((getIntent().getBooleanExtra("RemoveAll", false)))) bannerButton.showRemoveBanner();

		if (BookApplication.RefreshUserToken){
			new HttpTask(LibraryActivity.this,null).getToken();
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ResConfig.other.ReaderActivityRequestCode){
			ViewVisibility.hidePageLoading(this);
			
			if(data != null){
				libraryList.handerReaderClick(data.getExtras());
			}
		}
		if (requestCode == ResConfig.other.Refresh_Page_RequestCode){
			new HttpTask(LibraryActivity.this,null).getToken();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The list's receiver is unregistered before super.onDestroy. libraryList is null if
		// onCreate stopped before creating it.
		if (libraryList != null) libraryList.unregisterRec();
		
		super.onDestroy();
	}
}
