/*
 * Swing panel for an emergency SNMP firmware update. The user enters a host name or IP address and
 * picks a TFW file, whose entries EmergencyUpdateModel lists in the message panel. The update
 * button is enabled only for a valid host and a loaded item, and it starts startUpdateProcess on a
 * new thread, with updateRunning allowing one run at a time. That run opens a fresh connection and
 * maps progress events onto the bar. It checks the module type, and for each item it enters
 * service mode, waits, updates and leaves service mode, closing the connection at the end.
 */
package de.welberen.draco.tera.firmware.snmp;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils.DirectoryPanel;
import de.welberen.draco.common.ui.panel.AbstractSimpleUpdatePanel;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.datamodel.TeraConstants.CpuType;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData.CacheRule;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;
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
import java.lang.System.Logger.Level;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class EmergencyUpdatePanel extends JPanel {

    private static final System.Logger LOG = System.getLogger(EmergencyUpdatePanel.class.getName());
    /**
     * Progress bar maximum; the -3 progress code fills the bar to this value.
     */
    private static final int MAX_VALUE = 1000;
    private ComponentPanel<TextField> cpHostname;
    private AbstractSimpleUpdatePanel updatePanel;
    private EmergencyUpdateModel updateModel;
    private DirectoryPanel directoryPanel;
    /**
     * True while an update thread runs; that thread's finally block resets it.
     */
    private final AtomicBoolean updateRunning = new AtomicBoolean(false);
    /**
     * Set after the JPanel constructor and before initComponent, which reads it for the host label
     * width.
     */
    private final int labelExtension = getLabelExtension();

    public EmergencyUpdatePanel() {
        super(new BorderLayout());
        initComponent();
    }

    /**
     * Extra label width for longer texts: 30 for French, 70 for Japan, 0 otherwise. The ==
     * comparison matches only those exact Locale instances. Example: French gives a host label
     * width of 155 + 30 = 185.
     */
    private int getLabelExtension() {
        if (getLocale() == Locale.FRENCH) {
            return 30;
        } else if (getLocale() == Locale.JAPAN) {
            return 70;
        }

        return 0;
    }

    private void initComponent() {
        JPanel panel = new JPanel(new VerticalLayout());
        JLabel lblInfo = new JLabel(Bundle.EmergencyUpdatePanel_info());
        lblInfo.setName("EmergencyUpdatePanel.info");
        lblInfo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(lblInfo);

        cpHostname = ComponentFactory.createTfComponent(NbBundle.getBundle(EmergencyUpdatePanel.class), "EmergencyUpdatePanel.hostname", 155 + labelExtension, 180);
        cpHostname.setToolTipEnabled(false);
        cpHostname.setInfoVisible(false);
        panel.add(cpHostname);
        // Re-checks the button only when the host field loses focus, not on each keystroke.
        cpHostname.getComponent().addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                enableUpdateButton();
            }
        });

        updateModel = new EmergencyUpdateModel();
        updatePanel = new AbstractSimpleUpdatePanel(true, true, true, false) {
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
                // directoryPanel is assigned only here, so the listener registration below needs
                // this override to have run while updatePanel was built.
                directoryPanel = new DirectoryPanel(TeraExtension.TFW, 500);
                return directoryPanel;
            }

            @Override
            protected JProgressBar createProgressBar() {
                return new ProgressBar();
            }
        };
        panel.add(updatePanel);

        add(panel, BorderLayout.CENTER);

        // On each file choice: store the name, reload the model, re-check the button, then list
        // each item as its name plus prefixed version.
        directoryPanel.addPropertyChangeListener("DirectoryPanel.FileName", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateModel.setFileName(String.class.cast(evt.getNewValue()));
                // If this runs off the event thread, the reload is queued, so the listing below
                // may still show the previous items.
                updateModel.fireDataChanged();
                enableUpdateButton();

                updatePanel.getMessagePanel().clear();
                updatePanel.getMessagePanel().info(Bundle.EmergencyUpdatePanel_file_selected());
                for (BaseNodeData baseData : updateModel.getItems()) {
                    updatePanel.getMessagePanel().info(String.format("%s  %s", baseData.getName(), baseData.getUpdateVersionWithPrefix()));
                }
            }
        });

        updatePanel.getUpdateButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Ignores clicks while a run is active. compareAndSet flips the flag atomically,
                // so two quick clicks start only one thread.
                if (!updateRunning.compareAndSet(false, true)) {
                    return;
                }
                Thread th = new Thread(() -> {
                    try {
                        startUpdateProcess();
                    } finally {
                        // Clears the flag even when startUpdateProcess throws, so a later click
                        // can start a new run.
                        updateRunning.set(false);
                    }
                });
                th.start();
            }
        });
    }

    /**
     * Enables the button only if the host text passes the host name or the IP check and the model
     * has an item. Empty text or no loaded file disables it.
     */
    private void enableUpdateButton() {
        String ipAddress = cpHostname.getComponent().getText();

        if (!IpUtil.isValidHostname(ipAddress) && !IpUtil.isValidIp(ipAddress)) {
            updatePanel.getUpdateButton().setEnabled(false);
        } else if (updateModel.getItems().isEmpty()) {
            updatePanel.getUpdateButton().setEnabled(false);
        } else {
            updatePanel.getUpdateButton().setEnabled(true);
        }
    }

    private void startUpdateProcess() {
        // Each run makes a new model, and the finally block closes its connection whatever
        // happens.
        TeraSwitchDataModel model = new TeraSwitchDataModel();
        try {
            model.setPingEnabled(false);
            model.setConnection(cpHostname.getComponent().getText());
            // If the device is not I/O capable, only a connection-failed message is shown.
            if (model.isIOCapable()) {
                updatePanel.getProgressBar().setValue(0);
                updatePanel.getProgressBar().setMaximum(MAX_VALUE);

                model.getFirmwareData().setUpdatePath(new File(updateModel.getFileName()), TeraExtension.TFW);
                // Listens to the four SNMP progress properties, each plain and with a "_0" suffix,
                // e.g. PROPERTY_SNMP_PIC_PROGRESS and PROPERTY_SNMP_PIC_PROGRESS + "_0".
                Collection<String> propertyNames = Arrays.asList(
                        ReadWriteableFirmwareData.PROPERTY_SNMP_PIC_PROGRESS,
                        String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_SNMP_PIC_PROGRESS, 0),
                        ReadWriteableFirmwareData.PROPERTY_SNMP_PIC2_PROGRESS,
                        String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_SNMP_PIC2_PROGRESS, 0),
                        ReadWriteableFirmwareData.PROPERTY_SNMP_PIC3_PROGRESS,
                        String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_SNMP_PIC3_PROGRESS, 0),
                        ReadWriteableFirmwareData.PROPERTY_SNMP_MTCMAPP1_PROGRESS,
                        String.format("%s_%d", ReadWriteableFirmwareData.PROPERTY_SNMP_MTCMAPP1_PROGRESS, 0)
                );
                try {
                    model.addPropertyChangeListener(propertyNames, evt -> {
                        // Values of 0 or more go straight onto the 0–1000 bar, -3 fills it, and
                        // other negative values are only logged. A non-integer string makes
                        // parseInt throw.
                        int value = Integer.parseInt(evt.getNewValue().toString());
                        if (value >= 0) {
                            updatePanel.getProgressBar().setValue(value);
                        } else if (value == -3) {
                            updatePanel.getProgressBar().setValue(MAX_VALUE);
                        } else {
                            LOG.log(Level.WARNING, "Invalid value: " + value);
                        }
                    });

                    // Reads the module firmware at 0,0,0 without cache to decide whether the
                    // device is supported.
                    ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 0, 0, CpuType.DEFAULT, CacheRule.NO_CACHE);
                    if (mfd.isInitialized()) {
                        // The device is supported when the module name is PIC, PIC2 or PIC3, or
                        // when the firmware string (not the name) is next-gen SNMP.
                        if (!FirmwareStringUtils.isPic(mfd.getName()) && !FirmwareStringUtils.isPic2(mfd.getName()) && !FirmwareStringUtils.isPic3(mfd.getName()) && !FirmwareStringUtils.isNextGenSnmp(mfd.getFirmwareString())) {
                            LOG.log(Level.WARNING, "not supported {0}", mfd.getFirmwareString());
                            updatePanel.getMessagePanel().info(Bundle.EmergencyUpdatePanel_update_notsupported());
                        } else {

                            for (BaseNodeData baseData : updateModel.getItems()) {
                                // Puts the module addressed by the item's level1 into service mode
                                // before updating.
                                model.setServiceMode(baseData.getLevel1(), true);
                                updatePanel.getMessagePanel().startProgress(Bundle.EmergencyUpdatePanel_pic_bootloader_mode());
                                try {
                                    // Waits 10 seconds for bootloader mode; an interrupt ends the
                                    // wait early and is otherwise ignored.
                                    Thread.sleep(10_000);
                                } catch (InterruptedException ex1) {
                                }

                                try {
                                    // Re-reads the firmware after the mode switch; any exception
                                    // is ignored and the update goes ahead.
                                    model.getFirmwareData().getMFirmware(0, 0, 0, CpuType.DEFAULT, CacheRule.NO_CACHE);
                                } catch (Exception ex1) {
                                }
                                updatePanel.getMessagePanel().stopProgress();

                                String name = baseData.getName();
                                updatePanel.getMessagePanel().info(Bundle.EmergencyUpdatePanel_update_start(name));
                                // Levels two to four are 0 as set by EmergencyUpdateModel, so an
                                // item with level1 = 5 updates address 5,0,0,0.
                                FirmwareUpdateException.UpdateState errorType = model.getFirmwareData().updateFirmware(baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), baseData.getLevel4(), name, 0);
                                if (errorType == FirmwareUpdateException.UpdateState.OK) {
                                    updatePanel.getMessagePanel().success(Bundle.EmergencyUpdatePanel_update_completed());
                                } else {
                                    updatePanel.getMessagePanel().error(Bundle.EmergencyUpdatePanel_update_failed());
                                }

                                // Leaves service mode after each item, whether the update returned
                                // OK or not.
                                model.setServiceMode(baseData.getLevel1(), false);
                            }
                        }
                    } else {
                        LOG.log(Level.WARNING, "not supported");
                        updatePanel.getMessagePanel().info(Bundle.EmergencyUpdatePanel_update_notsupported());
                    }
                } catch (ConfigException | BusyException ex) {
                    LOG.log(Level.WARNING, ex.getMessage(), ex);
                    updatePanel.getMessagePanel().error(Bundle.EmergencyUpdatePanel_update_failed());
                }
            } else {
                updatePanel.getMessagePanel().info(Bundle.EmergencyUpdatePanel_connection_failed(cpHostname.getComponent().getText()));
            }
        } catch (ConfigException | BusyException ex) {
            LOG.log(Level.WARNING, ex.getMessage(), ex);
            updatePanel.getMessagePanel().error(Bundle.EmergencyUpdatePanel_connection_failed(cpHostname.getComponent().getText()));
        } finally {
            model.closeConnection();
        }
    }
}
