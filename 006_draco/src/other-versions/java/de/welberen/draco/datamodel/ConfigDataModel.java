package de.welberen.draco.datamodel;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * Representation of the basic interface for new drivers. Following is
 * implemented for the matrix driver.
 */
public interface ConfigDataModel {

    /**
     * This method is used to register a <code>PropertyChangeListener</code>
     * for the <code>ConfigDataModel</code>. This listener will listen for
     * every binded property.
     *
     * @param   listener A <code>PropertyChangeListener</code> is used as listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * This method is used to register a <code>PropertyChangeListener</code>
     * for the <code>ConfigDataModel</code>. This listener will listen only
     * for the given properties.
     *
     * @param   properties This is a an array of property identifiers conforming to Constants.
     * @param   listener A <code>PropertyChangeListener</code> is used as listener.
     */
    public void addPropertyChangeListener(String[] properties, PropertyChangeListener listener);

    /**
     * This method is used to register a <code>PropertyChangeListener</code>
     * for the <code>ConfigDataModel</code>. This listener will listen only
     * for the given properties.
     *
     * @param   properties This is a <code>Collection</code> of property identifiers in String form conforming to Constants.
     * @param   listener A <code>PropertyChangeListener</code> is used as listener.
     */
    public void addPropertyChangeListener(Collection<String> properties, PropertyChangeListener listener);

    /**
     * This method is used to register a <code>PropertyChangeListener</code>
     * for the <code>ConfigDataModel</code>. This listener will just listen for
     * the given single property.
     *
     * @param   property A property identifier conforming to Constants.
     * @param   listener A <code>PropertyChangeListener</code> is used as listener.
     */
    public void addPropertyChangeListener(String property, PropertyChangeListener listener);

    /**
     * This method is used to un-register a <code>PropertyChangeListener</code>
     * for the <code>ConfigDataModel</code>. This listener will listen for
     * every binded property.
     *
     * @param   listener A <code>PropertyChangeListener</code> is used as listener.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * This method is used to un-register a <code>PropertyChangeListener</code>
     * for the <code>ConfigDataModel</code>. This listener will listen only
     * for the given properties.
     *
     * @param   properties This is a an array of property identifiers conforming to Constants.
     * @param   listener A <code>PropertyChangeListener</code> is used as listener.
     */
    public void removePropertyChangeListener(String[] properties, PropertyChangeListener listener);

    /**
     * This method is used to un-register a <code>PropertyChangeListener</code>
     * for the <code>ConfigDataModel</code>. This listener will listen only
     * for the given properties.
     *
     * @param   properties This is a <code>Collection</code> of property identifiers in String form conforming to Constants.
     * @param   listener A <code>PropertyChangeListener</code> is used as listener.
     */
    public void removePropertyChangeListener(Collection<String> properties, PropertyChangeListener listener);

    /**
     * This method is used to un-register a <code>PropertyChangeListener</code>
     * for the <code>ConfigDataModel</code>. This listener will just listen for
     * the given single property.
     *
     * @param   property A property identifier conforming to Constants.
     * @param   listener A <code>PropertyChangeListener</code> is used as listener.
     */
    public void removePropertyChangeListener(String property, PropertyChangeListener listener);

    /**
     * This method loads a config-File referenced by fileName
     *
     * @param fileName a String representing the file name to read.
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     */
    public void readFile(String fileName) throws ConfigException;

    /**
     * This method transfers a config file referenced by fileName from this
     * driver and loads it as active configuration
     *
     * @param fileName a String representing the file name to transfer.
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     */
    public void readFTP(String fileName) throws ConfigException;

    /**
     * This method saves the current configuration into a config file
     * referenced by fileName
     *
     * @param fileName a String representing the file name to save.
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     */
    public void writeFile(String fileName) throws ConfigException;

    /**
     * This method transfers the current configuration to another destination
     * and saves it as config file referenced by fileName
     *
     * @param fileName a String representing the file name to save.
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     */
    public void writeFTP(String fileName) throws ConfigException;

    /**
     * This method checks a user for their permission for configuration
     *
     * @param userName a String representing the user name.
     *
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     */
    public boolean checkUserRights(String userName) throws ConfigException;

    /**
     * Get the threshold which should be used for turning on/off as being {@code UI}.
     *
     * @return
     */
    public Threshold getUIThreshold();

}
