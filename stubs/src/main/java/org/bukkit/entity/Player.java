// Stand-in.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    String getName();
    void kickPlayer(String message);
    void hidePlayer(Player player);
    void showPlayer(Player player);
    boolean hasPlayedBefore();
}
