/*
 * Drives the plugin through ConsoleServer and compares what it prints, and the files it writes,
 * with fixed text. JUnit builds a new MainTest for each test, so each test runs the constructor:
 * delete the saved files, capture standard output, then enable the plugin. Each test feeds console
 * lines through play, which returns only what those lines printed. The helper online first brings
 * Ann online, so a test starts from a logged-in player.
 */
package es.welviza.antibot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import standin.ConsoleServer;

class MainTest {
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private final ConsoleServer server = new ConsoleServer();

    MainTest() throws Exception {
        // With both files deleted, saveDefaultConfig copies the bundled config again and the log
        // starts empty, so no test sees what an earlier test wrote.
        new File("plugins/ZetaAntiBot/config.yml").delete();
        new File("plugins/ZetaAntiBot/logs.yml").delete();
        // Everything the server and plugin print lands in this buffer, and play reads it from
        // there.
        System.setOut(new PrintStream(console, true, "UTF-8"));
        // enable returns the instance that ConsoleServer created, so equality shows that Main
        // registered that same object as its static instance.
        assertEquals(server.enable(getClass().getClassLoader()), Main.getInstance());
    }

    // What the lines print, colour codes left out
    private String play(String... lines) throws Exception {
        console.reset();
        for (String line : lines) server.play(line);
        return console.toString("UTF-8").replaceAll("§.", "");
    }

    private String online(String... lines) throws Exception {
        // As login shows, a ping followed by a first join is kicked with Verified. The second join
        // from the same address is therefore the one that stays online, and play's reset keeps
        // this setup text out of the result.
        play("ping 127.0.0.2", "join Ann 127.0.0.2", "join Ann 127.0.0.2");
        return play(lines);
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
    }

    @Test
    void enable() throws Exception {
        // The written config must match the resource byte for byte, and the log file must hold
        // only an empty YAML map, which shows that enabling the plugin saves both.
        assertEquals(read("src/main/resources/config.yml") + "{}\n", read("plugins/ZetaAntiBot/config.yml") + read("plugins/ZetaAntiBot/logs.yml"));
    }

    @Test
    void help() throws Exception {
        // Trace: without permission Ann gets No permission. After perm zab.help she gets the two
        // help lines. The bare console line has no chat prefix, so it reaches the plugin as the
        // console, which is refused.
        assertEquals("[to Ann] No permission.\n[to Ann] [ZetaAntiBot] /zab help | Help page\n[to Ann] [ZetaAntiBot] /zab reload | Reload the plugin\n"
                + "ERROR: This command is only executable for players\n", play("chat Ann /zab help", "perm Ann zab.help", "chat Ann /zab help", "zab help"));
    }

    @Test
    void reload() throws Exception {
        // Changing the saved text before reload makes the effect visible: the next refused login
        // shows Refresh where the default said Ping.
        Files.write(Paths.get("plugins/ZetaAntiBot/config.yml"), read("plugins/ZetaAntiBot/config.yml").replace("Ping", "Refresh").getBytes("UTF-8"));
        assertEquals("[to Ann] [ZetaAntiBot] Config reloaded correctly.\nBot could not log in: Refresh the server list first.\n", play("perm Ann zab.*", "chat Ann /zab reload", "join Bot 127.0.0.9"));
    }

    @Test
    void login() throws Exception {
        // Bot joins from an address that never pinged, so it is refused and logged. Ann pinged
        // first, so her join reaches the Verified kick, which is not logged.
        assertEquals("Bot could not log in: Ping the server list first.\nAnn was kicked: Verified.\nlogs:\n  Bot: Bot failed to join the server [DC]\n",
                play("join Bot 127.0.0.9", "ping 127.0.0.2", "join Ann 127.0.0.2") + read("plugins/ZetaAntiBot/logs.yml"));
    }

    @Test
    void firstJoin() throws Exception {
        // The expected text has no joined or left line for Bob, so the plugin must clear both
        // messages. Only Ann's view of Bob is printed.
        assertEquals("Bob was kicked: Verified.\nAnn sees Bob\nAnn no longer sees Bob\nAnn sees Bob\n", online("join Bob 127.0.0.2", "join Bob 127.0.0.2", "quit Bob"));
    }

    // Two windows of 200 switches, the first perhaps slowed by a cold start
    @Test
    void tooFast() throws Exception {
        // The trailing 1 makes ConsoleServer sleep one millisecond before each of the 202
        // switches.
        assertEquals("Ann was kicked: Too fast.\nlogs:\n  Ann: Player failed on send Packets [IHE]\n", online("switch Ann 500", "join Ann 127.0.0.2", "switch Ann 202 1") + read("plugins/ZetaAntiBot/logs.yml"));
    }

    @Test
    void crashChest() throws Exception {
        // The first CHEST has no metadata and passes silently. For the second, the text after the
        // type becomes the only metadata key the block reports, which leads to the kick and the
        // cancelled placing.
        assertEquals("Ann was kicked: Illegal block type CrashChest\nThe placing was cancelled\n", online("place Ann CHEST", "place Ann CHEST §6§lCOPY ME"));
    }
}
