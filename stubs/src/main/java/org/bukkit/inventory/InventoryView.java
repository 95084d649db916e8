// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): an open inventory over the viewer's own.
// Raw slots below the top inventory's size are the top inventory's, the rest the viewer's.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Inventory top;
    private final Player player;

    public InventoryView(Inventory top, Player player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    public Player getPlayer() {
        return player;
    }

    public String getTitle() {
        return top.getTitle();
    }

    public ItemStack getItem(int rawSlot) {
        // Raw slots past the top map straight on here. Bukkit maps the first 27 to player slots
        // 9-35 and the last 9 to the hotbar.
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : getBottomInventory().getItem(rawSlot - top.getSize());
    }
}
