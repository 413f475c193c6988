/*
 * Edits the macro commands stored per console and key: the user picks a console and a key in two
 * combo boxes, and the table below shows that pair's macro rows. Each row has a command column and
 * two parameter columns. The parameter choices and labels depend on the command in that row. Combo
 * selections are pushed into the shared MacroKeyTableModel, which the table, the parameter helpers
 * and both button panels read. Changes to console names or macro data trigger updatePanel on the
 * event dispatch thread. The model keeps the console one-based and the key zero-based.
 */
package de.welberen.draco.major.configurationtool.panels.console;

import de.welberen.draco.common.combobox.FilterableComboBox;
import de.welberen.draco.common.combobox.PropertiableComboBoxModel;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.list.renderer.ListRendererInformation;
import de.welberen.draco.common.list.renderer.ValueTransformerListCellRenderer;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.CopyPasteResetTableButtonPanel;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.TableRendererInformation;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.Label;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.configurationtool.panels.AbstractMajorTaskPanePanel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;


final class JPanelConsoleMacroKey extends AbstractMajorTaskPanePanel {
    
    public static final String NAME = "CONSOLE_MACRO_KEY";
    
    /**
     * Shared selection state: the current console is one-based, or -1 when nothing is selected,
     * and the current key is zero-based, or -1. The button panels' checks and every per-row
     * command lookup read it.
     */
    private MacroKeyTableModel model;
    /**
     * Items are zero-based console indices; only consoles with a non-empty name are offered.
     */
    private FilterableComboBox jComboBoxSelectionConsole;
    /**
     * Items are key indices 0 to 15, shown one-based by the key renderer.
     */
    private JComboBox jComboBoxSelectionKey;
    private CopyPasteResetTableButtonPanel<MacroKeyTableModel.MacroKeysCopy> buttonPanelKey;
    private CopyPasteResetTableButtonPanel<MacroKeyTableModel.ConsoleCopy> buttonPanelConsole;
    
    public JPanelConsoleMacroKey(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelConsoleMacroKey.labelPanelTitle.text", lookupModifiable);
    }
    
    
    @Override
    protected void initComponent() {
        // Looked up once and captured by the table model, the column helpers and both button
        // panels, so later lookups must return this same instance.
        final MajorConfigDataModel configDataModel = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class);
        model = new MacroKeyTableModel(configDataModel);
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        // Column 0 offers every command and labels each by its name. Columns 1 and 2 build their
        // choices and labels per row from that row's command, through the provider and transformer
        // pairs below.
        columnModel.addColumn(CommonTableUtility.createColumnComboBox(model, 0, MajorConstants.Command.values(), Nameable.TRANSFORMER_NAME));
        columnModel.addColumn(CommonTableUtility.createColumnComboBox(model, 1, new P1ModelProvider(configDataModel, model), new P1ObjectTransformer(configDataModel, model)));
        columnModel.addColumn(CommonTableUtility.createColumnComboBox(model, 2, new P2ModelProvider(configDataModel, model), new P2ObjectTransformer(configDataModel, model)));
        
        final ExtTable table = CommonTableUtility.createTable(model, columnModel);
        
        panel.add(CommonTableUtility.createTablePaneWithRowHeader(table), BorderLayout.CENTER);

        // Copy, paste and reset for the macros of a single key of the current console. All three
        // need a console number above 0 and a key other than -1.
        buttonPanelKey = new CopyPasteResetTableButtonPanel<MacroKeyTableModel.MacroKeysCopy>() {
            @Override
            protected boolean canCopy(int rowIDX, int columnIDX) {
                return super.canCopy(rowIDX, columnIDX) && 0 < model.getCurrentConsole() && - 1 != model.getCurrentKey();
            }
            
            @Override
            protected boolean canPaste(int rowIDX, int columnIDX) {
                return super.canPaste(rowIDX, columnIDX) && 0 < model.getCurrentConsole()&& - 1 != model.getCurrentKey();
            }
            
            @Override
            protected boolean canReset(int rowIDX, int columnIDX) {
                // Unlike copy and paste, reset does not consult the superclass check; only a valid
                // console and key selection matter.
                return 0 < model.getCurrentConsole() && - 1 != model.getCurrentKey();
            }
            
            @Override
            protected MacroKeyTableModel.MacroKeysCopy createCopy(int rowIDX, int columnIDX, ActionEvent ae) {
                // Captures the macros of the currently selected key so they can be pasted onto
                // another key or console.
                return model.copyKey(model.getCurrentKey());
            }
            
            @Override
            protected void pasteCopy(int rowIDX, int columnIDX, MacroKeyTableModel.MacroKeysCopy copy, ActionEvent ae) {
                model.pasteKey(ae, copy);
            }
            
            @Override
            protected void performReset(int rowIDX, int columnIDX, ActionEvent ae) {
                model.resetKey(ae);
            }
            
            @Override
            protected String getCopyLabel() {
                return getBundle().getString("JPanelConsoleMacroKey.labelKeyCopy.text");
            }
            
            @Override
            protected String getPasteLabel() {
                return getBundle().getString("JPanelConsoleMacroKey.labelKeyPaste.text");
            }
            
            @Override
            protected String getResetLabel() {
                return getBundle().getString("JPanelConsoleMacroKey.labelKeyReset.text");
            }

            @Override
            protected boolean shouldBeEnabled() {
                // Both button panels are disabled when the config model is a SwitchDataModel.
                return !(configDataModel instanceof SwitchDataModel);
            }

        };
        
