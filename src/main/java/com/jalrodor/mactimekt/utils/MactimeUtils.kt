/*
 * Shows a misused sub-command's syntax and description as a usage hint, framed by formatted rule
 * lines for a player or by newlines on the console.
 */
package com.jalrodor.mactimekt.utils

import com.jalrodor.mactimekt.commands.manager.SubCommand
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class MactimeUtils {
    companion object {
        fun misusedCommand(sender: CommandSender, command: SubCommand) {
            // A player gets text with & formatting codes through PlayerUtils.t; any other sender
            // gets the same lines as plain console text without those codes.
            if (sender is Player) {
                PlayerUtils.t(sender, "&7&l&m                                             ")
                PlayerUtils.t(sender, " &e" + command.syntax())
                PlayerUtils.t(sender, "    &8&l» &e" + command.description())
                PlayerUtils.t(sender, "&7&l&m                                             ")
            } else {
                Utils.sendConsoleMessage("\n")
                Utils.sendConsoleMessage(" " + command.syntax())
                Utils.sendConsoleMessage("    » " + command.description())
                Utils.sendConsoleMessage("\n")
            }
        }
    }
}
