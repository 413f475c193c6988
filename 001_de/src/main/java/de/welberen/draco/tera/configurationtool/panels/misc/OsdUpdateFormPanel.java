/*
 * Builds a Swing panel that lets the user pick a DTO-extension file and upload its contents to the
 * switch as numbered OSD blocks, then asks for a restart. Choosing a file enables the update
 * button. Pressing it starts a background task that checks the firmware date and calls sendDtoFile
 * only if that date is not before the reference date. sendDtoFile parses the file line by line
 * into formatted block strings and compares the MAC value in the file with the switch's current
 * one. If they match, it sends the blocks in order while advancing the progress bar; every outcome
 * is reported through the update panel's message panel.
 */
package de.welberen.draco.tera.configurationtool.panels.misc;

import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.AbstractSimpleUpdatePanel;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class OsdUpdateFormPanel extends JPanel {

    private static final Logger LOG = Logger.getLogger(OsdUpdateFormPanel.class.getName());
    /**
     * Firmware dated before this day gets a not-supported warning instead of an upload.
     */
    private static final String REFERENCE_DATE = "2015-03-05";

    /**
     * Switch model taken from the lookup at construction; if it is null, pressing update only
     * disables and re-enables the button.
     */
    private final TeraSwitchDataModel model;
    private final LookupModifiable lm;

    /**
     * Kept so that removeNotify can detach the same listener instance from directoryPanel.
     */
    private PropertyChangeListener directoryChangeListener;

    private AbstractSimpleUpdatePanel updatePanel;
    /**
     * Set inside createDirectoyPanel; initComponent reads it right after creating updatePanel, so
     * it must already be assigned by then.
     */
    private FileChooserUtils.DirectoryPanel directoryPanel;

    public OsdUpdateFormPanel(LookupModifiable lm) {
        super(new BorderLayout());
        this.lm = lm;
        model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        initComponent();
    }

    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(getClass()));
    }

    private void initComponent() {
        // The anonymous subclass supplies the chooser label, a DTO-filtered directory panel and
        // the extender progress bar, and stores the directory panel in this object's field.
        updatePanel = new AbstractSimpleUpdatePanel(true, true, true, true) {

            @Override
            public String getChooserLabel() {
                return "<html><b>" + OsdUpdateFormPanel.this.getBundle().getString("OsdUpdateFormPanel.chooser");
            }

            @Override
            public JPanel createDirectoyPanel() {
                OsdUpdateFormPanel.this.directoryPanel = FileChooserUtils.createDirectoryPanel(TeraExtension.DTO, 489);
                return OsdUpdateFormPanel.this.directoryPanel;
            }

            @Override
            protected JProgressBar createProgressBar() {
                return new ProgressBar();
            }

        };
        JScrollPane pane = new JScrollPane(updatePanel);
        pane.setBorder(BorderFactory.createEmptyBorder());
        add(pane, BorderLayout.CENTER);

        // A change of the selected file name enables the update button; other property changes are
        // ignored.
        directoryPanel.addPropertyChangeListener(directoryChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("DirectoryPanel.FileName".equals(evt.getPropertyName())) {
                    if (updatePanel.getUpdateButton() != null) {
                        updatePanel.getUpdateButton().setEnabled(true);
                    }
                }
            }
        });
        updatePanel.getUpdateButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updatePanel.getMessagePanel().clear();
                // Runs on the default RequestProcessor thread so model calls and file reading stay
                // off the event thread; the button is disabled at the start of the task and
                // re-enabled at its end.
                RequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        updatePanel.getUpdateButton().setEnabled(false);
                        if (model != null) {
                            try {
                                // Firmware data is read with NO_CACHE so the date check uses fresh
                                // data; a BusyException here ends with a busy warning instead of
                                // an upload.
                                ModuleFirmwareData firmware = model.getFirmwareData().getMFirmware(0, 0, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.NO_CACHE);
                                java.time.LocalDate date = firmware.getDate();
                                if (date.isBefore(LocalDate.parse(REFERENCE_DATE))) {
                                    updatePanel.getMessagePanel().warning(getBundle().getString("OsdUpdateFormPanel.update.failed.notsupported.message"));
                                } else {
                                    sendDtoFile(model, new File(directoryPanel.getFileName()));
                                }
                            } catch (BusyException ex) {
                                updatePanel.getMessagePanel().warning(getBundle().getString("OsdUpdateFormPanel.update.busy"));
                            }
                        }
                        updatePanel.getUpdateButton().setEnabled(true);
                    }
                });
            }
        });
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        JLabel label = new JLabel("<html><b>" + getBundle().getString("OsdUpdateFormPanel.chooser"));
        label.setPreferredSize(new Dimension(185, 27));
        panel.add(label);
    }

    /**
     * An unreadable file, or a ConfigException while creating the reader, gives an invalid-file
     * error; a BusyException or ConfigException while reading or sending gives a data-transfer
     * error.
     */
    private void sendDtoFile(TeraSwitchDataModel model, File file) {
        try {
            updatePanel.getMessagePanel().info(getBundle().getString("OsdUpdateFormPanel.update.started.message"));

            InputStream is = new FileInputStream(file);
            CfgReader reader = new CfgReader(is, true);
            List<String> blocks = new ArrayList<>();
            // Matches an optional number, optional commas, then either a number or a quoted text
            // whose content is group 5; for example 3,7 gives group 1 = 3 and group 2 = 7, and
            // 2,"abc" gives group 1 = 2 and group 5 = abc.
            final String regex = "(\\d*)(?:,*)((\\d*)|(\"(.*?)\"))";
            final Pattern pattern = Pattern.compile(regex);
            int blocknr = 0;
            String referenceMacAddress = null;

            try {
                while (reader.available() > 0) {
                    String line = reader.readLine(60);
                    final Matcher matcher = pattern.matcher(line.trim());
                    boolean matches = matcher.matches();
                    if (matches) {
                        if (blocknr == 1) {
                            blocks.add(String.format("%02X %02X %02X", blocknr, Integer.valueOf(matcher.group(1)), Integer.valueOf(matcher.group(2))));
                        } else if (blocknr > 1 && blocknr < 6) {
                            blocks.add(String.format("%02X %s", blocknr, matcher.group(5)));
                        } else if (blocknr >= 6 && blocknr < 15) {
                            blocks.add(String.format("%02X %02X %s", blocknr, Integer.valueOf(matcher.group(1)), matcher.group(5)));
                        } else if (blocknr == 23) {
                            referenceMacAddress = matcher.group(5);
                        }
                    }
                    blocknr++;
                }
                String macAddress;

                // Compares against the MAC value of the CPU this configuration reports as current,
                // using the second network record when it is the secondary CPU.
                if (model.getConfigData().getSystemConfigData().isSecondaryCpu()) {
                    macAddress = model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getMacAddress1();
                } else {
                    macAddress = model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getMacAddress1();
                }
                if (macAddress.equals(referenceMacAddress)) {
                    // Sending renumbers blocks from 1 in list order, independent of their file
                    // line index; the progress maximum is 100 per block, so 14 blocks give 1400
                    // and the bar reaches 100 after the first send.
                    blocknr = 1;
                    updatePanel.getProgressBar().setMaximum(blocks.size() * 100);
                    for (String block : blocks) {
                        model.sendOsdBlockData(blocknr, block);
                        updatePanel.getProgressBar().setValue(blocknr * 100);
                        blocknr++;
                    }

                    try {
                        updatePanel.getMessagePanel().info(getBundle().getString("OsdUpdateFormPanel.update.finished.message"));
                        RestartProvider.RestartResult result = RestartProvider.restart(lm, getBundle().getString("OsdUpdateFormPanel.restart.message"));
                        // INCOMPLETE is reported the same way as SUCCESSFUL; any other result
                        // gives the not-executed error.
                        if (result == RestartProvider.RestartResult.SUCCESSFUL || result == RestartProvider.RestartResult.INCOMPLETE) {
                            updatePanel.getMessagePanel().success(getBundle().getString("OsdUpdateFormPanel.restart.successful.message"));
                        } else {
                            updatePanel.getMessagePanel().error(getBundle().getString("OsdUpdateFormPanel.restart.notexecuted.message"));
                        }
                    } catch (InterruptedException ex) {
                    }
                } else {
                    updatePanel.getMessagePanel().error(getBundle().getString("OsdUpdateFormPanel.update.failed.invalidmac.message"));
                }
            } catch (BusyException | ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
                updatePanel.getMessagePanel().error(getBundle().getString("OsdUpdateFormPanel.update.failed.datatransfer.message"));
            }
        } catch (FileNotFoundException | ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
            updatePanel.getMessagePanel().error(getBundle().getString("OsdUpdateFormPanel.update.failed.invalidfile.message"));
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if (directoryChangeListener != null) {
            directoryPanel.removePropertyChangeListener(directoryChangeListener);
        }
    }

}
