/*
 * Builds a Swing panel with task panes of actions on the left and a card layout of content panels
 * in the center, and rebuilds both whenever its set of tokens changes. setTokens expands the
 * tokens with their child tokens; if the set differs, createView gathers per-token feature lookups
 * and grouped panel providers on a shared thread pool. It then builds, on the event thread, one
 * task pane per provider group with one action per created panel. Each action calls
 * setActivePanel, which switches cards on a request processor, moves the shown card into the
 * lookup and reloads it. The panel's lookup merges its own items with the token lookups, and the
 * actions' enable checks listen to it.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.ActivatePanelFeature;
import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.ContainerFeature;
import de.welberen.draco.common.feature.Displayable;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.LicenseFeatureProvider;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.feature.TabComponentSelectableFeature;
import de.welberen.draco.common.feature.TaskEnabledFeatureProvider;
import de.welberen.draco.common.lookup.AccessibleProxyLookup;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.model.ModelProvider;
import de.welberen.draco.common.runnable.SingleProcessRequestProcessor;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupablePanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProviderUtility;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.panel.TaskPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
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
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * T is the model type; the model is also put in the lookup so features can reach it.
 */
public class TabPanel<T> extends JPanel implements PropertyFeature, ActivatePanelFeature, LookupModifiable, ModelProvider<T> {

    private static final Logger LOG = Logger.getLogger(TabPanel.class.getName());
    /**
     * One cached pool is shared by every instance; createView submits the provider and
     * token-lookup gathering to it and blocks the calling thread on the futures.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private T model;
    /**
     * Backs the local part of the lookup; lookupItems records what was added so destroy can take
     * each item out again.
     */
    private final InstanceContent instanceContent = new InstanceContent();
    private final List<Object> lookupItems = new ArrayList<>();
    /**
     * Holds one lookup per token plus a null key for token-independent features; entries for
     * tokens no longer set are dropped in createView.
     */
    private final Map<Token, Lookup> tokenLookups = new HashMap<>();
    /**
     * Its delegates are swapped to the values of tokenLookups, so listeners on the combined lookup
     * see token features change without the lookup being replaced.
     */
    private final AccessibleProxyLookup tokenLookup = new AccessibleProxyLookup();
    /**
     * The single lookup handed out by getLookup: local items first, then token features.
     */
    private final ProxyLookup lookup = new ProxyLookup(new AbstractLookup(instanceContent), tokenLookup);
    // view components
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    private final JXTaskPaneContainer taskPaneContainer;
    // misc values
    private final Map<String, Object> properties = new HashMap<>();
    /**
     * Holds the fully expanded set from getAllTokens; it starts empty and setTokens replaces it as
     * a whole.
     */
    private Set<Token> tokens = Collections.emptySet();
    /**
     * Maps each panel name to the task item created for it; TaskItemBlinkSupport receives this
     * map, and more than one entry widens the left panel.
     */
    private final Map<String, Component> taskPaneItems = new HashMap<>();
    /**
     * Set by destroy so that adding, removing and replacing lookup items does nothing afterwards.
     */
    private boolean destroyMode = false;
    /**
     * Starts with a zero preferred size, so the task area stays collapsed until createView has
     * more than one task item.
     */
    private final JPanel leftPanel;

