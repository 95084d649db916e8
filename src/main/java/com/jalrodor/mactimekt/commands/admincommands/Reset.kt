/*
 * Implements the admin reset subcommand, which clears stored ontime for one player, every member
 * of one group, or everyone, behind a two-step confirmation. A first run stores a pending key (the
 * wildcard "*", the player's UUID string or the group name) and schedules an expiry task after the
 * configured delay. A second run of the same command while that key is still pending performs the
 * reset. Players and the console keep separate pending collections, and `perform` must run before
 * any handler because it sets the plugin reference they and the delayed tasks read.
 */
package com.jalrodor.mactimekt.commands.admincommands

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.commands.manager.SubCommand
import com.jalrodor.mactimekt.configuration.Messages
import com.jalrodor.mactimekt.utils.MactimeUtils
import com.jalrodor.mactimekt.utils.Perms
import com.jalrodor.mactimekt.utils.PlayerUtils
import com.jalrodor.mactimekt.utils.StringUtils
import com.jalrodor.mactimekt.utils.Utils
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID

class Reset : SubCommand {
    /**
     * Assigned again on every `perform` call. Reading it before the first call throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var plugin: MactimeKT
    override fun name(): String {
        return "reset"
    }

    override fun syntax(): String {
        return "/mactime reset <player:group> <username:group>"
    }

    override fun description(): String {
        return "Resets ontime for one or more players"
    }

    override fun permission(): Perms {
        return Perms.COMMAND_RESET
    }

    /**
     * Takes exactly three arguments: `args[1]` is the mode, "player" or "group" in any case, and
     * `args[2]` is the target or "*". `args[0]` is never read. For example, "reset group *"
     * reaches the same wildcard path as "reset player *".
     */
    override fun perform(plugin: MactimeKT, sender: CommandSender, args: Array<out String>?) {
        this.plugin = plugin
        if (args == null || args.size != 3) {
            MactimeUtils.misusedCommand(sender, this)
            return
        }
        if (args[1].equals("player", ignoreCase = true)) {
            // A "*" target under either mode skips name or group validation and goes straight to
            // the wildcard reset.
            if (args[2] == "*") {
                handleWildCardReset(sender)
                return
            }
            handlePlayerReset(sender, args[2])
        } else if (args[1].equals("group", ignoreCase = true)) {
            if (args[2] == "*") {
                handleWildCardReset(sender)
                return
            }
            handleGroupReset(sender, args[2])
        } else {
            MactimeUtils.misusedCommand(sender, this)
        }
    }

    /* Map Definition */
    private val playerToRemove: MutableMap<String, Player> = LinkedHashMap()
    /**
     * Each pending key maps to the player who started it, and only that player's rerun confirms
     * it. Another player running the same command replaces the owner and starts a fresh prompt.
     * The console has a single sender, so this list of keys is enough to track its pending resets.
     */
    private val playerToRemoveConsole: MutableList<String> = ArrayList()
    /**
     * The configured wildcard mode decides who may wipe everything: "all" allows both players and
     * the console, "player" allows only players and "console" allows only the console. The mode is
     * compared in lower case.
     */
    private fun handleWildCardReset(sender: CommandSender) {
        val type = plugin.configuration.wildcardReset
        if (sender is Player) {
            if (type.lowercase() != "all" && type.lowercase() != "player") {
                PlayerUtils.twp(sender, Messages.commandResetInvalidWild)
                return
            }
            // Confirms only when this same player created the pending "*" entry. Otherwise the
            // player becomes the new owner and another expiry task is scheduled.
            if (playerToRemove["*"] == sender) {
                // `resetAllPlayers` returns a count that fills the {1} placeholder.
                // `registerStartTime` runs only after the wipe has happened.
                val reset = plugin.storage.resetAllPlayers()
                playerToRemove.remove("*")
                plugin.registerStartTime()
                PlayerUtils.twp(
                    sender,
                    StringUtils.parsePlaceholder("{1}", reset.toString(), Messages.commandResetSuccessWild)
                )
            } else {
                playerToRemove["*"] = sender
                PlayerUtils.sendClickableMessage(
                    sender, Messages.prefix + Messages.commandResetConfirmWild,
                    "/mactime reset player *"
                )
                // A null UUID and a null username together tell `startDelayedKeyCheck` that this
                // is a wildcard entry.
                startDelayedKeyCheck(null, null, sender)
            }
        } else {
            if (type.lowercase() != "all" && type.lowercase() != "console") {
                Utils.sendConsoleMessage(Messages.commandResetInvalidWild)
                return
            }
            if (playerToRemoveConsole.contains("*")) {
                val reset = plugin.storage.resetAllPlayers()
                playerToRemoveConsole.remove("*")
                plugin.registerStartTime()
                Utils.sendConsoleMessage(
                    StringUtils.parsePlaceholder("{1}", reset.toString(), Messages.commandResetSuccessWild)
                )
            } else {
                playerToRemoveConsole.add("*")
                Utils.sendConsoleMessage("Are you sure you want to reset all ontime statistics? (Re-run command to confirm)")
                // The null player marks the entry as the console's, so the expiry task checks the
                // console list.
                startDelayedKeyCheck(null, null, null)
            }
        }
    }

