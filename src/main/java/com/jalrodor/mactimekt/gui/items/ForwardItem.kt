/*
 * Mirrors the back control for the next page. The slot shows a green pane while a later page
 * exists and a black blank otherwise. A left click on the green pane advances one page, then
 * schedules a clear of InventoryCheckTask.temp through runTask.
 */
package com.jalrodor.mactimekt.gui.items

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.events.InventoryCheckTask
import xyz.xenondevs.invui.gui.PagedGui
import xyz.xenondevs.invui.item.ItemProvider
import xyz.xenondevs.invui.item.builder.ItemBuilder
import xyz.xenondevs.invui.item.impl.controlitem.PageItem
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.ItemStack

class ForwardItem(private val plugin: MactimeKT) : PageItem(false) {

    /**
     * The gui argument is nullable here and is asserted non-null. The zero-based currentPage plus
     * two gives the one-based number of the next page, so on the first page (currentPage 0) of 3
     * the lore reads "Go to page 2/3".
     */
    override fun getItemProvider(gui: PagedGui<*>?): ItemProvider = if (gui!!.hasNextPage()) {
        ItemBuilder(Material.GREEN_STAINED_GLASS_PANE)
            .setDisplayName("§7Next page")
            .addLoreLines("§7Go to page §e${gui.currentPage + 2}§7/§e${gui.pageAmount}")
    } else {
        ItemBuilder(Material.BLACK_STAINED_GLASS_PANE)
            .setDisplayName("§r")
    }

    override fun handleClick(clickType: ClickType, player: Player, event: InventoryClickEvent) {
        if (clickType == ClickType.LEFT) {
            val currentItem: ItemStack? = event.currentItem
            // Only the green pane advances the page. A click on the black placeholder, or on an
            // empty slot where currentItem is null, makes the comparison false and does nothing.
            if (currentItem?.type == Material.GREEN_STAINED_GLASS_PANE) {
                (this.gui as PagedGui<*>).goForward()
                plugin.runTask {
                    InventoryCheckTask.temp.clear()
                }
            }
        }
    }
}
