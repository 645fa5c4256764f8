package com.norratro.ticket;

/**
 * Told each page that the trial shows.
 */
public interface PageEventListener {
	void pageChanged(String path);
}
