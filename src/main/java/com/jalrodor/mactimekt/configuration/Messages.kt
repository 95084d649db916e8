/*
 * Loads the plugin's messages.yml into a fixed set of message texts and on/off toggles, and
 * migrates the file when the version stored in it differs from the version built into the code.
 * Construction makes sure the file exists and checks the version. On a mismatch it replaces the
 * file with the bundled default and writes back every value the entries held before. Each reload
 * reads the file and copies the value at each entry's path into that entry, falling back by type
 * to the entry's built-in default. The entries are enum constants, so their values are
 * process-wide state shared by every instance, and the companion's accessors read whatever the
 * latest reload stored, or the defaults if none has run.
 */
package com.jalrodor.mactimekt.configuration

import com.jalrodor.mactimekt.MactimeKT
import java.io.File
import java.io.IOException
import java.util.logging.Level
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.configuration.file.YamlConfiguration

/**
 * Owns the messages file on disk and its parsed form. Constructing it can create or rewrite the
 * file and write to the log, and it ends with every Lang entry filled from the file.
 */
class Messages(private var plugin: MactimeKT) {
    /**
     * Set once here and never reassigned in this class, so the nullable type and the !! uses below
     * never meet null.
     */
    private var messagesFile: File? = File(plugin.dataFolder, "messages.yml")
    /**
     * Parsed view of the file, and null until the first load, so get() returns null and
     * messagesVersion returns "N/A" before then. Each reload replaces it with a fresh parse rather
     * than changing it, except during migration, where values are set on it and saved.
     */
    private var messagesConfig: FileConfiguration? = null
    /**
     * Version the code expects. It is compared as an exact string with the file's "version" key,
     * so any difference triggers migration. Example: a file holding "1.0.0", or no key at all
     * (read as "N/A"), both differ from "1.1.0".
     */
    private var version: String = "1.1.0"

    /**
     * There are two paths. A missing file is copied fresh from the bundled resource and skips the
     * version check. An existing file is parsed and possibly migrated. Both paths end in reload(),
     * so the Lang entries are filled either way.
     */
    init {
        // Ensure messages.yml exists
        if (messagesFile?.exists() == false) {
            try {
                // The true flag permits replacing an existing file. Here the file is absent, so
                // the call just creates it.
                plugin.saveResource("messages.yml", true)
            } catch (e: IOException) {
                // Failure is logged with the exception and the plugin is disabled. The constructor
                // does not return early, so the reload() at its end still runs.
                plugin.logger().log(Level.SEVERE, "Failed to create messages.yml", e)
                plugin.manager().disablePlugin(plugin)
            }
        } else {
            // Must be loaded before messagesVersion is read, because that getter reads
            // messagesConfig and yields "N/A" while it is null.
            messagesConfig = YamlConfiguration.loadConfiguration(messagesFile!!)

            // Captured before the update, so the log line can show the old version after the
            // migration has overwritten the file.
            val fileVersion = messagesVersion // Get the version from messages.yml

            // updateLangIfOutdated reloads in both outcomes, so Lang is already filled when this
            // returns, and the reload() at the end of the constructor repeats it.
            if (updateLangIfOutdated()) {
                // Example: a file that was at 1.0.0 logs "v1.0.0 -> v1.1.0".
                plugin.logger().info("\n\n\tA new messages.yml update has been applied!\n\t\tv$fileVersion -> v${this.version}")
            }
        }

        // Reload configuration and load values
        reload()
    }

    /**
     * Returns the live parsed config, not a copy, and null before the first load. Changes made to
     * it reach disk only if it is saved. They never reach Lang directly, because loadLangValues
     * parses the file itself.
     */
    fun get(): FileConfiguration? {
        return messagesConfig // Return the config for other uses if needed
    }

    /**
     * Re-reads the file from disk. It refreshes both the parsed config returned by get() and every
     * Lang entry, and the companion accessors show the new values on their next access.
     */
    fun reload() {
        // A fresh parse from disk, so any unsaved in-memory change to the previous config is
        // discarded.
        messagesConfig = messagesFile?.let { YamlConfiguration.loadConfiguration(it) }
        loadLangValues() // Update values in the Lang enum
    }

    /**
     * Walks every Lang entry and stores the file's value at that entry's key. The runtime type of
     * the entry's default decides how the value is read, so each entry's type is fixed by its
     * default.
     */
    private fun loadLangValues() {
        // Parses its own copy of the file instead of using messagesConfig, so Lang always reflects
        // what is on disk.
        val config = YamlConfiguration.loadConfiguration(messagesFile!!)

        // Example: with online set to '&2●' in the file, ONLINE becomes "&2●", and with the key
        // absent it stays "&a●". A list entry takes the file's string list only when the key is
        // set, so an absent key keeps the default list rather than an empty one.
        Lang.entries.forEach { lang ->
            lang.value = when (val defaultValue = lang.default) {
                is String -> {
                    // The elvis is a second fallback in case getString yields null despite the
                    // default passed to it.
                    config.getString(lang.key, defaultValue) ?: defaultValue
                }
                is Boolean -> config.getBoolean(lang.key, defaultValue)
                is List<*> -> if (config.isSet(lang.key)) config.getStringList(lang.key) else defaultValue
                else -> defaultValue
            }
        }
    }

