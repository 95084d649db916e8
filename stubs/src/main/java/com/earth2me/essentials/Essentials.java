// EssentialsX stand-in (com.earth2me.essentials): the plugin, with the console line "afk <player>", which toggles
// that player's AFK state and fires AfkStatusChangeEvent.
package com.earth2me.essentials;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.ess3.api.events.AfkStatusChangeEvent;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import standin.server.ConsoleLines;

public class Essentials extends JavaPlugin implements ConsoleLines, Listener {
    private final Set<UUID> afk = new HashSet<>();

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public boolean onConsoleLine(String[] words, String line) {
        if (!words[0].equals("afk") || words.length < 2) return false;
        Player player = Bukkit.getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(words[1]))
                .findFirst().orElse(null);
        if (player == null) {
            getLogger().info("No online player " + words[1]);
            return true;
        }
        // AFK changes only through this console line here, whereas EssentialsX also sets it after
        // idle time and clears it on activity.
        boolean away = afk.add(player.getUniqueId());
        if (!away) afk.remove(player.getUniqueId());
        getLogger().info(player.getName() + (away ? " is now AFK." : " is no longer AFK."));
        getServer().getPluginManager().callEvent(new AfkStatusChangeEvent(() -> player, away));
        return true;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        afk.remove(event.getPlayer().getUniqueId());
    }
}
