/*
 * Builds a document tab: a fixed-width task sidebar on the left, a CardLayout area for the task
 * panels in the centre and a status bar at the bottom, all backed by one Lookup. Callers set
 * tokens; setTokens expands them with their child tokens and rebuilds the view only when the
 * expanded set really changes. createView fetches the grouped panel providers and per-token
 * feature lookups in parallel and waits for them. It then builds task panes on the Swing event
 * thread and activates the default panel. Activation, including panel history and reloading, runs
 * through the SingleProcessRequestProcessor, and the shown card is the one registered in the
 * lookup.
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
import java.util.Map.Entry;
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

public class TabPanel<T> extends JPanel
                         implements PropertyFeature, ActivatePanelFeature, LookupModifiable, ModelProvider<T> {

    private final static Logger LOG = Logger.getLogger(TabPanel.class.getName());
    
    /**
     * Shared by every TabPanel; the cached pool creates threads as needed, so all token and
     * provider requests of one rebuild run at the same time.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    
    private final T model;
    private final InstanceContent instanceContent = new InstanceContent();
    /**
     * Per-token feature lookups kept across rebuilds, so a token that stays in the set is not
     * queried again; the null key holds the features that belong to no token.
     */
    private final Map<Token, Lookup> tokenLookups = new HashMap<Token, Lookup>();
    /**
     * Proxy over the values of tokenLookups; it is swapped whenever that map changes, so the token
     * features appear in getLookup().
     */
    private final AccessibleProxyLookup tokenLookup = new AccessibleProxyLookup();
    /**
     * The panel's public lookup: items added by hand through instanceContent, plus every token's
     * features through tokenLookup.
     */
    private final ProxyLookup lookup = new ProxyLookup(new AbstractLookup(instanceContent), tokenLookup);
    
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    private final JXTaskPaneContainer taskPaneContainer;
    
    /**
     * The properties attached to this TabPanel.
     */
    private final Map<String, Object> properties = new HashMap<String, Object>();
    
    /**
     * The current tokens (containing possible child tokens).
     */
    private Set<Token> tokens = Collections.<Token>emptySet();

    /**
     * Maps each panel name to its entry in a task pane; the map is shared with
     * TaskItemBlinkSupport, which needs it to find the entry for a panel.
     */
    private final Map<String, Component> taskPaneItems = new HashMap<String, Component>();

    public TabPanel(final T model) {
        super(new BorderLayout());

        this.model = model;

        // initialize various features
        add(new StatusBar(getLookup()), BorderLayout.SOUTH);
        // These items go in before any panel exists, so setActivePanel always finds a
        // ComponentHistoryFeature unless someone removes it.
        addLookupItem(new ComponentHistoryFeature(this));
        addLookupItem(this.model);
        addLookupItem(this);
        
        final JPanel panel = new JPanel(new BorderLayout());
        taskPaneContainer = new JXTaskPaneContainer();
        taskPaneContainer.setBackground(Color.WHITE);
        taskPaneContainer.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        // updateUI reinstalls the look-and-feel border, so the border is cleared after it; this
        // way the borderless look survives a theme change.
        final JScrollPane pane = new JScrollPane(taskPaneContainer) {
        
            @Override
            public void updateUI() {
                super.updateUI();
                setBorder(null);
            }
        };
        
        // BorderLayout gives its WEST child its preferred width, so this fixes the sidebar at 220
        // pixels wide.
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

    public final T getModel() {
        return model;
    }

    public final Lookup getLookup() {
        return lookup;
    }
    
    public final void addLookupItem(final Object obj) {
        if (null != obj) {
            instanceContent.add(obj);
        }
    }
    
    public final void removeLookupItem(final Object obj) {
        if (null != obj) {
            instanceContent.remove(obj);
        }
    }
    
    /**
     * Removing and adding the object again makes the lookup fire change events for it, even when
     * it was already present.
     */
    public final void replaceLookupItem(final Object obj) {
        removeLookupItem(obj);
        addLookupItem(obj);
    }

    public final void putValue(final String key, final Object value) {
        properties.put(key, value);
    }
    
    public final Object getValue(final String key) {
        return properties.get(key);
    }
    
    /**
     * Returns null both when the key is missing and when the stored value is not an instance of
     * dataClass, so callers cannot tell the two cases apart.
     */
    public final <D> D getValue(final String key, final Class<? extends D> dataClass) {
        final Object value = properties.get(key);
        return (null != value && dataClass.isInstance(value)) 
                    ? dataClass.cast(value)
                    : null;
    }

    /**
     * Runs on the request processor instead of the caller's thread. The history feature may veto
     * the switch; when it allows it, the old and new components are recorded before the card
     * changes.
     */
    public final void setActivePanel(final String panelName) {
        SingleProcessRequestProcessor.getDefault(this).post(new Runnable() {
        
            public void run() {
                final Lookup lkp = getLookup();
                final ComponentHistoryFeature componentHistoryFeature = lkp.lookup(ComponentHistoryFeature.class);
                // The current component is only looked up when a history feature is present, since
                // only that feature uses it.
                final Component oldComponent = null == componentHistoryFeature ? null : getCurrentComponent();
                final boolean proceed;
                if (null != componentHistoryFeature) {
                    final Component nextComponent = getComponentByName(panelName);
                    if (componentHistoryFeature.allowComponentHistory(oldComponent, nextComponent)) {
                        componentHistoryFeature.setComponents(oldComponent, nextComponent);
                        proceed = true;
                    } else {
                        proceed = false;
                    }
                } else {
                    proceed = true;
                }
                
                if (proceed) {
                    // The lookup always holds just the shown card: the old one is removed before
                    // the switch and the new one is added after it. update() then reloads the new
                    // card if it is Reloadable.
                    removeLookupItem(getCurrentComponent());
                    cardLayout.show(cardPanel, panelName);
                    addLookupItem(getCurrentComponent());
                    update();
                }
            }
        
        });
    }

    /**
     * Collects the tokens and all their descendants depth-first. Null tokens are skipped, and a
     * token already in the set is not expanded again, which stops cycles in the child graph. A
     * null or empty input gives the shared empty set.
     */
    private Set<Token> getAllTokens(final Collection<? extends Token> tokens) {
        if (null != tokens && !tokens.isEmpty()) {
            final Set<Token> allTokens = new HashSet<Token>();
            for (final Token token : tokens) {
                if (null != token && !allTokens.contains(token)) {
                    allTokens.add(token);
                    allTokens.addAll(getAllTokens(token.getChildTokens()));
                }
            }
            return allTokens;
        }
        return Collections.<Token>emptySet();
    }

    public final Collection<Token> getTokens() {
        // A read-only view of the live set; a later setTokens replaces the field, so a view
        // obtained earlier keeps showing the old tokens.
        return Collections.<Token>unmodifiableCollection(tokens);
    }
    
    public final void addTokens(final Token ... tokens) {
        if (null != tokens && 0 != tokens.length) {
            // Duplicates in the varargs collapse here; a null or empty array changes nothing.
            addTokens(new HashSet<Token>(Arrays.asList(tokens)));
        }
    }
    
    public final void addTokens(final Collection<Token> tokens) {
        if (null != tokens && !tokens.isEmpty()) {
            // Copies the current set before adding, since it may be the immutable empty set.
            final Collection<Token> newTokens = new HashSet<Token>(this.tokens);
            newTokens.addAll(tokens);
            setTokens(newTokens);
        }
    }
    
    protected final void setTokens(final Token ... tokens) {
        if (null != tokens && 0 != tokens.length) {
           setTokens(Arrays.asList(tokens));
        } else {
           // No tokens at all clears the view, but only if tokens were set before, because of the
           // equality check below.
           setTokens(Collections.<Token>emptyList());
        }
    }

    protected final void setTokens(final Collection<? extends Token> tokens) {
        final Set<Token> allTokens = getAllTokens(tokens);
        // The two containsAll tests amount to set equality, so passing the same tokens again, in
        // any order or with duplicates, skips the costly rebuild.
        if (!this.tokens.containsAll(allTokens) || !allTokens.containsAll(this.tokens)) {
            this.tokens = allTokens;
            createView();
        }
    }
    
    /**
     * Clears the sidebar and the cards, unregisters the shown card and puts back the EmptyPanel.
     * With no tokens it stops there, leaving only the empty card.
     */
    private void createView() {
        taskPaneContainer.removeAll();
        removeLookupItem(getCurrentComponent());
        cardPanel.removeAll();
        cardPanel.add(new EmptyPanel(), EmptyPanel.class.getName());

        // Drops the lookups of tokens that are no longer present. getAllTokens never adds null, so
        // the null-key entry is dropped as well and is queried again on every rebuild.
        tokenLookups.keySet().retainAll(tokens);
        if (tokens.isEmpty()) {
            return;
        }

        // Starts as an empty map, so if loading the providers fails, every createTask call below
        // returns null.
        final AtomicReference<Map<String, List<PanelProvider>>> panelProvidersGrouped = new AtomicReference<Map<String, List<PanelProvider>>>(Collections.<String, List<PanelProvider>>emptyMap());
        final List<Future<Entry<Token, Lookup>>> tokenFeatures = new ArrayList<Future<Entry<Token, Lookup>>>();
        
        // The provider grouping is loaded in parallel with the token feature requests and is
        // awaited only after them.
        final Future<Map<String, List<PanelProvider>>> panelGroups = EXECUTOR.submit(new Callable<Map<String, List<PanelProvider>>>() {

            public Map<String, List<PanelProvider>> call() throws Exception {
                return PanelProviderUtility.getInstance().getPanelProvidersGrouped();
            }
        
        });
        
        // A null token asks FeatureProvider for the features that belong to no token.
        if (!tokenLookups.containsKey(null)) {
            tokenFeatures.add(EXECUTOR.submit(new TokenFeatureAcumulator(this, null)));
        }
        
        for (final Token token : tokens) {
            if (!tokenLookups.containsKey(token)) {
                tokenFeatures.add(EXECUTOR.submit(new TokenFeatureAcumulator(this, token)));
            }
        }
        
        try {
        
            // Blocks the calling thread until every request finishes. An accumulator that returns
            // null stores nothing, so that token is asked again on the next rebuild.
            for (final Future<Entry<Token, Lookup>> future : tokenFeatures) {
                final Entry<Token, Lookup> entry = future.get();
                if (null != entry) {
                    tokenLookups.put(entry.getKey(), entry.getValue());
                }
            }
            
            tokenLookup.changeLookups(tokenLookups.values().toArray(new Lookup[tokenLookups.size()]));
            
            // If a request fails, the error is only logged: tokenLookups may be partly filled, and
            // the provider map stays empty, which leads to the IllegalStateException in
            // panelCreator.
            panelProvidersGrouped.set(panelGroups.get());
            
        } catch (InterruptedException ex) {
            LOG.log(Level.SEVERE, "Error during creation of TaskPanes.", ex);
        } catch (ExecutionException ex) {
            LOG.log(Level.SEVERE, "Error during creation of TaskPanes.", ex);
        }
                
        // Swing components must be changed on the event thread. Off that thread, createView
        // returns before the panes exist.
        final Runnable panelCreator = new Runnable() {
            
            public void run() {
                
                final AtomicReference<DefaultPanel> defaultPanel = new AtomicReference<DefaultPanel>();
                
                // always add none grouped tasks
                {   
                    int taskPanes = 0;
                    // The pane for providers without a group (null group ID) is always placed
                    // first, above the TaskPaneProvider groups in lookup order.
                    final Component defaultTask = createTask(defaultPanel, null, panelProvidersGrouped.get());
                    if (null != defaultTask) {
                        taskPaneContainer.add(defaultTask);
                        ++ taskPanes;
                    }
                    
                    for (final TaskPaneProvider paneProvider : Lookup.getDefault().lookupAll(TaskPaneProvider.class)) {
                        final Component comp = createTask(defaultPanel, paneProvider.getGroupID(), panelProvidersGrouped.get());
                        if (null != comp) {
                            taskPaneContainer.add(comp);
                            ++ taskPanes;
                        }
                    }

                    tokenLookup.changeLookups(tokenLookups.values().toArray(new Lookup[tokenLookups.size()]));

                    // Raised when no group produced a single panel, for example when every
                    // provider was a TokenProvider whose token is absent, or when provider loading
                    // failed.
                    if (0 == taskPanes) {
                        throw new IllegalStateException("There are no tasks to display");
                    }
                    
                    revalidate();
                        
                    // Only set when some created panel came from a PanelProvider.Default provider;
                    // otherwise the EmptyPanel stays visible.
                    if (null != defaultPanel.get()) {
                        setActivePanel(defaultPanel.get().getPanelName());
                    }
                }
            }
        
        };
       
        // On the event thread the panes are built at once; otherwise invokeLater queues the build,
        // so the panes do not exist yet when createView returns.
        if (SwingUtilities.isEventDispatchThread()) {
            panelCreator.run();
        } else {
            SwingUtilities.invokeLater(panelCreator);
        }
    }
    
    protected Action createTaskAction(final String name, final String panelName, final Class providerClass) {
        return createTaskAction(name, null, panelName, providerClass);
    }

    protected Action createTaskAction(final String name, final Icon icon, final String panelName, final Class providerClass) {
        return new TaskPaneAction(this, name, icon, panelName, providerClass);
    }
    
    /**
     * CardLayout keeps only the shown card visible, so the first visible child is the current
     * panel, or null when the card panel is empty.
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
     * Cards are added with their own name as the layout key, so a component's name matches the
     * name passed to cardLayout.show.
     */
    private Component getComponentByName(final String name) {
        for (final Component component : cardPanel.getComponents()) {
            if (name.equals(component.getName())) {
                return component;
            }
        }
        return null;
    }

    /**
     * Reloads the current component, if it implements the Reloadable interface.
     */
    protected final void update() {
        final Component currentComponent = getCurrentComponent();
        if (currentComponent instanceof Reloadable) {
            SingleProcessRequestProcessor.getDefault(this).post(new Runnable() {
                public void run() {
                    final Reloadable reloadable = Reloadable.class.cast(currentComponent);
                    reloadable.reload();
                }
            });
        }
    }
    
    /**
     * An entry in a task pane that opens its panel. Whether it is enabled follows the
     * EnableDisableProviderFeature and LicenseFeatureProvider instances in the panel's lookup, and
     * it is re-evaluated whenever either result changes.
     */
    private final class TaskPaneAction extends AbstractAction {
        
        private String panelName;
        private TabPanel tabPanel;
        
        private Lookup.Result<EnableDisableProviderFeature> lrEnableDisable;
        private Lookup.Result<LicenseFeatureProvider> lrLicense;
        private Lookup.Result<TaskItemBlinkProvider> lookupResultTest;
        
        public TaskPaneAction(final TabPanel tabPanel, final String name, final Icon icon, final String panelName, final Class providerClass) {
            super(name, icon);
            this.tabPanel = tabPanel;
            this.panelName = panelName;
            lookupResultTest = WindowManager.getInstance().getLookup().lookupResult(TaskItemBlinkProvider.class);
            // Registers blink handling for this entry with the WindowManager lookup;
            // TaskItemBlinkSupport finds the entry through taskPaneItems by panel name.
            lookupResultTest.addLookupListener(new TaskItemBlinkSupport(lookupResultTest, taskPaneItems, panelName));

            // EnableDisable features take precedence over the license: once any such feature is
            // present, the license is not checked at all.
            final LookupListener lookupListener = new LookupListener() {
                public void resultChanged(LookupEvent le) {
                    LicenseFeatureProvider licenseProvider = null;
                    if (!lrLicense.allInstances().isEmpty()) {
                        licenseProvider = lrLicense.allInstances().iterator().next();
                    }

                    // The first feature that reports false disables the entry. If that panel is
                    // the one shown, its components are also disabled on the event thread. The
                    // remaining features are not asked.
                    if (!lrEnableDisable.allInstances().isEmpty()) {
                        boolean enabled = true;
                        for (EnableDisableProviderFeature enableDisableFeature : lrEnableDisable.allInstances()) {
                            enabled = enableDisableFeature.isEnabled(providerClass);
                            if (!enabled) {
                                Component comp = tabPanel.getComponentByName(panelName);
                                if (comp != null) {
                                    if (comp.equals(tabPanel.getCurrentComponent())) {
                                        SwingUtilities.invokeLater(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                ComponentUtility.enableComponentsRecursive(tabPanel.getCurrentComponent(), false);
                                            }
                                        });
                                    }
                                }
                                break;
                            }
                        }
                        setEnabled(enabled);
                        return;
                    }
                    // With no license provider the entry stays enabled; otherwise only the first
                    // provider found decides.
                    boolean enabled = (licenseProvider == null || licenseProvider.hasLicense(providerClass));
                    setEnabled(enabled);
                }
            };
            
            lrEnableDisable = getLookup().lookupResult(EnableDisableProviderFeature.class);
            lrEnableDisable.addLookupListener(lookupListener);
            
            lrLicense = getLookup().lookupResult(LicenseFeatureProvider.class);
            LicenseFeatureProvider licenseProvider = null;
            if (!lrLicense.allInstances().isEmpty()) {
                licenseProvider = lrLicense.allInstances().iterator().next();
            }
            // The initial state looks only at the license; EnableDisable features take effect once
            // a lookup change fires the listener.
            boolean enabled = (licenseProvider == null || licenseProvider.hasLicense(providerClass));
            setEnabled(enabled);
            lrLicense.addLookupListener(lookupListener);
        }

        public void actionPerformed(ActionEvent e) {
            tabPanel.setActivePanel(panelName);
        }
    }

    /**
     * Builds one group's task pane, adds that group's panels as cards, and tracks the default
     * panel through the shared reference. It returns null when the group has no providers, when no
     * pane could be created, or when no provider produced a panel.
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
            // A TokenProvider's panel is created only when its token is in the current expanded
            // set; other providers always get a panel.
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
                // The panel's name serves as both the card key and the lookup key, so each panel
                // must have a name that is unique among the cards.
                cardPanel.add(jPanel, jPanel.getName());
                
                if (panelProvider instanceof PanelProvider.Default) {
                    final PanelProvider.Default defaultPanelProvider = PanelProvider.Default.class.cast(panelProvider);
                    // The lowest default position wins across all groups, and on a tie the first
                    // one found stays. For example, positions 5 then 2 select the second panel,
                    // while 2 then 2 keep the first.
                    if (null == defaultPanel.get()
                            || defaultPanel.get().getPosition() > defaultPanelProvider.getDefaultPosition()) {
                        defaultPanel.set(new DefaultPanel(defaultPanelProvider.getDefaultPosition(), jPanel.getName()));
                    }
                }
                
                String displayName;
                if(panelProvider instanceof Displayable) {
                    displayName = Displayable.class.cast(panelProvider).getDisplayName();
                } else {
                    displayName = jPanel.getName();
                }
                Component c = taskPane.add(createTaskAction(displayName, jPanel.getName(), panelProvider.getClass()));
                
                // A later panel with the same name replaces the earlier entry here.
                taskPaneItems.put(jPanel.getName(), c);
                
                if (!panelAdded) {
                    panelAdded = true;
                }               
            }
        }
        
        // Returning null keeps empty groups out of the sidebar, and panelCreator does not count
        // them.
        return panelAdded ? taskPane : null;
    }
    
    /**
     * Runs on the executor and loads one token's features; the token may be null. It wraps them in
     * a fixed lookup, or returns null when there are none, so nothing is stored for that token.
     */
    private static final class TokenFeatureAcumulator implements Callable<Entry<Token, Lookup>> {
        
        private final TabPanel tabPanel;
        private final Token token;
        
        public TokenFeatureAcumulator(final TabPanel tabPanel, final Token token) {
            this.tabPanel = tabPanel;
            this.token = token;
        }

        public Entry<Token, Lookup> call() throws Exception {
            final Collection<Object> collection = FeatureProvider.Utility.getInstance().getTokenLookup(tabPanel, token);
            return null != collection && !collection.isEmpty() 
                    ? new AbstractMap.SimpleImmutableEntry<Token, Lookup>(token, Lookups.fixed(collection.toArray()))
                    : null;
        }
        
    }
    
    /**
     * Holds the candidate for the panel shown first: its default position, where lower wins, and
     * its card name.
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
    
}
