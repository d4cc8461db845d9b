/*
 * Keeps one shared set of reader appearance and behaviour settings, plus a share action that
 * builds its message from those settings. Callers reach the object through getInstance, which
 * creates it on first use; init replaces it with fresh defaults and cleanInstance drops it so the
 * next getInstance starts over. setBookType applies a theme preset that overwrites background
 * drawables, link icons, banner drawables and menu colors, while the string setters turn raw
 * option values into flags or an animation code. Because every field is public and mutable, a
 * value set by hand before setBookType can be overwritten by the preset.
 */
package config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.activity.R;

import java.util.HashMap;

import modle.ArticleModle;

public class ReaderConfig {
	/**
	 * Codes stored in PageTransitionAnimation; they are not final, so reassigning them would
	 * change what setPageTransitionAnimation stores.
	 */
	public static class PageTransitionAnimationType{
		public static int None = 0;
		public static int Flip = 1;
	}
	
	/**
	 * Null until the first getInstance or init call, and again after cleanInstance.
	 */
	private static ReaderConfig readerConfig = null;
	public static String Version = "1.1.9";
	
	// 解壓縮的路徑
	public String UnZipDirPath = "";
	
	// BookType
	public String BookType = "";
	
	// 背景圖 橫式書
	public int EffectBg_V = R.drawable.llyt_homebg;
	
	// 背景圖 縱式書
	public int EffectBg_H = R.drawable.llyt_homebg;
	
	//超連結按鈕
	public int EffectWeblinksIcon_1 = R.drawable.ic_weblinks_1;
	/**
	 * Both link icons start as the generic drawables; the fnb, ww, os, ed and food presets replace
	 * both, while nm and other keep them.
	 */
	public int EffectWeblinksIcon_2 = R.drawable.ic_weblinks_2;
	
	//  橫式書標準版  AD 背景
	public int StandardEffectBannerBgColor = 0xffffffff;
	/**
	 * 0 means no banner drawable; the nm, fnb, ww, os, ed and food presets assign one, and
	 * setOther leaves it at 0.
	 */
	public int StandardEffectBannerBgLeft = 0;
	public int StandardEffectBannerBgRight = 0;
	
	//edge of page背景顏色
	public int EffectBgTopOffestBarColor = Color.BLACK;
	
	// 横式書点击目录显示效果
	public int EffectMenuKicketColor = Color.YELLOW;
	/**
	 * Kicket and border share a default, and each preset that changes one sets both in a single
	 * chained assignment.
	 */
	public int EffectMenuBorderColor = Color.YELLOW;
	public int EffectMenuTitleColor = Color.rgb(85,85,85);
	public int EffectMenuItemSelectColor = Color.rgb(220, 220, 220);
	public int EffectMenuItemUnSelectColor = Color.rgb(201, 201, 195);
	
	// 横式書右邊按鈕隱藏設定
	public boolean IsShareButtonHidden = false;
	public boolean IsBookMarkButtonHidden = false;
	public boolean IsFolderNameHidden = false;
	
	// 横式書菜單padding
	public int MenuPaddingRight = 0;
	
	// 翻頁
	public int PageBorderClickAreaWidth = 25;
	
	/**
	 * Set only by setEnableFlip; like the other hidden flags, nothing sets it back to false, so
	 * only a new instance resets it.
	 */
	public boolean IsFlipHidden = false;
	
	//@"disableHorizontalNavigation"
	public boolean IsHorizontalNavigationHidden = false;
	
	//@"disableVerticalNavigation"
	public boolean IsVerticalNavigationHidden = false;
	
	//@"none"
	public boolean IsTopNavigationHidden = false;
	
	/**
	 * Defaults to Flip; setPageTransitionAnimation changes it only for the exact values "none" or
	 * "flip".
	 */
	public int PageTransitionAnimation = PageTransitionAnimationType.Flip;
	
