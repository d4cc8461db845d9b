/*
 * Builds and fills one row of the vertical article menu for the article at the row's position in
 * ArticlePageAdapter's vertical article list. The calls depend on each other in a fixed order.
 * generateViewReferenceFromLayout resolves the child views and the ImageManager, and processData
 * and loadingTransaction both use them. processData writes the cover image size into its layout
 * params, and loadingTransaction reads that size back to request the thumbnail. loadingTransaction
 * also attaches the mediator's click listener, chooses highlighted or normal colors, and adds up
 * to three icon images.
 */
package eps.action.tablibrary.dataprovider.xmlgenerator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.R;

import config.ReaderConfig;

import eps.action.Tools;
import eps.action.tablibrary.mediator.ListMediator;

import imagemanager.ImageManager;

import java.util.ArrayList;

import modle.ArticleModle;
import modle.ArticlePageAdapter;

import util.ToolUtil;

// 普通文章
public class ListXmlGenerator extends XmlGeneratorTemplate<ListMediator> {

    /**
     * 容器
     */
    private LinearLayout mainContentLayout;
    private ImageView image; // 封面图
    private TextView folderName;
    private TextView articleTitle;

    private TextView kicker;
    private LinearLayout itemicons;
    private RelativeLayout flodername_icons_layout;


    private ImageManager imageManager;

    /**
     * Left margin in pixels for the row content: either 0 or half the menu width, recomputed on
     * every processData.
     */
    private int titleOffset;

    /**
     * When true, the row is drawn highlighted even if its position is not the selected one.
     */
    private boolean highLight = false;

    public ListXmlGenerator() {

    }

    @Override
    public View generateLayoutFromXml(Context context) {
        View mView = View.inflate(context, R.layout.listitem_verticalmenu, null);
        return mView;
    }

    @Override
    public void generateViewReferenceFromLayout() {

        // Views are resolved only once per generator, so later calls keep the references found in
        // the first convertView.
        if (isInitIsTrue()) {
            return;
        }

        imageManager = ImageManager.from(context);

        // The flag is set before the lookups, so a failed lookup is not retried on the next call.
        setInitIsTrue(true);
        mainContentLayout = (LinearLayout) convertView.findViewById(R.id.listitem_verticalmenu_llyt_main);

        image = (ImageView) convertView.findViewById(R.id.listitem_verticalmenu_img);

        folderName = (TextView) convertView.findViewById(R.id.listitem_verticalmenu_tv_flodername);
        articleTitle = (TextView) convertView.findViewById(R.id.listitem_verticalmenu_tv_title);
        kicker = (TextView) convertView.findViewById(R.id.listitem_verticalmenu_tv_kicker);

        itemicons = (LinearLayout) convertView.findViewById(R.id.listitem_verticalmenu_llyt_icons);

        flodername_icons_layout = (RelativeLayout) convertView.findViewById(R.id.listitem_verticalmenu_llyt_tv_flodername);
    }

    @Override
    public void processData() {

        // 所有文章集合
        ArrayList<ArticleModle> vArticleArr = ArticlePageAdapter.getInstance().getVArticleArr();
        // 但前文章
        ArticleModle article_current = ArticlePageAdapter.getInstance().getVArticleArr().get(this.position);

        // Both helpers look up the same article by position again, so position must be valid for
        // the vertical article list.
        Tools.assignViewText(folderName, folderNameHandle());
        Tools.assignViewText(kicker, articleKickerHandle());
        Tools.assignViewText(articleTitle, vArticleArr.get(this.position).getArticleTitle());

        // Example: a menu width of 200 px and a 600x800 page give imgH = 800*200/600 = 266,
        // because integer division truncates. When the page width is 0, it falls back to the menu
        // width, so imgH equals the page height.
        int blyt_width = (int) context.getResources().getDimension(R.dimen.dim_verticalmenu_blyt_width);
        int page_width = article_current.getPageWidth_v();
        if (page_width == 0)
            page_width = blyt_width;
        int page_height = article_current.getPageHeight_v();
        // 图片显示比例,设置图高
        int imgH = page_height * blyt_width / page_width;
        // The layout params are changed in place. loadingTransaction later reads these width and
        // height values to size the thumbnail request.
        ViewGroup.LayoutParams imgParams = image.getLayoutParams();
        imgParams.width = blyt_width;
        imgParams.height = imgH;

        // icon,folderName均隐藏,则比布局隐藏
        int iconNum = article_current.getIconsList().size();
        CharSequence folderstr = folderName.getText();
        // The folder and icon bar is hidden only when the article has no icons and the folder text
        // is null or empty.
        if (iconNum <= 0 && (folderstr == null || folderstr.toString().contentEquals(""))) {
            flodername_icons_layout.setVisibility(View.GONE);
        } else {
            flodername_icons_layout.setVisibility(View.VISIBLE);
        }

        titleOffset = 0;
        // Example: a menu width of 200 gives a 100 px left margin, which indents the whole row for
        // articles flagged with a title offset.
        if (article_current.getTitleOffset() == true) {
            titleOffset = blyt_width / 2;
        }

        // The cast requires the content layout's params to be LinearLayout.LayoutParams, so its
        // parent must be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainContentLayout.getLayoutParams();
        params.leftMargin = titleOffset;
        mainContentLayout.setLayoutParams(params);


    }

