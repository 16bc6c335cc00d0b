// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Sound;

public interface Player extends HumanEntity {

    boolean isOp();

    void sendMessage(Component message);

    void sendActionBar(Component message);

    void showTitle(Title title);

    void playSound(Location location, Sound sound, float volume, float pitch);

    Location getLocation();

    void kick(Component message);
}
