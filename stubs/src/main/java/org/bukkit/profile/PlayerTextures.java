// Stand-in for the Bukkit API (org.bukkit.profile.PlayerTextures): the skin URL of a profile.
package org.bukkit.profile;

import java.net.URL;

public class PlayerTextures {
    private URL skin;

    public boolean isEmpty() {
        return skin == null;
    }

    public void setSkin(URL skin) {
        this.skin = skin;
    }

    PlayerTextures copy() {
        PlayerTextures copy = new PlayerTextures();
        copy.skin = skin;
        return copy;
    }
}
