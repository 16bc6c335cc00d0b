/*
 * Routes clicks in the plugin's chest menus to actions. A click counts only when the clicker is a
 * player, the view title contains one of the menu keywords and the top inventory has no holder.
 * The event is then cancelled so items can't be moved, and only clicks on the menu's own slots go
 * further. The title picks the handler and the clicked material picks the action, which opens a
 * submenu through GuiManager, schedules or cancels a restart through RestartManager, or switches
 * maintenance through MaintenanceManager.
 */
package me.ray.restartshield.listener;

import me.ray.restartshield.RestartShieldPlugin;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiClickListener implements Listener {

    private final RestartShieldPlugin plugin;

    public GuiClickListener(RestartShieldPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks from non-player entities are ignored.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String title = event.getView().getTitle();
        if (title == null) return;

        // Check if this is our GUI
        if (!title.contains("RestartShield") && !title.contains("Restart") &&
            !title.contains("Maintenance") && !title.contains("Whitelist")) {
            return;
        }

        // Our menus are created without a holder; containers in the world always have one
        if (event.getView().getTopInventory().getHolder() != null) {
            return;
        }

        // Cancelled before the clicked-inventory check, so clicks in the player's own inventory
        // are also blocked while a menu is open, for example shift-clicking an item into the menu.
        event.setCancelled(true);

        // Only the menu's own items are buttons, not the matching items in the player's inventory.
        if (event.getClickedInventory() != event.getView().getTopInventory()) {
            return;
        }

        // Empty slots, whether null or AIR, are ignored.
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) {
            return;
        }

        Material clickedMaterial = event.getCurrentItem().getType();

        // Handle main menu clicks
        if (title.contains("RestartShield Menu")) {
            handleMainMenuClick(player, clickedMaterial);
        }
        // Handle restart menu clicks
        else if (title.contains("Restart Menu")) {
            handleRestartMenuClick(player, clickedMaterial);
        }
        // Handle maintenance menu clicks
        else if (title.contains("Maintenance Menu")) {
            handleMaintenanceMenuClick(player, clickedMaterial);
        }
    }

    /**
     * The materials match the buttons GuiManager places in the main menu. Any other material, such
     * as the status book, does nothing.
     */
    private void handleMainMenuClick(Player player, Material material) {
        if (material == Material.REDSTONE_BLOCK) {
            plugin.getGuiManager().openRestartGui(player);
        } else if (material == Material.BARRIER) {
            plugin.getGuiManager().openMaintenanceGui(player);
        } else if (material == Material.COMPARATOR) {
            player.sendMessage("§6Settings panel not yet implemented");
        }
    }

    private void handleRestartMenuClick(Player player, Material material) {
        if (material == Material.LIME_WOOL) {
            // Schedule 5 min
            if (plugin.getRestartManager().scheduleRestart(300L, "Scheduled via GUI", player.getName())) {
                player.sendMessage("§aRestart scheduled for 5 minutes");
            } else {
                player.sendMessage("§cRestart already scheduled");
            }
        } else if (material == Material.YELLOW_WOOL) {
            // Schedule 1 hour
            if (plugin.getRestartManager().scheduleRestart(3600L, "Scheduled via GUI", player.getName())) {
                player.sendMessage("§aRestart scheduled for 1 hour");
            } else {
                player.sendMessage("§cRestart already scheduled");
            }
        } else if (material == Material.RED_WOOL) {
            // Restart now
            if (plugin.getRestartManager().scheduleRestart(0L, "Immediate restart via GUI", player.getName())) {
                player.sendMessage("§aRestarting immediately");
            }
        } else if (material == Material.GRAY_WOOL) {
            // Cancel restart
            if (plugin.getRestartManager().cancelRestart()) {
                player.sendMessage("§aRestart cancelled");
            } else {
                player.sendMessage("§cNo restart scheduled");
            }
        }
    }

    private void handleMaintenanceMenuClick(Player player, Material material) {
        if (material == Material.REDSTONE_LAMP) {
            // Enable/Disable maintenance
            if (plugin.getMaintenanceManager().isEnabled()) {
                plugin.getMaintenanceManager().disable();
                player.sendMessage("§aMaintenance mode disabled");
            } else {
                plugin.getMaintenanceManager().enable();
                player.sendMessage("§cMaintenance mode enabled");
            }
        } else if (material == Material.CLOCK) {
            // Enable with timer (15 min)
            plugin.getMaintenanceManager().enableWithTimer(900L);
            player.sendMessage("§cMaintenance mode enabled for 15 minutes");
        }
    }
}
