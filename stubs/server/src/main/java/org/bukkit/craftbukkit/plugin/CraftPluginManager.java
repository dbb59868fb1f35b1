// Stand-in for CraftBukkit's plug-in manager (Bukkit's SimplePluginManager): plug-ins, event dispatch and permissions.
package org.bukkit.craftbukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class CraftPluginManager implements PluginManager {
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<Plugin>();
    private final Map<String, Permission> permissions = new ConcurrentHashMap<String, Permission>();

    /** Data folders go under the server's run folder, in plugins/<name>. */
    public CraftPluginManager(Server server) {
        this.loader = new JavaPluginLoader(server, new File(((CraftServer) server).getRunDirectory(), "plugins"));
        // Handler lists are static: a new server starts without an earlier server's handlers.
        HandlerList.unregisterAll();
    }

    /** Loads a plug-in jar or class folder (its plugin.yml names the main class) and calls its onLoad. */
    public Plugin loadPlugin(File file) {
        JavaPlugin plugin = loader.loadPlugin(file);
        if (getPlugin(plugin.getName()) != null) {
            throw new IllegalArgumentException("A plug-in named " + plugin.getName() + " is already loaded");
        }
        plugins.add(plugin);
        try {
            plugin.onLoad();
        } catch (Throwable t) {
            System.err.println("Error initializing " + plugin.getName());
            t.printStackTrace();
        }
        return plugin;
    }

    /** Enables the plug-ins in load order; one whose depend list names a plug-in not enabled stays off. */
    public void enablePlugins() {
        // Plug-ins go in load order here, unlike Bukkit, which sorts them by depend and softdepend
        // when loading, so a dependency named later still comes first.
        for (Plugin plugin : plugins) {
            boolean ready = true;
            for (String depend : plugin.getDescription().getDepend()) {
                if (!isPluginEnabled(depend)) {
                    System.err.println("Could not enable " + plugin.getName() + ": it needs " + depend);
                    ready = false;
                }
            }
            if (ready) {
                enablePlugin(plugin);
            }
        }
    }

    /** Disables the plug-ins in reverse load order. */
    public void disablePlugins() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            disablePlugin(plugins.get(i));
        }
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        loader.enablePlugin((JavaPlugin) plugin);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        loader.disablePlugin((JavaPlugin) plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /**
     * Runs the handlers by priority, LOWEST to MONITOR. Sync events are fired one at a time; async
     * ones (fired off the main thread) are not held up by them.
     */
    @Override
    public void callEvent(Event event) {
        // An async event fired on the main thread or during a sync event is not refused here,
        // unlike Bukkit, which throws IllegalStateException.
        if (event.isAsynchronous()) {
            fire(event);
        } else {
            synchronized (this) {
                fire(event);
            }
        }
    }

    private void fire(Event event) {
        for (RegisteredListener handler : event.getHandlers().getRegisteredListeners()) {
            if (handler.getPlugin().isEnabled()) {
                handler.callEvent(event);
            }
        }
    }

    /**
     * Registers each @EventHandler method (one event parameter) in the handler list of its event
     * type, which is the one its class or nearest superclass declares with getHandlerList().
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Gathered in a hash set as Bukkit does, so handlers of equal priority run in Bukkit's order.
        Method[] publicMethods = listener.getClass().getMethods();
        Set<Method> methods = new HashSet<Method>(publicMethods.length, Float.MAX_VALUE);
        for (Method method : publicMethods) {
            methods.add(method);
        }
        for (Method method : listener.getClass().getDeclaredMethods()) {
            methods.add(method);
        }
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            HandlerList handlers = parameters.length == 1 ? handlerListOf(parameters[0]) : null;
            if (handlers == null) {
                System.err.println(plugin.getName() + " has an invalid event handler: " + method);
                continue;
            }
            method.setAccessible(true);
            handlers.register(new RegisteredListener(listener, method, annotation.priority(), plugin,
                    annotation.ignoreCancelled()));
        }
    }

    private static HandlerList handlerListOf(Class<?> type) {
        for (Class<?> c = type; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ENGLISH));
    }

    /** A node that is already registered keeps its first registration. */
    @Override
    public void addPermission(Permission perm) {
        // A duplicate is ignored here, unlike Bukkit's addPermission, which throws
        // IllegalArgumentException.
        permissions.putIfAbsent(perm.getName().toLowerCase(Locale.ENGLISH), perm);
    }
}
