/*
 * Covers the restart countdown from scheduling to its end: notices to admins, milestone
 * announcements on every channel, the final sequence in each restart mode, cancelling, refusals
 * and configured message text. Time left is counted in wall-clock seconds, while the server moves
 * only when ticked, so tests sleep real time before ticking whenever a deadline has to pass.
 * Settings are changed by editing the copied YAML files and then running reload.
 */
package me.ray.restartshield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RestartTest extends ServerTest {

    @Test
    void scheduleTellsAdminsAndAnnouncesMilestones() throws Exception {
        server.join("Alex", true);
        server.join("Bob", false);
        // Words after the duration become the reason; 31s makes the first tick, 5 ms later, see
        // just under 30 seconds left.
        String scheduled = run("restartshield restart 31s disk swap");
        assertTrue(scheduled.contains("[Alex] chat: §e[RestartShield]§r Restart scheduled in 31 seconds\n"
                + "[Alex] sound: ENTITY_EXPERIENCE_ORB_PICKUP"));
        // Bob, joined with false, gets no scheduling notice.
        assertFalse(scheduled.contains("[Bob]"));
        assertTrue(scheduled.endsWith("§aRestart scheduled: 31 seconds"));
        // 30 or 31, depending on which side of a whole second the status is read.
        assertTrue(run("restartshield status").matches("(?s).*§cRestart scheduled: 3[01] seconds.*"));

        // One tick reaches the 30-second milestone, announced by broadcast, chat, action bar,
        // title, sound and boss bar to every online player.
        String milestone = tick(1);
        assertTrue(milestone.startsWith("[Broadcast] §eServer restarting in 30 seconds"));
        for (String player : new String[] {"Alex", "Bob"}) {
            assertTrue(milestone.contains("[" + player + "] chat: §eServer restarting in 30 seconds"));
            assertTrue(milestone.contains("[" + player + "] action bar: §eServer restarting in 30 seconds"));
            assertTrue(milestone.contains("[" + player + "] title: Server Restarting | Restarting in 30 seconds"));
            assertTrue(milestone.contains("[" + player + "] sound: BLOCK_NOTE_BLOCK_PLING"));
            // Progress 0.97 matches 30 of 31 seconds left.
            assertTrue(milestone.contains("[" + player + "] boss bar: Server restarting in 30 seconds (RED, 0.97)"));
        }
        // The same milestone is not announced again during the following second.
        assertFalse(tick(20).contains("[Broadcast]"));
    }

    @Test
    void countdownEndsInTheRestartSequence() throws Exception {
        // The pre-restart command makes the sequence run restartshield status, whose output shows
        // up later in the sequence.
        edit("config.yml", "pre-restart-command: ''", "pre-restart-command: 'restartshield status'");
        run("restartshield reload");
        server.join("Alex", false);
        run("restartshield restart 2s");
        // With 2s, the first tick sees 1 second left, which uses the final-seconds text and a bell
        // sound.
        assertTrue(tick(1).contains("[Alex] action bar: §cServer restarting in 1 seconds!\n[Alex] sound: BLOCK_NOTE_BLOCK_BELL"));
        // Sleeping 2 s lets the deadline pass, so the next ticks start the restart sequence.
        Thread.sleep(2000);
        String sequence = tick(20);
        assertTrue(sequence.contains("[Alex] boss bar hidden"));
        // The sequence saves the world and switches autosave off.
        assertTrue(sequence.contains("Server restart in progress\nSaved the game\nAutomatic saving is now disabled"));
        // Players are kicked 60 ticks later, then the pre-restart command runs, and only after
        // that the plugin is disabled and the server stops in stop mode.
        assertEquals("Alex kicked: §cServer is restarting...", tick(60).trim());
        assertTrue(tick(20).startsWith("§6=== RestartShield Status ==="));
        assertTrue(server.isRunning());
        assertTrue(tick(60).endsWith("Disabling RestartShield\n[INFO] [RestartShield] RestartShield disabled"));
        assertFalse(server.isRunning());
    }

    @Test
    void restartModesEndDifferently() throws Exception {
        edit("config.yml", "mode: stop", "mode: proxy");
        run("restartshield reload");
        run("restartshield restart now");
        // Proxy mode prepares the server, turns autosave back on and leaves the server running.
        assertTrue(tick(140).contains("Proxy mode: server prepared, manual restart required\nAutomatic saving is now enabled"));
        assertTrue(server.isRunning());

        run("restartshield cancel");
        edit("config.yml", "mode: proxy", "mode: command");
        edit("config.yml", "restart-command: ''", "restart-command: 'restartshield drain'");
        run("restartshield reload");
        assertTrue(run("restartshield restart now").contains("§aRestart scheduled: Now"));
        // Command mode runs restart-command from the console; here that is drain, so the server
        // stays up.
        assertTrue(tick(140).endsWith("Executing restart command: restartshield drain\n§6Drain mode not yet implemented"));
        assertTrue(server.isRunning());

        run("restartshield cancel");
        edit("config.yml", "restart-command: 'restartshield drain'", "restart-command: ''");
        run("restartshield reload");
        run("restartshield restart now");
        tick(140);
        // With restart-command empty again, the same mode ends with the server stopped.
        assertFalse(server.isRunning());
    }

    @Test
    void cancelStopsTheCountdownAndReArmsMilestones() throws Exception {
        server.join("Alex", true);
        // Cancelling with nothing scheduled prints only the error.
        assertEquals("§cNo restart scheduled", run("restartshield cancel"));
        run("restartshield restart 31s");
        assertTrue(tick(1).contains("[Alex] title: Server Restarting | Restarting in 30 seconds"));
        String cancelled = run("restartshield cancel");
        // Cancelling hides the boss bar before sending the notices.
        assertTrue(cancelled.startsWith("[Alex] boss bar hidden"));
        assertTrue(cancelled.contains("[Alex] chat: §a[RestartShield]§r Restart cancelled"));
        assertTrue(cancelled.endsWith("§aRestart cancelled"));
        // Nothing is printed afterwards, so the countdown is stopped.
        assertEquals("", tick(40));

        run("restartshield restart 31s");
        // Scheduling again announces the 30-second milestone a second time, so cancelling re-arms
        // milestones already announced.
        assertTrue(tick(1).contains("[Alex] title: Server Restarting | Restarting in 30 seconds"));

        run("restartshield cancel");
        run("restartshield restart now");
        // Cancelling a restart that has reached its sequence turns autosave back on, and no later
        // step runs.
        assertTrue(run("restartshield cancel").startsWith("Automatic saving is now enabled"));
        assertEquals("", tick(200));
    }

    @Test
    void refusesASecondOrBadSchedule() {
        run("restartshield restart 5m");
        // Only one restart can be scheduled at a time.
        assertTrue(run("restartshield restart 1h").startsWith("§cCannot schedule restart - one is already active"));
        assertTrue(run("restartshield cancel").endsWith("§aRestart cancelled"));
        // Negative seconds are refused through the API as well as through the command.
        assertFalse(plugin.getRestartManager().scheduleRestart(-5, "test", "test"));
        assertTrue(run("restartshield restart abc").startsWith("§cInvalid duration format"));
        assertTrue(run("restartshield restart").startsWith("§cUsage: /restartshield restart <duration|now>"));
        assertFalse(plugin.getRestartManager().isRestartScheduled());
    }

    @Test
    void configuredMessagesGetTheirTime() throws Exception {
        // Adds a restart-scheduled key under commands, so the configured text replaces the
        // built-in default; <time> is filled in with the long duration form.
        edit("messages.yml", "commands:", "commands:\n  restart-scheduled: '<green>Back in <time></green>'");
        edit("messages.yml", "Maintenance enabled for <time>", "Closed for <time>");
        run("restartshield reload");
        assertTrue(run("restartshield restart 5m").endsWith("§aBack in 5 minutes"));
        assertTrue(run("restartshield maintenance timer 1h").endsWith("§cClosed for 1 hour"));
    }
}
