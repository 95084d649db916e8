/*
 * Handles the plugin's admin command and its tab completion. At construction it fills a shared
 * list of subcommands, adding the GUI one only when the server version check passes. onCommand
 * checks the admin permission, then matches the first argument against that list and hands off to
 * the matching subcommand's perform. With no arguments, it builds a coloured info banner from the
 * configuration, storage and any enabled integrations. onTabComplete suggests values based on how
 * many arguments have been typed and what the earlier ones are.
 */
package com.jalrodor.mactimekt.commands.manager

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.commands.admincommands.Gui
import com.jalrodor.mactimekt.commands.admincommands.Help
import com.jalrodor.mactimekt.commands.admincommands.PrintOntimes
import com.jalrodor.mactimekt.commands.admincommands.Reload
import com.jalrodor.mactimekt.commands.admincommands.Reset
import com.jalrodor.mactimekt.configuration.Messages
import com.jalrodor.mactimekt.utils.Perms
import com.jalrodor.mactimekt.utils.PlayerUtils
import java.time.LocalDateTime
import me.clip.placeholderapi.PlaceholderAPIPlugin
import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player

class CommandManager(private var plugin: MactimeKT) : CommandExecutor, TabCompleter {

    companion object {
        /**
         * This list lives in the companion object, so every instance shares it, and each init
         * appends to it.
         */
        var subcommands: MutableList<SubCommand> = ArrayList()
    }

