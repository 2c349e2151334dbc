// Stand-in.
package org.bukkit.configuration.file;

import java.io.*;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // A read failure leaves the config empty without any message here, while Bukkit logs read
        // and parse errors when a file exists.
        try {
            config.values = YAML.load(file);
        } catch (IOException e) {
            // no file yet
        }
        return config;
    }
}
