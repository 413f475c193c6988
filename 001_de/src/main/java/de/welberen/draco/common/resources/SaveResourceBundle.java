/*
 * Wraps another ResourceBundle so that looking up an absent key returns the key itself instead of
 * throwing MissingResourceException. Present keys and the key enumeration come straight from the
 * wrapped bundle, and each miss is logged at CONFIG.
 */
package de.welberen.draco.common.resources;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * <p>
 * A class to prevent MissingResourceExceptions when using ResourceBundles:
 * a missing key is logged and returned as its own value.</p>
 */
public class SaveResourceBundle extends ResourceBundle {

    private static final Logger LOG = Logger.getLogger(SaveResourceBundle.class.getName());

    private final ResourceBundle delegate;

    public SaveResourceBundle(final ResourceBundle bundle) {
        this.delegate = bundle;
    }

    @Override
    protected Object handleGetObject(final String key) {
        if (delegate.containsKey(key)) {
            return delegate.getObject(key);
        } else {
            final String message = "The Bundle does not contain the key \"" + key + "\".";
            Throwable throwable = null;
            // The exception is only wanted as the log record's cause, so the extra lookup happens
            // only when CONFIG output is enabled; getString on a missing key throws
            // MissingResourceException.
            if (LOG.isLoggable(Level.CONFIG)) {
                try {
                    delegate.getString(key);
                } catch (MissingResourceException mre) {
                    throwable = mre;
                    // Resets the stack trace to this call, so the logged trace shows this lookup.
                    throwable.fillInStackTrace();
                }
            }
            LOG.log(Level.CONFIG, message, throwable);
            return key;
        }
    }

    @Override
    public Enumeration<String> getKeys() {
        return delegate.getKeys();
    }

}
