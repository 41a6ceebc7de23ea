/*
 * Toolbar toggle that records the user's view changes on a document as timed GUI-interaction MIDI
 * events in the document's event queue. View and scroll-bar listeners stay attached to the current
 * document whenever a context is set, but act only while the queue is recording. Zoom, fit-mode
 * and view-type changes are recorded at once; scrolls are merged over a delay and recorded as one
 * position. Starting may wire a sync port to MTC time, then enters record mode and records the
 * starting scroll position. The queue's record-false notification ends a recording.
 */
package org.valnefen.chordmaestroapi.action;

import java.awt.Adjustable;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;
import org.icepdf.ri.common.SwingController;
import org.valnefen.chordmaestroapi.DocumentViewState;
import org.valnefen.chordmaestroapi.GuiInteraction;
import org.valnefen.chordmaestroapi.ListenableDocumentViewController;
import org.valnefen.chordmaestroapi.MTCMessageProcessor;
import org.valnefen.chordmaestroapi.MidiEventQueue;
import org.valnefen.chordmaestroapi.option.MidiConfigurationPanel;
import org.valnefen.chordmaestroapi.option.MidiConfigurationProperties;
import org.openide.util.ImageUtilities;
import org.openide.util.NbPreferences;

public final class RecordAction extends AbstractAction implements MTCMessageProcessor.MTCMessageListener, PropertyChangeListener, PreferenceChangeListener {

    /**
     * Delay in seconds between the first scroll of a burst and the recording of its final
     * position; read each time a burst starts.
     */
    public static long SCROLL_SMOOTH_DELAY=2L;
    
    public static final String ICON = "org/valnefen/chordmaestroapi/icons/record.png";
    public static final String ICON24 = "org/valnefen/chordmaestroapi/icons/record24.png";

    public static Icon icon = new ImageIcon(ImageUtilities.loadImage(ICON));
    public static Icon icon24 = new ImageIcon(ImageUtilities.loadImage(ICON24));

    private DocumentViewState context;
    /**
     * View-controller properties recorded as commands; changes to any other property are ignored.
     */
    private final HashSet<String> listenProps = new HashSet<>();
    private Transmitter transmitter;
    /**
     * Single thread that runs this action's delayed scroll-recording tasks.
     */
    private final ScheduledExecutorService executor;
    /**
     * True while a scroll-recording task is pending; guarded by lock.
     */
    private boolean scrollRecordTaskScheduled = false;
    private final Object lock = new Object();
    /**
     * Latest scroll command per key; a pending task records whatever is stored when it runs, not
     * what was current when it was scheduled.
     */
    private final HashMap<String, GuiInteraction> scrollCommandCache = new HashMap<>();
    /**
     * Set by a sync-source change, so the next start takes a fresh transmitter from the new port.
     */
    private boolean syncPortChanged=false;
    private final ViewControllerListener viewControllerListener;
    private final ScrollBarListener scrollBarListener;

    public RecordAction() {
        super(null, icon);
        putValue(SHORT_DESCRIPTION, Bundle.LBL_RecordAction());
        putValue(AbstractAction.SELECTED_KEY, false);
        this.viewControllerListener = new ViewControllerListener();
        this.scrollBarListener = new ScrollBarListener();
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.listenProps.addAll(Arrays.asList(
                GuiInteraction.PROP_FIT_MODE,
                GuiInteraction.PROP_VIEW_TYPE,
                GuiInteraction.PROP_ZOOM_IN,
                GuiInteraction.PROP_ZOOM_OUT
        ));
        NbPreferences.forModule(MidiConfigurationPanel.class).addPreferenceChangeListener(this);
    }

