/*
 * Builds the configuration page for time settings: the SNTP on/off flag, the SNTP server address
 * and time zone, and the device's real-time clock. Model property changes for these four keys are
 * mirrored into the form on the Swing event thread, and a second listener enables or disables
 * address and time zone as the SNTP flag changes. Edits made in the form come back through
 * propertyChange and are written on the request processor thread into NetworkData preset 1 and
 * SntpData. The Apply button commits the model, sends the system data and then sets the device
 * time from the date picker. updateImpl refreshes enabled states and values and fetches the device
 * clock, and removeNotify unregisters both model listeners.
 */
package de.welberen.draco.multiviewer.tool.panels.configuration;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DatePickerTimeField;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.Label;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.datacontainer.AbstractData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.NetworkData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SntpData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.panels.SystemButtonPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openide.util.NbBundle;

/**
 * Registered with its own form as data change listener, so every field edit reaches propertyChange
 * below.
 */
public class JPanelDateAndTime extends AbstractConfigPanel implements PropertyChangeListener {

    /**
     * Identifier passed to the superclass constructor together with the localized title.
     */
    public static final String NAME = "SYSTEM_DATEANDTIME";
    private static final String HELP_ID = "05";
    private static final Logger LOG = Logger.getLogger(JPanelDateAndTime.class.getName());

    /**
     * Created in initComponent before super.initComponent() and used by the listeners, updateImpl,
     * the button panel and the cancel listener.
     */
    private DefaultFormPanel form;
    /**
     * Holds the date picker. The Apply action reads the device time from it, and
     * createSystemTimeButton adds its button and info label into it.
     */
    private ComponentPanel<DatePickerTimeField> cpDtf;
    private SystemButtonPanel<NetworkData> buttonPanel;
    private JButton btnSystemTime;
    /**
     * Both model listeners are kept in fields only so removeNotify can unregister them again.
     */
    private PropertyChangeListener propertiesListener;
    private PropertyChangeListener sntpListener;

    public JPanelDateAndTime(LookupModifiable lookupModifiable) {
        super(NAME, Bundle.JPanelDateAndTime_Title(), lookupModifiable);
    }

