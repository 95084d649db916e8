package com.jalrodor.mactimekt.events

import com.jalrodor.mactimekt.MactimeKT
import com.tcoded.folialib.wrapper.task.WrappedTask
import java.util.UUID
import org.bukkit.NamespacedKey
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

/**
 * Watches a menu while its viewer has it open: menu items (marked with the plugin's "uuid" key) that left the
 * menu are put back, and any in the viewer's own inventory are taken out. Ends when the menu is closed or the
 * viewer leaves.
 */
class InventoryCheckTask(private val player: Player) {
    private var task: WrappedTask? = null
    private var menu: Inventory? = null

    fun startTask() {
        val key = NamespacedKey(MactimeKT.plugin(), "uuid")
        task = MactimeKT.plugin().scheduler.runTimer(Runnable {
            val open = player.openInventory.topInventory
            if (menu == null) menu = open
            if (!player.isOnline || open !== menu) {
                temp.remove(player.uniqueId)
                task?.cancel()
                return@Runnable
            }
            val marked = { item: ItemStack? -> item?.itemMeta?.persistentDataContainer?.has(key, PersistentDataType.STRING) == true }
            // The menu as last seen; page turns clear it, so that it is taken again
            val seen = temp.getOrPut(player.uniqueId) { open.contents }
            seen.forEachIndexed { slot, item -> if (marked(item) && open.getItem(slot) == null) open.setItem(slot, item) }
            player.inventory.contents.forEachIndexed { slot, item -> if (marked(item)) player.inventory.setItem(slot, null) }
        }, 1L, 10L)
    }

    companion object {
        val temp: MutableMap<UUID, Array<ItemStack?>> = HashMap()
    }
}
