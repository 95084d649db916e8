// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitTask).
package org.bukkit.scheduler;

/**
 * Unlike Bukkit's, declares only cancel.
 */
public interface BukkitTask {
    void cancel();
}
