/*
 * Builds the GPIO tab of a console view as a two-column table over GpioTableModel. The first
 * column picks a command and the second picks a parameter whose choices depend on that row's
 * command. ParameterModelProvider fills the parameter drop-down and tags it with the command.
 * ParameterObjectTransformer reads that tag, or the row's command, to turn each parameter into
 * display text. For KEYS rows, a double-click opens a KeyPanel dialog and writes the chosen key
 * back through the table. The hasGpio flags are forwarded to the model, which uses them to enable
 * rows and to filter the command list.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console.gpio;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.list.renderer.ListRendererInformation;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.TableRendererInformation;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.tera.common.gpio.FavoriteTransformer;
import de.welberen.draco.tera.common.gpio.KeyTransformer;
import de.welberen.draco.tera.common.gpio.MacroTransformer;
import de.welberen.draco.tera.common.gpio.RowIndexData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants.Gpio.Cmd.Command;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

import org.openide.util.NbBundle;

/**
 * Panel class for the GPIO tab on a console view.
 */
public class GpioPanel extends JPanel implements ObjectView<ConsoleData> {
    
    private static final System.Logger LOG = System.getLogger(GpioPanel.class.getName());

    /**
     * Console whose GPIO words are shown; the same reference is shared with the table model and
     * the parameter transformer.
     */
    private final ObjectReference<ConsoleData> objectReference;
    private final LookupModifiable lookupModifiable;
    /**
     * Created once in initComponent and reused by updateComponent and the hasGpio accessors, so
     * the constructor must run initComponent before any of them.
     */
    private GpioTableModel model;
    /**
     * Stored and returned by isForceDisabled; nothing else in this class reads it.
     */
    private boolean forceDisabled = false;
    /**
     * Controls whether removeNotify really tears the panel down; it defaults to false.
     */
    private boolean removable;

    public GpioPanel(final LookupModifiable lookupModifiable, final ObjectReference<ConsoleData> objectReference) {
        super(new BorderLayout());
        this.lookupModifiable = lookupModifiable;
        this.objectReference = objectReference;
        initComponent();
    }

    private void initComponent() {
        // The model is built before the columns because both column factories and their providers
        // read it for the per-row command.
        model = new GpioTableModel(lookupModifiable, getObjectReference());
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        // Column 0 uses a plain combo box of commands, with Nameable.TRANSFORMER_NAME turning each
        // command into its label.
        columnModel.addColumn(CommonTableUtility.createColumnComboBox(model, 0, new ParameterModelCommandProvider(lookupModifiable, model), Nameable.TRANSFORMER_NAME));
        // Column 1 uses a filterable combo box whose items come from ParameterModelProvider and
        // whose display text comes from ParameterObjectTransformer, both keyed on the row's
        // command.
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(model, 1, new ParameterModelProvider(lookupModifiable, model), new ParameterObjectTransformer(lookupModifiable, model, objectReference)));
        final ExtTable table = CommonTableUtility.createTable(model, columnModel);
        // Turning off auto-creation keeps a model structure change from replacing these two
        // hand-built columns with default ones.
        table.setAutoCreateColumnsFromModel(false);
        table.setInheritsPopupMenu(true);

        // Double-clicks are handled here because the model never enables the parameter cell for
        // KEYS rows, so keys can only be edited through the dialog.
        table.addMouseListener(new KeyDialogMouseAdapter());