    /**
     * Resolves the typed name to a stored UUID, then reads the stored name back for every message.
     * UUIDs are held as strings because the same pending collections also hold group names and
     * "*". The `!!` on the name lookup throws if storage has a UUID but no name for it.
     */
    private fun handlePlayerReset(sender: CommandSender, name: String) {
        if (plugin.storage.storageHandler
                .getUUID(name) == null
        ) {
            PlayerUtils.msg(sender, Messages.commandResetPlayerInvalid)
            return
        }
        val offlinePlayerUUID = plugin.storage.storageHandler.getUUID(name)!!.toString()
        val username = plugin.storage.storageHandler.getName(
            UUID.fromString(offlinePlayerUUID)
        )!!
        if (sender is Player) {
            // The pending key is removed before the data, and `isDeleteDataOnReset` is passed
            // through to decide how `removePlayerData` treats the record.
            if (playerToRemove[offlinePlayerUUID] == sender) {
                playerToRemove.remove(offlinePlayerUUID)
                plugin.storage.removePlayerData(
                    UUID.fromString(offlinePlayerUUID),
                    plugin.configuration.isDeleteDataOnReset
                )
                PlayerUtils.twp(
                    sender,
                    StringUtils.parsePlaceholder(
                        "%player_name%",
                        username,
                        Messages.commandResetPlayerSuccess
                    )
                )
            } else {
                // A pending entry is created only for players who have stored data. Otherwise the
                // requester sees the no-data message and nothing is scheduled.
                if (plugin.storage.hasPlayerData(UUID.fromString(offlinePlayerUUID))) {
                    playerToRemove[offlinePlayerUUID] = sender
                    PlayerUtils.sendClickableMessage(
                        sender, StringUtils.parsePlaceholder(
                            "%player_name%",
                            username,
                            Messages.prefix + Messages.commandResetPlayerConfirm
                        ), "/mactime reset player $username"
                    )
                    startDelayedKeyCheck(offlinePlayerUUID, username, sender)
                } else PlayerUtils.error(
                    sender, StringUtils.parsePlaceholder(
                        "%player_name%", username,
                        Messages.commandResetPlayerDnhd
                    )
                )
            }
        } else {
            // Console path: the same flow as the player path, but with plain text prompts instead
            // of a clickable message.
            if (playerToRemoveConsole.contains(offlinePlayerUUID)) {
                playerToRemoveConsole.remove(offlinePlayerUUID)
                plugin.storage.removePlayerData(
                    UUID.fromString(offlinePlayerUUID),
                    plugin.configuration.isDeleteDataOnReset
                )
                Utils.sendConsoleMessage(
                    StringUtils.parsePlaceholder(
                        "%player_name%",
                        username,
                        Messages.commandResetPlayerSuccess
                    )
                )
            } else {
                if (plugin.storage.hasPlayerData(UUID.fromString(offlinePlayerUUID))) {
                    playerToRemoveConsole.add(offlinePlayerUUID)
                    Utils.sendConsoleMessage(
                        Messages.prefix + " Run \"mactime reset player " + username + "\" to confirm."
                    )
                    startDelayedKeyCheck(offlinePlayerUUID, username, null)
                } else Utils.sendConsoleMessage(
                    StringUtils.parsePlaceholder(
                        "%player_name%", username,
                        Messages.commandResetPlayerDnhd
                    )
                )
            }
        }
    }

