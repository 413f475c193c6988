/*
 * A wizard step that runs after a firmware update: it waits for the target drive to vanish and
 * come back, then compares the firmware versions found on it with the expected ones. readSettings
 * takes the drive path and an expected-version map from the wizard properties and starts
 * VerificationRunner on a RequestProcessor thread. The runner writes progress to messagePanel,
 * then sets isValid and fires a change event so the wizard can move on. When leaving the step,
 * prepareValidation asks whether another device should be updated, and validate sends the iterator
 * back to the first panel if the answer is yes.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.ui.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.datamodel.datacontainer.DeviceStatusData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileSystemView;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class VerificationWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {

    private static final System.Logger LOG = System.getLogger(VerificationWizardPanel.class.getName());

    /**
     * Prefixes of the drive display name that mark a device without a valid serial.
     */
    private static final String INVALID_SERIAL_1 = "4294967";
    private static final String INVALID_SERIAL_2 = "LOADER";
    private MessagePanel messagePanel;
    /**
     * Written by the runner thread and read through isValid(); reset to false on every
     * readSettings.
     */
    private boolean isValid = false;
    /**
     * Keys are firmware names and values are expected versions; the runner removes each key it
     * matches.
     */
    private Map<String, String> verificationMaps;
    private String drive;
    private final ProgressInstantiatingWizardIterator iterator;
    /**
     * Answer from the dialog in prepareValidation, read by validate; -1 until the dialog has been
     * shown.
     */
    private int status = -1;
    private JPanel mainPanel;

    public VerificationWizardPanel(ProgressInstantiatingWizardIterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(VerificationWizardPanel.class, "VerificationWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        // Kept in a field because the runner polls its isShowing to stop, and the confirmation
        // dialog uses it as its parent.
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setName(VerificationWizardPanel.class.getCanonicalName());
        final JPanel innerPanel = new JPanel(new VerticalLayout(4));
        final OrderedListLabel lblStep1 = new OrderedListLabel("1", Bundle.VerificationWizardPanel_info_step1());
        lblStep1.setName("VerificationWizardPanel.info.step1");
        innerPanel.add(lblStep1);
        innerPanel.add(new JLabel(" "));
        final JLabel lblMessage = new JLabel(Bundle.VerificationWizardPanel_messages());
        lblMessage.setName("VerificationWizardPanel.messages");
        innerPanel.add(lblMessage);
        // Assigned inline; readSettings calls clear on this field, so it depends on the component
        // having been created first.
        innerPanel.add(messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST));
        messagePanel.setPreferredSize(new Dimension(200, 380));
        mainPanel.add(innerPanel, BorderLayout.NORTH);
        // Minimum, maximum and preferred sizes are all fixed at 700 by 440.
        mainPanel.setMinimumSize(new Dimension(700, 440));
        mainPanel.setMaximumSize(new Dimension(700, 440));
        mainPanel.setPreferredSize(new Dimension(700, 440));
        return mainPanel;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        isValid = false;
        messagePanel.clear();
        drive = (String) data.getProperty("SearchWizardPanel.drive");
        verificationMaps = (Map<String, String>) data.getProperty("UpdateWizardPanel.verificationstrings");
        // Verification polls with sleeps, so it runs off the calling thread; until it ends,
        // isValid stays false and the step cannot advance.
        RequestProcessor.getDefault().post(new VerificationRunner());
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public void prepareValidation() {
        // Runs before validate; only a YES answer changes the flow there.
        status = OptionPane.showConfirmDialog(mainPanel, Bundle.VerificationWizardPanel_more_message(),
                Bundle.VerificationWizardPanel_more_title(), JOptionPane.YES_NO_OPTION);
    }

    @Override
    public void validate() throws WizardValidationException {
        // restart the wizard from the first panel when another update is wanted
        if (status == JOptionPane.YES_OPTION) {
            iterator.firstPanel();
            // Throwing keeps the wizard from leaving this step normally after the iterator has
            // been reset to its first panel.
            throw new WizardValidationException(null, "", ""); // NOI18N
        }
    }

    private final class VerificationRunner implements Runnable {

        @Override
        public void run() {
            // Two polling phases, each checking every 500 ms: first until the drive is gone, then
            // until it is back. Interrupts are swallowed, so a loop ends only on the drive state
            // or when the panel stops showing, and a drive that never disappears keeps the first
            // loop running.
            final Path path = Paths.get(drive);
            boolean isAvailable = true;

            // wait until the drive disappears (device restarting)
            while (isAvailable) {
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException e) {
                    // ignore
                }
                if (!mainPanel.isShowing()) {
                    // the wizard was cancelled or left this step
                    return;
                }
                isAvailable = Files.exists(path);
            }

            messagePanel.info(Bundle.VerificationWizardPanel_restart_start());

            // wait until the drive is back and writable
            while (!isAvailable) {
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException e) {
                    // ignore
                }
                if (!mainPanel.isShowing()) {
                    // the wizard was cancelled or left this step
                    return;
                }
                // Presence alone is not enough in this phase; the drive must also be writable.
                isAvailable = Files.exists(path) && Files.isWritable(path);
            }

            messagePanel.info(Bundle.VerificationWizardPanel_restart_stop());

            boolean inValidSerial = false;
            final File directory = new File(drive);

            // The system display name of the drive root is treated as the device serial.
            final String currentSerial = FileSystemView.getFileSystemView().getSystemDisplayName(directory);
            // For example, a display name starting with "LOADER" is rejected; on this path isValid
            // never becomes true, so the step stays blocked.
            if (currentSerial.startsWith(INVALID_SERIAL_1) || currentSerial.startsWith(INVALID_SERIAL_2)) {
                messagePanel.error(Bundle.VerificationWizardPanel_serial_fail());
                inValidSerial = true;
            }

            if (!inValidSerial) {
                messagePanel.info(Bundle.VerificationWizardPanel_validation_start());
                // listFiles can return null, for which getExtenderFirmware returns an empty list.
                final File[] filesList = directory.listFiles();

                final List<Utils.FirmwareEntry> detectedFirmwares = Utils.getExtenderFirmware(filesList);
                if (detectedFirmwares != null) {
                    for (Utils.FirmwareEntry firmwareEntry : detectedFirmwares) {
                        // Null entries come from files whose header could not be read.
                        if (firmwareEntry == null) {
                            continue;
                        }
                        final String name = firmwareEntry.getName();
                        if (verificationMaps.containsKey(name)) {
                            final String version = verificationMaps.get(firmwareEntry.getName());
                            // The detected version is passed first and the expected version
                            // second.
                            if (DeviceStatusData.containsSafe(firmwareEntry.getVersion(), version)) {
                                messagePanel.success(Bundle.VerificationWizardPanel_update_success(name));
                            } else {
                                messagePanel.error(Bundle.VerificationWizardPanel_update_failed(name));
                            }
                            // Removing matched names leaves in the map only the expected firmwares
                            // that were not found on the device.
                            verificationMaps.remove(name);
                        }
                    }

                    if (!verificationMaps.isEmpty()) {
                        for (String name : verificationMaps.keySet()) {
                            // Each expected firmware not found is reported as failed.
                            messagePanel.error(Bundle.VerificationWizardPanel_update_failed(name));
                        }
                    }
                    messagePanel.info(Bundle.VerificationWizardPanel_validation_stop());
                    // Set even when failures were reported: the step only needs the verification
                    // to have finished, not to have passed.
                    isValid = true;
                    // Tells the wizard to query isValid again.
                    fireChangeEvent();
                }
            }
        }
    }


}
