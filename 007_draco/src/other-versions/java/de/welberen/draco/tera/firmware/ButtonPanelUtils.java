/*
 * Builds a right-aligned Swing panel for one firmware extension. The panel holds a read-only field
 * showing the FirmwareAnalyzer's update directory and a button that opens a file chooser to change
 * it. The field's text is the analyzer's update path run through getValidPath. A property listener
 * on the analyzer refreshes the field whenever the matching directory properties fire. The button
 * writes the chosen file or directory back to the analyzer, so the field follows the analyzer and
 * the panel keeps no copy of the path. The overloads that take a LookupModifiable find the
 * analyzer through the switch model. They return null when the model's firmware data is not
 * read-writeable.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareAnalyzer;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public final class ButtonPanelUtils {
    
    private static final Logger LOG = Logger.getLogger(ButtonPanelUtils.class.getName());
    
    private ButtonPanelUtils() {
    }
    
    public static JPanel createDirectoryBottomPanel(final LookupModifiable lm, final TeraExtension extension) {
        // Defaults to allowing .upd files and a field at least 400 pixels wide.
        return createDirectoryBottomPanel(lm, extension, true, 400);
    }
    
    public static JPanel createDirectoryBottomPanel(final LookupModifiable lm, final TeraExtension extension, final boolean updAllowed) {
        return createDirectoryBottomPanel(lm, extension, updAllowed, 400);
    }

    /**
     * Returns null rather than an empty panel when the firmware data is not a
     * ReadWriteableFirmwareData, so callers must check the result before adding it to a container.
     */
    public static JPanel createDirectoryBottomPanel(final LookupModifiable lm, final TeraExtension extension, final boolean updAllowed, final int textfieldwidth) {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final FirmwareData firmwareData = model.getFirmwareData();
        if (firmwareData instanceof ReadWriteableFirmwareData) {
            return createDirectoryBottomPanel(((ReadWriteableFirmwareData)firmwareData).getFirmwareAnalyzer(), extension, updAllowed, textfieldwidth);
        }
        return null;
    }
    
    public static JPanel createDirectoryBottomPanel(final FirmwareAnalyzer firmwareAnalyzer, final TeraExtension extension, final boolean updAllowed, final int textfieldwidth) {
        final JPanel panelDirectory = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        
        // Re-applies the width rule on every look-and-feel change. The preferred size is cleared
        // first so the UI reports its natural size, which is then widened to at least
        // textfieldwidth. For example, a natural width of 120 with textfieldwidth 400 gives 400,
        // while a natural width of 450 stays 450.
        final JTextField textFieldDirectory = new JFormattedTextField() {
            @Override
            public void updateUI() {
                super.updateUI();
                setPreferredSize(null);
                setMinimumSize(new Dimension(Math.max(getPreferredSize().width,  textfieldwidth), getPreferredSize().height));
                setPreferredSize(new Dimension(Math.max(getPreferredSize().width,  textfieldwidth), getPreferredSize().height));
            }
        };
        textFieldDirectory.setEditable(false);
        textFieldDirectory.setEnabled(false);
        textFieldDirectory.putClientProperty("ComponentUtility.Ignore", true);

        // If resolving the canonical path fails, the field keeps its previous text and only a
        // warning is logged.
        try {
            textFieldDirectory.setText(getValidPath(firmwareAnalyzer.getUpdatePath(extension), extension));
        } catch (IOException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        
        // Sets the analyzer's current update path again, asynchronously on the
        // TeraRequestProcessor rather than on the calling thread.
        TeraRequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                firmwareAnalyzer.setUpdatePath(firmwareAnalyzer.getUpdatePath(extension), extension);
            }
        });
        
        // Applies the same minimum-width rule after the text has been set, using the field's
        // preferred size at this point.
        textFieldDirectory.setMinimumSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width,  textfieldwidth), textFieldDirectory.getPreferredSize().height));
        textFieldDirectory.setPreferredSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width,  textfieldwidth), textFieldDirectory.getPreferredSize().height));
        
        // Collects the property names that should refresh the field. The .upd directory name is
        // added only when updAllowed, plus one name for the matching extension. For an extension
        // other than TFW, EFW, FFW, HFW or BIN, only the .upd name is added, or none at all.
        final List<String> properties = new ArrayList<>();
        if (updAllowed)
            properties.add("FirmwareAnalyzer.DirectoryUpd");
        if (extension == TeraExtension.TFW)
            properties.add("FirmwareAnalyzer.DirectoryTfw");
        else if (extension == TeraExtension.EFW)
            properties.add("FirmwareAnalyzer.DirectoryEfw");
        else if (extension == TeraExtension.FFW)
            properties.add("FirmwareAnalyzer.DirectoryFfw");
        else if (extension == TeraExtension.HFW)
            properties.add("FirmwareAnalyzer.DirectoryHfw");
        else if (extension == TeraExtension.BIN)
            properties.add("FirmwareAnalyzer.DirectoryBin");
        
        // On each matching change the path is read again from the analyzer; the event's own values
        // are not used.
        firmwareAnalyzer.addPropertyChangeListener(properties, new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                try {
                    textFieldDirectory.setText(getValidPath(firmwareAnalyzer.getUpdatePath(extension), extension));
                } catch (IOException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        });
        
        panelDirectory.add(textFieldDirectory);
        panelDirectory.add(createButtonSelectDir(firmwareAnalyzer, extension, updAllowed));
        
        return panelDirectory;
    }
    
    /**
     * A plain file whose canonical path does not end with the extension is replaced by its parent
     * directory. Directories and files ending with the extension come back as canonical paths.
     * With extension tfw, /fw/a.txt gives /fw (the parent itself is not canonicalized) and
     * /fw/a.tfw stays as it is. This check is case-sensitive.
     */
    private static String getValidPath(final File f, final TeraExtension extension) throws IOException {
        final String path;
        if (!f.isDirectory() && !f.getCanonicalPath().endsWith(extension.getExtension())) {
            path = f.getParent();
        } else {
            path = f.getCanonicalPath();
        }
        return path; 
    }
    
    /**
     * Creates the button that lets the user pick a new update directory or firmware file through a
     * modal chooser.
     */
    private static JButton createButtonSelectDir(final FirmwareAnalyzer firmwareAnalyzer, final TeraExtension extension, final boolean updAllowed) {
        final JButton updateButton = new JButton(Bundle.UpdateFirmwareInnerPanel_labelSelectDirectory_text());
        updateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final JFileChooser fc = new JFileChooser();
                // Keeps the dialog title equal to the current directory whenever the user
                // navigates or the dialog type changes, as happens when showDialog switches it to
                // a custom dialog.
                fc.addPropertyChangeListener(new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(evt.getPropertyName())
                                || JFileChooser.DIALOG_TYPE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
                            fc.setDialogTitle(fc.getCurrentDirectory().toString());
                        }
                    }
                });
                fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                // Only the filter below is offered, so there is no "all files" choice.
                fc.setAcceptAllFileFilterUsed(false);
                fc.setFileFilter(new UpdateFileFilter(extension, updAllowed));
                fc.setMultiSelectionEnabled(false);
                
                {
                    fc.setLocale(Locale.getDefault());
                }
                // Opens the chooser at the analyzer's current path for this extension.
                fc.setCurrentDirectory(firmwareAnalyzer.getUpdatePath(extension));
                
                // Holds the DialogQueue lock for as long as the modal dialog is open; the finally
                // block releases it even if showDialog throws.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                final int state;
                try {
                    state = fc.showDialog(WindowManager.getInstance().getMainFrame(), Bundle.ButtonPanelUtils_labelChangeDirectory_text());
                } finally {
                    lock.unlock();
                }
                // Cancel leaves the path unchanged. A directory, or a file whose lower-cased name
                // ends with the extension, is stored as chosen. Any other file, such as a .upd
                // file the filter accepted, stores the chooser's current directory instead.
                if (JFileChooser.APPROVE_OPTION == state) {
                    if (fc.getSelectedFile().isDirectory() || fc.getSelectedFile().getName().toLowerCase().endsWith(extension.getExtension())) {
                        firmwareAnalyzer.setUpdatePath(fc.getSelectedFile(), extension);
                    } else {
                        firmwareAnalyzer.setUpdatePath(fc.getCurrentDirectory(), extension);
                    }
                }
            }
        });
        return updateButton;
    }
    
    /**
     * Filter limiting the chooser to directories and to readable files of this extension,
     * optionally also .upd files.
     */
    private static class UpdateFileFilter extends FileFilter {

        private final TeraExtension extension;
        private boolean updAllowed;

        public UpdateFileFilter(final TeraExtension extension, final boolean updAllowed) {
            this.extension = extension;
            this.updAllowed = updAllowed;
        }

        @Override
        public boolean accept(final File file) {
            // Directories are always accepted so the user can browse into them and select one.
            // Entries that are not readable regular files are rejected.
            if (file.isDirectory()) {
                return true;
            } else if (file.isFile() && file.canRead()) {
                final String fileName = file.getName().toLowerCase();
                if (updAllowed) {
                    // The .upd name is checked with a dot prepended, while the main extension is
                    // compared as getExtension() returns it.
                    return fileName.endsWith(extension.getExtension()) ||
                                fileName.endsWith("." + TeraExtension.UPD.getExtension());
                } else {
                    return fileName.endsWith(extension.getExtension());
                }
            }
            return false;
        }

        @Override
        public String getDescription() {
            // Produces the extension's description, followed by ", " and the .upd description when
            // updAllowed.
            final StringBuilder sb = new StringBuilder(extension.getDescription());
            if (updAllowed) {
                sb.append(", ");
                sb.append(TeraExtension.UPD.getDescription());
            }
            return sb.toString();
        }
    }
}
