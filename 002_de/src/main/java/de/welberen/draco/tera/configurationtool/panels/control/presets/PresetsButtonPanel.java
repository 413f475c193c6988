/*
 * Shows the preset files found in one directory as a vertical, scrollable list of buttons, with a
 * New/Save/Delete toolbar above and a property sheet plus warning label below for the selected
 * preset. Selection is driven by a lookup: MacroLookupListener watches the PresetButton result of
 * the TabPanel lookup and switches selectedMacro, offering to save or discard the previous preset
 * before removing it from lookupModifiable. The PresetsTableModel taken from lookupModifiable is
 * loaded, reset or cleared to follow the selection. The toolbar actions enable themselves from the
 * PresetButton instances in the WindowManager lookup, and NewAction also listens for the
 * "PresetButton.Assigned" events this panel re-fires from its buttons.
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.component.ContextMenuAdapter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.table.ExtPropertySheet;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.configurationtool.panels.control.SwitchMacroNodeData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.explorer.propertysheet.PropertySheet;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class PresetsButtonPanel extends javax.swing.JPanel implements PropertyChangeListener {

    /**
     * Every button made by createButton, so that loadDTPFiles can reuse the existing button for a
     * file path instead of building a second one; deleteMacro removes entries.
     */
    private final List<PresetButton> buttons = new ArrayList<>();
    /**
     * The list actually shown; it holds the file-backed buttons plus, while one exists, the
     * unsaved preset being edited.
     */
    private JPanel panel;
    private LookupModifiable lookupModifiable;
    private PropertySheet ps;
    /**
     * The PresetButton instances in this result are the current selection; MacroLookupListener
     * reacts to every change of it.
     */
    private Lookup.Result<PresetButton> swichMacroLookupResult;
    /**
     * Null while nothing is selected; set and cleared by MacroLookupListener.
     */
    private PresetButton selectedMacro;
    private WarningLabel warningLabel;
    private JScrollPane pane;
    /**
     * Single instances shared by the toolbar and every button's context menu, so both show the
     * same enabled state.
     */
    private SaveAction saveAction = new SaveAction(this);
    private DeleteAction deleteAction = new DeleteAction(this);

    public PresetsButtonPanel(LookupModifiable lookupModifiable) {
        super(new BorderLayout());
        this.lookupModifiable = lookupModifiable;
        initComponent();
    }

    private void initComponent() {
        JPanel northPanel = new JPanel(new BorderLayout());
        JLabel title = new JLabel(Bundle.PresetsButtonPanel_title());
        title.setBorder(BorderFactory.createEmptyBorder(4, 5, 4, 5));
        northPanel.add(title, BorderLayout.NORTH);
        northPanel.add(createToolBar(), BorderLayout.SOUTH);
        add(northPanel, BorderLayout.NORTH);

        // Vertical layout with a 5 pixel gap; that gap is also added to the scroll target when a
        // new preset is appended.
        panel = new JPanel(new VerticalLayout(5));
        panel.setBackground(UIManager.getColor("metroBackgroundEnabled"));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        pane = new JScrollPane(panel);
        add(pane, BorderLayout.CENTER);
        ps = new ExtPropertySheet();
        ps.setPopupEnabled(false);
        ps.setPreferredSize(new Dimension(250,170));
        ps.setDescriptionAreaVisible(false);
        JPanel propertyPanel = new JPanel(new BorderLayout());
        propertyPanel.setBackground(UIManager.getColor("viewBackground"));
        propertyPanel.add(ps, BorderLayout.CENTER);
        warningLabel = new WarningLabel();
        propertyPanel.add(warningLabel, BorderLayout.SOUTH);
        add(propertyPanel, BorderLayout.SOUTH);

        // A TabPanel must already be registered in the window manager lookup when this panel is
        // built, since its lookup is used at once.
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        swichMacroLookupResult = tabPanel.getLookup().lookupResult(PresetButton.class);
        swichMacroLookupResult.addLookupListener(new MacroLookupListener(panel));
        // Runs after the list panel exists because it clears and refills that panel.
        loadDTPFiles();
        // Marks the selected preset as changed on any table edit; a preset is expected to be
        // selected whenever the table model reports a change.
        PresetsTableModel model = getLookupModifiable().getLookup().lookup(PresetsTableModel.class);
        model.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
               selectedMacro.setChanged(true);
            }
        });
        setPreferredSize(new Dimension(250,100));
    }

    private JToolBar createToolBar() {
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(new NewAction(this));
        toolbar.add(saveAction);
        toolbar.add(deleteAction);
        return toolbar;
    }

    public LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    /**
     * True only when a preset is selected and that preset carries unsaved edits.
     */
    public boolean hasChanged() {
        return selectedMacro != null && selectedMacro.hasChanged();
    }

    /**
     * Deselects every listed button and withdraws it from the lookup, but leaves the buttons in
     * the list; the selection becomes null.
     */
    public void reset() {
        for (Component comp : panel.getComponents()) {
            if (comp instanceof PresetButton) {
                ((PresetButton) comp).setSelected(false);
                lookupModifiable.removeLookupItem((PresetButton) comp);
            }
        }
        selectedMacro = null;
    }

    /**
     * Rebuilds the list from the directory in the system property default.dtp.dir, falling back to
     * user.home, keeping files whose lowercase name ends with the preset extension.
     */
    private void loadDTPFiles() {
        panel.removeAll();
        File file = new File(System.getProperty("default.dtp.dir", System.getProperty("user.home")));
        File[] dtpFiles = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().toLowerCase().endsWith(TeraExtension.DTP.getExtension());
            }
        });
        // listFiles returns null if the directory does not exist or cannot be read
        if (dtpFiles == null) {
            dtpFiles = new File[0];
        }
        // Case-sensitive String order, so "Zeta" sorts before "alpha".
        Arrays.sort(dtpFiles, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });
        for (File dtpFile : dtpFiles) {
            PresetButton macroButton = null;
            // Look for a button already made for this absolute path; if several matched, the last
            // one would win.
            String absoulteFileName = dtpFile.getAbsoluteFile().getAbsolutePath();
            for (PresetButton button : buttons) {
                if (absoulteFileName.equals(button.getFileName())) {
                    macroButton = button;
                }
            }
            // A file without a button gets a new one: its text is the file name with the extension
            // cut off, and it is marked assigned, i.e. backed by a file on disk.
            if (macroButton == null) {
                macroButton = createButton();
                String fileName = dtpFile.getName();
                // The search is done on the lowercase name, so for "Morning.<EXT>" the dot sits at
                // index 7 and the text becomes "Morning"; a name beginning with the dot gives
                // index 0 and keeps the whole name.
                int index = fileName.toLowerCase().indexOf("." + TeraExtension.DTP.getExtension());
                if (index > 0) {
                    fileName = fileName.substring(0, index);
                }
                macroButton.setText(fileName);
                macroButton.getSwitchMacroData().setLastModified(dtpFile.lastModified());
                macroButton.setFileName(dtpFile.getAbsoluteFile().getAbsolutePath());
                macroButton.setAssigned(true);
            }
            // Since the panel was emptied first, an unassigned preset is no longer listed after
            // this; savePreset adds it back when needed.
            panel.add(macroButton);
        }
        revalidate();
    }

    /**
     * Yes resets the table model; No or closing the dialog clears it. The button is then offered
     * to the lookup, and selectedMacro is dereferenced right after, so the selection listener must
     * have set it by then.
     */
    private void createNewMacro() {
        AtomicInteger state = new AtomicInteger(JOptionPane.CLOSED_OPTION);
        state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.PresetsButtonPanel_new_message(),
                Bundle.PresetsButtonPanel_new_title(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
        PresetsTableModel tableModel = lookupModifiable.getLookup().lookup(PresetsTableModel.class);
        if (JOptionPane.YES_OPTION == state.get()) {
            tableModel.reset();
        } else {
            tableModel.clear();
        }
        lookupModifiable.addLookupItem(createButton());
        // Flagged as changed so that switching away from the new preset prompts to save it.
        selectedMacro.setChanged(true);
    }

    /**
     * Only save-as reloads the file list, since it may write a file under a new name; if the
     * preset is still unassigned afterwards, it is put back into the list that the reload emptied.
     * Returns false with no selection.
     */
    private boolean savePreset(boolean saveAs) {
        if (selectedMacro != null) {
            boolean success = selectedMacro.save(saveAs);
            if (saveAs) {
                loadDTPFiles();
                if (!selectedMacro.isAssigned()) {
                    panel.add(selectedMacro);
                    revalidate();
                }
            }
            return success;
        }
        return false;
    }

    /**
     * Deletes the current selection, with confirmation and messages enabled.
     */
    public boolean deleteMacro() {
        return deleteMacro(selectedMacro, true);
    }

    /**
     * The table is cleared only when the deleted button is the selected one; on success the button
     * is also unhooked from this panel, dropped from buttons and removed from the list. Returns
     * false when PresetButton.delete refuses.
     */
    private boolean deleteMacro(PresetButton macroButton, boolean verbose) {
        PresetButton selected = selectedMacro;
        if (macroButton.delete(verbose)) {
            if (macroButton == selected) {
                PresetsTableModel model = lookupModifiable.getLookup().lookup(PresetsTableModel.class);
                model.clear();
            }
            macroButton.removePropertyChangeListener(this);
            buttons.remove(macroButton);
            panel.remove(macroButton);
            panel.invalidate();
            panel.repaint();
            return true;
        }
        return false;
    }

    /**
     * Each new button is tracked, reports its property changes here, and gets a context menu with
     * the shared Save and Delete actions plus its own Save-As action.
     */
    private PresetButton createButton() {
        PresetButton macroButton = new PresetButton(lookupModifiable);
        buttons.add(macroButton);
        macroButton.addPropertyChangeListener(this);
        ContextMenuAdapter rcma = new ContextMenuAdapter(Arrays.<Action>asList(saveAction, new SaveAction(this, true), deleteAction));
        macroButton.addMouseListener(rcma);
        return macroButton;
    }

    /**
     * Shows the preset only when a config model exists and the selection is assigned; otherwise
     * the sheet is emptied and the warning hidden.
     */
    private void updatePropertySheet() {
        try {
            TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            if (model != null && selectedMacro != null && selectedMacro.isAssigned()) {
                PresetsTableModel presetsTableModel = lookupModifiable.getLookup().lookup(PresetsTableModel.class);
                if (presetsTableModel != null) {
                    presetsTableModel.loadPreset(selectedMacro.getSwitchMacroData());
                }
                String configName = model.getConfigData().getSystemConfigData().getSystemData().getName();
                String deviceName = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
                // The warning appears when the preset was saved for a configuration name other
                // than the one currently loaded.
                warningLabel.setWarningEnabled(!selectedMacro.getSwitchMacroData().getConfigName().equals(configName));
                // Bundles the current device and configuration names with the preset data so the
                // sheet node can show both.
                SwitchMacroNodeData nodeData = new SwitchMacroNodeData();
                nodeData.setCurrentDeviceName(deviceName);
                nodeData.setCurrentConfigName(configName);
                nodeData.setSwitchMacroData(selectedMacro.getSwitchMacroData());
                PresetDataNode node = new PresetDataNode(nodeData);
                ps.setNodes(new Node[]{node});
            } else {
                ps.setNodes(new Node[0]);
                warningLabel.setWarningEnabled(false);
            }
        } catch (IntrospectionException e) {
        }
    }

    /**
     * Reacts only to "PresetButton.Assigned" events from buttons: when a button becomes assigned,
     * for example after saving, the sheet is refreshed; the event is always re-fired from this
     * panel so NewAction can update its enabled state.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Object obj = evt.getSource();
        if (obj instanceof PresetButton) {
            PresetButton presetButton = (PresetButton) obj;
            if ("PresetButton.Assigned".equals(evt.getPropertyName())) {
                if (presetButton.isAssigned()) {
                    updatePropertySheet();
                }
                firePropertyChange("PresetButton.Assigned", evt.getOldValue(), evt.getNewValue());
            }
        }
    }

    /**
     * Keeps selectedMacro, the list, the table model and the sheet in step with the PresetButton
     * lookup result.
     */
    private final class MacroLookupListener implements LookupListener {

        private JPanel panel;

        MacroLookupListener(JPanel panel) {
            this.panel = panel;
        }

        @Override
        public void resultChanged(LookupEvent le) {
            // Without a PresetsTableModel nothing is done.
            Collection<? extends PresetButton> macros = swichMacroLookupResult.allInstances();
            PresetsTableModel model = getLookupModifiable().getLookup().lookup(PresetsTableModel.class);
            if (model == null) {
                return;
            }
            if (!macros.isEmpty()) {
                PresetButton oldMacro = selectedMacro;
                // The new selection is the first instance not equal to the old one: with [old,
                // new] it becomes new; with only [old] it stays unchanged.
                Iterator<? extends PresetButton> iter = macros.iterator();
                while (iter.hasNext()) {
                    PresetButton macro = iter.next();
                    if (!macro.equals(oldMacro)) {
                        selectedMacro = macro;
                        break;
                    }
                }
                // One instance while something was already selected ends here, keeping either the
                // unchanged selection or a one-for-one replacement without any prompt or sheet
                // refresh.
                if (macros.size() == 1 && oldMacro != null) {
                    return;
                }
                model.setEditable(true);
                if (oldMacro != null) {
                    // Prompts when the old preset was never saved or has edits. Yes saves it, and
                    // a failed save reverts to it; No discards, deleting an unsaved preset
                    // silently or clearing the changed flag of a saved one; Cancel or closing
                    // reverts by withdrawing the new button from the lookup.
                    if (!oldMacro.isAssigned() || oldMacro.hasChanged()) {
                        AtomicInteger state = new AtomicInteger(JOptionPane.CLOSED_OPTION);
                        state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                Bundle.PresetsButtonPanel_notsaved_message(), Bundle.PresetsButtonPanel_notsaved_title(),
                                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
                        if (JOptionPane.YES_OPTION == state.get()) {
                            if (!oldMacro.save(false)) {
                                lookupModifiable.removeLookupItem(selectedMacro);
                                selectedMacro = oldMacro;
                                return;
                            }
                        } else if (JOptionPane.NO_OPTION == state.get()) {
                            if (!oldMacro.isAssigned()) {
                                deleteMacro(oldMacro, false);
                            } else {
                                oldMacro.setChanged(false);
                            }
                        } else {
                            lookupModifiable.removeLookupItem(selectedMacro);
                            selectedMacro = oldMacro;
                            return;
                        }
                    }
                    oldMacro.setSelected(false);
                    // The listener is detached while the old button is withdrawn so that removal
                    // does not call this method again mid-switch.
                    swichMacroLookupResult.removeLookupListener(this);
                    lookupModifiable.removeLookupItem(oldMacro);
                    swichMacroLookupResult.addLookupListener(this);
                }
                // A new, unsaved preset is appended to the list and scrolled into view: the target
                // rectangle starts at the current panel height and spans the button height plus
                // the 5 pixel gap.
                if (!selectedMacro.isAssigned()) {
                    panel.add(selectedMacro);
                    panel.scrollRectToVisible(new Rectangle(0, panel.getHeight(), 1, selectedMacro.getPreferredSize().height + 5));
                    revalidate();
                }
                updatePropertySheet();
                // Highlighting comes after the sheet refresh, once the table holds this preset.
                selectedMacro.setSelected(true);
            } else {
                // An empty result means no selection: the table is made read-only and cleared, and
                // the sheet and warning are emptied.
                model.setEditable(false);
                model.clear();
                ps.setNodes(null);
                warningLabel.setWarningEnabled(false);
                if (selectedMacro != null) {
                    selectedMacro = null;
                }
            }
        }
    }

    /**
     * Label under the property sheet that shows a warning icon and message, or nothing.
     */
    private final static class WarningLabel extends JLabel {

        private static Icon warningImage = ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/32x32/warning.png",
                "de/welberen/draco/common/ui/resources/darkui/36x36/warning.png");

        WarningLabel() {
            this.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            this.setVerticalAlignment(SwingConstants.TOP);
            this.setPreferredSize(new Dimension(250,40));
        }

        /**
         * The HTML div is 220 pixels wide so the text wraps inside the label's 250 pixel preferred
         * width.
         */
        public void setWarningEnabled(boolean enabled) {
            if (enabled) {
                this.setIcon(warningImage);
                this.setDisabledIcon(warningImage);
                this.setText(String.format("<html><div align='center' WIDTH=%d>%s</div><html>", 220, Bundle.WarningLabel_message_warning()));
            } else {
                this.setText("");
                this.setIcon(null);
                this.setDisabledIcon(null);
            }
        }
    }

    /**
     * Enabled only while every PresetButton in the window manager lookup is assigned, i.e. no
     * unsaved new preset is pending; an empty lookup leaves it enabled. It rechecks on lookup
     * changes and on the panel's re-fired Assigned events.
     */
    private final static class NewAction extends AbstractConvenienceAction implements LookupListener, PropertyChangeListener {

        public static final String ID = "action.new";
        private PresetsButtonPanel pbp;
        private Lookup.Result<PresetButton> presetDataLookupResult;

        NewAction(PresetsButtonPanel pbp) {
            super(Bundle.action_new());
            this.pbp = pbp;
            setActionCommand(ID);
            setSmallIcon(ImageIconLoader.getImageIcon(
                    "de/welberen/draco/common/ui/resources/defaultui/16x16/new-empty.png",
                    "de/welberen/draco/common/ui/resources/darkui/18x18/new-empty.png"));
            presetDataLookupResult = WindowManager.getInstance().getLookup().lookupResult(PresetButton.class);
            presetDataLookupResult.addLookupListener(this);
            pbp.addPropertyChangeListener("PresetButton.Assigned", this);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            pbp.createNewMacro();
        }

        @Override
        public void resultChanged(LookupEvent le) {
            doEnable();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            doEnable();
        }

        private void doEnable() {
            Collection<? extends PresetButton> presetButtons = presetDataLookupResult.allInstances();
            boolean enabled = true;
            for (PresetButton presetButton : presetButtons) {
                if (!presetButton.isAssigned()) {
                    enabled = false;
                }
            }
            setEnabled(enabled);
        }
    }

    /**
     * Enabled whenever the window manager lookup holds at least one PresetButton; the constructor
     * calls resultChanged(null) to set the initial state.
     */
    private static final class SaveAction extends AbstractConvenienceAction implements LookupListener {

        public static final String ID = "action.save";
        private PresetsButtonPanel pbp;
        private Lookup.Result<PresetButton> switchMacroLookupResult;
        /**
         * Chooses save-as over plain save; only the plain save action gets an icon.
         */
        private boolean saveAs = false;

        SaveAction(PresetsButtonPanel pbp) {
            this(pbp, false);
        }

        SaveAction(PresetsButtonPanel pbp, boolean saveAs) {
            super(saveAs ? Bundle.action_saveas() : Bundle.action_save());
            this.pbp = pbp;
            this.saveAs = saveAs;
            setActionCommand(ID);
            if (!saveAs) {
                setSmallIcon(ImageIconLoader.getImageIcon(
                        "de/welberen/draco/common/ui/resources/defaultui/16x16/save.png",
                        "de/welberen/draco/common/ui/resources/darkui/18x18/save.png"));
            }
            switchMacroLookupResult = WindowManager.getInstance().getLookup().lookupResult(PresetButton.class);
            switchMacroLookupResult.addLookupListener(this);
            resultChanged(null);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // A successful save posts a temporary status bar message through the lookup.
            if (pbp.savePreset(saveAs)) {
                pbp.getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.action_save_saved(), pbp.getLookupModifiable()));
            }
        }

        @Override
        public void resultChanged(LookupEvent le) {
            Collection<? extends PresetButton> presetDatas = switchMacroLookupResult.allInstances();
            setEnabled(!presetDatas.isEmpty());
        }
    }

    /**
     * Enabled while the window manager lookup holds any PresetButton; on a successful delete it
     * posts a temporary status bar message the same way SaveAction does.
     */
    private static final class DeleteAction extends AbstractConvenienceAction implements LookupListener {

        public static final String ID = "action.delete";
        private final PresetsButtonPanel pbp;
        private final Lookup.Result<PresetButton> switchMacroLookupResult;

        DeleteAction(final PresetsButtonPanel pbp) {
            super(Bundle.action_delete());
            this.pbp = pbp;
            setActionCommand(ID);
            setSmallIcon(ImageIconLoader.getImageIcon(
                    "de/welberen/draco/common/ui/resources/defaultui/16x16/reset.png",
                    "de/welberen/draco/common/ui/resources/darkui/18x18/reset.png"));
            switchMacroLookupResult = WindowManager.getInstance().getLookup().lookupResult(PresetButton.class);
            switchMacroLookupResult.addLookupListener(this);
            resultChanged(null);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (pbp.deleteMacro()) {
                pbp.getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.action_delete_deleted(), pbp.getLookupModifiable()));
            }
        }

        @Override
        public void resultChanged(LookupEvent le) {
            Collection<? extends PresetButton> macros = switchMacroLookupResult.allInstances();
            setEnabled(!macros.isEmpty());
        }

    }

}
