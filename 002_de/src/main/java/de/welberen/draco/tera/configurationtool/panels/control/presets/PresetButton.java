/*
 * Shows one preset as a clickable label that stores its macro data in a file and publishes itself
 * through a shared lookup. The label tracks its own selected flag by listening to its own property
 * changes, and recolors itself when PROPERTY_SELECTED fires. On a mouse release, an assigned
 * button copies its file name into its SwitchMacroData and adds itself to the lookup. save asks
 * the nested SaveDialog for a new file name when needed, then hands the macro data to the
 * PresetsTableModel found in the lookup. delete removes the file and the lookup entry and resets
 * the flags.
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.datacontainer.SwitchMacroData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

/**
 * Extends JLabel instead of a button, so pressed, hover and selected looks are all painted by hand
 * through background and foreground colors.
 */
public class PresetButton extends JLabel implements PropertyChangeListener {

    public static final String PROPERTY_SELECTED = "PresetButton.Selected";
    public static final String PROPERTY_ASSIGNED = "PresetButton.Assigned";

    /**
     * Shared lookup that save reads the PresetsTableModel from and that the button adds itself to
     * or removes itself from.
     */
    private final LookupModifiable lookupModifiable;
    /**
     * One macro data object per button, for its whole life; save and the mouse listener write the
     * file name into it before it is used.
     */
    private final SwitchMacroData switchMacroData = new SwitchMacroData();

    /**
     * Absolute path of the preset file, or null while the preset has never been saved or after
     * delete.
     */
    private String fileName;

    private boolean selected = false;
    /**
     * Set by a successful save and cleared by delete; only an assigned button reaches the lookup
     * on a mouse release.
     */
    private boolean assigned;
    // true if the macro has changed but was not yet saved
    private boolean changed = false;

    public PresetButton(LookupModifiable lookupModifiable) {
        super(Bundle.PresetButton_new());
        this.lookupModifiable = lookupModifiable;

        // Smaller font and a fixed 215x30 size keep all preset buttons the same size in their
        // panel.
        setFont(getFont().deriveFont(11.0f));
        setBorder(new LineBorder(UIManager.getColor("nimbusBorder"), 1));
        setBackground(UIManager.getColor("cardpanelBackground"));
        setOpaque(true);
        setPreferredSize(new Dimension(215, 30));
        setHorizontalAlignment(SwingConstants.CENTER);

        addMouseListener(new ButtonListener(this));
        // The label listens to itself, so every setSelected call fires PROPERTY_SELECTED and leads
        // propertyChange to repaint the colors.
        addPropertyChangeListener(this);
    }

