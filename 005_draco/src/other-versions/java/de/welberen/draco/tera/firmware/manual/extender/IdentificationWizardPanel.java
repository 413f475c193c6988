/*
 * Wizard step that scans the drive chosen in the search step for extender firmware and judges
 * whether the set is complete. readSettings clears state, reads the drive path from the wizard
 * property "SearchWizardPanel.drive" and runs AutomaticAction at once on the calling thread. The
 * action fills detectedFirmwares, lists entry names in the message panel and sets isValid,
 * isTechrefresh and isNextGen. storeSettings then publishes the list and both flags under the
 * three PROPERTY_ keys for later steps.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.ui.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

/**
 * Automatically searches the selected drive for extender firmware files and
 * stores the detected firmware entries in
 * {@value IdentificationWizardPanel#PROPERTY_EXTENDER_FIRMWARESTRINGS}.
 */
public class IdentificationWizardPanel extends AbstractWizardPanel.Active<Component>{
    private static final System.Logger LOG = System.getLogger(IdentificationWizardPanel.class.getName());
    /**
     * Keys under which storeSettings hands the scan results to later wizard steps.
     */
    public static final String PROPERTY_EXTENDER_FIRMWARESTRINGS = "IdentificationWizardPanel.firmwarestrings";

    public static final String PROPERTY_EXTENDER_IS_TECHREFRESH = "IdentificationWizardPanel.isTechrefresh";
    public static final String PROPERTY_EXTENDER_IS_NEXTGEN = "IdentificationWizardPanel.isNextGen";
    
    /**
     * Directory path taken from the search step; it must be set before AutomaticAction runs.
     */
    private String drive;

    private MessagePanel messagePanel;
    private final List<File> detectedFiles = new ArrayList<>();

    /**
     * Replaced by each scan. It is null when Utils.getExtenderFirmware returns null, and is stored
     * as it is.
     */
    private List<Utils.FirmwareEntry> detectedFirmwares = new ArrayList<>();
    /**
     * Set only after a scan returns a list; readSettings resets it so validity reflects the latest
     * scan.
     */
    private boolean isValid = false;
    private boolean isTechrefresh = false;
    private boolean isNextGen = false;

