/*
 * Checks relogin throttling. After Bob logs in and quits at once, each early login is refused with
 * a wait that starts at 10 seconds and rises by 5. The configured command runs on the login that
 * follows autoLoginMaxAttempts refusals, and an on-time login resets the count.
 */
package me.edge209.afkTerminator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.bukkit.ChatColor;
import org.junit.Test;

public class ReloginTest extends PluginTest {

	private void quickRelogin() {
		server.quit(server.login("Bob"));
	}

	@Test
	public void earlyLoginIsRefusedWithTheFilledMessage() {
		quickRelogin();
		assertNull(server.login("Bob"));
		assertNull(server.getPlayer("Bob"));
		assertTrue(output().contains("Bob was refused: " + ChatColor.RED + " Bob please  wait  10 seconds  before"));
	}

	@Test
	public void eachEarlyTryWaitsLongerUntilTheCommandRuns() {
		AfkTerminator.autoLoginMaxAttempts = 3;
		quickRelogin();
		for (String seconds : new String[] { "10", "15", "20" }) {
			assertNull(server.login("Bob"));
			assertTrue(output().contains("wait  " + seconds + " seconds"));
		}
		// After three refusals the fourth login gets in and the command penalty runs.
		assertNotNull(server.login("Bob"));
		assertTrue(output().contains("CONSOLE ran /ban Bob"));
	}

	@Test
	public void aLoginAfterTheWaitResetsTheCount() {
		quickRelogin();
		server.login("Bob");
		server.login("Bob");
		AfkPlayerData bob = detect().getAfkPlayerMap().get("bob");
		assertEquals(2, bob.loginCount);
		// Zeroing the earliest allowed login makes the next try on time.
		bob.nextLogin = 0;
		assertNotNull(server.login("Bob"));
		assertEquals(0, bob.loginCount);
		assertTrue(detect().getAFKMap().containsKey("bob"));
	}

	@Test
	public void blockingOffLetsTheLoginIn() {
		AfkTerminator.blockAutoLoginEnable = false;
		quickRelogin();
		assertNotNull(server.login("Bob"));
	}

	@Test
	public void lineOutFillsTokens() {
		// Quotes are dropped, &c becomes red, [player] becomes the name, [cooldown] becomes the
		// first value and [unknown] becomes nothing.
		String line = PlayerEventListener.lineOut("'Hello &c [player] [unknown] [cooldown] s'", "Bob", new String[] { "7" });
		assertEquals("Hello  " + ChatColor.RED + " Bob  7 s  ", line);
	}
}
