/*
 * Starts the plugin and keeps each player's ontime counters in step with the calendar. onEnable
 * runs in a fixed order: config first, because the webhook, hooks and storage read it, then
 * messages, integrations, listeners and commands, then storage. If storage fails to load, the
 * plugin is disabled and startup stops before Saving, the date check and metrics. A timer runs
 * checkDateChange at each midnight in the configured timezone to roll the daily, weekly, monthly
 * and yearly counters, and to save on the configured weekday. The companion object holds this
 * instance and the Saving object as static state, both set during onEnable.
 */
package com.jalrodor.mactimekt

import com.jalrodor.mactimekt.commands.Ontime
import com.jalrodor.mactimekt.commands.manager.CommandManager
import com.jalrodor.mactimekt.configuration.Config
import com.jalrodor.mactimekt.configuration.Messages
import com.jalrodor.mactimekt.events.PlayerDisconnectListener
import com.jalrodor.mactimekt.events.PlayerJoinListener
import com.jalrodor.mactimekt.hooks.discord.Webhook
import com.jalrodor.mactimekt.hooks.essentials.AFKListener
import com.jalrodor.mactimekt.hooks.papi.Placeholder
import net.kyori.adventure.platform.bukkit.BukkitAudiences
import org.bstats.bukkit.Metrics
import org.bstats.charts.SingleLineChart
import com.tcoded.folialib.FoliaLib
import com.tcoded.folialib.impl.PlatformScheduler
import com.jalrodor.mactimekt.storage.PlayerData
import com.jalrodor.mactimekt.storage.Saving
import com.jalrodor.mactimekt.storage.StorageManager
import com.jalrodor.mactimekt.utils.UpdateChecker
import com.earth2me.essentials.Essentials
import com.google.common.base.Preconditions
import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.WeekFields
import java.util.Locale
import java.util.logging.Logger
import net.luckperms.api.LuckPerms
import net.luckperms.api.LuckPermsProvider
import org.bukkit.Bukkit
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin

public class MactimeKT : JavaPlugin() {
    companion object {
        /**
         * Assigned on the first line of onEnable; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var plugin: MactimeKT
        /**
         * Assigned only after storage has loaded, so it stays uninitialized when loading fails.
         */
        lateinit var saving: Saving
        const val FOLDER_PATH = "plugins/MacTime/playerdata/"
        fun plugin(): MactimeKT = plugin
        var debug = false
    }

    /**
     * Set to true only at the end of a complete onEnable; onDisable unloads storage only when it
     * is true, so an aborted startup skips the unload.
     */
    private var enabled = false
    private lateinit var metrics: Metrics
    private lateinit var foliaLib: FoliaLib
    lateinit var scheduler: PlatformScheduler
        private set
    private lateinit var manager: PluginManager
    lateinit var storage: StorageManager
        private set
    lateinit var messages: Messages
        private set
    lateinit var configuration: Config
        private set
    var webhook: Webhook? = null
    private var luckPerms: LuckPerms? = null
    private var ess: Essentials? = null
    private var usePlaceholders = false
    private var adventure: BukkitAudiences? = null
    /**
     * Stays "current" until the update-check callback stores the result of compareVersions; the
     * delayed task in onEnable checks it for "update".
     */
    public var versionStatus: String = "current"
    public var apiVersion: String? = null

    override fun onLoad() {
        // Cached in onLoad so manager() already works when the hooks are registered during
        // onEnable.
        this.manager = this.server.pluginManager
    }

