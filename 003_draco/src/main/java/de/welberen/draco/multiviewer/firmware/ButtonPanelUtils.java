/*
 * Builds the bottom strip of a firmware update view: a read-only field showing the current update
 * directory or firmware file, and a button that opens a file chooser to change it. The panel finds
 * a FirmwareAnalyzer through the lookup, falling back to the switch data model's firmware data;
 * without one it logs an error and adds nothing. The analyzer is the shared state: the chooser
 * writes the new path into it, and a property listener on the analyzer rewrites the text field.
 * Both the chooser and the initial path write are posted to the multiviewer request processor.
 * UpdateFileFilter limits the chooser to directories and readable files with the expected
 * extension.
 */
package de.welberen.draco.multiviewer.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.switchmodel.FirmwareAnalyzer;
import de.welberen.draco.multiviewer.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerExtension;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.ReadWriteableFirmwareData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.openide.util.NbBundle;

public final class ButtonPanelUtils {

    private static final Logger LOG = Logger.getLogger(ButtonPanelUtils.class.getName());
    
    private ButtonPanelUtils() {
        // prevent instantiation
    }
    
    /**
     * Defaults to updates allowed and a minimum text field width of 400 pixels.
     */
    public static JPanel createDirectoryBottomPanel(final LookupModifiable lm, final MultiviewerExtension extension) {
        return createDirectoryBottomPanel(lm, extension, true, 400);
    }

    /**
     * Keeps the 400 pixel minimum text field width.
     */
    public static JPanel createDirectoryBottomPanel(final LookupModifiable lm, final MultiviewerExtension extension, final boolean updAllowed) {
        return createDirectoryBottomPanel(lm, extension, updAllowed, 400);
    }

    /**
     * textfieldwidth is a lower bound only; a wider preferred width from the look and feel is
     * kept.
     */
    public static JPanel createDirectoryBottomPanel(final LookupModifiable lm, final MultiviewerExtension extension, final boolean updAllowed, final int textfieldwidth) {
        return new DirectoryBottomPanel(lm, extension, updAllowed, textfieldwidth);
    }
    
    @NbBundle.Messages({"UpdateFirmwareInnerPanel.labelSelectDirectory.text=Change directory",
                        "ButtonPanelUtils.labelChangeDirectory.text=Select Directory"
                        
    })
    private static final class DirectoryBottomPanel extends JPanel {
        
        // Kept as fields because the chooser reads them later, each time the button is clicked.
        private LookupModifiable lm;
        private MultiviewerExtension extension;
        private boolean updAllowed;
        
        DirectoryBottomPanel(final LookupModifiable lm, final MultiviewerExtension extension, final boolean updAllowed, final int textfieldwidth) {
            super(new BorderLayout());
            this.lm = lm;
            this.extension = extension;
            this.updAllowed = updAllowed;
            setOpaque(false);
            
            // Without an analyzer the panel stays empty, so neither the field nor the button
            // exists.
            final FirmwareAnalyzer firmwareAnalyzer = getFirmwareAnalyzer();
                    if (firmwareAnalyzer != null) {
                        final JTextField textFieldDirectory = new JFormattedTextField() {
                            @Override
                            public void updateUI() {
                                super.updateUI();
                                setPreferredSize(null);
                                setPreferredSize(new Dimension(Math.max(getPreferredSize().width, textfieldwidth), getPreferredSize().height));
                            }
                        };
                        textFieldDirectory.setEditable(false);
                        textFieldDirectory.setEnabled(false);
                        textFieldDirectory.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
                        
                        try {
                            // An IOException from canonicalizing the path leaves the field blank
                            // and is only logged.
                            textFieldDirectory.setText(getValidPath(firmwareAnalyzer.getUpdatePath(extension), extension));
                        } catch (IOException ex) {
                            LOG.log(Level.WARNING, null, ex);
                        }
                        
                        // Writes the analyzer's current path back to it on the request processor,
                        // passing false where the chooser passes true.
                        MultiviewerRequestProcessor.getDefault(lm).post(() -> {
                            firmwareAnalyzer.setUpdatePath(firmwareAnalyzer.getUpdatePath(extension), extension, false);
                        });
                        
                        // Applies the same minimum-width rule to the field now that its text is
                        // set.
                        textFieldDirectory.setPreferredSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, textfieldwidth), textFieldDirectory.getPreferredSize().height));
                        
                        // The UPD directory property is watched only when updates are allowed, and
                        // the MFW directory property only for the MFW extension; any other
                        // extension with updAllowed false gives an empty list.
                        final List<String> properties = new ArrayList<>();
                        if (updAllowed) {
                            properties.add("FirmwareAnalyzer.DirectoryUpd");
                        }
                        if (extension == MultiviewerExtension.MFW) {
                            properties.add("FirmwareAnalyzer.DirectoryMfw");
                        }
                        // Whichever property fires, the listener re-reads the path for this
                        // panel's own extension.
                        firmwareAnalyzer.addPropertyChangeListener(properties, (PropertyChangeEvent pce) -> {
                            try {
                                textFieldDirectory.setText(getValidPath(firmwareAnalyzer.getUpdatePath(extension), extension));
                            } catch (IOException ex1) {
                                LOG.log(Level.WARNING, null, ex1);
                            }
                        });
                        
