/*
 * Imports a product layout file, either a JSON file or the first JSON entry inside a ZIP, into the
 * current Tera configuration as extenders plus consoles or CPUs. performImport opens a
 * document-modal wizard whose single file-chooser panel hands the chosen file to importFile from
 * instantiate. parseJSON walks products.extender[].subProducts.slot[] and sends each mainboard or
 * usb20Module slot to createExtenderAndDevice. That method derives a numeric unit type, asks
 * createExtender (validated by isValidExtenderId) for an extender and then lets createDevice take
 * a free console or CPU and link it. Limit and ID problems are reported to the user in warning
 * dialogs, while parse and I/O errors are only logged.
 */
package de.welberen.draco.tera.configurationtool.cookies.support;

import de.welberen.draco.common.file.extension.JsonExtension;
import de.welberen.draco.common.file.extension.ZipExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.ui.wizard.CustomWizardDescriptor;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.ui.wizard.panel.FileChooserWizardPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.configurationtool.actions.DsdImportAction;
import de.welberen.draco.tera.configurationtool.actions.utils.DsdImportFeature;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;

public class DsdImportPlugin implements DsdImportFeature {

    private static final System.Logger LOG = System.getLogger(DsdImportPlugin.class.getName());

    /**
     * The JSON keys below form the path products -> extender (array of chassis) -> subProducts ->
     * slot (array), where each slot carries extenderId, customName and a productData object
     * holding productSlotType and deviceType.
     */
    private static final String PRODUCTS = "products";
    private static final String EXTENDER = "extender";
    private static final String SUBPRODUCTS = "subProducts";
    private static final String SLOT = "slot";
    private static final String EXTENDERID = "extenderId";
    private static final String CUSTOMNAME = "customName";
    private static final String PRODUCTDATA = "productData";
    private static final String PRODUCTSLOTTYPE = "productSlotType";
    /**
     * Slots whose productSlotType is neither of these two values are ignored during parsing.
     */
    private static final String PRODUCTSLOTTYPE_MAINBOARD = "mainboard";
    private static final String PRODUCTSLOTTYPE_USB20MODULE = "usb20Module";
    private static final String DEVICETYPE = "deviceType";
    /**
     * deviceType "L" selects the CPU branch and "R" the console branch in createExtenderAndDevice;
     * any other value creates nothing.
     */
    private static final String DEVICETYPE_CPUUNIT = "L";
    private static final String DEVICETYPE_CONUNIT = "R";

    /**
     * Every method fetches the TeraConfigDataModel from this lookup at call time, so it always
     * works on whatever model the lookup currently holds.
     */
    private final LookupModifiable lm;

    public DsdImportPlugin(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public boolean canImport() {
        // Import is offered only when a model exists, the model is not a SwitchDataModel, and its
        // metadata does not mark it as an SNMP version.
        TeraConfigDataModel cdm = lm.getLookup().lookup(TeraConfigDataModel.class);
        return cdm != null && !(cdm instanceof SwitchDataModel) && !cdm.getConfigMetaData().isSnmpVersion();
    }

    @Override
    public void performImport() {
        //create and open wizard
        WizardDescriptor wd = new CustomWizardDescriptor(new DsdImportWizardIterator());
        wd.setTitle(NbBundle.getMessage(DsdImportAction.class, "action.dsdimport"));

        final Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);

        // Document modality blocks input to the other windows of the same top-level window
        // hierarchy while the wizard is open.
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        dialog.setVisible(true);
        dialog.toFront();
    }

