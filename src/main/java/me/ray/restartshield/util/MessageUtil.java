package me.ray.restartshield.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Turns message text into components. Text holding § colour codes, as the menus use, is read as
 * legacy text; anything else as MiniMessage tags, as the messages use.
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    public static Component parse(String text) {
        // One § anywhere makes the whole text legacy, so MiniMessage tags in the same string stay
        // literal text.
        if (text.indexOf(LegacyComponentSerializer.SECTION_CHAR) >= 0) {
            return LegacyComponentSerializer.legacySection().deserialize(text);
        }
        return MiniMessage.miniMessage().deserialize(text);
    }

    /**
     * Parses the text and writes it back with § colour codes, for APIs that take plain strings.
     */
    public static String parseToLegacy(String text) {
        // For example "<red>No permission</red>" gives "§cNo permission".
        return LegacyComponentSerializer.legacySection().serialize(parse(text));
    }
}