    @Override
    protected void initComponent() {
        // The form exists before super.initComponent() runs, so any override reached from there,
        // such as createButtonPanel, which hands form to the button panel and cancel listener,
        // sees a non-null form.
        this.form = new DefaultFormPanel();
        form.setHelpID(HELP_ID);

        super.initComponent();
        // Mirrors model changes of the four keys into the form; model events may fire off the
        // event thread, so those are re-posted with invokeLater before touching Swing components.
        getModel().addPropertyChangeListener(Arrays.asList(
                "SystemConfigData.NetworkData.NetworkBits.Sntp",
                "SystemConfigData.SntpData.Address",
                "SystemConfigData.SntpData.TimeZone",
                "SystemConfigData.SntpData.RealTimeClock"), propertiesListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    if (SwingUtilities.isEventDispatchThread()) {
                        form.update(evt.getPropertyName(), evt.getNewValue());
                    } else {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                form.update(evt.getPropertyName(), evt.getNewValue());
                            }
                        });
                    }
                }
        });
        // Listens only to the SNTP flag: address and time zone are enabled exactly when the new
        // value is Boolean.TRUE, so null counts as off.
        getModel().addPropertyChangeListener("SystemConfigData.NetworkData.NetworkBits.Sntp", sntpListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                boolean isConfigModeEnabled = ((getModel() instanceof SwitchDataModel) && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled());
                // For a SwitchDataModel with online config mode off, the flag change is ignored
                // and the disabled state set by updateImpl stays; a model that is not a
                // SwitchDataModel always follows the flag.
                if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                    form.setEnabled("SystemConfigData.SntpData.Address", Boolean.TRUE.equals(pce.getNewValue()));
                    form.setEnabled("SystemConfigData.SntpData.TimeZone", Boolean.TRUE.equals(pce.getNewValue()));
                }
            }
        });

        form.addComponent(ComponentFactory.createTitledSeparator(Bundle.JPanelDateAndTime_Group1(), true));

        form.addComponent(ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Sntp"));
        form.addComponent(ComponentFactory.createIpTfComponent(getDataBundle(), "SystemConfigData.SntpData.Address"));

        ComponentPanel<ComboBox<MultiviewerConstants.TimeZone>> cpc;
        this.form.addComponent(cpc = ComponentFactory.createComboBoxComponent(getDataBundle(), "SystemConfigData.SntpData.TimeZone", MultiviewerConstants.TimeZone.values(), -1, 450));
        // The time zone combo's label carries this client property, and its info marker and
        // tooltip are switched off below.
        cpc.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        cpc.setInfoEnabled(false);
        cpc.setInfoVisible(false);
        cpc.setToolTipEnabled(false);

        form.addComponent(ComponentFactory.createTitledSeparator(Bundle.JPanelDateAndTime_Group2(), true));
        // cpDtf must be assigned before createSystemTimeButton, which adds its button and label
        // into this panel.
        this.cpDtf = new ComponentPanel(getDataBundle(), "SystemConfigData.SntpData.RealTimeClock", new DatePickerTimeField(), -1, 40);
        form.addComponent(cpDtf);
        createSystemTimeButton();

        this.form.addDataChangeListener(this);
        setContentContainer(new JScrollPane(this.form));
        // Fills the form once after all components exist; updateImpl returns early while form is
        // still null.
        updateImpl();
    }

    @Override
    public void removeNotify() {
        // The null checks cover a panel removed before initComponent assigned the listeners, or
        // one without a model.
        if (propertiesListener != null && getModel() != null) {
            getModel().removePropertyChangeListener(propertiesListener);
        }
        if (sntpListener != null && getModel() != null) {
            getModel().removePropertyChangeListener(sntpListener);
        }
        super.removeNotify();
    }

    /**
     * Each call wraps a freshly looked-up NetBeans bundle for NetworkData; getDataBundle does the
     * same for SntpData.
     */
    private ResourceBundle getNetworkDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(NetworkData.class));
    }

    private ResourceBundle getDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SntpData.class));
    }

    @Override
    public void updateImpl() {
        if (getModel() == null || this.form == null) {
            return;
        }

        // The SNTP flag is always read from network preset 1, the same object update() writes to.
        boolean isSntp = getModel().getConfigData().getSystemConfigData().getNetworkDataPreset1().isSNTP();

        // On a SwitchDataModel every input follows online config mode, and address and time zone
        // additionally need SNTP: with config mode on and SNTP off, the checkbox, clock and button
        // are enabled while address and time zone are not.
        if (getModel() instanceof SwitchDataModel) {
            boolean isConfigModeEnabled = ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();

            form.setEnabled("SystemConfigData.NetworkData.NetworkBits.Sntp", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SntpData.Address", isSntp && isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SntpData.TimeZone", isSntp && isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SntpData.RealTimeClock", isConfigModeEnabled);
            if (btnSystemTime != null) {
                btnSystemTime.setEnabled(isConfigModeEnabled);
            }
        } else {
            form.setEnabled("SystemConfigData.NetworkData.NetworkBits.Sntp", true);
            form.setEnabled("SystemConfigData.SntpData.Address", isSntp);
            form.setEnabled("SystemConfigData.SntpData.TimeZone", isSntp);
            form.setEnabled("SystemConfigData.SntpData.RealTimeClock", false);
            if (btnSystemTime != null) {
                btnSystemTime.setEnabled(false);
            }
        }

        final SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
        form.update("SystemConfigData.NetworkData.NetworkBits.Sntp", systemConfigData.getNetworkDataPreset1().isSNTP());
        form.update("SystemConfigData.SntpData.Address", systemConfigData.getSntpData().getAddress());
        form.update("SystemConfigData.SntpData.TimeZone", systemConfigData.getSntpData().getTimeZone());

        // Keeps the device clock fetch on the request processor: posted from any other thread, run
        // directly when already on it.
        if (!MultiviewerRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
            MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    updateRealTimeClock(systemConfigData);
                }
            });
        } else {
            updateRealTimeClock(systemConfigData);
        }
        form.update("SystemConfigData.SntpData.RealTimeClock", systemConfigData.getSntpData().getRealTimeClock());
    }

    /**
     * Only a MultiviewerSwitchDataModel can report a device time; for other models the held clock
     * value is left untouched. ConfigException is logged as severe, BusyException only as a
     * warning.
     */
    private void updateRealTimeClock(final SystemConfigData systemConfigData) {
        if (!(getModel() instanceof MultiviewerSwitchDataModel)) {
            return;
        }
        Threshold t = systemConfigData.getSntpData().getThreshold();
        try {
            systemConfigData.getSntpData().setThreshold(AbstractData.THRESHOLD_LOCAL_CHANGES);
            // Writes the device time at THRESHOLD_LOCAL_CHANGES and commits everything, so the
            // fetched clock becomes the held value and is not left as a pending edit. The previous
            // threshold is restored in any case.
            systemConfigData.getSntpData().setRealTimeClock(((MultiviewerSwitchDataModel) getModel()).getTime());
            systemConfigData.getSntpData().commit(Threshold.ALL);
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, null, ex);
        } finally {
            systemConfigData.getSntpData().setThreshold(t);
        }
    }

    /**
     * Form edits are dropped while the panel is not showing; otherwise update runs on the request
     * processor thread, posted if needed.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (!isShowing()) {
            return;
        }
        if (!MultiviewerRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
            MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    update(evt);
                }
            });
        } else {
            update(evt);
        }
    }

    /**
     * Writes one form edit into the model. Both data objects are switched to
     * THRESHOLD_UI_LOCAL_CHANGES for the setter and restored afterwards.
     */
    private void update(final PropertyChangeEvent evt) {
        final SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
        NetworkData networkData = systemConfigData.getNetworkDataPreset1();
        SntpData sntpData = systemConfigData.getSntpData();
        String name = evt.getPropertyName();
        boolean commit = false;

        // False for any model that is not a SwitchDataModel.
        boolean isConfigModeEnabled = ((getModel() instanceof SwitchDataModel) && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled());

        Threshold threshold = networkData.getThreshold();
        networkData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        Threshold threshold2 = sntpData.getThreshold();
        sntpData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        // Unknown property names leave commit false, so nothing is committed.
        if ("SystemConfigData.NetworkData.NetworkBits.Sntp".equals(name)) {
            networkData.setSNTP(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SntpData.Address".equals(name)) {
            sntpData.setAddress((byte[]) evt.getNewValue());
            commit = true;
        } else if ("SystemConfigData.SntpData.TimeZone".equals(name)) {
            // The new value goes through toString, so it must print as a TimeZone constant name;
            // any other text makes valueOf throw IllegalArgumentException, and a null value throws
            // NullPointerException.
            MultiviewerConstants.TimeZone timeZone = MultiviewerConstants.TimeZone.valueOf(evt.getNewValue().toString());
            sntpData.setTimeZone(timeZone);
            commit = true;
        } else if ("SystemConfigData.SntpData.RealTimeClock".equals(name) && isConfigModeEnabled) {
            sntpData.setRealTimeClock(LocalDateTime.class.cast(evt.getNewValue()));
            commit = true;
        }
        networkData.setThreshold(threshold);
        sntpData.setThreshold(threshold2);
        // Outside online config mode a recognized edit is committed at once. In config mode it
        // stays pending until the Apply action commits the model at its UI threshold.
        if (commit && !isConfigModeEnabled) {
            getModel().getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }

    /**
     * Only a MultiviewerSwitchDataModel gets Apply and Cancel buttons, bound to system config data
     * and network preset 1; for other models this returns null.
     */
    @Override
    protected SystemButtonPanel createButtonPanel() {
        if (getModel() instanceof MultiviewerSwitchDataModel) {
            SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
            buttonPanel = new SystemButtonPanel<NetworkData>(systemConfigData, systemConfigData.getNetworkDataPreset1(), getLookupModifiable(), form);
            buttonPanel.addApplyButtonActionListener(new DateAndTimeApplyActionListener());
            buttonPanel.addCancelButtonActionListener(new AbstractConfigPanel.CancelActionListener(getLookupModifiable(), form));
            return buttonPanel;
        }
        return null;
    }

    /**
     * Runs entirely on the request processor. It commits the model at its UI threshold, sends the
     * system data, then writes the picker's time to the device. If sending throws, the time is not
     * set. Success or failure is reported as a temporary status bar item.
     */
    private final class DateAndTimeApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    if (!(getModel() instanceof MultiviewerSwitchDataModel)) {
                        return;
                    }

                    getModel().commit(getModel().getUIThreshold());

                    try {
                        ((MultiviewerSwitchDataModel) getModel()).sendSystemData();
                        ((MultiviewerSwitchDataModel) getModel()).setTime(
                                (LocalDateTime) ((DatePickerTimeField) cpDtf.getComponent()).getValue());
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.AbstractConfigPanel_apply_successful(), getLookupModifiable()));
                    } catch (ConfigException | DeviceConnectionException ex) {
                        LOG.log(Level.WARNING, "sendConfig failed", ex);
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.AbstractConfigPanel_apply_failed(), getLookupModifiable()));
                    } catch (BusyException ex) {
                        LOG.log(Level.WARNING, "sendConfig failed", ex);
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.AbstractConfigPanel_apply_failed(), getLookupModifiable()));
                        // A busy device additionally opens the busy dialog after the failure
                        // message.
                        BusyDialog.showDialog();
                    }
                }
            });
        }
    }

    /**
     * The button writes the current host time, as a new Date, into the clock field through
     * form.update. The device only receives it when Apply calls setTime.
     */
    private void createSystemTimeButton() {
        btnSystemTime = new JButton(Bundle.JPanelDateAndTime_RealTimeClock_UpdateSystemTime());
        btnSystemTime.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                form.update("SystemConfigData.SntpData.RealTimeClock", new Date());
            }
        });
        btnSystemTime.setPreferredSize(new Dimension(120, 20));
        // Button at column 2, row 0 of the clock panel, stretched vertically, with 40 pixels of
        // internal horizontal padding.
        this.cpDtf.add(btnSystemTime, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 40, 0));
        // Font and colour are set again in updateUI, so a look-and-feel change keeps the info
        // styling instead of the defaults.
        JLabel lblInfo = new Label() {

            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("PanelFontInfo"));
                setForeground(UIManager.getColor("PanelFontColorInfo"));
            }
        };
        // Wrapping the tooltip text in html tags makes Swing render the label as HTML.
        lblInfo.setText("<html>" + Bundle.JPanelDateAndTime_RealTimeClock_UpdateSystemTime_Tooltip() + "<html>");
        // The info label sits under the button in row 1, spans two columns and takes the
        // horizontal weight.
        this.cpDtf.add(lblInfo, new GridBagConstraints(2, 1, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
    }
}
