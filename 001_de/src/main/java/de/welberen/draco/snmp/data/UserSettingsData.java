/*
 * An immutable value object for one SNMPv3 user's credentials, set once in the constructor and
 * read through getters. It does no validation, so any field may be null or empty exactly as given.
 */
package de.welberen.draco.snmp.data;

/**
 * One SNMPv3 user: name, authentication protocol and password, privacy protocol and password.
 */
public class UserSettingsData {

    private final String username;
    private final String authProtocol;
    private final String authPassword;
    private final String privProtocol;
    private final String privPassword;

    /**
     * The arguments are five Strings in a fixed order, so swapping two of them still compiles and
     * goes unnoticed.
     */
    public UserSettingsData(String username, String authProtocol, String authPassword, String privProtocol, String privPassword) {
        this.username = username;
        this.authProtocol = authProtocol;
        this.authPassword = authPassword;
        this.privProtocol = privProtocol;
        this.privPassword = privPassword;
    }

    public String getUsername() {
        return username;
    }

    public String getAuthProtocol() {
        return authProtocol;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public String getPrivProtocol() {
        return privProtocol;
    }

    public String getPrivPassword() {
        return privPassword;
    }
}
