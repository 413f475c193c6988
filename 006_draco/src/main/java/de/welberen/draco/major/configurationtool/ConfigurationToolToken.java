/*
 * Declares the configuration tool's tokens as a small tree: three leaf tokens, plus
 * SWITCH_CONFIGURATION, whose children are the other three.
 */
package de.welberen.draco.major.configurationtool;

import de.welberen.draco.common.token.Token;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tokens für das ConfigurationTool.
 */
public enum ConfigurationToolToken implements Token {
    CONFIGURATION,
    SWITCH,
    FIRMWARE,
    SWITCH_CONFIGURATION(CONFIGURATION, SWITCH, FIRMWARE);
    private final Set<Token> tokens = new HashSet<>();

    /**
     * Leaf constants pass an empty varargs array, which leaves their child set empty. The null
     * check only guards against an explicit null array.
     */
    private ConfigurationToolToken(Token... tokens) {
        if (null != tokens) {
            if (0 != tokens.length) {
                this.tokens.addAll(Arrays.asList(tokens));
            }
        }
    }

    @Override
    public Set<Token> getChildTokens() {
        // Callers get a read-only view, so the set of each constant cannot be changed from
        // outside.
        return Collections.unmodifiableSet(tokens);
    }
}
