/*
 * Opens a paged menu with one player head for every stored UUID that has player data, in the order
 * storageHandler.allUUIDs yields them. The number of heads fills the title's {0} placeholder. The
 * head count also decides whether the centre slot holds content or the GUIUtils.none placeholder.
 * The window is opened through plugin.runTask, and an InventoryCheckTask is then started for the
 * viewer.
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

class PlayerOntimesGUI {//[Total Count]
    companion object {

        fun open(plugin: MactimeKT, player: Player) {

            val items: MutableList<GUIItem?> = ArrayList()
            var marker = 'N'
            var total = 0

            // UUIDs without stored data are skipped, so total counts only the skulls that were
            // actually added.
            for (uuid in plugin.storage.storageHandler.allUUIDs) {
                if (plugin.storage.hasPlayerData(uuid)) {
                    val data = plugin.storage.getPlayerData(uuid)
                    val skull = GUIUtils.getSkull(plugin, data)

                    items.add(skull)
                    total++
                }
            }

            // With at least one skull, the centre 'N' becomes a content slot, which gives 28 list
            // slots per page instead of 27.
            if (total > 0) {
                marker = '.'
            }

            // Heads fill the 7-wide inner rows from left to right and overflow onto further pages,
            // which are reached with the '<' and '>' items on the bottom row.
            val gui = PagedGui.items()
                .setStructure(
                    "# # # # # # # # #",
                    "# . . . . . . . #",
                    "# . . . $marker . . . #",
                    "# . . . . . . . #",
                    "# . . . . . . . #",
                    "# # # < # > # # #")
                .addIngredient('.', Markers.CONTENT_LIST_SLOT_HORIZONTAL).addIngredient('#', GUIUtils.border).addIngredient('<', BackItem(plugin)).addIngredient('>', ForwardItem(plugin))
                .addIngredient('N', GUIUtils.none)
                .setContent(items)
                .build()


            // The title text is built from Messages.guiPlayerOntimeTitle with {0} set to the head
            // count, then colour codes are applied.
            val window = Window.single().setViewer(player)
                .setTitle(StringUtils.color(StringUtils.parsePlaceholders(arrayOf("{0}"), arrayOf(total.toString()), Messages.guiPlayerOntimeTitle))).setGui(gui).build()

            // Opening is done inside plugin.runTask, and the check task below is started right
            // after that call.
            plugin.runTask { window.open() }

            val task = InventoryCheckTask(player)
            task.startTask()
        }
    }
}
