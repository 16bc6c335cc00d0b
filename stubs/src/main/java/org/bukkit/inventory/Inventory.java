// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit.inventory;

public interface Inventory {

    int getSize();

    void setItem(int slot, ItemStack item);

    ItemStack getItem(int slot);

    InventoryHolder getHolder();
}
