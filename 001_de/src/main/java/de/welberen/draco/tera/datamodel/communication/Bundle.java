/*
 * Looks up the localized title and message for the broadcast server's connection error dialog from
 * the package's NetBeans resource bundle; the message takes the port as its parameter.
 */
package de.welberen.draco.tera.datamodel.communication;

import org.openide.util.NbBundle;

class Bundle {

    static String BroadcastServer_connect_message(Object port) {
        return NbBundle.getMessage(Bundle.class, "BroadcastServer.connect.message", port);
    }

    static String BroadcastServer_connect_title() {
        return NbBundle.getMessage(Bundle.class, "BroadcastServer.connect.title");
    }

    private Bundle() {
    }
}
