/*
 * Shows one preset as a tab: a filter field above a table of the layout's consoles, with three
 * combo-box columns that pick the CPU for full access, video access and private mode. The
 * constructor builds the PresetItemTableModel, a fixed column model with renderers and editors, a
 * sorter whose string converter serves sorting and filtering, and a two-row header. The table
 * reloads every time the panel is shown, and a tab title change renames the preset. removeNotify
 * destroys the model and releases every reference, after which reload does nothing. The lookup is
 * delegated to the LookupModifiable.
 */
package de.welberen.draco.tera.control.web.presets;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.TableHeaderAdapterLayout;
import de.welberen.draco.common.ui.table.TableHeaderContainerLayout;
import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.components.TableFilterTextField;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.DisconnectCpuDataStateWrapper;
import de.welberen.draco.tera.common.transformer.ExtendedIdNameTransformer;
import de.welberen.draco.tera.control.web.presets.renderer.PresetFullAccessTableCellRenderer;
import de.welberen.draco.tera.control.web.presets.renderer.PresetPrivateModeTableCellRenderer;
import de.welberen.draco.tera.control.web.presets.renderer.PresetVideoAccessTableCellRenderer;
import de.welberen.draco.tera.control.web.presets.renderer.transformer.PresetCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.PresetData;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

import org.openide.util.Lookup;

public class PresetTabPanel extends JPanel implements CloseableTab.TitleChangedListener, Lookup.Provider {

    /**
     * The same holder is passed to the table model and to all three CPU choice providers.
     */
    private LookupModifiable lm;
    private PresetData presetData;

    private ExtTable table;
    private PresetItemTableModel tableModel;
    /**
     * One provider per access column supplies that column's combo-box choices; each has the
     * disconnect item enabled.
     */
    private PresetCpusModelProvider assignableFullAccessCpusModelProvider;
    private PresetCpusModelProvider assignableVideoAccessCpusModelProvider;
    private PresetCpusModelProvider assignablePrivateModeCpusModelProvider;
    private DefaultTableRowSorter<TableModel> sorter;
    /**
     * Kept so removeNotify can unregister the exact listener added in the constructor.
     */
    private ComponentAdapter componentAdapter;

