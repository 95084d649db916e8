/*
 * A subcommand gives its name for matching, its syntax, description and required permission, and
 * performs its action with the raw argument array.
 */
package com.jalrodor.mactimekt.commands.manager

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.utils.Perms
import org.bukkit.command.CommandSender

interface SubCommand {
    fun name(): String

    fun syntax(): String

    fun description(): String

    fun permission(): Perms

    fun perform(plugin: MactimeKT, sender: CommandSender, args: Array<out String>?)
}