    /**
     * Migrates the file when its version string differs from the expected one and reports whether
     * it did. Custom values survive because they are captured from Lang before the bundled default
     * overwrites the file, and are then written back over it. Keys in the old file that no Lang
     * entry names are not carried over. Both branches end with Lang freshly loaded.
     */
    private fun updateLangIfOutdated(): Boolean {
        // Reads messagesVersion, which relies on the caller having already loaded messagesConfig.
        if (this.version != this.messagesVersion) {
            // Loads the current file into Lang, so the snapshot below holds this server's values
            // rather than the built-in defaults.
            reload()

            // Snapshot of key to value for every entry. Entries missing from the old file hold
            // their default here, so those defaults are also written explicitly into the new file.
            val oldValues = Lang.entries.associate { it.key to it.value }

            // The "version" key afterwards comes only from the bundled file, because the snapshot
            // holds only Lang keys and never overwrites it.
            plugin.saveResource(
                "messages.yml",
                true
            ) // Overwrite the existing file with the new default
            // Re-parses, so the old values are applied on top of the new default's contents.
            messagesConfig = YamlConfiguration.loadConfiguration(messagesFile!!)

            // Writes each Lang path back with its snapshot value, list values included.
            oldValues.forEach { (key, value) ->
                messagesConfig?.set(key, value)
            }

            // Persists the merged result. Without this save, the following reload would read the
            // plain bundled default and drop the custom values.
            messagesFile?.let { messagesConfig?.save(it) }

            reload() // Reload to reflect new changes

            return true
        }

        reload() // no update. Reload to reflect new changes
        return false
    }

    /**
     * Reads the "version" key of the parsed config. It yields "N/A" when the config is not loaded
     * yet or the key is missing, and since that differs from the expected "1.1.0", it forces
     * migration.
     */
    val messagesVersion: String
        get() {
            return this.get()?.getString("version", "N/A") ?: "N/A"
        }

    /**
     * Each constant pairs a YAML path with a built-in default whose runtime type (String, Boolean
     * or list of String) decides how loadLangValues reads it. Texts keep their placeholders
     * (%...%, {0}/{1}, $names) and & codes verbatim. This class performs no substitution.
     */
    enum class Lang(val key: String, val default: Any) {
        PREFIX("prefix", "&e☀ &e&lMacTime &8&l» "),
        ONLINE("online", "&a●"),
        OFFLINE("offline", "&c●"),
        AFK("afk", "&8[&7&lAFK&8]"),
        NO_PERMISSION("no-permission", "&cNo Permission"),
        COMMAND_ONTIME_PLAYER_SELF_HEADER("command.ontime.player.self-header", "&7&m    &r &a%player_name%s Ontime &7&m    &r"),
        COMMAND_ONTIME_PLAYER_OTHER_HEADER("command.ontime.player.other-header", "&a%player_name%'s Ontime"),
        COMMAND_ONTIME_PLAYER_NO_ONTIME_DATA("command.ontime.player.no-ontime-data", "&c %player_name% &chas no ontime data!"),
        COMMAND_ONTIME_PLAYER_DIVIDER("command.ontime.player.divider", "&7&l&m                              "),
        COMMAND_ONTIME_CONSOLE_INVALID("command.ontime.console.invalid", "This Command cannot be executed by console."),
        COMMAND_ONTIME_CONSOLE_PLAYER_DNE("command.ontime.console.player-does-not-exist", "This player does not exist!"),
        COMMAND_ONTIME_CONSOLE_PLAYER_DNHD("command.ontime.console.player-does-not-have-data", "This player does not have any ontime data!"),
        COMMAND_RELOAD_MESSAGES("command.reload.messages", "&7Successfully Reloaded Module: &fMessages&7."),
        COMMAND_RELOAD_CONFIG("command.reload.config", "&7Successfully Reloaded Module: &fConfiguration&7."),
        COMMAND_RELOAD_ALL("command.reload.all", "&7Successfully Reloaded Modules: &fConfigurations &7and &fMessages&7."),
        COMMAND_RESET_PLAYER_EXPIRED("command.reset.expired.player", "&cOntime removal request for %player_name% has expired!"),
        COMMAND_RESET_GROUP_EXPIRED("command.reset.expired.group", "&cOntime removal request for {0} group has expired!"),
        COMMAND_RESET_EXPIRED_WILD("command.reset.expired.wild", "&cOntime removal request for all users have expired!"),
        COMMAND_RESET_PLAYER_CONFIRM("command.reset.confirm.player", "&7Are you sure you want to reset &f%player_name%s &7ontime stats? &7[Click to Confirm]"),
        COMMAND_RESET_GROUP_CONFIRM("command.reset.confirm.group", "&7Are you sure you want to reset ontimes for players in the &f{0}&7 group? &7[Click to Confirm]"),
        COMMAND_RESET_CONFIRM_WILD("command.reset.confirm.wild", "&cAre you sure you want to reset all ontime statistics? &7[Click to Confirm]"),
        COMMAND_RESET_PLAYER_SUCCESS("command.reset.success.player", "&7Reset ontime for &f%player_name%&7!"),
        COMMAND_RESET_GROUP_SUCCESS("command.reset.success.group", "&7Reset ontime for &f{1} &7players in &f{0}&7 group!"),
        COMMAND_RESET_SUCCESS_WILD("command.reset.success.wild", "&7Reset ontime statistics for &f{1} &7players!"),
        COMMAND_RESET_PLAYER_INVALID("command.reset.invalid.player", "&cYou have entered an invalid username!"),
        COMMAND_RESET_GROUP_INVALID("command.reset.invalid.group", "&cYou have entered an invalid group name!"),
        COMMAND_RESET_INVALID_WILD("command.reset.invalid.wild", "&cThis action is currently disabled!"),
        COMMAND_RESET_PLAYER_DNHD("command.reset.player-does-not-have-data", " &c%player_name% has no ontime data!"),
        COMMAND_RESET_HOVER_MSG("command.reset.hover-msg", "&a&lCLICK ME&r"),

