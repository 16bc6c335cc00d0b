// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
