// Stand-in for the Bukkit 1.7.10 API (org.bukkit.configuration.Configuration): the root section of a configuration.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
}