        /**
         * From here on, entries mostly alternate a Boolean toggle with its text. Toggles are read
         * through getBoolean with their default as the fallback.
         */
        ONTIME_PLAYER_CURRENT_ONTIME_ENABLED("ontime.player.current.enabled", true),
        ONTIME_PLAYER_CURRENT_ONTIME("ontime.player.current.message", "&fCurrent Ontime &8➡ &e%mactime_current%"),
        ONTIME_PLAYER_DAILY_ONTIME_ENABLED("ontime.player.daily.enabled", true),
        ONTIME_PLAYER_DAILY_ONTIME("ontime.player.daily.message", "&fDaily Ontime &8➡ &e%mactime_daily%"),
        ONTIME_PLAYER_WEEKLY_ONTIME_ENABLED("ontime.player.weekly.enabled", true),
        ONTIME_PLAYER_WEEKLY_ONTIME("ontime.player.weekly.message", "&fWeekly Ontime &8➡ &e%mactime_weekly%"),
        ONTIME_PLAYER_MONTHLY_ONTIME_ENABLED("ontime.player.monthly.enabled", true),
        ONTIME_PLAYER_MONTHLY_ONTIME("ontime.player.monthly.message", "&fMonthly Ontime &8➡ &e%mactime_monthly%"),
        ONTIME_PLAYER_YEARLY_ONTIME_ENABLED("ontime.player.yearly.enabled", true),
        ONTIME_PLAYER_YEARLY_ONTIME("ontime.player.yearly.message", "&fYearly Ontime &8➡ &e%mactime_yearly%"),
        ONTIME_PLAYER_ALL_TIME_ONTIME_ENABLED("ontime.player.alltime.enabled", true),
        ONTIME_PLAYER_ALL_TIME_ONTIME("ontime.player.alltime.message", "&fAll-Time Ontime &8➡ &e%mactime_alltime%"),
        ONTIME_PLAYER_AFK_ENABLED("ontime.player.afk.enabled", true),
        ONTIME_PLAYER_AFK_TIME("ontime.player.afk.message", "&fTotal AFK Time &8➡ &e%mactime_afktime%"),
        ONTIME_PLAYER_LAST_ONLINE_ENABLED("ontime.player.last-online.enabled", true),
        ONTIME_PLAYER_LAST_ONLINE("ontime.player.last-online.message", "&fLast Online &8➡ &e%mactime_lastonline%"),

        ONTIME_CONSOLE_CURRENT_ONTIME_ENABLED("ontime.console.current.enabled", true),
        ONTIME_CONSOLE_CURRENT_ONTIME("ontime.console.current.message", "* Current Ontime ➡ %mactime_current%"),
        ONTIME_CONSOLE_DAILY_ONTIME_ENABLED("ontime.console.daily.enabled", true),
        ONTIME_CONSOLE_DAILY_ONTIME("ontime.console.daily.message", "* Daily Ontime ➡ %mactime_daily%"),
        ONTIME_CONSOLE_WEEKLY_ONTIME_ENABLED("ontime.console.weekly.enabled", true),
        ONTIME_CONSOLE_WEEKLY_ONTIME("ontime.console.weekly.message", "* Weekly Ontime ➡ %mactime_weekly%"),
        ONTIME_CONSOLE_MONTHLY_ONTIME_ENABLED("ontime.console.monthly.enabled", true),
        ONTIME_CONSOLE_MONTHLY_ONTIME("ontime.console.monthly.message", "* Monthly Ontime ➡ %mactime_monthly%"),
        ONTIME_CONSOLE_YEARLY_ONTIME_ENABLED("ontime.console.yearly.enabled", true),
        ONTIME_CONSOLE_YEARLY_ONTIME("ontime.console.yearly.message", "* Yearly Ontime ➡ %mactime_yearly%"),
        ONTIME_CONSOLE_ALL_TIME_ONTIME_ENABLED("ontime.console.alltime.enabled", true),
        ONTIME_CONSOLE_ALL_TIME_ONTIME("ontime.console.alltime.message", "* All-Time Ontime ➡ %mactime_alltime%"),
        ONTIME_CONSOLE_AFK_TIME_ENABLED("ontime.console.afk.enabled", true),
        ONTIME_CONSOLE_AFK_TIME("ontime.console.afk.message", "* AFK Time ➡ %mactime_afktime%"),
        ONTIME_CONSOLE_LAST_ONLINE_ENABLED("ontime.console.last-online.enabled", true),
        ONTIME_CONSOLE_LAST_ONLINE("ontime.console.last-online.message", "* Last Online ➡ %mactime_lastonline%"),

