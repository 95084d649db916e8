/*
 * Gives typed read access to the plugin's config.yml. Each getter reads through get(), which
 * returns the plugin's current FileConfiguration at call time, so after reload() the next read
 * sees the new file without rebuilding this object. A key given a default beside it falls back on
 * that default when the file lacks it.
 */
package com.jalrodor.mactimekt.configuration

import com.jalrodor.mactimekt.MactimeKT
import org.bukkit.configuration.file.FileConfiguration

/**
 * The plugin's config.yml: written from the default on first start, read through the plugin's configuration.
 */
class Config(private val plugin: MactimeKT) {
    /**
     * The default file is written before the reload so that on first start the reload reads that
     * freshly written file. An existing config.yml is left as it is.
     */
    init {
        plugin.saveDefaultConfig()
        reload()
    }

    fun get(): FileConfiguration = plugin.config

    fun reload() = plugin.reloadConfig()

    val timezone: String get() = get().getString("timezone", "America/New_York")!!
    val start: String get() = get().getString("start", "")!!

    val isSqlEnabled: Boolean get() = get().getBoolean("sql.enabled")
    val sqlAddress: String get() = get().getString("sql.address", "localhost:3306")!!
    val sqlDatabase: String get() = get().getString("sql.database", "mactime")!!
    val sqlUsername: String get() = get().getString("sql.username", "root")!!
    val sqlPassword: String get() = get().getString("sql.password", "")!!
    val isSqlUseSSL: Boolean get() = get().getBoolean("sql.use-ssl")

    val isAFKCheckerEnabled: Boolean get() = get().getBoolean("afkchecker.enabled")
    /**
     * Defaults to true, so notification stays on unless the file sets it to false.
     */
    val isAfkTimeNotified: Boolean get() = get().getBoolean("afkchecker.notify", true)

    val isSortByLuckPermGroup: Boolean get() = get().getBoolean("gui.sort-by-luckperm-group")
    val whitelistedGroups: MutableList<String> get() = get().getStringList("gui.whitelisted-groups")

    val isOntimeSavingEnabled: Boolean get() = get().getBoolean("ontime-saving.enabled")
    val ontimeSavingDayOfWeek: String get() = get().getString("ontime-saving.day", "Sunday")!!
    val ontimeSavingOrder: String get() = get().getString("ontime-saving.order", "DESC")!!

    val wildcardReset: String get() = get().getString("reset.wildcard", "console")!!
    val resetDelay: Int get() = get().getInt("reset.delay", 10)
    val isDeleteDataOnReset: Boolean get() = get().getBoolean("reset.delete-data")

    val isWebhookEnabled: Boolean get() = get().getBoolean("webhook.enabled")
    fun getWebhookURL(): String = get().getString("webhook.url", "")!!
    /**
     * The type becomes a path segment, so "JOIN" reads webhook.JOIN.enabled. A type with no such
     * key counts as enabled.
     */
    fun isSpecificWebhookEnabled(type: String): Boolean = get().getBoolean("webhook.$type.enabled", true)
    /**
     * Null when the type has no url of its own; no fallback is applied here.
     */
    fun getSpecificWebhookURL(type: String): String? = get().getString("webhook.$type.url")
    fun getSpecificWebhookUsername(type: String): String? = get().getString("webhook.$type.username")

    val isSignatureEnabled: Boolean get() = get().getBoolean("signature", true)
}
