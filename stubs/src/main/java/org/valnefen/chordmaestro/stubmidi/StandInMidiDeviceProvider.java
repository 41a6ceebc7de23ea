/*
 * Stand-in for MIDI hardware: gives one MIDI input port per UDP port listed in
 * the system property chordmaestro.stubmidi.ports (default 21928,21929).
 */
package org.valnefen.chordmaestro.stubmidi;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

public class StandInMidiDeviceProvider extends MidiDeviceProvider {

    /** The ports live as long as the JVM, so every provider instance hands out the same devices. */
    private static final List<StandInMidiPort> PORTS = new ArrayList<>();

    static {
        for (String port : System.getProperty("chordmaestro.stubmidi.ports", "21928,21929").split(",")) {
            PORTS.add(new StandInMidiPort(Integer.parseInt(port.trim())));
        }
    }

    @Override
    public MidiDevice.Info[] getDeviceInfo() {
        MidiDevice.Info[] infos = new MidiDevice.Info[PORTS.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = PORTS.get(i).getDeviceInfo();
        }
        return infos;
    }

    @Override
    public MidiDevice getDevice(MidiDevice.Info info) {
        for (StandInMidiPort port : PORTS) {
            if (port.getDeviceInfo().equals(info)) {
                return port;
            }
        }
        throw new IllegalArgumentException("Not a stand-in MIDI port: " + info);
    }
}
