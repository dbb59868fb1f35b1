/*
 * Holds the eagerly built singleton registry of the three tag replacers and finds one by tag
 * prefix or by the class it can render. TagProcessor looks replacers up by prefix, and the
 * replacers use the class lookup to hand a nested tag on to another replacer.
 */
package net.obsaren.popura.tag;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.obsaren.popura.tag.replacers.ClaimTagReplacer;
import net.obsaren.popura.tag.replacers.FactionTagReplacer;
import net.obsaren.popura.tag.replacers.PlayerTagReplacer;

public class TagDictionary {

    public static TagDictionary getInstance() {
        return INSTANCE;
    }

    private TagDictionary() {
        this.registeredReplacers = new HashSet<>();
        this.registeredReplacers.add(new FactionTagReplacer());
        this.registeredReplacers.add(new PlayerTagReplacer());
        this.registeredReplacers.add(new ClaimTagReplacer());
    }

    /**
     * Compares the prefix exactly with getProcessable(), so "faction" finds the faction replacer.
     * Returns null when nothing matches, for example for "var".
     */
    public TagReplacer getReplacer(String text) {
        Iterator<TagReplacer> iterator = registeredReplacers.iterator();
        while (iterator.hasNext()) {
            TagReplacer tagReplacer = iterator.next();
            if (tagReplacer.getProcessable().equals(text)) {
                return tagReplacer;
            }
        }
        return null;
    }

    /**
     * Returns the first replacer whose canProcess accepts the class, or null. HashSet order
     * decides which one wins if several accept it.
     */
    public TagReplacer getReplacer(Class<?> clazz) {
        Iterator<TagReplacer> iterator = registeredReplacers.iterator();
        while (iterator.hasNext()) {
            TagReplacer tagReplacer = iterator.next();
            if (tagReplacer.canProcess(clazz)) {
                return tagReplacer;
            }
        }
        return null;
    }

    private static final TagDictionary INSTANCE = new TagDictionary();
    private Set<TagReplacer> registeredReplacers;

}
