/*
 * Singleton MIDI receiver that turns incoming short messages into application commands. When the
 * class loads, every MidiCommandProvider found through Lookup lists its commands and each command
 * ID is mapped to its provider. The constructor then reads two preferences: the command mapping,
 * linking command IDs to "channel|command|data1|data2" strings, and the control source list,
 * naming devices whose transmitters are wired to this receiver. A preference change rebuilds only
 * the part whose key changed. A matching message arriving in send runs the provider's action later
 * on the Swing event thread.
 */
package org.valnefen.chordmaestroapi;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.valnefen.chordmaestroapi.option.MidiConfigurationPanel;
import org.valnefen.chordmaestroapi.option.MidiConfigurationProperties;
import org.valnefen.chordmaestroapi.services.MidiCommandProvider;
import org.valnefen.chordmaestroapi.services.MidiProviderService;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

public class MidiCommandListener implements Receiver,PreferenceChangeListener {
    
    public static final String PROP_MIDI_COMMAND_RECEIVIED = "org.valnefen.chordmaestroapi.MidiCommandReceived";

    private static final HashMap<String, MidiCommandProvider> ACTION_NAME_TO_PROVIDER_MAP;
    
    private static final MidiProviderService MIDI_PROVIDER_SERVICE;
    
    static {
        ACTION_NAME_TO_PROVIDER_MAP = new HashMap<>();
        // If two providers declare the same command ID, the provider found later replaces the
        // earlier one.
        for (MidiCommandProvider mcp : Lookup.getDefault().lookupAll(MidiCommandProvider.class)) {
            for (MidiCommandProvider.MidiCommandDescriptor action : mcp.getMidiCommands()) {
                ACTION_NAME_TO_PROVIDER_MAP.put(action.getCommandID(), mcp);
            }
        }
        
        MIDI_PROVIDER_SERVICE = Lookup.getDefault().lookup(MidiProviderService.class);
    }
    
    /**
     * Declared after the static block, so both static maps are set before the constructor reads
     * them; placed above it, updateCommandMappings would see a null map.
     */
    private final static MidiCommandListener  instance = new MidiCommandListener();

    public static MidiCommandListener getInstance() {
        return instance;
    }

    /**
     * Keys built from preference strings equal keys built from live messages whenever the
     * formatted strings match.
     */
    private HashMap<CommandData, MidiProviderAction> commandMap = new HashMap<>();
    private List<MidiDeviceWrapper> midiDevices = new ArrayList<>();

