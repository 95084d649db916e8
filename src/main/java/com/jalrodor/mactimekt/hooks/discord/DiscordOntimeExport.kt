/*
 * Posts the saved ontime lines to a Discord webhook when one exists and its SAVING option is
 * enabled, and reports the result to an optional sender.
 */
package com.jalrodor.mactimekt.hooks.discord

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.utils.PlayerUtils
import org.bukkit.command.CommandSender

class DiscordOntimeExport {
    companion object {
        /**
         * Each line gets a trailing newline; empty content yields an empty message.
         */
        private fun generateMessage(): String {
            var message = ""
            for (line in MactimeKT.saving.getContent()) message += "$line\n"
            return message
        }

        fun sendDiscordMessage(plugin: MactimeKT, sender: CommandSender? = null) {
            if (plugin.webhook() == null || !plugin.configuration.isSpecificWebhookEnabled("SAVING")) {
                if (sender != null) PlayerUtils.sendError(sender, "Ontime export to Discord disabled!")
            } else {
                // The post runs later on an async task, so the "complete" reply is sent before the
                // webhook call happens.
                plugin.runTaskLater({ plugin.webhook?.logSaving(generateMessage()) }, async = true)
                if (sender != null) PlayerUtils.msg(sender, "Ontime export to Discord complete!")
            }
        }
    }
}
