/*
 * Declares the tool's tokens as enum constants, each holding the given child tokens plus, one
 * level down, their own children, flattened into one set.
 */
package de.welberen.draco.tera.teraview;

import de.welberen.draco.common.token.Token;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum ConfigurationToolToken implements Token {

    SYSLOG,
    SWITCH_CONNECTED
    ;

    private final Set<Token> tokens;

    private ConfigurationToolToken(Token... tokens) {
        this.tokens = getAllTokens(tokens);
    }
    @Override
    public Set<Token> getChildTokens() {
        return Collections.unmodifiableSet(tokens);
    }

    /**
     * Neither constant passes any tokens, so both get the empty set; otherwise each given token
     * and its children are merged and any null entry is removed.
     */
    private static Set<Token> getAllTokens(Token... tokens) {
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
