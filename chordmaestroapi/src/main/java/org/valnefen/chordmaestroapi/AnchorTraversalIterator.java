/*
 * Keeps a cursor into the traversal list owned by an AnchorLibrary and moves it forward, backward
 * or to either end, returning the anchor reference at the new position. Every call re-reads the
 * library's list through getTraversalList. The stored index is not adjusted when references are
 * added, removed or moved in the library, so it can point past the end until the next move. An
 * index of -1 means no entry is current. Calls that move the cursor fire
 * PROP_ANCHOR_TRAVERSAL_ITERATOR_CHANGED with the old and new index to listeners registered here.
 */
package org.valnefen.chordmaestroapi;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class AnchorTraversalIterator {

    public static final String PROP_ANCHOR_TRAVERSAL_ITERATOR_CHANGED = "org.valnefen.chordmaestroapi.AnchorTraversalIteratorChanged";

    private PropertyChangeSupport propChangeSupport;
    private AnchorLibrary anchorLibrary;
    /**
     * Starts at -1, before the first entry, so the first next() call lands on index 0.
     */
    private int traversalIndex = -1;

    /**
     * Package-private; AnchorLibrary.createAnchorTraversalIterator is the shown way to obtain one
     * bound to that library.
     */
    AnchorTraversalIterator(AnchorLibrary anchorLibrary) {
        this.anchorLibrary = anchorLibrary;
        propChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Listeners are registered only for the iterator-changed property, so they hear index moves
     * and nothing else.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propChangeSupport.addPropertyChangeListener(PROP_ANCHOR_TRAVERSAL_ITERATOR_CHANGED, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propChangeSupport.removePropertyChangeListener(PROP_ANCHOR_TRAVERSAL_ITERATOR_CHANGED, listener);
    }

    /**
     * Set the traversal index. Will adjust the traversal index value if the
     * provided index is out of bounds:
     *      * Negative values are set to -1
     *      * Values beyond the end of the list are set to the index of the last
     *              entry in the list.
     *
     * @param index The value of the new traversal index value.
     */
    public void setCurrentTraversalIndex(int index) {
        int oldIndex = traversalIndex;

        // Example with three entries: 1 stays 1, 5 is clamped to 2 and -4 becomes -1. With an
        // empty list, 0 falls to the last branch and becomes size - 1, which is -1.
        if (index >= 0 && index < anchorLibrary.getTraversalList().size()) {
            traversalIndex = index;
        } else if (index < 0) {
            traversalIndex = -1;
        } else if (index >= anchorLibrary.getTraversalList().size()) {
            traversalIndex = anchorLibrary.getTraversalList().size() - 1;
        }

        // Fires even when the index was clamped, but PropertyChangeSupport drops the event when
        // the old and new index are equal.
        fireIteratorChanged(oldIndex);
    }

    /**
     * Get the index in the List where the anchor currently resides.
     */
    public int getCurrentTraversalIndex() {
        return traversalIndex;
    }

    /**
     * Whether there is another anchor following the current anchor.
     */
    public boolean hasNext() {
        // From -1 with a non-empty list this is true, since -1 is below size - 1.
        return !anchorLibrary.getTraversalList().isEmpty() && traversalIndex < anchorLibrary.getTraversalList().size() - 1;
    }

    /**
     * Whether there is another anchor preceding the current anchor.
     */
    public boolean hasPrev() {
        return !anchorLibrary.getTraversalList().isEmpty() && traversalIndex > 0;
    }

    public NavigationAnchorReference peekPrev() {
        if (hasPrev()) {
            return anchorLibrary.getTraversalList().get(traversalIndex - 1);
        }
        return null;
    }

    public NavigationAnchorReference peekNext() {
        if (hasNext()) {
            return anchorLibrary.getTraversalList().get(traversalIndex + 1);
        }
        return null;
    }

    public NavigationAnchorReference getCurrent() {
        if (traversalIndex >= 0 && traversalIndex < anchorLibrary.getTraversalList().size()) {
            return anchorLibrary.getTraversalList().get(traversalIndex);
        }
        return null;
    }

    public NavigationAnchorReference next() {
        NavigationAnchorReference retVal = null;
        int oldIndex = traversalIndex;
        // With three entries, -1 moves to 0 and 1 moves to 2. At 2, or at a stale index past the
        // end, the else branch pins the cursor to the last entry and returns it instead of null.
        // An empty list leaves the index unchanged and returns null.
        if (traversalIndex < anchorLibrary.getTraversalList().size() - 1) {
            traversalIndex++;
            retVal = anchorLibrary.getTraversalList().get(traversalIndex);
        } else if (!anchorLibrary.getTraversalList().isEmpty()){
            // already at or past the end: stay on the last entry
            traversalIndex = anchorLibrary.getTraversalList().size() - 1;
            retVal = anchorLibrary.getTraversalList().getLast();
        }
        fireIteratorChanged(oldIndex);
        return retVal;
    }

    /**
     * Boxes both ints; PropertyChangeSupport fires only when they differ, so calls that do not
     * move the cursor stay silent.
     */
    private void fireIteratorChanged(int oldIndexValue) {
        propChangeSupport.firePropertyChange(PROP_ANCHOR_TRAVERSAL_ITERATOR_CHANGED,
                oldIndexValue, traversalIndex);
    }

    public void reset() {
        int oldIndex = traversalIndex;
        traversalIndex = -1;
        fireIteratorChanged(oldIndex);
    }

    public NavigationAnchorReference peekFirst() {
        if (!anchorLibrary.getTraversalList().isEmpty()) {
            return anchorLibrary.getTraversalList().getFirst();
        }
        return null;
    }

    public NavigationAnchorReference peekLast() {
        if (!anchorLibrary.getTraversalList().isEmpty()) {
            return anchorLibrary.getTraversalList().getLast();
        }
        return null;
    }

    public NavigationAnchorReference first() {
        NavigationAnchorReference retVal = null;
        int oldIndex = traversalIndex;
        if (!anchorLibrary.getTraversalList().isEmpty()) {
            traversalIndex = 0;
            retVal = anchorLibrary.getTraversalList().getFirst();
        }
        fireIteratorChanged(oldIndex);
        return retVal;
    }

    public NavigationAnchorReference last() {
        NavigationAnchorReference retVal = null;
        int oldIndex = traversalIndex;
        if (!anchorLibrary.getTraversalList().isEmpty()) {
            traversalIndex = anchorLibrary.getTraversalList().size() - 1;
            retVal = anchorLibrary.getTraversalList().getLast();
        }
        fireIteratorChanged(oldIndex);
        return retVal;
    }

    /**
     * Get the AnchorLibrary associated with the current iterator.
     */
    public AnchorLibrary getAnchorLibrary() {
        return anchorLibrary;
    }

    public NavigationAnchorReference prev() {
        NavigationAnchorReference retVal = null;
        int oldIndex = traversalIndex;
        // A stale index at or past the end, left after references were removed from the library,
        // is pulled back to the last entry.
        if (traversalIndex >= anchorLibrary.getTraversalList().size()) {
            traversalIndex = anchorLibrary.getTraversalList().size() - 1;
            retVal = peekLast();
        } else if (traversalIndex > 0) {
            traversalIndex--;
            retVal = anchorLibrary.getTraversalList().get(traversalIndex);
        } else if (!anchorLibrary.getTraversalList().isEmpty()) {
            retVal = anchorLibrary.getTraversalList().getFirst();
        }
        fireIteratorChanged(oldIndex);
        return retVal;
    }
}
