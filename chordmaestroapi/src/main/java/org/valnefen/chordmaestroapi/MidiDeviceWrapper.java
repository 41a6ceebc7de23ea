/*
 * Wraps a MidiDevice so that lists and combo boxes show the name from its device info.
 */
package org.valnefen.chordmaestroapi;

import javax.sound.midi.MidiDevice;

public class MidiDeviceWrapper {

    private MidiDevice device;

    public MidiDeviceWrapper(MidiDevice device) {
        this.device = device;
    }

    public MidiDevice getDevice() {
        return device;
    }

    @Override
    public String toString() {
        return device.getDeviceInfo().getName();
    }
}
