/*
 * Serves the /ontime command for players and the console, reporting a player's stored play time
 * per day, week, month, year and all time, plus AFK time. onCommand routes by sender type and
 * argument count to ontimePlayerSelf, ontimePlayerOther or ontimeConsoleOther. Each of these
 * resolves a name to a UUID through the storage handler and loads PlayerData, then either prints
 * lines directly (console) or sends the lines built by ontimeListSelf or ontimeListOther. Unless
 * PlaceholderAPI is in use, the list builders add the live session and live AFK stretch to the
 * stored totals; otherwise they hand the message templates to PlaceholderAPI. The AFK timestamps
 * in AFKListener's companion collections are only read here, and onTabComplete offers stored
 * player names plus "help".
 */
package com.jalrodor.mactimekt.commands

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.configuration.Messages
import com.jalrodor.mactimekt.configuration.Messages.Companion.commandOntimeConsoleInvalid
import com.jalrodor.mactimekt.configuration.Messages.Companion.commandOntimeConsolePlayerDnhd
import com.jalrodor.mactimekt.configuration.Messages.Companion.commandOntimePlayerDivider
import com.jalrodor.mactimekt.configuration.Messages.Companion.commandOntimePlayerNoOntimeData
import com.jalrodor.mactimekt.configuration.Messages.Companion.commandOntimePlayerOtherHeader
import com.jalrodor.mactimekt.configuration.Messages.Companion.commandOntimePlayerSelfHeader
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimeConsoleAfkEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimeConsoleAllTimeEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimeConsoleCurrentEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimeConsoleDailyEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimeConsoleLastOnlineEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimeConsoleMonthlyEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimeConsoleWeeklyEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimeConsoleYearlyEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimePlayerAfkEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimePlayerAllTimeEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimePlayerCurrentEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimePlayerDailyEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimePlayerLastOnlineEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimePlayerMonthlyEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimePlayerWeeklyEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.isOntimePlayerYearlyEnabled
import com.jalrodor.mactimekt.configuration.Messages.Companion.noPermission
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimeConsoleAfkTime
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimeConsoleAllTimeOntime
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimeConsoleCurrentOntime
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimeConsoleDailyOntime
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimeConsoleLastOnline
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimeConsoleMonthlyOntime
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimeConsoleWeeklyOntime
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimeConsoleYearlyOntime
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimePlayerAfkTime
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimePlayerAllTimeOntime
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimePlayerCurrentOntime
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimePlayerDailyOntime
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimePlayerLastOnline
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimePlayerMonthlyOntime
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimePlayerWeeklyOntime
import com.jalrodor.mactimekt.configuration.Messages.Companion.ontimePlayerYearlyOntime
import com.jalrodor.mactimekt.hooks.essentials.AFKListener.Companion.lastMovement
import com.jalrodor.mactimekt.hooks.essentials.AFKListener.Companion.lastMovements
import com.jalrodor.mactimekt.storage.PlayerData
import com.jalrodor.mactimekt.utils.LongUtils
import com.jalrodor.mactimekt.utils.LongUtils.Companion.fs
import com.jalrodor.mactimekt.utils.Perms.ONTIME_HELP
import com.jalrodor.mactimekt.utils.Perms.ONTIME_OTHERS
import com.jalrodor.mactimekt.utils.Perms.ONTIME_OTHERS_AFK
import com.jalrodor.mactimekt.utils.Perms.ONTIME_OTHERS_ALLTIME
import com.jalrodor.mactimekt.utils.Perms.ONTIME_OTHERS_DAILY
import com.jalrodor.mactimekt.utils.Perms.ONTIME_OTHERS_MONTHLY
import com.jalrodor.mactimekt.utils.Perms.ONTIME_OTHERS_WEEKLY
import com.jalrodor.mactimekt.utils.Perms.ONTIME_OTHERS_YEARLY
import com.jalrodor.mactimekt.utils.Perms.ONTIME_SELF
import com.jalrodor.mactimekt.utils.Perms.ONTIME_SELF_AFK
import com.jalrodor.mactimekt.utils.Perms.ONTIME_SELF_ALLTIME
import com.jalrodor.mactimekt.utils.Perms.ONTIME_SELF_DAILY
import com.jalrodor.mactimekt.utils.Perms.ONTIME_SELF_MONTHLY
import com.jalrodor.mactimekt.utils.Perms.ONTIME_SELF_WEEKLY
import com.jalrodor.mactimekt.utils.Perms.ONTIME_SELF_YEARLY
import com.jalrodor.mactimekt.utils.PlayerUtils.Companion.hasPerm
import com.jalrodor.mactimekt.utils.PlayerUtils.Companion.t
import com.jalrodor.mactimekt.utils.PlayerUtils.Companion.twp
import com.jalrodor.mactimekt.utils.StringUtils.Companion.parsePlaceholder
import com.jalrodor.mactimekt.utils.Utils.Companion.sendConsoleMessage

