package me.edge209.afkTerminator;

public class AfkPlayerData {

	/**
	 * Relogin throttling for one player: the earliest allowed login and the blocked tries so far.
	 */
	long nextLogin = 0;
	/**
	 * Times are epoch milliseconds, so the initial 0 never blocks a login.
	 */
	int loginCount = 0;

	public AfkPlayerData () {
	}
}
