/*
 * Holds one process-wide instance, created lazily under a lock. It carries the article ID and cell
 * index the reader was asked to open, plus a flag for being started without extras. reset restores
 * the defaults "-1" and -1 and clears the flag.
 */
package com.activity;

public final class IntentState {

    private static IntentState it = null;

    private boolean invokeIsTrue = false;
    private String articleID = "-1";
    private int cellIndex = -1;

    public static synchronized IntentState getInstance() {
        if (it == null) {
            it = new IntentState();
        }
        return it;
    }

    public void initProperty(String articleID, int cellIndex) {
        this.articleID = articleID;
        this.cellIndex = cellIndex;
    }

    /**
     * True only for a non-null, non-empty article ID and a cell index of zero or more. The default
     * "-1" passes the ID test, so the cell index decides.
     */
    public boolean pageChanged() {
        if (articleID != null && articleID.length() > 0 && cellIndex >= 0) {
            return true;
        }

        return false;
    }

    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public int getCellIndex() {
        return cellIndex;
    }

    public void setCellIndex(int cellIndex) {
        this.cellIndex = cellIndex;
    }

    public void setInvokeIsTrue() {
        this.invokeIsTrue = true;
    }

    public boolean hasInvoke() {
        return invokeIsTrue;
    }

    public void reset() {
        invokeIsTrue = false;
        articleID = "-1";
        cellIndex = -1;
    }

}
