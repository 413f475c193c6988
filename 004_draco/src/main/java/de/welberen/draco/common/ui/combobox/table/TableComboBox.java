package de.welberen.draco.common.ui.combobox.table;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.combobox.filter.FilterableComboBox;
import de.welberen.draco.common.table.ExtScrollPane;

public class TableComboBox extends FilterableComboBox {

    private final TableComboBoxUI tcUI;

    /**
     * Creates a <code>TableComboBox</code> with default settings.
     * @param transformer the transformer passed to the filterable combo box
     */
    public TableComboBox(ObjectTransformer transformer) {
        super(transformer);
        // The UI is kept in a field so setTableView can reach the popup of this UI later.
        tcUI = new TableComboBoxUI();
        setUI(tcUI);
    }

    /**
     * Hands the scroll pane on to the popup, which shows it instead of the default list.
     */
    public void setTableView(ExtScrollPane scrollpane) {
        tcUI.getPopup().setTableView(scrollpane);
    }

}
