/*
 * Builds one portrait list row showing a single page thumbnail inside a selectable BorderLayout.
 * After a one-time view lookup, processData clears the image and scales it and its frame to a
 * fixed height using the vertical page size. It also sets the selected state from the row position
 * and writes the folder label; loadingTransaction toggles the label and requests the mediator's
 * first URL at that size.
 */
package eps.action.tablibrary.dataprovider.xmlgenerator;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.R;

import config.ReaderConfig;

import eps.action.tablibrary.mediator.LaunchMediator;
import eps.component.BorderLayout;

import imagemanager.ImageManager;

import modle.ArticleModle;
import modle.ArticlePageAdapter;

/**
 * <p>Title: 对应的创建纵向列表item的view</p>
 */
public class LaunchXmlGenerator_v extends
		XmlGeneratorTemplate<LaunchMediator> {

	public LaunchXmlGenerator_v() {

	}

	@Override
	public View generateLayoutFromXml(final Context context) {
		return View.inflate(context, R.layout.listitem_verticallaunch, null);
	}

	// 需要的控件
	private BorderLayout selectLayout;
	private ImageView image;
	private TextView text;
	private ImageManager imageManager;

	/**
	 * 从布局文件中取出控件等
	 */
	@Override
	public void generateViewReferenceFromLayout() {
		// Set before the lookups, so views are found once per generator.
		if (isInitIsTrue()) {
			return;
		}
		imageManager = ImageManager.from(context);
		setInitIsTrue(true);
		selectLayout = (BorderLayout) convertView
				.findViewById(R.id.listitem_verticallaunch_blyt_select);
		image = (ImageView) convertView
				.findViewById(R.id.listitem_verticallaunch_img);
		text = (TextView) convertView.findViewById(R.id.listitem_verticallaunch_tv_kicker);
	}

	/**
	 * 此函数主要用来对数据进行处理，比如对在载入页面之前所准备的数据进行最后的处理
	 */
	@Override
	public void processData() {
		image.setBackgroundColor(Color.WHITE);
		// Clearing the bitmap removes the previous picture before the new one is requested.
		image.setImageBitmap(null);
		int menuWidth = 0;
		int menuHeight = (int) (context.getResources().getDimension(R.dimen.dim_verticallaunch_blyt_height));

		ArticlePageAdapter adapter = ArticlePageAdapter.getInstance();
		ArticleModle art  = adapter.getVArticleArr().get(position);
		int	width_v = art.getPageWidth_v();
		int height_v = art.getPageHeight_v();
		// Width keeps the vertical page's aspect ratio at the fixed height, e.g. 768x1024 at
		// height 200 gives 768*200/1024 = 150; height_v must be nonzero.
		menuWidth = width_v * menuHeight / height_v;

		ViewGroup.LayoutParams params = image.getLayoutParams();
		params.width = menuWidth;
		params.height = menuHeight;
		image.setLayoutParams(params);

		params = selectLayout.getLayoutParams();
		// Fresh LinearLayout params only when none exist; both sizes are written either way.
		if (params == null) {
			params = new LinearLayout.LayoutParams(menuWidth, menuHeight);
		}
		params.width = menuWidth;
		params.height = menuHeight;
		selectLayout.setLayoutParams(params);

		// selectID holds a row position as text, so "5" selects row 5.
		if (selectID.contentEquals(String.valueOf(position))) {
			selectLayout.setSelected(true);
		} else {
			selectLayout.setSelected(false);
		}
		text.setText(this.folderNameHandle());
	}

	/**
	 * 此函数用来完成界面的载入并将载入后的结果表现到界面上 载入图片就可以通过 递交到transaction里面去执行。
	 */
	@Override
	public void loadingTransaction() {

		if (ReaderConfig.getInstance().IsFolderNameHidden) {
			text.setVisibility(View.GONE);
		} else {
			text.setVisibility(View.VISIBLE);
		}

		// The URL array is fetched before the FUNCTIONLOADING check but used only when loading is
		// on and it has at least one entry.
		String[] url = mediator.getUrl(position);
		
		// Runs whether or not loading is enabled.
		imageManager.removeImage(image.hashCode());
		if(!mediator.getFramework().FUNCTIONLOADING){
			return;
		}
		
		if (image != null && url.length>0) {
			int imgWidth = image.getLayoutParams().width;
			int imgHeight = image.getLayoutParams().height;
			imageManager.displayImage(image, url[0], imgWidth,imgHeight);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		selectLayout.setSelected(selected);
	}

	/**
	 * 处理文件夹名称显示的方法。
	 */
	public String folderNameHandle() {
		// Any failure during the lookup, such as a position outside the chosen array, yields an
		// empty label instead of an exception.
		try {
			ArticleModle article = null;
			// Landscape reads the horizontal array, otherwise the vertical one; an empty page
			// number shows as "-", giving e.g. "F: News | P: -".
			if(mediator.getConfiguration().isLandscapeIsTrue()){
				article = ArticlePageAdapter.getInstance().getHArticleArr().get(position);
			}else{
				article = ArticlePageAdapter.getInstance().getVArticleArr().get(position);
			}
			String folderName = article.getFolderName();
			String pageno = article.getPageNo();
			String pNo = "-";
			if (pageno == null || pageno.equals("")) {
				pNo = "-";
			} else {
				pNo = pageno;
			}
			return String.format("F: %s | P: %s", folderName, pNo);
		} catch (Exception e) {
			return "";
		}
	}
}
