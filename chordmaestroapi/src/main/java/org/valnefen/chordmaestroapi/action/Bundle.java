/*
 * Supplies the localized strings used by the action package's toolbar actions. Each static method
 * passes one fixed key to NbBundle.getMessage, which resolves it against the Bundle resource file
 * in this class's package for the current locale. A key missing from that file therefore fails
 * only when its method is first called, not at compile time.
 */
package org.valnefen.chordmaestroapi.action;

import org.openide.util.NbBundle;

/**
 * Localized message accessors for the action package
 */
class Bundle {
    static String CTL_EventTransportControlAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_EventTransportControlAction");
    }

    static String CTL_RefreshNavigationController() {
        return NbBundle.getMessage(Bundle.class, "CTL_RefreshNavigationController");
    }

    static String LBL_ClearEventQueueAction() {
        return NbBundle.getMessage(Bundle.class, "LBL_ClearEventQueueAction");
    }

    static String LBL_IgnoreRecordedEventsAction() {
        return NbBundle.getMessage(Bundle.class, "LBL_IgnoreRecordedEventsAction");
    }

    static String LBL_PlayAction() {
        return NbBundle.getMessage(Bundle.class, "LBL_PlayAction");
    }

    static String LBL_RecordAction() {
        return NbBundle.getMessage(Bundle.class, "LBL_RecordAction");
    }

    static String LBL_StopAction() {
        return NbBundle.getMessage(Bundle.class, "LBL_StopAction");
    }

    static String TT_IgnoreRecordedEvents() {
        return NbBundle.getMessage(Bundle.class, "TT_IgnoreRecordedEvents");
    }

    private Bundle() {
        // hide constructor
    }
}
