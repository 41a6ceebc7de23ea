/*
 * Runs the transport toolbar action against a real document window and the two test MIDI ports.
 * setUp finds the action by its registered id, builds its toolbar on the event thread, and takes
 * the DocumentViewState from a new ChordMaestroTopComponent. activate() puts that state into
 * TestGlobalContext, as happens when the window is active. Settings go into the module's
 * NbPreferences, and MIDI arrives through PORT_A or PORT_B; an empty invokeAndWait then lets
 * queued Swing work run before the asserts.
 */
package org.valnefen.chordmaestroapi.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.swing.AbstractButton;
import javax.swing.JToolBar;

import org.icepdf.ri.common.views.DocumentViewController;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openide.awt.Actions;
import org.openide.util.NbPreferences;
import org.valnefen.chordmaestroapi.ChordMaestroTopComponent;
import org.valnefen.chordmaestroapi.DocumentViewState;
import org.valnefen.chordmaestroapi.GuiInteraction;
import org.valnefen.chordmaestroapi.MidiCommandListener;
import org.valnefen.chordmaestroapi.TestGlobalContext;
import org.valnefen.chordmaestroapi.TestMidiDeviceProvider;
import org.valnefen.chordmaestroapi.option.MidiConfigurationProperties;

public class EventTransportControlActionTest {

    /**
     * Kept so that tearDown can undo the German locale that one test sets.
     */
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();
    private final Preferences prefs = NbPreferences.forModule(MidiConfigurationProperties.class);
    private EventTransportControlAction transport;
    private JToolBar toolbar;
    private DocumentViewState state;

    @Before
    public void setUp() throws Exception {
        transport = (EventTransportControlAction) Actions.forID("View", "org.valnefen.chordmaestroapi.action.EventTransportControlAction");
        EventQueue.invokeAndWait(() -> toolbar = (JToolBar) transport.getToolbarPresenter());
        state = new ChordMaestroTopComponent().getLookup().lookup(DocumentViewState.class);
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(DEFAULT_LOCALE);
        // Taking the state out again leaves the context without a document window for the next
        // test.
        EventQueue.invokeAndWait(() -> TestGlobalContext.CONTENT.remove(state));
    }

    private void activate() throws Exception {
        EventQueue.invokeAndWait(() -> TestGlobalContext.CONTENT.add(state));
    }

    private boolean transportButtonsEnabled(boolean enabled) {
        // reconnect button, time display, then clear, ignore, record, play and stop
        for (Component button : toolbar.getComponents()) {
            // Component 0 is not checked; requiring exactly 7 components also fails a toolbar with
            // a control missing or added.
            if (button instanceof AbstractButton && button != toolbar.getComponent(0) && button.isEnabled() != enabled) {
                return false;
            }
        }
        return toolbar.getComponentCount() == 7;
    }

    @Test
    public void buttonsFollowTheDocumentWindowInTheContext() throws Exception {
        activate();
        assertTrue(transportButtonsEnabled(true));
        EventQueue.invokeAndWait(() -> TestGlobalContext.CONTENT.remove(state));
        assertTrue(transportButtonsEnabled(false));
    }

    private void timeCode(int seconds) throws Exception {
        // Full-frame MTC SysEx: after F0 7F 7F 01 01 come hours 0 with rate bits 00, minutes 0,
        // the given seconds and frames 0, then F7.
        byte[] fullFrame = {(byte) 0xF0, 0x7F, 0x7F, 0x01, 0x01, 0, 0, (byte) seconds, 0, (byte) 0xF7};
        TestMidiDeviceProvider.PORT_A.send(new SysexMessage(fullFrame, fullFrame.length));
        EventQueue.invokeAndWait(() -> { });
    }

    @Test
    public void recordedViewChangesComeBackOnPlay() throws Exception {
        // a comma as the decimal separator must not change the recorded values
        Locale.setDefault(Locale.GERMANY);
        // PORT_A's device name becomes the sync source, and the time codes below are sent on
        // PORT_A.
        prefs.put(MidiConfigurationProperties.PROP_SYNC_SOURCE, "Test MIDI Port A");
        DocumentViewController view = state.getViewController().getDocumentViewController();
        String chart = new File(ChordMaestroTopComponent.class.getResource("chart.pdf").toURI()).getPath();
        EventQueue.invokeAndWait(() -> state.getViewController().openDocument(chart));
        activate();

        // Recording spans time codes 1 s and 2 s. The fit-mode change follows the 1 s code and the
        // zoom follows the 2 s code, and the zoom reached is kept for the final compare.
        EventQueue.invokeAndWait(transport::doRecord);
        timeCode(1);
        EventQueue.invokeAndWait(() -> view.setFitMode(DocumentViewController.PAGE_FIT_WINDOW_WIDTH));
        timeCode(2);
        EventQueue.invokeAndWait(() -> view.setZoomIn(null));
        float recordedZoom = view.getZoom();
        EventQueue.invokeAndWait(() -> {
            transport.doStop();
            // Resetting to actual size after stop means the later fit-mode assert can pass only
            // through replay.
            view.setFitMode(DocumentViewController.PAGE_FIT_ACTUAL_SIZE);
        });
        assertFalse(state.getEventQueue().isRecord());

        EventQueue.invokeAndWait(transport::doPlay);
        // Playback steps from 0 s through 1 s to 2 s, so each recorded change is reached in order
        // and checked after its own time code.
        timeCode(0);
        timeCode(1);
        assertEquals(DocumentViewController.PAGE_FIT_WINDOW_WIDTH, view.getFitMode());
        timeCode(2);
        assertEquals(recordedZoom, view.getZoom(), 0.0001f);
    }

    @Test
    public void mappedMessageOnAControlSourceRunsItsCommand() throws Exception {
        MidiCommandListener.getInstance();
        // The latch waits for the change events of the two writes below, which java.util.prefs may
        // deliver on its own thread, before the test continues.
        CountDownLatch stored = new CountDownLatch(2);
        PreferenceChangeListener storedListener = evt -> stored.countDown();
        prefs.addPreferenceChangeListener(storedListener);
        // The mapping fields 0|144|60|127 match the sends below: channel 0, NOTE_ON (144), note
        // 60, velocity 127. Note 61 serves as the non-matching message.
        prefs.put(MidiConfigurationProperties.PROP_MIDI_COMMAND_MAPPING, "org.valnefen.chordmaestroapi.ClearEvents:0|144|60|127");
        prefs.put(MidiConfigurationProperties.PROP_CONTROL_SOURCE, "Test MIDI Port B");
        assertTrue(stored.await(10, TimeUnit.SECONDS));
        prefs.removePreferenceChangeListener(storedListener);
        // One queued event gives ClearEvents something to remove, so isEmpty shows whether the
        // command ran.
        state.getEventQueue().addEvent(new MidiEvent(new GuiInteraction(GuiInteraction.PROP_FIT_MODE, new String[]{"1"}).getMessage(), 0));
        activate();

        TestMidiDeviceProvider.PORT_B.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 61, 127));
        EventQueue.invokeAndWait(() -> { });
        assertFalse(state.getEventQueue().isEmpty());
        TestMidiDeviceProvider.PORT_B.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 127));
        EventQueue.invokeAndWait(() -> { });
        assertTrue(state.getEventQueue().isEmpty());
    }
}
