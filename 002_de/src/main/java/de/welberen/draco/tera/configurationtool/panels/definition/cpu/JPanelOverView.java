/*
 * Gathers the CPU-related definition panels into one tabbed pane. The CPU list is always present,
 * CPU groups appear when the configuration version is at least V0305, and IP session configuration
 * from V0306; both extra tabs need a TeraConfigDataModel in the lookup. Tabs are built in
 * initComponent, and a selection request that arrives before the pane exists is stored in
 * selectedComponent and applied there. Each later tab switch goes through
 * VetoableSingleSelectionModel, which lets ComponentHistoryFeature refuse it. A ConfigModeFeature
 * listener keeps the info line in step with online configuration mode, and reload calls reach only
 * the selected tab.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.ContainerFeature;
import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.feature.TabComponentSelectableFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.tera.common.panels.OnlineConfigModeInfoPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.cpu.group.JPanelCpuGroups;
import de.welberen.draco.tera.configurationtool.panels.definition.cpu.ipsessionconfig.JPanelIpSessionConfig;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JTabbedPane;

import org.openide.util.NbBundle;

public class JPanelOverView  extends AbstractTaskPanePanel implements ContainerFeature, TabComponentSelectableFeature{
    
    public final static String NAME = "DEFINITION_CPU_OVERVIEW"; // NOI18N
    
    private final JPanelCpu cpuPanel;
    /**
     * Null when the model is missing or older than V0305; each use checks for that.
     */
    private JPanelCpuGroups cpuGroupsPanel;
    
    /**
     * Null when the model is missing or older than V0306; each use checks for that.
     */
    private JPanelIpSessionConfig sessionConfigPanel;
    
    /**
     * Null until initComponent runs, which is why reload, reloadOnShow, setSelectedComponent and
     * the show listener test it.
     */
    private JTabbedPane pane;
    
    /**
     * Tab selection requested before the pane existed; cleared once it has been applied.
     */
    private Component selectedComponent = null;
    /**
     * Kept so removeNotify can unregister the same listener instance.
     */
    private PropertyChangeListener onlineModeEnableListener = null;
    
    public JPanelOverView(LookupModifiable lookupModifiable) {
        super(NAME, "Definition.Cpu.Title", lookupModifiable);
        
        cpuPanel = new JPanelCpu(getLookupModifiable());

        // Without a model in the lookup, only the CPU tab is created.
        final TeraConfigDataModel model = getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
        
        if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
            cpuGroupsPanel = new JPanelCpuGroups(getLookupModifiable());
        }  
        
        if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0306)) {
            sessionConfigPanel = new JPanelIpSessionConfig(getLookupModifiable());
        }
    }
    @Override
    protected void initComponent() {
        // create the tabbed pane
        pane = new JTabbedPane();
        // The custom model is set before any tab is added, so every later index change passes
        // through its setSelectedIndex.
        final VetoableSingleSelectionModel selectionModel = new VetoableSingleSelectionModel();
        pane.setModel(selectionModel);
        pane.addTab(NbBundle.getMessage(JPanelOverView.class, "JPanelOverView.cpus"), cpuPanel);
        
        if (cpuGroupsPanel != null) {
            pane.addTab(NbBundle.getMessage(JPanelOverView.class, "JPanelOverView.groups"), cpuGroupsPanel);
        } 
        if(sessionConfigPanel != null) {
            pane.addTab(NbBundle.getMessage(JPanelOverView.class, "JPanelOverView.ipsessionconfig"), sessionConfigPanel);
        }
        // Applied before the veto listener is attached, so the deferred selection can never be
        // vetoed.
        if(selectedComponent != null) {
            // there was a request to select a new panel, but the pane was not available yet, so let's do that now.
            pane.setSelectedComponent(selectedComponent);
            selectedComponent = null;
        }
        selectionModel.addVetoableChangeListener(new VetoableChangeListener() {
            @Override
            public void vetoableChange(final PropertyChangeEvent evt) throws PropertyVetoException {
                final int oldSelection = (Integer) evt.getOldValue();
                final int newSelection = (Integer) evt.getNewValue();
                // Changes from or to no selection, such as an empty pane getting its first tab, go
                // through without asking.
                if (newSelection == -1 || oldSelection == -1) {
                    return;
                }
                // A refused switch throws, and the selection model catches this to keep the old
                // tab selected.
                if (!isTabChangeAllowed(newSelection, oldSelection)) {
                    throw new PropertyVetoException("change not allowed", evt);
                }
            }

            private boolean isTabChangeAllowed(int newSelection, int oldSelection) {
                final ComponentHistoryFeature componentHistoryFeature
                        = getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class);

                final Component newComponent = pane.getComponent(newSelection);
                final Component oldComponent = pane.getComponent(oldSelection);
                // The history feature decides from the old and new tab components, which are
                // looked up by index in the pane.
                return componentHistoryFeature.allowComponentHistory(oldComponent, newComponent);
            }
        });
        
        setContentContainer(pane);
        
        final OnlineConfigModeInfoPanel onlineConfigModeInfoPanel = new OnlineConfigModeInfoPanel();
        final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            // create the listener
            onlineModeEnableListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    // Only Boolean.TRUE counts as enabled; null or any other value gives the
                    // disabled state.
                    setOnlineModeEnabled(Boolean.TRUE.equals(evt.getNewValue()), onlineConfigModeInfoPanel);
                }
            };
            // The listener is registered before the initial state is set, so it also receives
            // changes that happen after this point.
            configModeFeature.addPropertyChangeListener(onlineModeEnableListener);
            // set the initial state
            setOnlineModeEnabled(configModeFeature.isEnabled(), onlineConfigModeInfoPanel);
        }

        // On show only the selected tab is put into the lookup, while on hide all created tabs are
        // removed, so whichever tab was added is cleared again.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                if(pane != null){
                    // add the LookupItem of the selected component.
                    getLookupModifiable().addLookupItem(pane.getSelectedComponent());
                }
            }
            @Override
            public void componentHidden(ComponentEvent e) {
                getLookupModifiable().removeLookupItem(cpuPanel);
                if(cpuGroupsPanel != null) {
                    getLookupModifiable().removeLookupItem(cpuGroupsPanel);
                }
                if(sessionConfigPanel != null) {
                    getLookupModifiable().removeLookupItem(sessionConfigPanel);
                }
            }
        });
    }
    @Override
    public void removeNotify() {
        super.removeNotify();
        // remove the listener
        final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        // The listener is removed only if the feature can still be found in the lookup at this
        // point.
        if (configModeFeature != null) {
            configModeFeature.removePropertyChangeListener(onlineModeEnableListener);
        }
    }

    /**
     * Disabled mode replaces the info with empty text; enabled mode copies the icon, text and
     * colour from the info panel, which serves only as a source of these values and is not added
     * to this panel.
     */
    private void setOnlineModeEnabled(boolean enabled, final OnlineConfigModeInfoPanel onlineConfigModeInfoPanel) {
        if (!enabled) {
            // switched configuration mode to disabled
            setInfo("");
        } else {
            // switched configuration mode to enabled
            setInfo(onlineConfigModeInfoPanel.getIcon(), onlineConfigModeInfoPanel.getText(), onlineConfigModeInfoPanel.getForeground());
        }
    }
    @Override
    public void reload(){
        // Forwards only to the selected tab, and only if it is Reloadable; the other tabs are not
        // reloaded.
        if(pane != null){
            final Component component = pane.getSelectedComponent();
            if(component instanceof Reloadable){
                ((Reloadable)component).reload();
            }
        }
    }
    @Override
    public void reloadOnShow() {
        if(pane != null){
            final Component component = pane.getSelectedComponent();
            if(component instanceof Reloadable){
                ((Reloadable)component).reloadOnShow();
            }
        }
    }

    /**
     * Returns a new list in tab order, CPU panel first, holding only the tabs that were created.
     */
    @Override
    public Collection<Component> getContainerComponents() {
        final List<Component> components = new ArrayList<>();
        components.add(cpuPanel);
        if(cpuGroupsPanel != null) {
            components.add(cpuGroupsPanel);
        }
        if (sessionConfigPanel != null) {
            components.add(sessionConfigPanel);
        }
        return components;
    }

    @Override
    public void setSelectedComponent(Component component) {
        // Before initComponent the request is stored, and a later request overwrites an earlier
        // one.
        if(pane != null) {
            pane.setSelectedComponent(component);
        } else {
            // we got the request to select a new tab, but the tabbedPane is not available yet
            // so, we have to wait until the tabbedPane is initialized.
            selectedComponent = component;
        }
    }

    /**
     * Selection model whose index changes can be refused by vetoable listeners; a refused change
     * is dropped without passing any error back to the caller.
     */
    private static final class VetoableSingleSelectionModel extends DefaultSingleSelectionModel {

        private VetoableChangeSupport vetoableChangeSupport;

        @Override
        public void setSelectedIndex(int index) {
            // Reselecting the current index fires neither the vetoable event nor a change event.
            if (getSelectedIndex() == index) {
                return;
            }
            try {
                fireVetoableChange(getSelectedIndex(), index);
            } catch (PropertyVetoException e) {
                // On a veto it returns before calling super, so the selection stays as it was and
                // no change event is fired.
                return;
            }
            super.setSelectedIndex(index);
        }

        private void fireVetoableChange(final int oldSelectionIndex, final int newSelectionIndex) throws PropertyVetoException {
            // With no support object or no registered listeners, every change goes through.
            if (!isVetoable()) {
                return;
            }
            vetoableChangeSupport.fireVetoableChange("selectedIndex", oldSelectionIndex, newSelectionIndex);
        }

        private boolean isVetoable() {
            if (vetoableChangeSupport == null) {
                return false;
            }
            // hasListeners(null) counts listeners registered for all properties, which is how
            // addVetoableChangeListener registers them.
            return vetoableChangeSupport.hasListeners(null);
        }

        public void addVetoableChangeListener(final VetoableChangeListener l) {
            // The support object is created lazily when the first listener is added.
            if (vetoableChangeSupport == null) {
                vetoableChangeSupport = new VetoableChangeSupport(this);
            }
            vetoableChangeSupport.addVetoableChangeListener(l);
        }

        public void removeVetoableChangeListener(final VetoableChangeListener l) {
            if (vetoableChangeSupport == null) {
                return;
            }
            vetoableChangeSupport.removeVetoableChangeListener(l);
        }
    }
}
