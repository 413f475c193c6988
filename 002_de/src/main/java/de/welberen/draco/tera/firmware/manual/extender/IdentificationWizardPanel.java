/*
 * Identifies the update files on the drive chosen in the search step and decides whether the
 * update can go on. readSettings takes the drive path stored by SearchWizardPanel and runs
 * AutomaticAction at once. That action lists the matching files in the message panel, adds a
 * placeholder HID path when none is present, and sets the validity flag. storeSettings then hands
 * the collected list on under PROPERTY_EXTENDER_FILES. createComponent must have run before
 * readSettings, because the action writes to messagePanel.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class IdentificationWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * Descriptor key under which storeSettings puts the List of File objects found on the drive.
     */
    public static final String PROPERTY_EXTENDER_FILES = "IdentificationWizardPanel.files";

    private String drive;
    private MessagePanel messagePanel;

    /**
     * Emptied at the start of every scan, so going back and forth between steps does not pile up
     * entries.
     */
    private final List<File> detectedFiles = new ArrayList<>();

    /**
     * Becomes true only when a scan finds both an MSD file and an extender file.
     */
    private boolean isValid = false;

    public IdentificationWizardPanel() {
    }

    public String getName() {
        return NbBundle.getMessage(IdentificationWizardPanel.class, "IdentificationWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName(IdentificationWizardPanel.class.getCanonicalName());

        JPanel innerPanel = new JPanel(new VerticalLayout(4));

        OrderedListLabel lblStep1 = new OrderedListLabel("1", Bundle.IdentificationWizardPanel_info_step1());
        lblStep1.setName("IdentificationWizardPanel.info.step1");
        innerPanel.add(lblStep1);

        JLabel lblMessage = new JLabel(Bundle.IdentificationWizardPanel_messages());
        lblMessage.setName("IdentificationWizardPanel.messages");
        innerPanel.add(lblMessage);

        // Assigned inline here because AutomaticAction reports every file and outcome through this
        // panel.
        innerPanel.add(messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST));
        messagePanel.setPreferredSize(new Dimension(200, 300));

        panel.add(innerPanel, BorderLayout.NORTH);

        panel.setMinimumSize(new Dimension(700, 440));
        panel.setMaximumSize(new Dimension(700, 440));
        panel.setPreferredSize(new Dimension(700, 440));

        return panel;
    }

    public void readSettings(WizardDescriptor data) {
        // Reset first so the step stays invalid unless the scan of this drive succeeds.
        isValid = false;

        drive = (String) data.getProperty(SearchWizardPanel.PROPERTY_DRIVE);
        // Runs the scan synchronously on the calling thread, with a null event that the action
        // never reads.
        new AutomaticAction().actionPerformed(null);
    }

    public void storeSettings(WizardDescriptor data) {
        data.putProperty(PROPERTY_EXTENDER_FILES, detectedFiles);
    }

    public boolean isValid() {
        return isValid;
    }

    private final class AutomaticAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            messagePanel.success(Bundle.IdentificationWizardPanel_auto_start());
            detectedFiles.clear();
            messagePanel.clear();

            // search the selected drive for all update files
            File path = new File(drive);
            // Only names UpdType accepts, ignoring the extension, are kept. listFiles returns null
            // when the path is not a readable directory, and that case is handled as "nothing
            // found".
            File[] files = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return UpdType.isValidFileNameIgnoreExtension(file.getName());
                }
            });
            if (null != files && files.length > 0) {
                // at least one file is required
                for (File file : files) {
                    detectedFiles.add(file);
                    messagePanel.info(file.getName());
                }

                // check if the minimum of required files are found
                boolean hasMSD = false;
                boolean hasEXT = false;
                boolean hasValidHID = false;
                boolean hasNoHID = false;
                // Assumes the CON variant until any extender file name contains "CPU". The variant
                // only matters for the placeholder HID name.
                boolean isCON = true;
                // A file counts as MSD if its name contains "MSD". Otherwise, names starting with
                // E, F, UXT or N count as extender files. Only the remaining names are checked
                // against the four HID display names.
                for (File file : files) {
                    String fileName = file.getName();

                    // check files
                    if (fileName.contains("MSD")) {
                        hasMSD = true;
                    } else if (fileName.startsWith("E") || fileName.startsWith("F") || fileName.startsWith("UXT") || fileName.startsWith("N")) {
                        // These six extender types need no HID file, so finding one of them later
                        // counts as having a valid HID.
                        if (fileName.startsWith(UpdType.EXT_EXT_HVCON.getDisplayName())
                                || fileName.startsWith(UpdType.EXT_EXT_HVCPU.getDisplayName())
                                || fileName.startsWith(UpdType.EXT_EXT_SCON.getDisplayName())
                                || fileName.startsWith(UpdType.EXT_EXT_SCPU.getDisplayName())
                                || fileName.startsWith(UpdType.EXT_FCT_SCON.getDisplayName())
                                || fileName.startsWith(UpdType.EXT_FCT_SCPU.getDisplayName())) {
                            hasNoHID = true;
                        }
                        if (fileName.contains("CPU")) {
                            isCON = false;
                        }
                        hasEXT = true;
                    } else {
                        if ((fileName.contains(UpdType.EXT_HID_CON.getDisplayName())
                                || (fileName.contains(UpdType.EXT_HID_CPU.getDisplayName()))
                                || (fileName.contains(UpdType.EXT_HID_RCON.getDisplayName()))
                                || (fileName.contains(UpdType.EXT_HID_RCPU.getDisplayName())))) {
                            hasValidHID = true;
                        }
                    }
                }

                // at least one hid file is required or one of the ext-fib file
                if (hasNoHID) {
                    hasValidHID = true;
                }

                // add a "virtual" HID File if an HID file was not on the drive
                if (!hasValidHID) {
                    // Builds a path, not a file on disk. For example, drive "E:\" with no CPU file
                    // gives "E:\HIDCON.pfw", and "/media/x" with a CPU file gives
                    // "/media/x/HIDCPU.pfw". A separator is added only when the drive path lacks
                    // one.
                    File file = new File(String.format("%s%sHID%s.pfw",
                            drive,
                            drive.endsWith(File.separator) ? "" : File.separator,
                            isCON ? "CON" : "CPU"));
                    detectedFiles.add(file);
                    messagePanel.info(file.getName());
                }
                // Validity depends only on MSD and extender files, so a missing HID file never
                // blocks the step.
                if (hasMSD && hasEXT) {
                    messagePanel.success(Bundle.IdentificationWizardPanel_auto_ext_success());
                    isValid = true;
                } else {
                    messagePanel.warning(Bundle.IdentificationWizardPanel_auto_ext_incomplete());
                }
                // Tells the wizard to re-query isValid. This happens only when files were found;
                // in the error branch the flag stays false.
                fireChangeEvent();

            } else {
                // no update file found on the selected drive
                messagePanel.error(Bundle.IdentificationWizardPanel_auto_ext_failed());
            }
        }
    } // end action
}
