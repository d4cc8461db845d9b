/*
 * Shared integer constants: error codes 1000 to 1006 that listeners receive through errorCallback,
 * stage identifiers 1 to 3, a boolean flag and concurrent-download limit values.
 */
package com.tordavan.download;

public class DownloadStaticValues {

  public static final int ERR_DOWNLOAD_UNKNOWN = 1000;
  public static final int ERR_DOWNLOAD_NETWORK = 1001;
  public static final int ERR_DOWNLOAD_STORAGE = 1002;
  public static final int ERR_DECODE          = 1003;
  public static final int ERR_UNZIP            = 1004;
  public static final int ERR_DOWNLOAD_LIMIT   = 1005;
  public static final int ERR_DOWNLOAD_RETRY   = 1006;
  
  
  
  
  public static final boolean SHOWLOG  = false;
	public static final int     DOWNLOAD = 1;
	public static final int     DECODE   = 2;
	public static final int     UNZIP    = 3;

	/**
	 * DownloadTaskManager's constructor starts with this as its concurrent-task limit.
	 */
	public static final int DOWNLOAD_FILE_LIMIT   = 5;
  public static final int DOWNLOAD_FILE_UNLIMIT = -1;
  
  
}
