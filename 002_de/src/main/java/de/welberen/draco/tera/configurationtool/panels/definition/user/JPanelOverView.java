/*
 * Shows a panel's users in a tab pane and adds a groups tab only when the config model is version
 * V0305 or later and is neither an SNMP Linux nor an SNMP PIC version. Tab switches go through a
 * custom selection model that asks vetoable listeners first, and when the groups tab exists a
 * listener asks ComponentHistoryFeature whether leaving the current tab is allowed. A
 * ConfigModeFeature listener shows or clears an online-mode info line and is unregistered again in
 * removeNotify. Showing the panel puts the selected tab into the lookup, hiding it removes both
 * tabs, and reload calls go only to the selected tab when it is Reloadable.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.ContainerFeature;
import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.tera.common.panels.OnlineConfigModeInfoPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.user.group.JPanelUserGroups;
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
import java.util.Arrays;
import java.util.Collection;

import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JTabbedPane;

import org.openide.util.NbBundle;

/**
 * Übersicht aller User, die in der Config vorhanden sind.
 */
public class JPanelOverView extends AbstractTaskPanePanel implements ContainerFeature {

    /**
     * Same string as JPanelUserData.PARENT_NAME, so the user tab and this container share the
     * parent name.
     */
    public static final String NAME = "DEFINITION_USER_OVERVIEW";

    private final JPanelUserData userPanel;
    /**
     * Stays null unless the constructor's version and SNMP checks pass; most later uses test for
     * null first.
     */
    private JPanelUserGroups groupsPanel;
    /**
     * Null until initComponent runs, which is why the component listener and both reload methods
     * check it.
     */
    private JTabbedPane pane;

    /**
     * Kept in a field only so removeNotify can unregister the same instance; it stays null when no
     * ConfigModeFeature is in the lookup.
     */
    private PropertyChangeListener onlineModeEnableListener = null;

