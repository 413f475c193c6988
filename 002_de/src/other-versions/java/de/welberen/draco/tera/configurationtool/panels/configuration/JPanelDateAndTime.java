/*
 * Swing panel that edits a device's SNTP switch, SNTP server address, time zone and real-time
 * clock. initComponent builds one DefaultFormPanel whose rows are keyed by property-path strings,
 * and it registers model listeners that copy model changes into the form on the event dispatch
 * thread. Edits made in the form come back through propertyChange, which moves the work onto the
 * TeraRequestProcessor thread and writes the values into NetworkData and SntpData under a UI-local
 * threshold. updateImpl sets which rows are enabled, depending on whether the model is a
 * SwitchDataModel in online config mode, and it reads the device clock off the calling thread. The
 * apply button commits the model, sends the system data and sets the device time.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.dialog.BusyDialog;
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
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SntpData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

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

public class JPanelDateAndTime extends AbstractConfigPanel implements PropertyChangeListener {

    public static final String NAME = "SYSTEM_DATEANDTIME";

    private static final Logger LOG = Logger.getLogger(JPanelDateAndTime.class.getName());

    /**
     * Holds every editor row; setEnabled and update find a row by the same property-path string
     * that the model events carry.
     */
    private DefaultFormPanel form;
    /**
     * Kept as a field so that the apply listener can read the picked date-time and
     * createSystemTimeButton can add to its grid.
     */
    private ComponentPanel<DatePickerTimeField> cpDtf;
    /**
     * Assigned only when createButtonPanel finds a TeraSwitchDataModel.
     */
    private SystemButtonPanel<NetworkData> buttonPanel;

    /**
     * Stays null for Snmp2 versions, which is why updateImpl checks it before enabling or
     * disabling it.
     */
    private JButton btnSystemTime;

   /**
    * Erzeugt einen neuen JPanelDateAndTime.
    *
    * @param lookup
    *              das LookupModifiable
    */
    public JPanelDateAndTime(LookupModifiable lookup) {
        super(NAME, "JPanelDateAndTime.Title", lookup); // NOI18N
    }

    @Override
    protected void initComponent() {
        // Created before the base initialization because createButtonPanel hands form to
        // SystemButtonPanel and CancelActionListener, so form must not be null whenever that runs.
        form = new DefaultFormPanel();

        super.initComponent();

        // Mirrors model changes for these four keys into the form; form.update is always run on
        // the event dispatch thread and is queued with invokeLater when the event arrives on
        // another thread.
        getModel().addPropertyChangeListener(Arrays.asList(
                "SystemConfigData.NetworkData.NetworkBits.Sntp",
                "SystemConfigData.SntpData.Address",
                "SystemConfigData.SntpData.TimeZone",
                "SystemConfigData.SntpData.RealTimeClock"), new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (SwingUtilities.isEventDispatchThread()) {
                    form.update(evt.getPropertyName(), evt.getNewValue());
                } else {
                    SwingUtilities.invokeLater(() -> {
                        form.update(evt.getPropertyName(), evt.getNewValue());
                    });
                }
            }
        });

        // Enables the address and time zone rows only when the new SNTP value is Boolean.TRUE, so
        // null or false disables them; a SwitchDataModel outside online config mode is left alone
        // so that the disabled state from updateImpl holds.
        getModel().addPropertyChangeListener("SystemConfigData.NetworkData.NetworkBits.Sntp", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                boolean isConfigModeEnabled = 
                    getModel() instanceof SwitchDataModel &&
                    ((SwitchDataModel)getModel()).isOnlineConfigModeEnabled();
                
                if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                    form.setEnabled("SystemConfigData.SntpData.Address", Boolean.TRUE.equals(pce.getNewValue()));
                    form.setEnabled("SystemConfigData.SntpData.TimeZone", Boolean.TRUE.equals(pce.getNewValue()));
                }
            }
        });

        // The chosen message is passed as the argument of the Group1 separator title.
        String da = NbBundle.getMessage(JPanelDateAndTime.class,
                getModel().getConfigMetaData().isSnmpVersion() ? "JPanelDateAndTime.Snmp" : "JPanelDateAndTime.Matrix");
        form.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(
                JPanelDateAndTime.class, "JPanelDateAndTime.Group1", da), true)); //NOI18N
        form.addComponent(ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Sntp")); // NOI18N
        form.addComponent(ComponentFactory.createIpTfComponent(getDataBundle(), "SystemConfigData.SntpData.Address")); // NOI18N
        ComponentPanel<ComboBox<TeraConstants.TimeZone>> cpc;
        form.addComponent(cpc = ComponentFactory.createComboBoxComponent(getDataBundle(), "SystemConfigData.SntpData.TimeZone", TeraConstants.TimeZone.values(), -1, 450)); // NOI18N
        cpc.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cpc.setInfoEnabled(false);
        cpc.setInfoVisible(false);
        cpc.setToolTipEnabled(false);

        // Snmp2 versions use the Group2b title, all others Group2a; the same check picks info text
        // or the system-time button below.
        String title = getModel().getConfigMetaData().isSnmp2Version() ? NbBundle.getMessage(JPanelDateAndTime.class, "JPanelDateAndTime.Group2b") : NbBundle.getMessage(JPanelDateAndTime.class, "JPanelDateAndTime.Group2a");
        form.addComponent(ComponentFactory.createTitledSeparator(title, true));

        form.addComponent(cpDtf = new ComponentPanel<>(getDataBundle(), "SystemConfigData.SntpData.RealTimeClock", new DatePickerTimeField(), -1, 40)); // NOI18N
        if (getModel().getConfigMetaData().isSnmp2Version()) {
            cpDtf.setInfoText(NbBundle.getMessage(JPanelDateAndTime.class, "JPanelDateAndTime.RealTimeClock.Tooltip"));
        } else {
            createSystemTimeButton();
        }

        // Form edits are delivered to this panel's propertyChange, which writes them into the
        // model.
        form.addDataChangeListener(this);

        // umschliessende Komponente ergänzen
        setContentContainer(new JScrollPane(form));
        // Fills the rows and sets their enabled state once the form is complete.
        updateImpl();
    }

    /**
     * Each call wraps the NetworkData bundle in a new SaveResourceBundle.
     */
    private ResourceBundle getNetworkDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(NetworkData.class));
    }

    /**
     * Each call wraps the SntpData bundle, which labels the address, time zone and clock rows.
     */
    private ResourceBundle getDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SntpData.class));
    }

    /**
     * Returns early until both the model and the form exist. For a SwitchDataModel every row
     * follows online config mode, and the address and time zone rows also need SNTP on; for
     * example, with config mode on and SNTP off the checkbox is enabled, address and zone are
     * disabled, and the clock is enabled unless the version is Snmp2. Other models keep the
     * checkbox editable but always disable the clock row and button.
     */
    @Override
    public void updateImpl() {
        if (getModel() == null || form == null) {
            return;
        }

        boolean isSntp = getModel().getConfigData().getSystemConfigData().getNetworkDataPreset1().isSNTP();
        if (getModel() instanceof SwitchDataModel) {
            boolean isConfigModeEnabled = (
                ((SwitchDataModel)getModel()).isOnlineConfigModeEnabled());
            
            form.setEnabled("SystemConfigData.NetworkData.NetworkBits.Sntp", isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SntpData.Address", isSntp && isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SntpData.TimeZone", isSntp && isConfigModeEnabled);
            form.setEnabled("SystemConfigData.SntpData.RealTimeClock", isConfigModeEnabled && !getModel().getConfigMetaData().isSnmp2Version());

            if(btnSystemTime != null) {
                btnSystemTime.setEnabled(isConfigModeEnabled);
            }
        } else {
            form.setEnabled("SystemConfigData.NetworkData.NetworkBits.Sntp", true);
            form.setEnabled("SystemConfigData.SntpData.Address", isSntp);
            form.setEnabled("SystemConfigData.SntpData.TimeZone", isSntp);
            form.setEnabled("SystemConfigData.SntpData.RealTimeClock", false);
            if(btnSystemTime != null) {
                btnSystemTime.setEnabled(false);
            }
        }

        final SystemConfigData scd = getModel().getConfigData().getSystemConfigData();

        form.update("SystemConfigData.NetworkData.NetworkBits.Sntp", scd.getNetworkDataPreset1().isSNTP());
        form.update("SystemConfigData.SntpData.Address", scd.getSntpData().getAddress());
        form.update("SystemConfigData.SntpData.TimeZone", scd.getSntpData().getTimeZone());

        // Reading the device clock is done on the request-processor thread, posted there when the
        // caller is another thread; the form update below does not wait for a posted read.
        if (!TeraRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> updateRealTimeClock(scd));
        } else {
            updateRealTimeClock(scd);
        }
        form.update("SystemConfigData.SntpData.RealTimeClock", scd.getSntpData().getRealTimeClock());
    }

    /**
     * Runs only for a live TeraSwitchDataModel, not the demo model. The device time is written
     * under THRESHOLD_LOCAL_CHANGES and committed with Threshold.ALL, and the finally block
     * restores the previous threshold even when the commit throws. ConfigException is logged as
     * severe and BusyException as a warning.
     */
    private void updateRealTimeClock(final SystemConfigData scd) {
        if (getModel() instanceof TeraSwitchDataModel && ((getModel() instanceof DemoSwitchDataModel)==false)) {
            final Threshold t = scd.getSntpData().getThreshold();
            try {
                scd.getSntpData().setThreshold(AbstractData.THRESHOLD_LOCAL_CHANGES);
                scd.getSntpData().setRealTimeClock(((TeraSwitchDataModel) getModel()).getTime());
                scd.getSntpData().commit(Threshold.ALL);
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            } finally {
                scd.getSntpData().setThreshold(t);
            }
        }
    }

    /**
     * Form events are ignored while the panel is not showing; the rest runs on the
     * request-processor thread, posted there when needed.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (!isShowing()) { return; }

        if (!TeraRequestProcessor.getDefault(getLookupModifiable()).isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> update(evt));
        } else {
            update(evt);
        }
    }

    /**
     * Writes one form value into the model under THRESHOLD_UI_LOCAL_CHANGES, then restores both
     * earlier thresholds. A commit happens only outside online config mode; in that mode the
     * values stay uncommitted for the apply button. A clock edit never commits here: it is written
     * only in config mode, where the commit condition is false.
     */
    private void update(final PropertyChangeEvent evt) {
        final SystemConfigData data = getModel().getConfigData().getSystemConfigData();
        final NetworkData networkData = data.getNetworkDataPreset1();
        final SntpData sntpData = data.getSntpData();

        String name = evt.getPropertyName();
        boolean commit = false;
        boolean isConfigModeEnabled = 
            getModel() instanceof SwitchDataModel &&
            ((SwitchDataModel)getModel()).isOnlineConfigModeEnabled();

        // Both containers get the UI-local threshold so that the setters below are recorded at
        // that level and the commit further down picks them up.
        Threshold oldThreshold = networkData.getThreshold();
        networkData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        Threshold oldSntpDataThreshold = sntpData.getThreshold();
        sntpData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

        if ("SystemConfigData.NetworkData.NetworkBits.Sntp".equals(name)) {
            networkData.setSNTP(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SntpData.Address".equals(name)) {
            // The address arrives from the IP field as a byte array.
            sntpData.setAddress((byte[]) evt.getNewValue());
            commit = true;
        } else if ("SystemConfigData.SntpData.TimeZone".equals(name)) {
            // The constant is looked up by the name returned from the new value's toString.
            sntpData.setTimeZone(TeraConstants.TimeZone.valueOf(evt.getNewValue().toString()));
            commit = true;
        } else if ("SystemConfigData.SntpData.RealTimeClock".equals(name)) {
            if (isConfigModeEnabled) {
                sntpData.setRealTimeClock(LocalDateTime.class.cast(evt.getNewValue()));
                commit = true;
            }
        } 

        networkData.setThreshold(oldThreshold);
        sntpData.setThreshold(oldSntpDataThreshold);
        // The whole SystemConfigData is committed at the UI-local threshold, not only the
        // container that changed.
        if (commit && !isConfigModeEnabled) {
            getModel().getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }

    /**
     * Only a TeraSwitchDataModel gets apply and cancel buttons; every other model gets null.
     */
    @Override
    protected SystemButtonPanel createButtonPanel() {
        if (getModel() instanceof TeraSwitchDataModel) {
            SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
            buttonPanel = new SystemButtonPanel<NetworkData>(systemConfigData, systemConfigData.getNetworkDataPreset1(), getLookupModifiable(), form); // NOI18N
            buttonPanel.addApplyButtonActionListener(new DateAndTimeApplyActionListener());
            buttonPanel.addCancelButtonActionListener(new AbstractConfigPanel.CancelActionListener(getLookupModifiable(), form));
            return buttonPanel;
        }

        return null;
    }

    /**
     * Apply work runs on the request-processor thread: it commits the model at its UI threshold,
     * sends the system data, then sets the device time from the picker, and it reports success or
     * failure in the status bar. When sendSystemData throws, the time is not set; a busy device
     * also opens the busy dialog.
     */
    private final class DateAndTimeApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                if (getModel() instanceof TeraSwitchDataModel) {
                    getModel().commit(getModel().getUIThreshold());

                    try {
                        ((TeraSwitchDataModel) getModel()).sendSystemData();
                        ((TeraSwitchDataModel) getModel()).setTime((LocalDateTime) ((DatePickerTimeField) cpDtf.getComponent()).getValue());
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.successful"), getLookupModifiable()));
                    } catch (ConfigException | DeviceConnectionException ex) {
                        LOG.log(Level.WARNING, "sendConfig failed", ex);
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.failed"), getLookupModifiable()));
                    } catch (BusyException ex) {
                        LOG.log(Level.WARNING, "sendConfig failed", ex);
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.failed"), getLookupModifiable()));
                        BusyDialog.showDialog();
                    }
                }
            });
        }
    }

    /**
     * Adds a button that puts the current local Date into the clock row, placed in grid column 2
     * beside the picker, with an info label on the row below spanning two columns.
     */
    private void createSystemTimeButton() {
        btnSystemTime = new JButton(NbBundle.getMessage(JPanelDateAndTime.class, "JPanelDateAndTime.RealTimeClock.UpdateSystemTime"));
        btnSystemTime.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                form.update("SystemConfigData.SntpData.RealTimeClock", new Date());
            }
        });
        btnSystemTime.setPreferredSize(new Dimension(120, 20));

        cpDtf.add(btnSystemTime, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 40, 0));
        // The info font and colour are set again in updateUI, so they survive look-and-feel
        // changes that reset the label's style.
        JLabel lblInfo = new Label() {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("PanelFontInfo"));
                setForeground(UIManager.getColor("PanelFontColorInfo"));
            }
        };
        // The message is wrapped in html tags so that the label renders it as HTML.
        lblInfo.setText("<html>"+NbBundle.getMessage(JPanelDateAndTime.class, "JPanelDateAndTime.RealTimeClock.UpdateSystemTime.Tooltip")+"<html>");

        cpDtf.add(lblInfo, new GridBagConstraints(2, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
    }
}
