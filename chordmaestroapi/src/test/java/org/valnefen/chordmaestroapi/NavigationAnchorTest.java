/*
 * Checks how a NavigationAnchor maps onto ICEpdf objects of an opened chart. Its page index, top
 * and left become a Destination. A link annotation carries the anchor itself, along with the
 * resize and move flags, in its entries.
 */
package org.valnefen.chordmaestroapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.io.File;

import org.icepdf.core.pobjects.Destination;
import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.ri.common.SwingController;
import org.junit.Test;

public class NavigationAnchorTest {

    static SwingController openChart() throws Exception {
        SwingController controller = new SwingController();
        // Loads chart.pdf from this class's package on the classpath; if the resource is missing,
        // getResource returns null and the test fails.
        controller.openDocument(new File(NavigationAnchorTest.class.getResource("chart.pdf").toURI()).getPath());
        return controller;
    }

    @Test
    public void destinationAndLinkAnnotationCarryTheAnchor() throws Exception {
        SwingController controller = openChart();
        // The arguments are id 7, name, page 1, top 400 and left 20, as the asserts below pair
        // them.
        NavigationAnchor anchor = new NavigationAnchor(7, "Chorus", 1, 400f, 20f);

        Destination destination = anchor.toDestination(controller);
        assertEquals(controller.getPageTree().getPageReference(1), destination.getPageReference());
        assertEquals(20f, destination.getLeft(), 0.001f);
        assertEquals(400f, destination.getTop(), 0.001f);

        Annotation link = anchor.toLinkAnnotation(controller.getPageTree(), Color.RED);
        assertSame(anchor, link.getEntries().get(NavigationAnchor.NAVIGATION_ANCHOR_KEY));
        assertEquals(true, link.getEntries().get(NavigationAnchor.DISABLE_RESIZE_KEY));
        assertEquals(true, link.getEntries().get(NavigationAnchor.DISABLE_MOVE_X_KEY));
        assertEquals(400, link.getUserSpaceRectangle().getBounds().y);
    }
}
