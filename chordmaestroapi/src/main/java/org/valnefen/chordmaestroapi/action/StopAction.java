/*
 * Swing action that asks the event queue of the DocumentViewState last passed to setContext to
 * stop, then marks itself selected. With no context a click does nothing, and any exception from
 * stopping is logged at debug level and swallowed.
 */
package org.valnefen.chordmaestroapi.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.valnefen.chordmaestroapi.DocumentViewState;
import org.openide.util.ImageUtilities;

public final class StopAction extends AbstractAction {
    public static final String ICON = "org/valnefen/chordmaestroapi/icons/stop.png";

    public static final String ICON24 = "org/valnefen/chordmaestroapi/icons/stop24.png";

    public static Icon icon = new ImageIcon(ImageUtilities.loadImage(ICON));

    public static Icon icon24 = new ImageIcon(ImageUtilities.loadImage(ICON24));

    private DocumentViewState context;

    public StopAction() {
        super(null, icon);
        putValue(AbstractAction.SHORT_DESCRIPTION, Bundle.LBL_StopAction());
        // Starts unselected; only a stop with a context set flips it to true, and nothing here
        // resets it.
        putValue(Action.SELECTED_KEY, false);
    }

    public void setContext(DocumentViewState docViewState) {
        context = docViewState;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        try {
            if (context != null) {                
                context.getEventQueue().stop();
                putValue(Action.SELECTED_KEY, true);
            }
        } catch (Exception e) {
            Logger.getLogger(getClass()).debug(e);
        }
    }
}
