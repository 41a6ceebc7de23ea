/*
 * Builds the chart window. An ICEpdf SwingController gets a ListenableDocumentViewController, and
 * the viewer's toolbar, split pane and status bar are laid out around it. One DocumentViewState
 * then bundles that controller, the MIDI provider service, a fresh event queue, an anchor
 * traversal iterator and an MTC processor. Because that state is the window's single lookup entry,
 * actions find all of these through one lookup of DocumentViewState.
 */
package org.valnefen.chordmaestroapi;

import java.awt.BorderLayout;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.valnefen.chordmaestroapi.services.MidiProviderService;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;

/**
 * Document window showing a chord chart in the ICEpdf viewer; its lookup
 * holds the DocumentViewState the transport actions work on.
 */
@TopComponent.Description(preferredID = "ChordMaestroTopComponent", persistenceType = TopComponent.PERSISTENCE_NEVER)
@TopComponent.Registration(mode = "editor", openAtStartup = true)
public final class ChordMaestroTopComponent extends TopComponent {

    public ChordMaestroTopComponent() {
        setName(NbBundle.getMessage(ChordMaestroTopComponent.class, "CTL_ChordMaestroTopComponent"));
        SwingController controller = new SwingController();
        controller.setDocumentViewController(new ListenableDocumentViewController(controller));
        setLayout(new BorderLayout());
        SwingViewBuilder viewBuilder = new SwingViewBuilder(controller);
        add(viewBuilder.buildCompleteToolBar(false), BorderLayout.NORTH);
        add(viewBuilder.buildUtilityAndDocumentSplitPane(true), BorderLayout.CENTER);
        add(viewBuilder.buildStatusPanel(), BorderLayout.SOUTH);

        DocumentViewState viewState = new DocumentViewState();
        viewState.setViewController(controller);
        // Lookup.getDefault() yields the registered @ServiceProvider, such as
        // SystemMidiProviderService, or null when no provider is registered.
        viewState.setMidiProviderService(Lookup.getDefault().lookup(MidiProviderService.class));
        viewState.setEventQueue(new MidiEventQueue());
        viewState.setAnchorTraversalIterator(new AnchorLibrary().createAnchorTraversalIterator());
        viewState.setMtcMessageProcessor(new MTCMessageProcessor());
        associateLookup(Lookups.singleton(viewState));
    }
}