    /**
     * firePropertyChange sends nothing when old and new values are equal, so setting the same
     * value twice does not recolor.
     */
    public void setSelected(boolean selected) {
        boolean oldValue = this.selected;
        this.selected = selected;
        firePropertyChange(PROPERTY_SELECTED, oldValue, selected);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLabelBackground(Color color) {
        setBackground(color);
    }

    @Override
    public void setText(String text) {
        // Wraps the text in an HTML div 210 pixels wide so long names wrap and stay centered
        // within the 215 pixel preferred width. getText therefore returns the HTML markup, not the
        // plain name.
        super.setText(String.format("<html><div align='center' WIDTH=%d>%s</div><html>", 210, text));
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isAssigned() {
        return assigned;
    }

    public void setAssigned(boolean assigned) {
        boolean oldValue = this.assigned;
        this.assigned = assigned;
        firePropertyChange(PROPERTY_ASSIGNED, oldValue, assigned);
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean hasChanged() {
        return changed;
    }

    public SwitchMacroData getSwitchMacroData() {
        return switchMacroData;
    }

    LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    /**
     * Returns false when the dialog is cancelled or the preset cannot be written. It still returns
     * true when no PresetsTableModel is in the lookup, even though nothing was written and the
     * flags stay untouched.
     */
    public boolean save(boolean saveAs) {
        // keep the current label text unless a new file is chosen
        String labelText = getText();
        // on save as or if no filename is set yet,
        // we have to show a dialog
        if (saveAs || getFileName() == null) {
            // The dialog is document modal, so setVisible blocks until the user closes it and
            // getOption is readable right after.
            SaveDialog dlg = new SaveDialog();
            // The start directory is the default.dtp.dir system property, or the user's home
            // directory when that property is not set.
            dlg.setCurrentDirectory(new File(System.getProperty("default.dtp.dir", System.getProperty("user.home"))));
            dlg.setVisible(true);
            // Any result other than OK, including closing the window, cancels the save without
            // touching the file name or flags.
            if (!BaseDialog.Option.OK.equals(dlg.getOption())) {
                return false;
            }
            // on ok there has to be a selected file
            labelText = dlg.getSelectedFile().getName();
            // Strips the first occurrence of the DTP extension and everything after it. If the
            // chosen file is /home/u/Studio.<ext>, the label becomes Studio. A name that starts
            // with the extension gives index 0 and is kept whole.
            int index = labelText.indexOf("." + TeraExtension.DTP.getExtension());
            if (index > 0) {
                labelText = labelText.substring(0, index);
            }
            // The file name is set before the model is looked up, so it stays set even when no
            // model is found or savePreset fails.
            setFileName(dlg.getSelectedFile().getAbsolutePath());
        }

        final PresetsTableModel model = getLookupModifiable().getLookup().lookup(PresetsTableModel.class);
        if (model != null) {
            // The macro data carries the target path, so savePreset can write to it.
            getSwitchMacroData().setFileName(getFileName());
            if (!model.savePreset(getSwitchMacroData())) {
                return false;
            }
            setText(labelText);
            // The last modified time is read back from the file on disk after writing, so it
            // matches the saved file and not the time of the click.
            getSwitchMacroData().setLastModified(new File(getFileName()).lastModified());
            // Becoming assigned lets later mouse releases publish this button through the lookup.
            setAssigned(true);
            setChanged(false);
        }

        return true;
    }

    public boolean delete(boolean verbose) {
        // Starts as CLOSED_OPTION so that, without a dialog, only the !verbose part of the check
        // lets the delete go ahead.
        final AtomicInteger state = new AtomicInteger(JOptionPane.CLOSED_OPTION);

        if (verbose) {
            state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.PresetButton_delete_confirm_message(), Bundle.PresetButton_delete_confirm_title(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
        }

        // With verbose set, only an explicit Yes deletes; No or closing the dialog returns false
        // and changes nothing.
        if (!verbose || JOptionPane.YES_OPTION == state.get()) {
            if (getFileName() != null) {
                final File file = new File(getFileName());

                // The file is deleted only when it exists, and the button is reset either way, so
                // a preset whose file is already gone can still be cleared.
                if (file.exists()) {
                    file.delete();
                }
            }
            // Takes the button out of the lookup before clearing its state, the reverse of the add
            // done on mouse release.
            getLookupModifiable().removeLookupItem(this);
            setFileName(null);
            setAssigned(false);
            setChanged(false);
            return true;
        }
        return false;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Reacts only to its own selection property; assigned and other property changes leave the
        // colors as they are.
        if (PROPERTY_SELECTED.equals(evt.getPropertyName())) {
            if (isSelected()) {
                setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
                setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            } else {
                setForeground(UIManager.getColor("text"));
                setBackground(UIManager.getColor("cardpanelBackground"));
            }
        }
    }

    /**
     * Gives hover feedback and turns a click into a lookup entry. It holds the button it is
     * attached to instead of reading the event source.
     */
    private static final class ButtonListener extends MouseAdapter {

        /**
         * Read once when the class loads, so a later change to the UIManager look and feel does
         * not update this color.
         */
        private static final Color HOVER_COLOR = UIManager.getColor("metroButtonMouseover");
        private final PresetButton macroButton;

        ButtonListener(final PresetButton macroButton) {
            this.macroButton = macroButton;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Hover colors and the cursor apply only to unselected buttons, so the selection
            // colors set by propertyChange are not overwritten.
            if (!macroButton.isSelected()) {
                macroButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                macroButton.setLabelBackground(HOVER_COLOR);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (!macroButton.isSelected()) {
                macroButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                macroButton.setLabelBackground(UIManager.getColor("cardpanelBackground"));
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Unassigned buttons, such as a fresh "new" button, do nothing on a click because they
            // have no file to describe.
            if (macroButton.isAssigned()) {
                macroButton.getSwitchMacroData().setFileName(macroButton.getFileName());
                macroButton.getLookupModifiable().addLookupItem(macroButton);
            }
        }

    }

    /**
     * Inner, non-static class, so it can only be created through an existing PresetButton. It asks
     * for a preset name and turns it into a file in the current directory. setCurrentDirectory
     * must be called before the user can press OK, because valid dereferences the directory.
     */
    public final class SaveDialog extends BaseDialog {

        private SavePanel savePanel;
        private final JFrame owner = WindowManager.getInstance().getMainFrame();
        private File directory;
        private File file;

        public SaveDialog() {
            super(WindowManager.getInstance().getMainFrame(), Bundle.SaveDialog_title(),
                    Dialog.ModalityType.DOCUMENT_MODAL, true, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
            savePanel = new SavePanel();
            addMainComponent(savePanel);
            setLocationRelativeTo(owner);

            setDefaultButton(BaseDialog.Option.OK);
            // The first button is taken to be OK, matching the order in which the options are
            // passed to super.
            final AbstractButton btnOk = getButtons()[0];
            // only let the ok button be pressed if the entered name is valid
            btnOk.setModel(new DelegationButtonModel(btnOk.getModel()) {
                @Override
                public void setPressed(boolean pressed) {
                    if (isArmed() && valid()) {
                        super.setPressed(pressed);
                    }
                }
            });

            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    // Moves the focus to the name field each time the dialog opens, so the user
                    // can type at once.
                    savePanel.requestFocusOnComponent();
                }
            });

            pack();
            // Centered again after pack, because the first centering used the size before layout.
            setLocationRelativeTo(owner);
            setResizable(false);
        }

        public void setCurrentDirectory(File directory) {
            this.directory = directory;
        }

        /**
         * Returns the file computed by the last valid call, or null if valid never ran.
         */
        public File getSelectedFile() {
            return file;
        }

        /**
         * Builds the target file from the directory, the entered name and the DTP extension, and
         * stores it as the selected file even when the name is rejected. For example, directory
         * /home/u and name Studio give /home/u/Studio.<ext>.
         */
        public boolean valid() {
            final String text = savePanel.getMacroName();
            file = new File(directory.getAbsolutePath() + File.separator + text + "." + TeraExtension.DTP.getExtension());

            // An empty name, or a path that getCanonicalPath cannot resolve, shows the invalid
            // message.
            if (text.isEmpty() || !isFilenameValid(file)) {
                savePanel.setErrorMessage(Bundle.SaveDialog_invalid());
                return false;
            } else {
                // An existing file is rejected, so this dialog never overwrites another preset.
                if (file.exists()) {
                    savePanel.setErrorMessage(Bundle.SaveDialog_exists());
                    return false;
                }
            }
            return true;
        }

        /**
         * Treats a path as valid when the platform can resolve it to a canonical path without an
         * IOException. The file does not need to exist.
         */
        private boolean isFilenameValid(File file) {
            try {
                file.getCanonicalPath();
            } catch (IOException ex) {
                return false;
            }
            return true;
        }

    }

}
