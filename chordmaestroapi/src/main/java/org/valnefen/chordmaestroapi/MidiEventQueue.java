package org.valnefen.chordmaestroapi;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

import javax.sound.midi.MidiEvent;

/**
 * <p>A collection of properties and listeners associated with a queue
 * of 'MidiEvent' objects. Supports any number of MidiEventListener objects
 * which forward to playback the midi events within the queue. Additionally,
 * the ordered playback of midi events within this event queue object
 * is subject to the overall state of the queue (play, record, etc.)
 * and the current time value (CurrentTime). MidiEventListener objects shall
 * be notified of a Midi event immediately when the currentTime is reached.
 * Playback of events occurs when Play state is active and playback events
 * are enabled (activating Record state also activates Play state)</p>
 */
public class MidiEventQueue {
    
    /**
     * Specifies if this queue is currently in record mode
     */
    public static final String PROP_RECORD = "org.valnefen.chordmaestroapi.Record";
    
    /**
     * Specifies if this event queue is currently in play mode
     */
    public static final String PROP_PLAY = "org.valnefen.chordmaestroapi.Play";
    
    /**
     * Specifies if a MidiMessage was added, and if so, the MidiMessage being
     * added
     */
    public static final String PROP_MESSAGE_ADDED = "org.valnefen.chordmaestroapi.MessageAdded";
    
    /**
     * Specifies if a MidiMessage was removed
     */
    public static final String PROP_MESSAGE_REMOVED = "org.valnefen.chordmaestroapi.MessageRemoved";
    
    /**
     * Specifies if the event queue is cleared of any MidiMessages
     */
    public static final String PROP_QUEUE_CLEARED = "org.valnefen.chordmaestroapi.MessagesCleared";

    /**
     * Specifies the playback tempo to be used by the MidiEventQueue when
     * interacting with the Midi Message Processor object. The MPP object
     * may need to update members tracking the current playback tempo and
     * interact with listeners configured on the MPP object (Chord Timeline)
     * which needs to know the playback tempo to configure the number of
     * quarter notes and repeats for the item
     */
    public static final String PROP_PLAYBACK_TEMPO_CHANGED = "org.valnefen.chordmaestroapi.PlaybackTempoChanged";
    
    /**
     * Specifies if recorded events (MIDI events) shall be used in playback
     * of events. An example where you don't want to play recorded events
     * is the case where a master controller adjusts the current time of the
     * playback, software (chord maestro) pays attention to the master event
     * queue's current time. If this queue was also playing events, then you 
     * will have two systems fighting over the current time and a very 
     * unpredictable result...
     */
    public static final String PROP_RECORDED_EVENTS_ENABLED = "org.valnefen.chordmaestroapi.RecordedEventsEnabled";

    /**
     * Events are keyed by tick, and each list keeps its events in the order they were added. Keys
     * exist only while their list holds at least one event, because addEvent always adds to the
     * list it creates and removeEvent drops a key once its list empties.
     */
    private final TreeMap<Long, ArrayList<MidiEvent>> eventMap;
    private long currentTime;
    private boolean play;
    private final ArrayList<MidiEventListener> listeners;
    private boolean record;
    private final PropertyChangeSupport propChangeSupport;
    /**
     * Guards structural access to eventMap. Playback notifies listeners while this lock is held.
     */
    private final Object  lock = new Object();
    private int playbackTempo;
    private boolean playbackEventsEnabled;
    private double playbackSpeedScalingFactor;
    
    /**
     * Default constructor for the MidiEventQueue
     */
    public MidiEventQueue() {
        eventMap = new TreeMap<>();
        currentTime = 0;
        play = false;
        listeners = new ArrayList<>();
        record = false;
        propChangeSupport = new PropertyChangeSupport(this);
        // A new queue starts stopped at time 0 with playback enabled and unscaled speed. The tempo
        // starts at 0.
        playbackEventsEnabled = true;
        playbackSpeedScalingFactor = 1.0;
    }
    
    /**
     * Adds a property change listener to the queue
     * @param propChangeListener listener being added to the queue
     */
    public void addPropertyChangeListener(PropertyChangeListener propChangeListener) {
        propChangeSupport.addPropertyChangeListener(propChangeListener);
    }
    
    /**
     * Removes a specified property change listener from the queue
     * @param propChangeListener PropertyChangeListener object to be removed
     * from the queue
     */
    public void removePropertyChangeListener(PropertyChangeListener propChangeListener) {
        propChangeSupport.removePropertyChangeListener(propChangeListener);
    }
    
