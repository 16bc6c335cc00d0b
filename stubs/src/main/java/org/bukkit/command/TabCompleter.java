// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