        /**
         * GUI texts. The {0} and {1} positional slots are stored as written.
         */
        GUI_PLAYER_ONTIME_TITLE("gui.po.title", "Staff On-Times ({0})"),
        GUI_PLAYER_ONTIME_ONLINE("gui.po.online", "&a&lONLINE"),
        GUI_PLAYER_ONTIME_OFFLINE("gui.po.offline", "&c&lOFFLINE"),

        GUI_PLAYER_ONTIME_CURRENT_ENABLED("gui.po.current.enabled", true),
        GUI_PLAYER_ONTIME_CURRENT_ONTIME("gui.po.current.message", "&e| &fCurrent Ontime &8➡ &e%mactime_current%"),
        GUI_PLAYER_ONTIME_DAILY_ENABLED("gui.po.daily.enabled", true),
        GUI_PLAYER_ONTIME_DAILY_ONTIME("gui.po.daily.message", "&e| &fDaily Ontime &8➡ &e%mactime_daily%"),
        GUI_PLAYER_ONTIME_WEEKLY_ENABLED("gui.po.weekly.enabled", true),
        GUI_PLAYER_ONTIME_WEEKLY_ONTIME("gui.po.weekly.message", "&e| &fWeekly Ontime &8➡ &e%mactime_weekly%"),
        GUI_PLAYER_ONTIME_MONTHLY_ENABLED("gui.po.monthly.enabled", true),
        GUI_PLAYER_ONTIME_MONTHLY_ONTIME("gui.po.monthly.message", "&e| &fMonthly Ontime &8➡ &e%mactime_monthly%"),
        GUI_PLAYER_ONTIME_YEARLY_ENABLED("gui.po.yearly.enabled", true),
        GUI_PLAYER_ONTIME_YEARLY_ONTIME("gui.po.yearly.message", "&e| &fYearly Ontime &8➡ &e%mactime_yearly%"),
        GUI_PLAYER_ONTIME_ALL_TIME_ENABLED("gui.po.alltime.enabled", true),
        GUI_PLAYER_ONTIME_ALL_TIME_ONTIME("gui.po.alltime.message", "&e| &fAll-Time Ontime &8➡ &e%mactime_alltime%"),
        GUI_PLAYER_ONTIME_AFK_ENABLED("gui.po.afk.enabled", true),
        GUI_PLAYER_ONTIME_AFK_ONTIME("gui.po.afk.message", "&e| &fTotal AFK Time &8➡ &e%mactime_afktime%"),
        GUI_PLAYER_ONTIME_LAST_ONLINE_ENABLED("gui.po.last-online.enabled", true),
        GUI_PLAYER_ONTIME_LAST_ONLINE("gui.po.last-online.message", "&e| &fLast Online &8➡ &e%mactime_lastonline% &fAgo"),

        GUI_SORTED_PLAYER_ONTIME_TITLE("gui.spo.title", "Staff On-Times ({0})"),

        /**
         * {0} sits directly before the & code with no space, so whatever replaces it is joined
         * straight onto the following text.
         */
        GUI_INDIVIDUAL_GROUP_ONTIME_TITLE("gui.igo.titles.main", "{0}&8On-Times ({1})"),
        GUI_INDIVIDUAL_GROUP_ONTIME_TITLE_OTHER("gui.igo.titles.other", "Other Members On-Times ({1})"),
        GUI_INDIVIDUAL_GROUP_ONTIME_ERROR_INVALID_GROUP("gui.igo.error.invalid-group", "&cInvalid Group"),
        GUI_INDIVIDUAL_GROUP_ONTIME_ERROR_GROUP_DNE("gui.igo.error.group-does-not-exist", "&cGroup does not exist in luckperms!"),

        GUI_INDIVIDUAL_ONTIME_TITLE("gui.io.title", "Data for %player_name%"),

        GUI_STATUS_ONTIME_TITLE("gui.so.title", "{0} &8Player On-Times ({1})"),

        GUI_STATS_TITLE("gui.history-item.title","Past 7 days of ontime"),
        GUI_STATS_ENTRY("gui.history-item.entry","&3{0} &8➡ &3{1}"),
        GUI_STATS_EMPTY("gui.history-item.empty","&cPlayer has not logged on in the past 7 days!"),

