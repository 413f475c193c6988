package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareAnalyzer;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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

/**
 * Static helpers that build the directory field and chooser button for firmware update panels. The
 * class cannot be instantiated.
 */
public final class ButtonPanelUtils {
    
    private static final Logger LOG = Logger.getLogger(ButtonPanelUtils.class.getName());

    private ButtonPanelUtils() {
    }
    
    public static JPanel createDirectoryBottomPanel(LookupModifiable lm, final TeraExtension extension) {
        return createDirectoryBottomPanel(lm, extension, true, 400);
    }
    
    public static JPanel createDirectoryBottomPanel(LookupModifiable lm, final TeraExtension extension, boolean updAllowed) {
        return createDirectoryBottomPanel(lm, extension, updAllowed, 400);
    }
    
    /**
     * Returns null when the model's firmware data is not ReadWriteableFirmwareData, so callers
     * must cope with getting no panel.
     */
    public static JPanel createDirectoryBottomPanel(LookupModifiable lm, final TeraExtension extension, boolean updAllowed, int textfieldwidth) {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        FirmwareData firmwareData = model.getFirmwareData();
        
        if (firmwareData instanceof ReadWriteableFirmwareData) {
            return createDirectoryBottomPanel(((ReadWriteableFirmwareData)firmwareData).getFirmwareAnalyzer(), extension, updAllowed, textfieldwidth);
        }
        else {
            return null;
        }
    }

    /**
     * Builds a read-only field showing the current update path for the extension, plus a button to
     * choose a new one. The field is refreshed by the analyzer's directory property events.
     */
    public static JPanel createDirectoryBottomPanel(final FirmwareAnalyzer firmwareAnalyzer, final TeraExtension extension, boolean updAllowed, final int textfieldwidth) {
        final JPanel panelDirectory = new JPanel(new BorderLayout());
        panelDirectory.setOpaque(false);
        final JTextField textFieldDirectory = new JFormattedTextField() {
            @Override
            public void updateUI() {
                super.updateUI();
                // Clearing the preferred size first lets the new look and feel measure the field
                // again. The width is then raised to at least textfieldwidth, so a natural 250
                // with textfieldwidth 400 gives 400.
                setPreferredSize(null);
                setPreferredSize(new Dimension(Math.max(getPreferredSize().width, textfieldwidth), getPreferredSize().height));
            }
        };        
        textFieldDirectory.setEditable(false);
        textFieldDirectory.setEnabled(false);
        textFieldDirectory.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE); // NOI18N
        