import java.time.Instant

import me.clip.placeholderapi.PlaceholderAPI

import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player

/**
 * Acts as both the executor and the tab completer; plugin gives access to storage and to the
 * isUsingPlaceholders switch.
 */
class Ontime(var plugin: MactimeKT) : CommandExecutor, TabCompleter {
    /**
     * Always returns true, so the server never prints the command's registered usage string, and
     * all feedback comes from the messages sent here.
     */
    override fun onCommand(
        sender: CommandSender,
        command: Command,
        label: String,
        args: Array<out String>?
    ): Boolean {
        // For players a null args array makes args?.size null, which matches no branch and falls
        // through silently to the final return.
        if (sender is Player) {
            // Any argument count other than 0 or 1 reaches the final return with no reply.
            when (args?.size) {
                // Without ONTIME_SELF nothing is sent: the branch does not return and control ends
                // at the closing return true.
                0 -> {
                    if (hasPerm(sender, ONTIME_SELF)) {
                        // ontimePlayerSelf returns false only when the sender's own name has no
                        // UUID in storage.
                        if (!ontimePlayerSelf(sender)) twp(sender, "&cYou have no ontime data!")
                        return true
                    }
                }

                1 -> {
                    // "help" is matched case-insensitively but only for holders of ONTIME_HELP. A
                    // player with ONTIME_OTHERS but without ONTIME_HELP who types help falls to
                    // the lookup branch, where it is treated as a player named help.
                    if (args[0].equals("help", true) && hasPerm(sender, ONTIME_HELP)) {
                        t(sender, "&7&m             &r &eOntime Commands &7&m             &r")
                        t(sender, " &e/ontime")
                        t(sender, "    &8&l» &eView your ontime data")
                        // The line for looking up others is listed only to players who can
                        // actually use it.
                        if (hasPerm(sender, ONTIME_OTHERS)) {
                            t(sender, " &e/ontime <username>")
                            t(sender, "    &8&l» &eView other player's ontime data")
                        }
                        t(sender, "&7&l&m                                       ")
                    } else if (hasPerm(sender, ONTIME_OTHERS)) {
                        // On a failed lookup the not-found message gets %player_name% replaced by
                        // the typed argument, since no stored name exists to use.
                        if (!ontimePlayerOther(sender, args[0])) {
                            twp(
                                sender, parsePlaceholder(
                                    "%player_name%",
                                    args[0],
                                    commandOntimePlayerNoOntimeData
                                )
                            )
                        }
                    } else twp(sender, noPermission)
                    return true
                }
            }
        } else {
            // The console gets the same null handling: a null args array matches neither 0 nor 1,
            // so the usage block is printed.
            when (args?.size) {
                0 -> sendConsoleMessage(commandOntimeConsoleInvalid)

                1 -> {
                    // The console has no own-data form, so a single argument is always taken as a
                    // player name.
                    if (!ontimeConsoleOther(args[0])) sendConsoleMessage(commandOntimeConsolePlayerDnhd)
                }

                else -> {
                    // The usage text is wrapped in the configured divider lines.
                    sendConsoleMessage(commandOntimePlayerDivider)
                    sendConsoleMessage(" /ontime <username>")
                    sendConsoleMessage("    » View other player's ontime data")
                    sendConsoleMessage(commandOntimePlayerDivider)
                }
            }
        }
        return true
    }

