// Stand-in for Vault's permission service (see README.md): answers from the sender's own permissions.
package net.milkbowl.vault.permission;

import org.bukkit.command.CommandSender;

public class Permission {
	public boolean has(CommandSender sender, String permission) {
		return sender.hasPermission(permission);
	}
}
