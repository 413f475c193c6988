/*
 * Lets the user enter a hostname or IP address and pick a TFW file, then runs a PIC firmware
 * update against that device on a background thread. Picking a file passes its name to
 * EmergencyUpdateModel, whose items are listed in the message panel. The update button is enabled
 * only when the host text is a valid hostname or IP and the model holds items, rechecked when a
 * file is picked or the host field loses focus. Progress reaches the bar through property changes
 * fired by a TeraSwitchDataModel created for each run.
 */
package de.welberen.draco.tera.firmware.snmp;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.panel.AbstractSimpleUpdatePanel;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * Panel implements a user interface for starting an emergency PIC firmware update
 * on a device given by hostname or IP address.
 */

public class EmergencyUpdatePanel extends JPanel {

    private static final System.Logger LOG = System.getLogger(EmergencyUpdatePanel.class.getName());
    /**
     * Progress bar maximum; non-negative progress values are written straight into the bar, so
     * they are expected within 0 to 1000.
     */
    private static final int MAX_VALUE = 1000;
    private ComponentPanel<TextField> cpHostname;
    private AbstractSimpleUpdatePanel updatePanel;
    private EmergencyUpdateModel updateModel;
    /**
     * Set only in the createDirectoyPanel override; initComponent dereferences it right after
     * updatePanel is built, so it relies on that override having run by then.
     */
    private FileChooserUtils.DirectoryPanel directoryPanel;
    /**
     * True from a button press until startUpdateProcess returns or throws, so at most one update
     * thread runs at a time.
     */
    private final AtomicBoolean updateRunning = new AtomicBoolean(false);

    /**
     * Creates and initializes a new panel.
     */
    public EmergencyUpdatePanel() {
        super(new BorderLayout());

        initComponent();
    }

