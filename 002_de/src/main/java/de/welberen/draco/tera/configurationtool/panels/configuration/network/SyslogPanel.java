/*
 * Builds a view with two identical syslog server forms, each bound to one SyslogData of the system
 * configuration, and keeps forms and model in sync in both directions. Model changes reach a form
 * through indexed property events filtered by server index (0 or 1), or all at once through
 * update(). Edits in a form go to a SyslogDataChangeListener, which writes them into its
 * SyslogData on the request processor thread and commits them when the model is not in online
 * config mode. setSyslogFormEnabled decides which fields and which local-address button can be
 * edited. removeNotify detaches the listeners and drops the model.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.network;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractFormPanel;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SyslogData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class SyslogPanel extends DefaultFormPanel {

    /**
     * Model properties forwarded to the forms by the per-server listeners in createSyslogPanel.
     * The Syslog.Enabled property is not in this list; it is handled by enableListener, which also
     * changes which fields are editable.
     */
    private static final Collection<String> FORM_LISTENER_PROPERTIES = Arrays.<String>asList(new String[]{
                "SystemConfigData.NetworkData.NetworkBits.Syslog",
                "SystemConfigData.SyslogData.Address",
                "SystemConfigData.SyslogData.Port",
                "SystemConfigData.SyslogData.SysLevel",
                "SystemConfigData.SyslogData.SysLevel.Debug",
                "SystemConfigData.SyslogData.SysLevel.Info",
                "SystemConfigData.SyslogData.SysLevel.Notice",
                "SystemConfigData.SyslogData.SysLevel.Warning",
                "SystemConfigData.SyslogData.SysLevel.Error",
            });

    private DefaultFormPanel syslogForm1;
    private DefaultFormPanel syslogForm2;

    private TeraConfigDataModel model;
    /**
     * Set only while update() pushes model values into the forms, so that selecting Debug from the
     * model does not pop up the debug warning meant for user clicks.
     */
    private boolean updatingFromDataModel = false;
    private PropertyChangeListener enableListener;
    /**
     * One listener per server, indexed by the same 0/1 index used in createSyslogPanel, so
     * removeNotify can detach each one.
     */
    private final PropertyChangeListener[] formUpdateListeners = new PropertyChangeListener[2];
    private PropertyChangeListener form1ChangeListener;
    private PropertyChangeListener form2ChangeListener;
    private PropertyChangeListener syslogEnableListener;
    private final LookupModifiable lm;

    /**
     * Links each form to its "get local address" button so setSyslogFormEnabled can enable or
     * disable the button together with the form's fields.
     */
    private final Map<AbstractFormPanel, JButton> formBtnMap = new HashMap<>();

    public SyslogPanel(LookupModifiable lm, TeraConfigDataModel model) {
        this.lm = lm;
        this.model = model;

        initComponent();
    }

    private void initComponent() {
        // The event index selects the server: index 0 refreshes syslogForm1 from getSyslogData(),
        // index 1 refreshes syslogForm2 from getSyslogData2(). Events that are not indexed are
        // ignored.
        model.addPropertyChangeListener("SystemConfigData.SyslogData.Syslog.Enabled", enableListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // When the model is a switch model, the listener reacts only in online config
                // mode; any other model type always goes on.
                boolean onlineMod = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();

                if (model instanceof SwitchDataModel && !onlineMod) {
                    return;
                }

                if (evt instanceof IndexedPropertyChangeEvent) {
                    IndexedPropertyChangeEvent ivt = (IndexedPropertyChangeEvent) evt;

                    if (0 == ivt.getIndex()) {
                        final boolean val = model.getConfigData().getSystemConfigData().getSyslogData().isEnabled();
                        // The enabled state is read back from the model rather than taken from the
                        // event, then both the editable state and the checkbox are updated.
                        setSyslogFormEnabled(syslogForm1, val);
                        syslogForm1.update("SystemConfigData.SyslogData.Syslog.Enabled", val);
                    } else if (1 == ivt.getIndex()) {
                        if (syslogForm2 != null) {
                            final boolean val = model.getConfigData().getSystemConfigData().getSyslogData2().isEnabled();
                            setSyslogFormEnabled(syslogForm2, val);
                            syslogForm2.update("SystemConfigData.SyslogData.Syslog.Enabled", val);
                        }
                    }
                }
            }
        });

        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

        //system (first) syslog server panel //
        syslogForm1 = new DefaultFormPanel();
        // createSyslogPanel registers the model listener and fills the form before the data change
        // listener is added on the next line, so filling the form does not go through that
        // listener.
        addComponent(createSyslogPanel(syslogForm1, 0, systemConfigData.getSyslogData()));
        syslogForm1.addDataChangeListener(form1ChangeListener = new SyslogDataChangeListener(systemConfigData.getSyslogData()));

        //second system syslog server panel//
        syslogForm2 = new DefaultFormPanel();
        addComponent(createSyslogPanel(syslogForm2, 1, systemConfigData.getSyslogData2()));
        syslogForm2.addDataChangeListener(form2ChangeListener = new SyslogDataChangeListener(systemConfigData.getSyslogData2()));
    }

    private JPanel createSyslogPanel(final DefaultFormPanel formPanel, final int index, final SyslogData syslogData) {
        // The listener ignores events whose index is not this panel's index, so the two forms
        // share one property list without receiving each other's values. Off the event dispatch
        // thread the form update is queued with invokeLater, because Swing components must be
        // changed on that thread.
        model.addPropertyChangeListener(FORM_LISTENER_PROPERTIES, formUpdateListeners[index] = evt -> {
            if (evt instanceof IndexedPropertyChangeEvent && index == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
                if (SwingUtilities.isEventDispatchThread()) {
                    formPanel.update(evt.getPropertyName(), evt.getNewValue());
                } else {
                    SwingUtilities.invokeLater(() -> {
                        formPanel.update(evt.getPropertyName(), evt.getNewValue());
                    });
                }
            }
        });

        JPanel syslogPanel = new JPanel(new VerticalLayout(4));

        // The device name placed in the section title depends on isSnmpVersion, and index + 1
        // numbers the sections 1 and 2.
        final String device = NbBundle.getMessage(JPanelNetwork.class, model.getConfigMetaData().isSnmpVersion() ? "JPanelNetwork.Snmp" : "JPanelNetwork.Matrix");
        JPanel separator = ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group3", index + 1, device));
        syslogPanel.add(separator);

        ComponentPanel<CheckBox> cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.Syslog.Enabled");
        syslogPanel.add(cpChk);
        // Each ComponentPanel is both added to the visible panel and registered with formPanel,
        // which lets formPanel.update and setEnabled find it by its property key.
        formPanel.addComponent(cpChk, false);

        syslogPanel.add(createIpTextFieldPortPanel(formPanel, getBundle(), "SystemConfigData.SyslogData.Address", "SystemConfigData.SyslogData.Port", -1, true, syslogData));

        final JPanel syslogLevelPanel = new JPanel(new HorizontalLayout());
        syslogLevelPanel.add(ComponentFactory.createLabel(getBundle(), "SystemConfigData.SyslogData.SysLevel"), 0);

        // Locale-dependent extra amount added to the Debug checkbox's numeric size argument: 20
        // for French, 5 for Japanese, 0 otherwise. For example, in French Debug gets 47 + 20 = 67.
        int gap = getGap();

        ComponentPanel<CheckBox> cp;
        syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Debug", 47+gap));
        formPanel.addComponent(cp, false);
        cp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cp.setInfoVisible(false);
        // Selecting Debug shows a warning dialog, queued with invokeLater so it appears after the
        // item event returns. Deselecting shows nothing, and selections made by update() are
        // skipped through updatingFromDataModel.
        cp.getComponent().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (updatingFromDataModel) {
                        return;
                    }
                    SwingUtilities.invokeLater(() -> {
                        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Debug.message"), NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Debug.title"), JOptionPane.WARNING_MESSAGE);
                    });
                }
            }
        });

        syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Info", 30));
        formPanel.addComponent(cp, false);
        cp.setInfoVisible(false);

        syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Notice", 45));
        formPanel.addComponent(cp, false);
        cp.setInfoVisible(false);

        // The gap is recomputed for Warning only: 30 for French, 0 for any other locale, Japanese
        // included, so Warning gets 88 in French and 58 otherwise.
        gap = (Locale.FRENCH == getLocale()) ? 30 : 0;

        syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Warning", 58+gap));
        formPanel.addComponent(cp, false);
        cp.setInfoVisible(false);

        syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Error", 38));
        formPanel.addComponent(cp, false);
        cp.setInfoVisible(false);

        syslogPanel.add(syslogLevelPanel);

        return syslogPanel;
    }

    /**
     * Compares the locale by reference with the Locale constants, so only a locale object
     * identical to Locale.FRENCH or Locale.JAPAN gets a non-zero gap.
     */
    private int getGap() {
        if (Locale.FRENCH == getLocale()) {
            return 20;
        } else if (Locale.JAPAN == getLocale()) {
            return 5;
        }
        return 0;
    }

    /**
     * Creates a new wrapper around the SyslogData bundle on every call; the property keys used as
     * component names are looked up in it.
     */
    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SyslogData.class));
    }

    @Override
    public void removeNotify() {
        // Clearing the map first means setSyslogFormEnabled finds no button for either form from
        // this point on.
        formBtnMap.clear();

        // Each listener is removed only if it was set and is nulled afterwards, so a second
        // removeNotify does nothing for these listeners.
        if (form1ChangeListener != null) {
            syslogForm1.removeDataChangeListener(form1ChangeListener);
            form1ChangeListener = null;
        }
        if (form2ChangeListener != null) {
            syslogForm2.removeDataChangeListener(form2ChangeListener);
            form2ChangeListener = null;
        }

        if (model != null) {
            if (formUpdateListeners[0] != null) {
                model.removePropertyChangeListener(FORM_LISTENER_PROPERTIES, formUpdateListeners[0]);
                formUpdateListeners[0] = null;
            }
            if (formUpdateListeners[1] != null) {
                model.removePropertyChangeListener(FORM_LISTENER_PROPERTIES, formUpdateListeners[1]);
                formUpdateListeners[1] = null;
            }
            model.removePropertyChangeListener("SystemConfigData.NetworkData.NetworkBits.Syslog", syslogEnableListener);
            syslogEnableListener = null;
            model.removePropertyChangeListener("SystemConfigData.SyslogData.Syslog.Enabled", enableListener);
            enableListener = null;
            // With model null, update() returns at once. SyslogDataChangeListener keeps its own
            // copy of the model reference, so a pending posted update still has a model to work
            // with.
            model = null;
        }

        super.removeNotify();
    }

    /**
     * Builds one row: address field, port field, and a button that fills the address with a local
     * interface address. Both fields are registered with form under their keys, and the button is
     * recorded in formBtnMap for form.
     */
    public JPanel createIpTextFieldPortPanel(AbstractFormPanel form, ResourceBundle bundle, String keyIpTextField, String keyPort, int labelWidth, boolean infoEnabled, SyslogData syslogData) {
        final JPanel panel = new JPanel(new HorizontalLayout(0));

        ComponentPanel<IPTextField> cpIpTextfield;
        panel.add(cpIpTextfield = ComponentFactory.createIpTfComponent(bundle, keyIpTextField, labelWidth));
        cpIpTextfield.setInfoVisible(infoEnabled);
        cpIpTextfield.setInfoEnabled(infoEnabled);

        form.addComponent(cpIpTextfield, false);

        ComponentPanel<TextField> cpPort;
        panel.add(cpPort = ComponentFactory.createTfComponent(bundle, keyPort, 5, 60));
        // NumberRangeDocument restricts the port text to the range 0 to 65535, the full range of a
        // UDP port number.
        cpPort.getComponent().setDocument(new NumberRangeDocument(0, 65535));
        // The port label is replaced by the factory's separator text, so the port reads as a
        // suffix of the address.
        cpPort.getLabel().setText(NbBundle.getMessage(ComponentFactory.class, "ComponentFactory.separator"));
        cpPort.setBorder(BorderFactory.createEmptyBorder());
        cpPort.setInfoVisible(infoEnabled);
        cpPort.setInfoEnabled(infoEnabled);

        form.addComponent(cpPort, false);

        final JButton btnGetLocalAddress = new JButton(NbBundle.getMessage(SyslogPanel.class, "SyslogPanel.GetLocalAddress"));

        btnGetLocalAddress.addActionListener(e -> {
            // Connecting a UDP socket makes the operating system pick the outgoing interface, and
            // getLocalAddress then returns that interface's address. The socket is closed by
            // try-with-resources.
            try (final DatagramSocket socket = new DatagramSocket()) {
                // this will not send anything, it just takes the default network interface
                // setup the socket, address is a well known google dns server
                socket.connect(InetAddress.getByName("8.8.8.8"), 0);
                // The address is written under THRESHOLD_UI_LOCAL_CHANGES and the previous
                // threshold is put back right after. This handler issues no commit. If the socket
                // or name lookup fails, the exception is dropped and the address stays unchanged.
                final Threshold oldThreshold = syslogData.getThreshold();
                syslogData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
                syslogData.setAddress(socket.getLocalAddress().getAddress());
                syslogData.setThreshold(oldThreshold);
            } catch (SocketException | UnknownHostException ignore) {
            }
        });

        btnGetLocalAddress.setPreferredSize(new Dimension(120, 20));

        // The button goes into the port panel's grid at column 2, to the right of the port field,
        // with 40 pixels of extra horizontal padding.
        cpPort.add(btnGetLocalAddress, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 40, 0));

        formBtnMap.put(form, btnGetLocalAddress);

        return panel;
    }

    @Override
    public void update() {
        if (model == null) {
            return;
        }

        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

        //Syslog-Panels
        setSyslogFormEnabled(syslogForm1, systemConfigData.getSyslogData().isEnabled());
        setSyslogFormEnabled(syslogForm2, systemConfigData.getSyslogData2().isEnabled());

        // Raised around the value pushes so the Debug checkbox listener treats any selection made
        // here as coming from the model and shows no dialog.
        updatingFromDataModel = true;

        syslogForm1.update("SystemConfigData.SyslogData.Address", systemConfigData.getSyslogData().getAddress());
        syslogForm1.update("SystemConfigData.SyslogData.Syslog.Enabled", systemConfigData.getSyslogData().isEnabled());
        syslogForm1.update("SystemConfigData.SyslogData.Port", systemConfigData.getSyslogData().getPort());
        syslogForm1.update("SystemConfigData.SyslogData.SysLevel.Debug", systemConfigData.getSyslogData().isSysLevelDebug());
        syslogForm1.update("SystemConfigData.SyslogData.SysLevel.Info", systemConfigData.getSyslogData().isSysLevelInfo());
        syslogForm1.update("SystemConfigData.SyslogData.SysLevel.Notice", systemConfigData.getSyslogData().isSysLevelNotice());
        syslogForm1.update("SystemConfigData.SyslogData.SysLevel.Warning", systemConfigData.getSyslogData().isSysLevelWarning());
        syslogForm1.update("SystemConfigData.SyslogData.SysLevel.Error", systemConfigData.getSyslogData().isSysLevelError());

        if (syslogForm2 != null) {
            syslogForm2.update("SystemConfigData.SyslogData.Syslog.Enabled", systemConfigData.getSyslogData2().isEnabled());
            syslogForm2.update("SystemConfigData.SyslogData.Address", systemConfigData.getSyslogData2().getAddress());
            syslogForm2.update("SystemConfigData.SyslogData.Port", systemConfigData.getSyslogData2().getPort());
            syslogForm2.update("SystemConfigData.SyslogData.SysLevel.Debug", systemConfigData.getSyslogData2().isSysLevelDebug());
            syslogForm2.update("SystemConfigData.SyslogData.SysLevel.Info", systemConfigData.getSyslogData2().isSysLevelInfo());
            syslogForm2.update("SystemConfigData.SyslogData.SysLevel.Notice", systemConfigData.getSyslogData2().isSysLevelNotice());
            syslogForm2.update("SystemConfigData.SyslogData.SysLevel.Warning", systemConfigData.getSyslogData2().isSysLevelWarning());
            syslogForm2.update("SystemConfigData.SyslogData.SysLevel.Error", systemConfigData.getSyslogData2().isSysLevelError());
        }
        updatingFromDataModel = false;
    }

    /**
     * A field that depends on the server being enabled is editable only when enabled is true. For
     * a TeraSwitchDataModel it also needs online config mode and a syslog license, and the Enabled
     * checkbox itself needs both of those. Warning and Error additionally need a model version
     * below 262144. For example, on a licensed switch in online mode with enabled true and version
     * 262144, address, port, Debug, Info and Notice are editable but Warning and Error are not.
     */
    private void setSyslogFormEnabled(DefaultFormPanel formPanel, boolean enabled) {
        final boolean isBeforeVersion4000 = model.getConfigMetaData().getVersion() < 262144;

        if (model instanceof TeraSwitchDataModel) {
            final boolean isConfigModeEnabled = ((TeraSwitchDataModel) model).isOnlineConfigModeEnabled();
            final boolean hasLicenseSyslog = ((TeraSwitchDataModel) model).getLicenseData().hasLicenseSyslog();
            formPanel.setEnabled("SystemConfigData.SyslogData.Syslog.Enabled", isConfigModeEnabled && hasLicenseSyslog);
            formPanel.setEnabled("SystemConfigData.SyslogData.Address", enabled && isConfigModeEnabled && hasLicenseSyslog);
            formPanel.setEnabled("SystemConfigData.SyslogData.Port", enabled && isConfigModeEnabled && hasLicenseSyslog);
            formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel", enabled && isConfigModeEnabled && hasLicenseSyslog);
            formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Debug", enabled && isConfigModeEnabled && hasLicenseSyslog);
            formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Info", enabled && isConfigModeEnabled && hasLicenseSyslog);
            formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Notice", enabled && isConfigModeEnabled && hasLicenseSyslog);
            formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Warning", enabled && isConfigModeEnabled && hasLicenseSyslog && isBeforeVersion4000);
            formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Error", enabled && isConfigModeEnabled && hasLicenseSyslog && isBeforeVersion4000);

            final JButton btn = formBtnMap.get(formPanel);
            if (null != btn) {
                btn.setEnabled(enabled && isConfigModeEnabled && hasLicenseSyslog);
            }
        } else {
            // For other model types the Enabled checkbox is always editable, and the other fields
            // follow enabled alone (plus the version check for Warning and Error).
            formPanel.setEnabled("SystemConfigData.SyslogData.Syslog.Enabled", true);
            formPanel.setEnabled("SystemConfigData.SyslogData.Address", enabled);
            formPanel.setEnabled("SystemConfigData.SyslogData.Port", enabled);
            formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Debug", enabled);
            formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Info", enabled);
            formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Notice", enabled);
            formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Warning", enabled && isBeforeVersion4000);
            formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Error", enabled && isBeforeVersion4000);

            final JButton btn = formBtnMap.get(formPanel);
            if (null != btn) {
                btn.setEnabled(enabled);
            }
        }
    }

    /**
     * One instance per server form. It writes the form's edits into the SyslogData it was built
     * with and commits them outside online config mode.
     */
    private final class SyslogDataChangeListener implements PropertyChangeListener {

        private final SyslogData syslogData;
        /**
         * Copied when the listener is created, so this field keeps the model after removeNotify
         * sets the panel's own field to null.
         */
        private final TeraConfigDataModel model = SyslogPanel.this.model;

        SyslogDataChangeListener(final SyslogData syslogData) {
            this.syslogData = syslogData;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent pce) {
            // All writes run on the TeraRequestProcessor thread found through lm. Calls already on
            // that thread run directly; calls from any other thread are posted there and run
            // later.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(new Runnable() {
                    @Override
                    public void run() {
                        update(pce);
                    }
                });
            } else {
                update(pce);
            }
        }

        /**
         * Picks the setter by property name. The changes run while both the syslog data and
         * network preset 1 have their threshold set to THRESHOLD_UI_LOCAL_CHANGES, and the
         * previous thresholds are restored afterwards. An unknown property name leaves commit
         * false.
         */
        private void update(final PropertyChangeEvent pce) {
            final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
            final NetworkData networkDataPreset1 = systemConfigData.getNetworkDataPreset1();
            final String name = pce.getPropertyName();
            boolean onlineMod = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();

            boolean commit = false;

            final Threshold oldThreshold1 = networkDataPreset1.getThreshold();
            networkDataPreset1.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            final Threshold oldSyslogDataThreshold = syslogData.getThreshold();
            syslogData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

            if ("SystemConfigData.SyslogData.Syslog.Enabled".equals(name)) {
                syslogData.setEnabled(Boolean.TRUE.equals(pce.getNewValue()));

                if (model instanceof TeraConfigDataModel) {
                    // Enabling a server also sets the syslog bit of network preset 1. The bit
                    // stays set while either server is enabled.
                    networkDataPreset1.setSyslog(systemConfigData.getSyslogData().isEnabled() || systemConfigData.getSyslogData2().isEnabled());
                }

                commit = true;
            } else if ("SystemConfigData.SyslogData.Address".equals(name)) {
                syslogData.setAddress((byte[]) pce.getNewValue());
                commit = true;
            } else if ("SystemConfigData.SyslogData.Port".equals(name) && !"".equals(pce.getNewValue())) {
                syslogData.setPort(getInteger(pce.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SyslogData.SysLevel.Debug".equals(name)) {
                final boolean isDebug = Boolean.TRUE.equals(pce.getNewValue());
                syslogData.setSysLevelDebug(isDebug);
                // From version V0400 on, checking Debug also checks Info and Notice, and checking
                // Info also checks Notice. For example, checking Debug on V0400 leaves Debug, Info
                // and Notice all set. Unchecking has no such effect on the other levels.
                if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0400) && isDebug) {
                    syslogData.setSysLevelInfo(true);
                    syslogData.setSysLevelNotice(true);
                }
                commit = true;
            } else if ("SystemConfigData.SyslogData.SysLevel.Info".equals(name)) {
                final boolean isInfo = Boolean.TRUE.equals(pce.getNewValue());
                syslogData.setSysLevelInfo(isInfo);
                if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0400) && isInfo) {
                    syslogData.setSysLevelNotice(true);
                }
                commit = true;
            } else if ("SystemConfigData.SyslogData.SysLevel.Notice".equals(name)) {
                syslogData.setSysLevelNotice(Boolean.TRUE.equals(pce.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SyslogData.SysLevel.Warning".equals(name)) {
                syslogData.setSysLevelWarning(Boolean.TRUE.equals(pce.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SyslogData.SysLevel.Error".equals(name)) {
                syslogData.setSysLevelError(Boolean.TRUE.equals(pce.getNewValue()));
                commit = true;
            }

            // Restores both thresholds before the commit, so the earlier thresholds are back in
            // place whether or not the commit runs.
            networkDataPreset1.setThreshold(oldThreshold1);
            syslogData.setThreshold(oldSyslogDataThreshold);

            // Commits with the same THRESHOLD_UI_LOCAL_CHANGES used for the writes above. In
            // online config mode no commit is made here.
            if (commit && !onlineMod) {
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        }
    }
}