    @Override
    public void loadingTransaction() {

        // 所有文章集合
        ArrayList<ArticleModle> vArticleArr = ArticlePageAdapter.getInstance().getVArticleArr();

        // The listener is replaced on every bind, so a recycled row always uses the current
        // mediator's handler.
        convertView.setOnClickListener(mediator.createOnPageChangeListener());

        // selectID is a numeric string. A null or non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        int selectID = Integer.parseInt(this.selectID);

        // Normal state applies only when the row is not the selected position and highLight is
        // off; either condition alone gives the highlight.
        if (this.position != selectID && !highLight) {
            normalStateHandle();
        } else {
            highLightStateHandle();
        }

        // 但前文章
        ArticleModle article_current = vArticleArr.get(this.position);

        imageManager.removeImage(image.hashCode());// 如果存在则移除

        if (image != null) {

            // These are the sizes processData set, so the thumbnail is requested at the menu width
            // and the scaled height.
            int width = image.getLayoutParams().width;
            int height = image.getLayoutParams().height;
            imageManager.displayImage(image, article_current.getThumb_v(), width, height);
        }

        /**
         * 添加Icon
         */
        itemicons.removeAllViews();

        // At most three icons are shown. Example: 5 icons give indices 2, 1, 0, and 2 icons give
        // 1, 0. The loop runs backwards, so the highest index is added first, on the left.
        int itemIconCounter = 3;
        if (article_current.getIconsList().size() < 3) {
            itemIconCounter = article_current.getIconsList().size();
        }
        for (int i = itemIconCounter - 1; i >= 0; i--) {
            ImageView iconView_temp = new ImageView(context);
            imageManager.removeImage(iconView_temp.hashCode());// 如果存在则移除

            // Each icon gets 2 dp on both sides, except index 0, which is added last and has no
            // margin.
            int iconMargin = ToolUtil.dip2px(context, 2);
            if (i == 0) {// 最后
                iconMargin = 0;
            }

            // Icons are 25 dp squares, and the image request uses the same pixel size.
            int iconWidth = ToolUtil.dip2px(context, 25);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
            iconParams.rightMargin = iconMargin;
            iconParams.leftMargin = iconMargin;

            itemicons.addView(iconView_temp, iconParams);
            // 显示图片
            String iconUrl = article_current.getIconsList().get(i);
            imageManager.displayImage(iconView_temp, iconUrl, iconWidth, iconWidth);
        }

    }

    /**
     * Unselected look: background, title and kicker colors come from ReaderConfig, and the folder
     * line's visibility follows the IsFolderNameHidden setting.
     */
    public void normalStateHandle() {
        convertView.setBackgroundColor(ReaderConfig.getInstance().EffectMenuItemUnSelectColor);
        folderName.setTextColor(context.getResources().getColor(R.color.cl_verticalmenu_folder));
        if (ReaderConfig.getInstance().IsFolderNameHidden) {
            folderName.setVisibility(View.GONE);
        } else {
            folderName.setVisibility(View.VISIBLE);
        }
        kicker.setTextColor(ReaderConfig.getInstance().EffectMenuKicketColor);
        articleTitle.setTextColor(ReaderConfig.getInstance().EffectMenuTitleColor);
    }

    /**
     * Matches normalStateHandle except that the background uses the selected color.
     */
    public void highLightStateHandle() {

        // This local context comes from the mediator's configuration and hides the configure-time
        // field.
        Context context = mediator.getConfiguration().getContext();

        convertView.setBackgroundColor(ReaderConfig.getInstance().EffectMenuItemSelectColor);
        folderName.setTextColor(context.getResources().getColor(R.color.cl_verticalmenu_folder));
        if (ReaderConfig.getInstance().IsFolderNameHidden) {
            folderName.setVisibility(View.GONE);
        } else {
            folderName.setVisibility(View.VISIBLE);
        }
        kicker.setTextColor(ReaderConfig.getInstance().EffectMenuKicketColor);
        articleTitle.setTextColor(ReaderConfig.getInstance().EffectMenuTitleColor);
    }

    /**
     * 数据处理
     */
    public String folderNameHandle() {

         ArticleModle article_current = ArticlePageAdapter.getInstance().getVArticleArr().get(position);
         String folderName = article_current.getFolderName();
         String pageNo = article_current.getPageNo();
         if (pageNo == null || pageNo.equals("")) {
         pageNo = "-";
         }
         // Example: folder "News" with an empty page number gives "F: News | P: -". A null folder
         // name is formatted as "null".
         return String.format("F: %s | P: %s", folderName, pageNo);
    }

    /**
     * 数据处理
     */
    public String articleKickerHandle() {

        // 标题
        ArticleModle article_current = ArticlePageAdapter.getInstance().getVArticleArr().get(position);
        String kicker = article_current.getKicker();
        // An empty kicker becomes null, so callers get null rather than "".
        if (kicker == null || kicker.equals("")) {
            kicker = null;
        }
        return kicker;
    }

    public boolean isHighLight() {
        return highLight;
    }

    /**
     * The flag takes effect only on the next loadingTransaction.
     */
    public void setHighLight(boolean highLight) {
        this.highLight = highLight;
    }
}