    override fun onTabComplete(
        sender: CommandSender,
        command: Command,
        label: String,
        args: Array<out String>?
    ): List<String>? {
        // Only players get suggestions; the console and every argument position after the first
        // get an empty list.
        if (sender is Player && args != null) {
            if (args.size == 1) {
                val players = plugin.storage.storageHandler.allNames
                // "help" is inserted first so it heads the suggestions whenever it matches.
                players.add(0, "help")

                // Matching is a case-sensitive substring test, so typing "eve" offers "Steve", and
                // an empty first argument matches every entry.
                return players.filter { it.contains(args[0]) }.toMutableList()
            }
        }
        return ArrayList()
    }

    /**
     * Looks the player up by current name, not by UUID, so a player whose name is not in storage
     * gets false even while online.
     */
    private fun ontimePlayerSelf(p: Player): Boolean {
        val pUUID = plugin.storage.storageHandler.getUUID(p.name) ?: return false

        // Each built line is sent as its own chat message, in list order.
        ontimeListSelf(p, plugin.storage.getPlayerData(pUUID)).forEach {
            t(
                p,
                it
            )
        }

        return true
    }

    /**
     * Uses the same lookup as ontimePlayerSelf but for a typed name; the viewer p is passed on so
     * permission checks and PlaceholderAPI resolution use the viewer.
     */
    private fun ontimePlayerOther(p: Player, name: String): Boolean {
        val pUUID = plugin.storage.storageHandler.getUUID(name) ?: return false

        ontimeListOther(p, plugin.storage.getPlayerData(pUUID)).forEach {
            t(
                p,
                it
            )
        }

        return true
    }

