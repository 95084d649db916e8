/*
 * Keeps an insertion-ordered cache of PlayerData keyed by UUID and hands storage work to a Storage
 * backend that load picks by type name. load must run before any other call, because
 * storageHandler is lateinit and is set only there. storePlayerData adds a finished session's
 * seconds to every period total, marks the player offline and saves. unload does this for each
 * cached player who is still online, then closes the backend. removePlayerData deletes the stored
 * record at once and updates the cache 20 ticks later.
 */
package com.jalrodor.mactimekt.storage

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.storage.mysql.MySQLManager
import com.jalrodor.mactimekt.storage.sqlite.SQLiteManager
import java.time.Instant
import java.util.LinkedHashMap
import java.util.UUID
import org.bukkit.Bukkit

class StorageManager(private val plugin: MactimeKT) {
    /**
     * Set only by load, and only for "sqlite" or "sql"; reading it before load has set it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var storageHandler: Storage
        private set
    val playerDataMap: MutableMap<UUID, PlayerData> = LinkedHashMap()
    private var isLoaded = false

    init {
        playerDataMap.clear()
    }

    /**
     * Calling load again first unloads the old backend, so online sessions are flushed to it
     * before switching. If the backend fails to load, the plugin is disabled and isLoaded stays
     * false.
     */
    fun load(type: String) {
        if (this.isLoaded) this.unload()

        if (type == "sqlite") {
            storageHandler = SQLiteManager()
        } else if (type == "sql") {
            storageHandler = MySQLManager()
        }

        if (!storageHandler.load(plugin)) {
            plugin.logger.severe("Error loading storage type \"$type\"!")
            plugin.server.pluginManager.disablePlugin(plugin)
            return
        }
        isLoaded = true
    }

    /**
     * The session length is the current epoch second minus lastLogin; for example, login at 1000
     * and unload at 1600 adds 600 seconds.
     */
    fun unload() {
        var timeOnline: Long
        if (playerDataMap.isNotEmpty()) {
            for (uuid in playerDataMap.keys) {
                val player = Bukkit.getPlayer(uuid) ?: continue
                if (!player.isOnline) continue
                val data = getPlayerData(uuid)
                val loginTime = data.lastLogin
                val logoutTime = Instant.now().epochSecond

                timeOnline = (logoutTime - loginTime)
                // removeCache is false here because removing entries would change playerDataMap
                // while its keys are being iterated.
                this.storePlayerData(uuid, timeOnline, false)
            }
        }
        storageHandler.unload()
        this.playerDataMap.clear()
        isLoaded = false
    }

    /**
     * The record is saved to the backend before it is cached; with removeCache true it is put into
     * the map and then removed at once, so it ends up uncached.
     */
    fun savePlayerData(data: PlayerData, removeCache: Boolean) {
        storageHandler.savePlayerData(data)
        playerDataMap[data.playerUUID] = data
        if (removeCache) playerDataMap.remove(data.playerUUID)
    }

    /**
     * The cached record wins over the backend copy, so changes held only in memory are kept.
     */
    fun storePlayerData(uuid: UUID, timeOnline: Long, removeCache: Boolean) {
        // Setup our player data and reset their current ontime
        val playerData = getPlayerDataFromMap(uuid) ?: getPlayerData(uuid)

        // The current counters go back to zero because the session is over, and timeOnline is
        // added to the daily, weekly, monthly, yearly and all-time totals.
        playerData.currentOntime = 0
        playerData.currentAfkTime = 0

        playerData.addToDailyOntime(timeOnline)
        playerData.addToWeeklyOntime(timeOnline)
        playerData.addToMonthlyOntime(timeOnline)
        playerData.addToYearlyOntime(timeOnline)
        playerData.addToAllTimeOntime(timeOnline)
        playerData.status = false

        savePlayerData(playerData, removeCache)
    }

    fun removePlayerData(uuid: UUID, removeFromMap: Boolean) {
        storageHandler.removePlayerData(uuid)

        // The cache update runs 20 ticks later through runTaskLater. Without removeFromMap, a
        // fresh PlayerData replaces the entry, and an online player gets a new lastLogin and
        // status true.
        plugin.runTaskLater({
            if (removeFromMap) {
                playerDataMap.remove(uuid)
            } else {
                // an online player's session goes on from the reset
                savePlayerData(PlayerData(uuid).apply { if (Bukkit.getPlayer(uuid) != null) { lastLogin = Instant.now().epochSecond; status = true } }, false)
            }
        }, 20L)
    }

    /**
     * Scans the keys one by one, which gives the same result as a direct map lookup; returns null
     * when the map is empty or has no such key.
     */
    fun getPlayerDataFromMap(playerId: UUID): PlayerData? {
        if (playerDataMap.isNotEmpty()) {
            for (playerUUID in playerDataMap.keys) {
                if (playerId == playerUUID) {
                    return playerDataMap[playerId]
                }
            }
        }
        return null
    }

    /**
     * Counts every UUID the backend reports; each one is scheduled for removal, and the config
     * decides whether its cache entry is dropped or reset.
     */
    fun resetAllPlayers(): Int {
        var count = 0
        storageHandler.allUUIDs.forEach { uuid: UUID ->
            removePlayerData(uuid, plugin.configuration.isDeleteDataOnReset)
            count += 1
        }

        return count
    }

    fun hasPlayerData(uuid: UUID): Boolean = storageHandler.hasPlayerData(uuid)
    fun getPlayerData(uuid: UUID): PlayerData = storageHandler.getPlayerData(uuid)
    fun getPlayer(uuid: UUID): PlayerData? = playerDataMap[uuid]
    fun storageType(): StorageType = storageHandler.type()
}
