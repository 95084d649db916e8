/*
 * Serves PlaceholderAPI values under the mactime identifier as tracked seconds, formatted or raw
 * when the parameter ends in _raw. A request for a player goes through mactimePlaceholder, which
 * adds the running session and any AFK spell still open in AFKListener's map to the stored totals.
 * Unknown parameters, and requests with no player, fall to mactimePlaceholderOther, which reads a
 * name from the parameter and does the same sums for that stored player.
 */
package com.jalrodor.mactimekt.hooks.papi

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.hooks.essentials.AFKListener
import com.jalrodor.mactimekt.storage.PlayerData
import com.jalrodor.mactimekt.storage.StorageManager
import com.jalrodor.mactimekt.utils.LongUtils
import java.time.Instant
import java.util.UUID
import me.clip.placeholderapi.expansion.PlaceholderExpansion
import org.bukkit.Bukkit
import org.bukkit.entity.Player

class Placeholder : PlaceholderExpansion() {
    /**
     * PlaceholderAPI passes only the text after mactime_ as params, so %mactime_daily_raw% arrives
     * as daily_raw.
     */
    override fun getIdentifier(): String {
        return "mactime"
    }

    override fun getAuthor(): String {
        return MactimeKT.plugin().description.authors[0]
    }

    override fun getVersion(): String {
        return "1.0.1"
    }

