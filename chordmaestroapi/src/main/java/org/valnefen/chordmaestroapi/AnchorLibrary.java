package org.valnefen.chordmaestroapi;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeMap;

/**
 * The Anchor Library maintains the set of Anchors created for a
 * Document, as well as the playback list for the document.
 */
public class AnchorLibrary {

    /**
     * Property names for the events this library fires. Reference events carry the reference as
     * propagation ID, with old and new values as traversal indices and -1 meaning "not in the
     * list".
     */
    public static final String PROP_ANCHOR_ADDED = "org.valnefen.chordmaestroapi.AnchorAdded"; 
    public static final String PROP_ANCHOR_REMOVED = "org.valnefen.chordmaestroapi.AnchorRemoved";
    public static final String PROP_ANCHOR_REFERENCE_ADDED = "org.valnefen.chordmaestroapi.AnchorReferenceAdded";
    public static final String PROP_ANCHOR_REFERENCE_REMOVED = "org.valnefen.chordmaestroapi.AnchorReferenceRemoved";
    public static final String PROP_ANCHOR_REFERENCE_POSITION_CHANGED = "org.valnefen.chordmaestroapi.AnchorReferencePositionChanged";
    public static final String PROP_ANCHOR_REFERENCES_SWAPPED = "org.valnefen.chordmaestroapi.AnchorReferencesSwapped";

    private final PropertyChangeSupport propChangeSupport;
    private final TreeMap<Long, NavigationAnchor> anchorMap;
    private final LinkedList<NavigationAnchorReference> traversalList;
    private final HashMap<Long, LinkedList<NavigationAnchorReference>> anchorToReferenceMap;

    // next free anchor ID; always kept above the largest ID added so far
    private long nextAnchorID;
    /**
     * Guards only nextAnchorID. The maps and the traversal list are not synchronized by it.
     */
    private final Object lock = new Object();

