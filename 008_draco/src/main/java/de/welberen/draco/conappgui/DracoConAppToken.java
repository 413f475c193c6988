/*
 * Enum of screen tokens that can carry child tokens. The constructor flattens the tokens it is
 * given, plus their direct children, into a set. getChildTokens exposes that set read-only. All
 * three constants pass no tokens, so each has an empty child set.
 */
package de.welberen.draco.conappgui;

import de.welberen.draco.common.token.Token;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum DracoConAppToken implements Token {

    OVERVIEW,
    SESSION,
    MONITORING;
    private final Set<Token> tokens;

    DracoConAppToken(Token... tokens) {
        this.tokens = getAllTokens(tokens);
    }

    @Override
    public Set<Token> getChildTokens() {
        return Collections.unmodifiableSet(tokens);
    }

    /**
     * No arguments yields the shared empty set. Otherwise each token and its direct children are
     * collected, and a null entry is removed before returning.
     */
    private static Set<Token> getAllTokens(Token... tokens) {
        if (null == tokens || 0 == tokens.length) {
            return Collections.emptySet();
        }

        final Set<Token> tks = new HashSet<Token>();
        for (Token token : tokens) {
            tks.add(token);
            tks.addAll(token.getChildTokens());
        }

        tks.remove(null);

        return tks;
    }
}
