/*
 * Sends stored ontime data to a Discord webhook, either for every known player or for one named
 * player. Before any work, both a live webhook object and the PRINT-specific webhook setting are
 * required. The "all" form spreads the exports over time with plugin.runTaskLater and schedules
 * the success message for after the last one. The "player" form resolves the username to a UUID
 * through the storage handler and exports through plugin.runTask. Player names and data are read
 * from plugin.storage inside the scheduled tasks, not when the command is typed.
 */
package com.jalrodor.mactimekt.commands.admincommands

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.commands.manager.SubCommand
import com.jalrodor.mactimekt.utils.MactimeUtils
import com.jalrodor.mactimekt.utils.Perms
import com.jalrodor.mactimekt.utils.PlayerUtils
import org.bukkit.command.CommandSender

/** Manages printing out ontimes to discord command
 * */
class PrintOntimes : SubCommand {
    override fun name(): String {
        return "export"
    }

    override fun syntax(): String {
        return "/mactime export <all:player> [username]"
    }

    override fun description(): String {
        return "Exports ontime data to a discord channel"
    }

    override fun permission(): Perms {
        return Perms.COMMAND_EXPORT
    }

    override fun perform(
        plugin: MactimeKT,
        sender: CommandSender,
        args: Array<out String>?
    ) {
        // A webhook object alone is not enough; the PRINT feature must also be enabled in config,
        // otherwise nothing is scheduled.
        if (plugin.webhook() == null || !plugin.configuration.isSpecificWebhookEnabled("PRINT")) {
            PlayerUtils.msg(sender, "Error: This feature is disabled!")
            return
        }

        when {
            args != null && args.size == 2 && args[1].equals("all", true) -> {
                val uuids = plugin.storage.storageHandler.allUUIDs
                // each player's export is scheduled 10 ticks after the previous one
                uuids.forEachIndexed { index, uuid ->
                    plugin.runTaskLater({
                        // Players without loaded data are skipped, but their 10-tick slot still
                        // passes, so the timing of later exports is unchanged.
                        if (!plugin.storage.hasPlayerData(uuid)) {
                            return@runTaskLater
                        }
                        // The safe call covers the webhook being cleared, for example by a reload,
                        // between scheduling and running.
                        plugin.webhook()?.logPrint(
                            plugin.storage.storageHandler.getName(uuid)!!,
                            plugin.storage.getPlayerData(uuid)
                        )
                    }, index * 10L, true)
                }
                PlayerUtils.msg(sender, "Exporting ontimes to discord...")
                // The delay equals the slot count: with 3 UUIDs, exports run at ticks 0, 10 and
                // 20, and this message is sent at tick 30.
                plugin.runTaskLater(
                    {
                        PlayerUtils.msg(sender, "Successfully exported ontime data to discord!")
                    }, uuids.size * 10L
                )
            }

            args != null && args.size == 3 && args[1].equals("player", true) -> {
                // A username that maps to no UUID ends the command here, before any task is
                // scheduled.
                val uuid = plugin.storage.storageHandler.getUUID(args[2]) ?: return
                plugin.runTask(true) {
                    plugin.webhook()?.logPrint(
                        plugin.storage.storageHandler.getName(uuid)!!,
                        plugin.storage.getPlayerData(uuid)
                    )
                }
                // Sent right after the export is scheduled, so it is shown before the webhook task
                // has run.
                PlayerUtils.msg(sender, "Successfully exported ontime data to discord!")
            }

            else -> MactimeUtils.misusedCommand(sender, this)
        }
    }
}
