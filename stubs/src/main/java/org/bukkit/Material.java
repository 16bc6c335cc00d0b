// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit;

public enum Material {
    AIR, REDSTONE_BLOCK, BARRIER, FILLED_MAP, COMPARATOR, LIME_WOOL, YELLOW_WOOL, RED_WOOL, GRAY_WOOL,
    REDSTONE_LAMP, CLOCK, BOOK
}
