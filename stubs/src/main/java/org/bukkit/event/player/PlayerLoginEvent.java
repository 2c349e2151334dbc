// Stand-in.
package org.bukkit.event.player;

import java.net.InetAddress;

public class PlayerLoginEvent extends PlayerEvent {
    public InetAddress address;
    public Result result = Result.ALLOWED;

    public InetAddress getAddress() { return address; }
    public void setResult(Result result) { this.result = result; }
    public void setKickMessage(String message) { this.message = message; }

    /**
     * Bukkit also has the KICK_FULL, KICK_WHITELIST and KICK_OTHER results, which this stub lacks.
     */
    public enum Result { ALLOWED, KICK_BANNED }
}
