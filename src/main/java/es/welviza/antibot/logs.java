/*
 * Wraps one YAML file as a Bukkit configuration. The constructor loads it through reload, callers
 * read and change values through getConfig, and save writes them back, printing any IOException
 * instead of throwing it.
 */
package es.welviza.antibot;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class logs {
    private final File file;
    private FileConfiguration config;

    public logs(File file) {
        this.file = file;
        reload();
    }

    public FileConfiguration getConfig() {
        return this.config;
    }

    public void save() {
        try {
            this.config.save(this.file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void reload() {
        // This replaces the whole object, so a config taken earlier from getConfig no longer
        // tracks the file.
        this.config = YamlConfiguration.loadConfiguration(this.file);
        this.config.options().copyDefaults(true);
    }
}
