/*
 * Static accessors fetch localized UDP connect title and message texts from the package's NbBundle
 * resources, with the port filled into the message.
 */
package de.welberen.draco.syslog.server;

import org.openide.util.NbBundle;

class Bundle {

    static String UdpSyslogServer_connect_message(Object port) {
        return NbBundle.getMessage(Bundle.class, "UdpSyslogServer.connect.message", port);
    }

    static String UdpSyslogServer_connect_title() {
        return NbBundle.getMessage(Bundle.class, "UdpSyslogServer.connect.title");
    }

    private void Bundle() {
    }
}
