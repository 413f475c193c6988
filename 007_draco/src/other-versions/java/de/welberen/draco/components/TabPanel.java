/*
 * Builds a Swing panel that shows a model through a left column of task panes and a central card
 * area, switching cards when a task action fires. Its lookup merges items added through
 * addLookupItem with per-token feature lookups gathered on background threads. Setting tokens
 * expands them with their child tokens, and only a real change of that set rebuilds the view. The
 * rebuild fetches providers and token features on an executor, builds the panes on the event
 * dispatch thread, then activates the default panel with the lowest position. Card switches are
 * posted to a single-process processor, and destroy empties the lookup and state and blocks later
 * lookup changes.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.feature.ActivatePanelFeature;
import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.Displayable;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.LicenseFeatureProvider;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.feature.TaskEnabledFeatureProvider;
import de.welberen.draco.common.lookup.AccessibleProxyLookup;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.model.ModelProvider;
import de.welberen.draco.common.panel.provider.PanelProvider;
import de.welberen.draco.common.panel.provider.PanelProviderUtility;
import de.welberen.draco.common.runnable.SingleProcessRequestProcessor;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.window.WindowManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * The model of type T is put into the lookup together with this panel, so anything reached through
 * the lookup can find both.
 */
public class TabPanel<T> extends JPanel implements PropertyFeature, ActivatePanelFeature, LookupModifiable, ModelProvider<T> {

    private static final Logger LOG = Logger.getLogger(TabPanel.class.getName());
    /**
     * One cached pool is shared by every instance; createView submits the provider grouping and
     * each token feature accumulation to it so they run in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private T model;
    private final InstanceContent instanceContent = new InstanceContent();
    /**
     * Mirrors what was added to instanceContent so destroy can remove each item directly.
     */
    private List<Object> lookupItems = new ArrayList<>();
    /**
     * Caches one feature lookup per token, reused across rebuilds; the null key holds features not
     * bound to any token.
     */
    private final Map<Token, Lookup> tokenLookups = new HashMap<>();
    private final AccessibleProxyLookup tokenLookup = new AccessibleProxyLookup();
    /**
     * Callers see items added here and the token feature lookups as one lookup, including later
     * changes to either.
     */
    private final ProxyLookup lookup = new ProxyLookup(new AbstractLookup(instanceContent), tokenLookup);
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    private final JXTaskPaneContainer taskPaneContainer;
    private final Map<String, Object> properties = new HashMap<>();
    /**
     * Holds the expanded token set, children included; it starts empty, so the first non-empty
     * setTokens always triggers a build.
     */
    private Set<Token> tokens = Collections.emptySet();
    /**
     * Maps a panel name to its item in a task pane; the same map is handed to
     * TaskItemBlinkSupport.
     */
    private final Map<String, Component> taskPaneItems = new HashMap<>();
    /**
     * Once true, add, remove and replace of lookup items are ignored.
     */
    private boolean destroyMode = false;


    public TabPanel(T model) {
        super(new BorderLayout());
        this.model = model;
        // The status bar receives the combined lookup, so it also sees items and token lookups
        // that are added later.
        add(new StatusBar(lookup), BorderLayout.SOUTH);

        // With this feature in the lookup, setActivePanel asks it before each switch; if it is
        // removed, switches go ahead unconditionally.
        addLookupItem(new ComponentHistoryFeature(this));
        addLookupItem(this.model);
        addLookupItem(this);

        final JPanel panel = new JPanel(new BorderLayout());
        taskPaneContainer = new JXTaskPaneContainer();
        taskPaneContainer.setBackground(Color.WHITE);
        taskPaneContainer.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        // super.updateUI reinstalls the look-and-feel border, so the border is cleared again after
        // every UI update, not just once.
        final JScrollPane pane = new JScrollPane(taskPaneContainer) {
            @Override
            public void updateUI() {
                super.updateUI();
                setBorder(null);
            }
        };

        // Only the 220 width matters in the WEST slot; BorderLayout stretches the column to the
        // full height.
        panel.setPreferredSize(new Dimension(220, 100));
        panel.add(pane, BorderLayout.CENTER);

        final JLabel label = new JLabel(UIManager.getIcon("ProductLogo"));
        label.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setVerticalAlignment(SwingConstants.CENTER);
        label.setBackground(taskPaneContainer.getBackground());
        panel.add(label, BorderLayout.SOUTH);

        add(panel, BorderLayout.WEST);
        add(cardPanel, BorderLayout.CENTER);
    }

