/*
 * Contract for rendering the sub-tags of one kind of object; TagDictionary picks instances by
 * prefix or by class.
 */
package net.obsaren.popura.tag;

public abstract class TagReplacer {

    public abstract String getReplaced(String tag, Object original);

    public abstract String getProcessable();

    public abstract boolean canProcess(Class<?> clazz);

}
