/*
 * Picks the next reboot time from the configured hours when init runs, then checks once a minute
 * until under 25 minutes remain and hands over to an asynchronous countdown that broadcasts the
 * time left and then shuts the server down. The cancel command sets a shared flag that ends the
 * countdown and keeps logins open. init must run before the other methods, since it sets the hour
 * list and the target time.
 */
package net.obsaren.popura;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import net.minecraft.util.org.apache.commons.lang3.time.DurationFormatUtils;
import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.CommandRegistry;
import net.obsaren.common.command.annotation.SimpleCommand;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class AutoRebootManager {
	private final Popura plugin;
	private long autoRebootAt;
	// Volatile, as the async countdown reads what the cancel command sets on the main thread.
	private volatile boolean canceled = false;
	/**
	 * The loop takes the first listed hour that is later than now, so it finds the earliest next
	 * hour only when the list is ascending; an empty list throws at get(0).
	 */
	private List<Integer> autoRebootHours;
	public void init() {
		autoRebootHours = plugin.getPopuraConfig().getAutoRebootHour();
		CommandRegistry.getInstance().registerSimpleCommand(this);
		Calendar now = new GregorianCalendar();

		Calendar reboot_time = new GregorianCalendar();

		// Midnight today is the first candidate, and the loop moves it forward until it lies after
		// now.
		reboot_time.set(Calendar.HOUR_OF_DAY, 0);
		reboot_time.set(Calendar.MINUTE, 0);
		reboot_time.set(Calendar.SECOND, 0);

		outerloop:
		while (reboot_time.before(now)) {
			for (int hour : autoRebootHours) {
				reboot_time.set(Calendar.HOUR_OF_DAY, hour);
				if (reboot_time.after(now))
					break outerloop;
			}
			// None is later today, so the first hour of the following day is taken: with [6, 18]
			// at 20:00 the result is 06:00 tomorrow.
			reboot_time.add(Calendar.HOUR_OF_DAY, 24);
			reboot_time.set(Calendar.HOUR_OF_DAY, autoRebootHours.get(0));

		}

		autoRebootAt = reboot_time.getTimeInMillis();

		new BukkitRunnable() {
			public void run() {
				// 25 * 60 * 1000 is 1,500,000 ms; the check runs every 1200 ticks, and the timer
				// cancels itself so the countdown is started only once.
				if (autoRebootAt - System.currentTimeMillis() < 25 * 60 * 1000) {
					cancel();
					startCountDown();
				}
			}
		}.runTaskTimer(plugin.getPlugin(), 1200, 1200);
	}

	@SimpleCommand(name = "whenisreboot", requireop = false)
	public void when(CommandSender sender, String[] args) {
		String left = DurationFormatUtils.formatDurationWords(autoRebootAt - System.currentTimeMillis(), true, true);
		if (!(sender instanceof Player)) {
			// The console gets the en_US text with {var} replaced, since it has no locale of its
			// own.
			sender.sendMessage(SyuuCommon.getInstance().getTranslation().getTranslation("AUTO_RESTART", "en_US").getText().replace("{var}", left));
			return;
		}
		SyuuCommon.getInstance().getTranslation().sendLocalizedText(((Player) sender), "AUTO_RESTART", left);
	}

	@SimpleCommand(name = "cancelreboot", requireop = true)
	public void cancel(CommandSender sender, String[] args) {
		// Nothing in this class resets the flag, so once set the countdown stops and logins stay
		// open.
		canceled = true;
	}

	public void startCountDown() {
		new BukkitRunnable() {
			public void run() {
				while (autoRebootAt > System.currentTimeMillis()) {
					if (canceled) return;
					SyuuCommon.getInstance().getTranslation().broadcastLocalized("AUTO_RESTART",
							DurationFormatUtils.formatDurationWords(autoRebootAt - System.currentTimeMillis(), true, true));
					int second = (int) ((autoRebootAt - System.currentTimeMillis()) / 1000.0);
					int sleepFor = 1;
					// The time between broadcasts shrinks near the end: with 700 s left it sleeps
					// 60 s, with 45 s it sleeps 10 s, and below 30 s it broadcasts every second.
					if (second >= 600) {
						sleepFor = 60;
					} else if (second >= 30) {
						sleepFor = 10;
					} else {
						sleepFor = 1;
					}
					try {
						Thread.sleep(sleepFor * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Reached only when the target time passes without the cancel flag being seen.
				Bukkit.shutdown();
			}
		}.runTaskAsynchronously(plugin.getPlugin());
	}

	public boolean isAcceptingNewPlayers() {
		// New logins are refused once six minutes (360,000 ms) or less remain before the reboot
		// time, unless the reboot was cancelled.
		return canceled || autoRebootAt - System.currentTimeMillis() > 6 * 60 * 1000;
	}

	public AutoRebootManager(Popura plugin) {
		this.plugin = plugin;
	}
}
