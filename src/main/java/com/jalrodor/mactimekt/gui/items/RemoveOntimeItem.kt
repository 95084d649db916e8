/*
 * Shows a red wool button that resets the named player's ontime. It does this by making the
 * clicking player run the mactime reset command, so the reset goes through the command handler
 * under the clicker's identity.
 */
package com.jalrodor.mactimekt.gui.items

import com.jalrodor.mactimekt.MactimeKT
import xyz.xenondevs.invui.item.ItemProvider
import xyz.xenondevs.invui.item.builder.ItemBuilder
import xyz.xenondevs.invui.item.impl.AbstractItem
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent

class RemoveOntimeItem(private val username: String, private val plugin: MactimeKT) : AbstractItem() {

    override fun getItemProvider(): ItemProvider {
        return ItemBuilder(Material.RED_WOOL)
            .setDisplayName("§c§lReset Ontime")
    }

    override fun handleClick(clickType: ClickType, player: Player, event: InventoryClickEvent) {
        player.closeInventory()

        // The inventory is closed first. The command then runs on the scheduler tied to the player
        // entity, and any click type triggers it.
        plugin.scheduler.runAtEntity(player) {
            player.performCommand("mactime reset player $username")
        }
    }
}