    public PresetTabPanel(LookupModifiable lm, LayoutData layoutData, PresetData presetData) {
        super(new BorderLayout());
        this.lm = lm;
        this.presetData = presetData;
        initComponents(layoutData);
        // Every time the panel becomes visible, the table is rebuilt from the current layout and
        // preset.
        addComponentListener(componentAdapter = new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                reload();
            }
        });
    }

    /**
     * Columns are added in model order 0 to 4, so each view column's index matches the column
     * index the model and sorter use.
     */
    private void initComponents(LayoutData layoutData) {
        var columnModel = new DefaultTableColumnModel();

        tableModel = new PresetItemTableModel(lm, layoutData, presetData);
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, new IDable.IdObjectTransformer(5)));
        var idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        idRenderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        idRenderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
        columnModel.getColumn(0).setCellRenderer(idRenderer);
        // Equal minimum and maximum widths pin the id column at 60 pixels.
        columnModel.getColumn(0).setMinWidth(60);
        columnModel.getColumn(0).setMaxWidth(60);
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, Nameable.TRANSFORMER_NAME));
        var nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        nameRenderer.setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        nameRenderer.setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
        columnModel.getColumn(1).setCellRenderer(nameRenderer);

        // Turns cell and choice values into display text. A ConsoleData falls back from its CPU to
        // its RD CPU, a disconnect wrapper shows its own name, and other wrappers show their CPU.
        // The disconnect check must come before the general wrapper check, because the model
        // stores disconnect wrappers as CpuDataStateWrapper. Unknown types are returned unchanged.
        ObjectTransformer cpuTransformer = new ExtendedIdNameTransformer(5) {

            @Override
            public Object transform(Object value) {
                if (value instanceof ConsoleData consoleData) {
                    value = consoleData.getCpuData() != null ? consoleData.getCpuData(): consoleData.getRdCpuData();
                    return super.transform(value);
                } else if (value instanceof DisconnectCpuDataStateWrapper disconnectCpuDataStateWrapper) {
                    return disconnectCpuDataStateWrapper.getName();
                } else if (value instanceof CpuDataStateWrapper cpuDataStateWrapper) {
                    return super.transform(cpuDataStateWrapper.getCpuData());
                } else if (value instanceof CpuData) {
                    return super.transform(value);
                } else if (value == null) {
                    return super.transform(null);
                } else {
                    return value;
                }
            }
        };

        // Each access column gets a filterable combo-box editor fed by its own provider; the
        // provider and the renderer both share the table model.
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 2, assignableFullAccessCpusModelProvider = new PresetCpusModelProvider(lm, tableModel, cpuTransformer, CpuDataStateWrapper.Access.FULL), cpuTransformer));
        assignableFullAccessCpusModelProvider.setDisconnectItemEnabled(true);
        columnModel.getColumn(2).setCellRenderer(new PresetFullAccessTableCellRenderer(tableModel));
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 3, assignableVideoAccessCpusModelProvider = new PresetCpusModelProvider(lm, tableModel, cpuTransformer, CpuDataStateWrapper.Access.VIDEO), cpuTransformer));
        assignableVideoAccessCpusModelProvider.setDisconnectItemEnabled(true);
        columnModel.getColumn(3).setCellRenderer(new PresetVideoAccessTableCellRenderer(tableModel));
        columnModel.addColumn(CommonTableUtility.createColumnFilterableComboBox(tableModel, 4, assignablePrivateModeCpusModelProvider = new PresetCpusModelProvider(lm, tableModel, cpuTransformer, CpuDataStateWrapper.Access.PRIVATE), cpuTransformer));
        assignablePrivateModeCpusModelProvider.setDisconnectItemEnabled(true);
        columnModel.getColumn(4).setCellRenderer(new PresetPrivateModeTableCellRenderer(tableModel));

        table = CommonTableUtility.createTable(tableModel, columnModel, false);
        // Keeps this hand-built column model when the model fires a structure change, instead of
        // letting JTable regenerate default columns.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        sorter = new DefaultTableRowSorter<>();
        // Produces the text that sorting and filtering compare, lowercased with the English locale
        // so matching ignores case. Columns 2 and 3 use their access-specific transformers, and
        // every other column index falls through to the private-mode transformer.
        sorter.setStringConverter(new TableStringConverter() {

            private final ObjectTransformer transformer = new IDable.IdObjectTransformer(5);
            private final PresetCpuTransformer fullAccessTransformer = new PresetCpuTransformer(tableModel, CpuDataStateWrapper.Access.FULL);
            private final PresetCpuTransformer videoAccessTransformer = new PresetCpuTransformer(tableModel, CpuDataStateWrapper.Access.VIDEO);
            private final PresetCpuTransformer privateModeTransformer = new PresetCpuTransformer(tableModel, CpuDataStateWrapper.Access.PRIVATE);

            @Override
            public String toString(TableModel model, int row, int column) {
                if (column == 0) {
                    return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else if (column == 1) {
                    return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else if (column == 2) {
                    return String.valueOf(fullAccessTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else if (column == 3) {
                    return String.valueOf(videoAccessTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }
                return String.valueOf(privateModeTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        });
        // The model is set after the converter, and no sort keys are given, so rows first appear
        // in model order.
        sorter.setModel(tableModel);
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<>());
        table.setRowSorter(sorter);

        // The scroll pane's column header is replaced by the two-row header built below.
        var pane = CommonTableUtility.createTablePaneWithRowHeader(table, false);
        pane.setColumnHeaderView(createHeaderView(table));
        pane.setBorder(BorderFactory.createEmptyBorder());

        add(new TableFilterTextField(table), BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);

    }

    /**
     * Stacks a row of group labels above the ordinary column header. The console label has a
     * grid-colored right edge that separates it from the CPU label, and TableHeaderAdapterLayout
     * places both labels against the table header.
     */
    private JPanel createHeaderView(JTable table) {
        var th = table.getTableHeader();

        var labelPanel = new javax.swing.JPanel(new TableHeaderAdapterLayout(th));

        var label1 = new javax.swing.JLabel(Bundle.PresetTabPanel_header_console(), SwingConstants.CENTER);
        label1.setName("JPanelPresets.header.console");
        label1.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor")),
                BorderFactory.createEmptyBorder(2, 0, 3, 0)));
        labelPanel.add(label1, new TableHeaderAdapterLayout.Constraints(0, 2));

        var label2 = new javax.swing.JLabel(Bundle.PresetTabPanel_header_cpu(), SwingConstants.CENTER);
        label2.setName("JPanelPresets.header.cpu");
        label2.setBorder((BorderFactory.createEmptyBorder(2, 0, 3, 0)));
        labelPanel.add(label2, new TableHeaderAdapterLayout.Constraints(2, 3));

        labelPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("Table.gridColor")));

        final JPanel headerPanel = new JPanel(new TableHeaderContainerLayout(SwingConstants.HORIZONTAL));
        headerPanel.add(labelPanel, BorderLayout.CENTER);
        headerPanel.add(th, BorderLayout.AFTER_LAST_LINE);

        // Any change in column width, order or count re-lays out the label row so the group labels
        // keep following the columns below them.
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnAdded(TableColumnModelEvent e) {
                labelPanel.revalidate();
            }
        });

        return headerPanel;
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    public PresetData getPresetData() {
        return presetData;
    }

    /**
     * Replaces only the panel's reference; the table model keeps the preset it was built with.
     */
    public void setPresetData(PresetData presetData) {
        this.presetData = presetData;
    }

    @Override
    public void titleChanged(String title) {
        if (presetData != null) {
            var oldThreshold = presetData.getThreshold();
            presetData.setThreshold(PresetData.THRESHOLD_UI_LOCAL_CHANGES);
            presetData.setName(title);
            presetData.setThreshold(oldThreshold);
        }
    }

    /**
     * Deferred to the EDT, and the table is checked again inside the task because removeNotify may
     * clear it in between. The selected view row index is saved and selected again after the
     * rebuild, so a row's position is kept, not its console.
     */
    public void reload() {
        if (table != null) {
            SwingUtilities.invokeLater(() -> {
                if (table != null) {
                    int row = table.getSelectedRow();

                    tableModel.fireTableDataChanged();
                    table.changeSelection(row, 0, false, false);
                }
            });
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        presetData = null;
        if (tableModel != null) {
            tableModel.destroy();
            tableModel = null;
        }
        if (table != null) {
            table.setRowSorter(null);
        }
        table = null;
        sorter = null;
        assignableFullAccessCpusModelProvider = null;
        assignableVideoAccessCpusModelProvider = null;
        assignablePrivateModeCpusModelProvider = null;
        removeComponentListener(componentAdapter);
        componentAdapter = null;
        lm = null;
    }

    @Override
    public Lookup getLookup() {
        return getLookupModifiable().getLookup();
    }

}
