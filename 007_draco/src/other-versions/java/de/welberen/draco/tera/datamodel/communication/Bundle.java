/*
 * Static accessors that load the broadcast server's error-dialog title and port-bearing message
 * from this package's NetBeans resource bundle.
 */
package de.welberen.draco.tera.datamodel.communication;

import org.openide.util.NbBundle;

class Bundle {
    static String BroadcastServer_connect_message(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "BroadcastServer.connect.message", arg0);
    }
    static String BroadcastServer_connect_title() {
        return NbBundle.getMessage(Bundle.class, "BroadcastServer.connect.title");
    }
    private void Bundle() {}
}
