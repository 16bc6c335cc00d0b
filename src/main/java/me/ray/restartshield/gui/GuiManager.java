/*
 * Builds the plugin's three chest menus (main, restart and maintenance) and opens them for a
 * player. Each menu is a new 27-slot inventory with no holder. Its title comes from the GUI
 * config, with a fixed fallback, and named items fill fixed slots. GuiClickListener later tells
 * buttons apart only by the menu title and the item's material, so a material should appear once
 * per menu. The status book reads live values from the restart and maintenance managers and the
 * online player count at the moment a menu is built.
 */
package me.ray.restartshield.gui;

import java.util.ArrayList;
import java.util.List;

import me.ray.restartshield.RestartShieldPlugin;
import me.ray.restartshield.util.MessageUtil;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuiManager {

    private final RestartShieldPlugin plugin;

    public GuiManager(RestartShieldPlugin plugin) {
        this.plugin = plugin;
    }

    public void openMainGui(Player player) {
        String title = plugin.getConfigManager().getGui().getString("main.title", "RestartShield Menu");
        // A null holder marks the inventory as a plugin menu, because the click listener ignores
        // any view whose top inventory has a holder. 27 slots make three rows of nine, so slots
        // 10, 12, 14 and 16 sit on the middle row and slot 22 is the centre of the bottom row (2 ×
        // 9 + 4).
        Inventory inv = Bukkit.createInventory(null, 27, title);

        // Restart Server button
        ItemStack restartItem = createItem(Material.REDSTONE_BLOCK, "§c§lRestart Server");
        inv.setItem(10, restartItem);

        // Maintenance Mode button
        ItemStack maintenanceItem = createItem(Material.BARRIER, "§c§lMaintenance Mode");
        inv.setItem(12, maintenanceItem);

        // Status item
        ItemStack statusItem = createStatusItem();
        inv.setItem(14, statusItem);

        // Whitelist Management button
        ItemStack whitelistItem = createItem(Material.FILLED_MAP, "§b§lWhitelist Management");
        inv.setItem(16, whitelistItem);

        // Settings button
        ItemStack settingsItem = createItem(Material.COMPARATOR, "§6§lSettings");
        inv.setItem(22, settingsItem);

        player.openInventory(inv);
    }

    public void openRestartGui(Player player) {
        String title = plugin.getConfigManager().getGui().getString("restart.title", "Restart Menu");
        Inventory inv = Bukkit.createInventory(null, 27, title);

        // Read once while the menu is built, so the cancel button reflects the state when the menu
        // opens, and slot 16 stays empty when nothing is scheduled.
        boolean isScheduled = plugin.getRestartManager().isRestartScheduled();

        // Schedule button (5 minutes)
        ItemStack schedule5m = createItem(Material.LIME_WOOL, "§a§lSchedule (5 min)");
        inv.setItem(10, schedule5m);

        // Schedule button (1 hour)
        ItemStack schedule1h = createItem(Material.YELLOW_WOOL, "§e§lSchedule (1 hour)");
        inv.setItem(12, schedule1h);

        // Restart Now button
        ItemStack scheduleNow = createItem(Material.RED_WOOL, "§c§lRestart Now");
        inv.setItem(14, scheduleNow);

        // Cancel button
        if (isScheduled) {
            ItemStack cancelItem = createItem(Material.GRAY_WOOL, "§7§lCancel Restart");
            inv.setItem(16, cancelItem);
        }

        // Status item
        ItemStack statusItem = createStatusItem();
        inv.setItem(22, statusItem);

        player.openInventory(inv);
    }

    public void openMaintenanceGui(Player player) {
        String title = plugin.getConfigManager().getGui().getString("maintenance.title", "Maintenance Menu");
        Inventory inv = Bukkit.createInventory(null, 27, title);

        boolean isEnabled = plugin.getMaintenanceManager().isEnabled();

        // Enable/Disable button
        ItemStack enableItem = createItem(
            Material.REDSTONE_LAMP,
            isEnabled ? "§c§lDisable Maintenance" : "§a§lEnable Maintenance"
        );
        // Only the label depends on the current state; the material is REDSTONE_LAMP either way.
        // The click handler therefore toggles by re-reading the manager, not by the label.
        inv.setItem(11, enableItem);

        // Timed enable button
        ItemStack timerItem = createItem(Material.CLOCK, "§6§lSet Timer (15 min)");
        inv.setItem(13, timerItem);

        // Whitelist button
        ItemStack whitelistItem = createItem(Material.FILLED_MAP, "§b§lManage Whitelist");
        inv.setItem(15, whitelistItem);

        // Status item
        ItemStack statusItem = createStatusItem();
        inv.setItem(22, statusItem);

        player.openInventory(inv);
    }

    private ItemStack createItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // When no meta is available, the item is returned without a display name.
        if (meta != null) {
            meta.displayName(MessageUtil.parse(name));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Builds three lore lines: the restart countdown in seconds or "Not scheduled", maintenance on
     * or off, and the online player count. Each value is read once when the item is built, and
     * nothing in this class rebuilds the item while the menu stays open.
     */
    private ItemStack createStatusItem() {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(MessageUtil.parse("§6§lStatus"));
            List<Component> lore = new ArrayList<>();

            if (plugin.getRestartManager().isRestartScheduled()) {
                // For example, a restart due in 300 seconds shows "Restart: 300s".
                lore.add(MessageUtil.parse("§cRestart: " + plugin.getRestartManager().getTimeRemainingSeconds() + "s"));
            } else {
                lore.add(MessageUtil.parse("§aRestart: Not scheduled"));
            }

            if (plugin.getMaintenanceManager().isEnabled()) {
                lore.add(MessageUtil.parse("§cMaintenance: Enabled"));
            } else {
                lore.add(MessageUtil.parse("§aMaintenance: Disabled"));
            }

            lore.add(MessageUtil.parse("§7Players: " + Bukkit.getOnlinePlayers().size()));
            meta.lore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }
}
