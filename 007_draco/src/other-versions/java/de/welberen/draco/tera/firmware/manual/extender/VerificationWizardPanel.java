/*
 * Confirms a finished extender firmware update by watching the update drive, then comparing the
 * firmware versions found on it with reference version strings handed over by an earlier wizard
 * step. Entering the step posts a VerificationRunner to the default RequestProcessor. The runner
 * waits for the drive path to vanish and come back writable, and rejects the volume if its display
 * name starts with one of two prefixes. Otherwise it analyzes the matching files and logs a
 * success or error line for each name match, then marks the step valid whatever the outcome.
 * Pressing Next first asks a yes/no question, and a Yes sends the wizard iterator back to its
 * first panel instead of advancing.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileSystemView;

import org.jdesktop.swingx.VerticalLayout;
import org.joda.time.LocalDate;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * As an AsynchronousValidatingPanel, the wizard calls prepareValidation on the event thread and
 * then validate off it, so the dialog answer has to be kept in status between the two calls.
 */
public class VerificationWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {
    
    /**
     * Prefixes of the volume display name that mark the serial as invalid; either one makes the
     * runner skip the version comparison.
     */
    private static final String INVALID_SERIAL_1 = "4294967";
    private static final String INVALID_SERIAL_2 = "LOADER";
        
