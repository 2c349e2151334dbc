// Stand-in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public abstract class PlayerEvent {
    public Player player;
    public String message;

    public final Player getPlayer() { return player; }
}
