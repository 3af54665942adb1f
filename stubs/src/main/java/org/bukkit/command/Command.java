// Stand-in for the Bukkit server API (see README.md): only what afkTerminator calls.
package org.bukkit.command;

/**
 * Empty here; Bukkit's Command is abstract and carries name, aliases and usage.
 */
public class Command {
}
