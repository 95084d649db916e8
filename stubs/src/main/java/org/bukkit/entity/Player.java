// Stand-in for the Bukkit API (org.bukkit.entity.Player): the members the plugin and adventure-platform-bukkit call.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface Player extends Entity, CommandSender, OfflinePlayer {
    String getDisplayName();

    boolean performCommand(String command);

    Inventory getInventory();

    InventoryView getOpenInventory();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
