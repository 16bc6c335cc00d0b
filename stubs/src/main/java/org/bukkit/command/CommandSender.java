// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
