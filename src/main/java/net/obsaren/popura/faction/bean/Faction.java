/*
 * Holds a faction: its members, invitations, allies, claim, DTR with a freeze timer, type and
 * money. It saves itself as one row, followed by its claim and each member. addPlayer and
 * removePlayer keep each member's back-reference to the faction in step with the players list.
 * Raidability is derived from the type, the DTR and the plugin's end-of-the-world flag. Message
 * helpers reach only members whom Bukkit currently reports online.
 */
package net.obsaren.popura.faction.bean;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;
import net.obsaren.common.SyuuCommon;
import net.obsaren.common.shade.org.jooq.DSLContext;
import net.obsaren.common.shade.org.jooq.InsertOnDuplicateSetMoreStep;
import net.obsaren.common.shade.org.jooq.InsertSetMoreStep;
import net.obsaren.common.shade.org.jooq.Record;
import net.obsaren.popura.PopuraConfig;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionRole;
import net.obsaren.popura.faction.FactionType;
import net.obsaren.popura.faction.database.FactionDatabase;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Allies and ally invitations are left out of equals and hashCode because two allied factions list
 * each other and would recurse. toString reads the fields, not the getters, because
 * isFirstRegen() clears its flag.
 */
@Data
@ToString(doNotUseGetters = true, of = {"uuid", "name", "players", "invitation", "claimedRegion",
    "dtr", "frozen", "factionType", "money", "isFirstRegen", "removed"})
@EqualsAndHashCode(exclude = {"allies", "allyInvitation"})
public class Faction {

  private UUID uuid;
  private String name;
  private List<FactionPlayer> players = Lists.newArrayList();
  private List<FactionInvitation> invitation = Lists.newArrayList();
  // No setter is generated, so the list is changed in place. On upload it is stored as the allies'
  // uuids joined by commas.
  @Setter(AccessLevel.NONE)
  private List<Faction> allies = Lists.newArrayList();
  private ClaimedRegion claimedRegion;
  private double dtr;
  private long frozen;
  private FactionType factionType = FactionType.NORMAL;
  private long money;
  // Set by freezeDTR and consumed by isFirstRegen(). Neither this field nor removed or focus is
  // written by upload.
  private transient boolean isFirstRegen;
  private transient boolean removed;
  private transient String focus;

  private long forceInvites;
  private List<UUID> kicked = Lists.newArrayList();
  @Setter(AccessLevel.NONE)
  private List<UUID> allyInvitation = Lists.newArrayList();

  private transient String tempAllyRawData;

  public Faction(String name) {
    this.uuid = UUID.randomUUID();
    this.name = name;
  }

  // The member's back-reference is set before it joins the list. The list is an ArrayList, so it
  // does not reject duplicates.
  public void addPlayer(FactionPlayer factionPlayer) {
    factionPlayer.setFaction(this);
    players.add(factionPlayer);
  }

  public void removePlayer(FactionPlayer factionPlayer) {
    // The back-reference is cleared even when the player was not in the list. The remove call
    // drops the first entry that is equal to it.
    factionPlayer.setFaction(null);
    players.remove(factionPlayer);
  }

  // && binds tighter than ||. WARZONE is always raidable, other system types never are, and
  // non-system factions are raidable at DTR ≤ 0 or during end of the world.
  public boolean isRaidable() {
    return getFactionType() == FactionType.WARZONE || !getFactionType().isSystem() && (
        isTrulyRaidable() || PopuraPlugin.getInstance().getPopura().isEotw());
  }

  public boolean isTrulyRaidable() {
    return getDtr() <= 0;
  }

  // frozen holds an absolute expiry in epoch milliseconds. Freezing at time 1000 for 500 stores
  // 1500, and isDTRFrozen stays true until the clock passes 1500.
  public void freezeDTR(long millisecond) {
    this.isFirstRegen = true;
    setFrozen(System.currentTimeMillis() + millisecond);
  }

  public boolean isDTRFrozen() {
    return getFrozen() > System.currentTimeMillis();
  }

  // Returns true at most once per freeze: on the first call after the freeze has expired it clears
  // the flag, so later calls return false until freezeDTR runs again. Calling it to inspect the
  // state also consumes the flag.
  public boolean isFirstRegen() {
    if (!isDTRFrozen() && isFirstRegen) {
      isFirstRegen = false;
      return true;
    }
    return false;
  }

  // Returns the first member with the LEADER role in list order, or null if none has it.
  public FactionPlayer getLeader() {
    for (FactionPlayer player : players) {
      if (player.getRole() == FactionRole.LEADER) {
        return player;
      }
    }
    return null;
  }

