/*
 * Builds a weekly on-time report covering every stored player and writes it to a text file named
 * by month-day-year in the on-times folder. It can also post the report through a Discord webhook.
 * getContent first adds each online player's current session to that player's weekly total. For
 * GROUP order it buckets UUIDs by LuckPerms group through mapToGroups and sorts each bucket by
 * seconds; for any other order it sorts a name-to-seconds map. The header lines are inserted at
 * the top only after the body is built, because the tracked count is known only then.
 */
package com.jalrodor.mactimekt.storage

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.hooks.discord.DiscordOntimeExport
import com.jalrodor.mactimekt.utils.LongUtils
import net.luckperms.api.model.user.User
import net.luckperms.api.query.QueryOptions
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import java.util.logging.Level

class Saving(private var plugin: MactimeKT) {
    private val path = "plugins/MacTime/OnTimes/"
    /**
     * Timestamps, the file-name date and the week range are all computed in this configured zone.
     */
    private val zoneId: ZoneId = ZoneId.of(plugin.configuration.timezone)
    private val formatter = DateTimeFormatter.ofPattern("MM-dd-yyyy", Locale.ENGLISH)
    private val weekFormatter = DateTimeFormatter.ofPattern("EEEE MMMM d uuuu", Locale.ENGLISH)

    init {
        try {
            val folder = File(path)
            // mkdirs also creates missing parent folders, so saveToFile can later create files
            // directly inside this path.
            if (!folder.exists()) folder.mkdirs()
        } catch (e: IllegalArgumentException) {
            plugin.logger().log(Level.WARNING, "Error saving OnTimes! Please make sure the DayOfWeek line consistent with the provided format.", e)
        }
    }

    fun save() {
        saveToFile("Weekly-Ontime-For-${ZonedDateTime.now(zoneId).format(formatter)}.txt", getContent().joinToString("\n"))
        // The webhook export runs after saveToFile returns, even when no new file was written.
        if (plugin.configuration.isSpecificWebhookEnabled("SAVING")) DiscordOntimeExport.sendDiscordMessage(plugin)
    }

    fun getContent(): List<String> {
        val now = ZonedDateTime.now(zoneId)
        var count = 1
        val lines = ArrayList<String>()
        var weeklyOntimes: MutableMap<String, Long> = LinkedHashMap()
        val order = plugin.configuration.ontimeSavingOrder
        // The range spans the seven days ending now, with each end formatted as weekday, month
        // name, day and year.
        val weekRange = "${now.minusDays(7).format(weekFormatter)} - ${now.format(weekFormatter)}"
        val uuids = plugin.storage.storageHandler.allUUIDs

        // Keep track of the UUIDs and their weekly ontime
        val weeklyOntimeUuids = LinkedHashMap<UUID, Long>()
        for (id in uuids) {
            val data = plugin.storage.getPlayerData(id)
            val name = plugin.storage.storageHandler.getName(id) ?: id.toString()
            // For an online player, the seconds since lastLogin are added to the weekly total
            // before it is read. For example, a login 1200 seconds ago adds 1200.
            if (data.isOnline) {
                val loginTime = data.lastLogin
                val logoutTime = Instant.now().epochSecond
                val timeOnline = logoutTime - loginTime
                data.addToWeeklyOntime(timeOnline)
            }
            // If the group order is enabled, parse only UUID, and map the weekly ontime to it
            if (order == "GROUP") {
                weeklyOntimeUuids[id] = data.weeklyOntime
                continue
            }
            weeklyOntimes[name] = data.weeklyOntime
        }
        // Map each uuid to it's group
        var sortedOntime = mutableMapOf(Pair("Ungrouped", mutableListOf<UUID>()))
        // An unrecognised order value falls back to descending by seconds. In GROUP mode, if
        // LuckPerms is unavailable, every UUID lands in Ungrouped.
        when (order) {
            "ASC" -> weeklyOntimes = sortByValueAsc(weeklyOntimes)
            "DESC" -> weeklyOntimes = sortByValueDesc(weeklyOntimes)
            "ALPHA" -> weeklyOntimes = sortByNamesAlpha(weeklyOntimes)
            "GROUP" -> if (weeklyOntimeUuids.isNotEmpty()) sortedOntime = mapToGroups(plugin, uuids) ?: mutableMapOf("Ungrouped" to uuids)
            else -> weeklyOntimes = sortByValueDesc(weeklyOntimes)
        }
        lines.add("Weekly Ontimes for $weekRange")
        if (order == "GROUP") {
            sortedOntime.forEach { (group, data) ->
                // Only display groups that have players in them
                if (data.isNotEmpty()) {
                    // Only the first character is uppercased, so a group "admin" prints as
                    // "Admin".
                    val groupName = if (group.isNotEmpty()) group[0].uppercase() + group.substring(1) else group
                    lines.add("$groupName:")
                    val sortedGroup = data.associateWith { weeklyOntimeUuids[it] }.toList().sortedByDescending { it.second }
                    sortedGroup.forEach { (uuid, second) ->
                        val name = plugin.storage.storageHandler.getName(uuid) ?: uuid.toString()
                        // count is never reset between groups, so numbering continues across group
                        // headings.
                        lines.add("  $count. `$name`: ${LongUtils.formatSeconds(second ?: 0)}")
                        count++
                    }
                    lines.add("")
                }
            }
        } else {
            for ((key, value) in weeklyOntimes) {
                lines.add(" ")
                lines.add("$count. `$key`: ${LongUtils.formatSeconds(value)}")
                count++
            }
        }
        // Inserting at indexes 1 to 3 keeps the title at index 0. count starts at 1 and grows once
        // per entry, so three players leave count at 4 and print 3.
        lines.add(1, "Saved at ${ZonedDateTime.now(zoneId).format(DateTimeFormatter.ofPattern("hh:mm:ss a (z)", Locale.ENGLISH))}")
        lines.add(2, "")
        lines.add(3, "Total Staff Members Tracked: ${count - 1}")
        return lines
    }


