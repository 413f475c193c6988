/*
 * Sets up the overview table of ExtenderData for IP extenders: it adds a port column at model
 * index 2, sorts that column through PortTransformer and supplies the lowercase text per cell for
 * the row sorter's string conversion. The rest of the table setup comes from
 * DefaultDefinitionOverview.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.common.transformer.PortTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.util.Locale;

import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

final class IpExtenderDefinitionOverview extends DefaultDefinitionOverview<ExtenderData> {

    IpExtenderDefinitionOverview(final LookupModifiable lm, ObjectReference<ExtenderData> objectReference, TableModel tableModel) {
        super(lm, objectReference, ExtenderData.class, tableModel, 9);
    }

    @Override
    protected TableColumnModel createTableColumnModel(TableModel tableModel, ObjectTransformer idTransformer) {
        TableColumnModel columnModel = super.createTableColumnModel(tableModel, idTransformer);
        // The renderer shows the port through PortTransformer instead of the raw cell value.
        AlternatingRowTableCellRenderer portRenderer = new AlternatingRowTableCellRenderer();
        portRenderer.setObjectTransformer(PortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 2, portRenderer));
        return columnModel;
    }

    @Override
    protected TableRowSorter createRowSorter(TableModel tableModel, ObjectTransformer idTransformer) {
        final TableRowSorter sorter = super.createRowSorter(tableModel, idTransformer);
        // Column 2 is compared with a TransformerComparator built on Integer and PortTransformer
        // rather than by the sorter's default comparison of the raw values.
        sorter.setComparator(2, new TransformerComparator<>(Integer.class, PortTransformer.INSTANCE));
        return sorter;
    }

    @Override
    protected TableStringConverter createTableStringConverter(final ObjectTransformer idTransformer) {
        return new TableStringConverter() {
            @Override
            public String toString(TableModel model, int row, int column) {
                switch (column) {
                    case 0:
                        // Lowercasing with Locale.ENGLISH keeps the text independent of the
                        // default locale, where rules such as the Turkish dotted i would change
                        // it.
                        return String.valueOf(idTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                    case 1:
                        return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                    case 2:
                        return String.valueOf(PortTransformer.INSTANCE.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                    // Columns other than 0, 1 and 2 give an empty string, so any text comparison
                    // on them sees nothing.
                    default:
                        return "";
                }
            }
        };
    }
}
