/*
 * Wraps one article's JSON object. The constructor reads its string fields through getFieldString,
 * which turns absent, null or unreadable keys into an empty string, and stores them in plain
 * fields. Some setters also write their value back into that same JSON object: planID, kicker,
 * articleTitle, fileID, bookKicker, issueNo, issueID, issueTitle, filter and icons. For those
 * fields, getArticleJsonData shows the edits; every other setter changes only the Java field.
 * Layout state comes in paired _v and _h fields: setting page data refreshes the matching cell
 * count, and the per-cell thumbnail lookups join a cell's "thumb" to the matching folder. Weblinks
 * are looked up through BookWeblink by article ID first, and fall back to the array parsed from
 * the article.
 */
package modle;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Cloneable so that copy() can call Object.clone without getting
 * CloneNotSupportedException.
 */
public class ArticleModle implements Cloneable {

    // 所有文章json数据
    private JSONObject articleData;

    /**
     * Stays empty when the constructor returns early. getWeblinks passes this value to BookWeblink
     * as the lookup key.
     */
    private String articleID = "";
    private String planID = "";
    private ArrayList<String> articleID_h_standard = new ArrayList<String>();

    private String orientation = "";
    private String kicker = "";
    private String folderName = "";
    private String articleTitle = "";
    private String thumb = "";
    private boolean isAD = false;
    private String fileSize = "";
    private String url = "";
    private String updateBy = "";
    private String lastUpdate = "";
    private String fileID = "";
    private String pageType = "";// 如果为空值，则默认为"interactive"
    /**
     * The "0" default only survives an early constructor return. Otherwise the constructor
     * replaces it with the JSON value, which is "" when the key is absent.
     */
    private String alignRight = "0";
    private String pageNo = "";
    private String bg = "";

    private String thumb_v = "";
    private String thumb_h = "";
    private ArrayList<String> thumb_h_standard = new ArrayList<String>();
    private String unZipDirPath = "";// unzip目录
    private String folder_v = "";
    private String folder_h = "";
    private ArrayList<String> folder_h_standard = new ArrayList<String>();
    private String cover_v = "";
    private String cover_h = "";
    private ArrayList<String> cover_h_standard = new ArrayList<String>();

    private int pageWidth_v = 0;
    private int pageWidth_h = 0;
    private int pageHeight_v = 0;
    private int pageHeight_h = 0;
    private int pageLeftOffset_v = 0;
    private int pageLeftOffset_h = 0;
    private int pageTopOffset_v = 0;
    private int pageTopOffset_h = 0;

    private JSONObject pageData_v = null;
    private JSONObject pageData_h = null;
    private int cellIndex = 0;// 当下cell索引
    private int pageIndex_v = 0;// 当下页面索引
    /**
     * Has no initializer, so it starts at 0 by Java default, the same as pageIndex_v.
     */
    private int pageIndex_h;// 当下页面索引
    /**
     * Starts at 1, not 0, and changes only through setCellsCount_v or setPageData_v with a "cells"
     * array. Until page data is set, callers therefore see one cell.
     */
    private int cellsCount_v = 1;
    private int cellsCount_h = 1;

    /**
     * Null when the "weblinks" key is absent or null, or when the constructor returned early;
     * updateWeblinks then does nothing.
     */
    private JSONArray weblinks;
    /**
     * Has no initializer, so it is null until set, unlike the "" defaults of most string fields;
     * filter below behaves the same way.
     */
    private String versionID;
    private String filter;
    private String subTitle = "";
    private boolean titleOffset = false;

    private ArrayList<String> iconsArr = new ArrayList<String>();

    private boolean objInit = false;

    private boolean isDwonload = false;
    private int progress = 0;// 文章下载进度

    private String bookKicker = "";
    private String issueID = "";
    private String issueNo = "";
    private String issueTitle = "";
    private String bookTitle = "";

    private String pluginVersion = "";

