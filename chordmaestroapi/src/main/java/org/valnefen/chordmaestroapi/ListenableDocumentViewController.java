/*
 * Extends the ICEpdf document view controller so that view type, fit mode, zoom in, zoom out and
 * document changes are announced as property change events after the superclass has applied them.
 * Zoom events carry strings shaped "zoom" or "zoom,x,y", the form GuiInteraction splits and parses
 * with Float.valueOf and Integer.valueOf. The inFunctionCall flag is true while a view type, fit
 * mode or zoom call runs, including while its event is delivered, and can be read through
 * isInFunctionCall.
 */
package org.valnefen.chordmaestroapi;

import java.awt.Point;
import java.util.Locale;
import java.util.Objects;

import org.icepdf.core.pobjects.Document;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;

/**
 * Need to extend the ICEPDF source so we can get property changes fired on this class.
 */
public class ListenableDocumentViewController extends DocumentViewControllerImpl {
    
    /**
     * Property indicating the document has changed.
     */
    public static final String PROP_DOCUMENT_CHANGED = "Document Changed";
    
    /**
     * Raised at the start of setViewType, setFitMode, setZoomIn and setZoomOut and lowered at
     * their end; setDocument leaves it alone.
     */
    private boolean inFunctionCall = false;
    
    public ListenableDocumentViewController(SwingController viewController) {
        super(viewController);
    }
    
    public boolean isInFunctionCall() {
        return inFunctionCall;
    }

    @Override
    public void setViewType(int documentViewType) {
        inFunctionCall = true;
        // The old value is read before the superclass call so the event reports the mode in force
        // on entry.
        int oldVT = getViewMode();
        super.setViewType(documentViewType);
        firePropertyChange(GuiInteraction.PROP_VIEW_TYPE,oldVT,documentViewType);
        inFunctionCall = false;        
    }

    @Override
    public boolean setFitMode(int fitMode) {
        inFunctionCall = true;
        int oldFit = getFitMode();
        boolean retVal = super.setFitMode(fitMode);
        // The event is fired whatever super.setFitMode returned.
        firePropertyChange(GuiInteraction.PROP_FIT_MODE,oldFit,fitMode);
        inFunctionCall = false;
        return retVal;
    }

    @Override
    public boolean setZoomIn(Point p) {
        inFunctionCall = true;
        // The coordinates are copied before the superclass call, so the old and new strings both
        // use the values p had on entry.
        Point point = Objects.isNull(p) ? null : new Point(p.x,p.y);
        // Example: zoom 1.5 at point (10,20) gives "1.500000,10,20", and with a null point
        // "1.500000"; Locale.ROOT keeps the decimal separator a period so Float.valueOf can parse
        // it.
        String oldZoom = Objects.isNull(point) ? String.format(Locale.ROOT,"%1$f",getZoom()) : String.format(Locale.ROOT,"%1$f,%2$d,%3$d",getZoom(),point.x,point.y);
        boolean retVal = super.setZoomIn(p);
        String newZoom = Objects.isNull(point) ? String.format(Locale.ROOT,"%1$f",getZoom()) : String.format(Locale.ROOT,"%1$f,%2$d,%3$d",getZoom(),point.x,point.y);
        firePropertyChange(GuiInteraction.PROP_ZOOM_IN,oldZoom,newZoom);
        inFunctionCall = false;
        return retVal;
    }

    @Override
    public boolean setZoomOut(Point p) {
        inFunctionCall = true;
        Point point = Objects.isNull(p) ? null : new Point(p.x,p.y);
        String oldZoom = Objects.isNull(point) ? String.format(Locale.ROOT,"%1$f",getZoom()) : String.format(Locale.ROOT,"%1$f,%2$d,%3$d",getZoom(),point.x,point.y);
        boolean retVal = super.setZoomOut(p);
        String newZoom = Objects.isNull(point) ? String.format(Locale.ROOT,"%1$f",getZoom()) : String.format(Locale.ROOT,"%1$f,%2$d,%3$d",getZoom(),point.x,point.y);
        firePropertyChange(GuiInteraction.PROP_ZOOM_OUT,oldZoom,newZoom);
        inFunctionCall = false;
        return retVal;
    }

    @Override
    public void setDocument(Document newDocument) {
        // Captured before the superclass swaps the document so the event carries both documents.
        Document oldDoc = getDocument();
        super.setDocument(newDocument);
        firePropertyChange(PROP_DOCUMENT_CHANGED, oldDoc, newDocument);
    }
    
    
    
}
