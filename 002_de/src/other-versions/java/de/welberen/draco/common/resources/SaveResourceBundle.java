/*
 * Wraps another ResourceBundle so that lookups never fail: a key the delegate holds comes from the
 * delegate, and a missing key is returned as its own value after a DEBUG log entry.
 */
package de.welberen.draco.common.resources;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Dieses ResourceBundle liefert immer einen gültigen Namen: fehlt ein
 * Schluessel, wird der Schluessel selbst zurueckgegeben.
 *
 */
public class SaveResourceBundle extends ResourceBundle {

    private static final System.Logger LOG = System.getLogger(SaveResourceBundle.class.getName());

    private final ResourceBundle delegate;

    public SaveResourceBundle(ResourceBundle delegate) {
        this.delegate = delegate;
    }

    @Override
    protected Object handleGetObject(String key) {
        if (delegate.containsKey(key)) {
            return delegate.getObject(key);
        }
        String message = "The Bundle does not contain the key \"" + key + "\".";
        Throwable throwable = null;
        // The delegate's MissingResourceException is provoked only when DEBUG is enabled, so that
        // the log entry can carry a stack trace; otherwise the throwable stays null.
        if (LOG.isLoggable(System.Logger.Level.DEBUG)) {
            try {
                delegate.getString(key);
            } catch (MissingResourceException mre) {
                throwable = mre;
                throwable.fillInStackTrace();
            }
        }
        LOG.log(System.Logger.Level.DEBUG, message, throwable);
        return key;
    }

    @Override
    public Enumeration<String> getKeys() {
        return delegate.getKeys();
    }
}