    override fun onEnable() {
        plugin = this

        // Created first so adventure() works for the rest of startup; onDisable closes it and sets
        // it to null.
        this.adventure = BukkitAudiences.create(this)
        foliaLib = FoliaLib(this)
        scheduler = foliaLib.scheduler
        val startTime = System.currentTimeMillis()

        logger.info("Loading config.yml...")
        configuration = Config(this)
        // Records a start time only when the key holds a blank string; a missing key gives null,
        // and null == true is false.
        if (configuration.get().getString("start")?.isBlank() == true) {
            registerStartTime()
        }
        // The webhook is built only when it is enabled and has a non-blank URL; otherwise
        // webhook() returns null.
        if (configuration.get().getBoolean("webhook.enabled") && !configuration.get().getString("webhook.url").isNullOrBlank()) {
            webhook = Webhook(this)
        }
        logger.info("Loaded config.yml")

        logger.info("Loading messages.yml...")
        this.messages = Messages(this)
        logger.info("Loaded messages.yml")

        logger.info("Registering Expansions...")
        // Must run before registerEvents, which uses ess() to decide whether to register the AFK
        // listener.
        registerHooks()
        logger.info("Registered Expansions")

        logger.info("Registering Events and Commands...")
        registerEvents(this)
        registerCommands(this)
        logger.info("Registered Events and Commands")

        logger.info("Loading player data...")
        this.storage = StorageManager(this)
        loadStorage()
        // This is Bukkit's own enabled flag, not the private field; loadStorage clears it on
        // failure, so everything below is skipped.
        if (!isEnabled) return
        saving = Saving(this)
        logger.info("Loaded player data")

        logger.info("Checking date change...")
        // The timer covers later midnights; the direct call below applies any day change that
        // happened while the server was down.
        scheduleDailyCheck()
        checkDateChange()
        logger.info("Checked date changes")

        logger.info("Registering bStats...")
        metrics = Metrics(this, 21232)
        logger.info("Registered bStats")

        if (configuration.isSignatureEnabled) {
            logger.info("\n \n" +
                    "   /\$\$      /\$\$                  /\$\$\$\$\$\$\$\$ /\$\$                        \n" +
                    "  | \$\$\$    /\$\$\$                 |__  \$\$__/|__/                        \n" +
                    "  | \$\$\$\$  /\$\$\$\$  /\$\$\$\$\$\$   /\$\$\$\$\$\$\$| \$\$    /\$\$ /\$\$\$\$\$\$/\$\$\$\$   /\$\$\$\$\$\$ \n" +
                    "  | \$\$ \$\$/\$\$ \$\$ |____  \$\$ /\$\$_____/| \$\$   | \$\$| \$\$_  \$\$_  \$\$ /\$\$__  \$\$\n" +
                    "  | \$\$  \$\$\$| \$\$  /\$\$\$\$\$\$\$| \$\$      | \$\$   | \$\$| \$\$ \\ \$\$ \\ \$\$| \$\$\$\$\$\$\$\$\n" +
                    "  | \$\$\\  \$ | \$\$ /\$\$__  \$\$| \$\$      | \$\$   | \$\$| \$\$ | \$\$ | \$\$| \$\$_____/\n" +
                    "  | \$\$ \\/  | \$\$|  \$\$\$\$\$\$\$|  \$\$\$\$\$\$\$| \$\$   | \$\$| \$\$ | \$\$ | \$\$|  \$\$\$\$\$\$\$\n" +
                    "  |__/     |__/ \\_______/ \\_______/|__/   |__/|__/ |__/ |__/ \\_______/\n" +
                    "                                                                    \n" +
                    "  \t\t      Loaded in ${System.currentTimeMillis() - startTime} milliseconds!\n" +
                    "                                                                    ")
        } else {
            logger().info("Loaded MacTime in ${System.currentTimeMillis() - startTime} milliseconds!")
        }

        this.enabled = true

        val updateChecker = UpdateChecker(this)
        // The callback's values are visible to the task below only if it has finished by then;
        // otherwise versionStatus stays "current" and nothing is logged.
        updateChecker.getVersion { version ->
            val curVer = description.version
            versionStatus = updateChecker.compareVersions(curVer, version)
            apiVersion = version
        }

        // The delay is 100 ticks, which is 5 seconds at 20 ticks per second.
        scheduler.runLater(Runnable {
            if (versionStatus == "update") {
                logger.info("There is an update available for MacTime!")
                logger.info("Download it here -> https://modrinth.com/plugin/mactime")
            }
        }, 100L)

        // bStats calls this lambda each time it samples, so the chart shows the live count of
        // tracked players.
        metrics.addCustomChart(SingleLineChart("players_tracked") { storage.storageHandler.getTotalTracked() })
    }

    override fun onDisable() {
        adventure?.close()
        adventure = null
        if (enabled) {
            storage.unload()
            enabled = false
        }
        apiVersion = null
        // Cancels every task still pending, including the midnight timer.
        scheduler.cancelAllTasks()
    }

    /**
     * The !! throws a NullPointerException if messages.get() returns null.
     */
    val messagesFile: FileConfiguration get() = messages.get()!!

    fun luckPerms(): LuckPerms? = luckPerms

    fun ess(): Essentials? = ess

    fun logger(): Logger = logger

    fun manager(): PluginManager = manager

    fun webhook(): Webhook? = webhook

    fun isUsingPlaceholders(): Boolean = usePlaceholders

    /**
     * With async false on Spigot/Paper, runner runs at once on the caller's thread, so the caller
     * must already be on a suitable thread. On Folia it is deferred to the next tick instead.
     */
    fun runTask(async: Boolean = false, runner: () -> Unit) {
        if (async) {
            // Execute on an async thread
            scheduler.runAsync {
                runner()
            }
        } else {
            if (foliaLib.isFolia) {
                // Folia: Execute on the next tick
                scheduler.runNextTick {
                    runner()
                }
            } else {
                // Spigot/Paper: Execute normally
                runner()
            }
        }
    }

