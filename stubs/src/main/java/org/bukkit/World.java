// Stand-in for the Bukkit server API (see README.md): only what afkTerminator calls.
package org.bukkit;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Entity;

public class World {
	private final String name;
	private final PrintStream out;
	private final Map<List<Integer>, Material> blocks = new HashMap<List<Integer>, Material>();

	public World(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public Material getType(int x, int y, int z) {
		Material type = blocks.get(Arrays.asList(x, y, z));
		return type == null ? Material.AIR : type;
	}

	public void setType(int x, int y, int z, Material type) {
		blocks.put(Arrays.asList(x, y, z), type);
	}

	/**
	 * Only builds and prints the entity; unlike Bukkit, nothing enters the world, so TNT never
	 * explodes.
	 */
	public <T extends Entity> T spawn(Location location, Class<T> type) {
		try {
			T entity = type.getDeclaredConstructor().newInstance();
			out.println("spawned " + type.getSimpleName() + " at " + location);
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