    @Override
    public final T getModel() {
        return model;
    }

    @Override
    public final Lookup getLookup() {
        return lookup;
    }

    @Override
    public final void addLookupItem(final Object obj) {
        if (!destroyMode && null != obj) {
            instanceContent.add(obj);
            lookupItems.add(obj);
        }
    }

    @Override
    public final void removeLookupItem(final Object obj) {
        if (!destroyMode && null != obj) {
            instanceContent.remove(obj);
            lookupItems.remove(obj);
        }
    }

    @Override
    public final void replaceLookupItem(final Object obj) {
        if (!destroyMode && null != obj) {
            removeLookupItem(obj);
            addLookupItem(obj);
        }
    }

    @Override
    public final void putValue(final String key, final Object value) {
        properties.put(key, value);
    }

    @Override
    public final Object getValue(final String key) {
        return properties.get(key);
    }

    @Override
    public final <D> D getValue(final String key, final Class<? extends D> dataClass) {
        final Object value = properties.get(key);
        return null != value && dataClass.isInstance(value) ? dataClass.cast(value) : null;
    }

    @Override
    public final void setActivePanel(final String panelName) {
        // The switch runs later on the processor bound to this panel, so this method returns
        // before the card changes; update posts its reload to the same processor.
        SingleProcessRequestProcessor.getDefault(this).post(new Runnable() {
            @Override
            public void run() {
                final Lookup lkp = TabPanel.this.getLookup();
                final ComponentHistoryFeature componentHistoryFeature = lkp.lookup(ComponentHistoryFeature.class);
                // The current card is looked up only when a history feature exists, since nothing
                // else uses it.
                final Component oldComponent = null == componentHistoryFeature ? null : getCurrentComponent();
                final boolean proceed;
                if (null != componentHistoryFeature) {
                    // If no card has this name, nextComponent is null and is still passed to the
                    // history feature.
                    final Component nextComponent = getComponentByName(panelName);
                    if (componentHistoryFeature.allowComponentHistory(oldComponent, nextComponent)) {
                        // This is called before the card switch: the card still shown and the
                        // target card.
                        componentHistoryFeature.setComponents(oldComponent, nextComponent);
                        proceed = true;
                    } else {
                        proceed = false;
                    }
                } else {
                    proceed = true;
                }
                // The shown card is removed from the lookup before the switch and the new one
                // added after, so the lookup holds only the visible card. An unknown name leaves
                // CardLayout unchanged and the same card is re-added.
                if (proceed) {
                    removeLookupItem(getCurrentComponent());
                    cardLayout.show(cardPanel, panelName);
                    addLookupItem(TabPanel.this.getCurrentComponent());
                    update();
                }
            }
        });
    }

    /**
     * Recursively flattens tokens and their children into one set, skipping nulls and expanding a
     * token repeated in the same collection only once. Example: A with children B and C, B with
     * child D, gives {A, B, C, D}. Null or empty input gives the immutable empty set.
     */
    private Set<Token> getAllTokens(final Collection<? extends Token> tokens) {
        if (null != tokens && !tokens.isEmpty()) {
            final Set<Token> allTokens = new HashSet<>();
            for (final Token token : tokens) {
                if (null != token && !allTokens.contains(token)) {
                    allTokens.add(token);
                    allTokens.addAll(getAllTokens(token.getChildTokens()));
                }
            }
            return allTokens;
        }
        return Collections.emptySet();
    }