	public HashMap<String, String> GaData = new HashMap<String, String>();
	public String GaTrackingID = "";
	public String BookWeblinkUrl = "";
	public HashMap<String, String> ApiPostHashMap = new HashMap<String, String>();
	
	/**
	 * Always builds a new object and replaces the shared one, dropping any preset, flags and maps
	 * set on the old instance.
	 */
	public static ReaderConfig init(){
		return readerConfig = new ReaderConfig();
	}
	/**
	 * Lazy creation: the first call, or the first call after cleanInstance, goes through init.
	 */
	public static ReaderConfig getInstance(){
		if (readerConfig == null )
			init();
		return readerConfig;
	}	
	
	public static void cleanInstance(){
		readerConfig = null;
	}
	
	/**
	 * An empty type returns before BookType changes; a null type throws from contentEquals.
	 * Matching is exact and case-sensitive, so "NM" or an unknown value is stored in BookType but
	 * applies no preset. A preset only overwrites what it names, so calling "fnb" and then "nm"
	 * leaves the fnb link icons in place, because setNM does not set them.
	 */
	public void setBookType(String type){
		if ( type.contentEquals("") )
			return;
		this.BookType = type;
		
		if ( type.contentEquals("nm") )
			this.setNM();
		if ( type.contentEquals("fnb") )
			this.setFNB();
		if ( type.contentEquals("ww") )
			this.setWW();
		if ( type.contentEquals("os") )
			this.setOS();
		if ( type.contentEquals("ed") )
			this.setED();
		if ( type.contentEquals("food") )
			this.setFood();	
		if ( type.contentEquals("other") )
			this.setOther();
	}
	
	/**
	 * Keeps the default link icons and menu colors; the same banner drawable is used on both
	 * sides.
	 */
	private void setNM(){
		this.IsFolderNameHidden = true;
		
		this.EffectBg_V = R.drawable.llyt_homebg_nm;;
		this.EffectBg_H = R.drawable.llyt_homebg_nm;;
		
		// ad
		this.StandardEffectBannerBgLeft = R.drawable.standard_banner;
		this.StandardEffectBannerBgRight = R.drawable.standard_banner;
		
		//edge of page color
		this.EffectBgTopOffestBarColor = 0xff888888;
	}
	
	/**
	 * The right banner copies the left, so both sides show one drawable.
	 */
	private void setFNB(){
		this.IsFolderNameHidden = true;

		this.EffectBg_V = R.drawable.llyt_homebg_fnb;;
		this.EffectBg_H = R.drawable.llyt_homebg_fnb;;
		
		//超連按鈕
		this.EffectWeblinksIcon_1 = R.drawable.ic_weblinks_1_fnb;
		this.EffectWeblinksIcon_2 = R.drawable.ic_weblinks_2_fnb;

		this.StandardEffectBannerBgLeft = R.drawable.standard_banner_fnb;
		this.StandardEffectBannerBgRight = this.StandardEffectBannerBgLeft;
		
		this.EffectBgTopOffestBarColor = 0xff000000;
		
		this.EffectMenuBorderColor = this.EffectMenuKicketColor = Color.rgb(146, 8, 130);
	}
	
	/**
	 * The only preset with separate left and right banner drawables; its banner color has alpha 0,
	 * so the banner background is fully transparent.
	 */
	private void setWW(){
		this.IsFolderNameHidden = true;
		
		this.EffectBgTopOffestBarColor = Color.rgb(89, 87, 84);
		
		this.EffectBg_V = R.drawable.llyt_homebg_ww;;
		this.EffectBg_H = R.drawable.llyt_homebg_ww;;
		
		//超連按鈕
		this.EffectWeblinksIcon_1 = R.drawable.ic_weblinks_1_ww;
		this.EffectWeblinksIcon_2 = R.drawable.ic_weblinks_2_ww;
		
		this.StandardEffectBannerBgColor = 0x00000000;
		this.StandardEffectBannerBgLeft = R.drawable.standard_banner_ww_left;
		this.StandardEffectBannerBgRight = R.drawable.standard_banner_ww_right;
		
		this.EffectMenuBorderColor = this.EffectMenuKicketColor = Color.rgb(18,140,206);
	}
	
