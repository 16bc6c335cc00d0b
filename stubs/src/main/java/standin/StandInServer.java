// Stand-in for a Paper server, not the real one: it loads plug-in jars from ./plugins, runs their
// scheduler at 20 ticks a second and reads console lines, some of which play a client.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, BukkitScheduler {

    /** Every line printed, so tests can read what players and the log were given. */
    public final List<String> output = new CopyOnWriteArrayList<>();
    final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final File folder;
    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Bar> bars = new ArrayList<>();
    private final Queue<String> console = new ConcurrentLinkedQueue<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private final CommandSender consoleSender = new CommandSender() {
        public void sendMessage(String message) {
            print(message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };
    private long currentTick;
    private int nextTaskId = 1;
    private volatile boolean running = true;

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage()
                        + (record.getThrown() != null ? ": " + record.getThrown() : ""));
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
            } catch (Exception | LinkageError e) {
                server.logger.log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    server.console.add(line);
                }
            } catch (Exception e) {
                server.logger.log(Level.WARNING, "Console closed", e);
            }
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (server.running) {
            for (String line = server.console.poll(); line != null; line = server.console.poll()) {
                server.line(line);
            }
            server.tick(1);
            next += 50_000_000L;
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
        }
        System.exit(0);
    }

    /** Loads the plug-in whose plugin.yml the loader holds, as a server does with a jar in plugins/. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, props) -> {
            String usage = props == null ? "" : String.valueOf(props.getOrDefault("usage", ""));
            own.put(label, new PluginCommand(label, usage));
        });
        // A label another plug-in already registered is overwritten; Bukkit keeps the first and
        // reaches later ones by a plug-in prefix.
        commands.putAll(own);
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, props) -> {
            // Only default true is read, so a permission declared not op is withheld from non-ops,
            // which Bukkit grants it to.
            if (props != null && Boolean.TRUE.equals(props.get("default"))) {
                defaultPermissions.add(permission);
            }
        });
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), name, own);
        print("Enabling " + name + " v" + description.get("version"));
        // An exception from onEnable reaches the caller with the commands already registered;
        // Bukkit logs it and disables the plug-in.
        plugin.onEnable();
        plugins.add(plugin);
        return plugin;
    }

    /** Runs one console line: a command, or a line that plays a client. */
    public void line(String line) {
        String[] words = line.stripLeading().split(" +", 3);
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "quit" -> player(words[1]).quit("left the game");
                case "as" -> dispatchCommand(player(words[1]), words[2]);
                case "tab" -> tab(words[1].equals("console") ? consoleSender : player(words[1]), words[2]);
                case "click" -> click(player(words[1]), Integer.parseInt(words[2]));
                case "give" -> give(player(words[1]), Material.valueOf(words[2].toUpperCase()));
                case "ping" -> ping();
                default -> dispatchCommand(consoleSender, line);
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            print("Cannot run '" + line + "': " + e.getMessage());
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(this, name, op);
        // A second join under the same name, in any letter case, replaces the first silently; a
        // real server disconnects the older session.
        players.put(name.toLowerCase(), player);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    private void tab(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        // Without a completer nothing is suggested; Bukkit then offers online player names
        // matching the last word.
        List<String> completions = command == null || command.getTabCompleter() == null ? List.of()
                : command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        print("[" + sender.getName() + "] tab: " + String.join(", ", completions));
    }

    /** Slots past the menu's own are the player's inventory, as in a real view's raw slots. */
    private void click(StandInPlayer player, int slot) {
        int menuSize = player.view == null ? 0 : player.view.getTopInventory().getSize();
        if (player.view == null || slot < 0 || slot >= menuSize + player.inventory.getSize()) {
            throw new IllegalArgumentException(player.getName() + " has no menu slot " + slot + " open");
        }
        InventoryClickEvent event = slot < menuSize ? new InventoryClickEvent(player.view, player, player.view.getTopInventory(), slot)
                : new InventoryClickEvent(player.view, player, player.inventory, slot - menuSize);
        pluginManager.callEvent(event);
        print("[" + player.getName() + "] click " + slot + (event.isCancelled() ? " cancelled" : " allowed"));
    }

    private void give(StandInPlayer player, Material material) {
        for (int slot = 0; slot < player.inventory.getSize(); slot++) {
            if (player.inventory.getItem(slot) == null) {
                player.inventory.setItem(slot, new ItemStack(material));
                print("[" + player.getName() + "] given " + material + " in inventory slot " + slot);
                return;
            }
        }
        throw new IllegalArgumentException(player.getName() + "'s inventory is full");
    }

    private void ping() {
        // Fixed values here; a real server reports its configured motd and player limit.
        ServerListPingEvent event = new ServerListPingEvent("A Minecraft Server", 20);
        pluginManager.callEvent(event);
        print("ping: motd '" + event.getMotd() + "', max players " + event.getMaxPlayers());
    }

    void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    static String text(Component component) {
        return component == null ? "" : LegacyComponentSerializer.legacySection().serialize(component);
    }

    boolean holds(StandInPlayer player, String permission) {
        return player.isOp() || defaultPermissions.contains(permission);
    }

    void left(StandInPlayer player) {
        players.remove(player.getName().toLowerCase());
        bars.forEach(bar -> bar.viewers.remove(player));
    }

    public boolean isRunning() {
        return running;
    }

    /** Moves time on: runs the sync tasks due in each of the next ticks on the calling thread. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks && running; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (!task.cancelled && task.nextTick <= currentTick) {
                    if (task.period > 0) {
                        task.nextTick += task.period;
                    } else {
                        tasks.remove(task);
                    }
                    try {
                        task.runnable.run();
                    } catch (RuntimeException e) {
                        logger.log(Level.WARNING, "Task " + task.id + " threw an exception", e);
                    }
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    // Server

    public String getName() {
        return "StandIn";
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        // A copy taken now, whereas Paper returns a live view of the online players.
        return List.copyOf(players.values());
    }

    /** Runs a plug-in command by its name, or the server's own save-all, save-off, save-on and stop. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split(" +");
        String label = words[0].toLowerCase();
        PluginCommand command = commands.get(label);
        // A permission set for the command in plugin.yml is not checked before it runs, unlike
        // Bukkit.
        if (command != null) {
            boolean done;
            try {
                // A command whose executor was never set ends in the internal-error message;
                // Bukkit falls back to the owning plug-in.
                done = command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", e);
                sender.sendMessage("An internal error occurred while attempting to perform this command");
                return false;
            }
            if (!done && !command.getUsage().isEmpty()) {
                sender.sendMessage(command.getUsage().replace("<command>", label));
            }
            return true;
        }
        switch (label) {
            case "save-all" -> print("Saved the game");
            case "save-off" -> print("Automatic saving is now disabled");
            case "save-on" -> print("Automatic saving is now enabled");
            case "stop" -> stop();
            default -> {
                sender.sendMessage("Unknown command: " + label);
                return false;
            }
        }
        return true;
    }

    private void stop() {
        if (!running) {
            return;
        }
        print("Stopping the server");
        // Plug-ins are disabled in load order; Bukkit disables them in reverse.
        for (JavaPlugin plugin : plugins) {
            print("Disabling " + plugin.getName());
            plugin.onDisable();
        }
        running = false;
        async.shutdown();
    }

    public CommandSender getConsoleSender() {
        return consoleSender;
    }

    public Logger getLogger() {
        return logger;
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        Bar bar = new Bar(title, color);
        bars.add(bar);
        return bar;
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        // Any size is accepted; Bukkit requires a multiple of 9 from 9 to 54 and otherwise throws
        // IllegalArgumentException.
        return new Menu(holder, size, title);
    }

    public int broadcast(Component message) {
        print("[Broadcast] " + text(message));
        getOnlinePlayers().forEach(player -> player.sendMessage(message));
        return players.size();
    }

    // BukkitScheduler

    private Task schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(nextTaskId++, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period repeats every tick here; in Bukkit it runs the task once.
        return schedule(task, delay, Math.max(1, period));
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task asyncTask = new Task(nextTaskId++, task, 0, 0);
        async.execute(() -> {
            if (!asyncTask.cancelled) {
                task.run();
            }
        });
        return asyncTask;
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period)).id;
    }

    public void cancelTask(int taskId) {
        // Only sync tasks are searched, so an asynchronous task's id cancels nothing; Bukkit
        // cancels either kind.
        tasks.forEach(task -> task.cancelled |= task.id == taskId);
    }

    private static final class Task implements BukkitTask {
        final int id;
        final Runnable runnable;
        final long period;
        long nextTick;
        volatile boolean cancelled;

        Task(int id, Runnable runnable, long nextTick, long period) {
            this.id = id;
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    /** A boss bar; each player is shown its state when the plug-in adds them and it has changed. */
    private final class Bar implements BossBar {
        final Map<StandInPlayer, String> viewers = new LinkedHashMap<>();
        String title;
        BarColor color;
        double progress = 1.0;

        Bar(String title, BarColor color) {
            this.title = title;
            this.color = color;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setProgress(double progress) {
            // Any value is kept; Bukkit throws IllegalArgumentException outside 0.0 to 1.0.
            this.progress = progress;
        }

        public void setColor(BarColor color) {
            this.color = color;
        }

        public void addPlayer(Player player) {
            // Changes reach a viewer only when addPlayer is called again; in Bukkit a shown bar
            // updates at once.
            String shown = title + " (" + color + ", " + String.format("%.2f", progress) + ")";
            if (!shown.equals(viewers.put((StandInPlayer) player, shown))) {
                print("[" + player.getName() + "] boss bar: " + shown);
            }
        }

        public void removeAll() {
            viewers.keySet().forEach(player -> print("[" + player.getName() + "] boss bar hidden"));
            viewers.clear();
        }
    }

    /** A chest menu that keeps the title it was created with. */
    static final class Menu implements Inventory {
        final InventoryHolder holder;
        final ItemStack[] items;
        final String title;

        Menu(InventoryHolder holder, int size, String title) {
            this.holder = holder;
            this.items = new ItemStack[size];
            this.title = title;
        }

        public int getSize() {
            return items.length;
        }

        public void setItem(int slot, ItemStack item) {
            items[slot] = item;
        }

        public ItemStack getItem(int slot) {
            return items[slot];
        }

        public InventoryHolder getHolder() {
            return holder;
        }
    }
}
