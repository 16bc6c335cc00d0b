// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit.event.server;

import org.bukkit.event.Event;

/** A client asking for the server-list entry. */
public class ServerListPingEvent extends Event {

    private String motd;
    private int maxPlayers;

    public ServerListPingEvent(String motd, int maxPlayers) {
        this.motd = motd;
        this.maxPlayers = maxPlayers;
    }

    public String getMotd() {
        return motd;
    }

    public void setMotd(String motd) {
        this.motd = motd;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }
}
