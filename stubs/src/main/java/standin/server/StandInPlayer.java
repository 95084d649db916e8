// Part of the stand-in server: a connected (or once connected) player, with granted permissions, an own
// inventory and the inventory view that is open.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    final Set<String> granted = new HashSet<>();
    private final Inventory inventory = new Inventory(36, "Inventory");
    private final Inventory crafting = new Inventory(5, "Crafting");
    private InventoryView view;
    boolean online;
    boolean op;
    boolean joined;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] ", message);
    }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(this, node);
    }

    @Override
    public boolean isPermissionSet(String node) {
        // Only nodes added by a perm line count as set here; in Bukkit, the children of a set
        // permission are set too.
        return granted.contains(node);
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatch(this, command);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** As on Bukkit, never null: with no inventory open it is the player's own crafting view. */
    @Override
    public InventoryView getOpenInventory() {
        return view != null ? view : new InventoryView(crafting, this);
    }

    boolean hasInventoryOpen() {
        return view != null;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(top, this);
        return view;
    }

    @Override
    public void closeInventory() {
        if (view == null) return;
        InventoryView closed = view;
        view = null;
        server.callEvent(new InventoryCloseEvent(closed));
    }
}
