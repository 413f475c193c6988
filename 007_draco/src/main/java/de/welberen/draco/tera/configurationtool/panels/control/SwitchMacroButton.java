/*
 * A bordered label works as a clickable slot for one switch macro. It holds a SwitchMacroData, the
 * macro's file path and flags for assigned, selected and changed. setSelected and setAssigned fire
 * property events, and the button listens to its own events so that selection changes recolor it.
 * A mouse release on an assigned button publishes the button in the shared lookup, and delete
 * removes it again. save asks for a name through SaveDialog when needed, then hands the data to a
 * SwitchMacroTableModel found in that lookup.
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

public class SwitchMacroButton extends JLabel implements PropertyChangeListener {

    public static final String PROPERTY_ASSIGNED = "SwitchMacroButton.Assigned";
    public static final String PROPERTY_SELECTED = "SwitchMacroButton.Selected";
    private boolean assigned;
    private String fileName;
    private final LookupModifiable lookupModifiable;
    /**
     * This data object is created with the button and never replaced here. save and mouse release
     * copy the button's file name into it.
     */
    private SwitchMacroData dataObject = new SwitchMacroData();
    private boolean selected = false;
    /**
     * This is a plain flag with no property event. save and delete both reset it to false.
     */
    private boolean changed = false;

    public SwitchMacroButton(final LookupModifiable lookupModifiable) {
        super(Bundle.SwitchMacroButton_new());
        this.lookupModifiable = lookupModifiable;

        this.setFont(this.getFont().deriveFont(11f));
        this.setBorder(new LineBorder(UIManager.getColor("nimbusBorder"), 1));
        this.setBackground(UIManager.getColor("cardpanelBackground"));

        this.setOpaque(true);
        this.setPreferredSize(new Dimension(215, 30));
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.addMouseListener(new ButtonListener(this));
        // Listening to its own events lets setSelected drive the recoloring in propertyChange.
        this.addPropertyChangeListener(this);
    }

    public void setSelected(boolean selected) {
        boolean old = this.selected;
        this.selected = selected;
        firePropertyChange(PROPERTY_SELECTED, old, selected);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLabelBackground(Color color) {
        this.setBackground(color);
    }

    @Override
    public void setText(String string) {
        // The text is wrapped in fixed-width HTML: 210 pixels inside the 215-pixel preferred
        // width. This makes long macro names wrap and stay centered.
        super.setText(String.format("<html><div align='center' WIDTH=%d>%s</div><html>", 210, string));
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
        boolean old = this.assigned;
        this.assigned = assigned;
        firePropertyChange(PROPERTY_ASSIGNED, old, assigned);
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean hasChanged() {
        return changed;
    }

    public SwitchMacroData getSwitchMacroData() {
        return dataObject;
    }

    LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    /**
     * Returns false only when the dialog is not confirmed with OK. If the lookup holds no
     * SwitchMacroTableModel, nothing is saved but true is still returned.
     */
    public boolean save(final boolean saveAs) {
        String macroName = getText();

        // The name dialog appears when saveAs is requested or when the macro has no file yet.
        // Otherwise the current text and file path are reused.
        if (saveAs || getFileName() == null) {
            Lock lock = DialogQueue.getInstance().getLock();
            SaveDialog dlg = new SaveDialog();
            dlg.setCurrentDirectory(new File(System.getProperty("default.dtp.dir", System.getProperty("user.home"))));
            
            // Holding the DialogQueue lock while the dialog is shown orders it with other code
            // that takes the same lock.
            lock.lock();
            try {
                dlg.setVisible(true);
            } finally {
                lock.unlock();
            }
            
            if (!BaseDialog.Option.OK.equals(dlg.getOption())) {
                return false;
            }
            
            macroName = dlg.getSelectedFile().getName();
            // Strips the extension from the chosen file name, so "Morning." plus the extension
            // gives index 7 and the name "Morning". The index > 0 check keeps the full name when
            // the suffix is not found (-1) or sits at position 0.
            final int index = macroName.indexOf("." + TeraExtension.DTP.getExtension());
            if (index > 0) {
                macroName = macroName.substring(0, index);
            }
            setFileName(dlg.getSelectedFile().getAbsolutePath());
        }

        final SwitchMacroTableModel switchMacroTableModel = getLookupModifiable().getLookup().lookup(SwitchMacroTableModel.class);
        if (switchMacroTableModel != null) {
            // The file name is set on the data before saveMacro, and lastModified is read
            // afterwards, so it reflects the file on disk. File.lastModified gives 0 if that file
            // does not exist.
            getSwitchMacroData().setFileName(getFileName());
            switchMacroTableModel.saveMacro(getSwitchMacroData());
            this.setText(macroName);
            getSwitchMacroData().setLastModified(new File(getFileName()).lastModified());
            // firePropertyChange sends nothing when old and new values are equal, so
            // PROPERTY_ASSIGNED fires only on a real change.
            setAssigned(true);
            setChanged(false);
        }

        return true;
    }

    public boolean delete(final boolean confirm) {
        // The -1 start value is never YES_OPTION (0). When confirm is false it is never read,
        // because the check below is skipped.
        final AtomicInteger state = new AtomicInteger(-1);

        if (confirm) {
            Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();

            try {
                state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.SwitchMacroButton_delete_confirm_message(),
                        Bundle.SwitchMacroButton_delete_confirm_title(),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE));
            } finally {
                lock.unlock();
            }
        }

        // Only YES_OPTION (0) lets deletion go on. NO (1) or closing the dialog (CLOSED_OPTION,
        // -1) cancels it.
        if (confirm && 0 != state.get()) {
            return false;
        }

        final String fileName = getFileName();
        if (fileName != null) {
            File file = new File(getFileName());
            // A path whose file is already gone is skipped, and the button is still reset below.
            if (file.exists()) {
                file.delete();
            }
        }

        // This undoes the addLookupItem done on mouse release, so listeners on the lookup no
        // longer see this button.
        getLookupModifiable().removeLookupItem(this);
        setFileName(null);
        setAssigned(false);
        setChanged(false);
        return true;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only selection events change colors. PROPERTY_ASSIGNED events pass through with no
        // effect here.
        if (PROPERTY_SELECTED.equals(event.getPropertyName())) {
            if (isSelected()) {
                // use the same coloring as for tables
                setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
                setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            } else {
                setForeground(Color.BLACK);
                setBackground(UIManager.getColor("cardpanelBackground"));
            }
        }
    }

    private static final class ButtonListener extends MouseAdapter {

        /**
         * A light hover tint, shared by all buttons because it is static.
         */
        private static final Color hoverColor = new Color(247, 248, 250);
        private SwitchMacroButton macroButton;

        public ButtonListener(final SwitchMacroButton macroButton) {
            this.macroButton = macroButton;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Hover effects are skipped for a selected button so they never overwrite its
            // selection colors.
            if (!macroButton.isSelected()) {
                macroButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                macroButton.setLabelBackground(hoverColor);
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
            // A release on an unassigned button does nothing. An assigned one refreshes the data's
            // file name before it is added to the lookup.
            if (macroButton.isAssigned()) {
                macroButton.getSwitchMacroData().setFileName(macroButton.getFileName());
                macroButton.getLookupModifiable().addLookupItem(macroButton);
            }
        }

    }

    /**
     * This is an inner, non-static class, so each dialog is tied to a SwitchMacroButton instance.
     */
    public final class SaveDialog extends BaseDialog {

        private SavePanel savePanel;
        private JFrame owner = WindowManager.getInstance().getMainFrame();
        private File directory;
        private File file;

        public SaveDialog() {
            super(WindowManager.getInstance().getMainFrame(),
                    Bundle.SaveDialog_title(), true, true, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);

            this.savePanel = new SavePanel();
            addMainComponent(savePanel);
            setLocationRelativeTo(owner);
            setDefaultButton(Option.OK);

            // Index 0 is taken to be OK because OK is the first option passed to the constructor.
            final AbstractButton btnOk = getButtons()[0];
            // Press changes reach the real model only when the button is armed and valid() passes.
            // An invalid name therefore never completes the OK click, and the error message from
            // valid() stays in the panel.
            btnOk.setModel(new DelegationButtonModel(btnOk.getModel()) {
                @Override
                public void setPressed(final boolean pressed) {
                    if (isArmed() && valid()) {
                        super.setPressed(pressed);
                    }
                }
            });

            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    SaveDialog.this.savePanel.requestFocusOnComponent();
                }
            });

            pack();
            setLocationRelativeTo(owner);
            setResizable(false);
        }

        public void setCurrentDirectory(final File directory) {
            this.directory = directory;
        }

        public File getSelectedFile() {
            return file;
        }

        /**
         * Builds directory, separator, name, "." and extension into a file, and stores it in file,
         * so getSelectedFile returns the last one checked. For example, directory /home/u and name
         * A give /home/u/A plus the extension. setCurrentDirectory must be called first, or
         * directory is null.
         */
        public boolean valid() {
            final String fileName = savePanel.getMacroName();
            file = new File(directory.getAbsolutePath() + File.separator + fileName + "." + TeraExtension.DTP.getExtension());
            // An empty name or a path that cannot be made canonical is reported as invalid. An
            // existing file is rejected too, so save never overwrites a file through this dialog.
            if (fileName.isEmpty() || !isFilenameValid(file)) {
                savePanel.setErrorMessage(Bundle.SaveDialog_invalid());
                return false;
            } else {
                if (file.exists()) {
                    savePanel.setErrorMessage(Bundle.SaveDialog_exists());
                    return false;
                }
            }

            return true;
        }

        private boolean isFilenameValid(File file) {
            try {
                // Only the exception matters here. getCanonicalPath throws IOException when the
                // path cannot be resolved, and that is taken as an invalid name.
                file.getCanonicalPath();
                return true;
            } catch (IOException ex) {
                return false;
            }
        }

    }

}
