/*
 * Declares the operations of a configuration model: adding and removing property change listeners,
 * either for all properties or for given names, reading and writing configuration files locally or
 * on a server, reading a threshold, and clearing the data.
 */
package de.welberen.draco.datamodel;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * The model interface. Provides basic access to model data.
 * Manages loading and saving of data.
 *
 */
public interface ConfigDataModel {
    
    /**
     * The add overloads take no name, one name, an array of names or a collection of names, and
     * each has a remove counterpart with the same arguments.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);
    
    public void addPropertyChangeListener(String[] names, PropertyChangeListener listener);
    
    public void addPropertyChangeListener(Collection<String> names, PropertyChangeListener listener);
    
    public void addPropertyChangeListener(String name, PropertyChangeListener listener);
    
    public void removePropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(String[] names, PropertyChangeListener listener);

    public void removePropertyChangeListener(Collection<String> names, PropertyChangeListener listener);

    public void removePropertyChangeListener(String name, PropertyChangeListener listener);

    /**
     * Each read and write operation reports failure by throwing ConfigException.
     */
    public void readFile(final String filename) throws ConfigException;

    public void readServerFile(String filename, String initialObject, String tail, boolean includeUSB) throws ConfigException;

    public void writeFile(final String filename) throws ConfigException;

    public void writeServerFile(String filename, String initialObject, String tail) throws ConfigException;

    public Threshold getUIThreshold();

    public void clear();

}
