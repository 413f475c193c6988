/*
 * A wizard step that collects the firmware files for an extender update from the drive chosen in
 * an earlier step. readSettings reads that drive path and scans it at once. The scan lists the
 * matching files and marks the step valid only if both an MSD file and an extender file are
 * present. As an alternative, a button opens a dialog where the user describes the extender, and
 * the expected .pfw file paths are built from that description. Both routes fill the shared
 * detectedFiles list and the isValid flag, and storeSettings hands the list to later steps under
 * PROPERTY_EXTENDER_FILES.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class IdentificationWizardPanel extends AbstractWizardPanel.Active<Component> {
    
    /**
     * Key under which storeSettings publishes the detected File list for later wizard steps.
     */
    public static final String PROPERTY_EXTENDER_FILES = "IdentificationWizardPanel.files";
    
    private JButton btnManual;
    private MessagePanel messagePanel;
    /**
     * Directory path read in readSettings. Both actions build their results from it.
     */
    private String drive;
    private final List<File> detectedFiles = new ArrayList<>();
    /**
     * Set true only after a scan that finds both kinds of file or after a confirmed dialog.
     * readSettings and a cancelled dialog set it back to false.
     */
    private boolean isValid = false;
    
    @Override
    public String getName() {
        return NbBundle.getMessage(IdentificationWizardPanel.class, "IdentificationWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new BorderLayout());

        final JPanel innerPanel = new JPanel(new VerticalLayout(4));

        btnManual = new JButton(Bundle.IdentificationWizardPanel_btn_manual());
        btnManual.addActionListener(new ManualAction());
        btnManual.setPreferredSize(new Dimension(280, 25));
        
        JPanel buttonPanel2 = new JPanel(new GridBagLayout());
        buttonPanel2.setPreferredSize(new Dimension(650, 80));
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
        buttonPanel2.add(btnManual, gbcb.anchor(GridBagConstraints.CENTER).build());
        
        innerPanel.add(new OrderedListLabel("1", Bundle.IdentificationWizardPanel_info_step1()));
        innerPanel.add(buttonPanel2);
        innerPanel.add(new JLabel(Bundle.IdentificationWizardPanel_messages()));
        // messagePanel is assigned only here, and both actions dereference it, so createComponent
        // must have run before either action.
        innerPanel.add(messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST));
        messagePanel.setPreferredSize(new Dimension(200, 300)); // reserves vertical space for the messages
        
        panel.add(innerPanel, BorderLayout.NORTH);

        // Minimum, maximum and preferred size are all equal, which pins the step at 700 by 450.
        panel.setMinimumSize(new Dimension(700, 450));
        panel.setMaximumSize(new Dimension(700, 450));
        panel.setPreferredSize(new Dimension(700, 450));

        
        return panel;
    }

    @Override
    public void readSettings(final WizardDescriptor data) {
        isValid = false;
        // Reads the drive chosen by the preceding step under that step's property key. The cast
        // fails if that property holds something other than a String.
        drive = (String) data.getProperty("SearchWizardPanel.drive");
        
        // Runs the scan directly with a null event, so the file list is rebuilt from scratch each
        // time the step is entered.
        new AutomaticAction().actionPerformed(null);
    }

    @Override
    public void storeSettings(final WizardDescriptor data) {
        data.putProperty(PROPERTY_EXTENDER_FILES, detectedFiles);
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    private final class AutomaticAction implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            messagePanel.success(Bundle.IdentificationWizardPanel_auto_start());
            detectedFiles.clear();
            messagePanel.clear();
            
            final File path = new File(drive);
            // listFiles returns null when the path is not a readable directory. That case and an
            // empty result both fall to the error branch below.
            final File[] files = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(final File file) {
                    return FirmwareData.UpdType.isValidFileNameIgnoreExtension(file.getName());
                }
            });
            
            if (files != null && files.length > 0) {
                for (File file : files) {
                    detectedFiles.add(file);
                    messagePanel.info(file.getName());
                }

                boolean hasMSD = false;
                boolean hasEXT = false;
                // Files are classified by name. A name containing MSD counts only as MSD, even if
                // it starts with E; any other name starting with E or UXT counts as an extender
                // file. For example, files named XMSD and UXT1 set both flags and make the step
                // valid, while E1 alone gives a warning.
                for (File file : files) {
                    final String fileName = file.getName();
                    if (fileName.contains("MSD")) {
                        hasMSD = true;
                    }
                    else if (fileName.startsWith("E")) {
                        hasEXT = true;
                    }
                    else if (fileName.startsWith("UXT")) {
                        hasEXT = true;
                    }
                }

                if (hasMSD && hasEXT) {
                    messagePanel.success(Bundle.IdentificationWizardPanel_auto_ext_success());
                    isValid = true;
                } else {
                    messagePanel.warning(Bundle.IdentificationWizardPanel_auto_ext_incomplete());
                }
                
                // A change event fires only when files were found. On the error branch isValid
                // keeps its current value, which is false when the scan was started from
                // readSettings.
                fireChangeEvent();
            }
            else {
                messagePanel.error(Bundle.IdentificationWizardPanel_auto_ext_failed());
            }
        }
    }
    
    private final class ManualAction implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            detectedFiles.clear();
            messagePanel.clear();
            
            final ManualExtenderTypeDefinitionPanel panel = new ManualExtenderTypeDefinitionPanel();
            final BaseDialog dlg = BaseDialog.create(Bundle.IdentificationWizardPanel_btn_manual(), true, panel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
            dlg.setMinimumSize(new Dimension(380, 200));
            dlg.setMaximumSize(new Dimension(380, 200));
            dlg.setPreferredSize(new Dimension(380, 200));
            dlg.setVisible(true);
            
            if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                // Each path is the drive, a separator only if the drive lacks a trailing one, the
                // derived name, and .pfw. With drive "/mnt/usb" and FPGA name "EXTICON" on a
                // system using "/", this gives /mnt/usb/EXTICON.pfw.
                detectedFiles.add(new File(String.format("%s%s%s.pfw", drive, (!drive.endsWith(File.separator)) ? File.separator : "", panel.getFpgaName())));
                final String hidName = panel.getHidName();
                // getHidName is empty for USB device types, so those get only the FPGA and MSD
                // files.
                if (!hidName.isEmpty()) {
                    detectedFiles.add(new File(String.format("%s%s%s.pfw", drive, (!drive.endsWith(File.separator)) ? File.separator : "", hidName)));
                }
                detectedFiles.add(new File(String.format("%s%s%s.pfw", drive, (!drive.endsWith(File.separator)) ? File.separator : "", panel.getMsdName())));
                
                // Lists the files in the order they were added: FPGA, then the optional HID file,
                // then MSD.
                for (File file : detectedFiles) {
                    messagePanel.info(file.getName());
                }
                
                messagePanel.success(Bundle.IdentificationWizardPanel_manual_ext_success());
                isValid = true;
                fireChangeEvent();
            }
            else {
                // Cancel leaves detectedFiles empty and marks the step invalid.
                messagePanel.warning(Bundle.IdentificationWizardPanel_manual_ext_aborted());
                isValid = false;
                fireChangeEvent();
            }
        }
    }
}
