/*
 * Builds the CPU ports panel: a three-column table over a CpuPortsTableModel that is fed by the
 * MajorConfigDataModel found in the lookup. initComponent fetches that model, builds the columns
 * and wraps the table with a row header. It then adds a cut/copy/paste bottom panel, installs CSV
 * transfer and assembles a reset feature. When the data model is a SwitchDataModel, the bottom
 * panel and reset are disabled and the type column keeps its default uneditable color.
 */
package de.welberen.draco.major.configurationtool.panels.cpu;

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
import de.welberen.draco.major.datamodel.MajorConstants.APType;
import de.welberen.draco.major.datamodel.datacontainer.SysPcData;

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

final class JPanelCPUPorts extends AbstractMajorTaskPanePanel {

    public static final String NAME = "CPU_PORTS";

    /**
     * Kept in a field because the port-name transformer, the bottom panel and the reset feature
     * all read it after initComponent has run.
     */
    private MajorConfigDataModel configDataModel;

    public JPanelCPUPorts(final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelCPUPorts.labelPanelTitle.text", lookupModifiable);
    }

    @Override
    protected void initComponent() {

        configDataModel = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class);
        final CpuPortsTableModel tableModel = new CpuPortsTableModel(configDataModel);
        final TableColumnModel tableColumnModel = new DefaultTableColumnModel();
        tableColumnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, 16));
        // Column 1 is a combo box whose choices depend on the row (see APTypeModelProvider);
        // entries are displayed through Nameable.TRANSFORMER_NAME.
        tableColumnModel.addColumn(CommonTableUtility.createColumnComboBox(tableModel, 1, new APTypeModelProvider(), Nameable.TRANSFORMER_NAME));
        if (!(configDataModel instanceof SwitchDataModel)) {
            // The cast assumes the column's renderer is an AlternatingRowTableCellRenderer and
            // throws ClassCastException otherwise; red marks uneditable cells only for non-switch
            // models.
            AlternatingRowTableCellRenderer.class.cast(tableColumnModel.getColumn(1).getCellRenderer()).setUneditableColor(Color.RED);
        }
        // Column 2 holds the connected port as an Integer, and the transformer turns it into
        // display text.
        tableColumnModel.addColumn(CommonTableUtility.createColumnComboBoxFixedIDs(tableModel, 2, 17, null, new ObjectTransformer() {
            @Override
            public Object transform(final Object value) {
                if (value instanceof Integer) {
                    final int i = Integer.class.cast(value);
                    // 0 means not connected; any other value i is shifted to a zero-based index,
                    // so 3 shows the name at index 2.
                    if (0 == i) {
                        return getBundle().getString("JPanelCPUPorts.labelNotConnected.text");
                    }
                    return configDataModel.getConfigData().getSysConfigData().getSysApData().getName(i - 1);
                }
                // Non-Integer values, including null, are returned unchanged.
                return value;
            }
        }));
        final ExtTable table = CommonTableUtility.createTable(tableModel, tableColumnModel);
        // Multiple interval selection lets copy, paste and reset act on several rows at once.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        final JPanel contentContainer = new JPanel(new BorderLayout());
        contentContainer.setOpaque(false);
        contentContainer.add(CommonTableUtility.createTablePaneWithRowHeader(table));
        setContentContainer(contentContainer);

        // Enables the cut/copy/paste actions only when the data model is not a SwitchDataModel.
        final ActionBasedCPRPanel bottomPanel = new ActionBasedCPRPanel(table) {
            @Override
            protected boolean shouldBeEnabled() {
                return !(configDataModel instanceof SwitchDataModel);
            }
        };
        addBottomContent(bottomPanel);

        // Clipboard data uses this custom flavor string, so it can only be pasted back into tables
        // registered with the same one.
        CsvTableTransferHandler.install(table, "custom/de-ihse-draco-major-cpu-ports", tableModel.getTransferHelper());

        new CpuPortResetFeature().assemble(table, this, getLookupModifiable());

    }

    /**
     * Offers port types by row position: every row gets SingleHead and USB20, even rows add
     * DualHead and SingleHeadUSB, and rows divisible by 4 add QuadHead and TripleHeadUSB. So row 0
     * gets six choices, row 2 four and row 3 two; the list capacity of 6 is the largest case.
     */
    private static final class APTypeModelProvider implements ComboBoxTableCellEditor.ModelProvider {

        @Override
        public ComboBoxModel getModel(final JTable table, final Object value, final int row, final int column) {
            final List<APType> types = new ArrayList<APType>(6);
            types.add(APType.SingleHead);
            types.add(APType.USB20);
            if (0 == row % 2) {
                types.add(APType.DualHead);
                types.add(APType.SingleHeadUSB);
            }
            if (0 == row % 4) {
                types.add(APType.QuadHead);
                types.add(APType.TripleHeadUSB);
            }
            return new DefaultComboBoxModel(types.toArray());
        }

    }

    private final class CpuPortResetFeature extends TableCutCopyPasteFeature.Reset {
        /**
         * Looked up lazily on the first reset and cached for later resets.
         */
        private SysPcData sysPcData;

        @Override
        public boolean canReset() {
            // Reset is refused for SwitchDataModel sources even when the base feature would allow
            // it.
            return super.canReset() && !(configDataModel instanceof SwitchDataModel);
        }

        @Override
        public void reset() {
            if (null == sysPcData) {
                sysPcData = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class).getConfigData().getSysConfigData().getSysPcData();
            }
            // Rows 32 and above are skipped. Each reset row gets a name from its one-based index,
            // so row 0 becomes CPU_01 and row 9 becomes CPU_10; its output and status are cleared
            // to 0.
            for (int row : getTable().getSelectedRows()) {
                if (row < 32) {
                    sysPcData.setName(row, String.format("CPU_%02d", row + 1));
                    sysPcData.setOutput(row, 0);
                    sysPcData.setStatus(row, 0);
                }
            }
            // The base reset runs after the data container has been changed.
            super.reset();
        }

    }

}
