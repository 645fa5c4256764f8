package com.norratro.utils.android;

/**
 * The ticket screen's name for {@link AppLog}.
 */
public class Logger extends AppLog {
}
