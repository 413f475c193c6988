package de.welberen.draco.common.token;

import java.util.Set;

/**
 * A token tags a state of the application (for example a loaded configuration or a connected
 * switch). Tabs hold tokens, and features and panel providers tied to a token only show up where
 * that token is held.
 */
public interface Token {

    /**
     * Provides the tokens that are implied by this token.
     * @return the child tokens, never null.
     */
    Set<Token> getChildTokens();

}
