// The stand-in server (it stands in for a Spigot/Paper server). It runs in the current folder as a server does:
// loads plugins/*.jar by their plugin.yml through a class loader of their own (in tests, the plugin on the class
// path), makes plugins/<name>/ the data folder, calls onLoad and onEnable in softdepend order, ticks its scheduler
// 20 times a second on its main thread (async tasks off it) and reads console lines. The program arguments name
// the stand-in plugins to load with it: LuckPerms, Essentials, PlaceholderAPI.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    public static final String MC_VERSION = "1.21.4";
    private static final String ASYNC_WORKER = "Server async worker";
    private final PrintStream out;
    private final List<String> standIns;
    private final boolean fromClassPath;
    private final Logger logger;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Map<String, Object>> permissions = new HashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final BlockingQueue<Object> console = new LinkedBlockingQueue<>();
    // one async worker: async tasks run off the main thread, one after another in the order they were started
    private final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, ASYNC_WORKER);
        thread.setDaemon(true);
        return thread;
    });
    private final ConsoleSender consoleSender = new ConsoleSender();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile long tick;
    private long sleepUntil;
    private volatile boolean running = true;
    private Thread mainThread;

    /**
     * @param standIns      the stand-in plugins to load: LuckPerms, Essentials, PlaceholderAPI
     * @param fromClassPath load the plugin whose plugin.yml is on the class path (tests) instead of plugins/*.jar
     */
    public StandInServer(PrintStream out, List<String> standIns, boolean fromClassPath) {
        this.out = out;
        this.standIns = standIns;
        this.fromClassPath = fromClassPath;
        this.logger = newLogger("Server");
    }

    public static void main(String[] args) {
        StandInServer server = new StandInServer(System.out, List.of(args), false);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) server.console(line);
            } catch (IOException ignored) {
                // end of input stops the server as well
            }
            server.console("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        server.run();
        System.exit(0);
    }

    /** Starts the server on a main thread of its own and waits until its plugins are enabled. */
    public void start() throws InterruptedException {
        mainThread = new Thread(this::run, "Server thread");
        mainThread.start();
        started.await();
    }

    /** Feeds console lines and waits until the main thread has taken them all, sleep lines included. */
    public void execute(String... lines) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        for (String line : lines) console(line);
        console.add((Runnable) done::countDown);
        if (!done.await(5, TimeUnit.MINUTES)) throw new IllegalStateException("server did not take " + Arrays.toString(lines));
    }

    /** Stops a server started with {@link #start()} and waits for it to end. */
    public void stop() throws InterruptedException {
        console("stop");
        mainThread.join();
    }

    public void console(String line) {
        console.add(line);
    }

    public void run() {
        Bukkit.setServer(this);
        logger.info("Starting stand-in server for Bukkit " + getBukkitVersion());
        try {
            loadPlugins();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Could not load plugins", ex);
        }
        started.countDown();
        logger.info("Done; reading console lines");
        while (running) {
            long begin = System.nanoTime();
            tick++;
            while (running && tick >= sleepUntil) {
                Object next = console.poll();
                if (next == null) break;
                if (next instanceof Runnable done) done.run();
                else handle((String) next);
            }
            for (Task task : tasks) {
                if (task.cancelled || task.next > tick) continue;
                if (task.period > 0) task.next += task.period;
                else tasks.remove(task);
                if (task.async) async.execute(task::runSafely);
                else task.runSafely();
            }
            long left = 50 - (System.nanoTime() - begin) / 1_000_000;
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException ex) {
                    running = false;
                }
            }
        }
        logger.info("Stopping server");
        List<JavaPlugin> loaded = new ArrayList<>(plugins.values());
        for (int i = loaded.size() - 1; i >= 0; i--) disablePlugin(loaded.get(i));
        async.shutdown();
        try {
            async.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            // stopping anyway
        }
        Object left;
        while ((left = console.poll()) != null) if (left instanceof Runnable done) done.run();
    }

    /** Players who joined once are known across restarts, as the server's player data keeps them. */
    private void played(String name) {
        try {
            Files.writeString(new File("players.txt").toPath(), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Could not write players.txt", ex);
        }
    }

    private void loadPlugins() throws IOException {
        File played = new File("players.txt");
        if (played.exists()) for (String name : Files.readAllLines(played.toPath())) player(name).joined = true;
        File bStats = new File("plugins/bStats/config.yml");
        if (!bStats.exists()) { // this server has no network: bStats is switched off, as a server owner may
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }
        List<JavaPlugin> loaded = new ArrayList<>();
        for (String name : standIns) loaded.add(standIn(name));
        if (fromClassPath) {
            URL yml = getClass().getClassLoader().getResource("plugin.yml");
            if (yml == null) throw new IOException("no plugin.yml on the class path");
            URL root = new URL(yml, ".");
            URL stubs = StandInServer.class.getProtectionDomain().getCodeSource().getLocation();
            loaded.add(load(new PluginLoader(new URL[]{root, stubs}, new URLClassLoader(new URL[]{root}, null))));
        } else {
            File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
            if (jars != null) {
                Arrays.sort(jars);
                for (File jar : jars) loaded.add(load(new PluginLoader(new URL[]{jar.toURI().toURL()}, null)));
            }
        }
        List<JavaPlugin> order = new ArrayList<>();
        while (!loaded.isEmpty()) {
            // Only softdepend orders plugins here, and a cycle falls back to the first plugin
            // left; Bukkit also honours depend and loadbefore and refuses a plugin whose depend is
            // missing.
            JavaPlugin next = loaded.stream().filter(p -> p.getDescription().getSoftDepend().stream()
                    .noneMatch(dep -> loaded.stream().anyMatch(o -> o != p && o.getName().equalsIgnoreCase(dep))))
                    .findFirst().orElse(loaded.get(0));
            loaded.remove(next);
            order.add(next);
        }
        for (JavaPlugin plugin : order) {
            plugins.put(plugin.getName(), plugin);
            plugin.getLogger().info("Loading " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            // An exception from onLoad is not caught here, so it ends loading for the remaining
            // plugins and is logged by run; Bukkit logs it and goes on with the other plugins.
            plugin.onLoad();
        }
        for (JavaPlugin plugin : order) {
            plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.setEnabled(true);
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName()
                        + " v" + plugin.getDescription().getVersion() + " (Is it up to date?)", ex);
                disablePlugin(plugin);
            }
        }
    }

    private JavaPlugin standIn(String name) {
        String main = switch (name) {
            case "LuckPerms" -> "standin.luckperms.LuckPermsStandIn";
            case "Essentials" -> "com.earth2me.essentials.Essentials";
            case "PlaceholderAPI" -> "me.clip.placeholderapi.PlaceholderAPIPlugin";
            default -> throw new IllegalArgumentException("No stand-in plugin " + name + " (LuckPerms, Essentials, PlaceholderAPI)");
        };
        try {
            JavaPlugin plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
            return setUp(plugin, new PluginDescriptionFile(name, "stand-in", main));
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private JavaPlugin load(PluginLoader loader) throws IOException {
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IOException("no plugin.yml in " + Arrays.toString(loader.getURLs()));
        try (InputStream in = yml.openStream()) {
            PluginDescriptionFile description = new PluginDescriptionFile(in);
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            return setUp(plugin, description);
        } catch (ReflectiveOperationException ex) {
            throw new IOException("Cannot load " + Arrays.toString(loader.getURLs()), ex);
        }
    }

    private JavaPlugin setUp(JavaPlugin plugin, PluginDescriptionFile description) {
        Map<String, PluginCommand> own = new HashMap<>();
        description.getCommands().forEach((name, options) -> {
            Object usage = options == null ? null : options.get("usage");
            PluginCommand command = new PluginCommand(name, usage == null ? null : usage.toString(), plugin);
            own.put(name, command);
            // A later plugin's command of the same name or alias replaces an earlier one here;
            // Bukkit keeps the first and leaves the later one reachable by its plugin-name prefix.
            commands.put(name.toLowerCase(Locale.ROOT), command);
            commands.put(description.getName().toLowerCase(Locale.ROOT) + ":" + name.toLowerCase(Locale.ROOT), command);
            if (options != null && options.get("aliases") instanceof List<?> aliases)
                aliases.forEach(alias -> commands.put(alias.toString().toLowerCase(Locale.ROOT), command));
        });
        // A permission declared by two plugins takes the later declaration here; Bukkit keeps the
        // first and reports the second as already defined.
        permissions.putAll(description.getPermissions());
        plugin.init(this, description, newLogger(description.getName()), own);
        return plugin;
    }

    private Logger newLogger(String name) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                print("[" + record.getLevel() + "] [" + name + "] " + new SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) {
                    synchronized (StandInServer.this) {
                        record.getThrown().printStackTrace(out);
                    }
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    synchronized void print(String line) {
        out.println(line);
        out.flush();
    }

    /** Prints a message sent to someone, a line each, with its colour codes removed. */
    void print(String prefix, String message) {
        for (String line : message.replaceAll("\u00A7.", "").split("\n", -1)) print(prefix + line);
    }

    private void handle(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> join(player(words[1]), words.length > 2 && words[2].equals("op"));
                case "quit" -> quit(player(words[1]));
                case "perm" -> player(words[1]).granted.add(words[2]);
                case "as" -> player(words[1]).performCommand(line.strip().split(" +", 3)[2]);
                case "tab" -> tab(player(words[1]), line.stripLeading().split(" +", 3)[2]);
                case "inv" -> inventory(player(words[1]));
                case "click" -> click(player(words[1]), Integer.parseInt(words[2]),
                        words.length > 3 && words[3].equals("right") ? ClickType.RIGHT : ClickType.LEFT);
                case "close" -> player(words[1]).closeInventory();
                case "sleep" -> sleepUntil = tick + Math.round(Double.parseDouble(words[1]) * 20);
                case "stop" -> running = false;
                default -> {
                    for (JavaPlugin plugin : plugins.values())
                        if (plugin.isEnabled() && plugin instanceof ConsoleLines lines && lines.onConsoleLine(words, line.trim())) return;
                    dispatch(consoleSender, line.trim());
                }
            }
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, "Console line failed: " + line, ex);
        }
    }

    /** The player of that name, known from an earlier line or new (offline-mode UUID from the name). */
    private StandInPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new StandInPlayer(this, name));
    }

    private void join(StandInPlayer p, boolean op) {
        p.op = op;
        p.online = true;
        if (!p.joined) played(p.getName());
        p.joined = true;
        logger.info(p.getName() + " joined the game");
        callEvent(new PlayerJoinEvent(p));
    }

    private void quit(StandInPlayer p) {
        if (!p.online) return;
        p.closeInventory();
        callEvent(new PlayerQuitEvent(p));
        p.online = false;
        logger.info(p.getName() + " left the game");
    }

    private void tab(Player player, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        List<String> found = command == null ? null : command.tabComplete(player, words[0], args);
        if (found == null) found = getOnlinePlayers().stream().map(Player::getName)
                .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(args[args.length - 1].toLowerCase(Locale.ROOT))).toList();
        print("[tab " + player.getName() + "] " + String.join(", ", found));
    }

    private void inventory(StandInPlayer player) {
        String prefix = "[inv " + player.getName() + "] ";
        if (!player.hasInventoryOpen()) {
            print(prefix + "no inventory open");
            return;
        }
        Inventory top = player.getOpenInventory().getTopInventory();
        print(prefix, top.getTitle());
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            StringBuilder text = new StringBuilder().append(slot).append(' ').append(item.getType());
            if (meta.getDisplayName() != null) text.append(' ').append(meta.getDisplayName());
            for (String lore : meta.getLore()) text.append(" | ").append(lore);
            print(prefix, text.toString());
        }
    }

    private void click(StandInPlayer player, int slot, ClickType type) {
        if (!player.hasInventoryOpen()) {
            print("[inv " + player.getName() + "] no inventory open");
            return;
        }
        callEvent(new InventoryClickEvent(player.getOpenInventory(), slot, type));
    }

    boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin "
                    + command.getPlugin().getName(), ex);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    boolean hasPermission(StandInPlayer player, String node) {
        if (player.granted.contains(node)) return true;
        for (Map.Entry<String, Map<String, Object>> parent : permissions.entrySet()) {
            // a permission the player has, granted or by default, passes its children on
            if (parent.getValue() != null && parent.getValue().get("children") instanceof Map<?, ?> children
                    && children.containsKey(node) && !parent.getKey().equals(node) && hasPermission(player, parent.getKey()))
                return Boolean.TRUE.equals(children.get(node));
        }
        Map<String, Object> declared = permissions.get(node);
        Object def = declared == null || declared.get("default") == null ? "op" : declared.get("default");
        // Only true, op, notop and !op are read, and anything else gives false; Bukkit also
        // accepts spellings such as false, operator, isop and admin and their not forms.
        return switch (def.toString().toLowerCase(Locale.ROOT).replace(" ", "")) {
            case "true" -> true;
            case "op" -> player.op;
            case "notop", "!op" -> !player.op;
            default -> false;
        };
    }

    // Server

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: " + MC_VERSION + ")";
    }

    @Override
    public String getBukkitVersion() {
        return MC_VERSION + "-R0.1-SNAPSHOT";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().stream().filter(p -> p.joined).toArray(OfflinePlayer[]::new);
    }

    @Override
    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.isOnline() && p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().map(OfflinePlayer.class::cast)
                .orElse(new OfflinePlayer() {
                    @Override
                    public UUID getUniqueId() {
                        return uuid;
                    }

                    @Override
                    public String getName() {
                        return null;
                    }

                    @Override
                    public boolean isOnline() {
                        return false;
                    }
                });
    }

    // PluginManager

    @Override
    public Plugin getPlugin(String name) {
        return plugins.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        // async tasks that were started run to their end first, as on a server where they run at once
        if (!Thread.currentThread().getName().equals(ASYNC_WORKER)) {
            try {
                async.submit(() -> { }).get(30, TimeUnit.SECONDS);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Async tasks did not end", ex);
            }
        }
        plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), ex);
        }
        cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods finds public handler methods only; Bukkit also registers private and other
        // non-public methods declared on the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            // The annotation's ignoreCancelled is not passed on, and registerEvent drops its own
            // flag too, so handlers here receive cancelled events; Bukkit skips them when
            // ignoreCancelled is true.
            registerEvent((Class<? extends Event>) method.getParameterTypes()[0], listener, handler.priority(),
                    (l, e) -> method.invoke(l, e), plugin, false);
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        HandlerList.register(new HandlerList.Registered(event, listener, priority, executor, plugin));
    }

    @Override
    public void callEvent(Event event) {
        for (HandlerList.Registered handler : HandlerList.handlers()) {
            if (!handler.type().isInstance(event)) continue;
            try {
                handler.executor().execute(handler.listener(), event);
            } catch (Throwable ex) {
                Throwable cause = ex instanceof java.lang.reflect.InvocationTargetException ? ex.getCause() : ex;
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin().getName(), cause);
            }
        }
    }

    // BukkitScheduler

    private final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final boolean async;
        private final long period;
        private long next;
        private volatile boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.async = async;
            this.period = period;
            this.next = tick + Math.max(1, delay);
        }

        void runSafely() {
            try {
                if (!cancelled) runnable.run();
            } catch (Throwable ex) {
                logger.log(Level.WARNING, "A task of " + plugin.getName() + " generated an exception", ex);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
        Task task = new Task(plugin, runnable, delay, period, async);
        // Async tasks all go to the single worker, so they run one at a time in order; Bukkit's
        // scheduler runs async tasks on a pool of threads, where they may run together.
        if (async && delay <= 0 && period <= 0) this.async.execute(task::runSafely);
        else tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0, false);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0, true);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0, false);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0, true);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), false);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    private final class ConsoleSender implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) {
            print("", message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            // The console has every permission here and every node counts as set; on Bukkit it is
            // an operator, so a permission whose default is false or not op is denied to it, and
            // isPermissionSet is false for nodes it has not set.
            return true;
        }

        @Override
        public boolean isPermissionSet(String name) {
            return true;
        }
    }

    /**
     * A plugin's own class loader. For a plugin from the class path (tests) it loads, before asking its parent,
     * the plugin's own classes and those that the plugin jar carries shaded (InvUI, FoliaLib), so that each start
     * has fresh statics, as a plugin jar has.
     */
    private static final class PluginLoader extends URLClassLoader {
        private final URLClassLoader own;

        PluginLoader(URL[] urls, URLClassLoader own) {
            super(urls, StandInServer.class.getClassLoader());
            this.own = own;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (own == null) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> type = findLoadedClass(name);
                if (type == null && (name.startsWith("xyz.xenondevs.") || name.startsWith("com.tcoded.")
                        || own.findResource(name.replace('.', '/') + ".class") != null)) type = findClass(name);
                return type != null ? type : super.loadClass(name, resolve);
            }
        }
    }
}
