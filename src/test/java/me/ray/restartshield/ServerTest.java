package me.ray.restartshield;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server in a fresh folder with the plugin loaded from the test classpath.
 */
public abstract class ServerTest {

    /**
     * A new folder per test means the bundled defaults are written afresh and edits never leak
     * between tests.
     */
    @TempDir
    protected Path folder;
    protected StandInServer server;
    protected RestartShieldPlugin plugin;

    @BeforeEach
    void startServer() throws Exception {
        server = new StandInServer(folder.toFile());
        // The plugin is loaded from the test classpath, so the built classes and bundled files are
        // used.
        plugin = (RestartShieldPlugin) server.load(getClass().getClassLoader());
    }

    /** Runs a console line and returns what it printed, one line each. */
    protected String run(String line) {
        // Only output added by this line is returned, counted from the size before it.
        int before = server.output.size();
        server.line(line);
        return String.join("\n", server.output.subList(before, server.output.size()));
    }

    /**
     * Moves time on and returns what it printed. The countdown reads whole seconds off the wall
     * clock, so a few milliseconds pass first: a 31-second restart then has 30 seconds left.
     */
    protected String tick(int ticks) throws InterruptedException {
        Thread.sleep(5);
        int before = server.output.size();
        server.tick(ticks);
        return String.join("\n", server.output.subList(before, server.output.size()));
    }

    /** Replaces text in one of the plugin's settings files; a reload reads it. */
    protected void edit(String file, String from, String to) throws IOException {
        Path path = folder.resolve("plugins/RestartShield/" + file);
        // The replacement is literal and does nothing when from is absent, so the test fails only
        // later.
        Files.writeString(path, Files.readString(path).replace(from, to));
    }
}
