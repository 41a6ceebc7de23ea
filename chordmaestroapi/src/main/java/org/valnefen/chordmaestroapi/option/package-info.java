/**
 * Registers the ChordMaestro category in the Options dialog; the MIDI configuration panel joins it
 * through its SubRegistration location.
 */
@OptionsPanelController.ContainerRegistration(
        id = "ChordMaestro",
        categoryName = "#OptionsCategory_Name_ChordMaestro",
        iconBase = "org/valnefen/chordmaestroapi/icons/chordmaestro32.png",
        keywords = "#OptionsCategory_Keywords_ChordMaestro",
        keywordsCategory = "ChordMaestro")
package org.valnefen.chordmaestroapi.option;

import org.netbeans.spi.options.OptionsPanelController;