    /**
     * Adds a MidiEventListener to the set of listeners for this queue when
     * events are played
     * @param listener The listener being added
     */
    public void addMidiEventListener(MidiEventListener listener) {
        listeners.add(listener);
    }
    
    /**
     * Removes a MidiEventListener from the set of listeners notified by
     * this queue when events are played (Play mode)
     * @param listener The listener object being removed
     */
    public void removeMidiEventListener(MidiEventListener listener) {
        // Removes only the first occurrence of a listener that was added more than once.
        listeners.remove(listener);
    }
    
    /**
     * Notifies listeners of a MidiEvent
     * @param event The Midi event that will be forwarded to the listeners
     * for this event
     */
    public void notifyListeners(MidiEvent event) {
        // Listeners are called in the order they were added, on the caller's thread. A listener
        // added twice is called twice.
        for(MidiEventListener listener : listeners) {
            listener.midiEvent(event);
        }
    }
    
    /**
     * Sets the playback speed scaling factor used to scale the current time
     * set during playback. A value less than one can be used to
     * slow the rate of playback, and a value greater than one will speed the 
     * rate of playback. Defaults to value of 1.0. 
     * @param scaleFactor factor used to scale the current time set while
     * playing (and not recording).
     */
    public void setPlaybackSpeedScalingFactor(double scaleFactor) {
        playbackSpeedScalingFactor = scaleFactor;
    }
    
    /**
     * Retrieves the playback speed scaling factor needed to play events
     * @return The value of the speed scaling factor applied during playback
     * of events.
     */
    public double getPlaybackSpeedScalingFactor() {
        return playbackSpeedScalingFactor;
    }
    
    /**
     * Retrieve the Playback tempo used in play mode
     * @return The playback rate to be used when playback is initiated
     */
    public int getPlaybackTempo() {
        return playbackTempo;
    }
    
    /**
     * Sets the playback tempo used in play mode and notifies property change
     * listeners when the value changes
     * @param playbackTempo The playback tempo to be set
     */
    public void setPlaybackTempo(int playbackTempo) {
        // Fires only on an actual change, so setting the current tempo again sends no event.
        if(this.playbackTempo != playbackTempo) {
            int oldTempo = this.playbackTempo;
            this.playbackTempo = playbackTempo;
            propChangeSupport.firePropertyChange(PROP_PLAYBACK_TEMPO_CHANGED, oldTempo, playbackTempo);
        }
    }
    
    /**
     * Obtain the current state of the playbackEventsEnabled value
     * @return if recorded events are played back to the user
     */
    public boolean isPlaybackEventsEnabled() {
        return playbackEventsEnabled;
    }
    
    /**
     * Update property specifying if RecordedEvents shall be played back
     * @param playbackEventsEnabled value of playbackEventsEnabled to be set
     */
    public void setPlaybackEventsEnabled(boolean playbackEventsEnabled) {
        if(this.playbackEventsEnabled != playbackEventsEnabled) {
            boolean oldValue = this.playbackEventsEnabled;
            this.playbackEventsEnabled = playbackEventsEnabled;
            propChangeSupport.firePropertyChange(PROP_RECORDED_EVENTS_ENABLED, 
                    oldValue, 
                    playbackEventsEnabled);
        }
    }
    
    /**
     * Retrieves an indication of whether or not the queue is currently in 
     * record mode
     * @return True if this queue is currently in record mode (meaning that
     * play mode is also active), false otherwise.
     */
    public boolean isRecord() {
        return record;
    }
    
    /**
     * Specifies if this queue is to be placed in record mode, by default,
     * activating record mode for this event queue activates play mode
     * @param record if set to true, this queue is placed in record mode, and
     * play mode is also picked 
     */
    public void setRecord(boolean record) {
        // Fires PROP_RECORD before the play change. Turning record off also turns play off,
        // because setPlay receives the same value. The old value is !record because this branch
        // runs only on a change.
        if(record != this.record) {
            this.record = record;
            propChangeSupport.firePropertyChange( PROP_RECORD, !record, record);
            setPlay(record);
        }
    }
    