    public final Collection<Token> getTokens() {
        // The view wraps the set current at call time; setTokens replaces the field, so an earlier
        // view keeps showing the old set.
        return Collections.unmodifiableCollection(tokens);
    }

    public final void addTokens(final Token... tokens) {
        if (null == tokens || 0 == tokens.length) {
            return;
        }
        // Duplicate arguments collapse in the HashSet before merging.
        addTokens(new HashSet<>(Arrays.asList(tokens)));
    }

    public final void addTokens(final Collection<Token> tokens) {
        if (null == tokens || tokens.isEmpty()) {
            return;
        }
        // Merges with the current set and goes through setTokens, so children are expanded and the
        // view is rebuilt only on change; this path never removes tokens.
        final Collection<Token> newTokens = new HashSet<>(this.tokens);
        newTokens.addAll(tokens);
        setTokens(newTokens);
    }

    protected final void setTokens(final Token... tokens) {
        if (null == tokens || 0 == tokens.length) {
            // Calling with no tokens clears the set, and createView then leaves only the empty
            // card.
            setTokens(Collections.<Token>emptyList());
        } else {
            setTokens(Arrays.asList(tokens));
        }
    }

    protected final void setTokens(final Collection<? extends Token> tokens) {
        final Set<Token> allTokens = getAllTokens(tokens);
        // The two containsAll checks test set equality: current {A, B} and new {B, A} cause no
        // rebuild, while new {A} does.
        if (!this.tokens.containsAll(allTokens) || !allTokens.containsAll(this.tokens)) {
            this.tokens = allTokens;
            createView();
        }
    }

