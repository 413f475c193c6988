package de.welberen.draco.common.token;

/**
 * This interface ties an item (feature or panel provider) to a token.
 */
public interface TokenProvider {

    /**
     * Provides the token the item is tied to.
     * @return the token.
     */
    Token getToken();

}
