package com.norratro.ticket;

/**
 * Told the result code of each game-data download: 0, or the failure's code.
 */
public interface DownloadErrorListener {
	void setErrorCode(int errorCode);
}
