/*
 * Builds the bottom panel of the firmware update views: a read-only text field that shows the
 * update directory, plus a button that opens a file chooser. Both sides go through a
 * FirmwareAnalyzer taken from the LookupModifiable: the field follows the analyzer's directory
 * property events, and the chooser hands the selected path back to the analyzer on the
 * TeraRequestProcessor. The first entry of the extension list acts as the primary extension and is
 * used for reading the path and for any selection without a matching extension. UpdateFileFilter
 * limits the chooser to the given extensions, plus UPD files when updates are allowed.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareAnalyzer;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public final class ButtonPanelUtils {
    
    private final static System.Logger LOG = System.getLogger(ButtonPanelUtils.class.getName());
  
    private ButtonPanelUtils() {
    }
    
    /**
     * Text field preferred width = 400.
     */
    public static JPanel createDirectoryBottomPanel(LookupModifiable lm, List<TeraExtension> extensions) {
        return createDirectoryBottomPanel(WindowManager.getInstance().getMainFrame(), lm, extensions, true, 400);
    }
    
    /**
     * Same as the shorter overload, but the caller decides whether UPD files are offered.
     */
    public static JPanel createDirectoryBottomPanel(LookupModifiable lm, List<TeraExtension> extensions, boolean updAllowed) {
        return createDirectoryBottomPanel(WindowManager.getInstance().getMainFrame(), lm, extensions, updAllowed, 400);
    }
    
    public static JPanel createDirectoryBottomPanel(LookupModifiable lm, List<TeraExtension> extensions, boolean updAllowed, int textfieldwidth) {
        return new DirectoryBottomPanel(WindowManager.getInstance().getMainFrame(), lm, extensions, updAllowed, textfieldwidth);
    }
    
    /**
     * Only this overload lets the caller choose the parent component over which the chooser dialog
     * opens.
     */
    public static JPanel createDirectoryBottomPanel(Component parent, LookupModifiable lm, List<TeraExtension> extensions, boolean updAllowed, int textfieldwidth) {
        return new DirectoryBottomPanel(parent, lm, extensions, updAllowed, textfieldwidth);
    }
    
    /**
     * Holds the constructor arguments, because the file chooser is built later, on each click,
     * from the same extensions and flags.
     */
    private static final class DirectoryBottomPanel extends JPanel {
        
        private Component component;
        
        private LookupModifiable lm;
        
        private List<TeraExtension> extensions;
        
        private boolean updAllowed;
        
        /**
         * True while a chooser dialog is showing. It is read and written only inside the
         * invokeLater task, so only the event dispatch thread touches it.
         */
        private boolean isOpen = false;

        /**
         * The extension list must not be empty, because extensions.get(0) is read both here and in
         * the chooser. If no analyzer can be found, the panel stays empty and only an error is
         * logged.
         */
        DirectoryBottomPanel(Component component, final LookupModifiable lm, final List<TeraExtension> extensions, boolean updAllowed, int textfieldwidth) {
            super(new BorderLayout());
            this.component = component;
            this.lm = lm;
            this.extensions = extensions;
            this.updAllowed = updAllowed;

            setOpaque(false);
            final FirmwareAnalyzer firmwareAnalyzer = getFirmwareAnalyzer();
            if (firmwareAnalyzer != null) {
                // Overriding updateUI keeps the minimum width after a look-and-feel change.
                // Clearing the preferred size first makes the new UI compute its natural size,
                // which is then widened to at least textfieldwidth.
                final JTextField textFieldDirectory = new JFormattedTextField() {
                    @Override
                    public void updateUI() {
                        super.updateUI();
                        setPreferredSize(null);
                        setPreferredSize(new Dimension(Math.max(getPreferredSize().width, textfieldwidth),
                                getPreferredSize().height));
                    }
                };
                textFieldDirectory.setEditable(false);
                textFieldDirectory.setEnabled(false);
                // The field is disabled and non-editable, so the user can change the path only
                // through the chooser.
                textFieldDirectory.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
                try {
                    // An IOException from canonical path resolution leaves the field empty, and is
                    // only logged as a warning.
                    textFieldDirectory.setText(getValidPath(firmwareAnalyzer.getUpdatePath(extensions.get(0)), extensions.get(0)));
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
                // Sets the current path again off the event dispatch thread, passing false as the
                // third argument where the chooser passes true.
                TeraRequestProcessor.getDefault(lm).post(() -> {
                    firmwareAnalyzer.setUpdatePath(firmwareAnalyzer.getUpdatePath(extensions.get(0)), extensions.get(0), false);
                });
                textFieldDirectory.setPreferredSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, textfieldwidth), textFieldDirectory.getPreferredSize().height));

                // Only the directory properties for the offered extensions are listened to, so a
                // change to an unrelated directory does not refresh this field.
                List<String> properties = new ArrayList<>();
                if (updAllowed) {
                    properties.add("FirmwareAnalyzer.DirectoryUpd");
                }
                if (extensions.contains(TeraExtension.TFW)) {
                    properties.add("FirmwareAnalyzer.DirectoryTfw");
                }
                if (extensions.contains(TeraExtension.EFW)) {
                    properties.add("FirmwareAnalyzer.DirectoryEfw");
                }
                if (extensions.contains(TeraExtension.FFW)) {
                    properties.add("FirmwareAnalyzer.DirectoryFfw");
                }
                if (extensions.contains(TeraExtension.HFW)) {
                    properties.add("FirmwareAnalyzer.DirectoryHfw");
                }
                if (extensions.contains(TeraExtension.TFB)) {
                    properties.add("FirmwareAnalyzer.DirectoryTfb");
                }
                if (extensions.contains(TeraExtension.BIN)) {
                    properties.add("FirmwareAnalyzer.DirectoryBin");
                }

                // Each event rereads the primary extension's path, whichever of the listed
                // properties fired.
                firmwareAnalyzer.addPropertyChangeListener(properties, pce -> {
                    try {
                        textFieldDirectory.setText(getValidPath(firmwareAnalyzer.getUpdatePath(extensions.get(0)), extensions.get(0)));
                    } catch (IOException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                });

                add(textFieldDirectory, BorderLayout.CENTER);

                add(createButtonSelectDir(), BorderLayout.EAST);
            } else {
                LOG.log(System.Logger.Level.ERROR, "firmwareAnalyzer == null");
            }
        }

        /**
         * The lookup's own analyzer comes first. Otherwise the analyzer is taken from the switch
         * model's firmware data, but only when that data is ReadWriteableFirmwareData. In every
         * other case the result is null.
         */
        private FirmwareAnalyzer getFirmwareAnalyzer() {
            FirmwareAnalyzer firmwareAnalyzer = lm.getLookup().lookup(FirmwareAnalyzer.class);
            if (firmwareAnalyzer == null) {
                TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null) {
                    FirmwareData firmwareData = model.getFirmwareData();
                    if (firmwareData instanceof ReadWriteableFirmwareData) {
                        firmwareAnalyzer = ((ReadWriteableFirmwareData)firmwareData).getFirmwareAnalyzer();
                    }
                }
            }
            return firmwareAnalyzer;
        }
        
        /**
         * A stored path that is a file without the expected suffix is shown as its parent
         * directory; anything else is shown as its canonical path. For example, "/fw/readme.txt"
         * with extension "tfw" shows "/fw", while "/fw/a.tfw" shows itself. getParent can return
         * null for a root-level path.
         */
        private String getValidPath(File directory, TeraExtension extension) throws IOException {
            String path;
            if (!directory.isDirectory() && !directory.getCanonicalPath().endsWith(extension.getExtension())) {
                path = directory.getParent();
            } else {
                path = directory.getCanonicalPath();
            }
            return path;
        }

        private JButton createButtonSelectDir() {
            final JButton updateButton = new JButton(Bundle.UpdateFirmwareInnerPanel_labelSelectDirectory_text());
            updateButton.addActionListener((ActionEvent e) -> {
                openFileChooser();
            });
            return updateButton;
        }
    
        /**
         * The dialog runs on the event dispatch thread. isOpen stops a second click from opening
         * another dialog while one is showing.
         */
        private void openFileChooser() {
            // The check and the reset of isOpen both happen inside this one event dispatch task,
            // and showDialog blocks until the dialog closes.
            SwingUtilities.invokeLater(() -> {
                if (!isOpen) {
                    JFileChooser fc = new JFileChooser();
                    fc.addPropertyChangeListener(evt -> {
                        // The dialog title follows the directory the user is browsing.
                        if ("directoryChanged".equals(evt.getPropertyName()) || "DialogTypeChangedProperty".equals(evt.getPropertyName())) { //NOI18N
                            fc.setDialogTitle(fc.getCurrentDirectory().toString());
                        }
                    });
                    fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                    // Without the accept-all filter, only UpdateFileFilter decides what is listed.
                    fc.setAcceptAllFileFilterUsed(false);
                    fc.setFileFilter(new UpdateFileFilter(extensions, updAllowed));
                    fc.setMultiSelectionEnabled(false);
                    fc.setLocale(Locale.getDefault());
                    FirmwareAnalyzer firmwareAnalyzer = getFirmwareAnalyzer();
                    if (firmwareAnalyzer != null) {
                        // The chooser opens in the analyzer's current directory for the primary
                        // extension.
                        fc.setCurrentDirectory(firmwareAnalyzer.getUpdatePath(extensions.get(0)));
                        fc.setPreferredSize(new Dimension(FileChooserUtils.PREFERRED_SIZE));
                        isOpen = true;
                        int state = fc.showDialog(component, Bundle.ButtonPanelUtils_labelChangeDirectory_text());
                        if (JFileChooser.APPROVE_OPTION == state) {
                            TeraExtension selectedExtension = null;
                            // The loop does not break, so if several extensions match the file
                            // name, the last one in the list wins.
                            for (TeraExtension extension : extensions) {
                                if (fc.getSelectedFile().getName().toLowerCase().endsWith(extension.getExtension())) {
                                    selectedExtension = extension;
                                }
                            }
                            // A file matching no extension stores the chooser's current directory
                            // under the primary extension. A directory is stored under the primary
                            // extension. A matching file is stored with its own extension.
                            // The path is stored on the request processor, because setUpdatePath
                            // analyzes the firmware files.
                            if (!fc.getSelectedFile().isDirectory() && selectedExtension == null) {
                                TeraRequestProcessor.getDefault(lm).post(() -> firmwareAnalyzer.setUpdatePath(fc.getCurrentDirectory(), extensions.get(0), true));
                            } else {
                                if (fc.getSelectedFile().isDirectory()) {
                                    selectedExtension = extensions.get(0);
                                }
                                final TeraExtension chosenExtension = selectedExtension;
                                TeraRequestProcessor.getDefault(lm).post(() -> firmwareAnalyzer.setUpdatePath(fc.getSelectedFile(), chosenExtension, true));
                            }                            
                        }
                    } else {
                        LOG.log(System.Logger.Level.ERROR, "firmwareAnalyzer == null");
                    }
                    // Reset also runs when the analyzer is null or the dialog was cancelled, so
                    // the next click can open a chooser again.
                    isOpen = false;
                }
            });
        }
        
    }
    
    /**
     * Accepts directories, so the user can navigate, plus readable files whose lowercased name
     * ends with one of the extensions.
     */
    public static class UpdateFileFilter extends FileFilter {
        
        private final List<TeraExtension> extensions;
        
        private final boolean updAllowed;
        
        public UpdateFileFilter(List<TeraExtension> extensions, boolean updAllowed) {
            this.extensions = extensions;
            this.updAllowed = updAllowed;
        }

        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            
            if (file.isFile() && file.canRead()) {
                String fileName = file.getName().toLowerCase();                

                for (TeraExtension extension : extensions) {
                    // Extensions in the list are matched as bare suffixes, while the UPD check
                    // below also requires a dot before the suffix.
                    if (fileName.endsWith(extension.getExtension())) {
                        return true;
                    }
                }
                if ((updAllowed) && (fileName.endsWith("." + TeraExtension.UPD.getExtension()))) { //NOI18N
                    return true;
                }
                return false;
            }

            return false;
        }

        @Override
        public String getDescription() {
            // Lists each extension's description joined by ", ", with the UPD description appended
            // when updates are allowed. An empty list with updAllowed gives a string that starts
            // with ", ".
            String descripion = extensions.stream().map(extension -> extension.getDescription()).collect(Collectors.joining(", "));
            if (updAllowed) {
                descripion += ", ";
                descripion += TeraExtension.UPD.getDescription();
            }
            return descripion;
        }        
    }
    
}