  // Members with no online Player are skipped. The set removes any duplicate Player entries.
  public Collection<Player> getOnlineMembers() {
    Set<Player> players = new HashSet<>();
    for (FactionPlayer player : this.players) {
      Player onlinePlayer = Bukkit.getPlayer(player.getUuid());
      if (onlinePlayer != null) {
        players.add(onlinePlayer);
      }
    }
    return players;
  }

  public void sendMessage(String text) {
    for (FactionPlayer factionPlayer : players) {
      Player player = Bukkit.getPlayer(factionPlayer.getUuid());
      if (player != null) {
        player.sendMessage(text);
      }
    }
  }

  // Matches the name exactly, including case. Returns null if no member matches.
  public FactionPlayer getPlayer(String name) {
    for (FactionPlayer player : players) {
      if (player.getName().equals(name)) {
        return player;
      }
    }
    return null;
  }

  public void sendLocalizedText(String text, Object... param) {
    for (FactionPlayer factionPlayer : players) {
      Player player = Bukkit.getPlayer(factionPlayer.getUuid());
      if (player != null) {
        SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, text, param);
      }
    }
  }

  public void upload(DSLContext dslContext) {
    InsertSetMoreStep<Record> insertF = dslContext.insertInto(FactionDatabase.TABLE)
        .set(FactionDatabase.UUID, getUuid().toString());
    insertF = insertF.set(FactionDatabase.NAME, getName());
    insertF = insertF.set(FactionDatabase.FACTION_TYPE, factionType.name());
    insertF = insertF.set(FactionDatabase.DTR, dtr);
    insertF = insertF.set(FactionDatabase.FROZEN_UNTIL, frozen);
    insertF = insertF.set(FactionDatabase.MONEY, money);
    insertF = insertF.set(FactionDatabase.FORCE_INVITES, forceInvites);
    // The lists are joined with commas and the trailing comma is cut. Two kicked ids a and b give
    // "a,b", and an empty list gives "".
    String kickedPlayers = "";
    if (!kicked.isEmpty()) {
      for (UUID uuid : kicked) {
        kickedPlayers += uuid.toString() + ",";
      }
      kickedPlayers = kickedPlayers.substring(0, kickedPlayers.length() - 1);
    }
    insertF = insertF.set(FactionDatabase.KICKED_PLAYER, kickedPlayers);

    String allies = "";
    if (!this.allies.isEmpty()) {
      for (Faction fac : this.allies) {
        allies += fac.getUuid().toString() + ",";
      }
      allies = allies.substring(0, allies.length() - 1);
    }
    insertF = insertF.set(FactionDatabase.ALLIES, allies);

    String allyInvitation = "";
    if (!this.allyInvitation.isEmpty()) {
      for (UUID uuid : this.allyInvitation) {
        allyInvitation += uuid.toString() + ",";
      }
      allyInvitation = allyInvitation.substring(0, allyInvitation.length() - 1);
    }
    insertF = insertF.set(FactionDatabase.ALLY_INVITATION, allyInvitation);

    // The update branch writes the same values as the insert, so an existing row ends up matching
    // a fresh one.
    InsertOnDuplicateSetMoreStep<Record> updateF = insertF.onDuplicateKeyUpdate()
        .set(FactionDatabase.UUID, getUuid().toString());
    updateF = updateF.set(FactionDatabase.NAME, getName());
    updateF = updateF.set(FactionDatabase.FACTION_TYPE, factionType.name());
    updateF = updateF.set(FactionDatabase.DTR, dtr);
    updateF = updateF.set(FactionDatabase.FROZEN_UNTIL, frozen);
    updateF = updateF.set(FactionDatabase.MONEY, money);
    updateF = updateF.set(FactionDatabase.FORCE_INVITES, forceInvites);
    updateF = updateF.set(FactionDatabase.KICKED_PLAYER, kickedPlayers);
    updateF = updateF.set(FactionDatabase.ALLIES, allies);
    updateF = updateF.set(FactionDatabase.ALLY_INVITATION, allyInvitation);
    updateF.execute();

    // The region and the members are saved after the faction row, each through its own
    // insert-or-update.
    if (claimedRegion != null) {
      claimedRegion.upload(dslContext);
    }

    for (FactionPlayer fp : players) {
      fp.upload(dslContext);
    }
  }

  public Faction() {
  }

  // The value is capped at the configured maximum for the current member count but has no lower
  // bound. If that maximum is 5.5, setDtr(7) stores 5.5, while setDtr(-2) stores -2, which makes
  // the faction truly raidable.
  public void setDtr(double dtr) {
    PopuraConfig config = PopuraPlugin.getInstance().getPopura().getPopuraConfig();
    this.dtr = dtr;
    this.dtr = Math.min(this.dtr, config.getMaxDTRForCount(getPlayers().size()));
  }
}