        // If the path cannot be resolved, the field stays empty and the exception is only logged.
        try {
            textFieldDirectory.setText(getValidPath(firmwareAnalyzer.getUpdatePath(extension), extension));
        } catch (IOException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        
        // Re-applies the analyzer's current path on the request processor thread, passing false
        // where the chooser passes true.
        TeraRequestProcessor.getDefault().post(() -> {
            firmwareAnalyzer.setUpdatePath(firmwareAnalyzer.getUpdatePath(extension),extension,false);
        });
        
        // Applies the minimum width now. updateUI repeats it when the look and feel changes.
        textFieldDirectory.setPreferredSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, textfieldwidth), textFieldDirectory.getPreferredSize().height));
        
        // The update directory property is watched only when updAllowed is true. Extensions not
        // listed below add no property of their own.
        List<String> properties = new ArrayList<>();
        if(updAllowed)
            properties.add("FirmwareAnalyzer.DirectoryUpd"); 
        
        if(extension == TeraExtension.TFW) {
            properties.add("FirmwareAnalyzer.DirectoryTfw"); 
        }
        else if(extension == TeraExtension.EFW) {
            properties.add("FirmwareAnalyzer.DirectoryEfw"); 
        }
        else if(extension == TeraExtension.FFW) {
            properties.add("FirmwareAnalyzer.DirectoryFfw"); 
        }
        else if(extension == TeraExtension.HFW) {
            properties.add("FirmwareAnalyzer.DirectoryHfw"); 
        }
        else if(extension == TeraExtension.BIN){
            properties.add("FirmwareAnalyzer.DirectoryBin"); 
        }
       
        // Each event rereads the path from the analyzer rather than taking the event value.
        firmwareAnalyzer.addPropertyChangeListener(properties, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                try {
                    textFieldDirectory.setText(getValidPath(firmwareAnalyzer.getUpdatePath(extension), extension));
                } catch (IOException ex) {
                    LOG.log(Level.WARNING, null, ex);
                } 
            }
        });
        
        panelDirectory.add(textFieldDirectory, BorderLayout.CENTER);
        panelDirectory.add(createButtonSelectDir(firmwareAnalyzer, extension, updAllowed), BorderLayout.EAST);
        
        return panelDirectory;
    }
    
    /**
     * A path that is neither a directory nor ends with the extension shows its parent, taken as
     * given and not canonical, which is null when there is no parent. Directories and matching
     * files show their canonical path.
     */
    private static String getValidPath(File directory, final TeraExtension extension) throws IOException {
        String path;
        if (!directory.isDirectory() && !directory.getCanonicalPath().endsWith(extension.getExtension())) {
            path = directory.getParent();
        } else {
            path = directory.getCanonicalPath();
        }
        return path;
    }
    
    private static JButton createButtonSelectDir(final FirmwareAnalyzer firmwareAnalyzer, final TeraExtension extension, final boolean updAllowed) {
        final JButton updateButton = new JButton(Bundle.UpdateFirmwareInnerPanel_labelSelectDirectory_text());
        updateButton.addActionListener(new ActionListener() {

            private boolean isOpen = false;

            @Override
            public void actionPerformed(ActionEvent e) {
                TeraRequestProcessor.getDefault().post(() -> {
                    if (!isOpen) {
                        final JFileChooser fc = new JFileChooser();
                        fc.addPropertyChangeListener(new PropertyChangeListener() {
                            @Override
                            public void propertyChange(PropertyChangeEvent evt) {

                                // Keeps the dialog title equal to the directory being browsed as
                                // the user navigates.
                                if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(evt.getPropertyName()) || JFileChooser.DIALOG_TYPE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
                                    fc.setDialogTitle(fc.getCurrentDirectory().toString());
                                }
                            }
                        });
                        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                        fc.setAcceptAllFileFilterUsed(false);
                        fc.setFileFilter(new UpdateFileFilter(extension, updAllowed));
                        fc.setMultiSelectionEnabled(false);
                        fc.setLocale(Locale.getDefault());
                        fc.setCurrentDirectory(firmwareAnalyzer.getUpdatePath(extension));
                        // guards against opening a second chooser while one is shown
                        isOpen = true;
                        int state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.ButtonPanelUtils_labelChangeDirectory_text());
                        if (JFileChooser.APPROVE_OPTION == state) {
                            // set directory
                            if (!fc.getSelectedFile().isDirectory() && !fc.getSelectedFile().getName().toLowerCase().endsWith(extension.getExtension())) {
                                firmwareAnalyzer.setUpdatePath(fc.getCurrentDirectory(), extension, true);
                            } else {
                                firmwareAnalyzer.setUpdatePath(fc.getSelectedFile(), extension, true);
                            }
                        }
                        isOpen = false;
                    }
                });
            }
        });

        return updateButton;
    }

    /**
     * Chooser filter accepting directories and readable files ending with the extension. When
     * updAllowed is true, it also accepts files ending with a dot plus the UPD extension.
     */
    public static class UpdateFileFilter extends FileFilter {

        private final TeraExtension extension;
        private final boolean updAllowed;

        public UpdateFileFilter(TeraExtension extension, boolean updAllowed) {
            this.extension = extension;
            this.updAllowed = updAllowed;
        }

        @Override
        public boolean accept(File f) {

            if (f.isDirectory()) {
                // directories are allowed
                return true;
            } else if (f.isFile() && f.canRead()) {
                // check extension
                String fileName = f.getName().toLowerCase();
                if (updAllowed) {
                    return fileName.endsWith(extension.getExtension()) || fileName.endsWith("." + TeraExtension.UPD.getExtension());
                } else {
                    return fileName.endsWith(extension.getExtension());
                }
            }
            // ignore system files etc
            return false;
        }

        @Override
        public String getDescription() {
            // Lists the extension's description, followed by the UPD description when allowed,
            // giving "A, B".
            final StringBuilder sb = new StringBuilder(extension.getDescription());
            if (updAllowed) {
                sb.append(", ");
                sb.append(TeraExtension.UPD.getDescription());
            }
            return sb.toString();
        }
    }   
    
}
