/*
 * Builds and opens a paged inventory menu of player skulls, filtered to either online or offline
 * players, with the match count shown in the title. It reads every stored UUID and walks them in
 * the groups returned by GUIUtils.sortPlayers, or in plain storage order when that returns null.
 * Each match becomes a skull item and increments a total. The total picks the centre slot's symbol
 * and fills the title. The window is built first, then opened through plugin.runTask, and an
 * InventoryCheckTask is started for the viewer.
 */
package com.jalrodor.mactimekt.gui.menus

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.configuration.Messages
import com.jalrodor.mactimekt.events.InventoryCheckTask
import com.jalrodor.mactimekt.gui.items.BackItem
import com.jalrodor.mactimekt.gui.items.ForwardItem
import com.jalrodor.mactimekt.gui.items.GUIItem
import xyz.xenondevs.invui.gui.PagedGui
import xyz.xenondevs.invui.gui.structure.Markers
import xyz.xenondevs.invui.window.Window
import xyz.xenondevs.invui.window.type.context.setTitle
import com.jalrodor.mactimekt.utils.GUIUtils
import com.jalrodor.mactimekt.utils.StringUtils
import org.bukkit.entity.Player
import java.util.UUID

class StatusOntimesGUI {
    companion object {
        /**
         * When online is true, only players whose data reports online are listed; when false, only
         * the rest are listed, so each stored player appears in exactly one of the two menus.
         */
        fun open(plugin: MactimeKT, player: Player, online: Boolean) {
            val items = mutableListOf<GUIItem>()
            val uuids: List<UUID> = plugin.storage.storageHandler.allUUIDs
            var marker: Char
            var total = 0
            // Null means no grouping is available, so the else branch below uses storage order
            // instead.
            val playersSorted: List<List<UUID>>? = GUIUtils.sortPlayers(plugin, uuids)
            if (playersSorted != null) {
                // Groups and their members are visited in list order, so skulls appear in the
                // order sortPlayers returns them.
                for (group in playersSorted) {
                    for (uuid in group) {
                        val data = plugin.storage.getPlayerData(uuid)
                        if (online) {
                            if (data.isOnline) {
                                items.add(GUIUtils.getSkull(plugin, data))
                                total++
                            }
                        } else {
                            if (!data.isOnline) {
                                items.add(GUIUtils.getSkull(plugin, data))
                                total++
                            }
                        }
                    }
                }
            } else {
                for (uuid in uuids) {
                    val data = plugin.storage.getPlayerData(uuid)
                    if (online) {
                        if (data.isOnline) {
                            items.add(GUIUtils.getSkull(plugin, data))
                            total++
                        }
                    } else {
                        if (!data.isOnline) {
                            items.add(GUIUtils.getSkull(plugin, data))
                            total++
                        }
                    }
                }
            }
            // The centre slot shows the "none" item when there are no players to list
            marker = if (total > 0) {
                '.'
            } else {
                'N'
            }
            // The layout is 6 rows of 9; each '.' is a content slot filled horizontally, giving 28
            // per page when the marker is '.'. For example, 30 matches put 28 skulls on page one
            // and 2 on page two, reached with the '<' and '>' items.
            val gui = PagedGui.items()
                .setStructure(
                    "# # # # # # # # #",
                    "# . . . . . . . #",
                    "# . . . $marker . . . #",
                    "# . . . . . . . #",
                    "# . . . . . . . #",
                    "# # # < # > # # #"
                )
                .addIngredient('.', Markers.CONTENT_LIST_SLOT_HORIZONTAL)
                .addIngredient('#', GUIUtils.border)
                .addIngredient('<', BackItem(plugin))
                .addIngredient('>', ForwardItem(plugin))
                .addIngredient('N', GUIUtils.none)
                .setContent(items)
                .build()
            // {0} becomes the online or offline label and {1} the total, for example "7", before
            // colour codes are applied.
            val window = Window.single()
                .setViewer(player)
                .setTitle(
                    StringUtils.color(
                        StringUtils.parsePlaceholders(
                            arrayOf("{0}", "{1}"),
                            arrayOf(
                                if (online) Messages.guiPlayerOntimeOnline else Messages.guiPlayerOntimeOffline,
                                total.toString()
                            ),
                            Messages.guiStatusOntimeTitle
                        )
                    )
                )
                .setGui(gui)
                .build()
            plugin.runTask { window.open() }
            // A new check task is created and started on every call, right after the open is
            // scheduled.
            val inventoryCheckTask = InventoryCheckTask(player)
            inventoryCheckTask.startTask()
        }
    }
}
