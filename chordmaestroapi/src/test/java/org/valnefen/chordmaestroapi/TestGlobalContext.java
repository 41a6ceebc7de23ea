package org.valnefen.chordmaestroapi;

import org.openide.util.ContextGlobalProvider;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Test helper: the global action context that the window system hands in
 * within the application; tests put the active window's content in it.
 */
public class TestGlobalContext implements ContextGlobalProvider {

    /**
     * This content is static and outlives each test, so whatever a test adds must be removed in
     * its tearDown.
     */
    public static final InstanceContent CONTENT = new InstanceContent();
    private static final Lookup LOOKUP = new AbstractLookup(CONTENT);

    @Override
    public Lookup createGlobalContext() {
        return LOOKUP;
    }
}
