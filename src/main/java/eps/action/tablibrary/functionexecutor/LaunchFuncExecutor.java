/*
 * Supplies the thumbnail URLs and view type for each page position of a list. It reads horizontal
 * articles in landscape and vertical ones in portrait from the shared ArticlePageAdapter. bind and
 * structure must both run before getUrl: orientation comes from the bound mediator, and the page
 * adapter is fetched in structure.
 */
package eps.action.tablibrary.functionexecutor;

import eps.action.tablibrary.mediator.IMediator;
import eps.action.tablibrary.mediator.LaunchMediator;

import java.util.ArrayList;

import modle.ArticleModle;
import modle.ArticlePageAdapter;

public class LaunchFuncExecutor implements IFunctionExecutor {
    private LaunchMediator mediator;
    private ArticlePageAdapter pageAdapter;

    @Override
    public void bind(final IMediator mediatorTemp) {
        // Only a LaunchMediator can be bound, or this cast throws.
        mediator = (LaunchMediator) mediatorTemp;
    }

    @Override
    public void structure() {
        pageAdapter = ArticlePageAdapter.getInstance();
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Landscape interactive pages and all portrait pages give one URL; other landscape pages give
     * both standard thumbnails. Concatenating with the empty string turns a null thumbnail into
     * the text null.
     */
    public String[] getUrl(int position) {
        String[] url;
        if (mediator.getConfiguration().isLandscapeIsTrue()) {
            ArticleModle articleTemp = pageAdapter.getHArticleArr().get(position);
            String pageType = articleTemp.getPageType();
            if (pageType.contentEquals("interactive")) {
                url = new String[1];
                url[0] = "" + articleTemp.getThumb_h();
            } else {
                ArrayList<String> thumb_h_standard = articleTemp.getThumb_h_standard();
                url = new String[2];
                url[0] = "" + thumb_h_standard.get(0);
                url[1] = "" + thumb_h_standard.get(1);
            }
        } else {
            ArticleModle articleTemp = pageAdapter.getVArticleArr().get(position);
            url = new String[1];
            url[0] = "" + articleTemp.getThumb_v();
        }
        return url;
    }

    /**
     * Builds the URLs to decide: 1 for a one-URL position, 2 for a two-URL position.
     */
    public int getItemViewType(int i) {
        String[] url = getUrl(i);
        if (url.length == 1) {
            return 1;
        } else {
            return 2;
        }
    }
}
