// Stand-in for the CraftBukkit 1.12 server (the plug-in reads the server version from this package's
// name). It loads one plug-in from its jar beside the stand-in plug-ins named on its command line, then
// plays each typed line of standard input as an action of a player or the console, and prints what
// each of them gets. Run: java -cp "stubs/target/stubs.jar:stubs/target/lib/*"
// org.bukkit.craftbukkit.v1_12_R1.CraftServer PLUGIN.jar [Vault] [SuperVanish|VanishNoPacket|Essentials]
package org.bukkit.craftbukkit.v1_12_R1;

import com.earth2me.essentials.Essentials;
import de.myzelyam.api.vanish.VanishAPI;
import de.myzelyam.supervanish.SuperVanish;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.Vault;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.kitteh.vanish.VanishManager;
import org.kitteh.vanish.VanishPlugin;
import org.kitteh.vanish.staticaccess.VanishNoPacket;
import org.kitteh.vanish.staticaccess.VanishNotLoadedException;

public class CraftServer implements Server {
    private final File directory;
    private final PrintStream out;
    private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private final Map<String, Player> players = Collections.synchronizedMap(new LinkedHashMap<String, Player>());
    private final Set<String> ops = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Set<String>> permissions = Collections.synchronizedMap(new HashMap<String, Set<String>>());
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[CONSOLE] " + ChatColor.stripColor(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    /** The server runs in directory (plug-ins' data under plugins/) and prints to out. */
    public CraftServer(File directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = System.out;
        // What plug-ins print themselves reaches the console without colour codes.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true) {
            @Override
            public void println(String text) {
                super.println(ChatColor.stripColor(text));
            }
        });
        CraftServer server = new CraftServer(new File("."), out);
        for (int i = 1; i < args.length; i++) {
            server.installStandIn(args[i]);
        }
        server.loadPlugin(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                server.handle(line);
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Installs and enables the stand-in for Vault, SuperVanish, VanishNoPacket or Essentials. */
    public void installStandIn(String name) {
        JavaPlugin plugin;
        if (name.equals("Vault")) {
            plugin = new Vault();
        } else if (name.equals("SuperVanish")) {
            plugin = new SuperVanish();
        } else if (name.equals("VanishNoPacket")) {
            plugin = new VanishPlugin();
        } else if (name.equals("Essentials")) {
            plugin = new Essentials();
        } else {
            throw new IllegalArgumentException("No stand-in plug-in named " + name);
        }
        plugin.init(this, name, new File(directory, "plugins/" + name), getClass().getClassLoader());
        pluginManager.addPlugin(plugin);
        pluginManager.enablePlugin(plugin);
    }

    /**
     * Loads a plug-in from its jar (or classes folder) as a server does: plugin.yml names the main
     * class and the commands, the data folder is plugins/NAME, then onEnable. Each plug-in gets a class
     * loader of its own that looks in the jar first.
     */
    public JavaPlugin loadPlugin(File jar) throws IOException {
        // Bukkit's own plug-in class loader asks the server's class path first and overrides only
        // findClass.
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    try {
                        return loaded != null ? loaded : findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }

            @Override
            public URL getResource(String name) {
                URL url = findResource(name);
                return url != null ? url : super.getResource(name);
            }
        };
        YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        String name = description.getString("name");
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot load the main class of " + name, e);
        }
        plugin.init(this, name, new File(directory, "plugins/" + name), loader);
        Object declared = description.get("commands");
        // Only the command names are read; the aliases, permission and usage in plugin.yml are
        // ignored, unlike Bukkit, which registers aliases too.
        if (declared instanceof Map) {
            for (Object command : ((Map<?, ?>) declared).keySet()) {
                commands.put(command.toString().toLowerCase(), new PluginCommand(command.toString(), plugin));
            }
        }
        pluginManager.addPlugin(plugin);
        // Each plug-in is enabled as soon as it loads, in the order main() installs them; Bukkit
        // loads every plug-in first, orders them by depend and softdepend, and only then enables
        // them.
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** Disables the plug-ins, the last installed first. */
    public void stop() {
        List<JavaPlugin> plugins = pluginManager.getPlugins();
        Collections.reverse(plugins);
        for (JavaPlugin plugin : plugins) {
            pluginManager.disablePlugin(plugin);
        }
    }

    /**
     * Plays one typed line, then runs the server's ticks until the threads the line started have ended
     * and no task waits (at most 10 seconds).
     */
    public void handle(String line) {
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        String[] words = line.trim().split(" +");
        String name = words.length > 1 ? words[1] : "";
        try {
            if (words[0].startsWith("/")) {
                dispatch(console, line.trim().substring(1));
            } else if (words.length > 1 && words[1].startsWith("/") && !words[0].equals("tab")) {
                Player player = onlinePlayer(words[0]);
                if (player != null) {
                    dispatch(player, line.substring(line.indexOf('/') + 1));
                }
            } else if (words[0].equals("join")) {
                join(name);
            } else if (words[0].equals("quit")) {
                Player player = players.remove(name.toLowerCase());
                if (player != null) {
                    player.setOnline(false);
                }
            } else if (words[0].equals("op")) {
                ops.add(name.toLowerCase());
            } else if (words[0].equals("perm") && words.length > 2) {
                permissionsOf(name).add(words[2]);
            } else if (words[0].equals("click") && words.length > 2) {
                click(name, Integer.parseInt(words[2]), words.length > 3 && words[3].equals("right"));
            } else if (words[0].equals("tab") && words.length > 2) {
                tab(name, line.substring(line.indexOf('/') + 1));
            } else if (words[0].equals("vanish") || words[0].equals("appear")) {
                setVanished(name, words[0].equals("vanish"));
            } else {
                print("Unknown line: " + line);
            }
        } catch (RuntimeException | VanishNotLoadedException e) {
            e.printStackTrace();
        }
        settle(before);
    }

    /** Threads first: one that schedules a task and ends between the two checks leaves it pending. */
    private void settle(Set<Thread> before) {
        long end = System.currentTimeMillis() + 10000;
        // The scheduler ticks only here, once per 50 ms, for at most 10 seconds (about 200 ticks)
        // after a line; a Bukkit server ticks 20 times a second without stopping.
        while (System.currentTimeMillis() < end && (startedSince(before) || scheduler.hasPendingTasks())) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            scheduler.tick();
        }
    }

    private static boolean startedSince(Set<Thread> before) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.isDaemon() && !before.contains(thread)) {
                return true;
            }
        }
        return false;
    }

    /** Runs a command line (without its slash) as Bukkit does: split on spaces, the first word names the command. */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null || !command.getPlugin().isEnabled() || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        // The returned flag is ignored and the command's permission is never tested; Bukkit checks
        // that permission first and sends the usage text when onCommand returns false.
        command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void join(String name) {
        if (getPlayerExact(name) == null) {
            Player player = new Player(this, name);
            players.put(name.toLowerCase(), player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        }
    }

    private void click(String name, int slot, boolean right) {
        Player player = onlinePlayer(name);
        if (player != null && player.getOpenInventory() == null) {
            print(name + " has no inventory open");
        } else if (player != null) {
            pluginManager.callEvent(new InventoryClickEvent(player, player.getOpenInventory(), slot, right ? ClickType.RIGHT : ClickType.LEFT));
        }
    }

    private void tab(String name, String commandLine) {
        Player player = onlinePlayer(name);
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        TabCompleter completer = command == null ? null : command.getTabCompleter();
        if (player != null) {
            List<String> completions = completer == null ? null : completer.onTabComplete(player, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            print("[" + name + "] completions: " + (completions == null ? "" : String.join(" ", completions)));
        }
    }

    private void setVanished(String name, boolean vanish) throws VanishNotLoadedException {
        Player player = onlinePlayer(name);
        if (player == null) {
            return;
        }
        if (pluginManager.getPlugin("SuperVanish") != null) {
            if (vanish) {
                VanishAPI.hidePlayer(player);
            } else {
                VanishAPI.showPlayer(player);
            }
        } else if (pluginManager.getPlugin("VanishNoPacket") != null) {
            VanishManager manager = VanishNoPacket.getManager();
            if (manager.isVanished(player) != vanish) {
                manager.toggleVanish(player);
            }
        } else if (pluginManager.getPlugin("Essentials") != null) {
            ((Essentials) pluginManager.getPlugin("Essentials")).getUser(player).setVanished(vanish);
        } else {
            print("No vanish plug-in is installed");
        }
    }

    private Player onlinePlayer(String name) {
        Player player = getPlayerExact(name);
        if (player == null) {
            print(name + " is not online");
        }
        return player;
    }

    /** Prints a line of the server's output and keeps it, line by line, for lines(). */
    public void print(String text) {
        synchronized (lines) {
            out.println(text);
            lines.addAll(Arrays.asList(text.split("\n")));
        }
    }

    /** Every line printed so far. */
    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<String>(lines);
        }
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    /** Granted nodes, and every node for an operator, as Bukkit's default for a node is op. */
    public boolean hasPermission(String name, String permission) {
        return isOp(name) || permissionsOf(name).contains(permission);
    }

    private Set<String> permissionsOf(String name) {
        synchronized (permissions) {
            if (!permissions.containsKey(name.toLowerCase())) {
                permissions.put(name.toLowerCase(), Collections.synchronizedSet(new HashSet<String>()));
            }
            return permissions.get(name.toLowerCase());
        }
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found == null) {
            for (Player player : getOnlinePlayers()) {
                boolean shorter = found == null || player.getName().length() < found.getName().length();
                if (player.getName().toLowerCase().startsWith(name.toLowerCase()) && shorter) {
                    found = player;
                }
            }
        }
        return found;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return new ArrayList<Player>(players.values());
        }
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped, whereas Bukkit's inventory reports it as its holder.
        return new Inventory(size, title);
    }
}
