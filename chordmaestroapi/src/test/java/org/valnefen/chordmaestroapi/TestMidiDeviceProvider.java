/*
 * As a MidiDeviceProvider, it adds two fixed ports to the system device list when registered with
 * Java Sound. SystemMidiProviderService accepts them because they report unlimited transmitters.
 * Each port keeps the transmitters it has handed out, and send delivers to the receiver of each
 * one still listed. A caller therefore listens by taking a transmitter and setting its receiver,
 * and stops by closing it.
 */
package org.valnefen.chordmaestroapi;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Test helper: two MIDI input ports ("Test MIDI Port A" and "B") for the
 * system's MIDI device list; messages are put in with {@link #send}.
 */
public class TestMidiDeviceProvider extends MidiDeviceProvider {

    public static final TestPort PORT_A = new TestPort("Test MIDI Port A");
    public static final TestPort PORT_B = new TestPort("Test MIDI Port B");

    @Override
    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[]{PORT_A.getDeviceInfo(), PORT_B.getDeviceInfo()};
    }

    @Override
    public MidiDevice getDevice(MidiDevice.Info info) {
        // Any other info, even one from a different provider, yields PORT_B.
        return info.equals(PORT_A.getDeviceInfo()) ? PORT_A : PORT_B;
    }

    public static class TestPort implements MidiDevice {

        private final Info info;
        private final List<Transmitter> transmitters = new ArrayList<>();
        private boolean open;

        TestPort(String name) {
            // The anonymous subclass is needed because the MidiDevice.Info constructor is
            // protected.
            info = new Info(name, "test", "test port", "1") {
            };
        }

        public void send(MidiMessage message) {
            // Iterating a copy keeps the loop intact when a receiver closes its transmitter during
            // send; the timestamp -1 means none.
            for (Transmitter transmitter : new ArrayList<>(transmitters)) {
                if (transmitter.getReceiver() != null) {
                    transmitter.getReceiver().send(message, -1);
                }
            }
        }

        @Override
        public Info getDeviceInfo() {
            return info;
        }

        @Override
        public void open() {
            // open and close only flip the flag; transmitters keep getting messages either way.
            open = true;
        }

        @Override
        public void close() {
            open = false;
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public long getMicrosecondPosition() {
            return -1;
        }

        @Override
        public int getMaxReceivers() {
            return 0;
        }

        @Override
        public int getMaxTransmitters() {
            // -1 is the Java Sound value for an unlimited number of transmitters.
            return -1;
        }

        @Override
        public Receiver getReceiver() {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<Receiver> getReceivers() {
            return new ArrayList<>();
        }

        @Override
        public Transmitter getTransmitter() {
            Transmitter transmitter = new Transmitter() {
                private Receiver receiver;

                @Override
                public void setReceiver(Receiver receiver) {
                    this.receiver = receiver;
                }

                @Override
                public Receiver getReceiver() {
                    return receiver;
                }

                @Override
                public void close() {
                    // Closing only drops this transmitter from the port's list; tests count that
                    // list to see whether a listener let go.
                    transmitters.remove(this);
                }
            };
            transmitters.add(transmitter);
            return transmitter;
        }

        @Override
        public List<Transmitter> getTransmitters() {
            return new ArrayList<>(transmitters);
        }
    }
}
