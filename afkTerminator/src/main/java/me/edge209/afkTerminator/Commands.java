package me.edge209.afkTerminator;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

//
// Handles command parsing.
// reacts to accepted commands and issues error messages on invalid syntax!
//
public class Commands {
	// === The CommandSender interface allows:
	// getServer() Server
	// getName() String
	// isOp() boolean
	// sendMessage(String msg) void
	// isPermissionSet(Permission perm or String name) boolean (not used)
	// hasPermission(Permission perm or String name) boolean

	public enum KEYWORDS {
		/**
		 * Each keyword matches any argument that starts with its input, ignoring case, so
		 * "reload", "rel" and "RELOADX" all give RELOAD. Values are tried in declaration order.
		 */
		ALL("ALL"), CONFIG("CON"), RELOAD("REL"), NA("N/A");
		private final String input;

		KEYWORDS(String input) { this.input = input;}
		public String input() { return input; }
	}

	private static AfkTerminator _plugin; //== reference to the plugin so we can reference it's objects
	
	// CONSTRUCTOR
	public Commands(AfkTerminator plugin)	{
		_plugin = plugin;
	}

	// ==Check if the command String matches any keywords
	public KEYWORDS checkKeyword(String s)
	{
		// This is a prefix match. For example, "configure" matches CONFIG because its first three
		// letters equal "CON". An argument shorter than every input returns NA.
		for (KEYWORDS k : KEYWORDS.values()) {
			if (s.length() >= k.input().length()){
				if (s.substring(0, k.input().length()).equalsIgnoreCase(k.input()))
					return k;
			}
		}
		LogFile.console(0, " Keyword "+s+" not found.  Length:"+s.length());
		return KEYWORDS.NA;
	}

	/**
	 * Always returns true so a caller can return it straight from onCommand, and the server then
	 * prints no usage text.
	 */
	public boolean noPermission(CommandSender sender) {
		sender.sendMessage(ChatColor.RED+" You do not have permission to run this command.");
		return true;
	}

	public enum SYNTAXERROR {
		TOOFEW, MISSINGTIME, UNKNOWNWORD, INVALIDDATA, SPECIAL
	}

	//
	//== Process Commands
	//
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		KEYWORDS parm1 = null;

		// Main afkTerminator commands
		if(commandLabel.equalsIgnoreCase("afkt")) {
			// A bare "afkt" prints the reload syntax and returns true, so the server's usage text
			// is not shown as well.
			if (args.length == 0){
				syntaxError(sender, SYNTAXERROR.TOOFEW, KEYWORDS.RELOAD, null);
				return true;
			}
			KEYWORDS Keyword = checkKeyword(args[0]); //== keyword: "reload"
			if (Keyword == KEYWORDS.NA) return false; // silently discard this command
			switch(Keyword) {
			default:break;
			case RELOAD:
				if (!AfkTerminator.permission.has(sender, "afkTerminator.admin")) return noPermission(sender);
				boolean reloadConfig = false;

				// "afkt reload" on its own reloads the config. An unrecognised second word reports
				// a syntax error, but the reload is still logged and reloadConfig stays false.
				if (args.length == 1) {
					reloadConfig = true;
				} else {
					parm1 = checkKeyword(args[1]);
					switch (parm1) {
					case ALL: reloadConfig = true;
					case CONFIG: reloadConfig = true;
					break;
					default: syntaxError(sender, SYNTAXERROR.UNKNOWNWORD, Keyword, args[1]);
					break;
					}
				}
				LogFile.write(3, "afkTerminator Reload initiated by "+sender.getName());
				if (reloadConfig) {
					_plugin.initConfig(AfkTerminator.dataFolder);
					// The AFK check task is cancelled and scheduled again after initConfig has
					// run. This relies on afkCheckTask being set whenever detection is enabled.
					if (AfkTerminator.afkMachineDetectEnable) {
						_plugin.getServer().getScheduler().cancelTask(AfkTerminator.afkCheckTask.getTaskId());
						_plugin.scheduleAfkTask();
						LogFile.console(1, "AFK Machine Detection Task Re-scheduled.");
					}
					sender.sendMessage("afkTerminator config.yml sucessfully reloaded.");
				}
				return true;
			}
		}
		return false;
	}

	//
	// == display syntax errors of command provided
	//
	public void syntaxError(CommandSender sender, SYNTAXERROR error, KEYWORDS command, String data)
	{
	    // The syntax line is printed only for RELOAD. A null command skips straight to the
	    // error-specific message.
	    if (command != null) {
		    switch (command) {
		    default: break;
		    case RELOAD:
		        sender.sendMessage(ChatColor.RED+"Syntax: 'afkt reload {[all/config]} '");
		        break;
		    }
	    }
	    // TOOFEW has no message of its own, so for it only the syntax line above is shown.
	    switch (error) {
	    default: break;
	    case MISSINGTIME:
	        sender.sendMessage(ChatColor.RED+"Time must be specified with any combination of: <dd>D <hh>H <mm>M");
	        break;
	    case UNKNOWNWORD: //data contains the offending word
	        sender.sendMessage(ChatColor.RED+"Sytnax error at '"+data+"'");
	        break;
	    case INVALIDDATA: // data contains string describing the data in question
	        sender.sendMessage(ChatColor.RED+"Invalid data provided: '"+data+"'");
	        break;
	    case SPECIAL:
	    	sender.sendMessage(ChatColor.RED+data);
	    	break;
	    }
	}

}
