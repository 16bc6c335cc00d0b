/*
 * Checks ConfigManager inside a running plugin: the three bundled files are copied into the data
 * folder at first start, the bundled values can be read back, messages fall back to the given
 * default, and an edit takes effect only after reload.
 */
package me.ray.restartshield.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import me.ray.restartshield.ServerTest;

import org.junit.jupiter.api.Test;

class ConfigManagerTest extends ServerTest {

    @Test
    void writesBundledDefaultsAtFirstStart() {
        Path data = folder.resolve("plugins/RestartShield");
        assertTrue(Files.exists(data.resolve("config.yml")));
        assertTrue(Files.exists(data.resolve("messages.yml")));
        assertTrue(Files.exists(data.resolve("gui.yml")));
        assertEquals("stop", plugin.getConfig().getString("restart.mode", null));
        assertEquals("Restart Menu", plugin.getConfigManager().getGui().getString("restart.title", null));
    }

    @Test
    void fallsBackToTheDefaultText() {
        ConfigManager config = plugin.getConfigManager();
        // A key present in messages.yml wins over the default argument.
        assertEquals("<red>No permission</red>", config.getMessage("commands.not-enough-permission", "unused"));
        assertEquals("<gray>fallback</gray>", config.getMessage("commands.no-such-message", "<gray>fallback</gray>"));
    }

    @Test
    void reloadPicksUpAnEditedFile() throws Exception {
        edit("messages.yml", "<gold>Drain mode not yet implemented</gold>", "<gold>Drain is off</gold>");
        // The edited file is not read until reload, so the old text still shows.
        assertTrue(run("restartshield drain").contains("Drain mode not yet implemented"));
        assertTrue(run("restartshield reload").contains("Configuration reloaded"));
        assertTrue(run("restartshield drain").contains("Drain is off"));
    }
}
