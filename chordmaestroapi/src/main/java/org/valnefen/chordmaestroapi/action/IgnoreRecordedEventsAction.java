/*
 * Toggle action that turns playback of recorded events on the active document's event queue on or
 * off. While the toggle is selected, the queue's playback events are disabled, and deselecting it
 * enables them again. The document to act on is supplied through setContext.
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

public final class IgnoreRecordedEventsAction extends AbstractAction {

    public static final String ICON = "org/valnefen/chordmaestroapi/icons/ignorerecordedevents.png";
    public static final String ICON24 = "org/valnefen/chordmaestroapi/icons/ignorerecordedevents24.png";
    
    public static Icon icon = new ImageIcon(ImageUtilities.loadImage(ICON));
    public static Icon icon24 = new ImageIcon(ImageUtilities.loadImage(ICON24));
    /**
     * Document whose event queue is switched; while it is null, actionPerformed does nothing.
     */
    private DocumentViewState context;

    
    public IgnoreRecordedEventsAction() {
        super(null,icon);
        putValue(SHORT_DESCRIPTION,Bundle.TT_IgnoreRecordedEvents());
        // Starts deselected, so the first press selects it and disables playback events.
        putValue(AbstractAction.SELECTED_KEY, false);
    }
    
    public void setContext(DocumentViewState docViewState) {
        context = docViewState;
    }
    
    @Override
    public void actionPerformed(ActionEvent ev) {
        try {
            if (context != null) {
                // Reads the selection state as it stands when the action fires; any exception from
                // the queue calls is only logged at debug level.
                if ((Boolean)getValue(Action.SELECTED_KEY)) {
                    context.getEventQueue().setPlaybackEventsEnabled(false);
                } else {
                    context.getEventQueue().setPlaybackEventsEnabled(true);
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(this.getClass()).debug(ex);
        }
    }

}
