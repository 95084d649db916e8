package com.jalrodor.mactimekt.gui.menus

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.configuration.Messages
import com.jalrodor.mactimekt.events.InventoryCheckTask
import com.jalrodor.mactimekt.gui.items.MainMenuItem
import com.jalrodor.mactimekt.gui.items.RemoveOntimeItem
import com.jalrodor.mactimekt.libs.adventure.adventure.text.Component
import com.jalrodor.mactimekt.libs.invui.gui.Gui
import com.jalrodor.mactimekt.libs.invui.item.Item
import com.jalrodor.mactimekt.libs.invui.item.builder.ItemBuilder
import com.jalrodor.mactimekt.libs.invui.item.builder.setDisplayName
import com.jalrodor.mactimekt.libs.invui.item.builder.setLore
import com.jalrodor.mactimekt.libs.invui.item.impl.SimpleItem
import com.jalrodor.mactimekt.libs.invui.window.Window
import com.jalrodor.mactimekt.libs.invui.window.type.context.setTitle
import com.jalrodor.mactimekt.utils.GUIUtils
import com.jalrodor.mactimekt.utils.LongUtils
import com.jalrodor.mactimekt.utils.StringUtils
import org.bukkit.Material
import org.bukkit.entity.Player
import java.util.UUID

class SpecificPlayerGUI{//[UUID]
    companion object{
        fun open(plugin: MactimeKT, player: Player, item: SimpleItem, uuid: UUID){
            var total = 0L
            val lore: MutableList<Component> = ArrayList()
            val data = plugin.storage.getPlayerData(uuid)
            val times = data.pastSevenDays

            for (dayMap in times) {
                if (dayMap.isNotEmpty()) {
                    for ((key, value1) in dayMap) {
                        val value = value1 as Long
                        total += value
                        lore.add(StringUtils.color(StringUtils.parsePlaceholders(arrayOf("{0}", "{1}"), arrayOf(key, LongUtils.formatSeconds(value)), Messages.getGuiStatsEntry())))
                    }
                }
            }

            if (lore.isEmpty()) {
                lore.add(StringUtils.color(Messages.getGuiStatsEmpty()))
            } else {
                lore.add(Component.text(""))
                lore.add(StringUtils.color("&eTotal Time &8&l»" + " " + "&a&l" + LongUtils.formatSeconds(total)))
            }

            val item1 = ItemBuilder(Material.WRITABLE_BOOK).setDisplayName(StringUtils.color(Messages.getGuiStatsTitle())).setLore(lore)
            val informationItem: Item = SimpleItem(item1)

            val name = if (plugin.storage.storageHandler.getName(uuid) == null) {
                uuid.toString()
            } else {
                plugin.storage.storageHandler.getName(uuid).toString()
            }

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
                .build();

            val window = Window.single().setViewer(player)
                .setTitle(StringUtils.color(StringUtils.parsePlaceholder("%player_name%", name, Messages.getGuiIndividualOntimeTitle()))).setGui(gui).build()

            plugin.runTask { window.open() }

            val task = InventoryCheckTask(player)
            task.startTask()
        }
    }
}