    /**
     * A group is accepted only if it appears exactly in the whitelist (case-sensitive `contains`)
     * or is "other" in any case.
     */
    private fun handleGroupReset(sender: CommandSender, group: String) {
        val groups = plugin.configuration.whitelistedGroups
        if (!groups.contains(group) && !group.equals("other", ignoreCase = true)) {
            PlayerUtils.sendError(
                sender, Messages.commandResetGroupInvalid
            )
            return
        }
        if (sender is Player) {
            // The group is reset before its pending key is cleared. A result of -1 sends the
            // no-players error instead of the success message.
            if (playerToRemove[group] == sender) {
                val reset = resetGroup(group)
                playerToRemove.remove(group)
                if (reset == -1) {
                    PlayerUtils.error(sender, "There are no players to reset in that group!")
                    return
                }
                PlayerUtils.twp(
                    sender, StringUtils.parsePlaceholders(
                        arrayOf("{0}", "{1}"), arrayOf(
                            group,
                            reset.toString()
                        ), Messages.commandResetGroupSuccess
                    )
                )
            } else {
                // The clickable prompt reissues "reset group <group>", so clicking it is the
                // confirming second run.
                playerToRemove[group] = sender
                PlayerUtils.sendClickableMessage(
                    sender, StringUtils.parsePlaceholders(
                        arrayOf("{0}"), arrayOf(group)
                        , Messages.prefix + Messages.commandResetGroupConfirm
                    ), "/mactime reset group $group"
                )
                startDelayedKeyCheckGroup(group, sender)
            }
        } else {
            // Console confirmation uses the same -1 convention as the player branch.
            if (playerToRemoveConsole.contains(group)) {
                val reset = resetGroup(group)
                playerToRemoveConsole.remove(group)
                if (reset == -1) {
                    PlayerUtils.sendError(sender, "There are no players to reset in that group!")
                    return
                }
                Utils.sendConsoleMessage(
                    StringUtils.parsePlaceholders(
                        arrayOf("{0}", "{1}"), arrayOf(
                            group,
                            reset.toString()
                        ), Messages.commandResetGroupSuccess
                    )
                )
            } else {
                playerToRemoveConsole.add(group)
                Utils.sendConsoleMessage(
                    StringUtils.parsePlaceholders(
                        arrayOf("{0}"),
                        arrayOf(group), Messages.commandResetGroupConfirm
                    )
                )
                startDelayedKeyCheckGroup(group, null)
            }
        }
    }

    /**
     * The configured delay is treated as seconds and converted to ticks: a delay of 30 schedules
     * the check 600 ticks later. A non-null username must come with a non-null UUID, or the `!!`
     * throws when the task runs.
     */
    private fun startDelayedKeyCheck(uuid: String?, username: String?, p: Player?) {
        val function = {
            if (uuid == null && username == null) handleWildcardResetExpiration(p)
            else handlePlayerResetExpiration(uuid!!, username!!, p)
        }
        plugin.runTaskLater(
            function,
            plugin.configuration.resetDelay * 20L
        )
    }

    /**
     * Schedules group expiry using the same seconds-to-ticks conversion as `startDelayedKeyCheck`.
     */
    private fun startDelayedKeyCheckGroup(group: String, p: Player?) {
        val function = { handleGroupResetExpiration(group, p) }
        plugin.runTaskLater(
            function,
            plugin.configuration.resetDelay * 20L
        )
    }

