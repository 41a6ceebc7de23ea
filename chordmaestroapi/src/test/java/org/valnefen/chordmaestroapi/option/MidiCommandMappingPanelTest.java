/*
 * Builds a MidiCommandMappingPanel over a source list holding both test ports, adds one command,
 * and clicks each toggle button with both ports selected. PORT_B's transmitter count shows whether
 * the panel is listening there.
 */
package org.valnefen.chordmaestroapi.option;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.EventQueue;

import javax.sound.midi.ShortMessage;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JToggleButton;

import org.junit.Test;
import org.valnefen.chordmaestroapi.MidiDeviceWrapper;
import org.valnefen.chordmaestroapi.TestMidiDeviceProvider;
import org.valnefen.chordmaestroapi.services.MidiCommandProvider.MidiCommandDescriptor;

public class MidiCommandMappingPanelTest {

    @Test
    public void aMessageFromOneListenedDeviceStopsListeningOnAll() throws Exception {
        DefaultListModel<MidiDeviceWrapper> sources = new DefaultListModel<>();
        sources.addElement(new MidiDeviceWrapper(TestMidiDeviceProvider.PORT_A));
        sources.addElement(new MidiDeviceWrapper(TestMidiDeviceProvider.PORT_B));
        JList<MidiDeviceWrapper> sourceList = new JList<>(sources);
        // Counted first because PORT_B is static, so transmitters left by other tests still count.
        int transmittersOfB = TestMidiDeviceProvider.PORT_B.getTransmitters().size();
        EventQueue.invokeAndWait(() -> {
            MidiCommandMappingPanel panel = new MidiCommandMappingPanel(sourceList, new MidiConfigurationOptionsPanelController());
            panel.addMidiAction(new MidiCommandDescriptor("org.valnefen.chordmaestroapi.Stop", "Stop"));
            sourceList.setSelectionInterval(0, 1);
            for (Component component : panel.getComponents()) {
                if (component instanceof JToggleButton) {
                    ((JToggleButton) component).doClick();
                }
            }
        });
        // The click is expected to take one new transmitter from PORT_B to listen on.
        assertEquals(transmittersOfB + 1, TestMidiDeviceProvider.PORT_B.getTransmitters().size());

        // A message on PORT_A alone must also end listening on PORT_B by closing its transmitter,
        // so the count drops back.
        TestMidiDeviceProvider.PORT_A.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 127));
        EventQueue.invokeAndWait(() -> { });
        assertEquals(transmittersOfB, TestMidiDeviceProvider.PORT_B.getTransmitters().size());
    }
}
