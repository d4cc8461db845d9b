/*
 * Drives the shared top banner, the footer navigation bar, a settings popup and the library's
 * remove-issues mode for whichever activity constructs it. The constructor detects the host screen
 * from its class name, wires the banner buttons and highlights the matching footer icon.
 * Navigation starts the target activity and finishes the current one. The settings popup swaps
 * page layouts inside one content area through setOptionsView, with page state kept in the static
 * OptionsView fields. Background threads fetch the terms and log in, and hand their results back
 * to the UI thread through Handlers; the remove buttons do nothing until a LibraryList is set
 * through setLibraryList.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavan.BookApplication;
import com.tordavan.activity.BookMarkActivity;
import com.tordavan.activity.LibraryActivity;
import com.tordavan.activity.MainActivity;
import com.tordavan.activity.SpecialActivity;
import com.tordavan.activity.SubscriptionActivity;
import com.tordavan.download.DownloadTaskManager;
import com.tordavan.util.ApiDefaultParams;
import com.tordavan.util.DensityUtil;
import com.tordavan.util.DiskLruCache;
import com.tordavan.util.Http;
import com.tordavan.util.MD5;
import com.tordavan.util.ResConfig;

import hk.com.edigest.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerButton {
	
	/**
	 * Host activity, used for findViewById, starting activities and finishing itself, so one
	 * instance belongs to one screen.
	 */
	private Activity nowActivity;
	private Context appContext;
	/**
	 * Library list driven by the remove-mode buttons; null until setLibraryList is called, and the
	 * Cancel, Select All and Delete handlers return early while it is null.
	 */
	private LibraryList list = null;
	
	/**
	 * Host-screen flags, set once in the constructor. They decide which footer icon is highlighted
	 * and whether Remove Issues navigates to the library or switches mode in place.
	 */
	private boolean isMainActivity = false;
	private boolean isSpecialActivity = false;
	private boolean isLibraryActivity = false;
	private boolean isBookMarkActivity = false;
	private boolean isSubscriptionActivity = false;
	/**
	 * isPopShow becomes true only when the main page is built and returns to false when the popup
	 * is dismissed, which lets OptionOnClick refuse to open a second popup.
	 */
	private PopupWindow popupWin = null;
	private boolean isPopShow = false;

	/**
	 * Read under the key MD5 of the FAQ URL, both to decide whether the FAQ entry is shown and to
	 * fill the FAQ list.
	 */
	private DiskLruCache mDiskCache;
	
	public BannerButton(Activity applicationActivity)
	{
		nowActivity = applicationActivity;
		appContext = nowActivity.getApplicationContext();
		mDiskCache = DiskLruCache.openCache(appContext,null,null);
		// Row margins and the title size for the terms list, in pixels. The fields are declared
		// further down but are set here, before any TNC thread can use them.
		this.itemLeft = appContext.getResources().getDimensionPixelSize(R.dimen.option_item_left);
		this.itemRight = appContext.getResources().getDimensionPixelSize(R.dimen.option_item_right);
		this.itemTB = appContext.getResources().getDimensionPixelSize(R.dimen.option_item_tb);
		this.titleFontSize = appContext.getResources().getDimension(R.dimen.option_title_fontsize);
 
		// Each flag is an independent substring test; for example, a local class name ending in
		// LibraryActivity sets only isLibraryActivity. A name that matches none leaves every flag
		// false, so all four footer buttons get listeners and no icon is changed.
		String LocalClassName = nowActivity.getLocalClassName();
		if(LocalClassName.indexOf("MainActivity") != -1) isMainActivity = true;
		if(LocalClassName.indexOf("SpecialActivity") != -1) isSpecialActivity = true;
		if(LocalClassName.indexOf("LibraryActivity") != -1) isLibraryActivity = true;
		if(LocalClassName.indexOf("BookMarkActivity") != -1) isBookMarkActivity = true;
		if(LocalClassName.indexOf("SubscriptionActivity") != -1) isSubscriptionActivity = true;
		
		// These ids are looked up on the host layout, so every activity that builds a BannerButton
		// must contain them; otherwise findViewById returns null here.
		nowActivity.findViewById(R.id.imgBtnOption).setOnClickListener(new OptionOnClick());
		nowActivity.findViewById(R.id.imgBtnBook).setOnClickListener(new SubscriptionOnClick());

		nowActivity.findViewById(R.id.imgBtnCancel).setOnClickListener(new BannerButton.RemoveCancelOnClick());
		nowActivity.findViewById(R.id.imgBtnDeselect_All).setOnClickListener(new BannerButton.RemoveDeselectAllOnClick());
		nowActivity.findViewById(R.id.imgBtnDelete).setOnClickListener(new BannerButton.RemoveDeleteOnClick());	
		
		setFooterButton();
	}

	/**
	 * Wires the four footer buttons and sets their icons. The button for the current screen gets
	 * no listener, so tapping it does nothing, and it shows the _h drawable while the others show
	 * _n. On the subscription screen all four show _n.
	 */
	public void setFooterButton()
	{
		ImageView button1 = ((ImageView) nowActivity.findViewById(R.id.imgBtnMenu1));
		ImageView button2 = ((ImageView) nowActivity.findViewById(R.id.imgBtnMenu2));
		ImageView button3 = ((ImageView) nowActivity.findViewById(R.id.imgBtnMenu3));
		ImageView button4 = ((ImageView) nowActivity.findViewById(R.id.imgBtnMenu4));
		
		if(isMainActivity == false){
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoActivity(MainActivity.class);
					GaTracker.sendEvent("Navigation",
							"Button Tapped","Weekly Issue");
				}
			});
		}
		if(isSpecialActivity == false){
			button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoActivity(SpecialActivity.class);
					GaTracker.sendEvent("Navigation",
							"Button Tapped","Special Issue");
				}
			});
		}
		if(isLibraryActivity == false){
			button3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoActivity(LibraryActivity.class);
					GaTracker.sendEvent("Navigation",
							"Button Tapped","Library");
				}
			});
		}
		if(isBookMarkActivity == false){
			button4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoActivity(BookMarkActivity.class);
					GaTracker.sendEvent("Navigation",
							"Button Tapped","Bookmark");
				}
			});
		}
		
		if(isMainActivity == true){
			button1.setImageResource(R.drawable.menu_icon_01_h);
			button2.setImageResource(R.drawable.menu_icon_02_n);
			button3.setImageResource(R.drawable.menu_icon_03_n);	
			button4.setImageResource(R.drawable.menu_icon_04_n);
		}
		if(isSpecialActivity == true){
			button1.setImageResource(R.drawable.menu_icon_01_n);
			button2.setImageResource(R.drawable.menu_icon_02_h);
			button3.setImageResource(R.drawable.menu_icon_03_n);
			button4.setImageResource(R.drawable.menu_icon_04_n);
		}
		if(isLibraryActivity == true){
			button1.setImageResource(R.drawable.menu_icon_01_n);
			button2.setImageResource(R.drawable.menu_icon_02_n);
			button3.setImageResource(R.drawable.menu_icon_03_h);
			button4.setImageResource(R.drawable.menu_icon_04_n);
		}
		if(isBookMarkActivity == true){
			button1.setImageResource(R.drawable.menu_icon_01_n);
			button2.setImageResource(R.drawable.menu_icon_02_n);
			button3.setImageResource(R.drawable.menu_icon_03_n);
			button4.setImageResource(R.drawable.menu_icon_04_h);
		}
		if(isSubscriptionActivity == true){
			button1.setImageResource(R.drawable.menu_icon_01_n);
			button2.setImageResource(R.drawable.menu_icon_02_n);
			button3.setImageResource(R.drawable.menu_icon_03_n);	
			button4.setImageResource(R.drawable.menu_icon_04_n);
		}	
	}
	
	/**
	 * Must be called before the remove-mode buttons take effect. The DeleteData thread later reads
	 * and changes the same list.
	 */
	public void setLibraryList(LibraryList list)
	{
		this.list = list;
	}
	
	private class SubscriptionOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			gotoActivity(SubscriptionActivity.class);
			GaTracker.sendEvent("Navigation",
					"Button Tapped","Go To Subscription Page");
		}
	}
	
	/**
	 * Finishes the host after starting cls so screens do not stack. overridePendingTransition(0,
	 * 0), called right after startActivity and finish, turns off the switch animation.
	 */
	public void gotoActivity(Class<?> cls)
	{
		Intent _Intent = new Intent(appContext,cls);
		nowActivity.startActivity(_Intent);
		nowActivity.finish();
		nowActivity.overridePendingTransition(0, 0);
	}
	
	/**
	 * Same as the one-argument form, but copies the bundle's extras into the intent, for example
	 * boughtrecord=true for the subscription screen.
	 */
	public void gotoActivity(Class<?> cls, Bundle bundle)
	{
		Intent _Intent = new Intent(appContext,cls);
		_Intent.putExtras(bundle);
		nowActivity.startActivity(_Intent);
		nowActivity.finish();
		nowActivity.overridePendingTransition(0, 0);
	}
	
	/**
	 * Page identifiers and page state for the settings popup, static and so shared by every
	 * BannerButton. tncJsonList caches fetched terms entries while the popup stays open, and the
	 * two tnc_detail strings carry the chosen entry from the terms list to the detail page.
	 */
	private static class OptionsView {

		static List<JSONObject> tncJsonList = new ArrayList<JSONObject>();
		static int main = 1;
		static int tnc = 2;
		static int faq = 3;
		static int likeapp = 4;
		static int suggestions = 5;
		static int tnc_detail = 6;
		static int loginAuthServer = 7;
		static String tnc_detail_title;
		static String tnc_detail_content;
	}

	/**
	 * Clears the cached terms list even when no popup is showing, so the next terms page fetches
	 * again. The popup fields are reset only when a showing popup is actually dismissed.
	 */
	private void closePopupWin() {
		
		OptionsView.tncJsonList.removeAll(OptionsView.tncJsonList);
		if(popupWin != null && popupWin.isShowing())
		{
			popupWin.dismiss();
			popupWin = null;
			isPopShow = false;
			GaTracker.gotoPreScreenName();
		}
	}
	
	private class OptionOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			if(isPopShow == false)
			{
				View parent = View.inflate(appContext, R.layout.options, null);
				RelativeLayout optionsContent = (RelativeLayout) parent.findViewById(R.id.optionsContent);
				// The panel is 75% of the width reported by DensityUtil (1080 px gives 810) with a
				// fixed height from resources. The popup itself fills the screen, so the area
				// around the panel acts as a backdrop.
				int width = (int)(new DensityUtil(appContext).getWidth() * 0.75);
				int height = appContext.getResources().getDimensionPixelSize(R.dimen.option_view_height);
				optionsContent.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				popupWin = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
				popupWin.setFocusable(true);
				// Back dismisses the focusable popup without closePopupWin, so the state is reset here.
				popupWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						OptionsView.tncJsonList.clear();
						popupWin = null;
						isPopShow = false;
						GaTracker.gotoPreScreenName();
					}
				});
				// setOptionsView finds optionsContent through popupWin's content view, so popupWin
				// must be assigned first; building the main page also sets isPopShow.
				popupWin.showAtLocation(v, Gravity.CENTER, 0, 0);
				setOptionsView(OptionsView.main);
				parent.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						closePopupWin();
					}
				});
				
				// Setting even a null listener makes the panel clickable, so taps inside it are
				// consumed there and do not reach the backdrop's close handler.
				optionsContent.setOnClickListener(null);
				GaTracker.sendEvent("Navigation",
						"Button Tapped","Settings");
				GaTracker.setScreenName("Settings");
				GaTracker.sendScreenName();
			}
			else
			{
				Toast.makeText(appContext, "Please wait", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Replaces the panel's contents with the page for option, one of the OptionsView constants,
	 * and wires that page's controls; moving between popup pages is just another call with a
	 * different option. All old views are removed first, and their listeners go with them. An
	 * option that matches no constant leaves the panel empty.
	 */
	private void setOptionsView(int option)
	{
	
	 RelativeLayout optionsContent;
	 optionsContent = (RelativeLayout) popupWin.getContentView().findViewById(R.id.optionsContent);
	 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
	 optionsContent.removeAllViews();
	 
	 if(OptionsView.main == option){
	   View mainView = View.inflate(appContext, R.layout.options_main, null);
	   mainView.setLayoutParams(params);
	   optionsContent.addView(mainView);
	   
	   // Entering the main page forgets any selected terms entry.
	   OptionsView.tnc_detail_title = null;
	   OptionsView.tnc_detail_content = null;
	   ((TextView)optionsContent.findViewById(R.id.version)).setText("Version " + ApiDefaultParams.getVersionIncludeReader(appContext));
	   
	   
	   ((ImageView)optionsContent.findViewById(R.id.imgBookIcon)).setOnLongClickListener(new OnLongClickListener(){
		@Override
		public boolean onLongClick(View arg0) {
			// A long press on the book icon opens the login page; returning false reports the long
			// press as not handled.
			setOptionsView(OptionsView.loginAuthServer);
			return false;
		}
	   });
	   
	   ((RelativeLayout)optionsContent.findViewById(R.id.boughtrecord)).setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("boughtrecord",true);
			gotoActivity(SubscriptionActivity.class,bundle);
			GaTracker.sendEvent("Navigation",
					"Button Tapped","Go To Subscription Page");
		}
	   });
	   
	   ((RelativeLayout)optionsContent.findViewById(R.id.remove_issues)).setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			
			GaTracker.sendEvent("Navigation",
					"Button Tapped","Remove Issues");
			
			// Outside the library, the request is passed to a new LibraryActivity as a RemoveAll
			// extra. Inside it, the popup closes and the remove banner is shown directly.
			if(isLibraryActivity == false)
			{
				closePopupWin();
				Intent intent = new Intent(appContext,LibraryActivity.class);
				Bundle bundle = new Bundle(); 
				bundle.putBoolean("RemoveAll",true);
				intent.putExtras(bundle);
				nowActivity.startActivity(intent);
				nowActivity.finish();
				nowActivity.overridePendingTransition(0, 0);
			}
			else
			{
				closePopupWin();
				showRemoveBanner();
			}
		}
	   });
	   
	   ((RelativeLayout)optionsContent.findViewById(R.id.tnc)).setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			GaTracker.sendEvent("Navigation",
					"Button Tapped","T&C");
			setOptionsView(OptionsView.tnc);
			
		}
	   });
	   
	   RelativeLayout faq = (RelativeLayout)optionsContent.findViewById(R.id.faq);
	   BookApplication.GetApiFaq = false;
	   String faqUrl = ResConfig.api.FaqUrl;
	   // FAQ data is only read here, from the disk cache; nothing in this code downloads it.
	   String key = MD5.Md5(faqUrl);
	   String value = mDiskCache.getString(key);
	   JSONArray faqData = null;
	   if(value != null){
		   try {
			faqData = new JSONArray(value);
		   } catch (Exception e) {
			e.printStackTrace();
		   }
	   }
	   
	   // A missing, unparseable or empty cached value hides the FAQ entry; a cached value of []
	   // has length 0, so the row is removed. The FAQ page therefore opens only when the adapter
	   // will have questions.
	   if(faqData == null || faqData.length() == 0){
		   faq.setVisibility(RelativeLayout.GONE);
	   }
	   else{
		   faq.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				GaTracker.sendEvent("Navigation",
						"Button Tapped","Frequently Asked Questions");
				setOptionsView(OptionsView.faq);
			}
		   });
	   }
	  
	   ((RelativeLayout)optionsContent.findViewById(R.id.like_app)).setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			GaTracker.sendEvent("Navigation",
					"Button Tapped","Like this app!");
			setOptionsView(OptionsView.likeapp);
		}
	   });
	   
	   ((RelativeLayout)optionsContent.findViewById(R.id.suggestions)).setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			GaTracker.sendEvent("Navigation",
					"Button Tapped","Found a problem");
			setOptionsView(OptionsView.suggestions);
		} 
	   });
	   
	   // The popup is marked open only when the main page is built; every other page is reached
	   // from inside an already open popup.
	   isPopShow = true;
	  }
	 
	 if(OptionsView.tnc == option){
	   ViewGroup tncView = (ViewGroup) View.inflate(appContext, R.layout.options_tnc, null);
	   tncView.setLayoutParams(params);
	   optionsContent.addView(tncView);		    	   
	   // A new TNC thread starts each time the terms page is shown, and it adds the rows
	   // asynchronously.
	   new TNC(tncView).start();
	 }
	 
	 if(OptionsView.faq == option){
	   ViewGroup faqView = (ViewGroup) View.inflate(appContext, R.layout.options_faq, null);
	   faqView.setLayoutParams(params);
	   optionsContent.addView(faqView);	 
	   showFaq(faqView);
	 }	 
	 
	 if(OptionsView.likeapp == option){
	   View likeappView = View.inflate(appContext, R.layout.options_likeapp, null);
	   likeappView.setLayoutParams(params);
	   optionsContent.addView(likeappView);	      
	   ((TextView)optionsContent.findViewById(R.id.shareToFriend)).setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			GaTracker.sendEvent("Navigation",
					"Button Tapped","Share to Friends");
			shareToFriend();
		}
	   });
	   
	   ((TextView)optionsContent.findViewById(R.id.likeFacebook)).setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			GaTracker.sendEvent("Navigation",
					"Button Tapped","Like our Facebook Page");
			likeFacebook();
		}
	   });
	   
	 }
	 
	 if(OptionsView.suggestions == option){
	   View suggestionsView = View.inflate(appContext, R.layout.options_suggest, null);
	   suggestionsView.setLayoutParams(params);
	   optionsContent.addView(suggestionsView);	 
	   ((TextView)optionsContent.findViewById(R.id.leaveReview)).setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			GaTracker.sendEvent("Navigation",
					"Button Tapped","Write to Us");
			sendEmail();
		}	   
	   });
	 }
	 
	 // Title and content come from the static fields that a terms row sets just before switching
	 // here.
	 if(OptionsView.tnc_detail == option){
		 View detailView = View.inflate(appContext,R.layout.options_tnc_detail,null);
		 detailView.setLayoutParams(params);
		 optionsContent.addView(detailView);
		 ((TextView)optionsContent.findViewById(R.id.txtDetailTitle)).setText(OptionsView.tnc_detail_title);
		 ((TextView)optionsContent.findViewById(R.id.option_detail)).setText(OptionsView.tnc_detail_content);
	 }
	 
	 if(OptionsView.loginAuthServer == option){
		 View authServerView = View.inflate(appContext,R.layout.options_login,null);
		 authServerView.setLayoutParams(params);
		 optionsContent.addView(authServerView);
		 final View loginLayout = optionsContent.findViewById(R.id.loginLayout);
		 final View logoutLayout = optionsContent.findViewById(R.id.logoutLayout);
		 
		 final EditText usernameText = (EditText)optionsContent.findViewById(R.id.usernameText);
		 final EditText passwordText = (EditText)optionsContent.findViewById(R.id.passwordText);
		 final TextView loadingText = (TextView)optionsContent.findViewById(R.id.loadingText);
		 final TextView loginUsernameText = (TextView)optionsContent.findViewById(R.id.loginText);
		 final TextView loginBut = (TextView)optionsContent.findViewById(R.id.loginBut);
		 final TextView logoutBut = (TextView)optionsContent.findViewById(R.id.logoutBut);
		 // Logged-in state is kept only as the username in shared preferences. An empty string
		 // means logged out, and logout writes exactly that.
		 final SharedPreferences preferences = appContext.getSharedPreferences(ResConfig.other.Pref_name,Context.MODE_PRIVATE);
		 
		 String pref_username =  preferences.getString(ResConfig.other.AuthServerUsername,"");
		 if(!pref_username.contentEquals("")){
			 loginLayout.setVisibility(View.GONE);
			 logoutLayout.setVisibility(View.VISIBLE);
			 loginUsernameText.setText("Username : " + pref_username);
		 }
		 
		 loginBut.setOnClickListener(new View.OnClickListener(){
			   @Override
			   public void onClick(View v) {
				   String username = usernameText.getText().toString().trim();
				   String password = passwordText.getText().toString().trim();	
				   
				   // Both fields are trimmed first, so input of only whitespace counts as empty
				   // and no request is sent.
				   if(username.length() ==0 || password.length()==0){
					   Toast.makeText(appContext, "請輸入 Publisher Id 和 密碼 ！", Toast.LENGTH_SHORT).show();
				   }
				   else{
					   // The button is hidden while the request runs, so it cannot be pressed
					   // twice; both callbacks show it again.
					   loadingText.setVisibility(View.VISIBLE);
					   loginBut.setVisibility(View.GONE);
					   // The callbacks arrive on the UI thread through the thread's Handler, so
					   // they can change these views directly.
					   new LoginAuthServer(username,password,new LoginAuthServerCallBack(){
						@Override
						public void success(String username)
						{
							loginLayout.setVisibility(View.GONE);
							logoutLayout.setVisibility(View.VISIBLE);
							loadingText.setVisibility(View.GONE);
							loginBut.setVisibility(View.VISIBLE);
							loginUsernameText.setText("Username : " + username);
							// commit writes synchronously, so the username is stored before this
							// handler returns.
							preferences.edit().putString(ResConfig.other.AuthServerUsername,username).commit();
						}
						@Override
						public void error()
						{
							usernameText.setText("");
							passwordText.setText("");
							loadingText.setVisibility(View.GONE);
							loginBut.setVisibility(View.VISIBLE);
						}
					   }).start();
				   }
			   }
		 });
		 
		 logoutBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loginLayout.setVisibility(View.VISIBLE);
				logoutLayout.setVisibility(View.GONE);
				preferences.edit().putString(ResConfig.other.AuthServerUsername,"").commit();
			}
		 });
	 }
	 
	 // Only pages whose layout contains a returnBack view get a back action. From the terms detail
	 // it returns to the terms list; from any other page it returns to the main page.
	 View returnBack = optionsContent.findViewById(R.id.returnBack);
	 if(returnBack != null){
		returnBack.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			if(OptionsView.tnc_detail == option){
				setOptionsView(OptionsView.tnc);
			}
			else{
			 setOptionsView(OptionsView.main);
			}
		}
	   });
	 }

	}
	
	private int itemLeft; 
	private int itemRight;  
	private int itemTB;
	private float titleFontSize;
	
	/**
	 * Loads and shows the terms list. The constructor runs on the UI thread, snapshots the static
	 * cache and shows a loading label when the cache is empty. run then either replays the cached
	 * entries or fetches them from the terms API. All view work happens in the Handler, which is
	 * created in the constructor and so runs on that thread. Messages are handled in the order
	 * they were sent: rows (1), then the cache update (3), then the final attach (2).
	 */
	private class TNC extends Thread
	{
		private Handler mHandler;
		private TextView loading;
		private ViewGroup viewGroup;
		private LinearLayout tncContent;
		private List<JSONObject> cachedList;
		private List<JSONObject> fetched;
		
		public TNC(ViewGroup viewGroup)
		{
			this.viewGroup = viewGroup;
			tncContent = new LinearLayout(appContext);
			// Taking a copy means run works on a snapshot even if the static list is cleared or
			// replaced while it runs.
			cachedList = new ArrayList<JSONObject>(OptionsView.tncJsonList);
			
			// When there are cached entries, no loading label is created and loading stays null.
			if(OptionsView.tncJsonList.size() == 0)
			{
				loading = new TextView(appContext);
				viewGroup.addView(loading);
				loading.setText(ResConfig.get(appContext, "loading"));
				loading.setTextColor(appContext.getResources().getColor(R.color.font2));
				((RelativeLayout.LayoutParams)loading.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT); 
			}
			
			setHandler();
		}
		
		/**
		 * Divider with itemTB pixels above and below, placed under the header and after every row.
		 */
		private View createLine()
		{
			ImageView lineImageView = new ImageView(appContext);
			LinearLayout.LayoutParams lineImageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lineImageViewParams.topMargin = itemTB;
			lineImageViewParams.bottomMargin = itemTB;
			lineImageView.setLayoutParams(lineImageViewParams);       		    
			lineImageView.setBackgroundResource(R.drawable.feedback_line);
			return lineImageView;
		}
		
		/**
		 * A row title takes the remaining width (weight 1), so the arrow sits at the right. The
		 * header title instead gets the left margin and the title font size in pixels.
		 */
		private View createTitle(String title,boolean isWeight)
		{
			TextView headerTitle = new TextView(appContext);
			headerTitle.setTextColor(appContext.getResources().getColor(R.color.font1));
			headerTitle.setText(title);
			LinearLayout.LayoutParams headerTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			if(isWeight){
				headerTitleParams.weight = 1;   			
			}
			else{
			    headerTitleParams.leftMargin = itemLeft; 
			    headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleFontSize);
			}				
			headerTitle.setLayoutParams(headerTitleParams);
			return headerTitle;
		}
		
		private View createArrow()
		{
			ImageView lineImageView = new ImageView(appContext);
			LinearLayout.LayoutParams lineImageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lineImageView.setLayoutParams(lineImageViewParams);       		    
			lineImageView.setImageResource(R.drawable.arrow_right);
			
			return lineImageView;
		}
		
		private void setHandler()
		{
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg)
				{
					// what 1 appends one entry row, what 2 attaches the finished list and removes
					// the loading label, and what 3 publishes the fetched entries as the static
					// cache.
					switch(msg.what)
					{
					case 1:
						if(msg.obj != null)
						{
							// Rows are built in tncContent, which is not attached to the page
							// until message 2.
							LinearLayout tncHorizontalContent = new LinearLayout(appContext);
							LinearLayout.LayoutParams tncHorizontalContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							tncHorizontalContentParams.leftMargin = itemLeft;
							tncHorizontalContentParams.rightMargin = itemRight;    				
							tncHorizontalContent.setGravity(Gravity.CENTER_VERTICAL);	
							tncHorizontalContent.setOrientation(LinearLayout.HORIZONTAL);
							tncHorizontalContent.setLayoutParams(tncHorizontalContentParams);
							// optString gives an empty string for a missing key, so every row has
							// a title and content string.
							final String tncTitle = ((JSONObject)msg.obj).optString("title");
							final String content = ((JSONObject)msg.obj).optString("content");
							tncHorizontalContent.setOnClickListener(new View.OnClickListener(){
								@Override                   				   
								public void onClick(View arg0) {
									// The detail page reads these static fields, so they must be
									// set before the switch.
									OptionsView.tnc_detail_title = tncTitle;
									OptionsView.tnc_detail_content = content;						    				   
									setOptionsView(OptionsView.tnc_detail);
								}
							});    		 
							tncHorizontalContent.addView(createTitle(tncTitle,true));
							tncHorizontalContent.addView(createArrow());
							tncContent.addView(tncHorizontalContent);
							tncContent.addView(createLine());
						}
						
						break;
					case 2:
						viewGroup.addView(tncContent);
						tncContent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
						tncContent.setGravity(Gravity.CENTER_VERTICAL);
						tncContent.setOrientation(LinearLayout.VERTICAL);
						// The header and divider are inserted at indexes 0 and 1, ahead of the
						// rows already added. With three entries the list ends up as header,
						// divider, then three row-and-divider pairs.
						tncContent.addView(createTitle(getBannerButton().appContext.getResources().getString(R.string.popupmenu_i6),false),0);	
						tncContent.addView(createLine(),1);
						viewGroup.removeView(loading);
						break;
					case 3:
						// The cache is replaced only after a successful fetch; closing the popup
						// empties it again.
						OptionsView.tncJsonList = fetched;
						break;
					}
				}
			};
		}
		
		@Override
		public void run()
		{
			// A non-empty snapshot is replayed with no network call, as when a user returns from a
			// detail page to the terms list while the popup stays open.
			if(cachedList.size() != 0 )
			{
				for(int i=0;i<cachedList.size();i++)
				{
					mHandler.obtainMessage(1,cachedList.get(i)).sendToTarget();;
				}
			}
			else
			{
				fetched = new ArrayList<JSONObject>();
				Http api = Http.getInstance();		
				final HashMap<String, String> params = ResConfig.getApiParams();
				// A null response, a status of false or malformed JSON sends no message 3, so the
				// cache stays empty and the next visit fetches again. A parse error partway
				// through leaves the rows already sent on screen.
				String tncResponse = api.postUrlContent(ResConfig.api.GetTermsApi, params);
				if(tncResponse != null){
					try {
						JSONObject jsonTnc;
						jsonTnc = new JSONObject(tncResponse);
						// getBoolean throws JSONException when status is missing or is not a
						// boolean, and that lands in the catch below.
						boolean jsonContentStatus = Boolean.valueOf(jsonTnc.getBoolean("status"));
						
						if(jsonContentStatus)
						{
							JSONArray jsonArray = jsonTnc.getJSONArray("data");
							int jsonArrayLength = jsonArray.length();
							for(int i=0; i<jsonArrayLength ; i++){
								fetched.add(jsonArray.getJSONObject(i));
								mHandler.obtainMessage(1,jsonArray.getJSONObject(i)).sendToTarget();
							}
							mHandler.obtainMessage(3).sendToTarget();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			}
			// Sent in every case, so the header appears and the loading label is removed even when
			// no rows arrived.
			mHandler.obtainMessage(2).sendToTarget();	
		}

		final BannerButton getBannerButton()
		{
			return BannerButton.this;
		}
	}
	
	/**
	 * Binds the FAQ list to an adapter built from the cached FAQ data.
	 */
	private void showFaq(ViewGroup elementView){
		
		    final ExpandableListView faqListView = (ExpandableListView)elementView.findViewById(R.id.faqListView);
		    final FAQBaseAdapter adapter = new FAQBaseAdapter(); 
		    faqListView.setAdapter(adapter);
		    // keep only one question expanded at a time
		    faqListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

			@Override
			public void onGroupExpand(int groupPos) {
                // For example, expanding group 2 of five collapses groups 0, 1, 3 and 4.
                for(int i = 0; i< adapter.getGroupCount(); i++){
                	if(groupPos != i){
                		faqListView.collapseGroup(i);             		
                	}
                	
                }
			}	    	
	   });
	}
	
	/**
	 * Sends the share subject and text from string resources through a chooser titled with the
	 * host activity's title.
	 */
	private void shareToFriend (){
		Intent emailIntent = new Intent ( android.content.Intent.ACTION_SEND); 
		emailIntent.setType("text/plain");
		emailIntent.putExtra ( android.content.Intent.EXTRA_SUBJECT,appContext.getString(R.string.share_to_friend_title)); 
		emailIntent.putExtra ( android.content.Intent.EXTRA_TEXT, appContext.getString(R.string.share_to_friend));
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		nowActivity.startActivity(Intent.createChooser(emailIntent, nowActivity.getTitle()));

	}
	
    /**
     * Opens a mail intent to the feedback address. The body is prefilled with the device model, OS
     * version and app version, followed by blank lines for the user's own text.
     */
    private void sendEmail(){
		 final Intent intent = new Intent (Intent.ACTION_SEND);
		 intent.setType("plain/text");
		 String toAddrs[] = new String[]{"subscription@publisher.example"};
		 String contents = "Device:"+ ApiDefaultParams.getDeviceModel()+"\r\n" 
			 	        + "OS Version:"+ ApiDefaultParams.getAndroidVersion(appContext)+"\r\n"
			 	        + "ED eMag Version:"+ApiDefaultParams.getVersionIncludeReader(appContext)+"\r\n\r\n\r\n\r\n";
		 intent.putExtra(Intent.EXTRA_EMAIL, toAddrs);
		 intent.putExtra(Intent.EXTRA_SUBJECT, "[ED eMag] I found a problem / have suggestion");
		 intent.putExtra(Intent.EXTRA_TEXT, contents);
		 nowActivity.startActivity(intent);
	}
    
   /**
    * Opens the link held in a string resource with ACTION_VIEW.
    */
   private void likeFacebook(){
		Uri facebookUri = Uri.parse(appContext.getString(R.string.facebook_link));
		Intent launchFacebookUrl = new Intent(Intent.ACTION_VIEW, facebookUri);
		nowActivity.startActivity(launchFacebookUrl);
  }
   
   /**
    * Result of a login attempt, delivered on the UI thread; success receives the username that was
    * submitted.
    */
   public interface LoginAuthServerCallBack
   {
	   public void error();
	   public void success(String username);
   }
   
   /**
    * Posts the username and password with the API params to the login API on a worker thread. It
    * reports the outcome through a Handler that is created in the constructor, and so on the UI
    * thread. Each run sends exactly one message: 0 for no response or unreadable JSON, 1 for a
    * status of true, 2 for a status of false with the server's info text.
    */
   private class LoginAuthServer extends Thread
   {
	   private Handler mHandler;
	   private String username;
	   private String password;
	   /**
	    * Written by run before message 2 is sent and read in the handler; the message hand-off
	    * orders the write before the read.
	    */
	   private String info;
	   private LoginAuthServerCallBack callBack;
	
	public LoginAuthServer(String username,String password,LoginAuthServerCallBack callBack){
		this.username = username;
		this.password = password;
		this.callBack = callBack;
		setHandler();
	}
		
	private void setHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case 0:
					Toast.makeText(appContext, "api connect error", Toast.LENGTH_SHORT).show();
					callBack.error();
				    break;
				case 1:
				    Toast.makeText(appContext, "登錄成功！", Toast.LENGTH_SHORT).show();
				    callBack.success(username);
					break;
				case 2:
					// The server text is shown only if it mentions devices; a message about a
					// device limit is kept. Any other failure text, including an empty one, is
					// replaced by the generic failure message.
					if(!info.contains("devices")){
						info = "登錄失敗，請重新登錄!";
					}
					Toast.makeText(appContext, info, Toast.LENGTH_SHORT).show();
					callBack.error();
					
					break;
				}
			}
		};
	}
	
	@Override
	public void run() {
		Http api = Http.getInstance();		
		final HashMap<String, String> params = ResConfig.getApiParams();
	    params.put("username", username);
		params.put("password",password);
		
		String response = api.postUrlContent(ResConfig.api.LoginAuthServer, params);
		if(response != null){
			try {
				JSONObject statusJson = new JSONObject(response);
				boolean jsonStatus = Boolean.valueOf(statusJson.getBoolean("status"));
				if(jsonStatus)
				{
				    mHandler.obtainMessage(1).sendToTarget();
				    return;
				}
				else
				{
					info = statusJson.optString("info");
					mHandler.obtainMessage(2).sendToTarget();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Reached only when the response is null or its JSON cannot be read, including a missing
		// status.
		mHandler.obtainMessage(0).sendToTarget();
		return;
	}
   }
	
	/**
	 * Expandable FAQ list in which each entry is a JSON object with a question and an answer, read
	 * once from the disk cache at construction. A missing or unparseable value leaves the empty
	 * array, so the list shows no groups.
	 */
	private class FAQBaseAdapter extends BaseExpandableListAdapter{
		
		private JSONArray data = new JSONArray();
		
		public FAQBaseAdapter(){	
			String faqUrl = ResConfig.api.FaqUrl;
			String key = MD5.Md5(faqUrl);
			String value = mDiskCache.getString(key);
			try {
				   if(value != null){
					    data = new JSONArray(value);
				   }
				   if(data == null){
					    data = new JSONArray();
				   }
			   } catch (Exception e) {
				e.printStackTrace();
			   }
		}
		
		@Override
		public int getGroupCount() { 
			return data.length();
		}

		@Override
		public int getChildrenCount(int arg0) {
			// Each question has exactly one child, its answer.
			return 1;
		}

		@Override
		public Object getGroup(int position) {
			return getValue(position,"question");
		}

		@Override
		public Object getChild(int arg0, int arg1) {
			return getValue(arg0,"answer");
		}

		@Override
		public long getGroupId(int arg0) {
			return arg0;
		}

		@Override
		public long getChildId(int arg0, int arg1) {
			return arg1;
		}

		@Override
		public boolean hasStableIds() { 
			// The ids are positions, so they are reported as not stable.
			return false;
		}

		@Override
		public View getGroupView(int position, boolean isExpanded,View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call. The arrow points up when the group is expanded and
		// down when it is collapsed.
		ViewGroup questionView = (ViewGroup) View.inflate(appContext,R.layout.options_faq_question,null);
		((TextView)questionView.findViewById(R.id.question)).setText(getValue(position,"question"));
		ImageView imageView = ((ImageView)questionView.findViewById(R.id.arrow));
		if(isExpanded){
		    imageView.setImageResource(R.drawable.arrow_up);
		}
		else{
			imageView.setImageResource(R.drawable.arrow_down);
		}
		
			return questionView;
		}
		
		@Override
		public View getChildView (int position, int arg1, boolean arg2,
				    View convertView, ViewGroup parent) {
		ViewGroup answerView = (ViewGroup) View.inflate(appContext,R.layout.options_faq_answer,null);
		((TextView)answerView.findViewById(R.id.answer)).setText(getValue(position,"answer"));
			return answerView;
		}
		
		/**
		 * Returns an empty string when position is out of range or does not hold an object, and
		 * optString does the same for a missing key, so the views never receive null.
		 */
		private String getValue(int position,String key){
			JSONObject obj = data.optJSONObject(position);
			if(obj != null){
				return obj.optString(key);
			}
			return "";
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return false;
		}
	}
	
	private class RemoveCancelOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Leaves remove mode: every item is unselected and the normal banner returns.
			if(list == null) return;
			list.setRemoveAll(false);
			showTopBanner();
			GaTracker.sendEvent("Navigation",
					"Button Tapped","Cancel");
		}
	}
	
	private class RemoveDeselectAllOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			
			// Does nothing when there is no list or the list is empty.
			if(list == null || list.getData().size() == 0) return;
			
			// The button's tag chooses the action: no tag or the tag 1 set by showRemoveBanner
			// selects all, and any other tag deselects all.
			String data = (String)v.getTag();
			if(data == null || data == "1")
			{
				list.setRemoveAll(true);
				GaTracker.sendEvent("Navigation",
						"Button Tapped","Select All");
			}
			else
			{
				list.setRemoveAll(false);
				GaTracker.sendEvent("Navigation",
						"Button Tapped","Deselect All");
			}
		}
	}
	
	/**
	 * Yes handler of the delete confirmation. It shows a non-cancelable progress dialog and starts
	 * DeleteData, which dismisses the dialog when done.
	 */
	private class RemoveActioinOnclick implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int arg1)
		{
			dialog.dismiss();
			ProgressDialog sendStatistics = ProgressDialog.show(nowActivity, "Loading...", "Please wait...", true, false);
			new DeleteData(sendStatistics).start();
			GaTracker.sendEvent("Navigation",
					"Button Tapped","Remove");
		}
	}
	
	private class RemoveDeleteOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(list == null) return;
			
			// Asks for confirmation only when at least one issue is marked; with none, the tap
			// does nothing.
			if(list.getRemoveItems().size() > 0){
			
				new AlertDialog.Builder(nowActivity)
				.setMessage(ResConfig.get(appContext,"del_confirm"))
				.setPositiveButton("Yes",new RemoveActioinOnclick())
				.setNegativeButton("No",null)
				.show();
			}
		}
	}
	
	/**
	 * Deletes every marked issue off the UI thread. Its Handler then runs on the UI thread to
	 * restore the top banner, reload the list data and close the progress dialog.
	 */
	private class DeleteData extends Thread
	{
		ProgressDialog progressDialog;
		private Handler mHandler;
		private DownloadTaskManager downloadTaskManager;
		
		public DeleteData(ProgressDialog progressDialog)
		{
			this.progressDialog = progressDialog;
			downloadTaskManager = DownloadTaskManager.getInstance(appContext);
			setHandler();
		}
		
		private void setHandler()
		{
			// The constructor runs on the UI thread from the dialog click, so handleMessage runs
			// there. Any message triggers the same finishing steps.
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					showTopBanner();
					list.setData();
					progressDialog.dismiss();
				}
			};
		}
		
		@Override
		public void run(){
		// The keys of getRemoveItems are issue ids; the values are not used.
		for(Map.Entry<String,String> entry : list.getRemoveItems().entrySet())
		{
			String issueId = entry.getKey();
			String[] fileIds = list.searchFileIdByIssueId(issueId);
			
			if(fileIds != null)
			{
				for(int i=0;i<fileIds.length;i++)
				{
					// Each file id's record is looked up and its bookmark deleted before the
					// download for that id is deleted.
					list.deleteBookmark(downloadTaskManager.getRecord(fileIds[i]));
					downloadTaskManager.delete(fileIds[i]);
				}
			}
			
			// The issue is deleted even when no file ids are found for it.
			list.deleteIssue(issueId);
		}
		
		// Reported once after all deletions, before the UI is updated.
		list.sendRemoveIssueToGA();
		mHandler.obtainMessage(1).sendToTarget();
		}
	}
	
	
	/**
	 * Enters remove mode. It marks the list when one is set, resets the toggle to its select-all
	 * tag and image, and swaps the top banner for the delete bar.
	 */
	public void showRemoveBanner()
	{
		if(list != null)
		{
		list.setRemoveStatus(true);
		}
		
		((ImageView)nowActivity.findViewById(R.id.imgBtnDeselect_All)).setTag("1");
		((ImageView)nowActivity.findViewById(R.id.imgBtnDeselect_All)).setImageResource(R.drawable.top_bar_btn_select_all);
		nowActivity.findViewById(R.id.layout_top_banner).setVisibility(View.GONE);
		nowActivity.findViewById(R.id.layout_delete_bar).setVisibility(View.VISIBLE);
	}
	
	public void showTopBanner()
	{
		// The list must be non-null here; both callers in this class ensure it, since Cancel
		// checks it and DeleteData runs only after Delete has checked it.
		list.setRemoveStatus(false);
		nowActivity.findViewById(R.id.layout_delete_bar).setVisibility(View.GONE);
		nowActivity.findViewById(R.id.layout_top_banner).setVisibility(View.VISIBLE);
	}
}
