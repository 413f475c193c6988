/*
 * Shows the console ports as an editable table with four columns bound to ConPortsTableModel:
 * name, type, OSD and the connected CPU output. Copy, paste and reset buttons, a CSV transfer
 * handler and a reset feature act on the selected rows. The type column offers per-row choices
 * that depend on row alignment. When the data model is a SwitchDataModel, the buttons report that
 * they should not be enabled and the reset feature refuses to run.
 */
package de.welberen.draco.major.configurationtool.panels.console;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.table.feature.TableCutCopyPasteFeature;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.transferable.CsvTableTransferHandler;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.ActionBasedCPRPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.configurationtool.panels.AbstractMajorTaskPanePanel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorConstants;
import de.welberen.draco.major.datamodel.datacontainer.SysApData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

/**
 * Panel with the table of console ports (name, type, OSD and output).
 */
final class JPanelConsoleCONPorts extends AbstractMajorTaskPanePanel {

    public static final String NAME = "CONSOLE_CON_PORTS";
    private MajorConfigDataModel model;

    public JPanelConsoleCONPorts(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelConsoleCONPorts.labelPanelTitle.text", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        model = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class);

        final ConPortsTableModel tableModel = new ConPortsTableModel(model);
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, 16));
        columnModel.addColumn(CommonTableUtility.createColumnComboBox(tableModel, 1, new APTypeModelProvider(), Nameable.TRANSFORMER_NAME));
        // Only for a non-switch model, uneditable type cells are painted red. The cast relies on
        // the column's renderer being an AlternatingRowTableCellRenderer.
        if (!(model instanceof SwitchDataModel)) {
            final AlternatingRowTableCellRenderer renderer_type = AlternatingRowTableCellRenderer.class.cast(columnModel.getColumn(1).getCellRenderer());
            renderer_type.setUneditableColor(Color.RED);
        }
        columnModel.addColumn(CommonTableUtility.createColumnComboBox(tableModel, 2, MajorConstants.OSD.values(), Nameable.TRANSFORMER_NAME));
        // The transformer renders output values. 0 shows the "not connected" label; any other
        // integer n shows the name of the CPU at index n - 1, so 5 shows the name of CPU index 4.
        // Values that are not Integer are passed through unchanged.
        columnModel.addColumn(CommonTableUtility.createColumnComboBoxFixedIDs(tableModel, 3, 33, null,
                new ObjectTransformer() {
                    @Override
                    public Object transform(Object value) {
                        if (value instanceof Integer) {
                            final int intValue = Integer.class.cast(value);
                            // 0 means not connected, otherwise the CPU at index intValue - 1
                            if (0 == intValue) {
                                return getBundle().getString("JPanelConsoleCONPorts.labelNotConnected.text");
                            } else {
                                return model.getConfigData().getSysConfigData().getSysPcData().getName(intValue - 1);
                            }
                        }
                        return value;
                    }
                }));

        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.add(CommonTableUtility.createTablePaneWithRowHeader(table));
        setContentContainer(panel);
        addBottomContent(new ActionBasedCPRPanel(table) {
            @Override
            protected String getCopyLabel() {
                return JPanelConsoleCONPorts.this.getBundle().getString("JPanelConsoleCONPorts.labelCopy.text");
            }

            @Override
            protected String getPasteLabel() {
                return JPanelConsoleCONPorts.this.getBundle().getString("JPanelConsoleCONPorts.labelPaste.text");
            }

            @Override
            protected String getResetLabel() {
                return JPanelConsoleCONPorts.this.getBundle().getString("JPanelConsoleCONPorts.labelReset.text");
            }

            @Override
            protected boolean shouldBeEnabled() {
                return !(JPanelConsoleCONPorts.this.model instanceof SwitchDataModel);
            }
        });
        // The custom flavour string tags the CSV data, and the table model's transfer helper
        // converts rows to and from it.
        CsvTableTransferHandler.install(table, "custom/de-ihse-draco-major-con-ports", tableModel.getTransferHelper());
        // Adds the reset behaviour defined below to the table, this panel and the shared lookup.
        new ConPortResetFeature().assemble(table, this, getLookupModifiable());
    }

    /**
     * Limits the type choices by row. Every row gets SingleHead and USB20. Even rows also get
     * DualHead and SingleHeadUSB. Rows divisible by 4 also get QuadHead and TripleHeadUSB. For
     * example, row 4 offers all six, row 2 offers four and row 3 offers two.
     */
    private static final class APTypeModelProvider implements ComboBoxTableCellEditor.ModelProvider {
        @Override
        public ComboBoxModel getModel(final JTable table, final Object value, final int row, final int column) {
            final List<MajorConstants.APType> apTypes = new ArrayList<>(6);
            apTypes.add(MajorConstants.APType.SingleHead);
            apTypes.add(MajorConstants.APType.USB20);
            if (0 == row % 2) {
                apTypes.add(MajorConstants.APType.DualHead);
                apTypes.add(MajorConstants.APType.SingleHeadUSB);
            }
            if (0 == row % 4) {
                apTypes.add(MajorConstants.APType.QuadHead);
                apTypes.add(MajorConstants.APType.TripleHeadUSB);
            }
            return new DefaultComboBoxModel<>(apTypes.toArray());
        }
    }

    /**
     * Restores default values for each selected row below 16. The name becomes CON_ plus the
     * one-based two-digit number, so row 0 becomes CON_01. The matrix, output and splitter become
     * 0, and the OSD type becomes VAR. SysApData is looked up on the first reset and reused
     * afterwards.
     */
    private final class ConPortResetFeature extends TableCutCopyPasteFeature.Reset {
        private SysApData apData;

        @Override
        public boolean canReset() {
            // Needs at least one selected row and a non-switch model. Unlike the keyboard panel,
            // it does not consult the base canReset.
            return 0 != getTable().getSelectedRows().length && !(JPanelConsoleCONPorts.this.model instanceof SwitchDataModel);
        }

        @Override
        public void reset() {
            if (null == apData) {
                apData = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class).getConfigData().getSysConfigData().getSysApData();
            }
            for (final int row : getTable().getSelectedRows()) {
                if (row < 16) {
                    apData.setName(row, String.format("CON_%02d", row + 1));
                    apData.setMatrix(row, 0);
                    apData.setOsdType(row, MajorConstants.OSD.VAR);
                    apData.setOutput(row, 0);
                    apData.setSplitter(row, 0);
                }
            }
            // The base reset runs only after all rows have been written.
            super.reset();
        }
    }
}
