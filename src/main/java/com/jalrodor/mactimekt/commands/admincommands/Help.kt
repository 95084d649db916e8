/*
 * Answers "/mactime help" by handing the sender and plugin to PlayerUtils.help, which builds the
 * help output.
 */
package com.jalrodor.mactimekt.commands.admincommands

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.commands.manager.SubCommand
import com.jalrodor.mactimekt.utils.Perms
import com.jalrodor.mactimekt.utils.PlayerUtils
import org.bukkit.command.CommandSender

/** Manages help command
 **/
class Help : SubCommand {
    override fun name(): String {
        return "help"
    }

    override fun syntax(): String {
        return "/mactime help"
    }

    override fun description(): String {
        return "Help Command"
    }

    override fun permission(): Perms {
        return Perms.COMMAND_HELP
    }

    override fun perform(
        plugin: MactimeKT,
        sender: CommandSender,
        args: Array<out String>?
    ) {
        // The raw sender is passed on without a Player cast, so console senders reach the help
        // call as well.
        PlayerUtils.help(sender, plugin)
    }
}
