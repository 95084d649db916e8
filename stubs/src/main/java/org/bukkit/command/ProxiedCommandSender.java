// Stand-in for the Bukkit API (org.bukkit.command.ProxiedCommandSender), which adventure-platform-bukkit checks for.
package org.bukkit.command;

public interface ProxiedCommandSender extends CommandSender {
    CommandSender getCallee();
}
