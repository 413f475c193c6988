/*
 * Shows the console overview table with an extra column at model index 2 that displays the
 * logged-in user through LoggedUserTransformer. The sorter and the string converter use that same
 * transformer for this column, so sorting and text matching follow the displayed value. The
 * converter lowercases every cell with the English locale, which makes text matching
 * case-insensitive and independent of the default locale.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.common.transformer.LoggedUserTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.util.Locale;

import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

final class ConsoleDefinitionOverview extends DefaultDefinitionOverview<ConsoleData> {

    ConsoleDefinitionOverview(LookupModifiable lm, ObjectReference<ConsoleData> objectReference, TableModel tableModel) {
        super(lm, objectReference, ConsoleData.class, tableModel, 5);
    }

    @Override
    protected TableColumnModel createTableColumnModel(TableModel tableModel, ObjectTransformer idTransformer) {
        final TableColumnModel columnModel = super.createTableColumnModel(tableModel, idTransformer);
        AlternatingRowTableCellRenderer typeRenderer = new AlternatingRowTableCellRenderer();
        typeRenderer.setObjectTransformer(LoggedUserTransformer.INSTANCE);
        // Column model index 2 is rendered through the logged-user transformer with alternating
        // row colors.
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 2, typeRenderer));
        return columnModel;
    }

    @Override
    protected TableRowSorter createRowSorter(TableModel tableModel, ObjectTransformer idTransformer) {
        final TableRowSorter sorter = super.createRowSorter(tableModel, idTransformer);
        // Sorts column 2 by the transformed user string rather than by the raw cell object.
        sorter.setComparator(2, new TransformerComparator<>(String.class, LoggedUserTransformer.INSTANCE));
        return sorter;
    }

    @Override
    protected TableStringConverter createTableStringConverter(final ObjectTransformer idTransformer) {
        return new TableStringConverter() {
            @Override
            public String toString(TableModel model, int row, int column) {
                // Column 0 goes through the ID transformer and column 1 through the name
                // transformer; all columns are lowercased so that matching ignores case.
                switch (column) {
                    case 0:
                        return String.valueOf(idTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                    case 1:
                        return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                    default:
                        Object value = model.getValueAt(row, column);
                        // Any column past 1 is shown as the logged-user transformer's result,
                        // turned into a string.
                        return LoggedUserTransformer.INSTANCE.transform(value).toString().toLowerCase(Locale.ENGLISH);
                }
            }
        };
    }

}
