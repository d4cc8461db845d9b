/*
 * Builds two page sequences from unzipped article folders: a vertical one with one article per
 * page, and a horizontal one where standard articles can share a two-slot spread. addPage or
 * addPageForPublish first turns each article's relative file names into full paths and records its
 * ID in vList and hList. initHList and initVList then turn those ID lists into ordered
 * ArticleModle lists with page sizes and offsets, and createVPageData/createHPageData parse a
 * page's JSON only when it is first asked for. All pages must be added before the init calls, and
 * the index-mapping methods convert page numbers between the two sequences through the shared ID
 * lists and TempArticleID.
 */
package modle;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is normally shared through the static getInstance, so every caller sees the same
 * lists, map and counters.
 */
public class ArticlePageAdapter {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;// 横竖屏设置

    /**
     * OrientationBoth is the sum 1 + 2 = 3, which keeps it distinct from either single value; the
     * constructor and addPage test it with ==.
     */
    public static final int OrientationVertical = VERTICAL;
    // 竖屏设置
    public static final int OrientationHorizental = HORIZONTAL;
    // 横屏设置
    public static final int OrientationBoth = OrientationVertical + OrientationHorizental;
    // 横竖屏都行

    private static ArticlePageAdapter articlePageAdapter = null;

    /**
     * One ID per vertical page, in the order pages were added; duplicates are kept.
     */
    private ArrayList<String> vList = new ArrayList<String>(); // 存放文章ID
    /**
     * One two-slot array per horizontal spread: [0] is the left article ID, [1] the right one, and
     * "" marks an empty slot.
     */
    private ArrayList<String[]> hList = new ArrayList<String[]>(); // 存放文章ID

    /**
     * Filled from vList by initVList or initVList_ForHList; index i here is vertical page i.
     */
    private ArrayList<ArticleModle> vArticleArr = new ArrayList<ArticleModle>(); // 保存竖屏所有page数据
    /**
     * Filled from hList by initHList; each entry is the ArticleModle that stands for a whole
     * spread.
     */
    private ArrayList<ArticleModle> hArticleArr = new ArrayList<ArticleModle>(); // 保存横屏所有page数据
    /**
     * Set only by initVList, so a list built by initVList_ForHList is still rebuilt by a later
     * initVList.
     */
    private boolean vArticleInit = false;

    /**
     * Largest top offset seen while scaling pages in initVList; hMaxTopOffest does the same for
     * initHList.
     */
    private int vMaxTopOffest = 0;
    private int hMaxTopOffest = 0;

    /**
     * Only stored and returned here; the constructor resets it to 0.
     */
    private int pageIndex = 0;    //当前页码

    /**
     * Lookup from article ID to its model; the ID lists hold only keys into this map.
     */
    private HashMap<String, ArticleModle> artileHashMap = new HashMap<String, ArticleModle>();

    private Context context;

    /**
     * Stays VERTICAL if the constructor is given a value other than 1, 2 or 3.
     */
    private int PageOrientation = VERTICAL;   // 横竖屏标记

    /**
     * Insertion cursor into hList, advanced by setHList whenever a spread is closed.
     */
    private int hPageIndex = 0;
    /**
     * 1 means the spread at hPageIndex has a left article and is still waiting for a right one; 0
     * means no spread is open.
     */
    private int hPageLeftMark = 0;

    /**
     * Last article looked up by getHPageIndexByArticleID, used by getVPageIndex(int) to return to
     * that same article.
     */
    private String TempArticleID = "";

    /**
     * Static, so it is shared by every instance and keeps its value after cleanInstance.
     */
    private static int ORG = VERTICAL;    //页面显示方向

    private String imagesFolderName = "images";
    private String FS = File.separator;

    /**
     * Context and orientation only matter on the first call; later calls return the existing
     * instance and ignore both arguments.
     */
    public static ArticlePageAdapter getInstance(Context context, int orientation) {
        if (articlePageAdapter == null) {
            articlePageAdapter = new ArticlePageAdapter(context, orientation);
        }
        return articlePageAdapter;
    }

    /**
     * Returns null before the first getInstance(context, orientation) call or after cleanInstance.
     */
    public static ArticlePageAdapter getInstance() {
        return articlePageAdapter;
    }

    public static void cleanInstance() {
        articlePageAdapter = null;
    }

    public static void setDirection(int org) {
        ORG = org;
    }

    public static int getDirection() {
        return ORG;
    }

