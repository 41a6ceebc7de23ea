package org.valnefen.chordmaestroapi;

/**
 * Class created to be able to change the properties of a NavigationAnchor
 * and keep the state of the Link-Annotation associated with the moved
 * navigation anchor.
 */
public class NavigationAnchorReference {
    /**
     * Encapsulates an anchor with the current NavigationAnchorReference (link annotation)
     * which the anchor is associated with
     */
    private final NavigationAnchor anchor;

    /**
     * The field is final, so this wrapper always returns the same anchor instance; a null anchor
     * is accepted without a check.
     */
    public NavigationAnchorReference(NavigationAnchor anchor) {
        this.anchor = anchor;
    }

    public NavigationAnchor getAnchor() {
        return anchor;
    }
}
