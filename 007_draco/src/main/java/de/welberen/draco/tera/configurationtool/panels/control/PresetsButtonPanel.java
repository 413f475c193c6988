/*
 * Shows preset files with the DTP extension as a vertical list of buttons, with New, Save and
 * Delete actions and a property sheet for the selected preset. Selection runs through lookups:
 * when a PresetButton appears in the tab panel's lookup, MacroLookupListener makes it
 * selectedMacro, may prompt to save or discard the previous one, and then fills the presets table
 * model and the property sheet. The buttons list keeps every created button, so reloading the
 * directory reuses buttons by absolute file path. The actions call back into the panel and enable
 * themselves from the PresetButton instances in the window manager's lookup; the panel re-fires
 * each button's Assigned change so the New action can refresh.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.tera.configurationtool.panels.control.presets.PresetNodeData;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.component.ContextMenuAdapter;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.util.concurrent.locks.Lock;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.explorer.propertysheet.PropertySheet;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class PresetsButtonPanel extends JPanel implements PropertyChangeListener {
    
    /**
     * Every button created by createButton, including ones no longer shown in the panel;
     * loadDTPFiles searches it by file path to reuse a button instead of creating a duplicate.
     */
    private final List<PresetButton> buttons = new ArrayList<>();
    /**
     * Vertical list that holds the buttons on screen; loadDTPFiles rebuilds it from scratch each
     * time.
     */
    private JPanel panel;
    private LookupModifiable lookupModifiable;
    private PropertySheet ps;
    /**
     * Watches PresetButton instances in the tab panel's lookup, which is what drives selection
     * changes.
     */
    private Lookup.Result<PresetButton> swichMacroLookupResult;
    /**
     * Currently selected button, or null; set and cleared by MacroLookupListener and reset.
     */
    private PresetButton selectedMacro;
    private WarningLabel warningLabel;
    private javax.swing.JScrollPane pane;

    private SaveAction saveAction;
    private DeleteAction deleteAction;

    public PresetsButtonPanel(LookupModifiable lookupModifiable) {
        super(new BorderLayout());
        // The shared save and delete actions are created before initComponent because
        // createToolBar and createButton, reached through loadDTPFiles, put them into the toolbar
        // and into each button's context menu.
        this.saveAction = new SaveAction(this);
        this.deleteAction = new DeleteAction(this);
        // Assigned before initComponent because createButton and the table model lookup there both
        // read it.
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
        panel = new JPanel(new VerticalLayout(5));
        panel.setBackground(Color.WHITE);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        pane = new javax.swing.JScrollPane(panel);
        add(pane, BorderLayout.CENTER);
        JPanel propertyPanel = new JPanel(new BorderLayout());
        ps = new PropertySheet();
        // The property sheet serves only as a read-out of the selected preset, without its popup
        // menu or description area.
        ps.setPopupEnabled(false);
        ps.setPreferredSize(new Dimension(250, 170));
        ps.setDescriptionAreaVisible(false);
        propertyPanel.add(ps, BorderLayout.CENTER);
        warningLabel = new WarningLabel();
        propertyPanel.add(warningLabel, BorderLayout.SOUTH);
        add(propertyPanel, BorderLayout.SOUTH);
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // The listener is registered before loadDTPFiles, so it is already in place when buttons
        // are first created.
        swichMacroLookupResult = tabPanel.getLookup().lookupResult(PresetButton.class);
        swichMacroLookupResult.addLookupListener(new MacroLookupListener(panel));
        loadDTPFiles();
        PresetsTableModel model = getLookupModifiable().getLookup().lookup(PresetsTableModel.class);
        // Edits in the presets table mark the selected button as changed, which hasChanged and the
        // switch prompt later read; this expects selectedMacro to be non-null whenever the model
        // fires.
        model.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                selectedMacro.setChanged(true);
            }
        });

        setPreferredSize(new Dimension(250, 100));
    }

    private JToolBar createToolBar() {
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(new NewAction(this));
        toolbar.add(saveAction);
        toolbar.add(deleteAction);
        return toolbar;
    }

    /**
     * @return the lookupModifiable
     */
    public LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    } 

    /**
     * False when nothing is selected.
     */
    public boolean hasChanged() {
        return selectedMacro != null && selectedMacro.hasChanged();
    }

    /**
     * Besides deselecting, each button is taken out of the lookupModifiable, so afterwards no
     * button in the list counts as chosen.
     */
    public void reset() {
        // alle Objekte auf deselektieren
        for (Component comp : panel.getComponents()) {
            if (comp instanceof PresetButton) {
                ((PresetButton) comp).setSelected(false);
                lookupModifiable.removeLookupItem(((PresetButton) comp));
            }
        }
        selectedMacro = null;
    }

    /**
     * Rebuilds the list from disk: the directory is the system property default.dtp.dir, or the
     * user's home directory when that property is unset.
     */
    private void loadDTPFiles() {
        panel.removeAll();
        File file = new File(System.getProperty("default.dtp.dir", System.getProperty("user.home")));
        File[] dtpFiles = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // The filter matches the extension text with no leading dot, while the trimming
                // below looks for the dotted form, so a matching name without that dot keeps its
                // full text.
                return pathname.getName().endsWith(TeraExtension.DTP.getExtension());
            }
        });
        // listFiles returns null for a missing or unreadable directory; an empty array keeps the
        // loop below working and leaves the list empty.
        if (dtpFiles == null) {
            // directory missing or not readable
            dtpFiles = new File[0];
        }
        // Plain String order is case-sensitive, so "B.dtp" sorts before "a.dtp".
        Arrays.sort(dtpFiles, new Comparator<File>() {

            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });
        for (int i = 0; i < dtpFiles.length; i++) {
            PresetButton macroButton = null;
            String absoulteFileName = dtpFiles[i].getAbsoluteFile().getAbsolutePath();
            // Reuses an existing button for the same absolute path; if several match, the last one
            // wins.
            for (PresetButton button : buttons) {
                if (absoulteFileName.equals(button.getFileName())) {
                    macroButton = button;
                }
            }
            if (macroButton == null) {
                macroButton = createButton();
                String fileName = dtpFiles[i].getName();
                // indexOf finds the first occurrence: "setup.dtp" becomes "setup", "a.dtp.dtp"
                // becomes "a", and a name that starts with the extension (index 0) is kept whole.
                int index = fileName.indexOf("." + TeraExtension.DTP.getExtension());
                if (index > 0) {
                    fileName = fileName.substring(0, index);
                }
                macroButton.setText(fileName);
                macroButton.getSwitchMacroData().setLastModified(dtpFiles[i].lastModified());
                macroButton.setFileName(dtpFiles[i].getAbsoluteFile().getAbsolutePath());
                // Buttons built from files count as assigned, that is, backed by a saved file.
                macroButton.setAssigned(true);
            }
            panel.add(macroButton);
        }
        revalidate();
    }

    /**
     * The dialog runs while holding the shared DialogQueue lock, so it cannot overlap other queued
     * dialogs. Yes (0) resets the table model; No or closing the dialog clears it.
     */
    private void createNewMacro() {
        Lock lock = DialogQueue.getInstance().getLock();
        AtomicInteger state = new AtomicInteger(-1);
        lock.lock();
        try {
            state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.PresetsButtonPanel_new_message(), Bundle.PresetsButtonPanel_new_title(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
        } finally {
            lock.unlock();
        }
        PresetsTableModel tableModel = lookupModifiable.getLookup().lookup(PresetsTableModel.class);
        if (0 == state.get()) {
            tableModel.reset();
        } else {
            tableModel.clear();
        }
        // Adding the new button to the lookup is what makes it selected, through
        // MacroLookupListener.
        lookupModifiable.addLookupItem(createButton());
        // Acts on the field, not on the created button, so the flag lands on whatever
        // selectedMacro holds after the add.
        selectedMacro.setChanged(true);
    }

    private boolean savePreset(final boolean saveAs) {
        if (selectedMacro != null) {
            boolean success = selectedMacro.save(saveAs);
            // Save-as can write a new file, so the list is reloaded; because that reload empties
            // the panel, a still-unassigned selection is put back by hand.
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

    public boolean deleteMacro() {
        return deleteMacro(selectedMacro, true);
    }

    /**
     * The selection is read before delete runs. The table model is cleared only when the deleted
     * button was the selected one, and the button is then detached from this panel's listener, the
     * buttons list and the panel. selectedMacro itself is not changed here. When delete fails,
     * nothing changes and false is returned.
     */
    private boolean deleteMacro(PresetButton macroButton, boolean verbose) {
        final PresetButton selected = selectedMacro;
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
     * Each button shares the panel's save and delete actions, but gets its own save-as action for
     * the context menu.
     */
    private PresetButton createButton() {
        final PresetButton macroButton = new PresetButton(lookupModifiable);
        buttons.add(macroButton);
        macroButton.addPropertyChangeListener(this);
        final ContextMenuAdapter contextMenuAdapter = new ContextMenuAdapter(Arrays.<Action>asList(saveAction, new SaveAction(PresetsButtonPanel.this, true), deleteAction));
        macroButton.addMouseListener(contextMenuAdapter);
       
        return macroButton;
    }

    /**
     * Fills the sheet only when a data model exists and the selection is assigned; otherwise the
     * sheet is emptied and the warning hidden. The warning shows when the preset's config name
     * differs from the current system config name.
     */
    private void updatePropertySheet() {
        try {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            if (model != null && selectedMacro != null && selectedMacro.isAssigned()) {
                PresetsTableModel presetsTableModel = lookupModifiable.getLookup().lookup(PresetsTableModel.class);
                if (presetsTableModel != null) {
                    // The preset is loaded into the table model before the node is built, so the
                    // table reflects it even if node creation fails below.
                    presetsTableModel.loadPreset(selectedMacro.getSwitchMacroData());
                }
                final String configName = model.getConfigData().getSystemConfigData().getSystemData().getName();
                final String deviceName = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
                warningLabel.setWarningEnabled(!selectedMacro.getSwitchMacroData().getConfigName().equals(configName));
                PresetNodeData nodeData = new PresetNodeData();
                nodeData.setCurrentDeviceName(deviceName);
                nodeData.setCurrentConfigName(configName);
                nodeData.setSwitchMacroData(selectedMacro.getSwitchMacroData());
                PresetDataNode node = new PresetDataNode(nodeData);
                ps.setNodes(new Node[] { node });
            } else {
                ps.setNodes(new Node[] {});
                warningLabel.setWarningEnabled(false);
            }
        } catch (IntrospectionException ex) {
            // the property sheet is left as it is
        }        
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Object obj = evt.getSource();
        if (obj instanceof PresetButton) {
            PresetButton presetButton = (PresetButton) obj;
            // Only the Assigned property of a button is handled; any other property or source is
            // ignored.
            if ("PresetButton.Assigned".equals(evt.getPropertyName())) {
                if (presetButton.isAssigned()) {
                    updatePropertySheet();
                }
                // Re-fired from the panel so NewAction, which listens on the panel for this name,
                // can re-evaluate its state.
                PresetsButtonPanel.this.firePropertyChange("PresetButton.Assigned", evt.getOldValue(), evt.getNewValue());
            }
        }
    }

    /**
     * Starts a new preset. It is enabled only while every PresetButton in the window manager's
     * lookup is assigned, so an unsaved new preset blocks creating another; with no instances it
     * is enabled.
     */
    private static final class NewAction extends AbstractConvenienceAction implements LookupListener, PropertyChangeListener { 

        public static final String ID = "action.new";
        private PresetsButtonPanel pbp;
        private Lookup.Result<PresetButton> presetDataLookupResult;

        public NewAction(PresetsButtonPanel pbp) {
            super(Bundle.action_new());
            this.pbp = pbp;
            setActionCommand(ID);
            setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_new.png", false)); // NOI18N
            // Refreshed both when lookup membership changes and when a member's Assigned flag
            // changes, since the latter alone does not change the lookup result.
            presetDataLookupResult = WindowManager.getInstance().getLookup().lookupResult(PresetButton.class);
            presetDataLookupResult.addLookupListener(this);
            pbp.addPropertyChangeListener("PresetButton.Assigned", this);
        }


        @Override
        public void actionPerformed(ActionEvent e) {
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
            final Collection<? extends PresetButton> presetButtons = presetDataLookupResult.allInstances();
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
     * Saves the selected preset, or saves it under a new name when saveAs is set; both variants
     * share the same command ID, and only the plain variant has an icon. It is enabled whenever at
     * least one PresetButton is in the window manager's lookup.
     */
    private static final class SaveAction extends AbstractConvenienceAction implements LookupListener {

        public static final String ID = "action.save";
        private PresetsButtonPanel pbp;
        private Lookup.Result<PresetButton> switchMacroLookupResult;
        private boolean saveAs = false;

        public SaveAction(PresetsButtonPanel pbp) {
            this(pbp, false);
        }

        public SaveAction(PresetsButtonPanel pbp, final boolean saveAs) {
            super(saveAs ? Bundle.action_saveas() : Bundle.action_save());
            this.pbp = pbp;
            this.saveAs = saveAs;
            setActionCommand(ID);
            if (!saveAs) {
                setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_save.png", false)); // NOI18N
            }
            switchMacroLookupResult = WindowManager.getInstance().getLookup().lookupResult(PresetButton.class);
            switchMacroLookupResult.addLookupListener(this);
            // Called once with null to set the initial enabled state, since no lookup event has
            // arrived yet.
            resultChanged(null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (pbp.savePreset(saveAs)) {
                // A temporary status bar message is published through the lookup only when the
                // save succeeds.
                pbp.getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.action_save_saved(), pbp.getLookupModifiable()));
            }
        }

        @Override
        public void resultChanged(LookupEvent le) {
            final Collection<? extends PresetButton> presetDatas = switchMacroLookupResult.allInstances();
            setEnabled(!presetDatas.isEmpty());
        }

    }

    /**
     * Deletes the selected preset, with confirmation and feedback as decided by
     * PresetButton.delete, and is enabled under the same rule as SaveAction.
     */
    private static final class DeleteAction extends AbstractConvenienceAction implements LookupListener {

        public static final String ID = "action.delete";
        private PresetsButtonPanel pbp;
        private Lookup.Result<PresetButton> switchMacroLookupResult;

        public DeleteAction(PresetsButtonPanel pbp) {
            super(Bundle.action_delete());
            this.pbp = pbp;
            setActionCommand(ID);
            setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_delete_cross.png", false)); // NOI18N
            switchMacroLookupResult = WindowManager.getInstance().getLookup().lookupResult(PresetButton.class);
            switchMacroLookupResult.addLookupListener(this);
            // Sets the initial enabled state before any event arrives.
            resultChanged(null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (pbp.deleteMacro()) {
                pbp.getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.action_delete_deleted(), pbp.getLookupModifiable()));
            }
        }

        @Override
        public void resultChanged(LookupEvent le) {
            final Collection<? extends PresetButton> macros = switchMacroLookupResult.allInstances();
            setEnabled(!macros.isEmpty());
        }

    }


    // <editor-fold defaultstate="collapsed" desc="listeners">
    private final class MacroLookupListener implements LookupListener {

        private JPanel panel;
        
        public MacroLookupListener(JPanel panel) {
            this.panel = panel;
        }
        
        @Override
        public void resultChanged(LookupEvent le) {
            // Switches the selection when the tab panel's set of PresetButtons changes. The new
            // selection is the first instance that is not the old one; if every instance equals
            // the old one, selectedMacro stays as it is.
            final Collection<? extends PresetButton> macros = swichMacroLookupResult.allInstances();
            PresetsTableModel model = PresetsButtonPanel.this.getLookupModifiable().getLookup().lookup(PresetsTableModel.class);
            if (!macros.isEmpty()) {
                final PresetButton oldMacro = selectedMacro;
                final Iterator<? extends PresetButton> iter = macros.iterator();
                while (iter.hasNext()) {
                    PresetButton macro = iter.next();
                    if (!macro.equals(oldMacro)) {
                        selectedMacro = macro;
                        break;
                    }
                }
                // A single instance while something was already selected ends handling here, even
                // if selectedMacro was switched just above.
                if ((macros.size() == 1) && (oldMacro != null)) {
                    return;
                }
                model.setEditable(true);
                if (oldMacro != null) {

                    // Unsaved or never-saved old presets prompt Yes (save), No (discard) or
                    // Cancel; closing the dialog yields -1 and is treated like Cancel.
                    if (!oldMacro.isAssigned() || oldMacro.hasChanged()) {
                        Lock lock = DialogQueue.getInstance().getLock();
                        AtomicInteger state = new AtomicInteger(-1);
                        lock.lock();
                        try {
                            state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                    Bundle.PresetsButtonPanel_notsaved_message(), Bundle.PresetsButtonPanel_notsaved_title(),
                                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
                        } finally {
                            lock.unlock();
                        }
                        if (0 == state.get()) {
                            // speichern
                            if (!oldMacro.save(false)) {
                                // TODO: Fehler behandlung.
                                lookupModifiable.removeLookupItem(selectedMacro);
                                // When saving fails, the newly chosen button is taken out of the
                                // lookup and the old selection is restored.
                                selectedMacro = oldMacro;
                                return;
                            }
                        } else if (1 == state.get()) {
                            // verwerfen
                            if (!oldMacro.isAssigned()) {
                                // Discarding a never-saved preset deletes it quietly; a saved one
                                // just loses its changed flag.
                                deleteMacro(oldMacro, false);
                            } else {
                                oldMacro.setChanged(false);
                            }
                        } else {
                            // abbrechen
                            lookupModifiable.removeLookupItem(selectedMacro);
                            // Cancel reverts to the old selection in the same way as a failed
                            // save.
                            selectedMacro = oldMacro;
                            return;
                        }
                    }
                    if (oldMacro != null) {
                        oldMacro.setSelected(false);
                        
                        // Listeners kurz abmelden um den Nervfaktor der ständigen Dialog Popups zu minimieren
                        swichMacroLookupResult.removeLookupListener(this);
                        lookupModifiable.removeLookupItem(oldMacro);
                        swichMacroLookupResult.addLookupListener(this);
                    }
                }

                if (!selectedMacro.isAssigned()) {
                    panel.add(selectedMacro);
                    // Scrolls to just past the current bottom, where the newly added button sits;
                    // for a button with a preferred height of 40 the rectangle is 45 high.
                    panel.scrollRectToVisible(new Rectangle(0, panel.getHeight(), 1, selectedMacro.getPreferredSize().height + 5));
                    revalidate();
                }
                // The sheet is filled before the button is marked selected.
                updatePropertySheet();
                selectedMacro.setSelected(true);
            } else {
                // With no buttons left in the lookup, the table is locked and emptied, the sheet
                // cleared and the selection dropped.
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

    //</editor-fold>
    private static final class WarningLabel extends JLabel {

        /**
         * Loaded once and shared by all labels.
         */
        private static Icon warningImage = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_warning.png", false);

        public WarningLabel() {
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            setVerticalAlignment(TOP);
            setPreferredSize(new Dimension(250, 40));
        }

        /**
         * The same icon is used when the label is disabled, so the warning still shows then; the
         * text wraps inside a 220 pixel HTML block.
         */
        public void setWarningEnabled(boolean enabled) {
            if (enabled) {
                setIcon(warningImage);
                setDisabledIcon(warningImage);
                setText(String.format("<html><div align='center' WIDTH=%d>%s</div><html>", 220, Bundle.WarningLabel_message_warning()));
            } else {
                setText("");
                setIcon(null);
                setDisabledIcon(null);
            }
        }
    }

}
