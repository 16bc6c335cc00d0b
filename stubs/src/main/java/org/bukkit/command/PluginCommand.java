// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit.command;

/** A command declared in plugin.yml, run by the executor and completed by the completer set here. */
public class PluginCommand extends Command {

    /**
     * Null until set here; in Bukkit it starts as the owning plugin.
     */
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, String usage) {
        super(name, usage);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }
}
