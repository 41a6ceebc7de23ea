/*
 * Toolbar toggle that starts playback of a document's MIDI event queue and keeps the button state,
 * MTC sync and listeners in step with it. A press with a context set and the queue idle may wire
 * the configured sync port to the document's MTC processor. It then registers this action for MIDI
 * events, MTC time and queue properties, and sets the queue playing. During playback,
 * GUI-interaction meta events are replayed against the document and MTC time moves the queue's
 * position. When play stops, the listeners are removed; a queue replaced mid-playback is taken
 * over and restarted.
 */
package org.valnefen.chordmaestroapi.action;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.valnefen.chordmaestroapi.DocumentViewState;
import org.valnefen.chordmaestroapi.GuiInteraction;
import org.valnefen.chordmaestroapi.MTCMessageProcessor;
import org.valnefen.chordmaestroapi.MidiEventQueue;
import org.valnefen.chordmaestroapi.option.MidiConfigurationPanel;
import org.valnefen.chordmaestroapi.option.MidiConfigurationProperties;
import org.openide.util.ImageUtilities;
import org.openide.util.NbPreferences;

public final class PlayAction extends AbstractAction implements MTCMessageProcessor.MTCMessageListener,PropertyChangeListener, PreferenceChangeListener {

    public static final String ICON = "org/valnefen/chordmaestroapi/icons/play.png";
    public static final String ICON24 = "org/valnefen/chordmaestroapi/icons/play24.png";
    
    public static Icon icon = new ImageIcon(ImageUtilities.loadImage(ICON));
    public static Icon icon24 = new ImageIcon(ImageUtilities.loadImage(ICON24));
    
    /**
     * Current document; setContext stops the outgoing document's playback before replacing it.
     */
    private DocumentViewState context;
    /**
     * Transmitter of the sync port, kept across presses and replaced only when it is missing or
     * syncPortChanged is set.
     */
    private Transmitter transmitter;
    /**
     * Built once, so the same instance can be added to and removed from whichever event queue is
     * current.
     */
    private final MidiEventQueue.MidiEventListener midiEventListener;
    /**
     * Set when the sync-source preference changes, so the next start takes a fresh transmitter
     * from the newly chosen port.
     */
    private boolean syncPortChanged=false;

    public PlayAction() {
        super(null, icon);
        putValue(SHORT_DESCRIPTION, Bundle.LBL_PlayAction());
        putValue(AbstractAction.SELECTED_KEY, false);
        this.midiEventListener = (MidiEvent message) -> {
            // Only meta messages of GuiInteraction.META_TYPE are treated as commands; other events
            // are ignored. A command that fails to decode or execute is logged and playback goes
            // on.
            if (message.getMessage() instanceof MetaMessage && ((MetaMessage) message.getMessage()).getType() == GuiInteraction.META_TYPE) {
                try {
                    GuiInteraction command = GuiInteraction.fromMetaMessage((MetaMessage) message.getMessage());
                    command.execute(context);
                } catch (Exception ex) {
                    Logger.getLogger(this.getClass()).error(String.format("Error processing MidiEvent: %1$s", message.toString()),ex);
                }

            }
        };
        // Registered for the life of the action, so a change of sync source can stop running
        // playback.
        NbPreferences.forModule(MidiConfigurationPanel.class).addPreferenceChangeListener(this);
    }

    public void setContext(DocumentViewState docViewState) {
        // Detaches from the previous document and stops its playback, so no queue keeps playing
        // for a document this action no longer controls.
        if (this.context != null) {
            this.context.removePropertyChangeListener(this);
            if (this.context.getEventQueue() != null && this.context.getEventQueue().isPlay()) {
                this.context.getEventQueue().stop();
            }
        }
        this.context = docViewState;
        if (this.context != null) {
            this.context.addPropertyChangeListener(this);
        }
    }
    
