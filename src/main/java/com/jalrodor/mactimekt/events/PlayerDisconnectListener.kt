/*
 * Closes a tracked player's session on quit. It posts a leave webhook when that type is enabled,
 * then passes to storage the seconds since the cached last login: a login at 1000 and a quit at
 * 4600 give 3600.
 */
package com.jalrodor.mactimekt.events

import com.jalrodor.mactimekt.MactimeKT
import java.time.Instant
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent

class PlayerDisconnectListener(private val plugin: MactimeKT) : Listener {

    @EventHandler
    fun onQuit(e: PlayerQuitEvent) {
        val p = e.player
        // Only a tracked session has its data cached
        val data = plugin.storage.getPlayerDataFromMap(p.uniqueId) ?: return

        if (plugin.webhook() != null && plugin.configuration.isSpecificWebhookEnabled("LEAVE")) {
            plugin.runTask(true) { plugin.webhook()?.logLeave(p, data) }
        }
        plugin.storage.storePlayerData(p.uniqueId, Instant.now().epochSecond - data.lastLogin, true)
    }
}