        // Copy, paste and reset for the whole current console, covering all its keys. Only a
        // console number above 0 is required; the key selection is ignored.
        buttonPanelConsole = new CopyPasteResetTableButtonPanel<MacroKeyTableModel.ConsoleCopy>() {
            @Override
            protected boolean canCopy(int rowIDX, int columnIDX) {
                return super.canCopy(rowIDX, columnIDX) && 0 < model.getCurrentConsole();
            }
            
            @Override
            protected boolean canPaste(int rowIDX, int columnIDX) {
                return super.canPaste(rowIDX, columnIDX) && 0 < model.getCurrentConsole();
            }
            
            @Override
            protected boolean canReset(int rowIDX, int columnIDX) {
                return 0 < model.getCurrentConsole();
            }
            
            @Override
            protected MacroKeyTableModel.ConsoleCopy createCopy(int rowIDX, int columnIDX, ActionEvent ae) {
                return model.copyConsole();
            }
            
            @Override
            protected void pasteCopy(int rowIDX, int columnIDX, MacroKeyTableModel.ConsoleCopy copy, ActionEvent ae) {
                model.pasteConsole(copy, ae);
            }
            
            @Override
            protected void performReset(int rowIDX, int columnIDX, ActionEvent ae) {
                model.resetConsole(ae);
            }
            
            @Override
            protected String getCopyLabel() {
                return getBundle().getString("JPanelConsoleMacroKey.labelConsoleCopy.text");
            }
            
            @Override
            protected String getPasteLabel() {
                return getBundle().getString("JPanelConsoleMacroKey.labelConsolePaste.text");
            }
            
            @Override
            protected String getResetLabel() {
                return getBundle().getString("JPanelConsoleMacroKey.labelConsoleReset.text");
            }

            @Override
            protected boolean shouldBeEnabled() {
                return !(configDataModel instanceof SwitchDataModel);
            }

        };
        
        addBottomContent(buttonPanelKey);
        addBottomContent(buttonPanelConsole);
        
        // Renders zero-based key indices one-based with two digits: 0 becomes "#01" and 15 becomes
        // "#16". Items that are not integers are shown unchanged.
        final ValueTransformerListCellRenderer keyRenderer = new ValueTransformerListCellRenderer();
        keyRenderer.setObjectTransformer(new ObjectTransformer() {
            @Override
            public Object transform(Object object) {
                if (object instanceof Integer) {
                    final int idx = Integer.class.cast(object);
                    return String.format("#%02d", 1 + idx);
                }
                return object;
            }
        });
        
        // Console labels come from ConsoleObjectTransformer over the config data; the combo's
        // items are plain indices.
        jComboBoxSelectionConsole = new FilterableComboBox(new ConsoleObjectTransformer(configDataModel.getConfigData()));
        jComboBoxSelectionKey = new JComboBox();
        jComboBoxSelectionKey.setRenderer(keyRenderer);
        
        final JPanel panelSelection = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelSelection.add(createComboBoxPanel());

        panel.add(panelSelection, BorderLayout.NORTH);
        
        setContentContainer(panel);
        
