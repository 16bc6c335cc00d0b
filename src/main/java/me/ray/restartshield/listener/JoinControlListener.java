/*
 * Enforces maintenance mode at join and tells staff about pending actions. While maintenance is
 * on, a player is kicked and logged unless they hold the bypass permission or their name is on the
 * maintenance whitelist. The kick message is configurable, and the method then returns so no
 * notices follow. Players who stay and are operators or hold the notify permission get one message
 * for each active restart countdown or maintenance mode.
 */
package me.ray.restartshield.listener;

import java.util.logging.Level;

import me.ray.restartshield.RestartShieldPlugin;
import me.ray.restartshield.util.MessageUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinControlListener implements Listener {

    private final RestartShieldPlugin plugin;

    public JoinControlListener(RestartShieldPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Check maintenance mode
        if (plugin.getMaintenanceManager().isEnabled()) {
            // Either the bypass permission or a whitelist entry by name lets a player stay.
            if (!player.hasPermission("restartshield.maintenance.bypass") &&
                !plugin.getMaintenanceManager().isWhitelisted(player.getName())) {
                // Kick non-whitelisted players
                String kickMessage = plugin.getConfigManager().getMessage(
                    "maintenance.kick-message",
                    "<red>Server is in maintenance mode</red>"
                );
                player.kick(MessageUtil.parse(kickMessage));
                plugin.getLogger().log(Level.INFO, player.getName() + " blocked due to maintenance mode");
                return;
            }
        }

        // Notify operators
        if (player.isOp() || player.hasPermission("restartshield.notify")) {
            if (plugin.getRestartManager().isRestartScheduled()) {
                // The fallback text is built on every call with the seconds remaining at join, for
                // example "Server restart scheduled in 120 seconds".
                String message = plugin.getConfigManager().getMessage(
                    "notifications.operator-restart-active",
                    "<yellow>[RestartShield]</yellow> Server restart scheduled in " +
                    plugin.getRestartManager().getTimeRemainingSeconds() + " seconds"
                );
                player.sendMessage(MessageUtil.parse(message));
            }

            if (plugin.getMaintenanceManager().isEnabled()) {
                String message = plugin.getConfigManager().getMessage(
                    "notifications.operator-maintenance-active",
                    "<yellow>[RestartShield]</yellow> Maintenance mode is currently enabled"
                );
                player.sendMessage(MessageUtil.parse(message));
            }
        }
    }
}