    /**
     * The caller blocks on the executor futures; the Swing part runs immediately on the event
     * dispatch thread, otherwise it is queued there.
     */
    private void createView() {
        // Old cards are removed. An EmptyPanel card is added first so there is something to
        // show when no token is set.
        taskPaneContainer.removeAll();
        // The shown card leaves the lookup before the cards are cleared, because after removeAll
        // getCurrentComponent can no longer find it.
        removeLookupItem(getCurrentComponent());
        cardPanel.removeAll();
        cardPanel.add(new EmptyPanel(), EmptyPanel.class.getName());
        // Cached lookups for tokens no longer set are dropped. Because the token set never
        // contains null, the null entry is dropped too, so the untokened features are gathered
        // again on every rebuild.
        tokenLookups.keySet().retainAll(tokens);
        // With no tokens, only the empty card remains and no task panes are built.
        if (tokens.isEmpty()) {
            return;
        }
        // The holder lets panelCreator read the grouping; it stays an empty map if fetching fails.
        final AtomicReference<Map<String, List<PanelProvider>>> panelProvidersGrouped = new AtomicReference<>(Collections.<String, List<PanelProvider>>emptyMap());
        final List<Future<Map.Entry<Token, Lookup>>> tokenFeatures = new ArrayList<>();
        // Grouping the providers runs at the same time as the feature accumulators below.
        final Future<Map<String, List<PanelProvider>>> panelGroups = EXECUTOR.submit(new Callable<Map<String, List<PanelProvider>>>() {
            @Override
            public Map<String, List<PanelProvider>> call() throws Exception {
                return PanelProviderUtility.getInstance().getPanelProvidersGrouped();
            }
        });
        // the null key holds the features that are not bound to a token
        if (!tokenLookups.containsKey(null)) {
            tokenFeatures.add(EXECUTOR.submit(new TokenFeatureAcumulator(this, null)));
        }
        for (final Token token : tokens) {
            if (!tokenLookups.containsKey(token)) {
                tokenFeatures.add(EXECUTOR.submit(new TokenFeatureAcumulator(this, token)));
            }
        }
        // Futures are awaited in submit order. An accumulator returning null is not cached, so it
        // runs again on the next rebuild. If any future fails, the remaining entries, the lookup
        // update and the grouping are skipped and the error is logged. panelCreator then sees an
        // empty map and throws.
        try {
            for (final Future<Map.Entry<Token, Lookup>> future : tokenFeatures) {
                final Map.Entry<Token, Lookup> entry = future.get();
                if (null != entry) {
                    tokenLookups.put(entry.getKey(), entry.getValue());
                }
            }
            tokenLookup.changeLookups(tokenLookups.values().toArray(new Lookup[tokenLookups.size()]));
            panelProvidersGrouped.set(panelGroups.get());
        } catch (InterruptedException ex) {
            LOG.log(Level.SEVERE, "Error during creation of TaskPanes.", ex);
        } catch (ExecutionException ex) {
            LOG.log(Level.SEVERE, "Error during creation of TaskPanes.", ex);
        }
        // Builds the pane for the null group first, then one pane per TaskPaneProvider in default
        // lookup order, counting only panes that got at least one panel.
        final Runnable panelCreator = new Runnable() {
            @Override
            public void run() {
                final AtomicReference<DefaultPanel> defaultPanel = new AtomicReference<>();
                int taskPanes = 0;
                final Component generalComponent = createTask(defaultPanel, null, panelProvidersGrouped.get());
                if (null != generalComponent) {
                    taskPaneContainer.add(generalComponent);
                    taskPanes++;
                }
                for (final TaskPaneProvider paneProvider : Lookup.getDefault().lookupAll(TaskPaneProvider.class)) {
                    final Component comp = createTask(defaultPanel, paneProvider.getGroupID(), panelProvidersGrouped.get());
                    if (null != comp) {
                        taskPaneContainer.add(comp);
                        taskPanes++;
                    }
                }
                tokenLookup.changeLookups(tokenLookups.values().toArray(new Lookup[tokenLookups.size()]));
                // Thrown when no group produced a pane, on the event dispatch thread or directly
                // in the caller when it already is that thread.
                if (0 == taskPanes) {
                    throw new IllegalStateException("There are no tasks to display");
                }
                revalidate();
                // The chosen default is shown through the normal asynchronous switch, so it passes
                // the history check and lookup update like a user click.
                if (null != defaultPanel.get()) {
                    setActivePanel(defaultPanel.get().getPanelName());
                }
            }
        };
        // Off the event dispatch thread, createView returns before any pane or card exists.
        if (SwingUtilities.isEventDispatchThread()) {
            panelCreator.run();
        } else {
            SwingUtilities.invokeLater(panelCreator);
        }
    }

    /**
     * Same as the four-argument form without an icon.
     */
    protected Action createTaskAction(String name, String panelName, Class providerClass) {
        return createTaskAction(name, null, panelName, providerClass);
    }

    protected Action createTaskAction(String name, Icon icon, String panelName, Class providerClass) {
        return new TaskPaneAction(this, name, icon, panelName, providerClass);
    }

    /**
     * An action for one card whose enabled state follows the features in the panel lookup, and
     * which registers blink support for its task pane item.
     */
    private final class TaskPaneAction extends AbstractAction {

        private String panelName;
        private TabPanel tabPanel;
        private Lookup.Result<TaskEnabledFeatureProvider> lrTaskEnabledFeature;
        private Lookup.Result<EnableDisableProviderFeature> lrEnableDisable;
        private Lookup.Result<LicenseFeatureProvider> lrLicense;
        private Lookup.Result<TaskItemBlinkProvider> lookupResultTest;
        private Class providerClass;