    public void setContext(DocumentViewState docViewState) {
        // Setting the same document again is a no-op, so listeners are never added twice to one
        // controller.
        if (docViewState != this.context) {
            if (this.context != null) {
                removeViewListeners();
                // The outgoing document's queue is stopped if it reports playing.
                if (this.context.getEventQueue() != null && this.context.getEventQueue().isPlay()) {
                    this.context.getEventQueue().stop();
                }
            }
            this.context = docViewState;
            if (this.context != null) {
                addViewListeners();
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Recording ended: unselect the button, unhook the MTC receiver and remove the listeners
        // added in actionPerformed. The view listeners stay attached but go idle because the queue
        // no longer records.
        if (evt.getPropertyName().equals(MidiEventQueue.PROP_RECORD) && evt.getNewValue().equals(Boolean.FALSE)) {
            this.putValue(AbstractAction.SELECTED_KEY, false);
            if (this.transmitter != null) {
                this.transmitter.setReceiver(null);
            }
            this.context.getMtcMessageProcessor().removeListener(this);
            this.context.getEventQueue().removePropertyChangeListener(this);
        }
    }

    @Override
    public void preferenceChange(PreferenceChangeEvent evt) {
        // A sync-source change stops a running recording and makes the next start reopen the
        // transmitter on the new port.
        if (evt.getKey().equals(MidiConfigurationProperties.PROP_SYNC_SOURCE)) {
            this.syncPortChanged=true;
            if (context !=null && this.context.getEventQueue().isRecord()) {
                this.context.getEventQueue().stop();
            }
        }
    }
    
    /**
     * Splits the old and new property values on commas into parameters. When both exist and the
     * change is a zoom, the first parameter becomes the ratio new/old, so replay can zoom
     * relatively: old 2.0 and new 3.0 give 1.5. If the old value is null, the raw new value is
     * kept. A non-numeric zoom throws NumberFormatException.
     */
    private GuiInteraction createMessage(PropertyChangeEvent evt) {
        String command = evt.getPropertyName();
        String[] newParams = Objects.isNull(evt.getNewValue()) ? new String[0]
                : evt.getNewValue().toString().split(",");
        String[] oldParams = Objects.isNull(evt.getOldValue()) ? new String[0]
                : evt.getOldValue().toString().split(",");
        if (newParams.length > 0 && oldParams.length > 0) {
            switch (command) {
                case GuiInteraction.PROP_ZOOM_IN:
                case GuiInteraction.PROP_ZOOM_OUT:
                    // zoom commands carry the relative zoom factor
                    float oldZoom = Float.valueOf(oldParams[0]);
                    float newZoom = Float.valueOf(newParams[0]);
                    newParams[0] = Float.toString(newZoom / oldZoom);
            }
        }
        return new GuiInteraction(command, newParams);
    }

    @Override
    public void midiTimeChanged(int hr, int min, int sec, int frame, long milliseconds) {
        // Received MTC time sets the queue's current time, which stamps the events recorded next.
        this.context.getEventQueue().setCurrentTime(milliseconds);
    }

    /**
     * Encodes the viewport as one parameter "page,x,y,traversalIndex" in page units, or returns
     * null when the view container is not a JScrollPane; the event argument is not read.
     */
    private GuiInteraction createScrollMessage(String command, AdjustmentEvent evt) {
        if (context.getViewController().getDocumentViewController()
                .getViewContainer() instanceof JScrollPane) {
            SwingController swingController = context.getViewController();
            Rectangle currPageBounds = swingController.getDocumentViewController()
                    .getDocumentViewModel().getPageBounds(swingController.getCurrentPageNumber());
            JScrollPane scrollPane = (JScrollPane) swingController.getDocumentViewController()
                    .getViewContainer();
            Rectangle viewRect = scrollPane.getViewport().getViewRect();
            int annotPage = swingController.getCurrentPageNumber();
            int traversalIndex = context.getAnchorTraversalIterator().getCurrentTraversalIndex();
            // If the viewport's top lies above the current page, the visible top belongs to the
            // previous page, so coordinates are taken relative to that page.
            if (viewRect.y < currPageBounds.y) {
                annotPage--;
                currPageBounds = swingController.getDocumentViewController()
                        .getDocumentViewModel().getPageBounds(annotPage);
            }
            // Offsets are divided by the zoom to get page units, and y is measured up from the
            // page's bottom edge. Example: a page at y 100 with height 1000, viewport top 600 and
            // zoom 2 give (1100 - 600) / 2 = 250.
            float pageX = (viewRect.x - currPageBounds.x) / swingController.getUserZoom();
            float pageY = ((currPageBounds.y + currPageBounds.height) - viewRect.y)
                    / swingController.getUserZoom();
            String[] params = new String[]{
                String.format(Locale.ROOT, "%1$d,%2$.4f,%3$.4f,%4$d", annotPage, pageX, pageY, traversalIndex)};
            return new GuiInteraction(command, params);
        }
        return null;
    }

    /**
     * Wraps the command's MIDI message in an event at the given time and records it into the
     * queue; a failure is logged and the event is dropped.
     */
    private void recordMessage(GuiInteraction msg, long time) {
        try {
            MidiEvent midiEvent = new MidiEvent(msg.getMessage(), time);
            context.getEventQueue().recordEvent(midiEvent);
        } catch (Exception ex) {
            Logger.getLogger(this.getClass()).error(String.format("Failed to record message: %1$s", msg.toString()), ex);
        }
    }

    /**
     * Both listener methods cast to ListenableDocumentViewController, so the document's view
     * controller must be of that type.
     */
    private void removeViewListeners() {
        ListenableDocumentViewController docViewController = (ListenableDocumentViewController) context.getViewController()
                .getDocumentViewController();
        docViewController.removePropertyChangeListener(viewControllerListener);
        Adjustable verticalScrollBar = docViewController.getVerticalScrollBar();
        verticalScrollBar.removeAdjustmentListener(scrollBarListener);
        Adjustable horizontalScrollBar = docViewController.getHorizontalScrollBar();
        horizontalScrollBar.removeAdjustmentListener(scrollBarListener);
    }

    private void addViewListeners() {
        ListenableDocumentViewController docViewController = (ListenableDocumentViewController) context.getViewController()
                .getDocumentViewController();
        docViewController.addPropertyChangeListener(viewControllerListener);
        Adjustable verticalScrollBar = docViewController.getVerticalScrollBar();
        verticalScrollBar.addAdjustmentListener(scrollBarListener);
        Adjustable horizontalScrollBar = docViewController.getHorizontalScrollBar();
        horizontalScrollBar.addAdjustmentListener(scrollBarListener);
    }

    /**
     * Debounces scrolls: each call overwrites the cached command, and only the first call of a
     * burst schedules a task. That task runs SCROLL_SMOOTH_DELAY seconds later and records the
     * latest cached position with the time of the first scroll, so a whole burst becomes one event
     * stamped at its start.
     */
    private void processScrollCommand(AdjustmentEvent e, String key) {
        synchronized (lock) {
            scrollCommandCache.put(key, createScrollMessage(key, e));
            if (!scrollRecordTaskScheduled) {
                scrollRecordTaskScheduled = true;
                executor.schedule(new MessageRecordRunnable(key, context.getEventQueue().getCurrentTime()),
                        RecordAction.SCROLL_SMOOTH_DELAY, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Returns the port whose device name matches the sync-source preference, or null when the
     * preference is unset, no port matches or listing fails; the failure is logged as an error.
     */
    private MidiDevice findSyncPort() {
        String syncSourceID = NbPreferences.forModule(MidiConfigurationPanel.class)
                .get(MidiConfigurationProperties.PROP_SYNC_SOURCE, null);

        if (syncSourceID != null) {
            try {
                for (MidiDevice next : this.context.getMidiProviderService().getMidiPorts()) {
                    if (next.getDeviceInfo().getName().equals(syncSourceID)) {
                        return next;
                    }
                }
                return null;
            } catch (Exception ex) {
                Logger.getLogger(this.getClass()).error(String.format("Could not locate midi device: %1$s", syncSourceID), ex);
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if (context != null && context.getMidiProviderService() != null && context.getViewController() != null) {
            try {
                // Recording starts only when the queue is not playing; otherwise the press changes
                // nothing.
                if (!this.context.getEventQueue().isPlay()) {
                    MidiDevice syncPort = findSyncPort();
                    if (syncPort != null) {
                        if (!syncPort.isOpen()) {
                            syncPort.open();
                        }
                        // The transmitter is kept between recordings and replaced only when it is
                        // missing or after a sync-source change.
                        if (this.transmitter == null || this.syncPortChanged) {
                            if (this.transmitter != null) {
                                this.transmitter.close();
                            }
                            this.transmitter = syncPort.getTransmitter();
                            this.syncPortChanged=false;
                        }
                        this.transmitter.setReceiver(new Receiver() {

                            @Override
                            public void send(MidiMessage message, long timeStamp) {
                                RecordAction.this.context.getMtcMessageProcessor()
                                        .processMessage(message);
                            }

                            @Override
                            public void close() {
                                // do nothing
                            }
                        });
                    }
                    // Listeners are registered before record mode is switched on, so the stop
                    // notification and time codes are caught from the start.
                    this.context.getEventQueue().addPropertyChangeListener(this);
                    this.context.getMtcMessageProcessor().addListener(this);
                    this.context.getEventQueue().setRecord(true);
                    putValue(AbstractAction.SELECTED_KEY, true);
                    // The starting viewport is recorded first, so a replay begins from the same
                    // scroll position.
                    recordMessage(createScrollMessage(GuiInteraction.PROP_SCROLL, null), context.getEventQueue().getCurrentTime());
                }
            } catch (Exception ex) {
                Logger.getLogger(this.getClass()).error("Error occurred while starting record operation", ex);
            }
        }
    }

    /**
     * Delayed task that ends a scroll burst; its key and time are fixed when the burst starts.
     */
    private class MessageRecordRunnable implements Runnable {

        private final String key;
        private final long eventTime;

        public MessageRecordRunnable(String key, long time) {
            this.key = key;
            this.eventTime = time;
        }

        @Override
        public void run() {
            synchronized (lock) {
                // The flag is cleared before recording, so scrolls arriving from now on start a
                // new burst.
                scrollRecordTaskScheduled = false;
            }
            // The recording itself runs on the Swing event thread rather than on the scheduler
            // thread.
            EventQueue.invokeLater(() -> {
                recordMessage(scrollCommandCache.get(key), eventTime);
            });
        }
    }

    private class ScrollBarListener implements AdjustmentListener {

        @Override
        public void adjustmentValueChanged(AdjustmentEvent e) {
            DocumentViewState docState = RecordAction.this.context;
            if (docState != null) {
                ListenableDocumentViewController docViewController = (ListenableDocumentViewController) docState.
                        getViewController()
                        .getDocumentViewController();
                // Records only while the queue is recording, the controller is not inside one of
                // its own function calls, and the scroll bar has stopped adjusting, so
                // intermediate drag positions are skipped.
                if (docState.getEventQueue().isRecord()
                        && !docViewController.isInFunctionCall() && !e.getValueIsAdjusting()) {
                    processScrollCommand(e, GuiInteraction.PROP_SCROLL);
                }
            }
        }
    }

    private class ViewControllerListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            DocumentViewState docState = RecordAction.this.context;
            if (docState != null) {
                try {
                    // Only properties in listenProps are recorded, stamped with the queue's
                    // current time. Errors such as an unparsable zoom value are logged, and that
                    // change is not recorded.
                    if (docState.getEventQueue().isRecord()
                            && listenProps.contains(evt.getPropertyName())) {
                        recordMessage(createMessage(evt),
                                docState.getEventQueue().getCurrentTime());
                    }
                } catch (Exception ex) {
                    Logger.getLogger(this.getClass())
                            .error(String.format("Failed to handle view controller event: %1$s", evt.getPropertyName()), ex);
                }
            }
        }
    }

}