    private void importFile(final File file) {
        // The name is lowercased before the suffix test, so the ZIP branch is tried first and JSON
        // second; anything else only logs a warning.
        if (file.getName().toLowerCase().endsWith(ZipExtension.ZIP.getExtension())) {
            try {
                ZipFile zipFile = new ZipFile(file);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();

                // only the first json entry is imported
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Non-JSON entries are skipped and the loop breaks after the first JSON entry,
                    // so later JSON entries are never read and a ZIP without any JSON entry
                    // imports nothing.
                    if (!entry.getName().toLowerCase().endsWith(JsonExtension.JSON.getExtension())) {
                        continue;
                    }

                    InputStream zis = zipFile.getInputStream(entry);
                    parseJSON(zis);

                    // A failure while closing the entry stream is logged and does not stop the
                    // import result already applied by parseJSON.
                    if (null != zis) {
                        try {
                            zis.close();
                        } catch (Exception ioe) {
                            LOG.log(System.Logger.Level.ERROR, ioe.getMessage());
                        }
                    }
                    break;
                }
            } catch (IOException ex) {
                // Errors while opening or reading the archive are only logged, so the user sees no
                // dialog for them.
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        } else if (file.getName().toLowerCase().endsWith(JsonExtension.JSON.getExtension())) {
            try {
                parseJSON(new FileInputStream(file));
            } catch (FileNotFoundException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        } else {
            LOG.log(System.Logger.Level.WARNING, "Unsupported file {0}", file.getName());
        }
    }

    /**
     * The whole stream is parsed in one go, and then each missing level of the structure simply
     * skips that branch. Only ParseException and IOException are caught here, so a value of an
     * unexpected JSON type fails with a ClassCastException that propagates to the caller.
     */
    private void parseJSON(final InputStream is) {
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        JSONParser parser = new JSONParser();

        try {
            // InputStreamReader without a charset argument decodes with the platform default
            // charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            Object obj = parser.parse(reader);
            JSONObject jsonObject = (JSONObject) obj;

            JSONObject joProducts = (JSONObject) jsonObject.get(PRODUCTS);
            if (joProducts != null) {
                JSONArray jaCassiss = (JSONArray) joProducts.get(EXTENDER);
                if (jaCassiss != null) {
                    for (Object chassis : jaCassiss) {
                        JSONObject joSubProducts = (JSONObject) ((JSONObject) chassis).get(SUBPRODUCTS);
                        if (joSubProducts != null && joSubProducts.get(SLOT) != null) {
                            JSONArray jaSlots = (JSONArray) joSubProducts.get(SLOT);
                            for (Object slot : jaSlots) {
                                JSONObject joSlot = (JSONObject) slot;

                                // String.valueOf turns an absent key or a JSON null into the text
                                // "null", so that text and the empty string are both normalised to
                                // null. A numeric id such as 17 becomes "17".
                                String extenderId = String.valueOf(joSlot.get(EXTENDERID));
                                if (extenderId != null && (extenderId.equals("null") || extenderId.isEmpty())) {
                                    extenderId = null;
                                }
                                String deviceName = String.valueOf(joSlot.get(CUSTOMNAME));
                                if (deviceName != null && (deviceName.equals("null") || deviceName.isEmpty())) {
                                    deviceName = null;
                                }

                                // A slot without productData, or with another slot type, produces
                                // no extender and no device.
                                JSONObject joProductData = (JSONObject) joSlot.get(PRODUCTDATA);
                                if (joProductData != null) {
                                    String productSlotType = String.valueOf(joProductData.get(PRODUCTSLOTTYPE));
                                    if (PRODUCTSLOTTYPE_MAINBOARD.equals(productSlotType) || PRODUCTSLOTTYPE_USB20MODULE.equals(productSlotType)) {
                                        String deviceType = String.valueOf(joProductData.get(DEVICETYPE));
                                        createExtenderAndDevice(model, deviceType, productSlotType, extenderId, deviceName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (ParseException | IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    /**
     * Maps deviceType and slot type to a unit type. "L" gives 1 for mainboard and 2097152
     * otherwise, which after parsing means usb20Module. "R" gives 65536 for mainboard and 32
     * otherwise. An unknown deviceType leaves the type at 0 and nothing is created.
     */
    private void createExtenderAndDevice(final TeraConfigDataModel model, final String deviceType, final String productSlotType, final String extenderId, final String deviceName) {
        int type = 0;
        if (DEVICETYPE_CPUUNIT.equals(deviceType)) {
            type = PRODUCTSLOTTYPE_MAINBOARD.equals(productSlotType) ? 1 : 2097152;
        } else if (DEVICETYPE_CONUNIT.equals(deviceType)) {
            type = PRODUCTSLOTTYPE_MAINBOARD.equals(productSlotType) ? 65536 : 32;
        } else {
            LOG.log(System.Logger.Level.WARNING, "Unknown type {0}", deviceType);
        }

        if (type != 0) {
            String newExtenderId = extenderId;
            // Only the usb20Module types (2097152 and 32) get an automatic extender ID when the
            // slot has none; mainboard slots without an ID stay without an extender.
            if ((type == 2097152 || type == 32) && (newExtenderId == null)) {
                newExtenderId = Integer.toString(model.getConfigDataManager().getAutoIDExtender());
            }

            ExtenderData extenderData = null;
            if (newExtenderId != null) {
                extenderData = createExtender(newExtenderId, deviceName, type);
            }

            // if no name and no extender -> skip creating new device
            if (deviceName != null || extenderData != null) {
                createDevice(deviceName, extenderData, type);
            }
        }
    }

    /**
     * Returns null when isValidExtenderId rejects the ID or when no free extender is left. In
     * either case the caller may still create an unlinked device if a name was given.
     */
    private ExtenderData createExtender(final String extenderId, final String deviceName, final int type) {
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        ExtenderData extenderData = null;
        if (isValidExtenderId(model, extenderId, deviceName, type)) {
            extenderData = model.getConfigDataManager().getFreeExtender();
            if (extenderData == null) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.DsdImportPlugin_extender_limit_reached_message(), Bundle.DsdImportPlugin_extender_limit_reached_title(), JOptionPane.WARNING_MESSAGE);
                return null;
            }

            // Changes are made while the object's threshold is THRESHOLD_UI_LOCAL_CHANGES. The
            // previous threshold is then restored, and commit is called with
            // THRESHOLD_UI_LOCAL_CHANGES.
            final Threshold oldThreshold = extenderData.getThreshold();
            extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
            // Only type 65536 extenders get their general and extender OSD data reset to defaults.
            if (type == 65536) {
                extenderData.getGeneralOsdData().initDefaults();
                extenderData.getExtenderOsdData().initDefaults();
            }
            // The parse cannot fail here, because isValidExtenderId has already parsed the same
            // string successfully.
            extenderData.setId(Integer.valueOf(extenderId));
            if (deviceName == null) {
                // An unnamed extender is named from its ID padded to five digits, so ID 42 becomes
                // "CON_00042". Names longer than 16 characters keep their first 16 characters.
                extenderData.setName(String.format("CON_%05d", extenderData.getId()));
            } else if (deviceName.length() > 16) {
                extenderData.setName(deviceName.substring(0, 16));
            } else {
                extenderData.setName(deviceName);
            }

            extenderData.setType(type);
            // The usb20Module types 32 and 2097152 are flagged as transparent fixed-port
            // extenders.
            if (type == 32 || type == 2097152) {
                extenderData.setStatusTransparentFixPort(true);
            }
            extenderData.setStatusActive(true);

            extenderData.setStatusNewData(false);

            extenderData.setThreshold(oldThreshold);
            extenderData.commit(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
        }
        return extenderData;
    }

    /**
     * Types 65536 and 32 take a free console, types 1 and 2097152 take a free CPU, and any other
     * type does nothing. The new unit gets an automatic ID and one port.
     */
    private void createDevice(final String deviceName, final ExtenderData extenderData, final int type) {
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        if (type == 65536 || type == 32) {
            final ConsoleData consoleData = model.getConfigDataManager().getFreeConsole();
            // check max units
            if (consoleData == null) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.DsdImportPlugin_con_limit_reached_message(), Bundle.DsdImportPlugin_con_limit_reached_title(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            final Threshold oldThreshold = consoleData.getThreshold();
            consoleData.setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);

            consoleData.setId(model.getConfigDataManager().getAutoIDRealCon());
            consoleData.setPorts(1);
            if (deviceName == null) {
                // Same naming rule as for extenders, so console ID 7 with no name becomes
                // "CON_00007".
                consoleData.setName(String.format("CON_%05d", consoleData.getId()));
            } else if (deviceName.length() > 16) {
                consoleData.setName(deviceName.substring(0, 16));
            } else {
                consoleData.setName(deviceName);
            }
            // modify reference and defaults of the unit/extender
            if (extenderData != null) {
                if (type == 65536) {
                    consoleData.setExtenderData(0, extenderData);
                } else {
                    consoleData.setExtenderData(7, extenderData);
                }
                extenderData.setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                extenderData.setConsoleData(consoleData);
                extenderData.setThreshold(oldThreshold);
                extenderData.commit(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
            }
            consoleData.setStatusActive(true);

            consoleData.setThreshold(oldThreshold);
            consoleData.commit(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
        } else if (type == 1 || type == 2097152) {
            final CpuData cpuData = model.getConfigDataManager().getFreeCpu();
            // check limit
            if (cpuData == null) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.DsdImportPlugin_cpu_limit_reached_message(), Bundle.DsdImportPlugin_cpu_limit_reached_title(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            final Threshold oldThreshold = cpuData.getThreshold();
            cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

            cpuData.setId(model.getConfigDataManager().getAutoIDRealCpu());

            cpuData.setPorts(1);
            if (deviceName == null) {
                // An unnamed CPU is called "CPU_" plus its ID padded to five digits, for example
                // "CPU_00003".
                cpuData.setName(String.format("CPU_%05d", cpuData.getId()));
            } else if (deviceName.length() > 16) {
                cpuData.setName(deviceName.substring(0, 16));
            } else {
                cpuData.setName(deviceName);
            }
            // modify reference and defaults of the unit/extender
            if (extenderData != null) {
                // As on the console side, type 1 links the extender at index 0 and type 2097152 at
                // index 7, and the extender receives the CPU back reference.
                if (type == 1) {
                    cpuData.setExtenderData(0, extenderData);
                } else {
                    cpuData.setExtenderData(7, extenderData);
                }
                extenderData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                extenderData.setCpuData(cpuData);
                extenderData.setThreshold(oldThreshold);
                extenderData.commit(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
            }
            cpuData.setStatusActive(true);

            cpuData.setThreshold(oldThreshold);
            cpuData.commit(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }

    /**
     * The ID is rejected, each time with a warning dialog, when it is not an integer, when it is
     * above 99999999, or when an extender with that ID already exists. For example, "123456789"
     * fails the range check and "abc" fails parsing.
     */
    private boolean isValidExtenderId(final TeraConfigDataModel model, final String extenderIdString, final String deviceName, final int type) {
        boolean isValid = true;
        // The device name is wrapped in parentheses for the messages, for example "(Desk1)", or
        // "()" when there is no name.
        final String formattedDeviceName = String.format("(%s)", deviceName != null ? deviceName : "");
        int extenderId = 0;

        // check valid range
        try {
            extenderId = Integer.valueOf(extenderIdString);
        } catch (NumberFormatException ex) {
            OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.DsdImportPlugin_extenderid_invalid_message(extenderIdString, formattedDeviceName), Bundle.DsdImportPlugin_extenderid_invalid_title(), JOptionPane.WARNING_MESSAGE);
            isValid = false;
        }

        if (isValid && extenderId > 99999999) {
            OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.DsdImportPlugin_extenderid_invalid_message(extenderIdString, formattedDeviceName), Bundle.DsdImportPlugin_extenderid_invalid_title(), JOptionPane.WARNING_MESSAGE);
            isValid = false;
        }
        if (isValid) {
            // This check only warns and leaves isValid unchanged.
            if ((type == 48
                    || type == 3145728)
                    && extenderId < 90000000) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.DsdImportPlugin_extenderid_fixedport_range_message(extenderIdString, Integer.valueOf(90000000)), Bundle.DsdImportPlugin_extenderid_fixedport_range_title(), JOptionPane.WARNING_MESSAGE);
                // only show message, the id stays valid
            }
        }
        if (isValid) {
            // check duplicated id
            ExtenderData extenderData = model.getConfigData().getConfigDataManager().getExtenderDataById(extenderId);
            if (extenderData != null) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.DsdImportPlugin_extenderid_inuse_message(extenderIdString, formattedDeviceName), Bundle.DsdImportPlugin_extenderid_inuse_title(), JOptionPane.WARNING_MESSAGE);
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Provides the single file-chooser panel and runs the import from instantiate once the wizard
     * finishes.
     */
    private final class DsdImportWizardIterator extends ProgressInstantiatingWizardIterator {

        private FileChooserWizardPanel fcwd;

        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            fcwd = new FileChooserWizardPanel("DsdImportWizardPanel.file",
                    JFileChooser.FILES_ONLY,
                    null,
                    true,
                    false, JFileChooser.OPEN_DIALOG);

            // The start directory comes from a system property that instantiate sets, so the
            // chooser reopens where the last import in this JVM read its file.
            String importDirectory = System.getProperty("dsdImpexpDirectory");
            if (importDirectory != null) {
                fcwd.getFileChooser().setCurrentDirectory(new File(importDirectory));
            }
            // The "all files" filter is removed, so the chooser offers only ZIP and JSON filters.
            fcwd.getFileChooser().setAcceptAllFileFilterUsed(false);
            fcwd.addFileFilter(ZipExtension.ZIP.createFileFilter());
            fcwd.addFileFilter(JsonExtension.JSON.createFileFilter());

            //override name
            fcwd.getComponent().
                    setName(Bundle.DsdImportPlugin_filechooser_name(""));
            panels.add(fcwd);
        }

        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {
            handle.start();
            // When the wizard holds no data nothing is imported, but the progress handle is still
            // finished.
            if (getData() != null) {

                File importFile = fcwd.getFileChooser().getSelectedFile();
                // Parameters.notNull throws IllegalArgumentException when no file is selected,
                // before the directory is remembered.
                Parameters.notNull("importFile", importFile);
                System.setProperty("dsdImpexpDirectory", importFile.getParentFile().getPath());
                DsdImportPlugin.this.importFile(importFile);
            }

            handle.finish();
            // Returns an empty set, so the wizard yields no created objects to its caller.
            return Collections.EMPTY_SET;
        }

    }

}
