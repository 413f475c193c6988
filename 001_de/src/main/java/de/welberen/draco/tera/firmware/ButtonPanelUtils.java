/*
 * Builds the bottom panels that show and change where the firmware analyzer looks for update files
 * of one or several extensions. Each panel pairs a read-only, disabled text field with a select
 * button. The field is filled from FirmwareAnalyzer.getUpdatePath through getValidPath, and a
 * property-change listener on the analyzer's directory properties refills it. The button opens a
 * JFileChooser in a TeraRequestProcessor task and writes the approved choice back with
 * setUpdatePath. UpdateFileFilter limits that chooser to directories and readable files of the
 * offered types, and on creation every panel also posts a task that stores the current path again
 * with the last argument false.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.window.WindowManager;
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
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Holder of static factories; the private constructor keeps it from being instantiated.
 */
public final class ButtonPanelUtils {
    
    private static final Logger LOG = Logger.getLogger(ButtonPanelUtils.class.getName());

    private ButtonPanelUtils() {
    }
    
    /**
     * Single-extension panel with upd files allowed and a minimum field width of 400 pixels.
     */
    public static JPanel createDirectoryBottomPanel(LookupModifiable lm, final TeraExtension extension) {
        return createDirectoryBottomPanel(lm, extension, true, 400);
    }
    
    public static JPanel createDirectoryBottomPanel(LookupModifiable lm, final TeraExtension extension, boolean updAllowed) {
        return createDirectoryBottomPanel(lm, extension, updAllowed, 400);
    }
    
    /**
     * Takes the analyzer from the TeraSwitchDataModel in the lookup, which must be present because
     * it is used without a check. Returns null when the model's firmware data is not
     * ReadWriteableFirmwareData, so callers must cope with getting no panel.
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
     * Core single-extension builder: the field shows the path stored for extension, and the button
     * stores new choices under that same extension.
     */
    public static JPanel createDirectoryBottomPanel(final FirmwareAnalyzer firmwareAnalyzer, final TeraExtension extension, boolean updAllowed, final int textfieldwidth) {
        final JPanel panelDirectory = new JPanel(new BorderLayout());
        panelDirectory.setOpaque(false);
        // Re-applies the minimum width after a look-and-feel change, e.g. a natural width of 150
        // with textfieldwidth 400 gives 400, while a natural width of 450 stays 450; the height is
        // always the natural one.
        final JTextField textFieldDirectory = new JFormattedTextField() {
            @Override
            public void updateUI() {
                super.updateUI();
                setPreferredSize(null);
                setPreferredSize(new Dimension(Math.max(getPreferredSize().width, textfieldwidth), getPreferredSize().height));
            }
        };        
        textFieldDirectory.setEditable(false);
        // Disabled as well as non-editable so the user cannot type a path; the text changes only
        // through this method and its listener.
        textFieldDirectory.setEnabled(false);
        textFieldDirectory.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE); // NOI18N
        