    /**
     * Map a list of UUIDs to their corresponding LuckPerms Group, if they share one
     * @param plugin plugin
     * @param playerList list of UUIDs
     * @return a hashmap of groups -> uuids, or null if LuckPerms is unavailable
     */
    fun mapToGroups(plugin: MactimeKT, playerList: List<UUID>): MutableMap<String, MutableList<UUID>>? {
        // The whitelist order sets both the output order of groups and the priority used when a
        // user inherits several whitelisted groups.
        val configGroups = plugin.configuration.whitelistedGroups
        val sortedMap = LinkedHashMap<String, MutableList<UUID>>()

        // Ensure LuckPerms is loaded
        val perms = plugin.luckPerms() ?: return null
        // Init all hashmap values
        configGroups.forEach { group -> sortedMap[group] = mutableListOf() }
        sortedMap["Ungrouped"] = mutableListOf()
        playerList.forEach {
            var sorted = false
            // join blocks the calling thread until LuckPerms finishes loading the user.
            val user: User? = perms.userManager.loadUser(it).join()
            // Users that could not be loaded are ungrouped
            if (user == null) {
                sortedMap["Ungrouped"]?.add(it)
                return@forEach
            }
            val parents = user.getInheritedGroups(QueryOptions.defaultContextualOptions())
            // Match them to one of the groups in the map values list, by checking the users inherited groups with the whitelisted groups list
            for (group in configGroups) {
                val luckpermsGroup = perms.groupManager.getGroup(group)
                luckpermsGroup?.let { luckGroup ->
                    if (parents.contains(luckGroup)) {
                        sortedMap[group]?.add(it)
                        sorted = true
                        return@forEach
                    }
                }
            }

            if (!sorted) {
                sortedMap["Ungrouped"]?.add(it)
            }
        }
        return sortedMap
    }


    private fun <K, V : Comparable<V>> sortByNamesAlpha(map: Map<K, V>): MutableMap<K, V> {
        // Keys are compared by lowercase string, so names differing only in case count as one key
        // and only one entry survives.
        return map.toSortedMap(compareBy { it.toString().lowercase() })
    }

    private fun <K, V : Comparable<V>> sortByValueAsc(map: Map<K, V>): MutableMap<K, V> {
        // sortedBy is stable, so equal totals keep the storage order; the LinkedHashMap preserves
        // the sorted order for iteration.
        return map.entries.sortedBy { it.value }.associateBy({ it.key }, { it.value }).toMap(LinkedHashMap())
    }

    private fun <K, V : Comparable<V>> sortByValueDesc(map: Map<K, V>): MutableMap<K, V> {
        return map.entries.sortedByDescending { it.value }.associateBy({ it.key }, { it.value }).toMap(LinkedHashMap())
    }

    private fun saveToFile(child: String, content: String) {
        val file = File(path, child)
        try {
            // An existing file is left untouched, so a second save on the same date writes nothing
            // new.
            if (!file.exists()) {
                file.createNewFile()
                BufferedWriter(FileWriter(file)).use { it.write(content) }
            }
        } catch (e: IOException) {
            // IO failures are only printed, and save continues to the webhook step.
            e.printStackTrace()
        }
    }
}
