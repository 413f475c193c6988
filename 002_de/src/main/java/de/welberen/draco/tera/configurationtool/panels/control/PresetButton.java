/*
 * A label styled as a clickable preset slot that records whether a preset file is assigned to it,
 * whether it is selected and whether its data changed. Hovering tints it. Releasing the mouse on
 * an assigned slot adds it to the shared lookup. Selection changes recolor it through its own
 * property listener. save writes the held SwitchMacroData through the PresetsTableModel found in
 * the lookup, first asking for a name in the nested SaveDialog when needed. delete removes the
 * file and takes the slot out of the lookup. Confirmation and name dialogs are shown while holding
 * the DialogQueue lock.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.tera.configurationtool.panels.control.presets.SavePanel;

import de.welberen.draco.common.button.model.DelegationButtonModel;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.datacontainer.SwitchMacroData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.Color;
import java.awt.Cursor;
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
import java.util.concurrent.locks.Lock;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

public class PresetButton extends JLabel implements PropertyChangeListener {

    public static final String PROPERTY_ASSIGNED = "PresetButton.Assigned";
    public static final String PROPERTY_SELECTED = "PresetButton.Selected";

    /**
     * Set to true by a successful save and to false by delete; each change is fired as
     * PROPERTY_ASSIGNED.
     */
    private boolean assigned;
    private String fileName;
    private final LookupModifiable lookupModifiable;
    /**
     * The same data object stays with the slot for its whole life; save and mouse release only
     * update its file name, and delete leaves it in place.
     */
    private SwitchMacroData switchMacroData = new SwitchMacroData();
    private boolean selected = false;
    private boolean changed = false;

    public PresetButton(LookupModifiable lookupModifiable) {
        // JLabel's constructor passes its text through the overridden setText, so the initial text
        // is already wrapped in HTML.
        super(Bundle.PresetButton_new());
        this.lookupModifiable = lookupModifiable;
        this.setFont(getFont().deriveFont(11f));
        this.setBorder(new LineBorder(UIManager.getColor("nimbusBorder"), 1));
        this.setBackground(UIManager.getColor("cardpanelBackground"));

        this.setOpaque(true);
        this.setPreferredSize(new Dimension(215, 30));

        this.setHorizontalAlignment(SwingConstants.CENTER);

        addMouseListener(new ButtonListener(PresetButton.this));

        // Listening to itself is what turns setSelected into a color change. firePropertyChange
        // skips calls whose old and new values are equal, so repeating the same selection does not
        // recolor.
        addPropertyChangeListener(this);
    }

    public void setSelected(boolean  selected) {
        boolean oldValue = this.selected;
        this.selected = selected;
        firePropertyChange(PROPERTY_SELECTED, oldValue, selected);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLabelBackground (Color color) {
        this.setBackground(color);
    }

    @Override
    public void setText(String text) {
        // The 210 pixel wide HTML div lets long names wrap inside the 215 pixel label; from then
        // on getText returns the markup, not the bare name.
        super.setText(String.format("<html><div align='center' WIDTH=%d>%s</div><html>", 210, text));
    }

    public void setFileName (String fileName) {
        this.fileName = fileName;
    }

    public String getFileName () {
        return this.fileName;
    }

    public boolean isAssigned() {
        return assigned;
    }

    public void setAssigned (boolean assigned) {
        boolean oldValue = this.assigned;
        this.assigned = assigned;
        firePropertyChange(PROPERTY_ASSIGNED, oldValue, assigned);
    }

    public void setChanged (boolean changed) {
        this.changed = changed;
    }

    public boolean hasChanged() {
        return this.changed;
    }

    public SwitchMacroData getSwitchMacroData (){
        return this.switchMacroData;
    }

    LookupModifiable getLookupModifiable () {
        return this.lookupModifiable;
    }

    /**
     * Asks for a name when saveAs is set or no file is assigned yet. Returns false when that
     * dialog is not confirmed with OK or the preset cannot be written. If no PresetsTableModel is
     * in the lookup, nothing is written but true is still returned.
     */
    public boolean save(boolean saveAs) {
        String labelText = getText();

        if (saveAs || getFileName() == null) {
            // opens a new SaveDialog to give the user the ability to select a new name for the
            // preset file and label
            final Lock lock = DialogQueue.getInstance().getLock();
            SaveDialog dlg = new SaveDialog();
            // The start directory comes from the default.dtp.dir system property, falling back to
            // the user's home. valid() needs this directory set before OK is pressed.
            dlg.setCurrentDirectory(new File(System.getProperty("default.dtp.dir", System.getProperty("user.home"))));
            lock.lock();
            try {
                dlg.setVisible(true);
            } finally {
                lock.unlock();
            }

            // Cancel or closing the window returns early and leaves the file name and label
            // unchanged.
            if (!BaseDialog.Option.OK.equals(dlg.getOption())) {
                return false;
            }

            // A chosen file "Studio." plus the preset extension gives the label "Studio". The
            // check index > 0 keeps a name that starts with the extension whole.
            labelText = dlg.getSelectedFile().getName();
            int index = labelText.indexOf("." + TeraExtension.DTP.getExtension());
            if (index > 0) {
                labelText = labelText.substring(0, index);
            }

            setFileName(dlg.getSelectedFile().getAbsolutePath());
        }

        // the lookup contains a reference to the PresetsTableModel
        PresetsTableModel model = getLookupModifiable().getLookup().lookup(PresetsTableModel.class);

        // this effectively writes the setting to the filename of the SwitchData stored in the model
        if (model != null) {
            // The model writes to the file name carried by the data, so it is copied from the
            // button before saving.
            getSwitchMacroData().setFileName(getFileName());
            if (!model.savePreset(getSwitchMacroData())) {
                return false;
            }
            // all label relevant stuff
            setText(labelText);
            // The time stamp is read back from the file just written; File.lastModified yields 0
            // when the file does not exist.
            getSwitchMacroData().setLastModified(new File(getFileName()).lastModified());
            setAssigned(true);
            setChanged(false);
        }
        return true;
    }

    public boolean delete (boolean verbose) {
        // Starts as CLOSED_OPTION so it can never read as Yes when no dialog was shown; it is only
        // checked when verbose.
        AtomicInteger state = new AtomicInteger(JOptionPane.CLOSED_OPTION);
        if (verbose) {
            final Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            try {
                state.set(JOptionPane.showConfirmDialog(
                    WindowManager.getInstance().getMainFrame(),
                    Bundle.PresetButton_delete_confirm_message(),
                    Bundle.PresetButton_delete_confirm_title(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE));
            }
            finally {
                lock.unlock();
            }
        }

        // Any answer except Yes, including closing the dialog, cancels the delete. A non-verbose
        // call deletes without asking.
        if (verbose && JOptionPane.YES_OPTION != state.get()) {
            return false;
        }

        // deletes the preset file and removes the button from the lookup
        // so that it is free for reassignment
        String fileName = getFileName ();
        // A null file name or a file that is already gone is skipped, but the lookup entry and the
        // state are still cleared.
        if (fileName != null) {
            File file = new File (getFileName());
            if (file.exists ()) {
                file.delete();
            }
        }

        getLookupModifiable().removeLookupItem(this);

        // Clearing the file name makes the next save ask for a name. setAssigned(false) stops a
        // later mouse release from adding the slot back to the lookup.
        setFileName(null);
        setAssigned(false);
        setChanged(false);
        return true;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only selection changes are handled. isSelected already holds the new value, because the
        // field is set before the event fires.
        if (PresetButton.PROPERTY_SELECTED.equals(evt.getPropertyName())) {
            if (isSelected()) {
                setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
                setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            } else {
                setForeground(Color.BLACK);
                setBackground(UIManager.getColor("cardpanelBackground"));
            }
        }

    }

    private static final class ButtonListener extends MouseAdapter {

        private static final Color hoverColor = new Color(247, 248, 250);
        private PresetButton macroButton;

        public ButtonListener(PresetButton macroButton) {
            this.macroButton = macroButton;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Hover is ignored on a selected slot so the selection colors set in propertyChange
            // are kept.
            if (macroButton.isSelected()) {
                return;
            }

            macroButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            macroButton.setLabelBackground(hoverColor);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (macroButton.isSelected()) {
                return;
            }

            macroButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            macroButton.setLabelBackground(UIManager.getColor("cardpanelBackground"));
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Releasing the mouse on an unassigned slot does nothing. An assigned slot copies its
            // file name into its data and then adds itself to the lookup.
            if (macroButton.isAssigned()) {
                macroButton.getSwitchMacroData().setFileName(macroButton.getFileName());
                macroButton.getLookupModifiable().addLookupItem(macroButton);
            }
        }
    }
    /**
     * dialog for choosing the name of a preset file
     */
    public final class SaveDialog extends BaseDialog {

        private SavePanel savePanel;
        private JFrame owner = WindowManager.getInstance().getMainFrame();
        private File directory;
        private File file;

        public SaveDialog() {
            super(WindowManager.getInstance().getMainFrame(), Bundle.SaveDialog_title(), java.awt.Dialog.ModalityType.APPLICATION_MODAL, Boolean.valueOf(true), Option.OK, Option.CANCEL);
            savePanel = new SavePanel();
            addMainComponent(savePanel);
            setLocationRelativeTo(owner);
            setDefaultButton(Option.OK);
            final AbstractButton btnOk = getButtons()[0];
            // The OK button's model passes a press through only while it is armed and valid()
            // succeeds. An invalid name therefore never completes the click, and the dialog stays
            // open showing the error.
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
                    // Moves the focus into the save panel's input each time the dialog is shown.
                    savePanel.requestFocusOnComponent();
                }
            });
            pack();
            // Centered again after pack, because pack changes the dialog's size.
            setLocationRelativeTo(owner);
            setResizable(false);
        }

        public void setCurrentDirectory(File directory) {
            this.directory = directory;
        }

        public File getSelectedFile() {
            return file;
        }


        /**
         * Rebuilds file from the directory and the typed name on every call, so getSelectedFile
         * returns the last candidate checked. For example, directory /home/x and name "A" give
         * /home/x/A plus the extension. An existing file is rejected, so this dialog never
         * overwrites a preset.
         */
        public boolean valid() {
            String text = this.savePanel.getMacroName();
            file = new File(directory.getAbsolutePath() + File.separator + text + "." + TeraExtension.DTP.getExtension());
            if (text.isEmpty() || !isFilenameValid(file)) {
                savePanel.setErrorMessage(Bundle.SaveDialog_invalid());
                return false;
            } else if (file.exists()) {
                savePanel.setErrorMessage(Bundle.SaveDialog_exists());
                return false;
            }
            return true;
        }

        private boolean isFilenameValid(File file) {
            try {
                // The only name check is whether getCanonicalPath throws an IOException; any name
                // it resolves is accepted.
                file.getCanonicalPath();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
