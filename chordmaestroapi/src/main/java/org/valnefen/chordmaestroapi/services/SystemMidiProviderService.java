/*
 * Scans every device MidiSystem reports and keeps those with a non-zero transmitter limit (-1
 * means unlimited) that are not sequencers; the document window takes this service from the
 * default lookup.
 */
package org.valnefen.chordmaestroapi.services;

import java.util.ArrayList;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;

import org.openide.util.lookup.ServiceProvider;

/**
 * Provides the MIDI input ports of the system: the devices that give
 * transmitters, without the software sequencer.
 */
@ServiceProvider(service = MidiProviderService.class)
public class SystemMidiProviderService implements MidiProviderService {

    @Override
    public MidiDevice[] getMidiPorts() throws MidiUnavailableException {
        ArrayList<MidiDevice> ports = new ArrayList<>();
        for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
            // If one device cannot be obtained, its MidiUnavailableException aborts the whole
            // scan.
            MidiDevice device = MidiSystem.getMidiDevice(info);
            // A Sequencer also has transmitters, so it would pass the limit test without the type
            // check.
            if (device.getMaxTransmitters() != 0 && !(device instanceof Sequencer)) {
                ports.add(device);
            }
        }
        return ports.toArray(new MidiDevice[ports.size()]);
    }
}
