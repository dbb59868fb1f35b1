// Stand-in helper behind the Bukkit 1.7.10 metadata API: the values kept on one block or entity, by key.
package org.bukkit.craftbukkit.v1_7_R4.metadata;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;

public class MetadataStore implements Metadatable {
    private final Map<String, List<MetadataValue>> values = new ConcurrentHashMap<String, List<MetadataValue>>();

    /** One value per owning plug-in and key: a new one replaces the plug-in's old one. */
    public synchronized void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> list = values.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<MetadataValue>();
            values.put(key, list);
        }
        for (MetadataValue old : list) {
            if (old.getOwningPlugin() == value.getOwningPlugin()) {
                list.remove(old);
            }
        }
        list.add(value);
    }

    public boolean hasMetadata(String key) {
        List<MetadataValue> list = values.get(key);
        return list != null && !list.isEmpty();
    }
}
