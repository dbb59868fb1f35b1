// Stand-in for the Bukkit 1.7.10 API (org.bukkit.potion.PotionEffectType): the effect types used.
package org.bukkit.potion;

public class PotionEffectType {
    public static final PotionEffectType DAMAGE_RESISTANCE = new PotionEffectType("DAMAGE_RESISTANCE");

    private final String name;

    protected PotionEffectType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
