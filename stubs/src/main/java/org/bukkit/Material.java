// Stand-in for the Bukkit API (org.bukkit.Material): the materials the plugin's menus use.
package org.bukkit;

public enum Material {
    PLAYER_HEAD, BARRIER, BLACK_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE,
    RED_WOOL, WRITABLE_BOOK
}
