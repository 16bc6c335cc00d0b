// Stand-in for the Paper API: only what the plug-in, the stand-in server and the tests call.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP,
    BLOCK_NOTE_BLOCK_PLING,
    BLOCK_NOTE_BLOCK_BELL
}
