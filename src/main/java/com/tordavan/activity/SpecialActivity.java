/*
 * Special-issue screen, built like the weekly one on the same activity_main layout. It requires
 * the network check, then builds a Banner of weekly banner type and a special-page BookList that
 * share one banner area. It refreshes the token when the app-wide flag asks for it, passing itself
 * as the callback listener.
 */
package com.tordavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.tordavan.BookApplication;
import com.tordavan.handle.ActivityCallBackListener;
import com.tordavan.handle.Banner;
import com.tordavan.handle.BookList;
import com.tordavan.handle.HttpTask;
import com.tordavan.handle.ViewVisibility;
import com.tordavan.util.ResConfig;

import hk.com.edigest.R;

import java.lang.ref.WeakReference;

public class SpecialActivity extends BaseActivity implements ActivityCallBackListener 
{
	private BookList booklist;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		checkNetwork = true;
		gaScreenName = "Special Issue";
		
		if(!onInit()) return;

		LinearLayout bannerArea = new LinearLayout(getApplicationContext());
		banner = new Banner(this, ResConfig.bannerType.Weekly, bannerArea);

		booklist = new BookList(this,ResConfig.pageType.Special, bannerArea);

		banner.setBookList(booklist);
		if (BookApplication.RefreshUserToken){
			new HttpTask(SpecialActivity.this,new WeakReference<ActivityCallBackListener>(SpecialActivity.this)).getToken();
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ResConfig.other.ReaderActivityRequestCode){
			ViewVisibility.hidePageLoading(this);
			
			if(data != null ){
				booklist.handerReaderClick(data.getExtras());
			}

		}
		// Unlike MainActivity, any refresh result fetches a new token, shows the loading view and
		// reloads the list, whatever its result code.
		if (requestCode == ResConfig.other.Refresh_Page_RequestCode){
			new HttpTask(SpecialActivity.this,new WeakReference<ActivityCallBackListener>(SpecialActivity.this)).getToken();
			
			ViewVisibility.showPageLoading(this);
			booklist.onRefresh();
			booklist.closePopWin();
			
		}
	}

	@Override
	public void callback(int callbackResultCode) {
		// Code 102 from the token task reloads the list with its cache cleared and hides the
		// loading view; other codes are ignored.
		if (callbackResultCode == 102){
			booklist.refreshPageAndCleanCache();
			ViewVisibility.hidePageLoading(this);
		}
	}
	

}
