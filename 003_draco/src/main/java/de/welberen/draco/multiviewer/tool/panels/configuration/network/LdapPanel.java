/*
 * Shows and edits the LDAP settings: the enable bit from the first network preset, TLS, server
 * address, port and base DN, plus a read-only user row. Two model listeners feed the view.
 * updateListener copies property changes into rows on the event dispatch thread, and
 * enableListener toggles the dependent rows when the LDAP bit flips. LdapDataChangeListener runs
 * the other way: form edits are written into NetworkData and LdapData on the request processor
 * thread, and are committed when online config mode is off. removeNotify detaches the model
 * listeners and clears the model, after which update() does nothing.
 */
package de.welberen.draco.multiviewer.tool.panels.configuration.network;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.datacontainer.LdapData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.NetworkData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public class LdapPanel extends DefaultFormPanel {

    /**
     * Key for the read-only user row. Unlike the other rows, its labels come from this class's
     * bundle rather than from LdapData's.
     */
    private static final String PROPERTY_LDAP_USER = "LdapPanel.Ldap";

    private MultiviewerConfigDataModel model;
    private PropertyChangeListener updateListener;
    private PropertyChangeListener enableListener;
    private ComponentPanel<CheckBox> cpLdap;

    private final LookupModifiable lm;

    /**
     * Calls initComponent directly, so model must be non-null here; the listeners and the
     * data-change listener all capture it.
     */
    public LdapPanel(final LookupModifiable lm, MultiviewerConfigDataModel model) {
        super();
        this.lm = lm;
        this.model = model;
        initComponent();
    }

    private void initComponent() {
        // Model-to-view path: changes to these properties are copied into the matching rows. The
        // copy runs directly when already on the event dispatch thread and is otherwise queued
        // onto it with invokeLater, so widgets are only touched from Swing's thread.
        model.addPropertyChangeListener(Arrays.asList("SystemConfigData.NetworkData.NetworkBits.Ldap",
                                                      "SystemConfigData.LdapData.LdapBits.UseTLS",
                                                      "SystemConfigData.LdapData.Address",
                                                      "SystemConfigData.LdapData.Port",
                                                      "SystemConfigData.LdapData.Status"),
                                        updateListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                if (SwingUtilities.isEventDispatchThread()) {
                    LdapPanel.this.update(pce.getPropertyName(), pce.getNewValue());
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
        // When the LDAP bit changes, the TLS, address, port and base DN rows follow its new value.
        // This happens only if the model is not a SwitchDataModel or is in online config mode;
        // otherwise enable states are left to update().
        model.addPropertyChangeListener("SystemConfigData.NetworkData.NetworkBits.Ldap", enableListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();
                if (!(model instanceof SwitchDataModel) || isConfigModeEnabled) {
                    setEnabled("SystemConfigData.LdapData.LdapBits.UseTLS", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.Address", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.Port", Boolean.TRUE.equals(pce.getNewValue()));
                    setEnabled("SystemConfigData.LdapData.BaseDN", Boolean.TRUE.equals(pce.getNewValue()));
                }
            }
        });
        addComponent(ComponentFactory.createTitledSeparator(Bundle.LdapPanel_Group7()));

        addComponent(cpLdap = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.NetworkData.NetworkBits.Ldap"));

        addComponent(ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.LdapData.LdapBits.UseTLS"));

        addComponent(ComponentFactory.createIpTfComponent(getBundle(), "SystemConfigData.LdapData.Address"));

        final ComponentPanel<TextField> cptPort;
        // Port input is bounded to 0 through 65535 by a NumberRangeDocument, and its info marker
        // is hidden.
        addComponent(cptPort = ComponentFactory.createTfComponent(getBundle(), "SystemConfigData.LdapData.Port", -1, 152));
        cptPort.getComponent().setDocument(new NumberRangeDocument(0, 65535));
        cptPort.setInfoVisible(false);

        // Row for the user; update() keeps it disabled and fills it with the not-configured text.
        addComponent(ComponentFactory.createTfComponent(NbBundle.getBundle(LdapPanel.class), PROPERTY_LDAP_USER, -1, 152));
        
        final ComponentPanel<TextField> cpBaseDN;
        // Base DN gets a wider field and a LengthLimitationDocument built with 64.
        addComponent(cpBaseDN = ComponentFactory.createTfComponent(getBundle(), "SystemConfigData.LdapData.BaseDN", -1, 450));
        cpBaseDN.getComponent().setDocument(new LengthLimitationDocument(64));
        
        // The check is deferred with invokeLater so the selection is read after the click has been
        // processed. If LDAP ends up selected while the first network preset has SNTP off, an
        // information dialog is shown; unchecking never shows it.
        cpLdap.getComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (cpLdap.getComponent().isSelected() && !model.getConfigData().getSystemConfigData().getNetworkDataPreset1().isSNTP()) {
                            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                    Bundle.LdapPanel_Ldap_Message(),
                                    Bundle.LdapPanel_Ldap_Title(), JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                });
            }
        });
        
        // View-to-model path: edits in the form reach LdapDataChangeListener, which writes them
        // into the data containers.
        addDataChangeListener(new LdapDataChangeListener());
    }

    /**
     * Wraps the LdapData bundle in a SaveResourceBundle; a new wrapper is made on each call.
     */
    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(LdapData.class));
    }

    /**
     * Removes both model listeners and drops the model reference, so later update() calls return
     * at once. The LdapDataChangeListener keeps its own copy of the model and is not detached
     * here.
     */
    @Override
    public void removeNotify() {
        if (model != null) {
            model.removePropertyChangeListener(enableListener);
            enableListener = null;
            model.removePropertyChangeListener(updateListener);
            updateListener = null;
            model = null;
        }
        super.removeNotify();
    }

    /**
     * Recomputes enable states, then writes current values into each row. Example: a
     * MultiviewerSwitchDataModel with config mode off disables every row, whatever isLdap is. With
     * config mode on and isLdap false, only the LDAP checkbox is enabled. Other models always
     * allow the checkbox and enable the dependent rows exactly when isLdap is true.
     */
    @Override
    public void update() {
        if (model == null)
            return;
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        final NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset1();
        final boolean isLdap = networkDataPreset.isLdap();
        if (model instanceof MultiviewerSwitchDataModel) {
            final boolean isConfigModeEnabled = ((MultiviewerSwitchDataModel) model).isOnlineConfigModeEnabled();
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ldap", isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.LdapBits.UseTLS", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.Address", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.Port", isLdap && isConfigModeEnabled);
            setEnabled("SystemConfigData.LdapData.BaseDN", isLdap && isConfigModeEnabled);
        } else {
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ldap", true);
            setEnabled("SystemConfigData.LdapData.LdapBits.UseTLS", isLdap);
            setEnabled("SystemConfigData.LdapData.Address", isLdap);
            setEnabled("SystemConfigData.LdapData.Port", isLdap);
            setEnabled("SystemConfigData.LdapData.BaseDN", isLdap);
        }
        setEnabled(PROPERTY_LDAP_USER, false);
        final String ldapUserName = Bundle.LdapPanel_notconfigured();
        
        // Values come from the first network preset and from LdapData, the same sources the change
        // listener writes to.
        update("SystemConfigData.NetworkData.NetworkBits.Ldap", systemConfigData.getNetworkDataPreset1().isLdap());
        update("SystemConfigData.LdapData.LdapBits.UseTLS", systemConfigData.getLdapData().isUseTlsEnabled());
        update("SystemConfigData.LdapData.Address", systemConfigData.getLdapData().getAddress());
        update("SystemConfigData.LdapData.Port", systemConfigData.getLdapData().getPort());
        update(PROPERTY_LDAP_USER, ldapUserName);
        update("SystemConfigData.LdapData.BaseDN", systemConfigData.getLdapData().getBaseDN());
    }

    private final class LdapDataChangeListener implements PropertyChangeListener {
        /**
         * Copied once at construction, so edits still go to this model after removeNotify clears
         * the panel's field.
         */
        private final MultiviewerConfigDataModel model = LdapPanel.this.model;

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // All writes happen on the multiviewer request processor thread. Events from any other
            // thread are posted there, and events already on it run inline.
            if (!MultiviewerRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                MultiviewerRequestProcessor.getDefault(lm).post(new Runnable() {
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
            final NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset1();
            final LdapData ldapData = systemConfigData.getLdapData();
            final String name = evt.getPropertyName();
            final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();
            boolean commit = false;
            // While the setters run, both containers are held at THRESHOLD_UI_LOCAL_CHANGES. Their
            // previous thresholds are restored afterwards, including when no property name
            // matched.
            final Threshold oldThreshold = networkDataPreset.getThreshold();
            networkDataPreset.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            final Threshold oldLdapDataThreshold = ldapData.getThreshold();
            ldapData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            if ("SystemConfigData.NetworkData.NetworkBits.Ldap".equals(name)) {
                networkDataPreset.setLdap(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.LdapData.LdapBits.UseTLS".equals(name)) {
                ldapData.setUseTlsEnabled((Boolean) evt.getNewValue());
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
            networkDataPreset.setThreshold(oldThreshold);
            ldapData.setThreshold(oldLdapDataThreshold);
            // Changes are committed at the local threshold only outside online config mode.
            // Example: with config mode off, ticking UseTLS sets the flag, restores both
            // thresholds, then commits. With config mode on, the same edit is set but not
            // committed here.
            if (commit && !isConfigModeEnabled)
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        }

    }

}