    /**
     * The delay is in server ticks (1 tick by default), and the task is always handed to the
     * scheduler, never run inline.
     */
    fun runTaskLater(task: () -> Unit, delay: Long = 1L, async: Boolean = false) {
        if (async) {
            // Execute asynchronously after a delay
            scheduler.runLaterAsync(Runnable {
                task()
            }, delay)
        } else {
            // Execute synchronously after a delay
            scheduler.runLater(Runnable {
                task()
            }, delay)
        }
    }

    /**
     * Picks the "sql" backend when SQL is enabled and "sqlite" otherwise. Any exception is logged
     * and the plugin disabled rather than rethrown, so callers must check isEnabled afterwards.
     */
    fun loadStorage() {
        try {
            if (configuration.isSqlEnabled) {
                this.storage.load("sql")
            } else {
                this.storage.load("sqlite")
            }
        } catch (ex: Exception) {
            logger.severe("Error occurred while loading player data.")
            ex.printStackTrace()
            server.pluginManager.disablePlugin(this)
        }
    }

    fun registerStartTime() {
        val today = LocalDate.now(ZoneId.of(plugin.configuration.timezone))
        // Stores a zone-less ISO local date-time (yyyy-MM-ddTHH:mm:ss with fractional seconds).
        // The date and the time come from two separate now() calls.
        plugin.config.set("start", today.atTime(LocalTime.now(ZoneId.of(plugin.configuration.timezone))).toString())
        this.saveConfig()
        // Saving and then reloading makes Config see the new start value.
        this.configuration.reload()
    }


    private fun registerLuckPerms(): Boolean {
        // Checks only that a plugin named LuckPerms is registered, not that it is enabled, before
        // asking the provider for the API.
        return if (manager().getPlugin("LuckPerms") != null) {
            this.luckPerms = LuckPermsProvider.get()
            logger().info("LuckPerms expansion registered.")
            true
        } else {
            logger().warning("Could not connect to LuckPerms!")
            false
        }
    }

    private fun registerEssentials(): Boolean {
        val essPlugin: Plugin? = Bukkit.getPluginManager().getPlugin("Essentials")
        // Checks presence, the enabled state and the type, so the cast on the next line cannot
        // fail.
        return if (essPlugin != null && essPlugin.isEnabled && essPlugin is Essentials) {
            this.ess = Bukkit.getPluginManager().getPlugin("Essentials") as Essentials
            logger().info("Essentials expansion registered.")
            true
        } else {
            logger().warning("Could not connect to Essentials!")
            false
        }
    }

    private fun registerPlaceholders(): Boolean {
        return if (manager().isPluginEnabled("PlaceholderAPI")) {
            // The result is stored in usePlaceholders by registerHooks.
            Placeholder().register()
            logger().info("PlaceholderAPI expansion registered.")
            true
        } else {
            logger().warning("Could not connect to PlaceholderAPI!")
            false
        }
    }
    /**
     * When a dependency is missing, the features that need it are switched off and written to
     * config.yml, so the change stays on disk across restarts.
     */
    private fun registerHooks() {
        if (!registerLuckPerms()) {
            this.config.set("gui.sort-by-luckperm-group", false)
            this.saveConfig()
            this.configuration.reload()
        }

        if (!registerEssentials()) {
            if (configuration.isAFKCheckerEnabled) {
                this.config.set("afkchecker.enabled", false)
                this.saveConfig()
                this.configuration.reload()
            }
        }

        this.usePlaceholders = registerPlaceholders()
    }

    private fun registerEvents(plugin: MactimeKT) {
        if (ess() != null) {
            manager().registerEvents(AFKListener(this), plugin)
        }
        manager().registerEvents(PlayerJoinListener(this), plugin)
        manager().registerEvents(PlayerDisconnectListener(this), plugin)
    }

    private fun registerCommands(plugin: MactimeKT) {
        plugin.getCommand("mactime")!!.setExecutor(CommandManager(this))
        plugin.getCommand("ontime")!!.setExecutor(Ontime(plugin))
    }

