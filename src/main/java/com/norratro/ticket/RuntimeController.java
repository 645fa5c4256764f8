package com.norratro.ticket;

/**
 * Told how the game runtime is to be started.
 */
public interface RuntimeController {
	void setPlayType(PlayType playType);
}
