// InvUI replacement (xyz.xenondevs.invui): shows a gui to its viewer as an inventory, routes the viewer's clicks
// to the items (cancelled, so nothing is taken) and redraws it after each click.
package xyz.xenondevs.invui.window;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;
import xyz.xenondevs.invui.gui.Gui;
import xyz.xenondevs.invui.item.Item;

public final class Window implements Listener {
    private final Player viewer;
    private final Gui gui;
    private final Inventory inventory;

    private Window(Builder builder) {
        viewer = builder.viewer;
        gui = builder.gui;
        inventory = new Inventory(gui.getSize(), builder.title);
    }

    public static Builder single() {
        return new Builder();
    }

    public void open() {
        render();
        viewer.openInventory(inventory);
        Bukkit.getPluginManager().registerEvents(this, JavaPlugin.getProvidingPlugin(Window.class));
    }

    private void render() {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            Item item = gui.getItem(slot);
            inventory.setItem(slot, item == null ? null : item.getItemProvider().get());
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (event.getView().getTopInventory() != inventory) return;
        // Every click in this view is cancelled here, including clicks in the viewer's own
        // inventory, unlike InvUI, which lets the viewer use their own inventory.
        event.setCancelled(true);
        Item item = event.getRawSlot() < inventory.getSize() ? gui.getItem(event.getRawSlot()) : null;
        if (item == null) return;
        item.handleClick(event.getClick(), event.getWhoClicked(), event);
        // This stub redraws the whole inventory after every click on an item, while InvUI
        // refreshes an item only when that item notifies its windows.
        render();
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (event.getView().getTopInventory() == inventory) HandlerList.unregisterAll(this);
    }

    public static final class Builder {
        private Player viewer;
        private String title = "";
        private Gui gui;

        public Builder setViewer(Player viewer) {
            this.viewer = viewer;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setGui(Gui gui) {
            this.gui = gui;
            return this;
        }

        public Window build() {
            return new Window(this);
        }
    }
}
