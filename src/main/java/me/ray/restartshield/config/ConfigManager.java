package me.ray.restartshield.config;

import java.io.File;

import me.ray.restartshield.RestartShieldPlugin;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads config.yml, messages.yml and gui.yml from the plugin's data folder, writing the bundled
 * defaults there first when a file is missing.
 */
public class ConfigManager {

    /**
     * The plugin's getConfig returns this file's configuration, so it must never read through
     * plugin.getConfig() itself.
     */
    private final RestartShieldPlugin plugin;
    private FileConfiguration config;
    private FileConfiguration messages;
    private FileConfiguration gui;

    public ConfigManager(RestartShieldPlugin plugin) {
        this.plugin = plugin;
        // Loading here means every getter returns a loaded file from construction on.
        reload();
    }

    /**
     * Re-reads every file from disk. The plugin overrides getConfig to return this class's
     * configuration, so loading never goes through plugin.getConfig().
     */
    public void reload() {
        config = load("config.yml");
        messages = load("messages.yml");
        gui = load("gui.yml");
    }

    private FileConfiguration load(String name) {
        File file = new File(plugin.getDataFolder(), name);
        if (!file.exists()) {
            // With replace false an edited file on disk is never overwritten; the check also keeps
            // saveResource from warning that the file already exists.
            plugin.saveResource(name, false);
        }
        // A missing or unreadable YAML file yields an empty configuration rather than an
        // exception, so lookups fall back to their defaults.
        return YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public FileConfiguration getGui() {
        return gui;
    }

    /**
     * Returns the configured text at path in messages.yml, or defaultText when none is set.
     */
    public String getMessage(String path, String defaultText) {
        return messages.getString(path, defaultText);
    }
}
