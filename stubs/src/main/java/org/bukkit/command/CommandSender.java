// Stand-in for the Bukkit server API (see README.md): only what afkTerminator calls.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String permission);
}
