/*
 * Toolbar action that asks the shared MIDI command listener to re-establish the controller
 * connection. It also flashes a message icon whenever that listener reports a received MIDI
 * command. The icon switches to its message variant on the Swing event thread, and a switch back
 * is scheduled 250 ms later on a scheduler shared by all instances.
 */
package org.valnefen.chordmaestroapi.action;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.valnefen.chordmaestroapi.MidiCommandListener;
import org.openide.util.ImageUtilities;

public final class ReconnectMidiController extends AbstractAction implements PropertyChangeListener {

    /**
     * One scheduler thread for every instance; it only times the restore, and the icon change
     * itself is posted to the event thread.
     */
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    public static final String ICON = "org/valnefen/chordmaestroapi/icons/refresh.png";
    public static final String ICON_MESSAGE = "org/valnefen/chordmaestroapi/icons/refresh_message.png";
    public static final String ICON24 = "org/valnefen/chordmaestroapi/icons/refresh24.png";
    public static final String ICON_MESSAGE24 = "org/valnefen/chordmaestroapi/icons/refresh_message24.png";

    public static Icon icon = new ImageIcon(ImageUtilities.loadImage(ICON));
    public static Icon icon24 = new ImageIcon(ImageUtilities.loadImage(ICON24));
    public static Icon iconMessage = new ImageIcon(ImageUtilities.loadImage(ICON_MESSAGE));
    public static Icon iconMessage24 = new ImageIcon(ImageUtilities.loadImage(ICON_MESSAGE24));

    public ReconnectMidiController() {
        super(null, icon);
        putValue(SHORT_DESCRIPTION, Bundle.CTL_RefreshNavigationController());
        // Registered for the action's whole lifetime, so every received command flashes this
        // action's icon.
        MidiCommandListener.getInstance().addPropertyChangeListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MidiCommandListener.getInstance().refreshControllerConnection();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals(MidiCommandListener.PROP_MIDI_COMMAND_RECEIVIED)) {
            // Flashes the large icon if the action has one set, otherwise the small icon; the
            // flash and the later restore both use the key chosen here.
            final boolean isLarge = Objects.nonNull(this.getValue(Action.LARGE_ICON_KEY));
            EventQueue.invokeLater(() -> this.putValue(isLarge ? Action.LARGE_ICON_KEY : Action.SMALL_ICON, isLarge ? iconMessage24 : iconMessage));
            executor.schedule(() -> EventQueue.invokeLater(() -> {
                this.putValue(isLarge ? Action.LARGE_ICON_KEY : Action.SMALL_ICON, isLarge ? icon24 : icon);
            }), 250, TimeUnit.MILLISECONDS);
        }
    }
}
