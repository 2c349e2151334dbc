/*
 * Logs a block of severe warnings to the Minecraft logger when the server version string contains
 * 1.7, asking for 1.8 or later. It only warns and does not stop the plugin from loading.
 */
package es.welviza.antibot;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

public class Utils implements Listener {
    public static void checkOldVersion() {
        if (Bukkit.getVersion().contains("1.7")) {
            Logger log = Logger.getLogger("Minecraft");
            log.severe("[ZetaAntiBot] =====================================================");
            log.severe("[ZetaAntiBot] ZAB v1.0.1 is not compatible with Minecraft 1.7");
            log.severe("[ZetaAntiBot] Please downgrade to the version 1.8+");
            log.severe("[ZetaAntiBot]=====================================================");
        }
    }
}
