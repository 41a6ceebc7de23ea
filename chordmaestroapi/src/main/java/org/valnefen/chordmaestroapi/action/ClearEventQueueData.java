/*
 * Toolbar action that empties the Midi event queue of the DocumentViewState it was last given
 * through setContext; with no context, a click does nothing. It carries no name, only an icon and
 * a localized tooltip.
 */
package org.valnefen.chordmaestroapi.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.valnefen.chordmaestroapi.DocumentViewState;
import org.openide.util.ImageUtilities;

/**
 * Clears the Midi events held in the event queue of the current
 * document view state
 */
public final class ClearEventQueueData extends AbstractAction { 
    public static final String ICON = "org/valnefen/chordmaestroapi/icons/clear.png";
    public static final String ICON24 = "org/valnefen/chordmaestroapi/icons/clear24.png";
    
    /**
     * Loaded once when the class initializes; EventTransportControlAction installs icon24 as the
     * large icon when the toolbar asks for 24-pixel icons.
     */
    public static Icon icon = new ImageIcon(ImageUtilities.loadImage(ICON));
    public static Icon icon24 = new ImageIcon(ImageUtilities.loadImage(ICON24));
    
    private DocumentViewState context;


    public ClearEventQueueData () {
        super(null, icon);
        putValue(SHORT_DESCRIPTION, Bundle.LBL_ClearEventQueueAction());
        
    }

    public void setContext (DocumentViewState docViewState) {
        context = docViewState;
    }

    @Override
    public void actionPerformed (ActionEvent ev) {
        if (context != null) {
            context.getEventQueue().clear();
        }
    }


}