    private MessagePanel messagePanel;
    /**
     * Reset to false on every readSettings and set true only by the runner at its end, so the step
     * reports itself invalid while the drive is being watched.
     */
    private boolean isValid = false;
    /**
     * Reference version strings written by the update step; each analyzed file version is checked
     * against all of them.
     */
    private List<String> verificationStrings;
    private String drive;
    /**
     * A single analyzer kept for the panel's lifetime and fed again on every verification run.
     */
    private final EnhancedFirmwareAnalyzer firmwareAnalyzer = new EnhancedFirmwareAnalyzer(null);
    private final ProgressInstantiatingWizardIterator iterator;
    /**
     * Result of the last confirm dialog; the initial -1 is not YES_OPTION, so validate never
     * rewinds before a dialog has been answered Yes.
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
        final JPanel panel = new JPanel(new BorderLayout());
        final JPanel innerPanel = new JPanel(new VerticalLayout(4));
        
        innerPanel.add(new OrderedListLabel("1", Bundle.VerificationWizardPanel_info_step1()));
        innerPanel.add(new JLabel(" "));
        innerPanel.add(new JLabel(Bundle.VerificationWizardPanel_messages()));
        // messagePanel is only created here, so readSettings and the runner depend on the
        // component having been built first.
        innerPanel.add(messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST));
        messagePanel.setPreferredSize(new Dimension(200, 380));
        panel.add(innerPanel, BorderLayout.NORTH);
        
        panel.setMinimumSize(new Dimension(700, 450));
        panel.setMaximumSize(new Dimension(700, 450));
        panel.setPreferredSize(new Dimension(700, 450));
        
        return panel;
    }
    
    @Override
    public void readSettings(final WizardDescriptor data) {
        // Clears the previous run's result and messages before a new run starts, so a revisited
        // step is invalid again until its runner finishes.
        isValid = false;
        messagePanel.clear();
        drive = (String) data.getProperty("SearchWizardPanel.drive");
        verificationStrings = (List<String>) data.getProperty("UpdateWizardPanel.verificationstrings");
        // The polling runs on a RequestProcessor thread so the 500 ms sleeps never block the UI
        // thread; each entry into the step posts a new runner.
        RequestProcessor.getDefault().post(new VerificationRunner());
    }

    @Override
    public boolean isValid() {
        return isValid;
    }
    
    @Override
    public void prepareValidation() {
        final Lock lock = DialogQueue.getInstance().getLock();
        // Holding the DialogQueue lock keeps this confirm dialog from overlapping other dialogs
        // that take the same lock; the finally releases it even if showing the dialog throws.
        lock.lock();
        try {
            status = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.VerificationWizardPanel_more_message(),
                    Bundle.VerificationWizardPanel_more_title(), JOptionPane.YES_NO_OPTION);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void validate() throws WizardValidationException {
        // A Yes moves the iterator back to its first panel and throws so the normal Next step does
        // not happen; No or closing the dialog lets the wizard advance.
        if (status == JOptionPane.YES_OPTION) {
            iterator.firstPanel();
            // The exception carries no component and empty texts; its only job is to stop the
            // advance.
            throw new WizardValidationException(null, "", "");
        }
    }

    private final class VerificationRunner implements Runnable {

        @Override
        public void run() {
            // The Path serves only the existence polling; the later listing and display-name
            // lookup use a File built from the same string.
            final Path path = Paths.get(drive);
            boolean isAvailable = true;
            // Polls every 500 ms until the drive disappears. Neither loop has a timeout; both end
            // once the step is no longer shown (wizard cancelled or left).
            while (isAvailable) {
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException ex) {
                }
                if (!getComponent().isShowing()) {
                    return;
                }
                isAvailable = Files.exists(path);
            }
                
            // Reached only once the path no longer exists.
            messagePanel.info(Bundle.VerificationWizardPanel_restart_start());
                
            while (!isAvailable) {
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException ex) {
                }
                if (!getComponent().isShowing()) {
                    return;
                }
                // Presence alone is not enough here: the loop also waits until the path is
                // writable before the files are read.
                isAvailable = Files.exists(path) && Files.isWritable(path);
            }
                
            messagePanel.info(Bundle.VerificationWizardPanel_restart_stop());

            boolean inValidSerial = false;
                
            final File directory = new File(drive);
            final FileSystemView fileSystemView = FileSystemView.getFileSystemView();
            // The volume display name reported by Swing's FileSystemView is what is treated as the
            // serial.
            final String currentSerial = fileSystemView.getSystemDisplayName(directory);
            if (currentSerial.startsWith(INVALID_SERIAL_1) || currentSerial.startsWith(INVALID_SERIAL_2)) {
                messagePanel.error(Bundle.VerificationWizardPanel_serial_fail());
                messagePanel.error(Bundle.VerificationWizardPanel_serial_fail_cause());
                inValidSerial = true;
            }

            if (!inValidSerial) {
                messagePanel.info(Bundle.VerificationWizardPanel_validation_start());
                // Only files whose names the UpdType check accepts, ignoring the extension, go to
                // the analyzer.
                final File[] files = directory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return FirmwareData.UpdType.isValidFileNameIgnoreExtension(file.getName());
                    }
                });

                firmwareAnalyzer.analyzeExtenderFiles(Arrays.asList(files));
                // Each analyzed version is matched by name against every reference string. The
                // same name with the same date gives a success line, while the same name with
                // another or missing date gives an error line, and a name with no reference match
                // gives no line at all. For example, a version named X dated one day against a
                // reference X dated the next day logs a failure for X, and if two references share
                // the name X, X is reported twice.
                for (final String extenderVersionString : firmwareAnalyzer.getExtenderFileVersions()) {
                    final String name = ModuleData.getVersionName(extenderVersionString);
                    final LocalDate date = ModuleData.getVersionDate(extenderVersionString);
                    for (final String referenceString : verificationStrings) {
                        final String refName = ModuleData.getVersionName(referenceString);
                        // A null name never matches, since the check requires name to be non-null.
                        if (name != null && name.equals(refName)) {
                            final LocalDate refDate = ModuleData.getVersionDate(referenceString);
                            if (date != null && date.equals(refDate)) {
                                messagePanel.success(Bundle.VerificationWizardPanel_update_success(name));
                            } else {
                                messagePanel.error(Bundle.VerificationWizardPanel_update_failed(name));
                            }
                        }
                    }
                }
            }
            
            messagePanel.info(Bundle.VerificationWizardPanel_validation_stop());
            
            // The step becomes valid even after a serial error or version mismatches; those only
            // appear as messages in the panel.
            isValid = true;
            // The change event makes the wizard re-read isValid and enable Next.
            fireChangeEvent();
        }
    }
}
