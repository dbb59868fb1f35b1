/*
 * Bans a player for a while after they die or their combat logger dies, storing the ban's expiry
 * in milliseconds per UUID in a deathban table together with a count of lives. At pre-login an
 * active ban either spends one life and clears the ban or refuses the login. Commands let staff
 * clear bans, let players check their lives, send lives to others or spend one to revive a banned
 * player, and give a permission-gated revive with a per-sender cooldown kept in memory. Database
 * work runs in asynchronous tasks, and kicks and delayed messages are scheduled back on the main
 * thread. init must run with death bans enabled for any of this to be registered.
 */
package net.obsaren.popura;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.CommandRegistry;
import net.obsaren.common.command.annotation.SimpleCommand;
import net.obsaren.common.localization.LocalizedText;
import net.obsaren.common.shade.org.jooq.Condition;
import net.obsaren.common.shade.org.jooq.DSLContext;
import net.obsaren.common.shade.org.jooq.Record;
import net.obsaren.common.shade.org.jooq.Result;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.popura.combattag.event.CombatLoggerDeathEvent;
import net.obsaren.popura.faction.database.DeathbanDatabase;
import net.obsaren.popura.faction.database.PlayerDatabase;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.scheduler.BukkitRunnable;

public class DeathBanManager implements Listener {
	private Map<String, Long> deathBanByPerm = Maps.newHashMap();
	/**
	 * Maps a sender's UUID to the time in milliseconds before which they may not use playerrevive
	 * again; entries are removed by a delayed task.
	 */
	private Map<UUID, Long> nextRevive = Maps.newConcurrentMap();

	public void init() {
		// With death bans off, neither the listener, the commands nor the permissions are
		// registered.
		if (!PopuraPlugin.getInstance().getPopura().getPopuraConfig().isUseDeathBan()) {
			return;
		}
		PopuraPlugin.getInstance().getServer().getPluginManager().registerEvents(this, PopuraPlugin.getInstance());
		CommandRegistry.getInstance().registerSimpleCommand(this);
		CommandUtils.registerPermission("popura.revive", PermissionDefault.OP);
		CommandUtils.registerPermission("popura.playerrevive", PermissionDefault.OP);
	}

