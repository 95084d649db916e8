/*
 * Builds the player-head GUI items that show a player's ontime, along with helpers for skin
 * profiles and for grouping players by LuckPerms primary group. getSkull joins stored PlayerData
 * with live values: seconds since lastLogin for online players, and seconds since the last
 * recorded movement for AFK players. It removes AFK time from each period through
 * LongUtils.checkWithoutAfk and adds a lore line for each enabled message toggle. sortPlayers
 * relies on getPrimaryGroupName, which loads a LuckPerms user, reads it and then releases it.
 * border and none are shared item instances.
 */
package com.jalrodor.mactimekt.utils

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.configuration.Messages
import com.jalrodor.mactimekt.gui.items.GUIItem
import com.jalrodor.mactimekt.hooks.essentials.AFKListener
import xyz.xenondevs.invui.item.Item
import xyz.xenondevs.invui.item.builder.ItemBuilder
import xyz.xenondevs.invui.item.impl.SimpleItem
import com.jalrodor.mactimekt.storage.PlayerData
import java.net.MalformedURLException
import java.net.URI
import java.net.URL
import java.time.Instant
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.SkullMeta
import org.bukkit.persistence.PersistentDataType
import org.bukkit.profile.PlayerProfile

class GUIUtils {
    companion object {
        private val invalidSkinURL: URL? =
            URI.create("http://textures.minecraft.net/texture/2705fd94a0c431927fb4e639b0fcfb49717e412285a02b439e0112da22b2e2ec")
                .toURL()

        fun getSkull(plugin: MactimeKT, data: PlayerData): GUIItem {
            // This default prefix is kept when LuckPerms is absent or the user has no prefix.
            var prefix = "&f"
            val luckperms = plugin.luckPerms()

            val uuid = data.playerUUID
            val isOnline = data.isOnline
            val profile = this.getProfile(plugin, data.skinUrl, uuid)
            val itemStack = ItemStack(Material.PLAYER_HEAD, 1)
            val itemMeta = itemStack.itemMeta as SkullMeta

            if (luckperms != null) {
                // join() blocks the calling thread until LuckPerms finishes loading the user;
                // cleanupUser afterwards lets LuckPerms release that user.
                val user = luckperms.userManager.loadUser(uuid).join()
                if (luckperms.userManager.isLoaded(uuid) && user != null && user.cachedData.metaData
                        .getPrefix() != null
                ) {
                    prefix = user.cachedData.metaData.getPrefix()!!
                }
                if (user != null) luckperms.userManager.cleanupUser(user)
            }

            val p = Bukkit.getPlayer(uuid)
            // The AFK flag is only whether AFKListener.lastMovements holds this Player; the suffix
            // and the live AFK additions depend on it.
            val isAfk = AFKListener.lastMovements.containsKey(p)
            val status = if (isOnline) Messages.online else Messages.offline
            val afk = if (isOnline && isAfk) " " + Messages.afk else ""

            // The backend supplies the display name; when it returns null, the UUID is shown
            // instead.
            val name = plugin.storage.storageHandler.getName(uuid)
            itemMeta.setDisplayName(
                StringUtils.legacyColor(prefix + (name ?: uuid) + " &r&8&l[" + status + "&8&l]" + afk)
            )

            val loginTime = data.lastLogin
            val logoutTime = Instant.now().epochSecond
            // Seconds since the last login; for example, lastLogin 1000 and now 1900 give 900.
            // This is added to the totals only when the player is online.
            val timeOnline = (logoutTime - loginTime)

            val lastMovement: Long
            // Movement times are in milliseconds and are turned into whole seconds by integer
            // division, so 45,500 ms becomes 45 seconds.
            if (AFKListener.lastMovement[p] == null) {
                lastMovement = 0
            } else {
                val currentTime = System.currentTimeMillis()
                val movement = (currentTime - AFKListener.lastMovement[p]!!)
                lastMovement = movement / 1000
            }

            // For an AFK player, the current unrecorded AFK stretch is added to each stored AFK
            // total, so it matches the live ontime below.
            val afkTime = if (isAfk) data.allTimeAfkTime + lastMovement else data.allTimeAfkTime
            val currentAfkTime = if (isAfk) data.currentAfkTime + lastMovement else data.currentAfkTime
            val dailyAfkTime = if (isAfk) data.dailyAfkTime + lastMovement else data.dailyAfkTime
            val weeklyAfkTime = if (isAfk) data.weeklyAfkTime + lastMovement else data.weeklyAfkTime
            val monthlyAfkTime = if (isAfk) data.monthlyAfkTime + lastMovement else data.monthlyAfkTime
            val yearlyAfkTime = if (isAfk) data.yearlyAfkTime + lastMovement else data.yearlyAfkTime

            // Each period works the same way: the stored ontime, plus the live session when
            // online, passed to checkWithoutAfk together with that period's AFK time. The all-time
            // figure uses afkTime.
            val dailyOntime = LongUtils.checkWithoutAfk(
                if (isOnline) data.dailyOntime + timeOnline else data.dailyOntime, dailyAfkTime
            )

            val weeklyOntime = LongUtils.checkWithoutAfk(
                if (isOnline) data.weeklyOntime + timeOnline else data.weeklyOntime, weeklyAfkTime
            )

            val monthlyOntime = LongUtils.checkWithoutAfk(
                if (isOnline) data.monthlyOntime + timeOnline else data.monthlyOntime, monthlyAfkTime
            )

            val yearlyOntime = LongUtils.checkWithoutAfk(
                if (isOnline) data.yearlyOntime + timeOnline else data.yearlyOntime, yearlyAfkTime
            )

            val allTimeOntime = LongUtils.checkWithoutAfk(
                if (isOnline) data.allTimeOntime + timeOnline else data.allTimeOntime, afkTime
            )
            val lastOnlineMessage = Messages.guiPlayerOntimeLastOnline

            // The lore starts with a blank line; the current-session line is later inserted at
            // index 0, above that blank line.
            val lore: MutableList<String?> = ArrayList<String?>()
            lore.add("")

            if (Messages.isOntimePlayerDailyEnabled) lore.add(
                StringUtils.legacyColor(
                    StringUtils.parsePlaceholder(
                        "%mactime_daily%", LongUtils.formatSeconds(dailyOntime),
                        Messages.guiPlayerOntimeDailyOntime
                    )
                )
            )
            if (Messages.isOntimePlayerWeeklyEnabled) lore.add(
                StringUtils.legacyColor(
                    StringUtils.parsePlaceholder(
                        "%mactime_weekly%",
                        LongUtils.formatSeconds(weeklyOntime),
                        Messages.guiPlayerOntimeWeeklyOntime
                    )
                )
            )
            if (Messages.isOntimePlayerMonthlyEnabled) lore.add(
                StringUtils.legacyColor(
                    StringUtils.parsePlaceholder(
                        "%mactime_monthly%",
                        LongUtils.formatSeconds(monthlyOntime),
                        Messages.guiPlayerOntimeMonthlyOntime
                    )
                )
            )
            if (Messages.isOntimePlayerYearlyEnabled) lore.add(
                StringUtils.legacyColor(
                    StringUtils.parsePlaceholder(
                        "%mactime_yearly%",
                        LongUtils.formatSeconds(yearlyOntime),
                        Messages.guiPlayerOntimeYearlyOntime
                    )
                )
            )
            if (Messages.isOntimePlayerAllTimeEnabled) lore.add(
                StringUtils.legacyColor(
                    StringUtils.parsePlaceholder(
                        "%mactime_alltime%",
                        LongUtils.formatSeconds(allTimeOntime),
                        Messages.guiPlayerOntimeAllTimeOntime
                    )
                )
            )
            // The AFK line also needs plugin.ess() to be non-null, besides its message toggle.
            if (Messages.isOntimePlayerAfkEnabled && plugin.ess() != null) lore.add(
                StringUtils.legacyColor(
                    StringUtils.parsePlaceholder(
                        "%mactime_afktime%",
                        LongUtils.formatSeconds(afkTime),
                        Messages.guiPlayerOntimeAfkOntime
                    )
                )
            )

            if (isOnline) {
                if (Messages.isOntimePlayerCurrentEnabled) lore.add(
                    0,
                    StringUtils.legacyColor(
                        StringUtils.parsePlaceholder(
                            "%mactime_current%",
                            LongUtils.formatSeconds(LongUtils.checkWithoutAfk(timeOnline, currentAfkTime)),
                            Messages.guiPlayerOntimeCurrentOntime
                        )
                    )
                )
            } else {
                if (Messages.isOntimePlayerLastOnlineEnabled) {
                    // A lastLogin of 0 counts as no recorded login and shows "N/A"; otherwise the
                    // line shows the seconds elapsed since lastLogin.
                    if (data.lastLogin != 0L) {
                        lore.add(
                            StringUtils.legacyColor(
                                StringUtils.parsePlaceholder(
                                    "%mactime_lastonline%",
                                    LongUtils.formatSeconds(Instant.now().epochSecond - data.lastLogin),
                                    lastOnlineMessage
                                )
                            )
                        )
                    } else {
                        lore.add(
                            StringUtils.legacyColor(
                                StringUtils.parsePlaceholder("%mactime_lastonline%", "N/A", lastOnlineMessage)
                            )
                        )
                    }
                }
            }

            itemMeta.ownerProfile = profile
            // The UUID is written as a string under this plugin's "uuid" key, so it stays with the
            // ItemStack itself.
            itemMeta.persistentDataContainer.set(
                NamespacedKey(MactimeKT.plugin, "uuid"), PersistentDataType.STRING, uuid.toString()
            )
            itemMeta.setLore(lore)
            itemStack.itemMeta = itemMeta

            return GUIItem(ItemBuilder(itemStack), itemStack, uuid, plugin)
        }

        /**
         * A new profile is created for the UUID. If it already has textures, it is returned
         * unchanged. Otherwise the given URL is parsed, and a blank or unparsable URL keeps
         * invalidSkinURL. The log line is skipped for UUIDs that start with "00000000-".
         */
        private fun getProfile(plugin: MactimeKT, url: String, uuid: UUID): PlayerProfile {
            val profile = Bukkit.createPlayerProfile(uuid)
            if (!profile.textures.isEmpty()) return profile

            var skinUrl: URL? = invalidSkinURL
            val textures = profile.textures
            try {
                if (url.isBlank()) throw MalformedURLException("Skin url is blank for user: $uuid")
                skinUrl = URI.create(url).toURL()
            } catch (_: Exception) {
                if (!uuid.toString().startsWith("00000000-")) {
                    plugin.logger().info("Invalid skin url for user: $uuid")
                }
            }

            textures.setSkin(skinUrl)
            profile.setTextures(textures)

            return profile
        }

        /**
         * Returns null when sorting is off. Otherwise it returns one bucket per whitelisted group,
         * in config order. Players whose group can't be resolved or isn't listed are left out. For
         * example, groups [admin, default] and players A(admin), B(vip), C(default) give [[A],
         * [C]]. A group listed twice gets the player in both buckets.
         */
        fun sortPlayers(plugin: MactimeKT, playerList: List<UUID>): MutableList<MutableList<UUID>>? {
            if (!plugin.configuration.isSortByLuckPermGroup) return null

            val configGroups = plugin.configuration.whitelistedGroups
            val sortedList = ArrayList<MutableList<UUID>>()
            // One bucket per configured group, in config order
            for (ignored in configGroups) sortedList.add(ArrayList<UUID>())

            for (player in playerList) {
                val playerGroup = getPrimaryGroupName(plugin, player) ?: continue

                for ((i, group) in configGroups.withIndex()) if (group == playerGroup) {
                    sortedList[i].add(player)
                }
            }
            return sortedList
        }

        /**
         * Returns null when LuckPerms is absent or the user isn't loaded; the user is cleaned up
         * after the primary group is read.
         */
        private fun getPrimaryGroupName(plugin: MactimeKT, player: UUID): String? {
            val luckperms = plugin.luckPerms()
            if (luckperms != null) {
                val user = luckperms.userManager.loadUser(player).join()
                if (luckperms.userManager.isLoaded(player) && user != null) {
                    val group = user.cachedData.metaData
                        .getPrimaryGroup()
                    luckperms.userManager.cleanupUser(user)
                    return group
                }
            }
            return null
        }

        /**
         * "§r" is the formatting reset code, so the pane shows a blank name.
         */
        val border: Item = SimpleItem(ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).setDisplayName("§r"))
        val none: Item = SimpleItem(
            ItemBuilder(Material.BARRIER)
                .setDisplayName("§c§lNo Players Found")
        )
    }
}
