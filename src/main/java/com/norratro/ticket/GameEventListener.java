package com.norratro.ticket;

/**
 * What the ticket screen asks of the app: launching games and showing the SNS screen.
 */
public interface GameEventListener {
	/** Starts this app's game. */
	void launchGame();

	void showSns(boolean sendStat);

	void launch(String packageName, String[] arguments);

	void launchRuntime(String packageName, String[] arguments);

	void launchMarket(String packageName, String[] arguments);
}
