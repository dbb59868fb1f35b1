// Stand-in for the Bukkit 1.7.10 API (org.bukkit.plugin.java.JavaPlugin): the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File file;
    private final File configFile;
    private final Logger logger;
    private volatile boolean enabled;
    private FileConfiguration config;

    /** Only the plug-in loader makes plug-ins; what it loads is known here, before field initialisers run. */
    public JavaPlugin() {
        JavaPluginLoader.Pending pending = JavaPluginLoader.PENDING.get();
        if (pending == null) {
            throw new IllegalStateException("A plug-in is made by the server's plug-in loader");
        }
        server = pending.server;
        description = pending.description;
        dataFolder = pending.dataFolder;
        file = pending.file;
        configFile = new File(dataFolder, "config.yml");
        final String prefix = "[" + description.getName() + "] ";
        logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage(prefix + record.getMessage());
                super.log(record);
            }
        };
        if (server.getLogger() != null) {
            logger.setParent(server.getLogger());
        }
        logger.setLevel(Level.ALL);
    }

    /** The loaded instance of a plug-in's main class. */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        for (Plugin plugin : Bukkit.getServer().getPluginManager().getPlugins()) {
            if (clazz.isInstance(plugin)) {
                return clazz.cast(plugin);
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " is not a loaded plug-in");
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /** Enabling calls onEnable; disabling calls onDisable, then drops the plug-in's handlers and tasks. */
    protected final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
            return;
        }
        try {
            onDisable();
        } finally {
            // Done in setEnabled here, unlike Bukkit, whose setEnabled only calls onEnable or
            // onDisable and leaves unregistering handlers and cancelling tasks to the plug-in
            // manager's disablePlugin.
            HandlerList.unregisterAll(this);
            server.getScheduler().cancelTasks(this);
        }
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    @Override
    public void reloadConfig() {
        // Only the data-folder file is read here, unlike Bukkit, which also loads config.yml from
        // the jar as defaults, so keys missing from the file fall back to those.
        config = YamlConfiguration.loadConfiguration(configFile);
    }

    @Override
    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    @Override
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            saveResource("config.yml", false);
        }
    }

    /** Copies a file of the plug-in's jar or folder into its data folder. */
    @Override
    public void saveResource(String resourcePath, boolean replace) {
        byte[] bytes = JavaPluginLoader.read(file, resourcePath);
        if (bytes == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
        }
        File out = new File(dataFolder, resourcePath);
        if (out.exists() && !replace) {
            // An existing file is kept silently here, unlike Bukkit, which also logs a warning
            // that it already exists.
            return;
        }
        out.getParentFile().mkdirs();
        try {
            OutputStream stream = new FileOutputStream(out);
            try {
                stream.write(bytes);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out, e);
        }
    }

    @Override
    public InputStream getResource(String filename) {
        byte[] bytes = JavaPluginLoader.read(file, filename);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
