/*
 * Builds a Swing panel for editing a device's SNTP switch, SNTP server address, time zone and
 * real-time clock, all held in the model's SystemConfigData. Model property changes flow into the
 * DefaultFormPanel on the event dispatch thread, while form edits come back through
 * propertyChange, move onto the TeraRequestProcessor thread and are written into NetworkData or
 * SntpData under the UI-local threshold. Whether fields are enabled depends on whether the model
 * is a SwitchDataModel and on its online config mode. For a TeraSwitchDataModel an apply button
 * commits the edits, sends the system data and then sets the device clock from the date picker;
 * initComponent must run first, since it creates the form and the date picker that everything else
 * uses.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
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
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openide.util.NbBundle;

public class JPanelDateAndTime extends AbstractConfigPanel implements PropertyChangeListener {
    /**
     * Panel identifier handed to the superclass together with the title resource key.
     */
    public static final String NAME = "SYSTEM_DATEANDTIME";

    private static final Logger LOG = Logger.getLogger(JPanelDateAndTime.class.getName());
    /**
     * Created in initComponent; before that it is null, which updateImpl checks for.
     */
    private DefaultFormPanel form;
    /**
     * Kept so the apply listener can read the picked time and createSystemTimeButton can add its
     * button and hint label to the same panel.
     */
    private ComponentPanel<DatePickerTimeField> cpDtf;
    private SystemButtonPanel<NetworkData> buttonPanel;
    /**
     * Stays null until createSystemTimeButton runs, so updateImpl tests it before changing its
     * enabled state.
     */
    private JButton btnSystemTime;

    public JPanelDateAndTime(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelDateAndTime.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        // Assigned before super.initComponent() so that any code reached from it, such as
        // createButtonPanel, which passes form to the button panel and cancel listener, sees the
        // real form rather than null.
        form = new DefaultFormPanel();

        super.initComponent();

        // map all changes to the form
        getModel().addPropertyChangeListener(Arrays.asList(new String[]{
            "SystemConfigData.NetworkData.NetworkBits.Sntp",
            "SystemConfigData.SntpData.Address",
            "SystemConfigData.SntpData.TimeZone",
            "SystemConfigData.SntpData.RealTimeClock"
        }), new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Swing components must be touched on the event dispatch thread; when already
                // there the update is applied at once, otherwise it is queued with invokeLater.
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

        // Re-enables address and time zone whenever the SNTP flag changes; any new value other
        // than Boolean.TRUE, including null, disables them.
        getModel().addPropertyChangeListener("SystemConfigData.NetworkData.NetworkBits.Sntp", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
                // Applies for any non-switch model, and for a switch model only in online config
                // mode; a switch model outside config mode keeps the disabled state set by
                // updateImpl.
                if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                    form.setEnabled("SystemConfigData.SntpData.Address", Boolean.TRUE.equals(pce.getNewValue()));
                    form.setEnabled("SystemConfigData.SntpData.TimeZone", Boolean.TRUE.equals(pce.getNewValue()));
                }
            }
        });

        form.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelDateAndTime.class, "JPanelDateAndTime.Group1"), true));
        // The SNTP flag lives in NetworkData, so its label comes from the NetworkData bundle,
        // while the remaining fields use the SntpData bundle.
        form.addComponent(ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Sntp"));
        form.addComponent(ComponentFactory.createIpTfComponent(getDataBundle(), "SystemConfigData.SntpData.Address"));

        ComponentPanel<? extends ComboBox> cpc;
        form.addComponent(cpc = ComponentFactory.createComboBoxComponent(getDataBundle(), "SystemConfigData.SntpData.TimeZone", -1, 450));
        cpc.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cpc.setInfoEnabled(false);
        cpc.setInfoVisible(false);
        cpc.setToolTipEnabled(false);
        // Offers every TeraConstants.TimeZone constant in declaration order; the renderer below
        // displays each entry through its name transformer rather than its toString.
        List<TeraConstants.TimeZone> timeZones = new ArrayList<TeraConstants.TimeZone>(Arrays.asList(TeraConstants.TimeZone.values()));
        cpc.getComponent().setModel(new DefaultComboBoxModel<TeraConstants.TimeZone>(timeZones.toArray(new TeraConstants.TimeZone[timeZones.size()])));
        ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cpc.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpc.getComponent().setRenderer(renderer);

        form.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelDateAndTime.class, "JPanelDateAndTime.Group2"), true));
        // Must come before createSystemTimeButton, which adds its controls into cpDtf.
        form.addComponent(cpDtf = new ComponentPanel(getDataBundle(), "SystemConfigData.SntpData.RealTimeClock", new DatePickerTimeField(), -1, 40));
        createSystemTimeButton();

        // listen to data changes of the form
        form.addDataChangeListener(this);

        setContentContainer(new JScrollPane(form));

        // Sets the initial enabled states and field values from the current model.
        updateImpl();
    }
    
    /**
     * Wraps a fresh bundle on every call; nothing is cached.
     */
    private ResourceBundle getNetworkDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(NetworkData.class));
    }

    private ResourceBundle getDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SntpData.class));
    }

    @Override
    public void updateImpl() {
        // Returns quietly when called before initComponent has built the form or while no model is
        // attached.
        if (getModel() == null || form == null) {
            return;
        }

        // Only network preset 1 is read, matching the NetworkData that update writes to.
        final boolean isSntp = getModel().getConfigData().getSystemConfigData().getNetworkDataPreset1().isSNTP();
        // For a switch model every control follows online config mode, with address and time zone
        // also needing SNTP; for example config mode on with SNTP off leaves the SNTP box, the
        // clock and the button enabled and disables address and time zone. Other models can edit
        // the SNTP settings but never the clock.
        if (getModel() instanceof SwitchDataModel) {
           
            final boolean isConfigModeEnabled = ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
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
        // Reading the device time is done on the request processor thread; when posted it runs
        // later, so the clock update below uses whatever value SntpData holds at that moment.
        if (!TeraRequestProcessor.getDefault().isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault().post(new Runnable() {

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

    // reads the current time of the switch into the local data
    private void updateRealTimeClock(SystemConfigData systemConfigData) {
        if (getModel() instanceof TeraSwitchDataModel) {
            Threshold t = systemConfigData.getSntpData().getThreshold();
            try {
            systemConfigData.getSntpData().setThreshold(AbstractData.THRESHOLD_LOCAL_CHANGES);
                systemConfigData.getSntpData().setRealTimeClock(((TeraSwitchDataModel) getModel()).getTime());
                systemConfigData.getSntpData().commit(Threshold.ALL);
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            } finally {
                systemConfigData.getSntpData().setThreshold(t);
            }
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Form edits are handled on the request processor thread, running directly when already on
        // it.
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

    /**
     * Writes one edited field back into the data model, tagging the change with
     * THRESHOLD_UI_LOCAL_CHANGES by temporarily swapping both containers' thresholds and restoring
     * them afterwards.
     */
    private void update(final PropertyChangeEvent evt) {
        final SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
        final NetworkData networkData = systemConfigData.getNetworkDataPreset1();
        final SntpData sntpData = systemConfigData.getSntpData();

        final String name = evt.getPropertyName();

        boolean commit = false;

        // False for any model that is not a SwitchDataModel, so such models commit their edits
        // immediately below.
        final boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();

        Threshold t1 = networkData.getThreshold();
        networkData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        Threshold t2 = sntpData.getThreshold();
        sntpData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        if ("SystemConfigData.NetworkData.NetworkBits.Sntp".equals(name)) {
            networkData.setSNTP(Boolean.TRUE.equals(evt.getNewValue()));
            commit = true;
        } else if ("SystemConfigData.SntpData.Address".equals(name)) {
            // The address field is expected to deliver the raw address bytes; any other type
            // raises ClassCastException.
            sntpData.setAddress((byte[]) evt.getNewValue());
            commit = true;
        } else if ("SystemConfigData.SntpData.TimeZone".equals(name)) {
            // Converts via the value's toString, so it must equal a constant name; otherwise
            // valueOf throws IllegalArgumentException, and a null value throws
            // NullPointerException.
            sntpData.setTimeZone(TeraConstants.TimeZone.valueOf(evt.getNewValue().toString()));
            commit = true;
        } else if ("SystemConfigData.SntpData.RealTimeClock".equals(name)) {
            // Clock edits are only accepted in online config mode; elsewhere they are dropped and
            // nothing is committed.
            if (isConfigModeEnabled) {
                sntpData.setRealTimeClock(LocalDateTime.class.cast(evt.getNewValue()));
                commit = true;
            }
        }
        networkData.setThreshold(t1);
        sntpData.setThreshold(t2);

        // In online config mode changes stay uncommitted at the UI-local level until the apply
        // button commits them; for example toggling SNTP on a non-switch model commits right away.
        if (commit && !isConfigModeEnabled) {
            getModel().getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }

    @Override
    protected SystemButtonPanel createButtonPanel() {
        // Only a TeraSwitchDataModel gets apply and cancel buttons; any other model gets no button
        // panel.
        if (getModel() instanceof TeraSwitchDataModel) {
            final SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
            buttonPanel = new SystemButtonPanel<NetworkData>(
                systemConfigData,
                systemConfigData.getNetworkDataPreset1(),
                getLookupModifiable(), form
            );
            buttonPanel.addApplyButtonActionListener(new DateAndTimeApplyActionListener());
            buttonPanel.addCancelButtonActionListener(new CancelActionListener(getLookupModifiable(), form));

            return buttonPanel;
        } else {
            return null;
        }
    }

    /**
     * Runs the whole apply on the request processor thread. The commit comes first so
     * sendSystemData transmits the user's edits; if sending throws, setTime is skipped. Every
     * failure is logged and shown as a temporary status message, and a busy device also opens the
     * BusyDialog.
     */
    private final class DateAndTimeApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            TeraRequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    if (getModel() instanceof TeraSwitchDataModel) {
                        // commit user data
                        getModel().commit(getModel().getUIThreshold());
                        try {
                            // send system data and time to the switch
                            ((TeraSwitchDataModel) getModel()).sendSystemData();
                            ((TeraSwitchDataModel) getModel()).setTime((LocalDateTime) ((DatePickerTimeField) cpDtf.getComponent()).getValue());
                            // create a status message
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.successful"), getLookupModifiable()));
                        } catch (ConfigException ex) {
                            LOG.log(Level.WARNING, "sendConfig failed", ex);
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.failed"), getLookupModifiable()));
                        } catch (DeviceConnectionException ex) {
                            LOG.log(Level.WARNING, "sendConfig failed", ex);
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.failed"), getLookupModifiable()));
                        } catch (BusyException ex) {
                            LOG.log(Level.WARNING, "sendConfig failed", ex);
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractConfigPanel.class, "AbstractConfigPanel.apply.failed"), getLookupModifiable()));
                            BusyDialog.showDialog();
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Adds a button that fills the clock field with the local computer's current time, plus an
     * info label beneath it. It depends on cpDtf, so it runs after the date picker panel is
     * created.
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

        // Placed at grid column 2, row 0 beside the picker, with 40 pixels of extra horizontal
        // padding.
        cpDtf.add(btnSystemTime, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 40, 0));

        // Font and colour are re-read from UIManager in updateUI, so they follow look-and-feel
        // changes instead of being set once.
        final JLabel lblInfo = new Label() {

            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("PanelFontInfo"));
                setForeground(UIManager.getColor("PanelFontColorInfo"));
            }
        };
        // The html prefix lets Swing render the hint text as HTML, so it can wrap across the two
        // columns it spans.
        lblInfo.setText("<html>" + NbBundle.getMessage(JPanelDateAndTime.class, "JPanelDateAndTime.RealTimeClock.UpdateSystemTime.Tooltip") + "<html>");

        cpDtf.add(lblInfo, new GridBagConstraints(2, 1, 2, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
    }

}
