// Stand-in for CraftBukkit v1_7_R4's entity classes besides players (villager, pig, monsters, arrow, vehicles, hangings, items, lightning).
package org.bukkit.craftbukkit.v1_7_R4.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Vehicle;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;

public final class CraftEntities {
    private CraftEntities() {
    }

    public static CraftEntity create(CraftServer server, EntityType type, Location location) {
        switch (type) {
            case VILLAGER: return new CraftVillager(server, location);
            case PIG: return new CraftPig(server, location);
            case ZOMBIE: case CREEPER: return new CraftMonster(server, type, location, 20);
            case WITHER: return new CraftMonster(server, type, location, 300);
            case ARROW: return new CraftArrow(server, location);
            // Minecarts and boats implement only Vehicle here, not Minecart or Boat as in
            // CraftBukkit.
            case MINECART: case BOAT: return new CraftVehicle(server, type, location);
            // Item frames and paintings implement only Hanging here, not ItemFrame or Painting.
            case ITEM_FRAME: case PAINTING: return new CraftHanging(server, type, location);
            case LIGHTNING: return new CraftLightningStrike(server, location);
            // A plain CraftEntity, so casts to TNTPrimed or FallingBlock fail, unlike CraftBukkit.
            case PRIMED_TNT: case FALLING_BLOCK: return new CraftEntity(server, type, location, UUID.randomUUID());
            // CraftBukkit spawns many more types, such as SKELETON or COW; here any type not
            // listed above throws.
            default: throw new IllegalArgumentException("Cannot spawn " + type);
        }
    }

    public static class CraftVillager extends CraftLivingEntity implements Villager {
        CraftVillager(CraftServer server, Location location) {
            super(server, EntityType.VILLAGER, location, UUID.randomUUID(), 20);
        }
    }

    public static class CraftPig extends CraftLivingEntity implements Pig {
        CraftPig(CraftServer server, Location location) {
            super(server, EntityType.PIG, location, UUID.randomUUID(), 10);
        }
    }

    public static class CraftMonster extends CraftLivingEntity implements Monster {
        CraftMonster(CraftServer server, EntityType type, Location location, double maxHealth) {
            super(server, type, location, UUID.randomUUID(), maxHealth);
        }
    }

    public static class CraftArrow extends CraftEntity implements Arrow {
        private volatile LivingEntity shooter;

        CraftArrow(CraftServer server, Location location) {
            super(server, EntityType.ARROW, location, UUID.randomUUID());
        }

        public LivingEntity getShooter() { return shooter; }
        public void setShooter(LivingEntity shooter) { this.shooter = shooter; }
    }

    public static class CraftVehicle extends CraftEntity implements Vehicle {
        CraftVehicle(CraftServer server, EntityType type, Location location) {
            super(server, type, location, UUID.randomUUID());
        }
    }

    public static class CraftHanging extends CraftEntity implements Hanging {
        public CraftHanging(CraftServer server, EntityType type, Location location) {
            super(server, type, location, UUID.randomUUID());
        }
    }

    public static class CraftItem extends CraftEntity implements Item {
        private final ItemStack stack;

        public CraftItem(CraftServer server, Location location, ItemStack stack) {
            super(server, EntityType.DROPPED_ITEM, location, UUID.randomUUID());
            this.stack = stack;
        }

        public ItemStack getItemStack() { return stack; }
    }

    public static class CraftLightningStrike extends CraftEntity implements LightningStrike {
        CraftLightningStrike(CraftServer server, Location location) {
            super(server, EntityType.LIGHTNING, location, UUID.randomUUID());
        }
    }
}
