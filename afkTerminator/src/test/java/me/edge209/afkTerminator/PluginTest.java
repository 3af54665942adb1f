/*
 * Gives each test a fresh server and plugin. JUnit runs startServer before a subclass's own
 * @Before methods, and all console and player output of the server collects in out for output() to
 * search.
 */
package me.edge209.afkTerminator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Starts the plugin on the stand-in server, in a new server folder for each test. */
public abstract class PluginTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected ByteArrayOutputStream out = new ByteArrayOutputStream();
	protected Server server;
	protected AfkTerminator plugin;

	@Before
	public void startServer() throws Exception {
		server = new Server(folder.getRoot(), new PrintStream(out, true));
		// Loads from the compiled classes folder, which must hold plugin.yml.
		plugin = (AfkTerminator) server.loadPlugin(new File("target/classes"));
	}

	protected String output() {
		return out.toString();
	}

	protected String read(String fileName) throws IOException {
		File file = new File(AfkTerminator.dataFolder, fileName);
		// A file not yet written reads as empty.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}

	protected AfkDetect detect() {
		return plugin.get_afkDetect();
	}
}
