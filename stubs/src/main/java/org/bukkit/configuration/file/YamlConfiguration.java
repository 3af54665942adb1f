// Stand-in for the Bukkit server API (see README.md): only what afkTerminator calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	@Override
	public void load(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// Bad YAML throws SnakeYAML's unchecked error, not Bukkit's
			// InvalidConfigurationException.
			Map<String, Object> loaded = new Yaml().load(in);
			values = loaded == null ? new HashMap<String, Object>() : loaded;
		} finally {
			in.close();
		}
	}
}
