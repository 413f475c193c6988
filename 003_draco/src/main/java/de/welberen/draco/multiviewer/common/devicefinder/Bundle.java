/*
 * Looks up the localized texts for the device finder panel and its connect dialog in the package's
 * NetBeans resource bundle. Each static method resolves one fixed key every time it is called.
 */
package de.welberen.draco.multiviewer.common.devicefinder;

import org.openide.util.NbBundle;

class Bundle {

    static String DeviceFinderPanel_broadcast() {
        return NbBundle.getMessage(Bundle.class, "DeviceFinderPanel.broadcast");
    }

    static String DeviceFinderPanel_broadcast_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "DeviceFinderPanel.broadcast.Tooltip");
    }

    static String DeviceFinderPanel_info() {
        return NbBundle.getMessage(Bundle.class, "DeviceFinderPanel.info");
    }

    static String DeviceFinderPanel_reload() {
        return NbBundle.getMessage(Bundle.class, "DeviceFinderPanel.reload");
    }

    /**
     * The port argument is passed to NbBundle.getMessage as the first format parameter of the
     * message.
     */
    static String Initlistener_connect_message(Object port) {
        return NbBundle.getMessage(Bundle.class, "Initlistener.connect.message", port);
    }

    static String Initlistener_connect_title() {
        return NbBundle.getMessage(Bundle.class, "Initlistener.connect.title");
    }

    private Bundle() {
    }
}
