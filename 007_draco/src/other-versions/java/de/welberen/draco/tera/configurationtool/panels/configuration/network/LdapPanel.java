/*
 * Builds a form for the LDAP settings (enable checkbox, server address, port and base DN) and
 * keeps it in sync with a TeraConfigDataModel in both directions. Model property changes reach the
 * fields through a listener that always runs update on the Swing event thread, while a second
 * listener toggles the three detail fields when the LDAP bit changes. User edits travel the other
 * way through LdapDataChangeListener, which writes them on the request processor thread.
 * removeNotify detaches both model listeners and drops the model, after which update() does
 * nothing.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.network;

import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.text.document.NumberRangeDocument;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.LdapData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public class LdapPanel extends DefaultFormPanel {
    
    /**
     * Set to null by removeNotify, and update() treats null as the sign that the panel is
     * detached.
     */
    private TeraConfigDataModel model;
    /**
     * These listener references are kept so that removeNotify can unregister exactly the instances
     * that were added.
     */
    private PropertyChangeListener updateListener;
    private PropertyChangeListener enableListener;
    
    public LdapPanel(TeraConfigDataModel model) {
        this.model = model;
        initComponent();
    }
    
    private void initComponent() {
        model.addPropertyChangeListener(Arrays.asList(
                "SystemConfigData.NetworkData.NetworkBits.Ldap",
                "SystemConfigData.LdapData.Address",
                "SystemConfigData.LdapData.Port",
                "SystemConfigData.LdapData.Status"),
                updateListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                // Model events may arrive on any thread, so field updates are moved onto the event
                // dispatch thread, or run at once when already on it.
                if (SwingUtilities.isEventDispatchThread()) {
                    update(pce.getPropertyName(), pce.getNewValue());
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            update(pce.getPropertyName(), pce.getNewValue());
                        }
                    });
                }
            }
        });
        model.addPropertyChangeListener("SystemConfigData.NetworkData.NetworkBits.Ldap", enableListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                // The detail fields are toggled here only for a plain model, or for a
                // SwitchDataModel in online config mode, and otherwise this listener leaves them
                // as they are. Any new value other than Boolean.TRUE, including null, disables
                // them.
                boolean isConfigModeEnabled = LdapPanel.this.model instanceof SwitchDataModel &&
                        ((SwitchDataModel)LdapPanel.this.model).isOnlineConfigModeEnabled();
                if (!(LdapPanel.this.model instanceof SwitchDataModel) || isConfigModeEnabled) {
                    setEnabled("SystemConfigData.LdapData.Address", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.Port", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.BaseDN", Boolean.TRUE.equals(pce.getNewValue()));
                }
            }
        });

        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group7")));

        addComponent(ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.NetworkData.NetworkBits.Ldap"));
        addComponent(ComponentFactory.createIpTfComponent(getBundle(), "SystemConfigData.LdapData.Address"));
        ComponentPanel<TextField> cptPort;
        addComponent(cptPort = ComponentFactory.createTfComponent(getBundle(), "SystemConfigData.LdapData.Port", -1, 152));
        // Restricts typed input to the port range 0 to 65535.
        cptPort.getComponent().setDocument(new NumberRangeDocument(0, 65535));
        cptPort.setInfoVisible(false);
        addComponent(ComponentFactory.createTfComponent(getBundle(), "SystemConfigData.LdapData.BaseDN", -1, 450));

        addDataChangeListener(new LdapDataChangeListener());
    }
    
    /**
     * Creates a fresh SaveResourceBundle around the LdapData bundle on every call, so each factory
     * call above gets its own instance.
     */
    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(LdapData.class));
    }
    
    @Override
    public void removeNotify() {
        // Guarded so that a second removeNotify, with model already null, skips the listener
        // removal and only calls the superclass.
        if (model != null) {
            model.removePropertyChangeListener(enableListener);
            enableListener = null;

            model.removePropertyChangeListener(updateListener);
            updateListener = null;

            model = null;
        }

        super.removeNotify();
    }
    
    @Override
    public void update() {
        // Abbruch, wenn das Panel nicht initialisiert wurde         
        if (model == null) {
            return;
        }
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        final NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset();
        final boolean isLdap = networkDataPreset.isLdap();

        // On a TeraSwitchDataModel every field, including the LDAP checkbox, stays locked unless
        // online config mode is on. For example, config mode off with LDAP on leaves all four
        // fields disabled. Other models always allow the checkbox and enable the details only when
        // LDAP is on.
        if (model instanceof TeraSwitchDataModel) {
            boolean isConfigModeEnabled = ((TeraSwitchDataModel)model).isOnlineConfigModeEnabled();
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ldap", isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.Address", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.Port", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.BaseDN", isLdap && isConfigModeEnabled);
        } else {
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ldap", true);
            setEnabled("SystemConfigData.LdapData.Address", isLdap);
            setEnabled("SystemConfigData.LdapData.Port", isLdap);
            setEnabled("SystemConfigData.LdapData.BaseDN", isLdap);
        }

        // Values are pushed after the enabled states are set, reading the same preset bit that
        // decided them.
        update("SystemConfigData.NetworkData.NetworkBits.Ldap", systemConfigData.getNetworkDataPreset().isLdap());
        update("SystemConfigData.LdapData.Address", systemConfigData.getLdapData().getAddress());
        update("SystemConfigData.LdapData.Port", systemConfigData.getLdapData().getPort());
        update("SystemConfigData.LdapData.BaseDN", systemConfigData.getLdapData().getBaseDN());
    }

    private final class LdapDataChangeListener implements PropertyChangeListener {
        /**
         * Captured when the panel builds this listener, so it still holds the model after
         * removeNotify clears the panel's field.
         */
        private final TeraConfigDataModel model = LdapPanel.this.model;

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // apply the change in the request processor thread
            if (!TeraRequestProcessor.getDefault().isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault().post(new Runnable() {

                    @Override
                    public void run() {
                        update(evt);
                    }
                });
            } else {
                update(evt);
            }
        }

        private void update(final PropertyChangeEvent evt) {
            final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
            final NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset();
            final LdapData ldapData = systemConfigData.getLdapData();
            final String name = evt.getPropertyName();
            // Read before the write, so the commit decision below reflects the mode at the time of
            // this edit.
            boolean isConfigModeEnabled = model instanceof SwitchDataModel &&
                    ((SwitchDataModel)model).isOnlineConfigModeEnabled();

            boolean commit = false;

            // Both containers have their thresholds lowered to THRESHOLD_UI_LOCAL_CHANGES for the
            // setters below and restored afterwards, so the old values are saved first.
            final Threshold oldThreshold = networkDataPreset.getThreshold();
            networkDataPreset.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);//Schwelle zum bearbeiten der Daten herabsetzen

            final Threshold oldLdapDataThreshold = ldapData.getThreshold();
            ldapData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

            // Exactly one branch applies per event, and an unrecognised property name leaves
            // commit false and writes nothing.
            if ("SystemConfigData.NetworkData.NetworkBits.Ldap".equals(name)) {
                networkDataPreset.setLdap(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.LdapData.Address".equals(name)) {
                ldapData.setAddress((byte[]) evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.LdapData.Port".equals(name) && !"".equals(evt.getNewValue())) {
                ldapData.setPort(getInteger(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.LdapData.BaseDN".equals(name)) {
                ldapData.setBaseDN((String) evt.getNewValue());
                commit = true;
            }

            // Both thresholds are restored whether or not a branch matched, and before any commit.
            networkDataPreset.setThreshold(oldThreshold); //Ursprungsschwelle wiederherstellen
            ldapData.setThreshold(oldLdapDataThreshold);
            // In online config mode the change is written to the data but not committed here;
            // otherwise the whole SystemConfigData is committed at the UI-local threshold.
            if (commit && !isConfigModeEnabled) {
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        }
    }

}
