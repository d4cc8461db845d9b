/*
 * Builds one landscape list row showing two page thumbnails side by side inside a selectable
 * BorderLayout. After a one-time view lookup, processData gives both images one fixed height and
 * widths from page aspect ratios found through the row's standard article IDs. It then sizes the
 * frame to their sum and sets the selection and folder label; loadingTransaction requests both
 * images at those sizes.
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

import java.util.ArrayList;

import modle.ArticleModle;
import modle.ArticlePageAdapter;

public class LaunchXmlGenerator_double_h extends
		XmlGeneratorTemplate<LaunchMediator> {

	public LaunchXmlGenerator_double_h() {
	}

	@Override
	public View generateLayoutFromXml(final Context context) {
		return View.inflate(context, R.layout.listitem_verticallaunch_double,
				null);
	}

	private BorderLayout selectLayout;
	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView text;
	private ImageManager imageManager;

	/**
	 * 从布局文件中取出控件等
	 */
	@Override
	public void generateViewReferenceFromLayout() {
		// The flag is set before the lookups, so each generator finds its views once and reuses
		// them afterwards.
		if (isInitIsTrue()) {
			return;
		}
		imageManager = ImageManager.from(context);
		setInitIsTrue(true);
		selectLayout = (BorderLayout) convertView
				.findViewById(R.id.listitem_verticallaunch_double_blyt_select);
		imgLeft = (ImageView) convertView
				.findViewById(R.id.listitem_verticallaunch_double_imgleft);
		imgRight = (ImageView) convertView
				.findViewById(R.id.listitem_verticallaunch_double_imgright);
		text = (TextView) convertView
				.findViewById(R.id.listitem_verticallaunch_double_tv_kicker);

	}

	/**
	 * 此函数主要用来对数据进行处理，比如对在载入页面之前所准备的数据进行最后的处理 例如将数据转换为数字、判断名字等操作
	 */
	@Override
	public void processData() {
		imgLeft.setBackgroundColor(Color.WHITE);
		imgRight.setBackgroundColor(Color.WHITE);
		int menuWidth = (int) (context.getResources().getDimension(
				R.dimen.dim_verticallaunch_img_width_h));
		int menuHeight = (int) (context.getResources().getDimension(
				R.dimen.dim_verticallaunch_img_height_h));
		// get page width_v and height_v
		int leftWidth = menuWidth;
		int rightWidth = menuWidth;
		ArticlePageAdapter adapter = ArticlePageAdapter.getInstance();
		// The row position indexes the horizontal article array, whose entry lists the article IDs
		// used to derive the two widths.
		ArrayList<String> articleIDs = adapter.getHArticleArr().get(position)
				.getArticleID_h_standard();

		// With two IDs and the second empty, both widths come from the first article; with two
		// present, both come from the second; any other count takes left from the first and right
		// from the second, so it still needs at least two entries.
		if (articleIDs.size() == 2) {
			if (articleIDs.get(1) == null || articleIDs.get(1).contentEquals("")) {
				ArticleModle arm = adapter.getVPageData(adapter
						.getVPageIndexByArticleID(articleIDs.get(0)));
				int width_v = arm.getPageWidth_v();
				int height_v = arm.getPageHeight_v();
				// Width keeps the page aspect ratio at the fixed height, e.g. a 768x1024 page at
				// height 200 gives 768*200/1024 = 150; height_v must be nonzero.
				leftWidth = width_v * menuHeight / height_v;
				rightWidth = leftWidth;
			} else {
				ArticleModle arm = adapter.getVPageData(adapter
						.getVPageIndexByArticleID(articleIDs.get(1)));
				int width_v = arm.getPageWidth_v();
				int height_v = arm.getPageHeight_v();
				leftWidth = width_v * menuHeight / height_v;
				rightWidth = leftWidth;
			}
		} else {
			ArticleModle arm = adapter.getVPageData(adapter
					.getVPageIndexByArticleID(articleIDs.get(0)));
			int width_v = arm.getPageWidth_v();
			int height_v = arm.getPageHeight_v();
			leftWidth = width_v * menuHeight / height_v;

			arm = adapter.getVPageData(adapter
					.getVPageIndexByArticleID(articleIDs.get(1)));
			width_v = arm.getPageWidth_v();
			height_v = arm.getPageHeight_v();
			rightWidth = width_v * menuHeight / height_v;
		}

		ViewGroup.LayoutParams layoutParams = imgLeft.getLayoutParams();
		layoutParams.width = leftWidth;
		layoutParams.height = menuHeight;
		imgLeft.setLayoutParams(layoutParams);

		layoutParams = imgRight.getLayoutParams();
		layoutParams.width = rightWidth;
		layoutParams.height = menuHeight;
		imgRight.setLayoutParams(layoutParams);

		layoutParams = selectLayout.getLayoutParams();
		// New LinearLayout params are made only when the frame has none yet; both sizes are
		// overwritten either way.
		if (layoutParams == null) {
			layoutParams = new LinearLayout.LayoutParams(leftWidth + rightWidth,
					menuHeight);
		}

		// The frame spans both images: two widths of 150 give 300.
		layoutParams.width = leftWidth + rightWidth;
		layoutParams.height = menuHeight;
		selectLayout.setLayoutParams(layoutParams);

		// selectID carries a row position as text here, so "3" selects row 3.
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
		// Both removals run before the FUNCTIONLOADING check, so they happen even when the method
		// returns without loading.
		imageManager.removeImage(imgLeft.hashCode());
		imageManager.removeImage(imgRight.hashCode());
		if (!mediator.getFramework().FUNCTIONLOADING) {
			return;
		}
		// Two URLs are expected, url[0] for the left image and url[1] for the right, each loaded
		// at the size processData set.
		String[] url = mediator.getUrl(position);
		int imgWidth = imgLeft.getLayoutParams().width;
		int imgHeight = imgLeft.getLayoutParams().height;
		imageManager.displayImage(imgLeft, url[0], imgWidth, imgHeight, 0.9f);
		imgWidth = imgRight.getLayoutParams().width;
		imgHeight = imgRight.getLayoutParams().height;
		imageManager.displayImage(imgRight, url[1], imgWidth, imgHeight, 0.9f);
	}

	/**
	 * Changes selection on the frame only, without rerunning processData.
	 */
	@Override
	public void setSelected(boolean selected) {
		selectLayout.setSelected(selected);
	}

	/**
	 * 处理文件夹名称显示的方法。
	 */
	public String folderNameHandle() {
		ArticleModle article = null;
		// Landscape reads the horizontal article array, otherwise the vertical one, both at this
		// row's position.
		if (mediator.getConfiguration().isLandscapeIsTrue()) {
			article = ArticlePageAdapter.getInstance().getHArticleArr()
					.get(position);
		} else {
			article = ArticlePageAdapter.getInstance().getVArticleArr()
					.get(position);
		}
		String folderName = article.getFolderName();
		String pageno = article.getPageNo();
		String pNo = "-";
		// A missing page number shows as a dash, e.g. folder News without a page gives "F: News |
		// P: -".
		if (pageno == null || pageno.equals("")) {
			pNo = "-";
		} else {
			pNo = pageno;
		}
		return String.format("F: %s | P: %s", folderName, pNo);
	}
}
