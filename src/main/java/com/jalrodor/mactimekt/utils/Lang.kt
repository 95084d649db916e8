/*
 * Holds the plugin's user-facing texts as shared static strings, filled by updateLang from the
 * plugin's messages file. Each field takes the value at one dotted key, or a built-in default when
 * getString returns null, so a partial messages file still loads. Every field is lateinit, so
 * reading one before the first updateLang call throws UninitializedPropertyAccessException.
 * Calling updateLang again overwrites every field from the current messagesFile, so a reload has
 * to refresh that file before this call. Texts keep their '&' colour codes and placeholders such
 * as %player_name% or {0}; nothing here translates or fills them in.
 */
package com.jalrodor.mactimekt.utils

import com.jalrodor.mactimekt.MactimeKT

/**
 * Has no instance state; all members live in the companion, so callers read them as Lang.prefix
 * and so on.
 */
class Lang {
    /**
     * One set of strings for the whole plugin; whatever updateLang last wrote is what every reader
     * sees.
     */
    companion object {

        /**
         * Shared marker strings; the default prefix ends in a space, so a caller can put a message
         * straight after it.
         */
        lateinit var prefix: String
        lateinit var online: String
        lateinit var offline: String
        lateinit var afk: String
        lateinit var noPermission: String

        //    Command Related Messages
        lateinit var commandOntimePlayerNoOntimeData: String
        lateinit var commandOntimePlayerTitle: String
        lateinit var commandOntimePlayerDivider: String
        lateinit var commandOntimePlayerHeader: String
        lateinit var commandOntimeConsoleInvalid: String
        lateinit var commandOntimeConsolePlayerDNE: String
        lateinit var commandOntimeConsolePlayerDNHD: String

        lateinit var commandReloadMessages: String
        lateinit var commandReloadConfig: String
        lateinit var commandReloadAll: String

        /**
         * Reset messages come in player, group and wild forms for each stage: expired, confirm,
         * success and invalid. The wild names put "Wild" at the end instead of in the middle.
         */
        lateinit var commandResetPlayerExpired: String
        lateinit var commandResetGroupExpired: String
        lateinit var commandResetExpiredWild: String
        lateinit var commandResetPlayerConfirm: String
        lateinit var commandResetGroupConfirm: String
        lateinit var commandResetConfirmWild: String
        lateinit var commandResetPlayerSuccess: String
        lateinit var commandResetGroupSuccess: String
        lateinit var commandResetSuccessWild: String
        lateinit var commandResetPlayerInvalid: String
        lateinit var commandResetGroupInvalid: String
        lateinit var commandResetInvalidWild: String

        /**
         * The only reset field without a group or wild variant; its default starts with a space.
         */
        lateinit var commandResetPlayerDNHD: String


        // GUI Related Messages



        lateinit var guiPlayerOntimeTitle : String
        lateinit var guiPlayerOntimeOnline : String
        lateinit var guiPlayerOntimeOffline : String
        lateinit var guiPlayerOntimeCurrentOntime : String
        lateinit var guiPlayerOntimeLastOnline : String
        lateinit var guiPlayerOntimeDailyOntime : String
        lateinit var guiPlayerOntimeWeeklyOntime : String
        lateinit var guiPlayerOntimeMonthlyOntime : String
        lateinit var guiPlayerOntimeYearlyOntime : String
        lateinit var guiPlayerOntimeAllTimeOntime : String
        lateinit var guiPlayerOntimeAfkOntime : String

        /**
         * Its default is the same text as guiPlayerOntimeTitle, but it is read from its own key,
         * so the two can differ.
         */
        lateinit var guiSortedPlayerOntimeTitle: String

        /**
         * The main title uses {0} and {1}; the "other" title's default uses only {1}, so {0} is
         * never shown there.
         */
        lateinit var guiIndividualGroupOntimeTitle : String
        lateinit var guiIndividualGroupOntimeTitleOther : String
        lateinit var guiIndividualGroupOntimeErrorInvalidGroup : String
        lateinit var guiIndividualGroupOntimeErrorGroupDNE : String

        lateinit var guiIndividualOntimeTitle: String

        lateinit var guiStatusOntimeTitle : String

        /**
         * Texts for a history item: a title, one entry format with {0} and {1}, and the text shown
         * when there are no entries.
         */
        lateinit var guiStatsTitle : String
        lateinit var guiStatsEntry : String
        lateinit var guiStatsEmpty : String




        /**
         * The player forms keep colour codes in their defaults; the console forms below use plain
         * "*" bullets and the same %mactime_...% placeholders.
         */
        lateinit var ontimePlayerCurrentOntime: String
        lateinit var ontimePlayerDailyOntime: String
        lateinit var ontimePlayerWeeklyOntime: String
        lateinit var ontimePlayerMonthlyOntime: String
        lateinit var ontimePlayerYearlyOntime: String
        lateinit var ontimePlayerAllTimeOntime: String
        lateinit var ontimePlayerAfkTime: String
        lateinit var ontimePlayerLastOnline: String

        lateinit var ontimeConsoleCurrentOntime: String
        lateinit var ontimeConsoleDailyOntime: String
        lateinit var ontimeConsoleWeeklyOntime: String
        lateinit var ontimeConsoleMonthlyOntime: String
        lateinit var ontimeConsoleYearlyOntime: String
        lateinit var ontimeConsoleAllTimeOntime: String
        lateinit var ontimeConsoleAfkTime: String
        lateinit var ontimeConsoleLastOnline: String
        /**
         * Declared next to the console fields but loaded from a command.reset key with the other
         * reset texts.
         */
        lateinit var commandResetHoverMsg: String
        /**
         * These defaults are lowercase fragments with no subject, such as "is now afk", so the
         * caller supplies what comes before them.
         */
        lateinit var afkDetectionAfk : String
        lateinit var afkDetectionNotAfk : String
        lateinit var afkDetectionAfkTime : String


        // Loads every message from the messages file, falling back to built-in defaults for missing keys
        fun updateLang(plugin: MactimeKT) {
            // Each line follows one pattern: read the key and, if the result is null, fall back to
            // the literal after the Elvis operator. A key that holds an empty string is not null,
            // so it replaces the default.
            prefix = plugin.messagesFile.getString("prefix") ?: "&e\u2600 &e&lMacTime &8&l\u00bb "
            online = plugin.messagesFile.getString("online") ?: "&a\u25cf"
            offline = plugin.messagesFile.getString("offline") ?: "&c\u25cf"
            afk = plugin.messagesFile.getString("afk") ?: "&8[&7&lAFK&8]"
            noPermission = plugin.messagesFile.getString("no-permission") ?: "&cNo Permission"

//        Command Reset Related Messages
            commandResetPlayerInvalid = plugin.messagesFile.getString("command.reset.invalid.player") ?: "&cYou have entered an invalid username!"
            commandResetGroupInvalid = plugin.messagesFile.getString("command.reset.invalid.group") ?: "&cYou have entered an invalid group name!"
            commandResetInvalidWild = plugin.messagesFile.getString("command.reset.invalid.wild") ?: "&cThis action is currently disabled!"
            commandResetPlayerDNHD = plugin.messagesFile.getString("command.reset.player-does-not-have-data") ?: " &c%player_name% has no ontime data!"
            commandResetHoverMsg = plugin.messagesFile.getString("command.reset.hover-msg") ?: "&a&lCLICK ME&r"


            // The player form uses the %player_name% placeholder, while the group and wild forms
            // use numbered {0}/{1} slots.
            commandResetPlayerSuccess = plugin.messagesFile.getString("command.reset.success.player") ?: "&7Reset ontime for &f%player_name%&7!"
            // The slot order is not the text order: in the default, {1} is the player count and
            // {0} is the group name, so the caller must pass the group name first and the count
            // second.
            commandResetGroupSuccess = plugin.messagesFile.getString("command.reset.success.group") ?: "&7Reset ontime for &f{1} &7players in &f{0}&7 group!"
            // The wild form uses only {1}, so the count still has to be the second argument even
            // though nothing fills {0}.
            commandResetSuccessWild = plugin.messagesFile.getString("command.reset.success.wild") ?: "&7Reset ontime statistics for &f{1} &7players!"

            // The confirm texts end in "[Click to Confirm]"; the click action itself is not set
            // here.
            commandResetPlayerConfirm = plugin.messagesFile.getString("command.reset.confirm.player") ?: "&7Are you sure you want to reset &f%player_name%s &7ontime stats? &7[Click to Confirm]"
            commandResetGroupConfirm = plugin.messagesFile.getString("command.reset.confirm.group") ?: "&7Are you sure you want to reset ontimes for players in the &f{0}&7 group? &7[Click to Confirm]"
            commandResetConfirmWild = plugin.messagesFile.getString("command.reset.confirm.wild") ?: "&cAre you sure you want to reset all ontime statistics? &7[Click to Confirm]"

            // The expired texts follow the same slots as the confirm texts: %player_name% for a
            // player and {0} for a group.
            commandResetPlayerExpired = plugin.messagesFile.getString("command.reset.expired.player") ?: "&cOntime removal request for %player_name% has expired!"
            commandResetGroupExpired = plugin.messagesFile.getString("command.reset.expired.group") ?: "&cOntime removal request for {0} group has expired!"
            commandResetExpiredWild = plugin.messagesFile.getString("command.reset.expired.wild") ?: "&cOntime removal request for all users have expired!"


//        Command Ontime Player Related Messages
            commandOntimePlayerNoOntimeData = plugin.messagesFile.getString("command.ontime.player.no-ontime-data") ?: "&c %player_name% &chas no ontime data!"
            commandOntimePlayerTitle = plugin.messagesFile.getString("command.ontime.player.title") ?: "&a%player_name%s Ontime"
            // The divider default is a colour and format prefix followed by a run of spaces; its
            // visible width comes from those spaces.
            commandOntimePlayerDivider = plugin.messagesFile.getString("command.ontime.player.divider") ?: "&7&l&m                              "
            // The header reuses the title wording, with format codes around it and "&r" to reset
            // formatting after each part.
            commandOntimePlayerHeader = plugin.messagesFile.getString("command.ontime.player.header") ?: "&7&m    &r &a%player_name%s Ontime &7&m    &r"

//        Command Ontime Console Related Messages
            commandOntimeConsoleInvalid = plugin.messagesFile.getString("command.ontime.console.invalid") ?: "This Command cannot be executed by console."
            commandOntimeConsolePlayerDNE = plugin.messagesFile.getString("command.ontime.console.player-does-not-exist") ?: "This player does not exist!"
            commandOntimeConsolePlayerDNHD = plugin.messagesFile.getString("command.ontime.console.player-does-not-have-data") ?: "This player does not have any ontime data!"

//        Reload Command Related Messages
            commandReloadMessages = plugin.messagesFile.getString("command.reload.messages") ?: "&7Successfully Reloaded Module: &fMessages&7."
            commandReloadConfig = plugin.messagesFile.getString("command.reload.config") ?: "&7Successfully Reloaded Module: &fConfiguration&7."
            commandReloadAll = plugin.messagesFile.getString("command.reload.all") ?: "&7Successfully Reloaded Modules: &fConfigurations &7and &fMessages&7."

//        GUI Related Messages


            guiPlayerOntimeTitle = plugin.messagesFile.getString("gui.po.title") ?: "Staff On-Times ({0})"
            guiPlayerOntimeOnline = plugin.messagesFile.getString("gui.po.online") ?: "&a&lONLINE"
            guiPlayerOntimeOffline = plugin.messagesFile.getString("gui.po.offline") ?: "&c&lOFFLINE"
            guiPlayerOntimeCurrentOntime = plugin.messagesFile.getString("gui.po.current-ontime") ?: "&e| &fCurrent Ontime &8\u27a1 &e%mactime_current%"
            guiPlayerOntimeDailyOntime = plugin.messagesFile.getString("gui.po.daily-ontime") ?: "&e| &fDaily Ontime &8\u27a1 &e%mactime_daily%"
            guiPlayerOntimeWeeklyOntime = plugin.messagesFile.getString("gui.po.weekly-ontime") ?: "&e| &fWeekly Ontime &8\u27a1 &e%mactime_weekly%"
            guiPlayerOntimeMonthlyOntime = plugin.messagesFile.getString("gui.po.monthly-ontime") ?: "&e| &fMonthly Ontime &8\u27a1 &e%mactime_monthly%"
            guiPlayerOntimeYearlyOntime = plugin.messagesFile.getString("gui.po.yearly-ontime") ?: "&e| &fYearly Ontime &8\u27a1 &e%mactime_yearly%"
            guiPlayerOntimeAllTimeOntime = plugin.messagesFile.getString("gui.po.alltime-ontime") ?: "&e| &fAll-Time Ontime &8\u27a1 &e%mactime_alltime%"
            guiPlayerOntimeAfkOntime = plugin.messagesFile.getString("gui.po.afk-time") ?: "&e| &fTotal AFK Time &8\u27a1 &e%mactime_afktime%"
            // Unlike the chat form at ontime.player.last-online, this default adds "Ago" after the
            // placeholder.
            guiPlayerOntimeLastOnline = plugin.messagesFile.getString("gui.po.last-online") ?: "&e| &fLast Online &8\u27a1 &e%mactime_lastonline% &fAgo"


            guiSortedPlayerOntimeTitle = plugin.messagesFile.getString("gui.spo.title") ?: "Staff On-Times ({0})"

            guiIndividualOntimeTitle = plugin.messagesFile.getString("gui.io.title") ?: "Data for %player_name%"

            // The igo keys split into titles and error subsections, unlike the flatter po and spo
            // keys.
            guiIndividualGroupOntimeTitle = plugin.messagesFile.getString("gui.igo.titles.main") ?: "{0}&8On-Times ({1})"
            guiIndividualGroupOntimeTitleOther = plugin.messagesFile.getString("gui.igo.titles.other") ?: "Other Members On-Times ({1})"
            // The two-argument getString already returns the given default for a missing key; the
            // Elvis repeats the same text because Kotlin sees the Java result as nullable.
            guiIndividualGroupOntimeErrorInvalidGroup = plugin.messagesFile.getString("gui.igo.error.invalid-group", "&cInvalid Group") ?: "&cInvalid Group"
            // The default error names the permission plugin; the group lookup is not done here.
            guiIndividualGroupOntimeErrorGroupDNE = plugin.messagesFile.getString("gui.igo.error.group-does-not-exist", "&cGroup does not exist in luckperms!") ?: "&cGroup does not exist in luckperms!"

            // Same {0}/{1} slot pattern as the main igo title.
            guiStatusOntimeTitle = plugin.messagesFile.getString("gui.so.title") ?: "{0} &8Player On-Times ({1})"


            // "7 days" is only text in these defaults; changing the number of days shown elsewhere
            // would leave these defaults stale.
            guiStatsTitle = plugin.messagesFile.getString("gui.history-item.title") ?: "Past 7 days of ontime"
            guiStatsEntry = plugin.messagesFile.getString("gui.history-item.entry") ?: "&3{0} &8\u27a1 &3{1}"
            guiStatsEmpty = plugin.messagesFile.getString("gui.history-item.empty") ?: "&cPlayer has not logged on in the past 7 days!"

//        Ontime Player Related Messages
            ontimePlayerCurrentOntime = plugin.messagesFile.getString("ontime.player.current-ontime") ?: "&fCurrent Ontime &8\u27a1 &e%mactime_current%"
            ontimePlayerDailyOntime = plugin.messagesFile.getString("ontime.player.daily-ontime") ?: "&fDaily Ontime &8\u27a1 &e%mactime_daily%"
            ontimePlayerWeeklyOntime = plugin.messagesFile.getString("ontime.player.weekly-ontime") ?: "&fWeekly Ontime &8\u27a1 &e%mactime_weekly%"
            ontimePlayerMonthlyOntime = plugin.messagesFile.getString("ontime.player.monthly-ontime") ?: "&fMonthly Ontime &8\u27a1 &e%mactime_monthly%"
            ontimePlayerYearlyOntime = plugin.messagesFile.getString("ontime.player.yearly-ontime") ?: "&fYearly Ontime &8\u27a1 &e%mactime_yearly%"
            ontimePlayerAllTimeOntime = plugin.messagesFile.getString("ontime.player.alltime-ontime") ?: "&fAll-Time Ontime &8\u27a1 &e%mactime_alltime%"
            ontimePlayerAfkTime = plugin.messagesFile.getString("ontime.player.afk-time") ?: "&fTotal AFK Time &8\u27a1 &e%mactime_afktime%"
            ontimePlayerLastOnline = plugin.messagesFile.getString("ontime.player.last-online") ?: "&fLast Online &8\u27a1 &e%mactime_lastonline%"

//        Ontime Console Related Messages
            ontimeConsoleCurrentOntime = plugin.messagesFile.getString("ontime.console.current-ontime") ?: "* Current Ontime \u27a1 %mactime_current%"
            ontimeConsoleDailyOntime = plugin.messagesFile.getString("ontime.console.daily-ontime") ?: "* Daily Ontime \u27a1 %mactime_daily%"
            ontimeConsoleWeeklyOntime = plugin.messagesFile.getString("ontime.console.weekly-ontime") ?: "* Weekly Ontime \u27a1 %mactime_weekly%"
            ontimeConsoleMonthlyOntime = plugin.messagesFile.getString("ontime.console.monthly-ontime") ?: "* Monthly Ontime \u27a1 %mactime_monthly%"
            ontimeConsoleYearlyOntime = plugin.messagesFile.getString("ontime.console.yearly-ontime") ?: "* Yearly Ontime \u27a1 %mactime_yearly%"
            ontimeConsoleAllTimeOntime = plugin.messagesFile.getString("ontime.console.alltime-ontime") ?: "* All-Time Ontime \u27a1 %mactime_alltime%"
            ontimeConsoleAfkTime = plugin.messagesFile.getString("ontime.console.afk-time") ?: "* AFK Time \u27a1 %mactime_afktime%"
            ontimeConsoleLastOnline = plugin.messagesFile.getString("ontime.console.last-online") ?: "* Last Online \u27a1 %mactime_lastonline%"

//        AFK Detection related messages
            afkDetectionAfk = plugin.messagesFile.getString("AFK-Detection.afk") ?: "is now afk"
            afkDetectionNotAfk = plugin.messagesFile.getString("AFK-Detection.not-afk") ?: "is no longer afk"
            // {0} is the only slot, for the AFK length; the caller formats that value.
            afkDetectionAfkTime = plugin.messagesFile.getString("AFK-Detection.afk-time") ?: "was afk for {0}"

        }
    }
}
