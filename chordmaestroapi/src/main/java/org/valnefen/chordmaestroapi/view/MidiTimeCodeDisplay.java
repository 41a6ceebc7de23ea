/*
 * A Swing label that shows MIDI time code as hours, minutes, seconds and frames, updated through
 * the MTC listener callback. A callback arriving off the event dispatch thread is requeued onto it
 * before the text changes.
 */
package org.valnefen.chordmaestroapi.view;

import java.awt.Color;
import java.awt.EventQueue;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.valnefen.chordmaestroapi.MTCMessageProcessor;

public class MidiTimeCodeDisplay extends JLabel implements MTCMessageProcessor.MTCMessageListener{
    
    public MidiTimeCodeDisplay(){
        // The initial text has the same padded width as the formatted time, so the label keeps its
        // size.
        super(" 00:00:00:00 ");
        setToolTipText(Bundle.LBL_TimeDisplayDescription());
        setFont(getFont().deriveFont(20F));
        setBorder(BorderFactory.createLineBorder(Color.BLACK, 2, false));
    }

    
    @Override
    public void midiTimeChanged(final int hr, final int min, final int sec, final int frame, final long milliseconds) {
        // Swing components must be changed on the event dispatch thread, so the call reruns itself
        // there and then reaches setText.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    midiTimeChanged(hr, min, sec, frame, milliseconds);
                }
            });
            return;
        }
        // %02d pads each field, so values 1, 2, 3 and 4 show as " 01:02:03:04 ".
        setText(String.format(" %1$02d:%2$02d:%3$02d:%4$02d ",hr,min,sec,frame));
    }

}
