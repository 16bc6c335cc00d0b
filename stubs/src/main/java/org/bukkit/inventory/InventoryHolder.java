// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit.inventory;

public interface InventoryHolder {
}
