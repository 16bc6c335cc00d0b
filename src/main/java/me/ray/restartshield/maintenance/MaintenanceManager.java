/*
 * Owns the single MaintenanceState and wraps every change to it with logging and staff
 * notifications. enable, disable and the timed enable change the state. For a timed enable, a
 * repeating task watches the state and sends the disabled notice once it reports off. timerTaskId
 * links the two: -1 means no watcher runs, and disable cancels any watcher so the notice is not
 * sent twice. The whitelist methods pass name-based entries to the state.
 */
package me.ray.restartshield.maintenance;

import java.util.logging.Level;

import me.ray.restartshield.RestartShieldPlugin;
import me.ray.restartshield.model.MaintenanceState;

import org.bukkit.Bukkit;

public class MaintenanceManager {

    private final RestartShieldPlugin plugin;
    private final MaintenanceState maintenanceState;
    /**
     * Scheduler id of the expiry watcher, or -1 when no watcher runs.
     */
    private int timerTaskId = -1;

    public MaintenanceManager(RestartShieldPlugin plugin) {
        this.plugin = plugin;
        this.maintenanceState = new MaintenanceState();
    }

    public void enable() {
        maintenanceState.enable();
        plugin.getLogger().log(Level.INFO, "Maintenance mode enabled");
        plugin.getNotificationService().notifyMaintenanceEnabled();
    }

    public void disable() {
        // The watcher must stop first. If it kept running, it would see the state off at its next
        // check and send a second disabled notice.
        if (timerTaskId != -1) {
            Bukkit.getScheduler().cancelTask(timerTaskId);
            timerTaskId = -1;
        }
        maintenanceState.disable();
        plugin.getLogger().log(Level.INFO, "Maintenance mode disabled");
        plugin.getNotificationService().notifyMaintenanceDisabled();
    }

    public void toggle() {
        if (maintenanceState.isEnabled()) {
            disable();
        } else {
            enable();
        }
    }

    public void enableWithTimer(long durationSeconds) {
        maintenanceState.enableWithTimer(durationSeconds);
        plugin.getLogger().log(Level.INFO, "Maintenance mode enabled with timer: " + durationSeconds + "s");
        plugin.getNotificationService().notifyMaintenanceEnabled();

        // Watch for the timer to expire and notify when it does
        if (timerTaskId != -1) {
            Bukkit.getScheduler().cancelTask(timerTaskId);
        }

        // Runs on the main thread with no initial delay, then every 20 ticks, about one second at
        // 20 ticks per second. MaintenanceState decides when the timer expires; this task only
        // detects that the state turned off.
        timerTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            if (!maintenanceState.isEnabled()) {
                Bukkit.getScheduler().cancelTask(timerTaskId);
                timerTaskId = -1;
                plugin.getNotificationService().notifyMaintenanceDisabled();
            }
        }, 0L, 20L); // Check every second
    }

    public boolean isEnabled() {
        return maintenanceState.isEnabled();
    }

    public long getTimeRemainingSeconds() {
        return maintenanceState.getTimeRemainingSeconds();
    }

    /**
     * Returns the live state object itself, so callers such as the MOTD listener read current
     * values.
     */
    public MaintenanceState getMaintenanceState() {
        return maintenanceState;
    }

    // Whitelist management
    public void addToWhitelist(String playerName) {
        maintenanceState.addToWhitelist(playerName);
        plugin.getLogger().log(Level.INFO, "Added " + playerName + " to maintenance whitelist");
    }

    public void removeFromWhitelist(String playerName) {
        maintenanceState.removeFromWhitelist(playerName);
        plugin.getLogger().log(Level.INFO, "Removed " + playerName + " from maintenance whitelist");
    }

    public boolean isWhitelisted(String playerName) {
        return maintenanceState.isWhitelisted(playerName);
    }

    public void clearWhitelist() {
        maintenanceState.clearWhitelist();
    }
}
