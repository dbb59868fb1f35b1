/*
 * Holds one player's faction link, role, chat mode and running statistics, and writes them to the
 * player table as a single row keyed by UUID. Lombok generates the accessors. isBuildAllowed and
 * getDisplayName replace or add derived views of that state. upload builds one insert that sets
 * every stored column, tells it to overwrite the same columns with the same values when the key
 * already exists, and then runs it.
 */
package net.obsaren.popura.faction.bean;

import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import net.obsaren.common.shade.org.jooq.DSLContext;
import net.obsaren.common.shade.org.jooq.InsertOnDuplicateSetMoreStep;
import net.obsaren.common.shade.org.jooq.InsertSetMoreStep;
import net.obsaren.common.shade.org.jooq.Record;
import net.obsaren.popura.faction.ChatMode;
import net.obsaren.popura.faction.FactionRole;
import net.obsaren.popura.faction.database.PlayerDatabase;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Equality and hash code ignore faction, so changing a player's faction does not change their hash
 * or make them unequal to an otherwise identical player. toString leaves it out too, because the
 * faction's own lists its players and would recurse.
 */
@Data
@NoArgsConstructor
@ToString(exclude = "faction")
@EqualsAndHashCode(exclude = "faction")
public class FactionPlayer {
	private UUID uuid;

	private String name;

	private Faction faction;
	/**
	 * These defaults apply to new players. upload calls name() on role and chatMode, so neither
	 * may be null when it runs.
	 */
	private FactionRole role = FactionRole.MEMBER;
	private ChatMode chatMode = ChatMode.GLOBAL;

	private int kill;
	private int death;
	private int diamondMined;

	private long playTime;
	private long money;

	private int kothCap;

	private int ironMined;
	private int goldMined;
	private int lapisMined;
	private int emeraldMined;
	private int coalMined;
	private int redstoneMined;

	private long lastFactionLeave;

	/**
	 * Lombok equality and hashing skip transient fields, and upload never writes these two, so
	 * they last only as long as this object.
	 */
	private transient long loginTime;
	private transient boolean buildAllowed;

	private boolean showRegionMessage = true;

	/**
	 * Every field not set here keeps its declared default: zero counters, MEMBER, GLOBAL and no
	 * faction.
	 */
	public FactionPlayer(UUID uuid, String name) {
		this.name = name;
		this.uuid = uuid;
	}

	/**
	 * The stored flag counts only when the player is online and holds popura.admin. An offline
	 * player, or one who lost the permission, gets false even if the flag is true.
	 */
	public boolean isBuildAllowed() {
		Player player = Bukkit.getPlayer(uuid);
		if (null == player) {
			return false;
		}

		if (!player.hasPermission("popura.admin")) {
			return false;
		}

		return buildAllowed;
	}

    /**
     * Stars mark rank: a leader named Name shows as ***Name, a co-leader as **Name and an officer
     * as *Name. Any other role gets no prefix.
     */
    public String getDisplayName() {
        String display = getName();

        if (getRole() == FactionRole.LEADER) {
            display = "***" + display;
        } else if (getRole() == FactionRole.COLEADER) {
            display = "**" + display;
        } else if (getRole() == FactionRole.OFFICER) {
            display = "*" + display;
        }

        return display;
    }

