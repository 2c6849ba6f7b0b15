// Stand-in for Essentials' API: a user is about to vanish or reappear.
package net.ess3.api.events;

import net.ess3.api.IUser;

import org.bukkit.event.Event;

public class VanishStatusChangeEvent extends Event {
    private final IUser affected;

    public VanishStatusChangeEvent(IUser affected) {
        this.affected = affected;
    }

    public IUser getAffected() {
        return affected;
    }
}
