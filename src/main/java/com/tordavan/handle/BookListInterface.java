package com.tordavan.handle;

import android.os.Bundle;

/**
 * Entry points from the header banner and the reader into the list.
 */
public interface BookListInterface {
    /**
     * Header Banner Click
     * @param issueID : string
     */
    public void headerBannerClick(String issueID);

    /**
     * Reader Click
     * @param bundle : Bundle
     */
    public void handerReaderClick(Bundle bundle);
}
