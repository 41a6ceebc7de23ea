/*
 * Builds and drives the transport toolbar (reconnect, timecode display, clear, ignore recorded
 * events, record, play and stop) for the DocumentViewState currently in the lookup. A lookup
 * listener passes each new view state to five of the sub-actions. It also moves the timecode
 * display from the old state's MTC message processor to the new one, after first stopping the old
 * queue. The toolbar is built lazily on first request. A global key dispatcher lets the space bar
 * switch between play and stop when no text component has focus.
 */
package org.valnefen.chordmaestroapi.action;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.text.JTextComponent;

import org.valnefen.chordmaestroapi.DocumentViewState;
import org.valnefen.chordmaestroapi.view.MidiTimeCodeDisplay;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.ContextAwareAction;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.util.actions.Presenter;

@ActionID(category = "View", id = "org.valnefen.chordmaestroapi.action.EventTransportControlAction")
@ActionRegistration(displayName = "#CTL_EventTransportControlAction", lazy = false)
@ActionReference(path = "Toolbars/Transport")
public final class EventTransportControlAction extends AbstractAction implements ContextAwareAction, Presenter.Toolbar, LookupListener {

    /**
     * The view state that all buttons act on; null whenever the lookup holds none, which disables
     * every transport button except reconnect.
     */
    private DocumentViewState context;
    /**
     * Held only while needed: dropped once the last property change listener is removed and
     * re-created when one is added again.
     */
    private Lookup.Result<DocumentViewState> res;
    private final Lookup lookup;
    private JToolBar toolbar;
    private ReconnectMidiController actReconnectMidiController;
    private ClearEventQueueData actClear;
    private RecordAction actRecord;
    private PlayAction actPlay;
    private StopAction actStop;
    private IgnoreRecordedEventsAction actIgnoreRecordedEvents;
    private MidiTimeCodeDisplay midiTimecodeDisplay;
    private JToggleButton btnRecord;
    private JToggleButton btnPlay;
    private JToggleButton btnStop;
    private JButton btnClear;
    private JToggleButton btnIgnoreRecordedEvents;

    /**
     * <p>
     * Creates a new instance of the EventTransportControlAction class
     * bound to the global actions context</p>
     */
    public EventTransportControlAction() {
        // Only instances made through this public constructor register a space-bar dispatcher with
        // the focus manager; copies from createContextAwareInstance do not.
        this(Utilities.actionsGlobalContext());

        
        KeyboardFocusManager.getCurrentKeyboardFocusManager().
                addKeyEventDispatcher(new PlaybackKeyEventHandler());
    }

    /**
     * Constructs a specific instance (enabled instance) of this
     * EventTransportControlAction using the specified lookup
     * @param lookup the lookup providing the DocumentViewState
     */
    private EventTransportControlAction(Lookup lookup) {
        super(Bundle.CTL_EventTransportControlAction());
        this.lookup = lookup;
        if (lookup != null) {
            res = lookup.lookupResult(DocumentViewState.class);
            res.addLookupListener(this);
        }
    }

    @Override
    public Action createContextAwareInstance(Lookup lkp) {
        return new EventTransportControlAction(lkp);
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // Only the first DocumentViewState in the result is used and any others are ignored; an
        // empty result leaves newState null.
        DocumentViewState newState = null;
        for (DocumentViewState viewState : res.allInstances()) {
            newState = viewState;
            break;

        }
        // DO clean up on the current context based on the new document view state
        // --------
        if (context != null) {
//          remove listener for timecode update, this element is associated
//          with the document view state
            context.getMtcMessageProcessor().removeListener(midiTimecodeDisplay);
            // Placing the event queue in the stop state
            btnStop.doClick();
        }
        //---------
        this.context = newState;
        // Contexts are switched only after the stop click above, so that click is handled while
        // StopAction still holds the previous view state.
        actClear.setContext(newState);
        actRecord.setContext(newState);
        actPlay.setContext(newState);
        actStop.setContext(newState);
        actIgnoreRecordedEvents.setContext(newState);
        
        if (context != null) {
//            add listener only when current state exists
            context.getMtcMessageProcessor().addListener(midiTimecodeDisplay);
            
        }
        // Enables or disables the buttons to match whether a view state is now present.
        updateButtonState();
    }
    