    /**
     * Delays are in ticks, worked out as milliseconds / 50 on the basis of 20 ticks per second. At
     * 22:30 the first delay is 5,400,000 ms, or 108,000 ticks, and the period is 86,400,000 / 50 =
     * 1,728,000 ticks.
     */
    private fun scheduleDailyCheck() {
        val zone = ZoneId.of(configuration.timezone)

        // Get the current time in the specified time zone
        val now = ZonedDateTime.now(zone)

        // Calculate the next midnight in the specified time zone
        val nextMidnight = now.plusDays(1).with(LocalTime.MIDNIGHT)

        // Calculate the delay until the next midnight
        val initialDelay = Duration.between(now, nextMidnight).toMillis() / 50  // Convert to ticks

        // Schedule the task to run every 24 hours (in ticks)
        val period = Duration.ofDays(1).toMillis() / 50  // Convert to ticks

        scheduler.runTimer(Runnable {
            checkDateChange()
        }, initialDelay, period)
    }

    private fun checkDateChange() {
        val configTimezoneId: ZoneId = ZoneId.of(plugin.configuration.timezone)
        val currentDate = LocalDate.now(configTimezoneId)
        // valueOf throws IllegalArgumentException unless the configured value, once uppercased, is
        // an exact English weekday name such as MONDAY.
        val targetDay: DayOfWeek = DayOfWeek.valueOf(configuration.ontimeSavingDayOfWeek.uppercase(Locale.ROOT))

        val uuids = storage.storageHandler.allUUIDs
        // The save happens on every run that falls on the target day, including the run at
        // startup.
        if (currentDate.dayOfWeek == targetDay) {
            if (configuration.isOntimeSavingEnabled)
                saving.save()
        }
        for (uuid in uuids) {
            // UUIDs that are known to the storage handler but have no player data in the manager
            // are skipped.
            if (!storage.hasPlayerData(uuid)) {
                continue
            }
            val data: PlayerData = storage.getPlayerData(uuid)
            // A value of 0 means the player was never checked; using today skips every reset, and
            // the end of the loop then records the current time.
            val dataDate: LocalDate = if (data.lastDateChecked == 0L) {
                currentDate
            } else {
                LocalDate.ofInstant(Instant.ofEpochSecond(data.lastDateChecked), configTimezoneId)
            }

            // Reset daily values
            if (dataDate != currentDate) {
                // Before the daily counter is cleared, it is filed under a key made of the full
                // English weekday name and MM/dd of the day it belongs to.
                data.addToPastSevenDays(dataDate.format(DateTimeFormatter.ofPattern("EEEE MM/dd", Locale.ENGLISH)), data.dailyOntime)
                data.resetDailyOntime()
                data.resetDailyAfkTime()
            }

            // Reset weekly values
            val weekFields = WeekFields.of(targetDay, 1)
            val currentWeek = currentDate.get(weekFields.weekOfWeekBasedYear())
            val dataWeek = dataDate.get(weekFields.weekOfWeekBasedYear())
            val currentYear = currentDate.get(weekFields.weekBasedYear())
            val dataYear = dataDate.get(weekFields.weekBasedYear())
            if (currentYear != dataYear || dataWeek != currentWeek) {
                data.resetWeeklyOntime()
                data.resetWeeklyAfkTime()
            }

            // Reset monthly values
            if (dataDate.monthValue != currentDate.monthValue || dataDate.year != currentDate.year) {
                data.resetMonthlyOntime()
                data.resetMonthlyAfkTime()
            }

            // Reset yearly values
            if (dataDate.year != currentDate.year) {
                data.resetYearlyOntime()
                data.resetYearlyAfkTime()
            }

            // Update last date checked
            data.lastDateChecked = Instant.now().epochSecond
            storage.savePlayerData(data, true)
        }
    }

    fun adventure(): BukkitAudiences {
        // Throws a NullPointerException with this message when Adventure is null, for example
        // after onDisable.
        return Preconditions.checkNotNull(this.adventure, "Tried to access Adventure when the plugin was disabled!")
    }

    fun versionStatus(): String {
        return versionStatus
    }

    /**
     * True only when the version before the first '-' starts with "1.21". For example,
     * "1.21.4-R0.1-SNAPSHOT" gives "1.21.4", then "1.21", so true, while "1.20.6" gives false.
     */
    fun getServerVersion(): Boolean {
        val bukkitVersion: String = Bukkit.getBukkitVersion()
        val verNumber = bukkitVersion.split("-")[0]
        val version = verNumber.substring(0, 4)
        return version == "1.21"
    }

    fun isVersion26(): Boolean {
        val bukkitVersion = Bukkit.getBukkitVersion()
        val mcVerNumber = bukkitVersion.split("-")[0]  // "26.1"
        // Takes the number before the first '.'; if it is not numeric, major becomes 0 and the
        // result is false. "1.21.4" gives major 1.
        val major = mcVerNumber.split(".").getOrNull(0)?.toIntOrNull() ?: 0

        return major >= 26
    }
}
