// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): numbered slots of item stacks.
package org.bukkit.inventory;

/**
 * Bukkit's Inventory is an interface; here it is a class built straight from a size and a title.
 */
public class Inventory {
    private final ItemStack[] contents;
    private final String title;

    public Inventory(int size, String title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return contents.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < contents.length ? contents[slot] : null;
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }
}
