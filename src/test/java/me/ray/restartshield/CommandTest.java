/*
 * Drives the /restartshield command through console lines and compares the printed output, one
 * line per string joined by newlines, against the exact text expected. Each test starts from a
 * freshly loaded server and plugin set up by ServerTest, so maintenance is off and no restart is
 * scheduled. Expected replies hold § codes, the legacy form of the MiniMessage text in
 * messages.yml: <red>No permission</red> is printed as §cNo permission. Some assertions also read
 * plugin state directly through its managers instead of the output.
 */
package me.ray.restartshield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    @Test
    void helpListsTheSubcommands() {
        // The bare command and help must print identical text, so a missing subcommand is treated
        // as help.
        String help = run("restartshield");
        assertTrue(help.startsWith("§6=== RestartShield Help ==="));
        assertTrue(help.contains("/restartshield maintenance whitelist <add|remove|list> <player>"));
        assertEquals(help, run("restartshield help"));
    }

    @Test
    void statusShowsRestartMaintenanceAndPlayers() {
        // One joined player makes the status line read Online players: 1.
        server.join("Alex", false);
        assertEquals("§6=== RestartShield Status ===\n§aNo restart scheduled\n§aMaintenance disabled\n§7Online players: 1",
                run("restartshield status"));
        run("restartshield maintenance timer 10m");
        // The regex also accepts 9 minutes 59 seconds, because the remaining time is counted in
        // wall-clock seconds and a second can tick over between the two commands.
        assertTrue(run("restartshield status").matches("(?s).*§cMaintenance enabled: (10 minutes|9 minutes 59 seconds)\n.*"));
        // Switching maintenance on while a timer runs replaces the timed state with a permanent
        // one, as the next status shows.
        run("restartshield maintenance on");
        assertTrue(run("restartshield status").contains("§cMaintenance enabled: permanent"));
    }

    @Test
    void maintenanceSwitchesOnOffAndToggles() {
        // The output holds a log line and then the sender's reply, so the log text is checked with
        // contains and the reply with endsWith.
        String on = run("restartshield maintenance on");
        assertTrue(on.contains("[RestartShield] Maintenance mode enabled"));
        assertTrue(on.endsWith("§cMaintenance mode enabled"));
        assertTrue(plugin.getMaintenanceManager().isEnabled());
        // Toggle flips whichever state is current: off after on, then on again.
        assertTrue(run("restartshield maintenance toggle").endsWith("§aMaintenance mode disabled"));
        assertTrue(run("restartshield maintenance toggle").endsWith("§aMaintenance mode enabled"));
        assertTrue(run("restartshield maintenance off").endsWith("§aMaintenance mode disabled"));
        assertFalse(plugin.getMaintenanceManager().isEnabled());
    }

    @Test
    void maintenanceTimerSwitchesItselfOff() throws Exception {
        // Twenty ticks alone do not end a one-second timer, since ticking takes no real time; only
        // after sleeping 1.1 s of wall-clock time does the next tick find the timer expired.
        assertTrue(run("restartshield maintenance timer 1s").endsWith("§cMaintenance enabled for 1 second"));
        server.tick(20);
        assertTrue(plugin.getMaintenanceManager().isEnabled());
        Thread.sleep(1100);
        String expired = tick(20);
        assertFalse(plugin.getMaintenanceManager().isEnabled());
        // The expiry reaches the console through the green-prefixed notification, not a command
        // reply.
        assertTrue(expired.contains("§a[RestartShield]§r Maintenance mode disabled"));
    }

    @Test
    void whitelistIgnoresCase() {
        // Names are stored lower-cased: Steve is listed as steve, found as STEVE and removed as
        // sTeVe, while each reply echoes the name as typed.
        assertTrue(run("restartshield maintenance whitelist add Steve").endsWith("§aSteve added to maintenance whitelist"));
        assertTrue(plugin.getMaintenanceManager().isWhitelisted("STEVE"));
        assertEquals("§6Maintenance Whitelist:\n§7- steve", run("restartshield maintenance whitelist list"));
        assertTrue(run("restartshield maintenance whitelist remove sTeVe").endsWith("§asTeVe removed from maintenance whitelist"));
        // An empty whitelist prints only its heading.
        assertEquals("§6Maintenance Whitelist:", run("restartshield maintenance whitelist list"));
    }

    @Test
    void tabCompletesSubcommandsAndFirstArgument() {
        // A trailing space asks for completion of the next, empty argument; candidates come back
        // in a fixed order.
        assertEquals("[CONSOLE] tab: help, status, restart, cancel, maintenance, drain, reload, gui", run("tab console restartshield "));
        assertEquals("[CONSOLE] tab: now, 5m, 10m, 1h", run("tab console restartshield restart "));
        assertEquals("[CONSOLE] tab: on, off, toggle, timer, whitelist", run("tab console restartshield maintenance "));
        // Only the subcommand and its first argument are completed; the whitelist action after it
        // gets an empty list.
        assertEquals("[CONSOLE] tab: ", run("tab console restartshield maintenance whitelist "));
    }

    @Test
    void stateChangesNeedTheirPermission() {
        server.join("Bob", false);
        // Each state-changing subcommand sent by the non-operator Bob answers in his chat with the
        // error and the help hint.
        for (String subcommand : new String[] {"restart 5m", "cancel", "maintenance on", "drain", "reload", "gui"}) {
            assertEquals("[Bob] chat: §cNo permission\n[Bob] chat: /restartshield help", run("as Bob restartshield " + subcommand));
        }
        // None of the refused commands may have changed state.
        assertFalse(plugin.getMaintenanceManager().isEnabled());
        // status needs no permission.
        assertTrue(run("as Bob restartshield status").contains("No restart scheduled"));
    }

    @Test
    void badInputGetsItsError() {
        // Each malformed form gets its own usage or error line rather than falling through to
        // another branch.
        assertEquals("§cUnknown subcommand. Use /restartshield help\n/restartshield help", run("restartshield bogus"));
        assertTrue(run("restartshield maintenance").startsWith("§cUsage: /restartshield maintenance <on|off|toggle|timer|whitelist>"));
        assertTrue(run("restartshield maintenance timer").startsWith("§cUsage: /restartshield maintenance timer <duration>"));
        assertTrue(run("restartshield maintenance timer soon").startsWith("§cInvalid duration"));
        assertTrue(run("restartshield maintenance dance").startsWith("§cUnknown maintenance action"));
        assertTrue(run("restartshield maintenance whitelist").startsWith("§cUsage: /restartshield maintenance whitelist"));
        assertTrue(run("restartshield maintenance whitelist add").startsWith("§cUsage: /restartshield maintenance whitelist add <player>"));
        assertTrue(run("restartshield maintenance whitelist kick x").startsWith("§cUnknown whitelist action"));
        // The console cannot open a menu, so gui is refused for it.
        assertTrue(run("restartshield gui").startsWith("§cOnly players can open the GUI"));
        // None of the bad commands may switch maintenance on as a side effect.
        assertFalse(plugin.getMaintenanceManager().isEnabled());
    }
}
