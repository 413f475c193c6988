/*
 * Contract for objects saved to a named file: callers set or read the file name, save, check
 * whether it succeeded, and follow changes through property listeners.
 */
package de.welberen.draco.common.feature;

import java.beans.PropertyChangeListener;

public interface SaveFeature {

    public static final String PROPERTY_CHANGED = "changed";

    public void setFileName(String filename);

    public String getFileName();

    public String getPreselectedFilename();

    public void save();

    public void save(final boolean silent, final boolean saveAs);

    public boolean saveSuccessful();

    public boolean hasChanged();

    public void addPropertyChangeListener(final PropertyChangeListener listener);

    public void removePropertyChangeListener(final PropertyChangeListener listener);

}