    public TabPanel(T model) {
        super(new BorderLayout());

        this.model = model;

        // The status bar gets the combined lookup, so local items and token features are both
        // visible to it.
        add(new StatusBar(lookup), BorderLayout.SOUTH);

        // initialize default lookup features
        addLookupItem(new ComponentHistoryFeature(this));
        // The model and the panel itself go into the lookup; a null model is skipped by
        // addLookupItem.
        addLookupItem(this.model);
        addLookupItem(this);

        // initialize view
        leftPanel = new JPanel(new BorderLayout());
        taskPaneContainer = new JXTaskPaneContainer();
        taskPaneContainer.setLayout(new VerticalLayout(2));

        taskPaneContainer.setBorder(BorderFactory.createEmptyBorder());
        taskPaneContainer.setBackground(UIManager.getColor("buttonPanelBackground"));
        taskPaneContainer.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        // updateUI runs again on look-and-feel changes and would install a default border, so the
        // border is cleared after each call.
        final JScrollPane pane = new JScrollPane(taskPaneContainer) {
            @Override
            public void updateUI() {
                super.updateUI();
                setBorder(null);
            }
        };

        leftPanel.setPreferredSize(new Dimension(0, 0));
        leftPanel.add(pane, BorderLayout.CENTER);

        add(leftPanel, BorderLayout.WEST);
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
    public final void addLookupItem(Object obj) {
        // Null objects and calls after destroy are ignored; the object is recorded in lookupItems
        // so destroy can take it out of the content again.
        if (!destroyMode && null != obj) {
            instanceContent.add(obj);
            lookupItems.add(obj);
        }
    }

    @Override
    public final void removeLookupItem(Object obj) {
        if (!destroyMode && null != obj) {
            instanceContent.remove(obj);
            lookupItems.remove(obj);
        }
    }

    @Override
    public final void replaceLookupItem(Object obj) {
        // Removing and then adding the same instance changes the content twice, so listeners on
        // the lookup are notified and read it again.
        if (!destroyMode && null != obj) {
            removeLookupItem(obj);
            addLookupItem(obj);
        }
    }

    @Override
    public final void putValue(String key, Object value) {
        properties.put(key, value);
    }

    @Override
    public final Object getValue(String key) {
        return properties.get(key);
    }

    @Override
    public final <D> D getValue(String key, Class<? extends D> dataClass) {
        final Object value = properties.get(key);
        // Returns null when the key is missing or the stored value is not an instance of
        // dataClass, instead of failing on a cast.
        return null != value && dataClass.isInstance(value) ? dataClass.cast(value) : null;
    }

    /**
     * Funktioniert nur dann wenn der Name des Panel bekannt ist, oder wenn der Name
     * des UnterPanel bekannt ist.
     * @param panelName
     * @param subPanelName
     */
    @Override
    public final void setActivePanel(final String panelName, final String subPanelName) {
        // The work is posted to the request processor for this panel, so the call returns at once
        // and the history check, lookup swap and reload happen off the caller's thread.
        SingleProcessRequestProcessor.getDefault(this).post(new Runnable() {
            @Override
            public void run() {
                final Lookup lkp = getLookup();
                final ComponentHistoryFeature componentHistoryFeature = lkp.lookup(ComponentHistoryFeature.class);
                // Without a history feature, the current component is not read here.
                final Component oldComponent = null == componentHistoryFeature ? null : getCurrentComponent();
                boolean proceed;
                if (null != componentHistoryFeature) {
                    // getComponentByName returns null when no card has panelName, and that null is
                    // still passed to the history feature.
                    Component nextComponent = getComponentByName(panelName);
                    if (componentHistoryFeature.allowComponentHistory(oldComponent, nextComponent)) {
                        // Both arguments are read before the card switch: the card still shown
                        // and the target card.
                        componentHistoryFeature.setComponents(oldComponent, nextComponent);
                        proceed = true;
                    } else {
                        // TODO: haben wir hier den richtigen Rückgabewert?!
                        proceed = false;
                    }
                } else {
                    // No history feature means the switch is allowed.
                    proceed = true;
                }

                boolean refresh = false;
                if (proceed) {
                    try {
                        // The card being left is taken out of the lookup before the switch and the
                        // visible one put in after, so the lookup tracks only the shown card; if
                        // no card has panelName, CardLayout keeps the current card and it is put
                        // back.
                        removeLookupItem(getCurrentComponent());
                        // invokeAndWait blocks until the event thread has shown the card, so
                        // getCurrentComponent on the next step sees the new visible card.
                        SwingUtilities.invokeAndWait(() -> {
                            cardLayout.show(cardPanel, panelName);
                        });
                        addLookupItem(getCurrentComponent());
                        refresh = true;
                    } catch (InterruptedException | InvocationTargetException ex) {
                        // On interruption or an exception during the switch, refresh stays false
                        // and the error is only logged.
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }

                // The sub-panel is searched in whatever card is visible now, even after a refused
                // or failed switch; it is selected only when that card both lists its children and
                // can select one, matched by component name.
                if (subPanelName != null) {
                    final Component currentComponent = getCurrentComponent();
                    if (currentComponent instanceof TabComponentSelectableFeature
                            && currentComponent instanceof ContainerFeature) {
                        final Collection<Component> containerCompoents = ((ContainerFeature) currentComponent).getContainerComponents();
                        for (Component curComp : containerCompoents) {
                            if (subPanelName.equals(curComp.getName())) {
                                ((TabComponentSelectableFeature)currentComponent).setSelectedComponent(curComp);
                                refresh = true;
                                break;
                            }
                        }
                    }
                }

                // Either an allowed switch or a found sub-panel sets refresh, and update then
                // reloads the shown card once.
                if (refresh) {
                    update();
                }
            }
        });
    }

    /**
     * Recursively merges tokens with their child tokens into one set, dropping nulls; null or
     * empty input gives the immutable empty set. Example: A with children B and C, where B has
     * child D, gives {A, B, C, D}.
     */
    private Set<Token> getAllTokens(final Collection<? extends Token> tokens) {
        if (null == tokens || tokens.isEmpty()) {
            return Collections.emptySet();
        }

        final Set<Token> allTokens = new HashSet<>();
        for (final Token token : tokens) {
            if (null != token && !allTokens.contains(token)) {
                allTokens.add(token);
                allTokens.addAll(getAllTokens(token.getChildTokens()));
            }
        }
        return allTokens;
    }

    public final Collection<Token> getTokens() {
        // Returns a read-only view of the expanded set, including child tokens.
        return Collections.unmodifiableCollection(tokens);
    }

    public final void addTokens(Token... tokens) {
        if (null == tokens || 0 == tokens.length) {
            return;
        }

        // Duplicates in the array collapse in the set before merging.
        addTokens(new HashSet(Arrays.asList(tokens)));
    }

    public final void addTokens(Collection<Token> tokens) {
        if (null == tokens || tokens.isEmpty()) {
            return;
        }

        // Merges with the already expanded current set and goes through setTokens, so the view is
        // rebuilt only when the expansion adds a token.
        final Collection<Token> newTokens = new HashSet<>(this.tokens);
        newTokens.addAll(tokens);
        setTokens(newTokens);
    }

    protected final void setTokens(Token... tokens) {
        if (null == tokens || 0 == tokens.length) {
            // With no tokens the set is cleared, which rebuilds the view with only the empty card
            // when tokens were set before.
            setTokens(Collections.emptyList());
        } else {
            setTokens(Arrays.asList(tokens));
        }
    }

    protected final void setTokens(Collection<? extends Token> tokens) {
        final Set<Token> allTokens = getAllTokens(tokens);

        // Two-way containment is set equality. Example: current {A, B} with new {A, B} leaves the
        // view alone, while {A} or {A, B, C} replaces the set and rebuilds, blocking on the
        // executor futures.
        if (!this.tokens.containsAll(allTokens) || !allTokens.containsAll(this.tokens)) {
            this.tokens = allTokens;
            createView();
        }
    }

    private void createView() {
        // The shown card leaves the lookup before the cards are removed, so no removed card stays
        // in the lookup.
        taskPaneContainer.removeAll();
        removeLookupItem(getCurrentComponent());
        cardPanel.removeAll();

        // add basic panel
        cardPanel.add(new EmptyPanel(), EmptyPanel.class.getName());

        // Keeps cached lookups only for tokens still set; the null entry is also removed, since
        // tokens never holds null, so token-independent features are gathered again on each
        // rebuild.
        tokenLookups.keySet().retainAll(tokens);

        // With no tokens, only the empty card remains and no task panes are built.
        if (tokens.isEmpty()) {
            return;
        }

        final AtomicReference<Map<String, List<PanelProvider>>> panelProvidersGrouped = new AtomicReference<>(Collections.emptyMap());
        final List<Future<Map.Entry<Token, Lookup>>> tokenFeatures = new ArrayList<>();
        // Provider grouping starts first, so it runs in parallel with the token lookups gathered
        // below.
        final Future<Map<String, List<PanelProvider>>> panelGroups = EXECUTOR.submit(new Callable<Map<String, List<PanelProvider>>>() {
            @Override
            public Map<String, List<PanelProvider>> call() throws Exception {
                return PanelProviderUtility.getInstance().getPanelProvidersGrouped();
            }
        });

        // get all required information for the token lookups first
        if (!tokenLookups.containsKey(null)) {
            // The null key stands for token-independent features; it is requested on every rebuild
            // because retainAll removed it.
            tokenFeatures.add(EXECUTOR.submit(new TokenFeatureAcumulator(this, null)));
        }

        for (final Token token : tokens) {
            if (!tokenLookups.containsKey(token)) {
                tokenFeatures.add(EXECUTOR.submit(new TokenFeatureAcumulator(this, token)));
            }
        }

        try {
            for (Future<Map.Entry<Token, Lookup>> future : tokenFeatures) {
                // Futures are awaited in submission order; a null entry means that token has no
                // features, so no lookup is cached and it is asked again on the next rebuild.
                final Map.Entry<Token, Lookup> entry = future.get();
                if (null != entry) {
                    tokenLookups.put(entry.getKey(), entry.getValue());
                }
            }

            // If any future fails, the remaining ones are not awaited and panelProvidersGrouped
            // stays the empty map, so createTask finds no group and panelCreator ends with its
            // IllegalStateException.
            tokenLookup.changeLookups(tokenLookups.values().toArray(new Lookup[tokenLookups.size()]));
            panelProvidersGrouped.set(panelGroups.get());
        } catch (InterruptedException ex) {
            LOG.log(Level.SEVERE, "Error during creation of TaskPanes.", ex);
        } catch (ExecutionException ex) {
            LOG.log(Level.SEVERE, "Error during creation of TaskPanes.", ex);
        }

        // Components are built on the event thread, directly if already there and later otherwise,
        // so setTokens may return before the panes exist.
        final Runnable panelCreator = new Runnable() {
            @Override
            public void run() {
                final AtomicReference<DefaultPanel> defaultPanel = new AtomicReference<>();

                int taskPanes = 0;

                // The null group holds providers that are not tied to a task pane provider; the
                // utility creates its pane.
                final Component commonComp = createTask(defaultPanel, null, null, panelProvidersGrouped.get());
                if (null != commonComp) {
                    taskPaneContainer.add(commonComp);
                    taskPanes++;
                }

                // create task panes for all available task providers of all modules; the programs
                // share one lookup, so a group several of them register gets one pane
                final Set<String> groupIDs = new HashSet<>();
                // Pane providers come from the global default lookup, not from this panel's
                // lookup.
                for (final TaskPaneProvider paneProvider : Lookup.getDefault().lookupAll(TaskPaneProvider.class)) {
                    // A group is marked done only after a pane was actually created, so a later
                    // provider of the same group gets a chance when an earlier one yields no pane.
                    if (groupIDs.contains(paneProvider.getGroupID())) {
                        continue;
                    }
                    final Component comp = createTask(defaultPanel, paneProvider.getGroupID(), paneProvider, panelProvidersGrouped.get());
                    if (null != comp) {
                        groupIDs.add(paneProvider.getGroupID());
                        taskPaneContainer.add(comp);
                        taskPanes++;
                    }
                }

                //set token lookup from local hash map
                tokenLookup.changeLookups(tokenLookups.values().toArray(new Lookup[tokenLookups.size()]));

                if (0 == taskPanes) {
                    // Thrown on the event thread when no group produced a pane, for example when
                    // the provider map came back empty.
                    throw new IllegalStateException("There are no tasks to display");
                }

                revalidate();
                // force display of default panel
                if (null != defaultPanel.get()) {
                    // Example: default positions 3 and 1 leave the panel at 1 as default;
                    // setActivePanel shows it, puts it in the lookup and reloads it.
                    setActivePanel(defaultPanel.get().getPanelName(), null);
                }

                // taskPaneItems holds the entries put by createTask; with more than one, the left
                // panel is widened to 220 pixels, otherwise it keeps its earlier preferred size.
                if (taskPaneItems.size() > 1) {
                    leftPanel.setPreferredSize(new Dimension(220, 100));
                }
            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            panelCreator.run();
        } else {
            SwingUtilities.invokeLater(panelCreator);
        }
    }

    /**
     * createTask calls this variant, which delegates without an icon, so overriding the
     * four-argument form changes every task action.
     */
    protected Action createTaskAction(String name, String panelName, Class providerClass) {
        return createTaskAction(name, null, panelName, providerClass);
    }

    protected Action createTaskAction(String name, Icon icon, String panelName, Class providerClass) {
        return new TaskPaneAction(this, name, icon, panelName, providerClass);
    }

    /**
     * The visible card counts as current, since CardLayout hides all other cards; returns null
     * when there are no cards.
     */
    private Component getCurrentComponent() {
        for (final Component component : cardPanel.getComponents()) {
            if (component.isVisible()) {
                return component;
            }
        }

        return null;
    }

    private Component getComponentByName(String name) {
        for (final Component component : cardPanel.getComponents()) {
            // The first card with an equal name wins; card names are the panels' getName values
            // used when the cards were added.
            if (name.equals(component.getName())) {
                return component;
            }
        }

        return null;
    }

    /**
     * Reloads the currently displayed component if it is reloadable.
     */
    protected final void update() {
        // The component is read on the calling thread and reloaded later on the request processor,
        // so the reload targets the card shown at call time.
        Component currentComponent = getCurrentComponent();
        // don't reload if the current component is null
        if (currentComponent instanceof Reloadable) {
            SingleProcessRequestProcessor.getDefault(this).post(new Runnable() {
                @Override
                public void run() {
                    final Reloadable reloadable = Reloadable.class.cast(currentComponent);
                    reloadable.reloadOnShow();
                }
            });

        }
    }

    public void destroy() {
        // destroyMode is set first, which makes later lookup edits do nothing, so items are
        // removed directly from the content rather than through removeLookupItem.
        destroyMode = true;
        for (final Object obj : lookupItems) {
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

    /**
     * Action behind each task item. Its enabled state comes from the enable/disable features when
     * any are present, otherwise from the license and task-enabled providers, and is re-evaluated
     * whenever one of these lookup results changes.
     */
    private final class TaskPaneAction extends AbstractAction {

        private final String panelName;
        private final TabPanel tabPanel;
        private final Lookup.Result<TaskEnabledFeatureProvider> lrTaskEnabledFeature;
        private Lookup.Result<EnableDisableProviderFeature> lrEnableDisable;
        private final Lookup.Result<LicenseFeatureProvider> lrLicense;
        private final Lookup.Result<TaskItemBlinkProvider> lookupResultTest;
        private final Class providerClass;

        TaskPaneAction(TabPanel tabPanel, String name, Icon icon, String panelName, Class providerClass) {
            // When the system property is set, the name gets an html prefix so Swing renders the
            // label as HTML.
            super(System.getProperty("ultradarkui") != null ? "<html>" + name : name, icon);
            this.tabPanel = tabPanel;
            this.panelName = panelName;
            this.providerClass = providerClass;

            // Blink support watches the window manager's lookup, not this panel's, and finds items
            // by panel name in taskPaneItems.
            lookupResultTest = WindowManager.getInstance().getLookup().lookupResult(TaskItemBlinkProvider.class);
            lookupResultTest.addLookupListener(new TaskItemBlinkSupport(lookupResultTest, taskPaneItems, panelName));

            LookupListener lookupListener = new LookupListener() {
                @Override
                public void resultChanged(LookupEvent le) {
                    // Enable/disable features take precedence over the license and task checks.
                    // Example: with two features where the first returns false for providerClass,
                    // the action is disabled and the loop stops; if that panel is shown, its
                    // components are disabled on the event thread.
                    if (!lrEnableDisable.allInstances().isEmpty()) {
                      boolean enabled = true;
                      for(EnableDisableProviderFeature enableDisableFeature : lrEnableDisable.allInstances()) {
                        enabled = enableDisableFeature.isEnabled(providerClass);
                        if (!enabled) {
                            final Component comp = tabPanel.getComponentByName(panelName);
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
                    } else {
                      // With no enable/disable feature left, the state falls back to the license
                      // and task-enabled check.
                      licenseAndTaskValidation();
                    }
                }
            };

            lrLicense = TabPanel.this.getLookup().lookupResult(LicenseFeatureProvider.class);
            lrTaskEnabledFeature = TabPanel.this.getLookup().lookupResult(TaskEnabledFeatureProvider.class);

            // initial check of license and task state
            licenseAndTaskValidation();

            //check if some module want to disable tasks
            lrEnableDisable = TabPanel.this.getLookup().lookupResult(EnableDisableProviderFeature.class);

            // One listener serves all three results, so a change in any of them re-evaluates the
            // whole rule.
            lrEnableDisable.addLookupListener(lookupListener);
            lrLicense.addLookupListener(lookupListener);
            lrTaskEnabledFeature.addLookupListener(lookupListener);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Clicking a task item only requests the switch; the history feature can still refuse
            // it.
            tabPanel.setActivePanel(panelName, null);
        }

        /**
         * Only the first instance of each provider is consulted, and a missing provider counts as
         * permitting. Example: a granted license with no task-enabled provider enables the action,
         * while a task provider that returns false for providerClass disables it.
         */
        private void licenseAndTaskValidation() {
            LicenseFeatureProvider licenseProvider = null;
            if (!lrLicense.allInstances().isEmpty()) {
                licenseProvider = lrLicense.allInstances().iterator().next();
            }
            TaskEnabledFeatureProvider taskEnabledProvider = null;
            if (lrTaskEnabledFeature != null && !lrTaskEnabledFeature.allInstances().isEmpty()) {
                taskEnabledProvider =  lrTaskEnabledFeature.allInstances().iterator().next();
            }
            boolean enabled = (licenseProvider == null || licenseProvider.hasLicense(providerClass))
                    && ((taskEnabledProvider == null || taskEnabledProvider.isEnabled(providerClass)));

            setEnabled(enabled);
        }

    }

    /**
     * Builds one task pane for groupID and adds a card and a task item for each panel a provider
     * creates. Returns null when the group is unknown, no pane is made or no panel was created.
     */
    private Component createTask(AtomicReference<DefaultPanel> defaultPanel, String groupID, TaskPaneProvider paneProvider, Map<String, List<PanelProvider>> panelProvidersGrouped) {
        if (!panelProvidersGrouped.containsKey(groupID)) {
            return null;
        }

        // The given provider makes the pane (another program's provider of the same group may
        // decline this tab); without one the first provider of the group is asked.
        final TaskPane taskPane = null != paneProvider ? paneProvider.createTaskPane(this) : TaskPaneProvider.Utility.getInstance().createTaskPane(groupID, this);
        if (null == taskPane) {
            return null;
        }

        boolean panelAdded = false;
        for (final PanelProvider panelProvider : panelProvidersGrouped.get(groupID)) {
            final JPanel jPanel;

            // Token-bound providers create a panel only when their token is in the expanded set;
            // other providers are always asked.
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
                // Panels are keyed by name in both the card panel and taskPaneItems, so
                // setActivePanel and the actions find them by that name.
                cardPanel.add(jPanel, jPanel.getName());
                if (panelProvider instanceof PanelProvider.Default) {
                    PanelProvider.Default defaultPanelProvider = PanelProvider.Default.class.cast(panelProvider);
                    // The lowest default position wins, and on equal positions the one found first
                    // stays; defaultPanel is shared, so this holds across all groups.
                    if (null == defaultPanel.get() || defaultPanel.get().getPosition() > defaultPanelProvider.getDefaultPosition()) {
                        defaultPanel.set(new DefaultPanel(defaultPanelProvider.getDefaultPosition(), jPanel.getName()));
                    }
                }

                String displayName;
                // The display name comes from a groupable provider asked with this panel, then
                // from Displayable, and otherwise from the panel's name.
                if (panelProvider instanceof AbstractGroupablePanelProvider) {
                    displayName = AbstractGroupablePanelProvider.class.cast(panelProvider).getDisplayName(this);
                } else if (panelProvider instanceof Displayable) {
                    displayName = Displayable.class.cast(panelProvider).getDisplayName();
                } else {
                    displayName = jPanel.getName();
                }
                final Component taskItem = taskPane.add(createTaskAction(displayName, jPanel.getName(), panelProvider.getClass()));
                taskPaneItems.put(jPanel.getName(), taskItem);
                if (!panelAdded) {
                    panelAdded = true;
                }
            }
        }

        return panelAdded ? taskPane : null;
    }

    /**
     * Runs on the executor and collects the features for one token, or for null meaning
     * token-independent, into a fixed lookup; returns null when there are none, so no empty lookup
     * is cached.
     */
    private static final class TokenFeatureAcumulator implements Callable<Map.Entry<Token, Lookup>> {

        private final TabPanel tabPanel;
        private final Token token;

        TokenFeatureAcumulator(TabPanel tabPanel, Token token) {
            this.tabPanel = tabPanel;
            this.token = token;
        }

        @Override
        public Map.Entry<Token, Lookup> call() throws Exception {
            final Collection<Object> collection = FeatureProvider.Utility.getInstance().getTokenLookup(tabPanel, token);
            if (null != collection && !collection.isEmpty()) {
                return new AbstractMap.SimpleImmutableEntry<>(token, Lookups.fixed(collection.toArray()));
            } else {
                return null;
            }
        }
    }

    /**
     * Holds a candidate default card: its position ranks providers and its name is passed to
     * setActivePanel.
     */
    private static class DefaultPanel {

        private final int position;
        private final String panelName;

        DefaultPanel(int position, String panelName) {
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

}
