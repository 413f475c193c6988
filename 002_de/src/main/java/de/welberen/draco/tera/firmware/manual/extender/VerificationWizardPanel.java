/*
 * Verifies a firmware update after the device restarts. On entering the step, readSettings takes
 * the target drive and the expected firmware strings from earlier panels and starts a
 * VerificationRunner in the background. The runner waits for the drive to vanish and come back
 * writable, and rejects a volume whose display name starts with one of two prefixes. Otherwise it
 * compares the firmware strings read from the drive's files with the expected ones by name and
 * date, reporting each result to the message panel. Only at its end does isValid turn true; on
 * Finish, prepareValidation asks a yes/no question, and on yes validate restarts the wizard at the
 * first panel.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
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
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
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

    /**
     * Display-name prefixes that mark the remounted drive as unusable; a match skips the whole
     * firmware comparison.
     */
    private final static String INVALID_SERIAL_1 = "4294967";
    private final static String INVALID_SERIAL_2 = "LOADER";

    private JPanel mainPanel;
    private MessagePanel messagePanel;
    /**
     * Written by the runner thread and read by the wizard; it stays false from readSettings until
     * the runner reaches its end, so a runner that returns early keeps the step blocked.
     */
    private boolean isValid = false;
    private List<String> verificationStrings;
    private String drive;
    /**
     * One analyzer serves every visit to this step; each run reads its results back through
     * getExtenderFileFirmwareStrings after analysis.
     */
    private final EnhancedFirmwareAnalyzer firmwareAnalyzer = new EnhancedFirmwareAnalyzer(null);
    private final ProgressInstantiatingWizardIterator iterator;
    
    /**
     * Answer from the dialog in prepareValidation, read by validate; the start value -1 is not
     * JOptionPane.YES_OPTION, so validate does nothing without a yes.
     */
    private int status = -1;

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
        final JPanel innerPanel = new JPanel(new VerticalLayout(4));

        final OrderedListLabel lblStep1 = new OrderedListLabel("1", Bundle.VerificationWizardPanel_info_step1());
        lblStep1.setName("VerificationWizardPanel.info.step1");
        innerPanel.add(lblStep1);

        innerPanel.add(new JLabel(" "));

        final JLabel lblMessage = new JLabel(Bundle.VerificationWizardPanel_messages());
        lblMessage.setName("VerificationWizardPanel.messages");
        innerPanel.add(lblMessage);

        innerPanel.add(messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST));
        messagePanel.setPreferredSize(new Dimension(200, 380));

        mainPanel.add(innerPanel, BorderLayout.NORTH);

        mainPanel.setMinimumSize(new Dimension(700, 440));
        mainPanel.setMaximumSize(new Dimension(700, 440));
        mainPanel.setPreferredSize(new Dimension(700, 440));
        return mainPanel;
    }

    @Override
    public void readSettings(final WizardDescriptor data) {
        // Resetting before a new runner starts makes a revisit wait for a fresh verification
        // instead of reusing the last result.
        isValid = false;
        messagePanel.clear();
        drive = (String) data.getProperty("SearchWizardPanel.drive");
        verificationStrings = (List<String>) data.getProperty("UpdateWizardPanel.verificationstrings");
        // The runner sleeps in long polling loops, so it runs on the RequestProcessor thread
        // rather than on the wizard's event thread.
        RequestProcessor.getDefault().post(new VerificationRunner());
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public void prepareValidation() {
        // The wizard calls this on the event thread before validate, so the dialog is shown there
        // and only its answer is kept for validate.
        status = OptionPane.showConfirmDialog(mainPanel, Bundle.VerificationWizardPanel_more_message(), Bundle.VerificationWizardPanel_more_title(), JOptionPane.YES_NO_OPTION); 
    }

    @Override
    public void validate() throws WizardValidationException {
        if (status == JOptionPane.YES_OPTION)
        {
            // Rewinding the iterator and then throwing keeps the wizard from finishing and leaves
            // it at the first panel; any other answer lets validate return and the wizard close.
            iterator.firstPanel();
            throw new WizardValidationException(null, "", "");
        }
    }

    private final class VerificationRunner implements Runnable {

        @Override
        public void run() {

            // The first loop waits until the drive is gone, meaning the device is restarting. The
            // second loop waits until it is back and writable. Both loops end, and with them the
            // runner, once the step is no longer shown (wizard cancelled or left) or on an interrupt.
            final Path path = Paths.get(drive);
            boolean available = true;
            while (available) {
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                    return;
                }
                // Checking isShowing each round stops the thread once the step is gone, instead of
                // polling forever for a drive that may never change.
                if (!mainPanel.isShowing()) {
                    return;
                }
                available = Files.exists(path);
            }

            messagePanel.info(Bundle.VerificationWizardPanel_restart_start());

            while (!available) {
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                    return;
                }
                if (!mainPanel.isShowing()) {
                    return;
                }
                // Existence alone is not enough on the way back: the remount counts as finished
                // only once the path also accepts writes.
                available = Files.exists(path) && Files.isWritable(path);
            }

            messagePanel.info(Bundle.VerificationWizardPanel_restart_stop());
            
            final File directory = new File(drive);
            
            boolean inValidSerial = false;
            String currentSerial = FileSystemView.getFileSystemView().getSystemDisplayName(directory);
            if (currentSerial.startsWith(INVALID_SERIAL_1)
                || currentSerial.startsWith(INVALID_SERIAL_2)) {
                messagePanel.error(Bundle.VerificationWizardPanel_serial_fail());
                inValidSerial = true;
            }
            
            if (!inValidSerial) {

                messagePanel.info(Bundle.VerificationWizardPanel_validation_start());

                // Only files whose names, ignoring the extension, match an update type are
                // analyzed; if listFiles returns null, no analysis runs.
                final File[] files = directory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return UpdType.isValidFileNameIgnoreExtension(file.getName());
                    }
                });

                if (files != null) {
                    firmwareAnalyzer.analyzeExtenderFiles(Arrays.asList(files));
                }

                String verificationString;
                // Each expected string is matched by firmware name against each string read from
                // the drive. For example, expected "X" with date D: a drive entry "X" dated D
                // reports success, one with another or missing date reports failure, and no entry
                // "X" reports failure below. Several drive entries with the same name each produce
                // a message.
                for (Iterator<String> it = verificationStrings.iterator(); it.hasNext();) {
                    verificationString = it.next();

                    String verificationFileName = ModuleData.getFirmwareName(verificationString);

                    boolean found = false;
                    String extenderString;
                    for (Iterator<String> it1 = firmwareAnalyzer.getExtenderFileFirmwareStrings().iterator(); it1.hasNext();) {
                        extenderString = it1.next();

                        String extenderFileName = ModuleData.getFirmwareName(extenderString);
                        LocalDate extenderDate = ModuleData.getFirmwareDate(extenderString);

                        if (extenderFileName != null && extenderFileName.equals(verificationFileName)) {

                            LocalDate verificationDate = ModuleData.getFirmwareDate(verificationString);

                            if (extenderDate != null && extenderDate.equals(verificationDate)) {
                                messagePanel.success(Bundle.VerificationWizardPanel_update_success(extenderFileName));
                            } else {
                                messagePanel.error(Bundle.VerificationWizardPanel_update_failed(extenderFileName));
                            }

                            found = true;
                        }
                    }
                    
                    if (!found) {
                        // the upload of this file wasn't successfull, since the file wasn't found after rebooting
                        messagePanel.error(Bundle.VerificationWizardPanel_update_failed(verificationFileName));
                    }
                }
            }

            messagePanel.info(Bundle.VerificationWizardPanel_validation_stop());
            // Reached after reported failures or a serial error too; the outcome is shown only in
            // the message panel, and the wizard may proceed either way.
            isValid = true;
            fireChangeEvent();
        }
    };
}
