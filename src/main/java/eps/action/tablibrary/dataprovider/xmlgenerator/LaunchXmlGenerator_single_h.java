/*
 * Builds one landscape list row showing a single page thumbnail inside a selectable BorderLayout.
 * After a one-time view lookup, processData scales the image and frame to a fixed height, taking
 * width from the horizontal page size, and sets the selection and folder label. loadingTransaction
 * then sets the label's visibility and requests the mediator's first URL at that size.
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

public class LaunchXmlGenerator_single_h extends XmlGeneratorTemplate<LaunchMediator> {
	public LaunchXmlGenerator_single_h() {
	}

	@Override
	public View generateLayoutFromXml(final Context context) {
		return View.inflate(context, R.layout.listitem_verticallaunch, null);
	}

	private BorderLayout		selectLayout;
	private ImageView			image;
	private TextView			text;
	private ImageManager imageManager;

	/**
	 * 从布局文件中取出控件等
	 */
	@Override
	public void generateViewReferenceFromLayout() {
		// Set before the lookups, so each generator looks up its views only once.
		if (isInitIsTrue()) {
			return;
		}
		imageManager = ImageManager.from(context);
		setInitIsTrue(true);
		selectLayout = (BorderLayout) convertView.findViewById(R.id.listitem_verticallaunch_blyt_select);
		image = (ImageView) convertView.findViewById(R.id.listitem_verticallaunch_img);
		text = (TextView) convertView.findViewById(R.id.listitem_verticallaunch_tv_kicker);

	}

	/**
	 * 此函数主要用来对数据进行处理，比如对在载入页面之前所准备的数据进行最后的处理 例如将数据转换为数字、判断名字等操作
	 */
	@Override
	public void processData() {
		image.setBackgroundColor(Color.WHITE);
		int menuWidth = 0;
		int menuHeight = (int) (context.getResources().getDimension(R.dimen.dim_verticallaunch_blyt_height_h));
		// get page width_h and height_h
		ArticlePageAdapter adapter = ArticlePageAdapter.getInstance();
		// Reads the horizontal page width and height of this row's article.
		ArticleModle  arm = adapter.getHArticleArr().get(position);
		int	width_v = arm.getPageWidth_h();
		int height_v = arm.getPageHeight_h();
		// Width keeps the page aspect ratio at the fixed height, e.g. a 1024x768 page at height
		// 180 gives 1024*180/768 = 240; the page height must be nonzero.
		menuWidth = width_v * menuHeight / height_v;

		ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
		layoutParams.width = menuWidth;
		layoutParams.height = menuHeight;
		image.setLayoutParams(layoutParams);

		layoutParams = selectLayout.getLayoutParams();
		// New LinearLayout params are made only if the frame has none; both sizes are then written
		// in either case.
		if (layoutParams == null) {
			layoutParams = new LinearLayout.LayoutParams(menuWidth, menuHeight);
		}

		layoutParams.width = menuWidth;
		layoutParams.height = menuHeight;
		selectLayout.setLayoutParams(layoutParams);

		// Here selectID is a row position as text, so "2" selects row 2.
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
		
		// Runs before the FUNCTIONLOADING check, so it happens even when no image is then
		// requested.
		imageManager.removeImage(image.hashCode());
		if(!mediator.getFramework().FUNCTIONLOADING){
			return;
		}
		
		String[] url = mediator.getUrl(position);
		// An empty URL array leaves the image unrequested.
		if (image != null && url.length>0) {
			int imgWidth = image.getLayoutParams().width;
			int imgHeight = image.getLayoutParams().height;
			imageManager.displayImage(image,url[0], imgWidth,imgHeight);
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
		ArticleModle article = null;
		// Landscape reads the horizontal article array, portrait the vertical one; an empty page
		// number shows as "-", as in "F: News | P: -".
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
	}
}
