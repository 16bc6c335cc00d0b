/*
 * Posts JSON event notices to up to two endpoints set under "webhooks": a Discord-style embed
 * payload and a flat external payload. sendWebhook reads the config on every call. Each target
 * needs both a non-empty URL and its enabled flag. Each post runs in its own Bukkit async task on
 * one shared OkHttp client. Failed requests and non-2xx replies are only logged and never reported
 * back to the caller. The event-type string picks the title, description and color, and the
 * RestartState adds optional fields when it is present.
 */
package me.ray.restartshield.notify;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import me.ray.restartshield.RestartShieldPlugin;
import me.ray.restartshield.model.RestartState;
import me.ray.restartshield.util.TimeUtil;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.bukkit.Bukkit;

public class WebhookService {

    private final RestartShieldPlugin plugin;
    private final OkHttpClient httpClient;
    /**
     * The content type used for both kinds of request body.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * The timestamp pattern has no zone or offset, so it is the server's local time.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public WebhookService(RestartShieldPlugin plugin) {
        this.plugin = plugin;
        // One client is shared by all requests; connect, write and read each give up after 5
        // seconds.
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    /**
     * A target is skipped if its URL is empty or its enabled flag is false, and the flag defaults
     * to false. Example: a Discord URL set with no discord-enabled key sends nothing.
     */
    public void sendWebhook(String eventType, RestartState restartState) {
        String discordWebhook = plugin.getConfig().getString("webhooks.discord-url", "");
        String externalWebhook = plugin.getConfig().getString("webhooks.external-url", "");

        if (!discordWebhook.isEmpty() && plugin.getConfig().getBoolean("webhooks.discord-enabled", false)) {
            sendDiscordWebhook(eventType, restartState, discordWebhook);
        }

        if (!externalWebhook.isEmpty() && plugin.getConfig().getBoolean("webhooks.external-enabled", false)) {
            sendExternalWebhook(eventType, restartState, externalWebhook);
        }
    }

    private void sendDiscordWebhook(String eventType, RestartState restartState, String webhookUrl) {
        // The HTTP call runs off the main server thread so the server does not wait on the
        // network. The payload is built inside the task, so it reads the RestartState as it is
        // when the task runs.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                JsonObject payload = createDiscordPayload(eventType, restartState);
                RequestBody body = RequestBody.create(payload.toString(), JSON);
                Request request = new Request.Builder()
                        .url(webhookUrl)
                        .post(body)
                        .build();

                // try-with-resources closes the response. isSuccessful is true only for 2xx codes,
                // so any other code is logged as a failure.
                try (Response response = httpClient.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        plugin.getLogger().log(Level.WARNING, "Discord webhook failed: " + response.code());
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to send Discord webhook: " + e.getMessage());
            }
        });
    }

    /**
     * Same flow as the Discord sender, but with the flat external payload.
     */
    private void sendExternalWebhook(String eventType, RestartState restartState, String webhookUrl) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                JsonObject payload = createExternalPayload(eventType, restartState);
                RequestBody body = RequestBody.create(payload.toString(), JSON);
                Request request = new Request.Builder()
                        .url(webhookUrl)
                        .post(body)
                        .build();

                try (Response response = httpClient.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        plugin.getLogger().log(Level.WARNING, "External webhook failed: " + response.code());
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to send external webhook: " + e.getMessage());
            }
        });
    }

    /**
     * Builds a single embed wrapped in an "embeds" array. Example: "restart_scheduled" gives the
     * title "RestartShield - Restart Scheduled" and the color 0xFFFF00, which Gson writes as the
     * decimal number 16776960.
     */
    private JsonObject createDiscordPayload(String eventType, RestartState restartState) {
        JsonObject payload = new JsonObject();
        JsonObject embed = new JsonObject();

        String title = "RestartShield - " + formatEventType(eventType);
        String description = getEventDescription(eventType, restartState);
        int color = getEventColor(eventType);

        embed.addProperty("title", title);
        embed.addProperty("description", description);
        embed.addProperty("color", color);
        // Local server time without a zone offset, formatted like 2024-01-31 13:05:00.
        embed.addProperty("timestamp", LocalDateTime.now().format(FORMATTER));

        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("url", "https://via.placeholder.com/256?text=RS");
        embed.add("thumbnail", thumbnail);

        // Reason, initiator and server name go into the embed as extra top-level keys, and only
        // when a state is given.
        if (restartState != null) {
            embed.addProperty("reason", restartState.getReason());
            embed.addProperty("initiator", restartState.getInitiator());
            embed.addProperty("server", Bukkit.getServer().getName());
        }

        // The array is created empty and then fetched back by name to add the embed.
        payload.add("embeds", new JsonArray());
        payload.getAsJsonArray("embeds").add(embed);

        return payload;
    }

    /**
     * A flat object with the raw event type, so receivers can switch on it. The duration is the
     * originally requested number of seconds.
     */
    private JsonObject createExternalPayload(String eventType, RestartState restartState) {
        JsonObject payload = new JsonObject();
        payload.addProperty("event", eventType);
        payload.addProperty("timestamp", LocalDateTime.now().format(FORMATTER));
        payload.addProperty("server", Bukkit.getServer().getName());

        if (restartState != null) {
            payload.addProperty("duration", restartState.getDurationSeconds());
            payload.addProperty("reason", restartState.getReason());
            payload.addProperty("initiator", restartState.getInitiator());
        }

        return payload;
    }

    /**
     * Splits on underscores and capitalizes each part. Example: "drain_mode_started" gives "Drain
     * Mode Started". Empty parts are skipped, and split drops trailing empty strings. So "a__b"
     * gives "A B", because the space is added after "a" and the empty middle part adds nothing.
     */
    private String formatEventType(String eventType) {
        StringBuilder result = new StringBuilder();
        String[] parts = eventType.split("_");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.isEmpty()) {
                continue;
            }
            result.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                result.append(part.substring(1));
            }
            if (i < parts.length - 1) {
                result.append(' ');
            }
        }
        return result.toString();
    }

    private String getEventDescription(String eventType, RestartState restartState) {
        return switch (eventType) {
            // Without a state this reads "Server restart scheduled for N/A".
            case "restart_scheduled" -> "Server restart scheduled for " + 
                    (restartState != null ? TimeUtil.formatDuration(restartState.getDurationSeconds()) : "N/A");
            case "restart_cancelled" -> "Server restart has been cancelled";
            case "restart_started" -> "Server restart sequence initiated";
            case "maintenance_enabled" -> "Maintenance mode has been enabled";
            case "maintenance_disabled" -> "Maintenance mode has been disabled";
            case "drain_mode_started" -> "Drain mode has been activated";
            // Unknown event types still get a description that carries their raw name.
            default -> "RestartShield event: " + eventType;
        };
    }

    private int getEventColor(String eventType) {
        return switch (eventType) {
            case "restart_scheduled" -> 0xFFFF00; // Yellow
            case "restart_cancelled" -> 0x00FF00; // Green
            case "restart_started" -> 0xFF0000; // Red
            case "maintenance_enabled" -> 0xFFFF00; // Yellow
            case "maintenance_disabled" -> 0x00FF00; // Green
            case "drain_mode_started" -> 0xFF0000; // Red
            // Any event type not listed above gets this color.
            default -> 0x95A5A6;
        };
    }
}
