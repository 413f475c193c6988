package de.welberen.draco.syslog.server;

/**
 * Character set interface.
 */
public interface SyslogCharSet {
    
    /**
     * Get the character set to be used e.g. when reading bytes from
     * network sockets or writing bytes to files.
     * 
     * @return
     *      The character set to be used.
     */
    String getCharSet();
    
    /**
     * Set the character set to be used e.g. when reading bytes from
     * network sockets or writing bytes to files.
     * 
     * @param charSet
     *      The character set to be used.
     */
    void setCharSet(String charSet);
    
}
