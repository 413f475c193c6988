/*
 * Edits per-console keyboard and mouse settings in a table bound to KeyboardMouseTableModel. The
 * columns are a console column rendered through ConsoleObjectTransformer, three range-limited
 * spinners and a keyboard-layout combo box. Copy, paste and reset buttons, CSV transfer and
 * KMResetFeature act on the selected rows. With a SwitchDataModel the buttons report that they
 * should not be enabled, and reset is refused.
 */
package de.welberen.draco.major.configurationtool.panels.console;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.feature.TableCutCopyPasteFeature;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.transferable.CsvTableTransferHandler;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.components.ActionBasedCPRPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.configurationtool.panels.AbstractMajorTaskPanePanel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorConstants;
import de.welberen.draco.major.datamodel.datacontainer.ConfigData;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

/**
 * Panel with the keyboard and mouse settings of the consoles.
 */
final class JPanelConsoleKeyboardMouse extends AbstractMajorTaskPanePanel {

    public static final String NAME = "CONSOLE_KEYBOARD_MOUSE";
    private MajorConfigDataModel model;

    public JPanelConsoleKeyboardMouse(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelConsoleKeyboardMouse.labelPanelTitle.text", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        model = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class);
        final KeyboardMouseTableModel tableModel = new KeyboardMouseTableModel(model);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        // A dedicated renderer for column 0, so that cell values are shown through
        // ConsoleObjectTransformer.
        final AlternatingRowTableCellRenderer defaultRenderer = new AlternatingRowTableCellRenderer();
        defaultRenderer.setObjectTransformer(new ConsoleObjectTransformer(model.getConfigData()));

        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, defaultRenderer));
        // Columns 1 and 2 accept 1 to 9 in steps of 1; column 3 accepts 100 to 800 in steps of 10.
        // The reset defaults below (4, 5 and 200) lie inside these ranges.
        columnModel.addColumn(CommonTableUtility.createColumnSpinner(tableModel, 1, 1, 9, 1));
        columnModel.addColumn(CommonTableUtility.createColumnSpinner(tableModel, 2, 1, 9, 1));
        columnModel.addColumn(CommonTableUtility.createColumnSpinner(tableModel, 3, 100, 800, 10));
        // Copied into an ArrayList and sorted case-insensitively by display name, so the combo box
        // lists layouts alphabetically instead of in declaration order.
        final List<MajorConstants.Keyboard> keyboards = new ArrayList<MajorConstants.Keyboard>(Arrays.asList(MajorConstants.Keyboard.values()));
        Collections.sort(keyboards, new Comparator<MajorConstants.Keyboard>() {
            @Override
            public int compare(MajorConstants.Keyboard o1, MajorConstants.Keyboard o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        columnModel.addColumn(CommonTableUtility.createColumnComboBox(tableModel, 4, keyboards.toArray(new MajorConstants.Keyboard[keyboards.size()]), Nameable.TRANSFORMER_NAME));

        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        panel.add(CommonTableUtility.createTablePaneWithRowHeader(table));

        addBottomContent(new ActionBasedCPRPanel(table) {
            @Override
            protected String getCopyLabel() {
                return JPanelConsoleKeyboardMouse.this.getBundle().getString("JPanelConsoleKeyboardMouse.labelCopy.text");
            }

            @Override
            protected String getPasteLabel() {
                return JPanelConsoleKeyboardMouse.this.getBundle().getString("JPanelConsoleKeyboardMouse.labelPaste.text");
            }

            @Override
            protected String getResetLabel() {
                return JPanelConsoleKeyboardMouse.this.getBundle().getString("JPanelConsoleKeyboardMouse.labelReset.text");
            }

            @Override
            protected boolean shouldBeEnabled() {
                return !(JPanelConsoleKeyboardMouse.this.model instanceof SwitchDataModel);
            }
        });
        setContentContainer(panel);
        // The custom flavour string tags the CSV data, so pasted rows are decoded by this table
        // model's transfer helper.
        CsvTableTransferHandler.install(table, "custom/de-ihse-draco-major-console-keyboardmouse", tableModel.getTransferHelper());
        new KMResetFeature().assemble(table, this, getLookupModifiable());

    }

    /**
     * For each selected row below 16, writes defaults: speeds of 4, 5 and 200 and the EN_US
     * keyboard. ScrConfigData and KeyConfigData are addressed with row + 1, so row 0 updates entry
     * 1. ConfigData is looked up on the first reset and reused afterwards.
     */
    private final class KMResetFeature extends TableCutCopyPasteFeature.Reset {
        private ConfigData configData;

        @Override
        public boolean canReset() {
            // Keeps the base condition and additionally refuses for a switch model.
            return super.canReset() && !(JPanelConsoleKeyboardMouse.this.model instanceof SwitchDataModel);
        }

        @Override
        public void reset() {
            if (null == configData) {
                configData = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class).getConfigData();
            }
            for (final int row : getTable().getSelectedRows()) {
                if (row < 16) {
                    configData.getScrConfigData().setHSpeed(row + 1, 4);
                    configData.getScrConfigData().setVSpeed(row + 1, 5);
                    configData.getScrConfigData().setCSpeed(row + 1, 200);
                    configData.getKeyConfigData().setCountry(row + 1, MajorConstants.Keyboard.EN_US);
                }
            }
            super.reset();
        }
    }
}
