// Stand-in for the Bukkit server API (see README.md): only what afkTerminator calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class FileConfiguration {
	/**
	 * Holds top-level keys only, whereas Bukkit also follows dotted paths into nested sections.
	 */
	protected Map<String, Object> values = new HashMap<String, Object>();

	public abstract void load(File file) throws IOException;

	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(values.get(key));
	}

	public int getInt(String key) {
		Object value = values.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String key) {
		Object value = values.get(key);
		return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
	}

	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}
}
