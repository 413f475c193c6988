/*
 * Contract for checking a password given as a char array, returning whether the check passed.
 */
package de.welberen.draco.common.feature;

public interface AuthenticationFeature {
    public boolean doAuthenticate(char[] pwd);
}
