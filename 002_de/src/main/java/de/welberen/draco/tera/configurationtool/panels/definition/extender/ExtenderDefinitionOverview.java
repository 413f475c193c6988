/*
 * Adds port, remote port and type columns to the default extender definition table, with a
 * renderer, a sort comparator and a text conversion for each. Columns 2, 3 and 4 of the table
 * model are displayed through PortTransformer, RPortTransformer and ExtenderTypeTransformer,
 * sorted by the transformed value, and turned into lowercase text by the string converter. The
 * converter also handles columns 0 and 1 through the ID transformer and the name transformer.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.common.transformer.ExtenderTypeTransformer;
import de.welberen.draco.tera.common.transformer.PortTransformer;
import de.welberen.draco.tera.common.transformer.RPortTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.util.Locale;

import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

/**
 * An Overview for the Extender Definitionview of the DefinitionPanel, with
 * additional port, remote port and type columns.
 */
final class ExtenderDefinitionOverview extends DefaultDefinitionOverview<ExtenderData> {

    /**
     * Create a new Extender Definition.
     *
     * @param lm the corresponding lookup modifiable
     * @param objectReference the object to show
     * @param tableModel the corresponding TableModel
     */
    ExtenderDefinitionOverview(LookupModifiable lm, ObjectReference<ExtenderData> objectReference, TableModel tableModel) {
        super(lm, objectReference, ExtenderData.class, tableModel, 9);
    }

    @Override
    protected TableColumnModel createTableColumnModel(TableModel tableModel, ObjectTransformer idTransformer) {
        // The base columns come first; the three added below are appended after them and bound to
        // model indices 2, 3 and 4.
        TableColumnModel columnModel = super.createTableColumnModel(tableModel, idTransformer);

        {
            // Each column gets its own renderer instance because each renderer carries a different
            // transformer.
            AlternatingRowTableCellRenderer renderer = new AlternatingRowTableCellRenderer();
            renderer.setObjectTransformer(PortTransformer.INSTANCE);
            columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 2, renderer));
        }
        {
            AlternatingRowTableCellRenderer renderer = new AlternatingRowTableCellRenderer();
            renderer.setObjectTransformer(RPortTransformer.INSTANCE);
            columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 3, renderer));
        }
        {
            AlternatingRowTableCellRenderer renderer = new AlternatingRowTableCellRenderer();
            renderer.setObjectTransformer(ExtenderTypeTransformer.INSTANCE);
            columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 4, renderer));
        }

        return columnModel;
    }

    @Override
    protected TableRowSorter createRowSorter(TableModel tableModel, ObjectTransformer idTransformer) {
        TableRowSorter sorter = super.createRowSorter(tableModel, idTransformer);
        // Ports compare as integers, so port 10 sorts after port 9 rather than between 1 and 2 as
        // text would.
        sorter.setComparator(2, new TransformerComparator<>(Integer.class, PortTransformer.INSTANCE));
        sorter.setComparator(3, new TransformerComparator<>(Integer.class, RPortTransformer.INSTANCE));
        // Types compare by their transformed text.
        sorter.setComparator(4, new TransformerComparator<>(String.class, ExtenderTypeTransformer.INSTANCE));
        return sorter;
    }

    @Override
    protected TableStringConverter createTableStringConverter(final ObjectTransformer idTransformer) {
        // Supplies the lowercase text form of each cell; its column cases match the columns set up
        // above.
        return new TableStringConverter() {

            @Override
            public String toString(TableModel model, int row, int column) {
                switch (column) {
                    case 0:
                        // The cast selects String.valueOf(Object), which turns a null result into
                        // the text null; English lowercasing keeps the result independent of the
                        // default locale, for example for the Turkish dotted and dotless i.
                        return String.valueOf((Object) idTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                    case 1:
                        return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                    case 2:
                        return String.valueOf(PortTransformer.INSTANCE.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                    case 3:
                        return String.valueOf(RPortTransformer.INSTANCE.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                    default:
                        // Column 4 and any higher index go through the type transformer, and its
                        // result is converted with toString.
                        final Object value = model.getValueAt(row, column);
                        return ExtenderTypeTransformer.INSTANCE.transform(value).toString().toLowerCase(Locale.ENGLISH);
                }
            }
        };
    }
}
