/*
 * Keeps one rectangular claim in a single world, answers whether a 2D position falls inside it
 * (optionally widened by a tolerance), and saves itself as one database row through an
 * insert-or-update. The six-argument constructor sorts the corners so that min is never greater
 * than max, and it assigns a random id. The no-argument constructor leaves the fields at their
 * defaults (dtrLoss 1) so they can be filled through the generated setters. Saving reads the
 * owning faction's id, so the owner must be set first.
 */
package net.obsaren.popura.faction.bean;

import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import net.obsaren.common.shade.org.jooq.DSLContext;
import net.obsaren.common.shade.org.jooq.InsertOnDuplicateSetMoreStep;
import net.obsaren.common.shade.org.jooq.InsertSetMoreStep;
import net.obsaren.common.shade.org.jooq.Record;
import net.obsaren.popura.claim.Position2D;
import net.obsaren.popura.faction.database.ClaimDatabase;

/**
 * Lombok generates accessors, equals and hashCode; the owning faction is excluded from equals,
 * hashCode and toString so a faction and its region can compare and print each other without
 * recursing.
 */
@Data
@ToString(exclude = "owner")
@EqualsAndHashCode(exclude = "owner")
public class ClaimedRegion {

  private UUID uuid;
  private String world;
  private int minX;
  private int minZ;
  private int maxX;
  private int maxZ;
  private int priority;

  private ClaimedRegionHome home;
  /**
   * Written to the DTR_LOSS column on upload. It defaults to 1 for both constructors.
   */
  private double dtrLoss = 1;

  /**
   * Must be non-null before upload, which writes owner.getUuid() into the FACTION column.
   */
  private Faction owner;

  public ClaimedRegion(Faction faction, String world, int minX, int minZ, int maxX, int maxZ) {
    this.owner = faction;
    this.world = world;
    // The corners are sorted per axis. For example, (minX 10, maxX -5, minZ 0, maxZ 20) is stored
    // as minX -5, maxX 10, minZ 0, maxZ 20.
    this.minX = Math.min(minX, maxX);
    this.maxX = Math.max(minX, maxX);
    this.minZ = Math.min(minZ, maxZ);
    this.maxZ = Math.max(minZ, maxZ);
    this.uuid = UUID.randomUUID();
  }

  public ClaimedRegion() {
  }

  /**
   * Bounds are inclusive and widened by tolerance on every side. With minX 0, maxX 10 and
   * tolerance 2, x from -2 to 12 matches. The location's world must be non-null because equals is
   * called on it.
   */
  public boolean isInside(Position2D location, int tolerance) {
    if (!location.getWorld().equals(this.getWorld())) {
      return false;
    }

    // Each axis also matches when the stored bounds are reversed.
    boolean isInsideX =
        ((location.getX() >= (this.getMinX() - tolerance)) && (location.getX()
            <= (this.getMaxX() + tolerance))) || ((location.getX() <= (this.getMinX() - tolerance))
            && (location.getX() >= (this.getMaxX() + tolerance)));
    boolean isInsideZ =
        ((location.getZ() >= (this.getMinZ() - tolerance)) && (location.getZ()
            <= (this.getMaxZ() + tolerance))) || ((location.getZ() <= (this.getMinZ() - tolerance))
            && (location.getZ() >= (this.getMaxZ() + tolerance)));
    return isInsideX && isInsideZ;
  }

  public boolean isInside(Position2D location) {
    // A zero tolerance keeps the test to the exact stored bounds.
    return isInside(location, 0);
  }

  public void upload(DSLContext dslContext) {
    InsertSetMoreStep<Record> insertF = dslContext.insertInto(ClaimDatabase.TABLE)
        .set(ClaimDatabase.UUID, uuid.toString());
    insertF = insertF.set(ClaimDatabase.FACTION, owner.getUuid().toString());
    insertF = insertF.set(ClaimDatabase.WORLD, world);
    insertF = insertF.set(ClaimDatabase.MIN_X, minX);
    insertF = insertF.set(ClaimDatabase.MIN_Z, minZ);
    insertF = insertF.set(ClaimDatabase.MAX_X, maxX);
    insertF = insertF.set(ClaimDatabase.MAX_Z, maxZ);
    insertF = insertF.set(ClaimDatabase.PRIORITY, priority);
    insertF = insertF.set(ClaimDatabase.DTR_LOSS, dtrLoss);

    // The update branch repeats every inserted column, so uploading again with the same uuid
    // overwrites the stored row with the current values.
    InsertOnDuplicateSetMoreStep<Record> updateF = insertF.onDuplicateKeyUpdate()
        .set(ClaimDatabase.UUID, uuid.toString());
    updateF = updateF.set(ClaimDatabase.FACTION, owner.getUuid().toString());
    updateF = updateF.set(ClaimDatabase.WORLD, world);
    updateF = updateF.set(ClaimDatabase.MIN_X, minX);
    updateF = updateF.set(ClaimDatabase.MIN_Z, minZ);
    updateF = updateF.set(ClaimDatabase.MAX_X, maxX);
    updateF = updateF.set(ClaimDatabase.MAX_Z, maxZ);
    updateF = updateF.set(ClaimDatabase.PRIORITY, priority);
    updateF = updateF.set(ClaimDatabase.DTR_LOSS, dtrLoss);
    updateF.execute();

    // The home is written after the region row, and only when one is set.
    if (home != null) {
      home.upload(dslContext);
    }
  }
}
