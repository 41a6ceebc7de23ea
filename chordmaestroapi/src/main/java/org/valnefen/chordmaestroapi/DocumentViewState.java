/*
 * Holds the per-view set of collaborators: the MIDI provider service, the ICEpdf SwingController,
 * the MIDI event queue, the anchor traversal iterator and the MTC message processor. It announces
 * each replacement to registered listeners. Every setter compares by reference, stores the new
 * value, then fires a property change with the old and new object under its own property name.
 * Listeners added here are not tied to a property, so each one receives changes to all five
 * properties and must tell them apart by property name. Any field is null until its setter is
 * called.
 */
package org.valnefen.chordmaestroapi;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.icepdf.ri.common.SwingController;
import org.valnefen.chordmaestroapi.services.MidiProviderService;

/**
 *
 * A DocumentViewState is a collection of all of the objects associated
 * with a single document view.
 */
public class DocumentViewState {

    public static final String PROP_SEQUENCER_SERVICE = "org.valnefen.chordmaestroapi.SequencerService";
    public static final String PROP_VIEW_CONTROLLER = "org.valnefen.chordmaestroapi.ViewController";
    public static final String PROP_ANCHOR_TRAVERSAL_ITERATOR = "org.valnefen.chordmaestroapi.AnchorTraversalIterator";
    public static final String PROP_EVENT_QUEUE = "org.valnefen.chordmaestroapi.EventQueue";
    public static final String PROP_MTC_MESSAGE_PROCESSOR = "org.valnefen.chordmaestroapi.MTCMessageProcessor";

    private final PropertyChangeSupport changeSupport;

    private MidiProviderService midiProviderService;
    private SwingController viewController;
    private MidiEventQueue eventQueue;
    private AnchorTraversalIterator anchorTraversalIterator;
    private MTCMessageProcessor mtcMessageProcessor;

    public DocumentViewState() {
        changeSupport = new PropertyChangeSupport(this);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener){
        this.changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * @return the midiProviderService
     */
    public MidiProviderService getMidiProviderService() {
        return midiProviderService;
    }

    /**
     * @param midiProviderService the midiProviderService to set
     */
    public void setMidiProviderService(MidiProviderService midiProviderService) {
        // The identity check skips the event when the same instance is set again. This change is
        // announced under PROP_SEQUENCER_SERVICE, which is the name listeners must match for this
        // setter.
        if (this.midiProviderService != midiProviderService) {
            MidiProviderService oldService = this.midiProviderService;
            this.midiProviderService = midiProviderService;
            changeSupport.firePropertyChange(PROP_SEQUENCER_SERVICE, oldService, midiProviderService);
        }
    }

    /**
     * @return the viewController
     */
    public SwingController getViewController() {
        return viewController;
    }

    /**
     * @param controller the viewController to set
     */
    public void setViewController(SwingController controller) {
        if (viewController != controller) {
            SwingController oldController = this.viewController;
            this.viewController = controller;
            // oldController is read before the field is overwritten, so listeners get both the
            // previous and the new controller, either of which may be null.
            changeSupport.firePropertyChange(PROP_VIEW_CONTROLLER, oldController, controller);
        }
    }

    /**
     * @return the eventQueue
     */
    public MidiEventQueue getEventQueue() {
        return eventQueue;
    }

    /**
     * @param eventQueue the eventQueue to set
     */
    public void setEventQueue(MidiEventQueue eventQueue) {
        if (this.eventQueue != eventQueue) {
            MidiEventQueue oldQueue = this.eventQueue;
            this.eventQueue = eventQueue;
            changeSupport.firePropertyChange(PROP_EVENT_QUEUE, oldQueue, eventQueue);
        }
    }

    public AnchorTraversalIterator getAnchorTraversalIterator() {
        return anchorTraversalIterator;
    }

    public void setAnchorTraversalIterator(AnchorTraversalIterator iter) {
        // Replacing the iterator leaves listeners registered on the old iterator's own change
        // support. A listener that followed its index must register again on the new iterator,
        // which a listener of PROP_ANCHOR_TRAVERSAL_ITERATOR can do when this event arrives.
        if (anchorTraversalIterator != iter) {
            AnchorTraversalIterator oldIter = anchorTraversalIterator;
            anchorTraversalIterator = iter;
            changeSupport.firePropertyChange(PROP_ANCHOR_TRAVERSAL_ITERATOR, oldIter, anchorTraversalIterator);
        }
    }

    public MTCMessageProcessor getMtcMessageProcessor() {
        return mtcMessageProcessor;
    }

    public void setMtcMessageProcessor(MTCMessageProcessor mtcMessageProcessor) {
        if (this.mtcMessageProcessor != mtcMessageProcessor) {
            MTCMessageProcessor oldProcessor = this.mtcMessageProcessor;
            this.mtcMessageProcessor = mtcMessageProcessor;
            changeSupport.firePropertyChange(PROP_MTC_MESSAGE_PROCESSOR, oldProcessor, mtcMessageProcessor);
        }
    }
}
