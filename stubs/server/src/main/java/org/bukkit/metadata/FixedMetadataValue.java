// Stand-in for the Bukkit 1.7.10 API (org.bukkit.metadata.FixedMetadataValue): a value that never changes.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    public Object value() { return value; }
    public Plugin getOwningPlugin() { return owningPlugin; }
}
