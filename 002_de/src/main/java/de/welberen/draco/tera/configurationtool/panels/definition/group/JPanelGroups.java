/*
 * Shows the user groups and CPU groups panels as two tabs of a tabbed pane whose selection model
 * accepts vetoes. Before a tab switch, a listener asks the ComponentHistoryFeature from the lookup
 * whether leaving the current panel for the other is allowed, and a veto keeps the current tab.
 * While this panel is visible, its selected tab is placed in the shared lookup; when it is hidden,
 * both tabs are removed. Reloads reach only the user groups panel.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.group;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.ContainerFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.tera.configurationtool.panels.definition.cpu.group.JPanelCpuGroups;
import de.welberen.draco.tera.configurationtool.panels.definition.group.user.JPanelUserGroups;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class JPanelGroups extends AbstractTaskPanePanel implements ContainerFeature {
    
    public final static String NAME = "ASSIGNMENT_GROUPS";
    
    private final JPanelUserGroups userGroupsPanel = new JPanelUserGroups(getLookupModifiable());
    private final JPanelCpuGroups cpuGroupsPanel = new JPanelCpuGroups(getLookupModifiable());
    private JTabbedPane pane;
    
    public JPanelGroups(final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelGroups.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        this.pane = new JTabbedPane();

        // The model is installed before the tabs are added, so the automatic selection of the
        // first added tab also passes through it, at a point when no listener is registered yet.
        final VetoableSingleSelectionModel model = new VetoableSingleSelectionModel();
        pane.setModel(model);
        
        pane.addTab(Bundle.JPanelGroups_User(), userGroupsPanel);
        pane.addTab(Bundle.JPanelGroups_Cpu(), cpuGroupsPanel);
        
        model.addVetoableChangeListener(new VetoableChangeListener() {

            @Override
            public void vetoableChange(final PropertyChangeEvent evt) throws PropertyVetoException {
                // The cast unboxes the Integer that fireVetoableChange passed in; -1 means no tab
                // was selected.
                final int oldSelection = (int) evt.getOldValue();
                // no check when there was no previous selection (initial selection)
                if (oldSelection != -1 && !isTabChangeAllowed(oldSelection))
                        throw new PropertyVetoException("change not allowed", evt);
            }

            // With exactly two tabs, index 0 means moving from the user groups tab to the CPU tab,
            // and any other index means the reverse. For example, an old selection of 1 asks
            // whether cpuGroupsPanel may give way to userGroupsPanel. The feature is looked up
            // again on every change.
            private boolean isTabChangeAllowed(final int oldSelection) {
                final ComponentHistoryFeature componentHistoryFeature = getLookupModifiable().getLookup()
                            .lookup(ComponentHistoryFeature.class);
                JComponent oldComponent, newComponent;
                
                if(oldSelection == 0) {
                    oldComponent = userGroupsPanel;
                    newComponent = cpuGroupsPanel;
                } else {
                    oldComponent = cpuGroupsPanel;
                    newComponent = userGroupsPanel;
                }
                
                return componentHistoryFeature.allowComponentHistory(oldComponent, newComponent);
            }
        });
        
        setContentContainer(pane);
        
        // put the selected tab into the lookup when shown, remove both tabs when hidden
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                // Only the currently selected tab goes into the lookup, for example the user
                // groups panel while tab 0 is selected.
                if (pane != null)
                    getLookupModifiable().addLookupItem(pane.getSelectedComponent());
            }
            
            @Override
            public void componentHidden(final ComponentEvent e) {
                // Both tabs are removed because the item added on show is not remembered, and
                // either tab may have been that item.
                getLookupModifiable().removeLookupItem(userGroupsPanel);
                getLookupModifiable().removeLookupItem(cpuGroupsPanel);
            }
        });
    }
    
    @Override
    public void reload() {
        // Only the user groups panel is reloaded here; the CPU groups panel is left as it is.
        if (userGroupsPanel != null)
            userGroupsPanel.reload();
    }

    @Override
    public void reloadOnShow() {
        if (userGroupsPanel != null)
            userGroupsPanel.reloadOnShow();
    }

    @Override
    public Collection<Component> getContainerComponents() {
        // Returns a fixed-size list in tab order, user groups first.
        return Arrays.asList(
                userGroupsPanel,
                cpuGroupsPanel
        );
    }
    
    /**
     * Selection model that asks registered VetoableChangeListeners before changing the index. A
     * veto silently keeps the old selection, and with no listeners it behaves like
     * DefaultSingleSelectionModel.
     */
    private static final class VetoableSingleSelectionModel extends DefaultSingleSelectionModel {
        private VetoableChangeSupport vetoableChangeSupport;

        @Override
        public void setSelectedIndex(final int index) {
            // Selecting the current index again returns early, so neither a veto check nor a
            // ChangeEvent is fired.
            if (getSelectedIndex() == index)
                return;
            
            try {
                // Vetoing happens before super.setSelectedIndex, so a rejected change never
                // updates the index or notifies the tabbed pane.
                fireVetoableChange(getSelectedIndex(), index);
            } catch (PropertyVetoException e) {
                // The veto is absorbed here, so callers such as JTabbedPane see no exception and
                // the tab simply stays where it was.
                return;
            }
            
            super.setSelectedIndex(index);
        }

        private void fireVetoableChange(final int oldSelectionIndex, final int newSelectionIndex) throws PropertyVetoException {
            if (!isVetoable())
                return;
            
            // If a listener vetoes, VetoableChangeSupport first sends a reverting event to the
            // listeners it has already notified and then rethrows.
            vetoableChangeSupport.fireVetoableChange("selectedIndex", oldSelectionIndex, newSelectionIndex);
        }

        private boolean isVetoable() {
            // The support object is created lazily, so null means no listener was ever added.
            // hasListeners(null) counts only listeners registered for all properties, which is how
            // addVetoableChangeListener registers them.
            if (vetoableChangeSupport == null)
                return false;
            
            return vetoableChangeSupport.hasListeners(null);
        }

        public void addVetoableChangeListener(final VetoableChangeListener l) {
            // The model itself is passed as the event source on creation.
            if (vetoableChangeSupport == null)
                vetoableChangeSupport = new VetoableChangeSupport(this);
            
            vetoableChangeSupport.addVetoableChangeListener(l);
        }

        public void removeVetoableChangeListener(final VetoableChangeListener l) {
            // Removing a listener before any has been added does nothing.
            if (vetoableChangeSupport == null)
                return;
            
            vetoableChangeSupport.removeVetoableChangeListener(l);
        }

    }
}
