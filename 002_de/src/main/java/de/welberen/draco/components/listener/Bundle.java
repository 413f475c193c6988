/*
 * Resolves localized messages for the listener package through NbBundle; each method maps to one
 * key of this class's bundle.
 */
package de.welberen.draco.components.listener;

import org.openide.util.NbBundle;

/**
 * Helper bundle class for localized messages.
 */
class Bundle {

    private Bundle() {
    }

    static String FirmwareUnsupportedListener_title() {
        return NbBundle.getMessage(Bundle.class, "FirmwareUnsupportedListener.title");
    }

    static String ItemCountDisplayer_name() {
        return NbBundle.getMessage(Bundle.class, "ItemCountDisplayer.name");
    }

    /**
     * Name and value fill the message's first two format placeholders, in that order.
     */
    static String SelectAllPropertyChangeListener_status(Object name, Object value) {
        return NbBundle.getMessage(Bundle.class, "SelectAllPropertyChangeListener.status", name, value);
    }
}
