// Stand-in for a Minecraft server, playing the console lines that README.md lists.
package standin;

import static java.lang.System.out;

import java.io.File;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;

import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.*;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements Server, PluginManager, ConsoleCommandSender {
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<Method, Listener> handlers = new HashMap<>();
    private final Map<String, Person> players = new HashMap<>();
    private final List<Person> online = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        var server = new ConsoleServer();
        for (var jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) server.enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, ConsoleServer.class.getClassLoader()));
        var in = new Scanner(System.in);
        for (String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop"); ) server.play(line);
        for (var plugin : server.plugins) plugin.onDisable();
    }

    public JavaPlugin enable(ClassLoader loader) throws Exception {
        Bukkit.setServer(this);
        Bukkit.onlinePlayers = online;
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        var plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
        plugin.name = (String) description.get("name");
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void play(String line) throws Exception {
        var words = line.split(" ");
        var player = players.computeIfAbsent(words[words.length > 1 ? 1 : 0], Person::new);
        switch (words[0]) {
            case "ping" -> fire(new ServerListPingEvent(InetAddress.getByName(words[1])));
            case "join" -> {
                var login = new PlayerLoginEvent();
                login.player = player;
                login.address = InetAddress.getByName(words[2]);
                if (fire(login).result != PlayerLoginEvent.Result.ALLOWED) {
                    out.println(player.name + " could not log in: " + login.message);
                    return;
                }
                online.add(player);
                var join = new PlayerJoinEvent();
                join.player = player;
                join.message = player.name + " joined the game";
                if (fire(join).message != null) out.println(join.message);
                player.playedBefore = true;
            }
            case "quit" -> player.kickPlayer(null);
            case "perm" -> player.permissions.add(words[2]);
            case "chat" -> command(player, line.split(" ", 3)[2].substring(1));
            case "switch", "swing" -> {
                for (int i = 0; i < Integer.parseInt(words[2]) && online.contains(player); i++) {
                    if (words.length > 3) Thread.sleep(Long.parseLong(words[3]));
                    var event = words[0].equals("switch") ? new PlayerItemHeldEvent() : new PlayerAnimationEvent();
                    event.player = player;
                    fire(event);
                }
            }
            case "place" -> {
                var place = line.split(" ", 4);
                var placing = new BlockPlaceEvent();
                placing.player = player;
                placing.block = new Block() {
                    public Material getType() { return Material.valueOf(place[2]); }
                    public boolean hasMetadata(String key) { return place.length > 3 && place[3].equals(key); }
                };
                if (fire(placing).cancelled) out.println("The placing was cancelled");
            }
            default -> command(this, line);
        }
    }

    // Each plugin checks the command name itself
    private void command(CommandSender sender, String text) {
        var words = text.split(" ");
        for (var plugin : plugins) plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private <T> T fire(T event) {
        // Handlers run in HashMap order, with no priorities and no skipping of cancelled events,
        // unlike Bukkit's ordered handler lists.
        handlers.forEach((method, listener) -> {
            try {
                if (method.getParameterTypes()[0].isInstance(event)) method.invoke(listener, event);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        return event;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods finds only public handlers. Bukkit also registers non-public ones declared on
        // the listener class.
        for (var method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.put(method, listener);
        }
    }

    public ConsoleCommandSender getConsoleSender() { return this; }
    public PluginManager getPluginManager() { return this; }
    public void sendMessage(String message) { out.println(message); }
    public boolean hasPermission(String name) { return true; }

    private class Person implements Player {
        final String name;
        final List<String> permissions = new ArrayList<>();
        boolean playedBefore;

        Person(String name) { this.name = name; }
        public String getName() { return name; }
        public void sendMessage(String message) { out.println("[to " + name + "] " + message); }
        public boolean hasPermission(String name) { return permissions.contains(name); }
        /**
         * Prints the change instead of hiding anything from a client as Bukkit does.
         */
        public void hidePlayer(Player player) { out.println(name + " no longer sees " + player.getName()); }
        public void showPlayer(Player player) { out.println(name + " sees " + player.getName()); }
        public boolean hasPlayedBefore() { return playedBefore; }

        // Quits when there is no message
        public void kickPlayer(String message) {
            if (!online.remove(this)) return;
            if (message != null) out.println(name + " was kicked: " + message);
            var quit = new PlayerQuitEvent();
            quit.player = this;
            quit.message = name + " left the game";
            if (fire(quit).message != null) out.println(quit.message);
        }
    }
}
