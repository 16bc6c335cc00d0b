/*
 * Owns the single restart lifecycle: scheduling, the per-second countdown, the timed shutdown
 * sequence, and cancellation. scheduleRestart marks the shared RestartState as scheduled. A zero
 * duration runs startImmediate at once; otherwise a timer polls the remaining time each second and
 * feeds CountdownService. When time runs out, the timer hides the boss bar and starts the same
 * sequence. That sequence saves worlds, then queues delayed tasks that kick players, run an
 * optional pre-restart command and perform the final stop or command. cancelRestart cancels
 * whichever tasks exist, re-enables saving if it was turned off, and clears the state and
 * announcements.
 */
package me.ray.restartshield.restart;

import java.util.logging.Level;

import me.ray.restartshield.RestartShieldPlugin;
import me.ray.restartshield.model.RestartState;
import me.ray.restartshield.util.MessageUtil;
import me.ray.restartshield.util.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class RestartManager {

    private final RestartShieldPlugin plugin;
    /**
     * The one state object that scheduling, the countdown timer and cancellation all read and
     * change.
     */
    private final RestartState restartState;
    private BukkitTask restartTask;
    private BukkitTask kickTask;
    private BukkitTask preRestartTask;
    private BukkitTask countdownTask;
    private long lastAnnouncedMilestone = -1;

    public RestartManager(RestartShieldPlugin plugin) {
        this.plugin = plugin;
        this.restartState = new RestartState();
    }

    /**
     * 计划一次重启
     */
    public boolean scheduleRestart(long durationSeconds, String reason, String initiator) {
        // Only one restart can be pending; a second request returns false without touching the
        // running one.
        if (restartState.isScheduled()) {
            return false;
        }

        // Zero is accepted and means restart now; only negative durations are rejected.
        if (durationSeconds < 0) {
            return false;
        }

        // The state is marked scheduled before notifying and starting tasks, so both see the new
        // reason, initiator and duration.
        restartState.schedule(durationSeconds, reason, initiator);
        plugin.getLogger().log(Level.INFO,
            "Restart scheduled: " + TimeUtil.formatDuration(durationSeconds) +
            " - Reason: " + reason + " - Initiator: " + initiator);

        // 通知所有人
        plugin.getNotificationService().notifyRestartScheduled(restartState);

        // 如果是立即重启（0秒），不启动倒计时任务
        if (durationSeconds == 0) {
            startImmediate();
        } else {
            startCountdown();
        }

        return true;
    }

    /**
     * 取消计划的重启
     */
    public boolean cancelRestart() {
        if (!restartState.isScheduled()) {
            return false;
        }

        // Every task queued by startImmediate is cancelled, and saving is turned back on once the
        // sequence has turned it off.
        if (restartTask != null) {
            restartTask.cancel();
            restartTask = null;
            if (plugin.getConfig().getBoolean("restart.save-worlds", true)) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "save-on");
            }
        }

        if (kickTask != null) {
            kickTask.cancel();
            kickTask = null;
        }

        if (preRestartTask != null) {
            preRestartTask.cancel();
            preRestartTask = null;
        }

        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }

        // Once the tasks are cancelled, clearing the announcement record lets the next countdown
        // announce milestones again and removes the boss bar.
        restartState.cancel();
        lastAnnouncedMilestone = -1;
        plugin.getCountdownService().resetAnnouncements();

        plugin.getLogger().log(Level.INFO, "Restart cancelled");
        plugin.getNotificationService().notifyRestartCancelled();

        return true;
    }

    /**
     * 启动倒计时任务
     */
    private void startCountdown() {
        // 每秒检查一次
        countdownTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The timer stops itself once the state is no longer scheduled, for example after a
            // cancel.
            if (!restartState.isScheduled()) {
                if (countdownTask != null) {
                    countdownTask.cancel();
                    countdownTask = null;
                }
                return;
            }

            long timeRemaining = restartState.getTimeRemainingSeconds();

            // The bar is hidden and the timer stopped right after starting the sequence, so the
            // sequence is queued only once.
            if (timeRemaining <= 0) {
                // 时间到了，启动重启序列
                plugin.getCountdownService().hideBossBar();
                startImmediate();
                if (countdownTask != null) {
                    countdownTask.cancel();
                    countdownTask = null;
                }
                return;
            }

            // 处理倒计时公告
            plugin.getCountdownService().processCountdown(timeRemaining, restartState);

        }, 0L, 20L); // 每20 ticks = 1秒
    }

    /**
     * 立即启动重启序列
     */
    private void startImmediate() {
        plugin.getLogger().log(Level.INFO, "Starting immediate restart sequence");
        plugin.getNotificationService().notifyRestartStarted();

        // 保存世界
        if (plugin.getConfig().getBoolean("restart.save-worlds", true)) {
            // save-all flushes the worlds before save-off stops further writes; cancelRestart and
            // the fallback mode issue save-on to undo this.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "save-all");
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "save-off");
        }

        // 踢出所有玩家
        long kickDelayTicks = plugin.getConfig().getLong("restart.kick-delay-ticks", 60L);
        kickTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            String kickMessage = plugin.getConfigManager().getMessage("restart.kick-message",
                "<red>Server is restarting...</red>");
            // The message is parsed again for each player, all from the same configured string.
            Bukkit.getOnlinePlayers().forEach(p ->
                p.kick(MessageUtil.parse(kickMessage))
            );
        }, kickDelayTicks);

        // 执行预重启命令
        String preRestartCommand = plugin.getConfig().getString("restart.pre-restart-command", "");
        if (!preRestartCommand.isEmpty()) {
            // Runs 20 ticks after the kick; with the default kick delay that is tick 80.
            preRestartTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), preRestartCommand);
            }, kickDelayTicks + 20);
        }

        // 最终延迟后执行重启
        long finalDelayTicks = plugin.getConfig().getLong("restart.final-delay-ticks", 140L);
        restartTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The mode is read when the task fires, not when the restart was scheduled.
            String restartMode = plugin.getConfig().getString("restart.mode", "stop");

            // Any mode other than stop or command only logs and leaves the server running, with
            // saving turned back on.
            if ("stop".equalsIgnoreCase(restartMode)) {
                // 直接关闭服务器
                Bukkit.getLogger().log(Level.INFO, "Executing server stop");
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "stop");
            } else if ("command".equalsIgnoreCase(restartMode)) {
                // 执行自定义重启命令
                String command = plugin.getConfig().getString("restart.restart-command", "");
                // In command mode, an empty restart-command falls back to a plain stop.
                if (!command.isEmpty()) {
                    Bukkit.getLogger().log(Level.INFO, "Executing restart command: " + command);
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                } else {
                    // 如果没有配置命令，使用 stop
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "stop");
                }
            } else {
                // 代理模式：仅准备，不执行命令
                Bukkit.getLogger().log(Level.INFO, "Proxy mode: server prepared, manual restart required");
                if (plugin.getConfig().getBoolean("restart.save-worlds", true)) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "save-on");
                }
            }
        }, finalDelayTicks);
    }

    /**
     * Returns the live state object, so callers see every later schedule or cancel.
     */
    public RestartState getRestartState() {
        return restartState;
    }

    public boolean isRestartScheduled() {
        return restartState.isScheduled();
    }

    public long getTimeRemainingSeconds() {
        return restartState.getTimeRemainingSeconds();
    }
}
