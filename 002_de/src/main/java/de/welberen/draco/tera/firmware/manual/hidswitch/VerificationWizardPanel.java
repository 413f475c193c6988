/*
 * Final wizard step for a HID switch firmware update: it waits for the device's drive to disappear
 * and then come back writable, checks the result and reports each finding in a message panel.
 * readSettings resets the step, reads the drive path, device type, detected files and updated
 * names stored as wizard properties by earlier panels, and posts a ValidationRunner to the default
 * RequestProcessor. The runner chooses a firmware-string comparison for the three USWITCH20_4
 * types or a file-name check for the rest, then marks the step valid. On leaving the step,
 * prepareValidation asks whether to update more devices, and validate uses that answer to send the
 * iterator back to its first panel.
 */
package de.welberen.draco.tera.firmware.manual.hidswitch;

import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.common.hidswitch.DeviceType;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class VerificationWizardPanel extends AbstractWizardPanel.Active<Component>  implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor>{
    private MessagePanel messagePanel;
    private JPanel mainPanel;
    /**
     * Cleared on every readSettings and set only when the runner completes, so the wizard cannot
     * move on while verification is running.
     */
    private boolean isValid = false;

    private List<File> detectedFiles;
    /**
     * Replaced in readSettings by the names the update step stored; a detected file's firmware
     * string is only verified if its firmware name appears here.
     */
    private List<String> updatedFiles = new ArrayList<>();
    private List<String> verificationFirmwareStrings = new ArrayList<>();
    private List<String> activeFirmwareStrings = new ArrayList<>();
    private String drive;
    /**
     * Shared by both update methods; each one reads the extender firmware strings right after its
     * own analyze call, so they must run in the order validateNewSwitch uses.
     */
    private final EnhancedFirmwareAnalyzer firmwareAnalyzer = new EnhancedFirmwareAnalyzer(null);

    private final ProgressInstantiatingWizardIterator iterator;

    /**
     * -1 means no answer yet; otherwise it holds the confirm dialog result that prepareValidation
     * stores and validate reads.
     */
    private int status = -1;

    private DeviceType deviceType = DeviceType.UNKNOWN;


    public VerificationWizardPanel(ProgressInstantiatingWizardIterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(VerificationWizardPanel.class, "VerificationWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setName(VerificationWizardPanel.class.getCanonicalName());

        JPanel inner = new JPanel(new VerticalLayout(4));

        final OrderedListLabel lblStep1 = new OrderedListLabel("1", Bundle.VerificationWizardPanel_info_step1());
        lblStep1.setName("VerificationWizardPanel.info.step1");
        inner.add(lblStep1);
        inner.add(new JLabel(" "));

        final JLabel lblMessage = new JLabel(Bundle.VerificationWizardPanel_messages());
        lblMessage.setName("VerificationWizardPanel.messages");
        inner.add(lblMessage);

        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        inner.add(messagePanel);
        messagePanel.setPreferredSize(new Dimension(200, 380));


        mainPanel.add(inner, BorderLayout.NORTH);
        mainPanel.setMinimumSize(new Dimension(700, 440));
        mainPanel.setMaximumSize(new Dimension(700, 440));
        mainPanel.setPreferredSize(new Dimension(700, 440));

        return mainPanel;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readSettings(WizardDescriptor data) {

        // Resetting and firing before the background work starts disables forward navigation again
        // when the user re-enters this step.
        messagePanel.clear();
        isValid = false;
        status = -1;
        fireChangeEvent();
        drive = (String) data.getProperty("SearchWizardPanel.drive");
        deviceType = (DeviceType) data.getProperty("IdentificationWizardPanel.deviceType");

        detectedFiles = (List<File>)data.getProperty("IdentificationWizardPanel.files");
        updatedFiles = (List<String>)data.getProperty("UpdateWizardPanel.updatedFiles");

        // Polling sleeps repeatedly, so it runs on a background thread instead of blocking the
        // Swing event thread.
        RequestProcessor.getDefault().post(new ValidationRunner());
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    /**
     * The wizard calls this before validate, so the user's answer is already stored when validate
     * checks it.
     */
    @Override
    public void prepareValidation() {
        // 0: yes/no option
        status = OptionPane.showConfirmDialog(
                mainPanel,
                Bundle.VerificationWizardPanel_more_message(),
                Bundle.VerificationWizardPanel_more_title(),
                OptionPane.YES_NO_OPTION);
    }

    @Override
    public void validate() throws WizardValidationException {
        // 0: user chose "yes" to update more devices, restart the wizard
        if (status == OptionPane.YES_OPTION) {
            // Throwing vetoes the pending navigation, so the wizard stays open, while firstPanel
            // has moved the iterator back to the start for the next device.
            iterator.firstPanel();
            throw new WizardValidationException(null, "", "");
        }
    }

    /**
     * Polls the drive every 500 ms in two phases, first until it vanishes and then until it exists
     * again and is writable, before verifying the update.
     */
    private final class ValidationRunner implements Runnable {

        @Override
        public void run() {

            // drive must have been set by the search step; Paths.get rejects null.
            Path checkDrive = Paths.get(drive);

            // Starts as true so the loop checks at least once; it ends only when the drive path no
            // longer exists.
            boolean removed = true;

            // wait until the drive disappears (device restarting)
            while (removed) {
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException ex) {
                }
                // Without this exit the loop would poll forever once the panel is gone and the
                // drive never changes.
                if (!mainPanel.isShowing()) {
                    // the wizard was cancelled or left this step
                    return;
                }
                removed = Files.exists(checkDrive);
            }

            messagePanel.info(Bundle.VerificationWizardPanel_restart_start());

            boolean started = false;

            // wait until the drive is back and writable
            while (!started) {
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException ex) {
                }
                if (!mainPanel.isShowing()) {
                    // the wizard was cancelled or left this step
                    return;
                }
                // Requiring writability as well as existence waits until the drive is fully usable
                // before its files are read.
                started = Files.exists(checkDrive) && Files.isWritable(checkDrive);
            }

            messagePanel.info(Bundle.VerificationWizardPanel_restart_stop());
            messagePanel.info(Bundle.VerificationWizardPanel_verification_start());

            if (deviceType == DeviceType.USWITCH20_4 ||
                    deviceType == DeviceType.USWITCH20_4_MODGPIO ||
                    deviceType == DeviceType.USWITCH20_4_MORGPIO) {
                validateNewSwitch();
            } else {
                validateOldSwitch();
            }

            messagePanel.info(Bundle.VerificationWizardPanel_verification_stop());

            // Failed checks only add error messages, so the step still becomes valid and the user
            // can finish.
            isValid = true;
            fireChangeEvent();
        }

    }

    /**
     * Checks each reference firmware string against every string read from the drive. A name match
     * passes if the dates are equal and fails otherwise; a reference with no matching name gets
     * one failure. For example, reference "X" dated D passes against drive "X" dated D, and fails
     * if the drive's "X" has another date. A name found twice on the drive produces two messages.
     */
    private void validateNewSwitch() {
        updateVerificationStrings();
        updateActiveFirmwareStrings();

        String name;
        String refName;
        LocalDate date;
        LocalDate refDate;

        for (String refFirmwareString : verificationFirmwareStrings) {
            boolean uswitchFound = false;
            refName = ModuleData.getFirmwareName(refFirmwareString);
            for (String extenderString : activeFirmwareStrings) {
                name = ModuleData.getFirmwareName(extenderString);
                date = ModuleData.getFirmwareDate(extenderString);

                // Strings that yield no firmware name cannot be compared and are skipped.
                if (name == null || refName == null) {
                    continue;
                }

                // A drive module shown under the EXT_MOD_GPIO display name matches any reference
                // whose name starts with "MODGPIFW", and it is reported as a success whatever its
                // date.
                boolean isWrongShowedGpio = name.equals(UpdType.EXT_MOD_GPIO.getDisplayName()) && refName.startsWith("MODGPIFW");

                if (name.equals(refName) || isWrongShowedGpio) {
                    refDate = ModuleData.getFirmwareDate(refFirmwareString);
                    if ((date != null && date.equals(refDate)) || isWrongShowedGpio) {
                        messagePanel.success(Bundle.VerificationWizardPanel_update_detailed_success(name));
                    } else {
                        messagePanel.error(Bundle.VerificationWizardPanel_update_detailed_failed(name));
                    }
                    uswitchFound = true;
                }
            }

            if (!uswitchFound) {
                messagePanel.error(Bundle.VerificationWizardPanel_update_detailed_failed(refName));
            }
        }
    }

    /**
     * Checks only that the drive holds every reference file name listed for the device type, and
     * reports one overall success or failure. For any type not listed here, the reference list
     * stays empty, so containsAll is true.
     */
    private void validateOldSwitch() {
        File dir = new File(drive);

        File[] files = dir.listFiles();

        List<String> refUSwitchFiles = Collections.emptyList();
        if (deviceType == DeviceType.USWITCH10_4) {
            refUSwitchFiles = de.welberen.draco.tera.common.hidswitch.Constants.USWITCH10_4_FILES;
        } else if (deviceType == DeviceType.USWITCH10_8) {
            refUSwitchFiles = de.welberen.draco.tera.common.hidswitch.Constants.USWITCH10_8_FILES;
        } else if (deviceType == DeviceType.USWITCH20_4) {
            refUSwitchFiles = de.welberen.draco.tera.common.hidswitch.Constants.USWITCH20_4_FILES;
        } else if (deviceType == DeviceType.USWITCH20_4_MODGPIO) {
            refUSwitchFiles = de.welberen.draco.tera.common.hidswitch.Constants.USWITCH20_4_MODGPIO_FILES;
        } else if (deviceType == DeviceType.USWITCH20_4_MORGPIO) {
            refUSwitchFiles = de.welberen.draco.tera.common.hidswitch.Constants.USWITCH20_4_MORGPIO_FILES;
        }

        List<String> uswitchFiles = new ArrayList<>();
        // listFiles returns null if the drive is not a readable directory; the list then stays
        // empty and the check fails unless the reference list is empty too.
        if (files != null)  {
            for (File file : files) {
                // Names are normalized by the identification panel's converter so they compare in
                // the same form as the reference constants.
                uswitchFiles.add(IdentificationWizardPanel.convertFileName(file.getName()));
            }
        }

        // every reference file of the device type must be present on the drive
        if (uswitchFiles.containsAll(refUSwitchFiles)) {
            messagePanel.success(Bundle.VerificationWizardPanel_update_success());
        } else {
            messagePanel.error(Bundle.VerificationWizardPanel_update_failed());
        }
    }

    /**
     * Analyzes the files found during identification and keeps only the strings whose firmware
     * name was updated. For example, if A and B were detected and only A was updated, only A's
     * string is verified.
     */
    private void updateVerificationStrings()
    {
        firmwareAnalyzer.analyzeHidSwitchFiles(detectedFiles);
        List<String> fileFirmwareStrings = firmwareAnalyzer.getExtenderFileFirmwareStrings();

        // The field survives repeated visits to this step, so it is cleared to avoid stacking
        // results from earlier runs.
        verificationFirmwareStrings.clear();
        for (String fileFwString : fileFirmwareStrings) {
            if (updatedFiles.contains(ModuleData.getFirmwareName(fileFwString))){
                verificationFirmwareStrings.add(fileFwString);
            }
        }
    }

    private void updateActiveFirmwareStrings()
    {
        File dir = new File(drive);

        // Keeps only files whose names UpdType recognizes when the extension is ignored.
        File[] foundFiles = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return UpdType.isValidFileNameIgnoreExtension(file.getName());
            }
        });

        if (foundFiles != null) {
            firmwareAnalyzer.analyzeHidSwitchFiles(Arrays.asList(foundFiles));
        }

        // Keeps the analyzer's returned list itself rather than a copy.
        activeFirmwareStrings = firmwareAnalyzer.getExtenderFileFirmwareStrings();
    }
}
