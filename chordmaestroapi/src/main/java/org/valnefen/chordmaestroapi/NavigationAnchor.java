package org.valnefen.chordmaestroapi;

import java.awt.Color;
import java.awt.Rectangle;

import org.icepdf.core.pobjects.Destination;
import org.icepdf.core.pobjects.Name;
import org.icepdf.core.pobjects.PageTree;
import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.core.pobjects.annotations.AnnotationFactory;
import org.icepdf.core.pobjects.annotations.BorderStyle;
import org.icepdf.core.pobjects.annotations.LinkAnnotation;
import org.icepdf.ri.common.SwingController;

/**
 * Navigation Anchor POJO that's used along with the anchor link annotation.
 * Valid anchor annotation locations:
 * 
 * - 1.) Placed in the left or right margins at the same level in the page
 *   as a set of notes.
 * - 2.) Placed within a set of notes, between the last note of a previous
 *   row of measures, and the first note of any subsequent set of measures.
 */
public class NavigationAnchor {
    /**
     * Key Used to identify a navigation anchor within a Link Annotation
     * object within the entries of an Annotation
     */
    public static final Name NAVIGATION_ANCHOR_KEY = new Name("org.valnefen.chordmaestroapi.NavigationAnchor");
    /**
     * toLinkAnnotation stores both flags with the value true in the annotation's entries.
     */
    public static final Name DISABLE_RESIZE_KEY = new Name("org.valnefen.chordmaestroapi.DisableResize");
    public static final Name DISABLE_MOVE_X_KEY = new Name("org.valnefen.chordmaestroapi.DisableMoveX");
    
    /**
     * Changes to the anchor displayed name are notified using this
     * value within the PropertyChangeEvent object
     */
    public static final String PROP_ANCHOR_DISPLAY_NAME = "org.valnefen.chordmaestroapi.AnchorDisplayName";
    
    /**
     * Changes to the anchor's y value are notified using 
     * this value within the PropertyChangeEvent object
     */
    public static final String PROP_ANCHOR_Y_VALUE = "org.valnefen.chordmaestroapi.AnchorYValue";
    /**
     * Changes to the anchor's x value are notified using 
     * this value within the PropertyChangeEvent object
     */
    public static final String PROP_ANCHOR_X_VALUE = "org.valnefen.chordmaestroapi.AnchorXValue";
    /**
     * Changes to the anchor's zoom value are notified using 
     * this value within the PropertyChangeEvent object
     */
    public static final String PROP_ANCHOR_ZOOM_VALUE = "org.valnefen.chordmaestroapi.AnchorZoomValue";
    /**
     * Changes to the anchor's page index are notified using 
     * this value within the PropertyChangeEvent object
     */
    public static final String PROP_ANCHOR_PAGE_INDEX = "org.valnefen.chordmaestroapi.AnchorPageIndex";
    
    
    /**
     * High granularity id for the anchor used to positively identify the
     * anchor within the Table Of Contents (Anchor Panel)
     */
    private final long id;
    
    /**
     * The Anchor's display name that's dispalyed within the links
     * panel within the ChordMaestroTopComponent
     */
    private String displayName;
    
    /**
     * The page index where the source anchor is located
     */
    private int pageIndex;
    
    /**
     * The vertical location of the anchor within the specified page
     */
    private float yValue;
    
    /**
     * The horizontal location of the anchor within the specified page
     */
    private float xValue;
    
    /**
     * The zoom ratio to be used when the navigation anchor is activated
     */
    private float zoom;
    
    
    
    /**
     * Constructs a navigation anchor
     * @param id The unique Id of the navigation anchor
     * @param displayName Text to be displayed in the Anchor Panel
     * @param pageIndex Page index where navigation anchor will be displayed
     * @param yValue y value within the page where the anchor is located
     * @param xValue x value where zoom opreation begins
     * @param zoom zoom ratio value where this is defined
     */
    public NavigationAnchor(long id, String displayName, int pageIndex, float yValue, float xValue, float zoom) {
        this.id = id;
        // if displayName is null, use the string value of the id
        this.displayName = (displayName == null) ? Long.toString(id) : displayName;
        this.pageIndex = pageIndex;
        this.yValue = yValue;
        this.xValue = xValue;
        this.zoom = zoom;
    }
    