    public JPanelOverView(final LookupModifiable lookupModifiable) {
        // The title key is chosen by a static helper because no instance method may run before the
        // super constructor call.
        super(NAME,
              isSnmpVersion(lookupModifiable) ? "Definition.Snmp.User.text" : "Definition.User.text",
              lookupModifiable);

        userPanel = new JPanelUserData(getLookupModifiable());

        final TeraConfigDataModel model = getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
        // A missing model or a version below V0305 leaves groupsPanel null, so the pane later gets
        // only the users tab.
        if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305) && !model.getConfigMetaData().isSnmpLinuxVersion() && !model.getConfigMetaData().isSnmpPicVersion()) {
            groupsPanel = new JPanelUserGroups(getLookupModifiable());
        }
    }

    private static boolean isSnmpVersion(final LookupModifiable lookupModifiable) {
        final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);

        return model != null && model.getConfigMetaData().isSnmpVersion();
    }
    @Override
    protected void initComponent() {
        pane = new JTabbedPane();
        // Installed before any tab is added so that every selection change, including the first
        // one, passes through the veto check.
        final VetoableSingleSelectionModel model = new VetoableSingleSelectionModel();
        pane.setModel(model);
        pane.addTab(NbBundle.getMessage(JPanelOverView.class, "JPanelOverView.users"), userPanel);
        if (groupsPanel != null) {
            pane.addTab(NbBundle.getMessage(JPanelOverView.class, "JPanelOverView.groups"), groupsPanel);
            model.addVetoableChangeListener(new VetoableChangeListener() {
                @Override
                public void vetoableChange(final PropertyChangeEvent evt) throws PropertyVetoException {
                    final int oldSelection = (Integer) evt.getOldValue();
                    final int newSelection = (Integer) evt.getNewValue();
                    // An index of -1 means no selection, as when the first tab is added, so such
                    // changes are never vetoed.
                    if (newSelection == -1 || oldSelection == -1) {
                        return;
                    }
                    if (isTabChangeAllowed(newSelection, oldSelection)) {
                        return;
                    }
                    // The veto is caught inside VetoableSingleSelectionModel.setSelectedIndex,
                    // which then keeps the old tab selected.
                    throw new PropertyVetoException("change not allowed", evt);
                }

                private boolean isTabChangeAllowed(final int newSelection, final int oldSelection) {
                    final ComponentHistoryFeature componentHistoryFeature = getLookupModifiable().getLookup()
                            .lookup(ComponentHistoryFeature.class);
                    final Component newComponent = pane.getComponent(newSelection);
                    final Component oldComponent = pane.getComponent(oldSelection);
                    // Compares the tab components at the old and new indexes; a false result makes
                    // the caller throw the veto.
                    return componentHistoryFeature.allowComponentHistory(oldComponent, newComponent);
                }
            });
        }
        setContentContainer(pane);

        final OnlineConfigModeInfoPanel onlineConfigModeInfoPanel = new OnlineConfigModeInfoPanel();
        final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            // The listener is assigned to the field inside the call so removeNotify can later
            // remove the same object.
            configModeFeature.addPropertyChangeListener(onlineModeEnableListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Only Boolean.TRUE turns the info on; false, null or any other new value
                    // clears it.
                    setOnlineModeEnabled(Boolean.TRUE.equals(evt.getNewValue()), onlineConfigModeInfoPanel);
                }
            });
            // Applies the current mode at once, since the listener reacts only to later changes.
            setOnlineModeEnabled(configModeFeature.isEnabled(), onlineConfigModeInfoPanel);
        }

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                if (pane != null) {
                    // Only the selected tab is added, but componentHidden removes both tab panels,
                    // so nothing added here stays behind.
                    getLookupModifiable().addLookupItem(pane.getSelectedComponent());
                }
            }

            @Override
            public void componentHidden(final ComponentEvent e) {
                getLookupModifiable().removeLookupItem(userPanel);
                if (groupsPanel != null) {
                    getLookupModifiable().removeLookupItem(groupsPanel);
                }
            }
        });
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            configModeFeature.removePropertyChangeListener(onlineModeEnableListener);
        }
    }

    private void setOnlineModeEnabled(final boolean enabled, final OnlineConfigModeInfoPanel onlineConfigModeInfoPanel) {
        if (enabled) {
            setInfo(onlineConfigModeInfoPanel.getIcon(), onlineConfigModeInfoPanel.getText(), onlineConfigModeInfoPanel.getForeground());
        } else {
            setInfo("");
        }

    }

    @Override
    public void reload() {
        if (pane != null) {
            final Component component = pane.getSelectedComponent();
            if (component instanceof Reloadable) {
                ((Reloadable) component).reload();
            }
        }
    }

    @Override
    public void reloadOnShow() {
        if (pane != null) {
            final Component component = pane.getSelectedComponent();
            if (component instanceof Reloadable) {
                ((Reloadable) component).reloadOnShow();
            }
        } 
    }

    @Override
    public Collection<Component> getContainerComponents() {
        // When the groups tab was not created, the second entry of this list is null.
        return Arrays.asList(new Component[] {userPanel, groupsPanel});
    }
    
    
    /**
     * Asks registered vetoable listeners before each index change; a veto silently keeps the
     * current index instead of passing the exception on.
     */
    private static final class VetoableSingleSelectionModel extends DefaultSingleSelectionModel {
        private VetoableChangeSupport vetoableChangeSupport;

        @Override
        public void setSelectedIndex(final int index) {
            // Returning on an unchanged index means listeners are never asked about a change that
            // does nothing.
            if (getSelectedIndex() == index) {
                return;
            }
            try {
                fireVetoableChange(getSelectedIndex(), index);
            } catch (PropertyVetoException ex) {
                return;
            }

            super.setSelectedIndex(index);
        }

        private void fireVetoableChange(final int oldSelectionIndex, final int newSelectionIndex) throws PropertyVetoException {
            if (!isVetoable()) {
                return;
            }
            // Old and new indexes are sent under the property name "selectedIndex" as the event's
            // old and new values, which the listener casts to Integer.
            vetoableChangeSupport.fireVetoableChange("selectedIndex", oldSelectionIndex, newSelectionIndex);
        }

        private boolean isVetoable() {
            if (vetoableChangeSupport == null) {
                return false;
            }
            // hasListeners(null) is true only for listeners registered for all properties, which
            // is how addVetoableChangeListener registers them.
            return vetoableChangeSupport.hasListeners(null);
        }

        public void addVetoableChangeListener(final VetoableChangeListener l) {
            if (vetoableChangeSupport == null) {
                // Created lazily, so a model that never gets a listener skips the veto step
                // entirely.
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
