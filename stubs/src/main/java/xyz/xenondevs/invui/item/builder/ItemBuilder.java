// InvUI replacement (xyz.xenondevs.invui): builds an item stack with a display name and lore ('§' colour codes).
package xyz.xenondevs.invui.item.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import xyz.xenondevs.invui.item.ItemProvider;

public class ItemBuilder implements ItemProvider {
    private final ItemStack base;
    private String displayName;
    private final List<String> lore = new ArrayList<>();

    public ItemBuilder(Material material) {
        base = new ItemStack(material);
    }

    public ItemBuilder(ItemStack base) {
        this.base = base.clone();
        ItemMeta meta = base.getItemMeta();
        displayName = meta.getDisplayName();
        lore.addAll(meta.getLore());
    }

    public ItemBuilder setDisplayName(String name) {
        displayName = name;
        return this;
    }

    public ItemBuilder addLoreLines(String... lines) {
        lore.addAll(Arrays.asList(lines));
        return this;
    }

    public ItemBuilder setLegacyLore(List<String> lines) {
        lore.clear();
        lore.addAll(lines);
        return this;
    }

    @Override
    public ItemStack get() {
        ItemStack item = base.clone();
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(displayName);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