        AFK_DETECTION_AFK("AFK-Detection.afk", "is now afk"),
        AFK_DETECTION_NOT_AFK("AFK-Detection.not-afk", "is no longer afk"),
        AFK_DETECTION_AFK_TIME("AFK-Detection.afk-time", "was afk for {0}"),

        /**
         * The \$ escape stops Kotlin from treating it as a string template, so the stored text
         * contains a literal dollar sign followed by the name.
         */
        WEBHOOK_JOIN_TITLE("webhook.join.title", "\$username has joined"),
        /**
         * Colors are stored as hexadecimal text, not numbers, and are read through the String
         * branch like any message.
         */
        WEBHOOK_JOIN_COLOR("webhook.join.color", "0x00ff00"),
        /**
         * List defaults go through the List branch. When the key is set, the file's list replaces
         * this whole list rather than merging with it.
         */
        WEBHOOK_JOIN_CONTENT("webhook.join.content", listOf<String>("• Time Joined: `\$time`")),

        WEBHOOK_LEAVE_TITLE("webhook.leave.title", "\$username has left"),
        WEBHOOK_LEAVE_COLOR("webhook.leave.color", "0xff0000"),
        WEBHOOK_LEAVE_CONTENT("webhook.leave.content", listOf<String>("• Time Joined: `\$time_joined`", "• Time Left: `\$time_left`", "• Total time online: `\$time_online`")),

        WEBHOOK_AFK_START_TITLE("webhook.afkstart.title", "\$username is now afk"),
        WEBHOOK_AFK_START_COLOR("webhook.afkstart.color", "0xff9a00"),
        WEBHOOK_AFK_START_CONTENT("webhook.afkstart.content", listOf<String>("• Afk Starting at: `\$time`", "• Total AFK Time: `\$afk_time`")),

        WEBHOOK_AFK_END_TITLE("webhook.afkend.title", "\$username is no longer afk"),
        WEBHOOK_AFK_END_COLOR("webhook.afkend.color", "0xff9a00"),
        WEBHOOK_AFK_END_CONTENT("webhook.afkend.content", listOf<String>("• Afk Since: `\$time`", "• Time Afk: `\$afk_time`", "• Total AFK Time: `\$total_afk_time`")),

        WEBHOOK_PRINT_TITLE("webhook.print.title", "Ontime Statistics for \$username"),
        WEBHOOK_PRINT_COLOR("webhook.print.color", "0xffffff"),
        WEBHOOK_PRINT_CONTENT("webhook.print.content", listOf<String>("• Date: `\$date`", "• UUID: `\$uuid`", "• Daily Ontime: `\$daily_ontime`", "• Weekly Ontime: `\$weekly_ontime`", "• Monthly Ontime: `\$monthly_ontime`", "• Yearly Ontime: `\$yearly_ontime`", "• All time Ontime: `\$alltime_ontime`", "• Afk time: `\$afk_time`", "• Last Online: `\$last_online`")),

        WEBHOOK_SAVING_TITLE("webhook.saving.title", "Weekly Ontimes for \$range"),
        WEBHOOK_SAVING_COLOR("webhook.saving.color", "0xffffff");

        /**
         * Current value. It starts as the default and is replaced on each load, and it is shared
         * by the whole process because enum constants are singletons. Its type depends on what was
         * read, so callers use the typed getters below.
         */
        var value: Any = default

        val valueAsString: String
            get() {
                // A non-String value falls back to the default's text: "true" or "false" for a
                // Boolean entry, or the bracketed list text for a list entry.
                return (value as? String) ?: default.toString()
            }

        val valueAsBoolean: Boolean
            get() {
                // The fallback parses the default's text, and only "true" in any letter case gives
                // true, so calling this on a text entry yields false.
                return (value as? Boolean) ?: default.toString().toBoolean()
            }

        val valueAsList: MutableList<String>
            get() {
                // Keeps only String elements and builds a fresh list on each call, so changes by
                // the caller never reach the stored value. A non-list value gives an empty list.
                return (value as? List<*>)?.filterIsInstance<String>()?.toMutableList() ?: mutableListOf()
            }
    }

