/*
 * Handles /restartshield by lowercasing the first argument and dispatching to one handler per
 * subcommand. Most handlers check a permission and validate the argument count, then call the
 * plugin's restart, maintenance, config or GUI managers and reply to the sender. Replies are
 * tag-marked strings converted to legacy text by MessageUtil. Most replies are looked up by config
 * path with an inline default. Returning false tells Bukkit to also print the command's usage
 * text, which happens on permission and syntax errors. Tab completion returns fixed lists for the
 * first two argument positions only.
 */
package me.ray.restartshield.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.ray.restartshield.RestartShieldPlugin;
import me.ray.restartshield.util.MessageUtil;
import me.ray.restartshield.util.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class RestartShieldCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Held only to reach the managers and message config at call time, so after a reload the
     * current values are used.
     */
    private final RestartShieldPlugin plugin;
    
    public RestartShieldCommand(RestartShieldPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            // A bare /restartshield shows help and counts as success, so no usage text follows.
            return showHelp(sender);
        }
        
        // Lowercasing lets "Status" or "STATUS" match the lowercase case labels below.
        String subcommand = args[0].toLowerCase();
        
        switch (subcommand) {
            case "help":
                return showHelp(sender);
            case "status":
                return showStatus(sender);
            case "restart":
                return handleRestart(sender, args);
            case "cancel":
                return handleCancel(sender);
            case "maintenance":
                return handleMaintenance(sender, args);
            case "drain":
                return handleDrain(sender, args);
            case "reload":
                return handleReload(sender);
            case "gui":
                return handleGui(sender);
            default:
                sendMessage(sender, "errors.unknown-subcommand", "<red>Unknown subcommand. Use /restartshield help</red>");
                // Returning false here makes Bukkit append the plugin.yml usage line after the
                // error.
                return false;
        }
    }
    
    /**
     * These lines are sent as literal text rather than looked up by path, so the messages config
     * cannot change them.
     */
    private boolean showHelp(CommandSender sender) {
        sendMessage(sender, "<gold>=== RestartShield Help ===</gold>");
        sendMessage(sender, "<gray>/restartshield status</gray> - <white>Show current status</white>");
        sendMessage(sender, "<gray>/restartshield restart <duration|now></gray> - <white>Schedule restart</white>");
        sendMessage(sender, "<gray>/restartshield cancel</gray> - <white>Cancel scheduled restart</white>");
        sendMessage(sender, "<gray>/restartshield maintenance <on|off|toggle|timer <duration>></gray> - <white>Manage maintenance</white>");
        sendMessage(sender, "<gray>/restartshield maintenance whitelist <add|remove|list> <player></gray> - <white>Whitelist management</white>");
        sendMessage(sender, "<gray>/restartshield drain <on|off></gray> - <white>Toggle drain mode</white>");
        sendMessage(sender, "<gray>/restartshield reload</gray> - <white>Reload configuration</white>");
        sendMessage(sender, "<gray>/restartshield gui</gray> - <white>Open management GUI</white>");
        return true;
    }
    
    /**
     * Unlike the other handlers, this one checks no permission before reporting.
     */
    private boolean showStatus(CommandSender sender) {
        sendMessage(sender, "<gold>=== RestartShield Status ===</gold>");
        
        // Restart status
        if (plugin.getRestartManager().isRestartScheduled()) {
            long remaining = plugin.getRestartManager().getTimeRemainingSeconds();
            sendMessage(sender, "<red>Restart scheduled: " + TimeUtil.formatDuration(remaining) + "</red>");
        } else {
            sendMessage(sender, "<green>No restart scheduled</green>");
        }
        
        // Maintenance status
        if (plugin.getMaintenanceManager().isEnabled()) {
            long remaining = plugin.getMaintenanceManager().getTimeRemainingSeconds();
            // A remaining time of zero or less is reported as permanent maintenance rather than as
            // a countdown.
            if (remaining > 0) {
                sendMessage(sender, "<red>Maintenance enabled: " + TimeUtil.formatDuration(remaining) + "</red>");
            } else {
                sendMessage(sender, "<red>Maintenance enabled: permanent</red>");
            }
        } else {
            sendMessage(sender, "<green>Maintenance disabled</green>");
        }
        
        // Player count
        sendMessage(sender, "<gray>Online players: " + Bukkit.getOnlinePlayers().size() + "</gray>");
        
        return true;
    }
    
    private boolean handleRestart(CommandSender sender, String[] args) {
        if (!sender.hasPermission("restartshield.restart")) {
            sendMessage(sender, "commands.not-enough-permission", "<red>No permission</red>");
            return false;
        }
        
        if (args.length < 2) {
            sendMessage(sender, "errors.invalid-command", "<red>Usage: /restartshield restart <duration|now></red>");
            return false;
        }
        
        long seconds;
        // For example, "restart now" gives 0 seconds and the reply shows "Now", while "restart
        // 10m" is handed to TimeUtil.parseDuration.
        if ("now".equalsIgnoreCase(args[1])) {
            seconds = 0;
        } else {
            seconds = TimeUtil.parseDuration(args[1]);
            // parseDuration signals unparseable input with a negative value, so 0 is accepted here
            // as well.
            if (seconds < 0) {
                sendMessage(sender, "commands.invalid-duration", "<red>Invalid duration format</red>");
                return false;
            }
        }
        
        // Everything after the duration becomes the reason; "restart 10m map reset" gives the
        // reason "map reset".
        String reason = args.length > 2 ? 
                String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : 
                "Server maintenance";
        
        String initiator = sender.getName();
        
        // A false result is reported as an already-active restart; the scheduling rules themselves
        // live in RestartManager.
        if (plugin.getRestartManager().scheduleRestart(seconds, reason, initiator)) {
            // The <time> placeholder is filled after the lookup, so a configured message gets it too.
            sendMessage(sender, plugin.getConfigManager().getMessage("commands.restart-scheduled", "<green>Restart scheduled: <time></green>").replace("<time>", seconds == 0 ? "Now" : TimeUtil.formatDuration(seconds)));
        } else {
            sendMessage(sender, "commands.restart-already-active", "<red>Cannot schedule restart - one is already active</red>");
        }
        
        // Reaches true even when scheduling was refused, so Bukkit prints no usage line after that
        // message.
        return true;
    }
    
    private boolean handleCancel(CommandSender sender) {
        if (!sender.hasPermission("restartshield.cancel")) {
            sendMessage(sender, "commands.not-enough-permission", "<red>No permission</red>");
            return false;
        }
        
        if (plugin.getRestartManager().cancelRestart()) {
            sendMessage(sender, "commands.restart-cancelled", "<green>Restart cancelled</green>");
        } else {
            sendMessage(sender, "commands.no-restart-scheduled", "<red>No restart scheduled</red>");
        }
        
        return true;
    }
    
    private boolean handleMaintenance(CommandSender sender, String[] args) {
        if (!sender.hasPermission("restartshield.maintenance")) {
            sendMessage(sender, "commands.not-enough-permission", "<red>No permission</red>");
            return false;
        }
        
        if (args.length < 2) {
            // Two arguments are needed at minimum; whitelist and timer check for their own extra
            // arguments below.
            sendMessage(sender, "errors.invalid-command", "<red>Usage: /restartshield maintenance <on|off|toggle|timer|whitelist></red>");
            return false;
        }
        
        String action = args[1].toLowerCase();
        
        switch (action) {
            case "on":
                plugin.getMaintenanceManager().enable();
                sendMessage(sender, "commands.maintenance-enabled", "<red>Maintenance mode enabled</red>");
                return true;
            case "off":
                plugin.getMaintenanceManager().disable();
                sendMessage(sender, "commands.maintenance-disabled", "<green>Maintenance mode disabled</green>");
                return true;
            case "toggle":
                plugin.getMaintenanceManager().toggle();
                // The state is read after toggle, so it reports the new state.
                String status = plugin.getMaintenanceManager().isEnabled() ? "enabled" : "disabled";
                // The status word is built only into the inline default; a configured message at
                // this path is sent as it stands, without the state.
                sendMessage(sender, "commands.maintenance-toggle", "<green>Maintenance mode " + status + "</green>");
                return true;
            case "timer":
                if (args.length < 3) {
                    sendMessage(sender, "errors.invalid-command", "<red>Usage: /restartshield maintenance timer <duration></red>");
                    return false;
                }
                // The duration is the third argument here, one position later than in the restart
                // subcommand.
                long seconds = TimeUtil.parseDuration(args[2]);
                if (seconds < 0) {
                    sendMessage(sender, "commands.invalid-duration", "<red>Invalid duration</red>");
                    return false;
                }
                // A zero duration passes the negative check and is passed on unchanged.
                plugin.getMaintenanceManager().enableWithTimer(seconds);
                // As with restart, the formatted duration is filled in after the lookup.
                sendMessage(sender, plugin.getConfigManager().getMessage("commands.maintenance-timer-enabled", "<red>Maintenance enabled for <time></red>").replace("<time>", TimeUtil.formatDuration(seconds)));
                return true;
            case "whitelist":
                if (args.length < 3) {
                    sendMessage(sender, "errors.invalid-command", "<red>Usage: /restartshield maintenance whitelist <add|remove|list> [player]</red>");
                    return false;
                }
                // handleWhitelist indexes args[2] directly, so the length check just above must
                // stay ahead of this call.
                return handleWhitelist(sender, args);
            default:
                sendMessage(sender, "errors.unknown-subcommand", "<red>Unknown maintenance action</red>");
                return false;
        }
    }
    
    private boolean handleWhitelist(CommandSender sender, String[] args) {
        // Safe only because handleMaintenance has already checked that at least three arguments
        // exist.
        String action = args[2].toLowerCase();
        
        switch (action) {
            case "add":
                if (args.length < 4) {
                    sendMessage(sender, "errors.invalid-command", "<red>Usage: /restartshield maintenance whitelist add <player></red>");
                    return false;
                }
                // The typed name is passed as it stands; no online-player lookup happens here.
                plugin.getMaintenanceManager().addToWhitelist(args[3]);
                // The name appears only in the inline default; a configured message at this path
                // omits it.
                sendMessage(sender, "commands.whitelist-added", "<green>" + args[3] + " added to maintenance whitelist</green>");
                return true;
            case "remove":
                if (args.length < 4) {
                    sendMessage(sender, "errors.invalid-command", "<red>Usage: /restartshield maintenance whitelist remove <player></red>");
                    return false;
                }
                plugin.getMaintenanceManager().removeFromWhitelist(args[3]);
                sendMessage(sender, "commands.whitelist-removed", "<green>" + args[3] + " removed from maintenance whitelist</green>");
                return true;
            case "list":
                sendMessage(sender, "commands.whitelist-title", "<gold>Maintenance Whitelist:</gold>");
                // Prints one line per stored name, so an empty whitelist produces only the title
                // line.
                plugin.getMaintenanceManager().getMaintenanceState().getWhitelist().forEach(name -> 
                    sendMessage(sender, "<gray>- " + name + "</gray>")
                );
                return true;
            default:
                sendMessage(sender, "errors.unknown-subcommand", "<red>Unknown whitelist action</red>");
                return false;
        }
    }
    
    private boolean handleDrain(CommandSender sender, String[] args) {
        // Only the permission check and a fixed reply happen here; any on/off argument is ignored.
        if (!sender.hasPermission("restartshield.drain")) {
            sendMessage(sender, "commands.not-enough-permission", "<red>No permission</red>");
            return false;
        }
        
        sendMessage(sender, "commands.drain-not-implemented", "<gold>Drain mode not yet implemented</gold>");
        return true;
    }
    
    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("restartshield.reload")) {
            sendMessage(sender, "commands.not-enough-permission", "<red>No permission</red>");
            return false;
        }
        
        // Messages looked up after this call, including the reply on the next line, come from the
        // reloaded configuration.
        plugin.getConfigManager().reload();
        sendMessage(sender, "commands.reload-success", "<green>Configuration reloaded</green>");
        return true;
    }
    
    private boolean handleGui(CommandSender sender) {
        // Console and command blocks cannot open an inventory view, so only a Player passes.
        if (!(sender instanceof Player)) {
            sendMessage(sender, "errors.player-only", "<red>Only players can open the GUI</red>");
            return false;
        }
        
        Player player = (Player) sender;
        // The permission is checked on the cast Player, after the type check has made sure the
        // sender is one.
        if (!player.hasPermission("restartshield.gui")) {
            sendMessage(player, "commands.not-enough-permission", "<red>No permission</red>");
            return false;
        }
        
        plugin.getGuiManager().openMainGui(player);
        return true;
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Returning an empty list rather than null stops Bukkit from falling back to its default
        // online-player name suggestions.
        List<String> completions = new ArrayList<>();
        
        // The full list is returned whatever the user has typed so far; no prefix filtering is
        // done here.
        if (args.length == 1) {
            completions.add("help");
            completions.add("status");
            completions.add("restart");
            completions.add("cancel");
            completions.add("maintenance");
            completions.add("drain");
            completions.add("reload");
            completions.add("gui");
        } else if (args.length == 2) {
            if ("restart".equalsIgnoreCase(args[0])) {
                completions.add("now");
                // These are sample inputs in the format parseDuration accepts, not limits; any
                // parseable duration works.
                completions.add("5m");
                completions.add("10m");
                completions.add("1h");
            } else if ("maintenance".equalsIgnoreCase(args[0])) {
                completions.add("on");
                completions.add("off");
                completions.add("toggle");
                completions.add("timer");
                completions.add("whitelist");
            } else if ("drain".equalsIgnoreCase(args[0])) {
                completions.add("on");
                completions.add("off");
            }
        }
        
        // Positions three and beyond, such as whitelist names, get no suggestions because only
        // lengths one and two are handled.
        return completions;
    }
    
    /**
     * Raw text overload: every reply, looked up or literal, passes through
     * MessageUtil.parseToLegacy here.
     */
    private void sendMessage(CommandSender sender, String message) {
        sender.sendMessage(MessageUtil.parseToLegacy(message));
    }
    
    /**
     * Looks up the path with a fallback and then sends the result through the raw overload, so
     * configured and default texts are parsed the same way.
     */
    private void sendMessage(CommandSender sender, String path, String defaultMessage) {
        sendMessage(sender, plugin.getConfigManager().getMessage(path, defaultMessage));
    }
}
