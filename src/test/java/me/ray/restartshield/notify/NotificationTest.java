/*
 * Checks where notifications go: to the log alone when admin notifications are off, and to a
 * Discord webhook and a generic JSON webhook when those are enabled. A local JDK HttpServer on a
 * free port records the path and body of each request in a queue. receive then parses them and
 * keys each body by embed title or event name, so the assertions do not depend on the order in
 * which requests arrive.
 */
package me.ray.restartshield.notify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.ray.restartshield.ServerTest;

import org.junit.jupiter.api.Test;

class NotificationTest extends ServerTest {

    @Test
    void adminNotificationsOffGoToTheLogAlone() throws Exception {
        // With admin notifications off, the message still reaches the log but no player's chat.
        edit("config.yml", "enable-admin-notifications: true", "enable-admin-notifications: false");
        run("restartshield reload");
        server.join("Alex", true);
        String enabled = run("restartshield maintenance on");
        assertTrue(enabled.contains("[INFO] [RestartShield] §c[RestartShield]§r Maintenance mode enabled"));
        assertFalse(enabled.contains("[Alex]"));
    }

    /**
     * Filled by the receiver's handler thread and drained by the test thread, hence a blocking
     * queue.
     */
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();

    /** Waits for count requests and keys their bodies by the Discord embed title or the external event. */
    private Map<String, JsonObject> receive(int count) throws InterruptedException {
        Map<String, JsonObject> bodies = new HashMap<>();
        for (int i = 0; i < count; i++) {
            // Waits up to five seconds for each request; on timeout poll gives null and the next
            // line throws.
            String[] request = received.poll(5, TimeUnit.SECONDS);
            JsonObject body = JsonParser.parseString(request[1]).getAsJsonObject();
            // Discord bodies carry the message in the first element of embeds; generic bodies name
            // their event at the top level.
            if (request[0].equals("/discord")) {
                JsonObject embed = body.getAsJsonArray("embeds").get(0).getAsJsonObject();
                bodies.put(embed.get("title").getAsString(), embed);
            } else {
                bodies.put(body.get("event").getAsString(), body);
            }
        }
        return bodies;
    }

    @Test
    void webhooksPostEachEventWhenEnabled() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", exchange -> {
            received.add(new String[] {exchange.getRequestURI().getPath(),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            // Status 204 with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        receiver.start();
        try {
            String base = "http://127.0.0.1:" + receiver.getAddress().getPort();
            edit("config.yml", "discord-url: ''", "discord-url: '" + base + "/discord'");
            edit("config.yml", "external-url: ''", "external-url: '" + base + "/external'");
            run("restartshield reload");
            run("restartshield maintenance on");
            // The URLs are set but both enabled flags are still false, so turning maintenance on
            // must send nothing within half a second.
            assertNull(received.poll(500, TimeUnit.MILLISECONDS));

            edit("config.yml", "discord-enabled: false", "discord-enabled: true");
            edit("config.yml", "external-enabled: false", "external-enabled: true");
            run("restartshield reload");
            run("restartshield restart 5m disk swap");
            // Each event goes to both hooks, so one schedule gives two requests.
            Map<String, JsonObject> scheduled = receive(2);
            JsonObject embed = scheduled.get("RestartShield - Restart Scheduled");
            assertEquals("Server restart scheduled for 5 minutes", embed.get("description").getAsString());
            // Colours seen here: yellow for scheduled, green for cancelled, red for started.
            assertEquals(0xFFFF00, embed.get("color").getAsInt());
            JsonObject payload = scheduled.get("restart_scheduled");
            assertEquals("StandIn", payload.get("server").getAsString());
            assertEquals(300, payload.get("duration").getAsLong());
            assertEquals("disk swap", payload.get("reason").getAsString());
            assertEquals("CONSOLE", payload.get("initiator").getAsString());

            run("restartshield cancel");
            run("restartshield restart now");
            run("restartshield maintenance off");
            run("restartshield maintenance on");
            // Cancel, the now restart's schedule and start, maintenance off and maintenance on
            // make five events, each sent twice, so ten requests.
            Map<String, JsonObject> events = receive(10);
            assertEquals(0x00FF00, events.get("RestartShield - Restart Cancelled").get("color").getAsInt());
            assertEquals(0xFF0000, events.get("RestartShield - Restart Started").get("color").getAsInt());
            assertEquals("Maintenance mode has been disabled",
                    events.get("RestartShield - Maintenance Disabled").get("description").getAsString());
            // Ten requests giving ten distinct keys means each event reached each hook exactly
            // once.
            assertEquals(Set.of("restart_cancelled", "restart_scheduled", "restart_started", "maintenance_disabled",
                    "maintenance_enabled", "RestartShield - Restart Cancelled", "RestartShield - Restart Scheduled",
                    "RestartShield - Restart Started", "RestartShield - Maintenance Disabled",
                    "RestartShield - Maintenance Enabled"), events.keySet());
        } finally {
            // Stops without waiting for open exchanges, also when an assertion has thrown.
            receiver.stop(0);
        }
    }
}