    /**
     * Allows for quick re-playing of events up to current time. The current
     * time is set to zero and then restored to replay all events from the
     * start of the queue up to the current time
     */
    public void replayToCurrentTime() {
        // currentTime is never negative, so the else branch handles exactly time 0.
        long cTime = getCurrentTime();
        if(cTime > 0) {
            // cTime is already scaled: replay to it without scaling it again
            double scaleFactor = playbackSpeedScalingFactor;
            // setCurrentTime scales its argument while playing and not recording, and cTime is
            // already scaled. With a factor of 2.0, a stored 200 would otherwise be replayed to
            // 400. The finally block restores the factor even if a listener throws.
            playbackSpeedScalingFactor = 1.0;
            try {
                // Moving back to 0 plays keys in [0, cTime) in descending order. Moving forward
                // again then plays (0, cTime] in ascending order. Both steps play only in play
                // mode with playback events enabled.
                setCurrentTime(0);
                setCurrentTime(cTime);
            } finally {
                playbackSpeedScalingFactor = scaleFactor;
            }
        } else {
            // There is no time change to make at 0, so the tick-0 events are sent directly. This
            // does not check play mode or playbackEventsEnabled.
            synchronized(lock) {
                playEventsAtTime(0L);
            }
        }
    }
    
    /**
     * Allows for quick rewind of current time back to zero, when this
     * is done in play mode, the play EVENTS (not playback) are 
     * proccessed, there isn't a 'catch-up' mechanism to synch all
     * notes that are being played when 'fast forwarding'
     */
    public void rewind() {
        setCurrentTime(0);
    }
    
    /**
     * Retrieves the current time within the queue for ordered event playback
     * when in play mode
     * @return the current time of the queue
     */
    public long getCurrentTime() {
        return currentTime;
    }
    
    /**
     * Forwards the events to the listeners of this queue
     * @param time time to of events to be played on the listeners
     */
    private void playEventsAtTime(Long time) {
        // An absent tick sends nothing.
        if(eventMap.containsKey(time)) {

            for(MidiEvent event : eventMap.get(time)) {
                notifyListeners(event);
            }

        }
    }
    
    /**
     * Sets the current time within the queue; in play mode with playback
     * events enabled, the events passed over between the old and new time
     * are played
     * @param currTime the new current time
     */
    public void setCurrentTime(long currTime) {
        // The time is only scaled when in play mode and not in record mode
        
        // using Double precision type to do the conversion and then
        // truncating the result to a long integer
        long scaledTime = (isPlay() && !isRecord()) ? 
                Double.valueOf(playbackSpeedScalingFactor * currTime).longValue() : 
                currTime;
        
        // A time equal to the current one, or a negative scaled time, is ignored, so currentTime
        // stays at 0 or above. The time is still updated when not playing; only the event playback
        // depends on play mode.
        if(currentTime != scaledTime && scaledTime >= 0) {
            long oldTime = currentTime;
            currentTime = scaledTime;
            if(isPlay() && isPlaybackEventsEnabled()) {
                // We are playing, and are allowed to playback... so we do
                if(oldTime < currentTime) {
                    synchronized(lock) {
                        // The old time is excluded because its events were sent when that time was
                        // reached. For example, going from 100 to 200 plays ticks 101 through 200
                        // in ascending order.
                        for(Long key : eventMap.subMap(oldTime, false, currentTime, true).keySet()) {
                            playEventsAtTime(key);
                        }
                    }
        
                } else if(oldTime > currentTime) {
                    synchronized(lock) {
                        // Going backwards plays [new, old) in descending order. For example, 200
                        // to 100 plays 199 down to 100, and the events at 200 are not sent again.
                        for(Long key : eventMap.subMap(currentTime, true, oldTime, false).descendingKeySet()) {
                            playEventsAtTime(key);
                        }
                    }
                }

            }
        }
        
    }
    
    /**
     * Specifies if this queue is in play mode (playing back events)
     * @return true if playing events from the queue is currently active,
     * false otherwise
     */
    public boolean isPlay() {
        return play;
    }
    
    /**
     * Specifies if play mode is currently active for this queue
     * @param play specifies the play value which will be loaded as the 
     * current play value
     */
    public void setPlay(boolean play) {
        if(this.play != play) {
            this.play = play;
            
            // Time moves skip their starting tick, so events already sitting at the current time
            // are sent on entering play. They are sent before PROP_PLAY is fired.
            if(play && isPlaybackEventsEnabled()==true) {
                synchronized(lock) {
                    playEventsAtTime(currentTime);
                }
            }
            
            propChangeSupport.firePropertyChange(PROP_PLAY, 
                    !play, 
                    play);
        }
    }
    
