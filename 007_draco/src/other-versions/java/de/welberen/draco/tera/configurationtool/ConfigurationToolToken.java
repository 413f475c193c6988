/*
 * Enum of tokens whose child set is computed at construction as the transitive closure of the
 * tokens passed in. For example, SWITCH_FULL_CONFIGURATION holds SWITCH_SYSTEM_CONFIGURATION,
 * FULL_CONFIGURATION, SWITCH_CONNECTED and SYSTEM_CONFIGURATION.
 */
package de.welberen.draco.tera.configurationtool;

import de.welberen.draco.common.token.Token;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum ConfigurationToolToken implements Token {
    
    SYSLOG,
    SYSTEM_CONFIGURATION,
    FULL_CONFIGURATION(SYSTEM_CONFIGURATION),
    SWITCH_CONNECTED,
    SWITCH_SYSTEM_CONFIGURATION(SWITCH_CONNECTED, SYSTEM_CONFIGURATION),
    SWITCH_FULL_CONFIGURATION(SWITCH_SYSTEM_CONFIGURATION, FULL_CONFIGURATION)
    ;
    
    //
    // instance members
    //
    
    private final Set<Token> tokens;
    
    //
    // constructors
    //
    
    private ConfigurationToolToken(final Token...tokens) {
        this.tokens = getAllTokens(tokens);
    }
    
    //
    // methods
    //

    @Override
    public Set<Token> getChildTokens() {
        // Returns a read-only view, so callers cannot alter the per-constant set.
        return Collections.unmodifiableSet(tokens);
    }
    
    private static Set<Token> getAllTokens(final Token...tokens) {
        if (null == tokens || 0 == tokens.length) {
            return Collections.emptySet();
        }
        final Set<Token> tks = new HashSet<>();
        // Arguments are constants declared earlier, whose sets are already complete, so one level
        // of addAll yields the full closure.
        for (final Token token : tokens) {
            tks.add(token);
            tks.addAll(token.getChildTokens());
        }
        tks.remove(null);
        return tks;
    } 
    
}