                        add(textFieldDirectory, BorderLayout.CENTER);
                        add(createButtonSelectDir(), BorderLayout.EAST);
                    } else {
                        LOG.log(Level.SEVERE, "firmwareAnalyzer == null");
                    }
        }
        
        // Called at construction and again each time the chooser opens; returns null when the
        // model is missing or its firmware data is not ReadWriteableFirmwareData.
        private FirmwareAnalyzer getFirmwareAnalyzer() {
            // Fall back to the data model's firmware analyzer if the lookup has none.
            FirmwareAnalyzer firmwareAnalyzer;
            firmwareAnalyzer = lm.getLookup().lookup(FirmwareAnalyzer.class);
            if (firmwareAnalyzer == null) {
                final MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
                if (model!= null) {
                    final FirmwareData firmwareData = model.getFirmwareData();
                    if (firmwareData instanceof ReadWriteableFirmwareData) {
                        firmwareAnalyzer = ((ReadWriteableFirmwareData)firmwareData).getFirmwareAnalyzer();                        
                    }
                }
            }
            return firmwareAnalyzer;
        }
        
        /**
         * Returns the directory itself, a file with the given extension, or else the parent directory.
         */
        private static String getValidPath(final File file, final MultiviewerExtension extension) throws IOException {
            final String path;
            // The extension check here is case-sensitive. Example: a directory /fw/dir yields its
            // canonical path, while /fw/dir/notes.txt yields /fw/dir, which is not canonicalized
            // and is null for a file with no parent.
            if (file.isDirectory() || file.getCanonicalPath().endsWith(extension.getExtension())) {
                path = file.getCanonicalPath();
            } else {
                path = file.getParent();
            }
            return path;
        }
        
        private JButton createButtonSelectDir() {
            // The button shows the "Change directory" text; the chooser's approve button later
            // uses "Select Directory".
            final JButton updateButton = new JButton(Bundle.UpdateFirmwareInnerPanel_labelSelectDirectory_text());
            updateButton.addActionListener((ActionEvent e) -> {
                openFileChooser();
            });
            return updateButton;
        }
        
        // Set only while showDialog blocks inside the posted runnable; a runnable that finds it
        // true does nothing.
        private boolean isOpen = false;
        private void openFileChooser() {
            final Runnable runnable = () -> {
                if (!isOpen) {
                    final JFileChooser fc = new JFileChooser();
                    // Keeps the dialog title equal to the directory being shown, updated as the
                    // user navigates.
                    fc.addPropertyChangeListener((PropertyChangeEvent evt) -> {
                        final String propertyName = evt.getPropertyName();
                        if ("directoryChanged".equals(propertyName) || "DialogTypeChangedProperty".equals(propertyName)) {
                            fc.setDialogTitle(fc.getCurrentDirectory().toString());
                        }
                    });
                    fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                    // Removing the accept-all filter leaves UpdateFileFilter as the only choice.
                    fc.setAcceptAllFileFilterUsed(false);
                    fc.setFileFilter(new UpdateFileFilter(extension, updAllowed));
                    fc.setMultiSelectionEnabled(false);
                    fc.setLocale(Locale.getDefault());

                    final FirmwareAnalyzer firmwareAnalyzer = getFirmwareAnalyzer();
                            if (firmwareAnalyzer != null) {
                                // The chooser opens in the analyzer's current path for this
                                // extension.
                                fc.setCurrentDirectory(firmwareAnalyzer.getUpdatePath(extension));
                                fc.setPreferredSize(new Dimension(FileChooserUtils.PREFERRED_SIZE));
                                isOpen = true;
                                final int state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.ButtonPanelUtils_labelChangeDirectory_text());
                                // 0 is JFileChooser.APPROVE_OPTION; cancelling leaves the stored
                                // path unchanged.
                                if (0 == state) {
                                    // A chosen plain file whose lowercased name lacks the
                                    // extension is replaced by the directory being shown;
                                    // directories and matching files are stored as chosen.
                                    // Example: with the MFW extension, a file accepted only
                                    // through the UPD suffix stores its directory.
                                    if (!fc.getSelectedFile().isDirectory() && !fc.getSelectedFile().getName().toLowerCase().endsWith(extension.getExtension())) {
                                        firmwareAnalyzer.setUpdatePath(fc.getCurrentDirectory(), extension, true);
                                    } else {
                                        firmwareAnalyzer.setUpdatePath(fc.getSelectedFile(), extension, true);
                                    }
                                }
                                isOpen = false;
                            } else {
                                LOG.log(Level.SEVERE, "firmwareAnalyzer == null");
                            }
                }
            };
			
            // The chooser is created and shown inside the posted runnable, not in the click
            // handler.
            MultiviewerRequestProcessor.getDefault(lm).post(runnable);
        }    
    }
    
    /**
     * Used by the directory chooser; accepts directories and readable files whose lowercased name
     * ends with the extension, plus the UPD suffix when updAllowed is set.
     */
    public static class UpdateFileFilter extends FileFilter {
        
        private final MultiviewerExtension extension;
        private final boolean updAllowed;
        
        public UpdateFileFilter(final MultiviewerExtension extension, final boolean updAllowed) {
            this.extension = extension;
            this.updAllowed = updAllowed;
        }

        @Override
        public boolean accept(final File file) {
            // Directories always pass, so the user can navigate and also pick a directory as the
            // update path.
            if (file.isDirectory()) {
                return true;
            }
            // Anything that is not a readable regular file is rejected.
            if (file.isFile() && file.canRead()) {
                final String fileName = file.getName().toLowerCase();
                if (updAllowed) {
                    // The UPD check prefixes a dot while the main extension check does not.
                    return fileName.endsWith(extension.getExtension()) || fileName.endsWith("." + MultiviewerExtension.UPD.getExtension());
                } else {
                    return fileName.endsWith(extension.getExtension());
                }
            }
            return false;
        }

        @Override
        public String getDescription() {
            // Example: with updAllowed true the text is the extension's description, then ", ",
            // then the UPD description.
            final StringBuilder sb = new StringBuilder(extension.getDescription());
            if (updAllowed) {
                sb.append(", ");
                sb.append(MultiviewerExtension.UPD.getDescription());
            }
            return sb.toString();
        }
    }
    
}
