/*
 * Each constant stores the complete transitive set of tokens it includes, flattened once in its
 * constructor from its arguments and their own child sets.
 */
package de.welberen.draco.multiviewer.tool;

import de.welberen.draco.common.token.Token;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum ConfigurationToolToken implements Token {
    CONFIGURATION,
    FULL_CONFIGURATION(CONFIGURATION),
    SWITCH_CONNECTED,
    SWITCH_SYSTEM_CONFIGURATION(SWITCH_CONNECTED, CONFIGURATION),
    /**
     * A constant can only name constants declared before it, and those already hold flattened
     * sets. So this one ends up with SWITCH_SYSTEM_CONFIGURATION, SWITCH_CONNECTED, CONFIGURATION
     * and FULL_CONFIGURATION.
     */
    SWITCH_FULL_CONFIGURATION(SWITCH_SYSTEM_CONFIGURATION, FULL_CONFIGURATION),
    ;
    
    private final Set<Token> tokens;
    
    ConfigurationToolToken(Token ... tokens) {
        this.tokens = getAllTokens(tokens);
    }

    @Override
    public Set<Token> getChildTokens() {
        // Callers get a read-only view of the set built at construction.
        return Collections.unmodifiableSet(tokens);
    }

    private static Set<Token> getAllTokens(Token ... tokens) {
        if (null == tokens || 0 == tokens.length) {
            return Collections.emptySet();
        }
        
        final Set<Token> tks = new HashSet<>();
        
        for (Token token : tokens) {
            tks.add(token);
            tks.addAll(token.getChildTokens());
        }
        tks.remove(null);
        return tks;
    }
}
