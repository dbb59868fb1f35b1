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
import net.obsaren.popura.faction.database.HomeDatabase;

/**
 * A claim's home block. The region is left out of equals, hashCode and toString, because the
 * region's own include its home and would recurse.
 */
@Data
@NoArgsConstructor
@ToString(exclude = "claimedRegion")
@EqualsAndHashCode(exclude = "claimedRegion")
public class ClaimedRegionHome {
    /**
     * Set to the owning claim's UUID by the constructor; it is the row's key on upload.
     */
    private UUID uuid;
    private String world;
    private int x;
    private int y;
    private int z;

    private ClaimedRegion claimedRegion;

    /**
     * A claim has one home, so the home takes the claim's UUID: a later home of the same claim
     * overwrites this one's row on upload instead of adding a second row.
     */
    public ClaimedRegionHome(ClaimedRegion claimedRegion, String world, int x, int y, int z) {
        this.claimedRegion = claimedRegion;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.uuid = claimedRegion.getUuid();
    }

    /**
     * Writes or overwrites this home's row keyed by its UUID. Needs a non-null uuid and region.
     */
    public void upload(DSLContext dslContext) {
        InsertSetMoreStep<Record> insertF = dslContext.insertInto(HomeDatabase.TABLE)
                .set(HomeDatabase.UUID, uuid.toString());
        // For a home built by the constructor, CLAIM and UUID hold the same text.
        insertF = insertF.set(HomeDatabase.CLAIM, claimedRegion.getUuid().toString());
        insertF = insertF.set(HomeDatabase.WORLD, world);
        insertF = insertF.set(HomeDatabase.X, x);
        insertF = insertF.set(HomeDatabase.Y, y);
        insertF = insertF.set(HomeDatabase.Z, z);

        // jOOQ's insert-or-update: when the key already exists, every column is set again to the
        // same values as the insert.
        InsertOnDuplicateSetMoreStep<Record> updateF = insertF.onDuplicateKeyUpdate()
                .set(HomeDatabase.UUID, uuid.toString());
        updateF = updateF.set(HomeDatabase.CLAIM, claimedRegion.getUuid().toString());
        updateF = updateF.set(HomeDatabase.WORLD, world);
        updateF = updateF.set(HomeDatabase.X, x);
        updateF = updateF.set(HomeDatabase.Y, y);
        updateF = updateF.set(HomeDatabase.Z, z);
        // Runs the statement on the calling thread and waits for it.
        updateF.execute();
    }
}
