// EssentialsX stand-in (net.ess3.api): an Essentials user, over its Bukkit player.
package net.ess3.api;

import org.bukkit.entity.Player;

public interface IUser {
    Player getBase();
}
