// Stand-in for the Bukkit 1.7.10 API (org.bukkit.metadata.MetadataValue): only the members the callers use.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();
    Plugin getOwningPlugin();
}
