/*
 * Adds a fixed token to the grouped, displayable panel provider base, so each provider carries its
 * display name, group ID and token from construction on.
 */
package de.welberen.draco.common.ui.panel.provider;

import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;

public abstract class AbstractGroupableTokenPanelProvider extends AbstractGroupablePanelProvider implements TokenProvider {

    private final Token token;

    public AbstractGroupableTokenPanelProvider(String displayName, String groupID, Token token) {
        super(displayName, groupID);
        this.token = token;
    }

    @Override
    public final Token getToken() {
        return token;
    }

}
