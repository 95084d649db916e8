/*
 * Wraps a prebuilt ItemProvider as a clickable menu entry. Any click schedules opening
 * SpecificPlayerGUI for the clicking player, passing the stored skull wrapped in a SimpleItem and
 * the stored uuid.
 */
package com.jalrodor.mactimekt.gui.items

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.gui.menus.SpecificPlayerGUI
import xyz.xenondevs.invui.item.ItemProvider
import xyz.xenondevs.invui.item.impl.AbstractItem
import xyz.xenondevs.invui.item.impl.SimpleItem
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.ItemStack
import java.util.UUID

class GUIItem(
    private val itemProvider: ItemProvider,
    private val skull: ItemStack,
    private val uuid: UUID,
    private val plugin: MactimeKT
) : AbstractItem() {

    override fun getItemProvider(): ItemProvider = this.itemProvider

    /**
     * clickType is not checked, so left, right and shift clicks all open the same menu.
     */
    override fun handleClick(clickType: ClickType, player: Player, event: InventoryClickEvent) {
        plugin.runTask {
            SpecificPlayerGUI.open(plugin, player, SimpleItem(skull), uuid)
        }
    }
}
