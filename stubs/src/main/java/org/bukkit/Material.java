// Stand-in.
package org.bukkit;

public enum Material {
    /**
     * Only CHEST exists, so valueOf fails on other names.
     */
    CHEST
}
