// Stand-in for the Bukkit server API (see README.md): only what afkTerminator calls.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {
	private final World world;
	private double x, y, z;
	/**
	 * No pitch is kept.
	 */
	private final float yaw;

	public Location(World world, double x, double y, double z, float yaw) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
	}

	public Block getBlock() {
		return new Block(world, getBlockX(), getBlockY(), getBlockZ());
	}

	public World getWorld() { return world; }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public int getBlockX() { return (int) Math.floor(x); }
	public int getBlockY() { return (int) Math.floor(y); }
	public int getBlockZ() { return (int) Math.floor(z); }
	public void setY(double y) { this.y = y; }
	public float getYaw() { return yaw; }

	/**
	 * Prints the world name and coordinates, not Bukkit's Location{world=...} form.
	 */
	@Override
	public String toString() {
		return world.getName() + " " + x + " " + y + " " + z;
	}
}