    /**
     * 根据输入article数据构成数据模型
     *
     * @param articleJsonData json格式的原始数据
     */
    public ArticleModle(JSONObject articleJsonData) {

        // Must come first, because every getFieldString call and every write-back setter below
        // reads or writes articleData.
        setArticleJsonData(articleJsonData);

        // 文章id为空，则直接退出
        String articleId = this.getFieldString("articleID");
        // On an empty ID all other fields keep their declared defaults. In that case pageType
        // stays "" instead of "interactive" and weblinks stays null, though the JSON object is
        // still kept.
        if (articleId.contentEquals("")) {
            return;
        }

        // JSON article
        setArticleID(articleId);
        // setPlanID writes the value it was given back into the JSON. When "planID" is missing,
        // getFieldString returns "" and the object gains "planID":"". The kicker, articleTitle and
        // fileID calls below behave the same way.
        setPlanID(this.getFieldString("planID"));
        setAlignRight(this.getFieldString("alignRight"));
        setOrientation(this.getFieldString("orientation"));
        setArticleTitle(this.getFieldString("articleTitle"));
        setFileID(this.getFieldString("fileID"));
        setFileSize(this.getFieldString("fileSize"));
        setFolderName(this.getFieldString("folderName"));
        setKicker(this.getFieldString("kicker"));
        setLastUpdate(this.getFieldString("lastUpdate"));
        setPageNo(this.getFieldString("pageNo"));
        setThumb(this.getFieldString("thumb"));
        // The raw string is passed on and converted to a boolean inside setAD.
        setAD(this.getFieldString("isAD"));
        setThumb_v(this.getFieldString("thumb_v"));
        setThumb_h(this.getFieldString("thumb_h"));
        setUpdateBy(this.getFieldString("updateBy"));

        setUrl(this.getFieldString("url"));

        setBg(this.getFieldString("bg"));

        setPluginVersion(this.getFieldString("pluginVersion"));

        // The JSON key here is "offset". Only the exact string "1" turns the flag on.
        setTitleOffset(this.getFieldString("offset"));

        // weblinks
        setWeblinks(this.getFieldJsonArr("weblinks"));

        // 如果pageType有值，则设定为有值内容，否则默认为"interactive"
        if (this.getFieldString("pageType").length() > 0) {
            // The check tests length, so both an absent key and "" fall to the else branch. For
            // example, {"pageType":""} gives "interactive", while {"pageType":"pdf"} keeps "pdf".
            setPageType(this.getFieldString("pageType"));
        } else {
            setPageType("interactive");
        }
    }

    private void setArticleJsonData(JSONObject articleData) {
        this.articleData = articleData;
    }

    public JSONObject getArticleJsonData() {
        return this.articleData;
    }

