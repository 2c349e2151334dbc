// Stand-in.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;

import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    public String name;
    private FileConfiguration config;

    public void onEnable() {}
    public void onDisable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    /**
     * Unlike Bukkit, no defaults are read from the jar's config.yml, so only the file on disk
     * counts.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(file()); }
    private File file() { return new File("plugins/" + name + "/config.yml"); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void saveDefaultConfig() {
        file().getParentFile().mkdirs();
        try {
            if (!file().exists()) Files.copy(getClass().getResourceAsStream("/config.yml"), file().toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(file());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
