// Stand-in for the Bukkit 1.7.10 API (org.bukkit.enchantments.Enchantment): the enchantments used, by 1.7.10 id.
package org.bukkit.enchantments;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Enchantment {
    private static final Map<Integer, Enchantment> BY_ID = new ConcurrentHashMap<Integer, Enchantment>();
    private static final Map<String, Enchantment> BY_NAME = new ConcurrentHashMap<String, Enchantment>();

    public static final Enchantment SILK_TOUCH = new Enchantment(33, "SILK_TOUCH");
    public static final Enchantment LURE = new Enchantment(62, "LURE");

    private final int id;
    private final String name;

    protected Enchantment(int id, String name) {
        this.id = id;
        this.name = name;
        BY_ID.put(id, this);
        BY_NAME.put(name, this);
    }

    public int getId() { return id; }

    /** An id without a constant here still gets an enchantment, so saved items keep it. */
    public static Enchantment getById(int id) {
        Enchantment enchantment = BY_ID.get(id);
        // Bukkit gives null for an unknown id; this stub makes one instead.
        return enchantment != null ? enchantment : new Enchantment(id, "ENCHANTMENT_" + id);
    }

    public static Enchantment getByName(String name) {
        return name == null ? null : BY_NAME.get(name.toUpperCase());
    }

    @Override
    public String toString() {
        return name;
    }
}