    /**
     * Performs play action on button
     */
    public void doPlay() {
        // Guarded by the action's enabled state; doClick selects the toggle, which deselects
        // record and stop through the button group, and then fires PlayAction.
        if(actPlay.isEnabled()) {
            btnPlay.doClick();
        }
    }
    
    /**
     * Clicks the record button
     */
    public void doRecord() {
        if(actRecord.isEnabled()) {
            btnRecord.doClick();
        }
    }
    
    /**
     * Clicks the stop button
     */
    public void doStop() {
        if(actStop.isEnabled()) {
            btnStop.doClick();
        }
    }
    
    /**
     * Clears all the events from the queue
     */
    public void doClearEvents() {
        if(actClear.isEnabled()) {
            btnClear.doClick();
        }
    }
    
    /**
     * Programatically ignore recorded events, this way I can use global
     * keys to finish placement of a note(s)
     */
    public void doIgnoreRecordedEvents() {
        // This toggle sits outside the button group, so each call flips its selected state as well
        // as firing the action.
        if(actIgnoreRecordedEvents.isEnabled()) {
            btnIgnoreRecordedEvents.doClick();
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        //this will never run because we always get Presenter.Toolbar instead
    }

    /**
     * The reconnect button is not touched here and stays enabled whatever the context.
     */
    private void updateButtonState() {
        btnClear.setEnabled(context != null);
        btnRecord.setEnabled(context != null);
        btnPlay.setEnabled(context != null);
        btnStop.setEnabled(context != null);
        btnIgnoreRecordedEvents.setEnabled(context != null);
    }

    //<editor-fold defaultstate="collapsed" desc="Constructs GUI components">
    private synchronized JToolBar getTransportToolbar() {
        // Built once; the method is synchronized so two callers cannot create two toolbars and two
        // sets of actions.
        if (toolbar == null) {
            //init buttons
            toolbar = new JToolBar(Bundle.CTL_EventTransportControlAction());
            toolbar.setFloatable(false);
            
            midiTimecodeDisplay = new MidiTimeCodeDisplay();

            
            actReconnectMidiController = new ReconnectMidiController();
            actClear = new ClearEventQueueData();
            actRecord = new RecordAction();
            actPlay = new PlayAction();
            actStop = new StopAction();
            actIgnoreRecordedEvents = new IgnoreRecordedEventsAction();

            btnClear = new JButton(actClear);
            // Like the other buttons here, it is non-focusable, so clicking it does not take
            // keyboard focus from the current owner.
            btnClear.setFocusable(false);
            btnClear.setBorderPainted(false);

            btnIgnoreRecordedEvents = new JToggleButton(actIgnoreRecordedEvents);
            btnIgnoreRecordedEvents.setFocusable(false);

            // Record, play and stop are mutually exclusive: selecting one deselects the other two,
            // while clear and ignore-recorded-events stay independent.
            ButtonGroup group = new ButtonGroup();

            btnRecord = new JToggleButton(actRecord);
            btnRecord.setFocusable(false);
            
            btnPlay = new JToggleButton(actPlay);
            btnPlay.setFocusable(false);
            
            btnStop = new JToggleButton(actStop);
            btnStop.setFocusable(false);
            

            group.add(btnRecord);
            group.add(btnPlay);
            group.add(btnStop);

            final JButton btnReconMidi = toolbar.add(actReconnectMidiController);
            btnReconMidi.setFocusable(false);
            btnReconMidi.setBorderPainted(false);

            toolbar.add(midiTimecodeDisplay);
            toolbar.add(btnClear);
            toolbar.add(btnIgnoreRecordedEvents);
            toolbar.add(btnRecord);
            toolbar.add(btnPlay);
            toolbar.add(btnStop);
            
            // Selecting record or play while the queue is playing stops the queue first
            ItemListener btnListener = e -> {
                // Item events fire when the toggle's selection changes, before its action runs at
                // the end of the click. For example, selecting Record while the queue is playing
                // calls stop(), which clears play and then record, and only afterwards does
                // RecordAction run.
                if(context != null && e.getStateChange() == ItemEvent.SELECTED) {
                    if(e.getItem() != btnStop) {
                        if(context.getEventQueue().isPlay()) {
                            context.getEventQueue().stop();
                        }
                    }
                    
                }
            };

            
            // Only record and play get this listener; selecting stop triggers no extra stop here.
            btnRecord.addItemListener(btnListener);
            btnPlay.addItemListener(btnListener);
            
            
            toolbar.addPropertyChangeListener("PreferredIconSize", (PropertyChangeEvent evt) -> {
                // Only an Integer equal to 24 selects the large icons; any other size clears
                // LARGE_ICON_KEY, so the buttons fall back to each action's SMALL_ICON.
                if (evt.getNewValue() instanceof Integer && ((Integer) evt.getNewValue()).equals(24)) {
                    actReconnectMidiController.putValue(Action.LARGE_ICON_KEY, ReconnectMidiController.icon24);
                    actClear.putValue(Action.LARGE_ICON_KEY, ClearEventQueueData.icon24);
                    actPlay.putValue(Action.LARGE_ICON_KEY, PlayAction.icon24);
                    actRecord.putValue(Action.LARGE_ICON_KEY, RecordAction.icon24);
                    actStop.putValue(Action.LARGE_ICON_KEY, StopAction.icon24);
                    actIgnoreRecordedEvents.putValue(Action.LARGE_ICON_KEY, IgnoreRecordedEventsAction.icon24);
                } else {
                    actReconnectMidiController.putValue(Action.LARGE_ICON_KEY, null);
                    actClear.putValue(Action.LARGE_ICON_KEY, null);
                    actPlay.putValue(Action.LARGE_ICON_KEY, null);
                    actRecord.putValue(Action.LARGE_ICON_KEY, null);
                    actStop.putValue(Action.LARGE_ICON_KEY, null);
                    actIgnoreRecordedEvents.putValue(Action.LARGE_ICON_KEY, null);
                }
            });

            // Brings the new buttons in line with the current context.
            updateButtonState();

        }

        return toolbar;
    }

    @Override
    public Component getToolbarPresenter() {
        return getTransportToolbar();
    }
    
    /**
     * Registered globally, so it sees every key event in the application; returning false lets
     * each event continue to its normal target.
     */
    private class PlaybackKeyEventHandler implements KeyEventDispatcher {
        @Override
        public boolean dispatchKeyEvent(KeyEvent e) {
            Component focusOwner = 
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().
                            getFocusOwner();
            // This event is always dispatched to notify the keyboard focus
            // manager. To detect a key press event normally use a KeyListener. 
            // if a key is released and the focus is not within a text component,
            // then check for domain specific actions
            if (e.getID() == KeyEvent.KEY_RELEASED && 
                !(focusOwner instanceof JTextComponent) &&
                EventTransportControlAction.this.btnPlay.isEnabled()) {
                
                // btnPlay is enabled only while a context exists, so context is non-null here.
                // Recording counts as playing because record mode also sets play, so space during
                // recording selects and clicks stop; otherwise it selects and clicks play.
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    if(EventTransportControlAction.this.context.getEventQueue().isPlay()) {
                        EventTransportControlAction.this.btnStop.setSelected(true);
                        EventTransportControlAction.this.btnStop.doClick();
                    } else {
                        EventTransportControlAction.this.btnPlay.setSelected(true);                
                        EventTransportControlAction.this.btnPlay.doClick();
                    }
                    
                    
                }


            }
            return false;
        }
    }

//    </editor-fold>
    @Override
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        // Re-subscribes to the lookup if the last removal dropped the result, so context tracking
        // resumes with the first new listener.
        super.addPropertyChangeListener(listener);
        if (res == null) {
            res = lookup.lookupResult(DocumentViewState.class);
            res.addLookupListener(this);
        }
    }

    @Override
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        // When no property change listeners remain, the lookup listener is detached, so the action
        // stops following view state changes.
        if (getPropertyChangeListeners().length == 0) {
            res.removeLookupListener(this);
            res = null;
        }
    }

}