    @Override
    public void preferenceChange(PreferenceChangeEvent evt) {
        if (this.context !=null) {
            // Only the sync source matters: running playback is stopped because its transmitter
            // still comes from the old port, and the flag makes the next start reconnect.
            if (evt.getKey().equals(MidiConfigurationProperties.PROP_SYNC_SOURCE)) {
                this.syncPortChanged=true;
                if (this.context.getEventQueue().isPlay()) {
                    this.context.getEventQueue().stop();
                }
            }
        }
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (this.context != null) {
            // Play ended: unselect the button, unhook the MTC receiver from the transmitter
            // without closing it, and remove the listeners added in actionPerformed.
            if (evt.getPropertyName().equals(MidiEventQueue.PROP_PLAY) && evt.getNewValue().equals(Boolean.FALSE)) {
                this.putValue(AbstractAction.SELECTED_KEY, false);
                if (this.transmitter != null) {
                    this.transmitter.setReceiver(null);
                }
                this.context.getMtcMessageProcessor().removeListener(this);
                this.context.getEventQueue().removeMidiEventListener(midiEventListener);
                this.context.getEventQueue().removePropertyChangeListener(this);
            }
            // The document replaced its event queue. If the old queue was playing, listeners are
            // removed from it before stopping it, so its play-false event does not run the
            // teardown above. They are then added to the new queue and playback restarts; the MTC
            // listener stays registered.
            if (evt.getPropertyName().equals(DocumentViewState.PROP_EVENT_QUEUE) && evt.getOldValue() != null) {
                MidiEventQueue oldQueue = (MidiEventQueue)evt.getOldValue();
                if (oldQueue.isPlay()) {
                    oldQueue.removeMidiEventListener(midiEventListener);
                    oldQueue.removePropertyChangeListener(this);
                    oldQueue.stop();
                    this.context.getEventQueue().addMidiEventListener(midiEventListener);
                    this.context.getEventQueue().addPropertyChangeListener(this);
                    startPlayback();
                }
            }
        }
    }

    @Override
    public void midiTimeChanged(int hr, int min, int sec, int frame, long milliseconds) {
        // Each received time code sets the queue's current time in milliseconds, so the external
        // sync source drives the playback position.
        this.context.getEventQueue().setCurrentTime(milliseconds);
    }
    
    /**
     * Returns the MIDI port whose device name equals the stored sync-source preference, or null
     * when none is set, none matches or listing ports fails; with null, playback starts without
     * external sync.
     */
    private MidiDevice findSyncPort() {
        String syncSourceID = NbPreferences.forModule(MidiConfigurationPanel.class)
                .get(MidiConfigurationProperties.PROP_SYNC_SOURCE, null);

        if (syncSourceID != null) {
            try {
                for (MidiDevice next : this.context.getMidiProviderService().getMidiPorts()) {
                    if (next.getDeviceInfo().getName().equals(syncSourceID)) {
                        return next;
                    }
                }
                return null;
            } catch (Exception ex) {
                Logger.getLogger(this.getClass()).debug(ex);
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if (context != null && context.getMidiProviderService() != null && context.getViewController() != null) {
            try {
                // A press while the queue is already playing changes nothing here.
                if (!this.context.getEventQueue().isPlay()) {
                    MidiDevice syncPort = findSyncPort();
                    if (syncPort != null) {
                        if (!syncPort.isOpen()) {
                            syncPort.open();
                        }
                        if (this.transmitter == null|| this.syncPortChanged) {
                            if (this.transmitter != null) {
                                this.transmitter.close();
                            }
                            this.transmitter = syncPort.getTransmitter();
                            this.syncPortChanged=false;
                        }
                        // Each start installs a new receiver that forwards every sync-port message
                        // to the document's MTC processor; its close does nothing.
                        this.transmitter.setReceiver(new Receiver() {

                            @Override
                            public void send(MidiMessage message, long timeStamp) {
                                PlayAction.this.context.getMtcMessageProcessor()
                                        .processMessage(message);
                            }

                            @Override
                            public void close() {
                                // do nothing
                            }
                        });
                    }
                    // Listeners are registered before play begins, so the first events and the
                    // play-false notification are not missed.
                    this.context.getEventQueue().addMidiEventListener(midiEventListener);
                    this.context.getMtcMessageProcessor().addListener(this);
                    this.context.getEventQueue().addPropertyChangeListener(this);
                    startPlayback();
                }
            } catch (Exception ex) {
                Logger.getLogger(this.getClass()).debug(ex);
                // Any failure while opening the port or starting is logged and the queue is
                // stopped.
                this.context.getEventQueue().stop();
            }
        }
    }
    
    /**
     * Used both for a fresh start and for restarting on a replaced queue: sets the queue playing,
     * then marks the button selected.
     */
    private void startPlayback() {
        context.getEventQueue().setPlay(true);
        putValue(AbstractAction.SELECTED_KEY, true);
    }
}
