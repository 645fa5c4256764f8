package com.norratro.ticket;

/**
 * How a game is played.
 */
public enum PlayType {
	TRIAL
}
