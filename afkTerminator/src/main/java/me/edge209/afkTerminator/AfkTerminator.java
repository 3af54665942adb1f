/*
 * Plugin entry point. It loads settings into static fields, wires up the listener, detector,
 * punishment and command helpers, and starts a repeating task that runs the AFK machine check. In
 * onEnable, config is read first: LogFile.initialize reads logEnable, and the task period comes
 * from afkTime. Other classes read the static settings directly. The helper instances live in
 * static fields reached through the getters.
 */
package me.edge209.afkTerminator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class AfkTerminator extends JavaPlugin {

	public final Logger logger = Logger.getLogger("Minecraft");

	public static File dataFolder;

	public static File reportFolder;
	static String reportFolderName;

	File configFile;
	FileConfiguration config; 

	public static boolean afkMachineDetectEnable = true;
	public static int afkTime;
	/**
	 * Default kept when the configured value is not positive.
	 */
	static int afkMachineEventCount = 1000;
	static int afkMachineLocationCount = 3;
	/**
	 * Stays null if the configured name matches no label.
	 */
	public AfkDetectData.PUNISHMENT punishment;

	public static boolean logEnable = true;
	public static int logLevel = 3;
	public static int consoleLevel = 3;

	public static String commandPenalty;

	public static boolean blockAutoLoginEnable;
	public static int autoLoginMinTime;
	public static int autoLoginMaxAttempts;
	public static double minTimeMultiplier;
	public static String autoLoginBlockMsg;
	public static String maxAttemptsCommand;

	public static boolean detectFishing;
	public static boolean detectInteraction;
	public static boolean detectProjectile;

	public static Permission permission;
	public static BukkitTask afkCheckTask;

	private static PlayerEventListener _playereventlistener;
	private static AfkDetect _afkDetect;
	private static AfkKillDestroy _afkKillDestroy;
	private static Commands _commands;

	@Override
	public void onDisable() {

		PluginDescriptionFile pdfFile = this.getDescription();

		logger.info("[" + pdfFile.getName() + "] version: " + pdfFile.getVersion() + " DISABLED. ");

	}

	@Override
	public void onEnable() {

		// createDataDirectory logs through LogFile.console, which needs only consoleLevel, so it
		// works before LogFile.initialize.
		createDataDirectory(getDataFolder());
		dataFolder = getDataFolder();
		initConfig(dataFolder);
		// The report folder is created only when a name is configured.
		if (reportFolderName != null) {
			reportFolder = new File(dataFolder + File.separator + reportFolderName);
			createDataDirectory(reportFolder);
		}
		
		LogFile.initialize(dataFolder, "AfkTerminatorLog.txt", "AfkTerminator");
		
		this.set_playereventlistener(new PlayerEventListener(this));
		this.getServer().getPluginManager().registerEvents(_playereventlistener, this);    

		this.set_afkDetect(new AfkDetect(this));
		this.set_afkKillDestroy(new AfkKillDestroy(this));
		this.set_commands(new Commands(this));
		// Looks up the Vault Permission provider registered with the server's services manager.
		permission = this.getServer().getServicesManager().getRegistration(Permission.class).getProvider();
		
		if (afkMachineDetectEnable) {
			scheduleAfkTask();
			LogFile.console(1, "[AfkTerminator] AFK Machine Detection Enabled.");
		}
	}

	public void scheduleAfkTask() {
		// A tick is 50 ms, so minutes become ticks via millis / 50. afkTime 5 gives 300000 / 50 =
		// 6000 ticks, used for both the first delay and the period.
		afkCheckTask = this.getServer().getScheduler().runTaskTimer(this, new Runnable() {
			public void run() {
				checkAFK();
			}
		}, TimeUnit.MINUTES.toMillis(afkTime) / 50, TimeUnit.MINUTES.toMillis(afkTime) / 50);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		return get_commands().onCommand(sender, cmd, commandLabel, args);
	}

	private void set_playereventlistener(PlayerEventListener playerEventListener) {
		_playereventlistener = playerEventListener;

	}

	/**
	 * Copies the bundled default config if none exists. Most settings are then read through
	 * getConfig() after reloadConfig, while the two counts are read from the separately loaded
	 * config object; both come from the same file.
	 */
	public void initConfig(File dataFolder) {

		configFile = new File(dataFolder, "config.yml");

		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();

			copy(getResource("config.yml"), configFile);
		}

		config = new YamlConfiguration();
		try {
			config.load(configFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.reloadConfig();

		afkMachineDetectEnable = this.getConfig().getBoolean("afkMachineDetectEnable");
		logEnable = this.getConfig().getBoolean("logEnable");
		logLevel = this.getConfig().getInt("logLevel");
		consoleLevel = this.getConfig().getInt("consoleLevel");
		afkTime = this.getConfig().getInt("afkTime"); 
		reportFolderName = this.getConfig().getString("reportFolderName");
		commandPenalty = this.getConfig().getString("commandPenalty");
		blockAutoLoginEnable = this.getConfig().getBoolean("blockAutoLoginEnable");
		autoLoginMinTime = this.getConfig().getInt("autoLoginMinTime");
		autoLoginMaxAttempts = this.getConfig().getInt("autoLoginMaxAttempts");
		minTimeMultiplier = this.getConfig().getDouble("minTimeMultiplier");
		autoLoginBlockMsg = this.getConfig().getString("autoLoginBlockMsg");
		maxAttemptsCommand = this.getConfig().getString("maxAttemptsCommand");
		detectFishing = this.getConfig().getBoolean("detectFishing");
		detectInteraction = this.getConfig().getBoolean("detectInteraction");
		detectProjectile = this.getConfig().getBoolean("detectProjectile");

		// getInt yields 0 for a missing key, so only a positive value replaces the default.
		if (config.getInt("afkMachineEventCount") > 0) {
			afkMachineEventCount = config.getInt("afkMachineEventCount");
		}
		
		if (config.getInt("afkMachineLocationCount") > 0) {
			afkMachineLocationCount = config.getInt("afkMachineLocationCount");
		}

		String p = this.getConfig().getString("punishment");
		// Matching ignores case, so "lava" selects LAVA; with no match the previous value stays.
		for (AfkDetectData.PUNISHMENT method : AfkDetectData.PUNISHMENT.values()) {
			if (p.equalsIgnoreCase(method.label()))
				punishment = method;
		}
		
	}

	/**
	 * Streams the bundled resource into the file in 1 KB chunks; read returns -1 at end of stream,
	 * which ends the loop.
	 */
	public void copy(InputStream in, File file) {
		if (in == null) {
			logger.info("[afkTerminator] {afkTerminator.Copy} Invalid 'yml' source specified for " + file.getName());
			return;
		}
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * An existing file is deleted first, so the result is an empty file.
	 */
	public static void createFile(File file) {
		if (file.exists())
			file.delete();
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Returns true when the directory already exists or was created.
	 */
	private boolean createDataDirectory(File file) {
		if(!file.isDirectory()) {
			LogFile.console(1,"[" + getName() + "] Creating directory: " + file.toString());
			if(!file.mkdirs()) { 
				LogFile.console(3,"[" + getName() + "] ERROR when trying to create directory: " + file.toString());
				return false; 
			}
		} 
		return true;
	}

	/**
	 * Run by the repeating task started in scheduleAfkTask.
	 */
	public void checkAFK() {

		get_afkDetect().checkAFKMachine();

	}

	public AfkDetect get_afkDetect() {
		return _afkDetect;
	}

	public AfkKillDestroy get_afkKillDestroy() {
		return _afkKillDestroy;
	}

	public Commands get_commands() {
		return _commands;
	}
	
	public void set_afkDetect(AfkDetect _afkDetect) {
		AfkTerminator._afkDetect = _afkDetect;
	}

	public void set_afkKillDestroy(AfkKillDestroy _afkKillDestroy) {
		AfkTerminator._afkKillDestroy = _afkKillDestroy;
	}

	public void set_commands(Commands _commands) {
		AfkTerminator._commands = _commands;
	}

}
