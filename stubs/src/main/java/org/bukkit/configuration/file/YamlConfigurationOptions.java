// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfigurationOptions): the options bStats sets.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final YamlConfiguration config;
    private String header;

    YamlConfigurationOptions(YamlConfiguration config) {
        this.config = config;
    }

    /**
     * Copies defaults at once and ignores false; Bukkit stores a flag applied when values are
     * read.
     */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        if (value) config.copyDefaults();
        return this;
    }

    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }

    String header() {
        return header;
    }
}
