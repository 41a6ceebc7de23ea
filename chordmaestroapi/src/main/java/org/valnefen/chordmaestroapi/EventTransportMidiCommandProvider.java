/*
 * Exposes five named transport commands to MIDI command handling: record, stop, play, clear
 * recorded events and ignore recorded events. Each command is carried out by calling the matching
 * method on the shared EventTransportControlAction. The @ServiceProvider annotation registers this
 * class in the NetBeans global Lookup as a MidiCommandProvider, so it is found through that lookup
 * rather than built directly. Callers read the names from getMidiCommands and pass one back to
 * executeMidiCommand.
 */
package org.valnefen.chordmaestroapi;

import org.valnefen.chordmaestroapi.action.EventTransportControlAction;
import org.valnefen.chordmaestroapi.services.MidiCommandProvider;
import org.openide.awt.Actions;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = MidiCommandProvider.class)
public class EventTransportMidiCommandProvider implements MidiCommandProvider {

    private final static String RECORD_ACTION = "org.valnefen.chordmaestroapi.RecordEvents";
    private final static String STOP_ACTION = "org.valnefen.chordmaestroapi.Stop";
    private final static String PLAY_ACTION = "org.valnefen.chordmaestroapi.Start";
    private final static String CLEAR_RECORDED_EVENTS = "org.valnefen.chordmaestroapi.ClearEvents";
    private final static String IGNORE_RECORDED_EVENTS = "org.valnefen.chordmaestroapi.IgnoreRecordedEvents";

    private final static String RECORD_ACTION_DESC = "Record Navigation Events";
    private final static String STOP_ACTION_DESC = "Stop Playback";
    private final static String PLAY_ACTION_DESC = "Start Playback";
    private final static String CLEAR_RECORDED_EVENTS_DESC = "Clear Recorded Events";
    private final static String IGNORE_RECORDED_EVENTS_DESC = "Disable Recorded Events";

    /**
     * Each descriptor pairs the command name that executeMidiCommand switches on with a readable
     * description; callers receive this same array, not a copy.
     */
    private final static MidiCommandDescriptor[] MIDI_ACTION_NAMES = new MidiCommandDescriptor[]{
        new MidiCommandDescriptor(RECORD_ACTION, RECORD_ACTION_DESC),
        new MidiCommandDescriptor(STOP_ACTION, STOP_ACTION_DESC),
        new MidiCommandDescriptor(PLAY_ACTION, PLAY_ACTION_DESC),
        new MidiCommandDescriptor(CLEAR_RECORDED_EVENTS, CLEAR_RECORDED_EVENTS_DESC),
        new MidiCommandDescriptor(IGNORE_RECORDED_EVENTS, IGNORE_RECORDED_EVENTS_DESC)
    };

    private EventTransportControlAction transportControlAction;

    public EventTransportMidiCommandProvider() {
    }

    @Override
    public MidiCommandDescriptor[] getMidiCommands() {
        return MIDI_ACTION_NAMES;
    }

    /**
     * Looked up lazily through Actions.forID under the View category and cached, so the action is
     * fetched on the first executed command and reused after that.
     */
    private EventTransportControlAction getTransportControlAction() {
        if (transportControlAction == null) {
            transportControlAction = (EventTransportControlAction) Actions
                    .forID("View",
                            "org.valnefen.chordmaestroapi.action.EventTransportControlAction");
        }
        return transportControlAction;
    }

    @Override
    public void executeMidiCommand(String actionName) {
        // Names not in the list fall through without effect; a null name makes the string switch
        // throw NullPointerException.
        switch (actionName) {
            case RECORD_ACTION:
                getTransportControlAction().doRecord();
                break;
            case PLAY_ACTION:
                getTransportControlAction().doPlay();
                break;
            case STOP_ACTION:
                getTransportControlAction().doStop();
                break;
            case CLEAR_RECORDED_EVENTS:
                getTransportControlAction().doClearEvents();
                break;
            case IGNORE_RECORDED_EVENTS:
                getTransportControlAction().doIgnoreRecordedEvents();
                break;
        }
    }

}
