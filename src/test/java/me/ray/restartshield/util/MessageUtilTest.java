/*
 * Checks both input forms that MessageUtil.parse reads, by the colour and decoration of the result
 * and by the plain text left once formatting is dropped.
 */
package me.ray.restartshield.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.junit.jupiter.api.Test;

class MessageUtilTest {

    private static String plain(Component component) {
        // Keeps only the text, so the assertion ignores styling.
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Test
    void readsMiniMessageTags() {
        Component component = MessageUtil.parse("<red>Restart in 5 minutes</red>");
        assertEquals("Restart in 5 minutes", plain(component));
        assertEquals(NamedTextColor.RED, component.color());
        // Red is written back as the legacy code §c.
        assertEquals("§cNo permission", MessageUtil.parseToLegacy("<red>No permission</red>"));
    }

    @Test
    void readsSectionCodes() {
        Component component = MessageUtil.parse("§c§lRestart Server");
        assertEquals("Restart Server", plain(component));
        assertEquals(NamedTextColor.RED, component.color());
        // §l makes the same component bold that §c colours.
        assertEquals(TextDecoration.State.TRUE, component.decoration(TextDecoration.BOLD));
    }
}
