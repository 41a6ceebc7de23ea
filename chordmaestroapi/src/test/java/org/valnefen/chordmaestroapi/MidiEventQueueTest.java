/*
 * Drives MidiEventQueue by setting its current time by hand and records the tick of each event the
 * queue hands to its listener. Each test builds the queue and its listener through addEvents.
 */
package org.valnefen.chordmaestroapi;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiEvent;

import org.junit.Test;

public class MidiEventQueueTest {

    private final MidiEventQueue queue = new MidiEventQueue();
    private final List<Long> played = new ArrayList<>();

    private void addEvents(long... ticks) {
        for (long tick : ticks) {
            queue.addEvent(new MidiEvent(new GuiInteraction("Fit Mode", new String[]{"1"}).getMessage(), tick));
        }
        queue.addMidiEventListener(event -> played.add(event.getTick()));
    }

    @Test
    public void playsTheEventsPassedOverForwardAndBackward() {
        addEvents(0, 1000, 2000, 3000);
        queue.setPlay(true);
        // Moving from 0 to 2500 plays 0, 1000 and 2000; moving back to 500 is expected to play the
        // events passed over in reverse, 2000 then 1000.
        queue.setCurrentTime(2500);
        queue.setCurrentTime(500);
        assertEquals(List.of(0L, 1000L, 2000L, 2000L, 1000L), played);
    }

    @Test
    public void replayWithAScaledSpeedReturnsToTheCurrentTime() {
        addEvents(1000, 2000, 3000);
        // At factor 0.5 the replay is expected to end at 2000, half of 4000, and to deliver 1000
        // twice and then 2000.
        queue.setPlaybackSpeedScalingFactor(0.5);
        queue.setPlay(true);
        queue.setCurrentTime(4000);
        played.clear();
        queue.replayToCurrentTime();
        assertEquals(2000, queue.getCurrentTime());
        assertEquals(List.of(1000L, 1000L, 2000L), played);
    }

    @Test
    public void playsNothingWithPlaybackEventsDisabled() {
        addEvents(1000);
        queue.setPlaybackEventsEnabled(false);
        queue.setPlay(true);
        queue.setCurrentTime(2000);
        assertEquals(List.of(), played);
    }

    @Test
    public void recordsOnlyInRecordModeAndRecordingPlays() {
        // This event comes before setRecord(true) and is expected to be dropped; entering record
        // mode is also expected to turn play on.
        queue.recordEvent(new MidiEvent(new GuiInteraction("Zoom In", null).getMessage(), 10));
        queue.setRecord(true);
        queue.recordEvent(new MidiEvent(new GuiInteraction("Zoom In", null).getMessage(), 20));
        assertEquals(1, queue.getMidiEventCount());
        assertEquals(true, queue.isPlay());
        queue.stop();
        assertEquals(false, queue.isPlay());
    }
}
