// FoliaLib replacement (com.tcoded.folialib): on this (non-Folia) server, scheduling goes to the Bukkit scheduler.
package com.tcoded.folialib;

import com.tcoded.folialib.impl.PlatformScheduler;
import org.bukkit.plugin.java.JavaPlugin;

public class FoliaLib {
    private final PlatformScheduler scheduler;

    public FoliaLib(JavaPlugin plugin) {
        scheduler = new PlatformScheduler(plugin);
    }

    public boolean isFolia() {
        return false;
    }

    public PlatformScheduler getScheduler() {
        return scheduler;
    }
}