	@SimpleCommand(requireop = false, name = "playerrevive")
	public void onplayerrevive(Player sender, String[] args) {
		if (!sender.hasPermission("popura.playerrevive")) {
			sender.sendMessage(ChatColor.RED + "Nope");
			return;
		}
		if (args.length < 1) {
			sender.sendMessage(ChatColor.RED + "/playerrevive <player>");
			return;
		}
		// A quick check on the calling thread; the check that decides is repeated under the lock
		// in the async task.
		if (nextRevive.containsKey(sender.getUniqueId())) {
			long value = (nextRevive.get(sender.getUniqueId()) - System.currentTimeMillis());
			if (value > 0) {
				SyuuCommon.getInstance().getTranslation().sendLocalizedText((sender), "PLAYER_REVIVE_COOLDOWN",
						DurationFormatUtils.formatDurationWords(value, true, true));
				return;
			}
		}
		UUID uuid = sender.getUniqueId();
		new BukkitRunnable() {
			public void run() {
				DSLContext context = PopuraPlugin.getInstance().getPopura().getDSL();
				OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[0]);
				UUID target = offlinePlayer.getUniqueId();

				// No row for the target means they were never banned, so no cooldown is spent.
				Result<Record> result = context.selectFrom(DeathbanDatabase.TABLE).where(DeathbanDatabase.UUID.eq(target.toString())).fetch();
				if (result.isEmpty()){
                    SyuuCommon.getInstance().getTranslation().sendLocalizedText((sender), "PLAYER_REVIVE_NOT_BANNED");
                    return;
                }
                 Record record = result.get(0);
                 long time = record.getValue(DeathbanDatabase.DEATH_BANS);
                 // A stored expiry in the past, including the 0 written by a revive, counts as not
                 // banned.
                 if (System.currentTimeMillis() > time){
                 	SyuuCommon.getInstance().getTranslation().sendLocalizedText((sender), "PLAYER_REVIVE_NOT_BANNED");
                 	return;
				 }
				// The cooldown is set only after the target is confirmed to be banned. Config
				// seconds become milliseconds here and ticks (x20) for the removal task. It is
				// checked again and set under one lock, so two quick revives can not both pass.
				synchronized (nextRevive) {
					long now = System.currentTimeMillis();
					Long until = nextRevive.get(uuid);
					if (until != null && until > now) {
						SyuuCommon.getInstance().getTranslation().sendLocalizedText((sender), "PLAYER_REVIVE_COOLDOWN",
								DurationFormatUtils.formatDurationWords(until - now, true, true));
						return;
					}
					nextRevive.put(uuid, now + PopuraPlugin.getInstance().getPopura().getPopuraConfig().getPlayerReviveCooldown() * 1000L);
				}
				// The cooldown in seconds times 20 gives ticks, so 300 s becomes 6000 ticks; the
				// stored timestamp is compared as well, so an entry left in place does not extend
				// the wait.
				new BukkitRunnable() {
					@Override
					public void run() {
						nextRevive.remove(uuid);
					}
				}.runTaskLater(PopuraPlugin.getInstance(), PopuraPlugin.getInstance().getPopura().getPopuraConfig().getPlayerReviveCooldown() * 20L);
				context = PopuraPlugin.getInstance().getPopura().getDSL();
				// Writing 0 as the expiry puts it before any current time, so the login check lets
				// the player in.
				context.update(DeathbanDatabase.TABLE).set(DeathbanDatabase.DEATH_BANS, 0L)
					   .where(DeathbanDatabase.UUID.eq(target.toString())).execute();
				SyuuCommon.getInstance().getTranslation().sendLocalizedText((sender), "PLAYER_REVIVE_REVIVED", offlinePlayer.getName());
			}
		}.runTaskAsynchronously(PopuraPlugin.getInstance());
	}

	@SimpleCommand(requireop = false, name = "revive")
	public void onCommand(CommandSender sender, String[] args) {
		if (!sender.hasPermission("popura.revive")) {
			sender.sendMessage(ChatColor.RED + "Nope");
			return;
		}
		if (args.length < 1) {
			sender.sendMessage(ChatColor.RED + "/revive <player>");
			return;
		}
		new BukkitRunnable() {
			public void run() {
				OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[0]);
				UUID uuid = offlinePlayer.getUniqueId();

				DSLContext context = PopuraPlugin.getInstance().getPopura().getDSL();
				context.update(DeathbanDatabase.TABLE).set(DeathbanDatabase.DEATH_BANS, 0L)
					   .where(DeathbanDatabase.UUID.eq(uuid.toString())).execute();
				sender.sendMessage("Revived");
			}
		}.runTaskAsynchronously(PopuraPlugin.getInstance());
	}

	@SimpleCommand(requireop = false, name = "lives")
	public void onlivea(CommandSender sender, String[] args) {
		// lives and live run the same handler.
		onlive(sender, args);
	}

	@SimpleCommand(requireop = false, name = "live", allias = "lives")
	public void onlive(CommandSender sender, String[] args) {
		if (args.length <= 0) {
			sender.sendMessage(SyuuCommon.getInstance().getTranslation().getTranslation("LIVE_HELP", "en_US").getText());
			return;
		}
		// check looks up the sender's own name when no second argument is given; a player without
		// a row is shown 0 lives.
		if (args[0].equalsIgnoreCase("check")) {
			String check = args.length >= 2 ? args[1] : sender.getName();
			new BukkitRunnable() {
				@Override
				public void run() {
					OfflinePlayer player = Bukkit.getOfflinePlayer(check);
					DSLContext context = PopuraPlugin.getInstance().getPopura().getDSL();

					Result<Record> result = context.selectFrom(DeathbanDatabase.TABLE).where(DeathbanDatabase.UUID
																									 .eq(player.getUniqueId().toString())).fetch();
					if (result.isEmpty()) {
						long live = 0;

						LocalizedText localizedText = SyuuCommon.getInstance().getTranslation().getTranslation("LIVE_AMOUNT", "en_US");
						// The LIVE_AMOUNT text is filled through String.format with the name and
						// then the count.
						sender.sendMessage(String.format(localizedText.getText(), String.valueOf(player.getName()), String.valueOf(live)));
					} else {
						Record record = result.get(0);
						long live = record.getValue(DeathbanDatabase.LIVE);

						LocalizedText localizedText = SyuuCommon.getInstance().getTranslation().getTranslation("LIVE_AMOUNT", "en_US");
						sender.sendMessage(String.format(localizedText.getText(), String.valueOf(player.getName()), String.valueOf(live)));
					}
				}
			}.runTaskAsynchronously(PopuraPlugin.getInstance());
			return;
		}

		// send and add move lives to the player named in args[1], one unless args[2] gives an
		// amount. A missing args[1] throws inside the try and ends in the error message.
		if (args[0].equalsIgnoreCase("send") || args[0].equalsIgnoreCase("add")) {
			new BukkitRunnable() {
				public void run() {
					DSLContext context = PopuraPlugin.getInstance().getPopura().getDSL();
					long live = 0;
					long amount = 1;

					if (args.length >= 3) {
						try {
							amount = Long.valueOf(args[2]);
							// Only the console may give zero or a negative amount; a player must
							// send at least one.
							if (amount <= 0 && !(sender instanceof ConsoleCommandSender))
								throw new NumberFormatException();
						} catch (NumberFormatException e) {
							sender.sendMessage(args[2] + " is invalid");
							return;
						}
					}

					// Only a player sender needs a row and at least amount lives; the console
					// creates lives without spending any.
					if ((sender instanceof Player)) {
						Player player = (Player) sender;
						Result<Record> result = context.selectFrom(DeathbanDatabase.TABLE).where(DeathbanDatabase.UUID
																										.eq(player.getUniqueId().toString())).fetch();
						if (result.isEmpty()) {
							LocalizedText localizedText = SyuuCommon.getInstance().getTranslation().getTranslation("LIVE_AMOUNT", "en_US");
							sender.sendMessage(String.format(localizedText.getText(), String.valueOf(player.getName()), String.valueOf(live)));
							return;
						}
						Record record = result.get(0);
						live = record.getValue(DeathbanDatabase.LIVE);
						if (live < amount) {
							LocalizedText localizedText = SyuuCommon.getInstance().getTranslation().getTranslation("LIVE_AMOUNT", "en_US");
							sender.sendMessage(String.format(localizedText.getText(), String.valueOf(player.getName()), String.valueOf(live)));
							return;
						}
					}
					try {
						OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[1]);
						UUID uuid = offlinePlayer.getUniqueId();
						// A name that never joined has no player row, and its lives would be lost.
						if (context.selectFrom(PlayerDatabase.TABLE).where(PlayerDatabase.UUID.eq(uuid.toString())).fetch().isEmpty()) {
							sender.sendMessage("Error while sending lives. Correct Name ?");
							return;
						}
						//确定转交给谁
						if ((sender instanceof Player)) {
							//扣除自己的生命
							Player player = (Player) sender;
							// The sender's lives are debited before the recipient is credited. The
							// debit takes them only while he still has them, in one statement, so
							// two quick sends can not both spend the same lives.
							if (context.update(DeathbanDatabase.TABLE).set(DeathbanDatabase.LIVE, DeathbanDatabase.LIVE.sub(amount))
								   .where(DeathbanDatabase.UUID.eq(player.getUniqueId().toString())).and(DeathbanDatabase.LIVE.ge(amount)).execute() == 0) {
								LocalizedText localizedText = SyuuCommon.getInstance().getTranslation().getTranslation("LIVE_AMOUNT", "en_US");
								sender.sendMessage(String.format(localizedText.getText(), String.valueOf(player.getName()), String.valueOf(live)));
								return;
							}

						}
						// The recipient is credited by inserting a row holding amount when they
						// have none, or by adding to their count: a sender with 5 lives who sends
						// 2 to someone with 1 leaves 3 and 3.
						Result<Record> liverec = context.selectFrom(DeathbanDatabase.TABLE).where(DeathbanDatabase.UUID.eq(
								uuid.toString())).fetch();
						if (liverec.isEmpty()) {
							context.insertInto(DeathbanDatabase.TABLE).set(DeathbanDatabase.UUID, uuid.toString()).set(
									DeathbanDatabase.LIVE, amount).execute();
						} else {
							context.update(DeathbanDatabase.TABLE).set(DeathbanDatabase.LIVE, DeathbanDatabase.LIVE.add(amount))
								   .where(DeathbanDatabase.UUID.eq(uuid.toString())).execute();
						}

						LocalizedText localizedText = SyuuCommon.getInstance().getTranslation().getTranslation("LIVE_SENT", "en_US");
						sender.sendMessage(String.format(localizedText.getText(), String.valueOf(offlinePlayer.getName())));
					} catch (Exception e) {
						e.printStackTrace();
						sender.sendMessage("Error while sending lives. Correct Name ?");
					}
				}
			}.runTaskAsynchronously(PopuraPlugin.getInstance());
			return;
		}

		// revive spends one of the sender's lives to clear the ban of the player in args[1]; a
		// missing args[1] throws and is reported by the catch.
		if (args[0].equalsIgnoreCase("revive")) {
			new BukkitRunnable() {
				public void run() {

					DSLContext context = PopuraPlugin.getInstance().getPopura().getDSL();

					// This 100 is used only for the console, which skips the lives check. A player
					// instead gets their own stored count, 0 without a row.
					long live = 100;

					if ((sender instanceof Player)) {
						Player player = (Player) sender;
						Result<Record> result = context.selectFrom(DeathbanDatabase.TABLE).where(DeathbanDatabase.UUID
																										.eq(player.getUniqueId().toString())).fetch();
						if (result.isEmpty()) {
							LocalizedText localizedText = SyuuCommon.getInstance().getTranslation().getTranslation("LIVE_AMOUNT", "en_US");
							sender.sendMessage(String.format(localizedText.getText(), String.valueOf(player.getName()), String.valueOf(0)));
							return;
						}
						Record record = result.get(0);
						live = record.getValue(DeathbanDatabase.LIVE);
						if (live <= 0) {
							LocalizedText localizedText = SyuuCommon.getInstance().getTranslation().getTranslation("LIVE_AMOUNT", "en_US");
							sender.sendMessage(String.format(localizedText.getText(), String.valueOf(player.getName()), String.valueOf(live)));
							return;
						}
					}
					try {
						OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[1]);
						UUID uuid = offlinePlayer.getUniqueId();

						// The target needs a row whose expiry is still in the future; otherwise
						// LIVE_DEAD is sent and nothing is spent.
						Result<Record> check = context.selectFrom(DeathbanDatabase.TABLE).where(DeathbanDatabase.UUID.eq(uuid.toString
								())).fetch();
						if (check.isEmpty()) {
							LocalizedText localizedText = SyuuCommon.getInstance().getTranslation().getTranslation("LIVE_DEAD", "en_US");
							sender.sendMessage(localizedText.getText());
							return;
						}
						Record record = check.get(0);
						long time = record.getValue(DeathbanDatabase.DEATH_BANS);
						if (System.currentTimeMillis() > time) {
							LocalizedText localizedText = SyuuCommon.getInstance().getTranslation().getTranslation("LIVE_DEAD", "en_US");
							sender.sendMessage(localizedText.getText());
							return;
						}
						//do revive
						if ((sender instanceof Player)) {
							Player player = (Player) sender;
							// Spends the life only while he still has it, so two quick revives
							// can not both use the same one.
							if (context.update(DeathbanDatabase.TABLE).set(DeathbanDatabase.LIVE, DeathbanDatabase.LIVE.sub(1L))
								   .where(DeathbanDatabase.UUID.eq(player.getUniqueId().toString())).and(DeathbanDatabase.LIVE.ge(1L)).execute() == 0) {
								LocalizedText localizedText = SyuuCommon.getInstance().getTranslation().getTranslation("LIVE_AMOUNT", "en_US");
								sender.sendMessage(String.format(localizedText.getText(), String.valueOf(player.getName()), String.valueOf(0)));
								return;
							}
						}

						// The ban is cleared only after the life has been spent, so a failed debit
						// leaves the target banned.
						context.update(DeathbanDatabase.TABLE).set(DeathbanDatabase.DEATH_BANS, 0L)
							   .where(DeathbanDatabase.UUID.eq(uuid.toString())).execute();
						sender.sendMessage("Revived");
					} catch (Exception e) {
						e.printStackTrace();
						sender.sendMessage("Error while revivng. Correct Name ?");
					}
				}
			}.runTaskAsynchronously(PopuraPlugin.getInstance());
		}
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event) {
		// The lightning effect is visual only; the ban is written 10 ticks later.
		event.getEntity().getWorld().strikeLightningEffect(event.getEntity().getLocation());
		new BukkitRunnable() {
			public void run() {
				ban(event.getEntity().getUniqueId());
			}
		}.runTaskLater(PopuraPlugin.getInstance(), 10);
	}

	/**
	 * The expiry is worked out on the calling thread: during EOTW it is 365 days from now,
	 * otherwise now plus getDeathBan.
	 */
	public void ban(UUID uuid) {
		long rawDuration = getDeathBan(uuid);
		long duration = PopuraPlugin.getInstance().getPopura().isEotw() ? TimeUnit.DAYS.toMillis(365L) + System.currentTimeMillis() : rawDuration + System
				.currentTimeMillis();

		new BukkitRunnable() {
			public void run() {
				DSLContext context = PopuraPlugin.getInstance().getPopura().getDSL();
				// An insert that becomes an update on a duplicate key, so a second death
				// overwrites the expiry and keeps the stored lives.
				context.insertInto(DeathbanDatabase.TABLE).set(DeathbanDatabase.UUID, uuid.toString())
					   .set(DeathbanDatabase.DEATH_BANS, duration).onDuplicateKeyUpdate().set(
						DeathbanDatabase.UUID,
						uuid.toString()).set(
						DeathbanDatabase.DEATH_BANS, duration).execute();
				// The kick is scheduled on the main thread after the write, and only if the player
				// is still online.
				new BukkitRunnable() {
					public void run() {
						Player player = Bukkit.getPlayer(uuid);
						if (player != null) {
							player.kickPlayer(
									ChatColor.RED + "You are banned for " + ChatColor.WHITE + DurationFormatUtils.formatDurationWords(
											rawDuration,
											true,
											true)
											  + ChatColor.RED + ".");
						}
					}
				}.runTask(PopuraPlugin.getInstance());
			}
		}.runTaskAsynchronously(PopuraPlugin.getInstance());
	}

	/**
	 * Returns a length in milliseconds: a fixed constant during EOTW, the config's per-player
	 * value for an online player, and otherwise the default from the config in seconds times 1000,
	 * so 3600 gives 3,600,000. The per-player value is returned without that multiplication.
	 */
	public long getDeathBan(UUID player) {
		Player thePlayer = Bukkit.getPlayer(player);
		if (PopuraPlugin.getInstance().getPopura().isEotw()) {
			return 693628928L;
		}

		if (thePlayer != null) {
			return PopuraPlugin.getInstance().getPopura().getPopuraConfig().getDeathBan(thePlayer);
		}
		return PopuraPlugin.getInstance().getPopura().getPopuraConfig().getDeathBan() * 1000L;
	}

	@EventHandler
	public void onCombatLoggerDeath(CombatLoggerDeathEvent event) {
		ban(event.getUuid());
	}

	@EventHandler
	public void onAsyncPlayerLogin(AsyncPlayerPreLoginEvent event) {
		// Pre-login events fire off the main thread, so the query runs here directly.
		DSLContext context = PopuraPlugin.getInstance().getPopura().getDSL();
		Result<Record> result = context.selectFrom(DeathbanDatabase.TABLE).where(DeathbanDatabase.UUID.eq(event.getUniqueId()
																												  .toString())).fetch();
		if (result.isEmpty()) return;
		Record record = result.get(0);
		long time = record.getValue(DeathbanDatabase.DEATH_BANS);
		// An expired ban lets the login through unchanged.
		if (System.currentTimeMillis() > time) return;
		long lives = record.getValue(DeathbanDatabase.LIVE);
		// Outside EOTW a stored life is spent to lift the ban: 3 lives become 2, the expiry is set
		// to 0 and the login goes ahead. During EOTW lives are never used.
		if (!PopuraPlugin.getInstance().getPopura().isEotw() && lives > 0) {
			//consume
			context.update(DeathbanDatabase.TABLE).set(DeathbanDatabase.LIVE, lives - 1)
				   .set(DeathbanDatabase.DEATH_BANS, 0L)
				   .where(DeathbanDatabase.UUID.eq(event.getUniqueId().toString())).execute();

			UUID uuid = event.getUniqueId();
			// The player is not online yet at pre-login, so the message is sent 100 ticks later
			// and skipped if they did not join.
			new BukkitRunnable() {
				public void run() {
					Player player = Bukkit.getPlayer(uuid);
					if (player != null) {
						SyuuCommon.getInstance().getTranslation().sendLocalizedText(
								(player), "LIVE_CONSUMED", String.valueOf(lives - 1));
					}
				}
			}.runTaskLater(PopuraPlugin.getInstance(), 100L);
			return;
		}
		// With no life to spend, the login is refused and the time left until the expiry is shown.
		event.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_BANNED);
		event.setKickMessage(
				ChatColor.RED + "[DEATHBAN] Come back in " + DurationFormatUtils.formatDurationWords(time - System.currentTimeMillis(), true, true));
	}
}
