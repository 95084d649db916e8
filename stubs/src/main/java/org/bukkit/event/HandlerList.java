// Stand-in for the Bukkit API (org.bukkit.event.HandlerList): the registry of event handlers, which
// the stand-in server's plugin manager fills and calls.
package org.bukkit.event;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;

public final class HandlerList {
    public record Registered(Class<? extends Event> type, Listener listener, EventPriority priority,
                             EventExecutor executor, Plugin plugin) {
    }

    /**
     * One list for every event type here; in Bukkit each event class owns its own HandlerList.
     */
    private static final List<Registered> HANDLERS = new CopyOnWriteArrayList<>();

    private HandlerList() {
    }

    public static void register(Registered handler) {
        HANDLERS.add(handler);
        HANDLERS.sort(Comparator.comparing(Registered::priority));
    }

    public static List<Registered> handlers() {
        return HANDLERS;
    }

    public static void unregisterAll(Listener listener) {
        HANDLERS.removeIf(h -> h.listener() == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        HANDLERS.removeIf(h -> h.plugin() == plugin);
    }
}
