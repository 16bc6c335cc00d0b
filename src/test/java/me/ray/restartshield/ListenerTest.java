/*
 * Checks the plugin's event handling as players see it: menu clicks, joins during maintenance or a
 * pending restart, and the server-list ping. The test server prints each opened menu as its title
 * and a list of slot numbers with item names, and each click with whether it was cancelled. The
 * assertions can therefore check both what a click does and that every click is cancelled.
 */
package me.ray.restartshield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ListenerTest extends ServerTest {

    @Test
    void menusOpenTheirSubmenusAndCancelClicks() {
        server.join("Alex", true);
        assertEquals("[Alex] menu: RestartShield Menu [10 §c§lRestart Server, 12 §c§lMaintenance Mode, 14 §6§lStatus, "
                + "16 §b§lWhitelist Management, 22 §6§lSettings]", run("as Alex restartshield gui"));
        assertEquals("[Alex] chat: §6Settings panel not yet implemented\n[Alex] click 22 cancelled", run("click Alex 22"));
        // A click on an empty slot is cancelled too.
        assertEquals("[Alex] click 0 cancelled", run("click Alex 0"));
        assertTrue(run("click Alex 10").startsWith("[Alex] menu: Restart Menu [10 §a§lSchedule (5 min), 12 §e§lSchedule (1 hour), 14 §c§lRestart Now, 22"));
        // A lime wool item clicked at slot 27 must only be cancelled and must schedule no restart.
        run("give Alex lime_wool");
        assertEquals("[Alex] click 27 cancelled", run("click Alex 27"));
        assertFalse(plugin.getRestartManager().isRestartScheduled());

        run("as Alex restartshield gui");
        assertTrue(run("click Alex 12").startsWith("[Alex] menu: Maintenance Menu [11 §a§lEnable Maintenance, 13 §6§lSet Timer (15 min)"));
        // Slot 11 toggles maintenance: the first click enables it, the next one disables it.
        assertTrue(run("click Alex 11").endsWith("[Alex] chat: §cMaintenance mode enabled\n[Alex] click 11 cancelled"));
        assertTrue(plugin.getMaintenanceManager().isEnabled());
        run("click Alex 11");
        assertFalse(plugin.getMaintenanceManager().isEnabled());
        // Slot 13 starts a 15-minute timer, confirmed through hasTimer.
        assertTrue(run("click Alex 13").contains("[Alex] chat: §cMaintenance mode enabled for 15 minutes"));
        assertTrue(plugin.getMaintenanceManager().getMaintenanceState().hasTimer());
    }

    @Test
    void maintenanceKicksPlayersWithoutBypassOrWhitelist() {
        run("restartshield maintenance on");
        // A player who is neither whitelisted nor an operator is kicked and logged, leaving nobody
        // online.
        assertEquals("Bob joined the game\nBob kicked: §cServer is in maintenance mode\n"
                + "[INFO] [RestartShield] Bob blocked due to maintenance mode", run("join Bob"));
        assertTrue(server.getOnlinePlayers().isEmpty());

        // The whitelist ignores case, so bob lets Bob in.
        run("restartshield maintenance whitelist add bob");
        assertEquals("Bob joined the game", run("join Bob"));
        // An operator gets in and is told that maintenance is on.
        assertEquals("Alex joined the game\n[Alex] chat: §e[RestartShield]§r Maintenance mode is currently enabled",
                run("join Alex op"));
        assertEquals(2, server.getOnlinePlayers().size());
    }

    @Test
    void operatorsHearOfAPendingRestart() {
        run("restartshield restart 10m");
        // 600 or 599 seconds, because the time left is read off the wall clock.
        assertTrue(run("join Alex op").matches("(?s).*\\[Alex\\] chat: §e\\[RestartShield\\]§r Server restart scheduled in (600|599) seconds"));
        // A non-operator gets no restart notice on joining.
        assertEquals("Bob joined the game", run("join Bob"));
    }

    @Test
    void serverListShowsMaintenance() {
        assertEquals("ping: motd 'A Minecraft Server', max players 20", run("ping"));
        run("restartshield maintenance on");
        // During maintenance the ping shows the maintenance motd and a maximum of 0 players.
        assertEquals("ping: motd '§cServer Maintenance', max players 0", run("ping"));
    }
}