	/**
	 * Same shape as setWW, but with one banner drawable on both sides.
	 */
	private void setOS(){
		this.IsFolderNameHidden = true;
		
		this.EffectBgTopOffestBarColor = Color.rgb(89, 87, 84);
		
		this.EffectBg_V = R.drawable.llyt_homebg_os;;
		this.EffectBg_H = R.drawable.llyt_homebg_os;;
		
		//超連按鈕
		this.EffectWeblinksIcon_1 = R.drawable.ic_weblinks_1_os;
		this.EffectWeblinksIcon_2 = R.drawable.ic_weblinks_2_os;
		
		this.StandardEffectBannerBgColor = 0x00000000;
		this.StandardEffectBannerBgLeft = R.drawable.standard_banner_os;
		this.StandardEffectBannerBgRight = this.StandardEffectBannerBgLeft;
		
		this.EffectMenuBorderColor = this.EffectMenuKicketColor = Color.rgb(164, 0, 73);
	}
	/**
	 * Uses the same menu color as setWW and a light edge color instead of the dark one.
	 */
	private void setED(){
		this.IsFolderNameHidden = true;
		
		this.EffectBgTopOffestBarColor = Color.rgb(240, 240, 240);
		
		this.EffectBg_V = R.drawable.llyt_homebg_ed;;
		this.EffectBg_H = R.drawable.llyt_homebg_ed;;
		
		//超連按鈕
		this.EffectWeblinksIcon_1 = R.drawable.ic_weblinks_1_ed;
		this.EffectWeblinksIcon_2 = R.drawable.ic_weblinks_2_ed;
		
		this.StandardEffectBannerBgColor = 0x00000000;
		this.StandardEffectBannerBgLeft = R.drawable.standard_banner_ed;
		this.StandardEffectBannerBgRight = this.StandardEffectBannerBgLeft;
		
		this.EffectMenuBorderColor = this.EffectMenuKicketColor = Color.rgb(18,140,206);
	}
	
	/**
	 * The only preset that also changes the menu title and item colors, and it gives the banner an
	 * opaque tinted background.
	 */
	private void setFood(){
		this.IsFolderNameHidden = true;
		
		this.EffectBg_V = R.drawable.llyt_homebg_food;;
		this.EffectBg_H = R.drawable.llyt_homebg_food;;
		
		//超連按鈕
		this.EffectWeblinksIcon_1 = R.drawable.ic_weblinks_1_food;
		this.EffectWeblinksIcon_2 = R.drawable.ic_weblinks_2_food;

		this.StandardEffectBannerBgLeft = R.drawable.standard_banner_food;
		this.StandardEffectBannerBgRight = this.StandardEffectBannerBgLeft;
		
		this.EffectBgTopOffestBarColor = Color.rgb(89, 88, 84);
		
		this.EffectMenuBorderColor = this.EffectMenuKicketColor = Color.rgb(181,36,75);
		this.EffectMenuTitleColor = Color.BLACK;
		this.EffectMenuItemSelectColor = Color.rgb(229, 196, 207);
		this.EffectMenuItemUnSelectColor = Color.rgb(243, 226, 232);
		
		this.StandardEffectBannerBgColor = Color.rgb(243, 226, 232);
	}
	
	/**
	 * Sets both backgrounds to 0 instead of a drawable and leaves the icons, banner and menu
	 * colors unchanged.
	 */
	private void setOther(){	
		this.EffectBgTopOffestBarColor = Color.rgb(240, 240, 240);

		this.EffectBg_H = 0;
		this.EffectBg_V = 0;
		
		this.IsFolderNameHidden = true;
	}
	