    /**
     * Unlike the player lists, always computes live values itself and never uses PlaceholderAPI.
     * It returns false only when the name is unknown, true otherwise.
     */
    private fun ontimeConsoleOther(name: String): Boolean {
        val pUUID = plugin.storage.storageHandler.getUUID(name) ?: return false
        val data = plugin.storage.getPlayerData(pUUID)

        val isOnline = data.isOnline
        val onlineStatus = if (isOnline) Messages.online else Messages.offline
        // Bukkit.getPlayer returns null for an offline target, and the AFK lookups below then use
        // null as the key.
        val player = Bukkit.getPlayer(pUUID)

        // Membership in lastMovements only drives the tag shown after the name; lastMovement
        // supplies the timestamp used for AFK seconds.
        val afkIndicator = if (player in lastMovements) Messages.afk else ""

        // The stored value is compared with System.currentTimeMillis, so it is in milliseconds.
        // For example, a stamp of 1,000,000 with now at 1,090,500 gives 90 seconds after integer
        // division by 1000.
        val isAFK = player in lastMovement

        // Seconds since the player's last recorded movement
        val afkTime = if (lastMovement[player] == null) 0L
        else (System.currentTimeMillis() - lastMovement[player]!!) / 1000

        var loginTime = data.lastLogin
        var logoutTime = Instant.now().epochSecond

        // Length of the span since the last login, in seconds: lastLogin 1,700,000,000 and now
        // 1,700,000,600 give 600. It is added to the totals only when the player is online,
        // because for an offline player this span is not play time.
        var playTime = logoutTime - loginTime
        var ontimeDaily = data.dailyOntime
        var ontimeWeekly = data.weeklyOntime
        var ontimeMonthly = data.monthlyOntime
        var ontimeYearly = data.yearlyOntime
        var ontimeAllTime = data.allTimeOntime
        var ontimeAfkTime = data.allTimeAfkTime

        var ontimeCurrentAfkTime = data.currentAfkTime
        var ontimeDailyAfkTime = data.dailyAfkTime
        var ontimeWeeklyAfkTime = data.weeklyAfkTime
        var ontimeMonthlyAfkTime = data.monthlyAfkTime
        var ontimeYearlyAfkTime = data.yearlyAfkTime

        // For an online player with 3,600 stored daily seconds and the 600-second session above,
        // ontimeDaily becomes 4,200; every period gets the same session added.
        if (isOnline) {
            ontimeDaily += playTime
            ontimeWeekly += playTime
            ontimeMonthly += playTime
            ontimeYearly += playTime
            ontimeAllTime += playTime
        }

        // The running AFK stretch is added to all six AFK counters, including currentAfkTime, so
        // each checkWithoutAfk call below receives the AFK total for the same period as its
        // ontime.
        if (isAFK) {
            ontimeAfkTime += afkTime

            ontimeCurrentAfkTime += afkTime
            ontimeDailyAfkTime += afkTime
            ontimeWeeklyAfkTime += afkTime
            ontimeMonthlyAfkTime += afkTime
            ontimeYearlyAfkTime += afkTime
        }

        // A blank padded line before and after the report sets it apart in the console.
        sendConsoleMessage("                                                        \n")
        sendConsoleMessage("* Ontime for $name [$onlineStatus] $afkIndicator\n")
        // The current-session line requires the player to be online, and it pairs playTime with
        // the current-session AFK total.
        if (isOnline && isOntimeConsoleCurrentEnabled) sendConsoleMessage(
            parsePlaceholder(
                "%mactime_current%",
                fs(LongUtils.checkWithoutAfk(playTime, ontimeCurrentAfkTime)), ontimeConsoleCurrentOntime
            )
        )
        if (isOntimeConsoleDailyEnabled) sendConsoleMessage(
            parsePlaceholder(
                "%mactime_daily%",
                fs(LongUtils.checkWithoutAfk(ontimeDaily, ontimeDailyAfkTime)), ontimeConsoleDailyOntime
            )
        )
        if (isOntimeConsoleWeeklyEnabled) sendConsoleMessage(
            parsePlaceholder(
                "%mactime_weekly%",
                fs(LongUtils.checkWithoutAfk(ontimeWeekly, ontimeWeeklyAfkTime)),
                ontimeConsoleWeeklyOntime
            )
        )
        if (isOntimeConsoleMonthlyEnabled) sendConsoleMessage(
            parsePlaceholder(
                "%mactime_monthly%",
                fs(LongUtils.checkWithoutAfk(ontimeMonthly, ontimeMonthlyAfkTime)),
                ontimeConsoleMonthlyOntime
            )
        )
        if (isOntimeConsoleYearlyEnabled) sendConsoleMessage(
            parsePlaceholder(
                "%mactime_yearly%", fs(LongUtils.checkWithoutAfk(ontimeYearly, ontimeYearlyAfkTime)),
                ontimeConsoleYearlyOntime
            )
        )
        // All-time ontime is paired with the all-time AFK counter, which is also the value the AFK
        // line prints.
        if (isOntimeConsoleAllTimeEnabled) sendConsoleMessage(
            parsePlaceholder(
                "%mactime_alltime%", fs(LongUtils.checkWithoutAfk(ontimeAllTime, ontimeAfkTime)),
                ontimeConsoleAllTimeOntime
            )
        )
        if (isOntimeConsoleAfkEnabled) sendConsoleMessage(
            parsePlaceholder(
                "%mactime_afktime%", fs(ontimeAfkTime), ontimeConsoleAfkTime
            )
        )
        // Shown only for offline players with a recorded login, where lastLogin 0 means none. The
        // value is the seconds elapsed since that login, formatted by fs with " ago" appended.
        if (!isOnline && data.lastLogin != 0L && isOntimeConsoleLastOnlineEnabled) sendConsoleMessage(
            parsePlaceholder(
                "%mactime_lastonline%",
                fs(Instant.now().epochSecond - data.lastLogin) + " ago",
                ontimeConsoleLastOnline
            )
        )

        sendConsoleMessage("                                                        \n")

        return true
    }