    /**
     * Returns "" for a missing key, an explicit JSON null, or any value that makes getString
     * throw. In the last case the stack trace is printed rather than the exception passed on.
     */
    private String getFieldString(String key) {
        String value = "";
        try {
            if (articleData.has(key) && !articleData.isNull(key)) {
                value = articleData.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns null rather than an empty array when the key is missing, null or not an array.
     * Callers must check for null before iterating.
     */
    private JSONArray getFieldJsonArr(String key) {
        JSONArray value = null;
        try {
            if (articleData.has(key) && !articleData.isNull(key)) {
                value = articleData.getJSONArray(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares articleData, the lists, weblinks and
     * page data with the original. A write-back setter called on the copy therefore also changes
     * the original's JSON. Returns null only if clone throws.
     */
    public ArticleModle copy(){
        ArticleModle copy = null;
        try {
            copy = (ArticleModle)this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isDwonload() {
        return isDwonload;
    }

    public void setDwonload(boolean isDwonload) {
        this.isDwonload = isDwonload;
    }

    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public String getPlanID() {
        return planID;
    }

    /**
     * The field is assigned before the put. If put throws, the field keeps the new value while the
     * JSON keeps the old one.
     */
    public void setPlanID(String planID) {
        this.planID = planID;

        try {
            articleData.put("planID", planID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<String> getArticleID_h_standard() {
        return articleID_h_standard;
    }

    public void setArticleID_h_standard(ArrayList<String> articleID_h_standard) {
        this.articleID_h_standard = articleID_h_standard;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getKicker() {
        return kicker;
    }

    public void setKicker(String kicker) {
        this.kicker = kicker;

        try {
            articleData.put("kicker", kicker);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
        try {
            articleData.put("articleTitle", articleTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public boolean isAD() {
        return isAD;
    }

    /**
     * Case-sensitive exact match: only "true" sets the flag. Values such as "TRUE", "1" or "" all
     * clear it.
     */
    public void setAD(String AD) {
        if (AD.contentEquals("true")) {
            isAD = true;
        } else {
            isAD = false;
        }
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
        try {
            articleData.put("fileID", fileID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    /**
     * Shares the url field, so setDirectory and setUrl overwrite each other, and getDirectory
     * returns whatever either one set last.
     */
    public void setDirectory(String directory){
        this.url = directory;
    }

    public String getDirectory(){
        return this.url;
    }

    /**
     * A non-null result from BookWeblink always wins over the article's own array. When
     * BookWeblink returns null, the array parsed in the constructor is returned, which may itself
     * be null.
     */
    public JSONArray getWeblinks() {
        //先根据articleID查找书本的weblinks
        JSONArray weblinks = BookWeblink.getInstance().getBookWeblinkList(articleID);
        if (weblinks != null) {
            return weblinks;
        }
        //否则返回文章内部weblinks
        return this.weblinks;
    }

    public void setWeblinks(JSONArray weblinks){
        this.weblinks = weblinks;
    }

    /**
     * Rewrites "iconpath" in place only in this.weblinks. A list that getWeblinks returns from
     * BookWeblink is not touched.
     */
    public void updateWeblinks(String bookDir){
        if(weblinks == null){
            return;
        }
        try {
            for (int i = 0; i < weblinks.length(); i++) {
                // getString throws when an entry has no "iconpath". Because the catch sits outside
                // the loop, every later entry is then left unprefixed.
                String iconpath = weblinks.getJSONObject(i).getString("iconpath");
                String iconpathStr = "";
                if (iconpath != null && !iconpath.contentEquals("")) {
                    // Plain string concatenation with no separator added. For example, bookDir
                    // "/books/b1/" plus "img/a.png" gives "/books/b1/img/a.png". A second call
                    // would prefix the already-prefixed path again.
                    iconpathStr = bookDir + iconpath;
                }
                // An empty iconpath is written back as "", so it never becomes the bare bookDir.
                weblinks.getJSONObject(i).put("iconpath", iconpathStr);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public String getAlignRight() {
        return alignRight;
    }

    public void setAlignRight(String alignRight) {
        this.alignRight = alignRight;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getThumb_v() {
        return thumb_v;
    }

    /**
     * 指定cell的缩略图路径
     */
    public String getThumb_v(int cellIndex) {

        String thumb_v = "";

        // Without page data there are no cells to read, so the result is "", the same as on a
        // lookup failure.
        if (this.pageData_v == null) {
            return "";
        }

        try {
            // The cellIndex parameter and the local thumb_v hide the fields of the same names;
            // neither field is read or changed here.
            JSONArray cellsData = this.pageData_v.getJSONArray("cells");
            // An index outside the "cells" array, or a missing "thumb" key, throws JSONException.
            // The method then prints the trace and returns "".
            JSONObject cellData = cellsData.getJSONObject(cellIndex);
            thumb_v = cellData.getString("thumb");
            // For example, folder_v "/data/a1_v" and thumb "t0.jpg" give "/data/a1_v/t0.jpg" on a
            // system whose separator is "/". An empty folder_v yields a path starting with the
            // separator.
            thumb_v = folder_v + File.separator + thumb_v;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return thumb_v;
    }

    public void setThumb_v(String thumb_v) {
        this.thumb_v = thumb_v;
    }

    public String getThumb_h() {
        return thumb_h;
    }

    /**
     * 指定cell的缩略图路径
     */
    public String getThumb_h(int cellIndex) {

        String thumb_h = "";

        // Same lookup as getThumb_v(int), but against pageData_h and folder_h.
        if (this.pageData_h == null) {
            return "";
        }

        try {
            JSONArray cellsData = this.pageData_h.getJSONArray("cells");
            JSONObject cellData = cellsData.getJSONObject(cellIndex);
            thumb_h = cellData.getString("thumb");
            thumb_h = folder_h + File.separator + thumb_h;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return thumb_h;
    }

    public void setThumb_h(String thumb_h) {
        this.thumb_h = thumb_h;
    }

    public String getFolder_v() {
        return folder_v;
    }

    public void setFolder_v(String folder_v) {
        this.folder_v = folder_v;
    }

    public String getFolder_h() {
        return folder_h;
    }

    public void setFolder_h(String folder_h) {
        this.folder_h = folder_h;

    }

    public String getCover_v() {
        return cover_v;
    }

    public void setCover_v(String cover_v) {
        this.cover_v = cover_v;
    }

    public String getCover_h() {
        return cover_h;
    }

    public void setCover_h(String cover_h) {
        this.cover_h = cover_h;
    }

    public int getPageWidth_v() {
        return pageWidth_v;
    }

    public void setPageWidth_v(int pageWidth_v) {
        this.pageWidth_v = pageWidth_v;
    }

    public int getPageWidth_h() {
        return pageWidth_h;
    }

    public void setPageWidth_h(int pageWidth_h) {
        this.pageWidth_h = pageWidth_h;
    }

    public int getPageHeight_v() {
        return pageHeight_v;
    }

    public void setPageHeight_v(int pageHeight_v) {
        this.pageHeight_v = pageHeight_v;
    }

    public int getPageHeight_h() {
        return pageHeight_h;
    }

    public void setPageHeight_h(int pageHeight_h) {
        this.pageHeight_h = pageHeight_h;
    }

    public int getPageLeftOffset_v() {
        return pageLeftOffset_v;
    }

    public void setPageLeftOffset_v(int pageLeftOffset_v) {
        this.pageLeftOffset_v = pageLeftOffset_v;
    }

    public int getPageLeftOffset_h() {
        return pageLeftOffset_h;
    }

    public void setPageLeftOffset_h(int pageLeftOffset_h) {
        this.pageLeftOffset_h = pageLeftOffset_h;
    }

    public int getPageTopOffset_v() {
        return pageTopOffset_v;
    }

    public void setPageTopOffset_v(int pageTopOffset_v) {
        this.pageTopOffset_v = pageTopOffset_v;
    }

    public int getPageTopOffset_h() {
        return pageTopOffset_h;
    }

    public void setPageTopOffset_h(int pageTopOffset_h) {
        this.pageTopOffset_h = pageTopOffset_h;
    }

    public JSONObject getPageData_v() {
        return pageData_v;
    }

    public void setPageData_v(JSONObject pageData_v) {
        this.pageData_v = pageData_v;
        // Keeps cellsCount_v in step with the "cells" array length, for example 3 cells give 3. A
        // null argument or a missing "cells" key leaves the previous count in place.
        if (pageData_v != null) {
            try {
                setCellsCount_v(pageData_v.getJSONArray("cells").length());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getPageData_h() {
        return pageData_h;
    }

    public void setPageData_h(JSONObject pageData_h) {
        this.pageData_h = pageData_h;
        // Same rule as setPageData_v, applied to cellsCount_h.
        if (pageData_h != null) {
            try {
                setCellsCount_h(pageData_h.getJSONArray("cells").length());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<String> getThumb_h_standard() {
        return thumb_h_standard;
    }

    public void setThumb_h_standard(ArrayList<String> thumb_h_standard) {
        this.thumb_h_standard = thumb_h_standard;
    }

    public ArrayList<String> getFolder_h_standard() {
        return folder_h_standard;
    }

    public void setFolder_h_standard(ArrayList<String> folder_h_standard) {
        this.folder_h_standard = folder_h_standard;
    }

    public ArrayList<String> getCover_h_standard() {
        return cover_h_standard;
    }

    public void setCover_h_standard(ArrayList<String> cover_h_standard) {
        this.cover_h_standard = cover_h_standard;
    }

    public int getCellIndex() {
        return cellIndex;
    }

    public void setCellIndex(int cellIndex) {
        this.cellIndex = cellIndex;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public int getPageIndex_v() {
        return pageIndex_v;
    }

    public void setPageIndex_v(int pageIndex_v) {
        this.pageIndex_v = pageIndex_v;
    }

    public int getPageIndex_h() {
        return pageIndex_h;
    }

    public void setPageIndex_h(int pageIndex_h) {
        this.pageIndex_h = pageIndex_h;
    }

    public int getCellsCount_v() {
        return cellsCount_v;
    }

    public void setCellsCount_v(int cellsCount_v) {
        this.cellsCount_v = cellsCount_v;
    }

    public int getCellsCount_h() {
        return cellsCount_h;
    }

    public void setCellsCount_h(int cellsCount_h) {
        this.cellsCount_h = cellsCount_h;
    }

    public ArrayList<String> getIconsList() {
        return iconsArr;
    }

    /**
     * Stores the caller's list itself, not a copy. The JSON array, however, snapshots the strings
     * at this moment, so later list changes are not mirrored into articleData.
     */
    public void setIconsList(ArrayList<String> icons) {
        this.iconsArr = icons;
        // An empty list leaves any earlier "icons" entry in the JSON unchanged, even though the
        // field now holds the empty list.
        if (iconsArr.size() > 0) {
            JSONArray iconJsonArr = new JSONArray();
            for (int i = 0; i < iconsArr.size(); i++) {
                iconJsonArr.put(iconsArr.get(i));
            }
            try {
                articleData.put("icons", iconJsonArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isObjInit() {
        return objInit;
    }

    public void setObjInit(boolean objInit) {
        this.objInit = objInit;
    }

    public String getVersionID() {
        return versionID;
    }

    public void setVersionID(String versionID) {
        this.versionID = versionID;
    }

    public String getUnZipDirPath() {
        return unZipDirPath;
    }

    public void setUnZipDirPath(String unZipDirPath) {
        this.unZipDirPath = unZipDirPath;
    }

    public String getBookKicker() {
        return bookKicker;
    }

    public void setBookKicker(String bookKicker) {
        // Both this setter and the issue setters below mirror their value into the JSON;
        // setBookTitle does not.
        this.bookKicker = bookKicker;
        try {
            articleData.put("bookKicker", bookKicker);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getIssueNo() {
        return issueNo;
    }

    public void setIssueNo(String issueNo) {
        this.issueNo = issueNo;
        try {
            articleData.put("issueNo", issueNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getIssueID() {
        return issueID;
    }

    public void setIssueID(String issueID) {
        this.issueID = issueID;
        try {
            articleData.put("issueID", issueID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getIssueTitle() {
        return issueTitle;
    }

    public void setIssueTitle(String issueTitle) {
        this.issueTitle = issueTitle;
        try {
            articleData.put("issueTitle", issueTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        // Unlike the neighbouring issue setters, this one updates only the field, so the book
        // title never reaches articleData.
        this.bookTitle = bookTitle;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        // A null filter is handed to JSONObject.put, which in org.json removes the "filter" key
        // rather than storing a value.
        this.filter = filter;
        try {
            articleData.put("filter", filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public boolean getTitleOffset() {
        return titleOffset;
    }

    public void setTitleOffset(String titleOffset) {
        // Only the exact string "1" sets the flag. Any other value leaves it unchanged, so this
        // setter can never switch it back to false once it is true.
        if (titleOffset.contentEquals("1")) {
            this.titleOffset = true;
        }
    }

    @Override
    public String toString() {
        // Returns Object's default form of class name and hash code, not any article content.
        return super.toString();
    }
}
