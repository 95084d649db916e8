// InvUI replacement (xyz.xenondevs.invui): what an item shows.
package xyz.xenondevs.invui.item;

import org.bukkit.inventory.ItemStack;

public interface ItemProvider {
    ItemStack get();
}