    /**
     * Builds the lines a player sees about themselves: a header, one line per enabled and
     * permitted period, and a closing divider. When PlaceholderAPI is in use, every computed value
     * stays at its default and PlaceholderAPI resolves the templates for p instead.
     */
    private fun ontimeListSelf(p: Player, data: PlayerData): MutableList<String> {
        val lore = ArrayList<String>()
        // Read once, so every line in this call follows the same mode.
        val isUsingPlaceholders = plugin.isUsingPlaceholders()

        var loginTime = 0L
        var logoutTime = 0L
        var playTime = 0L
        var afkTime = 0L

        var ontimeCurrent = ""
        var ontimeDaily = ""
        var ontimeWeekly = ""
        var ontimeMonthly = ""
        var ontimeYearly = ""
        var ontimeAllTime = ""

        var ontimeCurrentAfkTime = 0L
        var ontimeDailyAfkTime = 0L
        var ontimeWeeklyAfkTime = 0L
        var ontimeMonthlyAfkTime = 0L
        var ontimeYearlyAfkTime = 0L

        // The live session is added to every period without an online check, because the viewer is
        // the player and is online while running the command.
        if (!isUsingPlaceholders) {
            val isAFK = p in lastMovement
            // Uses the same millisecond-to-second conversion as ontimeConsoleOther; a player with
            // no lastMovement entry contributes 0.
            afkTime = if (lastMovement[p] == null) 0 else (System.currentTimeMillis() - lastMovement[p]!!) / 1000
            ontimeCurrentAfkTime = if (isAFK) data.currentAfkTime + afkTime else data.currentAfkTime
            ontimeDailyAfkTime = if (isAFK) data.dailyAfkTime + afkTime else data.dailyAfkTime
            ontimeWeeklyAfkTime = if (isAFK) data.weeklyAfkTime + afkTime else data.weeklyAfkTime
            ontimeMonthlyAfkTime = if (isAFK) data.monthlyAfkTime + afkTime else data.monthlyAfkTime
            ontimeYearlyAfkTime = if (isAFK) data.yearlyAfkTime + afkTime else data.yearlyAfkTime

            loginTime = data.lastLogin
            logoutTime = Instant.now().epochSecond
            var ontimeAfkTime = if (isAFK) data.allTimeAfkTime + afkTime else data.allTimeAfkTime
            // The session length is paired with the current-session AFK total, and each period
            // below gets the session plus its own AFK total, as in ontimeConsoleOther.
            playTime = LongUtils.checkWithoutAfk(logoutTime - loginTime, ontimeCurrentAfkTime)
            ontimeCurrent = fs(playTime)
            ontimeDaily = fs(LongUtils.checkWithoutAfk(data.dailyOntime + logoutTime - loginTime, ontimeDailyAfkTime))
            ontimeWeekly = fs(LongUtils.checkWithoutAfk(data.weeklyOntime + logoutTime - loginTime, ontimeWeeklyAfkTime))
            ontimeMonthly = fs(LongUtils.checkWithoutAfk(data.monthlyOntime + logoutTime - loginTime, ontimeMonthlyAfkTime))
            ontimeYearly = fs(LongUtils.checkWithoutAfk(data.yearlyOntime + logoutTime - loginTime, ontimeYearlyAfkTime))
            ontimeAllTime = fs(LongUtils.checkWithoutAfk(data.allTimeOntime + logoutTime - loginTime, ontimeAfkTime))
            // afkTime is reused to carry the all-time AFK total, so the AFK line below shows that
            // total rather than only the running stretch.
            afkTime = ontimeAfkTime
        }

        var name = p.name

        // The header starts with a newline so the report is set apart from earlier chat lines.
        lore.apply {
            add(
                "\n" + parsePlaceholder(
                    "%player_name%", name,
                    commandOntimePlayerSelfHeader
                )
            )

            // ONTIME_SELF is checked again here, although onCommand already required it before
            // calling.
            if (hasPerm(p, ONTIME_SELF) && isOntimePlayerCurrentEnabled) {
                if (isUsingPlaceholders) {
                    add(PlaceholderAPI.setPlaceholders(p, ontimePlayerCurrentOntime))
                } else add(parsePlaceholder("%mactime_current%", ontimeCurrent, ontimePlayerCurrentOntime))
            }
            if (hasPerm(p, ONTIME_SELF_DAILY) && isOntimePlayerDailyEnabled) {
                if (isUsingPlaceholders) {
                    add(PlaceholderAPI.setPlaceholders(p, ontimePlayerDailyOntime))
                } else add(parsePlaceholder("%mactime_daily%", ontimeDaily, ontimePlayerDailyOntime))
            }
            if (hasPerm(p, ONTIME_SELF_WEEKLY) && isOntimePlayerWeeklyEnabled) {
                if (isUsingPlaceholders) {
                    add(PlaceholderAPI.setPlaceholders(p, ontimePlayerWeeklyOntime))
                } else add(parsePlaceholder("%mactime_weekly%", ontimeWeekly, ontimePlayerWeeklyOntime))
            }
            if (hasPerm(p, ONTIME_SELF_MONTHLY) && isOntimePlayerMonthlyEnabled) {
                if (isUsingPlaceholders) {
                    add(PlaceholderAPI.setPlaceholders(p, ontimePlayerMonthlyOntime))
                } else add(parsePlaceholder("%mactime_monthly%", ontimeMonthly, ontimePlayerMonthlyOntime))
            }
            if (hasPerm(p, ONTIME_SELF_YEARLY) && isOntimePlayerYearlyEnabled) {
                if (isUsingPlaceholders) {
                    add(PlaceholderAPI.setPlaceholders(p, ontimePlayerYearlyOntime))
                } else add(parsePlaceholder("%mactime_yearly%", ontimeYearly, ontimePlayerYearlyOntime))
            }
            if (hasPerm(p, ONTIME_SELF_ALLTIME) && isOntimePlayerAllTimeEnabled) {
                if (isUsingPlaceholders) {
                    add(PlaceholderAPI.setPlaceholders(p, ontimePlayerAllTimeOntime))
                } else add(parsePlaceholder("%mactime_alltime%", ontimeAllTime, ontimePlayerAllTimeOntime))
            }
            // Besides the permission and the message toggle, the AFK line needs the
            // configuration's AFK checker enabled and ess() to return non-null.
            if (hasPerm(p, ONTIME_SELF_AFK) && MactimeKT.plugin.configuration.isAFKCheckerEnabled && MactimeKT.plugin.ess() != null && isOntimePlayerAfkEnabled) {
                if (isUsingPlaceholders) {
                    add(PlaceholderAPI.setPlaceholders(p, ontimePlayerAfkTime))
                } else add(parsePlaceholder("%mactime_afktime%", fs(afkTime), ontimePlayerAfkTime))
            }
            add(commandOntimePlayerDivider)
        }

        return lore
    }

