/*
 * Tabbed pane whose last tab is a "+" placeholder: selecting it inserts a new closable tab just
 * before it, and each tab's close action removes that tab again. numTabs counts the tabs including
 * "+" and drives every index, so adding or removing tabs with the inherited JTabbedPane methods
 * leaves it out of step. Subclasses supply content and behaviour through the hooks createTabPanel,
 * addNewTabImpl, isAddNewTabEnabled and isConfigModeFeatureSupported.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.ConfigModeFeature;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.Lookup;

public class ExtendedTabbedPane extends JTabbedPane {

    /**
     * Count of tabs including "+", so numTabs - 1 is the index of "+" while the count stays in
     * step with the pane.
     */
    private int numTabs = 0;
    private transient ChangeListener tabChangeListener;
    private String defaultTabName;
    private boolean editable = false;
    private boolean hasDefaultTab = false;
    /**
     * While true, the selection listener ignores all changes.
     */
    private boolean refreshInProgress = false;
    private final boolean iconEnabled;
    
    public ExtendedTabbedPane(boolean editable) {
        this("Tab", editable);
    }
    
    public ExtendedTabbedPane(String defaultTabName, boolean editable) {
        this(defaultTabName, editable, true);
    }
    
    public ExtendedTabbedPane(String defaultTabName, boolean editable, boolean hasDefaultTab) {
        this(defaultTabName, editable, hasDefaultTab, true);
    }

    public ExtendedTabbedPane(String defaultTabName, boolean editable, boolean hasDefaultTab, boolean iconEnabled) {
        this.defaultTabName = defaultTabName;
        this.editable = editable;
        this.hasDefaultTab = hasDefaultTab;
        this.iconEnabled = iconEnabled;
        
        add(new JPanel(), "+", numTabs++);
        
        // Adding the first tab auto-selects index 0, so addDefaultNewTab finds "+" selected and
        // adds e.g. "Tab 1"; without a default tab nothing is selected.
        if (hasDefaultTab) {
            addDefaultNewTab();
        } else {
            setSelectedIndex(-1);
        }

        addChangeListener(tabChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (isRefreshInProgress()) return;

                // Selecting "+" creates a tab, or, when adding is disabled, falls back to the last
                // real tab at numTabs - 2.
                int index = numTabs - 1;
                if (isAddNewTabEnabled() && getSelectedIndex() == index) {
                    addDefaultNewTab();
                } else if (getSelectedIndex() == index) {
                    ExtendedTabbedPane.this.setSelectedIndex(numTabs - 2);
                }
            }
        });
    }

    public boolean isRefreshInProgress() {
        return refreshInProgress;
    }

    public void setRefreshInProgress(boolean refreshInProgress) {
        this.refreshInProgress = refreshInProgress;
    }
    
    /**
     * With "+" and two tabs numTabs is 3, so with the default prefix the new tab is named "Tab 3".
     */
    private String getDefaultTabName() {
        return String.format("%s %d", defaultTabName, numTabs);
    }
    
    protected JComponent createTabPanel() {
        return new JPanel();
    }
    
    /**
     * No-op unless "+" is the selected tab.
     */
    public void addDefaultNewTab() {
        int index = numTabs - 1;
        if (getSelectedIndex() == index) {
            addNewTab(getDefaultTabName());
        }
    }
    
    public void addNewTab(String tabName) {
        int index = numTabs - 1;
        addNewTabImpl(tabName);

        final JComponent comp = createTabPanel();

        add(comp, index);
        CloseableTab closeableTab;
        setTabComponentAt(index, closeableTab = new CloseableTab(comp, tabName, null, isConfigModeFeatureSupported()));
        closeableTab.setEditable(editable);
        closeableTab.setIconEnabled(iconEnabled);
        // With config mode support, the tab closes only if its content is a Lookup.Provider whose
        // ConfigModeFeature result is null or whose first instance is enabled; an empty result
        // keeps it open.
        closeableTab.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (isConfigModeFeatureSupported()) {
                    if (comp instanceof Lookup.Provider) {
                        final Lookup lookup = Lookup.Provider.class.cast(comp).getLookup();
                        final Lookup.Result<ConfigModeFeature> configModeFeatureResult = lookup.lookupResult(ConfigModeFeature.class);
                        if (configModeFeatureResult == null || !configModeFeatureResult.allInstances().isEmpty() && configModeFeatureResult.allInstances().iterator().next().isEnabled()) {
                            removeTab(comp);
                        }
                    }
                } else {
                    removeTab(comp);
                }
            }
        });
        // numTabs is not yet raised, so an attached listener would take the new tab's index for
        // the "+" index and add another tab.
        removeChangeListener(tabChangeListener);
        setSelectedIndex(index);
        addChangeListener(tabChangeListener);
        numTabs++;
    }

    public boolean isConfigModeFeatureSupported() {
        return false;
    }
    
    public boolean isAddNewTabEnabled() {
        return true;
    }
    
    public void addNewTabImpl(String tabName) {
        
    }
    
    /**
     * If only "+" remains and a default tab is wanted, one is re-added when "+" is selected; if
     * "+" ends up selected, selection moves to the last real tab, or to -1 when none is left.
     */
    public void removeTab(Component component) {
        remove(component);
        numTabs--;
        if (numTabs == 1 && hasDefaultTab) {
            addDefaultNewTab();
        }
        if (getSelectedIndex() == numTabs - 1 && getSelectedIndex() >= 0) {
            setSelectedIndex(numTabs - 2);
        }
    }

    @Override
    public void removeAll() {
        // Removes all tabs but the last one, "+", and resets the count; no default tab is
        // re-created here.
        final int tabCount = getTabCount();
        for (int i = 0; i < tabCount - 1; i++) {
            remove(0);
        }
        setSelectedIndex(hasDefaultTab ? 0 : -1);
        numTabs = 1;
    }
    
    @Override
    protected final void processMouseEvent(MouseEvent e) {
        int index = indexAtLocation(e.getX(), e.getY());
        if (index < 0) {
            super.processMouseEvent(e);
            return;
        }
        if (MouseEvent.MOUSE_CLICKED == e.getID() && e.getClickCount() == 2) {
            final Component comp = getTabComponentAt(index);
            if (comp instanceof CloseableTab) {
                final CloseableTab tab = (CloseableTab)comp;
                tab.setEditorVisibile(true);
            }
        } else {
            super.processMouseEvent(e);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Removing first keeps the listener registered once even if addNotify runs again.
        removeChangeListener(tabChangeListener);
        addChangeListener(tabChangeListener);
    }

    @Override
    public void removeNotify() {
        // Until the pane is added again, selecting "+" no longer adds tabs.
        removeChangeListener(tabChangeListener);
        super.removeNotify(); 
    }
    
    
}
