package de.welberen.draco.datamodel.exception;

/**
 * This exception is thrown, if the device is currently in use and it is
 * task critical to procede with a certain action.
 */
public class BusyException extends Exception {
    
}
