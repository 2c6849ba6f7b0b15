/*
 * Bootstraps a Bukkit private-messaging plugin and keeps its shared state in static fields that
 * other classes read directly or through the static getters. onEnable loads the config and
 * language files, picks an optional vanish hook and Vault permissions, then chooses a storage
 * backend and sound settings. Only after that does it register listeners and command executors,
 * and a storage failure disables the plugin before those later steps run. reloadPlugin re-reads
 * the files in place, onDisable closes the storage pool, and checkVersion lets callers pick sound
 * and material names that match the running server.
 */
package com.calrorel.privatemessages;

import com.calrorel.privatemessages.sound.SoundPlayer;
import com.calrorel.privatemessages.storage.Storage;
import com.calrorel.privatemessages.storage.Storage_MySQL;
import com.calrorel.privatemessages.storage.Storage_SQLite;
import com.calrorel.privatemessages.vanish.Vanish;
import com.calrorel.privatemessages.vanish.Vanish_Essentials;
import com.calrorel.privatemessages.vanish.Vanish_NoPacket;
import com.calrorel.privatemessages.vanish.Vanish_SuperVanish;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PrivateMessages extends JavaPlugin implements Listener {

    public static Logger log;
    public static ConfigManager config, ignored, offlinemessages, sounds, preferences, lang, messageshistory;
    public static VaultHook vault = null;
    public static VaultHook perms = null;
    public static String sound;
    public static Vanish vanish = null;
    /**
     * volatile, so a thread other than the one running onDisable sees the reset to null;
     * getStorage hands out whatever is stored here, including null after disable.
     */
    public static volatile Storage storage = null;
    public static SoundPlayer soundplayer = null;
    public static float vol;
    public static float pitch;
    public static boolean defaultsound;
    /**
     * True only when Vault is installed and its permission hook sets up; when Vault is not
     * installed at all, the block below is skipped and this keeps Java's default false.
     */
    public static boolean permissions;
    public static String dateformat;
    public static InventoriesHolder invholder;
    public static String prefix = "[PrivateMessages] ";

    @Override
    public void onEnable() {

        // STARTUP LOGIC:

                //Load config file:
                PrivateMessages.config = new ConfigManager(this, "config.yml");
                // The config must be loaded before setupStorage and the date-format read at the
                // end, since both query it.
                PrivateMessages.config.getConfig();
                PrivateMessages.config.saveDefaultConfig();

                //Load lang file:
                PrivateMessages.lang = new ConfigManager(this, "lang.yml");
                PrivateMessages.lang.getConfig();
                PrivateMessages.lang.saveDefaultConfig();

                //Get logger:
                PrivateMessages.log = this.getLogger();

                //Register events:
                Bukkit.getPluginManager().registerEvents(this, this);

                //Setup Vanish (Super Vanish, Vanish No Packet, Essentials):
                if (!setupVanish()) {
                    PrivateMessages.sendNotice("Vanish plugin not found! Vanish support disabled.");
                }
                else {
                    // Runs only when a hook was found, so vanish is non-null here, and the cast
                    // requires the chosen hook to also implement Listener.
                    getServer().getPluginManager().registerEvents((Listener) vanish, this);
                }

                //Setup Vault:
                if (getServer().getPluginManager().getPlugin("Vault") != null) {
                    PrivateMessages.perms = new VaultHook();
                    if (!perms.setupPermissions()) {
                        PrivateMessages.permissions = false;
                        PrivateMessages.sendNotice("Vault dependency not found! Permissions support disabled.");
                    } else {
                        PrivateMessages.sendInfo("Vault dependency found! Permissions support enabled.");
                        PrivateMessages.permissions = true;
                    }
                }

                //Setup storage (SQLite, MySQL):
                if (!setupStorage()) {
                    PrivateMessages.sendWarning("Failed to setup storage! Disabling plugin.");
                    getServer().getPluginManager().disablePlugin(this);
                    return;
                }

                //Register listeners:
                getServer().getPluginManager().registerEvents(new CommandListener(this), this);
                registerCommands();
                getServer().getPluginManager().registerEvents(new PlayerJoinEventListener(this), this);
                getServer().getPluginManager().registerEvents(new InventoryClickListener(this), this);

                //Setup inventories for gui:
                PrivateMessages.invholder = new InventoriesHolder(this);

                //Load messages date format:
                PrivateMessages.dateformat = PrivateMessages.config.getConfig().getString("MessagesHistory.DateFormat");
            }

        @Override
        public void onDisable() {
                // The null check covers a disable where setupStorage never ran or where storage
                // was already cleared.
                if (storage != null) {
                    storage.closePool();
                    storage = null;
                }
                PrivateMessages.sendInfo("Disabling plugin. Thanks for using!");
            }

             /**
              * Checks a fixed priority of SuperVanish, then VanishNoPacket, then Essentials, and
              * keeps only the first one installed; with none, vanish stays null and false is
              * returned.
              */
             private boolean setupVanish() {
                  if (getServer().getPluginManager().getPlugin("SuperVanish") != null) {
                    vanish = new Vanish_SuperVanish(this);
                    PrivateMessages.sendInfo("SuperVanish found. Vanish support enabled.");
                    return true;
                  }
                  else if (getServer().getPluginManager().getPlugin("VanishNoPacket") != null) {
                    vanish = new Vanish_NoPacket(this);
                    PrivateMessages.sendInfo("VanishNoPacket found. Vanish support enabled.");
                    return true;
                  }
                  else if (getServer().getPluginManager().getPlugin("Essentials") != null) {
                    vanish = new Vanish_Essentials(this);
                    PrivateMessages.sendInfo("Essentials found. Vanish support enabled.");
                    return true;
                  }

                    PrivateMessages.sendNotice("None of supported vanish plugins found. Vanish support disabled.");
                    return false;
            }


               public static Vanish getVanish() {
               return vanish;
               }

          /**
           * Picks the backend from Storage.type case-insensitively: "mysql" selects MySQL, while
           * "sqlite" and any other value give SQLite. It then picks the sounds file for the server
           * version and caches the sound settings, and a false result makes onEnable disable the
           * plugin.
           */
          public boolean setupStorage() {
                    if(PrivateMessages.config.getConfig().getString("Storage.type").equalsIgnoreCase("sqlite")) {
                      storage = new Storage_SQLite(this);
                    }
                    else if(PrivateMessages.config.getConfig().getString("Storage.type").equalsIgnoreCase("mysql")) {
                      storage = new Storage_MySQL();
                    } else {
                      storage = new Storage_SQLite(this);
                    }

                    if (storage != null) {
                        soundplayer = new SoundPlayer();

                        // Servers 1.7 and 1.8 use the older sound names
                        String version = checkVersion();
                        // For example v1_8_R3 loads sounds1_7.yml and v1_12_R1 loads sounds.yml; a
                        // null version matches none of these and also gets sounds.yml.
                        if("v1_7_R4".equals(version) || "v1_7_R3".equals(version) || "v1_7_R2".equals(version) || "v1_7_R1".equals(version) || "v1_8_R1".equals(version) || "v1_8_R2".equals(version) || "v1_8_R3".equals(version)) {
                            sounds = new ConfigManager(this, "sounds1_7.yml");
                        } else {
                            sounds = new ConfigManager(this, "sounds.yml");
                        }
                        if (soundplayer != null && sounds != null) {
                            sounds.getConfig();
                            sounds.saveDefaultConfig();
                            sound = this.getConfig().getString("Sound.SoundName");
                            vol = (float) this.getConfig().getDouble("Sound.Volume");
                            // Pitch is stored as text and parsed, so a non-numeric value throws
                            // NumberFormatException out of setup.
                            pitch = Float.parseFloat(this.getConfig().getString("Sound.Pitch"));
                            defaultsound = this.getConfig().getBoolean("Sound.defaultenabled");
                            return true;
                        }

                        return false;
                    }
                    return false;
            }

        public static String checkVersion() {
            //NMS version (ex. v1_8_R1)
            try {
            // Takes the fourth dot-separated segment of the server class's package, so
            // org.bukkit.craftbukkit.v1_8_R3 gives v1_8_R3. split takes a regex where a bare dot
            // matches any character, which is why dots become commas first. A package with fewer
            // than four segments yields null, and null matches none of the version strings
            // compared in this code, so callers take their else branch.
            return Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
            } catch (ArrayIndexOutOfBoundsException whatVersionAreYouUsingException) {
                return null;
            }
        }

        public static SoundPlayer getSound() {
            return soundplayer;
        }

        public static Storage getStorage() {
            return storage;
        }

         /**
          * Each name must be declared in plugin.yml, because getCommand returns null for an
          * unknown command and the chained call would then throw; only msg gets tab completion.
          */
         public void registerCommands() {
              getCommand("msg").setExecutor(new CommandListener(this));
              getCommand("omsg").setExecutor(new CommandListener(this));
              getCommand("msg").setTabCompleter(new MyTabCompleter());
              getCommand("reply").setExecutor(new CommandListener(this));
              getCommand("privatemessages").setExecutor(new CommandListener(this));
              getCommand("ignore").setExecutor(new CommandListener(this));
              getCommand("ignored").setExecutor(new CommandListener(this));
              getCommand("pmread").setExecutor(new CommandListener(this));
              getCommand("pmclear").setExecutor(new CommandListener(this));
              getCommand("pmsound").setExecutor(new CommandListener(this));
              getCommand("pmhistory").setExecutor(new CommandListener(this));
              getCommand("pmspy").setExecutor(new CommandListener(this));
          }

          /**
           * Refreshes the YAML files plus the cached sound settings and date format from
           * PrivateMessages.config. The storage backend, the vanish hook and the choice between
           * sounds.yml and sounds1_7.yml stay as they were picked at enable.
           */
          public static void reloadPlugin() {
               PrivateMessages.config.reloadConfig();
               if (PrivateMessages.ignored != null) {
                   PrivateMessages.ignored.reloadConfig();
               }
               if (PrivateMessages.offlinemessages != null) {
                   PrivateMessages.offlinemessages.reloadConfig();
               }
              // sounds and lang have no null check, so this assumes onEnable got through
              // setupStorage.
              PrivateMessages.sounds.reloadConfig();
              PrivateMessages.lang.reloadConfig();
              PrivateMessages.sound = PrivateMessages.config.getConfig().getString("Sound.SoundName");
              vol = (float) PrivateMessages.config.getConfig().getDouble("Sound.Volume");
              PrivateMessages.pitch = Float.parseFloat(PrivateMessages.config.getConfig().getString("Sound.Pitch"));
              PrivateMessages.defaultsound = PrivateMessages.config.getConfig().getBoolean("Sound.defaultenabled");
              PrivateMessages.dateformat = PrivateMessages.config.getConfig().getString("MessagesHistory.DateFormat");
          }

          /**
           * Prefixes the key, so getLang("SoundInvInfo") reads Messages.SoundInvInfo from
           * lang.yml.
           */
          public static String getLang(String message) {
              return PrivateMessages.lang.getConfig().getString("Messages." + message);
          }

          /**
           * The three send helpers print to standard output rather than through log, and differ
           * only in colour: info dark aqua, notice yellow, warning red.
           */
          public static void sendInfo(String message) {
              System.out.println(ChatColor.DARK_AQUA + PrivateMessages.prefix + message);
          }

          public static void sendNotice(String message) {
              System.out.println(ChatColor.YELLOW + PrivateMessages.prefix + message);
          }

          public static void sendWarning(String message) {
              System.out.println(ChatColor.RED + PrivateMessages.prefix + message);
          }

}
