/*
 * Wizard step that scans the drive picked in an earlier step for firmware files, lists each match
 * in a message panel, and works out which switch type the files belong to. readSettings clears the
 * validity flag, reads the drive path from the descriptor and runs the scan at once on the calling
 * thread. The scan keeps only entries whose normalized names (convertFileName) appear in the known
 * file sets, then classifies them with getDeviceType, then checks the match count. The step
 * becomes valid only when that count equals the size of one of the known sets, and storeSettings
 * then hands the device type and file list to later steps.
 */
package de.welberen.draco.tera.firmware.manual.hidswitch;

import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.common.hidswitch.DeviceType;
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
import org.openide.util.NbBundle.Messages;

@Messages({
    "IdentificationWizardPanel.name=Exemplar auswählen",
    "IdentificationWizardPanel.auto_start=Startet automatische Suche",
    "IdentificationWizardPanel.auto_hidswitch_failed=Keine unterstützen Firmwaredateien gefunden",
    "IdentificationWizardPanel.auto_hidswitch_incomplete=Nicht alle Dateien wurden gefunden",
    "IdentificationWizardPanel.auto_hidswitch_success=Alle Dateien gefunden"
})
public class IdentificationWizardPanel extends AbstractWizardPanel.Active<Component> {

    // Keys under which storeSettings publishes the detected device type and the list of matched
    // files for the following wizard steps.
    public static final String PROPERTY_USWITCH_TYPE = "IdentificationWizardPanel.deviceType";
    public static final String PROPERTY_EXTENDER_FILES = "IdentificationWizardPanel.files";

    public static final String WRONG_GPIO_STRING_FROM_MSD = "MODGPIFW";

    // Path read from the "SearchWizardPanel.drive" property; it must be set before the scan, since
    // new File(null) throws a NullPointerException.
    private String drive;
    private MessagePanel messagePanel;
    private final List<File> detectedFiles = new ArrayList<File>();
    // Reset on every readSettings and set true only after a scan whose match count fits one of the
    // known file sets.
    private boolean isValid = false;
    private DeviceType deviceType = DeviceType.UNKNOWN;

