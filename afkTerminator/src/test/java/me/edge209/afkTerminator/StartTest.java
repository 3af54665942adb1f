/*
 * Checks a first start: the data folder is plugins/afkTerminator under the server folder, with
 * config.yml and the log written, afkTime is 1, and the first check comes at exactly tick 1200.
 */
package me.edge209.afkTerminator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.entity.Player;
import org.junit.Test;

public class StartTest extends PluginTest {

	@Test
	public void pluginStartsAndRunsItsCheckTask() {
		File data = new File(folder.getRoot(), "plugins" + File.separator + "afkTerminator");
		assertEquals(data, AfkTerminator.dataFolder);
		assertTrue(new File(data, "config.yml").isFile());
		assertTrue(new File(data, "AfkTerminatorLog.txt").isFile());
		assertEquals(1, AfkTerminator.afkTime);

		Player alice = server.login("Alice");
		assertTrue(plugin.get_afkDetect().getAFKMap().containsKey("alice"));
		alice.setInsideVehicle(true);
		for (int x = 1; x <= 3; x++)
			server.move(alice, x, 64, 0, 0);
		// Set after the moves yet still used, since the count is compared at the check.
		AfkTerminator.afkMachineEventCount = 3;

		server.tick(1199);
		assertFalse(AfkDetect.isAFKMachineSuspected("Alice"));
		server.tick(1);
		assertTrue(AfkDetect.isAFKMachineSuspected("Alice"));
	}
}