	/**
	 * uuid must be non-null, and so must the faction's uuid when a faction is set.
	 */
	public void upload(DSLContext dslContext) {
		InsertSetMoreStep<Record> step = dslContext.insertInto(PlayerDatabase.TABLE)
				.set(PlayerDatabase.UUID, uuid.toString());

		step = step.set(PlayerDatabase.LASTKNOWN_NAME, name);

		if (faction != null) {
			step = step.set(PlayerDatabase.FACTION, faction.getUuid().toString());
		} else {
			// The cast picks the typed overload, so a player without a faction is stored as SQL
			// NULL.
			step = step.set(PlayerDatabase.FACTION, (String) null);
		}

		step = step.set(PlayerDatabase.FACTION_ROLE, role.name());
		step = step.set(PlayerDatabase.CHAT_MODE, chatMode.name());
		step = step.set(PlayerDatabase.KILLS, kill);
		step = step.set(PlayerDatabase.DEATHS, death);
		step = step.set(PlayerDatabase.DIAMOND_MINED, diamondMined);
		step = step.set(PlayerDatabase.PLAY_TIME, playTime);
		step = step.set(PlayerDatabase.MONEY, money);
		step = step.set(PlayerDatabase.KOTH_CAP, kothCap);
		step = step.set(PlayerDatabase.LAST_FACTION_LEFT, lastFactionLeave);

		step = step.set(PlayerDatabase.IRON_MINED, ironMined);
		step = step.set(PlayerDatabase.GOLD_MINED, goldMined);
		step = step.set(PlayerDatabase.EMERALD_MINED, emeraldMined);
		step = step.set(PlayerDatabase.REDSTONE_MINED, redstoneMined);
		step = step.set(PlayerDatabase.COAL_MINED, coalMined);
		step = step.set(PlayerDatabase.LAPIS_MINED, lapisMined);

		// The cast avoids integer division: 7 kills and 2 deaths give 3.5, not 3. With zero deaths
		// the ratio falls back to the kill count, so 7 kills give 7.0.
		if (death > 0) {
			step = step.set(PlayerDatabase.KD, (double) kill / death);
		} else {
			step = step.set(PlayerDatabase.KD, (double) kill);
		}

		// The update branch repeats every insert column, so an existing row is fully overwritten.
		// A column added above must be added here too, or existing rows keep their old value.
		InsertOnDuplicateSetMoreStep<Record> onDuplicat = step.onDuplicateKeyUpdate()
				.set(PlayerDatabase.UUID, uuid.toString());

		onDuplicat = onDuplicat.set(PlayerDatabase.LASTKNOWN_NAME, name);

		if (faction != null) {
			onDuplicat = onDuplicat.set(PlayerDatabase.FACTION, faction.getUuid().toString());
		} else {
			onDuplicat = onDuplicat.set(PlayerDatabase.FACTION, (String) null);
		}

		onDuplicat = onDuplicat.set(PlayerDatabase.FACTION_ROLE, role.name());
		onDuplicat = onDuplicat.set(PlayerDatabase.CHAT_MODE, chatMode.name());
		onDuplicat = onDuplicat.set(PlayerDatabase.KILLS, kill);
		onDuplicat = onDuplicat.set(PlayerDatabase.DEATHS, death);
		onDuplicat = onDuplicat.set(PlayerDatabase.DIAMOND_MINED, diamondMined);
		onDuplicat = onDuplicat.set(PlayerDatabase.PLAY_TIME, playTime);
		onDuplicat = onDuplicat.set(PlayerDatabase.MONEY, money);
		onDuplicat = onDuplicat.set(PlayerDatabase.KOTH_CAP, kothCap);
		onDuplicat = onDuplicat.set(PlayerDatabase.LAST_FACTION_LEFT, lastFactionLeave);

		onDuplicat = onDuplicat.set(PlayerDatabase.IRON_MINED, ironMined);
		onDuplicat = onDuplicat.set(PlayerDatabase.GOLD_MINED, goldMined);
		onDuplicat = onDuplicat.set(PlayerDatabase.EMERALD_MINED, emeraldMined);
		onDuplicat = onDuplicat.set(PlayerDatabase.REDSTONE_MINED, redstoneMined);
		onDuplicat = onDuplicat.set(PlayerDatabase.COAL_MINED, coalMined);
		onDuplicat = onDuplicat.set(PlayerDatabase.LAPIS_MINED, lapisMined);

		if (death > 0) {
			onDuplicat = onDuplicat.set(PlayerDatabase.KD, (double) kill / death);
		} else {
			onDuplicat = onDuplicat.set(PlayerDatabase.KD, (double) kill);
		}

		onDuplicat.execute();
	}

}
