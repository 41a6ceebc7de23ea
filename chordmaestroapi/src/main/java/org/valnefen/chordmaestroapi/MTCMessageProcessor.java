package org.valnefen.chordmaestroapi;

import java.util.ArrayList;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * MIDI Time Code (MTC) processor.  This class processes MTC messages and is a producer of 
 * MTCMessageListener data.
 */
public class MTCMessageProcessor {

    /**
     * Frame rate for an mtc stream
     */
    public enum FrameRate {

        /* Currently only two bits are used for the frame rate, so only four frame rates are possible */
        /**
         * 24 Frames per Second
         */
        F24(24.0f), /** 25 Frames per Second */
        F25(25.0f), /**
         * 29.97 Frames per Second
         */
        F2997(29.97f), /** 30 Frames per Second */
        F30(30.0f);
        
        private final float factor;

        FrameRate(float factor) {
            this.factor=factor;
        }

        public float getFactor() {
            return factor;
        }
        
    }
    
    /**
     * Listener interface for mtc times
     */
    public static interface MTCMessageListener {
        /**
         * Invoked when an mtc timing message is received.
         * @param hours hours (if enabled in the constructor)
         * @param minutes 
         * @param seconds
         * @param frames frames we are currently in
         * @param milliseconds corresponding time in milliseconds
         */
        public void midiTimeChanged(int hours, int minutes, int seconds, int frames, long milliseconds);
        
    }
    
    /**
     * The current frame rate 
     */
    public static FrameRate FRAME_RATE = FrameRate.F24;
    
    /**
     * RATE_MASK takes bits 1-2 of the piece-7 nibble. HOUR_MASK takes bit 0, the high bit of the
     * hour.
     */
    public static final int RATE_MASK = 0x6, HOUR_MASK=0x1, HIGH_NIBBLE_MASK = 0xf0, LOW_NIBBLE_MASK=0xf;
    
    private int frame = 0, sec=0, min=0 , hr = 0;
    
    private ArrayList<MTCMessageListener> listeners;
    
    private boolean ignoreHours = false;
    
    /**
     * Last quarter-frame piece seen; the difference to the next one gives the run direction.
     */
    private int prevMessage = 0;
    
    public MTCMessageProcessor(boolean ignoreHours) {
        this.ignoreHours=ignoreHours;
    }
    
    public MTCMessageProcessor() {
        this(false);
    }
    public void addListener(MTCMessageListener listener) {
        getListeners().add(listener);
    }
    
    public void removeListener(MTCMessageListener listener) {
        getListeners().remove(listener);
    }
    
    private void notifyListeners() {
        // Example at 24 fps: 0 h, 1 min, 2 s, frame 12 gives 62 + 12/24 = 62.5 s, so 62500 ms.
        // With ignoreHours the hours add 0.
        double currSec = (ignoreHours ? 0 : hr *3600) + min*60 +sec + frame/FRAME_RATE.getFactor();
        long millisecondTime = Double.valueOf(currSec * 1000).longValue();
        for (MTCMessageListener listener : getListeners())
            listener.midiTimeChanged(ignoreHours ? 0 : hr, min, sec, frame, millisecondTime);
    }
    
    /**
     * Replaces all four fields at once and notifies straight away, on the caller's thread.
     */
    public void processTimeUpdate(int hr, int min, int sec, int frame) {
        this.hr = hr;
        this.min = min;
        this.sec = sec;
        this.frame = frame;
        notifyListeners();
    }

    private ArrayList<MTCMessageListener> getListeners() {
        if (listeners == null)
            listeners = new ArrayList<MTCMessageListener>();
        return listeners;
    }
    
    public void processMessage(final MidiMessage midiMessage) {
        if (midiMessage instanceof ShortMessage)
            processMessage((ShortMessage) midiMessage);
        else if (midiMessage instanceof SysexMessage)
            processMessage((SysexMessage) midiMessage);
    }
    
    public void processMessage(final ShortMessage msg) {
        if (msg.getStatus() == ShortMessage.MIDI_TIME_CODE) {
            // The quarter-frame data byte holds the piece (0-7) in the high nibble and the value
            // in the low nibble. Example: 0x23 is piece 2, value 3, the low nibble of the seconds.
            int piece = (msg.getData1() & HIGH_NIBBLE_MASK) >>> 4;
            int data = msg.getData1() & LOW_NIBBLE_MASK;
            int dir = piece - prevMessage;
            prevMessage =piece;
            switch (piece) {
                // Pieces are OR-ed in, so the fields must be zero at the start of a cycle; they
                // are cleared only after a full cycle.
                case 0: frame |= data; break;
                case 1: frame |= data << 4; break;
                case 2: sec |= data; break;
                case 3: sec |= data << 4; break;
                case 4: min |= data; break;
                case 5: min |= data << 4; break;
                case 6: hr |= data; break;
                case 7: 
                    hr |= (data & HOUR_MASK) << 4; 
                    // (data & 0x6) >>> 1 is 0-3 and indexes FrameRate in declaration order, so
                    // reordering the enum changes the decoding. This static value is shared by all
                    // instances.
                    FRAME_RATE = FrameRate.values()[(data & RATE_MASK) >>> 1];
                    break;
            }
            // A cycle ends on piece 7 when running forward, or on piece 0 when running backward.
            // Listeners then get the assembled time and the fields are zeroed.
            if ((dir < 0 && piece ==0) || (dir > 0 && piece==7)) {
                notifyListeners();
                frame = sec=min=hr=0;
                // the next cycle starts at piece 7 when the time code runs backwards
                prevMessage = (piece == 0) ? 7 : 0;
            }
        }
    }
    
    public void processMessage(final SysexMessage message) {
        // Full-frame SysEx: 10 bytes with bytes 3 and 4 both 1. Only the low 5 bits of the hour
        // byte are kept, and FRAME_RATE is not updated here.
        if (message.getLength() == 10 && message.getMessage()[3] == 0x1 && message.getMessage()[4] == 0x1) {
            hr = message.getMessage()[5] & 0x1F;
            min = message.getMessage()[6];
            sec = message.getMessage()[7];
            frame = message.getMessage()[8];
            notifyListeners();
        }
    }
    

}