    /**
     * Builds the lines a viewer sees about another player. The list holds the header and divider,
     * then the permitted period lines, then either the current line inserted at index 2 or a
     * last-online line appended, then a closing divider. Permissions are checked on the viewer p,
     * while data and AFK state come from the target.
     */
    private fun ontimeListOther(p: Player, data: PlayerData): MutableList<String> {
        val lore = ArrayList<String>()
        // Matches the closing % of a placeholder so the target's name can be appended to it
        var placeholder = "%$"
        val isUsingPlaceholders = plugin.isUsingPlaceholders()

        val isOnline = data.isOnline
        val onlineStatus = if (isOnline) Messages.online else Messages.offline
        // Null when the target is offline.
        val target = Bukkit.getPlayer(data.playerUUID)
        val afkIndicator = if (target in lastMovements) Messages.afk else ""
        // Assumes storage can map the UUID back to a name; the !! throws NullPointerException if
        // getName returns null.
        val username = plugin.storage.storageHandler.getName(data.playerUUID)!!
        var loginTime = 0L
        var logoutTime = 0L
        var playTime = 0L
        var afkTime = 0L

        var ontimeCurrent = ""
        var ontimeDaily = ""
        var ontimeWeekly = ""
        var ontimeMonthly = ""
        var ontimeYearly = ""
        var ontimeAllTime = ""

        var ontimeCurrentAfkTime = 0L
        var ontimeDailyAfkTime = 0L
        var ontimeWeeklyAfkTime = 0L
        var ontimeMonthlyAfkTime = 0L
        var ontimeYearlyAfkTime = 0L

        // Unlike ontimeListSelf, the session is added to the period totals only when the target is
        // online, because an offline target's now-minus-lastLogin span is not play time.
        if (!isUsingPlaceholders) {
            val isAFK = target in lastMovement

            afkTime = if (lastMovement[target] == null) 0
            else (System.currentTimeMillis() - lastMovement[target]!!) / 1000

            ontimeCurrentAfkTime = if (isAFK) data.currentAfkTime + afkTime else data.currentAfkTime
            ontimeDailyAfkTime = if (isAFK) data.dailyAfkTime + afkTime else data.dailyAfkTime
            ontimeWeeklyAfkTime = if (isAFK) data.weeklyAfkTime + afkTime else data.weeklyAfkTime
            ontimeMonthlyAfkTime = if (isAFK) data.monthlyAfkTime + afkTime else data.monthlyAfkTime
            ontimeYearlyAfkTime = if (isAFK) data.yearlyAfkTime + afkTime else data.yearlyAfkTime

            loginTime = data.lastLogin
            logoutTime = Instant.now().epochSecond
            var ontimeAfkTime = if (isAFK) data.allTimeAfkTime + afkTime else data.allTimeAfkTime
            playTime = LongUtils.checkWithoutAfk(logoutTime - loginTime, ontimeCurrentAfkTime)
            ontimeCurrent = fs(playTime)
            // An offline target with 3,600 stored daily seconds keeps 3,600. An online target with
            // a 600-second session gets 4,200, which checkWithoutAfk then pairs with the daily AFK
            // total.
            ontimeDaily = fs(LongUtils.checkWithoutAfk(if (data.isOnline) data.dailyOntime + logoutTime - loginTime else data.dailyOntime, ontimeDailyAfkTime))
            ontimeWeekly = fs(LongUtils.checkWithoutAfk(if (data.isOnline) data.weeklyOntime + logoutTime - loginTime else data.weeklyOntime, ontimeWeeklyAfkTime))
            ontimeMonthly = fs(LongUtils.checkWithoutAfk(if (data.isOnline) data.monthlyOntime + logoutTime - loginTime else data.monthlyOntime, ontimeMonthlyAfkTime))
            ontimeYearly = fs(LongUtils.checkWithoutAfk(if (data.isOnline) data.yearlyOntime + logoutTime - loginTime else data.yearlyOntime, ontimeYearlyAfkTime))
            ontimeAllTime = fs(LongUtils.checkWithoutAfk(if (data.isOnline) data.allTimeOntime + logoutTime - loginTime else data.allTimeOntime, ontimeAfkTime))
            afkTime = ontimeAfkTime
        }

        // The online/offline word and the AFK tag are appended after the configured header text.
        lore.apply {
            add("\n" + parsePlaceholder(
                "%player_name%", username,
                commandOntimePlayerOtherHeader
            ) + " $onlineStatus $afkIndicator")
            add(commandOntimePlayerDivider)

            if (hasPerm(p, ONTIME_OTHERS_DAILY) && isOntimePlayerDailyEnabled) {
                if (isUsingPlaceholders) {
                    // Only a % at the very end of the template matches, so "Daily:
                    // %mactime_daily%" becomes "Daily: %mactime_daily_ign%". parsePlaceholder then
                    // turns "_ign" into "_" plus the username, giving "%mactime_daily_Steve%" for
                    // PlaceholderAPI to resolve. A template not ending in % passes through
                    // unchanged.
                    var localizedPlaceholder = ontimePlayerDailyOntime.replace(placeholder.toRegex(), "_ign%")
                    add(PlaceholderAPI.setPlaceholders(p, parsePlaceholder("_ign", "_$username", localizedPlaceholder)))
                } else add(parsePlaceholder("%mactime_daily%", ontimeDaily, ontimePlayerDailyOntime))
            }
            if (hasPerm(p, ONTIME_OTHERS_WEEKLY) && isOntimePlayerWeeklyEnabled) {
                if (isUsingPlaceholders) {
                    var localizedPlaceholder = ontimePlayerWeeklyOntime.replace(placeholder.toRegex(), "_ign%")
                    add(PlaceholderAPI.setPlaceholders(p, parsePlaceholder("_ign", "_$username", localizedPlaceholder)))
                } else add(parsePlaceholder("%mactime_weekly%", ontimeWeekly, ontimePlayerWeeklyOntime))
            }
            if (hasPerm(p, ONTIME_OTHERS_MONTHLY) && isOntimePlayerMonthlyEnabled) {
                if (isUsingPlaceholders) {
                    var localizedPlaceholder = ontimePlayerMonthlyOntime.replace(placeholder.toRegex(), "_ign%")
                    add(PlaceholderAPI.setPlaceholders(p, parsePlaceholder("_ign", "_$username", localizedPlaceholder)))
                } else add(parsePlaceholder("%mactime_monthly%", ontimeMonthly, ontimePlayerMonthlyOntime))
            }
            if (hasPerm(p, ONTIME_OTHERS_YEARLY) && isOntimePlayerYearlyEnabled) {
                if (isUsingPlaceholders) {
                    var localizedPlaceholder = ontimePlayerYearlyOntime.replace(placeholder.toRegex(), "_ign%")
                    add(PlaceholderAPI.setPlaceholders(p, parsePlaceholder("_ign", "_$username", localizedPlaceholder)))
                } else add(parsePlaceholder("%mactime_yearly%", ontimeYearly, ontimePlayerYearlyOntime))
            }
            if (hasPerm(p, ONTIME_OTHERS_ALLTIME) && isOntimePlayerAllTimeEnabled) {
                if (isUsingPlaceholders) {
                    var localizedPlaceholder = ontimePlayerAllTimeOntime.replace(placeholder.toRegex(), "_ign%")
                    add(PlaceholderAPI.setPlaceholders(p, parsePlaceholder("_ign", "_$username", localizedPlaceholder)))
                } else add(parsePlaceholder("%mactime_alltime%", ontimeAllTime, ontimePlayerAllTimeOntime))
            }
            // Uses the same AFK gates as the self view, with ONTIME_OTHERS_AFK checked on the
            // viewer.
            if (hasPerm(p, ONTIME_OTHERS_AFK) && MactimeKT.plugin.configuration.isAFKCheckerEnabled && MactimeKT.plugin.ess() != null && isOntimePlayerAfkEnabled) {
                if (isUsingPlaceholders) {
                    var localizedPlaceholder = ontimePlayerAfkTime.replace(placeholder.toRegex(), "_ign%")
                    add(PlaceholderAPI.setPlaceholders(p, parsePlaceholder("_ign", "_$username", localizedPlaceholder)))
                } else add(parsePlaceholder("%mactime_afktime%", fs(afkTime), ontimePlayerAfkTime))
            }
            // The current ontime goes right below the header and the divider
            if (data.isOnline && isOntimePlayerCurrentEnabled) {
                if (isUsingPlaceholders) {
                    var localizedPlaceholder = ontimePlayerCurrentOntime.replace(placeholder.toRegex(), "_ign%")
                    // Index 2 always exists because the header and divider were added first, and
                    // inserting there puts the line above the period lines already appended. This
                    // line needs no permission, only an online target and the message toggle.
                    add(2, PlaceholderAPI.setPlaceholders(p, parsePlaceholder("_ign", "_$username", localizedPlaceholder)))
                } else add(2, parsePlaceholder("%mactime_current%", ontimeCurrent, ontimePlayerCurrentOntime))
            } else if (isOntimePlayerLastOnlineEnabled) {
                if (isUsingPlaceholders) {
                    var localizedPlaceholder =
                        ontimePlayerLastOnline.replace(placeholder.toRegex(), "_ign%")
                    add(PlaceholderAPI.setPlaceholders(p, parsePlaceholder("_ign", "_$username", localizedPlaceholder)))
                } else {
                    // loginTime equals data.lastLogin here. A zero lastLogin means no login was
                    // ever recorded, so N/A is printed instead of a duration.
                    if (data.lastLogin != 0L) add(
                        parsePlaceholder(
                            "%mactime_lastonline%",
                            fs(Instant.now().epochSecond - loginTime),
                            ontimePlayerLastOnline
                        )
                    ) else add(parsePlaceholder("%mactime_lastonline%", "N/A", ontimePlayerLastOnline))
                }
            }
            // The closing divider is appended last, after any last-online line.
            add(commandOntimePlayerDivider)
        }

        return lore
    }
}
