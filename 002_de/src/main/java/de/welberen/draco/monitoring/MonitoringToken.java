/*
 * A single Token constant whose child set is built once, at construction, by flattening the tokens
 * it is given together with their own children.
 */
package de.welberen.draco.monitoring;

import de.welberen.draco.common.token.Token;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum MonitoringToken implements Token {

    MONITORING;

    private final Set<Token> tokens;

    private MonitoringToken(Token... tokens) {
        // MONITORING passes no arguments, so the varargs array is empty and getAllTokens returns
        // the empty set.
        this.tokens = getAllTokens(tokens);
    }

    @Override
    public Set<Token> getChildTokens() {
        // Wrapped read-only so callers cannot alter the constant's shared set.
        return Collections.unmodifiableSet(tokens);
    }

    private static Set<Token> getAllTokens(Token... tokens) {
        if (null == tokens || 0 == tokens.length) {
            return Collections.<Token>emptySet();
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
