// Stand-in for the Bukkit 1.7.10 API (org.bukkit.metadata.Metadatable): plug-in values kept on a block or entity.
package org.bukkit.metadata;

public interface Metadatable {
    void setMetadata(String key, MetadataValue value);
    boolean hasMetadata(String key);
}
