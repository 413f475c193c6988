/*
 * Looks up this package's localized texts by key through NbBundle, passing any arguments on to
 * fill the message's placeholders.
 */
package de.welberen.draco.components.listener;

import org.openide.util.NbBundle;

class Bundle {

    static String ItemCountDisplayer_name() {
        return NbBundle.getMessage(Bundle.class, "ItemCountDisplayer.name");
    }

    static String SelectAllPropertyChangeListener_status(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "SelectAllPropertyChangeListener.status", arg0, arg1);
    }

    private void Bundle() {
    }
}
