// Stand-in.
package org.bukkit;

import java.util.*;

import org.bukkit.entity.Player;

public final class Bukkit {
    private static Server server;
    public static Collection<? extends Player> onlinePlayers = List.of();

    public static Server getServer() { return server; }
    public static void setServer(Server server) { Bukkit.server = server; }
    /**
     * Bukkit asks the server for this; the stub reads a property.
     */
    public static String getVersion() { return System.getProperty("bukkit.version", "1.8.8"); }
    public static Collection<? extends Player> getOnlinePlayers() { return onlinePlayers; }
}