        // Wraps the table in a scroll pane with a row header whose corner shows the
        // "GpioPanel.tablecorner" text.
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, NbBundle.getMessage(GpioPanel.class, "GpioPanel.tablecorner"));
        this.add(pane, BorderLayout.CENTER);
        pane.setInheritsPopupMenu(true);
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    @Override
    public void removeNotify() {
        // When removable is false, the override skips both the Swing removeNotify and removeAll.
        // The panel then keeps its table and children if it is detached and later re-added.
        if (removable) {
            super.removeNotify();
            removeAll();
        }
    }

    @Override
    public ObjectReference<ConsoleData> getObjectReference() {
        return objectReference;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void updateComponent() {
        // Rereads every GPIO word from the console data into the model.
        model.update();
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    public boolean isHasGpioA() {
        return model.isHasGpioA();
    }

    public void setHasGpioA(boolean hasGpioA) {
        // The flag is kept only in the model, where isCellEnabled uses it to enable rows 0 to 7.
        model.setHasGpioA(hasGpioA);
    }

    public boolean isHasGpioB() {
        return model.isHasGpioB();
    }

    public void setHasGpioB(boolean hasGpioB) {
        // Enables rows 8 and up in the model's isCellEnabled.
        model.setHasGpioB(hasGpioB);
    }

    public void setHasGpioConflict(boolean hasGpioConflict) {
        // When set, the command drop-down built by ParameterModelCommandProvider leaves out KEYS.
        model.setHasGpioConflict(hasGpioConflict);
    }

    /**
     * Provide command {@link ComboBoxModel} for a cell.
     */
    private static final class ParameterModelCommandProvider implements ComboBoxTableCellEditor.ModelProvider {

        private final LookupModifiable lm;
        private final GpioTableModel gtm;
        private ObjectTransformer transformer;

        ParameterModelCommandProvider(final LookupModifiable lm, final GpioTableModel gtm) {
            this.lm = lm;
            this.gtm = gtm;
        }

        @Override
        public ComboBoxModel getModel(JTable table, Object value, int row, int column) {
            // A new list of every Command is built on each call, so the conflict flag is checked
            // afresh each time the editor opens. For example, with a conflict, KEYS is the only
            // entry removed and all other commands stay selectable.
            final List<Command> commands = new ArrayList<>(Arrays.asList(Command.values()));
            if (gtm.hasGpioConflict()) {
                commands.remove(Command.KEYS);
            }
            return new FilterComboBoxModel(commands, transformer);
        }
    }

    /**
     * Provide parameter {@link ComboBoxModel} for a cell in the parameter column
     * with respect to the command for this row.
     */
    private static final class ParameterModelProvider implements ComboBoxTableCellEditor.ModelProvider {

        private final LookupModifiable lm;
        private final GpioTableModel gtm;
        private ObjectTransformer transformer;

        /**
         * One instance per provider; the transformer field points to this or the macro
         * transformer, depending on the last command seen.
         */
        private final FavoriteTransformer favoriteTransformer = new FavoriteTransformer();
        private final MacroTransformer macroTransformer = new MacroTransformer();

        ParameterModelProvider(final LookupModifiable lm, final GpioTableModel gtm) {
            this.lm = lm;
            this.gtm = gtm;
        }

        @Override
        public ComboBoxModel getModel(JTable table, Object value, int row, int column) {
            // The choices depend on the command currently stored for this row, so changing column
            // 0 changes what column 1 offers.
            final Command command = gtm.getCmd(row);

            final List<RowIndexData> rowIndexDatas = new ArrayList<>();
            final TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
            // Without a config data model there is nothing to list, and the editor gets no model.
            if (tcdm == null) {
                return null;
            }
            switch (command) {
                case FAVORITES:
                    transformer = favoriteTransformer;
                    // Favorites are numbered from 1 up to the configured count. For example, with
                    // a count of 4 on row 2, the entries are (2,1), (2,2), (2,3) and (2,4).
                    final int favoriteCount = tcdm.getConfigMetaData().getFavoritesCount();
                    for (int i = 0; i < favoriteCount; i++) {
                        rowIndexDatas.add(new RowIndexData(row, i + 1));
                    }
                    break;
                case MACROS:
                    transformer = macroTransformer;
                    final int macroCount = 32;
                    // The macro list always has 32 entries, numbered 1 through 32 for this row.
                    for (int i = 0; i < 32; i++) {
                        rowIndexDatas.add(new RowIndexData(row, i + 1));
                    }
                    break;
                case KEYS:
                // KEYS and MSC20 give an empty list; KEYS values are chosen through the
                // double-click dialog instead.
                case MSC20:
                    break;
                default:
                    // Any other command yields no model at all.
                    return null;
            }

            final FilterComboBoxModel dcbm = new FilterComboBoxModel(rowIndexDatas, transformer);
            // The current value is matched by row and idx, not by reference, because every list
            // entry is a new object. For example, a value of (2,3) selects the third favorite
            // entry above. If no entry matches, for example idx 0, nothing is preselected.
            if (value instanceof RowIndexData) {
                RowIndexData selectedRowIndexData = null;
                for (RowIndexData rowIndexData : rowIndexDatas) {
                    if (RowIndexData.class.cast(value).getIdx() == rowIndexData.getIdx()
                            && RowIndexData.class.cast(value).getRow() == rowIndexData.getRow()) {
                        selectedRowIndexData = rowIndexData;
                        break;
                    }
                }
                if (dcbm.getIndexOf(selectedRowIndexData) >= 0) {
                    dcbm.setSelectedItem(selectedRowIndexData);
                }
            }

            // Tags the drop-down model with its command so ParameterObjectTransformer.prepare can
            // recover it when rendering the list items.
            dcbm.putValue("COMMAND", command);

            return dcbm;
        }
    }

    /**
     * Turns a parameter RowIndexData into display text for the command it belongs to. prepare must
     * run before each transform because the command is per-render state kept in a field. That
     * field is set from the table row, or from the tag on the drop-down model.
     */
    private static class ParameterObjectTransformer implements ObjectTransformer.Prepared {

        /**
         * Only these commands produce text; for any other command, or none, transform returns
         * null.
         */
        private static final Set<Command> VALUECOMMANDS = EnumSet.of(Command.MSC20,
                Command.FAVORITES, Command.MACROS, Command.KEYS);
        private final FavoriteTransformer favoriteTransformer = new FavoriteTransformer();
        private final MacroTransformer macroTransformer = new MacroTransformer();
        private final KeyTransformer keyTransformer = new KeyTransformer();

        private final LookupModifiable lm;
        private final ObjectReference<ConsoleData> objectReference;
        private final GpioTableModel gtm;
        private final AtomicReference<Command> command = new AtomicReference<>();
        private int row = -1;

        ParameterObjectTransformer(final LookupModifiable lm, final GpioTableModel gtm, final ObjectReference<ConsoleData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
            this.gtm = gtm;
        }

        @Override
        public void prepare(ObjectTransformer.Information information) {
            if (information instanceof TableRendererInformation) {
                // When rendering a table cell, the command is read from the model for that row.
                row = TableRendererInformation.class.cast(information).getRow();
                command.set(gtm.getCmd(row));
            } else if (information instanceof ListRendererInformation) {
                final ListModel listModel = ListRendererInformation.class.cast(information).getList().getModel();
                if (listModel instanceof PropertyFeature) {
                    // When rendering a drop-down item, the command comes from the "COMMAND" value
                    // that ParameterModelProvider stored on the list model.
                    command.set(PropertyFeature.class.cast(listModel).getValue("COMMAND", Command.class));
                } else {
                    // A list model without that property leaves no command, so transform returns
                    // null.
                    command.set(null);
                }
            } else {
                command.set(null);
            }
        }

        protected final Command getCommand() {
            return command.get();
        }

        @Override
        public Object transform(Object value) {
            final Command command = getCommand();
            // EnumSet.contains is false for null, so a missing command also lands here.
            if (!VALUECOMMANDS.contains(command)) {
                return null;
            }

            if (value instanceof RowIndexData) {
                final RowIndexData rowIndexData = RowIndexData.class.cast(value);
                final TeraConfigDataModel tcdm = lm.getLookup().lookup(TeraConfigDataModel.class);
                if (tcdm == null) {
                    return null;
                }
                switch (command) {
                    case MSC20:
                        // MSC20 has no parameter text, so it shows an empty string instead of
                        // null.
                        return "";
                    case FAVORITES:
                        // A nonzero idx is 1-based and is shifted to a 0-based favorite slot, so
                        // idx 3 reads favorite 2. With idx 0, the row number is used as the slot
                        // instead; on row 5 that reads favorite 5.
                        final CpuData cpuData = this.objectReference.getObject().getFavoriteData(rowIndexData.getIdx() == 0
                                ? rowIndexData.getRow() : rowIndexData.getIdx() - 1);
                        final FavoriteTransformer.FavoriteData favoriteData = new FavoriteTransformer
                                .FavoriteData(rowIndexData.getRow(), rowIndexData.getIdx(), cpuData);
                        return favoriteTransformer.transform(favoriteData);
                    case MACROS:
                        return macroTransformer.transform(rowIndexData);
                    case KEYS:
                        final ConsoleData consoleData = objectReference.getObject();
                        // The key text follows the keyboard layout of the console's first
                        // extender. Without an extender, the transformer keeps whatever layout it
                        // had before.
                        if (!consoleData.getExtenderDatas().isEmpty()) {
                            keyTransformer.setKeyboardLayout(consoleData.getExtenderDatas().iterator().next().getGeneralOsdData().getKeyboard());
                        }
                        return keyTransformer.transform(rowIndexData);
                }
            }
            // Values that are not RowIndexData give no text.
            return null;
        }
    }

    /**
     * Opens a key-selection dialog when a selected KEYS row is double-clicked in the parameter
     * column. On OK it writes the result back through the table.
     */
    private final class KeyDialogMouseAdapter extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent mouseEvent) {
            final JTable table = (JTable) mouseEvent.getSource();
            final Point point = mouseEvent.getPoint();
            final int column = table.columnAtPoint(point);
            // Three conditions must all hold: a second click, a selected row, and a column other
            // than 0. A double-click on the command column does nothing.
            if (mouseEvent.getClickCount() == 2 && table.getSelectedRow() != -1 && column > 0) {
                if (table.getModel() instanceof GpioTableModel) {
                    GpioTableModel tableModel = (GpioTableModel) table.getModel();
                    // Only KEYS rows open the dialog; the other commands are edited through the
                    // combo box in column 1.
                    if (tableModel.getCmd(table.getSelectedRow()) == Command.KEYS) {
                        if (objectReference != null && objectReference.getObject() != null) {
                            final ConsoleData consoleData = objectReference.getObject();
                            // The dialog needs an extender for its keyboard settings. A console
                            // without extenders gets no dialog.
                            if (!consoleData.getExtenderDatas().isEmpty()) {
                                final ExtenderData extenderData = consoleData.getExtenderDatas().iterator().next();

                                final KeyPanel keyPanel = new KeyPanel(extenderData);
                                // Presets the dialog with the key currently stored in the row's
                                // parameter, which is the lower 16 bits of its GPIO word.
                                keyPanel.setKey(((RowIndexData) table.getValueAt(table.getSelectedRow(), 1)).getIdx());
                                final BaseDialog dlg = BaseDialog.create(Bundle.GpioPanel_keypanel(), Dialog.ModalityType.DOCUMENT_MODAL,
                                        keyPanel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);

                                dlg.setDefaultButton(BaseDialog.Option.OK);
                                dlg.setMinimumSize(new Dimension(350, 280));
                                dlg.setResizable(false);
                                dlg.pack();
                                // The dialog is document-modal, so setVisible blocks until it is
                                // closed, and getOption then reports the chosen button.
                                dlg.setVisible(true);

                                if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                                    // The write is posted to the event queue and reads the
                                    // selected row when it runs. It reaches
                                    // GpioTableModel.setValueAt for column 1, which replaces only
                                    // the parameter bits of that row.
                                    SwingUtilities.invokeLater(() ->
                                            table.setValueAt(new RowIndexData(table.getSelectedRow(), keyPanel.getKey()),
                                                    table.getSelectedRow(), 1)
                                    );
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
