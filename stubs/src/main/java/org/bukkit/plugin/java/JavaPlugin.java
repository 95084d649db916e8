// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin): the base of every plugin, set up by the
// stand-in server (description, data folder, logger, commands) before onLoad.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private static final Map<ClassLoader, JavaPlugin> BY_LOADER = new ConcurrentHashMap<>();
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;
    private boolean enabled;

    public final void init(Server server, PluginDescriptionFile description, Logger logger, Map<String, PluginCommand> commands) {
        this.server = server;
        this.description = description;
        // The data folder is always plugins/<name> under the working folder here, whatever loaded
        // the plugin; Bukkit puts it next to the plugin's jar.
        this.dataFolder = new File("plugins", description.getName());
        this.logger = logger;
        this.commands = commands;
        if (getClass().getClassLoader() != JavaPlugin.class.getClassLoader()) BY_LOADER.put(getClass().getClassLoader(), this);
    }

    /** The plugin whose own class loader loaded the class, as InvUI looks its plugin up. */
    public static JavaPlugin getProvidingPlugin(Class<?> type) {
        JavaPlugin plugin = BY_LOADER.get(type.getClassLoader());
        if (plugin == null) throw new IllegalArgumentException(type + " is not provided by a plugin");
        return plugin;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean value) {
        if (enabled == value) return;
        enabled = value;
        if (value) onEnable();
        else onDisable();
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public PluginCommand getCommand(String name) {
        // Only a command named exactly as in this plugin's plugin.yml is found here; Bukkit
        // lowercases the name and also finds the plugin's commands by their aliases.
        return commands.get(name);
    }

    public InputStream getResource(String name) {
        try {
            ClassLoader loader = getClass().getClassLoader();
            URL url = loader instanceof URLClassLoader own ? own.findResource(name) : loader.getResource(name);
            return url == null ? null : url.openStream();
        } catch (IOException ex) {
            return null;
        }
    }

    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, ex);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        try (InputStream defaults = getResource("config.yml")) {
            if (defaults == null) return;
            YamlConfiguration embedded = new YamlConfiguration();
            embedded.loadFromString(new String(defaults.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            config.setDefaults(embedded);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Could not read the embedded config.yml", ex);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config to " + new File(dataFolder, "config.yml"), ex);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }
}
