package org.valnefen.chordmaestroapi.option;

import org.openide.util.NbBundle;

/**
 * Each method looks up the key of the same name in this package's resource bundle.
 */
class Bundle {

    static String AdvancedOption_DisplayName_MidiConfiguration() {
        return NbBundle.getMessage(Bundle.class, "AdvancedOption_DisplayName_MidiConfiguration");
    }

    static String AdvancedOption_Keywords_MidiConfiguration() {
        return NbBundle.getMessage(Bundle.class, "AdvancedOption_Keywords_MidiConfiguration");
    }
    
    /**
     * @param <CODE>cmdName<CODE> A string with additional info to include in the message. 
     * Use Strings or Objects with toString which produce locale-independent output.
    */    
    static String LblListenToolTip(Object cmdName) {
        // cmdName fills the message's first placeholder through MessageFormat.
        return NbBundle.getMessage(Bundle.class, "LblListenToolTip", cmdName);
    }

    static String OptionsCategory_Keywords_ChordMaestro() {
        return NbBundle.getMessage(Bundle.class, "OptionsCategory_Keywords_ChordMaestro");
    }

    static String OptionsCategory_Name_ChordMaestro() {
        return NbBundle.getMessage(Bundle.class, "OptionsCategory_Name_ChordMaestro");
    }

    /**
     * Static accessors only, so no instances are made.
     */
    private Bundle() {
    }
}
