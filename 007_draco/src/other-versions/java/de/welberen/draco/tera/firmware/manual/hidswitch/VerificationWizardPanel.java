/*
 * Checks, after a HID switch update, that the switch has restarted and that its drive holds the
 * expected files. Entering the step posts ValidationRunner, which waits for the drive to vanish
 * and then return writable. It then compares the drive's file names with the reference list for
 * the 4- or 8-port model and reports the result. When the user moves on, a dialog asks whether to
 * update another switch, and a yes sends the iterator back to its first panel.
 */
package de.welberen.draco.tera.firmware.manual.hidswitch;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class VerificationWizardPanel extends AbstractWizardPanel.Active<Component> implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {

    private MessagePanel messagePanel;

    private boolean isValid = false;

    private String drive;

    private final ProgressInstantiatingWizardIterator iterator;

    /**
     * The confirm dialog's answer as a JOptionPane option value; -1 until prepareValidation has
     * run.
     */
    private int status = -1;

    private int uswitchSize = 0;

    public VerificationWizardPanel(final ProgressInstantiatingWizardIterator iterator) {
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

        innerPanel.add(messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST));
        messagePanel.setPreferredSize(new Dimension(200, 380));

        panel.add(innerPanel, BorderLayout.NORTH);

        panel.setMinimumSize(new Dimension(700, 450));
        panel.setMaximumSize(new Dimension(700, 450));
        panel.setPreferredSize(new Dimension(700, 450));

        return panel;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        messagePanel.clear();
        // Cleared and announced at once, so the wizard blocks moving on until ValidationRunner
        // finishes.
        isValid = false;
        fireChangeEvent();
        drive = (String) data.getProperty("SearchWizardPanel.drive");
        uswitchSize = (Integer) data.getProperty("IdentificationWizardPanel.size");
        // Posted to RequestProcessor because the check polls and sleeps.
        RequestProcessor.getDefault().post(new ValidationRunner());
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    /**
     * The wizard calls this on the event thread before validate, which runs off it. The dialog is
     * shown while holding the DialogQueue lock, so other dialogs that take the same lock wait for
     * the answer.
     */
    @Override
    public void prepareValidation() {
        final Lock lock = DialogQueue.getInstance().getLock();
        lock.lock();
        try {
            status = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.VerificationWizardPanel_more_message(),
                    Bundle.VerificationWizardPanel_more_title(),
                    JOptionPane.YES_NO_OPTION);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void validate() throws WizardValidationException {
        // A yes answer rewinds the iterator and throws, so the wizard does not move past this
        // step; any other answer lets it go on.
        if (status == JOptionPane.YES_OPTION) {
            iterator.firstPanel();
            throw new WizardValidationException(null, "", "");
        }
    }

    private final class ValidationRunner implements Runnable {

        @Override
        public void run() {
            Path path = Paths.get(drive);

            // Phase one polls every 500 ms until the drive path vanishes. There is no timeout, but
            // both phases end once the step is no longer shown (wizard cancelled or left). An
            // interrupt is ignored, but finally still rechecks the path.
            boolean isAvailable = true;
            while (isAvailable) {
                try {
                    TimeUnit.MILLISECONDS.sleep(500L);
                } catch (InterruptedException ex) {
                } finally {
                    isAvailable = Files.exists(path);
                }
                if (!getComponent().isShowing()) {
                    return;
                }
            }
            // The drive path has vanished, which is the switch restarting. The second phase waits
            // until the path exists and is writable again.
            messagePanel.info(Bundle.VerificationWizardPanel_restart_start());
            while (!isAvailable) {
                try {
                    TimeUnit.MILLISECONDS.sleep(500L);
                } catch (InterruptedException ex) {
                } finally {
                    isAvailable = Files.exists(path) && Files.isWritable(path);
                }
                if (!getComponent().isShowing()) {
                    return;
                }
            }
            messagePanel.info(Bundle.VerificationWizardPanel_restart_stop());
            File directory = new File(drive);
            messagePanel.info(Bundle.VerificationWizardPanel_verification_start());
            File[] files = directory.listFiles();

            final List<String> uswitchReferenceList;
            if (uswitchSize == 4) {
                uswitchReferenceList = de.welberen.draco.tera.common.hidswitch.Constants.USWITCH_4_FILES;
            } else {
                uswitchReferenceList = de.welberen.draco.tera.common.hidswitch.Constants.USWITCH_8_FILES;
            }
            final List<String> uswitchFiles = new ArrayList<>();
            // Drive names are normalised with IdentificationWizardPanel.convertFileName so they
            // can be compared with the reference list. Extra files on the drive do not matter;
            // every reference name only has to be present.
            for (File file : files) {
                uswitchFiles.add(IdentificationWizardPanel.convertFileName(file.getName()));
            }
            if (uswitchFiles.containsAll(uswitchReferenceList)) {
                messagePanel.success(Bundle.VerificationWizardPanel_update_success());
            } else {
                messagePanel.error(Bundle.VerificationWizardPanel_update_failed());
            }
            messagePanel.info(Bundle.VerificationWizardPanel_verification_stop());
            // Set whether or not the check passed, so the user can move on once verification has
            // finished.
            isValid = true;
            fireChangeEvent();
        }
    }

}
