/*
 * Runs the player-facing side of a restart countdown, driven once per second by RestartManager's
 * timer. processCountdown checks the remaining seconds against the configured milestones and the
 * final ten seconds, and records each one it has announced so that none fires twice. It announces
 * through chat, the action bar, titles and sounds, each switched on or off by config. It also
 * keeps a single boss bar updated with progress and colour. resetAnnouncements clears that record
 * and hides the bar, which lets a later countdown announce again.
 */
package me.ray.restartshield.restart;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.ray.restartshield.RestartShieldPlugin;
import me.ray.restartshield.model.CountdownMilestone;
import me.ray.restartshield.model.RestartState;
import me.ray.restartshield.util.MessageUtil;
import me.ray.restartshield.util.TimeUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class CountdownService {

    private final RestartShieldPlugin plugin;
    private final List<CountdownMilestone> milestones;
    /**
     * Seconds already announced in the current countdown. Milestones store their positive seconds
     * and final-second announcements store the negation, so a 10-second milestone (10) and the
     * 10-second final announcement (-10) are tracked separately.
     */
    private final Set<Long> announcedMilestones;
    /**
     * One bar, created in the constructor and reused across countdowns; hideBossBar and
     * resetAnnouncements only remove its viewers.
     */
    private BossBar bossBar;

    public CountdownService(RestartShieldPlugin plugin) {
        this.plugin = plugin;
        this.milestones = new ArrayList<>();
        this.announcedMilestones = new HashSet<>();

        // Milestones are read from config once, here, so later edits to countdown.milestones are
        // not seen by this instance.
        initializeMilestones();
        createBossBar();
    }

    private void initializeMilestones() {
        milestones.clear();

        List<Integer> configMilestones = plugin.getConfig().getIntegerList("countdown.milestones");

        // A missing or empty list falls back to six defaults, from 30 minutes down to 30 seconds.
        if (configMilestones.isEmpty()) {
            // 默认里程碑
            milestones.add(new CountdownMilestone(1800, "30 minutes"));
            milestones.add(new CountdownMilestone(900, "15 minutes"));
            milestones.add(new CountdownMilestone(600, "10 minutes"));
            milestones.add(new CountdownMilestone(300, "5 minutes"));
            milestones.add(new CountdownMilestone(60, "1 minute"));
            milestones.add(new CountdownMilestone(30, "30 seconds"));
        } else {
            for (int seconds : configMilestones) {
                // The formatted name matters beyond display, because announceMilestone builds the
                // message config key from it.
                milestones.add(new CountdownMilestone(seconds, TimeUtil.formatShortDuration(seconds)));
            }
        }
    }

    private void createBossBar() {
        bossBar = Bukkit.createBossBar(
            "Server restarting soon...",
            BarColor.RED,
            BarStyle.SOLID
        );
    }

    /**
     * RestartManager only calls this while time remains, since at zero it starts the restart
     * sequence instead.
     */
    public void processCountdown(long timeRemaining, RestartState restartState) {
        // 检查是否到达里程碑
        for (CountdownMilestone milestone : milestones) {
            // A milestone fires only on the call where the remaining time equals it exactly; the
            // set stops a repeat if the same second is processed again.
            if (timeRemaining == milestone.getSeconds() && !announcedMilestones.contains(milestone.getSeconds())) {
                announcedMilestones.add(milestone.getSeconds());
                announceMilestone(milestone, restartState);
            }
        }

        // 最后10秒每秒都公告
        if (timeRemaining > 0 && timeRemaining <= 10 && !announcedMilestones.contains(-timeRemaining)) {
            announcedMilestones.add(-timeRemaining);
            announceFinalSeconds(timeRemaining, restartState);
        }

        // 更新Boss Bar
        if (plugin.getConfig().getBoolean("countdown.use-bossbar", true)) {
            updateBossBar(timeRemaining, restartState);
        }
    }

    private void announceMilestone(CountdownMilestone milestone, RestartState restartState) {
        // Spaces become hyphens and the name is lower-cased, so "5 minutes" reads
        // countdown.messages.5-minutes.
        String messageKey = "countdown.messages." + milestone.getName().replace(" ", "-").toLowerCase();
        String message = plugin.getConfigManager().getMessage(messageKey, "<yellow>Server restarting in <time></yellow>");

        String time = TimeUtil.formatDuration(milestone.getSeconds());
        // <time> gets the long duration format and <seconds> the raw count, so 300 yields both a
        // formatted time and "300".
        String formattedMessage = message
            .replace("<time>", time)
            .replace("<seconds>", String.valueOf(milestone.getSeconds()))
            .replace("<reason>", restartState.getReason())
            .replace("<initiator>", restartState.getInitiator());

        Component component = MessageUtil.parse(formattedMessage);

        // 聊天消息
        if (plugin.getConfig().getBoolean("countdown.use-chat", true)) {
            // Each channel has its own toggle, and every toggle defaults to on when unset.
            Bukkit.broadcast(component);
        }

        // Action bar
        if (plugin.getConfig().getBoolean("countdown.use-actionbar", true)) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.sendActionBar(component);
            }
        }

        // Title
        if (plugin.getConfig().getBoolean("countdown.use-title", true)) {
            // Titles substitute only <time>; reason and initiator placeholders are left untouched
            // here.
            String titleText = plugin.getConfigManager().getMessage("countdown.title", "Server Restarting")
                .replace("<time>", time);
            String subtitleText = plugin.getConfigManager().getMessage("countdown.subtitle", "Restarting in <time>")
                .replace("<time>", time);

            Component title = MessageUtil.parse(titleText);
            Component subtitle = MessageUtil.parse(subtitleText);

            for (Player player : Bukkit.getOnlinePlayers()) {
                player.showTitle(Title.title(title, subtitle));
            }
        }

        // 播放声音
        if (plugin.getConfig().getBoolean("sounds.enabled", true)) {
            // Volume and pitch are shared with the final-second sound; only the sound name
            // differs.
            String soundName = plugin.getConfig().getString("sounds.countdown.milestone-sound", "BLOCK_NOTE_BLOCK_PLING");
            float volume = (float) plugin.getConfig().getDouble("sounds.countdown.volume", 1.0);
            float pitch = (float) plugin.getConfig().getDouble("sounds.countdown.pitch", 1.0);

            for (Player player : Bukkit.getOnlinePlayers()) {
                playSound(player, soundName, volume, pitch);
            }
        }
    }

    /**
     * Unlike milestones, final seconds always use the action bar, with no chat or title toggle.
     */
    private void announceFinalSeconds(long seconds, RestartState restartState) {
        String message = plugin.getConfigManager().getMessage("countdown.final-seconds",
            "<red>Server restarting in <seconds> seconds!</red>");

        String formattedMessage = message
            .replace("<seconds>", String.valueOf(seconds))
            .replace("<reason>", restartState.getReason())
            .replace("<initiator>", restartState.getInitiator());

        Component component = MessageUtil.parse(formattedMessage);

        // 在 Action bar 上显示最后的倒计时
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendActionBar(component);
        }

        // 最后倒计时的声音
        if (plugin.getConfig().getBoolean("sounds.enabled", true)) {
            String soundName = plugin.getConfig().getString("sounds.countdown.final-second-sound", "BLOCK_NOTE_BLOCK_BELL");
            float volume = (float) plugin.getConfig().getDouble("sounds.countdown.volume", 1.0);
            float pitch = (float) plugin.getConfig().getDouble("sounds.countdown.pitch", 1.0);

            for (Player player : Bukkit.getOnlinePlayers()) {
                playSound(player, soundName, volume, pitch);
            }
        }
    }

    private void updateBossBar(long timeRemaining, RestartState restartState) {
        // The share of the original duration still left, floored at 0; with 600 seconds scheduled
        // and 150 remaining, progress is 0.25.
        float progress = Math.max(0, (float) timeRemaining / restartState.getDurationSeconds());

        String bossBarText = plugin.getConfigManager().getMessage("countdown.bossbar",
            "Server restarting in <time>")
            .replace("<time>", TimeUtil.formatDuration(timeRemaining));

        // Bukkit's BossBar takes a plain string, so the parsed component is serialized back to
        // section-sign legacy text.
        bossBar.setTitle(LegacyComponentSerializer.legacySection().serialize(MessageUtil.parse(bossBarText)));
        bossBar.setProgress(progress);

        // 根据时间改变颜色
        if (timeRemaining <= 30) {
            bossBar.setColor(BarColor.RED);
        } else if (timeRemaining <= 300) {
            bossBar.setColor(BarColor.YELLOW);
        }

        // 为所有玩家显示Boss Bar
        for (Player player : Bukkit.getOnlinePlayers()) {
            bossBar.addPlayer(player);
        }
    }

    /**
     * Called on cancellation, so a later restart can announce the same milestones again.
     */
    public void resetAnnouncements() {
        announcedMilestones.clear();
        bossBar.removeAll();
    }

    /**
     * Only hides the bar; the announced set is kept.
     */
    public void hideBossBar() {
        bossBar.removeAll();
    }

    private void playSound(Player player, String soundName, float volume, float pitch) {
        try {
            // The name is upper-cased with the root locale, so "block_note_block_bell" resolves
            // the same as the enum constant.
            Sound sound = Sound.valueOf(soundName.toUpperCase(Locale.ROOT));
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException e) {
            // The loop calls this for each player, so an invalid name logs one warning per online
            // player per announcement.
            plugin.getLogger().warning("Invalid countdown sound: " + soundName);
        }
    }
}
