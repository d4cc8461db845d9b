/*
 * Contract for list panels: moving to a page index and taking a page-select listener.
 */
package eps.action.tablibrary.framework;

import eps.component.DisplayManager;

public interface CListViewInterface {

    public static final int HORIZONTAL = 0x0001;
    public static final int VERTICAL = 0x0002;

    void setOnPageSelectListener(DisplayManager.OnPageListener ops);

    void setPagebyIndex(int ii);
}