    @Override
    public String getName() {
        return NbBundle.getMessage(IdentificationWizardPanel.class, "IdentificationWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName(IdentificationWizardPanel.class.getCanonicalName());
        JPanel innerPanel = new JPanel(new VerticalLayout(4));

        // info
        OrderedListLabel lblStep1 = new OrderedListLabel("1", de.welberen.draco.tera.firmware.manual.hidswitch.Bundle.IdentificationWizardPanel_info_step1());
        lblStep1.setName("IdentificationWizardPanel.info.step1");
        innerPanel.add(lblStep1);

        JLabel lblMessage = new JLabel(de.welberen.draco.tera.firmware.manual.hidswitch.Bundle.IdentificationWizardPanel_messages());
        lblMessage.setName("IdentificationWizardPanel.messages");
        innerPanel.add(lblMessage);
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);

        innerPanel.add(messagePanel);
        messagePanel.setPreferredSize(new Dimension(200, 300));
        panel.add(innerPanel, BorderLayout.NORTH);
        // Setting minimum, maximum and preferred size to the same value fixes the step at 700 x
        // 440.
        panel.setMinimumSize(new Dimension(700, 440));
        panel.setMaximumSize(new Dimension(700, 440));
        panel.setPreferredSize(new Dimension(700, 440));

        return panel;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        isValid = false;
        drive = (String) data.getProperty("SearchWizardPanel.drive");
        // The scan runs synchronously here with a null event, which actionPerformed never reads.
        new AutomaticAction().actionPerformed(null);
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        data.putProperty(drive, data);
        data.putProperty(PROPERTY_USWITCH_TYPE, deviceType);
        data.putProperty(PROPERTY_EXTENDER_FILES, detectedFiles);
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    // A name matches if its normalized form is in any of the five file sets, or equals the MSD
    // constant ignoring case; e.g. "FW_abc.bin" becomes "FW" and is looked up as such.
    private static boolean isValidFileName(final String fileName) {
        String searchString = convertFileName(fileName);
        return de.welberen.draco.tera.common.hidswitch.Constants.USWITCH10_4_FILES.contains(searchString)
                || de.welberen.draco.tera.common.hidswitch.Constants.USWITCH10_8_FILES.contains(searchString)
                || de.welberen.draco.tera.common.hidswitch.Constants.USWITCH20_4_FILES.contains(searchString)
                || de.welberen.draco.tera.common.hidswitch.Constants.USWITCH20_4_MODGPIO_FILES.contains(searchString)
                || de.welberen.draco.tera.common.hidswitch.Constants.USWITCH20_4_MORGPIO_FILES.contains(searchString)
                || WRONG_GPIO_STRING_FROM_MSD.equals(searchString.toUpperCase());
    }

    private final class AutomaticAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            messagePanel.success(de.welberen.draco.tera.firmware.manual.hidswitch.Bundle.IdentificationWizardPanel_auto_start());
            // Clearing first keeps results from an earlier visit to this step from piling up when
            // the user goes back and forward.
            detectedFiles.clear();
            messagePanel.clear();

            File path = new File(drive);
            // listFiles returns null if the path is not a directory or cannot be read; both later
            // uses handle that case.
            File[] files = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return isValidFileName(file.getName());
                }
            });

            // Classification runs before the count check, so deviceType is refreshed even when the
            // scan then fails, and becomes UNKNOWN for a null listing.
            deviceType = getDeviceType(files);

            if (files != null && files.length > 0) {
                for (File file : files) {
                    detectedFiles.add(file);
                    final String fileString = convertFileName(file.getName());
                    messagePanel.info(fileString);
                }

                // Completeness is judged by count alone: any number of matches equal to the size
                // of any set passes, even if the files come from different sets or disagree with
                // deviceType.
                if (files.length != de.welberen.draco.tera.common.hidswitch.Constants.USWITCH10_4_FILES.size()
                        && files.length != de.welberen.draco.tera.common.hidswitch.Constants.USWITCH10_8_FILES.size()
                        && files.length != de.welberen.draco.tera.common.hidswitch.Constants.USWITCH20_4_FILES.size()
                        && files.length != de.welberen.draco.tera.common.hidswitch.Constants.USWITCH20_4_MODGPIO_FILES.size()
                        && files.length != de.welberen.draco.tera.common.hidswitch.Constants.USWITCH20_4_MORGPIO_FILES.size()) {
                    messagePanel.error(de.welberen.draco.tera.firmware.manual.hidswitch.Bundle.IdentificationWizardPanel_auto_hidswitch_incomplete());
                } else {
                    messagePanel.success(de.welberen.draco.tera.firmware.manual.hidswitch.Bundle.IdentificationWizardPanel_auto_hidswitch_success());
                    isValid = true;
                    // Tells the wizard to query isValid again so that Next can be enabled.
                    fireChangeEvent();
                }
            } else {
                messagePanel.error(de.welberen.draco.tera.firmware.manual.hidswitch.Bundle.IdentificationWizardPanel_auto_hidswitch_failed());
            }
        }
    }

    // Cuts the name at the first dot unless the dot is at index 0, then collapses any name
    // starting with "FW_" to "FW"; e.g. "FW_1.2.bin" becomes "FW_1" and then "FW", while ".cfg"
    // stays unchanged.
    public static String convertFileName(final String fileName) {
        String newFileName = fileName;
        int suffixIdx = fileName.indexOf('.');
        if (suffixIdx > 0) {
            newFileName = fileName.substring(0, suffixIdx);
        }
        if (newFileName.startsWith("FW_")) {
            newFileName = "FW";
        }
        return newFileName;
    }

    // Checks each uppercased file name against UpdType display names, and only the first matching
    // branch counts for each file. A GPIO match returns at once, so it wins even over a HUSWITCH
    // file seen earlier. Otherwise HUSWITCH gives USWITCH20_4; U_FPGA_FW gives USWITCH10_4, or
    // USWITCH10_8 if a U_HID_CPU_5 file is also present; U_HID_CPU_5 alone gives UNKNOWN.
    DeviceType getDeviceType(final File[] files) {
        boolean isUSwitch10 = false;
        boolean isUSwitch10_8 = false;
        boolean isUSwitch20_4 = false;

        if (files == null) {
            return DeviceType.UNKNOWN;
        }

        for (File file : files) {
            if (file.getName().toUpperCase().contains(UpdType.HUSWITCH.getDisplayName())) {
                isUSwitch20_4 = true;
            } else if (file.getName().toUpperCase().contains(UpdType.EXT_MOD_GPIO.getDisplayName())) {
                return DeviceType.USWITCH20_4_MODGPIO;
            } else if (file.getName().toUpperCase().contains(UpdType.EXT_MOR_GPIO.getDisplayName())) {
                return DeviceType.USWITCH20_4_MORGPIO;
            } else if (file.getName().toUpperCase().contains(UpdType.U_FPGA_FW.getDisplayName())) {
                isUSwitch10 = true;
            } else if (file.getName().toUpperCase().contains(UpdType.U_HID_CPU_5.getDisplayName())) {
                isUSwitch10_8 = true;
            }
        }

        if (isUSwitch20_4) {
            return DeviceType.USWITCH20_4;
        }

        if (isUSwitch10) {
            return isUSwitch10_8 ? DeviceType.USWITCH10_8 : DeviceType.USWITCH10_4;
        }

        return DeviceType.UNKNOWN;
    }
}
