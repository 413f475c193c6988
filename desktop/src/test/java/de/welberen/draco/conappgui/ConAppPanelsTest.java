/*
 * Both tests query the default Lookup. One matches the panel providers of each DracoConAppToken
 * against the task pane group ids; the other collects the tokens of the save and monitoring
 * feature providers. They check registration only, and no tab is opened.
 */
package de.welberen.draco.conappgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.Groupable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.conappgui.action.support.MonitoringFeatureProvider;
import de.welberen.draco.conappgui.action.support.SaveFeatureProvider;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/**
 * The tabs the actions open (overview, session, monitoring) find a registered panel and task pane
 * for their token.
 */
class ConAppPanelsTest {

    /** The group ids of the registered panel providers for a token. */
    private static Set<String> panelGroups(final Token token) {
        // Keeps providers that are TokenProviders for this token and casts each to Groupable, so a
        // match that is not Groupable throws ClassCastException.
        return Lookup.getDefault().lookupAll(PanelProvider.class).stream()
                .filter(p -> p instanceof TokenProvider && token.equals(((TokenProvider) p).getToken()))
                .map(p -> ((Groupable) p).getGroupID())
                .collect(Collectors.toSet());
    }

    /**
     * Group ids of all task panes, whatever their token.
     */
    private static Set<String> taskPaneGroups() {
        return Lookup.getDefault().lookupAll(TaskPaneProvider.class).stream()
                .map(TaskPaneProvider::getGroupID)
                .collect(Collectors.toSet());
    }

    @Test
    void overviewSessionAndMonitoringTabsHaveTheirPanels() {
        for (DracoConAppToken token : DracoConAppToken.values()) {
            final Set<String> groups = panelGroups(token);
            // Counted as a set of group ids, so two providers sharing one group still count as
            // one.
            assertEquals(1, groups.size(), "one panel for " + token);
            // Each panel's group needs a task pane with the same group id.
            assertTrue(taskPaneGroups().containsAll(groups), "a task pane for the panel of " + token);
        }
    }

    @Test
    void sessionTabsCanBeSavedAndTheMonitoringTabIsMarked() {
        final Set<Token> tokens = Lookup.getDefault().lookupAll(FeatureProvider.class).stream()
                .filter(p -> p instanceof SaveFeatureProvider || p instanceof MonitoringFeatureProvider)
                .map(p -> ((TokenProvider) p).getToken())
                .collect(Collectors.toSet());
        // Set equality: save and monitoring providers together must cover exactly these two
        // tokens, but which provider carries which token is not checked.
        assertEquals(Set.of(DracoConAppToken.SESSION, DracoConAppToken.MONITORING), tokens);
    }
}
