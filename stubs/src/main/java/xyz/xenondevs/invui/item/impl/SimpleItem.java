// InvUI replacement (xyz.xenondevs.invui): an item that only shows something.
package xyz.xenondevs.invui.item.impl;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import xyz.xenondevs.invui.item.ItemProvider;
import xyz.xenondevs.invui.item.builder.ItemBuilder;

public class SimpleItem extends AbstractItem {
    private final ItemProvider provider;

    public SimpleItem(ItemProvider provider) {
        this.provider = provider;
    }

    public SimpleItem(ItemStack itemStack) {
        this(new ItemBuilder(itemStack));
    }

    @Override
    public ItemProvider getItemProvider() {
        return provider;
    }

    @Override
    public void handleClick(ClickType clickType, Player player, InventoryClickEvent event) {
    }
}
