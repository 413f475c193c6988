/*
 * Identifies which of the two known HID switch file sets, USWITCH_4_FILES or USWITCH_8_FILES, the
 * drive from the search step holds, and passes the result on as a size of 4 or 8. Entering the
 * step runs an automatic scan at once: matching file names are collected into detectedFiles, and
 * the step becomes valid when their count equals the size of either list. The manual button lets
 * the user pick the device type in a dialog instead, which fills detectedFiles with the expected
 * paths of that type. storeSettings then derives the stored size from how many files were
 * collected.
 */
package de.welberen.draco.tera.firmware.manual.hidswitch;

import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.common.hidswitch.DeviceType;

import static de.welberen.draco.tera.common.hidswitch.Constants.USWITCH_4_FILES;
import static de.welberen.draco.tera.common.hidswitch.Constants.USWITCH_8_FILES;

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
     * Descriptor key under which storeSettings puts the Integer 4 or 8.
     */
    public static final String PROPERTY_USWITCH_SIZE = "IdentificationWizardPanel.size";
    
    private JButton btnManual;
    private String drive;
    private MessagePanel messagePanel;
    /**
     * Filled by whichever action ran last and cleared at the start of each; storeSettings reads
     * only its size.
     */
    private final List<File> detectedFiles = new ArrayList<>();
    /**
     * Set true only by a scan whose count fits a list or by an OK in the manual dialog.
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
        
        final JPanel buttonPanel2 = new JPanel(new GridBagLayout());
        buttonPanel2.setPreferredSize(new Dimension(650, 80));
        final GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);

        buttonPanel2.add(btnManual, gbcb.anchor(GridBagConstraints.CENTER).build());
        
        innerPanel.add(new OrderedListLabel("1", Bundle.IdentificationWizardPanel_info_step1()));
        innerPanel.add(buttonPanel2);
        innerPanel.add(new JLabel(Bundle.IdentificationWizardPanel_messages()));
        innerPanel.add(messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST));
        messagePanel.setPreferredSize(new Dimension(200, 300));

        panel.add(innerPanel, BorderLayout.NORTH);
        panel.setMinimumSize(new Dimension(700, 450));
        panel.setMaximumSize(new Dimension(700, 450));
        panel.setPreferredSize(new Dimension(700, 450));
        
        return panel;
    }
    
    @Override
    public void readSettings(final WizardDescriptor data) {
        isValid = false;
        drive = (String) data.getProperty("SearchWizardPanel.drive");
        // The scan runs synchronously on the calling thread; the null event is fine because the
        // listener never reads it.
        new AutomaticAction().actionPerformed(null);
    }

    @Override
    public void storeSettings(final WizardDescriptor data) {
        data.putProperty(drive, data);
        // Any count other than the size of the 4-file list, including zero or an incomplete scan,
        // is stored as 8.
        if (detectedFiles.size() == USWITCH_4_FILES.size()) {
            data.putProperty(PROPERTY_USWITCH_SIZE, 4);
        } else {
            data.putProperty(PROPERTY_USWITCH_SIZE, 8);
        }
    }

    @Override
    public boolean isValid() {
        return isValid;
    }
    
    /**
     * A name counts when, after convertFileName, it appears as a whole entry in one of the two
     * lists, extension included.
     */
    private static boolean isValidFileName(final String fileName) {
        final String searchString = convertFileName(fileName);
        return USWITCH_4_FILES.contains(searchString) || USWITCH_8_FILES.contains(searchString);
    }
    
    /**
     * Collapses every name beginning with FW_ to the key FW, so FW_A.bin and FW_B.bin both become
     * FW; all other names pass through unchanged.
     */
    public static String convertFileName(final String fileName) {
        String newFileName = fileName;
        if (newFileName.startsWith("FW_")) {
            newFileName = "FW";
        }
        return newFileName;
    }
    
    private final class AutomaticAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            messagePanel.success(Bundle.IdentificationWizardPanel_auto_start());
            // Clearing both the list and the panel keeps a repeated scan from adding to the
            // previous results.
            detectedFiles.clear();
            messagePanel.clear();
            
            final File path = new File(drive);
            // listFiles returns null when the drive path is not a readable directory, and the null
            // check below turns that into the failed message.
            final File[] files = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return isValidFileName(file.getName());
                }
            });
            if (files != null && files.length > 0) {
                for (final File file : files) {
                    detectedFiles.add(file);
                    final String fileString = convertFileName(file.getName());
                    messagePanel.info(fileString);
                }
                // Only the number of matches is compared with the list sizes, not which names they
                // are. If USWITCH_4_FILES held four names, four matching files would make the step
                // valid, while three would give the incomplete message and leave isValid false
                // with no change event.
                if (files.length == USWITCH_4_FILES.size() || files.length == USWITCH_8_FILES.size()) {
                    messagePanel.success(Bundle.IdentificationWizardPanel_auto_hidswitch_success());
                    isValid = true;
                    fireChangeEvent();
                } else {
                    messagePanel.error(Bundle.IdentificationWizardPanel_auto_hidswitch_incomplete());
                }
            } else {
                messagePanel.error(Bundle.IdentificationWizardPanel_auto_hidswitch_failed());
            }
        }
    }
    
    private final class ManualAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            detectedFiles.clear();
            // A manual choice discards any automatic results first.
            messagePanel.clear();
            
            final ManualHidSwitchTypeDefinitionPanel panel = new ManualHidSwitchTypeDefinitionPanel();
            BaseDialog dlg = BaseDialog.create(Bundle.IdentificationWizardPanel_btn_manual(), true, panel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
            dlg.setMinimumSize(new Dimension(380, 120));
            dlg.setMaximumSize(new Dimension(380, 120));
            dlg.setPreferredSize(new Dimension(380, 120));
            dlg.setVisible(true);
            if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                // Any type other than USWITCH4 selects the 8-file list.
                if (panel.getType() == DeviceType.USWITCH4) {
                    for (final String fileName : USWITCH_4_FILES) {
                        // A separator is added only when drive lacks a trailing one, so drive
                        // /media/x and drive /media/x/ both give /media/x/FW for the entry FW; the
                        // files are not checked to exist.
                        detectedFiles.add(new File(String.format("%s%s%s", drive,
                                drive.endsWith(File.separator) ? "" : File.separator,
                                fileName)));
                    }
                } else {
                    for (final String fileName : USWITCH_8_FILES) {
                        detectedFiles.add(new File(String.format("%s%s%s", drive,
                                drive.endsWith(File.separator) ? "" : File.separator,
                                fileName)));
                    }
                }
                for (File file : detectedFiles) {
                    // Shows the list entries as named, without the FW_ conversion that the
                    // automatic scan applies to real file names.
                    messagePanel.info(file.getName());
                }
                messagePanel.success(Bundle.IdentificationWizardPanel_manual_hidswitch_success());
                isValid = true;
                fireChangeEvent();
            } else {
                // Cancel leaves detectedFiles empty and marks the step invalid.
                messagePanel.warning(Bundle.IdentificationWizardPanel_manual_hidswitch_aborted());
                // The change event lets the wizard turn Next off again after an earlier success.
                isValid = false;
                fireChangeEvent();
            }
        }
    }
    
}
