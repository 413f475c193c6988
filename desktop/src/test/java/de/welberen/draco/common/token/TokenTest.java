/*
 * One test reads a token's child set; the other collects the tokens of every CloseFeatureProvider
 * registered in the default Lookup.
 */
package de.welberen.draco.common.token;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.multiviewer.tool.actions.utils.CloseFeatureProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/**
 * Tokens decide which panels and features a tab offers: a token covers its children, and the
 * feature providers are found in the global lookup, each under its own token.
 */
class TokenTest {

    @Test
    void tokenCoversItsChildrenTransitively() {
        final Set<Token> children = ConfigurationToolToken.SWITCH_FULL_CONFIGURATION.getChildTokens();
        // containsAll allows more children than these four; the set itself serves as the failure
        // message.
        assertTrue(children.containsAll(Set.of(ConfigurationToolToken.SWITCH_SYSTEM_CONFIGURATION,
                ConfigurationToolToken.SWITCH_CONNECTED, ConfigurationToolToken.SYSTEM_CONFIGURATION,
                ConfigurationToolToken.FULL_CONFIGURATION)), children.toString());
        // A token with no children yields an empty set, not null.
        assertTrue(ConfigurationToolToken.SYSTEM_CONFIGURATION.getChildTokens().isEmpty());
    }

    @Test
    void registeredProvidersAnswerUnderTheirToken() {
        // Each CloseFeatureProvider is cast to TokenProvider, so one that is not a TokenProvider
        // fails with ClassCastException.
        final List<Token> closeTokens = Lookup.getDefault().lookupAll(FeatureProvider.class).stream()
                .filter(CloseFeatureProvider.class::isInstance)
                .map(provider -> ((TokenProvider) provider).getToken())
                .collect(Collectors.toList());
        // Expects exactly one provider, under the multiviewer's ConfigurationToolToken; that is a
        // different class from the imported one, so it is written out in full.
        assertEquals(List.of(de.welberen.draco.multiviewer.tool.ConfigurationToolToken.CONFIGURATION), closeTokens);
    }
}
