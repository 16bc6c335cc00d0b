/*
 * Changes the server list entry while maintenance mode is on. The MOTD becomes the custom text
 * held in the maintenance state. Unless the config sets maintenance.disable-join to false, the
 * listed maximum player count also becomes zero. With maintenance off, the ping is left untouched.
 */
package me.ray.restartshield.listener;

import me.ray.restartshield.RestartShieldPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerListPingEvent;

public class MotdListener implements Listener {

    private final RestartShieldPlugin plugin;

    public MotdListener(RestartShieldPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onServerListPing(ServerListPingEvent event) {
        // Apply maintenance MOTD if enabled
        if (plugin.getMaintenanceManager().isEnabled()) {
            String customMotd = plugin.getMaintenanceManager().getMaintenanceState().getCustomMotd();
            event.setMotd(customMotd);

            // Show zero max players in the server list
            if (plugin.getConfig().getBoolean("maintenance.disable-join", true)) {
                event.setMaxPlayers(0);
            }
        }
    }
}
