/*
 * Contract that DisplayManager expects from the flipper ComponentFactory creates: it is cast to
 * View and added as a child, receives page jumps through setPagebyIndex with a page and cell
 * index, and takes the shared listener.
 */
package eps.component;

public interface FlipperInterface
{
    /**
     * Integer codes grouped by range: orientation codes below 4, positions 100 to 108, page types
     * 201 to 205, and window orientations 301 and 302.
     */
    public static final int INITIALISE = -1;
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
    public static final int NO_ORIENTATION = 3;

    public static final int WINDOW_VERTICAL = 301;
    public static final int WINDLW_HORIZONTAL = 302;

    public static final int CENTER = 104;
    public static final int TOP2OUT = 100;
    public static final int RIGHT2OUT = 103;
    public static final int BOTTOM2OUT = 101;
    public static final int LEFT2OUT = 102;
    public static final int BOTTOM2CENTER = 106;
    public static final int LEFT2CENTER = 107;
    public static final int RIGHT2CENTER = 108;
    public static final int TOP2CENTER = 105;

    public static final int PAGETYPE_LEFT = 201;
    public static final int PAGETYPE_RIGHT = 202;
    public static final int PAGETYPE_TOP = 203;
    public static final int PAGETYPE_BOTTOM = 204;
    public static final int PAGETYPE_MIDDLE = 205;


    public Object getChildAt(int index);


    public void init();

    public void setPagebyIndex(int pageIndex, int cellIndex);

    public int getChildIndexByPageType(int type);

    public void pageSwitchHandle();

    public void scrollHandle(float distancex, float distancey);

    public void setOnPageSelectListener(DisplayManager.OnPageListener onPageListener);
}
