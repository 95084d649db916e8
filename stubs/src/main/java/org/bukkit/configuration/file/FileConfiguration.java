// Stand-in for the Bukkit API (org.bukkit.configuration.file.FileConfiguration): dotted paths over nested maps,
// with defaults, as the plugin and bStats read and write them.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
    protected Map<String, Object> root = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private FileConfiguration defaultConfig;

    public abstract String saveToString();

    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    /** Values that paths not set here fall back on, as a plugin's config falls back on its embedded config.yml. */
    public void setDefaults(FileConfiguration defaults) {
        defaultConfig = defaults;
    }

    private Object fallback(String path, Object def) {
        Object value = defaults.getOrDefault(path, def);
        // A missing path takes a registered or setDefaults value ahead of the def passed in.
        // Bukkit's get(path, def) returns def in that case and consults defaults only when no def
        // is given.
        return defaultConfig != null ? defaultConfig.get(path, value) : value;
    }

    /**
     * Copies only addDefault values, not those of setDefaults, and only at the moment it is
     * called. Bukkit copies both and applies the flag again on every save.
     */
    protected void copyDefaults() {
        defaults.forEach((path, value) -> {
            if (!isSet(path)) set(path, value);
        });
    }

    @SuppressWarnings("unchecked")
    public Object get(String path, Object def) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map)) return fallback(path, def);
            node = ((Map<String, Object>) node).get(part);
        }
        return node != null ? node : fallback(path, def);
    }

    public Object get(String path) {
        return get(path, null);
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = node.get(parts[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(parts[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (value == null) node.remove(parts[parts.length - 1]);
        else node.put(parts[parts.length - 1], value);
    }

    public boolean isSet(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map) || !map.containsKey(part)) return false;
            node = map.get(part);
        }
        return true;
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null || value instanceof Map ? def : value.toString();
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean b ? b : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number n ? n.intValue() : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) values.forEach(v -> list.add(String.valueOf(v)));
        return list;
    }
}
