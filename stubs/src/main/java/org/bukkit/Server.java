// Stand-in for the Bukkit server (see README.md): only what afkTerminator calls, plus a console
// server that loads plugins/*.jar and turns console lines into player events, ticks and commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A concrete class in this stub, where Bukkit's Server is an interface. login, move, tick and
 * handle serve only the tests and the console.
 */
public class Server {
	public final PrintStream out;
	private final File pluginFolder;
	private final World world;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final CommandSender console = new CommandSender() {
		public String getName() { return "CONSOLE"; }
		public void sendMessage(String message) { out.println(message); }
		public boolean hasPermission(String permission) { return true; }
	};

	public Server(File folder, PrintStream out) {
		this.out = out;
		this.pluginFolder = new File(folder, "plugins");
		this.world = new World("world", out);
		// The part Vault plays on a real server.
		servicesManager.register(Permission.class, new Permission());
	}

	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public ServicesManager getServicesManager() { return servicesManager; }
	public CommandSender getConsoleSender() { return console; }

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[players.size()]);
	}

	/**
	 * Matches the exact name in any case. Bukkit's getPlayer also matches a leading part of a
	 * name.
	 */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	/** Loads a plugin jar (or classes folder) holding plugin.yml, and enables it. */
	public JavaPlugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		InputStream in = loader.findResource("plugin.yml").openStream();
		PluginDescriptionFile description = new PluginDescriptionFile(in);
		in.close();
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginFolder, description.getName()), loader);
		plugins.add(plugin);
		out.println("Enabling " + description.getName() + " v" + description.getVersion());
		plugin.onEnable();
		return plugin;
	}

	public void start() throws Exception {
		pluginFolder.mkdirs();
		File[] files = pluginFolder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (file.getName().endsWith(".jar"))
				loadPlugin(file);
		}
		out.println("Done: " + plugins.size() + " plugin(s) enabled");
	}

	public void stop() {
		for (JavaPlugin plugin : plugins)
			plugin.onDisable();
	}

	/** A command of a plugin's plugin.yml goes to its onCommand; false gives the sender the usage line. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		for (JavaPlugin plugin : plugins) {
			Map<String, Object> command = plugin.getDescription().getCommands().get(words[0].toLowerCase());
			if (command != null) {
				if (!plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length)))
					sender.sendMessage(String.valueOf(command.get("usage")));
				return true;
			}
		}
		// A line no plugin claims is only printed as run, and false is returned. A real server
		// would run its own commands, such as ban.
		out.println(sender.getName() + " ran /" + commandLine.trim());
		return false;
	}

	public Player login(String name) {
		Player player = new Player(this, name, new Location(world, 0.5, 64, 0.5, 0));
		PlayerLoginEvent event = new PlayerLoginEvent(player);
		// Only PlayerLoginEvent is fired, whereas Bukkit follows an allowed login with
		// PlayerJoinEvent.
		pluginManager.callEvent(event);
		if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
			out.println(name + " was refused: " + event.getKickMessage());
			return null;
		}
		players.put(name.toLowerCase(), player);
		out.println(name + " joined");
		return player;
	}

	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player.getName().toLowerCase());
		out.println(player.getName() + " left");
	}

	public void move(Player player, double x, double y, double z, float yaw) {
		Location to = new Location(world, x, y, z, yaw);
		pluginManager.callEvent(new PlayerMoveEvent(player, player.getLocation(), to));
		// The new location is set whatever listeners did with the event, unlike Bukkit, where a
		// cancelled move keeps the player back.
		player.setLocation(to);
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++)
			scheduler.tick();
	}

	private Player online(String name) {
		Player player = getPlayer(name);
		if (player == null)
			throw new IllegalArgumentException(name + " is not online");
		return player;
	}

	/** One console line. */
	public void handle(String line) {
		String[] words = line.trim().split(" +");
		String command = words[0].toLowerCase();
		if (command.equals("login")) {
			login(words[1]);
		} else if (command.equals("quit")) {
			quit(online(words[1]));
		} else if (command.equals("move")) {
			Player player = online(words[1]);
			float yaw = words.length > 5 ? Float.parseFloat(words[5]) : player.getLocation().getYaw();
			move(player, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), yaw);
		} else if (command.equals("ride") || command.equals("dismount")) {
			online(words[1]).setInsideVehicle(command.equals("ride"));
		} else if (command.equals("interact")) {
			pluginManager.callEvent(new PlayerInteractEvent(online(words[1])));
		} else if (command.equals("fish")) {
			pluginManager.callEvent(new PlayerFishEvent(online(words[1]), PlayerFishEvent.State.FISHING));
		} else if (command.equals("shoot")) {
			pluginManager.callEvent(new EntityDamageByEntityEvent(new Arrow(), online(words[1])));
		} else if (command.equals("die")) {
			online(words[1]).setHealth(0);
		} else if (command.equals("block")) {
			Location location = new Location(world, Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), 0);
			if (words.length > 4)
				location.getBlock().setType(Material.valueOf(words[4].toUpperCase()));
			else
				out.println("block " + words[1] + " " + words[2] + " " + words[3] + " is " + location.getBlock().getType());
		} else if (command.equals("op")) {
			online(words[1]).setOp(true);
		} else if (command.equals("as")) {
			dispatchCommand(online(words[1]), line.trim().split(" +", 3)[2]);
		} else if (command.equals("tick")) {
			tick(Integer.parseInt(words[1]));
		} else {
			dispatchCommand(console, line);
		}
	}

	/** Started in a folder holding plugins/: enables each plugin jar there, then reads console lines until stop. */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%n");
		Server server = new Server(new File("."), System.out);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equalsIgnoreCase("stop")) {
			if (line.trim().isEmpty())
				continue;
			try {
				server.handle(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		server.stop();
	}
}
