// Stand-in for a connected client of the stand-in server: what reaches it is printed with its name.
package standin;

import java.util.StringJoiner;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final boolean op;
    private final Location location = new Location();
    final StandInServer.Menu inventory = new StandInServer.Menu(null, 36, "Inventory");
    InventoryView view;

    StandInPlayer(StandInServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    private void show(String what, String text) {
        server.print("[" + name + "] " + what + ": " + text);
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public boolean hasPermission(String permission) {
        // Ops hold every permission here, even ones declared default false or not op, which Bukkit
        // withholds from them.
        return server.holds(this, permission);
    }

    public void sendMessage(String message) {
        show("chat", message);
    }

    public void sendMessage(Component message) {
        show("chat", StandInServer.text(message));
    }

    public void sendActionBar(Component message) {
        show("action bar", StandInServer.text(message));
    }

    public void showTitle(Title title) {
        show("title", StandInServer.text(title.title()) + " | " + StandInServer.text(title.subtitle()));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound", sound + " volume " + volume + " pitch " + pitch);
    }

    public Location getLocation() {
        // Always this same object, whereas Paper returns a new copy on each call.
        return location;
    }

    public void openInventory(Inventory inventory) {
        StandInServer.Menu menu = (StandInServer.Menu) inventory;
        view = new InventoryView(menu, menu.title);
        StringJoiner slots = new StringJoiner(", ");
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item != null && item.getItemMeta() != null) {
                slots.add(slot + " " + StandInServer.text(item.getItemMeta().displayName()));
            }
        }
        show("menu", menu.title + " [" + slots + "]");
    }

    public void kick(Component message) {
        // No kick or quit event is fired.
        quit("kicked: " + StandInServer.text(message));
    }

    void quit(String why) {
        server.left(this);
        server.print(name + " " + why);
    }
}
