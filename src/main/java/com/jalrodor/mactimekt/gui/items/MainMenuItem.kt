/*
 * Shows a barrier button that takes the clicking player back to a top-level ontimes menu. The
 * button picks that menu from the plugin configuration each time it is clicked and opens it
 * through runTask.
 */
package com.jalrodor.mactimekt.gui.items

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.gui.menus.PlayerOntimesGUI
import com.jalrodor.mactimekt.gui.menus.SortedPlayersOntimeGUI
import xyz.xenondevs.invui.item.ItemProvider
import xyz.xenondevs.invui.item.builder.ItemBuilder
import xyz.xenondevs.invui.item.impl.AbstractItem
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent

/**
 * Button that opens the main ontimes menu, sorted by LuckPerms group if configured
 */
class MainMenuItem(private val plugin: MactimeKT) : AbstractItem() {

    override fun getItemProvider(): ItemProvider {
        return ItemBuilder(Material.BARRIER)
            .setDisplayName("§c§lMain Menu")
    }

    override fun handleClick(clickType: ClickType, player: Player, event: InventoryClickEvent) {
        // The flag is read on every click rather than stored in the item. A true value opens
        // SortedPlayersOntimeGUI and a false value opens PlayerOntimesGUI, and both run through
        // runTask. Any click type triggers it.
        if (plugin.configuration.isSortByLuckPermGroup) {
            plugin.runTask {
                SortedPlayersOntimeGUI.open(plugin, player)
            }
        } else {
            plugin.runTask {
                PlayerOntimesGUI.open(plugin, player)
            }
        }
    }
}
