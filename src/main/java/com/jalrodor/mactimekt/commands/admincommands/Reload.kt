/*
 * Reloads the configuration file, the messages file, or both, and then brings the plugin's runtime
 * hooks into line with the new settings. For a config reload, the SQL flag is read before
 * reloading so that storage is only rebuilt when that setting changes. The check helpers compare
 * settings with loaded integrations. When LuckPerms or EssentialsX is absent, they turn off the
 * features that need it and write the corrected values back with saveConfig. The webhook is
 * created or dropped to match the enabled flag. The checks must run after configuration.reload,
 * because they read the freshly loaded values.
 */
package com.jalrodor.mactimekt.commands.admincommands

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.commands.manager.SubCommand
import com.jalrodor.mactimekt.configuration.Messages
import com.jalrodor.mactimekt.hooks.discord.Webhook
import com.jalrodor.mactimekt.utils.MactimeUtils
import com.jalrodor.mactimekt.utils.Perms
import com.jalrodor.mactimekt.utils.PlayerUtils
import org.bukkit.command.CommandSender

class Reload : SubCommand {
    override fun name(): String {
        return "reload"
    }

    override fun syntax(): String {
        return "/mactime reload [config:messages]"
    }

    override fun description(): String {
        return "Reloads the config and/or messages file"
    }

    override fun permission(): Perms {
        return Perms.COMMAND_RELOAD
    }

    override fun perform(
        plugin: MactimeKT,
        sender: CommandSender,
        args: Array<out String>?
    ) {
        when {
            args != null && args.size == 2 -> {
                when {
                    args[1].equals("config", true) -> {
                        // Captured before reload; checkSQL compares it with the new value to
                        // decide whether storage must be reloaded.
                        val sql = plugin.configuration.isSqlEnabled
                        plugin.configuration.reload()
                        checkSQL(sql, plugin)
                        checkLuckperms(plugin, sender)
                        checkEssentials(plugin, sender)
                        checkWebhook(plugin)
                        PlayerUtils.msg(sender, Messages.commandReloadConfig)
                    }

                    args[1].equals("messages", true) -> {
                        plugin.messages.reload()
                        PlayerUtils.msg(sender, Messages.commandReloadMessages)
                    }

                    else -> MactimeUtils.misusedCommand(sender, this)
                }
            }

            else -> {
                // Covers "/mactime reload" with no option, and also any argument count other than
                // 2.
                val sql = plugin.configuration.isSqlEnabled
                plugin.configuration.reload()
                plugin.messages.reload()
                checkSQL(sql, plugin)
                checkLuckperms(plugin, sender)
                checkEssentials(plugin, sender)
                checkWebhook(plugin)
                // Reloads a second time after the checks, which may have written corrected values
                // through plugin.config and saveConfig.
                plugin.configuration.reload()
                PlayerUtils.msg(sender, Messages.commandReloadAll)
            }
        }
    }

    private fun checkLuckperms(plugin: MactimeKT, sender: CommandSender) {
        // Triggers when either group-based feature is configured, whether GUI sorting or the GROUP
        // saving order, while LuckPerms is not loaded.
        if (plugin.luckPerms() == null &&
            (plugin.configuration.isSortByLuckPermGroup || plugin.configuration.ontimeSavingOrder == "GROUP")
        ) {
            PlayerUtils.sendError(sender, "You need Luckperms installed to sort via groups!")
            // Both settings are reset together so that no group-dependent option stays on without
            // LuckPerms.
            plugin.config["gui.sort-by-luckperm-group"] = false
            plugin.config["ontime-saving.order"] = "Descending"
            plugin.saveConfig()
        }
    }

    private fun checkSQL(sql: Boolean, plugin: MactimeKT) {
        // Storage is only rebuilt when the SQL toggle flipped; e.g. true before and true after
        // leaves storage as it was.
        if (plugin.configuration.isSqlEnabled != sql) {
            plugin.loadStorage()
        }
    }

    private fun checkEssentials(plugin: MactimeKT, sender: CommandSender) {
        // AFK tracking depends on the EssentialsX hook, so the setting is switched off and saved
        // when that hook is null.
        if (plugin.configuration.isAFKCheckerEnabled && plugin.ess() == null) {
            PlayerUtils.sendError(sender, "You need EssentialsX installed to enable AFK time tracking!")
            plugin.config["afkchecker.enabled"] = false
            plugin.saveConfig()
        }
    }

    private fun checkWebhook(plugin: MactimeKT) {
        when {
            // Only the mismatched states act; when the flag and the presence of a webhook already
            // agree, the existing instance is kept.
            plugin.configuration.isWebhookEnabled && plugin.webhook() == null -> {
                plugin.webhook = Webhook(plugin)
            }

            !plugin.configuration.isWebhookEnabled && plugin.webhook() != null -> {
                plugin.webhook = null
            }
        }
    }
}
