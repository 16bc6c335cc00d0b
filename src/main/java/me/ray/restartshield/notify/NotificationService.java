/*
 * Turns plugin events into chat notices and webhook calls. Each public method looks up a
 * configured message by key, with a built-in fallback, and passes it to notifyAdmins. notifyAdmins
 * shows it to permitted online players, can play a sound, and writes it to the log. It then sends
 * an event-type string to the WebhookService this instance creates. Only the restart-scheduled
 * path passes a RestartState. The others pass null, so their webhook payloads carry no reason,
 * initiator or duration.
 */
package me.ray.restartshield.notify;

import java.util.Locale;

import me.ray.restartshield.RestartShieldPlugin;
import me.ray.restartshield.model.RestartState;
import me.ray.restartshield.util.MessageUtil;
import me.ray.restartshield.util.TimeUtil;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class NotificationService {

    private final RestartShieldPlugin plugin;
    private final WebhookService webhookService;

    public NotificationService(RestartShieldPlugin plugin) {
        this.plugin = plugin;
        // One webhook service per notification service; getWebhookService exposes this same
        // instance.
        this.webhookService = new WebhookService(plugin);
    }

    public void notifyRestartScheduled(RestartState restartState) {
        // The time shown is the requested duration, not the time left. Example: a 600-second
        // schedule fills in TimeUtil's formatting of 600 even if the notice goes out later.
        String message = plugin.getConfigManager().getMessage(
                "notifications.restart-scheduled",
                "<yellow>[RestartShield]</yellow> Restart scheduled in <time>"
        ).replace("<time>", TimeUtil.formatDuration(restartState.getDurationSeconds()));

        notifyAdmins(message);
        webhookService.sendWebhook("restart_scheduled", restartState);
    }

    public void notifyRestartCancelled() {
        String message = plugin.getConfigManager().getMessage(
                "notifications.restart-cancelled",
                "<green>[RestartShield]</green> Restart cancelled"
        );

        notifyAdmins(message);
        // With a null state, the webhook description and fields come from the event type alone.
        webhookService.sendWebhook("restart_cancelled", null);
    }

    public void notifyRestartStarted() {
        String message = plugin.getConfigManager().getMessage(
                "notifications.restart-started",
                "<red>[RestartShield]</red> Server restart in progress"
        );

        notifyAdmins(message);
        webhookService.sendWebhook("restart_started", null);
    }

    public void notifyMaintenanceEnabled() {
        String message = plugin.getConfigManager().getMessage(
                "notifications.maintenance-enabled",
                "<red>[RestartShield]</red> Maintenance mode enabled"
        );

        notifyAdmins(message);
        webhookService.sendWebhook("maintenance_enabled", null);
    }

    public void notifyMaintenanceDisabled() {
        String message = plugin.getConfigManager().getMessage(
                "notifications.maintenance-disabled",
                "<green>[RestartShield]</green> Maintenance mode disabled"
        );

        notifyAdmins(message);
        webhookService.sendWebhook("maintenance_disabled", null);
    }

    public void notifyDrainModeStarted() {
        String message = plugin.getConfigManager().getMessage(
                "notifications.drain-mode-started",
                "<red>[RestartShield]</red> Drain mode activated"
        );

        notifyAdmins(message);
        webhookService.sendWebhook("drain_mode_started", null);
    }

    /**
     * The message is parsed into a component and serialized to legacy section-sign text so the
     * plain logger can print it.
     */
    private void notifyAdmins(String message) {
        String legacyMessage = LegacyComponentSerializer.legacySection().serialize(MessageUtil.parse(message));

        // Check if admin notifications are enabled
        if (!plugin.getConfig().getBoolean("notifications.enable-admin-notifications", true)) {
            // With admin notifications off, the message still reaches the log but no player sees
            // it.
            plugin.getLogger().info(legacyMessage);
            return;
        }

        // Sound settings are read once per call and shared by every recipient.
        boolean playSound = plugin.getConfig().getBoolean("sounds.enabled", true);
        String soundName = plugin.getConfig().getString("sounds.notifications.sound", "ENTITY_EXPERIENCE_ORB_PICKUP");
        float volume = (float) plugin.getConfig().getDouble("sounds.notifications.volume", 1.0);
        float pitch = (float) plugin.getConfig().getDouble("sounds.notifications.pitch", 1.0);

        for (Player player : Bukkit.getOnlinePlayers()) {
            // Only holders of restartshield.notify receive the message. It is parsed again for
            // each recipient.
            if (player.hasPermission("restartshield.notify")) {
                player.sendMessage(MessageUtil.parse(message));
                if (playSound) {
                    playPlayerSound(player, soundName, volume, pitch);
                }
            }
        }

        // Both branches log the message, so the console always gets a copy.
        plugin.getLogger().info(legacyMessage);
    }

    /**
     * The name is uppercased with Locale.ROOT, so a lowercase config value such as
     * "entity_experience_orb_pickup" still resolves. A name that valueOf rejects is logged instead
     * of thrown. Because this runs for each recipient, the warning repeats once per player.
     */
    private void playPlayerSound(Player player, String soundName, float volume, float pitch) {
        try {
            Sound sound = Sound.valueOf(soundName.toUpperCase(Locale.ROOT));
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException exception) {
            plugin.getLogger().warning("Invalid sound configured for notification: " + soundName);
        }
    }

    public WebhookService getWebhookService() {
        return webhookService;
    }
}
