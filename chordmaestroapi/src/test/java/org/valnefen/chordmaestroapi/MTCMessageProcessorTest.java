/*
 * Feeds time code to MTCMessageProcessor, first as eight quarter frames and then as one full-frame
 * SysEx, and collects each time its listener reports.
 */
package org.valnefen.chordmaestroapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

import org.junit.Test;

public class MTCMessageProcessorTest {

    private final List<long[]> times = new ArrayList<>();

    private MTCMessageProcessor processor() {
        MTCMessageProcessor processor = new MTCMessageProcessor();
        processor.addListener((hr, min, sec, frame, ms) -> times.add(new long[]{hr, min, sec, frame, ms}));
        return processor;
    }

    @Test
    public void quarterFramesMakeOneTimeAndSetTheFrameRate() throws Exception {
        MTCMessageProcessor processor = processor();
        // 01:02:03:15 at 30 fps (rate bits 11)
        int[] pieces = {15, 0, 3, 0, 2, 0, 1, 0x6};
        for (int i = 0; i < pieces.length; i++) {
            processor.processMessage(new ShortMessage(0xF1, (i << 4) | pieces[i], 0));
        }
        assertEquals(1, times.size());
        assertArrayEquals(new long[]{1, 2, 3, 15, 3723500}, times.get(0));
        // FRAME_RATE is static, so the rate set here carries over to later tests in the same JVM.
        assertEquals(MTCMessageProcessor.FrameRate.F30, MTCMessageProcessor.FRAME_RATE);
    }

    @Test
    public void fullFrameTakesTheHoursFromTheLowFiveBits() throws Exception {
        MTCMessageProcessor processor = processor();
        // 30 fps: rate bits 11 above the hours
        byte[] data = {(byte) 0xF0, 0x7F, 0x7F, 0x01, 0x01, 0x61, 0x02, 0x03, 0x04, (byte) 0xF7};
        processor.processMessage(new SysexMessage(data, data.length));
        assertEquals(1, times.size());
        assertArrayEquals(new long[]{1, 2, 3, 4}, Arrays.copyOf(times.get(0), 4));
    }
}
