/*
 * A form panel that updates on-screen-display data on a switch from a chosen DTO file. The update
 * button's handler runs on a background RequestProcessor thread. It reads the switch firmware
 * version and stops with a warning if the firmware is older than the reference date. Otherwise
 * sendDtoFile parses the file into formatted block strings. It sends those blocks only when the
 * MAC address read from the file equals the switch's current MAC, updates the progress bar, and
 * then asks for a restart. The file chooser's property change enables the update button, and
 * removeNotify detaches that listener.
 */
package de.welberen.draco.tera.configurationtool.panels.misc;

import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.joda.time.LocalDate;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class OsdUpdateFormPanel extends JPanel {
    private static final Logger LOG = Logger.getLogger(OsdUpdateFormPanel.class.getName());

    /**
     * Cutoff for the firmware version date; firmware dated before this gets a not-supported
     * warning instead of an update.
     */
    private static final String REFERENCE_DATE = "2015-03-05";

    /**
     * Looked up from the lookup in the constructor and may be null; the update action then does
     * nothing apart from toggling the button.
     */
    private final TeraSwitchDataModel model;
    private final LookupModifiable lm;

    private JButton btnUpdate;
    private PropertyChangeListener directoryChangeListener;
    private ProgressBar progressBar;
    private MessagePanel messagePanel;

    /**
     * Assigned in createFileSelection, which initComponent calls before it registers the property
     * listener on it.
     */
    private FileChooserUtils.DirectoryPanel directoryPanel;

    public OsdUpdateFormPanel(LookupModifiable lm) {
        super(new BorderLayout());
        this.lm = lm;

        this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        initComponent();
    }

    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(this.getClass()));
    }

    /**
     * Builds a six-row grid inside a scroll pane: file chooser, progress with update button,
     * messages heading, message panel, save button, and a vertical filler.
     */
    private void initComponent() {
        // ----------------------------------------------------------------------
        // --- create panel layout ----------------------------------------------
        // ----------------------------------------------------------------------
        final JPanel updatePanel = new JPanel(new GridBagLayout());

        updatePanel.setMinimumSize(new Dimension(700, 580));
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
                updatePanel.add(createFileSelection(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(5, 10, 2, 0)).build());
        gbcb = new GridBagConstraintsBuilder(1, 0);
                // The column-1 filler takes all extra horizontal weight, so the row-0 controls
                // stay packed at the left.
                updatePanel.add(new JLabel(" "), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).weightx(1.0d).insets(new Insets(10, 0, 2, 0)).build());
        gbcb = new GridBagConstraintsBuilder(0, 1);
                updatePanel.add(createUpdateAndProgress(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(20, 10, 2, 0)).build());
        gbcb = new GridBagConstraintsBuilder(0, 2);
                updatePanel.add(new JLabel("<html><b>" + getBundle().getString("OsdUpdateFormPanel.messages")), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(10, 10, 2, 0)).build());
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        messagePanel.setPreferredSize(new Dimension(100, 200));
        gbcb = new GridBagConstraintsBuilder(0, 3);
                updatePanel.add(messagePanel, gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(2, 10, 2, 0)).build());
        JButton btnSave = new JButton(getBundle().getString("OsdUpdateFormPanel.save"));
        gbcb = new GridBagConstraintsBuilder(0, 4);
                updatePanel.add(btnSave, gbcb.anchor(GridBagConstraints.EAST).insets(new Insets(2, 10, 2, 0)).build());
        // The save button passes this panel and the message panel to
        // MessagePanel.SaveActionListener.
        btnSave.addActionListener(new MessagePanel.SaveActionListener(this, messagePanel));
        gbcb = new GridBagConstraintsBuilder(0, 5);
                // Row 5 takes all vertical weight, which pushes the rows above it to the top of
                // the scroll pane.
                updatePanel.add(new JLabel(""), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.VERTICAL).weighty(1.0d).build());

        JScrollPane pane2 = new JScrollPane(updatePanel);
        pane2.setBorder(BorderFactory.createEmptyBorder());

        add(pane2, BorderLayout.CENTER);

        // ----------------------------------------------------------------------
        // --- Behaviour --------------------------------------------------------
        // ----------------------------------------------------------------------
        directoryPanel.addPropertyChangeListener(directoryChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Any file-name change on the chooser enables the update button, which starts out
                // disabled. The null check covers a button that does not exist yet.
                if ("DirectoryPanel.FileName".equals(evt.getPropertyName()) && btnUpdate != null)
                    btnUpdate.setEnabled(true);
            }
        });

        // ----------------------------------------------------------------------
        // --- initialize panel content -----------------------------------------
        // ----------------------------------------------------------------------
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

        JLabel label = new JLabel("<html><b>" + getBundle().getString("OsdUpdateFormPanel.chooser"));

        label.setPreferredSize(new Dimension(185, 27));
        panel.add(label);
    }

    /**
     * Reads the file line by line into blocks. It sends them only if the MAC taken from the file
     * matches the switch. Failures are reported in the message panel rather than thrown.
     */
    private void sendDtoFile(TeraSwitchDataModel model, File file) {
        try {
            messagePanel.info(getBundle().getString("OsdUpdateFormPanel.update.started.message"));

            InputStream is = new FileInputStream(file);
            CfgReader reader = new CfgReader(is, true);
            List<String> blocks = new ArrayList<String>();
            // Matches an optional number, then optional commas, then either digits or a quoted
            // string. Group 1 is the leading number, group 2 is the second field, and group 5 is
            // the text inside the quotes.
            String regex = "(\\d*)(?:,*)((\\d*)|(\"(.*?)\"))";
            Pattern pattern = Pattern.compile(regex);
            String macAddress = null;
            String line;
            int blockCount = 0;

            while (reader.available() > 0) {
                line = reader.readLine(60);
                Matcher matcher = pattern.matcher(line.trim());
                boolean matches = matcher.matches();
                if (matches) {
                    if (blockCount == 1)
                        blocks.add(String.format("%02X %02X %02X",
                                blockCount,
                                Integer.valueOf(matcher.group(1)),
                                Integer.valueOf(matcher.group(2))
                        ));
                    else if (blockCount > 1 && blockCount < 6)
                        blocks.add(String.format("%02X %s",
                                blockCount,
                                matcher.group(5)
                        ));
                    else if (blockCount >= 6 && blockCount < 15)
                        blocks.add(String.format("%02X %02X %s",
                                blockCount,
                                Integer.valueOf(matcher.group(1)),
                                matcher.group(5)
                        ));
                    else if (blockCount == 23)
                        macAddress = matcher.group(5);
                }
                // Counting unmatched lines too keeps each kept line's index tied to its position
                // in the file, not to how many lines matched.
                blockCount++;
            }

            if (model.getConfigData().getSystemConfigData().getNetworkDataCurrent().getMacAddress().equals(macAddress)) {
                blockCount = 1;
                // Each block is worth 100 progress units. Example: 13 blocks give a maximum of
                // 1300, and after the first send the value is 100.
                progressBar.setMaximum(blocks.size() * 100);
                for (String block : blocks) {
                    model.sendOsdBlockData(blockCount, block);
                    // blockCount is reused here as a one-based send counter. It is passed to
                    // sendOsdBlockData with each block and drives the progress value.
                    progressBar.setValue(blockCount * 100);

                    blockCount++;
                }

                try {
                    messagePanel.info(getBundle().getString("OsdUpdateFormPanel.update.finished.message"));
                    if (RestartProvider.restart(lm, getBundle().getString("OsdUpdateFormPanel.restart.message")))
                        messagePanel.success(getBundle().getString("OsdUpdateFormPanel.restart.successful.message"));
                    else
                        messagePanel.error(getBundle().getString("OsdUpdateFormPanel.restart.notexecuted.message"));
                } catch (InterruptedException ex) {}
            } else
                messagePanel.error(getBundle().getString("OsdUpdateFormPanel.update.failed.invalidmac.message"));
        } catch (BusyException | ConfigException ex) {
            // BusyException and ConfigException from sending or restarting are logged and shown as
            // a data-transfer failure.
            LOG.log(Level.SEVERE, null, ex);
            messagePanel.error(getBundle().getString("OsdUpdateFormPanel.update.failed.datatransfer.message"));
        } catch (FileNotFoundException ex) {
            LOG.log(Level.SEVERE, null, ex);
            // A file that cannot be opened is logged and reported as an invalid file before any
            // parsing.
            messagePanel.error(getBundle().getString("OsdUpdateFormPanel.update.failed.invalidfile.message"));
        }
    }

    private JPanel createFileSelection() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        JLabel label = new JLabel("<html><b>" + getBundle().getString("OsdUpdateFormPanel.chooser"));

        label.setPreferredSize(new Dimension(115, 27));
        panel.add(label);

        // Assigns the shared directoryPanel field used by the listener and the update action. The
        // chooser is filtered to the DTO extension.
        directoryPanel = FileChooserUtils.createDirectoryPanel(TeraExtension.DTO, 489);
        panel.add(directoryPanel);

        return panel;
    }

    private JPanel createUpdateAndProgress() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        JLabel label = new JLabel("<html><b>" + getBundle().getString("OsdUpdateFormPanel.update.progress"));

        label.setPreferredSize(new Dimension(115, 20));
        panel.add(label);

        progressBar = new ProgressBar();
        progressBar.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        progressBar.setPreferredSize(new Dimension(500, 25));
        panel.add(progressBar);

        btnUpdate = new JButton(getBundle().getString("OsdUpdateFormPanel.update.start"));
        // Stays disabled until the directory panel reports a file name.
        btnUpdate.setEnabled(false);
        btnUpdate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clears old messages on the event thread before the background work starts.
                messagePanel.clear();

                // The version check and the file transfer run on the default RequestProcessor, so
                // the click handler returns at once.
                RequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        // Disabled for the whole run, so a second click cannot start an
                        // overlapping transfer.
                        btnUpdate.setEnabled(false);

                        if (model != null) {
                            try {
                                // Queries the firmware version with NO_CACHE so the date check
                                // uses the value read now, not a cached one.
                                String version = model.getFirmwareData().getMVersion((byte)0x00, (byte)0, (byte)0, FirmwareData.CacheRule.NO_CACHE);
                                LocalDate date = ModuleData.getVersionDate(version);

                                // Only firmware dated on or after the reference date goes on to
                                // sendDtoFile; an earlier date gives a not-supported warning.
                                if (date.isBefore(LocalDate.parse(REFERENCE_DATE)))
                                    messagePanel.warning(getBundle().getString("OsdUpdateFormPanel.update.failed.notsupported.message"));
                                else
                                    sendDtoFile(model, new File(directoryPanel.getFileName()));
                            } catch (BusyException ex) {
                                // BusyException from the version query is shown as a warning, and
                                // the button is then re-enabled.
                                messagePanel.warning(getBundle().getString("OsdUpdateFormPanel.update.busy"));
                            }
                        }

                        // Re-enabled whatever the outcome, including a null model.
                        btnUpdate.setEnabled(true);
                    }
                });
            }
        });
        panel.add(btnUpdate);

        return panel;
    }

    @Override
    public void removeNotify() {
        // Drops the directory listener when the panel leaves its hierarchy, so the chooser no
        // longer holds this panel through it.
        super.removeNotify();

        if (directoryChangeListener != null)
            directoryPanel.removePropertyChangeListener(directoryChangeListener);
    }
}
