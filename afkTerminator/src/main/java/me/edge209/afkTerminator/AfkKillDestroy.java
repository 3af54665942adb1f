/*
 * Carries out the penalties for AFK machine use on one player: lava placed in the block the player
 * stands in, a primed TNT spawned at their location, or a console command. Each penalty is written
 * to the log at level 3.
 */
package me.edge209.afkTerminator;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;

public class AfkKillDestroy {

	/**
	 * The field is static but set only in the constructor, so an instance must be built before
	 * runCommand, which reads it, is called.
	 */
	private static AfkTerminator _plugin;

	public AfkKillDestroy(AfkTerminator plugin) {
		_plugin = plugin;
	}

	public static void layLava(Player player) {
		player.getLocation().getBlock().setType(Material.LAVA);
		LogFile.write(3, "Lava laid on " + player.getName() + " for AFK Machine use.");
	}

	public static void layTNT(Player player) {
		Location location = player.getLocation();
		location.getWorld().spawn(location, TNTPrimed.class);
		LogFile.write(3, "Primed TNT spawned at " + player.getName() + " for AFK Machine use.");
	}

	public static void runCommand(Player player) {
		runCommand(player, AfkTerminator.commandPenalty);
	}

	/**
	 * Each [player] in the command becomes the player's name; the console runs it.
	 */
	public static void runCommand(Player player, String command) {
		String line = command.replace("[player]", player.getName());
		_plugin.getServer().dispatchCommand(_plugin.getServer().getConsoleSender(), line);
		LogFile.write(3, "Command '" + line + "' run for " + player.getName() + ".");
	}
}
