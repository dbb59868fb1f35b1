// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.EntityPlayer): an online player's server-side handle.
package net.minecraft.server.v1_7_R4;

import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;

public class EntityPlayer extends EntityHuman {
    /** The client's language, e.g. "en_US", "ja_JP". */
    public String locale = "en_US";
    public PlayerConnection playerConnection;
    private final CraftPlayer bukkitEntity;

    public EntityPlayer(CraftPlayer bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
    }

    public CraftPlayer getBukkitEntity() {
        return bukkitEntity;
    }
}
