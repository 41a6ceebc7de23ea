/*
 * Stand-in for MIDI hardware: a MIDI input port that, while open, receives UDP
 * datagrams on 127.0.0.1 at its port; each datagram is one raw MIDI message,
 * handed to the receiver of every open transmitter.
 */
package org.valnefen.chordmaestro.stubmidi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;

public class StandInMidiPort implements MidiDevice {

    private final int udpPort;
    private final Info info;
    private final List<PortTransmitter> transmitters = new CopyOnWriteArrayList<>();
    private DatagramSocket socket;

    StandInMidiPort(int udpPort) {
        this.udpPort = udpPort;
        this.info = new Info("Stand-in MIDI Port " + udpPort, "Chord Maestro stand-in",
                "Stand-in MIDI input port fed by UDP on 127.0.0.1:" + udpPort, "1.0") {
        };
    }

    @Override
    public Info getDeviceInfo() {
        return info;
    }

    @Override
    public synchronized void open() throws MidiUnavailableException {
        if (socket != null) {
            return;
        }
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), udpPort));
        } catch (IOException e) {
            throw (MidiUnavailableException) new MidiUnavailableException(e.getMessage()).initCause(e);
        }
        final DatagramSocket sock = socket;
        Thread reader = new Thread(() -> receive(sock), info.getName());
        reader.setDaemon(true);
        reader.start();
    }

    private void receive(DatagramSocket sock) {
        byte[] buffer = new byte[1024];
        while (!sock.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                sock.receive(packet);
                MidiMessage message = toMessage(Arrays.copyOf(packet.getData(), packet.getLength()));
                for (PortTransmitter transmitter : transmitters) {
                    Receiver receiver = transmitter.getReceiver();
                    if (receiver != null) {
                        receiver.send(message, -1);
                    }
                }
            } catch (IOException | InvalidMidiDataException | RuntimeException e) {
                if (!sock.isClosed()) {
                    System.err.println(info.getName() + ": " + e);
                }
            }
        }
    }

    private static MidiMessage toMessage(byte[] data) throws InvalidMidiDataException {
        if ((data[0] & 0xFF) == 0xF0) {
            return new SysexMessage(data, data.length);
        }
        return new ShortMessage(data[0] & 0xFF, data.length > 1 ? data[1] : 0, data.length > 2 ? data[2] : 0);
    }

    /**
     * Only the socket is shut here; handed-out transmitters stay listed with their receivers,
     * unlike Java Sound's MidiDevice.close, which closes every Transmitter and Receiver opened
     * from the device.
     */
    @Override
    public synchronized void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public synchronized boolean isOpen() {
        return socket != null;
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
        return -1;
    }

    @Override
    public Receiver getReceiver() throws MidiUnavailableException {
        throw new MidiUnavailableException("A stand-in MIDI input port has no receiver");
    }

    @Override
    public List<Receiver> getReceivers() {
        return new ArrayList<>();
    }

    @Override
    public Transmitter getTransmitter() {
        PortTransmitter transmitter = new PortTransmitter();
        transmitters.add(transmitter);
        return transmitter;
    }

    @Override
    public List<Transmitter> getTransmitters() {
        return new ArrayList<>(transmitters);
    }

    private class PortTransmitter implements Transmitter {

        private volatile Receiver receiver;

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
            transmitters.remove(this);
        }
    }
}
