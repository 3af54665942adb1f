// Stand-in for the Bukkit server API (see README.md): only what afkTerminator calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;

public class Player extends Entity implements CommandSender {
	private final Server server;
	private final String name;
	private Location location;
	private boolean insideVehicle;
	private boolean op;

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName() { return name; }

	public Location getLocation() {
		return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), location.getYaw());
	}

	public void setLocation(Location location) { this.location = location; }
	public boolean isInsideVehicle() { return insideVehicle; }
	public void setInsideVehicle(boolean insideVehicle) { this.insideVehicle = insideVehicle; }
	public void setOp(boolean op) { this.op = op; }
	/**
	 * Only ops hold permissions; Bukkit also grants those that default to true for everyone.
	 */
	public boolean hasPermission(String permission) { return op; }

	public void sendMessage(String message) {
		server.out.println("[" + name + "] " + message);
	}

	public void kickPlayer(String reason) {
		server.out.println(name + " was kicked: " + reason);
		server.quit(this);
	}

	/**
	 * Health is not stored; only zero or less has an effect.
	 */
	public void setHealth(double health) {
		if (health <= 0) {
			server.out.println(name + " died");
			server.getPluginManager().callEvent(new PlayerDeathEvent(this));
		}
	}
}
