/*
 * Opens a fixed single-page menu for one stored player. The menu shows the given item in the
 * centre, a book item that lists the player's seven-day times with their total, a remove item and
 * a main-menu item. The book's lore is built from pastSevenDays, and each map entry adds one line.
 * Every value is also added to a running sum of seconds. The player's stored name, or the UUID
 * string when no name is stored, feeds both the title and RemoveOntimeItem.
 */
package com.jalrodor.mactimekt.gui.menus

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.configuration.Messages
import com.jalrodor.mactimekt.events.InventoryCheckTask
import com.jalrodor.mactimekt.gui.items.MainMenuItem
import com.jalrodor.mactimekt.gui.items.RemoveOntimeItem
import net.kyori.adventure.text.Component
import xyz.xenondevs.invui.gui.Gui
import xyz.xenondevs.invui.item.Item
import xyz.xenondevs.invui.item.builder.ItemBuilder
import xyz.xenondevs.invui.item.builder.setDisplayName
import xyz.xenondevs.invui.item.builder.setLore
import xyz.xenondevs.invui.item.impl.SimpleItem
import xyz.xenondevs.invui.window.Window
import xyz.xenondevs.invui.window.type.context.setTitle
import com.jalrodor.mactimekt.utils.GUIUtils
import com.jalrodor.mactimekt.utils.LongUtils
import com.jalrodor.mactimekt.utils.StringUtils
import org.bukkit.Material
import org.bukkit.entity.Player
import java.util.UUID

class SpecificPlayerGUI{//[UUID]
    companion object{
        /**
         * The given item is placed unchanged in the '.' slot, and uuid selects whose stored data
         * is summarised.
         */
        fun open(plugin: MactimeKT, player: Player, item: SimpleItem, uuid: UUID){
            // Holds the sum of every entry's seconds across all days, kept as a Long.
            var total = 0L
            val lore: MutableList<Component> = ArrayList()
            val data = plugin.storage.getPlayerData(uuid)
            val times = data.pastSevenDays

            // Empty day maps add nothing. For example, entries of 3600 and 1800 seconds give two
            // lines and a total of 5400, which is formatted by LongUtils.formatSeconds.
            for (dayMap in times) {
                if (dayMap.isNotEmpty()) {
                    for ((key, value) in dayMap) {
                        total += value
                        lore.add(StringUtils.color(StringUtils.parsePlaceholders(arrayOf("{0}", "{1}"), arrayOf(key, LongUtils.formatSeconds(value)), Messages.guiStatsEntry)))
                    }
                }
            }

            // With no entries at all, the lore is the single empty message, with no blank line or
            // total line.
            if (lore.isEmpty()) {
                lore.add(StringUtils.color(Messages.guiStatsEmpty))
            } else {
                lore.add(Component.text(""))
                // After a blank spacer line, the total line uses colour codes written inline here
                // rather than a text from Messages.
                lore.add(StringUtils.color("&eTotal Time &8&l»" + " " + "&a&l" + LongUtils.formatSeconds(total)))
            }

            val informationItemBuilder = ItemBuilder(Material.WRITABLE_BOOK).setDisplayName(StringUtils.color(Messages.guiStatsTitle)).setLore(lore)
            val informationItem: Item = SimpleItem(informationItemBuilder)

            // If storage has no name for the UUID, the UUID string is used as the name; getName is
            // called again to read the value.
            val name = if (plugin.storage.storageHandler.getName(uuid) == null) {
                uuid.toString()
            } else {
                plugin.storage.storageHandler.getName(uuid).toString()
            }

            // This 9x5 grid fills every slot not given another item with the border, and places
            // the remove item, the given item and the book in the middle row, with the main-menu
            // item at the bottom centre.
            val gui = Gui.normal()
                .setStructure(
                    "# # # # # # # # #",
                    "# # # # # # # # #",
                    "# # D # . # I # #",
                    "# # # # # # # # #",
                    "# # # # M # # # #")
                .addIngredient('.', item)
                .addIngredient('#', GUIUtils.border)
                .addIngredient('I', informationItem)
                .addIngredient('D', RemoveOntimeItem(name, plugin))
                .addIngredient('M', MainMenuItem(plugin))
                .build()

            // The %player_name% placeholder in the title is replaced with the same resolved name.
            val window = Window.single().setViewer(player)
                .setTitle(StringUtils.color(StringUtils.parsePlaceholder("%player_name%", name, Messages.guiIndividualOntimeTitle))).setGui(gui).build()

            // The window opens inside plugin.runTask, and the check task below is started right
            // after.
            plugin.runTask { window.open() }

            val task = InventoryCheckTask(player)
            task.startTask()
        }
    }
}