    /**
     * Constructs a navigation anchor with zoom (ratio) of 1.0
     * @param id The unique Id of the navigation anchor
     * @param displayName Text to be displayed in the Anchor Panel
     * @param pageIndex Page index where navigation anchor will be displayed
     * @param yValue y value within the page where the anchor is located
     * @param xValue x value where zoom opreation begins
     */
    public NavigationAnchor(long id, String displayName, int pageIndex, float yValue, float xValue) {
        // A zoom of 1.0 is stored, but toDestination never uses the zoom field.
        this(id, displayName, pageIndex, yValue, xValue, 1.0f);
    }
    //
    // GETTERS
    //

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public float getyValue() {
        return yValue;
    }

    public float getxValue() {
        return xValue;
    }

    public float getZoom() {
        return zoom;
    }    
    
    //
    // SETTERS
    //

    /**
     * Updates the Display Name (used in Anchor Panel, and in lookup of anchor)
     * @param displayName New display name to be used for this navigation anchor
     * @return and indication of if display name has been updated, true
     * if it has, false otherwise
     */
    public boolean setDisplayName(String displayName) {
        // A display name equal to the current one returns false and keeps the stored string.
        if(!this.displayName.equals(displayName)) {
            this.displayName = displayName;
            return true;
        }
        
        return false;
    }
    
    /**
     * Updates the Y value of the navigation anchor
     * @param yValue The Y value (relative from the bottom of the page)
     * @return an indication if yValue was actually set
     */
    public boolean setyValue(float yValue) {
        // Uses plain float comparison, so -0.0 counts as equal to 0.0, and NaN always counts as a
        // change.
        if(yValue != this.yValue) {
            this.yValue = yValue;
            return true;
        }
        
        return false;
    }

    /**
     * Update the pageindex with a new value
     * @param pIndex The page index where the associated yvalue is located
     * @return an indication if the pageindex was set or not
     */
    public boolean setPageIndex(int pIndex) {
        // Only reports whether the index changed. Callers fire PROP_ANCHOR_PAGE_INDEX themselves
        // if they need it.
        if(pIndex != pageIndex) {
            this.pageIndex = pIndex;
            return true;
        }
        return false;
    }
    
    /**
     * Obtains a Destination object equivalent to the Anchors data
     * @param swingController The swing controller for the given document
     * @return A destination object from the anchor object
     */
    public Destination toDestination(SwingController swingController) {
        // pageIndex must be a valid index into the controller's page tree. Only x and y are passed
        // to the XYZ destination. The zoom is given as null, so the stored zoom value is not used
        // when navigating.
        return new Destination(swingController.getPageTree().getLibrary(),
                Destination.destinationSyntax(swingController.getPageTree().getPageReference(getPageIndex()),
                        Destination.TYPE_XYZ,
                        getxValue(),
                        getyValue(),
                        null
                )
        );
    }

    /**
     * Returns a new LinkAnnotation object using the current attributes
     * @param pageTree The PageTree for the document
     * @param linkColor The color of the link
     * @return the link annotation carrying this navigation anchor
     */
    public Annotation toLinkAnnotation(PageTree pageTree, Color linkColor) {
        // The marker is a 15 by 6 box fixed at x = 0. Only its vertical position comes from the
        // anchor, and yValue is truncated, so 412.7 becomes 412.
        Rectangle bounds = new Rectangle(0, (int)getyValue(), 15, 6);
        // The cast relies on the factory returning a LinkAnnotation for SUBTYPE_LINK.
        LinkAnnotation annot = (LinkAnnotation)AnnotationFactory.buildAnnotation(pageTree.getLibrary(),
                  Annotation.SUBTYPE_LINK, bounds);
        
        annot.setColor(linkColor);
        annot.getBorderStyle().setBorderStyle(BorderStyle.BORDER_STYLE_SOLID);
        annot.getBorderStyle().setStrokeWidth(4.0f);
        // Stores this anchor object itself, so it can be read back from the annotation's entries
        // under NAVIGATION_ANCHOR_KEY.
        annot.getEntries().put(NAVIGATION_ANCHOR_KEY, this);
        annot.getEntries().put(DISABLE_RESIZE_KEY, true);
        annot.getEntries().put(DISABLE_MOVE_X_KEY, true); // vertical move only
        return annot;
    }
}
