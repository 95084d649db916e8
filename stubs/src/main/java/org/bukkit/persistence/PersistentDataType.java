// Stand-in for the Bukkit API (org.bukkit.persistence.PersistentDataType).
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
