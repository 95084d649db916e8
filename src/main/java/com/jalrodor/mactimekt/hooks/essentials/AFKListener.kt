/*
 * Tracks Essentials AFK changes. Going AFK stores the start time in the shared lastMovement map,
 * and may send a console note and a start webhook. Coming back runs saveData, which turns the gap
 * into seconds, may log it and post an end webhook, adds it to the player's stored AFK time and
 * drops the entry. The placeholder hook reads the same map to count live AFK time.
 */
package com.jalrodor.mactimekt.hooks.essentials

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.configuration.Messages
import com.jalrodor.mactimekt.storage.PlayerData
import com.jalrodor.mactimekt.utils.LongUtils
import com.jalrodor.mactimekt.utils.Perms
import com.jalrodor.mactimekt.utils.PlayerUtils
import com.jalrodor.mactimekt.utils.StringUtils
import com.jalrodor.mactimekt.utils.Utils
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import net.ess3.api.events.AfkStatusChangeEvent
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener

public class AFKListener(private var plugin: MactimeKT) : Listener {

    @EventHandler
    public fun onAfkChangeEvent(e: AfkStatusChangeEvent) {
        if (plugin.configuration.isAFKCheckerEnabled) {
            val p: Player = e.affected.base
            if (PlayerUtils.hasPerm(p, Perms.TRACK_PERM)) {
                if (e.value) {
                    if (plugin.configuration.isAfkTimeNotified) Utils.sendConsoleMessage(p.name + " " + Messages.afkDetectionAfk)
                    lastMovement[p] = System.currentTimeMillis()
                    if (plugin.webhook() != null && plugin.configuration.isSpecificWebhookEnabled("AFKSTART")) {
                        plugin.runTask(true, { plugin.webhook()!!.logAfkStart(p, plugin.storage.getPlayerData(p.uniqueId)) })
                    }
                }
            }
            // Runs even for players without the tracking permission; saveData returns at once when
            // no start was recorded, so only AFK spells begun under tracking are counted.
            if (!e.value) {
                saveData(p)
            }
        }
    }

    private fun saveData(p: Player) {
        if (lastMovement[p] == null) return
        if (plugin.storage.hasPlayerData(p.uniqueId)) {
            val data: PlayerData = plugin.storage.getPlayerData(p.uniqueId)
            val now: Long = System.currentTimeMillis()
            // Whole seconds with the remainder dropped: a start at 1,000,000 ms and a return at
            // 1,125,500 ms give 125.
            val afkTime: Long = (now - lastMovement[p]!!) / 1000
            if (plugin.webhook() != null && plugin.configuration.isSpecificWebhookEnabled("AFKEND")) {
                // The start instant is shown in the configured timezone as weekday, date, 12-hour
                // time with AM/PM and zone name.
                val time: String = Instant.ofEpochMilli(lastMovement[p]!!).atZone(ZoneId.of(plugin.configuration.timezone)).format(
                    DateTimeFormatter.ofPattern("EEEE MM/d/yyyy 'at' hh:mm:ss a v"))
                plugin.runTask(true, { plugin.webhook()!!.logAfkEnd(p, afkTime, time) })
            }
            if (plugin.configuration.isAfkTimeNotified) {
                Utils.sendConsoleMessage(p.name + " " + Messages.afkDetectionNotAfk)
                Utils.sendConsoleMessage(p.name + " " + StringUtils.parsePlaceholder("{0}", LongUtils.fs(afkTime), Messages.afkDetectionAfkTime))
            }
            data.addToAfkTime(afkTime)
            plugin.storage.savePlayerData(data, false)
            // Removed only after saving, so live placeholder values stop adding this spell once it
            // is in the stored total.
            lastMovement.remove(p)
        }
    }

    companion object {
        // Time in millis at which each player went AFK
        val lastMovement: MutableMap<Player, Long> = LinkedHashMap()
        val lastMovements: Map<Player, Long>
            get() = lastMovement
    }
}
