/*
 * Contract for a service that reports MIDI devices, possibly throwing MidiUnavailableException.
 */
package org.valnefen.chordmaestroapi.services;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;

public interface MidiProviderService {
   public MidiDevice[] getMidiPorts() throws MidiUnavailableException;
}
