/*
 * Guards logins and in-game actions against automated clients. A login is allowed only from an
 * address that has already pinged the server list, because each ping adds its address to the
 * allowed-ips list that the login handler checks. Held-item switches and arm swings are timed per
 * player name in six maps, and a player whose average gap is too short is kicked. Quitting clears
 * that player's entries. With first-join-kick on, new players are kicked and hidden, join and quit
 * messages are suppressed, and quitting shows the player again. Failed logins and timing kicks can
 * be recorded in logs.yml.
 */
package es.welviza.antibot;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main
        extends JavaPlugin
        implements Listener
{
    public logs logs;
    public static Main instance;

    /**
     * Timing state per player name, with one set of maps for item switches and one for swings. The
     * sum maps hold the nanoseconds between consecutive events, the count maps hold the events in
     * the current window, and the last maps hold the nanoTime of the last recorded event.
     */
    private final Map<String, Long> switchsum = new HashMap<>();

    private final Map<String, Long> hitssum = new HashMap<>();

    private final Map<String, Integer> switchcount = new HashMap<>();

    private final Map<String, Integer> hitscount = new HashMap<>();

    private final Map<String, Long> switchlast = new HashMap<>();

    private final Map<String, Long> hitslast = new HashMap<>();










    public void onEnable()
    {
        // Set before anything else, so getInstance is usable from here on.
        instance = this;
        // Writes the bundled config only if none exists yet, so the getConfig reads below find
        // values.
        saveDefaultConfig();
        Utils.checkOldVersion();
        Bukkit.getServer().getConsoleSender().sendMessage("[ZetaAntiBot] v1.0.1 by ExampleDev");
        Bukkit.getServer().getConsoleSender().sendMessage("[ZetaAntiBot] Config loaded!");
        // The logs wrapper is always created, but its defaults are copied and saved only when file
        // logging is on. Later handlers call it only under that same setting.
        this.logs = new logs(new File("plugins/ZetaAntiBot/logs.yml"));
        if (getConfig().getBoolean("config.logs-file")) {
            this.logs.getConfig().options().copyDefaults(true);
            this.logs.save();
        }
        // No handler below receives events until this registration.
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    public void onDisable() {
        Bukkit.getServer().getConsoleSender().sendMessage("[ZetaAntiBot] ZAB v1.0.1 disabled");
    }

    public static Main getInstance() {
        return instance;
    }

    /**
     * Only players can run the command. A bare /zab needs any of the help, wildcard or reload
     * permissions, while help and reload each need their own permission or the wildcard. Denials
     * and unknown subcommands return false.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
    {
        if ((sender instanceof Player)) {
            Player p = (Player)sender;
            if ((cmd.getName().equalsIgnoreCase("zab")) &&
                    (args.length == 0)) {
                if ((!sender.hasPermission("zab.help")) && (!sender.hasPermission("zab.*")) && (!sender.hasPermission("zab.reload"))) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.noperm")));
                    return false;
                }
                p.sendMessage("§8[§cZetaAntiBot§8] §eType §6/zab help §efor help.");
                return true;
            }

            if ((cmd.getName().equalsIgnoreCase("zab")) &&
                    (args.length == 1)) {
                if (args[0].equals("help")) {
                    if ((!sender.hasPermission("zab.help")) && (!sender.hasPermission("zab.*"))) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.noperm")));
                        return false;
                    }
                    p.sendMessage("§8[§cZetaAntiBot§8] §e/zab §6help §8| §7Help page");
                    p.sendMessage("§8[§cZetaAntiBot§8] §e/zab §6reload §8| §7Reload the plugin");
                    return true;
                }


                if (args[0].equals("reload")) {
                    if ((!sender.hasPermission("zab.reload")) && (!sender.hasPermission("zab.*"))) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.noperm")));
                        return false;
                    }
                    // Rereads config.yml from disk so edits to messages and allowed-ips take
                    // effect. The logs file is reloaded only if its wrapper exists.
                    reloadConfig();
                    if (this.logs != null) {
                        this.logs.reload();
                    }
                    sender.sendMessage("§8[§cZetaAntiBot§8] §aConfig reloaded correctly.");
                    return true;
                }

                p.sendMessage("§cInvalid usage. Type /zab help for help.");
                return false;
            }
        } else {
            sender.sendMessage("ERROR: This command is only executable for players");
        }

        return false;
    }

    // Addresses that pinged the server list are remembered as allowed to log in
    @EventHandler
    public void onRefresh(ServerListPingEvent e) {
        // The slash is stripped here exactly as in onLogin, so both handlers build the same key
        // for one address.
        String ip = e.getAddress().toString().replaceAll("/", "");
        List<String> allowed = getConfig().getStringList("options.allowed-ips");
        // A new address is written back with set and saved at once, while an address already
        // listed causes no write.
        if (!allowed.contains(ip)) {
            allowed.add(ip);
            getConfig().set("options.allowed-ips", allowed);
            saveConfig();
        }
    }

    @EventHandler
    public void onLogin(PlayerLoginEvent e) {
        String ip = e.getAddress().toString().replaceAll("/", "");
        List<String> allowed = getConfig().getStringList("options.allowed-ips");
        // An address that never pinged the server list gets a banned result and the configured
        // kick message, with & turned into the section-sign colour prefix.
        if (!allowed.contains(ip)) {
            e.setResult(PlayerLoginEvent.Result.KICK_BANNED);
            e.setKickMessage(getConfig().getString("messages.kick").replaceAll("&", "§"));
            if (getConfig().getBoolean("config.logs-file")) {
                // The entry is keyed by player name under logs, so repeated failures for one name
                // share a key.
                this.logs.getConfig().addDefault("logs." + e.getPlayer().getName(), "Bot failed to join the server [DC]");
                this.logs.save();
            }
        }
    }

    // Kicks players whose average interval over 200 item switches is below 50 microseconds
    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent e)
    {
        String name = e.getPlayer().getName();
        Long sum = this.switchsum.get(name);
        Long last = this.switchlast.get(name);
        Integer i = this.switchcount.get(name);
        if (i == null) i = 0;
        if (sum == null) sum = 0L;
        if (last == null) last = 0L;
        // A window closes on the event after the count reaches 201. The first event only records a
        // time and the next 200 each add one gap, so sum covers 200 gaps. For example, 200 gaps
        // totalling 8,000,000 ns average 40,000 ns, which is under the 50,000 ns limit, so the
        // player is kicked. Otherwise count and sum are cleared to start a new window.
        if (i > 200) {
            if ((sum != null) && (sum / 200L < 50000L)) {
                e.getPlayer().kickPlayer(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.packets")));
                if (getConfig().getBoolean("config.logs-file")) {
                    this.logs.getConfig().addDefault("logs." + e.getPlayer().getName(), "Player failed on send Packets [IHE]");
                    this.logs.save();
                }
            } else {
                // The last time is kept, so the first gap of the next window is measured from the
                // last event recorded in this one. The closing event itself adds no gap.
                this.switchcount.remove(name);
                this.switchsum.remove(name);
            }
        } else {
            // A last value of 0 means there is no earlier event for this name, so no gap is added.
            if (last != 0L) {
                this.switchsum.put(name, (sum + (System.nanoTime() - last)));
            }
            this.switchcount.put(name, i + 1);
            // The clock is read again here, so the stored time is slightly later than the one used
            // for the gap above.
            this.switchlast.put(name, System.nanoTime());
        }
    }

    @EventHandler
    public void onPlaceChest(BlockPlaceEvent e)
    {
        Player p = e.getPlayer();
        // Only a chest carrying this metadata key is blocked. The placement is cancelled as well
        // as the player being kicked.
        if ((e.getBlock().getType() == Material.CHEST) && (e.getBlock().hasMetadata("§6§lCOPY ME"))) {
            e.setCancelled(true);
            p.kickPlayer("Illegal block type CrashChest");
        }
    }

    // Same timing check as onItemHeld, applied to arm swings
    @EventHandler
    public void onAnimation(PlayerAnimationEvent e) {
        String name = e.getPlayer().getName();
        Long sum = this.hitssum.get(name);
        Long last = this.hitslast.get(name);
        Integer i = this.hitscount.get(name);
        if (i == null) i = 0;
        if (sum == null) sum = 0L;
        if (last == null) last = 0L;
        // Uses the same 200-gap window and 50,000 ns average as onItemHeld, but with its own maps,
        // so swings and switches are judged apart and logged with a different tag.
        if (i > 200) {
            if ((sum != null) && (sum / 200L < 50000L)) {
                e.getPlayer().kickPlayer(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.packets")));
                if (getConfig().getBoolean("config.logs-file")) {
                    this.logs.getConfig().addDefault("logs." + e.getPlayer().getName(), "Player failed on send Packets [AE]");
                    this.logs.save();
                }
            } else {
                this.hitscount.remove(name);
                this.hitssum.remove(name);
            }
        } else {
            if (last != 0L) {
                this.hitssum.put(name, (sum + (System.nanoTime() - last)));
            }
            this.hitscount.put(name, i + 1);
            this.hitslast.put(name, System.nanoTime());
        }
    }

    /**
     * Drops every timing entry for the name, so a rejoining player starts with empty windows and
     * the maps do not keep players who have left.
     */
    private void handleQuit(String name) {
        this.switchsum.remove(name);
        this.switchcount.remove(name);
        this.switchlast.remove(name);
        this.hitssum.remove(name);
        this.hitscount.remove(name);
        this.hitslast.remove(name);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        handleQuit(e.getPlayer().getName());
        // With first-join-kick on, the quit message is hidden and the leaving player is shown
        // again to everyone online. This undoes the hidePlayer calls made in onFirstJoin.
        if (getConfig().getBoolean("config.first-join-kick")) {
            e.setQuitMessage(null);
            for (Player all : Bukkit.getOnlinePlayers()) {
                all.showPlayer(p);
            }
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e)
    {
        // Only the join message is removed here. The kick for new players happens in onFirstJoin,
        // which handles the same event.
        if (getConfig().getBoolean("config.first-join-kick")) e.setJoinMessage(null);
    }

    @EventHandler
    public void onFirstJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Players who have not played before are kicked with the first-join message and hidden
        // from everyone online, and onQuit shows them again.
        if ((getConfig().getBoolean("config.first-join-kick")) &&
                (!p.hasPlayedBefore())) {
            p.kickPlayer(getConfig().getString("messages.first-join").replaceAll("&", "§"));
            for (Player all : Bukkit.getOnlinePlayers()) {
                all.hidePlayer(p);
            }
        }
    }
}