    /**
     * Adds the MidiEvent to the queue at its respective time when in
     * record mode
     * @param event Midi event to be added to the event queue
     */
    public void recordEvent(MidiEvent event) {
        // Events are dropped unless the queue is in record mode.
        if(isRecord()) {
            addEvent(event);
        }
    }
    
    /**
     * Adds an event to the queue, without using record
     * @param event Midi event to be added to the event queue
     */
    public void addEvent(MidiEvent event) {
        synchronized(lock) {
            // The event's own tick is its key. Adding the same event twice stores it twice.
            if(!eventMap.containsKey(event.getTick())) {
                eventMap.put(event.getTick(), new ArrayList<>());
            }
            eventMap.get(event.getTick()).add(event);
        }
        // Fired outside the lock, so property listeners never run while it is held. A null old
        // value means PropertyChangeSupport always delivers this event.
        propChangeSupport.firePropertyChange(PROP_MESSAGE_ADDED, 
                null, 
                event);
    }
    
    /**
     * Removes an event from the event queue
     * @param event Event to be removed
     */
    public void removeEvent(MidiEvent event) {
        boolean removed;
        synchronized(lock) {
            // Only the tick's list is searched, so an event whose tick has changed since it was
            // added is not found.
            removed = eventMap.containsKey(event.getTick());
            if(removed) {
                // Removes only the first matching entry in that tick's list.
                eventMap.get(event.getTick()).remove(event);
                if(eventMap.get(event.getTick()).isEmpty()) {
                    eventMap.remove(event.getTick());
                }
            }
        }
        if(removed) {
            propChangeSupport.firePropertyChange(PROP_MESSAGE_REMOVED, 
                    event, 
                    null);
        }
    }
    
    /**
     * Replaces the contents of the queue with a batch (Collection) of
     * MidiEvent objects
     * @param events Collection of events to be added to the queue
     */
    public void setMidiEvents(Collection<MidiEvent> events) {
        // Fires PROP_QUEUE_CLEARED when the queue had events, then PROP_MESSAGE_ADDED once per new
        // event.
        clear();
        for(MidiEvent event : events) {
            addEvent(event);
        }
    }
    
    /**
     * Retrieves the set of midiEvents from this queue
     * @return The events currently contained within the event queue
     */
    public ArrayList<MidiEvent> getMidiEvents() {
        // Returns a new list. Events are ordered by tick, and by insertion order within a tick.
        // The list holds the same event objects as the queue.
        ArrayList<MidiEvent> retVal = new ArrayList<>();
        synchronized(lock) {
            for(Long key : eventMap.keySet()) {
                retVal.addAll(eventMap.get(key));
            }
        }
        return retVal;
    }
    
    /**
     * Indicates if this queue contains MidiEvents
     * @return true if the queue has events, false otherwise
     */
    public boolean hasMidiEvents() {
        return !eventMap.isEmpty();
    }
    
    /**
     * Returns the number of map entries on the queue
     * @return The number of entries in the event queue
     */
    public int getMidiEventCount() {
        // Counts distinct ticks, not events. Three events at tick 0 and one at tick 480 give 2.
        return eventMap.size();
    }
    
    /**
     * Indicates if the queue is empty
     * @return true when the queue has no elements, false, otherwise
     */
    public boolean isEmpty() {
        return eventMap.isEmpty();
    }
    
    /**
     * Places the queue in a non-recording and non-playback state
     */
    public void stop() {
        // Play is cleared first, so PROP_PLAY fires before PROP_RECORD. The setPlay(false) inside
        // setRecord then finds nothing to change.
        setPlay(false);
        setRecord(false);
    }
    
    /**
     * Interface in scope of the MidiEventQueue class to
     * help support adding a collection of classes of this type as listeners
     * of this class (ala update model from model objects, like model
     * chords notifying the chord editor)
     */
    public interface MidiEventListener {
        void midiEvent(MidiEvent event);
    }

    /**
     * Clears all events from the Queue
     */
    public void clear() {
        // An already empty queue fires no PROP_QUEUE_CLEARED.
        if(!eventMap.isEmpty()) {
            synchronized(lock) {
                eventMap.clear();
            }
            propChangeSupport.firePropertyChange( PROP_QUEUE_CLEARED, 
                    false, 
                    true);
        }
    }
}