    private PropertyChangeSupport propChangeSupport = new PropertyChangeSupport(this);
     
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propChangeSupport.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propChangeSupport.removePropertyChangeListener(listener);
    }
    
    private MidiCommandListener() {
        updateCommandMappings();
        updateControllerSources(false);
        NbPreferences.forModule(MidiConfigurationPanel.class).addPreferenceChangeListener(this);
    }
    
    @Override
    public void preferenceChange(PreferenceChangeEvent evt) {
        switch(evt.getKey()) {
            case MidiConfigurationProperties.PROP_MIDI_COMMAND_MAPPING:
                updateCommandMappings();
                break;
            case MidiConfigurationProperties.PROP_CONTROL_SOURCE:
                updateControllerSources(false);
                break;
        }
    }
    
    public void refreshControllerConnection() {
        updateControllerSources(true);        
    }
    
    /**
     * Synchronized with send so a message is never looked up while the map is cleared and
     * refilled. The preference holds ';'-separated "commandID:messageString" entries, for example
     * "next:0|144|60|100". An entry without exactly one ':' or with an unknown command ID is
     * skipped, so an empty preference leaves the map empty.
     */
    private synchronized void updateCommandMappings() {
        commandMap.clear();
        String[] commandMapPreferences = NbPreferences.forModule(MidiConfigurationProperties.class)
                .get(MidiConfigurationProperties.PROP_MIDI_COMMAND_MAPPING,"").split(";");
        HashMap<String, String> actionNameToMidiMessageMap = new HashMap<>();
        for (String commandPair : commandMapPreferences) {
            String[] pair = commandPair.split(":");
            if (pair.length == 2 && ACTION_NAME_TO_PROVIDER_MAP.containsKey(pair[0]))
                actionNameToMidiMessageMap.put(pair[0], pair[1]);
        }
        // Two command IDs mapped to the same message string produce equal keys, so only one
        // survives, decided by HashMap iteration order.
        for (String actionName : actionNameToMidiMessageMap.keySet())
            commandMap.put(new CommandData(actionNameToMidiMessageMap.get(actionName)),
                    new MidiProviderAction(actionName,ACTION_NAME_TO_PROVIDER_MAP.get(actionName)));
    }

    /**
     * With reconnect true every wrapper is closed and recreated; with false, wrappers whose device
     * is still selected are kept and the rest are closed.
     */
    private void updateControllerSources(boolean reconnect) {
        List<MidiDevice> devices = findControlPorts();
        List<MidiDeviceWrapper> devicesToRemove = new ArrayList<>();
        HashSet<MidiDevice> currentDevices = new HashSet<>();
        
        for (MidiDeviceWrapper wrapper : midiDevices) {
            if (devices.contains(wrapper.getMidiDevice()) && !reconnect)
                currentDevices.add(wrapper.getMidiDevice());
            else {
                wrapper.close();
                devicesToRemove.add(wrapper);
            }
        }
        // Removal happens after the loop because removing during iteration would throw
        // ConcurrentModificationException.
        midiDevices.removeAll(devicesToRemove);
        for (MidiDevice device : devices) {
            if (!currentDevices.contains(device))
                midiDevices.add(new MidiDeviceWrapper(device));
        }
    }
    
    /**
     * The preference is a '|'-separated list of device names matched exactly against each port's
     * name. If the port query fails, the error is logged and only the devices matched so far are
     * returned.
     */
    private List<MidiDevice> findControlPorts() {
        String controlIDs = NbPreferences.forModule(MidiConfigurationProperties.class)
                .get(MidiConfigurationProperties.PROP_CONTROL_SOURCE,"");
        ArrayList<MidiDevice> retVal = new ArrayList<>();
        if (!controlIDs.isEmpty()) {
            List<String> midiControlIDs = Arrays.asList(controlIDs.split("\\|"));
            try {
                for (MidiDevice device : MIDI_PROVIDER_SERVICE.getMidiPorts()) {
                    if (midiControlIDs.contains(device.getDeviceInfo().getName()))
                        retVal.add(device);
            }
            } catch (MidiUnavailableException e) {
                Logger.getLogger(getClass()).error(e);
            }
        }
        return retVal;
    }
    
    @Override
    public synchronized void send(MidiMessage message, long timeStamp) {
        if (message instanceof ShortMessage) {
            // Example: a message on channel 0 with command 144, data1 60 and data2 100 becomes
            // "0|144|60|100"; every field must match, so a different data2 finds no mapping.
            CommandData cdata = new CommandData((ShortMessage)message);
            if (commandMap.containsKey(cdata))
                SwingUtilities.invokeLater(commandMap.get(cdata)::execute);
            // Fired for every short message, mapped or not, always with old value false and new
            // value true.
            propChangeSupport.firePropertyChange(PROP_MIDI_COMMAND_RECEIVIED, false,true);
        }
    }

    @Override
    public void close() {
        // Each wrapper only detaches and closes its transmitter.
        for (MidiDeviceWrapper wrapper : midiDevices) {
            wrapper.close();
        }
    }
    
    
    /**
     * Equality and hash depend only on commandString, which lets it serve as a HashMap key.
     */
    private class CommandData {
        private final String commandString;

        public CommandData(String commandString) {
            this.commandString = commandString;
        }

        public CommandData(ShortMessage msg) {
            // getCommand has the channel bits masked off, so the channel appears only in the first
            // field.
            this.commandString = String.format("%1$d|%2$d|%3$d|%4$d",msg.getChannel(),msg.getCommand(),msg.getData1(),msg.getData2());
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 37 * hash + Objects.hashCode(this.commandString);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final CommandData other = (CommandData) obj;
            return Objects.equals(this.commandString, other.commandString);
        }
    }
    
    private class MidiDeviceWrapper {
        private MidiDevice midiDevice;
        private Transmitter trans;

        /**
         * Sets this listener as the receiver of a fresh transmitter from the device.
         */
        public MidiDeviceWrapper(MidiDevice midiDevice) {
            this.midiDevice = midiDevice;
            try {
                if (!midiDevice.isOpen())
                    midiDevice.open();
                trans = midiDevice.getTransmitter();
                trans.setReceiver(MidiCommandListener.this);
            } catch (MidiUnavailableException e) {
                Logger.getLogger(this.getClass()).error(e);
                // On failure an open device triggers close, which also copes with a transmitter
                // that was never obtained.
                if (midiDevice.isOpen())
                    close();
            }
        }

        public MidiDevice getMidiDevice() {
            return midiDevice;
        }

        public Transmitter getTrans() {
            return trans;
        }
        
        
        /**
         * Final because the constructor calls it. Afterwards getMidiDevice returns null, so that
         * wrapper no longer matches any listed device.
         */
        public final void close() {
            if (trans != null) {
                trans.setReceiver(null);
                trans.close();
            }
            trans = null;
            midiDevice = null;
        }
        
    }
    
    private class MidiProviderAction {
        private final String actionName;
        private final MidiCommandProvider commandProvider;

        public MidiProviderAction(String actionName, MidiCommandProvider commandProvider) {
            this.actionName = actionName;
            this.commandProvider = commandProvider;
        }

        /**
         * Passes the stored command ID back to the provider that declared it.
         */
        public void execute() {
            commandProvider.executeMidiCommand(actionName);
        }
        
        
    }
}
