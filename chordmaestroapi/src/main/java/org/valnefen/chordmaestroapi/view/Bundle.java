/*
 * Static accessor for this package's localized strings, each looked up by key through NbBundle.
 */
package org.valnefen.chordmaestroapi.view;

import org.openide.util.NbBundle;

class Bundle {
    
    static String LBL_TimeDisplayDescription() {
        return NbBundle.getMessage(Bundle.class, "LBL_TimeDisplayDescription");
    }
    
    private Bundle() {
    }
}
