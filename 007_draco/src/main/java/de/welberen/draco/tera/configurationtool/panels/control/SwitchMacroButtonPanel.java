/*
 * Shows one button per macro file found in a directory and lets the user create, save, save under
 * a new name and delete macros. The current macro is taken from a lookup result of the tab panel's
 * lookup. When that result changes, MacroLookupListener may ask to save the previous macro before
 * it switches. It then shows the new macro in the property sheet, with a warning when the macro
 * belongs to another configuration. Every button made here is kept in the buttons list, so
 * reloading the directory reuses existing buttons. The panel listens to each button's assigned
 * property and fires it again itself, so NewAction can update its enabled state.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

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
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.explorer.propertysheet.PropertySheet;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class SwitchMacroButtonPanel extends JPanel implements PropertyChangeListener {

    /**
     * Every button made by createButton, in creation order; loadDTPFiles matches files against it
     * by absolute path, and deleteMacro removes entries from it.
     */
    private final List<SwitchMacroButton> buttons = new ArrayList<>();
    private JPanel panel;
    private LookupModifiable lookupModifiable;
    private PropertySheet ps;
    private Lookup.Result<SwitchMacroButton> swichMacroLookupResult;
    /**
     * Set only by MacroLookupListener and restored by it on abort; it is null again when the
     * lookup becomes empty.
     */
    private SwitchMacroButton selectedMacro;
    private WarningLabel warningLabel;
    private JScrollPane pane;

    // Actions
    private SaveAction saveAction = new SaveAction(this);
    /**
     * These two instances are shared by the toolbar and by the context menu of every button.
     */
    private DeleteAction deleteAction = new DeleteAction(this);

    public SwitchMacroButtonPanel(LookupModifiable lookupModifiable) {
        super(new BorderLayout());
        this.lookupModifiable = lookupModifiable;
        initComponent();
    }

    private void initComponent() {
        JPanel northPanel = new JPanel(new BorderLayout());
        JLabel title = new JLabel(Bundle.SwitchMacroButtonPanel_title());
        title.setBorder(BorderFactory.createEmptyBorder(4, 5, 4, 5));
        northPanel.add(title, BorderLayout.NORTH);
        northPanel.add(createToolBar(), BorderLayout.SOUTH);
        add(northPanel, BorderLayout.NORTH);
        // The panel must exist before loadDTPFiles runs, because that method clears it and refills
        // it.
        panel = new JPanel(new VerticalLayout(5));
        panel.setBackground(Color.WHITE);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        pane = new JScrollPane(panel);
        add(pane, BorderLayout.CENTER);
        JPanel propertyPanel = new JPanel(new BorderLayout());
        ps = new PropertySheet();
        ps.setPopupEnabled(false);
        ps.setPreferredSize(new Dimension(250, 170));
        ps.setDescriptionAreaVisible(false);
        propertyPanel.add(ps, BorderLayout.CENTER);
        warningLabel = new WarningLabel();
        propertyPanel.add(warningLabel, BorderLayout.SOUTH);
        add(propertyPanel, BorderLayout.SOUTH);

        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Selection changes come from the tab panel's lookup, while new macros are put into this
        // panel's own modifiable lookup.
        swichMacroLookupResult = tabPanel.getLookup().lookupResult(SwitchMacroButton.class);
        swichMacroLookupResult.addLookupListener(new MacroLookupListener(panel));

        loadDTPFiles();

        SwitchMacroTableModel model = getLookupModifiable().getLookup().lookup(SwitchMacroTableModel.class);
        // bei änderungen markieren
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

    public LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    /**
     * Rebuilds the button list from files in the directory named by the default.dtp.dir system
     * property, or the user's home when that property is unset. An unreadable directory gives null
     * from listFiles and so an empty list. Files are sorted by name with case-sensitive String
     * order. A button whose file name equals a file's absolute path is reused; otherwise a new
     * button is created and marked assigned. Buttons with no matching file are not added back.
     */
    private void loadDTPFiles() {
        panel.removeAll();
        File file = new File(System.getProperty("default.dtp.dir", System.getProperty("user.home")));
        File[] dtpFiles = file.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(TeraExtension.DTP.getExtension());
            }
        });
        if (dtpFiles == null) {
            dtpFiles = new File[0];
        }
        Arrays.sort(dtpFiles, new Comparator<File>() {

            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });
        for (int i = 0; i < dtpFiles.length; i++) {
            SwitchMacroButton macroButton = null;
            String absoulteFileName = dtpFiles[i].getAbsoluteFile().getAbsolutePath();
            for (SwitchMacroButton button : buttons) {
                if (absoulteFileName.equals(button.getFileName())) {
                    macroButton = button;
                }
            }
            if (macroButton == null) {
                macroButton = createButton();
                String fileName = dtpFiles[i].getName();
                // indexOf finds the first dot-extension occurrence. A name made only of the dot
                // and the extension gives index 0, so it keeps its full name as the button text.
                int index = fileName.indexOf("." + TeraExtension.DTP.getExtension());
                if (index > 0) {
                    fileName = fileName.substring(0, index);
                }
                macroButton.setText(fileName);
                macroButton.getSwitchMacroData().setLastModified(dtpFiles[i].lastModified());
                macroButton.setFileName(dtpFiles[i].getAbsoluteFile().getAbsolutePath());
                // Marking the button assigned ties it to an existing file, which NewAction and
                // updatePropertySheet check.
                macroButton.setAssigned(true);
            }
            panel.add(macroButton);
        }
        revalidate();
    }

    private void createNewMacro() {
        // The button is not put on the panel here; MacroLookupListener adds an unassigned button
        // to the panel once it becomes the selection.
        lookupModifiable.addLookupItem(createButton());
    }

    /**
     * Returns false when nothing is selected, otherwise the result of the button's save. For
     * save-as, the list is reloaded so a new file name shows up. Because the reload clears the
     * panel, a selected macro that is still unassigned afterwards is added again.
     */
    private boolean saveMacro(boolean saveAs) {
        if (selectedMacro != null) {
            boolean success = selectedMacro.save(saveAs);
            if (saveAs) {
                loadDTPFiles(); // Liste neu einlesen damit auch die Machros mit neuem Name angezeigt werden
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
     * The table model is cleared only when the deleted button is the current selection. On success
     * the button is detached from this listener, the list and the panel. When the button's own
     * delete returns false, nothing is changed.
     */
    private boolean deleteMacro(SwitchMacroButton macroButton, boolean verbose) {
        SwitchMacroButton selected = selectedMacro;
        if (macroButton.delete(verbose)) {
            if (macroButton == selected) {
                SwitchMacroTableModel model = lookupModifiable.getLookup().lookup(SwitchMacroTableModel.class);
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
     * The context menu holds the shared save action, a save-as action made just for this button,
     * and the shared delete action.
     */
    private SwitchMacroButton createButton() {
        SwitchMacroButton macroButton = new SwitchMacroButton(lookupModifiable);
        buttons.add(macroButton);
        macroButton.addPropertyChangeListener(this);
        ContextMenuAdapter rcma = new ContextMenuAdapter(Arrays.asList(new Action[]{saveAction,
                new SaveAction(this, true),
                deleteAction}));
        macroButton.addMouseListener(rcma);
        return macroButton;
    }

    /**
     * A node is shown only when a configuration model is in the lookup and the selected macro is
     * assigned. In that case the macro is also loaded into the table model. In every other case
     * the sheet is emptied and the warning is hidden. An IntrospectionException leaves the sheet
     * as it was.
     */
    private void updatePropertySheet() {
        try {
            TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            if (model != null && selectedMacro != null && selectedMacro.isAssigned()) {
                SwitchMacroTableModel switchMacroModel = lookupModifiable.getLookup().lookup(SwitchMacroTableModel.class);
                if (switchMacroModel != null) {
                    switchMacroModel.loadMacro(selectedMacro.getSwitchMacroData());
                }

                String configName = model.getConfigData().getSystemConfigData().getSystemData().getName();
                String deviceName = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
                // The warning appears when the macro's stored configuration name differs from the
                // name of the currently loaded system.
                warningLabel.setWarningEnabled(!selectedMacro.getSwitchMacroData().getConfigName().equals(configName));
                SwitchMacroNodeData nodeData = new SwitchMacroNodeData();
                nodeData.setCurrentDeviceName(deviceName);
                nodeData.setCurrentConfigName(configName);
                nodeData.setSwitchMacroData(selectedMacro.getSwitchMacroData());
                SwitchMacroDataNode node = new SwitchMacroDataNode(nodeData);
                ps.setNodes(new Node[]{node});
            } else {
                ps.setNodes(new Node[]{});
                warningLabel.setWarningEnabled(false);
            }
        } catch (IntrospectionException ex) {
        }
    }

    /**
     * Reacts only to the SwitchMacroButton.Assigned property of buttons. The sheet is refreshed
     * only when the button becomes assigned. The event is fired again from this panel so that
     * NewAction, which listens on the panel, sees it.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Object obj = evt.getSource();
        if (obj instanceof SwitchMacroButton) {
            SwitchMacroButton presetButton = (SwitchMacroButton) obj;
            if ("SwitchMacroButton.Assigned".equals(evt.getPropertyName())) {
                if (presetButton.isAssigned()) {
                    updatePropertySheet();
                }
                firePropertyChange("SwitchMacroButton.Assigned", evt.getOldValue(), evt.getNewValue());
            }
        }
    }

    /**
     * Handles a change of the selected macro: asks to save the old one, discards or restores it,
     * and then shows the new one.
     */
    private final class MacroLookupListener implements LookupListener {

        private JPanel panel;

        public MacroLookupListener(JPanel panel) {
            this.panel = panel;
        }

        @Override
        public void resultChanged(LookupEvent le) {
            Collection<? extends SwitchMacroButton> macros = swichMacroLookupResult.allInstances();
            if (!macros.isEmpty()) {
                SwitchMacroButton oldMacro = selectedMacro;
                // Picks the first instance that is not the old selection. Example: old A with a
                // result of [A, B] makes B selected; a result of [A] alone leaves A selected.
                Iterator<? extends SwitchMacroButton> iter = macros.iterator();
                while (iter.hasNext()) {
                    SwitchMacroButton macro = iter.next();
                    if (!macro.equals(oldMacro)) {
                        selectedMacro = macro;
                        break;
                    }
                }
                // With exactly one instance and a previous selection, the method returns right
                // after the assignment above, with no prompt and no refresh.
                if (macros.size() == 1 && oldMacro != null) { // neue Makro -> Abbruch
                    return;
                }
                if (oldMacro != null) {
                    // A prompt is needed when the old macro has no file yet or has unsaved edits.
                    // The dialog runs while the DialogQueue lock is held, and the lock is released
                    // in finally.
                    if (!oldMacro.isAssigned() || oldMacro.hasChanged()) {
                        Lock lock = DialogQueue.getInstance().getLock();
                        final AtomicInteger state = new AtomicInteger(-1);
                        lock.lock();
                        try {
                            state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                    Bundle.SwitchMacroButtonPanel_notsaved_message(),
                                    Bundle.SwitchMacroButtonPanel_notsaved_title(),
                                    JOptionPane.YES_NO_CANCEL_OPTION,
                                    JOptionPane.QUESTION_MESSAGE));
                        } finally {
                            lock.unlock();
                        }

                        // JOptionPane returns 0 for Yes and 1 for No. Cancel, or closing the
                        // dialog, falls into the last branch.
                        if (0 == state.get()) { // Ja
                            // If saving fails or is cancelled, the new item is removed from the
                            // lookup and the old selection comes back.
                            if (!oldMacro.save(false)) { // Speichern abgebrochen
                                lookupModifiable.removeLookupItem(selectedMacro);
                                selectedMacro = oldMacro;
                                return; // -> Abbruch
                            }
                        } else if (1 == state.get()) { // Nein
                            // No throws away a macro that never had a file. An existing macro only
                            // loses its changed mark.
                            if (!oldMacro.isAssigned()) {
                                deleteMacro(oldMacro, false);
                            } else {
                                oldMacro.setChanged(false);
                            }
                        } else { // Abbrechen
                            lookupModifiable.removeLookupItem(selectedMacro);
                            selectedMacro = oldMacro;
                            return; // -> Abbruch
                        }
                    }
                    if (oldMacro != null) {
                        oldMacro.setSelected(false);
                        // The listener is detached while the old item is removed, so any result
                        // change that the removal fires is not handled here again.
                        swichMacroLookupResult.removeLookupListener(this);
                        lookupModifiable.removeLookupItem(oldMacro);
                        swichMacroLookupResult.addLookupListener(this);
                    }
                }

                // A new macro without a file is added at the end of the panel, the table is
                // cleared for it, and the view scrolls past the current bottom.
                if (!selectedMacro.isAssigned()) {
                    panel.add(selectedMacro);
                    // alle filter löschen
                    SwitchMacroTableModel model = lookupModifiable.getLookup().lookup(SwitchMacroTableModel.class);
                    model.clear();
                    // The rectangle starts at the panel's current height and spans the button
                    // height plus the 5 px layout gap. This brings the newly appended button into
                    // view.
                    panel.scrollRectToVisible(new Rectangle(0, panel.getHeight(), 1, selectedMacro.getPreferredSize().height + 5));
                    revalidate();
                }
                updatePropertySheet();
                selectedMacro.setSelected(true);
            } else {
                ps.setNodes(null);
                warningLabel.setWarningEnabled(false);
                if (selectedMacro != null) {
                    selectedMacro = null;
                }
            }
        }
    }

    /**
     * Shows a warning icon and text below the property sheet, or nothing at all.
     */
    private static final class WarningLabel extends JLabel {

        private static Icon warningImage = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_warning.png", false);

        public WarningLabel() {
            this.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            this.setVerticalAlignment(SwingConstants.TOP);
            this.setPreferredSize(new Dimension(250, 40));
        }

        public void setWarningEnabled(boolean enabled) {
            if (enabled) {
                setIcon(warningImage);
                setDisabledIcon(warningImage);
                // The message is wrapped in HTML with a 220 px div so that it breaks lines inside
                // the 250 px label.
                setText(String.format("<html><div align='center' WIDTH=%d>%s</div><html>", 220, Bundle.WarningLabel_message_warning()));
            } else {
                setText("");
                setIcon(null);
                setDisabledIcon(null);
            }
        }
    }

    /**
     * Enabled only when no macro in the window manager lookup is unassigned; an empty lookup
     * leaves it enabled. The state is checked again on every lookup change and on every Assigned
     * event re-fired by the panel. The constructor does not call doEnable, so the state is only
     * set after the first event.
     */
    private static final class NewAction extends AbstractConvenienceAction implements LookupListener, PropertyChangeListener {

        public static final String ID = "action.new";
        private SwitchMacroButtonPanel pbp;
        private Lookup.Result<SwitchMacroButton> presetDataLookupResult;

        public NewAction(SwitchMacroButtonPanel pbp) {
            super(Bundle.action_new());
            this.pbp = pbp;
            setActionCommand(ID);
            setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_new.png", false));
            presetDataLookupResult = WindowManager.getInstance().getLookup().lookupResult(SwitchMacroButton.class);
            presetDataLookupResult.addLookupListener(this);
            pbp.addPropertyChangeListener("SwitchMacroButton.Assigned", this);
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
            Collection<? extends SwitchMacroButton> presetButtons = presetDataLookupResult.allInstances();
            boolean enabled = true;
            for (SwitchMacroButton presetButton : presetButtons) {
                if (!presetButton.isAssigned()) {
                    enabled = false;
                }
            }
            setEnabled(enabled);
        }
    }

    /**
     * Saves the selected macro, or saves it under a new name when saveAs is true, and shows a
     * temporary status bar message on success. It is enabled while the window manager lookup holds
     * any macro. Calling resultChanged(null) in the constructor sets the first enabled state. The
     * save-as variant has no icon and shares the same ID.
     */
    private static final class SaveAction extends AbstractConvenienceAction implements LookupListener {

        public static final String ID = "action.save";
        private SwitchMacroButtonPanel pbp;
        private Lookup.Result<SwitchMacroButton> switchMacroLookupResult;
        private boolean saveAs = false;

        public SaveAction(SwitchMacroButtonPanel pbp) {
            this(pbp, false);
        }

        public SaveAction(SwitchMacroButtonPanel pbp, boolean saveAs) {
            super(saveAs ? Bundle.action_saveas() : Bundle.action_save());
            this.pbp = pbp;
            this.saveAs = saveAs;
            setActionCommand(ID);
            if (!saveAs) {
                setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_save.png", false));
            }
            switchMacroLookupResult = WindowManager.getInstance().getLookup().lookupResult(SwitchMacroButton.class);
            switchMacroLookupResult.addLookupListener(this);
            resultChanged(null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (pbp.saveMacro(saveAs)) {
                pbp.getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.action_save_saved(), pbp.getLookupModifiable()));
            }
        }

        @Override
        public void resultChanged(LookupEvent le) {
            Collection<? extends SwitchMacroButton> presetDatas = switchMacroLookupResult.allInstances();
            setEnabled(!presetDatas.isEmpty());
        }
    }

    /**
     * Deletes the selected macro through the panel and shows a temporary status bar message on
     * success. Its enabled rule matches SaveAction: enabled while any macro is in the window
     * manager lookup, with the state set first in the constructor.
     */
    private static final class DeleteAction extends AbstractConvenienceAction implements LookupListener {

        public static final String ID = "action.delete";
        private SwitchMacroButtonPanel pbp;
        private Lookup.Result<SwitchMacroButton> switchMacroLookupResult;

        public DeleteAction(SwitchMacroButtonPanel pbp) {
            super(Bundle.action_delete());
            this.pbp = pbp;
            setActionCommand(ID);
            setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_delete_cross.png", false));
            switchMacroLookupResult = WindowManager.getInstance().getLookup().lookupResult(SwitchMacroButton.class);
            switchMacroLookupResult.addLookupListener(this);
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
            Collection<? extends SwitchMacroButton> macros = switchMacroLookupResult.allInstances();
            setEnabled(!macros.isEmpty());
        }
    }
}
