// Stand-in for the Bukkit 1.12 API: the installed plug-ins and their event handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A class here, while Bukkit's PluginManager is an interface.
 */
public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
    private final List<Object[]> handlers = new ArrayList<Object[]>();

    public void addPlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<JavaPlugin>(plugins.values());
    }

    public void enablePlugin(JavaPlugin plugin) {
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException e) {
            System.err.println("Error occurred while enabling " + plugin.getName());
            e.printStackTrace();
            disablePlugin(plugin);
        }
    }

    /**
     * Only drops the plug-in's event handlers; unlike Bukkit, its scheduled tasks and services
     * stay registered.
     */
    public synchronized void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
        }
        for (int i = 0; i < handlers.size(); i++) {
            if (handlers.get(i)[0] == plugin) {
                handlers.remove(i--);
            }
        }
    }

    /** Each public method marked @EventHandler receives the events of its parameter's type. */
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        // Takes public methods here and skips Bukkit's checks that the plug-in is enabled and that
        // the parameter is an Event.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
                handlers.add(new Object[] {plugin, listener, method});
            }
        }
    }

    public void callEvent(Event event) {
        List<Object[]> current;
        synchronized (this) {
            current = new ArrayList<Object[]>(handlers);
        }
        for (Object[] handler : current) {
            Method method = (Method) handler[2];
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(handler[1], event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + ((Plugin) handler[0]).getName());
                    e.printStackTrace();
                }
            }
        }
    }
}
