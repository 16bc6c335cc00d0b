// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {

    void setTitle(String title);

    void setProgress(double progress);

    void setColor(BarColor color);

    void addPlayer(Player player);

    void removeAll();
}
