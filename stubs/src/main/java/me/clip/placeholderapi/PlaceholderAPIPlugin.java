// PlaceholderAPI stand-in (me.clip.placeholderapi): the plugin, and its console line
// "papi parse <player> <text>", which prints the text with placeholders replaced.
package me.clip.placeholderapi;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import standin.server.ConsoleLines;

public class PlaceholderAPIPlugin extends JavaPlugin implements ConsoleLines {
    private static PlaceholderAPIPlugin instance;

    public static PlaceholderAPIPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        // The map is static, so each new server clears the expansions left by the last one.
        PlaceholderAPI.EXPANSIONS.clear();
    }

    @Override
    public boolean onConsoleLine(String[] words, String line) {
        if (!words[0].equals("papi") || words.length < 4 || !words[1].equals("parse")) return false;
        Player player = Bukkit.getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(words[2]))
                .findFirst().orElse(null);
        if (player == null) getLogger().info("No online player " + words[2]);
        else getLogger().info(PlaceholderAPI.setPlaceholders(player, line.split(" +", 4)[3]));
        return true;
    }
}
