/*
 * Checks a load-and-store round trip through the options controller. The stored sync source,
 * control sources and command mapping are loaded, the preferences are cleared, and applyChanges
 * must write the same three values back.
 */
package org.valnefen.chordmaestroapi.option;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.util.prefs.Preferences;

import org.junit.Test;
import org.openide.util.NbPreferences;

public class MidiConfigurationOptionsPanelControllerTest {

    @Test
    public void updateThenApplyKeepsTheStoredConfiguration() throws Exception {
        Preferences prefs = NbPreferences.forModule(MidiConfigurationProperties.class);
        String mapping = "org.valnefen.chordmaestroapi.Stop:0|144|64|127;org.valnefen.chordmaestroapi.Start:1|176|20|127";
        prefs.put(MidiConfigurationProperties.PROP_SYNC_SOURCE, "Test MIDI Port A");
        prefs.put(MidiConfigurationProperties.PROP_CONTROL_SOURCE, "Test MIDI Port A|Test MIDI Port B");
        prefs.put(MidiConfigurationProperties.PROP_MIDI_COMMAND_MAPPING, mapping);

        MidiConfigurationOptionsPanelController controller = new MidiConfigurationOptionsPanelController();
        EventQueue.invokeAndWait(() -> {
            // getComponent creates the panel and update then loads it, both on the event thread.
            controller.getComponent(null);
            controller.update();
        });
        prefs.clear();
        controller.applyChanges();
        // applyChanges posts its store to the event queue, so this empty task waits until the
        // store has run.
        EventQueue.invokeAndWait(() -> { });

        assertEquals("Test MIDI Port A", prefs.get(MidiConfigurationProperties.PROP_SYNC_SOURCE, null));
        assertEquals("Test MIDI Port A|Test MIDI Port B", prefs.get(MidiConfigurationProperties.PROP_CONTROL_SOURCE, null));
        assertEquals(mapping, prefs.get(MidiConfigurationProperties.PROP_MIDI_COMMAND_MAPPING, null));
    }
}