    @Override
    public String getName() {
        return NbBundle.getMessage(IdentificationWizardPanel.class, "IdentificationWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setName(IdentificationWizardPanel.class.getCanonicalName());
        
        final JPanel innerPanel = new JPanel(new VerticalLayout(4));

        final OrderedListLabel lblStep1 = new OrderedListLabel("1", Bundle.IdentificationWizardPanel_info_step1());
        lblStep1.setName("IdentificationWizardPanel.info.step1");
        innerPanel.add(lblStep1);

        final JLabel lblMessage = new JLabel(Bundle.IdentificationWizardPanel_messages());
        lblMessage.setName("IdentificationWizardPanel.messages");
        innerPanel.add(lblMessage);

        // messagePanel is created here and used by readSettings, so createComponent must run
        // before settings are read.
        innerPanel.add(messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST));
        messagePanel.setPreferredSize(new Dimension(200, 300));

        panel.add(innerPanel, BorderLayout.NORTH);

        panel.setMinimumSize(new Dimension(700, 440));
        panel.setMaximumSize(new Dimension(700, 440));
        panel.setPreferredSize(new Dimension(700, 440));
        return panel;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        messagePanel.clear();
        isValid = false;
        isTechrefresh = false;
        isNextGen = false;
        drive = (String) data.getProperty("SearchWizardPanel.drive");
        // The scan runs synchronously, and the action never reads the null event.
        new AutomaticAction().actionPerformed(null);
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        data.putProperty(PROPERTY_EXTENDER_FIRMWARESTRINGS, detectedFirmwares);
        data.putProperty(PROPERTY_EXTENDER_IS_TECHREFRESH, isTechrefresh);
        data.putProperty(PROPERTY_EXTENDER_IS_NEXTGEN, isNextGen);
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    private final class AutomaticAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            messagePanel.success(Bundle.IdentificationWizardPanel_auto_start());
            detectedFirmwares = new ArrayList<>();
            detectedFiles.clear();
            messagePanel.clear();

            File directory = new File(drive);
            // listFiles returns null when the path is not a readable directory, and that null goes
            // straight to Utils.getExtenderFirmware.
            File[] filesList = directory.listFiles();

            detectedFirmwares = Utils.getExtenderFirmware(filesList);

            if (detectedFirmwares != null) {
                for (Utils.FirmwareEntry firmwareEntry : detectedFirmwares) {
                    // Only entries that have a version are listed in the panel.
                    if (firmwareEntry.getVersion() != null) {
                        messagePanel.info(firmwareEntry.getName());
                    }
                }

                boolean hasControlBoot = false;
                boolean hasControlApp = false;
                boolean hasMSD = false;
                boolean hasFpga = false;
                boolean hasHid = false;
                boolean hasNoHid = false;

                // Each entry counts toward at most one flag. The boot, app and MSD name checks
                // come first and skip the rest with continue; then the type decides between EXT
                // and HID.
                for (Utils.FirmwareEntry firmwareEntry : detectedFirmwares) {
                    if (firmwareEntry.getName().contains("CONTROL-BOOT1")) {
                        hasControlBoot = true;
                        continue;
                    }

                    if (firmwareEntry.getName().contains("CONTROL-APP1")) {
                        hasControlApp = true;
                        continue;
                    }

                    if (firmwareEntry.getName().contains("MSD")) {
                        hasMSD = true;
                        continue;
                    }
                    
                    if (firmwareEntry.getType().contains("EXT")) {
                        hasFpga = true;
                        String name = firmwareEntry.getName();
                        // An EXT entry sets hasNoHid only if its name starts with one of the
                        // listed single-letter or UXT prefixes and also with one of the six
                        // UpdType display names.
                        if (name.startsWith("E") || name.startsWith("F") || name.startsWith("J")
                                || name.startsWith("UXT") || name.startsWith("N")) {
                            if (name.startsWith(UpdType.EXT_EXT_HVCON.getDisplayName()) 
                                    || name.startsWith(UpdType.EXT_EXT_HVCPU.getDisplayName())
                                    || name.startsWith(UpdType.EXT_EXT_SCON.getDisplayName())
                                    || name.startsWith(UpdType.EXT_EXT_SCPU.getDisplayName())
                                    || name.startsWith(UpdType.EXT_FCT_SCON.getDisplayName())
                                    || name.startsWith(UpdType.EXT_FCT_SCPU.getDisplayName())) {
                                hasNoHid = true;
                            }
                        }
                    } else if (firmwareEntry.getType().contains("HID")) {
                        hasHid = true;
                    }
                }
                
                // Complete means an EXT entry, either boot plus app or any MSD entry, and either
                // an HID entry or a no-HID EXT entry; boot is not needed beside MSD. For example,
                // MSD plus an EXT entry named with EXT_EXT_SCON's prefix gives success. Boot and
                // app with an EXT entry but no HID entry or listed name give the warning.
                if (hasFpga && (((hasControlApp && hasControlBoot) || (hasControlBoot && hasMSD) || hasMSD) && (hasHid || hasNoHid))) {
                    messagePanel.success(Bundle.IdentificationWizardPanel_auto_ext_success());
                } else {
                    messagePanel.warning(Bundle.IdentificationWizardPanel_auto_ext_incomplete());
                }
                // Boot plus app wins over boot plus MSD. These flags are only ever set to true,
                // and readSettings resets them before each scan.
                if (hasControlApp && hasControlBoot){
                    isNextGen = true;
                } else if (hasControlBoot && hasMSD){
                    isTechrefresh = true;
                }
                // The step becomes valid whenever a list came back, even after the incomplete
                // warning; only a null list leaves it invalid.
                isValid = true;
                // Notifies change listeners so the wizard re-reads isValid.
                fireChangeEvent();
            } else {
                // On failure the flags keep the false values that readSettings set.
                messagePanel.error(Bundle.IdentificationWizardPanel_auto_ext_failed());
            }
        }

    }
}
