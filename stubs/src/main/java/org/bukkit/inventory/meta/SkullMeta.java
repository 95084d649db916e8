// Stand-in for the Bukkit API (org.bukkit.inventory.meta.SkullMeta): a head's owner profile.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private PlayerProfile ownerProfile;

    public PlayerProfile getOwnerProfile() {
        return ownerProfile;
    }

    public void setOwnerProfile(PlayerProfile profile) {
        ownerProfile = profile;
    }
}