	/**
	 * The context is cast to Activity for the chooser title, so any other context throws
	 * ClassCastException. For nm, ww, os and ed the article must not be null. For nm the message
	 * is sent early without a link. For fnb, ww, os and ed a subject and link are built and joined
	 * below. For any other BookType, including "" and "food", both stay empty and an empty message
	 * is sent.
	 */
	public void ShareTo(Context context, ArticleModle article)
	{
		if(this.BookType.contentEquals("")){
		}

		if (this.BookType.contentEquals("nm") )
		{
			String subject = "";
			
			String Title = article.getArticleTitle();
			String IssueNo = article.getIssueNo();
			
			subject = "《樂活誌》" + IssueNo + "期 「" + Title + "」，推介俾你！快去下載睇啦！" ;
			
			// The same text serves as both subject and body here, since this type has no link.
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			share.putExtra(android.content.Intent.EXTRA_TEXT, subject);
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(Intent.createChooser(share, ((Activity) context).getTitle()));
			return;
		}
	
		String subject = "";
		String link = "";
		
		if (this.BookType.contentEquals("fnb") )
		{				
			subject = "必讀！《Style Journal時尚誌》電子雜誌，特別推介給你。" ;
			link = "各位Sis，還不快快download！";
		}
		
		if (this.BookType.contentEquals("ww") )
		{
			String filter = article.getFilter();
			
			subject = "";
			String Title = article.getArticleTitle();
			String SubTitle = article.getSubTitle();
			String BookTitle = article.getBookTitle();
			String IssueNo = article.getIssueNo();
			
			// An empty article title falls back to the subtitle, which may also be empty.
			if (Title.contentEquals("") )
				Title = SubTitle;	
			
			// The filter is matched exactly: "Trial" gives trial-issue wording, "WW" gives
			// regular-issue wording, and anything else, including "", gives book-title wording
			// with no issue number.
			if (filter.contentEquals("Trial") )
			{
				subject = "大愛！「遊樂周刊" + IssueNo;
				subject += "期試閱版」超吸引，真心推介「" ;
				subject += Title + "」給你，快手去download啦！";
			}
			else if (filter.contentEquals("WW") )
			{
				subject = "大愛！「遊樂周刊" + IssueNo;
				subject += "期」超吸引，真心推介「" ;
				subject += Title + "」給你，快手去download啦！";
			}
			else
			{
				subject = "大愛！「遊樂周刊心水必選‧特刊 " ;
				subject += BookTitle;
				subject += "」超吸引，真心推介給你，快手去download啦！";
			}
			// The leading space keeps the link apart from the subject once the two are joined into
			// the body.
			link = " https://play.google.com/store/apps/details?id=com.example.travelweekly";
		}	
		
		if (this.BookType.contentEquals("os") )
		{			
			String filter = article.getFilter();
			
			subject = "";
			String Title = article.getArticleTitle();
			String SubTitle = article.getSubTitle();
			String BookTitle = article.getBookTitle();
			String IssueNo = article.getIssueNo();
			
			if (Title.contentEquals("") )
				Title = SubTitle;	
			
			// Same three-way choice as the ww branch, with "OS" as the regular-issue filter.
			if (filter.contentEquals("Trial") )
			{
				subject = "精采！「城市生活周刊" + IssueNo + "期試閱版」佳作，推介「" + Title + "」給你，即去download啦！";
			}
			else if (filter.contentEquals("OS") )
			{
				subject = "精采！「城市生活周刊" + IssueNo + "期」佳作，推介「" + Title + "」給你，即去download啦！";
			}
			else
			{
				subject = "精采！「城市生活特刊 " ;
				subject += BookTitle;
				subject += "」佳作，推介給你，即去download啦！";
			}
			
			link = " https://play.google.com/store/apps/details?id=com.example.citylife";
		}
		
		if (this.BookType.contentEquals("ed") )
		{			
			String filter = article.getFilter();
			
			subject = "";
			String Title = article.getArticleTitle();
			String SubTitle = article.getSubTitle();
			String BookTitle = article.getBookTitle();
			String IssueNo = article.getIssueNo();
			
			if (Title.contentEquals("") )
				Title = SubTitle;	
			
			// A non-empty title gets a prefix and brackets, so an empty one adds nothing: "A"
			// becomes "的「A」", while "" stays "".
			if ( !Title.contentEquals("")  )
				Title  = "的「" + Title + "」";
			
			if (filter.contentEquals("Trial") )
			{
				subject = "《財智周報》" + IssueNo + "期試閱版" + Title;
				subject += "分析獨到，誠意推介給大家。";
			}
			else if (filter.contentEquals("ED") )
			{
				subject = "《財智周報》" + IssueNo + "期" + Title;
				subject += "分析獨到，誠意推介給大家。";		
			}
			else
			{
				subject = "《財智周報》特刊「" ;
				subject += BookTitle;
				subject += "」分析獨到，誠意推介給大家。";		
			}
			
			link =  " 可以到這裏下載： https://play.google.com/store/apps/details?id=com.example.financeweekly";
		}
		
		// the link is only appended to the shared text, the subject stays without it
		String text = subject + link;

		// The subject goes out without the link and the body with it, so a client that shows both
		// gets the link only once.
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		share.putExtra(android.content.Intent.EXTRA_TEXT, text);
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(share, ((Activity) context).getTitle()));
	}
	
	 
	/**
	 * Uses containsKey before get, so a missing key gives ""; a key mapped to null still returns
	 * null.
	 */
	public String getGaData(String key){
		if ( this.GaData.containsKey(key)){
			return this.GaData.get(key);
		}
		else
			return "";
	}
	
	/**
	 * Only the exact value "0" hides flipping; null or any other value leaves the flag as it was,
	 * even if it is already true.
	 */
	public void setEnableFlip(String enableFlip){
		if ( enableFlip != null && enableFlip.contentEquals("0") ){
			this.IsFlipHidden = true;
		}
	}	
	
	/**
	 * Any value other than the exact string leaves the flag unchanged.
	 */
	public void setHorizontalNavigationStyle(String horizontalNavigationStyle){
		if ( horizontalNavigationStyle != null && horizontalNavigationStyle.contentEquals("disableHorizontalNavigation") ){
			this.IsHorizontalNavigationHidden = true;
		}
	}
	
	/**
	 * "none" hides only the top navigation and "disableVerticalNavigation" hides only vertical
	 * navigation; one string can match only one of the two checks.
	 */
	public void setVerticalNavigationStyle(String verticalNavigationStyle){
		if ( verticalNavigationStyle != null ){
			if ( verticalNavigationStyle.contentEquals("none") ){
				this.IsTopNavigationHidden = true;
			}
			
			if ( verticalNavigationStyle.contentEquals("disableVerticalNavigation") ){
				this.IsVerticalNavigationHidden = true;
			}
		}
	}

	/**
	 * Null or an unrecognised value keeps the current code.
	 */
	public void setPageTransitionAnimation(String pageTransitionAnimation){
		if ( pageTransitionAnimation != null ){
			if ( pageTransitionAnimation.contentEquals("none") ){
				this.PageTransitionAnimation = PageTransitionAnimationType.None;
			}
			
			if ( pageTransitionAnimation.contentEquals("flip") ){
				this.PageTransitionAnimation = PageTransitionAnimationType.Flip;
			}
		}
	}

	/**
	 * Stores the given map reference itself rather than a copy, replacing the default empty map; a
	 * null map is stored as null.
	 */
	public void setBookWeblinkUrl(String UnZipDirPath, String BookWeblinkUrl, HashMap<String, String> ApiPostHashMap){
		this.UnZipDirPath = UnZipDirPath;
		this.BookWeblinkUrl = BookWeblinkUrl;
		this.ApiPostHashMap = ApiPostHashMap;
	}
	
	/**
	 * Only the field initializers run; being public, it lets callers build instances apart from
	 * the shared one.
	 */
	public ReaderConfig() {
		super();
	}

}
