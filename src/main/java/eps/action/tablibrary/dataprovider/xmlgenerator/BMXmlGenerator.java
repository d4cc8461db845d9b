/*
 * Builds and fills one row of the bookmarked-articles list from a JSON record given through setJs.
 * In the step order IXmlGenerator documents, the layout is inflated and wrapped in a
 * SysBookMarkListItem, and child views are looked up once. processData then writes the labels and
 * sizes the thumbnail from the article page's aspect ratio. Finally loadingTransaction wires the
 * mediator's edit, delete and page listeners, applies selected or normal colours, and requests the
 * thumbnail and up to three icons. The js record, the looked-up views and the inherited position,
 * selectID, context and mediator are shared by all steps.
 */
package eps.action.tablibrary.dataprovider.xmlgenerator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.R;

import config.ReaderConfig;

import eps.action.Tools;
import eps.action.tablibrary.framework.customview.SysBookMarkListItem;
import eps.action.tablibrary.mediator.BMMediator;

import imagemanager.ImageManager;

import java.util.ArrayList;

import modle.ArticleModle;
import modle.ArticlePageAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import util.ToolUtil;

/**
 * <p>Title:对应的创建已收藏文章列表item的view </p>
 */

public class BMXmlGenerator extends
		XmlGeneratorTemplate<BMMediator> {

	public BMXmlGenerator() {

	}

	/**
	 * Bookmark record read by both processData and loadingTransaction; the keys used are
	 * articleData, categoryName, cellIndex, articleID and thumb.
	 */
	private JSONObject js;
	protected TextView deleteBtn;

	@Override
	public View generateLayoutFromXml(Context context) {
		// loadingTransaction casts convertView to SysBookMarkListItem, so the view handed back as
		// convertView must be this wrapper rather than the bare inflated layout.
		View parentView = View.inflate(context, R.layout.listitem_bookmark,
				null);
		SysBookMarkListItem  item = new SysBookMarkListItem(context);
		item.setContentView(parentView);
		return item;
	}

	private ImageView image;
	private TextView folderName;
	private TextView articleTitle;
	private TextView kicker;

	private LinearLayout itemicons;
	private TextView editBut;
	private ImageManager imageManager;

	/**
	 * 从布局文件中取出控件等
	 */
	@Override
	public void generateViewReferenceFromLayout() {
		// The flag is set before the lookups, so views are found once per generator and later
		// calls reuse the stored references.
		if (isInitIsTrue()) {
			return;
		}
		imageManager = ImageManager.from(context);
		setInitIsTrue(true);
		image = (ImageView) convertView
				.findViewById(R.id.listitem_bookmark_img);
		folderName = (TextView) convertView
				.findViewById(R.id.listitem_bookmark_tv_flodername);
		articleTitle = (TextView) convertView
				.findViewById(R.id.listitem_bookmark_tv_title);
		kicker = (TextView) convertView
				.findViewById(R.id.listitem_bookmark_tv_kicker);
		itemicons = (LinearLayout) convertView
				.findViewById(R.id.listitem_bookmark_llyt_icons);
		editBut = (TextView) convertView
				.findViewById(R.id.listitem_bookmark_tv_edit);
		deleteBtn = (TextView) convertView
				.findViewById(R.id.layout_boomkark_megre_delete);

	}

	/**
	 * 此函数主要用来对数据进行处理，比如对在载入页面之前所准备的数据进行最后的处理 例如将数据转换为数字、判断名字等操作
	 */
	@Override
	public void processData() {
		try {
			// articleData is parsed from its string form; any parse or lookup failure jumps to the
			// catch, leaving the rest of this method's labels and image size unset.
			String articleData = Tools.getString(js, "articleData", "");
			JSONObject json = new JSONObject(articleData);
			Tools.assignViewText(
					folderName,
					this.folderNameHandle(
							Tools.getString(json, "folderName", ""),
							Tools.getString(json, "pageNo", ""))
				);
			Tools.assignViewText(kicker,
					this.articleKickerHandle(Tools.getString(json, "kicker", "")));
			Tools.assignViewText(articleTitle, Tools.getString(json, "articleTitle", ""));
			Tools.assignViewText(editBut, Tools.getString(js, "categoryName", ""));
			// Tag format is position,cellIndex; for example row 4 with cellIndex 2 gives "4,2",
			// stored on the edit button so both values travel with the view.
			editBut.setTag(position + "," + Tools.getInt(js, "cellIndex", 0));

			int menuWidth = (int) (context.getResources().getDimension(R.dimen.dim_verticalmenu_blyt_width));
			int menuHeight = menuWidth;

			// get page width_v and height_v
			ArticlePageAdapter adapter = ArticlePageAdapter.getInstance();
			// The bookmark's articleID is read from the mediator's list by row position, then
			// mapped to an index into the vertical article array.
			int index = adapter.getVPageIndexByArticleID(mediator.getBookMarkArr().get(position).getString("articleID"));
			ArticleModle art = adapter.getVArticleArr().get(index);
			int width_v = art.getPageWidth_v();
			int height_v = art.getPageHeight_v();
			// A zero page width is replaced by menuWidth so the division below cannot fail;
			// menuHeight then equals height_v, e.g. 1024 for a page height of 1024.
			if (width_v == 0)
				width_v = menuWidth;
			// Integer scaling keeps the page aspect ratio: menuWidth 120 with a 768x1024 page
			// gives 120*1024/768 = 160.
			menuHeight = menuWidth * height_v / width_v;

			// loadingTransaction later reads these width and height values as the requested
			// thumbnail size, so processData must run first.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
			params.width = menuWidth;
			params.height = menuHeight;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 此函数用来完成界面的载入并将载入后的结果表现到界面上 载入图片就可以通过 递交到transaction里面去执行。
	 */
	@Override
	public void loadingTransaction() {
		int cellIndex = Tools.getInt(js, "cellIndex", 0);
		String articleID = Tools.getString(js, "articleID", "");
		String thumbURL = Tools.getString(js, "thumb", "");
		JSONObject jsonObj = null;
		try {
			// Read here as a nested object; on failure jsonObj stays null and the icon block below
			// is skipped.
			jsonObj = this.js.getJSONObject("articleData");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		Context context = mediator.getConfiguration().getContext();
		editBut.setOnClickListener(mediator.createOnBookMarkEditListener());
		((SysBookMarkListItem) convertView).setDeleteListener(mediator.createOnBookMarkDeleteListener());
		convertView.setOnClickListener(mediator.createOnPageChangeListener());
		// Here selectID is compared with the bookmark's articleID; a null selectID always gives
		// the normal state.
		if (selectID != null && articleID.contentEquals(selectID)) {
			this.highLightStateHandle();
		} else {
			this.normalStateHandle();
		}
		((SysBookMarkListItem) convertView).setIndex(position, cellIndex);
		// Icons are appended on every call, so old children are removed first to stop them piling
		// up.
		this.itemicons.removeAllViews();
		imageManager.removeImage(image.hashCode());
		if (image != null) {
			int imgWidth = image.getLayoutParams().width;
			int imgHeight = image.getLayoutParams().height;
			imageManager.displayImage(image, thumbURL, imgWidth, imgHeight);
		}

		if (jsonObj != null && jsonObj.has("icons")) {
			ArrayList<String> dataList = new ArrayList<String>();
			try {
				for (int i = 0; i < jsonObj.getJSONArray("icons").length(); i++) {
					dataList.add((jsonObj).getJSONArray("icons").getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int maxIconsCount = 3;
			int count = (dataList.size() > maxIconsCount ? maxIconsCount : dataList
					.size());
			// The loop runs backwards: with five icon URLs count is 3, and icons 2, 1, 0 are added
			// in that order.
			for (int i = count - 1; i >= 0; i--) {
				ImageView iconImg = new ImageView(context);
				imageManager.removeImage(iconImg.hashCode());
				// Each icon is a 25dp square with 2dp margins on both sides, converted to pixels
				// for this context.
				int dim = ToolUtil.getInstance().dip2px(context, 25);
				int rightMargin = ToolUtil.getInstance().dip2px(context, 2);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						dim,
						dim);
				params.leftMargin = rightMargin;
				params.rightMargin = rightMargin;
				itemicons.addView(iconImg, params);
				String iconURL = dataList.get(i);
				imageManager.displayImage(iconImg, iconURL, dim, dim);
			}
		}
	}

	public JSONObject getJs() {
		return js;
	}

	public void setJs(JSONObject js) {
		this.js = js;
	}

	/**
	 * 正常状态下列表项的高亮状态处理
	 */
	public void normalStateHandle() {
		// Differs from highLightStateHandle only in the background colour; text colours and
		// folder-name visibility come from ReaderConfig in both.
		convertView
				.setBackgroundColor(ReaderConfig.getInstance().EffectMenuItemUnSelectColor);
		folderName.setTextColor(context.getResources().getColor(
				R.color.cl_verticalmenu_folder));
		if (ReaderConfig.getInstance().IsFolderNameHidden) {
			folderName.setVisibility(View.GONE);
		} else {
			folderName.setVisibility(View.VISIBLE);
		}
		kicker.setTextColor(ReaderConfig.getInstance().EffectMenuKicketColor);
		articleTitle
				.setTextColor(ReaderConfig.getInstance().EffectMenuTitleColor);
	}

	/**
	 * 高亮选中状态下列表项的高亮状态处理
	 */
	public void highLightStateHandle() {
		convertView
				.setBackgroundColor(ReaderConfig.getInstance().EffectMenuItemSelectColor);
		folderName.setTextColor(context.getResources().getColor(
				R.color.cl_verticalmenu_folder));
		if (ReaderConfig.getInstance().IsFolderNameHidden) {
			folderName.setVisibility(View.GONE);
		} else {
			folderName.setVisibility(View.VISIBLE);
		}
		kicker.setTextColor(ReaderConfig.getInstance().EffectMenuKicketColor);
		articleTitle
				.setTextColor(ReaderConfig.getInstance().EffectMenuTitleColor);
	}

	/**
	 * 处理文件夹名称显示的方法。
	 */
	public String folderNameHandle(String folderName, String pageNo) {
		// A null or empty page number shows as a dash: folder News with page "" gives "F: News |
		// P: -".
		String pNo = "-";
		if (pageNo == null || pageNo.equals("")) {
			pNo = "-";
		} else {
			pNo = pageNo;
		}
		return String.format("F: %s | P: %s", folderName, pNo);
	}

	public String articleKickerHandle(String kicker) {
		if (kicker == null || kicker.equals("")) {
			return "";
		} else {
			return kicker;
		}

	}

}