        // Console names decide which consoles are offered, and the three macro fields hold the
        // table's data. A change to any of them rebuilds the selection and refreshes the buttons.
        configDataModel.addPropertyChangeListener(Arrays.asList(
                "SysConfigData.SysApData.NAME",
                "KeyConfigData.MACRO_CMD",
                "KeyConfigData.MACRO_P1",
                "KeyConfigData.MACRO_P2"
        ), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                // The refresh is posted to the event dispatch thread instead of running
                // inside the change notification.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updatePanel();
                    }
                });
            }
        });
        
        jComboBoxSelectionConsole.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Deselect events are ignored, so only the newly selected item counts. Adding 1
                // turns the zero-based combo index into the console number the model expects, so
                // index 2 becomes console 3.
                if (ItemEvent.SELECTED == e.getStateChange() && jComboBoxSelectionConsole.getSelectedItem() instanceof Integer) {
                    model.setCurrentConsole(Integer.class.cast(jComboBoxSelectionConsole.getSelectedItem()) +1);
                }
            }
        });
        
        jComboBoxSelectionKey.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (ItemEvent.SELECTED == e.getStateChange() && jComboBoxSelectionKey.getSelectedItem() instanceof Integer) {
                    // Keys are stored zero-based, with no offset, unlike consoles.
                    model.setCurrentKey(Integer.class.cast(jComboBoxSelectionKey.getSelectedItem()));
                }
            }
        });

        // Fills both combo boxes and syncs the model once the components exist.
        reload();
    }
    
    /**
     * Two-row grid with the labels in column 0 and the combo boxes in column 1: the console on row
     * 0 and the key on row 1.
     */
    private JPanel createComboBoxPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
    
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0);
        panel.add(new Label(getBundle().getString("JPanelConsoleMacroKey.labelSelectConsole.text")), gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        
        panel.add(jComboBoxSelectionConsole, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0);
        panel.add(new Label(getBundle().getString("JPanelConsoleMacroKey.labelSelectKey.text")), gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        
        panel.add(jComboBoxSelectionKey, gridBagConstraints);


        panel.setBorder(BorderFactory.createEmptyBorder(5, 6, 0, 0));
        
        return panel;
    }

    @Override
    public void reload() {
        updatePanel();
    }
    
    /**
     * Rebuilds both selection lists, then copies the selections into the model, using -1 where no
     * integer is selected. It then asks both button panels to re-check their enabled state. The
     * null guard skips all of this until initComponent has created the combos and the model.
     */
    private void updatePanel() {
        if (jComboBoxSelectionConsole != null && jComboBoxSelectionKey != null && model != null) {
            updateComboBoxConsole();
            updateComboBoxKey();
            // The key list always holds 16 entries, so this is false only when no console has a
            // name.
            final boolean selectionPossible = 0 != jComboBoxSelectionConsole.getModel().getSize() && 0 != jComboBoxSelectionKey.getModel().getSize();
            jComboBoxSelectionConsole.setEnabled(selectionPossible);
            jComboBoxSelectionKey.setEnabled(selectionPossible);
            if (!selectionPossible) {
                // Swapping in empty models leaves no selected item, so the checks below set both
                // the console and the key in the model to -1.
                jComboBoxSelectionConsole.setModel(new DefaultComboBoxModel());
                jComboBoxSelectionKey.setModel(new DefaultComboBoxModel());
            }
            if (jComboBoxSelectionConsole.getSelectedItem() instanceof Integer) {
                // Converts back to the one-based console number, so index 0 becomes console 1.
                model.setCurrentConsole(Integer.class.cast(jComboBoxSelectionConsole.getSelectedItem()) + 1);
            } else {
                model.setCurrentConsole(-1);
            }
            if (jComboBoxSelectionKey.getSelectedItem() instanceof Integer) {
                model.setCurrentKey(Integer.class.cast(jComboBoxSelectionKey.getSelectedItem()));
            } else {
                model.setCurrentKey(-1);
            }
            // Re-checked after the model's selection changes, because every can-copy, can-paste
            // and can-reset check reads that selection.
            if (null != buttonPanelConsole) {
                buttonPanelConsole.reevaluate();
            }
            if (null != buttonPanelKey) {
                buttonPanelKey.reevaluate();
            }
        }
    }

    /**
     * Collects console indices 0 to 15 whose name is non-empty and makes them the combo's data. It
     * then reselects the model's console. For example, console 3 selects index 2, while -1 or 0
     * falls back to index 0.
     */
    private void updateComboBoxConsole() {
        final List<Integer> ids = new ArrayList<>();
        for (int idx = 0; idx < 16; ++idx) {
            if (!getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class).getConfigData().getSysConfigData().getSysApData().getName(idx).isEmpty()) {
                ids.add(idx);
            }
        }

        jComboBoxSelectionConsole.setDataCollection(ids);
        if (!ids.isEmpty()) {
            jComboBoxSelectionConsole.setSelectedItem(model.getCurrentConsole() > 0 ? model.getCurrentConsole() -1 : 0);
        }
    }
    
    /**
     * Rebuilds the key list 0 to 15 on every refresh and restores the model's current key. A fresh
     * DefaultComboBoxModel starts with its first item selected, and a JComboBox that is not
     * editable ignores a selection that is not in its list. A current key of -1 therefore leaves
     * key 0 selected, and updatePanel then stores 0.
     */
    private void updateComboBoxKey() {
        final List<Integer> ids = new ArrayList<>();
        for (int idx = 0; idx < 16; ++idx) {
            ids.add(idx);
        }
        
        jComboBoxSelectionKey.setModel(new DefaultComboBoxModel<Integer>(ids.toArray(new Integer[ids.size()])));
        jComboBoxSelectionKey.setSelectedItem(model.getCurrentKey());
    }

    /**
     * Builds the choices for parameter 1 from the command in the given row of the current console
     * and key. Connect, ConnectVideo and Disconnect offer 0 to 16, where 0 means none and n means
     * console name n-1. OpenFile and SaveAsFile offer 0 to 8. Any other command yields null.
     */
    private static class P1ModelProvider implements ComboBoxTableCellEditor.ModelProvider {
        private final MajorConfigDataModel configDataModel;
        private final MacroKeyTableModel mktm;
        
        public P1ModelProvider(MajorConfigDataModel configDataModel, MacroKeyTableModel mktm) {
            this.configDataModel = configDataModel;
            this.mktm = mktm;
        }
        
        @Override
        public ComboBoxModel getModel(JTable table, Object value, int row, int column) {
            final MajorConstants.Command command = configDataModel.getConfigData().getKeyConfigData().getMacroCmd(
                    mktm.getCurrentConsole(), mktm.getCurrentKey(), row);
            
            final int max;
            switch (command) {
            case Connect:
            case ConnectVideo:
            case Disconnect:
                max = 16;
                break;
            case OpenFile:
            case SaveAsFile:
                max = 8;
                break;
            default:
                return null;
            }

            final List<Integer> ints = new ArrayList<>();
            // The bound is inclusive, so the connect commands get 17 entries (0 to 16) and the
            // file commands get 9 (0 to 8).
            for (int i = 0; i <= max; ++i) {
                ints.add(i);
            }

            final PropertiableComboBoxModel dcbm = new PropertiableComboBoxModel(ints);
            // The current value is preselected only when it lies in the built range; otherwise the
            // new model keeps its default selection.
            if (0 <= dcbm.getIndexOf(value)) {
                dcbm.setSelectedItem(value);
            }
            // Stores the command on the list model so that the transformer can read it through
            // PropertyFeature when it labels the popup entries.
            dcbm.putValue("COMMAND", command);

            return dcbm;
            
        }
    }
    
    /**
     * Labels parameter-1 values for the five commands that use them and returns null for every
     * other command. The command comes from the preceding prepare call.
     */
    private static class P1ObjectTransformer extends CommandbasedObjectTransformer {
        private static final Set<MajorConstants.Command> valueCommands = EnumSet.of(MajorConstants.Command.Connect, MajorConstants.Command.ConnectVideo, MajorConstants.Command.Disconnect, MajorConstants.Command.OpenFile, MajorConstants.Command.SaveAsFile);
        
        public P1ObjectTransformer(MajorConfigDataModel configDataModel, MacroKeyTableModel mktm) {
            super(configDataModel, mktm);
        }
        
        @Override
        public Object transform(Object value) {
            final MajorConstants.Command command = getCommand();
            // getCommand also clears the prepared command, so each transform must follow its own
            // prepare; without one, the command is null and nothing is shown.
            if (!valueCommands.contains(command)) return null;
            
            if (value instanceof Integer) {                
                final int val = Integer.class.cast(value);
                switch (command) {
                case Connect:
                case ConnectVideo:
                case Disconnect:
                    // 0 is shown as "<Not Selected>", and any other value v shows console name
                    // v-1, so 5 shows the name at index 4.
                    return 0 == val?
                            "<Not Selected>" :
                            getConfigDataModel().getConfigData().getSysConfigData().getSysApData().getName(val -1);
                case OpenFile:
                case SaveAsFile:
                    // For the file commands, the value is used directly as the index into
                    // CONFIG_NAMES.
                    return MajorConfigDataModel.CONFIG_NAMES[val];
                default:
                    return null;
                }

            }
            
            return null;
        }
        
    }

    /**
     * Parameter 2 always offers 0 to 32 through a single list model built once and shared by every
     * row. Each call only refreshes its "COMMAND" property from the row's command and does not
     * preselect the cell's value.
     */
    private static class P2ModelProvider implements ComboBoxTableCellEditor.ModelProvider {
        private final MajorConfigDataModel configDataModel;
        private final MacroKeyTableModel mktm;
        private final PropertiableComboBoxModel model;

        public P2ModelProvider(MajorConfigDataModel configDataModel, MacroKeyTableModel mktm) {
            this.configDataModel = configDataModel;
            this.mktm = mktm;

            final Integer[] ints = new Integer[33];
            for (int i = 0; i < 33; ++i) {
                ints[i] = i;
            }

            model = new PropertiableComboBoxModel(ints);
        }
        
        @Override
        public ComboBoxModel getModel(JTable table, Object value, int row, int column) {
            model.putValue(
                    "COMMAND",
                    configDataModel.getConfigData().getKeyConfigData().getMacroCmd(
                    mktm.getCurrentConsole(), mktm.getCurrentKey(), row)
            );
            
            return model;
        }
    }

    /**
     * Labels parameter-2 values only for Connect and ConnectVideo. 0 is shown as "<Not Selected>",
     * and any other value v shows the name at index v-1 of the SysPcData names.
     */
    private static class P2ObjectTransformer extends CommandbasedObjectTransformer {
        private static final Set<MajorConstants.Command> valueCommands = EnumSet.of(MajorConstants.Command.Connect, MajorConstants.Command.ConnectVideo);

        public P2ObjectTransformer(MajorConfigDataModel configDataModel, MacroKeyTableModel mktm) {
            super(configDataModel, mktm);
        }

        @Override
        public Object transform(Object value) {
            if (!valueCommands.contains(getCommand())) return null;
            
            if (value instanceof Integer) {                
                final int val = Integer.class.cast(value);
                return 0 == val?
                        "<Not Selected>" :
                        getConfigDataModel().getConfigData().getSysConfigData().getSysPcData().getName(val -1);
            }
            
            return null;
        }
        
    }

    /**
     * Base for the parameter labellers. prepare decides which command applies to the next value;
     * transform then reads and clears it through getCommand. A table cell takes the command from
     * its row for the current console and key. A combo popup entry reads it from the "COMMAND"
     * property that the model providers put on their list models.
     */
    private static abstract class CommandbasedObjectTransformer implements ObjectTransformer.Prepared {
        private final MajorConfigDataModel configDataModel;
        private final MacroKeyTableModel mktm;
        /**
         * Holds the command only between one prepare and the following transform.
         */
        private final AtomicReference<MajorConstants.Command> command;
        
        public CommandbasedObjectTransformer(MajorConfigDataModel configDataModel, MacroKeyTableModel mktm) {
            this.command = new AtomicReference<>();
            this.configDataModel = configDataModel;
            this.mktm = mktm;
        }
        
        @Override
        public void prepare(ObjectTransformer.Information information) {
            if (information instanceof TableRendererInformation) {
                command.set(configDataModel.getConfigData().getKeyConfigData().getMacroCmd(
                        mktm.getCurrentConsole(), mktm.getCurrentKey(),
                        TableRendererInformation.class.cast(information).getRow()));
            } else if (information instanceof ListRendererInformation) {
                final ListModel listModel = ListRendererInformation.class.cast(information).getList().getModel();
                if (listModel instanceof PropertyFeature) {
                    command.set(PropertyFeature.class.cast(listModel).getValue("COMMAND", MajorConstants.Command.class));
                } else {
                    // A list model without properties gives no command, so the following transform
                    // returns null.
                    command.set(null);
                }
            } else {
                command.set(null);
            }
        }

        /**
         * Returns the prepared command and resets it to null, so a stale command cannot carry over
         * to a later value.
         */
        protected final MajorConstants.Command getCommand() {
            return command.getAndSet(null);
        }
        
        protected final MajorConfigDataModel getConfigDataModel() {
            return configDataModel;
        }
        
    }
}
