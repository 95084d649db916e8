// EssentialsX stand-in (net.ess3.api.events): fired when a user goes AFK (value true) or comes back (false).
package net.ess3.api.events;

import net.ess3.api.IUser;
import org.bukkit.event.Event;

public class AfkStatusChangeEvent extends Event {
    private final IUser affected;
    private final boolean value;

    public AfkStatusChangeEvent(IUser affected, boolean value) {
        this.affected = affected;
        this.value = value;
    }

    public IUser getAffected() {
        return affected;
    }

    public boolean getValue() {
        return value;
    }
}
