/*
 * Checks that a GuiInteraction survives the round trip through its MIDI meta message, and that
 * fromMetaMessage rejects a meta message of another kind.
 */
package org.valnefen.chordmaestroapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.sound.midi.MetaMessage;

import org.junit.Test;

public class GuiInteractionTest {

    @Test
    public void commandAndParametersComeBackFromTheMetaMessage() throws Exception {
        GuiInteraction interaction = new GuiInteraction(GuiInteraction.PROP_SCROLL, new String[]{"1,2.5,3.5,0"});
        GuiInteraction back = GuiInteraction.fromMetaMessage(interaction.getMessage());
        assertEquals(GuiInteraction.PROP_SCROLL, back.getCommand());
        assertArrayEquals(new String[]{"1,2.5,3.5,0"}, back.getParameters());
    }

    @Test(expected = GuiInteraction.InvalidMessageException.class)
    public void otherMetaMessagesAreRefused() throws Exception {
        // Type 0x01 is the standard MIDI text meta event, which is not the form GuiInteraction
        // writes, so InvalidMessageException is expected.
        GuiInteraction.fromMetaMessage(new MetaMessage(0x01, new byte[]{'x'}, 1));
    }
}
