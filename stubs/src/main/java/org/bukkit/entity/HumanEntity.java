// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public interface HumanEntity extends CommandSender {

    void openInventory(Inventory inventory);
}
