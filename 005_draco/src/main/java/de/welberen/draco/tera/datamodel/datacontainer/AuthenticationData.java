/*
 * Carries an access value and an optional token without any checks.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

/**
 * Transportobjekt für die Authentifizierungsdaten.
 * 
 * Fachlich nicht angereichert!
 */
public class AuthenticationData {
    private int access;
    
    /**
     * Möglicherweise nicht gesetzt!!!
     */
    private byte[] token = null;


    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    /**
     * Returns a clone so callers cannot change the stored array, or null while no token is set.
     */
    public byte[] getToken() {
        return token != null ? token.clone() : null;
    }

    public void setToken(final byte[] token) {
        this.token = token;
    }
    
}
