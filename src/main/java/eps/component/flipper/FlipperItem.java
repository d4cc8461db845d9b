/*
 * Positions one page of the flipper: each item keeps an offset and a page type, and its parent
 * FlipperView lays it out at that offset using the stored page width and height. The page type
 * picks a home slot one full page to the left, right, above or below, or at the origin. Drags add
 * to the offset, and setLocationCoordinates snaps the item back to its slot. Menu, flash-notice
 * and page-jump calls made on the item are forwarded only when the parent is a FlipperView, so
 * they do nothing while the item is detached. The border touch-area calls set a shared static flag
 * on Tools.
 */
package eps.component.flipper;

import android.content.Context;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.activity.ReaderMessage;

import eps.action.Tools;

import modle.ArticlePageAdapter;

public class FlipperItem extends FrameLayout {

    /**
     * Left offset in pixels, read by LayoutManager.onLayoutHandle and truncated to int there, so
     * fractional drag amounts build up here but do not show on screen.
     */
    private float coordinateX = 0;  //X coordinate of the item
    private float coordinateY = 0;  //Y coordinate of the item
    /**
     * The 1000 defaults only hold until FlipperView.init sets the real view size; slot coordinates
     * computed before that would be one thousand pixels off the origin.
     */
    private float pageWidth = 1000.0F;  //page width
    private float pageHeight = 1000.0F;  //page height
    /**
     * 0 matches none of the 201 to 205 cases, so setLocationCoordinates leaves the offsets
     * unchanged until a type is set.
     */
    private int pageType = 0;  //page type

    //initialization
    public FlipperItem(Context context) {
        super(context);
        // Fills the parent for measuring; the actual position comes from the stored coordinates
        // when the parent lays out its children.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Not clickable, so touches the item's children do not consume fall through to the
        // FlipperView, which is clickable and handles them.
        this.setClickable(false);
    }

    //pass the disallow-intercept request on to the parent as well
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // The null check covers an item that has not been added to a parent yet.
        if (null != getParent()) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    //change coordinates
    public void changeCoordinates(float x, float y) {
        // Adds a drag delta, e.g. an item at x=-1000 moved by 30 ends at x=-970.
        this.coordinateX = coordinateX + x;
        this.coordinateY = coordinateY + y;
    }
    
    //set location coordinates by page type (201 left, 202 right, 203 up, 204 down, 205 center)
    public void setLocationCoordinates() {
        // With pageWidth 1080, type 201 puts the item at x=-1080, just off the left edge, and 202
        // puts it at x=1080; any other type keeps the current offsets.
        switch (this.pageType) {
        case 201:
            coordinateX = -pageWidth;
            coordinateY = 0;
            break;
        case 202:
            coordinateX = pageWidth;
            coordinateY = 0;
            break;
        case 203:
            coordinateX = 0;
            coordinateY = -pageHeight;
            break;
        case 204:
            coordinateX = 0;
            coordinateY = pageHeight;
            break;
        case 205:
            coordinateX = 0;
            coordinateY = 0;
            break;
        default:
            break;
        }
    }
    
    /**
     * Reports true without consulting any state.
     */
    public boolean checkVisible(){
        return true;
    }
    
    //update the page coordinates
    public void updateLocation(float x, float y) {
        // Same accumulation as changeCoordinates: the delta is added to the current offset.
        this.coordinateX = x + coordinateX;
        this.coordinateY = y + coordinateY;
    }
    
    //to display the menu
    public void showMenu(){
        ViewParent parent = this.getParent();
        // Does nothing if the item is not hosted by a FlipperView.
        if (parent != null && parent instanceof FlipperView) {
            ((FlipperView) parent).clickHandle();
        }
    }
    
    //to hidden the menu
    public void hideMenu(){
        ViewParent parent = this.getParent();
        if (parent != null && parent instanceof FlipperView) {
            ((FlipperView) parent).hiddenHandle();
        }
    }

    //open border touch area
    public void openBorderTouchArea() {
        // Static flag, so it is shared by every item and by anything else that reads Tools.
        Tools.borderTouchAreaIsOpen = true;
    }

    //close border touch area
    public void closeBorderTouchArea() {
        Tools.borderTouchAreaIsOpen = false;
    }
    
    //show flash notice
    public void openFlashNotice() {
        ViewParent parent = this.getParent();
        if (parent != null && parent instanceof FlipperView) {
            ((FlipperView)parent).showFlashNotice(true);
        }
    }
    
    //close flash notice
    public void closeFlashNotice() {
        ViewParent parent = this.getParent();
        if (parent != null && parent instanceof FlipperView) {
            ((FlipperView)parent).showFlashNotice(false);
        }
    }

	//set the page index
    public void setPagebyArticleID(String articleID, int cellIndex) {
        // Resolves the article to a page index in the vertical or horizontal list, matching the
        // parent's orientation, then builds that page's data so its cell count is known. It asks
        // the parent to jump only if both indexes are in range; otherwise it shows a message and
        // returns. For example, with 5 articles a pageIndex of 5 fails the check against size-1=4.
        ViewParent parent = this.getParent();
        if (parent != null && parent instanceof FlipperView) {
            FlipperView p = (FlipperView)parent;
            int pageIndex = 0;
            //to check the page index
            if (!p.isHScreen()) {
                pageIndex = ArticlePageAdapter.getInstance().getVPageIndexByArticleID(articleID);
                if (pageIndex < 0 || pageIndex > (ArticlePageAdapter.getInstance().getVArticleArr().size()- 1)) {
                    ReaderMessage.show(getContext(), "pageIndex is unvisible:" + pageIndex);
                    return;
                }
                // Page data must be created before getVPageData can report the cell count checked
                // on the next line.
                ArticlePageAdapter.getInstance().createVPageData(pageIndex);
                if (cellIndex < 0 || cellIndex > (ArticlePageAdapter.getInstance().getVPageData(pageIndex).getCellsCount_v() - 1)) {
                    ReaderMessage.show(getContext(), "cellIndex is unvisible:" + cellIndex);
                    return;
                }
            } 
            else {
                pageIndex = ArticlePageAdapter.getInstance().getHPageIndexByArticleID(articleID);
                if (pageIndex < 0 || pageIndex > (ArticlePageAdapter.getInstance().getHArticleArr().size() - 1)) {
                    ReaderMessage.show(getContext(), "pageIndex is unvisible:" + pageIndex);
                    return;
                }
                ArticlePageAdapter.getInstance().createHPageData(pageIndex);
                if (cellIndex < 0 || cellIndex > (ArticlePageAdapter.getInstance().getHPageData(pageIndex).getCellsCount_h() - 1)) {
                    ReaderMessage.show(getContext(), "cellIndex is unvisible:" + cellIndex);
                    return;
                }
            }
            // Reached only when both indexes passed; FlipperView.setPagebyIndex rebuilds the pages
            // and notifies the listener.
            p.setPagebyIndex(pageIndex, cellIndex);
        }
    }

    public float getCoordinateX() {
        return coordinateX;
    }

    public void setCoordinateX(float coordinateX) {
        this.coordinateX = coordinateX;
    }

    public float getCoordinateY() {
        return coordinateY;
    }

    public void setCoordinateY(float coordinateY) {
        this.coordinateY = coordinateY;
    }

    public float getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(float pageWidth) {
        this.pageWidth = pageWidth;
    }

    public float getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(float pageHeight) {
        this.pageHeight = pageHeight;
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * Takes a slot code from 201 to 205; changing it does not move the item until
     * setLocationCoordinates runs.
     */
    public void setPageType(int pageId) {
        this.pageType = pageId;
    }
}