    /**
     * Renders the component and initializes all elements within.
     */
    private void initComponent() {
        final JPanel panel = new JPanel(new VerticalLayout());

        // Information
        final JLabel lblInfo = new JLabel(Bundle.EmergencyUpdatePanel_info());
        lblInfo.setName("EmergencyUpdatePanel.info");
        lblInfo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(lblInfo);

        // Connection

        cpHostname = ComponentFactory.createTfComponent(NbBundle.getBundle(EmergencyUpdatePanel.class), "EmergencyUpdatePanel.hostname", 147, 180);
        cpHostname.setToolTipEnabled(false);
        cpHostname.setInfoVisible(false);
        panel.add(cpHostname);
        // Validation runs when the field loses focus rather than on each keystroke, so the button
        // state follows the text only after the field is left.
        cpHostname.getComponent().addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(final FocusEvent e) {
                enableUpdateButton();
            }
        });

        // Update Panel
        updateModel = new EmergencyUpdateModel();
        updatePanel = new AbstractSimpleUpdatePanel(true,true,true,false) {

            @Override
            public int getLabelWidth() {
                return 150;
            }

            @Override
            public String getChooserLabel() {
                return Bundle.EmergencyUpdatePanel_file();
            }

            @Override
            public JPanel createDirectoyPanel() {
                // The TFW filter matches the extension the model requires before it opens a file.
                directoryPanel = new FileChooserUtils.DirectoryPanel(TeraExtension.TFW, 500);
                return directoryPanel;
            }

            @Override
            protected JProgressBar createProgressBar() {
                return new ProgressBar();
            }
        };

        panel.add(updatePanel);

        add(panel, BorderLayout.CENTER);

        // Add listeners
        directoryPanel.addPropertyChangeListener("DirectoryPanel.FileName",
                new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                updateModel.setFileName(String.class.cast(evt.getNewValue()));
                updateModel.fireDataChanged();

                // The button check and the listing below read the model's item list after the
                // reload request above.
                enableUpdateButton();

                updatePanel.getMessagePanel().clear();
                updatePanel.getMessagePanel().info(Bundle.EmergencyUpdatePanel_file_selected());
                // Each item is listed as its name followed by its prefixed version, separated by
                // two spaces.
                for (BaseNodeData baseData : updateModel.getItems()) {
                    updatePanel.getMessagePanel().info(String.format("%s  %s", baseData.getName(), baseData.getUpdateVersionWithPrefix()));
                }
            }
        });


        updatePanel.getUpdateButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A press during a running update returns here and does nothing; the worker clears
                // the flag in finally, so even an exception frees the button for another attempt.
                if (!updateRunning.compareAndSet(false, true)) {
                    return;
                }
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startUpdateProcess();
                        } finally {
                            updateRunning.set(false);
                        }
                    }
                });
                th.start();

            }
        });
    }

    /**
     * Enables the update button if a valid hostname or IP address is entered and firmware items are loaded.
     */
    private void enableUpdateButton() {
        final String ipAddress = cpHostname.getComponent().getText();                 // IP address or hostname
        // Either host check passing is enough, while an empty item list disables the button
        // regardless of the host text.
        if ((!IpUtil.isValidHostname(ipAddress) && !IpUtil.isValidIp(ipAddress)) || updateModel.getItems().isEmpty()) {
            updatePanel.getUpdateButton().setEnabled(false);
        } else {
            updatePanel.getUpdateButton().setEnabled(true);
        }
    }

    /**
     * Emergency PIC Update process.
     */
    private void startUpdateProcess() {
        // A fresh model for every run; the outer finally closes its connection whether the run
        // succeeded, failed or threw.
        TeraSwitchDataModel model = new TeraSwitchDataModel();
        try {
            model.setPingEnabled(false);
            model.setConnection(cpHostname.getComponent().getText());
            // When the device is not I/O capable, only a connection-failed message is shown and
            // nothing is sent to it.
            if (model.isIOCapable()) {
                updatePanel.getProgressBar().setValue(0);
                updatePanel.getProgressBar().setMaximum(MAX_VALUE);

                // Points the firmware data at the file chosen earlier, the same file the model's
                // items were read from.
                model.getFirmwareData().setUpdatePath(new File(updateModel.getFileName()), TeraExtension.TFW);

                // Six property names: the base progress property of each of the three PIC kinds,
                // plus each one with the suffix _0.
                Collection<String> propertyNames = Arrays.asList(ReadWriteableFirmwareData.PROPERTY_SNMP_PIC_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_SNMP_PIC_PROGRESS, 0),
                ReadWriteableFirmwareData.PROPERTY_SNMP_PIC2_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_SNMP_PIC2_PROGRESS, 0),
                ReadWriteableFirmwareData.PROPERTY_SNMP_PIC3_PROGRESS, String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_SNMP_PIC3_PROGRESS, 0));
                try {
                model.addPropertyChangeListener(propertyNames,
                        evt -> {
                            // Values of 0 and above move the bar directly, -3 fills it to
                            // MAX_VALUE, and any other negative value is only logged.
                            int value = Integer.parseInt(evt.getNewValue().toString());

                            if (value >= 0) {
                                updatePanel.getProgressBar().setValue(value);
                            } else if (value == -3) {
                                updatePanel.getProgressBar().setValue(MAX_VALUE);
                            } else {
                                LOG.log(System.Logger.Level.WARNING, "Invalid value: " + value);
                            }
                        });

                // Reads the module firmware at address 0,0,0 without caching to decide whether the
                // device runs one of the three PIC kinds; an uninitialized result or any other
                // kind is reported as not supported.
                ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 0, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.NO_CACHE);
                if (mfd.isInitialized()) {
                    if (ModuleData.isPic(mfd.getName()) || ModuleData.isPic2(mfd.getName()) || ModuleData.isPic3(mfd.getName())) {
                        for (BaseNodeData baseData : updateModel.getItems()) {
                            // The module addressed by the item's level1 is switched into service
                            // mode before its update and switched back after it, whatever update
                            // state is returned.
                            model.setServiceMode(baseData.getLevel1(), true);

                            updatePanel.getMessagePanel().startProgress(Bundle.EmergencyUpdatePanel_pic_bootloader_mode());

                            // give the device time to switch into the bootloader mode
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException ex) {
                            }
                            // try to read firmware
                            try {
                                model.getFirmwareData().getMFirmware(0, 0, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.NO_CACHE);
                            } catch (Exception ex) {
                            }
                            updatePanel.getMessagePanel().stopProgress();

                            String name = baseData.getName();
                            updatePanel.getMessagePanel().info(Bundle.EmergencyUpdatePanel_update_start(name));
                            // Only UpdateState.OK counts as success; every other returned state
                            // shows the same failure message.
                            FirmwareUpdateException.UpdateState errorType = model.getFirmwareData().updateFirmware(baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), baseData.getLevel4(), name, 0);

                            if (errorType == FirmwareUpdateException.UpdateState.OK) {
                                updatePanel.getMessagePanel().success(Bundle.EmergencyUpdatePanel_update_completed());
                            } else {
                                updatePanel.getMessagePanel().error(Bundle.EmergencyUpdatePanel_update_failed());
                            }
                            model.setServiceMode(baseData.getLevel1(), false);
                        }
                    } else {
                        LOG.log(System.Logger.Level.WARNING, "not supported {0}", mfd.getFirmwareString());
                        updatePanel.getMessagePanel().info(Bundle.EmergencyUpdatePanel_update_notsupported());
                    }
                } else {
                    LOG.log(System.Logger.Level.WARNING, "not supported");
                    updatePanel.getMessagePanel().info(Bundle.EmergencyUpdatePanel_update_notsupported());
                }

                } catch (ConfigException | BusyException ex) {
                    LOG.log(System.Logger.Level.WARNING, ex.getMessage(), ex);
                    updatePanel.getMessagePanel().error(Bundle.EmergencyUpdatePanel_update_failed());
                }
            } else {
                updatePanel.getMessagePanel().info(Bundle.EmergencyUpdatePanel_connection_failed(cpHostname.getComponent().getText()));
            }

        } catch (ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, ex.getMessage(), ex);
            updatePanel.getMessagePanel().error(Bundle.EmergencyUpdatePanel_connection_failed(cpHostname.getComponent().getText()));
        } finally {
            model.closeConnection();
        }

    }

}