    /**
     * Static-style accessors, so callers need no Messages instance. Each getter reads its entry on
     * every access, so it reflects the latest reload. Before any Messages has loaded the file,
     * they return the built-in defaults.
     */
    companion object {
        val prefix: String get() = Lang.PREFIX.valueAsString
        val online: String get() = Lang.ONLINE.valueAsString
        val offline: String get() = Lang.OFFLINE.valueAsString
        val afk: String get() = Lang.AFK.valueAsString
        val noPermission: String get() = Lang.NO_PERMISSION.valueAsString
        val commandOntimePlayerNoOntimeData: String get() = Lang.COMMAND_ONTIME_PLAYER_NO_ONTIME_DATA.valueAsString
        val commandOntimePlayerDivider: String get() = Lang.COMMAND_ONTIME_PLAYER_DIVIDER.valueAsString
        val commandOntimePlayerSelfHeader: String get() = Lang.COMMAND_ONTIME_PLAYER_SELF_HEADER.valueAsString
        val commandOntimePlayerOtherHeader: String get() = Lang.COMMAND_ONTIME_PLAYER_OTHER_HEADER.valueAsString
        val commandOntimeConsoleInvalid: String get() = Lang.COMMAND_ONTIME_CONSOLE_INVALID.valueAsString
        val commandOntimeConsolePlayerDnhd: String get() = Lang.COMMAND_ONTIME_CONSOLE_PLAYER_DNHD.valueAsString
        val commandReloadMessages: String get() = Lang.COMMAND_RELOAD_MESSAGES.valueAsString
        val commandReloadConfig: String get() = Lang.COMMAND_RELOAD_CONFIG.valueAsString
        val commandReloadAll: String get() = Lang.COMMAND_RELOAD_ALL.valueAsString
        val commandResetPlayerExpired: String get() = Lang.COMMAND_RESET_PLAYER_EXPIRED.valueAsString
        val commandResetGroupExpired: String get() = Lang.COMMAND_RESET_GROUP_EXPIRED.valueAsString
        val commandResetExpiredWild: String get() = Lang.COMMAND_RESET_EXPIRED_WILD.valueAsString
        val commandResetPlayerConfirm: String get() = Lang.COMMAND_RESET_PLAYER_CONFIRM.valueAsString
        val commandResetGroupConfirm: String get() = Lang.COMMAND_RESET_GROUP_CONFIRM.valueAsString
        val commandResetConfirmWild: String get() = Lang.COMMAND_RESET_CONFIRM_WILD.valueAsString
        val commandResetPlayerSuccess: String get() = Lang.COMMAND_RESET_PLAYER_SUCCESS.valueAsString
        val commandResetGroupSuccess: String get() = Lang.COMMAND_RESET_GROUP_SUCCESS.valueAsString
        val commandResetSuccessWild: String get() = Lang.COMMAND_RESET_SUCCESS_WILD.valueAsString
        val commandResetPlayerInvalid: String get() = Lang.COMMAND_RESET_PLAYER_INVALID.valueAsString
        val commandResetGroupInvalid: String get() = Lang.COMMAND_RESET_GROUP_INVALID.valueAsString
        val commandResetInvalidWild: String get() = Lang.COMMAND_RESET_INVALID_WILD.valueAsString
        val commandResetPlayerDnhd: String get() = Lang.COMMAND_RESET_PLAYER_DNHD.valueAsString
        val commandResetHoverMsg: String get() = Lang.COMMAND_RESET_HOVER_MSG.valueAsString

        // Ontime - Player
        val isOntimePlayerCurrentEnabled: Boolean get() = Lang.ONTIME_PLAYER_CURRENT_ONTIME_ENABLED.valueAsBoolean
        /**
         * Like every text accessor here, this goes through valueAsString, so the default text is
         * returned if the entry somehow holds a non-text value.
         */
        val ontimePlayerCurrentOntime: String get() = Lang.ONTIME_PLAYER_CURRENT_ONTIME.valueAsString
        val isOntimePlayerDailyEnabled: Boolean get() = Lang.ONTIME_PLAYER_DAILY_ONTIME_ENABLED.valueAsBoolean
        val ontimePlayerDailyOntime: String get() = Lang.ONTIME_PLAYER_DAILY_ONTIME.valueAsString
        val isOntimePlayerWeeklyEnabled: Boolean get() = Lang.ONTIME_PLAYER_WEEKLY_ONTIME_ENABLED.valueAsBoolean
        val ontimePlayerWeeklyOntime: String get() = Lang.ONTIME_PLAYER_WEEKLY_ONTIME.valueAsString
        val isOntimePlayerMonthlyEnabled: Boolean get() = Lang.ONTIME_PLAYER_MONTHLY_ONTIME_ENABLED.valueAsBoolean
        val ontimePlayerMonthlyOntime: String get() = Lang.ONTIME_PLAYER_MONTHLY_ONTIME.valueAsString
        val isOntimePlayerYearlyEnabled: Boolean get() = Lang.ONTIME_PLAYER_YEARLY_ONTIME_ENABLED.valueAsBoolean
        val ontimePlayerYearlyOntime: String get() = Lang.ONTIME_PLAYER_YEARLY_ONTIME.valueAsString
        val isOntimePlayerAllTimeEnabled: Boolean get() = Lang.ONTIME_PLAYER_ALL_TIME_ONTIME_ENABLED.valueAsBoolean
        val ontimePlayerAllTimeOntime: String get() = Lang.ONTIME_PLAYER_ALL_TIME_ONTIME.valueAsString
        val isOntimePlayerAfkEnabled: Boolean get() = Lang.ONTIME_PLAYER_AFK_ENABLED.valueAsBoolean
        val ontimePlayerAfkTime: String get() = Lang.ONTIME_PLAYER_AFK_TIME.valueAsString
        val isOntimePlayerLastOnlineEnabled: Boolean get() = Lang.ONTIME_PLAYER_LAST_ONLINE_ENABLED.valueAsBoolean
        val ontimePlayerLastOnline: String get() = Lang.ONTIME_PLAYER_LAST_ONLINE.valueAsString

        // Ontime - Console
        val isOntimeConsoleCurrentEnabled: Boolean get() = Lang.ONTIME_CONSOLE_CURRENT_ONTIME_ENABLED.valueAsBoolean
        val ontimeConsoleCurrentOntime: String get() = Lang.ONTIME_CONSOLE_CURRENT_ONTIME.valueAsString
        val isOntimeConsoleDailyEnabled: Boolean get() = Lang.ONTIME_CONSOLE_DAILY_ONTIME_ENABLED.valueAsBoolean
        val ontimeConsoleDailyOntime: String get() = Lang.ONTIME_CONSOLE_DAILY_ONTIME.valueAsString
        val isOntimeConsoleWeeklyEnabled: Boolean get() = Lang.ONTIME_CONSOLE_WEEKLY_ONTIME_ENABLED.valueAsBoolean
        val ontimeConsoleWeeklyOntime: String get() = Lang.ONTIME_CONSOLE_WEEKLY_ONTIME.valueAsString
        val isOntimeConsoleMonthlyEnabled: Boolean get() = Lang.ONTIME_CONSOLE_MONTHLY_ONTIME_ENABLED.valueAsBoolean
        val ontimeConsoleMonthlyOntime: String get() = Lang.ONTIME_CONSOLE_MONTHLY_ONTIME.valueAsString
        val isOntimeConsoleYearlyEnabled: Boolean get() = Lang.ONTIME_CONSOLE_YEARLY_ONTIME_ENABLED.valueAsBoolean
        val ontimeConsoleYearlyOntime: String get() = Lang.ONTIME_CONSOLE_YEARLY_ONTIME.valueAsString
        val isOntimeConsoleAllTimeEnabled: Boolean get() = Lang.ONTIME_CONSOLE_ALL_TIME_ONTIME_ENABLED.valueAsBoolean
        val ontimeConsoleAllTimeOntime: String get() = Lang.ONTIME_CONSOLE_ALL_TIME_ONTIME.valueAsString
        val isOntimeConsoleAfkEnabled: Boolean get() = Lang.ONTIME_CONSOLE_AFK_TIME_ENABLED.valueAsBoolean
        val ontimeConsoleAfkTime: String get() = Lang.ONTIME_CONSOLE_AFK_TIME.valueAsString
        val isOntimeConsoleLastOnlineEnabled: Boolean get() = Lang.ONTIME_CONSOLE_LAST_ONLINE_ENABLED.valueAsBoolean
        val ontimeConsoleLastOnline: String get() = Lang.ONTIME_CONSOLE_LAST_ONLINE.valueAsString

        // GUI
        val guiPlayerOntimeTitle: String get() = Lang.GUI_PLAYER_ONTIME_TITLE.valueAsString
        val guiPlayerOntimeOnline: String get() = Lang.GUI_PLAYER_ONTIME_ONLINE.valueAsString
        val guiPlayerOntimeOffline: String get() = Lang.GUI_PLAYER_ONTIME_OFFLINE.valueAsString

        // GUI - Player
        val isGuiPlayerOntimeCurrentEnabled: Boolean get() = Lang.GUI_PLAYER_ONTIME_CURRENT_ENABLED.valueAsBoolean
        val guiPlayerOntimeCurrentOntime: String get() = Lang.GUI_PLAYER_ONTIME_CURRENT_ONTIME.valueAsString
        val isGuiPlayerOntimeDailyEnabled: Boolean get() = Lang.GUI_PLAYER_ONTIME_DAILY_ENABLED.valueAsBoolean
        val guiPlayerOntimeDailyOntime: String get() = Lang.GUI_PLAYER_ONTIME_DAILY_ONTIME.valueAsString
        val isGuiPlayerOntimeWeeklyEnabled: Boolean get() = Lang.GUI_PLAYER_ONTIME_WEEKLY_ENABLED.valueAsBoolean
        val guiPlayerOntimeWeeklyOntime: String get() = Lang.GUI_PLAYER_ONTIME_WEEKLY_ONTIME.valueAsString
        val isGuiPlayerOntimeMonthlyEnabled: Boolean get() = Lang.GUI_PLAYER_ONTIME_MONTHLY_ENABLED.valueAsBoolean
        val guiPlayerOntimeMonthlyOntime: String get() = Lang.GUI_PLAYER_ONTIME_MONTHLY_ONTIME.valueAsString
        val isGuiPlayerOntimeYearlyEnabled: Boolean get() = Lang.GUI_PLAYER_ONTIME_YEARLY_ENABLED.valueAsBoolean
        val guiPlayerOntimeYearlyOntime: String get() = Lang.GUI_PLAYER_ONTIME_YEARLY_ONTIME.valueAsString
        val isGuiPlayerOntimeAllTimeEnabled: Boolean get() = Lang.GUI_PLAYER_ONTIME_ALL_TIME_ENABLED.valueAsBoolean
        val guiPlayerOntimeAllTimeOntime: String get() = Lang.GUI_PLAYER_ONTIME_ALL_TIME_ONTIME.valueAsString
        val isGuiPlayerOntimeAfkEnabled: Boolean get() = Lang.GUI_PLAYER_ONTIME_AFK_ENABLED.valueAsBoolean
        val guiPlayerOntimeAfkOntime: String get() = Lang.GUI_PLAYER_ONTIME_AFK_ONTIME.valueAsString
        val isGuiPlayerOntimeLastOnlineEnabled: Boolean get() = Lang.GUI_PLAYER_ONTIME_LAST_ONLINE_ENABLED.valueAsBoolean
        val guiPlayerOntimeLastOnline: String get() = Lang.GUI_PLAYER_ONTIME_LAST_ONLINE.valueAsString

        /**
         * Has the same default text as the unsorted title but its own path, so each can be changed
         * independently.
         */
        val guiSortedPlayerOntimeTitle: String get() = Lang.GUI_SORTED_PLAYER_ONTIME_TITLE.valueAsString
        val guiIndividualGroupOntimeTitle: String get() = Lang.GUI_INDIVIDUAL_GROUP_ONTIME_TITLE.valueAsString
        val guiIndividualGroupOntimeTitleOther: String get() = Lang.GUI_INDIVIDUAL_GROUP_ONTIME_TITLE_OTHER.valueAsString
        val guiIndividualGroupOntimeErrorInvalidGroup: String get() = Lang.GUI_INDIVIDUAL_GROUP_ONTIME_ERROR_INVALID_GROUP.valueAsString
        val guiIndividualGroupOntimeErrorGroupDne: String get() = Lang.GUI_INDIVIDUAL_GROUP_ONTIME_ERROR_GROUP_DNE.valueAsString

        val guiIndividualOntimeTitle: String get() = Lang.GUI_INDIVIDUAL_ONTIME_TITLE.valueAsString
        val guiStatusOntimeTitle: String get() = Lang.GUI_STATUS_ONTIME_TITLE.valueAsString

        /**
         * The entry template keeps its two positional slots, {0} and {1}, exactly as written.
         */
        val guiStatsTitle: String get() = Lang.GUI_STATS_TITLE.valueAsString
        val guiStatsEntry: String get() = Lang.GUI_STATS_ENTRY.valueAsString
        val guiStatsEmpty: String get() = Lang.GUI_STATS_EMPTY.valueAsString

        // AFK Detection
        val afkDetectionAfk: String get() = Lang.AFK_DETECTION_AFK.valueAsString
        val afkDetectionNotAfk: String get() = Lang.AFK_DETECTION_NOT_AFK.valueAsString
        val afkDetectionAfkTime: String get() = Lang.AFK_DETECTION_AFK_TIME.valueAsString

        // Webhooks
        val webhookJoinTitle: String get() = Lang.WEBHOOK_JOIN_TITLE.valueAsString
        val webhookJoinColor: String get() = Lang.WEBHOOK_JOIN_COLOR.valueAsString
        /**
         * Builds a new list on every access, so edits made by the caller are gone on the next
         * read.
         */
        val webhookJoinContent: MutableList<String> get() = Lang.WEBHOOK_JOIN_CONTENT.valueAsList

        val webhookLeaveTitle: String get() = Lang.WEBHOOK_LEAVE_TITLE.valueAsString
        val webhookLeaveColor: String get() = Lang.WEBHOOK_LEAVE_COLOR.valueAsString
        val webhookLeaveContent: MutableList<String> get() = Lang.WEBHOOK_LEAVE_CONTENT.valueAsList

        val webhookAfkStartTitle: String get() = Lang.WEBHOOK_AFK_START_TITLE.valueAsString
        val webhookAfkStartColor: String get() = Lang.WEBHOOK_AFK_START_COLOR.valueAsString
        val webhookAfkStartContent: MutableList<String> get() = Lang.WEBHOOK_AFK_START_CONTENT.valueAsList

        val webhookAfkEndTitle: String get() = Lang.WEBHOOK_AFK_END_TITLE.valueAsString
        val webhookAfkEndColor: String get() = Lang.WEBHOOK_AFK_END_COLOR.valueAsString
        val webhookAfkEndContent: MutableList<String> get() = Lang.WEBHOOK_AFK_END_CONTENT.valueAsList

        val webhookPrintTitle: String get() = Lang.WEBHOOK_PRINT_TITLE.valueAsString
        val webhookPrintColor: String get() = Lang.WEBHOOK_PRINT_COLOR.valueAsString
        val webhookPrintContent: MutableList<String> get() = Lang.WEBHOOK_PRINT_CONTENT.valueAsList

        val webhookSavingTitle: String get() = Lang.WEBHOOK_SAVING_TITLE.valueAsString
        /**
         * Read as text, like the other colors.
         */
        val webhookSavingColor: String get() = Lang.WEBHOOK_SAVING_COLOR.valueAsString
    }
}