    init{
        val serverVersion: Boolean = plugin.getServerVersion()

        if (serverVersion){
            //Logic to disable GUI if the version is too old.
            subcommands.add(Gui())
        } else {
            // Only the part of the Bukkit version before the first dash is shown, such as "1.20.4"
            // from "1.20.4-R0.1-SNAPSHOT".
            plugin.logger.warning("WARNING: Your server version (${Bukkit.getBukkitVersion().split("-")[0]}) is under 1.21.0")
            plugin.logger.warning("Due to differences in how inventories are handled in older versions,")
            plugin.logger.warning("the GUI functionality will be disabled. All other features should work as normal.")
        }

        // These subcommands are added whatever the version check returned.
        subcommands.add(Reset())
        subcommands.add(PrintOntimes())
        subcommands.add(Reload())
        subcommands.add(Help())
    }

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>?): Boolean {
        if (sender.hasPermission(Perms.ADMIN_PERM.node)) {
            if (args!!.isNotEmpty()) {
                // The first argument is matched case-insensitively against each name in list
                // order, and the first match that the sender may run wins.
                for (a in subcommands) {
                    if (args[0].equals(a.name(), ignoreCase = true)) {
                        // A player also needs the subcommand's own permission. The console needs
                        // no further check, and any other sender type never gets past here.
                        if (((sender is Player && PlayerUtils.hasPerm(sender,  a.permission()))) || sender is ConsoleCommandSender) {
                            a.perform(plugin, sender, args)
                            return true
                        }
                    }
                }
                // This runs when nothing matched or the sender lacked the subcommand permission.
                PlayerUtils.help(sender, plugin)

            } else {
                // A bare command with no arguments prints the info banner instead of dispatching.
                plugin.runTask(true) {
                    val msg: String = mactimeMessage()
                    PlayerUtils.msgNoPrefix(sender, msg)
                }
            }
        } else {
            // Senders that are not players get no reply.
            if (sender is Player) {
                PlayerUtils.t(sender, Messages.noPermission)
            }
        }
        // This always returns true, so Bukkit never prints the command's usage text.
        return true
    }

    override fun onTabComplete(sender: CommandSender, command: Command, label: String, args: Array<out String>?): MutableList<String>? {
        if (sender !is Player) return null
        if (args != null && args.size == 1) {
            // This offers only the subcommands the player may use whose names contain the typed
            // text, so "re" offers both "reset" and "reload".
            return subcommands
                .filter { subCommand: SubCommand -> PlayerUtils.hasPerm(sender, subCommand.permission()) && subCommand.name().contains(args[0], ignoreCase = true)}.map { obj: SubCommand -> obj.name() }.toMutableList()
        } else if (args != null && args.size == 2) {
            when (args[0].lowercase()) {
                "export" -> {
                    return f(mutableListOf("all", "player"), args[1])
                }

                "reload" -> return mutableListOf("config", "messages")

                "gui" -> {
                    // The configured whitelisted groups and "other" are offered only when
                    // LuckPerms is present. "online" and "offline" are always offered.
                    var groups: MutableList<String> = if (plugin.luckPerms() != null) plugin.configuration.whitelistedGroups else ArrayList()
                    if (plugin.luckPerms() != null){
                        groups.add("other")
                    }

                    groups.add("online")
                    groups.add("offline")

                    return f(groups, args[1])
                }

                "reset" -> {

                    val groups: MutableList<String> = ArrayList()
                    groups.add("player")
                    if (plugin.luckPerms() != null){
                        groups.add("group")
                    }
                    return f(groups, args[1])
                }
            }
        } else if (args != null && args.size == 3 && args[0].equals("reset", ignoreCase = true) && PlayerUtils.hasPerm(
                sender,
                Perms.COMMAND_RESET
            )
        ) {
            if (args[1].equals("player", ignoreCase = true)) {
                val names: MutableList<String> = plugin.storage.storageHandler.allNames
                // With wildcardReset set to "all", "*" is put first among the stored player names.
                if (plugin.configuration.wildcardReset.equals("all", ignoreCase = true)) {
                    names.add(0, "*")
                }

                return f(names, args[2])
            } else if (args[1].equals("group", ignoreCase = true)) {
                val groups = plugin.configuration.whitelistedGroups
                groups.add("other")
                return f(groups, args[2])
            }
        } else if (args != null && args.size == 3 && args[0].equals("export", ignoreCase = true) && PlayerUtils.hasPerm(
                sender,
                Perms.COMMAND_EXPORT
            ) && args[1].equals("player", ignoreCase = true)
        ) {
            return f(plugin.storage.storageHandler.allNames, args[2])
        }
        // Argument shapes not handled above get an empty list, so nothing is suggested.
        return ArrayList<String>()
    }

    private fun mactimeMessage(): String {
        val divider = "&7&l&m                                             "
        // LocalDateTime.parse expects ISO-8601 text such as "2024-03-01T14:05:00" and throws on
        // anything else.
        val time = LocalDateTime.parse(plugin.configuration.start)

        // Main Message Construction
        val version = "v${plugin.getDescription().version}"
        val status = plugin.versionStatus()
        // Any status other than "current" or "dev" is shown as outdated.
        val versionPrefixed = when (status) {
            "current" -> "&a${version} (Latest)"
            "dev" -> "&6${version} (Dev)"
            else -> "&c${version} (Outdated)"
        }

        val storage = plugin.storage.storageHandler
        // This gives tracked count over every player the server has seen, for example "12/40".
        val tracked = "${storage.getTotalTracked()}/${plugin.server.offlinePlayers.size}"
        val stored = storage.type().value
        val lines = StringBuilder()
            .appendLine(divider)
            .appendLine("&7| &e☀ &e&lMacTime ${versionPrefixed}")
            .appendLine("&7| &fCurrently tracking &e${tracked} &fPlayers")
            .appendLine("&7| &fRecording Ontime since: &e${time.monthValue}/${time.dayOfMonth}/${time.year} at ${to24(time)} EST")
            .appendLine("&7| &fStorage Type: &e${stored}")
            .append(getIntegrationLines())
            .appendLine("&7| &fMade by &eExampleDev")
            .appendLine(divider)
            .toString()

        return lines
    }

    private fun getIntegrationLines(): String {
        val builder = StringBuilder()

        // A version line is added for each of PlaceholderAPI, Essentials and LuckPerms that is
        // present, and the result is empty if none are.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            val version = PlaceholderAPIPlugin.getInstance().description.version
            builder.appendLine("&7| &fPlaceholderAPI Version: &e$version")
        }

        plugin.ess()?.let { ess ->
            val version = ess.description.version
            builder.appendLine("&7| &fEssentials Version: &e$version")
        }

        plugin.luckPerms()?.let { luckPerms ->
            val version = luckPerms.pluginMetadata.version
            builder.appendLine("&7| &fLuckPerms Version: &e$version")
        }

        return builder.toString()
    }

    /**
     * Each part is zero-padded to two digits, so 9:05:07 becomes "09:05:07".
     */
    private fun to24(time: LocalDateTime): String {
        val hour = time.hour
        val minute = time.minute
        val second = time.second

        // Pad with leading zeros if needed
        val hourStr = if (hour < 10) "0$hour" else hour.toString()
        val minuteStr = if (minute < 10) "0$minute" else minute.toString()
        val secondStr = if (second < 10) "0$second" else second.toString()

        return "$hourStr:$minuteStr:$secondStr"
    }

    /**
     * This keeps the options that contain arg, ignoring case. An empty arg keeps every option, and
     * "pl" keeps "player" but not "all".
     */
    private fun f(names: List<String>, arg: String): MutableList<String>{
        return names.filter { it.contains(arg, ignoreCase = true)
        }.toMutableList()
    }

}
