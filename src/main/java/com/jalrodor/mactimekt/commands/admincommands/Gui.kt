/*
 * Opens one of four ontime inventory menus for a player, picking the menu from the optional second
 * argument and the plugin's LuckPerms setup. Console senders are turned away first, since each
 * menu is opened for a Player. With no option, the LuckPerms group sorting setting chooses between
 * a group-sorted and a plain player list. "online" or "offline" opens a status-filtered view, and
 * any other word is passed on as a group name. Each menu is opened inside plugin.runTask rather
 * than directly in perform.
 */
package com.jalrodor.mactimekt.commands.admincommands

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.commands.manager.SubCommand
import com.jalrodor.mactimekt.configuration.Messages
import com.jalrodor.mactimekt.gui.menus.IndividualGroupOntimesGUI
import com.jalrodor.mactimekt.gui.menus.PlayerOntimesGUI
import com.jalrodor.mactimekt.gui.menus.SortedPlayersOntimeGUI
import com.jalrodor.mactimekt.gui.menus.StatusOntimesGUI
import com.jalrodor.mactimekt.utils.MactimeUtils
import com.jalrodor.mactimekt.utils.Perms
import com.jalrodor.mactimekt.utils.Utils
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class Gui : SubCommand {
    override fun name(): String {
        return "gui"
    }

    override fun syntax(): String {
        return "/mactime gui [groupname:online:offline]"
    }

    override fun description(): String {
        return "Admin GUI for looking at all player's ontimes"
    }

    override fun permission(): Perms {
        return Perms.COMMAND_GUI
    }

    override fun perform(
        plugin: MactimeKT,
        sender: CommandSender,
        args: Array<out String>?
    ) {
        // A safe cast yields null for console or other non-player senders, which get the
        // console-invalid message instead of a menu.
        val player: Player? = sender as? Player
        if (player == null) {
            Utils.sendConsoleMessage(Messages.commandOntimeConsoleInvalid)
            return
        }

        when {
            // args[0] holds the subcommand word itself, so a size of 1 means "/mactime gui" with
            // no option.
            args != null && args.size == 1 -> {
                // Group sorting needs both the config flag and a loaded LuckPerms hook; if either
                // is missing the plain player list is used.
                if (plugin.configuration.isSortByLuckPermGroup && plugin.luckPerms() != null) {
                    plugin.runTask {
                        SortedPlayersOntimeGUI.open(plugin, player)
                    }
                } else {
                    plugin.runTask {
                        PlayerOntimesGUI.open(plugin, player)
                    }
                }
            }

            args != null && args.size == 2 -> {
                when {
                    // The match ignores case, so "ONLINE" passes true and "Offline" passes false
                    // as the status filter.
                    args[1].equals("online", true) || args[1].equals("offline", true) -> {
                        plugin.runTask {
                            StatusOntimesGUI.open(plugin, player, args[1].equals("online", true))
                        }
                    }

                    // Any other word is treated as a group name, and this branch is only taken
                    // when LuckPerms is loaded.
                    plugin.luckPerms() != null -> {
                        plugin.runTask {
                            IndividualGroupOntimesGUI.open(plugin, player, args[1])
                        }
                    }
                }
            }

            else -> {
                // Reached for a null argument array or for three or more arguments.
                MactimeUtils.misusedCommand(player, this)
            }
        }
    }
}
