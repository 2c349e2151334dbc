// Stand-in.
package org.bukkit.event.server;

import java.net.InetAddress;

public record ServerListPingEvent(InetAddress address) {
    public InetAddress getAddress() { return address; }
}
