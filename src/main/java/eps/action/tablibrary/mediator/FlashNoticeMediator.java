/*
 * Controls a weblink button for the page being shown. For a given page index it collects that
 * page's weblinks into a list, then shows the button or hides it when there are none. A click
 * opens a WeblinkView with those links and sends an analytics event. In portrait a "left" button
 * always hides. In landscape a standard page is split into left and right article IDs, and each
 * side reads the weblinks of its own article's vertical page. The last index is remembered so that
 * displayControl(true) can show the button again, and an animation listener alternates two icons
 * with fades.
 */
package eps.action.tablibrary.mediator;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import config.ReaderConfig;

import eps.action.tablibrary.configuration.FlashNoticeConfiguration;
import eps.action.tablibrary.dataprovider.IDataProvider;
import eps.action.tablibrary.framework.FlashNoticeFramework;
import eps.action.tablibrary.framework.WeblinkView;
import eps.action.tablibrary.functionexecutor.IFunctionExecutor;

import java.util.ArrayList;

import modle.ArticleModle;
import modle.ArticlePageAdapter;
import modle.GaTrackerReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashNoticeMediator extends
		MediatorImplementor<FlashNoticeConfiguration, FlashNoticeFramework, IDataProvider, IFunctionExecutor> {

	/*
	 * 变幻标签，默认为select
	 */
	private String flag = "select";
	/*
	 * 链接地址
	 */
	private ArrayList<JSONObject> array = new ArrayList<JSONObject>();

	/*
	 * 当前页的索引
	 */
	private int pageIndex = -1;

	@Override
	public void structure() {
		this.mFramework.setLayoutParams(this.mConfig.getLayoutParams());
	}

	/**
	 * 控制显示和隐藏
	 * 
	 * @param isTrue
	 */
	public void displayControl(boolean isTrue) {
		// Hiding is unconditional; showing redisplays the remembered page, or hides if no page has
		// been set yet.
		if (isTrue == false) {
			this.disappear();
		} else {
			// 不为-1表示外部调用过，没有的话就不处理，之前就隐藏了
			if(pageIndex!=-1){
				this.setPagebyIndex(pageIndex);
			}else{
				//隐藏
				this.disappear();
			}
		}
	}

	/**
	 * 隐藏
	 */
	public void disappear() {
		// Cancels and clears any running icon animation as the view hides, so it does not keep
		// animating out of sight.
		this.mFramework.setVisibility(View.GONE);
		if (this.mFramework.getImageView().getAnimation() != null) {
			this.mFramework.getImageView().getAnimation().cancel();
		}
		this.mFramework.getImageView().setAnimation(null);
	}

	/**
	 * 开始动画
	 */
	public void startAnimation() {
		// Only sets the flag and the background icon; it does not start an animation itself.
		flag = "unselect";
		mFramework.setBackgroundResource(ReaderConfig.getInstance().EffectWeblinksIcon_1);
	}

	/**
	 * 显示
	 */
	public void show() {
		this.mFramework.setVisibility(View.VISIBLE);
		if (this.mFramework.getImageView().getAnimation() != null) {
			this.mFramework.getImageView().getAnimation().cancel();
		}
		this.mFramework.getImageView().setAnimation(null);
		this.startAnimation();
	}
	/**
	 * 初始化地址
	 * @param selectIndex : 当前页的索引
	 * */
	public void setPagebyIndex(int selectIndex) {
		//记录当前显示的索引
		pageIndex = selectIndex;
		/*
		 * 获取链接 Web
		 */
		boolean isLandscapeIsTrue = this.mConfig.isLandscapeIsTrue();
		// The same singleton holds both horizontal and vertical page data.
		ArticlePageAdapter articlePageAdapter = ArticlePageAdapter.getInstance();
		if (!isLandscapeIsTrue) {
			//竖向的百分百隐藏
			if(this.mConfig.getType().contentEquals("left")){
				// A portrait "left" button hides without reading any page data.
				disappear();
				return;
			}
			// 获取竖向的PageData
			ArticleModle vpage = articlePageAdapter.getVPageData(selectIndex);
			JSONArray weblinks = vpage.getWeblinks();
			// 每一个weblink值进行处理
			if (weblinks != null && weblinks.length() > 0) {
				// The list is cleared before refilling, so links from an earlier page are not
				// mixed in.
				show();
				array.clear();
				for (int i = 0; i < weblinks.length(); i++) {
					try {
						// A malformed entry is logged and skipped, and the remaining entries are
						// still added.
						JSONObject weblinkObject = weblinks.getJSONObject(i);
						array.add(weblinkObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				disappear();
			}
		} else {
			// 如果是横向的可能情况就会多了
			ArticleModle hpage = articlePageAdapter.getHPageData(selectIndex);
			// Only standard pages are split by side; other landscape page types use the horizontal
			// page's own weblinks.
			if (hpage.getPageType().contentEquals("standard")) {
				ArrayList<String> articleIDs = hpage
						.getArticleID_h_standard();
				// The standard page is expected to carry at least two IDs. For example, {"A", ""}
				// shows A's links on the left side and hides the right side.
				String a_ID = articleIDs.get(0);
				String b_ID = articleIDs.get(1);
				// 左侧
				if (this.mConfig.getType().contentEquals("left")) {
					// 如果{ID,""}
					if (a_ID==null||a_ID.contentEquals("")) {
						disappear();
						return;
					} else {
						// 根据ArticleID获取新的vData
						ArticleModle vpage = articlePageAdapter.getVPageData(articlePageAdapter
								.getVPageIndexByArticleID(a_ID));
						hpage = vpage;
					}
				} else { // 右侧
					// 如果{, ID}
					if (b_ID==null||b_ID.contentEquals("")) {
						disappear();
						return;
					} else {
						// 根据ArticleID获取新的vData
						ArticleModle vpage = articlePageAdapter.getVPageData(articlePageAdapter
								.getVPageIndexByArticleID(b_ID));
						hpage = vpage;
					}
				}
			}
			JSONArray weblinks = hpage.getWeblinks();
			// 每一个weblink值进行处理
			if (weblinks != null && weblinks.length() > 0) {
				show();
				array.clear();
				for (int i = 0; i < weblinks.length(); i++) {
					try {
						JSONObject weblinkObject = weblinks.getJSONObject(i);
						array.add(weblinkObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				disappear();
			}
		}
	}

	/**
	 * 点击事件
	 */
	public View.OnClickListener createOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click builds a new WeblinkView and fills it with the current link list.
				WeblinkView mWebView = new WeblinkView(mConfig.getContext(),
						mConfig.getType(), mConfig.isLandscapeIsTrue());
				mWebView.init();
				mWebView.processData(array);
				mConfig.getDisplayManager().addView(mWebView);
				/* GA */
				GaTrackerReader.sendEvent("Links",
						"Link Button Tapped/"
								+ GaTrackerReader.Orientation,
						GaTrackerReader.BookLabel1
								+ GaTrackerReader.ArticleID
								+ "/" + GaTrackerReader.PageNo);
			}
		};
	}

	/**
	 * Each fade-out end swaps the two icons and starts another 400 ms alpha fade from 1 to 0 with
	 * this same listener, so the cycle repeats each time a fade reaches its end.
	 */
	Animation.AnimationListener atnListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// In the "select" state the image gets icon 2 over background icon 1; in the other
			// branch the two icons are reversed.
			if (flag.contentEquals("select")) {
				flag = "unselect";
				mFramework.getImageView().setBackgroundResource(
						ReaderConfig.getInstance().EffectWeblinksIcon_2);

				mFramework
						.setBackgroundResource(ReaderConfig.getInstance().EffectWeblinksIcon_1);

				AlphaAnimation alphaAnimation = new AlphaAnimation(
						1.0f, 0.0f);// 渐变值
				alphaAnimation.setDuration(400);
				alphaAnimation.setAnimationListener(this);
				mFramework.getImageView().startAnimation(alphaAnimation);
			} else {
				flag = "select";
				mFramework.getImageView().setBackgroundResource(
						ReaderConfig.getInstance().EffectWeblinksIcon_1);

				mFramework
						.setBackgroundResource(ReaderConfig.getInstance().EffectWeblinksIcon_2);

				AlphaAnimation alphaAnimation = new AlphaAnimation(
						1.0f, 0.0f);// 渐变值
				alphaAnimation.setDuration(400);
				alphaAnimation.setAnimationListener(this);
				mFramework.getImageView().startAnimation(alphaAnimation);
			}
		}
	};
}
