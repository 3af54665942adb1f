/*
 * Runs afkt commands from the console and from a player on the test server. It checks that a
 * reload puts edits to config.yml into force, including a newly scheduled check task, and that bad
 * syntax or a missing permission leaves the old values. It also checks how keywords match.
 */
package me.edge209.afkTerminator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import me.edge209.afkTerminator.Commands.KEYWORDS;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.junit.Test;

public class CommandsTest extends PluginTest {

	/**
	 * Rewrites each line of config.yml that starts with the key and a colon. (?m) anchors ^ and $
	 * at every line, so an indented key, or one absent from the file, is left as it is.
	 */
	private void setConfig(String key, String value) throws Exception {
		File file = new File(AfkTerminator.dataFolder, "config.yml");
		String config = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		Files.write(file.toPath(), config.replaceAll("(?m)^" + key + ":.*$", key + ": " + value).getBytes("UTF-8"));
	}

	private void console(String line) {
		server.dispatchCommand(server.getConsoleSender(), line);
	}

	@Test
	public void reloadPutsTheEditedConfigInForce() throws Exception {
		// Kept so the test can show that the reload schedules a new check task with a different
		// id.
		int oldTask = AfkTerminator.afkCheckTask.getTaskId();
		setConfig("afkTime", "2");
		setConfig("punishment", "KICK");
		setConfig("afkMachineEventCount", "2");
		console("afkt reload");
		assertTrue(output().contains("afkTerminator config.yml sucessfully reloaded."));
		assertTrue(read("AfkTerminatorLog.txt").contains("afkTerminator Reload initiated by CONSOLE"));
		assertEquals(2, AfkTerminator.afkTime);
		assertEquals(AfkDetectData.PUNISHMENT.KICK, plugin.punishment);
		assertEquals(2, AfkTerminator.afkMachineEventCount);
		assertTrue(AfkTerminator.afkCheckTask.getTaskId() != oldTask);

		Player alice = server.login("Alice");
		alice.setInsideVehicle(true);
		server.move(alice, 1, 64, 0, 0);
		server.move(alice, 2, 64, 0, 0);
		// With afkTime 2 the first check comes at tick 2400, not 1200, and the two vehicle moves
		// meet the event count of 2.
		server.tick(1200);
		assertFalse(AfkDetect.isAFKMachineSuspected("alice"));
		server.tick(1200);
		assertTrue(AfkDetect.isAFKMachineSuspected("alice"));
	}

	@Test
	public void badSyntaxAndNoPermissionReloadNothing() throws Exception {
		setConfig("afkTime", "5");
		console("afkt");
		assertTrue(output().contains("Syntax: 'afkt reload {[all/config]} '"));
		console("afkt reload xyz");
		assertTrue(output().contains("Sytnax error at 'xyz'"));
		console("afkt xyz");
		assertTrue(output().contains("/afkt reload [all|config]"));

		Player carol = server.login("Carol");
		server.dispatchCommand(carol, "afkt reload");
		assertTrue(output().contains("[Carol] " + ChatColor.RED + " You do not have permission"));
		// Still the starting value 1, since neither the bad lines nor Carol's refused try reloaded
		// the file edited above.
		assertEquals(1, AfkTerminator.afkTime);
		assertFalse(output().contains("reloaded"));

		carol.setOp(true);
		// Op status grants the permission here, and rel is accepted for reload.
		server.dispatchCommand(carol, "afkt rel config");
		assertTrue(output().contains("[Carol] afkTerminator config.yml sucessfully reloaded."));
		assertEquals(5, AfkTerminator.afkTime);
	}

	@Test
	public void keywordsMatchByPrefix() {
		// rel and RELOADX both give RELOAD, and configure gives CONFIG, in any case, while re
		// gives NA.
		Commands commands = plugin.get_commands();
		assertEquals(KEYWORDS.RELOAD, commands.checkKeyword("rel"));
		assertEquals(KEYWORDS.RELOAD, commands.checkKeyword("RELOADX"));
		assertEquals(KEYWORDS.CONFIG, commands.checkKeyword("configure"));
		assertEquals(KEYWORDS.ALL, commands.checkKeyword("all"));
		assertEquals(KEYWORDS.NA, commands.checkKeyword("re"));
	}
}