    /**
     * Keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    override fun persist(): Boolean {
        return true
    }

    override fun canRegister(): Boolean {
        return true
    }

    override fun onPlaceholderRequest(player: Player?, params: String): String {
        // No player (the console, or one offline): only the total and the placeholders naming a player apply
        if (player == null) return if (params.startsWith("total")) MactimeKT.plugin().storage.storageHandler.getTotalTracked().toString()
            else mactimePlaceholderOther(MactimeKT.plugin().storage, params)
        // A player with no stored data gets a message instead of numbers, so the sums below always
        // have a PlayerData to read.
        if (!MactimeKT.plugin().storage.hasPlayerData(player.uniqueId)) return "No Data for " + player.name
        val data: PlayerData = MactimeKT.plugin().storage.getPlayerData(player.uniqueId)
        val loginTime: Long = data.lastLogin
        val logoutTime: Long = Instant.now().epochSecond
        // lastLogin is treated as epoch seconds: a login at 1,000 with now at 4,600 makes a
        // running session of 3,600 seconds.
        val currentOntime: Long = logoutTime - loginTime
        return mactimePlaceholder(params, currentOntime, data)
    }

    private fun mactimePlaceholder(placeholder: String, currentOntime: Long, data: PlayerData): String {
        val storage: StorageManager = MactimeKT.plugin().storage
        val player: Player? = Bukkit.getPlayer(data.playerUUID)
        // Bukkit gives null for a UUID not online, and a null key matches nothing in the map, so
        // such a player gets no live AFK time.
        val isAfk: Boolean = AFKListener.lastMovement.containsKey(player)
        // Seconds since the open AFK spell began, or 0 when none; it is added to every AFK total
        // below because stored totals gain it only when the spell ends.
        val lastMovement: Long = if (AFKListener.lastMovement[player] == null) 0 else (System.currentTimeMillis() - AFKListener.lastMovement[player]!!) / 1000
        val afkTime: Long = if (isAfk) data.allTimeAfkTime + lastMovement else data.allTimeAfkTime
        val currentAfkTime: Long = if (isAfk) data.currentAfkTime + lastMovement else data.currentAfkTime
        val dailyAfkTime: Long = if (isAfk) data.dailyAfkTime + lastMovement else data.dailyAfkTime
        val weeklyAfkTime: Long = if (isAfk) data.weeklyAfkTime + lastMovement else data.weeklyAfkTime
        val monthlyAfkTime: Long = if (isAfk) data.monthlyAfkTime + lastMovement else data.monthlyAfkTime
        val yearlyAfkTime: Long = if (isAfk) data.yearlyAfkTime + lastMovement else data.yearlyAfkTime
        // Each period's ontime is its stored value plus the running session, handed with that
        // period's AFK total to LongUtils.checkWithoutAfk.
        val dailyOntime: Long = LongUtils.checkWithoutAfk(data.dailyOntime + currentOntime, dailyAfkTime)
        val weeklyOntime: Long = LongUtils.checkWithoutAfk(data.weeklyOntime + currentOntime, weeklyAfkTime)
        val monthlyOntime: Long = LongUtils.checkWithoutAfk(data.monthlyOntime + currentOntime, monthlyAfkTime)
        val yearlyOntime: Long = LongUtils.checkWithoutAfk(data.yearlyOntime + currentOntime, yearlyAfkTime)
        val allTimeOntime: Long = LongUtils.checkWithoutAfk(data.allTimeOntime + currentOntime, afkTime)
        // Bare names are tested only here; any other text, such as daily_Steve, falls through to
        // the per-name lookup at the end.
        if (placeholder.startsWith("total")) return storage.storageHandler.getTotalTracked().toString()
        if (placeholder == "current" || placeholder == "current_raw") return checkRaw(placeholder, LongUtils.checkWithoutAfk(currentOntime, currentAfkTime))
        if (placeholder == "daily" || placeholder == "daily_raw") return checkRaw(placeholder, dailyOntime)
        if (placeholder == "weekly" || placeholder == "weekly_raw") return checkRaw(placeholder, weeklyOntime)
        if (placeholder == "monthly" || placeholder == "monthly_raw") return checkRaw(placeholder, monthlyOntime)
        if (placeholder == "yearly" || placeholder == "yearly_raw") return checkRaw(placeholder, yearlyOntime)
        if (placeholder == "alltime" || placeholder == "alltime_raw") return checkRaw(placeholder, allTimeOntime)
        if (placeholder == "afktime" || placeholder == "afktime_raw") return checkRaw(placeholder, afkTime)
        if (placeholder == "lastonline" || placeholder == "lastonline_raw") return "Player is currently online!"
        return mactimePlaceholderOther(storage, placeholder)
    }

    /**
     * Finds the named player case-insensitively among all stored names and builds the same totals
     * as mactimePlaceholder. The running session is added only when the stored data marks the
     * player online, and the answer is picked by the prefix before the name.
     */
    private fun mactimePlaceholderOther(storage: StorageManager, params: String): String {
        // The text after the first underscore, minus _raw: weekly_Steve_raw gives Steve; with no
        // underscore indexOf is -1 and the whole string is kept.
        val placeName: String = params.substring(params.indexOf('_') + 1).replace("_raw", "")
        val whitelist: List<String> = storage.storageHandler.allNames
        for (name: String in whitelist) {
            if (name.equals(placeName, ignoreCase = true)) {
                // A stored name without a UUID is skipped and the search goes on.
                val uuid: UUID = storage.storageHandler.getUUID(name) ?: continue
                val d: PlayerData = storage.getPlayerData(uuid)
                val isOnline: Boolean = d.isOnline
                val player: Player? = Bukkit.getPlayer(uuid)
                val isAfk: Boolean = AFKListener.lastMovement.containsKey(player)
                val lastMovement: Long = if (AFKListener.lastMovement[player] == null) 0 else (System.currentTimeMillis() - AFKListener.lastMovement[player]!!) / 1000
                val afkTime: Long = if (isAfk) d.allTimeAfkTime + lastMovement else d.allTimeAfkTime
                val currentAfkTime: Long = if (isAfk) d.currentAfkTime + lastMovement else d.currentAfkTime
                val dailyAfkTime: Long = if (isAfk) d.dailyAfkTime + lastMovement else d.dailyAfkTime
                val weeklyAfkTime: Long = if (isAfk) d.weeklyAfkTime + lastMovement else d.weeklyAfkTime
                val monthlyAfkTime: Long = if (isAfk) d.monthlyAfkTime + lastMovement else d.monthlyAfkTime
                val yearlyAfkTime: Long = if (isAfk) d.yearlyAfkTime + lastMovement else d.yearlyAfkTime
                val loginTime: Long = d.lastLogin
                val logoutTime: Long = Instant.now().epochSecond
                val currentOntime: Long = logoutTime - loginTime
                // Offline players get their stored totals only, with no running session added.
                val dailyOntime: Long = LongUtils.checkWithoutAfk(if (isOnline) d.dailyOntime + currentOntime else d.dailyOntime, dailyAfkTime)
                val weeklyOntime: Long = LongUtils.checkWithoutAfk(if (isOnline) d.weeklyOntime + currentOntime else d.weeklyOntime, weeklyAfkTime)
                val monthlyOntime: Long = LongUtils.checkWithoutAfk(if (isOnline) d.monthlyOntime + currentOntime else d.monthlyOntime, monthlyAfkTime)
                val yearlyOntime: Long = LongUtils.checkWithoutAfk(if (isOnline) d.yearlyOntime + currentOntime else d.yearlyOntime, yearlyAfkTime)
                val allTimeOntime: Long = LongUtils.checkWithoutAfk(if (isOnline) d.allTimeOntime + currentOntime else d.allTimeOntime, afkTime)
                // Seconds from the last login to now, shown by lastonline for an offline player.
                val lastOnline: Long = logoutTime - loginTime
                // Compared with the stored name, which equals placeName ignoring case, so it
                // matches like the other prefixes.
                if (params.startsWith("current_$name", ignoreCase = true)) return if (isOnline) checkRaw(params, LongUtils.checkWithoutAfk(currentOntime, currentAfkTime)) else "Player is not online!"
                if (params.startsWith("daily_" + placeName, ignoreCase = true)) return checkRaw(params, dailyOntime)
                if (params.startsWith("weekly_" + placeName, ignoreCase = true)) return checkRaw(params, weeklyOntime)
                if (params.startsWith("monthly_" + placeName, ignoreCase = true)) return checkRaw(params, monthlyOntime)
                if (params.startsWith("yearly_" + placeName, ignoreCase = true)) return checkRaw(params, yearlyOntime)
                if (params.startsWith("alltime_" + placeName, ignoreCase = true)) return checkRaw(params, allTimeOntime)
                if (params.startsWith("afktime_" + placeName, ignoreCase = true)) return checkRaw(params, afkTime)
                // A lastLogin of 0 gives N/A rather than seconds since the epoch.
                if (params.startsWith("lastonline_" + placeName, ignoreCase = true)) return if (isOnline) "Player is currently online!" else if (d.lastLogin == 0L) "N/A" else checkRaw(
                    params,
                    lastOnline
                )
                // The name matched but no known prefix did, so no other stored name is tried.
                return "Not valid: $params"
            }
        }
        // No stored name matched, or none exist.
        return "Invalid Params"
    }

    /**
     * A _raw suffix returns the plain seconds count, such as 3600; otherwise the value is
     * formatted by LongUtils.fs.
     */
    private fun checkRaw(param: String, time: Long): String {
        return if (param.endsWith("_raw")) time.toString() else LongUtils.fs(time)
    }
}
