// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit.inventory;

/** What a player has open: the top inventory under its title. */
public class InventoryView {

    private final Inventory topInventory;
    private final String title;

    public InventoryView(Inventory topInventory, String title) {
        this.topInventory = topInventory;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }
}
