package org.valnefen.chordmaestroapi;

import java.awt.EventQueue;
import java.awt.Point;
import java.util.Arrays;

import javax.sound.midi.MetaMessage;

import org.apache.log4j.Logger;

/**
 * Class to handle GUI updating from MIDI commands and vice versa.
 */
public class GuiInteraction {
    
    /**
     * Thrown by fromMetaMessage when the meta type is not META_TYPE.
     */
    public static class InvalidMessageException extends Exception{
        public InvalidMessageException(String msg) {
            super(msg);
        }
    }
    
    /** Property indicating a fit mode change.  The Old and New values are integers corresponding to one of the fit constants
     * as defined in {@link DocumentViewController}
     */
    public static final String PROP_FIT_MODE = "Fit Mode";
    
    /** Property indicating a zoom in event.  The Old and New values are Strings formatted: zoom or zoom,x,y.
     */
    public static final String PROP_ZOOM_IN = "Zoom In";
    
    /** Property indicating a zoom out event.  The Old and New values are Strings formatted: zoom or zoom,x,y.
     */
    public static final String PROP_ZOOM_OUT = "Zoom Out";
    
    /** Property indicating a view type change.  The Old and New values are are integers corresponding to one of the
     * view constants defined in {@link DocumentViewController}
     */
    public static final String PROP_VIEW_TYPE = "View Type";
    
    /** Property indicating a scroll value.  The Old and New values are Strings formatted: pageNumber,x,y,navigationIndex.
     */
    public static final String PROP_SCROLL = "Scroll";
    
    /** Meta message type for our page scrolling messages.
     * 
     */
    public static final int META_TYPE = 0x64;
    
    /**
     * The command 
     */
    private String command;
    /**
     * Null when the command has no parameters.
     */
    private String[] params;
    private MetaMessage message;
    /**
     * Create an instance for a command and the supplied list of parameters
     * @param command
     * @param parameters list of parameters for this command
     */
    public GuiInteraction(String command, String[] parameters) {
        this.command = command;
        this.params = parameters;
        // Encoded once, at construction; getMessage always returns this same instance.
        message = toMetaMessage();
    }
    
    /** 
     * Construct a GuiInteraction class from the supplied meta message.
     * @param msg The meta message
     * @return The GuiInteraction class representing the data in the supplied meta message if applicable.
     * @throws InvalidMessageException  if the supplied message is invalid and doesn't represent
     * a valid GuiInteraction instance.
     */
    public static GuiInteraction fromMetaMessage(MetaMessage msg) throws InvalidMessageException {
         
        if (msg.getType() == META_TYPE) {
            // Bytes are decoded with the platform default charset, as toMetaMessage encodes them,
            // so both ends must share that charset.
            String data = new String(msg.getData());
            String command = null;
            String[] params = null;
            // Wire format is command|p1|p2... Example: "Zoom In|1.25|10|20" gives command "Zoom
            // In" and params [1.25, 10, 20]. split drops trailing empty tokens, and a parameter
            // containing '|' turns into several.
            String[] tokens = data.split("\\|");
            if (tokens.length > 0) {
                command=tokens[0];
                if (tokens.length > 1) {
                    params = new String[tokens.length-1];
                    for (int i=1; i<tokens.length; i++) {
                        params[i-1] = tokens[i];
                    }
                }
            }
            return new GuiInteraction(command, params);
        }
        else {
            throw new InvalidMessageException("Invalid Meta Message");
        }
    }
    
    
    /** 
     * Get the message for this GUI interaction represented as a meta message. 
     * @return the meta message for this interaction
     */
    public MetaMessage getMessage() {
        return message;
    }
    
    
    private MetaMessage toMetaMessage() {
        MetaMessage retVal = new MetaMessage();
        StringBuilder builder = new StringBuilder();
        // A null command is written as the text "null".
        builder.append(command);
        if (params != null) {
            for (String param : params) {
                builder.append("|");
                builder.append(param);
            }
        }
        byte[] data = builder.toString().getBytes();
        try {
            // On failure the error is logged and an empty MetaMessage is still returned.
            retVal.setMessage(META_TYPE, data, data.length);
        }
        catch (Exception e) {
            Logger.getLogger(getClass()).error(e);
        }
        return retVal;
    }

    /**
     * Get the command for this GuiInteraction
     * @return the command
     */
    public String getCommand() {
        return command;
    }

    /**
     * Get the parameters for this GuiInteraction
     * @return the parameters
     */
    public String[] getParameters() {
        return params;
    }

    @Override
    public String toString() {
        return "GuiInteraction{" + "command=" + command + ", params=" + Arrays.toString(params) + '}';
    }
    
    /**
     * Execute this GUI interaction on the supplied DocumentViewState
     * @param chordViewState 
     */
    public void execute(final DocumentViewState chordViewState) {
        // ensure we are running on the Swing dispatch thread
        if (!EventQueue.isDispatchThread()) {
            // Re-posts itself to the Swing thread and returns at once without waiting.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    execute(chordViewState);
                }
            });
        }
        else {
            // Commands not listed here are ignored.
            switch (command) {
                case PROP_FIT_MODE:
                    chordViewState.getViewController().getDocumentViewController().setFitMode(Integer.valueOf(getParameters()[0]));
                    break;
                case PROP_VIEW_TYPE:
                    chordViewState.getViewController().getDocumentViewController().setViewType(Integer.valueOf(getParameters()[0]));
                    break;
                case PROP_ZOOM_IN:
                case PROP_ZOOM_OUT:
                    // The parameter is relative to the current user zoom. Example: 1.25 at zoom
                    // 2.0 gives 2.5.
                    float zoomFactor = Float.valueOf(getParameters()[0]) * chordViewState.getViewController().getUserZoom();
                    // One parameter zooms in place; three also give the centre point. Any other
                    // count does nothing.
                    switch(getParameters().length) {
                        case 1:
                            chordViewState.getViewController().setZoom(zoomFactor);
                            break;
                        case 3:
                            Point zoomPoint = new Point(Integer.valueOf(getParameters()[1]),Integer.valueOf(getParameters()[2]));
                            chordViewState.getViewController().getDocumentViewController().setZoomCentered(zoomFactor, zoomPoint, false);
                            break;  
                    }
                    break;
                case PROP_SCROLL:
                    // Only the first parameter is used; it carries page,x,y,navigationIndex as one
                    // comma-separated string.
                    executeScrollEvent(chordViewState, getParameters()[0]);
                    break;
            }
        }
    }
    
    /**
     * Execute the scroll event on the supplied view state
     * @param viewState the view state
     * @param data the data to be processed in the scrolling
     */
    public static void executeScrollEvent(DocumentViewState viewState, String data) {
        // Example: "2,100.0,350.5,4" gives page 2, x 100.0, y 350.5, index 4. Fewer than four
        // tokens throws ArrayIndexOutOfBoundsException; a non-number throws NumberFormatException.
        String[] tokens = data.split(",");
        int page = Integer.valueOf(tokens[0]);
        float x = Float.valueOf(tokens[1]);
        float y = Float.valueOf(tokens[2]);
        int navigationIndex = Integer.valueOf(tokens[3]);
        // y is passed ahead of x here.
        NavigationAnchor anchor = new NavigationAnchor(0,"",page,y,x,1.0f);
        viewState.getViewController().getDocumentViewController().setDestinationTarget(anchor.toDestination(viewState.getViewController()));
        // Out-of-range indices are clamped by setCurrentTraversalIndex.
        viewState.getAnchorTraversalIterator().setCurrentTraversalIndex(navigationIndex);
    }
        
}
