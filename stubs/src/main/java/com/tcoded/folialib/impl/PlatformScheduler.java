// FoliaLib replacement (com.tcoded.folialib): the scheduler calls the plugin makes, run on the Bukkit scheduler
// (delays and periods in ticks).
package com.tcoded.folialib.impl;

import com.tcoded.folialib.wrapper.task.WrappedTask;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class PlatformScheduler {
    private final Plugin plugin;

    public PlatformScheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    private static final class Wrapped implements WrappedTask {
        private volatile BukkitTask task;

        @Override
        public void cancel() {
            if (task != null) task.cancel();
        }
    }

    private CompletableFuture<Void> once(Consumer<WrappedTask> consumer, boolean async) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Wrapped wrapped = new Wrapped();
        Runnable body = () -> {
            try {
                consumer.accept(wrapped);
                done.complete(null);
            } catch (RuntimeException ex) {
                done.completeExceptionally(ex);
                throw ex;
            }
        };
        wrapped.task = async ? Bukkit.getScheduler().runTaskAsynchronously(plugin, body) : Bukkit.getScheduler().runTask(plugin, body);
        return done;
    }

    public CompletableFuture<Void> runAsync(Consumer<WrappedTask> consumer) {
        return once(consumer, true);
    }

    public CompletableFuture<Void> runNextTick(Consumer<WrappedTask> consumer) {
        return once(consumer, false);
    }

    /**
     * The entity is ignored here and the task runs on the main thread's next tick; FoliaLib on
     * Folia runs it on the entity's own scheduler.
     */
    public CompletableFuture<Void> runAtEntity(Entity entity, Consumer<WrappedTask> consumer) {
        return once(consumer, false);
    }

    private WrappedTask wrap(BukkitTask task) {
        Wrapped wrapped = new Wrapped();
        wrapped.task = task;
        return wrapped;
    }

    public WrappedTask runLater(Runnable runnable, long delay) {
        return wrap(Bukkit.getScheduler().runTaskLater(plugin, runnable, delay));
    }

    public WrappedTask runLaterAsync(Runnable runnable, long delay) {
        return wrap(Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, runnable, delay));
    }

    public WrappedTask runTimer(Runnable runnable, long delay, long period) {
        return wrap(Bukkit.getScheduler().runTaskTimer(plugin, runnable, delay, period));
    }

    public void cancelAllTasks() {
        Bukkit.getScheduler().cancelTasks(plugin);
    }
}