    /**
     * A non-null player means the entry belongs in the player map, and null means the console
     * list. The key is removed and the lapse is reported only if it is still pending, so an
     * already confirmed reset produces no message.
     */
    private fun handleWildcardResetExpiration(p: Player?) {
        if (playerToRemove.containsKey("*") && p != null) {
            playerToRemove.remove("*")
            PlayerUtils.twp(p, Messages.commandResetExpiredWild)
        } else if (playerToRemoveConsole.contains("*") && p == null) {
            playerToRemoveConsole.remove("*")
            Utils.sendConsoleMessage(Messages.commandResetExpiredWild)
        }
    }

    /**
     * Uses the same player-or-console split as the wildcard expiry, keyed by the UUID string, and
     * names the player in the expiry message.
     */
    private fun handlePlayerResetExpiration(uuid: String, username: String, p: Player?) {
        if (playerToRemove.containsKey(uuid) && p != null) {
            playerToRemove.remove(uuid)
            PlayerUtils.twp(
                p, StringUtils.parsePlaceholders(
                    arrayOf("%player_name%"),
                    arrayOf(username), Messages.commandResetPlayerExpired
                )
            )
        } else if (playerToRemoveConsole.contains(uuid) && p == null) {
            playerToRemoveConsole.remove(uuid)
            Utils.sendConsoleMessage(
                StringUtils.parsePlaceholders(
                    arrayOf("%player_name%"),
                    arrayOf(username), Messages.commandResetPlayerExpired
                )
            )
        }
    }

    /**
     * Group expiry follows the same pattern, with the group name filling the {0} placeholder.
     */
    private fun handleGroupResetExpiration(group: String, p: Player?) {
        if (playerToRemove.containsKey(group) && p != null) {
            playerToRemove.remove(group)
            PlayerUtils.twp(
                p, StringUtils.parsePlaceholders(
                    arrayOf("{0}"),
                    arrayOf(group), Messages.commandResetGroupExpired
                )
            )
        } else if (playerToRemoveConsole.contains(group) && p == null) {
            playerToRemoveConsole.remove(group)
            Utils.sendConsoleMessage(
                StringUtils.parsePlaceholders(
                    arrayOf("{0}"),
                    arrayOf(group), Messages.commandResetGroupExpired
                )
            )
        }
    }

    /*
     * -1 = no players matched that group
     * num > 0 = that many players got reset
     */
    private fun resetGroup(group: String): Int {
        // Counts how many players had their data removed in this pass.
        var count = 0
        // When this returns null the loop below does nothing, so the method returns -1.
        val luckPerms = plugin.luckPerms()
        val configGroups = plugin.configuration.whitelistedGroups
        // Checks every UUID known to storage, not only players who are online.
        for (keyUUID in plugin.storage.storageHandler.allUUIDs) {
            if (luckPerms != null) {
                // `join()` blocks until the user is loaded, once for each stored UUID.
                val user = luckPerms.userManager.loadUser(keyUUID).join()
                if (luckPerms.userManager.isLoaded(keyUUID) && user != null) {
                    // Users without a primary group are skipped and never counted.
                    if (user.cachedData.metaData.primaryGroup == null) continue
                    val meta = user.cachedData.metaData
                    // A player matches when their primary group equals the target ignoring case,
                    // or when the target is "other", which first admits every user.
                    if (meta.primaryGroup.equals(group, ignoreCase = true) || group.equals(
                            "other",
                            ignoreCase = true
                        )
                    ) {
                        // For "other", users whose lowercased primary group is in the whitelist
                        // are skipped. For example, with a whitelist of [vip, staff], a user in
                        // "Default" is reset and a user in "VIP" is skipped.
                        if (group.equals("other", ignoreCase = true)) {
                            if (configGroups.contains(
                                    user.primaryGroup.lowercase(
                                        Locale.getDefault()
                                    )
                                )
                            ) {
                                continue
                            }
                        }
                        plugin.storage.removePlayerData(
                            keyUUID, plugin.configuration.isDeleteDataOnReset
                        )
                        count++
                    } else {
                        // Users that do not match are handed to `cleanupUser` after checking.
                        luckPerms.userManager.cleanupUser(user)
                    }
                }
            }
        }
        // A count of zero becomes -1, so callers can show the no-players message.
        return if (count != 0) count else -1
    }
}
