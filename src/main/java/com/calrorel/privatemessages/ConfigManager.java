package com.calrorel.privatemessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One YAML file of the plugin's data folder, with the copy packed in the jar as its defaults.
 */
public class ConfigManager {

    private JavaPlugin plugin;
    private String fileName;
    private File configFile;
    private FileConfiguration fileConfiguration;

    public ConfigManager(JavaPlugin plugin, String fileName) {
        this.plugin = plugin;
        this.fileName = fileName;
        this.configFile = new File(plugin.getDataFolder(), fileName);
    }

    public FileConfiguration getConfig() {
        if (fileConfiguration == null) {
            reloadConfig();
        }
        return fileConfiguration;
    }

    public void reloadConfig() {
        fileConfiguration = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = plugin.getResource(fileName);
        if (defaults != null) {
            fileConfiguration.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            PrivateMessages.sendWarning("Could not save " + configFile + ": " + e.getMessage());
        }
    }

    /**
     * Copies the jar's copy when the file is missing, and reads it from there on, so that a later
     * saveConfig keeps its keys.
     */
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            plugin.saveResource(fileName, false);
            reloadConfig();
        }
    }
}