    /**
     * Default constructor. Creates empty lookup tables for anchors,
     * anchor references, and initializes the property change support.
     */
    public AnchorLibrary() {
        nextAnchorID = 1;
        anchorMap = new TreeMap<Long, NavigationAnchor>();
        traversalList = new LinkedList<NavigationAnchorReference>();
        anchorToReferenceMap = new HashMap<Long, LinkedList<NavigationAnchorReference>>();
        propChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Clears all lookup tables for anchors, anchor references.
     */
    public void clear() {
        // No events fire here, and nextAnchorID keeps its value, so IDs created afterwards
        // continue past the cleared ones.
        anchorMap.clear();
        traversalList.clear();
        anchorToReferenceMap.clear();
    }

    /**
     * Indicates if an anchor for the provided ID exists in the anchor lookup table.
     *
     * @param id an anchor ID not guaranteed to exist in the current document.
     * @return true if an anchor associated with the ID exists in the current document.
     */
    public boolean hasAnchorWithID(long id) {
        return anchorMap.containsKey(id);
    }

    /**
     * Add a new property change listener to the list of listeners for
     * document events.
     *
     * @param listener The listener to add.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Add a new property change listener to the list of listeners for
     * for the specific property to watch.
     *
     * @param listener The listener to add.
     * @param property The specific property to add the listener for.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener, String property) {
        propChangeSupport.addPropertyChangeListener(property, listener);
    }

    /**
     * Add a new property change listener to the list of listeners for
     * for each of the specified properties.
     *
     * @param listener The listener to add.
     * @param properties A list of properties to add the listener for.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener, String[] properties) {
        for (String property : properties) {
            addPropertyChangeListener(listener, property);
        }
    }

    /**
     * Remove the property change listener from the list of listeners
     * for document events.
     *
     * @param listener The listener to remove.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Removes the provided property change listener from the specific
     * property change event.
     *
     * @param listener the listener to remove.
     * @param property the property to remove the listener for.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener, String property) {
        propChangeSupport.removePropertyChangeListener(property, listener);
    }

    /**
     * Removes the provided property change listener from the each of
     * the specified property change events.
     *
     * @param listener the listener to remove.
     * @param properties the properties to remove the listener for.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener, String[] properties) {
        for (String eventName : properties) {
            removePropertyChangeListener(listener, eventName);
        }
    }

    /**
     * Swaps two entries in the traversal list if they are valid positions.
     */
    public void swap(NavigationAnchorReference ref1, NavigationAnchorReference ref2) {
        int index1 = traversalList.indexOf(ref1);
        int index2 = traversalList.indexOf(ref2);
        if (index1 >= 0 && index2 >= 0) {
            Collections.swap(traversalList, index1, index2);
            // PropertyChangeSupport skips events whose old and new values are equal, so swapping a
            // reference with itself fires nothing.
            propChangeSupport.firePropertyChange(PROP_ANCHOR_REFERENCES_SWAPPED, index1, index2);
        }
    }

    public void moveReferenceToPosition(NavigationAnchorReference ref, int newPos) {
        int currPos = traversalList.indexOf(ref);
        if (currPos >= 0 && newPos <= traversalList.size()) {
            // The reference is inserted before the old copy is removed, so the removal index
            // depends on which side of newPos the old copy lies.
            traversalList.add(newPos, ref);
            // Example with [A,B,C,D]: moving B from 1 to 3 adds to give [A,B,C,B,D], then removes
            // index 1, giving [A,C,B,D]. Moving D from 3 to 1 gives [A,D,B,C,D]; the old D shifted
            // to index 4, which is removed.
            if (currPos < newPos) {
                traversalList.remove(currPos);
            } else {
                traversalList.remove(currPos + 1);
            }

            PropertyChangeEvent propChangeEvent = new PropertyChangeEvent(this,
                    PROP_ANCHOR_REFERENCE_POSITION_CHANGED, currPos, newPos);
            // The propagation ID tells listeners which reference moved.
            propChangeEvent.setPropagationId(ref);
            propChangeSupport.firePropertyChange(propChangeEvent);
        }
    }

    /**
     * Returns the navigable set of current anchor IDs.
     */
    public NavigableSet<Long> getAnchorIDs() {
        // Live view of the map's keys in ascending ID order.
        return anchorMap.navigableKeySet();
    }

    public NavigationAnchor getAnchor(long id) {
        return anchorMap.get(id);
    }

    /**
     * Adds a new anchor to the lookup map of Anchors.
     */
    public void addAnchor(final NavigationAnchor anchor) {
        synchronized(lock) {
            // Keeps later createNavigationAnchor IDs from colliding with added ones. Adding ID 7
            // while nextAnchorID is 3 makes it 8; adding ID 2 leaves it at 8.
            nextAnchorID = anchor.getId() >= nextAnchorID ? anchor.getId() + 1 : nextAnchorID;
        }
        anchorMap.put(anchor.getId(), anchor);
        propChangeSupport.firePropertyChange(PROP_ANCHOR_ADDED, null, anchor);
    }

    public void fireAnchorPropertyChanged(NavigationAnchor anchor, String propName, Object oldVal, Object newVal) {
        PropertyChangeEvent propChangeEvent = new PropertyChangeEvent(this, propName, oldVal, newVal);
        // Identifies the anchor the change belongs to. As with any PropertyChangeSupport event,
        // equal non-null old and new values suppress it.
        propChangeEvent.setPropagationId(anchor);
        propChangeSupport.firePropertyChange(propChangeEvent);
    }

    public void removeAnchor(NavigationAnchor anchor) {
        anchorMap.remove(anchor.getId());
        // Listeners get the anchor removal first, then one removal event per reference.
        propChangeSupport.firePropertyChange(PROP_ANCHOR_REMOVED, anchor, null);

        // update references for the anchor to be removed
        if (anchorToReferenceMap.containsKey(anchor.getId())) {
            // Copied because removeAnchorReference edits this list and drops the map entry once it
            // is empty. Iterating the original would fail partway.
            ArrayList<NavigationAnchorReference> anchorRefs =
                    new ArrayList<NavigationAnchorReference>(anchorToReferenceMap.get(anchor.getId()));
            for (NavigationAnchorReference anchorRef : anchorRefs) {
                removeAnchorReference(anchorRef);
            }
        }
    }

    /**
     * Add a new anchor reference to the traversal list at the end of the list.
     */
    public void addAnchorReference(NavigationAnchorReference anchorRef) {
        addAnchorReference(anchorRef, traversalList.size());
    }

    /**
     * Adds a NavigationAnchor reference to the traversal list at the specified
     * index. Will fail if the index is out of bounds.
     *
     * @param anchorRef the reference to add.
     * @param index the position in the list to add the reference.
     */
    public void addAnchorReference(NavigationAnchorReference anchorRef, int index) {
        // An out-of-range index is ignored silently: nothing is added and no event fires.
        if (index >= 0 && index <= traversalList.size()) {
            traversalList.add(index, anchorRef);

            // add the anchor reference to the REFERENCE map
            if (!anchorToReferenceMap.containsKey(anchorRef.getAnchor().getId())) {
                anchorToReferenceMap.put(anchorRef.getAnchor().getId(), new LinkedList<NavigationAnchorReference>());
            }
            anchorToReferenceMap.get(anchorRef.getAnchor().getId()).add(anchorRef);

            // Fire a property change notification
            PropertyChangeEvent event = new PropertyChangeEvent(this,
                    PROP_ANCHOR_REFERENCE_ADDED, -1, index);
            event.setPropagationId(anchorRef);
            propChangeSupport.firePropertyChange(event);
        }
    }

    public void removeAnchorReference(NavigationAnchorReference anchorRef) {
        int index = traversalList.indexOf(anchorRef);
        if (index >= 0) {
            traversalList.remove(index);

            // remove the reference from the lookup
            if (anchorToReferenceMap.containsKey(anchorRef.getAnchor().getId())) {
                anchorToReferenceMap.get(anchorRef.getAnchor().getId()).remove(anchorRef);

                // Empty lists are dropped so that containsKey means the anchor has at least one
                // reference.
                if (anchorToReferenceMap.get(anchorRef.getAnchor().getId()).isEmpty()) {
                    anchorToReferenceMap.remove(anchorRef.getAnchor().getId());
                }
            }

            PropertyChangeEvent event = new PropertyChangeEvent(this,
                    PROP_ANCHOR_REFERENCE_REMOVED, index, -1);
            event.setPropagationId(anchorRef);
            propChangeSupport.firePropertyChange(event);
        }
    }

    public LinkedList<NavigationAnchorReference> getTraversalList() {
        // Returns the internal list itself. Edits made through it fire no events and do not update
        // the per-anchor reference lists.
        return traversalList;
    }

    public List<NavigationAnchorReference> getReferencesForAnchor(NavigationAnchor anchor) {
        if (anchorToReferenceMap.containsKey(anchor.getId())) {
            // Returns the internal list for the anchor, or the immutable shared empty list when it
            // has no references.
            return anchorToReferenceMap.get(anchor.getId());
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Create an unused anchor instance. A new instance of NavigationAnchor
     * class is created using the next available identifier, whether or not
     * the anchor is actually used in the current document.
     */
    public NavigationAnchor createNavigationAnchor(String displayName, int pageIndex, float yValue, float xValue, float zoom) {
        synchronized(lock) {
            // Each call consumes an ID, even if the anchor is never added.
            return new NavigationAnchor(nextAnchorID++, displayName, pageIndex, yValue, xValue, zoom);
        }
    }

    public NavigationAnchor createNavigationAnchor(String displayName, int pageIndex, float yValue, float xValue) {
        // Defaults to a zoom of 1.
        return createNavigationAnchor(displayName, pageIndex, yValue, xValue, 1f);
    }

    public NavigationAnchor createNavigationAnchor(String displayName, int pageIndex, float yValue) {
        // Defaults to an x of 0 and a zoom of 1.
        return createNavigationAnchor(displayName, pageIndex, yValue, 0f, 1f);
    }

    public Collection<NavigationAnchor> getAnchors() {
        // Live view of the anchors, in ascending ID order.
        return anchorMap.values();
    }

    public AnchorTraversalIterator createAnchorTraversalIterator() {
        return new AnchorTraversalIterator(this);
    }

}
