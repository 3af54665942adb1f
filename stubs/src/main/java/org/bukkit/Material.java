// Stand-in for the Bukkit server API (see README.md): only what afkTerminator calls.
package org.bukkit;

/**
 * Only seven types exist here; Bukkit lists every block and item type.
 */
public enum Material {
	AIR, STATIONARY_WATER, WALL_SIGN, STEP, PISTON_MOVING_PIECE, LAVA, TNT
}
