/*
 * Defines permission tokens that form a hierarchy: each constant stores the full transitive set of
 * the tokens it was built from. For example, SWITCH_FULL_CONFIGURATION holds
 * SWITCH_SYSTEM_CONFIGURATION, SWITCH_CONNECTED, SYSTEM_CONFIGURATION and FULL_CONFIGURATION.
 */
package de.welberen.draco.tera.configurationtool;

import de.welberen.draco.common.token.Token;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum ConfigurationToolToken implements Token {

    SYSLOG,
    // Configuration role
    SYSTEM_CONFIGURATION,
    FULL_CONFIGURATION(SYSTEM_CONFIGURATION),
    SWITCH_CONNECTED,
    SWITCH_SYSTEM_CONFIGURATION(SWITCH_CONNECTED, SYSTEM_CONFIGURATION),
    /**
     * Each constant may name only constants declared above it, because their child sets must
     * already exist when the closure is built.
     */
    SWITCH_FULL_CONFIGURATION(SWITCH_SYSTEM_CONFIGURATION, FULL_CONFIGURATION);



    private final Set<Token> tokens;

    private ConfigurationToolToken(final Token... tokens) {
        this.tokens = getAllTokens(tokens);
    }

    @Override
    public Set<Token> getChildTokens() {
        return Collections.unmodifiableSet(tokens);
    }

    private static Set<Token> getAllTokens(final Token... tokens) {
        if (null == tokens
                || 0 == tokens.length) {
            // Constants with no arguments share the immutable empty set.
            return Collections.<Token>emptySet();
        }
        final Set<Token> tks = new HashSet<>();
        for (final Token token : tokens) {
            tks.add(token);
            tks.addAll(token.getChildTokens());
        }
        // we dont want the null token in any case!
        tks.remove(null);
        return tks;
    }

}
