// Stand-in for the Bukkit server API (see README.md): only what afkTerminator calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> values;

	public PluginDescriptionFile(InputStream in) {
		values = new Yaml().load(in);
	}

	/**
	 * A missing key gives the text "null" here; Bukkit rejects such a description.
	 */
	public String getName() { return String.valueOf(values.get("name")); }
	public String getVersion() { return String.valueOf(values.get("version")); }
	public String getMain() { return String.valueOf(values.get("main")); }

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		Object commands = values.get("commands");
		return commands == null ? new HashMap<String, Map<String, Object>>() : (Map<String, Map<String, Object>>) commands;
	}
}
