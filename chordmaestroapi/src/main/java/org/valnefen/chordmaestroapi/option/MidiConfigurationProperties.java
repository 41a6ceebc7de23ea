/*
 * Abstract holder of the property-key strings that name the sync source, MIDI command mapping and
 * control source settings.
 */
package org.valnefen.chordmaestroapi.option;

public abstract class MidiConfigurationProperties {

	public static final String PROP_SYNC_SOURCE = "org.valnefen.chordmaestroapi.option.SyncSource";
	public static final String PROP_MIDI_COMMAND_MAPPING = "org.valnefen.chordmaestroapi.option.MidiCommandMapping";
	public static final String PROP_CONTROL_SOURCE = "org.valnefen.chordmaestroapi.option.ControlSource";

}