        try {
            // If the path cannot be canonicalized, the failure is only logged and the field keeps
            // its empty initial text until a listened property fires.
            textFieldDirectory.setText(getValidPath(firmwareAnalyzer.getUpdatePath(extension), extension));
        } catch (IOException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        
        // Runs later on the default request processor, after the field has already been filled
        // here on the calling thread, and stores the analyzer's current path for this extension
        // again with the flag false.
        TeraRequestProcessor.getDefault().post(() -> {
            firmwareAnalyzer.setUpdatePath(firmwareAnalyzer.getUpdatePath(extension),extension,false);
        });
        
        // Same minimum-width rule as in updateUI, applied once for the UI installed at
        // construction.
        textFieldDirectory.setPreferredSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, textfieldwidth), textFieldDirectory.getPreferredSize().height));
        
        List<String> properties = new ArrayList<>();
        if(updAllowed)
            properties.add("FirmwareAnalyzer.DirectoryUpd"); 
        
        // Only TFW, EFW, FFW, HFW and BIN have a directory property in this chain; for any other
        // extension only the upd property is listened to, and with updAllowed false the list stays
        // empty.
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
       
        // Each listened change makes the field re-read the path from the analyzer instead of using
        // the event's new value, so the shown text always goes through getValidPath.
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
        // The button gets the same extension and updAllowed, so its chooser offers exactly the
        // types whose properties refresh this field.
        panelDirectory.add(createButtonSelectDir(firmwareAnalyzer, extension, updAllowed), BorderLayout.EAST);
        
        return panelDirectory;
    }
    
    /**
     * Text field preferred width = 400.
     */
    public static JPanel createDirectoryBottomPanel(LookupModifiable lm, List<TeraExtension> extensions) {
        return createDirectoryBottomPanel(WindowManager.getInstance().getMainFrame(), lm, extensions, true, 400);
    }

    public static JPanel createDirectoryBottomPanel(LookupModifiable lm, List<TeraExtension> extensions, boolean updAllowed) {
        // Same as the two-argument form, with the main frame as chooser parent and a width of 400.
        return createDirectoryBottomPanel(WindowManager.getInstance().getMainFrame(), lm, extensions, updAllowed, 400);
    }

    public static JPanel createDirectoryBottomPanel(LookupModifiable lm, List<TeraExtension> extensions, boolean updAllowed, int textfieldwidth) {
        // Uses the main frame as the chooser parent.
        return createDirectoryBottomPanel(WindowManager.getInstance().getMainFrame(), lm, extensions, updAllowed, textfieldwidth);
    }

    /**
     * Like the single-extension panels, for several extensions. The first one is the primary
     * extension: its path is shown, and a directory or a file matching none of the extensions is
     * stored under it. The chooser dialog opens on parent.
     */
    public static JPanel createDirectoryBottomPanel(Component parent, LookupModifiable lm, List<TeraExtension> extensions, boolean updAllowed, int textfieldwidth) {
        return new DirectoryBottomPanel(parent, lm, extensions, updAllowed, textfieldwidth);
    }

    /**
     * Multi-extension panel. It keeps its constructor arguments so that every click resolves the
     * analyzer again and offers the same extensions; the list must not be empty, because index 0,
     * the primary extension, is read throughout.
     */
    private static final class DirectoryBottomPanel extends JPanel {

        private final Component component;
        private final LookupModifiable lm;
        private final List<TeraExtension> extensions;
        private final boolean updAllowed;
        /**
         * True while this panel's chooser dialog is showing; a click handled while it is true does
         * nothing, so at most one dialog per panel is open.
         */
        private boolean isOpen = false;

        DirectoryBottomPanel(Component component, final LookupModifiable lm, final List<TeraExtension> extensions, boolean updAllowed, final int textfieldwidth) {
            super(new BorderLayout());
            this.component = component;
            this.lm = lm;
            this.extensions = extensions;
            this.updAllowed = updAllowed;

            setOpaque(false);
            // Resolved once for the field and the listener; when none is found the panel stays
            // empty, with neither field nor button.
            final FirmwareAnalyzer firmwareAnalyzer = getFirmwareAnalyzer();
            if (firmwareAnalyzer != null) {
                // After a look-and-feel change, the preferred size is cleared so the new UI can
                // compute its natural size, then widened to at least textfieldwidth.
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
                textFieldDirectory.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE); // NOI18N
                try {
                    // The field always shows the primary extension's path, even when another
                    // extension's property triggered the refresh.
                    textFieldDirectory.setText(getValidPath(firmwareAnalyzer.getUpdatePath(extensions.get(0)), extensions.get(0)));
                } catch (IOException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
                // Unlike the single-extension builder, posts to the request processor tied to lm
                // rather than the default one.
                TeraRequestProcessor.getDefault(lm).post(() -> {
                    firmwareAnalyzer.setUpdatePath(firmwareAnalyzer.getUpdatePath(extensions.get(0)), extensions.get(0), false);
                });
                textFieldDirectory.setPreferredSize(new Dimension(Math.max(textFieldDirectory.getPreferredSize().width, textfieldwidth), textFieldDirectory.getPreferredSize().height));

                // Listens for the directory properties of the offered types, plus the upd one when
                // updAllowed. Whichever fires, the field shows the path of the primary extension.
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
                // TFB is listened to here but has no branch in the single-extension builder.
                if (extensions.contains(TeraExtension.TFB)) {
                    properties.add("FirmwareAnalyzer.DirectoryTfb");
                }
                if (extensions.contains(TeraExtension.BIN)) {
                    properties.add("FirmwareAnalyzer.DirectoryBin");
                }

                firmwareAnalyzer.addPropertyChangeListener(properties, new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent pce) {
                        try {
                            textFieldDirectory.setText(getValidPath(firmwareAnalyzer.getUpdatePath(extensions.get(0)), extensions.get(0)));
                        } catch (IOException ex) {
                            LOG.log(Level.WARNING, null, ex);
                        }
                    }
                });

                add(textFieldDirectory, BorderLayout.CENTER);
                // The button calls openFileChooser, which looks up the analyzer again instead of
                // using the one captured above.
                add(createButtonSelectDir(), BorderLayout.EAST);
            } else {
                LOG.log(Level.SEVERE, "firmwareAnalyzer == null");
            }
        }

        /**
         * Prefers an analyzer registered directly in the lookup, then falls back to the one held
         * by the switch model's read-writeable firmware data; returns null when neither exists,
         * including when the model is missing.
         */
        private FirmwareAnalyzer getFirmwareAnalyzer() {
            FirmwareAnalyzer firmwareAnalyzer = lm.getLookup().lookup(FirmwareAnalyzer.class);
            if (firmwareAnalyzer == null) {
                TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null) {
                    FirmwareData firmwareData = model.getFirmwareData();
                    if (firmwareData instanceof ReadWriteableFirmwareData) {
                        firmwareAnalyzer = ((ReadWriteableFirmwareData) firmwareData).getFirmwareAnalyzer();
                    }
                }
            }
            return firmwareAnalyzer;
        }

        private JButton createButtonSelectDir() {
            final JButton updateButton = new JButton(Bundle.UpdateFirmwareInnerPanel_labelSelectDirectory_text());
            updateButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    openFileChooser();
                }
            });
            return updateButton;
        }

        /**
         * The whole dialog runs inside a posted request-processor task, so the button's action
         * handler returns at once.
         */
        private void openFileChooser() {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                // A click that arrives while a chooser from this panel is open is dropped rather
                // than queued.
                if (!isOpen) {
                    final JFileChooser fc = new JFileChooser();
                    // Keeps the dialog title equal to the current directory as the user navigates
                    // or the dialog type changes.
                    fc.addPropertyChangeListener(new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(evt.getPropertyName()) || JFileChooser.DIALOG_TYPE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
                                fc.setDialogTitle(fc.getCurrentDirectory().toString());
                            }
                        }
                    });
                    fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                    // Only the UpdateFileFilter is offered, so a plain file of another type is
                    // shown only if the filter accepts it.
                    fc.setAcceptAllFileFilterUsed(false);
                    fc.setFileFilter(new UpdateFileFilter(extensions, updAllowed));
                    fc.setMultiSelectionEnabled(false);
                    fc.setLocale(Locale.getDefault());
                    final FirmwareAnalyzer firmwareAnalyzer = getFirmwareAnalyzer();
                    if (firmwareAnalyzer != null) {
                        // Opens in the path stored for the primary extension.
                        fc.setCurrentDirectory(firmwareAnalyzer.getUpdatePath(extensions.get(0)));
                        fc.setPreferredSize(new Dimension(FileChooserUtils.PREFERRED_SIZE));
                        isOpen = true;
                        int state = fc.showDialog(component, Bundle.ButtonPanelUtils_labelChangeDirectory_text());
                        if (JFileChooser.APPROVE_OPTION == state) {
                            TeraExtension selectedExtension = null;
                            // When several extensions match the name, the last one in the list
                            // wins.
                            for (TeraExtension extension : extensions) {
                                // The selected name is lower-cased before the comparison, so a
                                // selection such as FIRMWARE.ABC is compared as firmware.abc.
                                if (fc.getSelectedFile().getName().toLowerCase().endsWith(extension.getExtension())) {
                                    selectedExtension = extension;
                                }
                            }
                            // A file matching no extension stores the chooser's current directory
                            // under the primary extension, a directory is stored under the primary
                            // extension, and a matching file under its own extension.
                            if (!fc.getSelectedFile().isDirectory() && selectedExtension == null) {
                                // Here the current directory is stored instead of the selected
                                // file, so the selected file itself is discarded.
                                firmwareAnalyzer.setUpdatePath(fc.getCurrentDirectory(), extensions.get(0), true);
                            } else {
                                if (fc.getSelectedFile().isDirectory()) {
                                    selectedExtension = extensions.get(0);
                                }
                                // A matching file is stored under the extension it matched, so
                                // with several extensions one chooser can update the path of any
                                // of them.
                                firmwareAnalyzer.setUpdatePath(fc.getSelectedFile(), selectedExtension, true);
                            }
                        }
                    } else {
                        LOG.log(Level.SEVERE, "firmwareAnalyzer == null");
                    }
                    // Cleared once the dialog has closed, whether it was approved or cancelled,
                    // and also when no analyzer was found.
                    isOpen = false;
                }
            });
        }
    }

    /**
     * Turns a stored update path into the shown text. A directory, or a path whose canonical form
     * ends with the extension, is shown canonical; anything else shows the parent of the path as
     * given, e.g. /fw/readme.txt yields /fw. A path that does not exist is not a directory and so
     * falls into the parent branch unless it ends with the extension. Throws IOException when
     * canonicalization fails.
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
    
    /**
     * Single-extension button. Its isOpen flag lives in the anonymous listener, so each button has
     * its own guard; the dialog's parent is always the main frame, and the task goes to the
     * default request processor.
     */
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
                        // Opens in the path stored for this extension; every approved choice is
                        // stored under this same extension.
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
                        // Cleared after the dialog closes, whether it was approved or cancelled.
                        isOpen = false;
                    }
                });
            }
        });

        return updateButton;
    }

    /**
     * Chooser filter accepting directories and readable files ending with one of the extensions.
     * When updAllowed is true, it also accepts files ending with a dot plus the UPD extension.
     */
    public static class UpdateFileFilter extends FileFilter {

        /**
         * Checked in order in accept; the first match accepts the file.
         */
        private final List<TeraExtension> extensions;
        private final boolean updAllowed;

        public UpdateFileFilter(TeraExtension extension, boolean updAllowed) {
            // Wraps the single extension in an immutable one-element list.
            this(Collections.singletonList(extension), updAllowed);
        }

        public UpdateFileFilter(List<TeraExtension> extensions, boolean updAllowed) {
            this.extensions = extensions;
            this.updAllowed = updAllowed;
        }

        @Override
        public boolean accept(File f) {

            // Directories are accepted so the user can navigate and also select a directory as the
            // update path.
            if (f.isDirectory()) {
                // directories are allowed
                return true;
            } else if (f.isFile() && f.canRead()) {
                // check extension
                String fileName = f.getName().toLowerCase();
                for (TeraExtension extension : extensions) {
                    if (fileName.endsWith(extension.getExtension())) {
                        return true;
                    }
                }
                // Unlike the loop above, the UPD check requires a leading dot, e.g. name.upd but
                // not nameupd.
                return updAllowed && fileName.endsWith("." + TeraExtension.UPD.getExtension());
            }
            // ignore system files etc
            return false;
        }

        @Override
        public String getDescription() {
            // Lists the extension descriptions, followed by the UPD description when allowed,
            // giving "A, B".
            final StringBuilder sb = new StringBuilder(extensions.stream().map(TeraExtension::getDescription).collect(Collectors.joining(", ")));
            // With updAllowed, ", " and the UPD description are appended after the joined list,
            // e.g. "A, B, U".
            if (updAllowed) {
                sb.append(", ");
                sb.append(TeraExtension.UPD.getDescription());
            }
            return sb.toString();
        }
    }   
    
}
