/*
 * Exercises AnchorLibrary and the traversal iterator it creates: reference ordering, id
 * assignment, index clamping and listener removal. Each test gets a fresh library and iterator
 * from the instance fields. reference() both builds and registers a reference, so the traversal
 * list starts in call order.
 */
package org.valnefen.chordmaestroapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AnchorLibraryTest {

    private final AnchorLibrary library = new AnchorLibrary();
    private final AnchorTraversalIterator iterator = library.createAnchorTraversalIterator();

    private NavigationAnchorReference reference(NavigationAnchor anchor) {
        NavigationAnchorReference ref = new NavigationAnchorReference(anchor);
        library.addAnchorReference(ref);
        return ref;
    }

    @Test
    public void referencesMoveSwapAndGoWithTheirAnchor() {
        NavigationAnchor verse = library.createNavigationAnchor("Verse", 0, 700f);
        NavigationAnchor chorus = library.createNavigationAnchor("Chorus", 1, 500f);
        library.addAnchor(verse);
        library.addAnchor(chorus);
        NavigationAnchorReference a = reference(verse);
        NavigationAnchorReference b = reference(chorus);
        NavigationAnchorReference c = reference(verse);

        // With three references, position 3 puts a last, so [a,b,c] becomes [b,c,a]; the swap then
        // exchanges a and b, giving [a,c,b].
        library.moveReferenceToPosition(a, 3);
        assertEquals(List.of(b, c, a), library.getTraversalList());
        library.swap(b, a);
        assertEquals(List.of(a, c, b), library.getTraversalList());

        // Both a and c point at verse, so removing verse is expected to drop both and leave only
        // b.
        library.removeAnchor(verse);
        assertEquals(List.of(b), library.getTraversalList());
        assertEquals(List.of(), library.getReferencesForAnchor(verse));
        assertEquals(List.of(chorus), List.copyOf(library.getAnchors()));
    }

    @Test
    public void newAnchorIdsFollowTheLargestAdded() {
        // Added by hand with id 41; the next created anchor is expected to get 42.
        library.addAnchor(new NavigationAnchor(41, "Bridge", 0, 100f, 0f));
        assertEquals(42, library.createNavigationAnchor("Coda", 0, 50f).getId());
    }

    @Test
    public void traversalIndexClampsToTheList() {
        NavigationAnchor verse = library.createNavigationAnchor("Verse", 0, 700f);
        NavigationAnchorReference a = reference(verse);
        NavigationAnchorReference b = reference(verse);

        // Two references allow indexes 0 and 1, so 5 clamps to 1. next at the last index returns b
        // again, and prev stops at a.
        iterator.setCurrentTraversalIndex(5);
        assertEquals(1, iterator.getCurrentTraversalIndex());
        assertSame(b, iterator.next());
        assertSame(a, iterator.prev());
        assertSame(a, iterator.prev());
        // -1 is the before-first position, so next returns the first reference.
        iterator.setCurrentTraversalIndex(-3);
        assertEquals(-1, iterator.getCurrentTraversalIndex());
        assertSame(a, iterator.next());

        library.clear();
        assertNull(iterator.prev());
        assertEquals(-1, iterator.getCurrentTraversalIndex());
    }

    @Test
    public void aRemovedIteratorListenerHearsNoMore() {
        List<Object> heard = new ArrayList<>();
        PropertyChangeListener listener = evt -> heard.add(evt.getNewValue());
        reference(library.createNavigationAnchor("Verse", 0, 700f));
        iterator.addPropertyChangeListener(listener);
        iterator.first();
        iterator.removePropertyChangeListener(listener);
        // Only the event from first(), with new value 0, is expected; nothing from reset reaches
        // the removed listener.
        iterator.reset();
        assertEquals(List.of(0), heard);
    }
}
