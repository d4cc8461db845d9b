/*
 * Bookmark screen: it skips the network check, fills the list once onInit succeeds, and refreshes
 * the user token when the app-wide flag asks for it. When the reader screen returns, it hides the
 * loading view, clears the cached article page adapter, rebuilds the list and passes any returned
 * extras to it.
 */
package com.tordavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tordavan.BookApplication;
import com.tordavan.handle.BookmarkList;
import com.tordavan.handle.HttpTask;
import com.tordavan.util.ResConfig;

import hk.com.edigest.R;

import modle.ArticlePageAdapter;

public class BookMarkActivity extends BaseActivity
{
	private BookmarkList bookmarkList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
		
		checkNetwork = false;
		gaScreenName = "Universal Bookmark";
		
		if(!onInit()) return;

		bookmarkList = new BookmarkList(this);
		bookmarkList.setData();

		if (BookApplication.RefreshUserToken){
			new HttpTask(BookMarkActivity.this,null).getToken();
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ResConfig.other.ReaderActivityRequestCode){
			findViewById(R.id.page_loading).setVisibility(View.GONE);
			
			ArticlePageAdapter.cleanInstance();
			bookmarkList.setData();
			
			if(data != null){
				bookmarkList.handerReaderClick(data.getExtras());
			}
		}
		// A refresh result always fetches a new token without a callback listener, whatever the
		// result code.
		if (requestCode == ResConfig.other.Refresh_Page_RequestCode){
			new HttpTask(BookMarkActivity.this,null).getToken();
		}
	}

	
}
