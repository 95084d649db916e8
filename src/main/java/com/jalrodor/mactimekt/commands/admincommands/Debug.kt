/*
 * Declares a subcommand reached as "/mactime test", gated by the general admin permission and
 * exposing the name, syntax and description accessors that the SubCommand interface requires.
 */
package com.jalrodor.mactimekt.commands.admincommands

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.commands.manager.SubCommand
import com.jalrodor.mactimekt.utils.Perms
import org.bukkit.command.CommandSender

class Debug : SubCommand {
    override fun name(): String {
        return "test"
    }

    override fun syntax(): String {
        return "/mactime test"
    }

    override fun description(): String {
        return "testing command"
    }

    override fun permission(): Perms {
        // Unlike the other subcommands here, this uses the broad admin node rather than a
        // command-specific permission.
        return Perms.ADMIN_PERM
    }

    override fun perform(plugin: MactimeKT, sender: CommandSender, args: Array<out String>?) {
        TODO("To be implemented")
    }
}
