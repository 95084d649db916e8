/*
 * Starts an ontime session on join. Admins are told of an update first, and players without the
 * tracking permission stop there. For the rest, the stored data (or a new record) is stamped with
 * the login time, its session counters are zeroed and it is saved. A join webhook is then posted
 * when that type is enabled. The quit listener later measures the session from lastLogin.
 */
package com.jalrodor.mactimekt.events

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.storage.PlayerData
import com.jalrodor.mactimekt.utils.Perms
import com.jalrodor.mactimekt.utils.PlayerUtils
import java.time.Instant
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent

class PlayerJoinListener(private val plugin: MactimeKT) : Listener {

    @EventHandler
    fun onJoin(e: PlayerJoinEvent) {
        val p = e.player
        if (plugin.versionStatus() == "update" && PlayerUtils.hasPerm(p, Perms.ADMIN_PERM)) {
            PlayerUtils.sendUpdateMessage(p)
        }
        if (!PlayerUtils.hasPerm(p, Perms.TRACK_PERM)) return

        // Start the session: the data stays cached while the player is online
        val now = Instant.now().epochSecond
        val storage = plugin.storage
        val data = if (storage.hasPlayerData(p.uniqueId)) storage.getPlayerData(p.uniqueId) else PlayerData(p.uniqueId)
        val storedName = storage.storageHandler.getName(p.uniqueId)
        if (storedName != null && storedName != p.name) storage.storageHandler.updateName(p.uniqueId, p.name)
        // Zero marks an unset time, so these are stamped only on a player's first tracked join and
        // kept afterwards.
        if (data.firstLogin == 0L) data.firstLogin = now
        if (data.lastDateChecked == 0L) data.lastDateChecked = now
        data.lastLogin = now
        data.currentOntime = 0
        data.currentAfkTime = 0
        data.status = true
        storage.savePlayerData(data, false)

        if (plugin.webhook() != null && plugin.configuration.isSpecificWebhookEnabled("JOIN")) {
            plugin.runTask(true) { plugin.webhook()?.logJoin(p) }
        }
    }
}
