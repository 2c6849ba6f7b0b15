// Stand-in for Essentials' API.
package net.ess3.api;

public interface IUser {
    boolean isVanished();

    String getName();

    void setVanished(boolean set);
}
