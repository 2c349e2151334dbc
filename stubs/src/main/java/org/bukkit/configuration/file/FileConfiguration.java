// Stand-in, handing the work on to BungeeCord's configuration.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.List;

import net.md_5.bungee.config.*;

public class FileConfiguration {
    static final ConfigurationProvider YAML = ConfigurationProvider.getProvider(net.md_5.bungee.config.YamlConfiguration.class);
    Configuration values = new Configuration();

    public boolean getBoolean(String path) { return values.getBoolean(path); }
    public String getString(String path) { return values.getString(path); }
    public List<String> getStringList(String path) { return values.getStringList(path); }
    public void set(String path, Object value) { values.set(path, value); }
    public FileConfigurationOptions options() { return new FileConfigurationOptions(); }
    public void save(File file) throws IOException { YAML.save(values, file); }

    // Defaults are only added to be saved
    public void addDefault(String path, Object value) {
        // Bukkit keeps defaults in a separate section. Here a missing path gets the value itself,
        // so get and save both see it.
        if (!values.contains(path)) values.set(path, value);
    }
}