        public TaskPaneAction(final TabPanel tabPanel, String name, Icon icon, String panelName, Class providerClass) {
            super(name, icon);
            this.tabPanel = tabPanel;
            this.panelName = panelName;
            this.providerClass = providerClass;
            // Blink providers come from the window manager lookup, not from this panel's lookup.
            lookupResultTest = WindowManager.getInstance().getLookup().lookupResult(TaskItemBlinkProvider.class);
            lookupResultTest.addLookupListener(new TaskItemBlinkSupport(lookupResultTest, taskPaneItems, panelName));
            // Any EnableDisableProviderFeature overrides the license and task checks. The first
            // provider that disables wins: with two providers returning true then false, the
            // action is disabled. If that card is shown, its components are disabled on the event
            // dispatch thread.
            LookupListener lookupListener = new LookupListener() {
                @Override
                public void resultChanged(LookupEvent le) {
                    if (!lrEnableDisable.allInstances().isEmpty()) {
                        boolean enabled = true;
                        for (EnableDisableProviderFeature enableDisableFeature : lrEnableDisable.allInstances()) {
                            enabled = enableDisableFeature.isEnabled(providerClass);
                            if (!enabled) {
                                Component comp = tabPanel.getComponentByName(panelName);
                                if (comp != null && comp.equals(tabPanel.getCurrentComponent())) {
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            ComponentUtility.enableComponentsRecursive(tabPanel.getCurrentComponent(), false);
                                        }
                                    });
                                }
                                break;
                            }
                        }
                        setEnabled(enabled);
                        return;
                    }
                    licenseAndTaskValidation();
                }
            };
            // getLookup here resolves to the enclosing TabPanel's lookup, so token features in
            // that lookup count too.
            lrLicense = getLookup().lookupResult(LicenseFeatureProvider.class);
            lrTaskEnabledFeature = getLookup().lookupResult(TaskEnabledFeatureProvider.class);
            // The first state comes only from license and task providers; enable-disable providers
            // are consulted only once a result changes.
            licenseAndTaskValidation();
            lrEnableDisable = getLookup().lookupResult(EnableDisableProviderFeature.class);
            lrEnableDisable.addLookupListener(lookupListener);
            lrLicense.addLookupListener(lookupListener);
            lrTaskEnabledFeature.addLookupListener(lookupListener);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Delegates to the panel, so the card changes asynchronously after this returns.
            tabPanel.setActivePanel(panelName);
        }

        /**
         * Only the first license provider and the first task provider count, and a missing
         * provider permits. Example: no license provider and a task provider returning false give
         * a disabled action.
         */
        private void licenseAndTaskValidation() {
            LicenseFeatureProvider licenseProvider = null;
            if (!lrLicense.allInstances().isEmpty()) {
                licenseProvider = lrLicense.allInstances().iterator().next();
            }
            TaskEnabledFeatureProvider taskEnabledProvider = null;
            if (lrTaskEnabledFeature != null && !lrTaskEnabledFeature.allInstances().isEmpty()) {
                taskEnabledProvider = lrTaskEnabledFeature.allInstances().iterator().next();
            }
            final boolean enabled = (licenseProvider == null || licenseProvider.hasLicense(providerClass)) && (taskEnabledProvider == null || taskEnabledProvider.isEnabled(providerClass));
            setEnabled(enabled);
        }
    }

    /**
     * Runs on the executor and gathers the features for one token, or for none when the token is
     * null, into a fixed lookup keyed by that token. It returns null when nothing is found, so no
     * cache entry is made.
     */
    private static final class TokenFeatureAcumulator implements Callable<Map.Entry<Token, Lookup>> {

        private final TabPanel tabPanel;
        private final Token token;

        public TokenFeatureAcumulator(final TabPanel tabPanel, final Token token) {
            this.tabPanel = tabPanel;
            this.token = token;
        }

        @Override
        public Map.Entry<Token, Lookup> call() throws Exception {
            final Collection<Object> collection = FeatureProvider.Utility.getInstance().getTokenLookup(tabPanel, token);
            if (null != collection && !collection.isEmpty()) {
                return new AbstractMap.SimpleImmutableEntry<>(token, Lookups.fixed(collection.toArray()));
            }
            return null;
        }
    }

    /**
     * Records the position and name of the best default card seen so far; a lower position wins.
     */
    private static class DefaultPanel {

        private final int position;
        private final String panelName;

        public DefaultPanel(final int position, final String panelName) {
            this.position = position;
            this.panelName = panelName;
        }

        public String getPanelName() {
            return panelName;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * CardLayout keeps only the shown card visible, so the first visible child is the current one;
     * null when there are no cards.
     */
    private Component getCurrentComponent() {
        for (final Component component : cardPanel.getComponents()) {
            if (component.isVisible()) {
                return component;
            }
        }
        return null;
    }

    /**
     * Matches Component.getName, which createTask also uses as the card constraint; name must not
     * be null.
     */
    private Component getComponentByName(String name) {
        for (final Component component : cardPanel.getComponents()) {
            if (name.equals(component.getName())) {
                return component;
            }
        }
        return null;
    }

    /**
     * Returns null when the group has no providers, no pane can be created, or no panel was made.
     * Panels of a TokenProvider are created only when its token is in the expanded set.
     */
    private Component createTask(final AtomicReference<DefaultPanel> defaultPanel, final String groupID, final Map<String, List<PanelProvider>> panelProvidersGrouped) {
        if (!panelProvidersGrouped.containsKey(groupID)) {
            return null;
        }
        final JXTaskPane taskPane = TaskPaneProvider.Utility.getInstance().createTaskPane(groupID, this);
        if (null == taskPane) {
            return null;
        }
        boolean panelAdded = false;
        for (final PanelProvider panelProvider : panelProvidersGrouped.get(groupID)) {
            final JPanel jPanel;
            if (panelProvider instanceof TokenProvider) {
                if (tokens.contains(TokenProvider.class.cast(panelProvider).getToken())) {
                    jPanel = panelProvider.createPanel(this);
                } else {
                    jPanel = null;
                }
            } else {
                jPanel = panelProvider.createPanel(this);
            }
            if (null != jPanel) {
                cardPanel.add(jPanel, jPanel.getName());
                if (panelProvider instanceof PanelProvider.Default) {
                    final PanelProvider.Default defaultPanelProvider = PanelProvider.Default.class.cast(panelProvider);
                    // The strict comparison keeps the first panel at equal positions: positions 5
                    // then 2 select 2, while 2 then 2 keep the first.
                    if (null == defaultPanel.get() || defaultPanel.get().getPosition() > defaultPanelProvider.getDefaultPosition()) {
                        defaultPanel.set(new DefaultPanel(defaultPanelProvider.getDefaultPosition(), jPanel.getName()));
                    }
                }
                String displayName;
                if (panelProvider instanceof Displayable) {
                    displayName = Displayable.class.cast(panelProvider).getDisplayName();
                } else {
                    displayName = jPanel.getName();
                }
                // The item returned for the action is stored under the panel name; a later panel
                // with the same name overwrites the entry.
                Component c = taskPane.add(createTaskAction(displayName, jPanel.getName(), panelProvider.getClass()));
                taskPaneItems.put(jPanel.getName(), c);
                if (!panelAdded) {
                    panelAdded = true;
                }
            }
        }
        return panelAdded ? taskPane : null;
    }

    /**
     * Captures the card shown at call time and reloads it on the panel's processor, after any
     * switch posted earlier.
     */
    protected final void update() {
        final Component currentComponent = getCurrentComponent();
        if (currentComponent instanceof Reloadable) {
            SingleProcessRequestProcessor.getDefault(TabPanel.this).post(new Runnable() {
                @Override
                public void run() {
                    final Reloadable reloadable = Reloadable.class.cast(currentComponent);
                    reloadable.reloadOnShow();
                }
            });
        }
    }

    /**
     * destroyMode is set first so later add, remove and replace calls do nothing. The items are
     * therefore removed directly from instanceContent instead of through removeLookupItem.
     */
    public void destroy() {
        destroyMode = true;
        for (Object obj : lookupItems) {
            instanceContent.remove(obj);
        }
        cardPanel.removeAll();
        lookupItems.clear();
        properties.clear();
        tokenLookups.clear();
        tokens.clear();
        model = null;
        destroyMode = true;
    }
}
