/*
 * Shows a previous-page control for a paged InvUI menu. On a left click it turns back one page,
 * then schedules a clear of the shared InventoryCheckTask.temp collection through the plugin's
 * runTask. When no earlier page exists, the slot shows a blank black pane.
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

class BackItem(private val plugin: MactimeKT) : PageItem(false) {

    /**
     * currentPage is zero-based, so on the third page (currentPage 2) of 5 the lore reads "Go to
     * page 2/5", which is the page a click returns to.
     */
    override fun getItemProvider(gui: PagedGui<*>): ItemProvider = if (gui.hasPreviousPage()) {
        ItemBuilder(Material.RED_STAINED_GLASS_PANE)
            .setDisplayName("§7Previous page")
            .addLoreLines("§7Go to page §e${gui.currentPage}§7/§e${gui.pageAmount}")
    } else {
        ItemBuilder(Material.BLACK_STAINED_GLASS_PANE)
            .setDisplayName("§r")
    }

    override fun handleClick(clickType: ClickType, player: Player, event: InventoryClickEvent) {
        // Only a plain left click acts; right, shift and other click types are ignored.
        if (clickType == ClickType.LEFT) {
            (this.gui as PagedGui<*>).goBack()
            // The clear runs only after goBack has switched the page, and it is handed to runTask
            // rather than done inside the click handler.
            plugin.runTask {
                InventoryCheckTask.temp.clear()
            }
        }
    }
}
