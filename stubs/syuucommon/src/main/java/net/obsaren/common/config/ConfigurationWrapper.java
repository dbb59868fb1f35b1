// Replaces SyuuCommon's ConfigurationWrapper, written from its callers.
package net.obsaren.common.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** A yml file in the plug-in's data folder, first copied there from the plug-in's jar. */
public class ConfigurationWrapper {

    private final File file;
    private YamlConfiguration config;

    public ConfigurationWrapper(String name, Plugin plugin) {
        this.file = new File(plugin.getDataFolder(), name);
        if (!file.exists()) {
            try (InputStream in = plugin.getResource(name)) {
                if (in != null) {
                    file.getParentFile().mkdirs();
                    Files.copy(in, file.toPath());
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot save " + file, e);
            }
        }
        reloadConfig();
    }

    public YamlConfiguration getConfig() {
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(file);
    }
}
