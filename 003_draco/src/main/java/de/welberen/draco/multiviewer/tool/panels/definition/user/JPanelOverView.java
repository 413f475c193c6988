/*
 * Hosts the user definition panel inside a tabbed pane, which currently has one tab, and shows an
 * online config mode notice in the panel's info area. During initComponent it listens to the
 * lookup's ConfigModeFeature, if there is one, and updates the notice on each change; removeNotify
 * unregisters that listener. When the panel is shown or hidden it adds the selected tab to the
 * lookup or removes the user panel from it. Reload requests go to the selected tab when that tab
 * is Reloadable.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.user;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.ContainerFeature;
import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.multiviewer.common.panels.OnlineConfigModeInfoPanel;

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

public class JPanelOverView extends AbstractTaskPanePanel implements ContainerFeature {

    public static final String NAME = "DEFINITION_USER_OVERVIEW";
    private final JPanelUser userPanel;
    private JTabbedPane pane;
    /**
     * Kept so removeNotify can unregister the listener it added; it stays null if no
     * ConfigModeFeature was found.
     */
    private PropertyChangeListener onlineModeEnableListener = null;

    public JPanelOverView(final LookupModifiable lookupModifiable) {
        super(NAME, Bundle.JPanelOverview_title_text(), lookupModifiable);

        // Built in the constructor rather than initComponent, so getContainerComponents can return
        // it before the component tree exists.
        userPanel = new JPanelUser(getLookupModifiable());
    }

    @Override
    protected void initComponent() {
        pane = new JTabbedPane();
        // Tab switches go through this model so that a registered vetoable listener can block
        // leaving the current tab.
        VetoableSingleSelectionModel model = new VetoableSingleSelectionModel();
        pane.setModel(model);

        // ////////////////////////////////////////////////////////////////////
        // User Admin
        // ////////////////////////////////////////////////////////////////////
        pane.addTab(Bundle.JPanelOverView_users(), userPanel);
        // ////////////////////////////////////////////////////////////////////

        setContentContainer(pane);

        final OnlineConfigModeInfoPanel onlineConfigModeInfoPanel = new OnlineConfigModeInfoPanel();

        final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            configModeFeature.addPropertyChangeListener(onlineModeEnableListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    setOnlineModeEnabled(Boolean.TRUE.equals(evt.getNewValue()), onlineConfigModeInfoPanel);
                }
            });
            // Applies the current mode at once, since the listener only reacts to later changes.
            setOnlineModeEnabled(configModeFeature.isEnabled(), onlineConfigModeInfoPanel);
        }

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                if (pane != null) {
                    // Exposes the selected tab in the lookup while the overview is visible; with
                    // the single tab this is userPanel, which componentHidden removes again.
                    getLookupModifiable().addLookupItem(pane.getSelectedComponent());
                }
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                getLookupModifiable().removeLookupItem(userPanel);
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

    /**
     * When the mode is on, the info area takes the icon, text and colour of the info panel; when
     * it is off, the text is cleared.
     */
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
            Component component = pane.getSelectedComponent();
            if (component instanceof Reloadable) {
                ((Reloadable) component).reload();
            }
        }
    }

    @Override
    public void reloadOnShow() {
        if (pane != null) {
            Component component = pane.getSelectedComponent();
            if (component instanceof Reloadable) {
                ((Reloadable) component).reloadOnShow();
            }
        }

    }

    @Override
    public Collection<Component> getContainerComponents() {
        return Arrays.<Component>asList(userPanel);
    }

    /**
     * Selection model whose index changes can be refused by VetoableChangeListeners; a
     * PropertyVetoException from any listener leaves the old index in place.
     */
    private static final class VetoableSingleSelectionModel extends DefaultSingleSelectionModel {

        private VetoableChangeSupport vetoableChangeSupport;

        @Override
        public void setSelectedIndex(final int index) {
            // Selecting the current index again is a no-op and fires no veto event.
            if (getSelectedIndex() == index) {
                return;
            }
            try {
                fireVetoableChange(getSelectedIndex(), index);
            } catch (PropertyVetoException e) {
                return;
            }
            super.setSelectedIndex(index);
        }

        private void fireVetoableChange(final int oldSelectionIndex, final int newSelectionIndex) throws PropertyVetoException {
            if (!isVetoable()) {
                return;
            }
            vetoableChangeSupport.fireVetoableChange("selectedIndex", oldSelectionIndex, newSelectionIndex);
        }

        /**
         * Without a support object, or with no listeners on all properties, changes go ahead
         * without any veto check.
         */
        private boolean isVetoable() {
            if (vetoableChangeSupport == null) {
                return false;
            }
            return vetoableChangeSupport.hasListeners(null);
        }

        public void addVetoableChangeListener(final VetoableChangeListener l) {
            // The support object is created lazily on the first listener, so models with no
            // listeners carry none.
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

    }     // end private static final class VetoableSingleSelectionModel extends
    // DefaultSingleSelectionModel

}
