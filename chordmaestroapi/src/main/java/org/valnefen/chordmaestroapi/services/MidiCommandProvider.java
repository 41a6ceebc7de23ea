/*
 * Defines a contract for a source of MIDI commands: it lists what it offers as descriptors and
 * runs a command given as a string. Each descriptor pairs a command ID with a description.
 * Equality and hashing use only the ID, so two descriptors with the same ID and different
 * descriptions count as duplicates. toString returns the description, so descriptors can be shown
 * directly in lists.
 */
package org.valnefen.chordmaestroapi.services;

import java.util.Objects;

public interface MidiCommandProvider {
    public MidiCommandDescriptor[] getMidiCommands();
    
    public void executeMidiCommand(String command);
    
    //==========================================================================    
    public final static class MidiCommandDescriptor{
       private final String commandID; 
       private final String commandDescription; 
       //-----------------------------------------------------------------------
    
        public MidiCommandDescriptor(String commandID, String commandDescription) {
            this.commandID = commandID;
            this.commandDescription = commandDescription;
        }

        public String getCommandID() {
            return commandID;
        }

        public String getCommandDescription() {
            return commandDescription;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // Only commandID feeds the hash, matching equals; a null ID contributes 0 through
            // Objects.hashCode.
            hash = 97 * hash + Objects.hashCode(this.commandID);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // The class is final, so this exact-class check matches only other descriptors.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final MidiCommandDescriptor other = (MidiCommandDescriptor) obj;
            // Objects.equals treats two null IDs as equal.
            if (!Objects.equals(this.commandID, other.commandID)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // Components that render items by toString show the description, which may be null.
            return getCommandDescription();
        }
       
   }
//==============================================================================  
}
