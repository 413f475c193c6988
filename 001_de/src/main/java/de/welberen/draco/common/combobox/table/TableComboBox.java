/*
 * A filterable combo box whose popup can show a table instead of the plain list, through its own
 * UI delegate.
 */
package de.welberen.draco.common.combobox.table;

import de.welberen.draco.common.combobox.filter.FilterableComboBox;
import de.welberen.draco.common.table.ExtScrollPane;
import de.welberen.draco.common.transform.ObjectTransformer;

public class TableComboBox extends FilterableComboBox {

    private final TableComboBoxUI tcUI;

    public TableComboBox(ObjectTransformer transformer) {
        super(transformer);
        // The UI is kept in tcUI so setTableView can hand the scroll pane to its popup.
        setUI(tcUI = new TableComboBoxUI());
    }

    public void setTableView(ExtScrollPane scroller) {
        tcUI.getPopup().setTableView(scroller);
    }

}
