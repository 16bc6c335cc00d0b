/*
 * Bukkit plugin entry point that, on enable, builds the configuration manager and then the
 * restart, maintenance, countdown, notification and GUI managers, passing each the plugin itself.
 * It then wires one command object as both executor and tab completer and registers the join, MOTD
 * and GUI-click listeners. Other components can reach one another through the getters here. Order
 * matters: the overridden getConfig reads through configManager, so that field must be set before
 * anything asks for configuration.
 */
package me.ray.restartshield;

import java.util.logging.Level;

import me.ray.restartshield.command.RestartShieldCommand;
import me.ray.restartshield.config.ConfigManager;
import me.ray.restartshield.gui.GuiManager;
import me.ray.restartshield.listener.GuiClickListener;
import me.ray.restartshield.listener.JoinControlListener;
import me.ray.restartshield.listener.MotdListener;
import me.ray.restartshield.maintenance.MaintenanceManager;
import me.ray.restartshield.notify.NotificationService;
import me.ray.restartshield.restart.CountdownService;
import me.ray.restartshield.restart.RestartManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class RestartShieldPlugin extends JavaPlugin {
    
    private ConfigManager configManager;
    private RestartManager restartManager;
    private MaintenanceManager maintenanceManager;
    private CountdownService countdownService;
    private NotificationService notificationService;
    private GuiManager guiManager;
    
    @Override
    public void onEnable() {
        getLogger().log(Level.INFO, "RestartShield v1.0.0 by Jordan - Initializing...");
        
        // Initialize configuration
        configManager = new ConfigManager(this);
        getLogger().log(Level.INFO, "Configuration loaded");
        
        // Initialize managers
        restartManager = new RestartManager(this);
        maintenanceManager = new MaintenanceManager(this);
        countdownService = new CountdownService(this);
        notificationService = new NotificationService(this);
        guiManager = new GuiManager(this);
        
        // Register command
        RestartShieldCommand commandExecutor = new RestartShieldCommand(this);
        PluginCommand command = getCommand("restartshield");
        // getCommand returns null when plugin.yml declares no such command, and in that case the
        // command is simply left unwired.
        if (command != null) {
            command.setExecutor(commandExecutor);
            // The same object serves both roles, so completions and execution share one view of
            // the subcommands.
            command.setTabCompleter(commandExecutor);
        }
        
        // Register listeners
        getServer().getPluginManager().registerEvents(new JoinControlListener(this), this);
        getServer().getPluginManager().registerEvents(new MotdListener(this), this);
        getServer().getPluginManager().registerEvents(new GuiClickListener(this), this);
        
        getLogger().log(Level.INFO, "RestartShield enabled successfully");
        
        // Show startup summary
        if (getConfig().getBoolean("startup-summary", true)) {
            logStartupSummary();
        }
    }
    
    @Override
    public void onDisable() {
        getLogger().log(Level.INFO, "RestartShield disabled");
    }
    
    /**
     * Reads live manager state, so it is only valid after every manager above has been
     * constructed.
     */
    private void logStartupSummary() {
        getLogger().log(Level.INFO, "=== RestartShield Configuration ===");
        getLogger().log(Level.INFO, "Maintenance: " + (maintenanceManager.isEnabled() ? "ENABLED" : "DISABLED"));
        getLogger().log(Level.INFO, "Restart scheduled: " + (restartManager.isRestartScheduled() ? "YES" : "NO"));
        getLogger().log(Level.INFO, "Restart mode: " + getConfig().getString("restart.mode", "stop"));
        getLogger().log(Level.INFO, "Webhooks enabled: " + (getConfig().getBoolean("webhooks.discord-enabled", false) ? "YES" : "NO"));
        getLogger().log(Level.INFO, "===================================");
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public RestartManager getRestartManager() {
        return restartManager;
    }
    
    public MaintenanceManager getMaintenanceManager() {
        return maintenanceManager;
    }
    
    public CountdownService getCountdownService() {
        return countdownService;
    }
    
    public NotificationService getNotificationService() {
        return notificationService;
    }
    
    public GuiManager getGuiManager() {
        return guiManager;
    }
    
    /**
     * Overrides JavaPlugin.getConfig so every config read goes through ConfigManager's
     * configuration, including the reads made inside this class.
     */
    public FileConfiguration getConfig() {
        return configManager.getConfig();
    }
}