    /**
     * Each orientation test is separate, so at most one of them matches and PageOrientation keeps
     * its VERTICAL default otherwise.
     */
    public ArticlePageAdapter(Context context, int orientation) {
        this.context = context;
        pageIndex = 0;

        if (orientation == VERTICAL) {
            PageOrientation = VERTICAL;
        }

        if (orientation == HORIZONTAL) {
            PageOrientation = HORIZONTAL;
        }

        if (orientation == OrientationBoth) {
            PageOrientation = OrientationBoth;
        }
    }

    /**
     * Turns an article's relative file names into full paths under its unzip folder and registers
     * it in the map and ID lists; an article with an empty ID is ignored.
     */
    public void addPage(String eachArticleUnzipPath, ArticleModle articleModle) {
        String articleID = articleModle.getArticleID();
        if (articleID.contentEquals("")) {
            return;
        }

        articleModle.setUnZipDirPath(eachArticleUnzipPath);
        // Reset on every call, even for an article already set up, so its cell position and
        // horizontal page data are rebuilt after re-adding.
        articleModle.setCellIndex(0);
        articleModle.setPageData_h(null);

        // The setters below prefix the unzip path to the stored relative values, so this flag
        // ensures the paths are built once per object and never prefixed twice.
        if (!articleModle.isObjInit()) {
            articleModle.setObjInit(true);
            String pageType = articleModle.getPageType();
            // Interactive article with data.js at its root: the cover found by
            // getResourceFolderAndCover serves as both thumbnail and cover, e.g. unzip folder /a
            // with subfolder p1 holding images/cover.png gives /a/p1/images/cover.png.
            if (pageType.contentEquals("interactive") && new File(eachArticleUnzipPath + FS + "data.js").exists()) {
                String[] res = getResourceFolderAndCover(eachArticleUnzipPath);
                articleModle.setThumb_v(eachArticleUnzipPath + FS + res[0] + FS + imagesFolderName + FS + res[1]);
                articleModle.setFolder_v(eachArticleUnzipPath);
                articleModle.setCover_v(eachArticleUnzipPath + FS + res[0] + FS + imagesFolderName + FS + res[1]);
            } else {
                // Each name in the "icons" array of icons/icons.js is prefixed with the icons
                // folder, e.g. "a.png" becomes <unzip>/icons/a.png; with no icons.js the list
                // stays empty, and on a JSON error the names read so far are kept.
                ArrayList<String> iconsList = new ArrayList<String>();
                String iconsPath = eachArticleUnzipPath + FS + "icons";
                String iconsJsPath = iconsPath + FS + "icons.js";
                if (new File(iconsJsPath).exists()) {
                    JSONObject iconsJson = ExplainArticleJson.readJsonFile(iconsJsPath);
                    if (iconsJson.has("icons")) {
                        try {
                            for (int i = 0; i < iconsJson.getJSONArray("icons").length(); i++) {
                                iconsList.add(iconsPath + FS + iconsJson.getJSONArray("icons").getString(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                articleModle.setIconsList(iconsList);

                // Interactive article without a root data.js keeps separate v and h folders; each
                // side is set up only when its thumbnail name is non-empty, the thumbnail taken
                // relative to the article root and the cover searched inside v or h.
                if (pageType.contentEquals("interactive")) {
                    // 竖屏
                    String thumb_v = articleModle.getThumb_v();
                    if (!thumb_v.contentEquals("")) {
                        String vPath = eachArticleUnzipPath + FS + "v";
                        String[] res = getResourceFolderAndCover(vPath);

                        articleModle.setThumb_v(eachArticleUnzipPath + FS + thumb_v);
                        articleModle.setFolder_v(eachArticleUnzipPath + FS + "v");
                        articleModle.setCover_v(eachArticleUnzipPath + FS + "v" + FS + res[0] + FS + imagesFolderName + FS + res[1]);
                    }

                    // 横屏
                    String thumb_h = articleModle.getThumb_h();
                    if (!thumb_h.contentEquals("")) {
                        String hPath = eachArticleUnzipPath + FS + "h";
                        String[] res = getResourceFolderAndCover(hPath);

                        articleModle.setThumb_h(eachArticleUnzipPath + FS + thumb_h);
                        articleModle.setFolder_h(eachArticleUnzipPath + FS + "h");
                        articleModle.setCover_h(eachArticleUnzipPath + FS + "h" + FS + res[0] + FS + imagesFolderName + FS + res[1]);
                    }
                }

                // Standard page: the background image becomes the vertical cover, and folder_v is
                // only replaced when a v subfolder really exists.
                if (pageType.contentEquals("standard")) {
                    String bg = articleModle.getBg();
                    articleModle.setCover_v(eachArticleUnzipPath + FS + bg);

                    String thumb_v = articleModle.getThumb_v();
                    articleModle.setThumb_v(eachArticleUnzipPath + FS + thumb_v);

                    String folder_v = eachArticleUnzipPath + FS + "v";
                    File vFolder = new File(folder_v);
                    if (vFolder.exists()) {
                        articleModle.setFolder_v(folder_v);
                    }

                    articleModle.updateWeblinks(eachArticleUnzipPath + FS);
                }
            }
        }
        // A duplicate ID replaces the map entry but is appended to vList again, so both vertical
        // pages then resolve to the newest model.
        artileHashMap.put(articleID, articleModle);
        if (PageOrientation == VERTICAL) {
            setVList(articleID);
        }

        // HORIZONTAL and OrientationBoth take the same steps: the article enters both the vertical
        // and the horizontal list.
        if (PageOrientation == HORIZONTAL) {
            setVList(articleID);
            setHList(articleID, articleModle);
        }

        if (PageOrientation == OrientationBoth) {
            setVList(articleID);
            setHList(articleID, articleModle);
        }
    }

    /**
     * Same steps as addPage, but every path lies inside the article's folderName subfolder, there
     * is no isObjInit check, and cellIndex and horizontal page data are not reset.
     */
    public void addPageForPublish(String eachArticleUnzipPath, ArticleModle articleModle) {
        String articleID = articleModle.getArticleID();
        if (articleID.contentEquals("")) {
            return;
        }

        String pageType = articleModle.getPageType();
        String folderName = articleModle.getFolderName();

        articleModle.setUnZipDirPath(eachArticleUnzipPath);

        if (pageType.contentEquals("interactive") && new File(eachArticleUnzipPath + FS + folderName + FS + "data.js").exists()) {
            String[] res = getResourceFolderAndCover(eachArticleUnzipPath + FS + folderName);
            String thumb = articleModle.getThumb();
            // Every "./" is stripped from the thumbnail name, e.g. "./p/t.png" becomes
            // <unzip>/p/t.png.
            articleModle.setThumb_v(eachArticleUnzipPath + FS + thumb.replace("./", ""));
            articleModle.setFolder_v(eachArticleUnzipPath + FS + folderName);
            articleModle.setCover_v(eachArticleUnzipPath + FS + folderName + FS + res[0] + FS + imagesFolderName + FS + res[1]);
        } else {
            ArrayList<String> iconsList = new ArrayList<String>();
            String iconsPath = eachArticleUnzipPath + FS + folderName + FS + "icons";
            String iconsJsPath = iconsPath + FS + "icons.js";
            if (new File(iconsJsPath).exists()) {
                JSONObject iconsJson = ExplainArticleJson.readJsonFile(iconsJsPath);
                if (iconsJson.has("icons")) {
                    try {
                        for (int i = 0; i < iconsJson.getJSONArray("icons").length(); i++) {
                            iconsList.add(iconsPath + FS + iconsJson.getJSONArray("icons").getString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            articleModle.setIconsList(iconsList);

            if (pageType.contentEquals("interactive")) {
                // 竖屏
                String thumb_v = articleModle.getThumb_v();
                if (!thumb_v.contentEquals("")) {
                    String vPath = eachArticleUnzipPath + FS + folderName + FS + "v";
                    String[] res = getResourceFolderAndCover(vPath);

                    articleModle.setThumb_v(eachArticleUnzipPath + FS + folderName + FS + thumb_v);
                    articleModle.setFolder_v(eachArticleUnzipPath + FS + folderName + FS + "v");
                    articleModle.setCover_v(eachArticleUnzipPath + FS + folderName + FS + "v" + FS + res[0] + FS + imagesFolderName + FS + res[1]);
                }

                // 横屏
                String thumb_h = articleModle.getThumb_h();
                if (!thumb_h.contentEquals("")) {
                    String hPath = eachArticleUnzipPath + FS + folderName + FS + "h";
                    String[] res = getResourceFolderAndCover(hPath);

                    articleModle.setThumb_h(eachArticleUnzipPath + FS + folderName + FS + thumb_h);
                    articleModle.setFolder_h(eachArticleUnzipPath + FS + folderName + FS + "h");
                    articleModle.setCover_h(eachArticleUnzipPath + FS + folderName + FS + "h" + FS + res[0] + FS + imagesFolderName + FS + res[1]);
                }
            }

            if (pageType.contentEquals("standard")) {
                String bg = articleModle.getBg();
                articleModle.setCover_v(eachArticleUnzipPath + FS + folderName + FS + bg);

                String thumb_v = articleModle.getThumb_v();
                articleModle.setThumb_v(eachArticleUnzipPath + FS + folderName + FS + thumb_v);

                String folder_v = eachArticleUnzipPath + FS + folderName + FS + "v";
                File vFolder = new File(folder_v);
                if (vFolder.exists()) {
                    articleModle.setFolder_v(folder_v);
                }

                articleModle.updateWeblinks(eachArticleUnzipPath + FS + folderName + FS);
            }
        }

        artileHashMap.put(articleID, articleModle);
        if (PageOrientation == VERTICAL) {
            setVList(articleID);
        }

        if (PageOrientation == HORIZONTAL) {
            setVList(articleID);
            setHList(articleID, articleModle);
        }

        if (PageOrientation == OrientationBoth) {
            setVList(articleID);
            setHList(articleID, articleModle);
        }
    }

    /**
     * Parses the vertical page data once and caches it on the model; a later call returns true
     * straight away while the cached value is non-null.
     */
    public boolean createVPageData(int pageIndex) {
        if (vArticleArr.size() == 0 || vArticleArr.size() <= pageIndex || vArticleArr.get(pageIndex) == null) {
            return false;
        }

        JSONObject pageData = null;

        ArticleModle eachPageData = vArticleArr.get(pageIndex);

        if (eachPageData.getPageData_v() != null) {
            return true;
        }

        ExplainArticleJson explainArticleJson = new ExplainArticleJson(context);

        String pageType = eachPageData.getPageType();
        String folder_v = eachPageData.getFolder_v();

        // An interactive page with no folder_v, or a page type other than interactive or standard,
        // leaves pageData null.
        if (pageType.contentEquals("interactive")) {
            if (!folder_v.contentEquals("")) {
                pageData = explainArticleJson.explainEffectJsonFile(folder_v);
            }
        }

        if (pageType.contentEquals("standard")) {
            String cover_v_standard = eachPageData.getCover_v();
            String thumb_v_standard = eachPageData.getThumb_v();
            pageData = explainArticleJson.explainStandard(cover_v_standard, thumb_v_standard, folder_v);
        }

        // A null result is stored too, so the next call tries parsing again instead of returning a
        // cached value.
        eachPageData.setPageData_v(pageData);

        if (pageData != null) {
            return true;
        }

        return false;
    }

    /**
     * Horizontal counterpart of createVPageData; for standard pages it reads the two-slot lists
     * that initHList fills, so initHList must run first.
     */
    public boolean createHPageData(int pageIndex) {
        if (hArticleArr.size() == 0 || hArticleArr.size() <= pageIndex || hArticleArr.get(pageIndex) == null) {
            return false;
        }

        JSONObject pageData = null;

        ArticleModle eachPageData = hArticleArr.get(pageIndex);

        if (eachPageData.getPageData_h() != null) {
            return true;
        }

        ExplainArticleJson explainArticleJson = new ExplainArticleJson(context);

        String pageType = eachPageData.getPageType();

        if (pageType.contentEquals("interactive")) {
            String folder_h = eachPageData.getFolder_h();
            if (!folder_h.contentEquals("")) {
                pageData = explainArticleJson.explainEffectJsonFile(folder_h);
            }
        }

        if (pageType.contentEquals("standard")) {
            ArrayList<String> cover_h_standard_list = eachPageData.getCover_h_standard();
            ArrayList<String> thumb_h_standard_list = eachPageData.getThumb_h_standard();
            ArrayList<String> folder_h_standard_list = eachPageData.getFolder_h_standard();
            // Parsing only happens when at least one side of the spread has a cover; the lists may
            // hold a third entry, but only indexes 0 and 1 are read.
            if (!cover_h_standard_list.get(0).contentEquals("") || !cover_h_standard_list.get(1).contentEquals("")) {
                pageData = explainArticleJson.explainStandard(cover_h_standard_list.get(0), thumb_h_standard_list.get(0), cover_h_standard_list.get(1), thumb_h_standard_list.get(1), folder_h_standard_list.get(0), folder_h_standard_list.get(1));
            }
        }

        eachPageData.setPageData_h(pageData);

        if (pageData != null) {
            return true;
        }

        return false;
    }

    /**
     * First match in vArticleArr wins; returns "" when nothing matches, including before initVList
     * or initHList has filled the list.
     */
    public String getArticleIdByFolderName(String folderName) {
        for (int i = 0; i < vArticleArr.size(); i++) {
            if (vArticleArr.get(i).getFolderName().contentEquals(folderName)) {
                return vArticleArr.get(i).getArticleID();
            }
        }

        return "";
    }

    /**
     * Only an empty list is checked here, so callers must pass an index below getVListCount().
     */
    public ArticleModle getVPageData(int pageIndex) {
        if (vArticleArr.size() == 0 || vArticleArr.get(pageIndex) == null) {
            return null;
        }

        return vArticleArr.get(pageIndex);
    }

    public ArticleModle getHPageData(int pageIndex) {
        if (hArticleArr.size() == 0 || hArticleArr.get(pageIndex) == null) {
            return null;
        }

        return hArticleArr.get(pageIndex);
    }

    /**
     * Returns 0 both for the first page and for an unknown ID, so the two cases look the same to
     * callers.
     */
    public int getVPageIndexByArticleID(String articleID) {
        int index = 0;
        for (int i = 0; i < vList.size(); i++) {
            if (vList.get(i).contentEquals(articleID)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Maps a horizontal spread to a vertical page, preferring the article last looked up by
     * getHPageIndexByArticleID; e.g. for spread ["A","B"] after a lookup of B it returns B's page,
     * otherwise A's. An out-of-range spread gives 0.
     */
    public int getVPageIndex(int vHPageIndex) {
        if (hList != null) {
            if (hList.size() == 0 || hList.size() <= vHPageIndex) {
                return 0;
            }
        }

        String[] ids = hList.get(vHPageIndex);

        if (!ids[0].contentEquals("") && ids[0].contentEquals(TempArticleID)) {
            return getVPageIndexByArticleID(TempArticleID);
        }

        if (!ids[1].contentEquals("") && ids[1].contentEquals(TempArticleID)) {
            return getVPageIndexByArticleID(TempArticleID);
        }

        if (!ids[0].contentEquals("")) {
            return getVPageIndexByArticleID(ids[0]);
        }

        if (!ids[1].contentEquals("")) {
            return getVPageIndexByArticleID(ids[1]);
        }

        return 0;
    }

    /**
     * Scans vArticleArr for the first article with this folder name and returns 0 when none
     * matches.
     */
    public int getVPageIndex(String folderName) {
        int index = 0;
        for (int i = 0; i < vArticleArr.size(); i++) {
            if (vArticleArr.get(i).getFolderName().contentEquals(folderName)) {
                index = i;
                break;
            }
        }

        return index;
    }

    private void setVList(String articleID) {
        vList.add(articleID);
    }

    /**
     * Rebuilds vArticleArr from vList unless this method has already built a non-empty list; a
     * list left by initVList_ForHList is discarded because that path never sets vArticleInit.
     */
    public void initVList() {
        if (this.vArticleArr != null) {
            if (this.vArticleArr.size() > 0 && vArticleInit) {
                return;
            }
        }

        vArticleInit = true;
        this.vArticleArr = new ArrayList<ArticleModle>();

        if (vList.size() == 0) {
            return;
        }

        ExplainArticleJson explain = new ExplainArticleJson(context);

        int orientation = getDirection();
        // When the display direction is horizontal, the device width and height are swapped before
        // scaling, so vertical pages are sized against the rotated dimensions.
        if (orientation == ArticlePageAdapter.HORIZONTAL) {
            explain.exchangeDeviceWidthHeight(); //交换宽高
        }

        for (int i = 0; i < vList.size(); i++) {
            ArticleModle articleModle = artileHashMap.get(vList.get(i));
            // A page without a vertical cover borrows its horizontal cover and keeps it as
            // cover_v, so later reads see the same image.
            String cover = articleModle.getCover_v();
            if (cover.contentEquals("")) {
                cover = articleModle.getCover_h();
                articleModle.setCover_v(cover);
            }

            if (!cover.contentEquals("")) {
                int[] imgWidthHeight = getImgWidthHeight(cover);

                // Standard pages pass true as the third scaling argument, unlike interactive ones.
                if (articleModle.getPageType().contentEquals("standard")) {
                    explain.calculateScale(imgWidthHeight[0], imgWidthHeight[1], true);
                } else {
                    explain.calculateScale(imgWidthHeight[0], imgWidthHeight[1]);
                }

                articleModle.setPageWidth_v(explain.getPageWidth(true));
                articleModle.setPageHeight_v(explain.getPageHeight(true));

                articleModle.setPageLeftOffset_v(explain.getLeftOffset());
                articleModle.setPageTopOffset_v(explain.getTopOffset());

                if (explain.getTopOffset() > vMaxTopOffest) {
                    vMaxTopOffest = explain.getTopOffset();
                }
            }
            // The page index is set even when no cover exists, so the page stays in the list with
            // its other size fields unchanged.
            articleModle.setPageIndex_v(i);    //设置页码
            vArticleArr.add(articleModle);
        }
    }

    /**
     * Quick vertical list built at the end of initHList: it stores the raw pixel size of the cover
     * instead of a scaled size and does nothing if the list is already filled.
     */
    private void initVList_ForHList() {

        if (this.vArticleArr != null) {
            if (this.vArticleArr.size() > 0) {
                return;
            }
        }

        this.vArticleArr = new ArrayList<ArticleModle>();

        if (vList.size() == 0) {
            return;
        }

        for (int i = 0; i < vList.size(); i++) {
            ArticleModle articleModle = artileHashMap.get(vList.get(i));
            String cover = articleModle.getCover_v();
            if (!cover.contentEquals("")) {
                int[] imgWidthHeight = getImgWidthHeight(cover);
                articleModle.setPageWidth_v(imgWidthHeight[0]);
                articleModle.setPageHeight_v(imgWidthHeight[1]);
            } else {
                // No vertical cover: thumbnail, cover and size are copied from the horizontal
                // fields initHList has just set.
                articleModle.setThumb_v(articleModle.getThumb_h());
                articleModle.setCover_v(articleModle.getCover_h());
                articleModle.setPageWidth_v(articleModle.getPageWidth_h());
                articleModle.setPageHeight_v(articleModle.getPageHeight_h());
            }
            articleModle.setPageIndex_v(i);    //设置页码
            vArticleArr.add(articleModle);
        }
    }

    /**
     * Also records articleID in TempArticleID as a side effect; returns 0 when no spread contains
     * it.
     */
    public int getHPageIndexByArticleID(String articleID) {
        TempArticleID = articleID;
        int index = 0;

        for (int i = 0; i < hList.size(); i++) {
            String[] ids = hList.get(i);
            if (!ids[0].contentEquals("") && ids[0].contentEquals(articleID)) {
                index = i;
                break;
            }
            if (!ids[1].contentEquals("") && ids[1].contentEquals(articleID)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * vPageIndex indexes vList, so it must be below vList.size(); since vArticleArr is built from
     * vList, both share the same order.
     */
    public int getHPageIndex(int vPageIndex) {
        String articleID = vList.get(vPageIndex);
        return getHPageIndexByArticleID(articleID);
    }

    /**
     * An unknown folder name maps to vertical page 0 and therefore to the spread holding the first
     * article.
     */
    public int getHPageIndex(String folderName) {
        int vPageIndex = getVPageIndex(folderName);
        int hPageIndex = getHPageIndex(vPageIndex);

        return hPageIndex;
    }

    /**
     * Pairs articles into spreads as they arrive; e.g. standard S1, standard S2, interactive I,
     * right-aligned standard S4 give [S1,S2], [I,""], ["",S4]. Page types other than interactive
     * and standard never enter hList.
     */
    private void setHList(String articleID, ArticleModle articleModle) {
        String[] ids = new String[2];
        String pageType = articleModle.getPageType();
        if (pageType.contentEquals("interactive")) {
            // An interactive article always gets its own spread, so an open left-only spread is
            // closed first and keeps "" as its right slot.
            if (hPageLeftMark == 1) {
                hPageIndex++;
            }
            ids[0] = articleID;
            ids[1] = "";
            hList.add(hPageIndex, ids);
            hPageLeftMark = 0;
            hPageIndex++;
        }

        if (pageType.contentEquals("standard")) {
            String alignRight = articleModle.getAlignRight(); //0左，1右
            // Any alignRight other than "1" fills the right slot of an open spread or else opens a
            // new spread on the left.
            if (!alignRight.contentEquals("1")) {
                if (hPageLeftMark == 1) {
                    ids = hList.get(hPageIndex);
                    ids[1] = articleID;
                    hList.set(hPageIndex, ids);
                    hPageLeftMark = 0;
                    hPageIndex++;
                } else {
                    hPageLeftMark = 1;
                    ids[0] = articleID;
                    ids[1] = "";
                    hList.add(hPageIndex, ids);
                }
            } else {
                ids[1] = articleID;

                if (hPageLeftMark == 1) {
                    // A new array carries over the open spread's left ID and then replaces that
                    // spread.
                    String[] tempIDs = hList.get(hPageIndex);
                    ids[0] = tempIDs[0];
                    hList.set(hPageIndex, ids);
                } else {
                    ids[0] = "";
                    hList.add(hPageIndex, ids);
                }

                hPageLeftMark = 0;
                hPageIndex++;
            }
        }
    }

    /**
     * Builds hArticleArr from hList, computing the size and offset of each spread, and ends by
     * filling vArticleArr when it is still empty; it returns at once if the list is already
     * filled.
     */
    public void initHList() {

        if (this.hArticleArr != null) {
            if (this.hArticleArr.size() > 0) {
                return;
            }
        }

        this.hArticleArr = new ArrayList<ArticleModle>();

        if (hList.size() == 0) {
            return;
        }

        ExplainArticleJson explain = new ExplainArticleJson(context);
        // Device width and height are swapped when the display direction is vertical, the mirror
        // case of initVList.
        if (getDirection() == ArticlePageAdapter.VERTICAL) {
            explain.exchangeDeviceWidthHeight(); //交换宽高
        }
        for (int i = 0; i < hList.size(); i++) {
            ArticleModle articleModle = null;
            String articleID = hList.get(i)[0];

            if (!articleID.contentEquals("")) {
                articleModle = artileHashMap.get(articleID);

                String pageType = articleModle.getPageType();
                // Interactive pages use the horizontal cover when present, otherwise the vertical
                // one.
                if (pageType.contentEquals("interactive")) {
                    String cover = articleModle.getCover_h();
                    if (cover.contentEquals("")) {
                        cover = articleModle.getCover_v();
                    }

                    if (!cover.contentEquals("")) {
                        int[] imgWidthHeight = getImgWidthHeight(cover);

                        explain.calculateScale(imgWidthHeight[0], imgWidthHeight[1]);
                        articleModle.setPageWidth_h(explain.getPageWidth(true));
                        articleModle.setPageHeight_h(explain.getPageHeight(true));

                        articleModle.setPageLeftOffset_h(explain.getLeftOffset());
                        articleModle.setPageTopOffset_h(explain.getTopOffset());

                        if (explain.getTopOffset() > hMaxTopOffest) {
                            hMaxTopOffest = explain.getTopOffset();
                        }
                    }
                } else {
                    String cover = articleModle.getCover_v();

                    if (!cover.contentEquals("")) {
                        String folder = articleModle.getFolder_v();
                        String thumb = articleModle.getThumb_v();
                        int[] imgWidthHeight = getImgWidthHeight(cover);
                        int deviceWidth = explain.getDeviceWidth();
                        // A standard spread shows two pages side by side, so the cover width is
                        // doubled before scaling, e.g. a 768x1024 cover is scaled as 1536x1024,
                        // while the page width is set to the full device width.
                        explain.calculateScale(imgWidthHeight[0] * 2, imgWidthHeight[1], true);
                        articleModle.setPageWidth_h(deviceWidth);
                        articleModle.setPageHeight_h(explain.getPageHeight(true));

                        articleModle.setPageLeftOffset_h(explain.getLeftOffset());
                        articleModle.setPageTopOffset_h(explain.getTopOffset());

                        // The spread's two-slot lists start as [left, ""] and are filled in pairs,
                        // so index 0 is the left side and index 1 the right.
                        ArrayList<String> articleID_h_standard_list = articleModle.getArticleID_h_standard();
                        articleID_h_standard_list.add(articleID);
                        articleID_h_standard_list.add("");

                        ArrayList<String> cover_h_standard_list = articleModle.getCover_h_standard();
                        cover_h_standard_list.add(cover);
                        cover_h_standard_list.add("");

                        ArrayList<String> thumb_h_standard_list = articleModle.getThumb_h_standard();
                        thumb_h_standard_list.add(thumb);
                        thumb_h_standard_list.add("");

                        ArrayList<String> folder_h_standard_list = articleModle.getFolder_h_standard();
                        folder_h_standard_list.add(folder);
                        folder_h_standard_list.add("");

                        if (explain.getTopOffset() > hMaxTopOffest) {
                            hMaxTopOffest = explain.getTopOffset();
                        }
                    }
                }
            }

            articleID = hList.get(i)[1];
            if (!articleID.contentEquals("")) {
                ArticleModle secondArticle = artileHashMap.get(articleID);
                if (!secondArticle.getCover_v().contentEquals("")) {
                    String folder = secondArticle.getFolder_v();
                    String thumb = secondArticle.getThumb_v();
                    String cover = secondArticle.getCover_v();

                    // With an empty left slot, the right article becomes the spread's model, gets
                    // its own size and offset, and its lists start as ["", right].
                    if (articleModle == null) {
                        int[] imgWidthHeight = getImgWidthHeight(cover);
                        int deviceWidth = explain.getDeviceWidth();
                        explain.calculateScale(imgWidthHeight[0] * 2, imgWidthHeight[1], true);
                        secondArticle.setPageWidth_h(deviceWidth);
                        secondArticle.setPageHeight_h(explain.getPageHeight(true));

                        secondArticle.setPageLeftOffset_h(explain.getLeftOffset());
                        secondArticle.setPageTopOffset_h(explain.getTopOffset());

                        ArrayList<String> articleID_h_standard_list = secondArticle.getArticleID_h_standard();
                        articleID_h_standard_list.add("");
                        articleID_h_standard_list.add(articleID);

                        ArrayList<String> cover_h_standard_list = secondArticle.getCover_h_standard();
                        cover_h_standard_list.add("");
                        cover_h_standard_list.add(cover);

                        ArrayList<String> thumb_h_standard_list = secondArticle.getThumb_h_standard();
                        thumb_h_standard_list.add("");
                        thumb_h_standard_list.add(thumb);

                        ArrayList<String> folder_h_standard_list = secondArticle.getFolder_h_standard();
                        folder_h_standard_list.add("");
                        folder_h_standard_list.add(folder);

                        if (explain.getTopOffset() > hMaxTopOffest) {
                            hMaxTopOffest = explain.getTopOffset();
                        }

                        articleModle = secondArticle;
                    } else {
                        // Inserting at index 1 turns [left, ""] into [left, right, ""]; the spread
                        // keeps the left article's size, and the right article's own size fields
                        // are not set here.
                        ArrayList<String> articleID_h_standard_list = articleModle.getArticleID_h_standard();
                        articleID_h_standard_list.add(1, articleID);

                        ArrayList<String> cover_h_standard_list = articleModle.getCover_h_standard();
                        cover_h_standard_list.add(1, cover);

                        ArrayList<String> thumb_h_standard_list = articleModle.getThumb_h_standard();
                        thumb_h_standard_list.add(1, thumb);

                        ArrayList<String> folder_h_standard_list = articleModle.getFolder_h_standard();
                        folder_h_standard_list.add(1, folder);
                    }
                }
            }

            // The spread is represented by the left article, or by the right one when the left
            // slot is empty.
            articleModle.setPageIndex_h(i);    //设置页码

            hArticleArr.add(articleModle);
        }

        initVList_ForHList();
    }

    /**
     * Reports built pages, so it is 0 until initVList or initHList has run; getHListCount
     * likewise.
     */
    public int getVListCount() {
        return vArticleArr.size();
    }

    public int getHListCount() {
        return hArticleArr.size();
    }

    /**
     * The live list is returned, so changes by callers affect the adapter's own pages.
     */
    public ArrayList<ArticleModle> getVArticleArr() {
        return vArticleArr;
    }

    public ArrayList<ArticleModle> getHArticleArr() {
        return hArticleArr;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int num) {
        this.pageIndex = num;
    }

    public int getPageOrientation() {
        return PageOrientation;
    }

    public int getVMaxTopOffest() {
        return vMaxTopOffest;
    }

    public int getHMaxTopOffest() {
        return hMaxTopOffest;
    }

    /**
     * inJustDecodeBounds makes BitmapFactory read only the image header and fill
     * outWidth/outHeight without creating a bitmap; a file that cannot be decoded leaves those
     * values at -1.
     */
    private int[] getImgWidthHeight(String path) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Looks in each subdirectory for images/cover.png or images/cover.jpg and returns {folder
     * name, file name}, or {"", ""} when the path is missing or nothing matches.
     */
    private String[] getResourceFolderAndCover(String path) {
        String[] res = new String[]{"", ""};
        File file = new File(path);
        if (file.exists()) {
            File[] tempList = file.listFiles();
            for (int i = 0; i < tempList.length; i++) {
                if (tempList[i].isDirectory()) {
                    String np = tempList[i].getPath();
                    File cover = new File(np + FS + imagesFolderName + FS + "cover.png");
                    if (cover.exists()) {
                        res[0] = tempList[i].getName();
                        res[1] = "cover.png";
                    }

                    // The jpg check runs after the png one, so a folder holding both reports
                    // cover.jpg; across several matching folders the last one in listFiles order
                    // wins.
                    cover = new File(np + FS + imagesFolderName + FS + "cover.jpg");
                    if (cover.exists()) {
                        res[0] = tempList[i].getName();
                        res[1] = "cover.jpg";
                    }
                }
            }
        }

        return res;
    }

}
