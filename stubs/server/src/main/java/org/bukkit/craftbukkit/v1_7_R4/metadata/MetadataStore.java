// Stand-in helper behind the Bukkit 1.7.10 metadata API: the values kept on one block or entity, by key.
package org.bukkit.craftbukkit.v1_7_R4.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.plugin.Plugin;

public class MetadataStore implements Metadatable {
    private final Map<String, List<MetadataValue>> values = new ConcurrentHashMap<String, List<MetadataValue>>();

    /** One value per owning plug-in and key: a new one replaces the plug-in's old one. */
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> list = values.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<MetadataValue>();
            values.put(key, list);
        }
        removeMetadata(key, value.getOwningPlugin());
        list.add(value);
    }

    public List<MetadataValue> getMetadata(String key) {
        List<MetadataValue> list = values.get(key);
        return list == null ? Collections.<MetadataValue>emptyList() : new ArrayList<MetadataValue>(list);
    }

    public boolean hasMetadata(String key) {
        List<MetadataValue> list = values.get(key);
        return list != null && !list.isEmpty();
    }

    public void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> list = values.get(key);
        if (list != null) {
            for (Iterator<MetadataValue> it = list.iterator(); it.hasNext();) {
                MetadataValue value = it.next();
                if (value.getOwningPlugin() == owningPlugin) {
                    list.remove(value);
                }
            }
        }
    }
}
