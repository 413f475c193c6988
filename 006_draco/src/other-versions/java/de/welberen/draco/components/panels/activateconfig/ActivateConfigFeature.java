package de.welberen.draco.components.panels.activateconfig;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;

/**
 * A feature for executing an {@code activate config} command on a variant.
 * 
 */
public interface ActivateConfigFeature {

    /**
     * Returns a message to be used as an inquiry whether the configuration
     * file shall actually be activated; the parameter {@code file} can be
     * interpreted as a {@code File} object.
     * 
     * @param file
     *          The file describing the concerned variant.
     * 
     * @return
     *          A message string.
     */
    public String getMessage(Object file);
    
    /**
     * Executes the {@code activate config} command on the
     * concerned variant.
     * 
     * @param row
     *        index of row to activate
     * 
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     *          if something went wrong while executing
     * 
     * @throws de.welberen.draco.datamodel.exception.BusyException 
     *          if the target is busy
     */
    public void activate(final int row) throws ConfigException, BusyException;
    
}
